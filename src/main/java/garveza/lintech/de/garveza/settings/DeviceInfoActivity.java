/*
 * Shows network details of a connected device, pulling cached model, API and hardware strings from
 * shared preferences and then querying the device itself. onCreate fills the static fields and,
 * only when a stored IP exists, starts GetDeviceInfo. That task runs getDeviceinfo off the main
 * thread and parses the returned JSON in onPostExecute, writing WLAN and Ethernet values into the
 * text views. The API string read in onCreate becomes a path segment of the request URL, so it
 * must be loaded before the task starts.
 */
package garveza.lintech.de.garveza.settings;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoActivity extends AppCompatActivity {
    TextView ip,ethip;
    String IP = null;
    /**
     * Static, so the model value read in onCreate is shared by every instance of this activity.
     */
    static String model;
    Toolbar toolbar;
    LinearLayout wlanlayout,ethelayout;
    TextView hardware,macaddress,ethmac;
    OrientationSettings orientationSettings;
    WindowManager windowManager;
    TextView modeltxt,apitxt,ssid,encrypt,mode;
    String mApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this, windowManager);
        // Applies the orientation right after the layout is set, before any views are looked up.
        orientationSettings.setOrientation();

        toolbar = findViewById(R.id.deviceinfotoolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            //title for toolbar
            getSupportActionBar().setTitle(getResources().getString(R.string.device_information_page_heading));
        }

        ip= findViewById(R.id.infoip);
        hardware = findViewById(R.id.infohardware);
        macaddress= findViewById(R.id.infofirmware);
        modeltxt=findViewById(R.id.infoModel);
        apitxt=findViewById(R.id.infoapi);
        ssid=findViewById(R.id.infoSSID);
        mode=findViewById(R.id.infoMode);
        ethip= findViewById(R.id.infoethip);
        ethmac = findViewById(R.id.infoethmacaddress);
        encrypt=findViewById(R.id.info_encrypt);
        wlanlayout=findViewById(R.id.wlanlayout);
        ethelayout=findViewById(R.id.ethlayout);
        // Each preference file is opened in private mode (0); a missing key yields null, or "" for
        // HARDWARE.
        SharedPreferences model_prefs = getSharedPreferences("PREF_DYNAMIC_MODEL", 0);
        model = model_prefs.getString("MODEL", null);
        SharedPreferences share = getSharedPreferences("PREF_DEV_INFO", 0);
        IP = share.getString("IP", null);
        SharedPreferences api = this.getSharedPreferences("PREF_DYNAMIC_API", 0);
        mApi = api.getString("API", null);
        if(mApi!=null)
            apitxt.setText(mApi);
        if(model!=null)
            modeltxt.setText(model);
        hardware.setText(share.getString("HARDWARE", ""));

        // Without a stored IP no request is made, and the fields loaded from preferences are all
        // that is shown.
        if (IP != null) {
            GetDeviceInfo getDeviceInfo = new GetDeviceInfo();
            getDeviceInfo.execute();
        }

    }

    /**
     * Runs the HTTP call on a background thread and updates the views on the main thread; the
     * result is the raw response body, or null if the request failed.
     */
    class GetDeviceInfo extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return getDeviceinfo();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result means getDeviceinfo failed, so the views keep whatever onCreate set.
            if (s != null) {
                String ethIp1 = null;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray inet;
                    boolean wlan = jsonObject.has("wlan");
                    // A "wlan" object fills the wireless fields and hides the Ethernet section.
                    if (wlan){
                        String ip1 = null;
                        inet = jsonObject.getJSONObject("wlan").getJSONArray("inet");
                        ethelayout.setVisibility(View.GONE);
                        String mac=jsonObject.getJSONObject("wlan").getString("mac");
                        if (mac!=null)
                            macaddress.setText(mac);
                        String ssid1 = jsonObject.getJSONObject("wlan").getString("ssid");
                        String encrypt1=jsonObject.getJSONObject("wlan").getString("encryption");
                        String mode1=jsonObject.getJSONObject("wlan").getString("mode");
                        // Only the last entry's "ip" survives; for an inet array
                        // [{"ip":"a"},{"ip":"b"}] the view shows "b".
                        for (int i=0;i<inet.length();i++){
                            ip1= inet.getJSONObject(i).getString("ip");
                        }
                        if(ip1!=null)
                            ip.setText(ip1);
                        if (ssid1!=null)
                            ssid.setText(ssid1);
                        if (encrypt1!=null)
                            encrypt.setText(encrypt1);
                        if (mode1!=null) {
                            // The device reports client mode as "station", which is shown in short
                            // form as "STA"; any other mode string is shown unchanged.
                            if (mode1.equals("station"))
                                mode.setText("STA");
                            else
                                mode.setText(mode1);
                        }
                    }
                    boolean eth=jsonObject.has("eth");
                    // An "eth" object fills the Ethernet fields and hides the WLAN section.
                    if (eth){
                        inet = jsonObject.getJSONObject("eth").getJSONArray("inet");
                        String mac=jsonObject.getJSONObject("eth").getString("mac");
                        ethmac.setText(mac);
                        wlanlayout.setVisibility(View.GONE);
                        for (int j=0;j<inet.length();j++){
                            ethIp1= inet.getJSONObject(j).getString("ip");
                        }
                        if(ethIp1!=null)
                            ethip.setText(ethIp1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Sends a POST with body {"action":"info"} to port 8989 under /api/<mApi>/network.action and
     * returns the response lines joined without separators, or null on any URL, I/O or JSON
     * failure.
     */
    public String getDeviceinfo(){
        String url = "http:/" + this.IP + ":" + 8989 + "/api/" + mApi + "/network.action";
        URL ul = null;
        try {
            ul = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) ul.openConnection();
            try {
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            // The request body has to be written and the stream closed before getInputStream is
            // called, which is what actually sends the request and reads the reply.
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            try {
            JSONObject submit = new JSONObject();
            submit.put("action", "info");
            dos.writeBytes(submit.toString());
            dos.flush();
            } finally {
            dos.close();
            }
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            try {
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } finally {
                br.close();
            }
            } finally {
                // Disconnects in every case, including after the early return of the body.
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return null;
    }

}
