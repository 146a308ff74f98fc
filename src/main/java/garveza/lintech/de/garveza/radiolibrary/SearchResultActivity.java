/*
 * Runs the station search screen: the typed query goes to a search endpoint through Result, whose
 * JSON reply fills the static parallel lists urllist, mainData and typelist plus the instance list
 * data, shown in a RecyclerView by Search_Result_Adapter. Tapping a row runs ResultCheck, which
 * fetches that row's URL and uses the content type and any "text" fields to choose between opening
 * ListView_Click_Result3 and handing the URL to UrlHandler. UrlHandler resolves playlist links to
 * a stream URL with readUrls on a background thread, then shows an AddStation_Dialog. In
 * multi-select mode each checked station gets its own UrlHandler, and one dialog appears once all
 * of them have reported. The page position and list name read from shared preferences in onCreate
 * are passed on to that dialog and to the next screen.
 */
package garveza.lintech.de.garveza.radiolibrary;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity implements Search_Result_Adapter.ClickListner {

    /**
     * Milliseconds: 15 s for reading and 10 s for connecting. The search, the station check and
     * readUrls use them.
     */
    public static final int READ_TIMEOUT = 15000;
    public static final int CONNECTION_TIMOUT = 10000;

    /**
     * Parallel to urllist and typelist: index i in each list describes the same search hit,
     * because Result appends to all three in the same step. itemClicked indexes them with the
     * adapter position. Being static, they are shared by every instance of this activity and
     * outlive any one of them.
     */
    static List<RadioData> mainData = new ArrayList<>();
    static ArrayList<String> urllist = new ArrayList<>();
    /**
     * Last non-null result of readUrls, written in UrlHandler.onPostExecute before the add-station
     * dialog is built from it.
     */
    static String approvedUrl = null;
    /**
     * Written by readUrls when the fetched content yields no URL; it then holds the link that was
     * passed in. UrlHandler falls back to it when readUrls returns null.
     */
    static String urlHandlerOut = null;
    /**
     * Loaded from preferences in onCreate and passed unchanged to ListView_Click_Result3 and to
     * both AddStation_Dialog variants.
     */
    static String listname = null;
    /**
     * Holds each hit's "type" value, or its "element" value, or null when neither key exists. It
     * is handed to the adapter together with data.
     */
    static ArrayList<String> typelist = new ArrayList<>();


    /**
     * Batch state for the multi-add flow: multilist holds the checked stations, multiurllist
     * gathers one resolved URL for each finished UrlHandler, and multicount is the batch size the
     * gathered URLs must reach before the dialog appears.
     */
    private static ArrayList<RadioData> multilist = new ArrayList<>();
    private static ArrayList<String> multiurllist = new ArrayList<>();
    private static int multicount = 0;
    private Button addbtn, cancelbtn;
    /**
     * Bar holding the add and cancel buttons. It stays hidden until the adapter reports a long
     * press through Result.showLayout.
     */
    private LinearLayout multichecklayout;


    //To determine the Search Query
    EditText editText;

    Toolbar toolbar;
    /**
     * Lower-cased text of the search field, in the default locale. It is read again on every key
     * event and on every menu selection.
     */
    String queryentered;

    //Variable to check if URL contains text
    String textCheck = null;

    Intent intent;

    //No WiFi
    WifiManager wifiManager;

    //Displays when no Search is performed
    ImageView image;
    TextView emptytext;
    ImageButton clearQueryBtn;

    //Adapter
    Search_Result_Adapter adapter;
    /**
     * Null until the first search completes, which is why the text-watcher code checks it for
     * null. Result replaces it with a new list on each successful reply.
     */
    List<RadioData> data;
    RecyclerView recyclerView;

    //Result Check
    String mURL, mRadioTitle, mRadioImage;
    /**
     * Station from the most recent tap. The single-station dialog in UrlHandler reads it after the
     * asynchronous check has run.
     */
    RadioData mData;

    //Page Notify
    int pagerposition = 0;

    //Screen Orientation
    OrientationSettings orientationSettings;
    WindowManager windowManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        //Orientation
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(SearchResultActivity.this, windowManager);
        // Orientation is applied before any views are bound.
        orientationSettings.setOrientation();


        // The Wi-Fi service is taken from the application context rather than from this activity's
        // context.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        //Multicheck Buttons
        multichecklayout = (LinearLayout) findViewById(R.id.multibuttonlayoutsearch);
        // Hidden at start, since no long press has happened yet.
        multichecklayout.setVisibility(View.GONE);
        addbtn = (Button) findViewById(R.id.addmultilistsearch);
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All shared batch state is reset before the new batch starts, so the equality
                // test in UrlHandler counts only this batch's results.
                multiurllist.clear();
                multicount = 0;
                multilist.clear();
                ArrayList<RadioData> getselected = new ArrayList<>();
                getselected.addAll(adapter.getCheckedStationList());
                // multilist keeps the batch in selection order. The dialog receives it alongside
                // multiurllist, which fills in the order the tasks finish.
                multilist.addAll(getselected);
                multicount = getselected.size();

                if (getselected.size() > 0) {
                    for (int i = 0; i < getselected.size(); i++) {
                        // The JSON suffix is stripped so readUrls fetches the raw stream or
                        // playlist, e.g. "a?id=1&render=json" becomes "a?id=1". The second
                        // argument "multi" makes dialogtype non-null, which selects the batch path
                        // in UrlHandler.
                        new UrlHandler().execute(getselected.get(i).radioStreamUrl.replace("&render=json", ""), "multi");
                    }
                } else {
                    // With nothing checked, no task starts and multicount stays 0, so no dialog
                    // appears.
                    Toast.makeText(SearchResultActivity.this, getResources().getString(R.string.no_station_selected), Toast.LENGTH_SHORT).show();
                }


                Log.e("selected stations", "" + getselected.size());
            }
        });
        cancelbtn = (Button) findViewById(R.id.cancelmultilistsearch);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.cancelClicked();
                }
                // The bar is hidden whether or not an adapter exists.
                multichecklayout.setVisibility(View.GONE);

            }
        });

        //Setup Wifi
        if ((!wifiManager.isWifiEnabled()) || (wifiManager.isWifiEnabled() && !isConnected(SearchResultActivity.this))) {
            // Opens the hint screen when Wi-Fi is off, or when it is on but isConnected finds no
            // active network. onCreate still continues, so this activity stays beneath that
            // screen.
            startActivity(new Intent(SearchResultActivity.this, NoWifiActivity.class));
        }

        toolbar = (Toolbar) findViewById(R.id.searchpage);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        image = (ImageView) findViewById(R.id.searchresultimage);
        emptytext = (TextView) findViewById(R.id.emptysearchtext);

        clearQueryBtn = (ImageButton) findViewById(R.id.clearquery);
        // The clear button is shown only while the field holds text; afterTextChanged toggles it.
        clearQueryBtn.setVisibility(View.GONE);

        // Both stored values are read once here. A later change in preferences does not reach this
        // instance.
        pagerposition = getPageNotify();

        listname = getListname();

        editText = (EditText) findViewById(R.id.searchEditText);
        editText.setSingleLine(true);
        
        // Key events arrive for both press and release, but only the ENTER press starts a search.
        // Returning false lets the field go on with its default key handling.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                queryentered = editText.getText().toString().toLowerCase();

                //On pressing enter code(ENTER RESRICTED HERE) // 66 is the fixed code for enter button
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden only if some view currently has focus.
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }

                    // Only whitespace is percent-encoded, so "jazz fm" becomes "jazz%20fm"; other
                    // reserved characters are encoded by Result.
                    queryentered = queryentered.replaceAll("\\s", "%20");

                    // Unlike the menu path, this path does not replace umlauts on older SDK
                    // levels.
                    new Result().execute(queryentered);

                    image.setVisibility(View.GONE);
                    emptytext.setVisibility(View.GONE);
                    clearQueryBtn.setVisibility(View.VISIBLE);

                }


                return false;
            }
        });


        //Clear Button Listner
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, even one character, drops every result and the shared lists together,
                // so the row positions stay aligned with urllist and mainData.
                urllist.clear();
                mainData.clear();
                typelist.clear();
                if (data != null) {
                    data.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // The replacement adapter holds the emptied lists. Click and long-click listeners
                // are attached only when Result builds its adapter.
                adapter = new Search_Result_Adapter(SearchResultActivity.this, data,typelist);
                if (recyclerView != null) {
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field brings back the placeholder image and text and repeats the full
                // clearing done in onTextChanged.
                if (s.toString().equals("")) {
                    image.setVisibility(View.VISIBLE);
                    emptytext.setVisibility(View.VISIBLE);
                    clearQueryBtn.setVisibility(View.GONE);

                    urllist.clear();
                    mainData.clear();
                    typelist.clear();
                    if (data != null) {
                        data.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    adapter = new Search_Result_Adapter(SearchResultActivity.this, data,typelist);
                    if (recyclerView != null) {
                        recyclerView.setAdapter(adapter);
                    }

                } else {
                    clearQueryBtn.setVisibility(View.VISIBLE);
                }

            }
        });

        //Clear Button Listner
        clearQueryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the text watcher, which does the actual clearing.
                editText.setText("");
            }
        });

    }


    @Override
    public void itemClicked(View view, int position) {
        // The adapter position indexes the static lists directly; this relies on them being filled
        // in step with data.
        mURL = urllist.get(position);
        mData = mainData.get(position);
        mRadioImage = mData.radioImage;
        mRadioTitle = mData.radioName;

        if (!mURL.contains("null")) {
            new ResultCheck().execute(mURL);
        } else {
            Toast.makeText(this, "Station unavailable", Toast.LENGTH_SHORT).show();
        }
    }


    //URL taken from the checked response
    String checkURL = null;

    //Content type of the checked response
    String mime = null;

    /**
     * Fetches the tapped row's URL on a background thread. It records the response content type in
     * mime, then picks the next step in onPostExecute.
     */
    private class ResultCheck extends AsyncTask<String, String, String> {
    
        HttpURLConnection connection;

        URL url = null;

        /**
         * Built when the task is constructed, which happens on the UI thread inside itemClicked.
         */
        ProgressDialog progressDialog = new ProgressDialog(SearchResultActivity.this, R.style.ProgressDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\t Loading...");
            progressDialog.setCancelable(false);
            // The dialog is not shown if the activity is already finishing; dismiss is still
            // called later.
            if(!isFinishing()){
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            StringBuilder builder = new StringBuilder();

            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                connection = (HttpURLConnection) url.openConnection();
                // The device locale is sent as the language, e.g. "de-DE" for German in Germany.
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setRequestMethod("GET");
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setDoOutput(false);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Cleared before each request so that the previous check's content type cannot
                // steer this one.
                mime = null;
                // A non-200 status returns the text "unsuccesful". It does not parse as JSON, so
                // onPostExecute reaches its UrlHandler branch.
                if (connection.getResponseCode() == 200) {

                    // The content type is taken from the response headers before the body is read.
                    mime = connection.getContentType();

                    InputStream is = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);
                    }
                } else {
                    return "unsuccesful";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }

            return builder.toString();
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            progressDialog.dismiss();

            // An audio content type means the URL itself is the stream source. mURL is passed on
            // unchanged, with its JSON suffix still attached.
            if((mime!=null) && mime.contains("audio")){
                Log.d("MIME CONATINS","AuDIO");
                new UrlHandler().execute(mURL);
            }
            else {
                // Cleared first, so no earlier check decides the outcome: not after a
                // JSONException, including the "unsuccesful" reply for a non-200 status, nor after
                // an empty body.
                textCheck = null;
                try {
                    // The "body" value is read as a string and parsed a second time as an array;
                    // getString on an array value yields its JSON text.
                    JSONObject jsonObject = new JSONObject(s);
                    String body = jsonObject.getString("body");
                    JSONArray bodyArray = new JSONArray(body);

                    // Each element overwrites checkURL and textCheck, so only the last element
                    // decides which branch is taken.
                    for (int i = 0; i < bodyArray.length(); i++) {
                        JSONObject bodyObject = bodyArray.getJSONObject(i);

                        // Upper-case "URL" is checked before lower-case "url".
                        if (bodyObject.has("URL")) {
                            checkURL = bodyObject.getString("URL");
                        } else if (bodyObject.has("url")) {
                            checkURL = bodyObject.getString("url");
                        }

                        if (bodyObject.has("text")) {
                            String text = bodyObject.getString("text");
                            textCheck = text;
                        } else {
                            textCheck = null;
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A "text" field on the last element marks a listing rather than a stream, so the
                // next screen is opened with the JSON form of the URL, the page position and the
                // list name.
                if (textCheck != null) {
                    if (listname != null) {
                        Log.d("LISTNAME", listname);
                    } else {
                        Log.d("LISTNAME is", "NULL");
                    }

                    Intent intent = new Intent(SearchResultActivity.this, ListView_Click_Result3.class);
                    intent.putExtra("url3", mURL + "&render=json");
                    intent.putExtra("pagerposition", pagerposition);
                    intent.putExtra("listname", listname);
                    Log.d("Search SENT", mURL + "&render=json");
                    startActivity(intent);

                } else {
                    // The suffix is removed so readUrls receives the plain link.
                    if (mURL.contains("&render=json")) {
                        mURL = mURL.replace("&render=json", "");
                    }
                    new UrlHandler().execute(mURL);

                }
            }

        }
    }


    /**
     * Sends the search query on a background thread, then rebuilds the result lists and the
     * adapter from the JSON reply. It also acts as the adapter's long-click listener.
     */
    class Result extends AsyncTask<String, String, String> implements Search_Result_Adapter.LongClickListener {

        ProgressDialog progressDialog = new ProgressDialog(SearchResultActivity.this, R.style.ProgressDialog);
        HttpURLConnection connection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\tSearching...");
            progressDialog.setCancelable(false);
            // Shown without the isFinishing check that ResultCheck uses.
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // The callers encode whitespace; other reserved characters are encoded here.
            String link = "http://opml.radiotime.com/Search.ashx?query=" + Uri.encode(params[0], "%") + "&partnerId=YOUR_PARTNER_ID&render=json";

            try {
                URL url = new URL(link);
                Log.d("Search Link", link);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMOUT);

                // Any status other than 200 falls through to return null.
                if (connection.getResponseCode() == 200) {


                    InputStream is = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);

                    }

                    bufferedReader.close();
                    return builder.toString();
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // connection stays null when the URL fails to parse, so the guard avoids a
                // NullPointerException in disconnect.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();

            // A null reply leaves the list and the shared lists untouched; only the progress
            // dialog is dismissed.
            if (s != null) {
                Log.d("SearchResult ", s);
                data = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String body = jsonObject.getString("body");
                    JSONArray bodyArray = new JSONArray(body);

                    for (int i = 0; i < bodyArray.length(); i++) {


                        // The body holds either groups with a "children" array, whose entries each
                        // become a row, or flat entries that are rows themselves.
                        if (bodyArray.getJSONObject(i).has("children")) { //If JSONObject contains children array

                            RadioData radioData;
                            String title, secondline, url, artwork;
                            JSONArray childrenArray = bodyArray.getJSONObject(i).getJSONArray("children");

                            for (int j = 0; j < childrenArray.length(); j++) {
                                JSONObject childObject = childrenArray.getJSONObject(j);

                                if (childObject.has("text")) {
                                    title = childObject.getString("text");
                                } else {
                                    // Without "text", the title comes from "element". If that key
                                    // is missing too, getString throws and the catch below ends
                                    // the whole parse.
                                    title = childObject.getString("element");
                                }


                                // The row's second value falls back from "type" to "element", then
                                // to null.
                                if (childObject.has("type")) {
                                    secondline = childObject.getString("type");
                                }else {
                                    if(childObject.has("element")) {
                                        secondline = childObject.getString("element");
                                    }else {
                                       secondline=null;
                                    }
                                }

                                if (childObject.has("URL")) {
                                    url = childObject.getString("URL");
                                } else if (childObject.has("url")) {
                                    url = childObject.getString("url");
                                } else {
                                    // Placeholder that itemClicked later rejects through its
                                    // "null" test.
                                    url = "http://null";
                                }

                                if (childObject.has("image")) {
                                    artwork = childObject.getString("image");
                                } else {
                                    // Fixed fallback artwork URL, used when the hit has no
                                    // "image".
                                    artwork = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                }

                                // Appended in the same iteration as urllist, data and mainData,
                                // which keeps index i matched across all four lists.
                                typelist.add(secondline);

                                radioData = new RadioData();
                                radioData.radioName = title;
                                // The same suffixed URL is stored in the row object and in
                                // urllist.
                                radioData.radioStreamUrl = url + "&render=json";
                                radioData.radioImage = artwork;

                                urllist.add(url + "&render=json");
                                Log.d("Search result", url + "&render=json");

                                data.add(radioData);
                                mainData.add(radioData);
                            }

                        } else {

                            // Flat entries follow the same key fallbacks as children, so both
                            // layouts produce rows of the same form.
                            RadioData radioData;
                            String title, url, secondline, artwork;
                            JSONObject bodyObject = bodyArray.getJSONObject(i);

                            if (bodyObject.has("text")) {
                                title = bodyObject.getString("text");
                            } else {
                                title = bodyObject.getString("element");
                            }


                            if (bodyObject.has("URL")) {
                                url = bodyObject.getString("URL");
                            } else if (bodyObject.has("url")) {
                                url = bodyObject.getString("url");
                            } else {
                                url = "http://null";
                            }


                            if (bodyObject.has("type")) {
                                secondline = bodyObject.getString("type");
                            } else if (bodyObject.has("element")) {
                                secondline = bodyObject.getString("element");
                            } else {
                                secondline = null;
                            }


                            if (bodyObject.has("image")) {
                                artwork = bodyObject.getString("image");
                            } else {
                                artwork = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                            }


                            typelist.add(secondline);

                            radioData = new RadioData();
                            radioData.radioName = title;
                            radioData.radioStreamUrl = url + "&render=json";
                            radioData.radioImage = artwork;

                            urllist.add(url + "&render=json");
                            Log.d("Search result", url + "render=json");

                            data.add(radioData);
                            mainData.add(radioData);

                        }

                    }

                    // The adapter is attached only after every hit has been parsed.
                    recyclerView = (RecyclerView) findViewById(R.id.searchresultrecycler);
                    adapter = new Search_Result_Adapter(SearchResultActivity.this, data,typelist);
                    adapter.setClickListner(SearchResultActivity.this);
                    // This task receives long presses; showLayout then shows or hides the
                    // multi-select bar.
                    adapter.setLongClickListener(this);
                    recyclerView.setAdapter(adapter);

                    LinearLayoutManager gridLayoutManager = new LinearLayoutManager(SearchResultActivity.this);
                    recyclerView.setLayoutManager(gridLayoutManager);


                    // An empty body array yields an empty list, and the user is told that nothing
                    // was found.
                    if (data.isEmpty()) {
                        Toast.makeText(SearchResultActivity.this, "No Results found", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Rows appended before the failing entry stay in the static lists, but the
                    // adapter is not replaced.
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void showLayout(boolean longpressed) {
            if (longpressed) {
                multichecklayout.setVisibility(View.VISIBLE);
            } else {
                multichecklayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Resolves one link to a stream URL on a background thread, then shows the add-station dialog.
     * With a second argument it runs in batch mode.
     */
    class UrlHandler extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog = new ProgressDialog(SearchResultActivity.this, R.style.ProgressDialog);
        String dialogtype = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // With only one argument, params[1] throws, and the catch leaves dialogtype null,
                // which means single-station mode.
                dialogtype = params[1];
            } catch (Exception e) {
                dialogtype = null;
            }
            // readUrls performs blocking network reads, so it runs here on the background thread
            // rather than on the UI thread.
            return readUrls(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();


            if (s != null) {

                approvedUrl = s;
                Log.d("approvedURL", approvedUrl);

                // The dialog's shared multidatalist is read into a local variable.
                ArrayList<RadioData> tempdata = AddStation_Dialog.multidatalist;

                AddStation_Dialog addStation_dialog = new AddStation_Dialog(SearchResultActivity.this, SearchResultActivity.this);
                if (!isFinishing()) {
                    if (dialogtype != null) {
                        // The URL is collected only while the activity is not finishing.
                        multiurllist.add(approvedUrl);

                        // The dialog appears once, when the last task of the batch reports; e.g.
                        // with 3 stations checked, the third completion makes the size 3.
                        if (multiurllist.size() == multicount) {
                            addStation_dialog.createMultiStationDialog(multilist, listname, multiurllist, pagerposition).show();
                        }

                    } else {
                        // Single mode pairs the resolved URL with mData from the most recent tap.
                        addStation_dialog.createAddStation_Dialog(approvedUrl, mData, pagerposition, listname).show();
                    }
                }
            } else {

                // readUrls returns null only when it was given a null link.
                ArrayList<RadioData> tempdata = AddStation_Dialog.multidatalist;

                AddStation_Dialog addStation_dialog = new AddStation_Dialog(SearchResultActivity.this, SearchResultActivity.this);
                if (!isFinishing()) {

                    if (dialogtype != null) {
                        // The batch still counts this task, so multiurllist can reach multicount.
                        multiurllist.add(urlHandlerOut);
                        if (multiurllist.size() == multicount) {
                            addStation_dialog.createMultiStationDialog(multilist, listname, multiurllist, pagerposition).show();
                        }
                    } else {
                        addStation_dialog.createAddStation_Dialog(urlHandlerOut, mData, pagerposition, listname).show();
                    }

                }

            }

        }
    }


    //Follows playlist links (.m3u/.pls) until the first stream URL is found
    public String readUrls(String urLink) {

        // The link is logged only when present, since Log.d would reject a null message.
        if (urLink != null) {
            Log.d("READ URLS RUNNING SR", urLink);
        }

        String urlLineout = null;
        BufferedReader urBuffer = null;

        try {
            // URLConnection is used rather than HttpURLConnection, so no response status is
            // checked before reading.
            URL urll = new URL(urLink);
            URLConnection urConnection = urll.openConnection();
            urConnection.setConnectTimeout(CONNECTION_TIMOUT);
            urConnection.setReadTimeout(READ_TIMEOUT);
            urBuffer = new BufferedReader(new InputStreamReader(urConnection.getInputStream()));


            String urlLine;
            // Counts the lines read so far, to cap how far into the content the search goes.
            int linecount = 0; //Anzahl der gelesenen Zeilen
            while ((urlLine = urBuffer.readLine()) != null) {
                Log.d("URL READ", urlLine);
                linecount++;
                // When a 40th line is read, the search stops and the input link itself becomes the
                // result; even a URL on that line is not examined.
                if (linecount == 40) {   //Begrenzung auf 40 gelesene Zeilen
                    urlLineout = urLink;
                    break;
                } else {
                    // A line starting with "http" that names a playlist is resolved by recursion;
                    // any other such line is taken as the stream, and reading stops.
                    if (urlLine.startsWith("http")) {


                        if (urlLine.endsWith(".m3u") || urlLine.endsWith(".pls") || urlLine.contains(".pls") || urlLine.contains(".m3u")) {
                            urlLineout = readUrls(urlLine);
                        } else {
                            urlLineout = urlLine;
                            break;
                        }

                    } else {
                        if (urlLine.contains("http")) {
                            urlLine = urlLine.substring(urlLine.indexOf("http"), urlLine.length());

                            if (urlLine.endsWith(".m3u") || urlLine.endsWith(".pls") || urlLine.contains(".pls") || urlLine.contains(".m3u")) {
                                urlLineout = readUrls(urlLine);
                            } else {
                                urlLineout = urlLine;
                                break;
                            }
                        }

                    }
                }


            }
            urBuffer.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urBuffer != null) {
                try {
                    urBuffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // When nothing was found, the input link is returned and also stored in urlHandlerOut;
        // otherwise the found URL is returned.
        if (urlLineout == null) {

            Log.d("READ URLS OUT SR", "IS NULL");
            urlHandlerOut = urLink;
        } else {
            Log.d("READ URLS OUT SR", urlLineout);
            urLink = urlLineout;
        }

        return urLink;
    }


    public int getPageNotify() {
        Log.d("POS NOTIFY ", "ISCALLED");
        SharedPreferences preferences = getSharedPreferences("PREF_PAGE_NOTIFY", Context.MODE_PRIVATE);
        // Returns 0 when no position has been stored.
        int posnotify = preferences.getInt("posnotify", 0);

        return posnotify;
    }


    public String getListname() {
        Log.d("GETLISTNAME ", "ISCALLED");
        SharedPreferences preferences = getSharedPreferences("PREF_LISTNAME_NOTIFY", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no name has been stored.
        String listname = preferences.getString("listname", "");

        return listname;
    }


    //Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_menu_result, menu);

        return super.onCreateOptionsMenu(menu);
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The query is read before the connectivity check, even if no search follows.
        queryentered = editText.getText().toString().toLowerCase();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Any menu selection runs this check, not just the search item, and may open the Wi-Fi
        // hint screen.
        if ((!wifiManager.isWifiEnabled()) || (wifiManager.isWifiEnabled() && !isConnected(SearchResultActivity.this))) {
            startActivity(new Intent(SearchResultActivity.this, NoWifiActivity.class));
        } else {

            //Removing all the spaces and replacing it % and 20
            if (item.getItemId() == R.id.searchresult) {

                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }


                queryentered = queryentered.replaceAll("\\s", "%20");

                // Below Lollipop, German umlauts and ß are written out, e.g. "müller" becomes
                // "mueller".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && queryentered != null) {

                    if (queryentered.contains("ö")) {
                        queryentered = queryentered.replace("ö", "oe");
                    }
                    if (queryentered.contains("ä")) {
                        queryentered = queryentered.replace("ä", "ae");
                    }
                    if (queryentered.contains("ü")) {
                        queryentered = queryentered.replace("ü", "ue");
                    }
                    if (queryentered.contains("ß")) {
                        queryentered = queryentered.replace("ß", "ss");
                    }
                }

                if (queryentered != null) {
                    Log.d("QUERY ENTERD", queryentered);
                }


                // Starts the same search task as the enter key, with the encoded query.
                new Result().execute(queryentered);

                image.setVisibility(View.GONE);
                emptytext.setVisibility(View.GONE);
                clearQueryBtn.setVisibility(View.VISIBLE);


            }
        }


        // The superclass result is returned even after this method has started a search.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks only that some active network exists. Neither its type nor its connected state is
     * examined, so a mobile network also counts as connected.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork == null) {
            Log.d("WIFI", "NOT CONNECTED");
            return false;
        }
        Log.d("WIFI", "CONNECTED");
        return true;
    }

}
