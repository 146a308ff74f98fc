package garveza.lintech.de.garveza.player;
import garveza.lintech.de.garveza.R;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player state below is static, so it is shared by every instance of this activity and survives
 * the activity being recreated.
 */
public class FullscreenPlayer extends AppCompatActivity implements View.OnClickListener {
    ImageView radioimge;
    TextView bitrate, radionametext, songnametext;
    ProgressBar imageloader;
    LinearLayout imageloaderlayout;
    TextView tidalplaylistname;
    String now_Playing = "";
    ArrayList<String> dynamicTitlelist = new ArrayList<>();
    int passedID = 0;
    TextView audioquality = null;

    /**
     * urlList and imagelist are filled in step, so the same index in both refers to one station.
     * They hold the station list that was fetched last.
     */
    static ArrayList<String> urlList = new ArrayList<String>();
    static ArrayList<String> imagelist = new ArrayList<String>();
    static String queryRadioUrl = null, queryTrackId = null;
    static int listid = 0;
    static boolean toUpnp = false;
    static String tidalTrackId = null;
    static String tidalsongname = null;
    static String trackidSaved = null;
    static String tidalImageClicked = null;
    static String tidalplaylist = null;
    static boolean nextprevcalled = false;
    static boolean tidalplaying = false;
    static boolean upnpplaying = false;
    static boolean qobuzplaying = false;

    /**
     * Polls the current playback state and updates the screen. A response with "queuelength"
     * carries a "status" object that names the source. A response without it carries the station
     * at the top level.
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

                    // A missing "state" throws, so the whole update is skipped through the catch
                    // below.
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

                                    // Streaming sources are not station lists; -1 keeps them out
                                    // of the list-based image lookup.
                                    listid = -1;
                                    JSONObject track = status.getJSONObject("track");

                                    tidalplaying = true;
                                    queryTrackId = track.getString("trackid");


                                    if (tidalTrackId != null && tidalTrackId.equals(queryTrackId)) {
                                        Log.d("TRACK", "SAME");
                                    } else {
                                        Log.d("TRACK", "DIFFERENT");

                                        tidalTrackId = queryTrackId;
                                        trackidSaved = tidalTrackId;
                                        // The cached playlist is tried first. A new playlist is
                                        // fetched only when setTidalData returns false for it, or
                                        // when nothing is cached yet.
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

                                    // Clearing the stored track ids means the next streaming track
                                    // is always handled as a new one.
                                    trackidSaved = null;
                                    tidalTrackId = null;
                                    tidalsongname = null;
                                    queryTrackId = null;
                                    tidalplaying = false;
                                    tidalImageClicked = null;


                                    listid = -1;
                                    if (status.has("listid")) {
                                        listid = status.getInt("listid");
                                    } else {

                                        // A radio status without "listid" is treated as list 1.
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

                                    // In state 1 the artwork is left as it is.
                                    if (state != 1) {
                                        // Lists 1 to 9 and list 100 are searched for the station's
                                        // artwork. Lists 10 and above get the generic image and no
                                        // song name.
                                        if ((listid > 0 && listid < 10) || listid == 100) {
                                            Log.d("SETIMAGE CALLED", "FROM NEXT PREV");
                                            new SetImage().execute(String.valueOf(listid), url);

                                        } else if (listid >= 10) {
                                            radioimge.setImageResource(R.drawable.musicnewbig);
                                            songnametext.setText("");
                                        }

                                    }

                                } else if (source.equals("qobuz")) {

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

                            if (meta.has("now_playing")) {
                                String now_playing = meta.getString("now_playing");
                                if (now_playing != null) {
                                    songnametext.setText(now_playing);
                                }
                            }
                        }

                        if (state != 1) {
                            if (url != null) {
                                if (queryRadioUrl != null && queryRadioUrl.contains("tidal")) {
                                    tidalplaying = true;
                                    Log.d("TIDAL", "PLAYING");
                                    // The track id is everything after the last "/". For example,
                                    // ".../track/12345" gives "12345"; a URL without "/" is used
                                    // whole.
                                    queryTrackId = queryRadioUrl.substring(queryRadioUrl.lastIndexOf("/") + 1, queryRadioUrl.length());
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

                                    // With toUpnp set, the artwork lookup is skipped.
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
     * Fetches the playlist for the given source ("tidal" or "qobuz") and shows the entry whose
     * trackid equals trackidSaved.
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

            // An empty JSON object counts as no playlist and leaves the cached one in place.
            if (result != null && !result.equals("{}")) {
                Log.d("TIDALLIST", "NOT NULL");
                try {

                    // The result is cached before it is parsed, so a body that fails to parse is
                    // still what setTidalData gets next time.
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
                            // Only the first track with a matching id is shown; the loop stops
                            // there.
                            if (trackid != null && trackidSaved != null && trackid.equals(trackidSaved)) {

                                Log.d("TIDALLIST", "EQUAL IDS");
                                String description = null;
                                if (object.has("description")) {
                                    description = object.getString("description");
                                    if (description != null) {
                                        tidalplaylistname.setText("Playlist: " + description);
                                    }
                                }

                                // Any of these keys being absent throws, so none of the fields for
                                // this track are shown.
                                String artist = trackobject.getString("artist");
                                String title = trackobject.getString("title");
                                String album = trackobject.getString("album");
                                String image = trackobject.getString("image");



                                if (image != null) {
                                    // A JSON null comes back from getString as the text "null",
                                    // which selects the local logo.
                                    if(image.equals("null")){
                                        radioimge.setImageResource(R.drawable.qobuzlogo);
                                    }
                                    else {
                                        // If the image fails to load, the stored fallback drawable
                                        // is shown instead.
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

                                    // Values are saved only when both album and title are present.
                                    if (album != null && title != null) {
                                        saveradioValues(album, title, image, "xyz");
                                    }

                                    // tidalplaying is checked first, so it wins if both flags are
                                    // set.
                                    if (tidalplaying) {
                                        new GetUserName().execute("tidal");
                                    } else if (qobuzplaying) {
                                        new GetUserName().execute("qobuz");
                                    }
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
        }
    }

    /**
     * Finds artwork for a station URL in list strings[0]. If the URL is not in that list, it moves
     * on through lists 1 to 4 and then list 100.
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
            // This writes the shared listid from the background thread; onPostExecute reads it
            // back when deciding which list comes next.
            listid = Integer.valueOf(strings[0]);
            Log.d("LIST ID IN SETIM", "" + listid);
            localurl = strings[1];
            // The fetched list is reused while it still contains this URL. Otherwise both lists
            // are cleared together so their indexes stay paired.
            if (urlList.size() > 0) {
                if (urlList.contains(localurl)) {
                    result = "alreadyhave";
                    validindex = urlList.indexOf(localurl);
                } else {
                    urlList.clear();
                    imagelist.clear();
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
            // A null result and the cache hit both end up here. After a null result with nothing
            // cached, validindex is still -1.
            if (result != null && !result.equals("alreadyhave")) {
                if (localurl != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("stationlist")) {
                            JSONArray Array = jsonObject.getJSONArray("stationlist");


                            int len = Array.length();


                            for (int j = 0; j < len; j++) {
                                JSONObject object = Array.getJSONObject(j);
                                String url = object.getString("url");

                                // An image entry is added for every URL, with a default icon when
                                // none is given, so that imagelist indexes keep matching urlList.
                                urlList.add(url);
                                if (object.has("image") && !object.getString("image").equals("")) {
                                    String image = object.getString("image");
                                    imagelist.add(image);
                                } else {
                                    imagelist.add("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png");
                                }

                            }


                        }

                        // indexOf returns the first match, so duplicate URLs resolve to the first
                        // station.
                        if (urlList.size() > 0 && urlList.contains(localurl)) {

                            upnpplaying = false;


                            validindex = urlList.indexOf(localurl);
                            setImageMethod(validindex, localurl);
                        } else {
                            Log.e("No", "Url found");
                            // List 100 is the last one searched. Not finding the station there
                            // clears the saved radio values and marks the stream as UPnP.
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
     * Adds one title per list: the list's "description" when it is non-empty, otherwise the list
     * id itself. Titles are appended in the order the results arrive.
     */
    class GetListCount extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // A non-numeric id throws NumberFormatException here.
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
                    // Saving happens only when the result for id 4 arrives and is not null. Titles
                    // that arrive later are not saved.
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
}
