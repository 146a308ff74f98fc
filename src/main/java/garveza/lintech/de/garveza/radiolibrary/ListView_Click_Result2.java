/*
 * Shows the second level of a radio directory: it downloads a JSON listing from the URL passed in
 * the launching intent, flattens its body entries and their children into parallel static lists of
 * stations, stream URLs and types, and binds them to a RecyclerView. A tap runs ResultCheck, which
 * either opens the next directory level or hands the stream to UrlHandler. UrlHandler resolves
 * .m3u and .pls playlists through readUrls and then opens an add-station dialog. A long press
 * reveals a multi-select bar whose add button resolves every checked station and shows one dialog
 * once all of them have returned. The static lists are cleared in onCreate before each load, and
 * positions in them must stay aligned.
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
import android.view.MenuInflater;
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
 * The activity is the adapter's click listener and receives item taps through itemClicked, while
 * the long-click hook lives on the Result task.
 */
public class ListView_Click_Result2 extends AppCompatActivity implements Result_Adapter2.ClickListner {
    String url = null ;
    /**
     * Connect timeout in milliseconds used by Result and ResultCheck; READ_TIMEOUT below is the
     * matching read limit of 15 seconds.
     */
    public static final int CONNECTION_TIMOUT = 10000;

    public static final int READ_TIMEOUT = 15000;
    String URL = null ;
     /**
      * mainData, urllist and typelist are filled in the same order by Result, so index i in each
      * refers to the same row; itemClicked relies on that to map an adapter position back to its
      * station and URL. Being static, they outlive this instance and are cleared in onCreate.
      */
     static List<RadioData> mainData = new ArrayList<>();
    static ArrayList<String> urllist = new ArrayList<>();
    /**
     * Last resolved stream address, written by UrlHandler.onPostExecute; readUrls declares a local
     * variable of the same name that hides this field.
     */
    static String approvedUrl = null;
    /**
     * Set by readUrls to the URL it was last called with, including recursive calls, so it holds
     * the most recent address reached; UrlHandler falls back to it when resolution yields null.
     */
    static String urlHandlerOut = null;
    static String listname = null ;
    static ArrayList<String> typelist = new ArrayList<>();
    Result_Adapter2 adapter ;
    RecyclerView recyclerView ;
    RadioData mData;
    /**
     * Pager position and list name arrive in the intent and are forwarded unchanged to the next
     * activity, the search screen and the add-station dialogs.
     */
    int pagerposition = 0 ;
    String mRadioImage;
    String mRadioTitle;
    /**
     * Content type of the last ResultCheck response; it is reset to null before each check so a
     * stale value cannot route a new tap to the audio branch.
     */
    String mime = null ;
    String mURL;
    String checkURL = null ;
    /**
     * Set from the text field of body entries in ResultCheck; non-null means the tapped entry
     * leads to a further listing rather than a stream.
     */
    String textCheck = null;
    Intent intent ;
    Toolbar toolbar;
    private LinearLayout multichecklayout;
    private Button addbtn,cancelbtn;
    /**
     * Multi-select state shared with UrlHandler: multilist holds the checked stations,
     * multiurllist collects each resolved URL as tasks finish, and multicount is the number of
     * tasks started, so the dialog opens when the two sizes match.
     */
    private static ArrayList<RadioData> multilist = new ArrayList<>();
    private static ArrayList<String> multiurllist = new ArrayList<>();
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    private static int multicount = 0 ;
    ArrayList<RadioData> multicheckstations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view__click__result2);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(ListView_Click_Result2.this,windowManager);
        orientationSettings.setOrientation();

        multichecklayout = (LinearLayout) findViewById(R.id.multibuttonlayout2);
        // The add/cancel bar stays hidden until a long press makes Result.showLayout reveal it.
        multichecklayout.setVisibility(View.GONE);

        addbtn = (Button) findViewById(R.id.addmultilist2);
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Everything from a previous batch is reset first; otherwise old URLs would count
                // toward the new total and the dialog could open early or with wrong entries.
                multiurllist.clear();
                multicount = 0;

                if (multilist!=null){
                    multilist.clear();
                }


                ArrayList<RadioData> newlist = new ArrayList<>();
                newlist.addAll(adapter.getCheckedStationList());
                multilist.addAll(newlist);

                // Set before any task starts, so the completion check in UrlHandler compares
                // against the full batch size. Example: three checked stations give multicount 3,
                // and the dialog appears on the third onPostExecute.
                multicount = newlist.size();

                if (newlist.size() > 0){
                    for (int i=0 ; i < newlist.size(); i ++){
                        // The render suffix is stripped so readUrls fetches the raw stream or
                        // playlist; the second argument marks the task as part of a batch.
                        new UrlHandler().execute(newlist.get(i).radioStreamUrl.replace("&render=json",""),"multi");
                    }
                } else {
                    Toast.makeText(ListView_Click_Result2.this, getResources().getString(R.string.no_station_selected), Toast.LENGTH_SHORT).show();
                }
                Log.e("selected stations",""+newlist.size());
            }
        });

        cancelbtn = (Button) findViewById(R.id.cancelmultilist2);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter!=null){
                    // The adapter drops its selection first, then the bar is hidden here.
                    adapter.cancelClicked();
                }
                multichecklayout.setVisibility(View.GONE);
            }
        });

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        // starts No Wifi activity if device is not connected to a network
        if (!wifiManager.isWifiEnabled() || wifiManager.isWifiEnabled()&&!isConnected(this)){
            // The condition holds when Wi-Fi is off, or when it is on but isConnected finds no
            // active network; this activity still goes on loading below after the hint is started.
            Intent i = new Intent(ListView_Click_Result2.this,NoWifiActivity.class);
            startActivity(i);
        }

        intent = getIntent();
        toolbar = (Toolbar) findViewById(R.id.listview_results_bar2);
        setSupportActionBar(toolbar);



        // getting url from original ListView Click result
        if (intent != null){
            // The shared static lists are cleared before loading so rows from an earlier visit do
            // not shift positions against the new adapter.
            urllist.clear();
            mainData.clear();
            typelist.clear();
            url = intent.getStringExtra("url2");
            pagerposition = intent.getExtras().getInt("pagerposition");
            listname = intent.getStringExtra("listname");
            Log.d("list2 got pagerpos",""+pagerposition);
            if (url!=null) {
                Log.d("URL GOT2", url);
                // Loading starts only when a URL was supplied; without one the list stays empty.
                new Result().execute(url);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    // setting the ClickListener on Recyclerview items and their Values from the list
    @Override
    public void itemClicked(View view, int position) {
        // The position indexes urllist and mainData directly, which works because Result appends
        // to both in the same order.
        mURL = urllist.get(position);
        mData = mainData.get(position);
        mRadioImage = mData.radioImage;
        mRadioTitle = mData.radioName;

        // if the url is not a "null" placeholder, check it
        if (!mURL.contains("null")){
            new ResultCheck().execute(mURL);
        } else {
            // otherwise -> show Toast
            Toast.makeText(ListView_Click_Result2.this, getString(R.string.StationUnavailable), Toast.LENGTH_SHORT).show();
        }
    }



    // FIRST RESULT
    private class Result extends AsyncTask<String,String,String> implements Result_Adapter2.LongClickListener{
        /**
         * Downloads the listing on a background thread and builds the list in onPostExecute on the
         * UI thread. It is also the adapter's long-click listener, so it can toggle the
         * multi-select bar.
         */
        HttpURLConnection connection;
        ProgressDialog progressDialog = new ProgressDialog(ListView_Click_Result2.this, R.style.ProgressDialog);
        URL url = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            // Showing a dialog on a finishing activity would fail with a bad window token, hence
            // the check.
            if (!isFinishing()){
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
                // Sends the device language and country, for example de-DE, so the server can
                // localise the listing.
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setRequestMethod("GET");
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setDoOutput(false);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                int response_code = connection.getResponseCode();
                // Any non-200 code returns a marker string; it is not JSON, so the parse in
                // onPostExecute throws and the caught JSONException leaves the list unbuilt.
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line ;
                    while ((line = reader.readLine())!= null){
                        result.append(line);
                    }
                } else {
                    return "unsuccesful";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after both the success and the error paths so the connection is released.
                connection.disconnect();
            }

            // After an I/O error this returns whatever was read so far, possibly an empty string.
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            List<RadioData> moreData = new ArrayList<>();
            if (result != null){
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("JSON RESULT ",result);

                    // The body field holds a JSON array as a string; each entry is either a group
                    // with a children array, whose items are flattened into the list, or a single
                    // station.
                    JSONArray body = new JSONArray(jsonObject.getString("body"));
                    for (int i =0 ; i < body.length() ; i++){
                        JSONObject childelements = body.getJSONObject(i);

                        if (childelements.has("children")){
                            Log.d("BODY HAS ","CHILDREN");
                            JSONArray childelem = body.getJSONObject(i).getJSONArray("children");
                            for (int h = 0 ; h < childelem.length(); h ++){
                                JSONObject childelem2 = childelem.getJSONObject(h);
                                String radioname = childelem2.getString("text");
                                String imgurl = null;
                                String type = null;
                                // Children must have text and URL; a missing one throws
                                // JSONException, which stops the whole build and leaves no adapter
                                // set.
                                String radiourl = childelem2.getString("URL");
                                String presetid = "null";
                                // The row type comes from type, falling back to element; it stays
                                // null if neither exists and reaches the adapter through typelist.
                                if (childelem2.has("type")){
                                    type = childelem2.getString("type");
                                } else {
                                    if (childelem2.has("element")){
                                        type = childelem2.getString("element");
                                    }
                                }
                                if (childelem2.has("preset_id")){
                                    presetid = childelem2.getString("preset_id");
                                }
                                if (childelem2.has("image")){
                                    imgurl = childelem2.getString("image");
                                    // Images whose address contains a double underscore are
                                    // replaced by the same fixed fallback icon used when no image
                                    // is given.
                                    if (imgurl.contains("__")){
                                        imgurl = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                    }
                                } else {
                                    imgurl = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                }

                                RadioData data = new RadioData();
                                data.radioName = radioname;
                                // The render=json suffix is appended to every stored URL so later
                                // requests ask for JSON; UrlHandler and the multi-select path
                                // strip it again before reading streams.
                                data.radioStreamUrl = radiourl + "&render=json";
                                data.radioImage = imgurl;
                                data.preset_id = presetid;
                                moreData.add(data);
                                mainData.add(data);
                                typelist.add(type);
                                urllist.add(radiourl+"&render=json");

                            }

                        } else {
                            String radiourl;
                            String radioname;
                            String imgurl;
                            String presetid ="null";
                            String type = null;

                            // Stations without any URL get the placeholder null, which itemClicked
                            // detects to show the unavailable message instead of checking.
                            if (childelements.has("URL")){
                                radiourl = childelements.getString("URL");
                            } else if (childelements.has("url")){
                                radiourl = childelements.getString("url");
                            } else {
                                radiourl = "null";
                            }
                            if (childelements.has("text")){
                                radioname = childelements.getString("text");
                            } else {
                                int dot = radiourl.lastIndexOf('.');
                                radioname = dot >= 8 ? radiourl.substring(8,dot) : radiourl;
                            }
                            if (childelements.has("image")){
                                imgurl = childelements.getString("image");
                            } else {
                                imgurl = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                            }

                            if (childelements.has("preset_id")){
                                presetid = childelements.getString("preset_id");
                            }
                            if (childelements.has("type")){
                                type = childelements.getString("type");
                            } else {
                                if (childelements.has("element")){
                                   type = childelements.getString("element");
                                }
                            }
                            // typelist is appended in both branches, keeping it the same length as
                            // mainData and urllist.
                            typelist.add(type);

                            RadioData data = new RadioData();
                            data.radioName = radioname;
                            data.radioStreamUrl = radiourl + "&render=json";
                            data.radioImage = imgurl;
                            data.preset_id = presetid;

                            moreData.add(data);
                            mainData.add(data);

                            urllist.add(radiourl +"&render=json");
                        }
                    }
                    recyclerView = (RecyclerView) findViewById(R.id.listview_click_recycler2);
                    // The adapter gets moreData, a fresh list with the same entries as mainData
                    // for this load, plus the shared typelist.
                    adapter = new Result_Adapter2(ListView_Click_Result2.this,moreData,typelist);
                    adapter.setClickListner(ListView_Click_Result2.this);
                    adapter.setLongClickListener(this);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(ListView_Click_Result2.this);
                    recyclerView.setLayoutManager(layoutManager);
                    // An empty result, for example a body array with no entries, shows the
                    // no-station dialog over the empty list.
                    if (urllist.size() == 0){
                        new NoStationDialog(ListView_Click_Result2.this,ListView_Click_Result2.this).showNoStationDialog().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void showLayout(boolean state) {
            if (state){
                multichecklayout.setVisibility(View.VISIBLE);
            } else {
                multichecklayout.setVisibility(View.GONE);
            }
        }
    }



    /* read the urls for .m3u and .pls radiostreams
    * gets called from UrlHandler
    *
    */
    public String readUrls(String url) {
        if (url != null){
            Log.d("READ URLS RUNNING2_",url);
        }
        // Recorded before any network access, so even when reading fails the caller can fall back
        // to the last address tried.
        urlHandlerOut = url;
        URL mURL;
        String approvedUrl = null ;
        BufferedReader reader = null;
        try {
            mURL = new URL(url);
            reader = new BufferedReader(new InputStreamReader(mURL.openStream()));
            String line;
            int linecounter = 0 ;
            while ((line = reader.readLine()) != null){
                linecounter++;
                // Reaching the fortieth line ends the scan and sets the result to the URL passed
                // in, replacing anything found so far; this bounds how much is read when the
                // address is itself an audio stream.
                if (linecounter == 40){
                    approvedUrl = url;
                    break;
                }
                if (line != null){
                    Log.d("READ URLS 2",line);
                }

                if (line.startsWith("http")) {
                    // A link that still names a playlist is resolved recursively and the loop
                    // continues, so a later line can replace the result; a plain link ends the
                    // scan at once.
                    if (line.endsWith(".m3u") || line.endsWith(".pls") || line.contains(".pls") || line.contains(".m3u")){
                        approvedUrl = readUrls(line);
                    } else {
                        approvedUrl = line;
                        break;
                    }

                } else {
                    if (line.contains("http")){
                        int position = line.indexOf("http");
                        String substring = line.substring(position,line.length());
                        if (substring.endsWith(".m3u") || substring.endsWith(".pls") || substring.contains(".pls") || substring.contains(".m3u")){
                            approvedUrl = readUrls(substring);
                        } else {
                            approvedUrl = substring;
                            break;
                        }
                    }
                }
            }
            reader.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // When nothing was found, for example after a failed connection, the input URL itself is
        // returned, so the result is null only when url was null.
        if (approvedUrl == null){
            Log.d("READ URLS OUT2","IS NULL");
            urlHandlerOut = url;
            approvedUrl = url;
        } else {
            Log.d("READ URLS OUT2",approvedUrl);
        }

        return approvedUrl;
    }



    // CHECKS THE URLS FOR MIME TYPE
    private class ResultCheck extends AsyncTask<String, String, String> {
        HttpURLConnection connection;
        ProgressDialog progressDialog = new ProgressDialog(ListView_Click_Result2.this, R.style.ProgressDialog);
        URL url = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            mime = null;
            textCheck = null;
            if (!isFinishing()){
                progressDialog.show();
            }
        }
        @Override
        protected String doInBackground(String... urls) {
            StringBuilder result = new StringBuilder();
            try {
                url = new URL(urls[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setRequestMethod("GET");
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setDoOutput(false);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                int response_code = connection.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Only read on a 200 response; on other codes mime stays null and the result
                    // goes to the JSON branch.
                    mime = connection.getContentType();
                    if (mime != null){
                        Log.d("MIME2",mime);
                    }
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } else {
                    return "unsuccesful";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
            Log.d("ResultCheck2", result.toString());
            return result.toString();
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // if string exists check the jsonobject for URL and text ; If Entry is No Station "would name null" Then get the url from the station
            if (s != null) {
                // RUNS IF MIME TYPE CONTAINS AUDIO
                if (mime != null && mime.contains("audio")){
                    Log.d("MIME CONATINS","AuDIO");
                    // An audio content type means the URL plays directly; it still goes through
                    // UrlHandler so the add-station dialog opens with a resolved address.
                    new UrlHandler().execute(mURL);

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray body = new JSONArray(jsonObject.getString("body"));
                        // Each pass overwrites checkURL and textCheck, so only the last body entry
                        // decides; an empty body leaves textCheck null from onPreExecute.
                        for (int b=0; b< body.length(); b++){
                            JSONObject handle = body.getJSONObject(b);
                            if (handle.has("URL")){
                                checkURL = handle.getString("URL");
                            } else if (handle.has("url")){
                                checkURL = handle.getString("url");
                            }

                            if (handle.has("text")){
                                String text = handle.getString("text");
                                textCheck = text;
                            } else {
                                textCheck = null;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A text entry marks the tapped item as another category, so the next level
                    // opens with the same pager position and list name.
                    if (textCheck != null) {
                        Intent i = new Intent(ListView_Click_Result2.this , ListView_Click_Result3.class);
                        i.putExtra("url3", mURL+"&render=json");
                        i.putExtra("pagerposition", pagerposition);
                        i.putExtra("listname", listname);
                        startActivity(i);
                    } else{

                        // Otherwise the item is treated as a stream: the suffix is removed and
                        // UrlHandler resolves it. A non-200 reply also ends here, because its
                        // marker string fails to parse and textCheck stays null.
                        if (mURL.contains("&render=json")){
                            mURL = mURL.replace("&render=json","");
                        }
                        new UrlHandler().execute(mURL);

                    }
                }
            } else {
                Toast.makeText(ListView_Click_Result2.this, getString(R.string.StationUnavailable), Toast.LENGTH_LONG).show();
            }
        }


    }


    // AsyncTask to get the m3u and pls list URLs
    // receives the stream url and, for multi selection, the dialog type
    class UrlHandler extends AsyncTask<String, String, String> {
        /**
         * Null for single taps; set from the second argument for batch runs started by the add
         * button.
         */
        String dialogtype = null;
        ProgressDialog progressDialog = new ProgressDialog(ListView_Click_Result2.this, R.style.ProgressDialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
        @Override
        protected String doInBackground(String... strings) {
            try{
                // A single-argument execute throws ArrayIndexOutOfBoundsException here, which is
                // caught to leave dialogtype null.
                dialogtype = strings[1];
            } catch (Exception e){
                dialogtype = null;
            }
            String givenURL = strings[0];
            String back = null;
            // readUrls performs blocking network reads, so it runs here on the background thread.
            back = readUrls(givenURL);
            return back;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
             AddStation_Dialog addStation_dialog = new AddStation_Dialog(ListView_Click_Result2.this, ListView_Click_Result2.this);

            if (s != null) {
                ListView_Click_Result2.approvedUrl = s;
                Log.d("approvedURL", approvedUrl);

                if (!isFinishing()){
                    if (dialogtype != null){
                        // Each batch task adds its URL, and only the one that brings the count to
                        // multicount opens the combined dialog; the others return without showing
                        // anything.
                        multiurllist.add(approvedUrl);
                        if (multiurllist.size() == multicount){
                            addStation_dialog.createMultiStationDialog(multilist,listname,multiurllist,pagerposition).show();
                        }

                        return;
                    } else {
                        // Single-station path: the dialog uses mData, the station saved by the
                        // last itemClicked.
                        addStation_dialog.createAddStation_Dialog(approvedUrl, mData,pagerposition,listname).show();
                    }
                }

            } else {
                // readUrls returns null only for a null input, so this branch falls back to
                // urlHandlerOut, the last URL readUrls recorded.
                if (!isFinishing()){

                    if (dialogtype != null){
                        multiurllist.add(urlHandlerOut);
                        if (multiurllist.size() == multicount){
                            addStation_dialog.createMultiStationDialog(multilist,listname,multiurllist,pagerposition).show();
                        }
                        return;
                    } else {
                        addStation_dialog.createAddStation_Dialog(urlHandlerOut, mData,pagerposition,listname).show();
                    }                }
            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.search) {
            // The search screen receives the same pager position and list name as this list.
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("pagerposition",pagerposition);
            intent.putExtra("listname",listname);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /* Checks if the device has an active network ; returns false if there is none
    */
    public boolean isConnected(Context c){
        // Any active network counts, not only Wi-Fi; a null NetworkInfo means no connection.
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null){
            Log.d("WIFI","NOT CONNECTED");
            return false;
        } else {
            Log.d("WIFI","CONNECTED");
            return true;
        }


    }

}
