package garveza.lintech.de.garveza.player;

import garveza.lintech.de.garveza.R;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen player screen. Many fields are static, so their values are shared by all instances
 * and outlive any single activity while the process runs.
 */
public class FullscreenPlayer extends AppCompatActivity implements View.OnClickListener {
    static String queryStationName;
    static String queryUrl;
    static String queryRadioUrl = null;
    /**
     * Mirrors the play button's tag: 2 for state 2, where the pause icon is set, and 1 otherwise.
     * The same value goes to savePlayTag.
     */
    int TAG = 1;
    boolean playing;
    ImageView radioimge;
    TextView radionametext;
    TextView songnametext;
    TextView bitrate;
    static boolean nxtbtnpressed = false;
    static boolean prevbuttonpressed = false;
    static boolean languagechecked = false;
    static String playing_image;
    static String imagefound = null;
    static String musicImageChekc;
    LinearLayout imageloaderlayout;
    static boolean upnpplaying = false;
    TextView currenttracktime;
    TextView totaltracktime;
    ProgressBar imageloader;
    Runnable runnable;
    TextView tidalplaylistname;
    Handler handler;
    Handler timerhandler;
    Runnable timeerun;
    ImageButton playBtn;
    static int listid = 0;
    String now_Playing = "";
    static boolean airlinoisstopped = false;
    static boolean toUpnp = false;
    String nowplayingcheck = "";
    static boolean playerbtnclicked = false;
    static String tidalTrackId = null;
    String queryRadioName = null;
    static String tidalsongname = null;
    static String tidalImageClicked = null;
    /**
     * tidalplaying, qobuzplaying and upnpplaying record which kind of source the last response
     * showed. Each source branch below sets its own flag and clears the others.
     */
    static boolean tidalplaying = false;
    static boolean qobuzplaying = false;
    static String tidalplaylist = null;
    TextView audioquality = null;
    static List<AsyncTask> tasklist = new ArrayList<AsyncTask>();
    static String trackidSaved = null;
    static String queryTrackId = null;
    int currenntminute = 0;
    int currentsecond = 0;
    /**
     * Holds the total in the same zero-padded "mm:ss" form as currenttidaltime, so the tick can
     * compare the two as strings.
     */
    String totaltidaltime = null;
    String currenttidaltime = null;
    int elaspedtidaltime = 0;
    int totaltidalprogress = 0;
    int totaltidalminute = 0;
    int totaltidalsecounds = 0;
    /**
     * Applies one JSON player status response to the screen. onPostExecute runs on the UI thread,
     * so all view and handler work here happens there.
     */
    class QuerySong extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The ticker from the previous response is cancelled before a new one may be created
            // below. Without this, every poll would leave another once-a-second ticker running,
            // and the shown time would advance several seconds per real second.
            if(timerhandler!=null){
                timerhandler.removeCallbacks(timeerun);
            }
            // The list is static, so it is shared by every instance of the activity. Each finished
            // task takes itself out of it here.
            if(tasklist.contains(this)){
                tasklist.remove(this);
            }
            // nowplayingcheck is cleared on entry while it still equals now_Playing. Each radio
            // response below sets both to the same text again.
            if(nowplayingcheck.equals(now_Playing)){
                nowplayingcheck = "";
            }
            // A null result or an empty JSON object skips all parsing. The screen keeps what the
            // previous response set, though its ticker was already cancelled above.
            if (result != null && !result.equals("{}")) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    // State 2 gives the pause icon and tag 2; states 3 and 1 give the play icon
                    // and tag 1. State 3 still leaves playing true. While playerbtnclicked is set
                    // the icon is left alone, but the tag and the saved value still follow the
                    // state.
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
                    if (jObject.getInt("state") == 1) {
                        queryStationName = null;
                        audioquality.setVisibility(View.GONE);
                        imageloaderlayout.setVisibility(View.GONE);
                        tidalplaylistname.setVisibility(View.GONE);
                        trackidSaved = null;
                        // Clearing the track ids on stop makes the next playing track compare as
                        // different, so playlist data is applied again even when the same track
                        // resumes.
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
                        // The runnable on handler is cancelled on stop only when toUpnp is set;
                        // otherwise it stays scheduled.
                        if(toUpnp) {
                            if (handler != null) {
                                handler.removeCallbacks(runnable);
                            }
                        }
                    }

                    // Responses carrying "queuelength" hold their details under "status" with a
                    // "source" field. Responses without it take the final branch, which reads
                    // "station" at the top level.
                    if (jObject.has("queuelength")) {
                        if (jObject.has("status")) {
                            // On stop the artwork and texts are reset here, but the source
                            // branches below still run and may set the song text again.
                            if(jObject.getInt("state") == 1) {
                                // Every case shows the generic artwork and clears upnpplaying and
                                // tidalplaying. qobuzplaying is cleared only in the case where it
                                // is the flag found set.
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
                                    // A tidal track clears the radio artwork fields and sets
                                    // listid to 0, then shows the progress area.
                                    bitrate.setVisibility(View.VISIBLE);
                                    playing_image = null;
                                    queryStationName = null;
                                    upnpplaying = false;
                                    qobuzplaying = false;
                                    imagefound = null;
                                    audioquality.setVisibility(View.VISIBLE);
                                    imageloaderlayout.setVisibility(View.VISIBLE);
                                    tidalplaylistname.setVisibility(View.VISIBLE);
                                    listid = 0;
                                    tidalplaying = true;
                                    if (station.has("track")) {
                                        JSONObject track = station.getJSONObject("track");
                                            if (station.has("elapsedtime")) {
                                                int elaspedtime = station.getInt("elapsedtime");
                                                // An elapsed time of -1 starts no ticker for this
                                                // response, because the one from the previous
                                                // response was already cancelled on entry.
                                                if(elaspedtime != -1) {
                                                    elaspedtidaltime = elaspedtime;
                                                    if (track.has("totaltime")) {
                                                        int progress = track.getInt("totaltime");
                                                        // A total of -1 or 0 hides the progress area and
                                                        // starts no ticker.
                                                        if ((progress != -1) && (progress != 0)) {
                                                            totaltidalprogress = progress;
                                                                int totalProgress = progress;
                                                                // Worked example: a totaltime of 245 gives minute 4
                                                                // and second 5, shown as "04:05"; an elapsed time of
                                                                // 73 shows as "01:13". Ten minutes or more print
                                                                // without padding, e.g. 754 gives "12:34".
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
                                                                // The no-argument Handler binds to the looper of the
                                                                // thread that creates it, and onPostExecute runs on
                                                                // the UI thread, so the ticks run there too. The
                                                                // first tick comes a second after this method
                                                                // returns, so totaltidaltime is assigned below
                                                                // before any tick compares against it.
                                                                timeerun = new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // elaspedtidaltime counts whole seconds for the
                                                                        // progress bar, whose maximum is the total in
                                                                        // seconds. The minute and second fields carry the
                                                                        // same count for the label, e.g. 0:59 becomes 1:00
                                                                        // on the next tick.
                                                                        elaspedtidaltime = elaspedtidaltime + 1;
                                                                        currentsecond++;
                                                                        if (currentsecond == 60) {
                                                                            currentsecond = 0;
                                                                            currenntminute++;
                                                                        }
                                                                        if (currenntminute < 10) {
                                                                            if (currentsecond < 10) {
                                                                                currenttidaltime = "0" + currenntminute + ":0" + currentsecond;
                                                                                // The label and bar change only when the formatted
                                                                                // time neither equals the total nor lies past the
                                                                                // total's seconds within the total's minute.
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

                                                                        timerhandler.postDelayed(timeerun, 1000);

                                                                    }
                                                                };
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
                                                                // The bar maximum is the total in seconds and its
                                                                // progress the elapsed seconds, so 73 of 245 fills
                                                                // about 30 percent.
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
                                       // getString throws JSONException when "trackid" is missing.
                                       // That abandons the rest of this update, including the
                                       // station query built at the end.
                                       queryTrackId = track.getString("trackid");
                                        // A repeated track id leaves the playlist data alone. A
                                        // new id is stored in both tidalTrackId and trackidSaved.
                                        // The cached tidalplaylist is tried first, and
                                        // GetTidalPlaylist runs only when there is none or
                                        // setTidalData returns false.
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
                                    // A radio response hides the progress area and bitrate view
                                    // and clears the streaming flags. listid is then taken from
                                    // the response.
                                    qobuzplaying = false;
                                    audioquality.setVisibility(View.GONE);
                                    imageloaderlayout.setVisibility(View.GONE);
                                    tidalplaylistname.setVisibility(View.GONE);
                                    bitrate.setVisibility(View.GONE);
                                    Log.d("TIDAL NOT", "PLAYING");
                                    // Clearing the streaming track ids here means a later switch
                                    // back to tidal or qobuz reloads playlist data for its first
                                    // track.
                                    trackidSaved = null;
                                    tidalTrackId = null;
                                    tidalsongname = null;
                                    queryTrackId = null;
                                    tidalplaying = false;
                                    tidalImageClicked = null;
                                    listid = 0;
                                    // A missing "listid" counts as 1. The id picks the bitrate
                                    // label and the artwork path below.
                                    int sourceid;
                                    if (station.has("listid")) {
                                        sourceid = station.getInt("listid");
                                        listid = sourceid;
                                    } else {
                                        listid = 1;
                                    }
                                    if (station.has("kbitrate")) {
                                        String kbitrate = station.getString("kbitrate");
                                        if ((kbitrate != null) && !kbitrate.equals("0")) {
                                            // Ids above 10, other than 100, show "UPnP" in place
                                            // of a bitrate. A missing bitrate or "0" clears the
                                            // label.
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
                                        // getJSONObject throws when "meta" is missing, so a
                                        // station without it ends this update before its name and
                                        // URL are read.
                                        JSONObject metatidal = metaradio.getJSONObject("meta");
                                        if (metaradio.has("name")) {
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
                                        // "url" is required. Without it the update ends here
                                        // through JSONException, and no artwork is loaded.
                                        queryUrl = metaradio.getString("url");
                                        // Artwork and station name change only while not stopped.
                                        // The song text above is set in every state.
                                        if (jObject.getInt("state") != 1) {
                                            // Ids 1 to 9 and 100 load artwork through SetImage
                                            // with the id and the stream URL. Ids of 10 and up
                                            // mark upnpplaying and show the generic artwork. An id
                                            // of 0 or below leaves the artwork as it was.
                                            if ((listid > 0 && listid < 10) || listid == 100) {
                                                Log.d("SETIMAGE CALLED", "V19 source radio");
                                                upnpplaying = false;
                                                new SetImage().execute(String.valueOf(listid), queryUrl);
                                            } else if (listid >= 10) {
                                                upnpplaying = true;
                                                radioimge.setImageResource(R.drawable.musicnewbig);
                                                songnametext.setText("");
                                            }
                                            // queryRadioName may still hold a name from an earlier
                                            // response or a track title. "Track" appears only when
                                            // it is null.
                                            if(queryRadioName!=null){
                                                radionametext.setText(queryRadioName);
                                            }else{
                                                radionametext.setText("Track");
                                            }
                                        }
                                    }
                                } else if (source.equals("qobuz")) {
                                    // A qobuz track clears the radio artwork fields and the other
                                    // source flags the same way as the tidal branch, and sets
                                    // listid to 0.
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
                                                        // Same ticker as in the tidal branch. It binds to
                                                        // the UI thread's looper, and its first tick comes
                                                        // only after totaltidaltime has been assigned below.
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
                                                                timerhandler.postDelayed(timeerun, 1000);

                                                            }
                                                        };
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
                                                    // Same playlist lookup as the tidal branch, but the
                                                    // fetch is started with "qobuz".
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
                            // On an error reply, station and bitrate data are cleared, and the
                            // error text replaces the song line under the generic artwork.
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
                        // A stopped reply in this form shows the no-station texts and generic
                        // artwork and reads nothing else.
                        if(jObject.getInt("state") == 1){
                            radionametext.setText(R.string.NoStation);
                            radioimge.setImageResource(R.drawable.musicnewbig);
                            songnametext.setText(R.string.NotPlaying);
                        }
                        else {
                            // "station", "url" and "meta" must all be present when not stopped;
                            // any missing one ends the update through JSONException.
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
                                // This path always passes list id 1 to SetImage.
                                new SetImage().execute(String.valueOf(1), queryUrl);
                            }
                            // The station name is shown only while no streaming track id is held.
                            if ((queryRadioName != null) && (tidalTrackId == null)) {
                                radionametext.setText(queryRadioName);
                            }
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
                // Reset after every parsed response, unless a JSONException skipped past this
                // point.
                languagechecked = false;
                    // Builds a URL-encoded station query from the first words of the name
                    if(queryRadioName!=null) {
                        if (queryRadioName.contains("_")) {
                            queryRadioName = queryRadioName.replaceAll("_", " ");
                        }
                        // Underscores have already become spaces, so they split like words. The
                        // split is on single whitespace characters, and at most the first three
                        // words are used, joined by "%20". A word in parentheses in second or
                        // third place is dropped: "Jazz (UK) Live" gives "Jazz%20Live", "Jazz FM
                        // (UK) Extra" gives "Jazz%20FM", and "Classic (HD)" gives "Classic".
                        String[] queries = queryRadioName.split("\\s");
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
                        // Commas, dots and hyphens are percent-encoded afterwards, e.g. "St.
                        // Louis" gives "St%2E%20Louis". Other characters are left as they are.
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
                }
            }
        }
    }

}
