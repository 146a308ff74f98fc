/*
 * Shows a signed-in user's Qobuz playlists and account details. onCreate reads the device IP and
 * API path from shared preferences and the credentials from the launching intent into static
 * fields. It then starts two background tasks: GetPlaylists queries the Qobuz playlist endpoint
 * and binds the results to the RecyclerView, and GetUserName posts an "info" action to the device
 * and fills the user panel. Tapping a row opens QobuzPlayListContent with a prebuilt playlist URL,
 * and the logout menu item clears the stored Qobuz credentials and opens QobuzLogin.
 */
package garveza.lintech.de.garveza.qobuz;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;
import garveza.lintech.de.garveza.tidal.TidalData;
import garveza.lintech.de.garveza.tidal.TidalPlayListAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QobuzPlaylists extends AppCompatActivity implements TidalPlayListAdapter.PlaylistClickListener{

    /**
     * Set by GetUserName from the device's reported audioquality; it is static, so its value is
     * shared by every instance of this activity.
     */
    static int audioquality;
        /**
         * Created once in onCreate and not cancelable; LogoutMethod shows it before its request
         * and dismisses it afterwards.
         */
        Dialog progressdialog;
    static String airlinousername;
    WindowManager windowManager;

    OrientationSettings orientationSettings;
    /**
     * Static, so a new launch of this activity overwrites the values the background network
     * methods read; they are filled in onCreate before either task starts.
     */
    static String username, qobuztoken, countryCode, IP, mApi;
    /**
     * Cleared in GetPlaylists.onPreExecute and filled in its onPostExecute, both on the main
     * thread; the click handler indexes it by adapter position, so it must stay the list the
     * adapter was built from.
     */
    List<TidalData> mDatalist = new ArrayList<>();
    RecyclerView playlists;
    TextView usernamefield, qualityfield, noplaylists;
    RelativeLayout userinfolayout;
    ProgressBar progressBar;
    Toolbar tidaltoolbar;
    Intent intent;

    /**
     * Sent both as the app_id query parameter and as the X-App-Id header on every Qobuz request.
     */
    static final String APPID = "YOUR_QOBUZ_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qobuz_playlists);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this, windowManager);
        orientationSettings.setOrientation();


        usernamefield = findViewById(R.id.qobuzusename);
        qualityfield = findViewById(R.id.qobuzacctype);
        userinfolayout = findViewById(R.id.qobuzuserinfolayout);

        // Mode 0 is MODE_PRIVATE; IP and API default to null when absent and are concatenated
        // as-is into the device URL in getUserName.
        SharedPreferences INFO = this.getSharedPreferences("PREF_DEV_INFO", 0);
        IP = INFO.getString("IP", null);

        SharedPreferences preferences_api = this.getSharedPreferences("PREF_DYNAMIC_API", 0);
        mApi = preferences_api.getString("API", null);

        noplaylists = findViewById(R.id.noqobuzlist);
        noplaylists.setVisibility(View.GONE);


        tidaltoolbar = (Toolbar)findViewById(R.id.qobuzplaylisttoolbar);

        progressBar = findViewById(R.id.qobuzplaylistprogress);
        progressBar.setVisibility(View.GONE);

        setSupportActionBar(tidaltoolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.qobuzplaylisttitle));
        }

        // Built here so LogoutMethod can show and dismiss the same dialog instance.
        progressdialog = createProgressDialog();

        playlists = findViewById(R.id.qobuzplaylists);


       intent = getIntent();

        // execute() queues both tasks on AsyncTask's serial executor, so the device info request
        // starts after the playlist request finishes.
        if (intent != null){
            // A missing extra gives null; String.valueOf then puts the text "null" into the
            // request URLs.
            username = intent.getStringExtra("username");
            qobuztoken = intent.getStringExtra("token");
            countryCode = intent.getStringExtra("countryCode");
            new GetPlaylists().execute();
            new GetUserName().execute();

        }
    }



    public Dialog createProgressDialog(){
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(getLayoutInflater().inflate(R.layout.progress_dialog_layout, null));
        return builder.create();
    }



    /**
     * Sends an authenticated GET for up to 500 playlists and returns the first line read from the
     * body, or null when an IOException occurs, including the one getInputStream throws for HTTP
     * error statuses.
     */
    public String getPlaylists() {
        String response = null;
        HttpURLConnection connection = null;
        BufferedReader in = null;
        try {
            URL url = new URL(" https://www.qobuz.com/api.json/0.2/playlist/getUserPlaylists?app_id="+APPID+"&username="+URLEncoder.encode(String.valueOf(username), "UTF-8")+"&limit=500");

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("X-User-Auth-Token", qobuztoken);
            connection.setRequestProperty("X-App-Id", APPID);
            connection.setRequestMethod("GET");
            // getResponseCode is what actually sends the request; the logged code and message come
            // from that exchange.
            Log.d("NORMAL", ""+connection.getResponseCode());
            Log.d("NORMAL MSG", connection.getResponseMessage());

            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            StringBuilder responseoutput = new StringBuilder();
            String inputLine = in.readLine();
            if (inputLine != null) {
                responseoutput.append(inputLine);
            }
            // After a successful read this is never null; an empty body yields an empty string,
            // which later fails JSON parsing.
            response = responseoutput.toString();
            if(response != null){
                Log.d("Response", response);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure, so the reader and the connection are released either
            // way.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    @Override
    public void playlistClickListenr(int position, View view) {
        Intent intent = new Intent(QobuzPlaylists.this, QobuzPlayListContent.class);
        intent.putExtra("URL", mDatalist.get(position).tidalsongurl);
        intent.putExtra("token", qobuztoken);
        intent.putExtra("cc", countryCode);
        intent.putExtra("listname", mDatalist.get(position).tidalsongname);
        intent.putExtra("largecover", mDatalist.get(position).tidalimage);
        intent.putExtra("pos", position);
        startActivity(intent);
    }

    class GetPlaylists extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Clearing first keeps a repeated run from appending duplicates to the previous
            // results.
            mDatalist.clear();
            noplaylists.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {
            return getPlaylists();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);

            // A null result leaves the progress bar hidden and the list as it was, with no message
            // shown.
            if (s != null) {

                Log.i("Playlists", s);
                try {
                    JSONObject rootobject = new JSONObject(s);

                    // Expects {"playlists":{"items":[{"name","id","images300":[...]}]}}; a missing
                    // "playlists" or "items" key leaves mDatalist empty, which shows the
                    // empty-state text below.
                    if (rootobject.has("playlists")){
                        JSONObject playlistobject = rootobject.getJSONObject("playlists");

                        if (playlistobject.has("items")){
                            JSONArray itemArray = playlistobject.getJSONArray("items");
                            for (int i = 0; i < itemArray.length(); i++){
                                TidalData data = new TidalData();

                                JSONObject playlist = itemArray.getJSONObject(i);
                                // getString and getJSONArray throw JSONException when a key is
                                // missing; one bad item jumps to the catch, skipping the adapter
                                // setup for the items already added.
                                data.tidalsongname = playlist.getString("name");
                                JSONArray imagesarray = playlist.getJSONArray("images300");
                                // Uses the first 300px cover; an empty images300 array throws
                                // JSONException.
                                data.tidalimage = imagesarray.getString(0);
                                // For id "123" this gives
                                // ...playlist/get?app_id=<APPID>&playlist_id=123&extra=tracks&limit=250,
                                // requesting up to 250 tracks.
                                data.tidalsongurl = "https://www.qobuz.com/api.json/0.2/playlist/get?app_id="+APPID+"&playlist_id="+ playlist.getString("id")+"&extra=tracks&limit=250";
                                mDatalist.add(data);
                            }
                        }

                    }
                    if (mDatalist.size() == 0){
                        noplaylists.setVisibility(View.VISIBLE);
                    }

                    // A fresh adapter is attached on each run; the "qobuz" argument is passed to
                    // the shared Tidal adapter along with the list.
                    TidalPlayListAdapter tidalPlayListAdapter = new TidalPlayListAdapter(QobuzPlaylists.this, mDatalist, "qobuz");
                    tidalPlayListAdapter.setClickListener(QobuzPlaylists.this);
                    playlists.setAdapter(tidalPlayListAdapter);
                    playlists.setLayoutManager(new LinearLayoutManager(QobuzPlaylists.this, LinearLayoutManager.VERTICAL, false));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Back opens RadioMainPage, and super still receives the key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(QobuzPlaylists.this, RadioMainPage.class);
            startActivity(intent);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tidalplaylistmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This path only clears the local credentials; it does not call loginoutMethod on the
        // server.
        if (item.getItemId() == R.id.logoutmenu){

            clearUserCred();
            Toast.makeText(QobuzPlaylists.this, getResources().getString(R.string.loggedoutsuccessfully), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(QobuzPlaylists.this, QobuzLogin.class);
            startActivity(intent);

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Blocks the UI with progressdialog while loginoutMethod runs, then on "success" clears the
     * stored credentials and opens QobuzLogin; any other result, including null, shows a toast.
     */
    class LogoutMethod extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressdialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            return loginoutMethod();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressdialog.dismiss();

            if (s != null){
                if (s.equals("success")){
                    clearUserCred();
                    Toast.makeText(QobuzPlaylists.this, getResources().getString(R.string.loggedoutsuccessfully), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(QobuzPlaylists.this, QobuzLogin.class);
                    startActivity(intent);

                }else {

                    Toast.makeText(QobuzPlaylists.this, "Login failed", Toast.LENGTH_LONG).show();
                }

            }else {

                Toast.makeText(QobuzPlaylists.this, "Login failed", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Removes every key in PREF_USER_CRED_QOBUZ; apply() writes to disk asynchronously, but
     * in-memory reads see the cleared state immediately.
     */
    public void clearUserCred(){
        SharedPreferences preferences = getSharedPreferences("PREF_USER_CRED_QOBUZ", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * POSTs to the Qobuz logout endpoint and returns "success" for status 200 or 204, otherwise
     * the first body line; it returns null on an IOException, which getInputStream raises for
     * error statuses.
     */
    public String loginoutMethod() {
        String response = null;
        try {
            URL url = new URL("https://www.qobuz.com/api.json/0.2/user/logout?app_id="+APPID+"&username="+URLEncoder.encode(String.valueOf(username), "UTF-8"));

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("X-User-Auth-Token", qobuztoken);
            connection.setRequestProperty("X-App-Id", APPID);
            connection.setRequestMethod("POST");

            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The status is read before the body so the 200/204 check below can override whatever
            // text is read.
            int rcode = connection.getResponseCode();
            Log.d("NORMAL", ""+rcode);
            Log.d("NORMAL MSG", connection.getResponseMessage());

            BufferedReader in=new BufferedReader(new
                    InputStreamReader(
                    connection.getInputStream()));

            StringBuilder responseoutput = new StringBuilder();
            String inputLine;
            try {
                // The finally closes the reader and disconnects even if readLine throws.
                inputLine = in.readLine();
            } finally {
                in.close();
                connection.disconnect();
            }
            if (inputLine != null) {
                responseoutput.append(inputLine);

            }
            response = responseoutput.toString();
            if(response != null){
                Log.d("Response", response);
            }
            // Example: a 204 response has no body, readLine gives null, response becomes "" and is
            // then replaced by "success".
            if (rcode == 200 || rcode == 204){
                response = "success";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * POSTs {"action":"info"} to the device's HTTP API on port 8989 under the stored API path and
     * returns the first response line, or null if building, sending or reading fails.
     */
    public String getUserName() {
        String response = null;
        URL url;
        HttpURLConnection connection = null;
        JSONObject request = null;
        try {
            url = new URL("http:/"+IP+":8989/api/"+mApi+"/qobuz.action");
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream (
                    connection.getOutputStream());
            request = new JSONObject();

            request.put("action", "info");

            // writeBytes writes the low byte of each char, which keeps plain ASCII JSON like this
            // request intact.
            wr.writeBytes(request.toString());

            wr.close ();
            wr.flush();
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            try {
                line = br.readLine();
                if (line != null) {
                    sb.append(line);
                }
                response = sb.toString();
            } finally {
                br.close ();
                connection.disconnect ();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (response != null) {
            Log.e("User details", response);
        }
        return response;
    }

    class GetUserName extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Raises the priority of the executor thread that runs this request.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            return getUserName();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null reply or an empty object "{}" is treated as no account info and hides the
            // whole user panel.
            if (s != null && (!s.equals("{}"))){
                try {
                    JSONObject root = new JSONObject(s);
                    // Expects {"credentials":{"username":...,"audioquality":n}}; without
                    // "credentials" the panel stays visible with its layout text.
                    if (root.has("credentials")){
                        JSONObject credobject = root.getJSONObject("credentials");

                        if (credobject.has("username")){
                            airlinousername = credobject.getString("username");
                            usernamefield.setText(airlinousername);
                        }else{
                            userinfolayout.setVisibility(View.GONE);
                        }


                        // Example: audioquality 27 stores 27 and shows "Sublime plus"; an unlisted
                        // code such as 4 is still stored, but employee_type stays empty, so
                        // qualityfield keeps its existing text.
                        if (credobject.has("audioquality")){
                            int quality = credobject.getInt("audioquality");
                            audioquality = quality;
                            // Map the Qobuz quality code to its subscription name
                            String employee_type = "";
                            switch (quality) {
                                case 5: employee_type = "Premium";
                                    break;
                                case 6:
                                    employee_type = "Hi-Fi";
                                    break;
                                case 7:
                                    employee_type = "Sublime";
                                    break;
                                case 27:
                                employee_type = "Sublime plus";
                            }
                            if (!employee_type.equals("")){
                                qualityfield.setText(employee_type);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                userinfolayout.setVisibility(View.GONE);
            }
        }
    }
}
