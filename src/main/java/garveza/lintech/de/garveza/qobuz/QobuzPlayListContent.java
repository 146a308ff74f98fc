/*
 * Shows the tracks of one Qobuz playlist and starts playback of a chosen track on a networked
 * player device. onResume takes the playlist URL, token, country code, title and cover from the
 * launching Intent. When those are absent, it restores them from the PREF_DATA_QOBUZCONTENT
 * preferences, using the cached JSON if there is one and fetching it again if not. Fetched or
 * cached JSON is parsed into the static mContentList and shown through TidalPlayListAdapter.
 * Tapping a row first uploads the whole list to the device as playlist 1 (saveplaylist), then asks
 * the device to play it from the tapped position (playplaylist), and on success hands over to
 * FullscreenPlayer.
 */
package garveza.lintech.de.garveza.qobuz;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;
import garveza.lintech.de.garveza.player.FullscreenPlayer;
import garveza.lintech.de.garveza.tidal.TidalData;
import garveza.lintech.de.garveza.tidal.TidalPlayListAdapter;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

/**
 * Acts as the adapter's row-click listener: playlistClickListenr receives the tapped row's index
 * into mContentList.
 */
public class QobuzPlayListContent extends AppCompatActivity implements TidalPlayListAdapter.PlaylistClickListener {
    RecyclerView playlistcontent;
    /**
     * Static, so the parsed tracks outlive this activity instance. The adapter, the click handler
     * and createJsonList all read this same list, so it must hold the rows currently shown.
     */
    static List<TidalData> mContentList = new ArrayList<>();
    /**
     * Static, so these values persist across activity instances within the process. saveData
     * writes url, countryCode, listname, largecover and qobuztoken to preferences so they can be
     * restored when a later Intent lacks them.
     */
    static String IP = null, mApi = null, url = null, listname = null, largecover = null, songNameClicked=null,imageClicked=null;
    static int pos = -1;
    static String countryCode;
    Toolbar toolbar;
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    ProgressBar progressBar;
    Bitmap coverBitmap = null;
    TextView emptylisttext;
    ImageView coverImage;
    /**
     * Sent as the X-User-Auth-Token header on the playlist GET and passed on to FullscreenPlayer
     * from the floating button.
     */
    static String qobuztoken=null;
    final static String playlisturl=null;
    /**
     * Sent as the X-App-Id header on every playlist fetch in getPlaylistContent.
     */
    static final String APPID="YOUR_QOBUZ_APP_ID";
    /**
     * Raw JSON body of the last successful playlist fetch, persisted under the "cache" key so
     * getCachedList can rebuild the list without network access.
     */
    static String listcached = null;
    FloatingActionButton gotofullscreen;
    /**
     * Reset to false on every onResume and set to true only just before FullscreenPlayer is
     * launched after a successful playplaylist request.
     */
    public static boolean qobuzwasclicked=false;
    Intent intent;
    Paint paint;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qobuz_play_list_content);

        windowManager=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
        orientationSettings=new OrientationSettings(this,windowManager);
        // Orientation is applied before any views are looked up.
        orientationSettings.setOrientation();

        gotofullscreen=(FloatingActionButton)findViewById(R.id.gotofullscreenqobuz);
        progressBar=(ProgressBar)findViewById(R.id.playlistcontentprogressqobuz);
        coverImage=(ImageView)findViewById(R.id.qobuzlargecoverimage);
        // Persists the current playlist state first, so that a later return to this screen without
        // Intent extras can restore it from preferences. Then it opens the player and finishes
        // this activity, which removes it from the back stack.
        gotofullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();

                Intent intent=new Intent(QobuzPlayListContent.this,FullscreenPlayer.class);
                intent.putExtra("countrycode",countryCode);
                intent.putExtra("token",qobuztoken);
                intent.putExtra("qobuz","playing");

                startActivity(intent);
                QobuzPlayListContent.this.finish();
            }
        });

        // The device IP and the API path segment read here build the qobuz.action endpoint on port
        // 8989 that savePlayList, playList and playPauseToggle post to.
        SharedPreferences devInfoAddress = getSharedPreferences("PREF_DEV_INFO", MODE_PRIVATE);
        IP = devInfoAddress.getString("IP", null);

        SharedPreferences devApi= getSharedPreferences("PREF_DYNAMIC_API",MODE_PRIVATE);
        mApi=devApi.getString("API",null);

        emptylisttext=(TextView)findViewById(R.id.emptylisttxtqobuz);
        // Stays hidden until a parse produces zero tracks.
        emptylisttext.setVisibility(View.GONE);
        toolbar = (Toolbar) findViewById(R.id.qobuzplaylistcontenttool);
        setSupportActionBar(toolbar);

        // No adapter or layout manager is attached here; both are set only after getCachedList or
        // GetPlaylistContent has parsed a list.
        playlistcontent = (RecyclerView) findViewById(R.id.qobuzplaylistcontent);

    }

    /**
     * Performs a blocking network read, so it may only run off the UI thread, as GetCover does.
     * Any exception yields null, and BitmapFactory.decodeStream also returns null for data it
     * cannot decode.
     */
    public static Bitmap getBitmalfromUrl(String urla){
        try {
            URL url = new URL(urla);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);

            return myBitmap;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Reads the cover off the UI thread and tiles it as the background behind the Picasso image,
     * which shows the Qobuz logo until its own load completes.
     */
    class GetCover extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            return getBitmalfromUrl(strings[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            coverBitmap = bitmap;
            // A null result, from a network or decode failure, leaves the image's background
            // unchanged.
            if (coverBitmap !=null) {
                Log.w("Coverbitmap","not null");
                BitmapDrawable drawable = new BitmapDrawable(coverBitmap);
                // With REPEAT on both axes, a bitmap smaller than the view is tiled to fill it
                // rather than stretched.
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                coverImage.setBackground(drawable);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        intent=getIntent();
        // Cleared on each resume, so it is true only when this screen itself has just launched
        // playback.
        qobuzwasclicked=false;

        // Cleared so that a title from an earlier playlist is not kept when the new Intent carries
        // no "listname".
        listname=null;
        emptylisttext.setVisibility(View.GONE);

        if (intent != null) {
            // A missing extra gives null here. A null url is what sends control to the preferences
            // branch below.
            url = intent.getStringExtra("URL");
            countryCode=intent.getStringExtra("cc");
            listname = intent.getStringExtra("listname");
            largecover = intent.getStringExtra("largecover");
            pos = intent.getIntExtra("pos", -1);
            qobuztoken = intent.getStringExtra("token");

        }

        // GetCover sets the tiled background, while Picasso shows the Qobuz logo placeholder and
        // then replaces it with the loaded cover in the foreground.
        if(largecover!=null) {
            Log.w("Largecover", "not null");
            new GetCover().execute(largecover);
            Picasso.get().load(largecover).placeholder(R.drawable.qobuzlogo).into(coverImage);

        }

        if (listname != null) {

            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(listname);

        }
            // When the Intent carries a URL, the playlist is fetched from the network on every
            // resume, and the cache is ignored.
            if (url != null) {
                Log.i("Getting", " " + url);
                new GetPlaylistContent().execute(url);
            } else {
                // Fallback for resumes without a URL extra, such as a return from the player. It
                // reads back exactly the keys that saveData writes.
                Log.d("PLAYLIST", "CACHED");
                // No intent data, get stored  data
                SharedPreferences sharedPreferences = getSharedPreferences("PREF_DATA_QOBUZCONTENT", MODE_PRIVATE);
                url = sharedPreferences.getString("url", null);
                countryCode = sharedPreferences.getString("countrycode", null);
                listname = sharedPreferences.getString("listname", null);
                pos = sharedPreferences.getInt("pos", -1);
                largecover = sharedPreferences.getString("largecover", null);
                    qobuztoken = sharedPreferences.getString("token", null);
                    listcached = sharedPreferences.getString("cache", null);


                // The cover is loaded a second time here because largecover was just replaced by
                // the stored value.
                if(largecover!=null) {
                    new GetCover().execute(largecover);
                    Picasso.get().load(largecover).placeholder(R.drawable.qobuzlogo).into(coverImage);
                }

                    // Both url and countryCode must be restored for anything to load. If either is
                    // missing, the branch only logs and the view gets no adapter.
                    if (url == null || countryCode==null) {
                        if(url==null)
                            Log.d("Url","null");


                        if(countryCode==null)
                            Log.d("Countrycode","null");



                    } else {

                        if (listname != null) {

                            if (getSupportActionBar() != null)
                                getSupportActionBar().setTitle(listname);

                        }
                        Log.i("GETTING CACHED", "LIST");

                        // The cached JSON is parsed on the UI thread with no request. Only when
                        // there is no cache does a fresh fetch start.
                        if (listcached != null)
                            getCachedList(listcached);

                        else
                            new GetPlaylistContent().execute(url);
                    }

            }

        }
    /**
     * Writes the current static state under the keys that onResume's fallback reads. apply()
     * commits in the background, so it does not block the click handler or onPostExecute that
     * calls it.
     */
    public void saveData(){

        SharedPreferences sharedPreferences = getSharedPreferences("PREF_DATA_QOBUZCONTENT", MODE_PRIVATE);
        SharedPreferences.Editor data=sharedPreferences.edit();
        data.putString("url",url);
        data.putString("countrycode",countryCode);
        data.putString("listname", listname);
        data.putString("largecover", largecover);
        data.putString("token",qobuztoken);
        data.putString("cache",listcached);
        data.apply();
    }
    /**
     * The position is the 0-based index in mContentList. It is sent 1-based, so tapping the third
     * row (index 2) passes "3". The row's name and image are kept for the player Intent built in
     * PlayTidalList.
     */
    @Override
    public void playlistClickListenr(int position, View view) {
                songNameClicked=mContentList.get(position).tidalsongname;
                imageClicked=mContentList.get(position).tidalimage;
                // The list must be uploaded before it can be played, because playList refers to it
                // only by list id 1. PlayTidalList is therefore started from this task's
                // onPostExecute and not in parallel.
                new SaveTidalList().execute(Integer.toString((position + 1)));

    }
    class SaveTidalList extends AsyncTask<String, String,String> {
        /**
         * Keeps the 1-based position from doInBackground so onPostExecute can pass it on to
         * PlayTidalList.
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
            return savePlayList();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            if (s != null) {
                try {
                    Log.d("PLAy list saved", "success");
                    Log.d("S",s);

                    JSONObject jres = new JSONObject(s);
                    // The response must be a JSON object with "returncode" equal to "success" for
                    // playback to be requested. A missing key or non-JSON text throws, is caught,
                    // and no play request is sent.
                    String res = jres.getString("returncode");
                    if (res != null) {
                        if (res.equals("success")) {
                            new PlayTidalList().execute(playpostion);

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses the same track JSON layout as GetPlaylistContent.onPostExecute, but from the cached
     * string and synchronously. Expected layout:
     * {"tracks":{"items":[{"title":..,"id":..,"album":{"title":..,"artist":{"name":..},"image":{"large":..}}}]}}.
     */
    public void getCachedList(String result) {

        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        // Cleared first so that repeated resumes replace the rows and do not append to them.
        mContentList.clear();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject.has("tracks")) {

                jsonObject = jsonObject.getJSONObject("tracks");
                if (jsonObject.has("items")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        TidalData mTidalData = new TidalData();
                        JSONObject track = jsonArray.getJSONObject(i);

                        mTidalData.tidalsongname = track.getString("title");

                        // "album" and its "title" are required. A track without them throws and
                        // stops parsing, leaving the tracks read so far in the list but attaching
                        // no adapter.
                        JSONObject album = track.getJSONObject("album");
                        mTidalData.tidalalbum = album.getString("title");

                        if (album.has("artist"))
                            mTidalData.tidalartist = album.getJSONObject("artist").getString("name");
                        else
                            mTidalData.tidalartist = "";

                        // Without an "image", the literal string "null" is stored, not a Java
                        // null. It is passed on unchanged to the adapter and into the uploaded
                        // playlist JSON.
                        if (album.has("image"))
                            mTidalData.tidalimage = album.getJSONObject("image").getString("large");
                        else
                            mTidalData.tidalimage = "null";

                        mTidalData.tidalsongid = track.getString("id");

                        mContentList.add(mTidalData);
                    }
                }

            }

            // The empty text is shown when the JSON has no "tracks" or "items", or when the items
            // array is empty. The adapter is still attached, with zero rows.
            if(mContentList.isEmpty())
                emptylisttext.setVisibility(View.VISIBLE);

            // The "qobuz" argument is handed to the shared Tidal adapter along with this list.
            TidalPlayListAdapter mTidalPlayList = new TidalPlayListAdapter(QobuzPlayListContent.this, mContentList,"qobuz");
            mTidalPlayList.setClickListener(QobuzPlayListContent.this);
            playlistcontent.setAdapter(mTidalPlayList);
            playlistcontent.setLayoutManager(new LinearLayoutManager(QobuzPlayListContent.this, LinearLayoutManager.VERTICAL, false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Issues an authenticated GET with the token and app id headers, blocking the calling thread.
     * It returns null when the URL is malformed or on any IOException, including
     * HttpURLConnection's getInputStream throwing for an error status such as 401.
     * GetPlaylistContent then only hides the progress bar.
     */
    public String getPlaylistContent(String jsonurl){

        HttpURLConnection urlConnection=null;
        String result=null;
        String msg=null;
        try {
            if(qobuztoken!=null)
            {
                Log.d("Qobuz token","present");
            }

            if(jsonurl!=null)
                Log.d("U",jsonurl);
            URL url= new URL(jsonurl);
            urlConnection=(HttpURLConnection)url.openConnection();
            urlConnection.setRequestProperty("X-User-Auth-Token",qobuztoken);
            urlConnection.setRequestProperty("X-App-Id",APPID);
            urlConnection.setRequestMethod("GET");
            int mCode=urlConnection.getResponseCode();
            msg=urlConnection.getResponseMessage();
            Log.d("NORMAL",""+mCode);
            Log.d("NORMAL MSG",msg);
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder total = new StringBuilder();
            String line = br.readLine();
            if (line != null) {
                total.append(line);
            }
            result=total.toString();
            if(result!=null)
                Log.d("Response",result);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Posts {"action":"playtrack","trackid":songid} to the device's qobuz.action endpoint and
     * returns its reply, or null if any exception is caught. The only caller is PlayPlause.
     */
    public String playPauseToggle(String songid){

        HttpURLConnection urlConnection=null;
        String result=null;
        try {
            URL url= new URL("http:/" + IP +":8989/api/"+mApi+"/qobuz.action");
            urlConnection=(HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            DataOutputStream dataOutputStream=new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("action","playtrack");
            jsonObject.put("trackid",songid);
            dataOutputStream.writeBytes(jsonObject.toString());
            dataOutputStream.close();
            dataOutputStream.flush();
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            try {
                StringBuilder total = new StringBuilder();
                String line = br.readLine();
                if (line != null) {
                    total.append(line);
                }
                result=total.toString();
                if(result!=null)
                    Log.d("result",result);
            }
            finally {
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

        return result;
    }
    /**
     * Uploads the whole current mContentList to the device as playlist id 1, encoded as UTF-8. It
     * returns the device's reply, or null if the URL is malformed or an IOException occurs. It
     * must run off the UI thread, which is why SaveTidalList calls it from doInBackground.
     */
    public String savePlayList(){
        Log.e("SAVELIST1","Called");

        String result = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http:/"+IP+":8989/api/"+mApi+"/qobuz.action");
            Log.d("URL",url.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            // createJsonList is built from the list size at this moment, so the uploaded order
            // matches the row order the tapped position refers to.
            writer.write(createJsonList(mContentList.size()));
            writer.flush();
            writer.close();
            Log.d("PLAYLIST SAVED",createJsonList(mContentList.size()));
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            try {
                StringBuilder total = new StringBuilder();
                String line = br.readLine();
                if (line != null) {
                    total.append(line);
                }
                result = total.toString();

            }
            finally {
                br.close();
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Builds the saveplaylist body from the first listsize entries of mContentList. For example,
     * with one track and listname "Chill" it gives
     * {"action":"saveplaylist","listid":1,"playlist":{"description":"Chill","tracklist":[{"trackid":..,"artist":..,"title":..,"image":..,"album":..}]}}.
     * It returns null if a JSONException occurs.
     */
    public String createJsonList(int listsize) {
        JSONObject mainobj = new JSONObject();
        JSONObject insobj = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            for (int i = 0; i < listsize; i++) {
                JSONObject ins = new JSONObject();
                ins.put("trackid",mContentList.get(i).tidalsongid);
                ins.put("artist",mContentList.get(i).tidalartist);
                ins.put("title",mContentList.get(i).tidalsongname);
                ins.put("image",mContentList.get(i).tidalimage);
                ins.put("album",mContentList.get(i).tidalalbum);
                jsonArray.put(ins);
            }

            // A missing playlist title is sent as the description "music".
            if (listname != null) {
                insobj.put("description", listname);
            } else
                insobj.put("description", "music");

            insobj.put("tracklist", jsonArray);

            mainobj.put("action", "saveplaylist");
            // This list id must match the "listid" that playList sends, or the device would be
            // asked to play a different list.
            mainobj.put("listid", 1);
            mainobj.put("playlist", insobj);

            return mainobj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    class PlayTidalList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The argument always comes from Integer.toString in playlistClickListenr, so it
            // parses back to the same 1-based position.
            return playList(Integer.parseInt(strings[0]));
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            if (s != null) {
                try {
                    JSONObject jres = new JSONObject(s);
                    String res = jres.getString("returncode");
                    if (res != null) {
                        if (res.equals("success")) {
                            // State is saved before finish(), so a later resume without extras can
                            // restore this playlist from preferences. The radio player's stored
                            // records are then wiped before the player screen opens.
                            saveData();
                            clearRadioRecords();
                            qobuzwasclicked=true;
                            Intent intent = new Intent(QobuzPlayListContent.this, FullscreenPlayer.class);
                            intent.putExtra("qobuz", "playing");
                            intent.putExtra("countrycode", countryCode);
                            intent.putExtra("imageclicked", imageClicked);
                            intent.putExtra("songclicked", songNameClicked);

                            startActivity(intent);
                            QobuzPlayListContent.this.finish();

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Sends {"action":"playplaylist","listid":1,"pos":mpos}, asking the device to play the list
     * just saved, starting at the 1-based position mpos (3 for the third row). It returns the
     * device's reply, or null if any exception is caught.
     */
    public String playList(int mpos) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http:/" + IP + ":8989/api/" + mApi + "/qobuz.action");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);


            // The body holds only an ASCII action name and two numbers, so writeBytes, which keeps
            // just the low byte of each char, sends it intact.
            DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "playplaylist");
            jsonObject.put("listid", 1);
            jsonObject.put("pos", mpos);

            dataOutputStream.writeBytes(jsonObject.toString());
            dataOutputStream.close();
            dataOutputStream.flush();
            Log.e("PlayLsit1", jsonObject.toString());

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            try {
                StringBuilder total = new StringBuilder();
                String line = br.readLine();
                if (line != null) {
                    total.append(line);
                }
                result = total.toString();

            } finally {
                br.close();
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result != null)
            Log.e("Playlist1 Result", result);
        return result;
    }
    /**
     * Removes every key in the PREF_RADIO_PLAYER preferences, and does so asynchronously through
     * apply().
     */
    public void clearRadioRecords(){

        SharedPreferences sharedPreferences=getSharedPreferences("PREF_RADIO_PLAYER",MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();

    }
    /**
     * Fetches the playlist JSON from the URL in its single argument, using getPlaylistContent off
     * the UI thread. It then parses the reply on the UI thread into mContentList and attaches a
     * new adapter.
     */
    class GetPlaylistContent extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Cleared before the background fetch starts, and the shown rows with it. The list is
            // refilled only in onPostExecute.
            mContentList.clear();
            // Notifying an existing adapter makes the rows disappear immediately instead of
            // showing items the cleared list no longer holds.
            if (playlistcontent.getAdapter() != null)
                playlistcontent.getAdapter().notifyDataSetChanged();

        }

        @Override
        protected String doInBackground(String... strings) {

            return getPlaylistContent(strings[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);

            JSONObject jsonObject;
            if (result != null) {
                Log.e("Result", result);
                // The raw reply is cached before parsing, so saveData persists it even when the
                // parse below throws. getCachedList would later hit the same exception.
                listcached = result;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.has("tracks")) {

                        jsonObject = jsonObject.getJSONObject("tracks");
                        if (jsonObject.has("items")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("items");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                TidalData mTidalData = new TidalData();
                                JSONObject track = jsonArray.getJSONObject(i);

                                mTidalData.tidalsongname = track.getString("title");

                                // As in getCachedList, a track missing "album" or its "title"
                                // aborts the loop. The list keeps the tracks parsed so far, but no
                                // adapter is attached.
                                JSONObject album = track.getJSONObject("album");
                                mTidalData.tidalalbum = album.getString("title");

                                if (album.has("artist"))
                                    mTidalData.tidalartist = album.getJSONObject("artist").getString("name");
                                else
                                    mTidalData.tidalartist = "";

                                if (album.has("image"))
                                    mTidalData.tidalimage = album.getJSONObject("image").getString("large");
                                else
                                    mTidalData.tidalimage = "null";

                                mTidalData.tidalsongid = track.getString("id");

                                mContentList.add(mTidalData);
                            }
                        }

                    }

                    // The list was cleared in onPreExecute, so it is empty here exactly when the
                    // reply contained no usable items.
                    if(mContentList.isEmpty())
                        emptylisttext.setVisibility(View.VISIBLE);


                    TidalPlayListAdapter mTidalPlayList = new TidalPlayListAdapter(QobuzPlayListContent.this, mContentList,"qobuz");
                    mTidalPlayList.setClickListener(QobuzPlayListContent.this);
                    playlistcontent.setAdapter(mTidalPlayList);
                    playlistcontent.setLayoutManager(new LinearLayoutManager(QobuzPlayListContent.this, LinearLayoutManager.VERTICAL, false));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps playPauseToggle so the playtrack request runs off the UI thread. The device's reply is
     * not inspected.
     */
    class PlayPlause extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            return playPauseToggle(strings[0]);

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

}
