package garveza.lintech.de.garveza.player;

import garveza.lintech.de.garveza.R;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class FullscreenPlayer extends AppCompatActivity
        implements View.OnClickListener {

    int currentVolConfig = 0;
    static boolean voltrackingstarted = false;

    static String tidalTrackId = null;
    static String trackidSaved = null;

    static String mDeviceName;
    static String mFirmware;
    static String mHardware;
    int TAG = 1;

    /**
     * Static fields outlive one activity instance, so their values carry over when the screen is
     * recreated.
     */
    static List<AsyncTask> tasklist = new ArrayList<>();
    SeekBar fullscreenseekbar;

    ImageButton playBtn;

    /**
     * Each task runs its request in doInBackground off the UI thread; onPostExecute runs on the UI
     * thread, so views are touched only there.
     */
    class PlayRadioInGarveza extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Callers must pass at least two strings, or indexing throws before any request is
            // sent.
            return playInGarveza(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
        }
    }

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
                    // Only an explicit "success" resets the button; any other return code leaves
                    // the play state untouched.
                    if (returnCode != null && returnCode.equals("success")) {
                        playBtn.setImageResource(R.mipmap.playmain);
                        // A tag of 1 marks the stopped state, with the play icon shown; it is set
                        // on the button and saved so both agree.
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

    class Next extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return nextSong();
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            if (results != null) {
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    String returnCode = jsonObject.getString("returncode");
                    if (returnCode != null && returnCode.equals("success")) {
                        // The track changed, so both cached track ids are cleared before
                        // NextPrevQuery runs and the old track's ids can't carry over.
                        trackidSaved = null;
                        tidalTrackId = null;
                        new NextPrevQuery().execute();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class Previous extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return prevSong();
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            if (results != null) {
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    String returnCode = jsonObject.getString("returncode");
                    if (returnCode != null && returnCode.equals("success")) {
                        // Same reset as in Next: the cached ids belong to the track that was just
                        // left.
                        trackidSaved = null;
                        tidalTrackId = null;
                        new NextPrevQuery().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    class PlayPlause extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return playPauseToggle();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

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
                    mDeviceName = deviceInfoObject.getString("devicename");
                    mFirmware = deviceInfoObject.getString("firmware");
                    mHardware = deviceInfoObject.getString("hardware");
                    // If any of the three keys is missing, getString throws, so fields already
                    // read keep their new values but nothing is saved.
                    saveDeviceInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class SetVolConfig extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return setVolConfig(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    class CurrentVol extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return getVoulumeConfig();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The list is static and shared across activity instances, so a finished volume query
            // removes itself.
            if (tasklist.contains(this)) {
                tasklist.remove(this);
            }
            if (result != null) {
                //parse json
                try {
                    Log.d("VOLUME GOT", result);
                    JSONObject volGot = new JSONObject(result);
                    // getInt throws if "volume" is absent or not numeric, and then the seekbar is
                    // left as it was.
                    currentVolConfig = volGot.getInt("volume");
                    // don't move the seekbar while the user is dragging it
                    if (!voltrackingstarted)
                        fullscreenseekbar.setProgress(currentVolConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
