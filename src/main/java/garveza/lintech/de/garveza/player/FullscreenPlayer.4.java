package garveza.lintech.de.garveza.player;

import garveza.lintech.de.garveza.MainActivity;
import garveza.lintech.de.garveza.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullscreenPlayer extends AppCompatActivity implements View.OnClickListener {

    TextView radionametext;
    ImageView radioimge;
    ProgressBar imageloader;
    TextView songnametext;
    TextView bitrate;
    TextView tidalplaylistname;
    String queryRadioName = null;
    TextView audioquality = null;
    /**
     * These static fields are shared by every instance of the player and keep their values while
     * the process lives, even when the activity is recreated.
     */
    static ArrayList<String> imagelist = new ArrayList<>();
    static String imagefound = null;
    public static boolean devicechanged = false;

    static boolean nxtbtnpressed = false;
    static boolean prevbuttonpressed = false;
    static boolean toUpnp = false;
    static String trackidSaved = null;
    static String tidalImageClicked = null;
    static String tidalplaylist = null;
    private static AsyncTask task;
    static String presentid = null;
    static boolean nextprevcalled = false;
    static boolean tidalplaying = false;
    static boolean qobuzplaying = false;
    static List<AsyncTask> tasklist = new ArrayList<>();

    static String mHost;
    static String mApi;

    /**
     * Saving the position the radioImage left on the azfragment with the help of shared preferences
     *
     * @param position the position to save
     */
    public void savePositionfeomAz(int position) {
        // After a device change, the saved position is forced to 1 whatever was passed in.
        if (devicechanged) {
            position = 1;
        }
        Log.e("POSITION SAVED", position + "");
        SharedPreferences positionradio = this.getSharedPreferences("PREF_AZ_POSITION", MODE_PRIVATE);
        SharedPreferences.Editor positionradioval = positionradio.edit();
        positionradioval.putInt("AZpos", position);
        // apply() writes the preference in the background and does not report failure.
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

    public void fadeOutNxt(ImageView image) {
        Animation nxtfadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        image.startAnimation(nxtfadeout);

        // The fade runs for 2000 ms. Then the image is set nearly transparent (alpha 2 of 255),
        // the loader is hidden and the go-away animation starts. At 2700 ms it is made opaque
        // again and comes back in. Both delayed steps act on the radioimge field, not on the image
        // argument.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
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

    public void fadeOutPrev(ImageView image) {
        Animation prevfadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        image.startAnimation(prevfadeout);
        // Same timing as fadeOutNxt: 2000 ms to fade out, then 2700 ms to reappear.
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


    public void setImageMethod(int x, String uri) {

        // An index of -1, or one past the end of imagelist, makes this a no-op. imagefound keeps
        // its previous value in that case.
        if (x!=-1 && x < imagelist.size()) {

            imagefound = imagelist.get(x);

            if (imagefound != null) {

                Log.w("IMAGEFOUND", imagefound);
                // Returning early for this exact URL, or while toUpnp is set, leaves presentid and
                // the shown image as they were.
                if (imagefound.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")) {
                    return;
                } else if(toUpnp){
                    return;
                }else if (imagefound.contains("http://cdn-radiotime-logos.tunein.com/")) {


                    String id = imagefound.replace("http://cdn-radiotime-logos.tunein.com/", "");


                    if (id != null) {
                        int index = id.indexOf(".");
                        // Keeps the part before the first "." and then removes every "q", not just
                        // a trailing one. For example, "s12345q.png" becomes "s12345q" and then
                        // "s12345". An id with no "." makes substring(0, -1) throw.
                        presentid = (id.substring(0, index)).replace("q", "");

                        Log.w("PRESET ID", presentid);

                        // The logo is loaded and saved only once after a next/prev press, because
                        // the flag is cleared right away. Otherwise this only updates presentid.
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
                        int index = id.indexOf("/");

                        // Same extraction, cut at the first "/". For example, "p42q/logo.png"
                        // gives "p42". A path without "/" makes substring throw.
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

    public static boolean isAsciiPrintable(char ch) {
        // Printable means codes 32 (space) to 126. Code 127 and all control and non-ASCII
        // characters fail.
        return ch >= 32 && ch < 127;
    }

    public static boolean isAsciiPrintable(String str) {
        // Null returns false, while an empty string returns true because no character fails.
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


        HttpURLConnection conn2;
        String resu2 = null;
        try {
            URL url2 = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            conn2 = (HttpURLConnection) url2.openConnection();
            conn2.setRequestMethod("POST");
            DataOutputStream wr2 = new DataOutputStream(conn2.getOutputStream());
            JSONObject getdevType = new JSONObject();
            // Request body is {"action":"getplaylist","listid":<lastselected>}.
            getdevType.put("action", "getplaylist");
            getdevType.put("listid", lastselected);

            wr2.writeBytes(getdevType.toString());
            wr2.close();
            wr2.flush();

            BufferedReader rd2 = new BufferedReader(new InputStreamReader(conn2.getInputStream(), "UTF-8"));
            String line2;
            StringBuilder sb2 = new StringBuilder();
            try {
                // Only the first line of the reply is read. An empty body gives "", while any
                // network or JSON error gives null.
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
            // lastidold becomes a path segment of the endpoint, and the body always asks for
            // listid 1.
            URL url2 = new URL("http:/" + mHost + ":8989/api/" + mApi + "/" + lastidold + ".action");
            conn2 = (HttpURLConnection) url2.openConnection();
            conn2.setRequestMethod("POST");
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
     * Returns true only when a track matching trackidSaved was found and shown. Null or "{}"
     * returns false without touching tidalplaylist.
     */
    public boolean setTidalData(String tidaldata) {
        if (tidaldata == null || tidaldata.equals("{}")) {

        } else {
            Log.d("TIDALLIST", "NOT NULL");
            try {

                // The raw text is stored before parsing, so tidalplaylist is kept even if the JSON
                // below fails to parse.
                tidalplaylist = tidaldata;

                JSONObject tidalobj = new JSONObject(tidaldata);

                Log.d("TIDALLIST", "PLAYLIST");
                if (tidalobj.has("tracklist")) {
                    Log.d("TIDALLIST", "TRACKLIST");
                    JSONArray trackidlist = tidalobj.getJSONArray("tracklist");

                    for (int i = 0; i < trackidlist.length(); i++) {
                        JSONObject trackobject = trackidlist.getJSONObject(i);
                        // getString throws on a missing key. An entry without trackid, or a
                        // matching track without artist, title, album or image, ends in the catch
                        // and the method returns false.
                        String trackid = trackobject.getString("trackid");
                        Log.d("TIDALLIST", "TRACKID");
                        if (trackid != null) {
                            Log.w("TRACKID", trackid);
                        }
                        if (trackidSaved != null) {
                            Log.w("TRACKIDSAVED", trackidSaved);
                        }
                        // Only the entry whose trackid equals trackidSaved updates the screen.
                        // With no match, or with trackidSaved null, nothing on screen changes and
                        // false is returned.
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

                                    // org.json's getString returns a JSON null as the text "null",
                                    // so that case shows the local logo instead of asking Picasso
                                    // to load it.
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

                                    // The button flags are reset only after a matching track has
                                    // been shown.
                                    prevbuttonpressed = false;
                                    nxtbtnpressed = false;
                                    saveradioValues(track, " ", imagepath, "xyz");
                                    // tidalplaying is checked first, so if both flags are set only
                                    // the tidal account is queried.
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

    public Dialog createSwipeDialog() {
        AlertDialog.Builder swipedialogbuilder = new AlertDialog.Builder(FullscreenPlayer.this, R.style.ProgressDialog3);
        swipedialogbuilder.setTitle(getResources().getString(R.string.Hint));
        // Non-cancelable, so the hint closes only through the ok button.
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

    public void swipeDialogShown() {
        SharedPreferences swipe = this.getSharedPreferences("PREF_SWIPE", MODE_PRIVATE);
        SharedPreferences.Editor swipeedit = swipe.edit();
        // The value "Shown" under "swipeDialog" in PREF_SWIPE records that the hint has been
        // displayed.
        swipeedit.putString("swipeDialog", "Shown");
        swipeedit.apply();
    }

    /**
     * Dialog box when garveza not found on the network
     *
     * @return dialog box
     */
    public Dialog ailinonotfound() {
        AlertDialog.Builder playingerror = new AlertDialog.Builder(FullscreenPlayer.this, R.style.ProgressDialog3);
        // The dialog cannot be dismissed by back or by tapping outside. Only Ok closes it, and it
        // then starts MainActivity.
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
        AlertDialog.Builder playingerror = new AlertDialog.Builder(FullscreenPlayer.this, R.style.ProgressDialog3);
        // Non-cancelable, and ok only closes the dialog without leaving the player.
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

            String countrycode = count;

            // A null country code falls back to "DE".
            if (countrycode == null) {
                countrycode = "DE";
            }

            String tracknach = URLEncoder.encode(track, "utf-8");

            // At most 5 track results are requested. The query text is URL-encoded as UTF-8 so
            // spaces and symbols survive.
            url = new URL("https://api.tidal.com/v1/search?query=" + tracknach + "&limit=5&offset=0&types=TRACKS&countryCode=" + countrycode);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("X-Tidal-Token", "YOUR_TIDAL_TOKEN");
            conn.setRequestMethod("GET");


            Log.d("NORMAL", "" + conn.getResponseCode());
            Log.d("NORMAL MSG", conn.getResponseMessage());
            // A non-2xx reply makes getInputStream throw IOException, so the method returns null.
            // Only the first line of the body is kept.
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
            // user names the endpoint, "tidal" or "qobuz" as passed from setTidalData. The body is
            // {"action":"info"}.
            URL url2 = new URL("http:/" + mHost + ":8989/api/" + mApi + "/" + user + ".action");

            conn2 = (HttpURLConnection) url2.openConnection();
            conn2.setRequestMethod("POST");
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

        // Null here means the request failed, and onPostExecute then skips any update.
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

            // "{}" is treated like no reply, so the audio quality text stays unchanged.
            if (s != null && !s.equals("{}")) {
                try {
                    JSONObject data = new JSONObject(s);
                    String user = "";
                    String quality = "";
                    if (data.has("credentials")) {
                        JSONObject credentials = data.getJSONObject("credentials");
                        if (credentials.has("audioquality")) {

                            int format = credentials.getInt("audioquality");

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
                            // Formats above 4 are labelled QOBUZ and the rest TIDAL. For example,
                            // 6 shows "QOBUZ: Hi-Fi" and 3 shows "TIDAL: LOSSLESS". A value
                            // outside the switch, such as 0, still shows a label with an empty
                            // quality ("TIDAL: "). Only -1 leaves the text unchanged.
                            if(format!=-1){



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
            // params[0] is the track text and params[1] the country code passed to
            // searchTidalTrack. trackname is kept for saving in onPostExecute.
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
                        // The loop does not stop at a match, so every returned item with the saved
                        // id loads and saves its cover again.
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            String trackid = item.getString("id");
                            if (trackid != null && trackidSaved != null) {
                                if (trackid.equals(trackidSaved)) {
                                    Log.i("TRACK", "FOUND");
                                    JSONObject album = item.getJSONObject("album");
                                    String imagetidal = album.getString("cover");
                                    if (imagetidal != null) {
                                        // The cover id has its hyphens turned into path segments.
                                        // For example, "ab-cd-ef" becomes
                                        // ".../images/ab/cd/ef/640x640.jpg".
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

    public void clearTasks(){

        // cancel(true) may interrupt a running task, and cancelling a finished task has no effect.
        // The list is not emptied, so the same tasks are cancelled again on the next call.
        if(tasklist.size()>0){
            for(AsyncTask task : tasklist) {
                // Each cancel is wrapped on its own so that one failure does not stop the
                // remaining tasks from being cancelled.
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




}
