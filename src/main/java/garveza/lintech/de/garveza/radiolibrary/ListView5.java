/*
 * Shows one level of a radio station directory as a list and lets the user add stations to a named
 * list. onResume fetches a JSON directory with Result, which fills three parallel static lists and
 * builds a Result5Adapter over them. A tap runs ResultCheck on that entry's URL: a JSON reply
 * whose last entry has text opens ListView6 one level deeper, and anything else is resolved to a
 * stream URL by UrlHandler through readUrls before AddStation_Dialog opens. A long press shows a
 * button bar for adding several checked stations at once. That batch starts one UrlHandler per
 * station and opens a single multi-station dialog once every result is in.
 */
package garveza.lintech.de.garveza.radiolibrary;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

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

public class ListView5 extends AppCompatActivity implements Result5Adapter.ClickListner {

    /**
     * Timeouts in milliseconds, used by both HTTP tasks: 10 seconds to connect and 15 seconds to
     * wait for data.
     */
    public static final int CONNECTION_TIMOUT = 10000;
    public static final int READ_TIMEOUT = 15000;
    Toolbar toolbar;
    Intent intent;
    String url = null;
    RecyclerView recyclerView;
    int pagerposition = 0;
    String mURL, mRadioImage, mime = null;
    /**
     * mainData, urllist and typelist are static and are appended to together by Result, one entry
     * per row. Index i in each therefore describes the same row the adapter shows. onResume clears
     * all three before each fetch.
     */
    static List<RadioData> mainData = new ArrayList<>();
    Result5Adapter adapter;
    static ArrayList<String> urllist = new ArrayList<>();
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    /**
     * Static results of playlist resolution. readUrls overwrites urlHandlerOut on every call,
     * including its own nested calls.
     */
    static String approvedUrl = null;
    static String urlHandlerOut = null;
    String mRadioTitle;
    RadioData mData;
    /**
     * Static list name taken from the launching intent and passed on to the add dialogs, to search
     * and to ListView6.
     */
    static String listname = null;
    String checkURL = null;
    String textCheck = null;
    static ArrayList<String> typelist = new ArrayList<>();
    private Button addbtn, cancelbtn;
    private LinearLayout multichecklayout;
    /**
     * State for a multi-station add. multicount is how many UrlHandler results must arrive in
     * multiurllist before the multi-station dialog opens.
     */
    private static ArrayList<RadioData> multilist = new ArrayList<>();
    private static ArrayList<String> multiurllist = new ArrayList<>();
    private static int multicount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view5);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Orientation is applied before any views are looked up.
        orientationSettings = new OrientationSettings(this, windowManager);
        orientationSettings.setOrientation();


        addbtn = (Button) findViewById(R.id.addmultilist5);
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Batch state is reset first, so results from an earlier batch cannot count toward
                // the new multicount.
                multiurllist.clear();
                multicount = 0;
               multilist.clear();
                ArrayList<RadioData> selected = new ArrayList<>();
                selected.addAll(adapter.getCheckedStationList());
               multilist.addAll(selected);
                multicount = selected.size();
                if (selected.size() > 0) {
                    for (int i = 0; i < selected.size(); i++) {
                        // Each checked station is resolved separately with the "&render=json"
                        // suffix removed, so readUrls reads the raw stream or playlist. The second
                        // argument "multi" makes UrlHandler collect the result instead of opening
                        // the single-station dialog.
                        new UrlHandler().execute(selected.get(i).radioStreamUrl.replace("&render=json", ""), "multi");
                    }
                } else {
                    // With nothing checked, multicount stays 0 and only a toast is shown.
                    Toast.makeText(ListView5.this, getResources().getString(R.string.no_station_selected), Toast.LENGTH_SHORT).show();
                }
                Log.e("selected stations", "" + selected.size());

            }
        });
        cancelbtn = (Button) findViewById(R.id.cancelmultilist5);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter is null until Result has finished building the list.
                if (adapter != null) {
                    adapter.cancelClicked();
                }
                multichecklayout.setVisibility(View.GONE);
            }
        });
        multichecklayout = (LinearLayout) findViewById(R.id.multibuttonlayout5);
        // The multi-select bar stays hidden until a long press calls showLayout(true).
        multichecklayout.setVisibility(View.GONE);
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        // Disabled Wi-Fi, or Wi-Fi enabled with no active network, both open NoWifiActivity. This
        // activity is not finished, so the setup below still runs.
        if (!wifiManager.isWifiEnabled()) {

            Intent mIntent = new Intent(ListView5.this, NoWifiActivity.class);
            startActivity(mIntent);
        } else {
            if (wifiManager.isWifiEnabled()) {
                if (!isConnected(ListView5.this)) {
                    Intent mIntent = new Intent(ListView5.this, NoWifiActivity.class);
                    startActivity(mIntent);
                }
            }
        }
        // The intent is captured once here, and onResume reads its extras on every resume.
        intent = getIntent();
        toolbar = (Toolbar) findViewById(R.id.listview_results_bar5);
        setSupportActionBar(toolbar);


    }

    @Override
    protected void onResume() {
        super.onResume();


        if (intent != null) {
            url = intent.getStringExtra("url5");
            pagerposition = intent.getExtras().getInt(
                    "pagerposition");
            listname = intent.getStringExtra(
                    "listname");
            Log.d("list5 got pagerpos", "" + pagerposition);

        }

        // Every resume that has a URL starts a fresh fetch. Clearing the static lists first keeps
        // row positions aligned with the new data.
        if (url != null) {

            typelist.clear();
            urllist.clear();
            mainData.clear();
            Log.d("URL GOT5", url);
            new Result().execute(url);
        }

    }

    @Override
    public void itemClicked(View view, int position) {

        // position indexes urllist and mainData directly, which matches the adapter because Result
        // added rows to all of them in the same order.
        mURL = urllist.get(position);
        mData = mainData.get(position);
        mRadioImage = mData.radioImage;
        mRadioTitle = mData.radioName;

        if (!mURL.contains(
                "null")) {
            new ResultCheck().execute(mURL);
        } else {
            Toast.makeText(ListView5.this, getString(R.string.StationUnavailable), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Downloads the directory JSON, turns each station into a RadioData row and installs the
     * adapter. It is also the adapter's long-press listener.
     */
    private class Result extends AsyncTask<String, String, String> implements Result5Adapter.LongClickListener {

        URL url = null;
        HttpURLConnection connection;
        ProgressDialog progressDialog = new ProgressDialog(ListView5.this, R.style.ProgressDialog);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            // The dialog is skipped while the activity is finishing.
            if (!isFinishing()) {
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {


            StringBuilder stringBuilder = new StringBuilder();
            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                connection = (HttpURLConnection) url.openConnection();
                // Accept-Language is built from the default locale; for example, German in Germany
                // gives "de-DE".
                connection.setRequestProperty("Accept-Language",
                        java.util.Locale.getDefault().getLanguage() + "-" + java.util.Locale.getDefault().getCountry());
                connection.setRequestMethod("GET");
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setDoOutput(false);


            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                int responseCode;

                responseCode = connection.getResponseCode();

                // Only a 200 reply is read. Any other status returns "unsuccesful", which is not
                // JSON, so the parse in onPostExecute throws and no list is built.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;

                    // Lines are joined without separators, which is harmless for JSON.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(
                                line
                        );

                    }
                } else {
                    return "unsuccesful";
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block disconnects after both a successful read and a caught
                // IOException.
                connection.disconnect();
            }


            return stringBuilder.toString();
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s != null) {
                Log.d("JSON IN LISTVIEW 5", s);
            }


            List<RadioData> data = new ArrayList<>();
            JSONObject jsonObject;
            try {
                // The expected shape is an object whose "body" string holds a JSON array. Each
                // element is either a group with a "children" array of stations or a station
                // itself.
                jsonObject = new JSONObject(s);
                String body = jsonObject.getString(
                        "body"
                );
                JSONArray bodyarray = new JSONArray(body);
                // With three or more entries the last two are skipped. For example, 5 entries
                // means 3 are processed, while 2 entries means both are processed.
                int lenght = bodyarray.length();
                if (lenght >= 3) {
                    lenght = lenght - 2;
                }
                for (int i = 0; i < lenght; i++) {
                    JSONObject radiostation;


                    if (bodyarray.getJSONObject(i).has("children")) {
                        Log.d("Child5 Block ", "running");
                        // Each child becomes one row; the group element itself gets no row.
                        JSONArray child_array = (JSONArray) (bodyarray.getJSONObject(i).getJSONArray("children"));


                        for (int r = 0; r < child_array.length(); r++) {

                            radiostation = child_array.getJSONObject(r);

                            String url;
                            if (radiostation.has("URL")) {
                                url = radiostation.getString(
                                        "URL");
                            } else {
                                if (radiostation.has("url")) {
                                    url = radiostation.getString("url");
                                } else {
                                    url = "http://null";
                                }
                            }

                            // type comes from "type", else "element", else stays null. It is
                            // stored in typelist at the same index as the row.
                            String type = null;
                            if (radiostation.has("type")) {
                                type = radiostation.getString("type");
                            } else {
                                if (radiostation.has("element")) {
                                    type = radiostation.getString("element");
                                }
                            }
                            String name;
                            if (radiostation.has(
                                    "text")) {
                                name = radiostation.getString("text");
                            } else {
                                // Without "text", the name is cut from the URL. If the last
                                // position of character code 46 is past index 8, the name is the
                                // text from index 8 up to that position. For example, position 20
                                // gives characters 8 to 19; otherwise the whole URL is used.
                                int dot = url.lastIndexOf(46);
                                name = dot > 8 ? url.substring(8, dot) : url;
                            }
                            String image;

                            if (radiostation.has(
                                    "image")) {
                                image = radiostation.getString("image");
                                // A missing image, or one whose value contains "__", is replaced
                                // by the fixed default icon URL.
                                if (image.contains("__")) {
                                    image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                }
                            } else {
                                image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                            }
                            String preset_id;
                            if (radiostation.has(
                                    "preset_id")) {
                                preset_id = radiostation.getString("preset_id");
                            } else {
                                // A missing preset_id is stored as the string "null", not as a
                                // Java null.
                                preset_id = "null";
                            }

                            typelist.add(type);


                            RadioData rData = new RadioData();
                            rData.radioName = name;
                            // The suffix is added to both the row's stream URL and urllist. The
                            // multi-select button and ResultCheck strip it again before resolving.
                            rData.radioStreamUrl = url + "&render=json";
                            rData.radioImage = image;
                            rData.preset_id = preset_id;
                            data.add(rData);
                            mainData.add(rData);
                            urllist.add(url + "&render=json");


                        }


                    } else {

                        // Top-level stations follow exactly the same field rules as children.
                        radiostation = bodyarray.getJSONObject(i);
                        Log.d("BODY5 Block ", "running");
                        String url;
                        if (radiostation.has(
                                "URL")) {
                            url = radiostation.getString("URL");
                        } else {
                            if (radiostation.has("url")) {
                                url = radiostation.getString("url");
                            } else {
                                url = "http://null";
                            }

                        }
                        String type = null;
                        if (radiostation.has("type")) {
                            type = radiostation.getString("type");
                        } else {
                            if (radiostation.has("element")) {
                                type = radiostation.getString("element");
                            }
                        }
                        String name;
                        if (radiostation.has(
                                "text")) {
                            name = radiostation.getString("text");
                        } else {
                            int dot = url.lastIndexOf(46);
                            name = dot > 8 ? url.substring(8, dot) : url;
                        }
                        String image;

                        if (radiostation.has(
                                "image")) {
                            image = radiostation.getString("image");
                            if (image.contains("__")) {
                                image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                            }
                        } else {
                            image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                        }
                        String preset_id;
                        if (radiostation.has(
                                "preset_id")) {
                            preset_id = radiostation.getString("preset_id");
                        } else {
                            preset_id = "null";
                        }

                        typelist.add(type);


                        RadioData rData = new RadioData();
                        rData.radioName = name;
                        rData.radioStreamUrl = url + "&render=json";
                        rData.radioImage = image;
                        rData.preset_id = preset_id;
                        data.add(rData);
                        mainData.add(rData);
                        urllist.add(url + "&render=json");
                    }
                }

                recyclerView = (RecyclerView) findViewById(R.id.listview_click_recycler5);
                // A new adapter is built for each fetch, from the local rows plus the shared
                // typelist. Taps go to the activity and long presses go to this task.
                adapter = new Result5Adapter(ListView5.this, data, typelist);
                adapter.setClickListner(ListView5.this);
                adapter.setLongClickListener(this);
                recyclerView.setAdapter(adapter);
                LinearLayoutManager linearlayoutManager = new LinearLayoutManager(ListView5.this);
                recyclerView.setLayoutManager(linearlayoutManager);

                // An empty urllist after a successful parse means no rows were built, so the
                // no-station dialog is shown. A parse failure skips this check.
                if (urllist.size() == 0) {
                    new NoStationDialog(ListView5.this, ListView5.this).showNoStationDialog().show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void showLayout(boolean show) {
            if (show) {
                multichecklayout.setVisibility(View.VISIBLE);
            } else {
                multichecklayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resolves one URL through readUrls on a background thread and then opens an add-station
     * dialog. It runs in single mode or, when given a second argument, in multi mode.
     */
    class UrlHandler extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog = new ProgressDialog(ListView5.this, R.style.ProgressDialog);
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
                // Calls with one argument make params[1] throw an out-of-bounds exception. That
                // exception is caught and dialogtype stays null, which selects single mode.
                dialogtype = params[1];
            } catch (Exception e) {
                dialogtype = null;
            }
            return readUrls(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();
            // readUrls returns its input when nothing better is found, so s is null only when the
            // input was null. That case falls back to urlHandlerOut.
            if (s != null) {
                approvedUrl = s;
                Log.d("approvedURL", approvedUrl);

                Object multidatalist = AddStation_Dialog.multidatalist;
                AddStation_Dialog ASD = new AddStation_Dialog(ListView5.this, ListView5.this);
                // Nothing is shown while the activity is finishing; in multi mode the result is
                // then not recorded either.
                if (!isFinishing()) {
                    if (dialogtype != null) {
                        // Each result is appended in the order the tasks finish. Only the task
                        // that brings the count up to multicount opens the dialog; for example,
                        // with 3 selected, the third completion opens it with all three URLs.
                        multiurllist.add(approvedUrl);
                        if (multiurllist.size() == multicount) {
                            ASD.createMultiStationDialog(multilist, listname, multiurllist, pagerposition).show();
                        }
                    } else {
                        // Single mode uses mData, the row set by the last itemClicked.
                        ASD.createAddStation_Dialog(approvedUrl,
                                mData,
                                pagerposition,
                                listname).show();
                    }
                }
                return;

            } else {
                Object multidatalist = AddStation_Dialog.multidatalist;
                AddStation_Dialog ASD = new AddStation_Dialog(ListView5.this, ListView5.this);
                if (!isFinishing()) {
                    if (dialogtype != null) {
                        multiurllist.add(urlHandlerOut);
                        if (multiurllist.size() == multicount) {
                            ASD.createMultiStationDialog(multilist, listname, multiurllist, pagerposition).show();
                        }
                    } else {
                        ASD.createAddStation_Dialog(urlHandlerOut,
                                mData,
                                pagerposition,
                                listname).show();
                    }
                }
            }
        }
    }

    // Resolves playlist files (.m3u/.pls) to the first direct stream URL they contain.
    public String readUrls(String fileUrl) {

        if (fileUrl != null) {
            Log.d("READ URLS RUNNING5", fileUrl);
        }


        // Each call, including every recursive one, overwrites urlHandlerOut with its own input.
        // After nesting it holds the innermost URL until the null-result fallback resets it.
        urlHandlerOut = fileUrl;


        String result = null;

        BufferedReader in = null;
        try {
            // Any failure to open or read is caught and leads to the fallback below, which returns
            // fileUrl.
            URL u = new URL(urlHandlerOut);
            in = new BufferedReader(
                    new InputStreamReader(u.openStream()));
            String inputLine;
            int counter = 0;
            while ((inputLine = in.readLine()) != null) {
                counter++;
                // If a 40th line is read before any break, result becomes fileUrl and reading
                // stops.
                if (counter == 40) {
                    result = fileUrl;
                    break;
                } else {
                    // A line starting with "http" that mentions .m3u or .pls is followed
                    // recursively. The loop does not break there, so later lines can still replace
                    // result; any other such line is taken as the stream and reading stops.
                    if (inputLine.startsWith("http")) {
                        if (inputLine.endsWith(".m3u") || inputLine.endsWith(".pls") || inputLine.contains(".pls") || inputLine.contains(".m3u")) {
                            result = readUrls(inputLine);
                        } else {
                            result = inputLine;
                            break;
                        }

                    } else {
                        if (inputLine.contains("http")) {
                            int indexofhttp = inputLine.indexOf("http");
                            inputLine = inputLine.substring(indexofhttp, inputLine.length());
                            if (inputLine.endsWith(".m3u") || inputLine.endsWith(".pls") || inputLine.contains(".pls") || inputLine.contains(".m3u")) {
                                result = readUrls(inputLine);
                            } else {
                                result = inputLine;
                                break;
                            }

                        }
                    }
                }


            }
            in.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // An empty response, no link lines, or an error leaves result null. In that case the input
        // itself is returned and urlHandlerOut is reset to it.
        if (result == null) {
            Log.d("READ URLS OUT5", "IS NULL");
            urlHandlerOut = fileUrl;
            return
                    fileUrl;
        } else {
            Log.d("READ URLS OUT5", result);
            return
                    result;
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item opens SearchResultActivity and passes along the current list name.
        if (id == R.id.search) {

            Intent startSearch = new Intent(ListView5.this, SearchResultActivity.class);
            startSearch.putExtra("listname", listname);
            startActivity(startSearch);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches a tapped entry to decide what it is. An audio content type goes straight to
     * UrlHandler, a JSON body whose last entry has text opens ListView6, and anything else is
     * resolved as a single station.
     */
    private class ResultCheck extends AsyncTask<String, String, String> {

        URL url = null;
        HttpURLConnection connection;
        ProgressDialog progressDialog = new ProgressDialog(ListView5.this, R.style.ProgressDialog);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            // mime and textCheck are reset per tap, so values from an earlier tap cannot decide
            // this one.
            mime = null;
            textCheck = null;
            if (!isFinishing()) {
                progressDialog.show();
            }


        }

        @Override
        protected String doInBackground(String... params) {


            StringBuilder stringBuilder = new StringBuilder();
            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Language",
                        Locale.getDefault().getLanguage() + "-" + java.util.Locale
                                .getDefault()
                                .getCountry()
                );
                connection.setRequestMethod("GET");
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setDoOutput(false);


            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                int responseCode;

                responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The content type is recorded only for a 200 reply, so any other status
                    // leaves mime null.
                    mime = connection.getContentType();

                    InputStream inputStream = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;

                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(
                                line
                        );

                    }
                } else {
                    return "unsuccesful";
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }


            return stringBuilder.toString();
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            if (s != null) {

                // Audio replies are resolved with mURL as is, still carrying its suffix.
                if (mime != null && mime.contains(
                        "audio")) {
                    Log.d("MIME CONATINS", "AuDIO");

                    new UrlHandler().execute(
                            mURL
                    );
                } else {
                    JSONObject jsonObject;


                    try {
                        jsonObject = new JSONObject(s);
                        String body = jsonObject.getString(
                                "body"
                        );
                        JSONArray bodyarray = new JSONArray(body);
                        // checkURL and textCheck are overwritten for each element, so after the
                        // loop textCheck reflects only the last element. A parse failure leaves
                        // textCheck null, which leads to the stream path.
                        for (int i = 0; i < bodyarray.length(); i++) {
                            JSONObject radiostation;
                            radiostation = bodyarray.getJSONObject(i);


                            if (radiostation.has(
                                    "URL")) {
                                checkURL = radiostation.getString("URL");
                            } else {
                                if (radiostation.has("url")) {
                                    checkURL = radiostation.getString("url");
                                }
                            }


                            if (radiostation.has(
                                    "text")) {
                                textCheck = radiostation.getString("text");
                            } else {
                                textCheck = null;
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // A text entry means the reply lists further entries, so ListView6 is opened
                    // with the URL, page position and list name.
                    if (textCheck != null) {

                        Intent intent = new Intent(ListView5.this, ListView6.class);
                        intent.putExtra("url6",
                                mURL + "&render=json");
                        intent.putExtra("pagerposition", pagerposition);
                        intent.putExtra("listname", listname);
                        Log.d("LIST5 SENT", mURL + "&render=json");
                        startActivity(intent);
                    } else {
                        // Otherwise the suffix is stripped and the URL is resolved as one station,
                        // which leads to the single-station dialog.
                        if (mURL.contains("&render=json")) {
                            mURL = mURL.replace("&render=json", "");
                        }
                        new UrlHandler().execute(mURL);

                    }
                }

            } else {

                Toast.makeText(ListView5.this, getString(R.string.StationUnavailable), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true whenever any active network exists, whatever its type. onCreate calls it only
     * after Wi-Fi is known to be enabled.
     */
    public boolean isConnected(Context context) {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            Log.d("WIFI", "NOT CONNECTED");
            return false;
        } else {
            Log.d("WIFI", "CONNECTED");
            return true;
        }
    }

}
