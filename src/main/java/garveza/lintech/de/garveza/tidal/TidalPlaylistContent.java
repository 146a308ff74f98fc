/*
 * Lists the tracks of one Tidal playlist and starts their playback on a server reached at the
 * stored IP on port 8989. onResume takes the playlist id, session id, country code, title and
 * cover from the launching intent. When no URL extra is given, it reads them from the
 * SharedPreferences cache that saveData writes, then parses a cached response with getCachedList
 * or fetches a fresh one with GetPlaylistContent. Tapping a row runs SaveTidalList to post the
 * whole track list, then PlayTidalList to play from that row, then opens FullscreenPlayer. Static
 * fields carry this state between the AsyncTasks and across activity instances.
 */
package garveza.lintech.de.garveza.tidal;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;
import garveza.lintech.de.garveza.player.FullscreenPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TidalPlaylistContent extends AppCompatActivity implements TidalPlayListAdapter.PlaylistClickListener {
    /**
     * Filled by GetPlaylistContent or getCachedList, shown by the adapter, indexed by row position
     * on click, and serialized by createJsonList. It is static, so it outlives any one activity
     * instance.
     */
    static List<TidalData> mContentList = new ArrayList<>();
    /**
     * IP and mApi are read from preferences in onCreate and build every server URL. url holds the
     * playlist id placed in the Tidal API path. username and password are filled by getUserCred or
     * the click handler.
     */
    static String IP = null,mApi = null,username=null,password = null,url = null,listname = null;
    /**
     * sessionId is sent as the X-Tidal-SessionId header and passed on to the player.
     * songNameClicked and imageClicked are set on each row tap for the player intent.
     */
    static String  sessionId,largecover=null,songNameClicked=null,imageClicked=null;
    /**
     * Taken from the "pos" extra and round-tripped through saveData; -1 means the extra was
     * absent.
     */
    static int pos = -1;
    static String countryCode;
    RecyclerView playlistcontent;
    Intent intent;
    ProgressBar progressBar;
    Toolbar toolbar;
    Paint paint;
    ImageView coverImage;
    /**
     * Set by GetCover when the cover download finishes, whether it succeeded or returned null.
     */
    Bitmap coverBitmap = null;
    TextView emptylisttext ;
    /**
     * Reset to false on every onResume and set to true only after a playlist play request
     * succeeds. It is public and static, so it can be read without an instance.
     */
    public static boolean tidalwasclicked = false;
    /**
     * Raw JSON of the last fetched list, kept only when it had at least one track. saveData stores
     * it under "cache" so a later resume can skip the network.
     */
    private  static String cachelist = null;
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    FloatingActionButton gotofullscreen;
    ImageButton playtidalbtn;
    ImageButton shuffelbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tidal_playlist_content);

        // The orientation helper needs the window manager, and it is applied before any views are
        // looked up.
        windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(TidalPlaylistContent.this,windowManager);
        orientationSettings.setOrientation();

        gotofullscreen = findViewById(R.id.gotofullscreentidal);
        gotofullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving first lets a later launch without a URL extra rebuild this same list from
                // the cache in onResume.
                saveData();
                Intent fullscreenIntent = new Intent(TidalPlaylistContent.this,FullscreenPlayer.class);
                fullscreenIntent.putExtra("tidal","playing");
                fullscreenIntent.putExtra("sessionid",sessionId);
                fullscreenIntent.putExtra("countrycode",countryCode);
                // The text "null" is passed here, not a Java null, because no row was tapped on
                // this path.
                fullscreenIntent.putExtra("imageclicked","null");
                startActivity(fullscreenIntent);
                // Finishing removes this screen, so the player is not stacked on top of it.
                finish();
            }
        });

        // The progress bar stays hidden until one of the tasks makes it visible in onPreExecute.
        progressBar = findViewById(R.id.playlistcontentprogress);
        coverImage = findViewById(R.id.largecoverimage);
        progressBar.setVisibility(View.GONE);
        // The device IP and the API path segment come from two separate preference files. If
        // either was never saved, the field stays null.
        SharedPreferences ips = getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
        IP = ips.getString("IP",null);
        SharedPreferences dapi = getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE);
        mApi = dapi.getString("API",null);
        emptylisttext = findViewById(R.id.emptylisttxttidal);
        emptylisttext.setVisibility(View.GONE);
        toolbar = findViewById(R.id.tidalplaylistcontenttool);
        setSupportActionBar(toolbar);
        // The adapter and layout manager are only attached once a list has been parsed.
        playlistcontent = findViewById(R.id.tidalplaylistcontent);


    }

    @Override
    public void playlistClickListenr(int position, View view) {
        // Captured now because they are only read after both server requests succeed, when the
        // player intent is built.
        songNameClicked = mContentList.get(position).tidalsongname;
        imageClicked = mContentList.get(position).tidalimage;
        SharedPreferences username_sp = getSharedPreferences("PREF_USER_CRED", MODE_PRIVATE);
        username = username_sp.getString("username",null);
        if(username != null){
            // The adapter position is 0-based, but the server gets a 1-based value. For example,
            // the third row (position 2) is sent as "3" and later as pos 3 in the playplaylist
            // request.
            new SaveTidalList().execute(Integer.toString(position+1));
        }else {
            new SaveTidalList().execute(Integer.toString(position+1));
        }

    }


    /**
     * Expects three parameters in this order: session id, playlist id and country code.
     */
    class GetPlaylistContent extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Clearing the shared list and notifying any existing adapter keeps rows from a
            // previous playlist off screen while the new one loads.
            mContentList.clear();
            if(playlistcontent.getAdapter() != null){
                playlistcontent.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return getPlaylistContent(strings[0],strings[1],strings[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);

            // A null result means the request failed. The list then stays empty and no empty-list
            // message is shown.
            if(result != null){
                Log.e("Result",result);
                try {
                    JSONObject presult = new JSONObject(result);
                    // Each element of "items" wraps its track under an "item" key. Parsing stops
                    // at the first entry missing a required key.
                    JSONArray items = presult.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++){
                        TidalData itemData = new TidalData();
                        String imagestr = null;
                        JSONObject item = items.getJSONObject(i);
                        JSONObject content = item.getJSONObject("item");
                        // An empty title is shown as "unknown" so the row is never blank.
                        if(content.getString("title").equals("")){ itemData.tidalsongname = "unknown";}else {itemData.tidalsongname = content.getString("title");}
                        JSONArray artistarry = content.getJSONArray("artists");
                        // Only the first artist is kept. An empty "artists" array throws here, so
                        // tracks parsed before it stay in mContentList but no adapter is set.
                        JSONObject object = artistarry.getJSONObject(0);
                        itemData.tidalartist = object.getString("name");
                        itemData.tidalsongurl = content.getString("url");
                        JSONObject imageobj = content.getJSONObject("album");

                        imagestr = imageobj.getString("cover");
                        // The cover id becomes an image path by turning dashes into slashes. For
                        // example, "ab-cd-ef" yields images/ab/cd/ef/640x640.jpg.
                        String img = imagestr.replaceAll("-","/");
                        itemData.tidalalbum = imageobj.getString("title");
                        itemData.tidalimage = "https://resources.tidal.com/images/"+ img+ "/640x640.jpg";
                        if(itemData.tidalimage != null){
                            Log.d("Images",itemData.tidalimage);
                        }else { itemData.tidalimage = "null";}
                        itemData.tidalsongid = content.getString("id");
                        mContentList.add(itemData);
                    }

                    // For an empty playlist, the message is shown and the cache is cleared, so a
                    // later resume fetches again instead of reusing an empty response.
                    if(mContentList.isEmpty()){
                        emptylisttext.setVisibility(View.VISIBLE);
                        if(shuffelbtn != null){
                            shuffelbtn.setVisibility(View.GONE);
                        }
                        if(playtidalbtn != null){
                            playtidalbtn.setVisibility(View.GONE);
                        }
                        cachelist = null;
                    }else {
                        // The raw response, not the parsed list, is cached; getCachedList parses
                        // it again later.
                        cachelist = result;
                    }
                    // A new adapter is built for every load, with this activity as its click
                    // listener.
                    TidalPlayListAdapter adapter  = new TidalPlayListAdapter(TidalPlaylistContent.this,mContentList,"tidal");
                    adapter.setClickListener(TidalPlaylistContent.this);
                    playlistcontent.setAdapter(adapter);
                    playlistcontent.setLayoutManager(new LinearLayoutManager(TidalPlaylistContent.this, LinearLayoutManager.VERTICAL,false));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // getIntent returns the intent that first started this activity. Resuming the same
        // instance therefore reads the same extras again.
        intent = getIntent();
        tidalwasclicked = false;
        // Cleared so a title from an earlier launch is not reused when the new intent has none.
        listname = null;
        emptylisttext.setVisibility(View.GONE);
        if(intent != null){
            url = intent.getStringExtra("URL");
            sessionId = intent.getStringExtra("sessionId");
            countryCode = intent.getStringExtra("cc");
            listname = intent.getStringExtra("listname");
            largecover = intent.getStringExtra("largecover");
            pos = intent.getIntExtra("pos",-1);
            // The cover is loaded twice: GetCover tiles it as the view background, and Picasso
            // loads it into the view over a placeholder.
            if(largecover != null){
                new GetCover().execute(largecover);
                Picasso.get().load(largecover).placeholder(R.drawable.fullscreentidal).into(coverImage);
            }

            if(listname != null){
                if(getSupportActionBar() != null){
                    getSupportActionBar().setTitle(listname);
                }
            }

            // When a URL extra is present, the list is always fetched fresh, even if a cache
            // exists.
            if(url != null){
                Log.i("Getting"," "+url);
                new GetPlaylistContent().execute(sessionId,url,countryCode);
            } else {
                Log.d("PLAYLIST","CACHED");
                // Without a URL extra, every value is restored from the keys saveData wrote.
                SharedPreferences cachedsp = getSharedPreferences("PREF_DATA_TIDALCONTENT", MODE_PRIVATE);
                url = cachedsp.getString("url",null);
                sessionId = cachedsp.getString("sessionid",null);
                countryCode = cachedsp.getString("countrycode",null);
                listname = cachedsp.getString("listname",null);
                pos = cachedsp.getInt("pos",-1);
                largecover = cachedsp.getString("largecover",null);
                cachelist = cachedsp.getString("cache",null);
                if(largecover != null){
                    new GetCover().execute(largecover);
                    Picasso.get().load(largecover).placeholder(R.drawable.fullscreentidal).into(coverImage);
                }

                // All three values are needed for a fetch. If any is missing, nothing is loaded
                // and the list gets no adapter.
                if(sessionId != null && url != null && countryCode != null){
                    if(listname != null){
                        if(getSupportActionBar() != null){
                            getSupportActionBar().setTitle(listname);
                        }
                    }
                    // A cached response is parsed on the UI thread without a network call.
                    // Otherwise the list is fetched with the restored values.
                    if(cachelist != null){
                        Log.d("ListCached","True");
                        getCachedList(cachelist);
                    } else {
                        Log.d("ListCached","FALSE");
                        new GetPlaylistContent().execute(sessionId,url,countryCode);
                    }

                }

            }
        }
    }

    /**
     * Returns the response body, or null if the URL is malformed or any I/O error occurs.
     */
    public String getPlaylistContent(String sessionId,String listid,String cc){
        String response = null;
        HttpURLConnection con = null;
        BufferedReader reader = null;
        try {
            // The playlist id and country code are inserted as given, without encoding. offset=0
            // and limit=100 cap the list at its first 100 items.
            URL url = new URL("https://api.tidal.com/v1/playlists/"+listid+"/items?offset=0&limit=100&countryCode="+cc);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("X-Tidal-SessionId", sessionId);
            con.setRequestMethod("GET");
            // getResponseCode sends the request, so the logging here triggers the actual call.
            Log.d("NORMAL",""+con.getResponseCode());
            Log.d("NORMAL MSG",con.getResponseMessage());
            // HttpURLConnection throws IOException here for an error status, which leaves the
            // result null.
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            // Only the first line of the body is read, so the whole JSON response is taken to
            // arrive on one line.
            String line = reader.readLine();
            if (line != null) {
                stringBuilder.append(line);
            }

            response = stringBuilder.toString();
            if(response != null){
                Log.d("Response",response);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader and connection are closed in finally, so they are released on both
            // success and failure.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
        return response;
    }

    /**
     * Plays a single track: the parameter is a track id, and playTidal sends it with the playtrack
     * action.
     */
    class PlayTidal extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... strings) {
            return playTidal(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("returncode");
                    // Only a returncode of "success" saves state and opens the player. Any other
                    // reply leaves the screen as it is.
                    if(status != null && status.equals("success")){
                        saveData();
                        Intent tidal = new Intent(TidalPlaylistContent.this,FullscreenPlayer.class);
                        tidal.putExtra("tidal","playing");
                        tidal.putExtra("sessionid",sessionId);
                        tidal.putExtra("countrycode",countryCode);
                        tidal.putExtra("imageclicked",imageClicked);
                        tidal.putExtra("songclicked",songNameClicked);
                        startActivity(tidal);
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts {"action":"playtrack","trackid":...} to the server's tidal.action endpoint and returns
     * the first reply line, or null on error.
     */
    public String playTidal(String trackid)
    {
        String answer = null;
        String line = null;
        HttpURLConnection httpUrlConnection = null;
        try {
            URL url = new URL("http:/"+IP+":8989/api/"+mApi+"/tidal.action");
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setDoOutput(true);
            DataOutputStream printout = new DataOutputStream(httpUrlConnection.getOutputStream());
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("action", "playtrack");
            jsonParam.put("trackid", trackid);
            // DataOutputStream.writeBytes writes each char as one byte, its low eight bits, unlike
            // the UTF-8 writer in savePlayList.
            printout.writeBytes(jsonParam.toString());
            printout.close();
            printout.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            try {
                line = reader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                answer = stringBuilder.toString();
                if (answer != null){
                    Log.d("result",answer);
                }
            } finally {
                // The inner finally closes the reader once the reply is read. The outer finally
                // also disconnects, which covers failures before the reader exists.
                reader.close();
                httpUrlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return answer;
    }

    /**
     * Reads the stored credentials on the UI thread, then posts them in the background only when
     * both are present. The reply is not used.
     */
    class LoginGarveZa extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getUserCred();
        }

        @Override
        protected String doInBackground(String... strings) {
            if(username != null && password != null){
                return loginGarveZa(username,password);
            }
           return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Sends the credentials action with a username and password in the JSON body, in the same
     * request shape as playTidal.
     */
    public String loginGarveZa(String uname,String pass)
    {
        String answer = null;
        String line = null;
        HttpURLConnection httpUrlConnection = null;
        try {
            URL url = new URL("http:/"+IP+":8989/api/"+mApi+"/tidal.action");
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setDoOutput(true);
            DataOutputStream printout = new DataOutputStream(httpUrlConnection.getOutputStream());

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("action", "credentials");
            jsonParam.put("username", uname);
            jsonParam.put("password", pass);
            printout.writeBytes(jsonParam.toString());
            printout.close();
            printout.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            try {
                line = reader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                answer = stringBuilder.toString();
                if (answer != null){
                    Log.d("result",answer);
                }
            } finally {
                reader.close();
                httpUrlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return answer;
    }

    /**
     * Fills the static username and password from PREF_USER_CRED; either may be null if it was
     * never stored.
     */
    public void getUserCred(){
        SharedPreferences prefs = getSharedPreferences("PREF_USER_CRED", MODE_PRIVATE);
        username =  prefs.getString("username", null);
        password = prefs.getString("pass",null);
    }

    /**
     * Writes the seven values that the cache branch of onResume reads back. With
     * SharedPreferences, putting a null string removes the key, so a null cachelist clears the
     * stored cache.
     */
    public void saveData(){
        SharedPreferences cachedsp = getSharedPreferences("PREF_DATA_TIDALCONTENT", MODE_PRIVATE);
        SharedPreferences.Editor editor = cachedsp.edit();
        editor.putString("cache",cachelist);
        editor.putString("url",url);
        editor.putString("sessionid",sessionId);
        editor.putString("countrycode",countryCode);
        editor.putString("listname",listname);
        editor.putInt("pos",pos);
        editor.putString("largecover",largecover);
        // apply commits in memory at once and writes to disk asynchronously, so the values are
        // readable right after this call.
        editor.apply();
    }

    class SaveTidalList extends AsyncTask<String,String,String>{
        /**
         * The 1-based row position is kept in a field because onPostExecute needs it to start
         * PlayTidalList after the save succeeds.
         */
        String playpostion = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... strings) {
            playpostion = strings[0];
            // The whole current list is sent, not just the tapped track, so the server can play on
            // from the tapped position.
            return savePlayList();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if(result != null){
                try {
                    Log.d("PLAy list saved","success");
                    Log.d("S",result);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("returncode");

                    // The play request is only chained after a successful save. On failure the
                    // progress bar is hidden and nothing else happens.
                    if(status != null && status.equals("success")){
                        new PlayTidalList().execute(playpostion);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String savePlayList() {
        Log.e("SAVELIST1","Called");
        String answer = null;
        String line = null;
        HttpURLConnection httpUrlConnection = null;
        try {
            URL url = new URL("http:/"+IP+":8989/api/"+mApi+"/tidal.action");
            Log.d("URL",url.toString());
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setDoOutput(true);
            // The body is written as UTF-8, so titles and artist names keep non-ASCII characters.
            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(httpUrlConnection.getOutputStream(), "UTF-8"));
            writer.write(createJsonList(mContentList.size()));
            writer.flush();
            writer.close();
            // createJsonList is called again just for logging; it rebuilds the same JSON from the
            // same list.
            Log.d("PLAYLIST SAVED",createJsonList(mContentList.size()));
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            try {
                line = reader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                answer = stringBuilder.toString();

            } finally {
                reader.close();
                httpUrlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return answer;
    }

    /**
     * Builds {"action":"saveplaylist","listid":1,"playlist":{"description":...,"tracklist":[...]}}
     * from the first size entries of mContentList. size must not exceed the list length. Returns
     * null if a JSONException occurs.
     */
    public String createJsonList(int size){
        String result = null;
        JSONObject mainObject = new JSONObject();
        JSONObject playlist = new JSONObject();
        JSONArray trackarray = new JSONArray();
        try {
            for (int i = 0; i < size; i++){
                JSONObject trackobject = new JSONObject();
                trackobject.put("trackid",mContentList.get(i).tidalsongid);
                trackobject.put("artist",mContentList.get(i).tidalartist);
                trackobject.put("title",mContentList.get(i).tidalsongname);
                trackobject.put("image",mContentList.get(i).tidalimage);
                trackobject.put("album",mContentList.get(i).tidalalbum);
                trackarray.put(trackobject);
            }
            // The playlist title is used as the description, with "music" as the fallback when no
            // title is known.
            if(listname != null){
                playlist.put("description",listname);
            } else {
                playlist.put("description","music");
            }
            playlist.put("tracklist",trackarray);
            mainObject.put("action", "saveplaylist");
            // The fixed list id 1 matches the id playList sends, so the play request targets the
            // list just saved.
            mainObject.put("listid", 1);
            mainObject.put("playlist",playlist);
            result =  mainObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    class PlayTidalList extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Parses the 1-based position string built in playlistClickListenr.
            return playList(Integer.parseInt(strings[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if(result != null){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("returncode");
                    if(status != null && status.equals("success")){
                        // State is saved and the radio player's stored data is wiped before
                        // switching to the player. The click flag marks that playback came from
                        // this screen.
                        saveData();
                        clearRadioRecords();
                        tidalwasclicked = true;
                        Intent tidal = new Intent(TidalPlaylistContent.this,FullscreenPlayer.class);
                        tidal.putExtra("tidal","playing");
                        tidal.putExtra("sessionid",sessionId);
                        tidal.putExtra("countrycode",countryCode);
                        tidal.putExtra("imageclicked",imageClicked);
                        tidal.putExtra("songclicked",songNameClicked);
                        startActivity(tidal);
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts {"action":"playplaylist","listid":1,"pos":i}, where i is 1-based; tapping the first
     * row sends pos 1.
     */
    public String playList(int i){
        String answer = null;
        String line = null;
        HttpURLConnection httpUrlConnection = null;
        try {
            URL url = new URL("http:/"+IP+":8989/api/"+mApi+"/tidal.action");
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setDoOutput(true);
            DataOutputStream printout = new DataOutputStream(httpUrlConnection.getOutputStream());
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("action", "playplaylist");
            jsonParam.put("listid", 1);
            jsonParam.put("pos", i);
            printout.writeBytes(jsonParam.toString());
            printout.close();
            printout.flush();
            Log.e("PlayLsit1",jsonParam.toString());
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            try {
                line = reader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                answer = stringBuilder.toString();
            } finally {
                reader.close();
                httpUrlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        if(answer != null){
            Log.e("Playlist1 Result",answer);
        }
        return answer;
    }


    /**
     * Posts the info action and returns the first reply line. GetUserName looks in that reply for
     * a credentials object.
     */
    public String getUserName()
    {
        String answer = null;
        String line = null;
        HttpURLConnection httpUrlConnection = null;
        try {
            URL url = new URL("http:/"+IP+":8989/api/"+mApi+"/tidal.action");
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setDoOutput(true);
            DataOutputStream printout = new DataOutputStream(httpUrlConnection.getOutputStream());
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("action", "info");
            printout.writeBytes(jsonParam.toString());
            printout.close();
            printout.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            try {
                line = reader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                answer = stringBuilder.toString();
            } finally {
                reader.close();
                httpUrlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        if (answer != null){
            Log.e("User details",answer);
        }
        return answer;
    }

    class GetUserName extends AsyncTask<String,String,String >{
        /**
         * Holds the row position so the save can be started from onPostExecute.
         */
        String playlistpos = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            playlistpos = strings[0];
            return getUserName();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // No answer or no stored credentials on the device: save the list right away
            if(result == null || result.equals("{}")){
                new SaveTidalList().execute(playlistpos);}
            else {
               if(result != null){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply without a "credentials" object ends the flow here, with no save
                        // and no message.
                        if(jsonObject.has("credentials")){
                            JSONObject cred = jsonObject.getJSONObject("credentials");
                            if(cred.has("username")){
                                String usernamecred = cred.getString("username");
                                // The server's username is compared with the static username. If
                                // neither the click handler nor getUserCred has loaded it, it is
                                // null and any name counts as a mismatch, so the save is skipped.
                                if(usernamecred != null && !usernamecred.equals(username)){
                                    Toast.makeText(TidalPlaylistContent.this,"Login credentials not matching with garveza",Toast.LENGTH_LONG).show();
                                }else {
                                    new SaveTidalList().execute(playlistpos);
                                }
                            }else {
                                new SaveTidalList().execute(playlistpos);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Downloads and decodes an image on the calling thread. Any exception yields null, and
     * decodeStream also returns null for data it cannot decode.
     */
    public static Bitmap getBitmalfromUrl(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the cover off the UI thread and tiles it as the background behind the Picasso image.
     */
    class GetCover extends AsyncTask<String,String,Bitmap>{
        @Override
        protected Bitmap doInBackground(String... strings) {
            return getBitmalfromUrl(strings[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The field is assigned even when the download failed, so it always reflects the
            // latest attempt.
            coverBitmap = bitmap;
            if(coverBitmap != null){
                BitmapDrawable drawable = new BitmapDrawable(coverBitmap);
                // Tiling repeats the bitmap in both directions to fill the view's background.
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                coverImage.setBackground(drawable);
            }
        }
    }

    /**
     * Removes every entry in PREF_RADIO_PLAYER; it is called just before playlist playback starts.
     */
    public void clearRadioRecords() {
        SharedPreferences radiodata = getSharedPreferences("PREF_RADIO_PLAYER", MODE_PRIVATE);
        radiodata.edit().clear().apply();
    }

    /**
     * Parses a cached playlist response the same way GetPlaylistContent does, but on the calling
     * thread and without network access. Unlike the task, it leaves cachelist unchanged when the
     * list is empty.
     */
    public void getCachedList(String strings){
        mContentList.clear();
        // A cached load never starts a task, so this only makes sure the bar is hidden.
        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
        }
        try {
            JSONObject presult = new JSONObject(strings);
            JSONArray items = presult.getJSONArray("items");
            for (int i = 0; i < items.length(); i++){
                TidalData itemData = new TidalData();
                String imagestr = null;
                JSONObject item = items.getJSONObject(i);
                JSONObject content = item.getJSONObject("item");
                if(content.getString("title").equals("")){ itemData.tidalsongname = "unknown";}else {itemData.tidalsongname = content.getString("title");}
                JSONArray artistarry = content.getJSONArray("artists");
                JSONObject object = artistarry.getJSONObject(0);
                itemData.tidalartist = object.getString("name");
                itemData.tidalsongurl = content.getString("url");
                JSONObject imageobj = content.getJSONObject("album");
                imagestr = imageobj.getString("cover");
                String img = imagestr.replaceAll("-","/");
                itemData.tidalalbum = imageobj.getString("title");
                itemData.tidalimage = "https://resources.tidal.com/images/"+ img+ "/640x640.jpg";
                if(itemData.tidalimage != null){
                    Log.d("Images",itemData.tidalimage);
                }else { itemData.tidalimage = "null";}
                itemData.tidalsongid = content.getString("id");
                mContentList.add(itemData);
            }

            // An empty cached list shows the empty-list message and hides any play buttons that
            // exist.
            if(mContentList.isEmpty()){
                emptylisttext.setVisibility(View.VISIBLE);
                if(shuffelbtn != null){
                    shuffelbtn.setVisibility(View.GONE);
                }
                if(playtidalbtn != null){
                    playtidalbtn.setVisibility(View.GONE);
                }
            }
            TidalPlayListAdapter adapter  = new TidalPlayListAdapter(TidalPlaylistContent.this,mContentList,"tidal");
            adapter.setClickListener(TidalPlaylistContent.this);
            playlistcontent.setAdapter(adapter);
            playlistcontent.setLayoutManager(new LinearLayoutManager(TidalPlaylistContent.this, LinearLayoutManager.VERTICAL,false));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
