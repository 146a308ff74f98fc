/*
 * Shows one level of a station directory. The activity reads a URL from the Intent that started
 * it, downloads a JSON listing on a background AsyncTask, flattens the entries into RadioData rows
 * and hands them to a Result_Adapter. Row URLs are stored in the static urllist at the same
 * positions as the rows, so itemClicked can pass the chosen URL to ListView_Click_Result2,
 * together with pagerposition and listname. onCreate only sets up the screen and stores the
 * Intent. The fetch runs in onResume, so each return to this screen clears the shared lists and
 * loads the listing again.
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

public class ListView_Click_Results extends AppCompatActivity implements Result_Adapter.ClickListner {
    Intent intent;
    RecyclerView recyclerView;
    Result_Adapter adapter;
    /**
     * Static, so these lists and the two values below are shared by every instance of this
     * activity and outlive any one of them.
     */
    static List<RadioData> mainData = new ArrayList<>();
    String url = null;
    static ArrayList<String> urllist = new ArrayList<>();
    static int pagerposition = 0;
    static String listname = null;
    Toolbar toolbar;
    /**
     * Milliseconds: 15 s to wait for data and 10 s to open the connection, applied to each request
     * in doInBackground.
     */
    public static final int READ_TIMEOUT = 15000;
    public static final int CONNECTION_TIMOUT = 10000;
    WindowManager windowManager;
    OrientationSettings orientationSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view__click__results);

        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this, windowManager);
        orientationSettings.setOrientation();

        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(this.WIFI_SERVICE);
        // Opens NoWifiActivity when Wi-Fi is off, or when it is on but isConnected finds no active
        // network. This activity still finishes its own setup behind it.
        if (!wifiManager.isWifiEnabled() || (wifiManager.isWifiEnabled() && !isConnected(this))) {
            Intent nointernet = new Intent(this, NoWifiActivity.class);
            startActivity(nointernet);

        }

        intent = getIntent();
        toolbar = findViewById(R.id.listview_results_bar);
        setSupportActionBar(toolbar);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (intent != null) {
            // Cleared before each load so the new rows start again at index 0 instead of being
            // appended after the old ones.
            urllist.clear();
            mainData.clear();
            url = intent.getStringExtra("url");
            // getExtras must be non-null here. A missing key yields 0.
            pagerposition = intent.getExtras().getInt("pagerposition");
            listname = intent.getStringExtra("listname");
            Log.d("list1 got pagerpos", "" + pagerposition);
            // Without a url extra nothing is fetched, and the recycler keeps whatever adapter it
            // already had, if any.
            if (url != null) {
                new Result().execute(url);
                Log.d("List1 got url", url);
            }
        }
    }

    @Override
    public void itemClicked(View view, int position) {


        // position is the adapter row, which matches urllist because onPostExecute adds to both
        // lists in the same order.
        String url2 = urllist.get(position);

        Intent intent1 = new Intent(ListView_Click_Results.this, ListView_Click_Result2.class);
        intent1.putExtra("url2", url2);
        intent1.putExtra("pagerposition", pagerposition);
        intent1.putExtra("listname", listname);
        startActivity(intent1);
    }


    private class Result extends AsyncTask<String, String, String> {
        HttpURLConnection connection;
        URL url = null;
        /**
         * Each task gets its own dialog. The user cannot cancel it, and it closes only in
         * onPostExecute.
         */
        ProgressDialog progressDialog = new ProgressDialog(ListView_Click_Results.this, R.style.ProgressDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            // Skips showing on an activity that is already closing, since a dialog needs a live
            // window.
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder builder = new StringBuilder();


            try {
                url = new URL(strings[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                connection = (HttpURLConnection) url.openConnection();
                // Asks for content in the device language, for example "de-DE" for a German locale
                // in Germany.
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setRequestMethod("GET");
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setDoOutput(false);

            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                int resCode = connection.getResponseCode();
                // Only HTTP 200 is read. Any other code returns the marker "unsuccesful", which
                // later fails to parse as JSON.
                if (resCode == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } else {
                    return "unsuccesful";
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success, on a non-200 reply and after an IOException. After an
                // IOException, builder holds whatever was read, possibly nothing.
                connection.disconnect();
            }
            return builder.toString();
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing so the dialog also closes when the text is not valid JSON.
            progressDialog.dismiss();
            List<RadioData> data = new ArrayList<>();
            if (s != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    Log.d("JSON RESULT ", s);
                    // Expects an object whose "body" holds an array of entries. getString returns
                    // that array's text, which is then parsed again.
                    JSONArray main = new JSONArray(jsonObject.getString("body"));
                    for (int i = 0; i < main.length(); i++) {

                        JSONObject jsonBody = main.getJSONObject(i);
                        // Flattens two entry shapes into one list: a group with "children" adds
                        // each child as a row, and a plain entry adds itself. Example: body
                        // [{children:[A,B]},C] gives rows A, B, C at positions 0, 1, 2.
                        if (jsonBody.has("children")) {
                            Log.d("BODY HAS ", "CHILDREN");
                            JSONArray jsonArray = main.getJSONObject(i).getJSONArray("children");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject radioJsonData = jsonArray.getJSONObject(j);
                                String title = radioJsonData.getString("text");
                                String url = radioJsonData.getString("URL");
                                RadioData radioData = new RadioData();
                                radioData.radioName = title;
                                // "&render=json" is appended, so the URL is expected to already
                                // carry a query string. The same value also goes into urllist.
                                radioData.radioStreamUrl = url + "&render=json";
                                urllist.add(url + "&render=json");
                                data.add(radioData);
                                mainData.add(radioData);

                            }
                        } else {
                            String title = jsonBody.getString("text");
                            String url = jsonBody.getString("URL");
                            RadioData radioData = new RadioData();
                            radioData.radioName = title;
                            radioData.radioStreamUrl = url + "&render=json";
                            urllist.add(url + "&render=json");
                            data.add(radioData);
                            mainData.add(radioData);
                        }

                    }
                    // A new adapter replaces the old one on every load. On a JSONException this
                    // block is skipped and the screen keeps its previous adapter.
                    recyclerView = (RecyclerView) findViewById(R.id.listview_click_recycler);
                    adapter = new Result_Adapter(ListView_Click_Results.this, data);
                    adapter.setClickListner(ListView_Click_Results.this);
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(ListView_Click_Results.this);
                    recyclerView.setLayoutManager(layoutManager);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.search) {
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("listname", listname);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns true whenever any network is active, whatever its type, and false when none is.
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
