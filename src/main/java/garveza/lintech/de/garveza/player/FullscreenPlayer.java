/*
 * Runs a full-screen remote player for a networked audio device. Button taps, swipes and seek-bar
 * drags become JSON POST requests that AsyncTask classes send on background threads, and each
 * reply updates the screen on the UI thread. Two Handler loops started in onResume poll the
 * device: QuerySong reads playback status and CurrentVol reads the master volume. A radio status
 * starts SetImage, which finds the stream in the device's station lists, and then Result, which
 * searches a radio directory for now-playing text and a picture. A track status is matched by its
 * id against a playlist that GetTidalPlaylist fetches, and it starts a once-a-second elapsed-time
 * ticker. Host, API version, lists and track ids live in static fields shared by the tasks, the
 * loops and later instances; onStop cancels the tracked tasks and stops the loops.
 */
package garveza.lintech.de.garveza.player;
import garveza.lintech.de.garveza.MainActivity;
import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
import garveza.lintech.de.garveza.apis.ConnectionGarveza;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;
import garveza.lintech.de.garveza.qobuz.QobuzPlayListContent;
import garveza.lintech.de.garveza.tidal.TidalPlaylistContent;
import garveza.lintech.de.garveza.upnp.UpnpPlaylistContent;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.squareup.picasso.Picasso;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fullscreen player screen for one device. Most playback state is kept in static fields, so it
 * outlives this activity and is shared with any other instance. Background requests are added to
 * tasklist and remove themselves when they finish.
 *
 * Full-screen player screen. It sends control requests to the device over HTTP and keeps player
 * state in SharedPreferences and private list files. The device fields are static, so every
 * instance of this activity shares them.
 *
 * Player state below is static, so it is shared by every instance of this activity and survives
 * the activity being recreated.
 *
 * Player screen. Station state is kept in static fields shared by instances and by the background
 * tasks below.
 *
 * Full-screen player screen. Many fields are static, so their values are shared by all instances
 * and outlive any single activity while the process runs.
 */
public class FullscreenPlayer extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set back to 1 whenever another device is picked in the chooser dialog.
     */
    int sendSize=1;
    /**
     * Titles of the chosen device's lists. The chooser resets it to two localized entries,
     * GetListCount appends one description or numeric id per list it queries, and
     * saveDynamicTitleList writes it to DynamicTitleList.txt.
     */
    ArrayList<String> dynamicTitlelist = new ArrayList<>();
    TextView songnametext;
    SeekBar fullscreenseekbar;
    /**
     * Filled in onCreate from GarvezaAPIList.txt. Entry i belongs to the same device as entry i of
     * Iplist, modelList and dialogList, because the chooser reads all four with one position.
     */
    ArrayList<String> apiList;
    /**
     * Read from IPFoundList.txt and ModelFoundList.txt. They must be at least as long as
     * dialogList, or a tap on a later chooser row throws IndexOutOfBoundsException.
     */
    ArrayList<String> Iplist,modelList;
    /**
     * Also serves as the track progress bar: the status handler sets its max to the track length
     * in seconds, and the ticker advances it once a second.
     */
    ProgressBar imageloader;
    LinearLayout imageloaderlayout;
    OrientationSettings orientationSettings;

    WindowManager windowManager;
    TextView garvezaName;
    private RemoteViews remoteViews;
    private Context context;
    /**
     * QuerySong sets this true for states 2 and 3 and false for state 1. Result applies a
     * directory entry only while it is true.
     */
    boolean playing;
    public static final int CONNECTION_TIMOUT = 10000;
    public static final int READ_TIMEOUT = 15000;
    /**
     * Device names shown in the chooser, in the same order as Iplist, apiList and modelList.
     */
    ArrayList<String> dialogList;
    String name;
    ImageButton dialogButton;
    /**
     * Written by GetListCount.doInBackground and read back in its onPostExecute. It is an instance
     * field, so overlapping GetListCount tasks on this activity share one value.
     */
    int passedID =0;
    ImageButton playBtn;
    ImageButton stopBtn;
    ImageButton prevBtn;
    ImageButton nextBtn;
    ImageButton dragdown;
    /**
     * Set when a device is picked in the chooser. While it is true, savePositionfeomAz stores 1
     * whatever position it is given.
     */
    public static boolean devicechanged = false;
    LinearLayout fullscreenimagelayout,dragLayout;
    TextView bitrate,audioquality = null,radionametext,currenttracktime,totaltracktime,tidalplaylistname;
    ImageView radioimge;

    /**
     * Holds the play-button state, not a log tag. Stop stores 1 together with the play icon and
     * persists it through savePlayTag.
     * Mirrors the play button's tag: 2 for state 2, where the pause icon is set, and 1 otherwise.
     * The same value goes to savePlayTag.
     */
    int  TAG=1;
    /**
     * Taken from the launching intent's listpos extra, default 1. Values below 6, and 100, mean a
     * station list. Any other value turns on toUpnp, which hides station images and makes back go
     * to the UPnP list.
     */
    static int listpos =1;
    /**
     * stationpos is the intent's stationpos extra, default 0, and onCreate copies it into
     * nextpostored.
     */
    static int internalstatpos,stationpos,nextpostored;
    /**
     * Device list holding the current stream. QuerySong sets it from the status listid (1 when
     * absent) or to 0 for track sources, NextPrevQuery sets -1 for tracks, and SetImage overwrites
     * it with the list it searches. The poll loops start Result only when it is nonzero and below
     * 10, or exactly 100.
     */
    static int listid = 0;

    /**
     * These static fields are shared by every instance of the player and keep their values while
     * the process lives, even when the activity is recreated.
     * urlList and imagelist are filled in step, so the same index in both refers to one station.
     * They hold the station list that was fetched last.
     */
    static ArrayList<String> urlList=new ArrayList<>();
    static ArrayList<String>imagelist = new ArrayList<>();
    /**
     * Last seek-bar position. onStopTrackingTouch sends it as the new master volume.
     */
    static int Volprogress;
    /**
     * Result loads a directory picture into the station image only while this is true.
     */
    static boolean setimage =true;
    LinearLayout swipelayout;
    /**
     * queryImage is the picture Result saves when it loads none of its own. onResume sets it from
     * the saved or intent image, falling back to the fixed default image URL. imagefilename names
     * the private file that getImageList reads.
     */
    static String queryImage,imagefilename;
    /**
     * Search words built at the end of QuerySong.onPostExecute from queryRadioName, then passed to
     * Result. Skips, stop state, errors and track sources clear it, so no directory search runs
     * for them.
     */
    static String queryStationName;
    /**
     * queryUrl is the stream URL from the last radio status, saved as STATION_URL. queryRadioUrl
     * is the old-API station URL. imagefound is the list image matched for the stream, cleared
     * before every skip and on each resume.
     */
    static String queryUrl,queryRadioUrl = null, imagefound = null;
    /**
     * Now-playing text of the directory entry Result applied, or null when that entry had none.
     */
    static String playing_text;
    /**
     * now_Playing is the device's own now_playing text. nowplayingcheck is a copy that Result
     * shows when no directory entry matches; QuerySong empties it again once it equals
     * now_Playing.
     */
    String now_Playing = "",nowplayingcheck="";
    /**
     * musicImageChekc holds the station name from the last status; Result checks whether it ends
     * in a dot. mDeviceName is filled by Deviceinfo and stored by saveDeviceInfo.
     */
    static String mDeviceName,playing_image,musicImageChekc;
    String intentImage = null,queryRadioName = null;
    String Rad_Name =null,Song_Name=null, Station_Image,Stat_Url = null;
    /**
     * Used as the host part of every device URL. Its format has to fit the "http:/" prefix used in
     * playInGarveza.
     */
    static String mHost,mApi,mFirmware,mHardware,mPort;
    /**
     * Set by the skip buttons and swipes. A matched playlist track, a stop state and onResume
     * clear them again.
     */
    static boolean  nxtbtnpressed = false, prevbuttonpressed= false;
    ArrayList<String> playlistRadioName,playlistradioImage;
    /**
     * QuerySong sets this back to false after every reply.
     */
    static boolean languagechecked = false;
    private NotificationManager notManager;
    SharedPreferences radioPreferences;
    private int notification_ID;

    /**
     * True after a poll reports state 1. onResume then shows the bundled default picture instead
     * of the saved station image.
     */
    static boolean airlinoisstopped =false;
    /**
     * handler and runnable drive the status poll, timerhandler and timeerun the elapsed-time
     * ticker, volumeHandler and volumeRunnable the volume poll. Some runnables repost only while
     * their handler field is non-null, so nulling the field ends those loops.
     */
    Handler handler,timerhandler,animatehandler = null,poshandler = null,volumeHandler = null;
    Runnable runnable,timeerun,animaterunnable = null,postrunnable = null,volumeRunnable = null;
   /**
    * True from the start of a seek-bar drag until the first volume poll that follows its end.
    */
   static boolean voltrackingstarted =false;
    /**
     * True when the intent's listpos is neither below 6 nor 100. It blocks station images, makes
     * back return to UpnpPlaylistContent and, on state 1, stops the status poll.
     */
    static boolean toUpnp = false;
   /**
    * Set by a play-button tap and cleared by the first poll of the restarted loop. While it is
    * set, QuerySong updates the tag but not the icon.
    */
   static boolean playerbtnclicked = false;
   /**
    * Id of the track already handled. When a reply reports the same id, the playlist lookup is
    * skipped.
    */
   static String tidalTrackId =null;
   static String tidalsongname =null;
   /**
    * camefromtidal and camefromqobuz pick the screen that back returns to; onResume sets them from
    * the intent extras each time.
    */
   static boolean camefromtidal =false;
    /**
     * sessionID and countryCode come from the intent and are cleared in onStop.
     */
    static String sessionID =null;
    static String countryCode =null;
    /**
     * Track id that setTidalData, GetTidalPlaylist and SearchTidalTrack look for in their lists.
     */
    static String trackidSaved =null;
     /**
      * Id from the newest track reply. The poll loops start a directory search only while it is
      * null.
      */
     static String queryTrackId= null;
     static String tidalImageClicked =null;
    static String tidalsongclicked =null;
    /**
     * Cached playlist reply. setTidalData tries it first, and a new GetTidalPlaylist request goes
     * out only when no track in it matches.
     */
    static String tidalplaylist = null;
    /**
     * Preset id cut from the matched station image URL by setImageMethod. Result uses it to choose
     * its directory entry.
     */
    static String  presentid = null;
   /**
    * Set by NextPrevQuery, so the next setImageMethod call loads and saves the station picture
    * once and then clears it.
    */
   static boolean nextprevcalled =false;
    /**
     * Which source the last reply reported. These flags switch the header logo, the playlist
     * endpoint and whether Result may load pictures.
     */
    static boolean tidalplaying = false;
    static boolean radioplaying =  false;
    static boolean upnpplaying = false;
    static boolean qobuzplaying =false,camefromqobuz =false;
    /**
     * Most recent task started. AsyncTask.execute runs tasks one at a time on a shared serial
     * executor, so one slow request delays every poll queued behind it.
     */
    private static AsyncTask task;
    /**
     * Static fields outlive one activity instance, so their values carry over when the screen is
     * recreated.
     * Running tasks; a finished Result removes itself.
     */
    static List<AsyncTask> tasklist = new ArrayList<>();
    /**
     * Last volume the device reported, set by CurrentVol.
     */
    int currentVolConfig = 0;
    /**
     * Saved under LISTPOS by saveListPosition in every onStop.
     */
    int playlistpos = 0;
    String swipe = null;
    /**
     * Ticker state: current minute and second, total minute and second and total seconds, plus the
     * formatted total and current strings the ticker compares each second.
     */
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
        // Host and API version come from prefs written when a device was chosen. They must be set
        // before the first CurrentVol task, which reads them on its background thread.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_player);
        SharedPreferences  prefDeviceInfo = getSharedPreferences("PREF_DEV_INFO",getApplicationContext().MODE_PRIVATE);
        mHost = prefDeviceInfo.getString("IP",null);
        SharedPreferences prefDynamicApi = getSharedPreferences("PREF_DYNAMIC_API",getApplicationContext().MODE_PRIVATE);
        mApi  = prefDynamicApi.getString("API",null);

        // Reads the volume once at start; the repeating volume poll begins in onResume.
        task =  new CurrentVol().execute();
        tasklist.add(task);
        fullscreenseekbar = findViewById(R.id.fullscreenseekbar);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        orientationSettings =  new OrientationSettings(this,windowManager);
        orientationSettings.setOrientation();
        //ask the user to turn on the wifi
        WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Opens NoWifiActivity but does not return, so the rest of onCreate still runs and this
        // screen stays underneath.
        if(!wifimanager.isWifiEnabled()){
            startActivity(new Intent(FullscreenPlayer.this,NoWifiActivity.class));
        }

        // Restores the last saved button state (default 1), so the icon is right before the first
        // poll answers.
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
        // The tag is an Integer; the click listener compares it with 1 to pick the next state.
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
        // onResume repeats these reads, so the values set here are replaced on every resume.
        if(intent != null){
            intentImage = intent.getStringExtra("IntentImage");

            listpos = intent.getIntExtra("listpos",1);
            stationpos = intent.getIntExtra("stationpos",0);
            imagefilename = intent.getStringExtra("imagefilename");
            String tidalclicked =intent.getStringExtra("tidal");
            String qobuzclicked = intent.getStringExtra("qobuz");
            sessionID = intent.getStringExtra("sessionid");
            countryCode = intent.getStringExtra("countrycode");
            tidalImageClicked = intent.getStringExtra("imageclicked");
            tidalsongclicked = intent.getStringExtra("songclicked");
           // A tidal extra wins over qobuz. Only the qobuz branch clears the Tidal flags here;
           // onResume resets both sets explicitly.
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
               // Qobuz reuses the songclicked extra for its title.
               if(tidalsongclicked != null){
                   songnametext.setText(tidalsongclicked);
               }
               camefromtidal = false;
               tidalplaying =false;
           }

            nextpostored = stationpos;
            Log.e("LIST POS FULLSCRE",""+listpos);
            // Example: listpos 3 keeps station mode, 100 keeps station mode without touching the
            // buttons, and 7 switches to UPnP mode. Every branch except 100 enables both skip
            // buttons.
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
               // Any QuerySong finishing before the restarted loop's first run leaves the icon
               // alone, so a reply from before the tap cannot undo the icon set below.
               playerbtnclicked = true;
               // Cancels the pending status poll so only one loop runs after the restart below.
               if(handler !=  null){
                   handler.removeCallbacks(runnable);
                   handler =  null;
                   runnable =  null;
               }
               // Tag 1 means the play icon is showing, so this tap starts playback and the icon
               // flips to pause before the device answers. Both branches send the same playpause
               // toggle; only the icon and the saved tag differ.
               if( playBtn.getTag().equals(1)) {
                   // Clears the old title so nothing stale shows until the next poll fills it in.
                   songnametext.setText("");
                   new PlayPlause().execute();
                   playBtn.setImageResource(R.mipmap.pausemain);
                   TAG =2;
                   playBtn.setTag(TAG);
                   savePlayTag(TAG);

                } else {
                   new PlayPlause().execute();
                   playBtn.setImageResource(R.mipmap.playmain);
                   TAG =1;
                   playBtn.setTag(TAG);
                   savePlayTag(TAG);
               }
               // The first poll comes 3 s after the tap, then one every 5 s.
               handler = new Handler();
               runnable = new Runnable() {
                   public void run() {
                       playerbtnclicked =false;
                       task = new QuerySong().execute();
                       tasklist.add(task);
                           // A null queryTrackId means a radio source, and only then is the
                           // directory search started.
                           if (queryTrackId == null) {
                           if ((listid != 0 && listid < 10)  || listid == 100) {
                               Log.d("LIST ID", "" + listid);
                               if (queryStationName != null) {
                                    task = new Result().execute(queryStationName);
                                   tasklist.add(task);
                               }
                           }
                       }else{
                               // For track sources the newest id is copied into trackidSaved for
                               // the playlist matchers.
                               if(trackidSaved == null || !queryTrackId.equals(trackidSaved)) {
                                   trackidSaved = queryTrackId;
                               }
                       }
                       // Reposts without checking handler; removing its callbacks, as onStop and
                       // the next tap do, ends this loop.
                       handler.postDelayed(runnable, 5000);
                   }
               };
               handler.postDelayed(runnable, 3000);
           }

        });
        stopBtn.setOnClickListener(this);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        // A right swipe does what the previous button does and a left swipe what the next button
        // does: clear the text and search state, reset the track ids for track sources, then send
        // the skip.
        swipelayout.setOnTouchListener(new OnSwipeTouchListener(FullscreenPlayer.this){
            public void onSwipeRight(){
                super.onSwipeRight();
                // With imagefound and queryStationName cleared, no directory search runs for the
                // old station while the skip is in flight.
                imagefound = null;
                queryStationName = null;
                prevbuttonpressed = true;
                bitrate.setText("");
                songnametext.setText("");
                // For Tidal the ids are reset only when one is saved; for Qobuz they are always
                // reset. Either way the next reply counts as a new track.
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
                // Previous starts NextPrevQuery once the device reports success, so the screen
                // refreshes without waiting for the next poll.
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
                // Next behaves like Previous, with the next action.
                new Next().execute();

            }
        });
        // Each list comes from its own private file. A missing file gives an empty list, so the
        // chooser can be empty.
        dialogList = new ArrayList<>(getGarvezaDeviceList());
        Iplist = new ArrayList<>(getDeviceIPList());
        apiList = new ArrayList<>(getGarvezaAPIList());
        modelList = new ArrayList<>(getGarveZaModelList());
        // Name saved by saveDeviceInfo for the current device; null when none was stored yet.
        name = prefDeviceInfo.getString("DEVICENAME",null);
        garvezaName = (TextView) findViewById(R.id.fullscreenairlionname);
        dialogButton = (ImageButton) findViewById(R.id.airlinolistdialog);
        // The chooser button starts hidden; openGarveZaDialog shows the chooser.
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
                // Also runs for setProgress calls from CurrentVol, so Volprogress follows the
                // polled volume as well as the user's drag.
                Volprogress= progress;
                Log.d("ONPROGRESS CHANGED","CAlled");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                voltrackingstarted = true;
                Log.d("START TRACKING","CAlled");
                  // Stops the volume poll during the drag, so polling does not fight the finger.
                  if (volumeHandler!= null) {
                    volumeHandler.removeCallbacks(volumeRunnable);
                    volumeHandler = null;
                    volumeRunnable = null;
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("STOP TRACKING","CAlled");
                // Only the final position is sent, once per drag, not each step of it.
                new SetVolConfig().execute(String.valueOf(Volprogress));
                // Restarts the volume poll with a 6 s delay and 6 s period. Its first run clears
                // voltrackingstarted, so polled values are kept off the seek bar until 6 s after
                // the drag ends.
                volumeHandler = new Handler();
                volumeRunnable = new Runnable() {
                    public void run() {
                        voltrackingstarted = false;
                        Log.d("Handler ","CAlled");
                        task = new CurrentVol().execute();
                        tasklist.add(task);
                        if(volumeHandler != null) {
                            volumeHandler.postDelayed(volumeRunnable, 6000);
                        }
                    }
                };
                volumeHandler.postDelayed(volumeRunnable, 6000);
            }
        });
    }

    /**
     * Fetches the master volume off the UI thread and moves the seek bar to it, unless a drag is
     * running.
     */
    class CurrentVol extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... strings) {
            // Returns null on any caught failure; the null check below then leaves the seek bar as
            // it is.
            String volume = getVoulumeConfig();
            return  volume;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Finished tasks drop out of tasklist, so the list only holds tasks that are still
            // running.
            // Each finished poll removes itself, so tasklist holds only volume tasks still
            // running.
            // The list is static and shared across activity instances, so a finished volume query
            // removes itself.
            if(tasklist.contains(this)) {
                tasklist.remove(this);
            }
            if(s != null){
                //parse json
                try {
                    Log.d("VOLUME GOT",s);
                    JSONObject jsonObject = new JSONObject(s);
                    // getInt throws if "volume" is missing or not numeric. The exception is
                    // caught and logged, and both the seek bar and currentVolConfig keep their
                    // old values.
                    // getInt throws if "volume" is absent or not numeric, and then the seekbar is
                    // left as it was.
                    currentVolConfig =  jsonObject.getInt("volume");
                    // While the user drags the seek bar (voltrackingstarted), the polled
                    // volume is not written back to it, so the thumb does not jump under the
                    // finger.
                    // don't move the seekbar while the user is dragging it
                    if(!voltrackingstarted){
                        fullscreenseekbar.setProgress(currentVolConfig);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one volume value; the reply is passed through unread.
     */
    class  SetVolConfig extends AsyncTask<String, String,String>{
        @Override
        protected String doInBackground(String... strings) {
            String response = setVolConfig(strings[0]);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Sends one playpause toggle and ignores the reply. The icon set by the tap stays until a poll
     * reports the real state.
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
     * Sends prev and, when the reply's returncode is success, starts a one-off status read.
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
                   // A reply without returncode throws JSONException, which is caught and logged,
                   // and no follow-up query runs.
                   String val = jsonObject.getString("returncode");
                   if(val !=  null && val.equals("success")){
                       // Clearing both ids makes the next reply count as a different track, so its
                       // metadata is looked up again.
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
     * Same as Previous, with the next action.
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

    @Override
    protected void onResume() {
        super.onResume();
        // The first poll after resuming must rebuild the search words and the image match before
        // any directory search can run.
        imagefound = null;
        queryStationName = null;
        // Last station written by saveradioValues; all four values are null after
        // clearRadioRecords.
        radioPreferences = getSharedPreferences("PREF_RADIO_PLAYER",Context.MODE_PRIVATE);
        Rad_Name = radioPreferences.getString("RADIO_NAME" ,null);
        Song_Name = radioPreferences.getString("SONG_NAME" ,null);
        Station_Image = radioPreferences.getString("STATION_IMAGE" ,null);
        Stat_Url = radioPreferences.getString("STATION_URL" ,null);
        if(Station_Image != null ){
            Log.d( "StationImage OnCreate",Station_Image);
        // The saved picture is shown unless it is the fixed default image URL, the device was last
        // seen stopped, or UPnP mode is on. In those cases the bundled picture is shown and
        // queryImage keeps the default URL.
        if(!Station_Image.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")
             && !airlinoisstopped  && !toUpnp ) {
            Picasso.get().load(Station_Image).placeholder(R.drawable.musicnewbig) .error(R.drawable.musicnewbig).into(radioimge);
           queryImage = Station_Image;
        }
        else { radioimge.setImageResource(R.drawable.musicnewbig);
            queryImage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png"; }
        }else {
            // With no saved picture, the intent's image goes through the same three checks.
            if(intentImage != null && !intentImage.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")
                    && !airlinoisstopped  && !toUpnp){
                Picasso.get().load(intentImage).placeholder(R.drawable.musicnewbig).error(R.drawable.musicnewbig).into(radioimge);
                queryImage = intentImage;
            }
            else {
                radioimge.setImageResource(R.drawable.musicnewbig);
                queryImage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";}
        }

        // The checks below override the picture: lists above 5 force the bundled default, then a
        // Tidal or Qobuz tap recorded by those screens forces its logo.
        if(listpos > 5)
        radioimge.setImageResource(R.drawable.musicnewbig);
        if(TidalPlaylistContent.tidalwasclicked){
            radioimge.setImageResource(R.drawable.fullscreentidal);}

            if(QobuzPlayListContent.qobuzwasclicked){
                radioimge.setImageResource(R.drawable.qobuzlogo);}

            // Reads the extras again and sets both source flag pairs to match them, so no earlier
            // source flag survives a resume without a matching extra.
            Intent intent = getIntent();
        if(intent != null) {
            intentImage = intent.getStringExtra("IntentImage");
            listpos = intent.getIntExtra("listpos" ,1);
            stationpos = intent.getIntExtra("stationpos" ,0);
            imagefilename  = intent.getStringExtra("imagefilename");
            String istidal = intent.getStringExtra("tidal");
            String isqobuz = intent.getStringExtra("qobuz");
            sessionID = intent.getStringExtra("sessionid");
            countryCode = intent.getStringExtra("countrycode");
            tidalImageClicked = intent.getStringExtra("imageclicked");
            tidalsongclicked = intent.getStringExtra("songclicked");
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
       // Drops references to earlier tasks without cancelling them; any that are still running
       // finish on their own.
       tasklist.clear();

        // Reset so the first reply after resuming is treated as a new track, and so no skip or
        // drag from before stays active.
        tidalTrackId = null;
        prevbuttonpressed = false;
        nxtbtnpressed = false;
        voltrackingstarted = false;
            TAG = getPlayTag();

        // listpos 1 does not read a per-list image file.
        if(listpos != 1 && imagefilename != null) {
            playlistradioImage = new ArrayList<>(getImageList(imagefilename));
        }
        playlistRadioName = new ArrayList<>(getTitleList());
        // Status poll: first run after 1 s, then every 5 s while handler is non-null.
        handler =  new Handler();
        runnable =  new Runnable() {
            @Override
            public void run() {
                task = new FullscreenPlayer.QuerySong().execute();
                tasklist.add(task);
                // Parsed as (listid != 0 && listid < 10) || listid == 100, the same test the
                // play-button loop uses.
                if(queryTrackId == null)
                    if(listid !=0 && listid < 10 ||listid == 100 ) {
                        Log.d("LIST ID", "" + listid);
                        if (queryStationName != null) {
                            task = new FullscreenPlayer.Result().execute(queryStationName);
                            tasklist.add(task);
                        }
                    }
                if(handler != null)
                    handler.postDelayed(runnable,5000);
            }
        };
        handler.postDelayed(runnable,1000);

        // Volume poll: first run after 1 s, then every 5 s while both volume fields are non-null.
        volumeHandler = new Handler();
        volumeRunnable = new Runnable() {
            @Override
            public void run() {
                task = new FullscreenPlayer.CurrentVol().execute();
                tasklist.add(task);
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
        // Cancels every tracked task. AsyncTask then calls onCancelled instead of onPostExecute,
        // so those tasks do not remove themselves from tasklist.
        clearTasks();
            // Stores playlistpos under LISTPOS.
            saveListPosition();
            // Records the swipe hint as shown on every stop.
            swipeDialogShown();
        if(timerhandler != null)
            timerhandler.removeCallbacks(timeerun);

        // Stops both poll loops while the screen is hidden; onResume builds new ones.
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

        // Track state is reset, so a later resume starts without a remembered track and repeats
        // the playlist lookup.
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

        // Same steps as a right swipe, but the Tidal ids are reset only when one is saved.
        if(view.getId() == R.id.fullscreenpreviousbutton)
        {
            imagefound = null;
            queryStationName = null;
            bitrate.setText("");
            songnametext.setText("");
            prevbuttonpressed = true;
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
        // Same steps as a left swipe.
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
        // The stop request's reply decides the icon; see Stop.
        if(view.getId() == R.id.fullscreenstopbutton)
        {
        new FullscreenPlayer.Stop().execute();}
    }

    /**
     * Sends stop; on success the play button returns to play mode and the state is saved.
     */
    class Stop extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return stopSong();
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            if (results != null) {
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    String returnCode = jsonObject.getString("returncode");
                    // Only a successful stop resets the button to play. On failure the button
                    // keeps its current state.
                    // Only an explicit "success" resets the button; any other return code leaves
                    // the play state untouched.
                    if (returnCode != null && returnCode.equals("success")) {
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

    /**
     * The View argument is not read; each call builds a new chooser.
     */
    public void  openGarveZaDialog(View view){
        onCreateDialog().show();

    }


    /**
     * Posts getmastervol to sound.action and returns the whole reply with its line breaks removed,
     * or null when any write, read or JSON step fails. It blocks, so only CurrentVol calls it.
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
            // Every reply line is read and joined without separators.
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
        } finally {
            if (client != null) {
                client.disconnect();
            }
        }
        return result;
    }

    /**
     * vol must be a decimal integer. Integer.parseInt throws NumberFormatException otherwise,
     * before any connection opens; the seek-bar value always parses.
     */
    public String setVolConfig(String  vol) {
        int volume = Integer.parseInt(vol);
        HttpURLConnection client = new ConnectionGarveza(this).startNormalConnection(mHost,mApi, "sound.action");
        String  result = null;
        try {
            DataOutputStream data = new DataOutputStream(client.getOutputStream());
            JSONObject object = new JSONObject();
            // The request body is a setmastervol action with the volume as a JSON number.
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

    /**
     * Builds the chooser from dialogList. A tap switches every later request to that row's host
     * and API version.
     */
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
                // While set, back navigation stores list position 1 instead of the current one.
                devicechanged = true;
                sendSize = 1;
                // The title list restarts with two fixed entries at indexes 0 and 1; per-list
                // titles follow.
                dynamicTitlelist.clear();
                dynamicTitlelist.add(0,getResources().getString(R.string.list0));
                dynamicTitlelist.add(1,getResources().getString(R.string.Local));

                // Stored hosts may lack the leading slash, so one is added for the "http:/" +
                // mHost URLs. An entry host becomes /host, and /host stays as it is.
                if(!Iplist.get(position).startsWith("/")){
                    mHost = "/" +  Iplist.get(position);
                }
                else {
                    mHost = Iplist.get(position);
                }
                // The same position indexes apiList and modelList, so those lists must line up
                // with dialogList.
                mApi =  apiList.get(position);
                // Asks the new host for its name, firmware and hardware. Deviceinfo stores them
                // with the host in PREF_DEV_INFO, which the next onCreate reads.
                new FullscreenPlayer.Deviceinfo().execute(mHost,mApi);

                // Stores the API version under the key onCreate reads, so the choice survives a
                // restart.
                saveAPI(mApi);
               saveModel(modelList.get(position));
                // Only with a connected network is the list count stored; otherwise NoWifiActivity
                // opens, after the host and API above were already switched.
                ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if(networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                    getGarvezaListCount(mHost, mApi);

                }
                else {
                    Intent intent = new Intent(FullscreenPlayer.this, NoWifiActivity.class);
                    startActivity(intent);
                }

                // The chosen name shows at once; Deviceinfo later stores the name the device
                // itself reports.
                garvezaName.setText(dialogList.get(position));

                dialog.dismiss();


            }
        };
            garvezaNameListView.setOnItemClickListener(clickListener);

        return  dialog;
    }

    /**
     * Writes the API key that onCreate reads into mApi.
     */
    public void saveAPI(String api){
        SharedPreferences configPreferences = getSharedPreferences("PREF_DYNAMIC_API" ,Context.MODE_PRIVATE);
        SharedPreferences.Editor config_editor = configPreferences.edit();
        config_editor.putString("API",api);
        config_editor.apply();
    }

    /**
     * A null model is stored as well; only the log line is skipped for it.
     */
    public void saveModel(String model){
        if(model != null)
            Log.d("MODEl SAVED",model);
        SharedPreferences configPreferences = getSharedPreferences("PREF_DYNAMIC_MODEL" ,Context.MODE_PRIVATE);
        SharedPreferences.Editor config_editor = configPreferences.edit();
        config_editor.putString("MODEL",model);
        config_editor.apply();
    }


    /**
     * Reads an int n followed by n modified-UTF-8 strings. A missing file gives an empty list; a
     * file that ends early gives the entries read before the failure.
     */
    public ArrayList<String> getGarvezaAPIList(){
        ArrayList<String> tempListupdate= new ArrayList<>();
        try {
            FileInputStream fileInputStream=openFileInput("GarvezaAPIList.txt");
            DataInputStream dataInputStream= new DataInputStream(fileInputStream);
            int size=dataInputStream.readInt();
            for(int i=0;i<size;i++){
                tempListupdate.add(dataInputStream.readUTF());
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempListupdate;
    }
    /**
     * Device names, in the same format and with the same failure handling as getGarvezaAPIList.
     */
    public ArrayList<String> getGarvezaDeviceList(){
        ArrayList<String> tempListupdate= new ArrayList<>();
        try {
            FileInputStream fileInputStream=openFileInput("GarvezaFoundList.txt");
            DataInputStream dataInputStream= new DataInputStream(fileInputStream);
            int size=dataInputStream.readInt();
            for(int i=0;i<size;i++){
                tempListupdate.add(dataInputStream.readUTF());
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempListupdate;
    }
    /**
     * Device hosts, in the same format; entries may lack the leading slash.
     */
    public ArrayList<String> getDeviceIPList(){
        ArrayList<String> tempListupdate= new ArrayList<>();
        try {
            FileInputStream fileInputStream=openFileInput("IPFoundList.txt");
            DataInputStream dataInputStream= new DataInputStream(fileInputStream);
            int size=dataInputStream.readInt();
            for(int i=0;i<size;i++){
                tempListupdate.add(dataInputStream.readUTF());
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempListupdate;
    }
    /**
     * Device models, in the same format.
     */
    public ArrayList<String> getGarveZaModelList(){
        ArrayList<String> tempListupdate= new ArrayList<>();
        try {
            FileInputStream fileInputStream=openFileInput("ModelFoundList.txt");
            DataInputStream dataInputStream= new DataInputStream(fileInputStream);
            int size=dataInputStream.readInt();
            for(int i=0;i<size;i++){
                tempListupdate.add(dataInputStream.readUTF());
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempListupdate;
    }

    /**
     * Writes its arguments into the static mHost and mApi before querying, so every later request
     * uses this device even if the reply fails. It posts action info to device.action and returns
     * the whole reply, or null.
     */
    public  String getDeviceInfo(String mHost,String mApi){

        ConnectionGarveza client= new ConnectionGarveza(this);
        FullscreenPlayer.mHost=mHost;
        FullscreenPlayer.mApi=mApi;
        String result=null;
        HttpURLConnection urlConnection= client.startNormalConnection(FullscreenPlayer.mHost,FullscreenPlayer.mApi,"device.action");

        try {
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

            JSONObject jsonObj = new JSONObject();
            jsonObj.putOpt("action","info");

            wr.writeBytes(jsonObj.toString());
            wr.flush();
            wr.close();

            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            try{
                String inputLine = null;
                String tmpRespStr = null;
                while (( inputLine = br.readLine())!= null) {
                    sb.append(inputLine);
                }
                tmpRespStr = sb.toString();

                result = tmpRespStr;
            } finally{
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
     * Saves name, hardware, firmware and host in PREF_DEV_INFO, the file onCreate reads IP and
     * DEVICENAME from.
     */
    public  void saveDeviceInfo(){
        Log.w("DATA","SAVED");
        SharedPreferences sharedPreferences=getSharedPreferences("PREF_DEV_INFO",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DEVICENAME",mDeviceName);
        editor.putString("HARDWARE",mHardware);
        editor.putString("FIRMWARE",mFirmware);
        editor.putString("IP",mHost);
        editor.apply();
    }


    /**
     * With mApi null it sends nothing and returns null. Otherwise mApi must be one character
     * followed by an integer, or Integer.valueOf throws NumberFormatException, which is not caught
     * here. A version part of 18 goes to radio.action and 19 or more to player.action.
     */
    public String playPauseToggle(){
        ConnectionGarveza client = new ConnectionGarveza(FullscreenPlayer.this);

        HttpURLConnection urlConnection=null;
        JSONObject jsonObject= new JSONObject();

        String result=null;

        try {
            if(mApi!=null){
                if(Integer.valueOf(mApi.substring(1))<19){
                    Log.d("QUERY OLD", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"radio.action");
                }else{
                    Log.d("QUERY NEW", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"player.action");
                }

                DataOutputStream outputStream;
                outputStream=new DataOutputStream(urlConnection.getOutputStream());
                // putOpt is used for the action; the body is {"action":"playpause"}.
                jsonObject.putOpt("action","playpause");

                outputStream.writeBytes(jsonObject.toString());
                outputStream.close();
                outputStream.flush();

                BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    String inputLine=null;
                    // only the first line of the reply is read
                    inputLine=bufferedReader.readLine();
                    if(inputLine!=null){
                        stringBuilder.append((inputLine));
                    }
                    result=stringBuilder.toString();
                    if(result!=null){
                        Log.d("result",result);
                    }

                } finally {
                    bufferedReader.close();
                    urlConnection.disconnect();
                }
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Same endpoint choice, null handling and one-line reply as playPauseToggle, with the prev
     * action.
     */
    public String prevSong(){
        ConnectionGarveza client = new ConnectionGarveza(FullscreenPlayer.this);

        HttpURLConnection urlConnection=null;
        JSONObject jsonObject= new JSONObject();

        String result=null;

        try {

            if(mApi!=null){
                if(Integer.valueOf(mApi.substring(1))<19){
                    Log.d("QUERY OLD", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"radio.action");
                }else{
                    Log.d("QUERY NEW", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"player.action");
                }

                DataOutputStream outputStream;
                outputStream=new DataOutputStream(urlConnection.getOutputStream());
                jsonObject.putOpt("action","prev");

                outputStream.writeBytes(jsonObject.toString());
                outputStream.close();
                outputStream.flush();

                BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    String inputLine=null;
                    inputLine=bufferedReader.readLine();
                    if(inputLine!=null){
                        stringBuilder.append((inputLine));
                    }
                    result=stringBuilder.toString();
                    if(result!=null){
                        Log.d("result",result);
                    }

                } finally {
                    bufferedReader.close();
                    urlConnection.disconnect();
                }
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as prevSong, with the next action.
     */
    public String nextSong(){
        ConnectionGarveza client = new ConnectionGarveza(FullscreenPlayer.this);

        HttpURLConnection urlConnection=null;
        JSONObject jsonObject= new JSONObject();

        String result=null;

        try {
            if(mApi!=null){
                if(Integer.valueOf(mApi.substring(1))<19){
                    Log.d("QUERY OLD", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"radio.action");
                }else{
                    Log.d("QUERY NEW", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"player.action");
                }

                DataOutputStream outputStream;
                outputStream=new DataOutputStream(urlConnection.getOutputStream());
                jsonObject.putOpt("action","next");

                outputStream.writeBytes(jsonObject.toString());
                outputStream.close();
                outputStream.flush();

                BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    String inputLine=null;
                    inputLine=bufferedReader.readLine();
                    if(inputLine!=null){
                        stringBuilder.append((inputLine));
                    }
                    result=stringBuilder.toString();
                    if(result!=null){
                        Log.d("result",result);
                    }

                } finally {
                    bufferedReader.close();
                    urlConnection.disconnect();
                }
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as prevSong, with the stop action.
     */
    public String stopSong(){
        ConnectionGarveza client = new ConnectionGarveza(FullscreenPlayer.this);

        HttpURLConnection urlConnection=null;
        JSONObject jsonObject= new JSONObject();

        String result=null;

        try {
            if(mApi!=null){
                if(Integer.valueOf(mApi.substring(1))<19){
                    Log.d("QUERY OLD", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"radio.action");
                }else{
                    Log.d("QUERY NEW", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"player.action");
                }

                DataOutputStream outputStream;

                outputStream=new DataOutputStream(urlConnection.getOutputStream());
                jsonObject.putOpt("action","stop");
                outputStream.writeBytes(jsonObject.toString());
                outputStream.close();
                outputStream.flush();

                BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    String inputLine=null;
                    inputLine=bufferedReader.readLine();
                    if(inputLine!=null){
                        stringBuilder.append((inputLine));
                    }
                    result =stringBuilder.toString();

                    if(result!=null){
                        Log.d("result",result);
                    }

                } finally {
                    bufferedReader.close();
                    urlConnection.disconnect();
                }
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Persists the button state so the next onCreate or onResume restores the right icon.
     */
    public void savePlayTag(int tag){
        SharedPreferences sharedPreferences=getSharedPreferences("PLAY_TAG_PREF",MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putInt("TAG",tag);
        editor.apply();
    }

    /**
     * Returns 1, the play icon, when nothing was saved yet.
     */
    public int getPlayTag(){
        SharedPreferences sharedPreferences=getSharedPreferences("PLAY_TAG_PREF",MODE_PRIVATE);
        int tag=sharedPreferences.getInt("TAG",1);
        return tag;
    }

    /**
     * Always posts to radio.action on port 8989, whatever the API version, with body
     * {"action":"play","station":{"name":songName,"url":stationUrl}}. Returns the first reply
     * line, or null on a caught failure.
     */
    public String playInGarveza(String songName,String stationUrl) {
        HttpURLConnection urlConnection;
        DataOutputStream outputStream;
        JSONObject jsonObject= new JSONObject();
        JSONObject stationJsonObject= new JSONObject();
        String result=null;

        try {
            URL url = new URL("http:/" + mHost + ":8989/api/"+mApi+"/radio.action");

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            outputStream=new DataOutputStream(urlConnection.getOutputStream());
            stationJsonObject.putOpt("name",songName);
            stationJsonObject.putOpt("url",stationUrl);
            jsonObject.putOpt("action","play");
            jsonObject.put("station",stationJsonObject);


            outputStream.writeBytes(jsonObject.toString());
            outputStream.close();
            outputStream.flush();

            BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            try {
                String inputLine=null;
                inputLine=bufferedReader.readLine();
                if(inputLine!=null){
                    stringBuilder.append((inputLine));
                }

                result =stringBuilder.toString();
                if(result!=null){
                    Log.d("result",result);
                }
            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Station titles from radiotitle.txt, in the count-then-strings format of the device lists.
     */
    public ArrayList<String> getTitleList(){
        ArrayList<String> tempListupdate= new ArrayList<>();
        try {
            FileInputStream fileInputStream=openFileInput("radiotitle.txt");
            DataInputStream dataInputStream= new DataInputStream(fileInputStream);
            int size=dataInputStream.readInt();
            for(int i=0;i<size;i++){
                tempListupdate.add(dataInputStream.readUTF());
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempListupdate;
    }

    /**
     * Reads the file named by the intent's imagefilename extra, in the same format.
     */
    public ArrayList<String> getImageList(String filename){
        ArrayList<String> tempListupdate= new ArrayList<>();
        try {
            FileInputStream fileInputStream=openFileInput(filename);
            DataInputStream dataInputStream= new DataInputStream(fileInputStream);
            int size=dataInputStream.readInt();
            for(int i=0;i<size;i++){
                tempListupdate.add(dataInputStream.readUTF());
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempListupdate;
    }

    /**
     * Empties the station state onResume reads, so the next resume falls back to the intent
     * picture or the bundled default.
     */
    public void clearRadioRecords(){
        getSharedPreferences("PREF_RADIO_PLAYER",MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Blocking status request; with mApi null it sends nothing and returns null. Below version 19
     * it posts action query to radio.action, otherwise action status to player.action. The body
     * goes out as UTF-8 and only the first reply line is kept. Newer replies carry queuelength and
     * status, older ones a station object, and both handlers branch on that.
     */
    public  String querySong(){
        String result = null;
        ConnectionGarveza client = new ConnectionGarveza(this);
        HttpURLConnection connection = null;
        if(mApi!=null){
            if(Integer.valueOf(mApi.substring(1))<19){
                Log.d("QUERY OLD", "RUNNING");
                connection=client.startNormalConnection(mHost,mApi,"radio.action");
            }else{
                Log.d("QUERY NEW", "RUNNING");
                connection=client.startNormalConnection(mHost,mApi,"player.action");
            }

            try {
                JSONObject jsonObject = new JSONObject();
                // API versions below 19 use the old radio query
                if(Integer.valueOf(mApi.substring(1))<19){
                    jsonObject.putOpt("action","query");
                }else{
                    jsonObject.putOpt("action","status");
                }


                // The output stream is written before the input stream is read, so the request
                // body is sent before the reply is awaited.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                Log.i("garveza is ","online");
                String outputValue = jsonObject.toString();
                bufferedWriter.write(outputValue);
                bufferedWriter.flush();
                bufferedWriter.close();

                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
                StringBuilder stringBuilder = new StringBuilder();
                try{
                    String inputline=null;
                    inputline=bufferedReader.readLine();
                    if(inputline!=null){
                        stringBuilder.append(inputline);
                    }
                    result=stringBuilder.toString();
                }finally {
                    bufferedReader.close();
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            if(result!=null){
                Log.d("QUERY result",result);
            }else{
                Log.d("QUERY IS ","NULL");
            }
        }
        return result;
    }


    /**
     * Stores RADIO_NAME, SONG_NAME, STATION_IMAGE and STATION_URL. The fourth argument, named
     * songImage, is what becomes STATION_URL; track sources pass xyz there.
     */
    public void saveradioValues(String radioname,String songName,String radioImage, String songImage){
        SharedPreferences preferences= getSharedPreferences("PREF_RADIO_PLAYER",MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor= preferences.edit();
        preferenceEditor.putString("RADIO_NAME",radioname);
        preferenceEditor.putString("SONG_NAME",songName);
        preferenceEditor.putString("STATION_IMAGE",radioImage);
        preferenceEditor.putString("STATION_URL",songImage);

        preferenceEditor.apply();
    }

    /**
     * Posts getplaylist for one list id with a 3 s connect timeout. Returns the first reply line,
     * or null.
     */
    public String getListCount(int listid,String ip, String api){
        HttpURLConnection urlConnection = null;
        String result=null;
        try {
            URL url = new URL("http:/"+ip+":8989/api/"+api+"/radio.action");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(3000);
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonObj = new JSONObject();
            jsonObj.putOpt("action","getplaylist");
            jsonObj.put("listid",listid);


            wr.writeBytes(jsonObj.toString());
            wr.close();
            wr.flush();

            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"UTF-8"));
            try {

                String inputline=null;
                inputline=bufferedReader.readLine();
                if(inputline!=null){
                    sb.append(inputline);
                }
                result=sb.toString();
            }finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }
        }catch (MalformedURLException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }

        if(result!=null){
            Log.d("LIST COUNT IN FULL",result);
        }
        return result;
    }

    /**
     * Stores playlistpos under LISTPOS in PREF_LIST_POS.
     */
    public void saveListPosition(){
        SharedPreferences preferences= getSharedPreferences("PREF_LIST_POS",MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor= preferences.edit();
        preferenceEditor.putInt("LISTPOS",playlistpos);
        preferenceEditor.apply();
    }

    /**
     * Stores 6 as the list count, whatever the arguments.
     */
    public void getGarvezaListCount(String ip,String api){
        // the list count is fixed rather than queried from the device
        int dynamicSize=6;
        saveDynamicsize(dynamicSize);
    }

    /**
     * Writes the titles in the count-then-strings format the list readers above expect.
     */
    public void saveDynamicTitleList(){
        try {
            FileOutputStream fileInputStream=openFileOutput("DynamicTitleList.txt",MODE_PRIVATE);;
            DataOutputStream dataOutputStream= new DataOutputStream(fileInputStream);
            dataOutputStream.writeInt(dynamicTitlelist.size());
            Log.d("DYNAMIC TITLE SIZE",""+dynamicTitlelist.size());
            for(String s:dynamicTitlelist){
                dataOutputStream.writeUTF(s);
            }
            dataOutputStream.flush();
            dataOutputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the list count under SIZE in PREF_SAVE_DYNAMIC_SIZE.
     */
    public void saveDynamicsize(int size){
        SharedPreferences preferences= getSharedPreferences("PREF_SAVE_DYNAMIC_SIZE",MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor= preferences.edit();
        preferenceEditor.putInt("SIZE", size);
        Log.d("DYNAMIC SIZE SAVED",""+size);
        preferenceEditor.apply();
    }



    /**
     * Back opens the screen that matches how the player was reached, checked in the order UPnP,
     * Tidal, Qobuz, radio, and finishes this activity. Only the radio case stores listpos first.
     * Every key, back included, is still passed to super.onKeyDown afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:

                if(toUpnp){
                    // Cleared before leaving, so UPnP mode does not carry over to the next player
                    // start.
                    toUpnp=false;
                    Log.e("BACK TO","UPNP");
                    Intent upntIntent=new Intent(FullscreenPlayer.this, UpnpPlaylistContent.class);
                    upntIntent.putExtra("back","full");
                    startActivity(upntIntent);
                    this.finish();
                }else if(camefromtidal){
                    Log.e("BACK TO","TIDAL");
                    Intent intent= new Intent(FullscreenPlayer.this, TidalPlaylistContent.class);
                    startActivity(intent);
                    this.finish();
                }else if(camefromqobuz){
                    Log.e("BACK TO","QOBUZ");
                    Intent intent= new Intent(FullscreenPlayer.this, QobuzPlayListContent.class);
                    startActivity(intent);
                    this.finish();
                }
                else{
                    Log.e("BACK TO","RADIO");
                    Log.d("BACK TO",""+listpos);
                    savePositionfeomAz(listpos);
                    Intent intent= new Intent(FullscreenPlayer.this, RadioMainPage.class);
                    startActivity(intent);
                    this.finish();
                }


        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * With queryRadioName set, both names are stripped and the match is case-insensitive
     * containment either way. Example: Radio 1.FM, becomes Radio FM, name radio fm stays radio fm,
     * so the result is true. A null name gives false. A name made only of digits strips to an
     * empty string, which every string contains, so it matches.
     */
    public boolean nowPlayingImagetest(String name){
        String method=null;
        String param=null;
        Log.d("ConditionCheck","running");
        // names are compared without commas, dots and digits
        if(queryRadioName != null){
            method=queryRadioName.replaceAll(",","");
            method=method.replaceAll("\\.","");
            method=method.replaceAll("\\d","");
        }else{
            // Without queryRadioName the unstripped name is compared with its own stripped form,
            // so any non-null name matches.
            method=name;
        }

        boolean condition=false;
        if(name!=null) {
            Log.d("METHOD STRING",method);
            param = name.replaceAll(",","");
            param=param.replaceAll("\\.","");

            param=param.replaceAll("\\d","");
            Log.d("COMP METHORD PARAM",param);
        }

        if(name!=null&&
                (method.toLowerCase().contains(param.toLowerCase())
                ||param.toLowerCase().contains(method.toLowerCase()))){

            condition=true;
        }

        return condition;
    }



    /**
     * Any active network counts, whatever its type; only a missing active network gives false.
     */
    public boolean isConnected(Context context){
        ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
        if(connectivityManager.getActiveNetworkInfo()==null){
            Log.d("WIFI","NOT CONNECTED");
            return false;
        }else{
            Log.d("WIFI","CONNECTED");
            return true;
        }
    }

    /**
     * Saving the position the radioImage left on the azfragment with the help of shared preferences
     *
     * @param position the position to save
     */
    public void savePositionfeomAz(int position) {
        // A device change forces position 1, the start of the list.
        if (devicechanged) {
            position = 1;
        }
        Log.e("POSITION SAVED", position + "");
        SharedPreferences positionradio = this.getSharedPreferences("PREF_AZ_POSITION", MODE_PRIVATE);
        SharedPreferences.Editor positionradioval = positionradio.edit();
        positionradioval.putInt("AZpos", position);
        positionradioval.apply();
    }

    /**
     * Animation come in of the radioImages from next button
     *
     * @param radioimge1 the ImageView that will be animated
     */
    public void comeInNxt(ImageView radioimge1) {

        Animation comeinnxt = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.come_in_nxt);
        radioimge1.startAnimation(comeinnxt);

    }

    /**
     * Animation goaway of radioImages from next button
     *
     * @param radioimge the ImageView that will be animated
     */
    public void goAwayNxt(ImageView radioimge) {
        Animation nxtgoaway = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.go_away_nxt);
        radioimge.startAnimation(nxtgoaway);
    }

    /**
     * animationcome in from prev button
     *
     * @param radioimge the ImageView that will be animated
     */
    public void comeInPrev(ImageView radioimge) {
        Animation previn = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.come_in_prev);
        radioimge.startAnimation(previn);


    }

    /**
     * Animationgoaway from prev button
     *
     * @param radioimge the ImageView that will be animated
     */
    public void goAwayPrev(ImageView radioimge) {
        Animation prevgoaway = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.go_away_prev);
        radioimge.startAnimation(prevgoaway);

    }

    /**
     * Fades the given view at once. After 2 s the station image drops to alpha 2, the loader hides
     * and the image slides out; after 2.7 s full alpha returns and the image slides back in. The
     * two later steps act on radioimge, not on the argument.
     */
    public void fadeOutNxt(ImageView image) {
        Animation nxtfadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        image.startAnimation(nxtfadeout);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Alpha 2 of 255 leaves the image almost invisible during the slide-out.
                radioimge.setImageAlpha(2);
                imageloader.setVisibility(View.GONE);
                goAwayNxt(radioimge);
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                radioimge.setImageAlpha(255);
                comeInNxt(radioimge);
            }
        }, 2700);
    }

    /**
     * Same timeline as fadeOutNxt with the previous-direction slides; the loader is not hidden
     * here.
     */
    public void fadeOutPrev(ImageView image) {
        Animation prevfadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        image.startAnimation(prevfadeout);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                radioimge.setImageAlpha(2);
                goAwayPrev(radioimge);
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                radioimge.setImageAlpha(255);
                comeInPrev(radioimge);
            }
        }, 2700);
    }


    /**
     * x is the stream's index in imagelist, found by SetImage; -1 or an index past the end does
     * nothing. The default image URL and UPnP mode return early and keep the old presentid.
     */
    public void setImageMethod(int x, String uri) {

        if (x!=-1 && x < imagelist.size()) {

            imagefound = imagelist.get(x);

            if (imagefound != null) {

                Log.w("IMAGEFOUND", imagefound);
                if (imagefound.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")) {
                    return;
                } else if(toUpnp){
                    return;
                }else if (imagefound.contains("http://cdn-radiotime-logos.tunein.com/")) {


                    // Example: a remainder of s1234q.png is cut before its first dot to s1234q,
                    // and removing every q gives preset id s1234. A remainder with no dot makes
                    // substring(0, -1) throw StringIndexOutOfBoundsException.
                    String id = imagefound.replace("http://cdn-radiotime-logos.tunein.com/", "");


                    if (id != null) {
                        int index = id.indexOf(".");
                        presentid = (id.substring(0, index)).replace("q", "");

                        Log.w("PRESET ID", presentid);

                        // Outside a skip the picture is not reloaded here; only presentid is
                        // refreshed for Result.
                        if(nextprevcalled){
                            Picasso.get().load(imagefound).into(radioimge);
                            saveradioValues(queryRadioName, " ", imagefound, uri);
                            nextprevcalled =false;
                        }

                    } else {

                        presentid = null;
                        Picasso.get().load(imagefound).into(radioimge);
                        saveradioValues(queryRadioName, " ", imagefound, uri);


                    }


                } else if (imagefound.contains("http://cdn-profiles.tunein.com/")) {


                    String id = imagefound.replace("http://cdn-profiles.tunein.com/", "");


                    if (id != null) {
                        // Example: a remainder of s5678q/logo.png is cut before its first slash to
                        // s5678q, and removing q gives s5678.
                        int index = id.indexOf("/");

                        presentid = (id.substring(0, index)).replace("q", "");

                        Log.w("PRESET ID", presentid);

                        if(nextprevcalled){
                            Picasso.get().load(imagefound).into(radioimge);
                            saveradioValues(queryRadioName, " ", imagefound, uri);
                            nextprevcalled =false;
                        }

                    } else {

                        presentid = null;
                        Picasso.get().load(imagefound).into(radioimge);
                        saveradioValues(queryRadioName, " ", imagefound, uri);


                    }

                }


            }
        }
    }

    /**
     * True for space through tilde, 32 to 126; tab, newline and every non-ASCII character give
     * false.
     */
    public static boolean isAsciiPrintable(char ch) {
        return ch >= 32 && ch < 127;
    }

    /**
     * An empty string gives true and null gives false.
     */
    public static boolean isAsciiPrintable(String str) {
        if (str == null) {
            return false;
        }
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (isAsciiPrintable(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }



    /*
    get list details
     */
    public String getList(int lastselected) {


        // Posts getplaylist for lastselected to radio.action and returns the first reply line,
        // which SetImage parses for stationlist.
        HttpURLConnection conn2;
        String resu2 = null;
        try {
            URL url2 = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            conn2 = (HttpURLConnection) url2.openConnection();
            conn2.setRequestMethod("POST");
            conn2.setDoOutput(true);
            DataOutputStream wr2 = new DataOutputStream(conn2.getOutputStream());
            JSONObject getdevType = new JSONObject();
            getdevType.put("action", "getplaylist");
            getdevType.put("listid", lastselected);

            wr2.writeBytes(getdevType.toString());
            wr2.close();
            wr2.flush();

            BufferedReader rd2 = new BufferedReader(new InputStreamReader(conn2.getInputStream(), "UTF-8"));
            String line2;
            StringBuilder sb2 = new StringBuilder();
            try {
                if ((line2 = rd2.readLine()) != null) {
                    sb2.append(line2);
                }

                resu2 = sb2.toString();
                if (resu2 != null) {
                    Log.d("get list", resu2);
                }
            } finally {

                rd2.close();
                conn2.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resu2;
    }


    public String getTidalList(String lastidold) {


        HttpURLConnection conn2;
        String resu2 = null;
        try {
            // lastidold names the endpoint: callers pass tidal or qobuz, so the request goes to
            // tidal.action or qobuz.action, always with listid 1.
            URL url2 = new URL("http:/" + mHost + ":8989/api/" + mApi + "/" + lastidold + ".action");
            conn2 = (HttpURLConnection) url2.openConnection();
            conn2.setRequestMethod("POST");
            conn2.setDoOutput(true);
            DataOutputStream wr2 = new DataOutputStream(conn2.getOutputStream());
            JSONObject getdevType = new JSONObject();
            getdevType.put("action", "getplaylist");
            getdevType.put("listid", 1);

            wr2.writeBytes(getdevType.toString());
            wr2.close();
            wr2.flush();

            BufferedReader rd2 = new BufferedReader(new InputStreamReader(conn2.getInputStream(), "UTF-8"));
            String line2;
            StringBuilder sb2 = new StringBuilder();
            try {
                if ((line2 = rd2.readLine()) != null) {
                    sb2.append(line2);
                }

                resu2 = sb2.toString();
                if (resu2 != null) {
                    Log.d("get tidal list", resu2);
                }
            } finally {

                rd2.close();
                conn2.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resu2;
    }

    /**
     * Looks for trackidSaved in a cached playlist reply. On a match it shows the playlist
     * description, title, album, artist and cover, saves them and starts GetUserName. It returns
     * true only then; null, {}, no tracklist, no match or a missing field return false, and
     * callers then fetch a fresh list.
     */
    public boolean setTidalData(String tidaldata) {
        if (tidaldata == null || tidaldata.equals("{}")) {

        } else {
            Log.d("TIDALLIST", "NOT NULL");
            try {

                tidalplaylist = tidaldata;

                JSONObject tidalobj = new JSONObject(tidaldata);

                Log.d("TIDALLIST", "PLAYLIST");
                if (tidalobj.has("tracklist")) {
                    Log.d("TIDALLIST", "TRACKLIST");
                    JSONArray trackidlist = tidalobj.getJSONArray("tracklist");

                    for (int i = 0; i < trackidlist.length(); i++) {
                        JSONObject trackobject = trackidlist.getJSONObject(i);
                        String trackid = trackobject.getString("trackid");
                        Log.d("TIDALLIST", "TRACKID");
                        if (trackid != null) {
                            Log.w("TRACKID", trackid);
                        }
                        // A null trackidSaved never matches, so the method falls through to false.
                        if (trackidSaved != null) {
                            Log.w("TRACKIDSAVED", trackidSaved);
                        }
                        if (trackid != null && trackidSaved != null && trackid.equals(trackidSaved)) {

                                if(tidalobj.has("description")){
                                    String listname = tidalobj.getString("description");
                                    if(listname!=null){

                                        tidalplaylistname.setText("Playlist: "+listname);

                                    }
                                }


                                Log.d("TIDALLIST", "EQUAL IDS");
                                String artist = trackobject.getString("artist");
                                String track = trackobject.getString("title");
                                String album = trackobject.getString("album");
                                String imagepath = trackobject.getString("image");
                                if (imagepath != null) {

                                    // A cover that reads null shows the Qobuz logo instead of
                                    // loading a picture.
                                    if(imagepath.equals("null")){
                                        radioimge.setImageResource(R.drawable.qobuzlogo);
                                    }else {
                                        Picasso.get().load(imagepath).error(R.drawable.fullscreentidal).into(radioimge);
                                    }
                                    if (track != null) {
                                        songnametext.setText(track);
                                    }
                                    if (album != null) {
                                        radionametext.setText(getResources().getString(R.string.album) + album);
                                    }
                                    if (artist != null) {
                                        bitrate.setText(getResources().getString(R.string.artist) + artist);
                                    }

                                    prevbuttonpressed = false;
                                    nxtbtnpressed = false;
                                    // The track title is saved as RADIO_NAME here, and xyz as
                                    // STATION_URL.
                                    saveradioValues(track, " ", imagepath, "xyz");
                                    if(tidalplaying) {
                                        new GetUserName().execute("tidal");
                                    }else if(qobuzplaying){
                                        new GetUserName().execute("qobuz");
                                    }

                                    return true;
                                }
                                break;

                        } else {
                            Log.d("TIDALLIST", "UNEQUAL IDS");
                        }


                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return false;
    }

    /**
     * Hint dialog that can only be closed with its button.
     */
    public Dialog createSwipeDialog() {
        AlertDialog.Builder swipedialogbuilder = new AlertDialog.Builder(FullscreenPlayer.this, R.style.ProgressDialog3);
        swipedialogbuilder.setTitle(getResources().getString(R.string.Hint));
        swipedialogbuilder.setCancelable(false);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.swipedialog, null);
        swipedialogbuilder.setView(view);
        swipedialogbuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        return swipedialogbuilder.create();
    }

    /**
     * Only records the flag in PREF_SWIPE; it shows nothing.
     */
    public void swipeDialogShown() {
        SharedPreferences swipe = this.getSharedPreferences("PREF_SWIPE", MODE_PRIVATE);
        SharedPreferences.Editor swipeedit = swipe.edit();
        swipeedit.putString("swipeDialog", "Shown");
        swipeedit.apply();
    }

    /**
     * Dialog box when garveza not found on the network
     *
     * @return dialog box
     */
    public Dialog ailinonotfound() {
        // OK opens MainActivity without finishing this screen.
        AlertDialog.Builder playingerror = new AlertDialog.Builder(FullscreenPlayer.this, R.style.ProgressDialog3);
        playingerror.setCancelable(false);
        playingerror.setTitle(getResources().getString(R.string.garveza_not_found));
        playingerror.setMessage(getResources().getString(R.string.airlinoplugedout));
        playingerror.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //After dialog returns to main to search for the airlinos on the network
                Intent goBack = new Intent(FullscreenPlayer.this, MainActivity.class);
                startActivity(goBack);
            }
        });
        return playingerror.create();
    }

    /**
     * Dialog box when playing radio is unsuccessful
     *
     * @return dialog box
     */
    public Dialog createPlayErrorDialog() {
        // OK only closes the dialog; nothing is retried.
        AlertDialog.Builder playingerror = new AlertDialog.Builder(FullscreenPlayer.this, R.style.ProgressDialog3);
        playingerror.setCancelable(false);
        playingerror.setTitle(getResources().getString(R.string.playingerror));
        playingerror.setMessage(getResources().getString(R.string.makesureconnected));
        playingerror.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return playingerror.create();
    }


    /**
     * Searching the Tidal track for image and metadata
     *
     * @return Tidaltrack searchresponse
     */
    public String searchTidalTrack(String track, String count) {
        URL url;
        HttpURLConnection conn;
        String resu = null;
        try {

            // A null country falls back to DE.
            String countrycode = count;

            if (countrycode == null) {
                countrycode = "DE";
            }

            // Form encoding turns spaces into plus signs, which the search query accepts.
            String tracknach = URLEncoder.encode(track, "utf-8");

            url = new URL("https://api.tidal.com/v1/search?query=" + tracknach + "&limit=5&offset=0&types=TRACKS&countryCode=" + countrycode);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("X-Tidal-Token", "YOUR_TIDAL_TOKEN");
            conn.setRequestMethod("GET");


            // getResponseCode sends the request. An error status makes getInputStream throw
            // IOException, so the method returns null; a success returns only the first reply
            // line.
            Log.d("NORMAL", "" + conn.getResponseCode());
            Log.d("NORMAL MSG", conn.getResponseMessage());
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = rd.readLine();
            if (line != null) {
                sb.append(line);
            }
            resu = sb.toString();

            if (resu != null) {
                Log.d("Search Response", resu);
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();


        } catch (IOException e) {
            e.printStackTrace();
        }
        return resu;
    }

    /**
     * To get the user details of the connected account i.e. Tidal or Qobuz
     *
     * @param user the service whose account info is requested
     * @return the account info response
     */
    public String getUserName(String user) {

        HttpURLConnection conn2;
        String resu2 = null;
        try {
            // user names the endpoint, so tidal posts to tidal.action and qobuz to qobuz.action,
            // each with action info.
            URL url2 = new URL("http:/" + mHost + ":8989/api/" + mApi + "/" + user + ".action");

            conn2 = (HttpURLConnection) url2.openConnection();
            conn2.setRequestMethod("POST");
            conn2.setDoOutput(true);
            DataOutputStream wr2 = new DataOutputStream(conn2.getOutputStream());
            JSONObject getSearch = new JSONObject();
            getSearch.put("action", "info");

            wr2.writeBytes(getSearch.toString());
            wr2.close();
            wr2.flush();

            BufferedReader rd2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
            String line2;
            StringBuilder sb2 = new StringBuilder();
            try {
                if ((line2 = rd2.readLine()) != null) {
                    sb2.append(line2);
                }

                resu2 = sb2.toString();
            } finally {
                rd2.close();
                conn2.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (resu2 != null) {
            Log.e("User details full", resu2);

        }
        return resu2;
    }

    /*

    ASYNC TASK FOR GETTING THE AUDIO QUALITY OF THE CONNECTED ACCOUNT
     */
    class GetUserName extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return getUserName(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null && !s.equals("{}")) {
                try {
                    JSONObject data = new JSONObject(s);
                    String user = "";
                    String quality = "";
                    if (data.has("credentials")) {
                        JSONObject credentials = data.getJSONObject("credentials");
                        if (credentials.has("audioquality")) {

                            int format = credentials.getInt("audioquality");

                            // Example: 27 gives QOBUZ: Sublime plus and 3 gives TIDAL: LOSSLESS. A
                            // code outside the list gets an empty quality, so 8 shows QOBUZ: and 0
                            // shows TIDAL:.
                            switch (format) {

                                case 27:
                                    quality = "Sublime plus";
                                    break;
                                case 7:
                                    quality = "Sublime";
                                    break;
                                case 6:
                                    quality = "Hi-Fi";
                                    break;
                                case 5:
                                    quality = "Premium";
                                    break;
                                case 4:
                                    quality = "HI_RES";
                                    break;
                                case 3:
                                    quality = "LOSSLESS";
                                    break;
                                case 2:
                                    quality = "HIGH";
                                    break;
                                case 1:
                                    quality = "LOW";
                                    break;
                                default:
                                    quality = "";
                            }
                            // -1 leaves the label as it was.
                            if(format!=-1){



                                // Codes above 4 are labelled QOBUZ and the rest TIDAL.
                                if(format > 4){
                                        user = "QOBUZ";
                                }else {
                                        user = "TIDAL";
                                }
                                audioquality.setText(user+": " + quality);

                            }


                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /*
    SEARCHING TIDAL TRACK FOR ITS COVER IMAGE
     */
    class SearchTidalTrack extends AsyncTask<String, String, String> {

        String trackname = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            trackname = params[0];
            return searchTidalTrack(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {

                Log.d("track", s);

                try {
                    JSONObject response = new JSONObject(s);
                    if (response.has("tracks")) {
                        JSONObject tracks = response.getJSONObject("tracks");
                        JSONArray items = tracks.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            String trackid = item.getString("id");
                            // Every hit whose id equals trackidSaved is applied; the loop goes on
                            // after a match.
                            if (trackid != null && trackidSaved != null) {
                                if (trackid.equals(trackidSaved)) {
                                    Log.i("TRACK", "FOUND");
                                    JSONObject album = item.getJSONObject("album");
                                    String imagetidal = album.getString("cover");
                                    if (imagetidal != null) {
                                        // The cover id's hyphens become path slashes: ab-cd-ef
                                        // gives ab/cd/ef, which is then placed in the 640x640
                                        // image URL.
                                        String imagereplace = imagetidal.replaceAll("-", "/");

                                        Log.i("TIDAL IMAGE", "https://resources.tidal.com/images/" + imagereplace + "/640x640.jpg");
                                        tidalImageClicked = null;
                                        Picasso.get().load("https://resources.tidal.com/images/" + imagereplace + "/640x640.jpg").placeholder(R.drawable.fullscreentidal).error(R.drawable.fullscreentidal).into(radioimge);
                                        saveradioValues("TIDAL", trackname, "https://resources.tidal.com/images/" + imagereplace + "/640x640.jpg", "xyz");
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls cancel(true) on every listed task, which interrupts running requests, but leaves them
     * in the list; onResume clears it.
     */
    public void clearTasks(){

        if(tasklist.size()>0){
            for(AsyncTask task : tasklist) {
                try {
                    Log.e("TASK","CLEARED");
                    task.cancel(true);
                }catch (Exception e){
                    Log.e("TASK CLEAR", "ERROR");
                }
            }

        }
        else {
            Log.e("TASK","EMPTY");
        }
    }




    /**
     * One-off status read after a skip. It sets nextprevcalled, so the new station's picture is
     * loaded, and reads the reply like QuerySong but without play-state or ticker handling.
     */
    class NextPrevQuery extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return querySong();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                nextprevcalled = true;
                tidalTrackId = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // A reply without state throws JSONException and nothing below runs.
                    int state = jsonObject.getInt("state");
                    if (jsonObject.has("queuelength")) {
                        if (jsonObject.has("status")) {

                            JSONObject status = jsonObject.getJSONObject("status");
                            String source = null;
                            if (status.has("source")) {
                                source = status.getString("source");
                            }

                            if (source != null) {

                                if (source.equals("tidal")) {
                                    imageloader.setVisibility(View.VISIBLE);

                                    // -1 keeps the poll loops from starting a directory search for
                                    // a track source.
                                    listid = -1;
                                    JSONObject track = status.getJSONObject("track");

                                    tidalplaying = true;
                                    queryTrackId = track.getString("trackid");


                                    // A repeated id skips the lookup; a new one is tried against
                                    // the cached playlist first, then fetched.
                                    if (tidalTrackId != null && tidalTrackId.equals(queryTrackId)) {
                                        Log.d("TRACK", "SAME");
                                    } else {
                                        Log.d("TRACK", "DIFFERENT");

                                        tidalTrackId = queryTrackId;
                                        trackidSaved = tidalTrackId;
                                        if (tidalplaylist != null) {
                                            if (!setTidalData(tidalplaylist)) {
                                                new GetTidalPlaylist().execute("tidal");
                                            }
                                        } else {

                                            new GetTidalPlaylist().execute("tidal");
                                        }
                                    }

                                } else if (source.equals("radio")) {
                                    audioquality.setVisibility(View.GONE);
                                    imageloaderlayout.setVisibility(View.GONE);
                                    tidalplaylistname.setVisibility(View.GONE);
                                    Log.d("TIDAL NOT", "PLAYING");

                                    trackidSaved = null;
                                    tidalTrackId = null;
                                    tidalsongname = null;
                                    queryTrackId = null;
                                    tidalplaying = false;
                                    tidalImageClicked = null;


                                    listid = -1;
                                    // A missing listid counts as list 1.
                                    if (status.has("listid")) {
                                        listid = status.getInt("listid");
                                    } else {

                                        listid = 1;
                                    }

                                    JSONObject station = status.getJSONObject("station");
                                    JSONObject meta = station.getJSONObject("meta");

                                    String url = station.getString("url");
                                    String name = null;
                                    if (station.has("name")) {
                                        name = station.getString("name");
                                    }

                                    if (name != null) {
                                        radionametext.setText(name);
                                    }

                                    if (meta.has("now_playing")) {
                                        String now_playing = meta.getString("now_playing");
                                        if (now_playing != null) {
                                            songnametext.setText(now_playing);
                                        }
                                    } else {
                                        songnametext.setText("");
                                    }

                                    // State 1 means stopped, so no picture is looked up. Example:
                                    // listid 3 starts SetImage from list 3, and 12 shows the
                                    // bundled picture with an empty title.
                                    if (state != 1) {
                                        if ((listid > 0 && listid < 10) || listid == 100) {
                                            Log.d("SETIMAGE CALLED", "FROM NEXT PREV");
                                            new SetImage().execute(String.valueOf(listid), url);

                                        } else if (listid >= 10) {
                                            radioimge.setImageResource(R.drawable.musicnewbig);
                                            songnametext.setText("");
                                        }

                                    }

                                } else if (source.equals("qobuz")) {

                                    // Same as the Tidal branch, but it sets the Qobuz flags and
                                    // fetches the qobuz playlist.
                                    imageloader.setVisibility(View.VISIBLE);

                                    listid = -1;
                                    JSONObject track = status.getJSONObject("track");

                                    tidalplaying = false;
                                    qobuzplaying = true;
                                    queryTrackId = track.getString("trackid");

                                    if (tidalTrackId != null && tidalTrackId.equals(queryTrackId)) {
                                        Log.d("TRACK", "SAME");
                                    } else {
                                        Log.d("TRACK", "DIFFERENT");

                                        tidalTrackId = queryTrackId;
                                        trackidSaved = tidalTrackId;
                                        if (tidalplaylist != null) {
                                            if (!setTidalData(tidalplaylist)) {
                                                new GetTidalPlaylist().execute("qobuz");
                                            }
                                        } else {

                                            new GetTidalPlaylist().execute("qobuz");
                                        }
                                    }
                                }

                            }

                        } else if (jsonObject.has("error")) {
                            audioquality.setVisibility(View.GONE);
                            imageloaderlayout.setVisibility(View.GONE);
                            tidalplaylistname.setVisibility(View.GONE);
                            radionametext.setText("---");
                            String error = jsonObject.getString("error");
                            if (error != null) {
                                songnametext.setText(error);
                            }
                        }
                    } else {
                        // Replies without queuelength come from older devices, whose station data
                        // sits at top level.
                        audioquality.setVisibility(View.GONE);
                        imageloaderlayout.setVisibility(View.GONE);
                        tidalplaylistname.setVisibility(View.GONE);
                        String url = null;
                        JSONObject station = jsonObject.getJSONObject("station");
                        JSONObject meta = station.getJSONObject("meta");

                        url = station.getString("url");
                        String name = null;
                        if (station.has("name")) {
                            name = station.getString("name");
                            if (name != null) {
                                radionametext.setText(name);
                            }
                        } else {
                            if (meta.has("name")) {
                                name = meta.getString("name");
                                if (name != null) {
                                    radionametext.setText(name);
                                }
                            }
                        }

                        if (meta.has("now_playing")) {
                            String now_playing = meta.getString("now_playing");
                            if (now_playing != null) {
                                songnametext.setText(now_playing);
                            }
                        }

                        if (state != 1) {
                            if (url != null) {
                                if (url.contains("tidal")) {
                                    tidalplaying = true;
                                    Log.d("TIDAL", "PLAYING");
                                    // The track id is the last path segment: a URL ending in
                                    // /track/12345 gives 12345.
                                    queryTrackId = url.substring(url.lastIndexOf("/") + 1, url.length());
                                    if (tidalTrackId != null && tidalTrackId.equals(queryTrackId)) {
                                        Log.d("TRACK", "SAME");
                                    } else {
                                        Log.d("TRACK", "DIFFERENT");

                                        tidalTrackId = queryTrackId;
                                        trackidSaved = tidalTrackId;
                                        if (tidalplaylist != null) {
                                            if (!setTidalData(tidalplaylist)) {
                                                new GetTidalPlaylist().execute("tidal");
                                            }
                                        } else {

                                            new GetTidalPlaylist().execute("tidal");
                                        }
                                    }

                                } else {
                                    Log.d("TIDAL NOT", "PLAYING");

                                    trackidSaved = null;
                                    tidalTrackId = null;
                                    tidalsongname = null;
                                    queryTrackId = null;
                                    tidalplaying = false;
                                    tidalImageClicked = null;

                                    // SetImage then searches list 1 and, when the stream is
                                    // missing, lists 2, 3, 4 and 100.
                                    if (!toUpnp) {
                                        new SetImage().execute(String.valueOf(1), url);
                                    }
                                }
                            }

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Fetches the tidal or qobuz playlist, caches it for setTidalData and shows the entry whose id
     * equals trackidSaved.
     */
    class GetTidalPlaylist extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            return getTidalList(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && !result.equals("{}")) {
                Log.d("TIDALLIST", "NOT NULL");
                try {

                    // Cached before parsing, so setTidalData can reuse it on the next track
                    // change.
                    tidalplaylist = result;

                    JSONObject object = new JSONObject(result);
                    Log.d("TIDALLIST", "PLAYLIST");
                    if (object.has("tracklist")) {
                        Log.d("TIDALLIST", "TRACKLIST");

                        JSONArray tracklist = object.getJSONArray("tracklist");

                        for (int i = 0; i < tracklist.length(); i++) {


                            JSONObject trackobject = tracklist.getJSONObject(i);
                            String trackid = trackobject.getString("trackid");
                            Log.d("TIDALLIST", "TRACKID");
                            if (trackid != null) {
                                Log.w("TRACKID", trackid);
                            }

                            if (trackidSaved != null) {
                                Log.w("TRACKIDSAVED", trackidSaved);
                            }
                            if (trackid != null && trackidSaved != null && trackid.equals(trackidSaved)) {

                                Log.d("TIDALLIST", "EQUAL IDS");
                                String description = null;
                                if (object.has("description")) {
                                    description = object.getString("description");
                                    if (description != null) {
                                        tidalplaylistname.setText("Playlist: " + description);
                                    }
                                }

                                String artist = trackobject.getString("artist");
                                String title = trackobject.getString("title");
                                String album = trackobject.getString("album");
                                String image = trackobject.getString("image");



                                if (image != null) {
                                    if(image.equals("null")){
                                        radioimge.setImageResource(R.drawable.qobuzlogo);
                                    }
                                    else {
                                        Picasso.get().load(image).error(R.drawable.fullscreentidal)
                                                .into(radioimge);
                                    }


                                    if (title != null) {
                                        songnametext.setText(title);
                                    }
                                    if (album != null) {
                                        String _string = getResources().getString(R.string.album);
                                        radionametext.setText(_string + album);
                                    }
                                    if (artist != null) {
                                        String _string = getResources().getString(R.string.artist);
                                        bitrate.setText(_string + artist);
                                    }

                                    if (album != null && title != null) {
                                        // Album is saved as RADIO_NAME and title as SONG_NAME
                                        // here, unlike setTidalData.
                                        saveradioValues(album, title, image, "xyz");
                                    }

                                    if (tidalplaying) {
                                        new GetUserName().execute("tidal");
                                    } else if (qobuzplaying) {
                                        new GetUserName().execute("qobuz");
                                    }
                                }
                                // Only the first matching track is applied.
                                break;
                            } else {
                                Log.d("TIDALLIST", "UNEQUAL IDS");
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Finds the stream URL in a device station list and hands its index to setImageMethod, moving
     * to the next list when the stream is missing.
     */
    class SetImage extends AsyncTask<String, String, String> {
        String localurl = null;
        int validindex = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result;
            Log.w("SetImage", "running");
            // Writes the shared static listid from the background thread; onPostExecute reads it
            // back later, by which time QuerySong or another SetImage may have changed it.
            listid = Integer.valueOf(strings[0]);
            Log.d("LIST ID IN SETIM", "" + listid);
            localurl = strings[1];
            // The fetched list is reused while it still contains this URL. Otherwise a new list
            // is fetched, and onPostExecute clears both lists together so their indexes stay
            // paired.
            if (urlList.size() > 0) {
                if (urlList.contains(localurl)) {
                    result = "alreadyhave";
                    validindex = urlList.indexOf(localurl);
                } else {
                    validindex = -1;
                    result = getList(Integer.valueOf(strings[0]));
                }
            } else {

                result = getList(Integer.valueOf(strings[0]));
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null reply also takes the else branch. There validindex is still -1, so
            // setImageMethod does nothing.
            if (result != null && !result.equals("alreadyhave")) {
                if (localurl != null) {

                    try {
                        // Both lists are emptied even when the reply has no stationlist; the
                        // stream is then not found and the next list is tried.
                        urlList.clear();
                        imagelist.clear();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("stationlist")) {
                            JSONArray Array = jsonObject.getJSONArray("stationlist");


                            int len = Array.length();


                            for (int j = 0; j < len; j++) {
                                JSONObject object = Array.getJSONObject(j);
                                String url = object.getString("url");

                                urlList.add(url);
                                // A missing or empty image gets the default URL, so every URL
                                // keeps a partner at the same index.
                                if (object.has("image") && !object.getString("image").equals("")) {
                                    String image = object.getString("image");
                                    imagelist.add(image);
                                } else {
                                    imagelist.add("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png");
                                }

                            }


                        }

                        if (urlList.size() > 0 && urlList.contains(localurl)) {

                            upnpplaying = false;


                            validindex = urlList.indexOf(localurl);
                            setImageMethod(validindex, localurl);
                        } else {
                            Log.e("No", "Url found");
                            // A stream missing from list 100 is treated as UPnP: saved station
                            // state is cleared and the bundled picture is shown.
                            if (listid == 100) {
                                Log.e("List id", "100");

                                if (now_Playing != null) {
                                    songnametext.setText(now_Playing);
                                } else {
                                    songnametext.setText("");
                                }


                                upnpplaying = true;

                                SharedPreferences pref2 = getSharedPreferences("PREF_RADIO_PLAYER", MODE_PRIVATE); // 0 - for private mode
                                SharedPreferences.Editor editor2 = pref2.edit();
                                editor2.clear().apply();

                                radioimge.setImageResource(R.drawable.musicnewbig);

                            }
                            // Station not found in this list: try the next list, after list 4 try list 100
                            if (listid < 4) {
                                Log.e("List id", "" + listid);
                                new SetImage().execute(String.valueOf(listid + 1), localurl);
                            }
                            if (listid == 4) {
                                Log.e("List id", "4");
                                listid = 100;
                                new SetImage().execute(String.valueOf(listid), localurl);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                upnpplaying = false;
                setImageMethod(validindex, localurl);
            }
        }
    }


    /**
     * Queries one list and appends its title for the chooser; the query for list 4 also saves the
     * list count and the title list.
     */
    class GetListCount extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            passedID = Integer.parseInt(strings[0]);
            String result = getListCount(passedID, strings[1], strings[2]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("stationlist")) {

                        // An empty or missing description, a reply without stationlist or a null
                        // reply all append the numeric list id instead.
                        if (jsonObject.has("description")) {
                            if (!jsonObject.getString("description").equals("")) {
                                dynamicTitlelist.add(jsonObject.getString("description"));
                            } else {
                                dynamicTitlelist.add(String.valueOf(passedID));
                            }
                        } else {
                            dynamicTitlelist.add(String.valueOf(passedID));
                        }
                    } else {
                        dynamicTitlelist.add(String.valueOf(passedID));
                    }
                    if (passedID == 4) {
                        saveDynamicsize(6);
                        saveDynamicTitleList();
                    }
                } else {
                    dynamicTitlelist.add(String.valueOf(passedID));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

//*************************Class for web result **************************************************************

    class Result extends AsyncTask<String, String, String> {

            /**
             * Opened in doInBackground and disconnected in its finally block; it stays null when
             * the URL cannot be opened.
             */
            HttpURLConnection connection;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                Log.d("RESULT", "RUNNING");

                // Track sources need no directory search, so nothing is sent.
                if (tidalTrackId != null) {

                    return null;
                }
                // strings[0] is inserted as it is, so it must already be URL-encoded, as
                // queryStationName is.
                String urlString = "http://opml.radiotime.com/Search.ashx?query=" + strings[0] + "&partnerId=16&render=json" ;
                Log.d("RESULT link", urlString);
                String result = null;
                try {

                    URL url = new URL(urlString);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(10000);

                    int responseCode = 0;
                    try {
                        // A connect timeout returns null; the connection is not disconnected on
                        // this path.
                        responseCode = connection.getResponseCode();
                    } catch (SocketTimeoutException e) {

                        return null;
                    }

                        // Only status 200 is read; any other status leaves result null.
                        if (responseCode == 200) {
                            String line;
                            // Read data sent from server
                            InputStream input = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                            StringBuilder stringBuilder = new StringBuilder();
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line);

                            }
                            result = stringBuilder.toString();
                            reader.close();

                        }


                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // A reply that arrives after the source became UPnP is dropped.
                if (upnpplaying) {
                    return null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("Result on ", "post execute");

                // Unlike QuerySong and CurrentVol, this removes itself before parsing, so it
                // leaves tasklist even when the reply is null.
                if (tasklist.contains(this)) {
                    tasklist.remove(this);
                }
                Log.e("Result on ", "post execute");
                if (s != null) {

                    Log.d("SearchResult ", s);

                    try {

                        JSONObject resultObj = new JSONObject(s);

                        // body is read as a string and parsed again as an array; each element
                        // either groups entries under children or is an entry itself.
                        JSONArray body = new JSONArray(resultObj.getString("body"));
                        for (int i = 0; i < body.length(); i++) {

                            if (body.getJSONObject(i).has("children")) {

                                JSONArray childArray = body.getJSONObject(i).getJSONArray("children");

                                for (int j = 0; j < childArray.length(); j++) {
                                    JSONObject childObj = childArray.getJSONObject(j);

                                    String nowplayingtext = null;
                                    String nowplayingimage = null;

                                    if (childObj.has("text")) {

                                        String namecheck = childObj.getString("text");

                                        if (childObj.has("preset_id")) {
                                            Log.e("Childobj 1", "has preset id");
                                            String preset_id = childObj.getString("preset_id");
                                            // Only the entry whose preset_id equals presentid
                                            // gives text and picture.
                                            if (presentid != null && preset_id != null && preset_id.equals(presentid)) {
                                                Log.d("namecheckCR", namecheck);
                                                // Text comes from playing, else from subtext, else
                                                // stays null.
                                                if (childObj.has("playing")) {
                                                    nowplayingtext = childObj.getString("playing");
                                                    Log.d("nowplayingtextCR", nowplayingtext);

                                                }else if (childObj.has("subtext")){
                                                    nowplayingtext = childObj.getString("subtext");
                                                    if (nowplayingtext != null) {
                                                        Log.d("nowplayingtextCF", nowplayingtext);
                                                    }
                                                }

                                                if (childObj.has("formats")) {
                                                    Log.d("formats", childObj.getString("formats"));
                                                }

                                                // Picture comes from playing_image, else from image,
                                                // else the default URL is used.
                                                if (childObj.has("playing_image")) {
                                                    nowplayingimage = childObj.getString("playing_image");
                                                    Log.d("nowplayingimageCR", nowplayingimage);


                                                } else if (childObj.has("image")) {
                                                    nowplayingimage = childObj.getString("image");
                                                    Log.d("nowplayingimageCSTAT", nowplayingimage);
                                                    // An image URL containing a double underscore is
                                                    // replaced by the default URL.
                                                    if (nowplayingimage.contains("__")){
                                                        nowplayingimage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                                    }

                                                } else {
                                                    nowplayingimage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";

                                                }
                                            } else {

                                                if (presentid == null) {
                                                    Log.e("preset ID", " is null");
                                                } else {
                                                    Log.e("Preset ID", presentid);
                                                }
                                                // i indexes body, not children, so the fallback
                                                // applies to every child of the last body element,
                                                // and non-matching children elsewhere are skipped.
                                                if (i == body.length() - 1) {

                                                    nowplayingimage = imagefound;


                                                    if (nowplayingcheck != null) {
                                                        songnametext.setText(nowplayingcheck);
                                                    }


                                                }else {
                                                    Log.e("Childobj 1", "not has preset id");
                                                    continue;
                                                }
                                            }
                                        } else {

                                            // An entry with text but no preset_id uses the list
                                            // image SetImage matched.
                                            Log.e("Childobj 1", "not has preset id");

                                            nowplayingimage = imagefound;

                                        }
                                    } else {
                                        // Entries without text use the station name for logging
                                        // only; the matching rules are the same.
                                        String name = queryRadioName;

                                        if (childObj.has("preset_id")) {
                                            Log.e("Childobj 2", "has preset id");
                                            String preset_id = childObj.getString("preset_id");
                                            if (presentid != null && preset_id != null && preset_id.equals(presentid)) {
                                                Log.d("namecheckCR", name);
                                                if (childObj.has("playing")) {
                                                    nowplayingtext = childObj.getString("playing");
                                                    Log.d("nowplayingtextCR", nowplayingtext);

                                                } else if (childObj.has("subtext")) {
                                                    nowplayingtext = childObj.getString("subtext");
                                                    if (nowplayingtext != null) {
                                                        Log.d("nowplayingtextCF", nowplayingtext);
                                                    }
                                                }

                                                if (childObj.has("formats")) {
                                                    Log.d("formats", childObj.getString("formats"));
                                                }

                                                if (childObj.has("playing_image")) {
                                                    nowplayingimage = childObj.getString("playing_image");
                                                    Log.d("nowplayingimageCR", nowplayingimage);

                                                } else if (childObj.has("image")) {
                                                    nowplayingimage = childObj.getString("image");
                                                    Log.d("nowplayingimageCSTAT", nowplayingimage);
                                                    if (nowplayingimage.contains("__")) {
                                                        nowplayingimage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                                    }

                                                } else {
                                                    nowplayingimage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";

                                                }
                                            } else {

                                                if (i == body.length() - 1) {
                                                    Log.e("Childobj 2", "not has preset id");
                                                    nowplayingimage = imagefound;

                                                    if (nowplayingcheck != null) {
                                                        songnametext.setText(nowplayingcheck);
                                                    }
                                                } else {
                                                    continue;
                                                }
                                            }
                                        } else {
                                            Log.e("Childobj 2", "not has preset id");
                                            nowplayingimage = imagefound;

                                        }
                                    }

                                    // Stored in statics, so the last entry that got this far stays
                                    // readable after the handler ends.
                                    playing_image = nowplayingimage;
                                    if (playing_image != null) {
                                        Log.e("PLAYING IMAGE1", playing_image);
                                    }
                                    playing_text = nowplayingtext;


                                    // Nothing is applied while the player is not playing; the loop
                                    // then moves on to the next entry.
                                    if (playing && playing_image != null && radioimge != null) {

                                        String tempcheck = null;


                                        // Keeps only the station name's last character, so a name
                                        // ending in a dot can be told apart below.
                                        if (musicImageChekc != null) {
                                            tempcheck = musicImageChekc.substring(musicImageChekc.length() -1);

                                        }

                                        String photo_saved = null;
                                        // The picture is loaded only when the name does not end in
                                        // a dot, setimage is on, the picture is not the default
                                        // URL, and no UPnP, Tidal or Qobuz source is active.
                                        if ((tempcheck == null || !tempcheck.equals(".")) && setimage && !playing_image.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png") && !toUpnp && !tidalplaying && !qobuzplaying) {
                                            // One specific logo URL is also never loaded.
                                            if (!playing_image.equals("http://cdn-radiotime-logos.tunein.com/p20272q.png")){
                                                Picasso.get().load(playing_image).into(radioimge);
                                                photo_saved = playing_image;
                                            }
                                        }

                                        String radiotext = null;
                                        if (songnametext != null && playing_text != null && queryRadioName != null) {


                                            // When the device gave no text, the directory text
                                            // becomes the title.
                                            if (now_Playing == null) {


                                                songnametext.setText(playing_text);
                                            }

                                            // The directory text is saved only when the device's
                                            // text is empty.
                                            if (now_Playing.equals("")) {
                                                radiotext = playing_text;
                                            }

                                        }

                                        // Without directory text, the device's own text stays as
                                        // the title.
                                        if (playing_text == null || playing_text.equals("")) {

                                            if (songnametext != null && now_Playing != null) {

                                                songnametext.setText(now_Playing);
                                            }
                                        }


                                        // Only the first entry that gets this far is saved
                                        if (photo_saved != null) {

                                            saveradioValues(queryRadioName, radiotext, photo_saved, queryUrl);
                                        } else {
                                            saveradioValues(queryRadioName, " ", queryImage, queryUrl);
                                        }
                                        // Returns from onPostExecute, ending both loops after the
                                        // first applied entry.
                                        return;

                                    }


                                }
                            } else {

                                // Same matching for a body element without children; the element
                                // itself is the candidate.
                                JSONObject innerobj = body.getJSONObject(i);

                                String nowplayingtext = null;
                                String nowplayingimage = null;

                                if (innerobj.has("text")) {
                                    String namecheck = innerobj.getString("text");
                                    Log.d("namecheckBR", namecheck);
                                    if (innerobj.has("preset_id")) {

                                        String preset_id = innerobj.getString("preset_id");
                                        if (preset_id != null) {
                                            Log.e("PRESET ID FOUD", preset_id);
                                        }

                                        if (presentid != null && preset_id != null && preset_id.equals(presentid)) {
                                            Log.e("innerobj 1", "has preset id");
                                            Log.d("namecheckCR", namecheck);
                                            if (innerobj.has("playing")) {
                                                nowplayingtext = innerobj.getString("playing");
                                                Log.d("nowplayingtextCR", nowplayingtext);

                                            }
                                            else if (innerobj.has("subtext")) {
                                                nowplayingtext = innerobj.getString("subtext");

                                                if (nowplayingtext != null) {
                                                    Log.d("nowplayingtextCF", nowplayingtext);
                                                }

                                            }

                                            if (innerobj.has("formats")) {
                                                Log.d("formats", innerobj.getString("formats"));
                                            }

                                            if (innerobj.has("playing_image")) {
                                                nowplayingimage = innerobj.getString("playing_image");
                                                Log.d("nowplayingimageCR", nowplayingimage);


                                            } else if (innerobj.has("image")) {
                                                nowplayingimage = innerobj.getString("image");
                                                Log.d("nowplayingimageCSTAT", nowplayingimage);
                                                if (nowplayingimage.contains("__")) {
                                                    nowplayingimage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                                }

                                            } else {
                                                nowplayingimage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";

                                            }
                                        } else {

                                            // Here i is that element's own index, so only the last
                                            // element falls back to imagefound.
                                            if (i == body.length() - 1) {
                                                nowplayingimage = imagefound;

                                                if (nowplayingcheck != null) {
                                                    songnametext.setText(nowplayingcheck);
                                                }
                                            }else {
                                                Log.e("innerobj 1", "not has preset id");
                                                continue;
                                            }


                                        }

                                    } else {
                                        Log.e("innerobj 1", "not has preset id");
                                        nowplayingimage = imagefound;

                                    }
                                } else {
                                    String name = queryRadioName;
                                    Log.d("namecheckBF", name);

                                    if (innerobj.has("preset_id")) {

                                        Log.e("innerobj 2"," has preset id");

                                        String preset_id = innerobj.getString("preset_id");


                                        if (presentid != null && preset_id != null && preset_id.equals(presentid)) {
                                            Log.d("namecheckCR", name);
                                            if (innerobj.has("playing")) {
                                                nowplayingtext = innerobj.getString("playing");
                                                Log.d("nowplayingtextCR", nowplayingtext);

                                            } else if (innerobj.has("subtext")) {
                                                nowplayingtext = innerobj.getString("subtext");

                                                if (nowplayingtext != null) {
                                                    Log.d("nowplayingtextCF", nowplayingtext);
                                                }

                                            }

                                            if (innerobj.has("formats")) {
                                                Log.d("formats", innerobj.getString("formats"));
                                            }

                                            if (innerobj.has("playing_image")) {
                                                nowplayingimage = innerobj.getString("playing_image");
                                                Log.d("nowplayingimageCR", nowplayingimage);


                                            } else if (innerobj.has("image")) {
                                                nowplayingimage = innerobj.getString("image");
                                                Log.d("nowplayingimageCSTAT", nowplayingimage);
                                                if (nowplayingimage.contains("__")) {
                                                    nowplayingimage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                                }

                                            } else {
                                                nowplayingimage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";

                                            }
                                        } else {

                                            if (i == body.length() - 1) {
                                                nowplayingimage = imagefound;

                                                if (nowplayingcheck != null) {
                                                    songnametext.setText(nowplayingcheck);
                                                }
                                            }else {
                                                Log.e("innerobj 1", "not has preset id");
                                                continue;
                                            }

                                        }

                                    } else {
                                        Log.e("innerobj 1", "not has preset id");
                                        nowplayingimage = imagefound;

                                    }

                                }

                                playing_image = nowplayingimage;
                                if (playing_image != null) {
                                        Log.e("PLAYING IMAGE2", playing_image);
                                }
                                playing_text = nowplayingtext;


                                if (playing && playing_image != null && radioimge != null) {

                                    String tempcheck = null;
                                    if (musicImageChekc != null) {
                                        tempcheck = musicImageChekc.substring(musicImageChekc.length() -1);

                                    }
                                    String photo_saved = null;
                                    // A name ending in a dot saves the directory picture without
                                    // loading it.
                                    if (tempcheck != null && tempcheck.equals(".")) {
                                        photo_saved = playing_image;
                                    } else if (setimage && !playing_image.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png") && !toUpnp && !tidalplaying && !qobuzplaying) {
                                        if (!playing_image.equals("http://cdn-radiotime-logos.tunein.com/p20272q.png")){
                                            Picasso.get().load(playing_image).into(radioimge);
                                            photo_saved = playing_image;
                                        }
                                    }

                                    String radiotext = null;
                                    if (songnametext != null && playing_text != null && queryRadioName != null) {


                                        if (now_Playing == null) {


                                            songnametext.setText(playing_text);
                                        }

                                        if (now_Playing.equals("")) {
                                            radiotext = playing_text;
                                        }

                                    }

                                    if (playing_text == null || playing_text.equals("")) {

                                        if (songnametext != null && now_Playing != null) {

                                            songnametext.setText(now_Playing);
                                        }
                                    }

                                    // Only the first entry that gets this far is saved
                                    if (photo_saved != null) {

                                        saveradioValues(queryRadioName, radiotext, photo_saved, queryUrl);
                                    } else {
                                        saveradioValues(queryRadioName, " ", queryImage, queryUrl);
                                    }
                                    return;
                                }

                            }
                        }

                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                }else{
                    Log.e("web result","null");
                }

            }
        }

    //*************************Class for Query song **************************************************************

    class QuerySong extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {

            String query = null;
            // Runs querySong() off the UI thread. The returned value is handed to onPostExecute.
            query = querySong();

            return query;

        }

        /**
         * Applies one status reply: the play state first, then the source branch (new-API status,
         * error or old-API station), and finally new search words for the next directory search.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops the ticker from the previous reply, so at most one ticker runs; a track reply
            // below starts a fresh one.
            if(timerhandler!=null){
                timerhandler.removeCallbacks(timeerun);
            }
            if(tasklist.contains(this)){
                tasklist.remove(this);
            }
            // Empties the copy once it matches the current text, so an old title is not shown
            // again as a fallback.
            if(nowplayingcheck.equals(now_Playing)){
                nowplayingcheck = "";
            }
            if (result != null && !result.equals("{}")) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    // State 2 shows the pause icon; the tag and the saved state change even while
                    // a tap is pending.
                    if (jObject.getInt("state") == 2) {
                        playing = true;
                        if(!playerbtnclicked) {
                            playBtn.setImageResource(R.mipmap.pausemain);
                        }
                        TAG = 2;
                        playBtn.setTag(TAG);
                        savePlayTag(TAG);
                        airlinoisstopped = false;
                    }
                    // State 3 shows the play icon but still counts as playing, so Result keeps
                    // working.
                    if (jObject.getInt("state") == 3) {
                        playing = true;
                        if(!playerbtnclicked) {
                            playBtn.setImageResource(R.mipmap.playmain);
                        }
                        TAG = 1;
                        playBtn.setTag(TAG);
                        savePlayTag(TAG);
                        airlinoisstopped = false;
                    }
                    // State 1 is stopped: search state, track ids and skip flags are cleared and
                    // the bitrate line is emptied.
                    if (jObject.getInt("state") == 1) {
                        queryStationName = null;
                        audioquality.setVisibility(View.GONE);
                        imageloaderlayout.setVisibility(View.GONE);
                        tidalplaylistname.setVisibility(View.GONE);
                        trackidSaved = null;
                        tidalTrackId = null;
                        prevbuttonpressed = false;
                        nxtbtnpressed = false;
                        playing = false;
                        bitrate.setText("");
                        if(!playerbtnclicked) {
                            playBtn.setImageResource(R.mipmap.playmain);
                        }
                        TAG = 1;
                        playBtn.setTag(TAG);
                        savePlayTag(TAG);
                        airlinoisstopped = true;
                        // In UPnP mode a stop also stops the status poll; the handler field stays
                        // set.
                        if(toUpnp) {
                            if (handler != null) {
                                handler.removeCallbacks(runnable);
                            }
                        }
                    }

                    if (jObject.has("queuelength")) {
                        if (jObject.has("status")) {
                            // When stopped, the picture returns to the bundled default whichever
                            // source was active.
                            if(jObject.getInt("state") == 1) {
                                if(upnpplaying) {
                                    radioimge.setImageResource(R.drawable.musicnewbig);
                                    upnpplaying = false;
                                    tidalplaying = false;
                                }else if(tidalplaying){
                                    radioimge.setImageResource(R.drawable.musicnewbig);
                                    tidalplaying = false;
                                    upnpplaying = false;
                                }else if(qobuzplaying){
                                    radioimge.setImageResource(R.drawable.musicnewbig);
                                    tidalplaying = false;
                                    upnpplaying = false;
                                    qobuzplaying = false;
                                }else{
                                    tidalplaying = false;
                                    upnpplaying = false;
                                    radioimge.setImageResource(R.drawable.musicnewbig);
                                }
                                radionametext.setText("---");
                                songnametext.setText(R.string.NotPlaying);
                            }
                            JSONObject station = jObject.getJSONObject("status");
                            String source = null;
                            if (station.has("source")) {
                                source = station.getString("source");
                            }
                            if (source != null) {
                                if (source.equals("tidal")) {
                                    bitrate.setVisibility(View.VISIBLE);
                                    playing_image = null;
                                    queryStationName = null;
                                    upnpplaying = false;
                                    qobuzplaying = false;
                                    imagefound = null;
                                    audioquality.setVisibility(View.VISIBLE);
                                    imageloaderlayout.setVisibility(View.VISIBLE);
                                    tidalplaylistname.setVisibility(View.VISIBLE);
                                    // 0 keeps the poll loops from starting a directory search.
                                    listid = 0;
                                    tidalplaying = true;
                                    if (station.has("track")) {
                                        JSONObject track = station.getJSONObject("track");
                                            // Timing is applied only when elapsedtime is present
                                            // and not -1 and totaltime is neither -1 nor 0;
                                            // otherwise the timing views are hidden or left as
                                            // they were.
                                            if (station.has("elapsedtime")) {
                                                int elaspedtime = station.getInt("elapsedtime");
                                                if(elaspedtime != -1) {
                                                    elaspedtidaltime = elaspedtime;
                                                    if (track.has("totaltime")) {
                                                        int progress = track.getInt("totaltime");
                                                        if ((progress != -1) && (progress != 0)) {
                                                            totaltidalprogress = progress;
                                                                int totalProgress = progress;
                                                                // Example: a total of 245 s gives minute 4 and
                                                                // second 5, and elapsed 61 s gives 1:01, shown as
                                                                // 01:01.
                                                                int minute = totalProgress / 60;
                                                                int second = totalProgress % 60;
                                                            totaltidalminute = minute;
                                                            totaltidalsecounds = second;
                                                                int currentelaps = elaspedtime;
                                                                currenntminute = currentelaps / 60;
                                                                currentsecond = currentelaps % 60;
                                                                if (currenntminute < 10) {
                                                                    if (currentsecond < 10) {
                                                                        currenttracktime.setText("0" + currenntminute + ":0" + currentsecond);
                                                                    } else {
                                                                        currenttracktime.setText("0" + currenntminute + ":" + currentsecond);
                                                                    }
                                                                } else {
                                                                    if (currentsecond < 10) {
                                                                        currenttracktime.setText(currenntminute + ":0" + currentsecond);
                                                                    } else {
                                                                        currenttracktime.setText(currenntminute + ":" + currentsecond);
                                                                    }
                                                                }

                                                                // Ticks the elapsed time once a second until the track's total time is reached
                                                                timerhandler = new Handler();
                                                                // Example with total 04:05 and elapsed 243 s: the
                                                                // first tick reaches 244, shows 04:04 and reposts.
                                                                // The next reaches 245, its string equals the total,
                                                                // so the label and bar stay as they are, and since
                                                                // 245 is not below 245 nothing is reposted.
                                                                timeerun = new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        elaspedtidaltime = elaspedtidaltime + 1;
                                                                        currentsecond++;
                                                                        if (currentsecond == 60) {
                                                                            currentsecond = 0;
                                                                            currenntminute++;
                                                                        }
                                                                        if (currenntminute < 10) {
                                                                            if (currentsecond < 10) {
                                                                                currenttidaltime = "0" + currenntminute + ":0" + currentsecond;
                                                                                if((totaltidaltime!=null)&&(currenttidaltime.equals(totaltidaltime))){
                                                                                    timerhandler.removeCallbacks(timeerun);
                                                                                }else if((currenntminute == totaltidalminute)&&(currentsecond > totaltidalsecounds)){
                                                                                    timerhandler.removeCallbacks(timeerun);
                                                                                }
                                                                                else {
                                                                                    imageloader.setProgress(elaspedtidaltime);
                                                                                    currenttracktime.setText("0" + currenntminute + ":0" + currentsecond);
                                                                                }
                                                                            } else {
                                                                                currenttidaltime = "0" + currenntminute + ":" + currentsecond;
                                                                                if((totaltidaltime!=null)&&(currenttidaltime.equals(totaltidaltime))){
                                                                                    timerhandler.removeCallbacks(timeerun);
                                                                                }else if((currenntminute == totaltidalminute)&&(currentsecond > totaltidalsecounds)){
                                                                                    timerhandler.removeCallbacks(timeerun);
                                                                                }
                                                                                else {
                                                                                    imageloader.setProgress(elaspedtidaltime);
                                                                                    currenttracktime.setText("0" + currenntminute + ":" + currentsecond);
                                                                                }
                                                                            }
                                                                        } else {
                                                                            if (currentsecond < 10) {
                                                                                currenttidaltime = "" + currenntminute + ":0" + currentsecond;
                                                                                if((totaltidaltime!=null)&&(currenttidaltime.equals(totaltidaltime))){
                                                                                    timerhandler.removeCallbacks(timeerun);
                                                                                }else if((currenntminute == totaltidalminute)&&(currentsecond > totaltidalsecounds)){
                                                                                    timerhandler.removeCallbacks(timeerun);
                                                                                }

                                                                                else {
                                                                                    imageloader.setProgress(elaspedtidaltime);
                                                                                    currenttracktime.setText(currenntminute + ":0" + currentsecond);
                                                                                }
                                                                            } else {
                                                                                currenttidaltime = "" + currenntminute + ":" + currentsecond;
                                                                                if((totaltidaltime!=null)&&(currenttidaltime.equals(totaltidaltime))){
                                                                                    timerhandler.removeCallbacks(timeerun);
                                                                                }else if((currenntminute == totaltidalminute)&&(currentsecond > totaltidalsecounds)){
                                                                                    timerhandler.removeCallbacks(timeerun);
                                                                                }
                                                                                else {
                                                                                    imageloader.setProgress(elaspedtidaltime);
                                                                                    currenttracktime.setText(currenntminute + ":" + currentsecond);
                                                                                }
                                                                            }
                                                                        }

                                                                        // Reposts only while elapsed seconds are below the
                                                                        // total, so the ticker stops on its own at the
                                                                        // track's end.
                                                                        if (elaspedtidaltime < totaltidalprogress) {
                                                                            timerhandler.postDelayed(timeerun, 1000);
                                                                        }

                                                                    }
                                                                };
                                                                timerhandler.postDelayed(timeerun, 1000);

                                                                // Minutes and seconds below 10 get a leading zero:
                                                                // 12 min 7 s reads 12:07. totaltidaltime is set
                                                                // here, before the first tick 1 s later.
                                                                if (minute < 10) {
                                                                    if (second < 10) {
                                                                        totaltidaltime = "0"+minute + ":0" + second;
                                                                        totaltracktime.setText("0" + minute + ":0" + second);
                                                                    } else {
                                                                        totaltidaltime = "0"+minute + ":" + second;
                                                                        totaltracktime.setText("0" + minute + ":" + second);
                                                                    }
                                                                } else {
                                                                    if (second < 10) {
                                                                        totaltidaltime = ""+minute + ":0" + second;
                                                                        totaltracktime.setText(minute + ":0" + second);
                                                                    } else {
                                                                        totaltidaltime = ""+minute + ":" + second;
                                                                        totaltracktime.setText(minute + ":" + second);
                                                                    }
                                                                }
                                                                // The progress bar counts in seconds of the track.
                                                                imageloader.setMax(totalProgress);
                                                                imageloader.setProgress(elaspedtime);

                                                            } else {
                                                                audioquality.setVisibility(View.GONE);
                                                                imageloaderlayout.setVisibility(View.GONE);
                                                                tidalplaylistname.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }
                                            } else {
                                                audioquality.setVisibility(View.GONE);
                                                imageloaderlayout.setVisibility(View.GONE);
                                                tidalplaylistname.setVisibility(View.GONE);
                                            }
                                        if (track.has("meta")) {
                                            JSONObject meta = track.getJSONObject("meta");
                                            if (meta.has("title")) {
                                                // The track title feeds the search-word builder
                                                // below; Result is still not started while
                                                // queryTrackId is set.
                                                queryRadioName = meta.getString("title");
                                            }
                                        }
                                       // A reply without trackid throws JSONException and the rest
                                       // of the handler is skipped.
                                       queryTrackId = track.getString("trackid");
                                        if ((tidalTrackId != null) && (tidalTrackId.equals(queryTrackId))) {
                                            Log.d("TRACK", "SAME");
                                        } else {
                                            Log.d("TRACK", "DIFFERENT");
                                            tidalTrackId = queryTrackId;
                                            trackidSaved = tidalTrackId;
                                                    if (tidalplaylist != null) {
                                                        if (!setTidalData(tidalplaylist)) {
                                                            new GetTidalPlaylist().execute("tidal");
                                                        }
                                                    } else {
                                                        new GetTidalPlaylist().execute("tidal");
                                                    }
                                        }
                                    }
                                } else if (source.equals("radio")) {
                                    // Radio replies clear every track field, so the next track
                                    // reply starts its lookup from scratch.
                                    qobuzplaying = false;
                                    audioquality.setVisibility(View.GONE);
                                    imageloaderlayout.setVisibility(View.GONE);
                                    tidalplaylistname.setVisibility(View.GONE);
                                    bitrate.setVisibility(View.GONE);
                                    Log.d("TIDAL NOT", "PLAYING");
                                    trackidSaved = null;
                                    tidalTrackId = null;
                                    tidalsongname = null;
                                    queryTrackId = null;
                                    tidalplaying = false;
                                    tidalImageClicked = null;
                                    listid = 0;
                                    int sourceid;
                                    if (station.has("listid")) {
                                        sourceid = station.getInt("listid");
                                        listid = sourceid;
                                    } else {
                                        listid = 1;
                                    }
                                    // Example: kbitrate 128 on list 3 shows Bitrate: 128 kbps, on
                                    // list 12 it shows UPnP, and 0 or a missing value clears the
                                    // line. List 10 still shows the bitrate.
                                    if (station.has("kbitrate")) {
                                        String kbitrate = station.getString("kbitrate");
                                        if ((kbitrate != null) && !kbitrate.equals("0")) {
                                            if(listid > 10 && listid != 100) {
                                                bitrate.setText("UPnP");
                                            }else {
                                                bitrate.setText("Bitrate: " + kbitrate + " kbps");
                                            }

                                        } else {
                                            bitrate.setText("");
                                        }
                                    } else {
                                        bitrate.setText("");
                                    }
                                    if (station.has("station")) {
                                        JSONObject metaradio = station.getJSONObject("station");
                                        JSONObject metatidal = metaradio.getJSONObject("meta");
                                        if (metaradio.has("name")) {
                                            // The station name is kept both for the search words
                                            // and for Result's trailing-dot check.
                                            musicImageChekc = metaradio.getString("name");
                                            queryRadioName = metaradio.getString("name");
                                            if (metatidal != null) {
                                                Log.w("Meta", "Not null");
                                                if (metatidal.has("name") && (queryRadioName == null)) {
                                                    musicImageChekc = metatidal.getString("name");
                                                    queryRadioName = metatidal.getString("name");
                                                }
                                                if (metatidal.has("now_playing")) {
                                                    now_Playing = metatidal.getString("now_playing");
                                                    Log.w("Now playing", "Not null" + " " + now_Playing);
                                                    nowplayingcheck = now_Playing;
                                                    if (now_Playing != null) {
                                                        songnametext.setText(now_Playing);
                                                    } else {
                                                        songnametext.setText("");
                                                    }

                                                } else {
                                                    Log.w("Now playing", " null");
                                                    now_Playing = "";
                                                    nowplayingcheck = now_Playing;
                                                    songnametext.setText("");

                                                }
                                            } else {
                                                Log.w("Meta", " null");
                                                songnametext.setText("");
                                            }
                                        }
                                        // A missing url throws JSONException and the rest of the
                                        // handler is skipped.
                                        queryUrl = metaradio.getString("url");
                                        // Example: list 2 starts SetImage from list 2, while list
                                        // 10 or more is treated as UPnP and shows the bundled
                                        // picture.
                                        if (jObject.getInt("state") != 1) {
                                            if ((listid > 0 && listid < 10) || listid == 100) {
                                                Log.d("SETIMAGE CALLED", "V19 source radio");
                                                upnpplaying = false;
                                                new SetImage().execute(String.valueOf(listid), queryUrl);
                                            } else if (listid >= 10) {
                                                upnpplaying = true;
                                                radioimge.setImageResource(R.drawable.musicnewbig);
                                                songnametext.setText("");
                                            }
                                            // Without a name the header reads Track.
                                            if(queryRadioName!=null){
                                                radionametext.setText(queryRadioName);
                                            }else{
                                                radionametext.setText("Track");
                                            }
                                        }
                                    }
                                } else if (source.equals("qobuz")) {
                                    // Same as the Tidal branch, but it sets the Qobuz flags and
                                    // fetches the qobuz playlist.
                                    playing_image = null;
                                    imagefound = null;
                                    queryStationName = null;
                                    upnpplaying = false;
                                    tidalplaying = false;
                                    qobuzplaying = true;
                                    audioquality.setVisibility(View.VISIBLE);
                                    imageloaderlayout.setVisibility(View.VISIBLE);
                                    tidalplaylistname.setVisibility(View.VISIBLE);
                                    bitrate.setVisibility(View.VISIBLE);
                                    listid = 0;
                                    if (station.has("track")) {
                                        JSONObject track = station.getJSONObject("track");
                                        if (station.has("elapsedtime")) {
                                            int elaspedtime = station.getInt("elapsedtime");
                                            if(elaspedtime != -1) {
                                                elaspedtidaltime = elaspedtime;
                                                if (track.has("totaltime")) {
                                                    int progress = track.getInt("totaltime");
                                                    if ((progress != -1) && (progress != 0)) {
                                                        totaltidalprogress = progress;
                                                        int totalProgress = progress;
                                                        int minute = totalProgress / 60;
                                                        int second = totalProgress % 60;
                                                        totaltidalminute = minute;
                                                        totaltidalsecounds = second;
                                                        int currentelaps = elaspedtime;
                                                        currenntminute = currentelaps / 60;
                                                        currentsecond = currentelaps % 60;
                                                        if (currenntminute < 10) {
                                                            if (currentsecond < 10) {
                                                                currenttracktime.setText("0" + currenntminute + ":0" + currentsecond);
                                                            } else {
                                                                currenttracktime.setText("0" + currenntminute + ":" + currentsecond);
                                                            }
                                                        } else {
                                                            if (currentsecond < 10) {
                                                                currenttracktime.setText(currenntminute + ":0" + currentsecond);
                                                            } else {
                                                                currenttracktime.setText(currenntminute + ":" + currentsecond);
                                                            }
                                                        }

                                                        // Ticks the elapsed time once a second until the track's total time is reached
                                                        timerhandler = new Handler();
                                                        timeerun = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                elaspedtidaltime = elaspedtidaltime + 1;
                                                                currentsecond++;
                                                                if (currentsecond == 60) {
                                                                    currentsecond = 0;
                                                                    currenntminute++;
                                                                }
                                                                if (currenntminute < 10) {
                                                                    if (currentsecond < 10) {
                                                                        currenttidaltime = "0" + currenntminute + ":0" + currentsecond;
                                                                        if((totaltidaltime!=null)&&(currenttidaltime.equals(totaltidaltime))){
                                                                            timerhandler.removeCallbacks(timeerun);
                                                                        }else if((currenntminute == totaltidalminute)&&(currentsecond > totaltidalsecounds)){
                                                                            timerhandler.removeCallbacks(timeerun);
                                                                        } else {
                                                                            imageloader.setProgress(elaspedtidaltime);
                                                                            currenttracktime.setText("0" + currenntminute + ":0" + currentsecond);
                                                                        }
                                                                    } else {
                                                                        currenttidaltime = "0" + currenntminute + ":" + currentsecond;
                                                                        if((totaltidaltime!=null)&&(currenttidaltime.equals(totaltidaltime))){
                                                                            timerhandler.removeCallbacks(timeerun);
                                                                        }else if((currenntminute == totaltidalminute)&&(currentsecond > totaltidalsecounds)){
                                                                            timerhandler.removeCallbacks(timeerun);
                                                                        }
                                                                        else {
                                                                            imageloader.setProgress(elaspedtidaltime);
                                                                            currenttracktime.setText("0" + currenntminute + ":" + currentsecond);
                                                                        }
                                                                    }
                                                                } else {
                                                                    if (currentsecond < 10) {
                                                                        currenttidaltime = "" + currenntminute + ":0" + currentsecond;
                                                                        if((totaltidaltime!=null)&&(currenttidaltime.equals(totaltidaltime))){
                                                                            timerhandler.removeCallbacks(timeerun);
                                                                        }else if((currenntminute == totaltidalminute)&&(currentsecond > totaltidalsecounds)){
                                                                            timerhandler.removeCallbacks(timeerun);
                                                                        }
                                                                        else {
                                                                            imageloader.setProgress(elaspedtidaltime);
                                                                            currenttracktime.setText(currenntminute + ":0" + currentsecond);
                                                                        }
                                                                    } else {
                                                                        currenttidaltime = "" + currenntminute + ":" + currentsecond;
                                                                        if((totaltidaltime!=null)&&(currenttidaltime.equals(totaltidaltime))){
                                                                            timerhandler.removeCallbacks(timeerun);
                                                                        }else if((currenntminute == totaltidalminute)&&(currentsecond > totaltidalsecounds)){
                                                                            timerhandler.removeCallbacks(timeerun);
                                                                        }
                                                                        else {
                                                                            imageloader.setProgress(elaspedtidaltime);
                                                                            currenttracktime.setText(currenntminute + ":" + currentsecond);
                                                                        }
                                                                    }
                                                                }
                                                                if (elaspedtidaltime < totaltidalprogress) {
                                                                    timerhandler.postDelayed(timeerun, 1000);
                                                                }

                                                            }
                                                        };
                                                        // The Qobuz ticker works like the Tidal one and
                                                        // replaces it through the same fields.
                                                        timerhandler.postDelayed(timeerun, 1000);

                                                        if (minute < 10) {
                                                            if (second < 10) {
                                                                totaltidaltime = "0"+minute + ":0" + second;
                                                                totaltracktime.setText("0" + minute + ":0" + second);
                                                            } else {
                                                                totaltidaltime = "0"+minute + ":" + second;
                                                                totaltracktime.setText("0" + minute + ":" + second);
                                                            }
                                                        } else {
                                                            if (second < 10) {
                                                                totaltidaltime = ""+minute + ":0" + second;
                                                                totaltracktime.setText(minute + ":0" + second);
                                                            } else {
                                                                totaltidaltime = ""+minute + ":" + second;
                                                                totaltracktime.setText(minute + ":" + second);
                                                            }
                                                        }
                                                        imageloader.setMax(totalProgress);
                                                        imageloader.setProgress(elaspedtime);

                                                    } else {
                                                        audioquality.setVisibility(View.GONE);
                                                        imageloaderlayout.setVisibility(View.GONE);
                                                        tidalplaylistname.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        } else {
                                            audioquality.setVisibility(View.GONE);
                                            imageloaderlayout.setVisibility(View.GONE);
                                            tidalplaylistname.setVisibility(View.GONE);
                                        }
                                        if (track.has("meta")) {
                                            JSONObject meta = track.getJSONObject("meta");
                                            if (meta.has("title")) {
                                                queryRadioName = meta.getString("title");
                                            }
                                        }
                                        queryTrackId = track.getString("trackid");
                                        if ((tidalTrackId != null) && (tidalTrackId.equals(queryTrackId))) {
                                            Log.d("TRACK", "SAME");
                                        } else {
                                            Log.d("TRACK", "DIFFERENT");
                                            tidalTrackId = queryTrackId;
                                            trackidSaved = tidalTrackId;
                                            if (tidalplaylist != null) {
                                                if (!setTidalData(tidalplaylist)) {
                                                    new GetTidalPlaylist().execute("qobuz");
                                                }
                                            } else {
                                                new GetTidalPlaylist().execute("qobuz");
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (jObject.has("error")) {
                            // An error clears search and track state and the saved station, then
                            // shows the error text as the title.
                            queryRadioName = null;
                            queryStationName = null;
                            tidalplaylistname.setText("");
                            bitrate.setText("");
                            audioquality.setVisibility(View.GONE);
                            imageloaderlayout.setVisibility(View.GONE);
                            String errorplayer = jObject.getString("error");
                            if(errorplayer!=null){
                                clearRadioRecords();
                                playing_image = null;
                                imagefound = null;
                                tidalplaying = false;
                                qobuzplaying = false;
                                queryStationName = null;
                                radionametext.setText("---");
                                songnametext.setText(errorplayer);
                                radioimge.setImageResource(R.drawable.musicnewbig);

                            }
                        }
                    }
                    else{
                        // Old-API replies never carry track data, so every track field is cleared.
                        bitrate.setVisibility(View.GONE);
                        audioquality.setVisibility(View.GONE);
                        imageloaderlayout.setVisibility(View.GONE);
                        trackidSaved = null;
                        tidalTrackId = null;
                        tidalsongname = null;
                        queryTrackId = null;
                        tidalplaying = false;
                        tidalImageClicked = null;
                        qobuzplaying = false;
                        if(jObject.getInt("state") == 1){
                            radionametext.setText(R.string.NoStation);
                            radioimge.setImageResource(R.drawable.musicnewbig);
                            songnametext.setText(R.string.NotPlaying);
                        }
                        else {
                            // Name comes from station, else from its meta; a missing url or meta
                            // throws JSONException and skips the rest.
                            JSONObject metaradio = jObject.getJSONObject("station");
                            queryRadioUrl = metaradio.getString("url");
                            JSONObject metatidal = metaradio.getJSONObject("meta");
                            if (metaradio.has("name")) {
                                musicImageChekc = metaradio.getString("name");
                                queryRadioName = metaradio.getString("name");
                            } else if (metatidal.has("name")) {
                                musicImageChekc = metatidal.getString("name");
                                queryRadioName = metatidal.getString("name");
                            }
                            queryUrl = metaradio.getString("url");
                            if (queryRadioUrl != null) {
                                Log.d("SETIMAGE CALLED", "OLD DEV");
                                // Old devices report no list id, so the search starts at list 1.
                                new SetImage().execute(String.valueOf(1), queryUrl);
                            }
                            // The station name is shown only while no track id is active.
                            if ((queryRadioName != null) && (tidalTrackId == null)) {
                                radionametext.setText(queryRadioName);
                            }
                            // A missing now_playing resets both copies to the empty string.
                            now_Playing = "";
                            if (jObject.getJSONObject("station").getJSONObject("meta").has("now_playing")) {
                                now_Playing = jObject.getJSONObject("station").getJSONObject("meta").getString("now_playing");
                                nowplayingcheck = now_Playing;
                            } else {
                                now_Playing = "";
                                nowplayingcheck = now_Playing;
                            }
                        }
                    }
                languagechecked = false;
                    // Builds a URL-encoded station query from the first words of the name
                    if(queryRadioName!=null) {
                        // Example: Rock_FM becomes Rock FM, giving Rock%20FM.
                        if (queryRadioName.contains("_")) {
                            queryRadioName = queryRadioName.replaceAll("_", " ");
                        }
                        // The name is split on each whitespace character.
                        String[] queries = queryRadioName.split("\\s");
                        // Only the first three words count, and a bracketed second or third word
                        // is dropped. Example: Jazz (HD) Radio Live gives Jazz%20Radio, and Smooth
                        // Jazz (HD) gives Smooth%20Jazz.
                        if (queries.length >= 3) {
                            Log.d("QUERY-TEST", "3");
                            if (queries[1].startsWith("(")) {
                                queries[1].length();
                                queryStationName = queries[0] + "%20" + queries[2];
                            } else if (queries[2].startsWith("(")) {
                                queries[2].length();
                                queryStationName = queries[0] + "%20" + queries[1];
                            } else {
                                queryStationName = queries[0] + "%20" + queries[1] + "%20" + queries[2];
                            }
                        }
                        // Example: Rock (Live) gives Rock, and Rock Radio gives Rock%20Radio.
                        if (queries.length == 2) {
                            Log.d("QUERY-TEST", "2");
                            if (queries[1].startsWith("(")) {
                                queries[1].length();
                                queryStationName = queries[0];
                            } else {
                                queryStationName = queries[0] + "%20" + queries[1];
                            }
                        }
                        if (queries.length == 1) {
                            Log.d("QUERY-TEST", "1");
                            queryStationName = queries[0];
                        }
                        // The words are then URL-encoded as UTF-8, and dots and hyphens are
                        // percent-encoded too, e.g. "St. Louis" gives "St%2E%20Louis".
                        queryStationName = URLEncoder.encode(queryStationName.replace("%20", " "), "UTF-8").replace("+", "%20");
                        // Any literal comma left is percent-encoded.
                        if (queryStationName.contains(",")) {
                            queryStationName = queryStationName.replace(",", "%2C");
                        }
                        if (queryStationName.contains(".")) {
                            queryStationName = queryStationName.replace(".", "%2E");
                        }
                        if (queryStationName.contains("-")) {
                            queryStationName = queryStationName.replace("-", "%2D");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects a station name and a stream URL; the reply is not inspected.
     */
    class PlayRadioInGarveza extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return playInGarveza(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
        }
    }

    /**
     * Queries the given host and API version and, on success, stores the reported name, firmware
     * and hardware with the host.
     */
    class Deviceinfo extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Like PlayRadioInGarveza, this needs two arguments.
            return getDeviceInfo(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject deviceInfoObject = new JSONObject(result);
                    // Fields are read in order, so a reply missing hardware still sets mDeviceName
                    // and mFirmware but skips saveDeviceInfo.
                    mDeviceName = deviceInfoObject.getString("devicename");
                    mFirmware = deviceInfoObject.getString("firmware");
                    mHardware = deviceInfoObject.getString("hardware");
                    saveDeviceInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
