/*
 * Builds two confirmation dialogs for adding radio stations to a numbered list, and stores the
 * choice in SharedPreferences before opening RadioMainPage and finishing the host activity. The
 * single-station dialog also offers a preview in two ways: a switch plays the stream on the phone
 * through a MediaPlayer, and a play/pause button sends JSON requests over HTTP to the host and API
 * version saved in preferences, with a seek bar for that host's master volume. Each network
 * request runs in an AsyncTask subclass whose onPostExecute updates the dialog's views. The flag
 * radiowasplayed ties these together: StartStream sets it, and both dialog buttons read it to
 * decide whether a stop request must be sent before closing.
 */
package garveza.lintech.de.garveza.radiolibrary;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
import garveza.lintech.de.garveza.apis.ConnectionGarveza;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps references to the views of the last dialog it built, so the listeners and
 * AsyncTasks below act on that dialog; createAddStation_Dialog must run before any of them touch
 * the play button, seek bar or progress bar.
 */
public class AddStation_Dialog {

    private Context mContext;
    private String dialogtext = null;
    private String formattedtext = null;
    private LayoutInflater mInfaltor;
    private Activity mActivity;
    /**
     * Host address read from PREF_DEV_INFO under "IP"; passed to every ConnectionGarveza request.
     */
    private String mHost = null;
    /**
     * API identifier read from PREF_DYNAMIC_API under "API"; the text after its first character is
     * parsed as a number to pick an endpoint.
     */
    private String mApi = null;
    /**
     * True only after the host confirmed a play request with returncode "success"; the Add and
     * Cancel handlers send a stop request only when it is set.
     */
    private boolean radiowasplayed = false;
    /**
     * Last volume reported by the host, stored by CurrentVol.
     */
    private int currentVolConfig = 0;
    // Smartphone play variables
    ImageButton playpausebtn;
    Switch smartswitch;
    SeekBar volseekbar;
    LinearLayout smartswitchlayout;
    MediaPlayer mediaPlayer;
    ProgressBar mediaprogress;
    /**
     * Static, so the target position from the most recent dialog is visible to other classes
     * without an instance.
     */
    public static int postosave = -1;
    /**
     * Static lists shared by every instance; createMultiStationDialog appends to them and the
     * constructor empties them.
     */
    public static ArrayList<RadioData> multidatalist = new ArrayList<>();
    public static ArrayList<String> multiurllist = new ArrayList<>();

    /**
     * Reads the host and API from preferences once, so later changes to those preferences are not
     * seen by this instance; clearing the static lists here also empties them for any other
     * instance still holding them.
     */
    AddStation_Dialog(Context c, Activity mac) {
        mContext = c;
        mInfaltor = LayoutInflater.from(c);
        mActivity = mac;
        radiowasplayed = false;
        SharedPreferences getIp = mContext.getSharedPreferences("PREF_DEV_INFO", 0);
        mHost = getIp.getString("IP",null);
        SharedPreferences getApi = mContext.getSharedPreferences("PREF_DYNAMIC_API",0);
        mApi = getApi.getString("API",null);
        multidatalist.clear();
        multiurllist.clear();
    }

    /**
     * url is the address used for the phone preview, the host play request and the saved
     * RADIO_URL, while rd supplies the name, image, raw stream URL and preset id; pos selects the
     * preference file and key suffix, and listname only appears in the message text.
     */
    public Dialog createAddStation_Dialog(final String url, final RadioData rd, final int pos, String listname) {
        postosave = pos;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.ProgressDialog3);
        final View l = mInfaltor.inflate(R.layout.addstationdialog_layout, null);
        smartswitch = (Switch)l.findViewById(R.id.playinsmartswitch);
        // Turning the switch on starts a fresh MediaPlayer on url, and turning it off stops and
        // releases it; this is independent of the host playback driven by the play button.
        smartswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    streamInSmartPhone(url);
                } else {
                    stopMediaPlayer();
                }
            }
        });
        if (rd.radioStreamUrl != null) {
            Log.d("RAW URL", rd.radioStreamUrl);
        }
        ImageView image = (ImageView) l.findViewById(R.id.stationdialog_image);
        smartswitchlayout = (LinearLayout)l.findViewById(R.id.smartswitchlayout);
        mediaprogress = (ProgressBar)l.findViewById(R.id.mediaprogress);
        mediaprogress.setVisibility(View.GONE);
        volseekbar = (SeekBar)l.findViewById(R.id.dialogseekbar);
        volseekbar.setVisibility(View.GONE);
        // Placeholder value until CurrentVol receives the host's real volume and overwrites it.
        volseekbar.setProgress(1);
        volseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is sent only when the user lets go of the thumb, so one drag produces
                // one request instead of one per step.
                new SetVolConfig().execute(String.valueOf(seekBar.getProgress()));
            }
        });
        playpausebtn = (ImageButton)l.findViewById(R.id.dialogplaybtn);
        // Tag 0 means the next tap starts the stream on the host; tag 1 means the next tap sends
        // playpause.
        playpausebtn.setTag(0);
        TextView text = (TextView) l.findViewById(R.id.stationdialog_text);
        playpausebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = 0;
                // getTag returns the boxed Integer stored by setTag, so equals against the boxed 0
                // distinguishes the two states.
                if (playpausebtn.getTag().equals(tag)) {
                    volseekbar.setVisibility(View.VISIBLE);
                    playpausebtn.setTag(1);
                    playpausebtn.setImageResource(R.drawable.dialogpause);
                    // Arguments are passed in the order name, image, url, which StartStream
                    // forwards positionally to startstream; the button already shows pause here
                    // and StartStream reverts it if the host does not report success.
                    new StartStream().execute(rd.radioName, rd.radioImage, url);
                    new CurrentVol().execute();
                } else {
                    volseekbar.setVisibility(View.GONE);
                    playpausebtn.setTag(0);
                    playpausebtn.setImageResource(R.drawable.dialogplay2);
                    // The second tap sends playpause rather than stop and leaves radiowasplayed
                    // unchanged, so closing the dialog afterwards still sends a stop request.
                    new PlayPauseDialog().execute();
                }
            }
        });
        Picasso.get().load(rd.radioImage).placeholder(R.drawable.music).into(image);
        text.setText(mContext.getResources().getString(R.string.addstationdialog1) + " '" + rd.radioName + "' " + mContext.getResources().getString(R.string.addstationdialog2) + " '" + listname + "' " + mContext.getResources().getString(R.string.addstationdialog3));
        builder.setView(l);
        // With cancel disabled, the Add and Cancel buttons are the only ways out, and both stop
        // any preview.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 1 uses the unsuffixed file and key names and stores no preset id; any
                // other position appends pos to the file and every key, e.g. pos 3 writes
                // PREF_RADIO_DATA3 with RADIO_IMAGE3, RADIO_TEXT3, RADIO_URL3, RAW_URL3 and
                // PRESET_ID3.
                if (pos == 1) {
                    // Save selected station to pref file
                    dialog.dismiss();
                    sendStationToList(rd, "PREF_RADIO_DATA", "RADIO_IMAGE", "RADIO_TEXT", "RADIO_URL", url,"RAW_URL", null);
                    // Send position to az pref
                    savePositionfeomAz(pos);
                    // Preferences are written before RadioMainPage starts; apply updates the
                    // in-memory preferences at once, so the new page can read the values even
                    // before they reach disk.
                    Intent intent = new Intent(mContext, RadioMainPage.class);
                    mContext.startActivity(intent);
                    mActivity.finish();
                } else {
                    // Save selected station to pref file
                    sendStationToList(rd, "PREF_RADIO_DATA" + pos, "RADIO_IMAGE" + pos, "RADIO_TEXT" + pos, "RADIO_URL" + pos, url,"RAW_URL" + pos, "PRESET_ID" + pos);
                    // Send position to az pref
                    savePositionfeomAz(pos);
                    Intent intent = new Intent(mContext, RadioMainPage.class);
                    mContext.startActivity(intent);
                    mActivity.finish();
                }
                // A stop request goes to the host only if StartStream had reported success; the
                // phone player is stopped in every case.
                if (radiowasplayed) {
                    new StopDialog().execute();
                }
                stopMediaPlayer();
            }
        }).setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the dialog
                if (radiowasplayed) {
                    new StopDialog().execute();
                }
                stopMediaPlayer();
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * The given stations and URLs are appended to the static lists without clearing them first, so
     * calling this twice on one instance leaves both batches in the lists.
     */
    public Dialog createMultiStationDialog(ArrayList<RadioData> rd, String listname, ArrayList<String> urls, final int pos) {
        postosave = pos;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setTitle(mContext.getResources().getString(R.string.add_station_dialog_title));
        builder.setMessage(mContext.getResources().getString(R.string.add_station_dialog_message) + " -> " + listname);
        multiurllist.addAll(urls);
        multidatalist.addAll(rd);
        builder.setPositiveButton(mContext.getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a fixed marker is written under the image key of the file for pos; the
                // stations themselves stay in the static lists for other code to read.
                sendMultiStation("PREF_RADIO_DATA" + pos, "RADIO_IMAGE" + pos);
                // Send position to az pref
                savePositionfeomAz(pos);
                Intent intent = new Intent(mContext, RadioMainPage.class);
                mContext.startActivity(intent);
                mActivity.finish();
            }
        }).setNegativeButton(mContext.getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the dialog
                dialog.dismiss();
            }
        });
        return builder.create();
    }


    /**
     * Opens the preference file prefname, puts the fixed marker string under key rd1, and commits
     * asynchronously with apply.
     */
    public void sendMultiStation(String prefname, String rd1) {
        SharedPreferences getprefData = mContext.getSharedPreferences(prefname, 0);
        SharedPreferences.Editor addData = getprefData.edit();
        // Send radio meta-data to pref
        addData.putString(rd1, "xyz");
        addData.apply(); // Apply all Elements
    }

    /**
     * Writes image, name, chosen URL and raw stream URL under the four given keys; the preset id
     * is written only when its key is non-null, which is how the position 1 call skips it.
     */
    private void sendStationToList(RadioData radiodata, String prefname, String rd1, String rd2, String rd3, String url, String rawurl, String preset_id) {
        SharedPreferences getprefData = mContext.getSharedPreferences(prefname, 0);
        SharedPreferences.Editor addData = getprefData.edit();
        // Send radio meta-data to pref
        addData.putString(rd1, radiodata.radioImage);
        addData.putString(rd2, radiodata.radioName);
        addData.putString(rd3, url);
        addData.putString(rawurl, radiodata.radioStreamUrl);
        // A null key here means the caller wants no preset entry, not an empty one.
        if (preset_id != null) {
            addData.putString(preset_id, radiodata.preset_id);
        }
        addData.apply(); // Apply all Elements
    }

    /**
     * Records the target position under "AZpos" in PREF_AZ_POSITION so the page opened next can
     * tell which list was changed.
     */
    private void savePositionfeomAz(int pos) {
        SharedPreferences getpref = mContext.getSharedPreferences("PREF_AZ_POSITION",0);
        SharedPreferences.Editor addpref = getpref.edit();
        addpref.putInt("AZpos", pos);
        addpref.apply();
    }

    /**
     * Sends {"action":"playpause"} to the host and returns the first response line, or null when
     * no API is stored or an I/O or JSON error occurs.
     */
    public String playpause(){
        HttpURLConnection con = null;
        String line = null;
        String result = null;
        try {
            ConnectionGarveza conn = new ConnectionGarveza(mContext);
            if (mApi != null) {
                // API numbers below 19 use radio.action and newer ones player.action; for example,
                // an identifier whose tail is 18 goes to radio.action, and one whose tail is 20
                // goes to player.action.
                if (Integer.valueOf(mApi.substring(1)) < 19) {
                    Log.d("QUERY OLD", "RUNNING");
                    con = conn.startNormalConnection(mHost, mApi, "radio.action");
                } else {
                    Log.d("QUERY NEW", "RUNNING");
                    con = conn.startNormalConnection(mHost, mApi, "player.action");
                }
                // The body must be written before getInputStream, because reading the response is
                // what completes the request.
                DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                JSONObject obj = new JSONObject();
                obj.put("action", "playpause");
                dos.writeBytes(obj.toString());
                dos.close();
                dos.flush();
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    // Only the first line of the response is read
                    if ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                    if (result != null) {
                        Log.d("play pause result", result);
                    }
                } finally {
                    // Both the inner and outer finally blocks disconnect, so the connection is
                    // released whether reading succeeds or throws.
                    br.close();
                    con.disconnect();
                }
            }
        }catch (MalformedURLException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    /**
     * Unlike playpause and stopdialog, the play request always goes to radio.action whatever the
     * API number, with the body {"action":"play","station":{"name":…,"image":…,"url":…}}.
     */
    public String startstream(String name, String image, String url){
        HttpURLConnection con = null;
        String line = null;
        String result = null;
        int APInummer;
        try {
            ConnectionGarveza conn = new ConnectionGarveza(mContext);
            if (mApi != null) {
                APInummer = Integer.valueOf(mApi.substring(1));
                    con = conn.startNormalConnection(mHost, mApi, "radio.action");
                    DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                    JSONObject obj = new JSONObject();
                    JSONObject sendobj = new JSONObject();
                    obj.put("action", "play");
                    sendobj.put("name", name);
                    sendobj.put("image", image);
                    sendobj.put("url", url);
                    obj.put("station", sendobj);
                    if (obj.toString() != null) {
                        Log.d("Request sent", obj.toString());
                    }
                    dos.writeBytes(obj.toString());
                    dos.close();
                    dos.flush();
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    try {
                        // Only the first line of the response is read
                        if ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        result = sb.toString();
                        if (result != null) {
                            Log.d("STart Stream result", result);
                        }
                    } finally {
                        br.close();
                        con.disconnect();
                    }
            }
        }catch (MalformedURLException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    /**
     * Same flow and endpoint choice as playpause, but sends {"action":"stop"}; returns the first
     * response line or null.
     */
    public String stopdialog(){
        HttpURLConnection con = null;
        String line = null;
        String result = null;
        try {
            ConnectionGarveza conn = new ConnectionGarveza(mContext);
            if (mApi != null) {
                if (Integer.valueOf(mApi.substring(1)) < 19) {
                    Log.d("QUERY OLD", "RUNNING");
                    con = conn.startNormalConnection(mHost, mApi, "radio.action");
                } else {
                    Log.d("QUERY NEW", "RUNNING");
                    con = conn.startNormalConnection(mHost, mApi, "player.action");
                }
                DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                JSONObject obj = new JSONObject();
                obj.put("action", "stop");
                dos.writeBytes(obj.toString());
                dos.close();
                dos.flush();
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    // Only the first line of the response is read
                    if ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                    if (result != null) {
                        Log.d("play pause result", result);
                    }
                } finally {
                    br.close();
                    con.disconnect();
                }
            }
        }catch (MalformedURLException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    /**
     * Queries sound.action with {"action":"getmastervol"} and, unlike the player requests,
     * concatenates every response line; the connection is opened before the try block, so it is
     * requested even when no API is stored.
     */
    public String getVoulumeConfig(){
        ConnectionGarveza conn = new ConnectionGarveza(mContext);
        HttpURLConnection con = conn.startNormalConnection(mHost,mApi,"sound.action");
        String result = null;
        String line = null;
        try {
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action","getmastervol");
            dos.writeBytes(jsonObject.toString());
            dos.flush();
            dos.close();
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            try {
                while ((line = br.readLine()) != null){
                    sb.append(line);
                }
                result = sb.toString();
            }finally {
                br.close();
                con.disconnect();
            }
        }catch (MalformedURLException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    /**
     * Parses vol as an integer and sends it as a JSON number, e.g. a seek bar progress of "35"
     * becomes {"action":"setmastervol","volume":35}; a non-numeric string throws
     * NumberFormatException before any connection is made.
     */
    public String setVolConfig(String vol){
        int _vol = Integer.parseInt(vol);
        ConnectionGarveza conn = new ConnectionGarveza(mContext);
        HttpURLConnection con = conn.startNormalConnection(mHost,mApi,"sound.action");
        String result = null;
        String line = null;
        try {
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action","setmastervol");
            jsonObject.put("volume",_vol);
            dos.writeBytes(jsonObject.toString());
            Log.d("VOLUME SET",jsonObject.toString());
            dos.flush();
            dos.close();
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            try {
                while ((line = br.readLine()) != null){
                    sb.append(line);
                }
                result = sb.toString();
            }finally {
                br.close();
                con.disconnect();
            }
        }catch (MalformedURLException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    /**
     * Hides the loading spinner and shows an invalid-URL toast on any playback error; returning
     * true marks the error as handled, so MediaPlayer does not go on to call an
     * OnCompletionListener.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mediaprogress.setVisibility(View.GONE);
            Toast.makeText(mActivity, mContext.getResources().getString(R.string.invalidurl), Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    /**
     * Any previous player is stopped and released first, so at most one preview plays;
     * prepareAsync buffers the stream off the UI thread, and the spinner stays visible until
     * onPrepared or the error listener hides it.
     */
    public void streamInSmartPhone(String stream) {
        if ( mediaPlayer != null) {
            stopMediaPlayer();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaprogress.setVisibility(View.VISIBLE);
            mediaPlayer.setDataSource(stream);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d("Mediaplayer", "started");
                    mediaprogress.setVisibility(View.GONE);
                    // Playback can only start once preparation finishes; calling start earlier
                    // would be an invalid state for MediaPlayer.
                    mediaPlayer.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * stop throws IllegalStateException in states such as Error or before preparation; it is
     * ignored here so that release in finally still runs and frees the player's resources.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaprogress.setVisibility(View.GONE);
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (IllegalStateException e) {

            } finally {
                mediaPlayer.release();
            }
        }
    }

    /**
     * Runs stopdialog off the UI thread; the response is parsed only to check that it is JSON, and
     * nothing in the dialog changes.
     */
    class StopDialog extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return stopdialog();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * strings[0] is the seek bar progress as text; the host's reply is not used.
     */
    class SetVolConfig extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return setVolConfig(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * When the host answers, sets the seek bar to the "volume" value and keeps it in
     * currentVolConfig; a null reply leaves the seek bar at its current position.
     */
    class CurrentVol extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return getVoulumeConfig();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    Log.d("VOLUME GOT",s);
                    JSONObject jsonObject = new JSONObject(s);
                    currentVolConfig = jsonObject.getInt("volume");
                    volseekbar.setProgress(currentVolConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On returncode "success" the button stays in its pause state and radiowasplayed is set; any
     * other code shows a toast and resets the button to play with tag 0. A null reply resets it
     * without a toast, and a reply lacking returncode throws JSONException, leaving the button as
     * pause.
     */
    class StartStream extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return startstream(strings[0], strings[1], strings[2]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            int tag = 0;
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("returncode");
                    if (result != null && result.equals("success")) {
                        // So das Bild wieder auf dem Status ist wie man es aus der App kennt
                        playpausebtn.setImageResource(R.drawable.dialogpause);
                        playpausebtn.setTag(1);
                        radiowasplayed = true;
                    } else {
                        Toast.makeText(mActivity, mContext.getResources().getString(R.string.invalidurl), Toast.LENGTH_LONG).show();
                        playpausebtn.setTag(tag);
                        playpausebtn.setImageResource(R.drawable.dialogplay2);
                        radiowasplayed = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                playpausebtn.setTag(tag);
                playpausebtn.setImageResource(R.drawable.dialogplay2);
            }
        }
    }

    /**
     * Sends playpause in the background; the returncode is read, but neither outcome changes the
     * dialog.
     */
    class PlayPauseDialog extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return playpause();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("returncode");
                    if (result != null && result.equals("success")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
