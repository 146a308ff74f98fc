package garveza.lintech.de.garveza.player;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player screen. Station state is kept in static fields shared by instances and by the background
 * tasks below.
 */
public class FullscreenPlayer extends AppCompatActivity implements View.OnClickListener {

    static String musicImageChekc;
    static String playing_image;
    static String playing_text;
    static String queryImage;
    static String queryUrl;
    /**
     * When false, no image is loaded into the view.
     */
    static boolean setimage = true;
    /**
     * Image used for entries that do not match presentid.
     */
    static String imagefound = null;
    /**
     * Any of these flags being set stops images from being loaded into the view.
     */
    static boolean toUpnp = false;
    static String tidalTrackId = null;
    /**
     * Compared with each search entry's preset_id to pick the current station.
     */
    static String presentid = null;
    static boolean tidalplaying = false;
    static boolean upnpplaying = false;
    static boolean qobuzplaying = false;
    /**
     * Running tasks; a finished Result removes itself.
     */
    static List<AsyncTask> tasklist = new ArrayList<>();
    boolean playing;
    ImageView radioimge;
    TextView songnametext;
    String now_Playing = "";
    String nowplayingcheck = "";
    /**
     * Station name; an entry's text is shown or saved only while it is non-null.
     */
    String queryRadioName = null;

//*************************Class for web result **************************************************************

    class Result extends AsyncTask<String, String, String> {

            HttpURLConnection connection;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                Log.d("RESULT", "RUNNING");

                // With a track id set the search is skipped, and onPostExecute only logs the null
                // result.
                if (tidalTrackId != null) {

                    return null;
                }
                // strings[0] is concatenated as-is, so the caller must pass a value already fit
                // for a query string. Only the first argument is used.
                String urlString = "http://opml.radiotime.com/Search.ashx?query=" + strings[0] + "&partnerId=16&render=json" ;
                Log.d("RESULT link", urlString);
                String result = null;
                try {

                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // Read timeout 15 s, connect timeout 10 s.
                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(10000);

                    int responseCode = 0;
                    // A timeout while waiting for the status ends the task with null. Other I/O
                    // errors reach the catches below and leave result null.
                    try {
                        responseCode = connection.getResponseCode();
                    } catch (SocketTimeoutException e) {

                        return null;
                    }

                        // Any status other than 200 leaves result null and the body unread.
                        if (responseCode == 200) {
                            String line;
                            // Read data sent from server
                            InputStream input = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                            StringBuilder stringBuilder = new StringBuilder();
                            // readLine drops line breaks, so the joined body has none, which does
                            // not affect JSON parsing.
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line);

                            }
                            result = stringBuilder.toString();

                        }


                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Checked after the request, so a switch to UPnP during the request discards the
                // result.
                if (upnpplaying) {
                    return null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("Result on ", "post execute");

                // onPostExecute runs on the UI thread, so the finished task leaves the shared list
                // here.
                if (tasklist.contains(this)) {
                    tasklist.remove(this);
                }
                Log.e("Result on ", "post execute");
                if (s != null) {

                    Log.d("SearchResult ", s);

                    try {

                        JSONObject resultObj = new JSONObject(s);

                        // "body" is read as a string and parsed again as an array. A missing key
                        // throws and abandons the whole parse.
                        JSONArray body = new JSONArray(resultObj.getString("body"));
                        // Entries with "children" are groups scanned child by child; other entries
                        // are treated as single stations.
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
                                            // Only an entry whose preset_id equals presentid
                                            // supplies text and image. A null presentid never
                                            // matches.
                                            if (presentid != null && preset_id != null && preset_id.equals(presentid)) {
                                                Log.d("namecheckCR", namecheck);
                                                // "playing" is preferred over "subtext"; with
                                                // neither, the text stays null.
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

                                                // Image order: playing_image, then image, with the
                                                // fallback URL when image contains "__" or when
                                                // neither key exists.
                                                if (childObj.has("playing_image")) {
                                                    nowplayingimage = childObj.getString("playing_image");
                                                    Log.d("nowplayingimageCR", nowplayingimage);


                                                } else if (childObj.has("image")) {
                                                    nowplayingimage = childObj.getString("image");
                                                    Log.d("nowplayingimageCSTAT", nowplayingimage);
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
                                                // i is the outer index, so inside a group this
                                                // branch applies to every non-matching child of the
                                                // last top-level entry. For example, with a body of
                                                // length 3, non-matching children of body[0] and
                                                // body[1] are skipped, while those of body[2] fall
                                                // through with imagefound.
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

                                            Log.e("Childobj 1", "not has preset id");

                                            nowplayingimage = imagefound;

                                        }
                                    } else {
                                        // Without "text" the entry is matched by preset_id alone;
                                        // queryRadioName is used only for logging.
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

                                    playing_image = nowplayingimage;
                                    if (playing_image != null) {
                                        Log.e("PLAYING IMAGE1", playing_image);
                                    }
                                    playing_text = nowplayingtext;


                                    // Only the first entry reaching here while playing, with a
                                    // non-null image and an existing view, updates the view and
                                    // saves, then returns and ends both loops. Until then every
                                    // entry overwrites the static fields above and the scan goes
                                    // on.
                                    if (playing && playing_image != null && radioimge != null) {

                                        String tempcheck = null;


                                        if (musicImageChekc != null) {
                                            // musicImageChekc must be non-empty here, since its
                                            // last character is taken.
                                            tempcheck = musicImageChekc.substring(musicImageChekc.length() -1);

                                        }

                                        String photo_saved = null;
                                        // In the grouped path a trailing "." on musicImageChekc
                                        // blocks loading and leaves photo_saved null, so
                                        // queryImage is saved instead. The flat path below saves
                                        // playing_image in that case.
                                        if ((tempcheck == null || !tempcheck.equals(".")) && setimage && !playing_image.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png") && !toUpnp && !tidalplaying && !qobuzplaying) {
                                            // This one logo URL is neither loaded nor saved.
                                            if (!playing_image.equals("http://cdn-radiotime-logos.tunein.com/p20272q.png")){
                                                Picasso.get().load(playing_image).into(radioimge);
                                                photo_saved = playing_image;
                                            }
                                        }

                                        String radiotext = null;
                                        if (songnametext != null && playing_text != null && queryRadioName != null) {


                                            // The service text is shown here only when now_Playing
                                            // is null.
                                            if (now_Playing == null) {


                                                songnametext.setText(playing_text);
                                            }

                                            // radiotext is set only when no other now-playing text
                                            // is held, so otherwise null is saved as the text.
                                            if (now_Playing.equals("")) {
                                                radiotext = playing_text;
                                            }

                                        }

                                        // Missing or empty service text falls back to now_Playing
                                        // in the view.
                                        if (playing_text == null || playing_text.equals("")) {

                                            if (songnametext != null && now_Playing != null) {

                                                songnametext.setText(now_Playing);
                                            }
                                        }


                                        // Only the first entry that gets this far is saved
                                        if (photo_saved != null) {

                                            // Saved with the loaded image and radiotext when an
                                            // image was loaded, otherwise with a single space and
                                            // queryImage.
                                            saveradioValues(queryRadioName, radiotext, photo_saved, queryUrl);
                                        } else {
                                            saveradioValues(queryRadioName, " ", queryImage, queryUrl);
                                        }
                                        // Ends the whole post-execute, not just the inner loop.
                                        return;

                                    }


                                }
                            } else {

                                // A top-level station entry follows the same matching and fallback
                                // rules as a group child.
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

                                            // Non-matching flat entries are skipped unless they
                                            // are the last top-level entry, which falls back to
                                            // imagefound.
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
                                    // Without "text" the entry is matched by preset_id alone, and
                                    // the name serves only the log.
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
                                        // An entry with text but no preset_id is not skipped: it
                                        // takes imagefound and can end the search below.
                                        Log.e("innerobj 1", "not has preset id");
                                        nowplayingimage = imagefound;

                                    }

                                }

                                // Overwritten for every entry that gets this far, even when
                                // nothing is saved.
                                playing_image = nowplayingimage;
                                if (playing_image != null) {
                                        Log.e("PLAYING IMAGE2", playing_image);
                                }
                                playing_text = nowplayingtext;


                                // The first flat entry that passes this check saves and returns.
                                if (playing && playing_image != null && radioimge != null) {

                                    String tempcheck = null;
                                    if (musicImageChekc != null) {
                                        tempcheck = musicImageChekc.substring(musicImageChekc.length() -1);

                                    }
                                    String photo_saved = null;
                                    // A trailing "." saves playing_image without loading it into
                                    // the view, unlike the grouped path.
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
                        // A parse failure stops the scan; static fields already overwritten by
                        // earlier entries keep their values.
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
                // Runs querySong() off the UI thread. The returned value is not used, since there
                // is no onPostExecute.
                query = querySong();

                return query;

            }
        }

    }
