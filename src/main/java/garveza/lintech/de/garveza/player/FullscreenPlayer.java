package garveza.lintech.de.garveza.player;
import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fullscreen player screen for one device. Most playback state is kept in static fields, so it
 * outlives this activity and is shared with any other instance. Background requests are added to
 * tasklist and remove themselves when they finish.
 */
public class FullscreenPlayer extends AppCompatActivity implements View.OnClickListener {
    int sendSize=1;
    ArrayList<String> dynamicTitlelist = new ArrayList<>();
    TextView songnametext;
    SeekBar fullscreenseekbar;
    ArrayList<String> apiList;
    ArrayList<String> Iplist,modelList;
    ProgressBar imageloader;
    LinearLayout imageloaderlayout;
    OrientationSettings orientationSettings;

    WindowManager windowManager;
    TextView garvezaName;
    private RemoteViews remoteViews;
    private Context context;
    boolean playing;
    public static final int CONNECTION_TIMOUT = 10000;
    public static final int READ_TIMEOUT = 15000;
    ArrayList<String> dialogList;
    String name;
    ImageButton dialogButton;
    int passedID =0;
    ImageButton playBtn;
    ImageButton stopBtn;
    ImageButton prevBtn;
    ImageButton nextBtn;
    ImageButton dragdown;
    public static boolean devicechanged = false;
    LinearLayout fullscreenimagelayout,dragLayout;
    TextView bitrate,audioquality = null,radionametext,currenttracktime,totaltracktime,tidalplaylistname;
    ImageView radioimge;

    int  TAG=1;
    static int listpos =1;
    static int internalstatpos,stationpos,nextpostored;
    static int listid = 0;

    static ArrayList<String> urlList=new ArrayList<>();
    static ArrayList<String>imagelist = new ArrayList<>();
    static int Volprogress;
    static boolean setimage =true;
    LinearLayout swipelayout;
    static String queryImage,imagefilename;
    static String queryStationName;
    static String queryUrl,queryRadioUrl = null, imagefound = null;
    static String playing_text;
    String now_Playing = "",nowplayingcheck="";
    static String mDeviceName,playing_image,musicImageChekc;
    String intentImage = null,queryRadioName = null;
    String Rad_Name =null,Song_Name=null, Station_Image,Stat_Url = null;
    static String mHost,mApi,mFirmware,mHardware,mPort;
    static boolean  nxtbtnpressed = false, prevbuttonpressed= false;
    ArrayList<String> playlistRadioName,playlistradioImage;
    static boolean languagechecked = false;
    private NotificationManager notManager;
    SharedPreferences radioPreferences;
    private int notification_ID;

    static boolean airlinoisstopped =false;
    Handler handler,timerhandler,animatehandler = null,poshandler = null,volumeHandler = null;
    Runnable runnable,timeerun,animaterunnable = null,postrunnable = null,volumeRunnable = null;
   static boolean voltrackingstarted =false;
    static boolean toUpnp = false;
   static boolean playerbtnclicked = false;
   static String tidalTrackId =null;
   static String tidalsongname =null;
   static boolean camefromtidal =false;
    static String sessionID =null;
    static String countryCode =null;
    static String trackidSaved =null;
     static String queryTrackId= null;
     static String tidalImageClicked =null;
    static String tidalsongclicked =null;
    static String tidalplaylist = null;
    static String  presentid = null;
   static boolean nextprevcalled =false;
    static boolean tidalplaying = false;
    static boolean radioplaying =  false;
    static boolean upnpplaying = false;
    static boolean qobuzplaying =false,camefromqobuz =false;
    private static AsyncTask task;
    static List<AsyncTask> tasklist = new ArrayList<>();
    int currentVolConfig = 0;
    int playlistpos = 0;
    String swipe = null;
    int timercounter = 0;
    int currenntminute = 0;
    int currentsecond = 0;
    String totaltidaltime = null;
    String currenttidaltime = null;
    int elaspedtidaltime = 0;
    int totaltidalprogress = 0;
    int totaltidalminute = 0;
    int totaltidalsecounds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_player);
        SharedPreferences  prefDeviceInfo = getSharedPreferences("PREF_DEV_INFO",getApplicationContext().MODE_PRIVATE);
        mHost = prefDeviceInfo.getString("IP",null);
        SharedPreferences prefDynamicApi = getSharedPreferences("PREF_DYNAMIC_API",getApplicationContext().MODE_PRIVATE);
        mApi  = prefDynamicApi.getString("API",null);

        // This can start before the seek bar is looked up. The result is delivered on the main
        // thread, which cannot happen until onCreate has returned, so fullscreenseekbar is
        // assigned by then.
        task =  new CurrentVol().execute();
        tasklist.add(task);
        fullscreenseekbar = findViewById(R.id.fullscreenseekbar);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        orientationSettings =  new OrientationSettings(this,windowManager);
        orientationSettings.setOrientation();
        //ask the user to turn on the wifi
        WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi hint screen is opened on top, but setup below still runs.
        if(!wifimanager.isWifiEnabled()){
            startActivity(new Intent(FullscreenPlayer.this,NoWifiActivity.class));
        }

        // A tag of 1 shows the play icon, any other value shows the pause icon. The click handler
        // compares the button tag with equals(1), so the tag must stay a boxed Integer.
        TAG = getPlayTag();
        imageloaderlayout = findViewById(R.id.imageloaderlayout);
        imageloaderlayout.setVisibility(View.GONE);
        imageloader = findViewById(R.id.imageloader);
        tidalplaylistname = findViewById(R.id.tidalplaylistname);
        tidalplaylistname.setVisibility(View.GONE);
        playBtn = (ImageButton)findViewById(R.id.fullscreenplaybutton);

//decide the icon on change
        if(TAG == 1){
            playBtn.setImageResource(R.mipmap.playmain);
        }else{
            playBtn.setImageResource(R.mipmap.pausemain);

        }
        playBtn.setTag(TAG);
        fullscreenimagelayout = findViewById(R.id.fullscreenimagelayout);
        currenttracktime = findViewById(R.id.currenttracktime);
        totaltracktime = findViewById(R.id.totaltracktime);
        stopBtn = (ImageButton)findViewById(R.id.fullscreenstopbutton);
        prevBtn = (ImageButton)findViewById(R.id.fullscreenpreviousbutton);
        nextBtn = (ImageButton)findViewById(R.id.fullscreennextButton);
        audioquality = findViewById(R.id.tidalaudioquality);
        audioquality.setVisibility(View.GONE);
        swipelayout = findViewById(R.id.swipelayout);
        bitrate = (TextView) findViewById(R.id.fullscreenbitrate);
        radionametext =(TextView)findViewById(R.id.fullscreenradioname);
        radioimge = (ImageView)findViewById(R.id.fullscreenradioimage);
        songnametext = findViewById(R.id.fullscreensongtitle);

        Intent intent = getIntent();
        if(intent != null){
            intentImage = intent.getStringExtra("IntentImage");

            // Defaults to 1 when the extra is absent, which falls into the listpos < 6 branch.
            listpos = intent.getIntExtra("listpos",1);
            stationpos = intent.getIntExtra("stationpos",0);
            imagefilename = intent.getStringExtra("imagefilename");
            String tidalclicked =intent.getStringExtra("tidal");
            String qobuzclicked = intent.getStringExtra("qobuz");
            sessionID = intent.getStringExtra("sessionid");
            countryCode = intent.getStringExtra("countrycode");
            tidalImageClicked = intent.getStringExtra("imageclicked");
            tidalsongclicked = intent.getStringExtra("songclicked");
           // If both the tidal and qobuz extras are present, TIDAL wins. Both services read the
           // title from the same "songclicked" extra.
           if(tidalclicked != null){
               tidalplaying =true;
               camefromtidal = true;
               radionametext.setText("TIDAL");
               radioimge.setImageResource(R.drawable.fullscreentidal);
               if(tidalsongclicked != null){
                   songnametext.setText(tidalsongclicked);
               }
           }else if(qobuzclicked != null){
               camefromqobuz = true;
               qobuzplaying = true;
               radionametext.setText("Qobuz");
               radioimge.setImageResource(R.drawable.qobuzlogo);
               if(tidalsongclicked != null){
                   songnametext.setText(tidalsongclicked);
               }
               camefromtidal = false;
               tidalplaying =false;
           }

            // Remembers the starting station position so later next/previous steps have a base.
            nextpostored = stationpos;
            Log.e("LIST POS FULLSCRE",""+listpos);
            if(listpos < 6) {
                toUpnp = false;
                prevBtn.setClickable(true);
                prevBtn.setEnabled(true);
                nextBtn.setClickable(true);
                nextBtn.setEnabled(true);
            }else if(listpos == 100){
                toUpnp = false;
            }else{
                toUpnp = true;
                prevBtn.setClickable(true);
                prevBtn.setEnabled(true);
                nextBtn.setClickable(true);
                nextBtn.setEnabled(true);
            }
        }

        playBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Stays true until the first poll runs, three seconds after the click.
               playerbtnclicked = true;
               // Stops the earlier polling loop so each click leaves only one loop running.
               if(handler !=  null){
                   handler.removeCallbacks(runnable);
                   handler =  null;
                   runnable =  null;
               }
               // The icon and tag flip right away, before the device answers the toggle. If the
               // request fails, the icon no longer matches the device.
               if( playBtn.getTag().equals(1)) {
                   songnametext.setText("");
                   new PlayPlause().execute();
                   playBtn.setImageResource(R.mipmap.pausemain);
                   TAG =2;
                   playBtn.setTag(TAG);
                   // Saved so the next opening of this screen shows the same icon.
                   savePlayTag(TAG);

                } else {
                   new PlayPlause().execute();
                   playBtn.setImageResource(R.mipmap.playmain);
                   TAG =1;
                   playBtn.setTag(TAG);
                   savePlayTag(TAG);
               }
               handler = new Handler();
               runnable = new Runnable() {
                   public void run() {
                       playerbtnclicked =false;
                       task = new QuerySong().execute();
                       tasklist.add(task);
                           // With no track id, station info is refreshed only for listid 1 to 9 or
                           // 100, and only once a station name is known.
                           if (queryTrackId == null) {
                           if ((listid != 0 && listid < 10)  || listid == 100) {
                               Log.d("LIST ID", "" + listid);
                               if (queryStationName != null) {
                                    task = new Result().execute(queryStationName);
                                   tasklist.add(task);
                               }
                           }
                       }else{
                               // Only records the newest track id. Nothing else depends on this
                               // comparison.
                               if(trackidSaved == null || !queryTrackId.equals(trackidSaved)) {
                                   trackidSaved = queryTrackId;
                               }
                       }
                       // The runnable reschedules itself every five seconds. The loop ends only
                       // when a later click removes it.
                       handler.postDelayed(runnable, 5000);
                   }
               };
               // The first poll waits three seconds so the device can apply the toggle first.
               handler.postDelayed(runnable, 3000);
           }

        });
        stopBtn.setOnClickListener(this);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        swipelayout.setOnTouchListener(new OnSwipeTouchListener(FullscreenPlayer.this){
            // Swiping right means previous and swiping left means next. Both clear the station
            // name, image and saved track ids so the next query redraws everything.
            public void onSwipeRight(){
                super.onSwipeRight();
                imagefound = null;
                queryStationName = null;
                prevbuttonpressed = true;
                bitrate.setText("");
                songnametext.setText("");
                // The TIDAL logo is restored only if a track id had been saved. The Qobuz logo is
                // always restored while Qobuz plays.
                if(trackidSaved != null && tidalplaying) {
                    trackidSaved = null;
                    tidalTrackId =null;
                    radioimge.setImageResource(R.drawable.fullscreentidal);
                    radionametext.setText("TIDAL");
                }
                if(qobuzplaying) {
                    trackidSaved = null;
                    tidalTrackId = null;
                    radioimge.setImageResource(R.drawable.qobuzlogo);
                }
                new Previous().execute();
            }
            public void onSwipeLeft(){
                super.onSwipeLeft();
                imagefound = null;
                queryStationName = null;
                nxtbtnpressed = true;
                bitrate.setText("");
                songnametext.setText("");
                if(trackidSaved != null && tidalplaying) {
                    trackidSaved = null;
                    tidalTrackId =null;

                    radioimge.setImageResource(R.drawable.fullscreentidal);
                    radionametext.setText("TIDAL");
                }
                if(qobuzplaying) {
                    trackidSaved = null;
                    tidalTrackId = null;
                    radioimge.setImageResource(R.drawable.qobuzlogo);
                }
                new Next().execute();

            }
        });
        // Copies the lists so later changes here do not touch the returned lists.
        dialogList = new ArrayList<>(getGarvezaDeviceList());
        Iplist = new ArrayList<>(getDeviceIPList());
        apiList = new ArrayList<>(getGarvezaAPIList());
        modelList = new ArrayList<>(getGarveZaModelList());
        name = prefDeviceInfo.getString("DEVICENAME",null);
        garvezaName = (TextView) findViewById(R.id.fullscreenairlionname);
        dialogButton = (ImageButton) findViewById(R.id.airlinolistdialog);
        dialogButton.setVisibility(View.GONE);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        garvezaName.setText(name);

        //implementing the volume seekbar change
        fullscreenseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires when CurrentVol sets the progress from code. Volprogress therefore
                // always holds the last shown value.
                Volprogress= progress;
                Log.d("ONPROGRESS CHANGED","CAlled");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops volume polling while the user drags, so a device reply cannot move the
                // thumb.
                voltrackingstarted = true;
                Log.d("START TRACKING","CAlled");
                  if (volumeHandler!= null) {
                    volumeHandler.removeCallbacks(volumeRunnable);
                    volumeHandler = null;
                    volumeRunnable = null;
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("STOP TRACKING","CAlled");
                // Sends the value the thumb was released at.
                new SetVolConfig().execute(String.valueOf(Volprogress));
                volumeHandler = new Handler();
                volumeRunnable = new Runnable() {
                    public void run() {
                        // The flag stays true until this first poll, six seconds after release.
                        // Replies that arrive in between cannot overwrite the value just sent.
                        voltrackingstarted = false;
                        Log.d("Handler ","CAlled");
                        task = new CurrentVol().execute();
                        tasklist.add(task);
                        if(volumeHandler != null) {
                            volumeHandler.postDelayed(volumeRunnable, 6000);
                        }
                    }
                };
                // The first poll waits six seconds so the device can apply the new volume.
                volumeHandler.postDelayed(volumeRunnable, 6000);
            }
        });
    }

    /**
     * Reads the device volume and shows it on the seek bar, unless the user is dragging. A null
     * reply is ignored. A reply without an integer "volume" is logged and ignored.
     */
    class CurrentVol extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... strings) {
            String volume = getVoulumeConfig();
            return  volume;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Finished tasks drop out of tasklist, so the list only holds tasks that are still
            // running.
            if(tasklist.contains(this)) {
                tasklist.remove(this);
            }
            if(s != null){
                try {
                    Log.d("VOLUME GOT",s);
                    JSONObject jsonObject = new JSONObject(s);
                    currentVolConfig =  jsonObject.getInt("volume");
                    if(!voltrackingstarted){
                        fullscreenseekbar.setProgress(currentVolConfig);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class  SetVolConfig extends AsyncTask<String, String,String>{
        @Override
        protected String doInBackground(String... strings) {
            // Needs exactly one argument, the volume as a decimal string, for example "35".
            // Calling it with no argument throws ArrayIndexOutOfBoundsException.
            String response = setVolConfig(strings[0]);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Sends one toggle request. The reply is not checked, and the icon was already switched by the
     * click handler.
     */
    class  PlayPlause extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... strings) {
           String response = playPauseToggle();
         return  response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
    /**
     * Skips to the previous item. Only a reply with returncode "success" clears the track ids and
     * queries the new item. Other replies, and null, change nothing. A missing returncode throws
     * JSONException, which is only logged.
     */
    class  Previous extends AsyncTask<String, String,String >{
        @Override
        protected String doInBackground(String... strings) {
            String response = prevSong();
            return response;
             }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                   String val = jsonObject.getString("returncode");
                   if(val !=  null && val.equals("success")){
                       trackidSaved = null;
                       tidalTrackId =null;
                       new NextPrevQuery().execute();
                   }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Skips to the next item. It handles the reply the same way as Previous.
     */
    class  Next extends AsyncTask<String, String,String >{
        @Override
        protected String doInBackground(String... strings) {
            String response = nextSong();
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String val = jsonObject.getString("returncode");
                    if(val !=  null && val.equals("success")){
                        trackidSaved = null;
                        tidalTrackId =null;
                        new NextPrevQuery().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
