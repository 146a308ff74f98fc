/*
 * Shows four check boxes (stereo, left, right, mono) that work as a single choice of audio
 * channel, and keeps that choice in step with the value that GarveZaApi reads and writes. onCreate
 * starts a background "get". When it returns, getChannel ticks the matching box and only then
 * attaches the change listener. A user tick unchecks the other boxes, disables all four and starts
 * a background "set". When that set finishes, the boxes are enabled again. The numeric codes are 0
 * stereo, 1 left, 2 right and 3 mono, in both directions.
 */
package garveza.lintech.de.garveza.settings.SoundSettings;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.GarveZaApi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel_Activity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * onCheckedChanged keeps these four boxes as one exclusive choice, but only after getChannel
     * has attached it as listener.
     */
    private CheckBox leftCheck, rightCheck, monoCheck, stereoCheck;
    private ProgressBar channel_progress;
    private GarveZaApi garveZaApi;
    private Toolbar channle_top_toolbar;
//-------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        channle_top_toolbar = (Toolbar)findViewById(R.id.channle_top_toolbar);
        setSupportActionBar(channle_top_toolbar);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getResources().getString(R.string.channel_settings));
        leftCheck = (CheckBox) findViewById(R.id.left_check);
        rightCheck = (CheckBox) findViewById(R.id.right_check);
        monoCheck = (CheckBox) findViewById(R.id.mono_check);
        stereoCheck = findViewById(R.id.stereo_check);
        channel_progress = (ProgressBar)findViewById(R.id.channel_progress);
        // Stays hidden until a set request is in flight; active_checks shows and hides it.
        channel_progress.setVisibility(View.GONE);
        garveZaApi = new GarveZaApi(this);
        // The "-1" is ignored on the get path, but doInBackground still parses it, so the second
        // argument must always be an integer string.
        new GetSetChannel().execute("get","-1");

    }

    //-----------------------------------------------------------------------------------------------
    private void active_checks(boolean b){
        rightCheck.setEnabled(b);
        leftCheck.setEnabled(b);
        monoCheck.setEnabled(b);
        stereoCheck.setEnabled(b);

        if(b){
            channel_progress.setVisibility(View.GONE);
            rightCheck.setAlpha(1);
            leftCheck.setAlpha(1);
            monoCheck.setAlpha(1);
            stereoCheck.setAlpha(1);
        }else{
            channel_progress.setVisibility(View.VISIBLE);
            rightCheck.setAlpha((float) 0.5);
            leftCheck.setAlpha((float) 0.5);
            monoCheck.setAlpha((float) 0.5);
            stereoCheck.setAlpha((float) 0.5);
        }

    }
    //-----------------------------------------------------------------------------------------------
    private class GetSetChannel  extends AsyncTask<String,String,String>{
        String action = null;
        int channel = -1;
        @Override
        protected String doInBackground(String... strings) {
            action = strings[0];
            // parseInt throws on a non-numeric string; the callers here pass only "-1" or "0" to
            // "3".
            channel = Integer.parseInt(strings[1]);
            // Any action other than "get" is sent as a set.
            if(action.equals("get"))
                return garveZaApi.getSetChannel("get",-1);
            else
                return garveZaApi.getSetChannel("set",channel);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A get result is parsed and triggers listener setup. A set result is only logged, so
            // after a null or failed set the boxes still show the user's choice.
            if(action.equals("get"))
                getChannel(s);
            else{
                active_checks(true);
                Log.e("Channel set",s != null ? s : "null");
            }

        }
    }
    //-----------------------------------------------------------------------------------------------
    public void getChannel(String json){
        if(json!=null){
            Log.e("Channel got",json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                int channel = jsonObject.getInt("channel");
                // No listener is attached yet, so this tick sends nothing; for example
                // {"channel":2} checks only the right box.
                if(channel == 0)
                    stereoCheck.setChecked(true);
                else if(channel==1)
                    leftCheck.setChecked(true);
                else if(channel==2)
                    rightCheck.setChecked(true);
                else if(channel==3)
                    monoCheck.setChecked(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else
            Log.e("Channel got","null");

        // Attaching the listeners after the initial tick keeps the loaded state from being echoed
        // back as a set request.
        leftCheck.setOnCheckedChangeListener(this);
        rightCheck.setOnCheckedChangeListener(this);
        monoCheck.setOnCheckedChangeListener(this);
        stereoCheck.setOnCheckedChangeListener(this);

    }
//--------------------------------------------------------------------------------------------------
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only a box turning on sends a request. The unchecks below call back with b false and are
        // ignored, so one tap sends one set request; unchecking the only checked box is undone.
        if(b){
            // Unchecking the other boxes calls back with b false. Because this box is already
            // checked, that callback doesn't trigger the revert branch. For example, tapping mono
            // sends "3".
            if(compoundButton.getId()==R.id.left_check){
                rightCheck.setChecked(false);
                monoCheck.setChecked(false);
                stereoCheck.setChecked(false);
                active_checks(false);
                new GetSetChannel().execute("set","1");
            }else if (compoundButton.getId()==R.id.right_check){
                leftCheck.setChecked(false);
                monoCheck.setChecked(false);
                stereoCheck.setChecked(false);
                active_checks(false);
                new GetSetChannel().execute("set","2");
            }else if (compoundButton.getId()==R.id.mono_check){
                leftCheck.setChecked(false);
                rightCheck.setChecked(false);
                stereoCheck.setChecked(false);
                active_checks(false);
                new GetSetChannel().execute("set","3");
            }else if (compoundButton.getId()==R.id.stereo_check){
                leftCheck.setChecked(false);
                rightCheck.setChecked(false);
                monoCheck.setChecked(false);
                active_checks(false);
                new GetSetChannel().execute("set","0");
            }
        }else if(!leftCheck.isChecked() && !rightCheck.isChecked()
                && !monoCheck.isChecked() && !stereoCheck.isChecked()){
            // The listener is detached while the box is re-checked; otherwise the callback would
            // arrive with b true and send a set for the channel that is already selected.
            compoundButton.setOnCheckedChangeListener(null);
            compoundButton.setChecked(true);
            compoundButton.setOnCheckedChangeListener(this);
        }
    }
}
