package garveza.lintech.de.garveza.player;
import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.ConnectionGarveza;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.qobuz.QobuzPlayListContent;
import garveza.lintech.de.garveza.tidal.TidalPlaylistContent;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class FullscreenPlayer extends AppCompatActivity implements View.OnClickListener
     {


    Handler handler;
    Runnable runnable;
    String Rad_Name = null;
    String Song_Name = null;
    String Station_Image = null;
    String Stat_Url = null;
    String intentImage = null;
    /**
     * Holds the play-button state, not a log tag. Stop stores 1 together with the play icon and
     * persists it through savePlayTag.
     */
    int TAG = 1;
    int sendSize = 1;

    SharedPreferences radioPreferences;
    TextView radionametext ;
    TextView songnametext;
    TextView bitrate;
    TextView garvezaName;
    ImageView  radioimge  ;
    ArrayList<String> playlistRadioName;
    ArrayList<String> playlistradioImage;
    ArrayList<String> Iplist;
    ArrayList<String> apiList;
    ArrayList<String> dialogList;
    ArrayList<String> modelList;
    static String queryStationName;

    Handler timerhandler;
    Runnable timeerun;
    Handler volumeHandler = null;
    Runnable volumeRunnable = null;
    Handler poshandler = null;
    Runnable postrunnable = null;


    static String mApi;
    static String mHost;
    static int listpos = 1;
    static int stationpos;
    static int listid = 0;
    static String imagefilename;
    public static boolean devicechanged = false;
    static boolean nxtbtnpressed = false;
    static boolean prevbuttonpressed = false;
    static boolean airlinoisstopped = false;
    static boolean voltrackingstarted = false;

    static boolean toUpnp = false;

    static String sessionID = null;
    static String countryCode = null;
    static String trackidSaved = null;
    static String tidalTrackId = null;
    static String tidalsongname = null;
    static String tidalsongclicked = null;
    static boolean tidalplaying = false;
    static boolean qobuzplaying = false;
    static String tidalImageClicked = null;
    static String queryTrackId = null;
    static boolean camefromtidal = false;
    static boolean camefromqobuz = false;

    static String queryImage;
    static String imagefound = null;

    private static AsyncTask task;
    static List<AsyncTask> tasklist = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        imagefound = null;
        queryStationName = null;
        radioPreferences = getSharedPreferences("PREF_RADIO_PLAYER",Context.MODE_PRIVATE);
        Rad_Name = radioPreferences.getString("RADIO_NAME" ,null);
        Song_Name = radioPreferences.getString("SONG_NAME" ,null);
        Station_Image = radioPreferences.getString("STATION_IMAGE" ,null);
        Stat_Url = radioPreferences.getString("STATION_URL" ,null);
        if(Station_Image != null ){
            Log.d( "StationImage OnCreate",Station_Image);
        // This fixed icon URL is handled like a missing image: the default drawable is shown, but
        // queryImage still gets that same URL. A stopped player or UPnP output also shows the
        // default.
        if(!Station_Image.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")
             && !airlinoisstopped  && !toUpnp ) {
            Picasso.get().load(Station_Image).placeholder(R.drawable.musicnewbig) .error(R.drawable.musicnewbig).into(radioimge);
           queryImage = Station_Image;
        }
        else { radioimge.setImageResource(R.drawable.musicnewbig);
            queryImage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png"; }
        }else {
            if(intentImage != null && !intentImage.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")
                    && !airlinoisstopped  && !toUpnp){
                Picasso.get().load(intentImage).placeholder(R.drawable.musicnewbig).error(R.drawable.musicnewbig).into(radioimge);
                queryImage = intentImage;
            }
            else {
                radioimge.setImageResource(R.drawable.musicnewbig);
                queryImage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";}
        }

        if(listpos > 5)
        radioimge.setImageResource(R.drawable.musicnewbig);
        // Later calls win, so the image shown follows this precedence: Qobuz logo over TIDAL logo
        // over the default for listpos above 5 over the station image. The intent extras read
        // below can replace it again.
        if(TidalPlaylistContent.tidalwasclicked){
            radioimge.setImageResource(R.drawable.fullscreentidal);}

            if(QobuzPlayListContent.qobuzwasclicked){
                radioimge.setImageResource(R.drawable.qobuzlogo);}

            Intent intent = getIntent();
        if(intent != null) {
            intentImage = intent.getStringExtra("IntentImage");
            // With no extra, listpos falls back to 1 and stationpos to 0. Because these fields are
            // static, the values survive into later instances of the activity.
            listpos = intent.getIntExtra("listpos" ,1);
            stationpos = intent.getIntExtra("stationpos" ,0);
            imagefilename  = intent.getStringExtra("imagefilename");
            String istidal = intent.getStringExtra("tidal");
            String isqobuz = intent.getStringExtra("qobuz");
            sessionID = intent.getStringExtra("sessionid");
            countryCode = intent.getStringExtra("countrycode");
            tidalImageClicked = intent.getStringExtra("imageclicked");
            tidalsongclicked = intent.getStringExtra("songclicked");
            // If both the "tidal" and "qobuz" extras are present, TIDAL wins. Only the presence of
            // an extra counts, not its value.
            if(istidal != null){
                tidalplaying = true;
                camefromtidal = true;
                camefromqobuz = false;
                qobuzplaying = false;
                radionametext.setText("TIDAL");
                radioimge.setImageResource(R.drawable.fullscreentidal);
                if(tidalsongclicked != null)
                songnametext.setText(tidalsongclicked);

            }
            else if(isqobuz != null){
                camefromqobuz = true;
                qobuzplaying = true;
                radionametext.setText("Qobuz");
                radioimge.setImageResource(R.drawable.qobuzlogo);
                if(tidalsongclicked != null)
                    songnametext.setText(tidalsongclicked);
                camefromtidal = false;
                tidalplaying = false;

            }
            else{
                camefromtidal = false;
                camefromqobuz = false;
            }

        }else{
            camefromtidal = false;
            camefromqobuz = false;
        }
       // Tasks are recorded from here on so that clearTasks in onStop can reach them.
       tasklist.clear();

        tidalTrackId = null;
        prevbuttonpressed = false;
        nxtbtnpressed = false;
        voltrackingstarted = false;
            TAG = getPlayTag();

        // The image list is loaded only off list 1 and only when a file name was passed. Otherwise
        // playlistradioImage keeps whatever it held before.
        if(listpos != 1 && imagefilename != null) {
            playlistradioImage = new ArrayList<>(getImageList(imagefilename));
        }
        playlistRadioName = new ArrayList<>(getTitleList());
        handler =  new Handler();
        runnable =  new Runnable() {
            @Override
            public void run() {
                task = new FullscreenPlayer.QuerySong().execute();
                tasklist.add(task);
                if(queryTrackId == null)
                    if(listid !=0 && listid < 10 ||listid == 100 ) {
                        Log.d("LIST ID", "" + listid);
                        if (queryStationName != null) {
                            task = new FullscreenPlayer.Result().execute(queryStationName);
                            tasklist.add(task);
                        }
                    }
                // onStop nulls handler, so a run already in progress when the activity stops does
                // not schedule itself again. The loop polls every 5 s after a first delay of 1 s.
                if(handler != null)
                    handler.postDelayed(runnable,5000);
            }
        };
        handler.postDelayed(runnable,1000);

        volumeHandler = new Handler();
        volumeRunnable = new Runnable() {
            @Override
            public void run() {
                task = new FullscreenPlayer.CurrentVol().execute();
                tasklist.add(task);
                // Same stop rule as the song poll: once onStop clears volumeHandler and
                // volumeRunnable, the volume poll stops rescheduling itself.
                if(volumeHandler != null)
                    if(volumeRunnable != null) {
                        volumeHandler.postDelayed(volumeRunnable, 5000);


                    }
            }
        };
        volumeHandler.postDelayed(volumeRunnable,1000);

    }

    @Override
    protected void onStop() {
        super.onStop();
        clearTasks();
            saveListPosition();
            swipeDialogShown();
        if(timerhandler != null)
            timerhandler.removeCallbacks(timeerun);

        if(handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }

        if(volumeHandler != null){
            volumeHandler.removeCallbacks(volumeRunnable);
            volumeHandler = null;
            volumeRunnable = null;
        }
        if(poshandler != null)
            poshandler.removeCallbacks(postrunnable);

        // The TIDAL session and track state is static, so it is cleared here. Otherwise the next
        // instance would start with a stale session or track.
        tidalplaying = false;
        tidalTrackId = null;
        tidalsongname = null;
        sessionID = null;
        countryCode = null;
        trackidSaved = null;
        queryTrackId = null;
    }


    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.fullscreenpreviousbutton)
        {
            // Clearing the shown text and query state lets the next poll fill in the new track's
            // details.
            imagefound = null;
            queryStationName = null;
            bitrate.setText("");
            songnametext.setText("");
            prevbuttonpressed = true;
            // TIDAL track state is cleared only when a saved track id exists and TIDAL is playing.
            // Qobuz state is cleared whenever Qobuz is playing.
            if(trackidSaved != null) {
                if (tidalplaying) {
                    trackidSaved = null;
                    tidalTrackId = null;
                    radioimge.setImageResource(R.drawable.fullscreentidal);
                    radionametext.setText("TIDAL");
                }
            }
            if(qobuzplaying){
                trackidSaved = null;
                tidalTrackId = null;
                radioimge.setImageResource(R.drawable.qobuzlogo);

            }
            new FullscreenPlayer.Previous().execute();}
        if(view.getId() == R.id.fullscreennextButton)
        {
            imagefound = null;
            queryStationName = null;
            bitrate.setText("");
            songnametext.setText("");
            nxtbtnpressed = true;
            if(trackidSaved != null) {
                if (tidalplaying) {
                    trackidSaved = null;
                    tidalTrackId = null;
                    radioimge.setImageResource(R.drawable.fullscreentidal);
                    radionametext.setText("TIDAL");
                }
            }
            if(qobuzplaying){
                trackidSaved = null;
                tidalTrackId = null;
                radioimge.setImageResource(R.drawable.qobuzlogo);

            }

            new FullscreenPlayer.Next().execute();}
        if(view.getId() == R.id.fullscreenstopbutton)
        {
        new FullscreenPlayer.Stop().execute();}
    }

    class Next extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            return nextSong() ;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("returncode");
                    // Only a "success" returncode clears the track ids and re-queries the
                    // now-playing info. A missing key throws JSONException, which is logged, and
                    // nothing changes.
                    if(status != null && status.equals("success")) {
                        trackidSaved = null;
                        tidalTrackId = null;
                        new FullscreenPlayer.NextPrevQuery().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class Previous extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... strings) {
            return prevSong();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("returncode");
                    if(status != null && status.equals("success")) {
                        trackidSaved = null;
                        tidalTrackId = null;
                        new FullscreenPlayer.NextPrevQuery().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    class Stop extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... strings) {
            return stopSong();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("returncode");
                    // Only a successful stop resets the button to play. On failure the button
                    // keeps its current state.
                    if(status != null && status.equals("success")) {
                       playBtn.setImageResource(R.mipmap.playmain);
                        TAG = 1;
                        playBtn.setTag(TAG);
                        savePlayTag(TAG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void  openGarveZaDialog(View view){
        onCreateDialog().show();

    }


    /**
     * Posts {"action":"getmastervol"} to sound.action. Returns the reply body with its lines
     * joined without separators, or null if the request or the JSON fails.
     */
    public String getVoulumeConfig() {
        HttpURLConnection client = new ConnectionGarveza(this).startNormalConnection(mHost,mApi, "sound.action");
        String result = null;
        try {
            DataOutputStream data = new DataOutputStream(client.getOutputStream());
            JSONObject object = new JSONObject();
            object.put("action", "getmastervol");
            data.writeBytes(object.toString());
            data.flush();
            data.close();

            StringBuilder response = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            try {
                String line = " ";
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                result = response.toString();
            } finally {
                in.close();
                client.disconnect();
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

    class CurrentVol extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... strings) {

            return getVoulumeConfig();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Each finished poll removes itself, so tasklist holds only volume tasks still
            // running.
            if(tasklist.contains(this))
                tasklist.remove(this);

                if(s != null){
                    try {

                        Log.d("VOLUME GOT",s);
                        JSONObject jsonObject = new JSONObject(s);
                        // getInt throws if "volume" is missing or not numeric. The exception is
                        // caught and logged, and both the seek bar and currentVolConfig keep their
                        // old values.
                        currentVolConfig = jsonObject.getInt("volume");
                        // While the user drags the seek bar (voltrackingstarted), the polled
                        // volume is not written back to it, so the thumb does not jump under the
                        // finger.
                        if(!voltrackingstarted)
                        fullscreenseekbar.setProgress(currentVolConfig);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
    }

    /**
     * Posts {"action":"setmastervol","volume":n} and returns the raw reply, or null on failure.
     */
    public String setVolConfig(String  vol) {
        // vol must be a decimal integer string. This parse runs outside the try, so a bad value
        // throws NumberFormatException to the caller.
        int volume = Integer.parseInt(vol);
        HttpURLConnection client = new ConnectionGarveza(this).startNormalConnection(mHost,mApi, "sound.action");
        String  result = null;
        try {
            DataOutputStream data = new DataOutputStream(client.getOutputStream());
            JSONObject object = new JSONObject();
            object.put("action","setmastervol");
            object.put("volume",volume);

            data.writeBytes(object.toString());
            Log.d("VOLUME SET",object.toString());
            data.flush();
            data.close();

            StringBuilder response = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            try {
                String line = " ";
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                result = response.toString();
            } finally {
                in.close();
                client.disconnect();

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

     ArrayList <String> dynamicTitlelist = new ArrayList<>();

    public Dialog onCreateDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,R.style.ProgressDialog2);

        View dialogView = getLayoutInflater().inflate(R.layout.customname_dialog_list,null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(getString(R.string.ConnectWith));
        ListView garvezaNameListView = (ListView) dialogView.findViewById(R.id.dialognamelist);

        ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,dialogList);
        garvezaNameListView.setAdapter(dialogAdapter);

        final AlertDialog dialog = dialogBuilder.create();

        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                devicechanged = true;
                sendSize = 1;
                // The dynamic title list is rebuilt from its two fixed entries for the newly
                // chosen device.
                dynamicTitlelist.clear();
                dynamicTitlelist.add(0,getResources().getString(R.string.list0));
                dynamicTitlelist.add(1,getResources().getString(R.string.Local));

                if(!Iplist.get(position).startsWith("/")){
                    mHost = "/" +  Iplist.get(position);
                }
                else {
                    mHost = Iplist.get(position);
                }
                // position indexes Iplist, apiList, modelList and dialogList alike. All four must
                // hold the same devices in the same order.
                mApi =  apiList.get(position);
                new FullscreenPlayer.Deviceinfo().execute(mHost,mApi);

                saveAPI(mApi);
               saveModel(modelList.get(position));
                ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // The device list count is requested only while a network is connected. Otherwise
                // the no-wifi screen opens, and the name below is still updated.
                if(networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                    getGarvezaListCount(mHost, mApi);

                }
                else {
                    Intent intent = new Intent(FullscreenPlayer.this, NoWifiActivity.class);
                    startActivity(intent);
                }

                garvezaName.setText(dialogList.get(position));

                dialog.dismiss();


            }
        };
            garvezaNameListView.setOnItemClickListener(clickListener);

        return  dialog;
    }

    public void saveAPI(String api){
        SharedPreferences configPreferences = getSharedPreferences("PREF_DYNAMIC_API" ,Context.MODE_PRIVATE);
        SharedPreferences.Editor config_editor = configPreferences.edit();
        config_editor.putString("API",api);
        config_editor.apply();
    }

    public void saveModel(String model){
        if(model != null)
            Log.d("MODEl SAVED",model);
        SharedPreferences configPreferences = getSharedPreferences("PREF_DYNAMIC_MODEL" ,Context.MODE_PRIVATE);
        SharedPreferences.Editor config_editor = configPreferences.edit();
        // A null model removes the key, because putString with null acts like remove. apply()
        // writes in the background.
        config_editor.putString("MODEL",model);
        config_editor.apply();
    }


}
