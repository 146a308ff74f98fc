/*
 * Loads a station directory as JSON from the URL passed in the launch intent, flattens its entries
 * into parallel static lists and shows them in a RecyclerView. Tapping a row fetches that row's
 * URL again. An audio response, or a list without text items, is resolved to a direct stream by
 * readUrls and offered in an add-station dialog; a list with text items opens another list screen.
 * When the adapter reports a multi-selection, a button bar appears, and its add button resolves
 * every checked station before showing one combined dialog. The lists are static, so all instances
 * share them, and each resume clears them before reloading.
 */
package garveza.lintech.de.garveza.radiolibrary;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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

public class ListView6 extends AppCompatActivity implements Result_Adapter3.ClickListner {
    RecyclerView recyclerView;
    /**
     * One RadioData per displayed row. Index i here matches index i in urllist and typelist,
     * because Result.onPostExecute adds to all three once per entry.
     */
    static List<RadioData> mainData = new ArrayList<>();
    Result_Adapter3 adapter;
    /**
     * Stream URL per row, with "&render=json" appended exactly as in radioStreamUrl; itemClicked
     * reads it by adapter position.
     */
    static ArrayList<String> urllist = new ArrayList<String>();
    /**
     * mURL, mRadioImage, mRadioTitle and mData are set by itemClicked and read later by
     * ResultCheck and UrlHandler on the UI thread.
     */
    String mURL;
    String mRadioImage;
    String mRadioTitle;
    RadioData mData;
    static String approvedUrl = null;
    /**
     * Written by readUrls with the URL it was given, and again when it falls back to that URL;
     * UrlHandler uses it when resolution yields null.
     */
    static String urlHandlerOut = null;
    static String listname = null;
    static ArrayList<String> typelist = new ArrayList<String>();
    private LinearLayout multichecklayout;
    private Button addbtn;
    private Button cancelbtn;
    /**
     * Batch state for the multi-add button: the stations chosen, their resolved URLs as they
     * arrive, and how many results to wait for before the combined dialog opens.
     */
    private static ArrayList<RadioData> multilist = new ArrayList<>();
    private static ArrayList<String> multiurllist = new ArrayList<>();
    private static int multicount = 0;
    OrientationSettings orientationSettings;
    WindowManager windowManager;

    Intent intent;
    Toolbar toolbar;
    /**
     * Both timeouts are in milliseconds and apply to the list fetch and the row check.
     */
    public static final int CONNECTION_TIMOUT = 10000;
    public static final int READ_TIMEOUT = 15000;
    String url = null;
    int pagerposition = 0 ;
    /**
     * Written in ResultCheck.doInBackground and read in its onPostExecute to tell audio streams
     * from JSON lists.
     */
    String mime = null;
    String checkURL = null;
    /**
     * Ends up holding the text of the last item in the checked response, or null; that alone
     * decides between opening a sublist and resolving a stream.
     */
    String textCheck = null;
    /**
     * Wires up orientation, the hidden selection bar and its buttons, and the network check.
     * Loading waits for onResume, so it also happens when the user returns to this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view6);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this, windowManager);
        orientationSettings.setOrientation();

        // multi-selection buttons
        multichecklayout = (LinearLayout) findViewById(R.id.multibuttonlayout6);
        // Stays hidden until the adapter calls showLayout(true).
        multichecklayout.setVisibility(View.GONE);


        addbtn = (Button) findViewById(R.id.addmultilist6);
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<RadioData> selectedlist;
                // Resetting all three batch fields first keeps results from an earlier batch from
                // counting toward the new total.
                multiurllist.clear();
                multicount = 0;
                multilist.clear();

                // get selected stations
                List<RadioData> mSelected = adapter.getCheckedStationList();

                // A copy of the checked list, so later changes to the adapter's selection do not
                // alter this batch.
                selectedlist = new ArrayList<>(mSelected);
                multilist.addAll(selectedlist);


                // Must be set before any UrlHandler reaches onPostExecute, which compares the
                // arrived count against it. Those callbacks run on the UI thread after this
                // handler returns.
                multicount = selectedlist.size();
                if (selectedlist.size() > 0) {
                    for (int i = 0; i < selectedlist.size(); i++) {
                        // The suffix added during parsing is stripped so readUrls requests the raw
                        // URL. The second argument makes dialogtype non-null, selecting batch
                        // mode. For example, three checked stations start three tasks, and the
                        // dialog opens when the third result arrives.
                        new UrlHandler().execute(selectedlist.get(i).radioStreamUrl.replace("&render=json", ""), "multi");
                    }



                } else {
                    Toast.makeText(ListView6.this, getResources().getString(R.string.no_station_selected), Toast.LENGTH_SHORT).show();
                }
                Log.e("selected stations", "" + selectedlist.size());



            }
        });

        cancelbtn = (Button) findViewById(R.id.cancelmultilist6);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter is null until the first list load has finished parsing.
                if (adapter != null) {
                    adapter.cancelClicked();
                }
                multichecklayout.setVisibility(View.GONE);
            }
        });



        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Opens the hint screen when Wi-Fi is off, or when it is on but no network is active. This
        // activity keeps running underneath.
        if(!wm.isWifiEnabled() || (wm.isWifiEnabled() && !isConnected(this) )) {
            startActivity(new Intent(this, NoWifiActivity.class));
        }

        // Kept so that onResume can read the extras each time the screen comes back.
        intent = getIntent();

        toolbar = (Toolbar)findViewById(R.id.listview_results_bar6);
        setSupportActionBar(toolbar);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // pagerposition and listname are only forwarded to later screens and dialogs.
        if (intent != null) {

            url = intent.getStringExtra("url6");
            pagerposition = intent.getExtras().getInt("pagerposition");
            listname = intent.getStringExtra("listname");
            Log.d("list6 got pagerpos",""+pagerposition);
        }
        if(url != null){
            // Clearing all three lists before the reload keeps row positions aligned with the
            // adapter built from the new response.
            typelist.clear();
            urllist.clear();
            mainData.clear();
            Log.d("URL GOT6",url);
            new Result().execute(url);

        }


    }

    /**
     * The position indexes urllist and mainData, which match the adapter rows because each parsed
     * entry is added to both lists and to the adapter's data.
     */
    @Override
    public void itemClicked(View view, int position) {
        mURL = urllist.get(position);
        mData = mainData.get(position);
        mRadioImage = mData.radioImage;
        mRadioTitle = mData.radioName;



        if(!mURL.contains("null")){

            new ResultCheck().execute(mURL);



        }else {
            Toast.makeText(this, getString(R.string.StationUnavailable), Toast.LENGTH_SHORT).show();
        }




    }


    /**
     * Fetches and parses the station list. The task is also the adapter's long-click listener,
     * which shows or hides the selection bar.
     */
    private class Result extends AsyncTask<String, String, String> implements Result_Adapter3.LongClickListener {


        HttpURLConnection connection;
        ProgressDialog progressDialog = new ProgressDialog(ListView6.this,R.style.ProgressDialog);
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage((getResources().getString(R.string.Loading)));
            progressDialog.setCancelable(false);
            // Showing a dialog on a finishing activity can throw, so it is shown only while the
            // activity is alive.
            if (!isFinishing()) {
                progressDialog.show();
            }


        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder result = new StringBuilder();
            try {

                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                connection = (HttpURLConnection) url.openConnection();
                // Built from the default locale, for example "de" and "DE" give "de-DE".
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setRequestMethod("GET");
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setDoOutput(false);

            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // A non-200 status returns the marker text "unsuccesful". It fails JSON parsing in
                // onPostExecute, so no list is built. An IOException returns whatever text was
                // read so far.
                int response = connection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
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
            return result.toString();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            String body = null;
            if (result != null) {
                Log.d("JSON IN LISTVIEW 6", result);
            }
            List<RadioData> resultData = new ArrayList<>();

            try {
                // The response must be an object whose "body" value is a JSON array. getString
                // returns the array as text, which is then parsed again.
                JSONObject jsonObject = new JSONObject(result);
                String URL = null, Text = null, Title = null;
                body = jsonObject.getString("body");
                JSONArray jsonArray = new JSONArray(body);
                String type = null, preset = null;


                int arraylength;
                // Arrays with fewer than 3 elements are read in full; longer ones skip their last
                // two elements. For example, length 5 reads indices 0 to 2.
                if (jsonArray.length() < 3) {
                    arraylength = jsonArray.length();
                } else {
                    arraylength = jsonArray.length() - 2;
                }
                for (int i = 0; i < arraylength; i++) {

                    // An element with "children" is replaced by its children, each becoming its
                    // own row; the parent itself is not listed.
                    if(jsonArray.getJSONObject(i).has("children")){
                        Log.d("Child6 Block ", "running");

                        JSONObject childObject = jsonArray.getJSONObject(i);
                        JSONArray childArray = childObject.getJSONArray("children");
                        for(int b = 0 ; b < childArray.length();b++){
                            JSONObject chObject = childArray.getJSONObject(b);

                            // The uppercase key is preferred over the lowercase one. Without
                            // either, the placeholder is later caught in itemClicked.
                            if(chObject.has("URL")){
                                URL = chObject.getString("URL");
                            }else if(chObject.has("url")){
                                URL = chObject.getString("url");
                            } else {
                                URL = "http://null";
                            }
                            // Reset for each child, so a missing key gives null rather than the
                            // previous child's type.
                            type = null;
                            if(chObject.has("type")){
                                type = chObject.getString("type");
                            }else if(chObject.has("element")){
                                type = chObject.getString("element");
                            }

                            if(chObject.has("text")){
                                Text = chObject.getString("text");
                            } else if (URL.lastIndexOf('.') >= 8) {
                                Text = URL.substring(8, URL.lastIndexOf('.'));
                            } else {
                                Text = URL;
                            }
                            // A missing image, or one containing "__", is replaced by a fixed
                            // default icon URL.
                            if(chObject.has("image")){
                                Title = chObject.getString("image");
                                if(Title.contains("__")){
                                    Title = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                }
                            }else {
                                Title = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png" ;
                            }
                            if (chObject.has("preset_id")) {
                                preset = chObject.getString("preset_id");
                            } else {
                                preset = "null";
                            }

                            typelist.add(type);
                            RadioData radioData = new RadioData();
                            radioData.radioName = Text;
                            // The suffix goes on both the stored URL and the urllist entry, so the
                            // two stay equal.
                            radioData.radioStreamUrl = URL + "&render=json";
                            radioData.radioImage = Title;
                            radioData.preset_id = preset;
                            // resultData feeds only this adapter, while mainData, urllist and
                            // typelist are the shared lists indexed by row position.
                            resultData.add(radioData);
                            mainData.add(radioData);
                            urllist.add(URL + "&render=json");

                        }
                    } else {

                        JSONObject object = jsonArray.getJSONObject(i);

                        Log.d("BODY6 Block ", "running");
                        if (object.has("URL")) {
                            URL = object.getString("URL");
                        } else if (object.has("url")) {
                            URL = object.getString("url");

                        } else {
                            URL = "http://null";
                        }

                        if (object.has("text")) {
                            Text = object.getString("text");
                        } else if (URL.lastIndexOf('.') >= 8) {

                            Text = URL.substring(8, URL.lastIndexOf('.'));
                        } else {
                            Text = URL;
                        }
                        if (object.has("image")) {
                            Title = object.getString("image");
                            if(Title.contains("__")){
                                Title = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                            }
                        } else {
                            Title = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";

                        }

                        type = null;
                        if (object.has("type")) {
                            type = object.getString("type");
                        } else if (object.has("element")) {
                            type = object.getString("element");

                        }
                        if (object.has("preset_id")) {
                            preset = object.getString("preset_id");
                        } else {
                            preset = "null";
                        }

                        typelist.add(type);
                        RadioData radioData = new RadioData();
                        radioData.radioName = Text;
                        radioData.radioStreamUrl = URL + "&render=json";
                        radioData.radioImage = Title;
                        radioData.preset_id = preset;
                        resultData.add(radioData);
                        mainData.add(radioData);
                        urllist.add(URL + "&render=json");


                    }
                }

                recyclerView = (RecyclerView) findViewById(R.id.listview_click_recycler6);
                adapter = new Result_Adapter3(ListView6.this, resultData, typelist);
                adapter.setClickListner(ListView6.this);
                // Passes this task, not the activity, so the adapter's long clicks reach
                // showLayout below.
                adapter.setLongClickListener(this);
                recyclerView.setAdapter(adapter);
                LinearLayoutManager manager = new LinearLayoutManager(ListView6.this);
                recyclerView.setLayoutManager(manager);
                // An empty list after a successful parse shows the no-station dialog instead.
                if(urllist.size() == 0){
                    NoStationDialog noStationDialog = new NoStationDialog(ListView6.this,ListView6.this);
                    noStationDialog.showNoStationDialog().show();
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
     * Re-fetches a tapped row's URL to decide whether it is an audio stream, a browsable sublist
     * or a playlist to resolve.
     */
    private class ResultCheck extends AsyncTask<String, String, String> {

        HttpURLConnection connection;
        ProgressDialog progressDialog = new ProgressDialog(ListView6.this,R.style.ProgressDialog);
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage((getResources().getString(R.string.Loading)));
            progressDialog.setCancelable(false);
            if (!isFinishing()) {
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder result = new StringBuilder();
            try {

                url = new URL(params[0]);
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
                // Cleared first so that a content type from an earlier tap cannot affect this one.
                mime = null;
                int response = connection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    // The content type is captured only for a 200 response.
                    mime = connection.getContentType();
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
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
            return result.toString();


        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            String mString;

            if (s != null) {

                // An audio content type goes straight to resolution, using mURL as stored,
                // including its suffix.
                if(mime != null &&  mime.contains("audio")){
                    Log.d("MIME CONATINS","AuDIO");
                    new UrlHandler().execute(mURL);

                } else {
                    textCheck = null;
                    try {
                        JSONObject object = new JSONObject(s);
                        mString = object.getString("body");

                        JSONArray mJsonArray = new JSONArray(mString);
                        // Each pass overwrites textCheck, so only the last item counts. For
                        // example, items [with text, without text] leave it null, and the row is
                        // treated as a stream.
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            JSONObject childObject = mJsonArray.getJSONObject(i);
                            if (childObject.has("URL")) {
                                checkURL = childObject.getString("URL");
                            } else if (childObject.has("url")) {
                                checkURL = childObject.getString("url");
                            }
                            if (childObject.has("text")) {
                                String checktextCheck = childObject.getString("text");
                                textCheck = checktextCheck;
                            } else {
                                textCheck = null;
                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (textCheck != null) {
                        // The response is a list, so it opens the next list screen with the row
                        // URL, the pager position and the list name.
                        Intent intent = new Intent(ListView6.this, ListView_Click_Result2.class);
                        intent.putExtra("url2", mURL + "&render=json");
                        intent.putExtra("pagerposition", pagerposition);
                        intent.putExtra("listname", listname);
                        startActivity(intent);

                    } else {
                        // The suffix is removed so readUrls requests the plain stream or playlist
                        // URL.
                        if(mURL.contains("&render=json")){
                            mURL = mURL.replace("&render=json","");
                        }

                        new UrlHandler().execute(mURL);
                    }
                }
            } else {
                Toast.makeText(ListView6.this, getString(R.string.StationUnavailable), Toast.LENGTH_LONG).show();
            }


        }
    }



    /**
     * Resolves one URL with readUrls off the UI thread, then opens the single or combined
     * add-station dialog.
     */
    class UrlHandler extends AsyncTask<String, String, String> {

        String dialogtype = null;
        ProgressDialog progressDialog = new ProgressDialog(ListView6.this,R.style.ProgressDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage((getResources().getString(R.string.Loading)));
            progressDialog.setCancelable(false);

                progressDialog.show();


        }

        @Override
        protected String doInBackground(String... params) {
            String approved = null;
            String url = params[0];
            // With only one argument, reading params[1] throws. The catch leaves dialogtype null,
            // which means single-station mode.
            try {
                dialogtype = params[1];
            } catch (Exception e) {
                dialogtype = null;
            }
            approved = readUrls(url);

            return approved;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            if (s != null) {
                // Shared statically, so the latest resolution from any task is kept here.
                approvedUrl = s;
                Log.d("approvedURL", approvedUrl);
                AddStation_Dialog addStation_dialog = new AddStation_Dialog(ListView6.this,ListView6.this);
                if (!isFinishing()) {
                    if (dialogtype != null) {
                        // Each batch task appends its result. Only the task whose append makes the
                        // size equal to multicount opens the dialog; for example, with multicount
                        // 3 that is the third arrival.
                        multiurllist.add(s);
                        if (multiurllist.size() == multicount) {
                            addStation_dialog.createMultiStationDialog(multilist,listname, multiurllist,pagerposition).show();

                        }

                    } else {
                        // Single mode pairs the resolved URL with mData, the row chosen in
                        // itemClicked.
                        addStation_dialog.createAddStation_Dialog(approvedUrl, mData, pagerposition, listname).show();


                    }
                }

            } else {
                // readUrls returns null only when it was given null; this path uses urlHandlerOut
                // instead of the result.
                AddStation_Dialog addStation_dialog = new AddStation_Dialog(ListView6.this,ListView6.this);

                if (!isFinishing()) {
                    if (dialogtype != null) {
                        multiurllist.add(urlHandlerOut);
                        if (multiurllist.size() == multicount) {
                            addStation_dialog.createMultiStationDialog(multilist,listname, multiurllist,pagerposition).show();
                        }

                    } else {
                        addStation_dialog.createAddStation_Dialog(urlHandlerOut, mData, pagerposition, listname).show();
                    }
                }
            }
        }
    }


    public String readUrls(String urlString) {
        String data = null;
        if (urlString != null) {
            Log.d("READ URLS RUNNING6", urlString);
        }
        // Set on every call, including recursive ones, so after nesting it holds the innermost URL
        // read.
        urlHandlerOut = urlString;

        BufferedReader in = null;
        try {
            URL obj = new URL(urlString);
            in = new BufferedReader(new InputStreamReader(obj.openStream()));
            String inputLine;
            int count = 0;
            while ((inputLine = in.readLine()) != null) {
                count++;
                // When the 40th line is reached, reading stops and the input URL itself is
                // returned, replacing any earlier nested result. Content with no usable line in
                // its first 39 lines therefore resolves to itself.
                if(count == 40){
                    data = urlString;
                    break;
                }

                if (inputLine.startsWith("http")) {
                    if (inputLine.endsWith(".m3u") || inputLine.endsWith(".pls")||inputLine.contains(".pls") || inputLine.contains(".m3u")) {
                        data = readUrls(inputLine);

                    } else {
                        data = inputLine;
                        break;
                    }
                } else if (inputLine.contains("http")) {

                    String URLString = inputLine.substring(inputLine.indexOf("http"), inputLine.length());
                    if (URLString.endsWith(".m3u") || URLString.endsWith(".pls")||URLString.contains(".pls") || URLString.contains(".m3u")) {
                        data = readUrls(URLString);
                    } else {
                        data = URLString;
                        break;
                    }


                } else {

                    // Lines without "http" are skipped.
                    continue;
                }


            }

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
        // With nothing found, or after a read error, the input URL is returned as the stream.
        if (data == null) {
            Log.d("READ URLS OUT6", "IS NULL");
            data = urlString;
            urlHandlerOut = data;

        } else {
            Log.d("READ URLS OUT6", data);

        }


        return data;
    }
       @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        // Adds the search entry to the toolbar set as the action bar in onCreate.
        menuInflater.inflate(R.menu.search_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == R.id.search){
            // Search opens the search screen with the current list name. super is called in every
            // case.
            Intent intent = new Intent(ListView6.this, SearchResultActivity.class);
            intent.putExtra("listname",listname);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports only whether any active network exists, not whether it is Wi-Fi; no active network
     * info means false.
     */
    public boolean isConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm.getActiveNetworkInfo() == null){
            Log.d("WIFI","NOT CONNECTED");
            return false;
        }
        Log.d("WIFI","CONNECTED");
        return true;
    }


}
