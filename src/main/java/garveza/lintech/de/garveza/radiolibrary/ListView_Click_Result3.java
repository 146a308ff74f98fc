/*
 * Shows a list of radio entries loaded as JSON from a URL in the launching intent, and lets the
 * user open deeper lists or add stations to a named list. onResume starts Result, which fills the
 * static lists mainData, urllist and typelist in step and binds them to a Result_Adapter3. A tap
 * runs ResultCheck on that entry's URL. Audio content, or a body whose last item lacks text, goes
 * to UrlHandler, which resolves playlists through readUrls and opens an AddStation_Dialog;
 * otherwise ListView4 opens. The multi-select bar runs UrlHandler once per checked station and
 * shows one dialog after every result is back.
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
 * Implementing ClickListner lets the adapter route row taps to itemClicked, which indexes the
 * static lists by row position.
 */
public class ListView_Click_Result3 extends AppCompatActivity implements Result_Adapter3.ClickListner   {

    /**
     * State of the most recently tapped entry, set in itemClicked and read later by ResultCheck,
     * UrlHandler and sendStationToList.
     */
    String mURL;
    String mRadioName;
    String mRadioImage;
    RadioData mData;
    /**
     * Both fetch tasks use these limits in milliseconds: 15 s to read and 10 s to connect.
     */
    public static final int READ_TIMEOUT = 15000;
    public static final int CONNECTION_TIMOUT = 10000;
    RecyclerView recyclerView;
    /**
     * Result appends to mainData, urllist and typelist once per entry, so index i in each
     * describes the same row. They are static, so onResume clears them before each reload.
     */
    static List<RadioData> mainData = new ArrayList<>();
    static ArrayList<String> urllist = new ArrayList<>();
    /**
     * approvedUrl holds the last URL that UrlHandler resolved.
     */
    static String approvedUrl = null;
    /**
     * readUrls sets urlHandlerOut at every call and every recursion depth. UrlHandler falls back
     * to it when readUrls yields null.
     */
    static String urlHandlerOut = null;
    static ArrayList<String> typelist = new ArrayList<>();
    OrientationSettings orientationSettings;
    Result_Adapter3 adapter;
    WindowManager windowManager;
    Intent intent;
    String url = null;
    /**
     * The list name and pager position arrive in the intent and are forwarded to ListView4,
     * SearchResultActivity and the add-station dialogs.
     */
    static String listname = null;
    int pagerposition = 0;
    Toolbar toolbar;
    /**
     * Multi-select batch state: the checked stations, their resolved URLs in the order tasks
     * finish, and the number of URLs expected before the dialog may open.
     */
    private static ArrayList<RadioData> multilist = new ArrayList<>();
    private static ArrayList<String> multiurllist = new ArrayList<>();
    private static int multicount = 0;
    private Button addbtn, cancelbtn;
    private LinearLayout multichecklayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view__click__result3);
        windowManager= (WindowManager) getSystemService(WINDOW_SERVICE);
        orientationSettings= new OrientationSettings(this,windowManager);
        // The orientation is applied before any views are set up.
        orientationSettings.setOrientation();


        multichecklayout= (LinearLayout) findViewById(R.id.multibuttonlayout3);
        // The multi-select bar stays hidden until a long click makes Result.showLayout show it.
        multichecklayout.setVisibility(View.GONE);
        addbtn= (Button)findViewById(R.id.addmultilist3);
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resetting the batch state first stops URLs from an earlier batch from counting
                // toward this batch's multicount.
                multiurllist.clear();
                multicount=0;
                multilist.clear();
                    ArrayList<RadioData> multilist2= new ArrayList<>();
                    multilist2.addAll(adapter.getCheckedStationList());
                    multilist.addAll(multilist2);
                    // multicount is the expected number of UrlHandler results. For example, 3
                    // checked stations start 3 tasks, and the dialog opens when the third URL is
                    // added.
                    multicount=multilist2.size();
                    if(multilist2.size()>0){
                        for(int i=0;i<multilist2.size();i++){
                        // This removes the "&render=json" suffix that Result appended. The second
                        // argument "multi" makes UrlHandler treat the result as part of the batch,
                        // not a single add.
                        new UrlHandler().execute(multilist2.get(i).radioStreamUrl.replace("&render=json",""),"multi");
                    }
                }else{
                    Toast.makeText(ListView_Click_Result3.this, getResources().getString(R.string.no_station_selected), Toast.LENGTH_SHORT).show();
                }
                Log.e("selected stations","" +multilist2.size());
            }
        });
        cancelbtn= (Button)findViewById(R.id.cancelmultilist3);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter is null until Result has bound a list, so Cancel works even before
                // loading ends.
                if(adapter!=null) {
                    adapter.cancelClicked();
                }
                    multichecklayout.setVisibility(View.GONE);
            }
        });


        WifiManager wManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean netConnected=isConnected(this);
        // The condition reduces to Wi-Fi off or no active network. With Wi-Fi off and mobile data
        // connected, NoWifiActivity still opens. This activity keeps running underneath it.
        if (!wManager.isWifiEnabled() || (wManager.isWifiEnabled() && !netConnected)) {
            Intent nointi = new Intent(this,NoWifiActivity.class);
            startActivity(nointi);
        }
        // The intent is only stored here. onResume reads its extras so the list reloads every time
        // the activity returns to the foreground.
        intent = getIntent();
        toolbar = (Toolbar) findViewById(R.id.listview_results_bar3);
        setSupportActionBar(toolbar);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(intent!=null){
            url=intent.getStringExtra("url3");
            // getInt yields 0 when "pagerposition" is missing.
            pagerposition=intent.getExtras().getInt("pagerposition");
            listname=intent.getStringExtra("listname");
            Log.d("list3 got pagerpos",""+pagerposition);

            }
        if(url!=null) {
            // All three shared lists are cleared together before the fetch, because Result only
            // appends and they must stay index-aligned.
            typelist.clear();
            urllist.clear();
            mainData.clear();
            Log.d("URL GOT3", url);
            new Result().execute(url);

        }
    }



    /**
     * Fetches and parses one list level. As LongClickListener it also shows or hides the
     * multi-select bar for the adapter it creates.
     */
    private class Result extends AsyncTask<String, String, String> implements Result_Adapter3.LongClickListener {
        URL url = null;
        HttpURLConnection connection;
        ProgressDialog progressDialog = new ProgressDialog(ListView_Click_Result3.this,R.style.ProgressDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            // show is skipped while the activity is finishing, so no dialog is attached to a
            // closing window.
            if(!isFinishing()){
                progressDialog.show();}
        }

        @Override
        protected String doInBackground(String... params) {
            // readLine drops line breaks, so the body is joined into one line. A status other than
            // 200 returns "unsuccesful", which the JSON parse in onPostExecute rejects, so no list
            // is bound.
            StringBuilder data = new StringBuilder();
            //Connect

            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {e.printStackTrace();}

            try {
                connection = (HttpURLConnection) url.openConnection();
                // The header is built from the default locale, for example "de-DE" for German in
                // Germany.
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setRequestMethod("GET");
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setDoOutput(false);
            } catch (IOException e) {e.printStackTrace();}

            try {
                int response_code = connection.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        data.append(line);
                    }
                } else {
                    return "unsuccesful";}
            } catch (IOException e) {
                e.printStackTrace();} finally {
                // disconnect runs in finally, so the connection is released after success and
                // after an IOException.
                connection.disconnect();}

            return data.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The response must be an object whose "body" is read as text and parsed again as an
            // array. Each array item is either a section with "children" or a single entry.
            if(result!=null) {
                Log.d("JSON IN LISTVIEW 3",result);
                List<RadioData> radiolist = new ArrayList<>();
                    try {
                        String mURL;
                        String mRadioName;
                        String mRadioImage;
                        String mPresetID;
                        String  mTypeValue;
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("body"));
                        for(int item=0; item<jsonArray.length();item++) {
                            if(jsonArray.getJSONObject(item).has("children")) {
                                JSONArray jsonchildArray = jsonArray.getJSONObject(item).getJSONArray("children");
                                // Each child must have "text" and "URL". If either is missing,
                                // JSONException ends the parse, and rows added so far stay in the
                                // static lists while nothing is bound.
                                for (int slot = 0; slot < jsonchildArray.length(); slot++) {
                                    JSONObject jsonChildObject = jsonchildArray.getJSONObject(slot);
                                    mRadioName = jsonChildObject.getString("text");
                                    mURL = jsonChildObject.getString("URL");
                                    // The row type prefers "type", then "element", else null.
                                    // typelist passes it to the adapter.
                                    if(!jsonChildObject.has("type")) {
                                        if(jsonChildObject.has("element")){
                                            mTypeValue=jsonChildObject.getString("element");
                                        }else{
                                            mTypeValue=null;
                                        }
                                    }else{
                                        mTypeValue=jsonChildObject.getString("type");
                                    }
                                    if(jsonChildObject.has("image")) {
                                        mRadioImage = jsonChildObject.getString("image");
                                        // An image value containing "__" is replaced by the same
                                        // fallback image used when "image" is missing.
                                        if(mRadioImage.contains("__")){
                                            mRadioImage="http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                        }
                                    }else{
                                        mRadioImage="http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                    }
                                    if(jsonChildObject.has("preset_id")) {
                                        mPresetID=jsonChildObject.getString("preset_id");
                                    }else{
                                        // A missing preset_id is stored as the four-letter string
                                        // "null", not as a Java null.
                                        mPresetID="null";
                                    }

                                    typelist.add(mTypeValue);
                                    RadioData radioData = new RadioData();
                                    radioData.radioName = mRadioName;
                                    // Stored URLs carry the "&render=json" suffix. For example, a
                                    // URL ending "?id=5" becomes "?id=5&render=json", and later
                                    // steps strip it again before resolving a stream.
                                    radioData.radioStreamUrl = mURL + "&render=json";
                                    radioData.radioImage = mRadioImage;
                                    radioData.preset_id = mPresetID;
                                    urllist.add(mURL + "&render=json");
                                    radiolist.add(radioData);
                                    mainData.add(radioData);
                                }
                            }else{
                                JSONObject childlessJson = jsonArray.getJSONObject(item);
                                if(childlessJson.has("URL")) {
                                    mURL = childlessJson.getString("URL");
                                }else if(childlessJson.has("url")) {
                                    mURL = childlessJson.getString("url");
                                }else {
                                    mURL="http://null";
                                }
                                if(childlessJson.has("text")) {
                                    mRadioName=childlessJson.getString("text");
                                }else{
                                    // The name is the URL minus its first 8 characters and
                                    // everything from the last '.'; without a '.' at index 8
                                    // or later the whole URL is used.
                                    int lastDot = mURL.lastIndexOf('.');
                                    mRadioName = lastDot >= 8 ? mURL.substring(8, lastDot) : mURL;
                                }
                                if(childlessJson.has("image")) {
                                    mRadioImage = childlessJson.getString("image");
                                }else{
                                    mRadioImage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                }
                                if(childlessJson.has("preset_id")) {
                                    mPresetID=childlessJson.getString("preset_id");
                                }else{
                                    mPresetID="null";
                                }
                                if(childlessJson.has("type")) {
                                    mTypeValue=childlessJson.getString("type");
                                }else{
                                    if(childlessJson.has("element")) {
                                        mTypeValue = childlessJson.getString("element");
                                    }else{
                                        mTypeValue=null;
                                    }
                                }
                                typelist.add(mTypeValue);
                                RadioData radioData = new RadioData();
                                radioData.radioName = mRadioName;
                                radioData.radioStreamUrl = mURL + "&render=json";
                                radioData.radioImage = mRadioImage;
                                radioData.preset_id = mPresetID;
                                urllist.add(mURL + "&render=json");
                                radiolist.add(radioData);
                                mainData.add(radioData);



                            }
                        }
                    // The adapter is bound only after the whole array parsed. It gets the local
                    // radiolist but the shared typelist.
                    recyclerView=findViewById(R.id.listview_click_recycler3);
                    adapter= new Result_Adapter3(ListView_Click_Result3.this,radiolist,typelist);
                    adapter.setClickListner(ListView_Click_Result3.this);
                    adapter.setLongClickListener(this);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager manager= new LinearLayoutManager(ListView_Click_Result3.this);
                    recyclerView.setLayoutManager(manager);
                    // When no entry was parsed, NoStationDialog tells the user instead of leaving
                    // an empty list.
                    if(urllist.size()==0) {
                            NoStationDialog noStationDialog = new NoStationDialog(ListView_Click_Result3.this, ListView_Click_Result3.this);
                            noStationDialog.showNoStationDialog().show();
                        }


                    } catch (JSONException e) {e.printStackTrace();}
                }
        }

        @Override
        public void showLayout(boolean isShown) {
            if(isShown) {
                multichecklayout.setVisibility(View.VISIBLE);
            }else{
                multichecklayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void itemClicked(View v, int position) {
        // position indexes urllist and mainData, which Result keeps aligned.
        mURL=urllist.get(position);
        mData=mainData.get(position);
        mRadioImage = mData.radioImage;
        mRadioName = mData.radioName;

         if(!mURL.contains("null") ) {
            new ResultCheck().execute(mURL);
        }else {
            Toast.makeText(this,getString(R.string.StationUnavailable),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mime and textCheck are reset before each check, so with an empty body the loop leaves
     * them null rather than a previous click's value.
     */
    String textCheck= null, checkURL=null;
    String mime= null;
    /**
     * Fetches the tapped entry's URL to decide whether it is a playable stream or another list
     * level.
     */
    private class ResultCheck extends AsyncTask<String, String, String> {
        URL url = null;
        HttpURLConnection connection;
        ProgressDialog progressDialog = new ProgressDialog(ListView_Click_Result3.this,R.style.ProgressDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            mime = null;
            textCheck = null;
            if(!isFinishing()){
            progressDialog.show();}
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder data = new StringBuilder();
            //Connect
            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {e.printStackTrace();}

            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setRequestMethod("GET");
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setDoOutput(false);
            } catch (IOException e) {e.printStackTrace();}

            try {
                int response_code = connection.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {
                    // The content type is captured before the body is read. A value such as
                    // "audio/mpeg" sends the entry straight to UrlHandler in onPostExecute.
                    mime= connection.getContentType();


                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        data.append(line);
                    }
                } else {
                    return "unsuccesful";}
            } catch (IOException e) {
                e.printStackTrace();} finally {
                connection.disconnect();}

            return data.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if(result!=null) {
                if (mime != null && mime.contains("audio")) {
                    Log.d("MIME CONATINS", "AuDIO");
                    // mURL is passed as stored, "&render=json" suffix included.
                    new UrlHandler().execute(mURL);
                } else {
                    Log.d("MIME has no", "AuDIO");
                    try {
                        JSONObject jsonMainObject = new JSONObject(result);
                        String data = jsonMainObject.getString("body");

                        JSONArray jsonArray = new JSONArray(data);


                        // Each item overwrites checkURL and textCheck, so only the last item
                        // decides. If three items exist and only the last lacks "text", textCheck
                        // ends null and the station is resolved rather than opened as a list.
                        for (int item = 0; item < jsonArray.length(); item++) {
                            JSONObject itemObject = jsonArray.getJSONObject(item);

                            if (itemObject.has("URL")) {
                                checkURL = itemObject.getString("URL");
                            } else if (itemObject.has("url")) {
                                checkURL = itemObject.getString("url");
                            }

                            if (itemObject.has("text")) {
                                textCheck = itemObject.getString("text");
                            } else {
                                textCheck = null;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (textCheck != null) {

                        // A last item with text marks a deeper list, so ListView4 opens with this
                        // entry's URL plus the list name and pager position.
                        Intent intent = new Intent(ListView_Click_Result3.this, ListView4.class);
                        intent.putExtra("url4", mURL + "&render=json");
                        intent.putExtra("pagerposition", pagerposition);
                        intent.putExtra("listname", listname);
                        ListView_Click_Result3.this.startActivity(intent);
                    } else {
                        // The suffix is removed so readUrls requests the stream or playlist
                        // itself.
                        if (mURL.contains("&render=json")) {
                            mURL = mURL.replace("&render=json", "");
                        }
                        new UrlHandler().execute(mURL);

                    }
                }

            }else{
                Toast.makeText(ListView_Click_Result3.this, getString(R.string.StationUnavailable), Toast.LENGTH_LONG).show();

            }
        }
    }

  /**
   * Resolves one URL on a background thread through readUrls, then opens the single or multi
   * add-station dialog.
   */
  class UrlHandler extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog =  new ProgressDialog(ListView_Click_Result3.this,R.style.ProgressDialog);
        String dialogtype= null;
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
                // A missing second parameter throws ArrayIndexOutOfBoundsException, which is
                // caught here. dialogtype stays null and the task runs in single-station mode.
                dialogtype=params[1];
            }catch (Exception e){dialogtype=null;}
            String urlstring=params[0];
            return readUrls(urlstring);
        }



        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if(result!=null) {
                // The resolved URL is kept in the static approvedUrl before the dialog is built.
                approvedUrl=result;
                Log.d("approvedURL",approvedUrl);
                AddStation_Dialog addStationDialog= new AddStation_Dialog(ListView_Click_Result3.this, ListView_Click_Result3.this);
                    // No dialog is shown while the activity is finishing.
                    if (!ListView_Click_Result3.this.isFinishing()) {
                        if(dialogtype!=null){
                            multiurllist.add(approvedUrl);
                            // Batch results arrive one task at a time. The multi-station dialog
                            // opens only when the URL count reaches multicount, for example on the
                            // second of two.
                            if(multiurllist.size()==multicount) {
                                addStationDialog.createMultiStationDialog(multilist, listname, multiurllist, pagerposition).show();
                            }
                        }else{
                            addStationDialog.createAddStation_Dialog(approvedUrl, mData, pagerposition, listname).show();
                        }
                    }



            }else{
                // This branch runs when readUrls gave null, and it uses urlHandlerOut in place of
                // the result, with the same single or batch handling.
                AddStation_Dialog addStationDialog= new AddStation_Dialog(ListView_Click_Result3.this, ListView_Click_Result3.this);
                if (!ListView_Click_Result3.this.isFinishing()){
                    if(dialogtype!=null){
                        multiurllist.add(urlHandlerOut);
                        if(multiurllist.size()==multicount) {
                            addStationDialog.createMultiStationDialog(multilist, listname, multiurllist, pagerposition).show();
                        }
                    }else{
                        addStationDialog.createAddStation_Dialog(urlHandlerOut, mData, pagerposition, listname).show();
                    }
                }



            }

        }
    }

    // Follows playlist (.m3u/.pls) links until the first stream URL is found; gives up after 40 lines or 40 nested playlists
    public String readUrls(String url)  {
        return readUrls(url, 0);
    }

    /**
     * depth counts nested playlist levels. Each line is checked for an "http" link: a playlist
     * link is followed recursively, and the first non-playlist link ends the scan as the answer.
     */
    private String readUrls(String url, int depth)  {
        String out= null;
        if(url!=null) {
            Log.d("READ URLS RUNNING3", url);
        }
        // Every call overwrites the shared urlHandlerOut, so after recursion it holds the URL of
        // the most recent call.
        urlHandlerOut=url;
        BufferedReader in = null;
        try {
            URL oracle = new URL(url);
            in = new BufferedReader(new InputStreamReader(oracle.openStream()));

            String inputLine,inputLine2;
            int counter=0;

            while ((inputLine = in.readLine()) != null){
                counter++;
                if(counter==40){
                    // Reaching the 40th line returns this playlist's own URL, not a stream found
                    // inside it.
                    out=url;
                    break;
                }else
                if(inputLine.startsWith("http")){
                    // ".m3u" or ".pls" anywhere in the line counts as a playlist, so a query
                    // string containing them is followed too.
                    if(inputLine.endsWith(".m3u") ||inputLine.endsWith(".pls") || inputLine.contains(".pls")|| inputLine.contains(".m3u")){
                        if(depth>=40){
                            // At depth 40 the current playlist URL is returned without opening the
                            // nested one.
                            out=url;
                            break;
                        }
                        // After the nested call returns, this playlist is still read, so a later
                        // matching line replaces out.
                        out=readUrls(inputLine, depth + 1);

                    }else{
                        out=inputLine;
                        break;
                    }
                }else if(inputLine.contains("http")) {
                    // For lines such as a .pls "File1=" entry, the text from the first "http" to
                    // the end of the line is taken as the link.
                    inputLine2 = inputLine.substring(inputLine.indexOf("http"), inputLine.length());
                    if (inputLine2.endsWith(".m3u") || inputLine2.endsWith(".pls") || inputLine2.contains(".pls") || inputLine2.contains(".m3u")) {
                        if (depth >= 40) {
                            out = url;
                            break;
                        }
                        out = readUrls(inputLine2, depth + 1);

                    } else {
                        out = inputLine2;
                        break;
                    }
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
        // With no usable line, or after an exception, the input URL itself is returned. So for a
        // non-null url the result is never null.
        if(out==null){
            Log.d("READ URLS OUT3","IS NULL");
            out=url;
            urlHandlerOut=url;
        }else{
            Log.d("READ URLS OUT3",out);
        }
        return out;
    }
    /**
     * Writes three values under caller-chosen keys in the SharedPreferences file named after
     * listname. Image and name come from the last tapped entry; only the URL comes from the
     * arguments. apply writes asynchronously.
     */
    public void sendStationToList(String listname, String name, String name1, String name2, String stationURL) {
        SharedPreferences sharedPreferences = getSharedPreferences(listname, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(name, mRadioImage);
        editor.putString(name1, mRadioName);
        editor.putString(name2, stationURL);
        editor.apply();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // Search opens SearchResultActivity and forwards the pager position and list name, so
        // results can be added to the same list.
        if(id==R.id.search){
            Intent i=new Intent(this, SearchResultActivity.class);
            i.putExtra("pagerposition",pagerposition);
            i.putExtra("listname",listname);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Any active network counts as connected, not only Wi-Fi. A null from getActiveNetworkInfo
     * means no network.
     */
    public boolean isConnected(Context context)
    {
        boolean connected;

        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork == null) {
            connected=false;
            Log.d("WIFI","NOT CONNECTED");

        }else{
            connected=true;
            Log.d("WIFI","CONNECTED");

        }

        return connected;
    }
}
