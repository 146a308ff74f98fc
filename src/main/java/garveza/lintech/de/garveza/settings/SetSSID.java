/*
 * Asks the device for its access-point settings when the screen opens and logs what comes back.
 * onCreate builds the GarveZaApi helper before starting GetApMode, which uses it. The task sends
 * {"action":"getapmode"} to the "network.action" endpoint through requestApMode on a background
 * thread. onPostExecute then reads ssid, channel and encrypt from the reply. A null reply is
 * ignored, and a reply lacking any of those keys is caught as a JSONException.
 */
package garveza.lintech.de.garveza.settings;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.GarveZaApi;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSSID extends AppCompatActivity {

    SharedPreferences preferences;
    String mHost = null;
    String mApi = null;
    String mModel = null;
    GarveZaApi garveZaApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_ssid);
        garveZaApi=new GarveZaApi(this);
        new GetApMode().execute();

    }


    private class  GetApMode extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... strings) {
            JSONObject getapmode=new JSONObject();
            try {
                getapmode.put("action","getapmode");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // "Get AP Mode" is passed as the request's label alongside the JSON body and endpoint
            // name.
            String response=garveZaApi.requestApMode("Get AP Mode",getapmode.toString(),"network.action");
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s!=null){
                try {
                    Log.i("Response Got <-",s);
                    JSONObject jsonObject=new JSONObject(s);
                    // channel and encrypt are read as integers, so non-numeric values also raise
                    // JSONException.
                    Log.e("AP mode got ",jsonObject.getString("ssid")+" "+jsonObject.getInt("channel")+" "+jsonObject.getInt("encrypt"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
