/*
 * Talks to a device over HTTP through ConnectionGarveza, always posting JSON to the
 * "configure.action" endpoint, and drives the setup screens from its answers. getOldMode runs
 * GetOldMode, which calls getMode on a worker thread, stores the returned device info in
 * SharedPreferences and then opens the assistant, the naming screen, an update dialog or a
 * not-supported dialog. setConfig with four arguments copies the Wi-Fi settings into static
 * fields, and SetConfig then sends them through setConfig() and calls CheckPass after a delay. The
 * host, API and config fields are static, so every instance shares them and the last constructor
 * or setConfig call wins.
 */
package garveza.lintech.de.garveza.apis;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.assistant.GarvezaNameActivity;
import garveza.lintech.de.garveza.assistant.AssistantActivity;
import garveza.lintech.de.garveza.assistant.AssistantWifiListActivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class OldAPI {
    Context mContext;
    Activity mActivity;
    String mActname = null;
    /**
     * Callback that SetConfig fires 2000 ms after the device returns a non-null response to the
     * setconfig request.
     */
    public interface CheckPass {
        void successConfig();
    }
    CheckPass checkPass;
    /**
     * Static, so values set through one instance are seen by all others; setConfig(String, String,
     * String, String) fills the config fields on the UI thread and setConfig() reads them on the
     * worker thread.
     */
    static String mApi,mHost,nameSelected,congifdevname,configpass,configssid,configEncryptType;
    /**
     * Filled from the "deviceinfo" object by GetOldMode.onPostExecute and then written to
     * preferences by saveDeviceInfo.
     */
    static String mDeviceName,mHardware,mFirmware;

    /**
     * Leaves checkPass null, so any instance that runs SetConfig must be built with the
     * six-argument constructor.
     */
    public OldAPI(Context context,String host,String api,Activity activity,String actname)
    {
        this.mContext = context;
        mApi = api;
        mHost = host;
        this.mActivity = activity;
        this.mActname = actname;
    }
    public OldAPI(Context context,String host,String api,Activity activity,String actname,CheckPass checkPass)
    {
        this.mContext = context;
        mApi = api;
        mHost = host;
        this.mActivity = activity;
        this.mActname = actname;
        this.checkPass = checkPass;
    }

    /**
     * Builds the dialog but does not show it; the caller calls show(). It only has a Cancel
     * button, and the given name goes into the layout's npdevicename view.
     */
    public Dialog createNotSupportDialog(String devicename){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext, R.style.ProgressDialog3);
        dialogBuilder.setCancelable(false);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.notsupporteddevicedialog, null);
        dialogBuilder.setView(layout);
        TextView npdevicename = (TextView)layout.findViewById(R.id.npdevicename);
        npdevicename.setText(devicename);
        dialogBuilder.setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        return dialogBuilder.create();
    }

    public Dialog showNotsupportedDialog(){
        final AlertDialog.Builder notSupportedDialog = new AlertDialog.Builder(mContext,R.style.ProgressDialog3);
        notSupportedDialog.setCancelable(false);
        notSupportedDialog.setTitle(mContext.getResources().getString(R.string.notsupported));
        notSupportedDialog.setMessage(mContext.getResources().getString(R.string.notsupportedversion));
        notSupportedDialog.setPositiveButton("GarveZa® Configurator", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Tries the store app's market: URI first; if no activity handles it,
                // ActivityNotFoundException falls back to the web address of the same listing.
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.apps2go.lintech.garveza")));
                } catch (ActivityNotFoundException anfe) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.apps2go.lintech.garveza")));
                }
            }
        });
        //Cancel Button
        notSupportedDialog.setNegativeButton(mActivity.getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {dialog.dismiss();}});
        return notSupportedDialog.create();
    }

    /**
     * Blocking network call, so it must run off the main thread, as GetOldMode does. It sends
     * {"action":"query"} and joins the response lines without newlines. It returns null when any
     * caught exception occurs.
     */
    public String getMode(){
        Log.d("GET MODE ","RUNNING");
        HttpURLConnection httpConnection = null;
        String result = null;
        ConnectionGarveza connectionGarveza = new ConnectionGarveza(mContext);
        try {
            httpConnection = connectionGarveza.startNormalConnection(mHost,mApi,"configure.action");
            DataOutputStream wr = new DataOutputStream(httpConnection.getOutputStream());
            JSONObject jo = new JSONObject();
            jo.put("action","query");
            wr.writeBytes(jo.toString());
            wr.close();
            wr.flush();

            //Get Response
            InputStream is = httpConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            try {
                StringBuilder jsonSB = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    jsonSB.append(line);
                }
                result = jsonSB.toString();
            } finally{
                rd.close();
                httpConnection.disconnect();
            }
        } catch (SSLPeerUnverifiedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // SocketTimeoutException is a subclass of IOException, so timeouts end up here; the
            // toast goes through runOnUiThread because this code runs on a background thread.
            if (e instanceof SocketTimeoutException)
            {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.actionnotperformed),Toast.LENGTH_LONG).show();
                    }
                });
            }
            e.printStackTrace();
        } finally {
            // Runs on both the success path and the failure path, so the connection is released
            // even when an exception skips the inner finally.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Must be called on the UI thread, since the task's onPreExecute shows a progress dialog.
     */
    public void getOldMode(){
        GetOldMode getOldMode = new GetOldMode();
        getOldMode.execute();
    }

    /**
     * Overwrites the device name, hardware, firmware and host keys in PREF_DEV_INFO with the
     * current static values; the log line is written only when all four are non-null.
     */
    public void saveDeviceInfo(){
        Log.d("SAVE DEVICE INFO","RUNNING");
        SharedPreferences preferences = mContext.getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("DEVICENAME", mDeviceName);
        editor.putString("HARDWARE", mHardware);
        editor.putString("FIRMWARE", mFirmware);
        editor.putString("IP", mHost);
        editor.apply();
        if(mDeviceName!=null&&mHardware!=null&&mFirmware!=null&&mHost!=null){
            Log.d("SAVED", mDeviceName+" "+mHardware+" "+mFirmware+" "+mHost);
        }
    }

    /**
     * Sends a body shaped like
     * {"action":"setconfig","deviceinfo":{"devicename":...},"networkinfo":{"wifimode":"client","clientinfo":{"encrypt_type":...,"wifipwd":...,"wifissid":...},"ipaddressinfo":{"type":"DHCP"}}}
     * and returns the raw response, or null after a caught exception.
     */
    public String setConfig(){
        String result = null;
        ConnectionGarveza connectionGarveza = new ConnectionGarveza(mContext);
        HttpURLConnection p2pConnection = connectionGarveza.startNormalConnection(mHost,mApi,"configure.action");
        DataOutputStream wr;
        try {
            wr = new DataOutputStream(p2pConnection.getOutputStream());
            JSONObject jo = new JSONObject();
            JSONObject deviceinfo = new JSONObject();
            JSONObject networkinfo = new JSONObject();
            JSONObject clientinfo = new JSONObject();
            JSONObject ipaddressinfo = new JSONObject();
            deviceinfo.put("devicename", congifdevname);
            networkinfo.put("wifimode", "client");
            clientinfo.put("encrypt_type",configEncryptType);
            // With a null password the "wifipwd" key is left out of clientinfo entirely, rather
            // than being sent as null.
            if(configpass!=null)
            {
                clientinfo.put("wifipwd", configpass);
            }
            clientinfo.put("wifissid", configssid);
            ipaddressinfo.put("type", "DHCP");
            networkinfo.put("clientinfo", clientinfo);
            networkinfo.put("ipaddressinfo", ipaddressinfo);
            jo.put("action", "setconfig");
            jo.put("deviceinfo", deviceinfo);
            jo.put("networkinfo", networkinfo);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(p2pConnection.getOutputStream(),"UTF-8"));
            writer.write(jo.toString());
            writer.flush();
            writer.close();
            Log.d("Kitkat","block");
            BufferedReader br = new BufferedReader(new InputStreamReader(p2pConnection.getInputStream(),"UTF-8"));
            String newresult;
            StringBuilder jsonSB = new StringBuilder();
            try{
                while ( (newresult = br.readLine ()) != null ) {
                    jsonSB.append(newresult);
                }
                result = jsonSB.toString();

            }finally{
                br.close();
                p2pConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            p2pConnection.disconnect();
        }
        return result;
    }

    /**
     * The values are staged in static fields because SetConfig.doInBackground takes no arguments
     * and reads them through setConfig().
     */
    public void setConfig(String devname,String ssid,String password,String encryptType){
        congifdevname = devname;
        configpass = password;
        configssid = ssid;
        configEncryptType = encryptType;
        SetConfig setConfig = new SetConfig();
        setConfig.execute();
    }

    class GetOldMode extends AsyncTask<String,String,String>{
        /**
         * Created when the task object is constructed, so mContext must be set before getOldMode
         * runs.
         */
        ProgressDialog progressDialog = new ProgressDialog(mContext,R.style.ProgressDialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(mContext.getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return getMode();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A null result means getMode failed; only the progress dialog is closed and no screen
            // change follows.
            if(s!=null){
                Log.d("MODE GOT",s);
                try {
                    // The response must contain networkinfo.wifimode and deviceinfo with
                    // softwarever, devicename and hardwarever; a missing key throws JSONException
                    // and skips all routing below.
                    JSONObject networkobj = new JSONObject(s);
                    JSONObject netobj = networkobj.getJSONObject("networkinfo");
                    String mode = netobj.getString("wifimode");
                    JSONObject deviceobj = networkobj.getJSONObject("deviceinfo");
                    if(deviceobj!=null){
                        mFirmware = deviceobj.getString("softwarever");
                        mDeviceName = deviceobj.getString("devicename");
                        mHardware = deviceobj.getString("hardwarever");
                    }
                    // Saved before the firmware check, so the device info is stored even for
                    // unsupported firmware.
                    saveDeviceInfo();
                    // For example, softwarever "1.4.2" shows the not-supported dialog, while
                    // "2.0.1" goes on to the mode check.
                    if(!notSupported(mFirmware)) {
                        if (mode != null && mode.equals("ap")) {
                            Log.d("Mode", "Ap");
                            // Only the "Main" caller records the phone's current SSID before
                            // opening the assistant; every other caller goes straight to the
                            // naming screen.
                            if(mActname.equals("Main")) {
                                saveCurrentNetwork(getCurrentSSID(mContext));
                                Intent intent = new Intent(mActivity, AssistantActivity.class);
                                mActivity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(mActivity, GarvezaNameActivity.class);
                                mActivity.startActivity(intent);
                            }
                        } else {
                            Log.d("Mode", "Client");
                            UpdateFunction updateFunction = new UpdateFunction(mContext,mActivity,mApi,mHost);
                            updateFunction.updateDialog().show();
                        }
                    }
                    else{
                        createNotSupportDialog("GarveZa").show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the staged configuration in the background and reports success through checkPass.
     */
    public class SetConfig extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... params) {
            return setConfig();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // No callback happens when setConfig() returned null, so the caller gets no signal
            // that it failed.
            if(s!=null){
                Log.d("RESULT is",s);
                Handler handler = new Handler();
                // The Handler is created in onPostExecute on the main thread, so the callback runs
                // there 2000 ms after the response arrives.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("SETCONFIG","SUCCESS");
                        checkPass.successConfig();
                    }
                },2000);
            }
        }
    }

    /**
     * Writes nameSelected, not the name argument, to PREF_DEV_INFO's DEVICENAME. It stores the
     * argument under PREF_NAME_CHANGED and then opens the Wi-Fi list screen.
     */
    public void saveName(String name){
        saveDevName();
        SharedPreferences preferences = mContext.getSharedPreferences("PREF_NAME_CHANGED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("NAME_CHANGED", name);
        editor.apply();
        Intent intent = new Intent(mActivity,AssistantWifiListActivity.class);
        mActivity.startActivity(intent);
    }

    public void saveDevName(){
        SharedPreferences preferences = mContext.getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("DEVICENAME", nameSelected);
        editor.apply();
    }

    /**
     * Takes a non-null firmware string. It returns true when the string starts with "1", so "10.2"
     * counts as unsupported just like "1.0".
     */
    public boolean notSupported(String fw){
        if(fw.indexOf("1") == 0){
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Returns the literal "NO SSID FOUND" when there is no active network at all. It returns null
     * when Wi-Fi reports no SSID, and otherwise returns the SSID with its surrounding quotes
     * removed.
     */
    public String getCurrentSSID(Context context) {
        String ssid;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() == null) {
            ssid = "NO SSID FOUND";
        }else{
            WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                ssid = wifiInfo.getSSID();
            } else {
                ssid = null;
            }
        }
        // strip the quotes around the reported SSID
        if (ssid != null && ssid.contains("\"")) {
            // For example, a reported "\"HomeNet\"" becomes HomeNet.
            ssid = ssid.replaceAll("\"", "");
        }
        if (ssid != null) {
            Log.d("CURRENT SSID", ssid);
        }
        return ssid;
    }

    /**
     * Stores the value under CNETWORK in PREF_CURRENT_NETWORK even when it is null; only the log
     * line is skipped for null.
     */
    public void saveCurrentNetwork(String ssid){
        if(ssid!=null){
            Log.d("CURRENT NETWORK SAVED",ssid);
        }
        SharedPreferences prfs = mContext.getSharedPreferences("PREF_CURRENT_NETWORK", Context.MODE_PRIVATE);
        prfs.edit().putString("CNETWORK",ssid).apply();
    }
}
