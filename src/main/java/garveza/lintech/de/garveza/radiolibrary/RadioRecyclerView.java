/*
 * Shows three station lists from a radio directory's JSON browse service (local stations, popular
 * stations and a set of categories) and lets the user add stations to a named list. Each list is
 * loaded by its own AsyncTask. Its onPostExecute parses the "body" array, appends to a static
 * backing list (mainData, mainData2 or mainData3), builds the matching adapter and records the
 * RecyclerView's id in parentIds. A tap finds its list by the parent view's id and indexes into
 * that backing list. It then either resolves the stream URL through UrlHandler and readUrls into
 * an add-station dialog, or opens a results screen. Long presses in the first two lists reveal a
 * multi-select bar whose add button resolves every checked station and shows one combined dialog
 * once all are done. Choosing a city saves it to preferences and reloads the local list from that
 * city's URL.
 */
package garveza.lintech.de.garveza.radiolibrary;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.airlinolists.GridAdapter;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

/**
 * Acts as the click listener for adapters one to five and as MediaPlayer's prepared listener. Its
 * static lists and counters outlive a single instance, so each onCreate clears the three backing
 * lists before refilling them.
 */
public class RadioRecyclerView extends AppCompatActivity implements RecyclerAdapter.ClickListner, MediaPlayer.OnPreparedListener, RecyclerAdapter2.ClickListner, RecyclerAdapter3.ClickListner, RecyclerAdapter4.ClickListner, RecyclerAdapter5.ClickListner {

    /**
     * Adapter for the local list. It is created in AsyncRadio.onPostExecute and stays null until
     * that task parses successfully, which is why the multi-select buttons check it for null.
     */
    private RecyclerAdapter adapter;
    /**
     * Adapter for the popular list, built in AsyncRadio2 and null-checked for the same reason.
     */
    private RecyclerAdapter2 adapter2;
    /**
     * Adapter for the category list, built in AsyncRadio3.
     */
    private RecyclerAdapter3 adapter3;
    private RecyclerAdapter4 adapter4;
    private RecyclerAdapter5 adapter5;
    private GridAdapter gridAdapter;

    Button addbtn, cancelbtn;

    private ArrayList<String> gridlist = new ArrayList<>();

    RecyclerView recyclerView, recyclerView2, recyclerView3, recyclerView4, recyclerView5, recyclerView6;
    OrientationSettings orientation;
    WindowManager windowManager;
    WifiManager wifiManager;
    /**
     * Ids of the RecyclerViews hosting each list, set as each list finishes loading. itemClicked
     * compares a tapped row's parent id against slots 0 to 2 to tell the lists apart; an unset
     * slot holds 0.
     */
    public int parentIds[] = new int[5];
    /**
     * Name of the target list taken from the launching intent. It is forwarded to the add-station
     * dialogs, the category results screen and search.
     */
    static String listname;
    /**
     * Connect timeout in milliseconds for every HTTP request made here, including those in
     * readUrls.
     */
    public static final int CONNECTION_TIMOUT = 10000;
    /**
     * Read timeout in milliseconds, applied alongside CONNECTION_TIMOUT.
     */
    public static final int READ_TIMEOUT = 15000;

    /**
     * Backing data for the local list. itemClicked indexes it by adapter position, so it must hold
     * exactly the rows the adapter shows, in the same order. AsyncRadio only appends, so callers
     * clear it before reloading.
     */
    static List<RadioData> mainData = new ArrayList<>();
    /**
     * Backing data for the popular list, appended by AsyncRadio2.
     */
    static List<RadioData> mainData2 = new ArrayList<>();
    /**
     * Backing data for the category list, appended by AsyncRadio3. Its entries carry only a name
     * and a browse URL.
     */
    static List<RadioData> mainData3 = new ArrayList<>();

    /**
     * Station picked by the latest tap. UrlHandler's single-station path pairs it with the
     * resolved URL in the add-station dialog.
     */
    static RadioData mData;
    /**
     * Released and set to null in onPause.
     */
    MediaPlayer player;
    Intent intent;
    /**
     * Pager position from the launching intent. Stream resolution on tap runs only while it is
     * below 6, and it is passed on to every dialog and screen started from here.
     */
    int pagerposition = 0;

    /**
     * Number of stations in the current multi-add. UrlHandler shows the combined dialog when
     * multiurllist reaches this size.
     */
    private static int multicount = 0;
    /**
     * Stations collected for the current multi-add: first adapter's checked stations, then the
     * second's.
     */
    private static ArrayList<RadioData> multilist = new ArrayList<>();
    /**
     * Resolved stream URLs for the multi-add, one appended per finished UrlHandler and cleared at
     * the start of each add.
     */
    private static ArrayList<String> multiurllist = new ArrayList<>();

    /**
     * City names parsed by GetCity, paired by index with cityUrl. Every reader requires both lists
     * to be non-empty and of equal size.
     */
    static ArrayList<String> cityarray = new ArrayList<>();
    static ArrayList<String> cityUrl = new ArrayList<>();
    /**
     * Browse URL of the saved city, already ending in "&render=json". Null when no city has been
     * chosen, which lets AsyncRadio3 prompt for one.
     */
    static String mycityurl = null;
    /**
     * Display name of the saved city, shown in brackets in mylocal.
     */
    static String mycityname = null;
    TextView mylocal;
    ImageView editcityimage;
    /**
     * Bar holding the multi-select add and cancel buttons. It is toggled by the adapters'
     * long-click callbacks and by the two buttons.
     */
    LinearLayout multibuttonlayout;

    Toolbar toolbar;

    Handler genurlhandler = null;
    Runnable genurrunnable = null;

    /**
     * Wires the views and buttons, applies the orientation setting, checks connectivity and reads
     * the intent extras, then clears the static lists and starts the three list loads. The
     * launching intent must carry extras with "pagerposition", since getExtras() is dereferenced
     * without a check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.radio_recycler_view);

        // Restores the saved city; both values are null on a first run.
        SharedPreferences preferences = getSharedPreferences("PREF_CITY_NAME", MODE_PRIVATE);
        mycityname = preferences.getString("MYCITY", null);
        mycityurl = preferences.getString("MYCITYURL", null);

        editcityimage = findViewById(R.id.editcityimage);

        multibuttonlayout = findViewById(R.id.multibuttonlayout);
        // Hidden until a long press in list one or two shows it.
        multibuttonlayout.setVisibility(View.GONE);
        addbtn = findViewById(R.id.addmulticheck);
        // Starts a multi-add: resets the shared state, gathers checked stations from the first two
        // adapters and launches one UrlHandler per station with a second argument.
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset before counting, so results left over from an earlier add cannot satisfy
                // the size check in UrlHandler.
                multiurllist.clear();
                multicount = 0;
                multilist.clear();
                List<RadioData> list = new ArrayList<>();
                if (adapter != null) {
                    list.addAll(adapter.getCheckedStationList());
                }
                if (adapter2 != null) {
                    list.addAll(adapter2.getCheckedStationList());
                }
                multilist.addAll(list);
                // Fixed before any task runs; with 3 checked stations the combined dialog appears
                // on the third result.
                multicount = list.size();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        UrlHandler urlHandler = new UrlHandler();
                        // Only the presence of the second argument matters, since UrlHandler
                        // treats any non-null dialogtype as multi mode. execute() queues on
                        // AsyncTask's serial executor, so the lookups run one at a time in loop
                        // order and their URLs line up with multilist by index.
                        urlHandler.execute(list.get(i).radioStreamUrl, "multi");
                    }

                } else {
                    // With nothing checked no task starts and multicount stays 0.
                    Toast.makeText(RadioRecyclerView.this, getResources().getString(R.string.no_station_selected), Toast.LENGTH_SHORT).show();
                }
                Log.e("selected stations", "" + list.size());

            }
        });

        cancelbtn = findViewById(R.id.cancelmulticheck);
        // Clears the selection in both adapters and hides the bar. multiurllist and multicount are
        // left as they are until the next add resets them.
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multilist.clear();
                if (adapter != null) {
                    adapter.cancelClicked();
                }
                if (adapter2 != null) {
                    adapter2.cancelClicked();
                }
                multibuttonlayout.setVisibility(View.GONE);
            }
        });

        mylocal = findViewById(R.id.mylocal);
        if (mycityname != null) {
            mylocal.setText("(" + mycityname + ")");
        }

        // The edit-city icon starts hidden.
        editcityimage.setVisibility(View.GONE);
        editcityimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the city picker only when the parallel city lists are usable; otherwise
                // the default local list is loaded again.
                if (cityarray.size() == 0 || cityUrl.size() == 0 || cityarray.size() != cityUrl.size()) {
                    Log.d("city arraysize", "is 0");
                    AsyncRadio asyncRadio = new AsyncRadio();
                    asyncRadio.execute("http://opml.radiotime.com/Browse.ashx?partnerId=PARTNER_ID&c=local&render=json");
                } else {
                    createCityDialog().show();
                }
            }
        });

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        orientation = new OrientationSettings(this, windowManager);
        // Applied here and again in onResume.
        orientation.setOrientation();


        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        toolbar = findViewById(R.id.searchtoolbarmain);
        setSupportActionBar(toolbar);

        gridAdapter = new GridAdapter(RadioRecyclerView.this);


        // The condition reduces to Wi-Fi off or no active network. NoWifiActivity is started on
        // top, but onCreate carries on and still starts the loads.
        if (!wifiManager.isWifiEnabled() || (wifiManager.isWifiEnabled() && !isConnected(RadioRecyclerView.this))) {
            startActivity(new Intent(RadioRecyclerView.this, NoWifiActivity.class));
        }
        getCountry();

        intent = getIntent();

        // Read here and reread from the same intent on every tap in itemClicked.
        pagerposition = intent.getExtras().getInt("pagerposition");
        listname = intent.getStringExtra("listname");

        // The lists are static and the load tasks only append, so without this a recreated
        // activity would keep the previous instance's rows and tap positions would no longer match
        // the adapters.
        mainData.clear();
        mainData2.clear();
        mainData3.clear();

        // Loads the default local list, then popular stations, then categories. The city prompt
        // can only appear when the category load completes.
        AsyncRadio asyncRadio = new AsyncRadio();
        asyncRadio.execute("http://opml.radiotime.com/Browse.ashx?partnerId=PARTNER_ID&c=local&render=json");
        AsyncRadio2 asyncRadio2 = new AsyncRadio2();
        asyncRadio2.execute();
        AsyncRadio3 asyncRadio3 = new AsyncRadio3();
        asyncRadio3.execute();


    }

    /**
     * Records that the multi-select hint has been shown, under the "shown" key of its own
     * preferences file.
     */
    public void saveFirstTimeOpen() {
        SharedPreferences settings = getSharedPreferences("PREF_MULTI_SELECT", MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("shown", true);
        edit.apply();
    }

    /**
     * Returns false until saveFirstTimeOpen has run on this install.
     */
    public boolean getFirstTimeOpen() {
        SharedPreferences settings = getSharedPreferences("PREF_MULTI_SELECT", MODE_PRIVATE);
        return settings.getBoolean("shown", false);
    }

    /**
     * Shows FullScreenDialog through a fresh fragment transaction tagged "Full".
     */
    public void openFullDialog() {
        FullScreenDialog dialog = new FullScreenDialog();
        dialog.show(getSupportFragmentManager().beginTransaction(), "Full");
    }

    /**
     * Fetches the default local listing and rebuilds cityarray and cityUrl from its entries'
     * "text" and "URL" fields. On an empty or uneven result it forgets the saved city in memory,
     * hides the edit-city icon and reloads the default local list.
     */
    class GetCity extends AsyncTask<String, String, String> {
        URL url = null;
        HttpURLConnection connection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                url = new URL("http://opml.radiotime.com/Browse.ashx?partnerId=PARTNER_ID&c=local&render=json");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                connection = (HttpURLConnection) url.openConnection();
                // Requests results in the device language and country, for example "de-DE".
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                // A non-200 status returns a marker string rather than null, and an I/O error
                // returns the exception text. onPostExecute then fails to parse either as JSON.
                int response = connection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream io = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(io));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    return stringBuilder.toString();
                } else return "unsucessful";
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                // Runs on every path after the connection was configured, including the early
                // returns inside this try.
                connection.disconnect();
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Cleared before parsing, so a failed request leaves both lists empty.
            cityarray.clear();
            cityUrl.clear();
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.d("result ", "" + s);
                    // The "body" value is read as a string and reparsed as a JSON array.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("body"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        // "text" and "URL" are checked separately. An entry with only one of them
                        // makes the lists uneven, and the size check below then rejects them.
                        if (jobj.has("text")) {
                            String cityname = jobj.getString("text");
                            cityarray.add(cityname);
                            Log.d("Cityname", cityname);
                        }

                        if (jobj.has("URL")) {
                            String url = jobj.getString("URL");
                            cityUrl.add(url);
                            Log.d("City url", url);
                        }
                    }

                    // Same validity rule as the edit-city click and AsyncRadio3: both non-empty
                    // and of equal length.
                    if (cityarray.size() == 0 || cityUrl.size() == 0 || cityarray.size() != cityUrl.size()) {
                        mycityurl = null;
                        mycityname = null;
                        editcityimage.setVisibility(View.GONE);
                        AsyncRadio asyncRadio = new AsyncRadio();
                        asyncRadio.execute("http://opml.radiotime.com/Browse.ashx?partnerId=PARTNER_ID&c=local&render=json");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Reapplies the orientation setting whenever the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        orientation.setOrientation();
    }

    /**
     * Handles taps from every adapter. The tapped view's parent is the RecyclerView, and its id is
     * matched against parentIds to choose mainData, mainData2 or mainData3 at the tapped position.
     * Lists one and two resolve the stream into an add-station dialog; list three opens
     * ListView_Click_Results with the category's browse URL.
     */
    @Override
    public void itemClicked(View v, int position) {


        // Refreshes pagerposition and listname from the launching intent on every tap.
        if (intent != null) {
            pagerposition = intent.getExtras().getInt("pagerposition");
            listname = intent.getStringExtra("listname");
            Log.d("MainPosition", "" + pagerposition);
        }

        View view = (View) v.getParent();
        int parentid = view.getId();
        String url = null;

        if (parentid == parentIds[0]) {
            mData = mainData.get(position);
            url = mData.radioStreamUrl;

            // At pager position 6 or above, a tap here only records mData; no lookup or dialog
            // follows.
            if (pagerposition < 6) {
                UrlHandler urlHandler = new UrlHandler();
                urlHandler.execute(url);
            }

        }

        if (parentid == parentIds[1]) {
            mData = mainData2.get(position);
            url = mData.radioStreamUrl;

            if (pagerposition < 6) {

                UrlHandler urlHandler = new UrlHandler();
                urlHandler.execute(url);
            }
        }

        // Category rows skip UrlHandler. Their URL already carries "&render=json" from AsyncRadio3
        // and goes straight to the results screen.
        if (parentid == parentIds[2]) {

            mData = mainData3.get(position);
            url = mData.radioStreamUrl;

            Intent intent = new Intent(this, ListView_Click_Results.class);
            intent.putExtra("url", url);
            intent.putExtra("listname", listname);
            intent.putExtra("pagerposition", pagerposition);
            startActivity(intent);

        }

    }

    /**
     * Resolves one station URL to a stream address with readUrls, behind a non-cancelable progress
     * dialog. Called with one argument, it opens the single add-station dialog for mData. Called
     * with a second argument, it joins the multi-add and shows the combined dialog only when the
     * last expected result arrives.
     */
    class UrlHandler extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        String dialogtype;

        UrlHandler() {
            dialogtype = null;
            progressDialog = new ProgressDialog(RadioRecyclerView.this, R.style.ProgressDialog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String solvedurl;
            try {
                // A missing second argument throws ArrayIndexOutOfBoundsException, which is caught
                // and leaves dialogtype null, meaning single mode.
                dialogtype = strings[1];
            } catch (Exception e) {
                dialogtype = null;
            }

            // Null when the request fails or no stream line is found; that null reaches the
            // dialogs and multiurllist unchanged.
            solvedurl = readUrls(strings[0]);
            return solvedurl;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Dismissed first, so it closes whether or not a dialog follows.
            progressDialog.dismiss();
            Log.d("Pager Pos in R-R", "" + pagerposition);
            if (s != null) {
                Log.d("solved Url from R-R", s);
            }
            List<RadioData> list = AddStation_Dialog.multidatalist;
            AddStation_Dialog addStation_dialog = new AddStation_Dialog(RadioRecyclerView.this, RadioRecyclerView.this);


            // No dialog is shown once the activity is finishing, since it would have no window to
            // attach to.
            if (!isFinishing()) {
                if (dialogtype != null) {
                    multiurllist.add(s);
                    // Fires on the result that brings the list to multicount. With 2 stations, the
                    // first result only appends and the second shows the dialog.
                    if (multiurllist.size() == multicount) {
                        Dialog dialog = addStation_dialog.createMultiStationDialog(multilist, listname, multiurllist, pagerposition);
                        dialog.show();
                    }
                } else {
                    // Pairs the resolved URL with mData as it stands when this runs, that is, the
                    // station from the latest tap.
                    Dialog dialog = addStation_dialog.createAddStation_Dialog(s, mData, pagerposition, listname);
                    dialog.show();
                }

            }
        }
    }

    /**
     * Starts playback as soon as the player has prepared, with a toast while it begins.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Toast.makeText(RadioRecyclerView.this, "Loading...", Toast.LENGTH_LONG).show();
        mp.start();
    }


    /**
     * Inflates the search menu into the toolbar that onCreate set as the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.search_menu, menu);

        return true;

    }

    /**
     * The search item opens SearchResultActivity carrying listname. Every selection, search
     * included, is then passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.search) {
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("listname", listname);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    public String readUrls(String urls) {
        if (urls != null)
            Log.d("RADIO RECYCLER URL", urls);

        String line = null;
        String outline = null;

        BufferedReader bufferedReader = null;
        try {
            URL url = new URL(urls);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(CONNECTION_TIMOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            // Counts lines read. Reaching the 40th gives up and returns the input URL itself, so
            // at most 39 lines are examined.
            int count = 0;

            while ((line = bufferedReader.readLine()) != null) {

                count++;
                if (count == 40) {
                    outline = urls;
                    break;
                } else {
                    // Lines starting with http are taken whole. A playlist address is followed
                    // recursively, but the loop keeps reading, so a later direct stream line
                    // replaces the recursive result.
                    if (line.startsWith("http")) {

                        if (line.endsWith(".m3u") || line.endsWith(".pls") || line.contains(".pls") || line.contains(".m3u")) {
                            outline = readUrls(line);
                        } else {
                            outline = line;
                            break;
                        }
                    } else if (line.contains("http")) {
                        // Drops everything before the first "http", turning a key=value playlist
                        // entry into a bare address.
                        line = line.substring(line.indexOf("http"), line.length());
                        if (line.endsWith(".m3u") || line.endsWith(".pls") || line.contains(".pls") || line.contains(".m3u")) {
                            outline = readUrls(line);
                        }
                        // Accepted and returned only when the trimmed address is not a playlist. A
                        // playlist address was already followed just above, and reading continues.
                        if (line != null && line.startsWith("http") && !(line.endsWith(".m3u") || line.endsWith(".pls") || line.contains(".pls") || line.contains(".m3u"))) {
                            outline = line;
                            break;
                        }
                    }
                }
            }
            // Also closed in finally; closing an already closed BufferedReader has no effect.
            bufferedReader.close();


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (outline != null)
            Log.d("RADIO RECYCLER OUT", outline);

        // Null if nothing matched; otherwise a stream address, or the input URL after 40 lines.
        return outline;
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Releases and drops any media player when the activity leaves the foreground, so later
     * playback needs a new player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.release();
            player = null;
        }
    }


    /**
     * Returns true whenever the system reports any active network, whatever its type; onCreate
     * combines it with the Wi-Fi state.
     */
    public boolean isConnected(Context context) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo != null) {
            Log.d("WIFI", "CONNECTED");
            return true;
        } else {
            Log.d("WIFI", "NOT CONNECTED");
            return false;
        }
    }

    /**
     * Loads a local-station listing from the URL given to execute. It keeps entries of type
     * "audio" from each section's "children" array, appends them to mainData and rebuilds the
     * first list with its adapter and long-click handling. It runs at start with the default local
     * URL and again with a city's URL after one is chosen.
     */
    class AsyncRadio extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        HttpURLConnection connection;
        URL url = null;
        /**
         * URL passed to execute, so each run can point at a different city.
         */
        String dynamicurl = null;

        AsyncRadio() {

            progressDialog = new ProgressDialog(RadioRecyclerView.this, R.style.ProgressDialog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            // Not shown for a finishing activity, which has no window for it.
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            dynamicurl = strings[0];

            try {
                url = new URL(dynamicurl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                int response = connection.getResponseCode();
                // A non-200 reply returns a marker string and an I/O error returns the exception
                // text. Either makes the JSON parse in onPostExecute throw, and no adapter is
                // built.
                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream io = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(io));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    return stringBuilder.toString();
                } else return "unsucessful";
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismiss errors are swallowed so a dialog that outlived its window cannot stop the
            // parse that follows.
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {

                }
            }
            List<RadioData> list = new ArrayList<>();
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.d("result ", "" + s);
                    // Each body entry is a section whose stations sit in its "children" array. A
                    // section without that key throws and ends the whole parse.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("body"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        JSONArray jsonArray1 = jobj.getJSONArray("children");


                        for (int j = 0; j < jsonArray1.length(); j++) {
                            RadioData data = new RadioData();

                            JSONObject jobject = jsonArray1.getJSONObject(j);
                            String text = jobject.getString("text");
                            String radioStreamUrl = jobject.getString("URL");
                            // Default icon, kept when the entry has no image or its image URL
                            // contains a double underscore.
                            String radioImage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                            if (jobject.has("image")) {
                                String temp = jobject.getString("image");
                                if (!temp.contains("__")) {
                                    radioImage = temp;
                                }
                            }
                            // The literal text "null" marks a station without preset_id.
                            String preset_id = "null";
                            if (jobject.has("preset_id")) {
                                preset_id = jobject.getString("preset_id");
                            }
                            String type = jobject.getString("type");

                            // Only audio entries become rows; other entry types are skipped in
                            // both lists alike.
                            if (type != null && type.equals("audio")) {
                                data.radioStreamUrl = radioStreamUrl;
                                data.radioImage = radioImage;
                                data.radioName = text;
                                data.preset_id = preset_id;
                                list.add(data);
                                // list feeds the adapter and mainData backs itemClicked. Both
                                // receive the same object at the same index, provided mainData was
                                // empty when this run began.
                                mainData.add(data);
                            }
                        }
                    }


                    // Records this RecyclerView's id so itemClicked can recognise taps from the
                    // first list.
                    recyclerView = findViewById(R.id.recyclerView);
                    int radrecView = recyclerView.getId();
                    parentIds[0] = radrecView;

                    adapter = new RecyclerAdapter(RadioRecyclerView.this, list);
                    adapter.setClickListner(RadioRecyclerView.this);
                    // Shows the multi-select bar on a long press. When asked to hide, it keeps the
                    // bar while either of the first two adapters still reports longPressed, so
                    // clearing one list does not hide a bar the other still uses.
                    adapter.setLongClickListener(new RecyclerAdapter.LongClickListener() {
                        @Override
                        public void showLayout(boolean showlayout) {
                            if (showlayout == true) {
                                multibuttonlayout.setVisibility(View.VISIBLE);
                            } else if(RecyclerAdapter.longPressed==true ||RecyclerAdapter2.longPressed==true){
                                //do nothing
                            }else {
                                multibuttonlayout.setVisibility(View.GONE);

                            }
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    //callback to cancel button when recycleradapter is instantiated
                    adapter.cancelClicked();

                    //Linear Layout
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RadioRecyclerView.this, RecyclerView.HORIZONTAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Loads the popular-station listing, where each body entry is itself a station. Every entry
     * becomes a row in the second list and in mainData2, with no type filter. adapter2 gets the
     * same long-click rule as the first list.
     */
    class AsyncRadio2 extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        HttpURLConnection connection;
        URL url = null;

        AsyncRadio2() {
            progressDialog = new ProgressDialog(RadioRecyclerView.this, R.style.ProgressDialog);
        }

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

            try {
                url = new URL("http://opml.radiotime.com/Browse.ashx?partnerId=PARTNER_ID&c=popular&render=json");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                int response = connection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream io = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(io));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    return stringBuilder.toString();
                } else return "unsucessful";
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            List<RadioData> list = new ArrayList<>();
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("body"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry must have "text" and "URL"; otherwise getString throws and
                        // none of this list is shown.
                        RadioData data = new RadioData();

                        JSONObject jobj = jsonArray.getJSONObject(i);
                        String radioImage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                        if (jobj.has("image")) {
                            String temp = jobj.getString("image");
                            if (!temp.contains("__")) {
                                radioImage = temp;
                            }
                        }
                        String preset_id = "null";
                        if (jobj.has("preset_id")) {
                            preset_id = jobj.getString("preset_id");
                        }

                        String text;
                        String radioStreamUrl;
                        text = jobj.getString("text");
                        radioStreamUrl = jobj.getString("URL");
                        data.radioStreamUrl = radioStreamUrl;
                        data.radioImage = radioImage;
                        data.radioName = text;
                        data.preset_id = preset_id;
                        list.add(data);
                        // Kept in step with list so positions from adapter2 index mainData2
                        // correctly.
                        mainData2.add(data);

                    }

                    recyclerView2 = findViewById(R.id.recyclerView2);
                    int radrecView2 = recyclerView2.getId();
                    parentIds[1] = radrecView2;

                    adapter2 = new RecyclerAdapter2(RadioRecyclerView.this, list);
                    adapter2.setClickListner(RadioRecyclerView.this);

                    // Same show and hide rule as the first list's listener, using both adapters'
                    // longPressed flags.
                    adapter2.setLongClickListener(new RecyclerAdapter2.LongClickListener2() {
                        @Override
                        public void showLayout2(boolean showlayout) {


                            if (showlayout == true) {
                                multibuttonlayout.setVisibility(View.VISIBLE);
                            } else if (RecyclerAdapter.longPressed ==true || RecyclerAdapter2.longPressed ==true){
                                //do nothing
                            }else {
                                multibuttonlayout.setVisibility(View.GONE);

                            }

                        }
                    });
                    recyclerView2.setAdapter(adapter2);
                    // Hides the bar again once the second list is attached, even if the first list
                    // had shown it.
                    multibuttonlayout.setVisibility(View.GONE);
                    adapter2.cancelClicked();

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RadioRecyclerView.this, RecyclerView.HORIZONTAL, false);
                    recyclerView2.setLayoutManager(linearLayoutManager);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Loads the top-level browse menu and turns its entries into the vertical category list. Each
     * row holds a name and a browse URL with "&render=json" appended. When it finishes with valid
     * city lists but no saved city, it opens the city picker.
     */
    class AsyncRadio3 extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        HttpURLConnection connection;
        URL url = null;

        AsyncRadio3() {

            progressDialog = new ProgressDialog(RadioRecyclerView.this, R.style.ProgressDialog);
        }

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

            try {
                url = new URL("http://opml.radiotime.com/Browse.ashx?partnerId=PARTNER_ID&render=json");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setConnectTimeout(CONNECTION_TIMOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                int response = connection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream io = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(io));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    return stringBuilder.toString();
                } else return "unsucessful";
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("RESULT", s);
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Log.d("exception", "dialog dismiss");
                }
            }
            List<RadioData> list = new ArrayList<>();
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("body"));
                    // Starts at 1, so the first entry is never listed.
                    int i = 1;

                    while ((i < jsonArray.length())) {

                        RadioData data = new RadioData();
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        // The entry at index 7 is skipped as well. With 10 entries, the rows come
                        // from indices 1 to 6, 8 and 9: eight in all.
                        if (i != 7) {
                            String text = jobj.getString("text");
                            String radioStreamUrl = jobj.getString("URL");
                            // Adds the same render=json parameter the other requests here carry,
                            // joined with & as an extra query parameter.
                            radioStreamUrl = radioStreamUrl + "&render=json";
                            data.radioStreamUrl = radioStreamUrl;
                            data.radioName = text;
                            list.add(data);
                            mainData3.add(data);
                        }
                        i++;
                    }

                    recyclerView3 = findViewById(R.id.recyclerView3);
                    int radrecView3 = recyclerView3.getId();
                    parentIds[2] = radrecView3;

                    adapter3 = new RecyclerAdapter3(RadioRecyclerView.this, list);
                    adapter3.setClickListner(RadioRecyclerView.this);
                    recyclerView3.setAdapter(adapter3);

                    // Vertical layout with the list's own vertical scrolling switched off.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RadioRecyclerView.this) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    recyclerView3.setLayoutManager(linearLayoutManager);

                    // The picker appears only when the city lists are usable and both the saved
                    // name and URL are null.
                    if (cityarray.size() != 0 && cityUrl.size() != 0 && cityUrl.size() == cityarray.size()) {
                        if (mycityname == null && mycityurl == null) {
                            createCityDialog().show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }


    /**
     * Builds a non-cancelable picker with a spinner of cityarray names, preselecting the saved
     * city when it is listed. Save stores the chosen name and its URL, updates the label, clears
     * mainData and reloads the local list from that city. Callers must ensure cityarray and
     * cityUrl are non-empty and equal in length, since the selected index reads both.
     */
    public Dialog createCityDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(RadioRecyclerView.this, R.style.ProgressDialog3);
        builder.setCancelable(false);
        String title = getResources().getString(R.string.citydialogtitle);
        builder.setTitle(title);
        LayoutInflater inflater = getLayoutInflater();
        final View inflatedView = inflater.inflate(R.layout.citydialoglayout, null);

        // The array is sized to cityarray, so toArray fills it in place.
        String names[] = new String[cityarray.size()];
        names = cityarray.toArray(names);

        final Spinner spinner = inflatedView.findViewById(R.id.cityspinner);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(RadioRecyclerView.this, android.R.layout.simple_spinner_dropdown_item, names);
        spinner.setAdapter(arrayAdapter);


        // indexOf finds the first match, so with duplicate names the earliest one is preselected.
        if (mycityname != null) {
            if (cityarray.contains(mycityname)) {
                spinner.setSelection(cityarray.indexOf(mycityname));
            }
        }
        builder.setView(inflatedView);
        String savecitybtn = getResources().getString(R.string.dialogsavebtn);
        builder.setPositiveButton(savecitybtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int selected_item_index = spinner.getSelectedItemPosition();
                mycityname = cityarray.get(selected_item_index);
                // Stored with "&render=json" appended, so the same string goes straight to
                // AsyncRadio and to preferences.
                mycityurl = cityUrl.get(selected_item_index) + "&render=json";
                saveCitydetails(mycityname, mycityurl);
                if (mycityname != null) {
                    mylocal.setText("(" + mycityname + ")");
                }

                // Cleared because AsyncRadio appends; the new rows must start at index 0 to match
                // the new adapter.
                mainData.clear();
                AsyncRadio asyncRadio = new AsyncRadio();
                asyncRadio.execute(mycityurl);
            }
        });
        return builder.create();
    }

    /**
     * Persists the city under the same preference keys onCreate reads; apply() writes in the
     * background.
     */
    public void saveCitydetails(String cityname, String cityurl) {
        SharedPreferences settings = getSharedPreferences("PREF_CITY_NAME", MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("MYCITY", cityname);
        edit.putString("MYCITYURL", cityurl);
        edit.apply();
    }

    /**
     * Reads the country of the current configuration's locale and only logs it; nothing is
     * returned or stored.
     */
    public void getCountry() {
        String countryname = null;
        Locale locale = getResources().getConfiguration().locale;
        countryname = locale.getCountry();
        if (countryname != null) {
            Log.i("Country", countryname);
        }
    }
}
