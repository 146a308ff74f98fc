/*
 * Shows one level of a radio directory as a list, loaded as JSON from a URL handed over in the
 * starting intent, and lets the user open a sub-list or add stations. onResume clears the shared
 * static lists and starts Result, which fills mainData, urllist and typelist in step and builds
 * the RecyclerView adapter. A tap runs ResultCheck, which either opens ListView5 for a deeper
 * level or passes the entry to UrlHandler. UrlHandler calls readUrls to follow playlist files down
 * to a stream URL and then shows the add-station dialog. Multi-selection runs one UrlHandler per
 * checked station and shows a combined dialog once every result is in.
 */
package garveza.lintech.de.garveza.radiolibrary;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row taps from Result_Adapter3 through itemClicked; long clicks go to the Result task,
 * which implements the adapter's LongClickListener.
 */
public class ListView4 extends AppCompatActivity implements Result_Adapter3.ClickListner {

    Toolbar toolbar;
    /**
     * Both timeouts are milliseconds passed to HttpURLConnection, so a connect waits up to 10 s
     * and a read up to 15 s.
     */
    public static final int CONNECTION_TIMOUT = 10000;
    public static final int READ_TIMEOUT = 15000;
    RadioData mData;
    Intent intent;
    // Adapter
    static List<RadioData> mainData = new ArrayList<>();
    RecyclerView recyclerView1;
    Result_Adapter3 adapter1;
    String mURL;
    /**
     * Holds one stream URL per row, with "&render=json" appended, in the same order as mainData
     * and typelist, so a row position indexes all three; being static, it is shared by every
     * instance of this screen.
     */
    static ArrayList<String> urllist = new ArrayList<>();
    /**
     * Last URL returned by readUrls in UrlHandler, kept for the log line and the single-station
     * dialog.
     */
    static String approvedUrl = null;
    String mRadioImage, mRadioTitle;
    static String listname = null;
    int pagerposition = 0;
    /**
     * Set by readUrls to the URL it is reading at entry, so after nested calls it holds the
     * deepest playlist visited; UrlHandler uses it when readUrls returns null.
     */
    static String urlHandlerOut = null;
    /**
     * One type per row, taken from "type" or "element", or null when neither is present; handed to
     * the adapter together with the rows.
     */
    static ArrayList<String> typelist= new ArrayList<>();
    /**
     * The stations checked at the moment the add button was pressed, passed unchanged to the
     * multi-station dialog.
     */
    private static ArrayList<RadioData> multilist = new ArrayList<>();
    /**
     * Resolved stream URLs collected by each multi-mode UrlHandler; the multi dialog is shown once
     * its size reaches multicount.
     */
    private static ArrayList<String> multiurllist = new ArrayList<>();
    /**
     * Number of UrlHandler tasks started for a multi-selection, e.g. 3 checked rows give 3, and
     * the dialog appears on the third result.
     */
    private static int multicount = 0;
    // Multiselection
    private Button addbtn, cancelbtn;
    private LinearLayout multichecklayout;

    WindowManager windowManager;
    OrientationSettings orientationSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view4);

        /**
         * Orientation Settings
         * */
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // OrientationSettings gets the window manager so it can choose the orientation before the
        // views are used.
        orientationSettings = new OrientationSettings(this, windowManager);
        orientationSettings.setOrientation();

        // Multiselection
        addbtn = (Button) findViewById(R.id.addmultilist4);

        // Starts a fresh multi-selection: the shared lists and the counter are reset before any
        // task is started, so results from an earlier selection cannot count toward the new total.
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiurllist.clear();
                multicount = 0;
                multilist.clear();

                // Copies the adapter's checked list so later changes in the adapter do not alter
                // the set sent to the dialog.
                ArrayList<RadioData> backup = new ArrayList<>(adapter1.getCheckedStationList());
                multilist.addAll(backup);

                multicount = backup.size();

                if (backup.size() > 0) {
                    for (int i = 0; i < backup.size(); i++) {
                        // Passing "multi" as the second argument puts UrlHandler into multi mode;
                        // "&render=json" is removed first so readUrls fetches the plain station
                        // URL.
                        new UrlHandler().execute(backup.get(i).radioStreamUrl.replace("&render=json", ""), "multi");
                    }
                } else {
                    Toast.makeText(ListView4.this, getResources().getString(R.string.no_station_selected), Toast.LENGTH_SHORT).show();
                }
                Log.e("selected stations", "" + backup.size());
            }
        });
        cancelbtn = (Button) findViewById(R.id.cancelmultilist4);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter1 exists only after Result has finished, hence the null check before
                // clearing the checks.
                if (adapter1 != null) adapter1.cancelClicked();
                multichecklayout.setVisibility(View.GONE);
            }
        });

        multichecklayout = (LinearLayout) findViewById(R.id.multibuttonlayout4);
        // The multi-selection bar stays hidden until a long click in the list calls
        // showLayout(true).
        multichecklayout.setVisibility(View.GONE);


        // if wifi not enabled or wifi not connected show No Wifi Activity
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Opens NoWifiActivity when Wi-Fi is off, or when it is on but isConnected finds no active
        // network; this activity is still created and continues loading behind it.
        if (!wifiManager.isWifiEnabled() || (wifiManager.isWifiEnabled() && !isConnected(this))) {
            Intent nowifiIntent = new Intent(this, NoWifiActivity.class);
            startActivity(nowifiIntent);
        }


        // The intent is kept here and read in onResume, so its extras are read again on every
        // return to this screen.
        intent = getIntent();
        toolbar = (Toolbar) findViewById(R.id.listview_results_bar4);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // url is taken from "url4" and pagerposition and listname from the extras; listname is
        // static and so reaches the dialogs and the next screens.
        if (intent != null) {
            url = intent.getStringExtra("url4");
            pagerposition = intent.getExtras().getInt("pagerposition");
            listname = intent.getStringExtra("listname");
            Log.d("list4 got pagerpos", "" + pagerposition);
        }
        if (url != null) {
            // The three parallel lists are cleared before the reload, so Result adds rows from
            // index 0 and positions in the new adapter match urllist and typelist.
            typelist.clear();
            urllist.clear();
            mainData.clear();

            Log.d("URL GOT4", url);
            // The list is fetched again each time the activity resumes, not just once in onCreate.
            new Result().execute(url);
        }
    }

    /**
     * Fields shared with the inner tasks: url is the list address from the intent, mime and
     * textCheck are written by ResultCheck, and checkURL holds the last URL seen in a checked
     * entry.
     */
    String url = null;
    String mime = null;
    String checkURL = null;
    String textCheck = null;

    /* setting player dialog on item selected*/
    @Override
    public void itemClicked(View view, int position) {
        // The position indexes urllist and mainData, which Result filled in the same order as the
        // adapter rows.
        mURL = urllist.get(position);
        mData = mainData.get(position);
        mRadioImage = mData.radioImage;
        mRadioTitle = mData.radioName;
        if (!mURL.contains("null")) {
            new ResultCheck().execute(mURL);
        } else {
            Toast.makeText(ListView4.this, getString(R.string.StationUnavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /* checks if urls is mainStream or intermediate */
    public String readUrls(String url) {
        if (url != null) Log.d("READ URLS RUNNING4", url);
        // Recorded before any reading so that, if this call or a nested one fails, UrlHandler
        // still has the last URL that was tried.
        urlHandlerOut = url;
        String result = null;
        BufferedReader bf = null;
        try {
            URL theurl = new URL(url);
            bf = new BufferedReader(new InputStreamReader(theurl.openStream()));
            // count limits how many lines are read from one response; on the 40th line the input
            // URL itself is returned.
            int count = 0;
            String line;
            while ((line = bf.readLine()) != null) {
                // give up after 40 lines and keep the given url
                if (++count == 40) {
                    // Returning the given URL here covers a direct audio stream, where the lines
                    // read are stream data and not a playlist.
                    result = url;
                    break;
                }
                // A line that starts with http and names a .m3u or .pls is itself a playlist, so
                // it is read by a nested call; continue keeps scanning in case that call left
                // nothing better.
                if (line.startsWith("http")) {
                    if (line.endsWith(".m3u") || line.endsWith(".pls") || line.contains(".pls") || line.contains(".m3u")) {
                        result = readUrls(line);
                        continue;
                    }
                } else if (line.contains("http")) {
                    // For lines such as "File1=http…" in a .pls file, everything before "http" is
                    // cut off and the rest is treated like a URL line.
                    line = line.substring(line.indexOf("http"), line.length());
                    if (line.endsWith(".m3u") || line.endsWith(".pls") || line.contains(".pls") || line.contains(".m3u")) {
                        result = readUrls(line);
                        continue;
                    }
                } else {
                    // Lines without "http" (headers, titles, blank lines) are skipped but still
                    // count toward the 40-line limit.
                    continue;
                }
                // The first http line that is not a playlist is taken as the stream URL and
                // reading stops.
                result = line;
                break;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // When nothing usable was found, or the stream could not be opened, the input URL is
        // returned, so a non-null URL always gives a non-null result.
        if (result == null) {
            Log.d("READ URLS OUT4", "IS NULL");
            result = url;
            urlHandlerOut = url;
        } else {
            Log.d("READ URLS OUT4", result);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the search screen with the current tab position and list name; the item is
            // then still passed to the superclass.
            case R.id.search: {
                Intent i = new Intent(this, SearchResultActivity.class);
                i.putExtra("pagerposition", pagerposition);
                i.putExtra("listname", listname);
                startActivity(i);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /* AsyncTask to check a clicked entry and open listview 5 or the add station dialog*/
    private class ResultCheck extends AsyncTask<String, String, String> {
        /**
         * Each execution makes its own connection and progress dialog; the dialog is created with
         * the activity as context when the task object is made.
         */
        URL url = null;
        HttpURLConnection connection;
        ProgressDialog progressDialog = new ProgressDialog(ListView4.this, R.style.ProgressDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            // mime and textCheck are activity fields, so they are reset before each check to keep
            // an earlier entry's values from steering this one.
            mime = null;
            textCheck = null;
            // The dialog is not shown while the activity is finishing, since showing a dialog on a
            // finishing activity can fail.
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder result = new StringBuilder();
            try {

                url = new URL(strings[0]);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                connection = (HttpURLConnection) url.openConnection();
                // Sends the device language and country, e.g. "de-DE", so the server can return
                // localized text.
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setRequestMethod("GET");
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setDoOutput(false);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The content type is saved so onPostExecute can tell a direct audio stream
                    // from a JSON listing.
                    mime = connection.getContentType();
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // The body is returned as one string with the line breaks removed, which still
                    // parses as JSON.
                    return result.toString();
                }

            } catch (IOException e) {

                e.printStackTrace();
                // On a read error the partial text is returned; onPostExecute then usually fails
                // to parse it and falls through to UrlHandler.
                return result.toString();
            } finally {
                connection.disconnect();
            }

            // Returned for any status other than 200; this text is not JSON, so onPostExecute
            // sends the entry to UrlHandler.
            return "unsuccesful";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            if (s != null) {
                // An audio content type means the entry is already a stream, so it goes to
                // UrlHandler without parsing.
                if (mime != null && mime.contains("audio")) {
                    Log.d("MIME CONATINS", "AuDIO");
                    new UrlHandler().execute(mURL);
                } else {

                try {
                    JSONObject rootobj = new JSONObject(s);
                    String jsonArray = rootobj.getString("body");
                    JSONArray jsonArray1 = new JSONArray(jsonArray);

                    // Every element overwrites checkURL and textCheck, so only the last element of
                    // "body" decides the next step.
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject obj = jsonArray1.getJSONObject(i);
                        if (obj.has("URL")) {
                            checkURL = obj.getString("URL");
                        } else if (obj.has("url")) {
                            checkURL = obj.getString("url");
                        }
                        if (obj.has("text")) {
                            String text = obj.getString("text");
                            textCheck = text;
                        } else {
                            textCheck = null;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A "text" field in the last element marks a deeper listing, which ListView5
                // shows; otherwise the entry is handled as a station.
                if (textCheck != null) {
                    Intent intent4 = new Intent(ListView4.this, ListView5.class);
                    // The JSON rendering flag is appended again because ListView5 loads the same
                    // address as a listing.
                    intent4.putExtra("url5", mURL + "&render=json");
                    intent4.putExtra("pagerposition", pagerposition);
                    intent4.putExtra("listname", listname);
                    startActivity(intent4);
                } else {
                    // The flag is removed so readUrls receives the plain station URL.
                    if (mURL.contains("&render=json")) {
                        mURL = mURL.replace("&render=json", "");
                    }
                    new UrlHandler().execute(mURL);
                }
            }
            } else {
                Toast.makeText(ListView4.this, getString(R.string.StationUnavailable), Toast.LENGTH_LONG).show();
            }
        }
    }

    /* AsyncTask to open listview 4*/

    private class Result extends AsyncTask<String, String, String> implements Result_Adapter3.LongClickListener {
        URL url = null;
        HttpURLConnection connection;
        ProgressDialog progressDialog = new ProgressDialog(ListView4.this, R.style.ProgressDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder result = new StringBuilder();
            try {
                url = new URL(strings[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                connection = (HttpURLConnection) (url.openConnection());
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setRequestMethod("GET");
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setDoOutput(false);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                connection.getResponseCode();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return result.toString();
                }

            } catch (IOException e) {

                e.printStackTrace();
                return result.toString();
            } finally {
                connection.disconnect();
            }

            return "unsuccesful";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();
            if (s != null) {
                Log.d("JSON IN LISTVIEW 4", s);
            }

            List<RadioData> listItems = new ArrayList<>();
            // The stationurl value carries over between items only until it is reassigned, which
            // happens for every item in both branches.
            String stationname, stationimage, stationurl = null;


            try {
                // Expects an object whose "body" holds a JSON array; if the response is not JSON,
                // the exception skips building the adapter, leaving the list unchanged.
                JSONObject rootobj = new JSONObject(s);
                String jsonArray = rootobj.getString("body");
                JSONArray jsonArray1 = new JSONArray(jsonArray);
                for (int i = 0; i < jsonArray1.length(); i++) {
                    // Elements with "children" are groups whose children become rows; other
                    // elements become rows themselves, so the list is one flat level.
                    if (jsonArray1.getJSONObject(i).has("children")) {
                        JSONArray jsonArray2 = jsonArray1.getJSONObject(i).getJSONArray("children");
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            JSONObject jsonAObj = jsonArray2.getJSONObject(j);
                            if (jsonAObj.has("URL")) {
                                stationurl = jsonAObj.getString("URL");
                            } else if (jsonAObj.has("url")) {
                                stationurl = jsonAObj.getString("url");
                            } else {
                                stationurl = "http://null";
                            }
                            if (jsonAObj.has("type")) {
                                typelist.add(jsonAObj.getString("type"));
                            }else if(jsonAObj.has("element")){
                                typelist.add(jsonAObj.getString("element"));
                            }else{
                                // A null entry is still added so typelist keeps one value per row,
                                // in step with urllist.
                                typelist.add(null);
                            }
                            if (jsonAObj.has("text")) {
                                stationname = jsonAObj.getString("text");
                            } else {
                                int dot = stationurl.lastIndexOf('.');
                                // Without a "text" field the name comes from the URL: characters
                                // from index 8 up to the last dot, e.g. a last dot at index 15
                                // yields characters 8 to 14; if the last dot lies before index 8
                                // or there is none, the whole URL is used.
                                stationname = dot >= 8 ? stationurl.substring(8, dot) : stationurl;
                            }
                            if (jsonAObj.has("image")) {
                                stationimage = jsonAObj.getString("image");
                                // An image value containing "__" is replaced with the default
                                // icon, which is also used when no image is given.
                                if (stationimage.contains("__")) {
                                    stationimage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                }
                            } else {
                                stationimage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                            }
                            String presetID = null;
                            if (jsonAObj.has("preset_id")) {
                                presetID = jsonAObj.getString("preset_id");
                            } else {
                                // The literal string "null" marks a missing preset id, so the
                                // field is never null.
                                presetID = "null";
                            }
                            RadioData items = new RadioData();
                            items.radioName = stationname;
                            if (!stationurl.toLowerCase().contains("Browse") && !stationurl.toLowerCase().contains("partnerId")) {
                                items.radioStreamUrl = stationurl + "&render=json";
                                urllist.add(stationurl + "&render=json");
                                Log.d("url by child list4", stationurl + "render=json");
                            } else {
                                items.radioStreamUrl = stationurl + "&render=json";
                                urllist.add(stationurl + "&render=json");
                                Log.d("url by child list4", stationurl + "&render=json");
                            }

                            items.radioImage = stationimage;
                            items.preset_id = presetID;
                            listItems.add(items);
                            // Each row goes both into the local listItems, which backs the new
                            // adapter, and into the static mainData used by itemClicked.
                            mainData.add(items);
                        }
                    } else {
                        // The same field rules as for children apply to a top-level element.
                        JSONObject jsonAObj = jsonArray1.getJSONObject(i);
                        if (jsonAObj.has("URL")) {
                            stationurl = jsonAObj.getString("URL");
                        } else if (jsonAObj.has("url")) {
                            stationurl = jsonAObj.getString("url");
                        } else {
                            stationurl = "http://null";
                        }
                        if (jsonAObj.has("text")) {
                            stationname = jsonAObj.getString("text");
                        } else {
                            int dot = stationurl.lastIndexOf('.');
                            stationname = dot >= 8 ? stationurl.substring(8, dot) : stationurl;
                        }
                        if (jsonAObj.has("type")) {
                            typelist.add(jsonAObj.getString("type"));
                        }else if(jsonAObj.has("element")){
                            typelist.add(jsonAObj.getString("element"));
                        }else{
                            typelist.add(null);
                        }
                        if (jsonAObj.has("image")) {
                            stationimage = jsonAObj.getString("image");
                            if (stationimage.contains("__")) {
                                stationimage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                            }
                        } else {
                            stationimage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                        }
                        String presetID = null;
                        if (jsonAObj.has("preset_id")) {
                            presetID = jsonAObj.getString("preset_id");
                        } else {
                            presetID = "null";
                        }
                        RadioData items = new RadioData();
                        items.radioName = stationname;
                        items.preset_id = presetID;
                        if (stationurl.toLowerCase().contains("Browse") || stationurl.toLowerCase().contains("partnerId")) {
                            items.radioStreamUrl = stationurl + "&render=json";
                            urllist.add(stationurl + "&render=json");
                            Log.d("url by body list4", stationurl + "&render=json");
                        } else {
                            items.radioStreamUrl = stationurl + "&render=json";
                            urllist.add(stationurl + "&render=json");
                            Log.d("url by body list4", stationurl + "&render=json");
                        }
                        items.radioImage = stationimage;
                        listItems.add(items);
                        mainData.add(items);

                    }
                }
                recyclerView1 = (RecyclerView) findViewById(R.id.listview_click_recycler4);
                // A new adapter is built on every load; it receives the shared typelist, which
                // onResume cleared before this task ran.
                adapter1 = new Result_Adapter3(ListView4.this, listItems, typelist);
                adapter1.setClickListner(ListView4.this);
                // The task itself is the long-click listener, so a long click reaches showLayout
                // here.
                adapter1.setLongClickListener(this);
                recyclerView1.setAdapter(adapter1);
                RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(ListView4.this);
                recyclerView1.setLayoutManager(layoutManager1);
                // An empty urllist after parsing means the listing had no rows, so NoStationDialog
                // is shown.
                if (urllist.size() == 0) {
                    NoStationDialog noStationDialog = new NoStationDialog(ListView4.this, ListView4.this);
                    Dialog dialog = noStationDialog.showNoStationDialog();
                    dialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void showLayout(boolean display) {
            // Shows or hides the add and cancel buttons, as the adapter asks when multi-selection
            // starts or ends.
            if (display) multichecklayout.setVisibility(View.VISIBLE);
            else multichecklayout.setVisibility(View.GONE);
        }
    }

    /*AsyncTask to handle urls and show audio url dialog*/
    class UrlHandler extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(ListView4.this, R.style.ProgressDialog);
        /**
         * null selects the single-station dialog; any second argument to execute selects multi
         * mode.
         */
        String dialogtype = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The array index fails when only one argument is given, which is how the
                // single-station mode is chosen.
                dialogtype = strings[1];

            } catch (Exception e) {
                dialogtype = null;
            }
            // readUrls runs on the background thread because it opens network streams.
            return readUrls(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s != null) {
                // Stored in the shared field, so with several tasks it holds the URL of the most
                // recent one.
                approvedUrl = s;
                Log.d("approvedURL", approvedUrl);

                AddStation_Dialog addStationDialog;
                addStationDialog = new AddStation_Dialog(ListView4.this, ListView4.this);
                if (!isFinishing()) {
                    if (dialogtype != null) {
                        // AsyncTask.execute runs tasks one after another on its serial executor,
                        // so URLs are added in the same order the stations were started and line
                        // up with multilist.
                        multiurllist.add(approvedUrl);
                        // The combined dialog is shown only when the last expected URL arrives; a
                        // task that finishes while the activity is finishing adds nothing, so the
                        // count is then never reached.
                        if (multiurllist.size() == multicount) {
                            addStationDialog.createMultiStationDialog(multilist, listname, multiurllist, pagerposition).show();
                        }
                    } else {
                        Dialog dialog = addStationDialog.createAddStation_Dialog(approvedUrl, mData, pagerposition, listname);
                        dialog.show();
                    }
                }
            } else {
                AddStation_Dialog addStationDialog;
                addStationDialog = new AddStation_Dialog(ListView4.this, ListView4.this);
                if (!isFinishing()) {
                    if (dialogtype != null) {
                        // readUrls returned null, so the last URL it tried to read is used in its
                        // place.
                        multiurllist.add(urlHandlerOut);
                        if (multiurllist.size() == multicount) {
                            addStationDialog.createMultiStationDialog(multilist, listname, multiurllist, pagerposition).show();
                        }
                    } else {
                        // mData is the station chosen in itemClicked, paired with the fallback
                        // URL.
                        Dialog dialog = addStationDialog.createAddStation_Dialog(urlHandlerOut, mData, pagerposition, listname);
                        dialog.show();
                    }
                }
            }
        }
    }

    //check if a network is connected
    public boolean isConnected(Context mContext) {
        // Only checks that the system reports some active network, of any type; the Wi-Fi check is
        // done by the caller.
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, which the caller treats as not connected.
        if (networkInfo == null) {
            Log.d("WIFI", "NOT CONNECTED");
            return false;
        }
        Log.d("WIFI", "CONNECTED");
        return true;
    }

}
