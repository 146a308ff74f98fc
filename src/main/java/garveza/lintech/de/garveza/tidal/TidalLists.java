/*
 * Lists the signed-in user's Tidal playlists, shows the account name and audio quality reported by
 * the device, and handles logout. onCreate reads the device IP and API path from preferences and
 * the session id, country code and user id from the launching intent, then starts GetPlaylists and
 * GetUserName, AsyncTasks that call the Tidal web API or the device in doInBackground and update
 * views in onPostExecute. Parsed playlists go into mDatalist, which the click handler reads to
 * open TidalPlaylistContent for one playlist. The logout menu item runs LogoutMethod, which on
 * success clears PREF_USER_CRED and opens TidalLogin.
 */
package garveza.lintech.de.garveza.tidal;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TidalLists extends AppCompatActivity implements TidalPlayListAdapter.PlaylistClickListener {

    /**
     * Backs the playlist view: GetPlaylists clears and refills it, the adapter receives this same
     * list, and playlistClickListenr reads entries by the same row position.
     */
    List<TidalData> mDatalist = new ArrayList<>();
    RecyclerView playlists;
    /**
     * Static, so these values are shared with the inner AsyncTasks and held at class level across
     * activity instances; sessionid and countryCode are also reused by the logout menu.
     */
    static String userID,sessionid,countryCode,airlinousername,IP,mApi;
    Intent intent;
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    TextView usernamefield,qualityfield;
    /**
     * Last quality code read from the device; only the codes 1 to 4 are shown as text.
     */
    static int audioquality;
    RelativeLayout userinfolayout;
    Toolbar tidaltoolbar;
    ProgressBar progressBar;
    TextView noplaylists;
    /**
     * Modal dialog built once in onCreate and shown only while LogoutMethod runs.
     */
    Dialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tidal_lists);


        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this, windowManager);
        orientationSettings.setOrientation();

        usernamefield = findViewById(R.id.tidalusename);
        qualityfield = findViewById(R.id.tidalacctype);
        userinfolayout = findViewById(R.id.tidaluserinfolayout);

        // Device address and API path used by getUserName; either is null if it was never stored.
        SharedPreferences sharedPreferences = getSharedPreferences("PREF_DEV_INFO", MODE_PRIVATE);
        IP = sharedPreferences.getString("IP", null);
        sharedPreferences = getSharedPreferences("PREF_DYNAMIC_API", MODE_PRIVATE);
        mApi = sharedPreferences.getString("API",null);
        noplaylists = findViewById(R.id.notidallist);
        // Hidden at start; GetPlaylists shows it only after a successful parse that yields no
        // playlists.
        noplaylists.setVisibility(View.GONE);
        tidaltoolbar = findViewById(R.id.tidalplaylisttool);
        progressBar = findViewById(R.id.tidalplaylistprogress);
        progressBar.setVisibility(View.GONE);
        setSupportActionBar(tidaltoolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(getResources().getString(R.string.tidalplaylisttitle));
        }
        // progress dialog for logout
        progressdialog = createProgressDialog();
        playlists = findViewById(R.id.tidalplaylists);


        intent = getIntent();

        // Both tasks are queued together; with the default serial executor of AsyncTask, the
        // device request of GetUserName starts only after the background work of GetPlaylists
        // ends.
        if (intent != null)
        {
            sessionid = intent.getStringExtra("sessionId");
            countryCode = intent.getStringExtra("countryCode");
            userID = intent.getStringExtra("userId");

            GetPlaylists getPlaylists = new GetPlaylists();
            // doInBackground ignores these arguments and reads the static sessionid and userID, so
            // those fields must be set before this call, as they are just above.
            getPlaylists.execute(sessionid,userID);
            GetUserName getUserName = new GetUserName();
            getUserName.execute();
        }
    }


    /**
     * position indexes mDatalist, which matches the adapter rows because the adapter was built on
     * that list. The playlist uuid travels under the "URL" extra, together with the session,
     * country code, title, row index and cover address.
     */
    @Override
    public void playlistClickListenr(int position, View view) {
        String playlisitempos = mDatalist.get(position).tidalsongurl;
        Intent playlistcontent = new Intent(this,TidalPlaylistContent.class);
        playlistcontent.putExtra("URL",playlisitempos);
        playlistcontent.putExtra("sessionId", sessionid);
        playlistcontent.putExtra("cc", countryCode);
        playlistcontent.putExtra("listname",mDatalist.get(position).tidalsongname);
        playlistcontent.putExtra("pos",position);
        playlistcontent.putExtra("largecover",mDatalist.get(position).tidalimage);

        startActivity(playlistcontent);
    }


    //play listfetching and parsing
    class GetPlaylists extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, so old entries are dropped and the empty
            // message is hidden while the spinner shows.
            mDatalist.clear();
            noplaylists.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String playlistdata = getPlaylists(sessionid,userID);
            return playlistdata;
        }

        @Override
        protected void onPostExecute(String s) {
            //get json and parse
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            // A null s means the request failed; the spinner is then hidden and neither a list nor
            // the empty message is shown.
            if (s != null)
            {
                Log.i("Playlists",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing "items" key or entry field throws JSONException, caught below;
                    // entries parsed before the failure stay in mDatalist, but no adapter is set.
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    for (int i = 0;i<jsonArray.length();i++)
                    {
                        TidalData data = new TidalData();

                        JSONObject arrayobject = jsonArray.getJSONObject(i);

                        // getString throws when "title" is absent; an empty title is shown as
                        // "unknown".
                        if (arrayobject.getString("title").equals(""))
                        {
                            data.tidalsongname = "unknown";
                        }else
                        {
                            data.tidalsongname = arrayobject.getString("title");
                        }

                        // Dashes in the image id become path separators, so an id "ab-cd" becomes
                        // the path segment ab/cd followed by /480x320.jpg.
                        data.tidalimage = "https://resources.tidal.com/images/" + arrayobject.getString("image").replaceAll("-","/") + "/480x320.jpg";

                        // tidalsongurl holds the playlist uuid, not an address; this is what the
                        // content screen receives.
                        data.tidalsongurl = arrayobject.getString("uuid");
                        Log.i("URL >>>>>>>>>> ",""+data.tidalsongurl);
                        mDatalist.add(data);
                    }

                    // set adapter
                    if (mDatalist.size() == 0)
                    {
                        noplaylists.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is set after every successful parse, including the empty case,
                    // with this activity registered as its click listener.
                    TidalPlayListAdapter adapter = new TidalPlayListAdapter(TidalLists.this,mDatalist,"tidal");
                    adapter.setClickListener(TidalLists.this);
                    playlists.setAdapter(adapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(TidalLists.this, LinearLayoutManager.VERTICAL, false);
                    playlists.setLayoutManager(layoutManager);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Sends a GET for up to 1000 playlists of userId, authorised by the session header, with the
     * static countryCode in the query. It returns the first line of the body, or null when the URL
     * is malformed or any IOException occurs.
     */
    public String getPlaylists(String sessionId, String userId)
    {
        HttpURLConnection httpURLConnection = null;
        BufferedReader in = null;
        String jsonresponse = null;
        URL url;
        try {
            url = new URL("https://api.tidal.com/v1/users/"+userId+"/playlists?countryCode="+ countryCode + "&limit=1000");
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty("X-Tidal-SessionId",sessionId);
            httpURLConnection.setRequestMethod("GET");
            // getResponseCode sends the request, and the status is only logged; for an error
            // status getInputStream throws an IOException, so the method returns null.
            int responsenormal = httpURLConnection.getResponseCode();
            Log.d("NORMAL",""+responsenormal);
            Log.d("NORMAL MSG", httpURLConnection.getResponseMessage());
            in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder stringBuilder  = new StringBuilder();
            // Only the first line is read, so the JSON body is expected on a single line.
            jsonresponse = in.readLine();
            if (jsonresponse != null)
            {
                stringBuilder.append(jsonresponse);
            }

            // From here jsonresponse is never null; an empty body yields "", which then fails JSON
            // parsing in onPostExecute.
            jsonresponse = stringBuilder.toString();
            if (jsonresponse != null)
            {
                Log.d("Response",jsonresponse);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Reader and connection are released on every path, including after an exception.
            if (in != null)
            {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }
        }
        return jsonresponse;
    }

    //=========================== user info =================================
    class GetUserName extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Raises the priority of the pool thread that runs this task.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            String result = getUserName();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both null and an empty JSON object "{}" hide the user info row.
            if ((result != null) && !result.equals("{}"))
            {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Without a "credentials" object nothing changes, and the info row stays
                    // visible.
                    if (jsonObject.has("credentials"))
                    {
                        jsonObject = jsonObject.getJSONObject("credentials");
                        // A missing username hides the whole info row, but a quality value found
                        // afterwards is still written into its hidden field.
                        if (jsonObject.has("username"))
                        {
                            airlinousername = jsonObject.getString("username");
                            usernamefield.setText(airlinousername);
                        }
                        else{
                            userinfolayout.setVisibility(View.GONE);
                        }
                        if (jsonObject.has("audioquality"))
                        {
                            audioquality = jsonObject.getInt("audioquality");
                            String quality = "";
                            // Codes map as 1 LOW, 2 HIGH, 3 LOSSLESS, 4 HI_RES; for example 3
                            // shows LOSSLESS, while 0 or 5 leave quality empty and the field
                            // untouched.
                            switch (audioquality)
                            {
                                case 1:
                                    quality = "LOW";
                                    break;
                                case 2:
                                    quality = "HIGH";
                                    break;
                                case 3:
                                    quality = "LOSSLESS";
                                    break;
                                case 4:
                                    quality = "HI_RES";
                                    break;
                            }
                            if (!quality.equals(""))
                            {
                                qualityfield.setText(quality);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                userinfolayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Posts {"action":"info"} to the device's tidal.action endpoint on port 8989 under the stored
     * API path. It returns the first response line, or null if the URL, the connection or the JSON
     * body fails.
     */
    public String getUserName()
    {
        HttpURLConnection urlConnection;
        String result = null;
        try {
            URL url = new URL("http:/"+IP+":8989/api/"+mApi+"/tidal.action");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject requestcredentials = new JSONObject();
            requestcredentials.put("action","info");
            dataOutputStream.writeBytes(requestcredentials.toString());
            dataOutputStream.close();
            dataOutputStream.flush();

            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            // The reader is closed and the connection dropped even if readLine throws; the
            // exception still reaches the outer catch, so result stays null.
            try
            {
                String response1 = null;
                response1 = br.readLine();
                if (response1 != null)
                {
                    stringBuilder.append(response1);
                }
                result = stringBuilder.toString();
            } finally {
                br.close();
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result != null)
        {
            Log.e("User details",result);
        }
        return result;
    }
    // ==========================logout===============================

    class LogoutMethod extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the non-cancelable dialog before the request; onPostExecute dismisses it on
            // every outcome.
            progressdialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // sessionid contry code
            String logoutresult = loginoutMethod(strings[0],strings[1]);
            return logoutresult;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressdialog.dismiss();
            // A null result and any text other than "success" both show the same failure toast and
            // keep the stored credentials.
            if (s != null)
            {
                if (s.equals("success"))
                {
                    // Stored credentials are cleared before TidalLogin is opened.
                    clearUserCred();
                    Toast.makeText(TidalLists.this,getResources().getString(R.string.loggedoutsuccessfully),Toast.LENGTH_LONG).show();
                    Intent tidallogin = new Intent(TidalLists.this, TidalLogin.class);
                    startActivity(tidallogin);
                }
                else
                {
                    Toast.makeText(TidalLists.this, "Login failed", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(TidalLists.this, "Login failed", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * POSTs a logout for the session without writing a request body and returns "success" for HTTP
     * 200 or 204. Another status that still has a readable body returns that body text, and an
     * error status or I/O failure returns null.
     */
    public String loginoutMethod(String sessionId,String countryCode)
    {
        HttpURLConnection httpURLConnection = null;
        BufferedReader in = null;
        String responsejsonData = null;
        URL url;
        try {
            url = new URL("https://api.tidal.com/v1/logout?countryCode="+ countryCode);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("X-Tidal-SessionId",sessionId);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            int responsenormal = httpURLConnection.getResponseCode();
            Log.d("NORMAL",""+responsenormal);
            Log.d("NORMAL MSG", httpURLConnection.getResponseMessage());
            in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder stringBuilder  = new StringBuilder();
            String response = in.readLine();
            if (response != null)
            {
                stringBuilder.append(response);
            }

            responsejsonData = stringBuilder.toString();
            if (responsejsonData != null)
            {
                Log.d("Response",responsejsonData);
            }
            // For a 204 without a body, readLine gives null, the builder yields "", and this check
            // then replaces it with "success".
            if (responsenormal == 200 || responsenormal == 204)
            {
                responsejsonData = "success";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null)
            {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }
        }
        return responsejsonData;
    }
    // get progress dialog
    public Dialog createProgressDialog ()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Non-cancelable, so back presses and outside taps cannot dismiss it while logout runs.
        dialog.setCancelable(false);
        dialog.setView(this.getLayoutInflater().inflate(R.layout.progress_dialog_layout,null));
        Dialog dialog2  = dialog.create();
        return dialog2;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tidalplaylistmenu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Logout starts only when a session id came with the launching intent; without one, the
        // item does nothing here before super is called.
        if (id == R.id.logoutmenu)
        {
            if (sessionid != null)
            {
                Log.e("Countrycode",countryCode);
                LogoutMethod logoutMethod = new LogoutMethod();
                logoutMethod.execute(sessionid,countryCode); //sessid contry code
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens RadioMainPage, then passes the key to super so the default back handling
        // still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent tunin = new Intent(this, RadioMainPage.class);
            startActivity(tunin);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes every key in PREF_USER_CRED; apply updates the in-memory preferences at once and
     * writes to disk asynchronously.
     */
    public void clearUserCred ()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("PREF_USER_CRED",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
