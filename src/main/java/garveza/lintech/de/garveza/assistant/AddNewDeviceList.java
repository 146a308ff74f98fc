/*
 * Finds and sets up a nearby device in three stages: a Wi-Fi scan, joining the chosen access
 * point, then a DNS-SD search on that network. The scan broadcast lists access points whose BSSID
 * starts with one of five prefixes, and a tapped row is joined after the user confirms it. Once
 * joined, newsearch browses for "_dockset._tcp" services of supported models and fills three
 * static lists with names, api tags and addresses. It then picks the first entry: api level 16 or
 * above goes to an HTTP "info" request and the naming screen, and lower levels go to OldAPI.
 * onPause writes the lists and the chosen name to private storage.
 */
package garveza.lintech.de.garveza.assistant;

import garveza.lintech.de.garveza.MainActivity;
import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.ConnectionGarveza;
import garveza.lintech.de.garveza.apis.OldAPI;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.druk.rxdnssd.BonjourService;
import com.github.druk.rxdnssd.RxDnssd;
import com.github.druk.rxdnssd.RxDnssdBindable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Row taps from NewDeviceAdapter arrive in itemClicked with the adapter position. The static
 * fields belong to the class, not to one activity instance, so their values carry over to later
 * instances until newsearch clears the lists or a new search overwrites the values.
 */
public class AddNewDeviceList extends AppCompatActivity implements NewDeviceAdapter.ClickListner{
    RecyclerView newdevicelist;
    NewDeviceAdapter newAdapter;
    private NsdManager mNsdManager;
    private  NsdManager.DiscoveryListener mDiscoveryListener;


    /**
     * Filled from the "devicename" key of the info reply in Deviceinfo.onPostExecute and stored by
     * saveDeviceInfo, together with mHardware and mFirmware.
     */
    static  String mDeviceName;

    /**
     * Created in onCreate and bound to this activity; each startDiscovery builds a new browse
     * chain from it.
     */
    protected RxDnssd mRxDnssd;
    /**
     * The live browse chain; stopDiscovery unsubscribes it before a new chain starts and again in
     * onStop.
     */
    protected Subscription mSubscription;


    static final String TAG = "NSD";

    private WifiReceiver wifiReceiver;
    private WifiManager mWifiManager;
    List<ScanResult> mScanresultslist;
    WindowManager windowManager;


    StringBuilder sb;


    static String mac;
    static  String mHardware;
    static String mFirmware;
    static String mApi;
    TextView nodevicetextView;


    /**
     * The three lists grow under different conditions in startDiscovery: a name for every service
     * with a supported model, an api tag only when the TXT record has one, and an address only
     * when it also has an IPv4 address.
     */
    static  ArrayList<String> deviceNameList = new ArrayList<String>();

    static  ArrayList<String> IPList = new ArrayList<String>();
    static  ArrayList<String> apiList = new ArrayList<String>();
    OrientationSettings orientationSettings;

    TextView testtxt;

    static String mHost;
    String[] temp;

    /**
     * Index of the last tapped row; the Yes button of createDialog uses it for both wifilist and
     * requiredResults, so those lists must not change between the tap and the confirmation.
     */
    static  int currentposition=0;

    /**
     * SSID named in the confirmation message built by createDialog.
     */
    static  String garveZaToConnect=null;
    Toolbar toolbar;
    /**
     * Not cancelable, so it stays on screen until WifiReceiver handles a scan-results broadcast
     * and dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Holds one ScanResult per row of wifilist, in the same order, and is rebuilt on each scan
     * broadcast.
     */
    List<ScanResult> requiredResults;
    ScanResult scanResult;
    private ProgressDialog progressDialog;

    Button cancelbtn;

    Map<String,String> txtRecords;

    /**
     * Runs discoveryRunnable 9 s after the user confirms a join; the runnable checks whether the
     * chosen network is active.
     */
    private Handler discoveryHandler;
    private Runnable discoveryRunnable;

    /**
     * Runs deviceinforunnable 16 s after the confirmation, and re-posts it after 1 s while no
     * device has been found.
     */
    private Handler deviceinfoHandler;
    private Runnable deviceinforunnable;
    int resolvecounter =0;
    Button continuebtn;
    String SERVICE_TYPE = "_dockset._tcp";

    private NsdServiceInfo mNsdserviceinfo = new NsdServiceInfo();


    ArrayList<String>wifilist=new ArrayList<>();

    static String BSSID;
    ArrayList<String>BSSIDList=new ArrayList<>();

    String wifiname=null;
    int testIndex=20;

    /**
     * Counts empty 2 s checks in newsearch; at 3 the search stops.
     */
    int startSearchCounter=0;

    /**
     * Incremented each time deviceinforunnable still finds no device; once it reaches 2, the
     * runnable stops re-posting itself.
     */
    int deviceinfohandlercounter=0;

    String changedSSIDname=null;
    /**
     * Network id of the configured entry whose SSID matches the chosen one, taken from
     * getConfiguredNetworks in createDialog.
     */
    int netId=-1;

    String newDeviceName=null;
    String nameChanged=null;
    /**
     * Lowercase, colon-separated 8-character prefixes, compared with the first 8 characters of
     * ScanResult.BSSID in WifiReceiver.
     */
    static String BSSID1="00:23:b1";
    static String BSSID2="b0:f1:ec";
    static String BSSID3="94:a1:a2";
    static String BSSID4="00:17:91";
    static  String BSSID5="6c:21:a2";
    /**
     * Reset in startDiscovery and incremented on each run of discoveryRunnable.
     */
    int counter=0;


    /**
     * SSID the user picked. onResume uses it to tell that the user has come back from the system
     * Wi-Fi settings. It is set back to null after a success in Deviceinfo, after the failure
     * toast, or when the user answers "No".
     */
    String currentNetwork=null;
    String currentBSSID=null;


    ArrayList<String>mSupportedModels=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_device_list);
        // A model from a TXT record is accepted if it is listed here, or if it contains "GarveZa".
        temp = getResources().getStringArray(R.array.supported_models);
        mSupportedModels = new ArrayList<String>(Arrays.asList(temp));
        mRxDnssd = new RxDnssdBindable(AddNewDeviceList.this);
        windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this, windowManager);
        // Called right after OrientationSettings is built, before the layout is used.
        orientationSettings.setOrientation();
        toolbar=(Toolbar)findViewById(R.id.addnewdevtoolbar);
        setSupportActionBar(toolbar);
        cancelbtn=(Button)findViewById(R.id.newdevice_cancelBtn);
        // Starts MainActivity without finishing this activity, so this screen stays in the back
        // stack.
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takeMeBack =new Intent(AddNewDeviceList.this,MainActivity.class);
                startActivity(takeMeBack);
            }
        });

        Log.d("ONCREATE","CALLED");
        // Both values fall back to "HBM10" when the preference was never written.
        SharedPreferences datanameprefs=getSharedPreferences("PREF_NAME_CHANGED",MODE_PRIVATE);
        nameChanged=datanameprefs.getString("NAME_CHANGED","HBM10");

        SharedPreferences changedSsidprefs=getSharedPreferences("PREF_CHANGED_SSID",MODE_PRIVATE);
        changedSSIDname=changedSsidprefs.getString("APSSID","HBM10");
        /*
            Set ProgressDialog
         */
        progressDialog=new ProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessage(getResources().getString(R.string.Loading));
        progressDialog.setCancelable(false);


       mNsdManager =(NsdManager) getSystemService(NSD_SERVICE);


        nodevicetextView=(TextView)findViewById(R.id.nonewdevicetext);
        nodevicetextView.setVisibility(View.GONE);
        newdevicelist=(RecyclerView)findViewById(R.id.newdevicenamelist);

        wifiReceiver=new WifiReceiver();
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The receiver is registered before startScan so it is already in place when the results
        // broadcast arrives.
        registerReceiver(wifiReceiver,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mWifiManager.startScan();
        Log.d("SCAN","STARTED");

        dialog = new ProgressDialog(this,R.style.ProgressDialog);
        dialog.setCancelable(false);
        dialog.show();





    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ONRESUME","CALLED");
        if (wifiReceiver==null){
            wifiReceiver=new WifiReceiver();
            registerReceiver(wifiReceiver,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        if (progressDialog!=null){

            progressDialog.dismiss();
        }

        if (mWifiManager.isWifiEnabled()){

            // Handles the return from the system Wi-Fi settings. The platform may report the SSID
            // in quotes, for example "\"Dock1\"", so contains is used to match the bare name the
            // user picked.
            if (currentNetwork!=null&&getCurrentSSID(this).contains(currentNetwork)){
                Log.d("ALREADY","CONNECTED");
                startSearchCounter=0;
                newsearch();
            }else if (currentNetwork!=null){
                Toast.makeText(AddNewDeviceList.this,getResources().getString(R.string.notsuccessfullyconnected)+" "+currentNetwork, Toast.LENGTH_LONG).show();
                currentNetwork=null;

            }

        }else {

            // Wi-Fi is switched off, so the hint screen opens with the extra MAIN="main".
            Intent nointernet=new Intent(AddNewDeviceList.this,NoWifiActivity.class);
            nointernet.putExtra("MAIN","main");
            startActivity(nointernet);
        }
    }

    /**
     * Returns true for any active network, not only Wi-Fi; it does not check the SSID.
     */
    public boolean isConnected(Context context){

        ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network=connectivityManager.getActiveNetworkInfo();

       if (network==null){
          Log.d("WIFI","NOT CONNECTED");
           return  false;
       }else {
           Log.d("WIFI","CONNECTED");
           return  true;
       }




    }


    @Override
    public void itemClicked(View v, int position)  {
        currentNetwork=wifilist.get(position);
        saveCurrentNetwork(currentNetwork);
        currentposition=position;
        currentBSSID=BSSIDList.get(position);


        if (getCurrentSSID(this).contains(currentNetwork)){

            Log.d("ALREADY","CONNECTED");
            startSearchCounter=0;
            newsearch();

        }else {

            garveZaToConnect=wifilist.get(position);

            createDialog().show();

        }
    }

    /**
     * Runs on the AsyncTask worker thread. It sends {"action":"info"} to the "v16" "device.action"
     * endpoint at the static mHost, and the parameter is not used for the address. Reply lines are
     * joined without separators. On any IO or JSON error it returns null, and Deviceinfo then
     * skips parsing.
     */
    public  String getDeviceInfo(String mHost) {
        HttpURLConnection con = new ConnectionGarveza(AddNewDeviceList.this).startNormalConnection(AddNewDeviceList.mHost,"v16","device.action");
        String stringResponse=null;

        try {
            DataOutputStream  os = new DataOutputStream(con.getOutputStream());

            JSONObject jUserObjFinal = new JSONObject();
            jUserObjFinal.put("action", "info");
            os.writeBytes(jUserObjFinal.toString());
            os.flush();
            os.close();

            // Reading starts only after the request body is closed, so the reply is read after the
            // request has been sent in full.
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

            try {
                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                stringResponse = stringBuilder.toString();

            } finally {
                reader.close();
                con.disconnect();
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            con.disconnect();
        }

        return stringResponse;



    }


    /**
     * apply writes asynchronously, so code that reads PREF_DEV_INFO right away still sees the
     * values already updated in memory.
     */
    public  void saveDeviceInfo(){
        Log.d("SAVE DEVICE INFO","RUNNING");
        SharedPreferences devicesharedpreferences=getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor devicepreferedit=devicesharedpreferences.edit();
        devicepreferedit.putString("DEVICENAME", mDeviceName);
        devicepreferedit.putString("HARDWARE", mHardware);
        devicepreferedit.putString("FIRMWARE", mFirmware);
        devicepreferedit.putString("IP", mHost);
        devicepreferedit.apply();

    }

    /**
     * Runs getDeviceInfo off the main thread and handles the reply on the main thread in
     * onPostExecute.
     */
    class Deviceinfo extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            return getDeviceInfo(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            try {
                if(s != null){
                    JSONObject jObject=new JSONObject(s);
                    mDeviceName=jObject.getString("devicename");
                    mFirmware=jObject.getString("firmware");
                    mHardware=jObject.getString("hardware");

                    saveDeviceInfo();

                }
                progressDialog.dismiss();



                // Cancels the pending 16 s check so it cannot start a second Deviceinfo request
                // after this one.
                if (deviceinfoHandler!=null){
                    deviceinfoHandler.removeCallbacks(deviceinforunnable);
                }




                Intent nameActivityIntent=new Intent(AddNewDeviceList.this,GarvezaNameActivity.class);
                startActivity(nameActivityIntent);

                // Cleared so that the next onResume does not start another search for the same
                // network.
                currentNetwork=null;

            } catch (JSONException e) {
                e.printStackTrace();
            }



        }
    }

    public  void saveNewDeviceName(){
        SharedPreferences newdevicesharedpreferences=getSharedPreferences("PREF_NEW_DEVICE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor newdevicepreferedit=newdevicesharedpreferences.edit();
        newdevicepreferedit.putString("NEWDEVICE",newDeviceName);
        newdevicepreferedit.apply();
    }



    /**
     * Layout: a 4-byte big-endian count, then each name as writeUTF data (a 2-byte length and
     * modified UTF-8). For example, ["A","BC"] becomes 00 00 00 02, 00 01 41, 00 02 42 43.
     * MODE_PRIVATE replaces any earlier content.
     */
    public void saveGarvezaNameList() {

        FileOutputStream fos = null;
        try {
            fos = openFileOutput("GarvezaFoundList.txt", MODE_PRIVATE);
            DataOutputStream oos=new DataOutputStream(fos);
            oos.writeInt(deviceNameList.size());
            for (String Name:deviceNameList) {

                Log.d("Name SAVED",Name);
                oos.writeUTF(Name);
            }
            oos.flush();
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Same count-then-strings layout as saveGarvezaNameList.
     */
    public void saveGarvezaAPIList() {

        FileOutputStream fos = null;
        try {
            fos = openFileOutput("GarvezaAPIList.txt", MODE_PRIVATE);
            DataOutputStream oos=new DataOutputStream(fos);
            oos.writeInt(apiList.size());
            for (String API:apiList) {
                oos.writeUTF(API);
            }

            oos.flush();
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public void saveGarvezaIPList() {
        FileOutputStream fos = null;
        try {
            fos = openFileOutput("IPFoundList.txt", MODE_PRIVATE);
            DataOutputStream oos=new DataOutputStream(fos);
            oos.writeInt(IPList.size());
            for (String IP:IPList) {

                Log.d("IP SAVED",IP);
                oos.writeUTF(IP);
            }
            oos.flush();
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        stopDiscovery();

    }

    @Override
    protected void onPause() {
        super.onPause();
       if (discoveryHandler!=null){
           discoveryHandler.removeCallbacks(discoveryRunnable);
       }

        if (deviceinfoHandler!=null){
            deviceinfoHandler.removeCallbacks(deviceinforunnable);
        }
        try{
            if(wifiReceiver!=null){
                unregisterReceiver(wifiReceiver);
                wifiReceiver= null;
            }
        }catch(IllegalArgumentException e){
            Log.d("exception", ""+e);
        }
        if(deviceNameList!=null){
            saveGarvezaNameList();
        }
        if(IPList!=null){
            saveGarvezaIPList();
        }
        if(apiList!=null){
            saveGarvezaAPIList();
        }

        saveNewDeviceName();



    }

    /**
     * Returns "NOT CONNECTED" when there is no active network at all. It returns null when
     * WifiInfo is missing or its SSID is empty. Otherwise it returns the SSID as WifiInfo reports
     * it, which may be in quotes.
     */
    private String getCurrentSSID(Context context) {
        String ssid = null;
        ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network=connectivityManager.getActiveNetworkInfo();

        if (network==null){
          ssid="NOT CONNECTED";
        }else {
            WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                ssid = wifiInfo.getSSID();
            }
        }


        if (ssid!=null){
            Log.d("CURRENT NETWORK",ssid);
        }


        return ssid;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Handles only SCAN_RESULTS_AVAILABLE_ACTION and ignores intents without an action. Each
     * broadcast rebuilds the list shown on screen from the latest results.
     */
    class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getAction()==null){
                return;
            }
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){

                List<String>resultList;
                resultList = new ArrayList<String>();
                sb=new StringBuilder();

                requiredResults=new ArrayList<>();
                mScanresultslist=mWifiManager.getScanResults();
                // The first scan broadcast closes the progress dialog shown in onCreate or after a
                // refresh.
                dialog.dismiss();


                // requiredResults is rebuilt on each broadcast and wifilist and BSSIDList are
                // cleared, so a row's position indexes all three.
                wifilist.clear();
                BSSIDList.clear();


                for(int i=0;i<mScanresultslist.size();i++)
                {
                    resultList.add(mScanresultslist.get(i).toString());

                    wifiname=mScanresultslist.get(i).SSID;
                    BSSID=mScanresultslist.get(i).BSSID;
                    // the first three octets identify the device vendor
                    String CHECK_ID = BSSID.substring(0, 8);
                    if (CHECK_ID.equals(BSSID1)||CHECK_ID.equals(BSSID2)||CHECK_ID.equals(BSSID3)
                            ||CHECK_ID.equals(BSSID4)||CHECK_ID.equals(BSSID5)){
                        Log.d("BSSID",BSSID);
                        Log.d("CONTAINS BSSID",wifiname);

                    }else  {

                        Log.d("NOT CONTAINS BSSID",wifiname);
                        Log.d("BSSID",BSSID);
                    }

                    // A row is added only for a matching prefix and an SSID not yet listed. When
                    // several access points share an SSID, the first one in scan order supplies
                    // the BSSID and the ScanResult.
                    if (!wifilist.contains(wifiname)&&(CHECK_ID.equals(BSSID1)||
                            CHECK_ID.equals(BSSID2)||CHECK_ID.equals(BSSID3)||
                            CHECK_ID.equals(BSSID4)||CHECK_ID.equals(BSSID5))) {

                        wifilist.add(mScanresultslist.get(i).SSID);
                        BSSIDList.add(mScanresultslist.get(i).BSSID);
                        scanResult=mScanresultslist.get(i);

                        requiredResults.add(scanResult);

                    }

                    Log.d("SIZE OF R-RESULT", "" + requiredResults.size());
                }


                // A new adapter is made on each broadcast with the list that was just rebuilt, and
                // the click listener is attached again.
                newAdapter=new NewDeviceAdapter(AddNewDeviceList.this,wifilist);
                newdevicelist.setAdapter(newAdapter);
                LinearLayoutManager layoutManager=new LinearLayoutManager(AddNewDeviceList.this);
                newdevicelist.setLayoutManager(layoutManager);
                newAdapter.setClickListner(AddNewDeviceList.this);

                // Shows the "no device" text when no access point passed the prefix filter.
                if (newAdapter.getItemCount()==0){

                    nodevicetextView.setVisibility(View.VISIBLE);
                }else {
                    nodevicetextView.setVisibility(View.GONE);
                }


            }

        }

    }

    /**
     * Stores the api tag of the chosen service, for example "v16", under PREF_DYNAMIC_API.
     */
    public void saveAPI(String Api) {
        SharedPreferences Apiprefs=getSharedPreferences("PREF_DYNAMIC_API",MODE_PRIVATE);
        SharedPreferences.Editor Apiprefsedit=Apiprefs.edit();
        Apiprefsedit.putString("API",Api);
        Apiprefsedit.apply();
    }


    /**
     * A null name is stored as well; only the log line is skipped for it.
     */
    public  void saveCurrentNetwork(String networkName){

        if (networkName!=null){
            Log.d("CURRENT NETWORK SAVED",networkName);
        }
        SharedPreferences currentNetPref=getSharedPreferences("PREF_CURRENT_NETWORK",MODE_PRIVATE);
        SharedPreferences.Editor currentnetprefedit=currentNetPref.edit();
        currentnetprefedit.putString("CNETWORK",networkName);
        currentnetprefedit.apply();


    }

    /**
     * Drops the first character and parses the rest: "v16" gives 16, which returns true, and "v12"
     * gives 12, which returns false. A tag whose remainder is not a number, such as "v" with an
     * empty remainder, throws NumberFormatException.
     */
    public boolean isNewApi(String api) {

        int APILevel = Integer.parseInt(api.substring(1,api.length()));
        Log.d("Current Api ",""+APILevel);
        return (APILevel >= 16);

    }


    /**
     * The message and toast name the network. The button opens the system network picker, and
     * onResume then checks whether that network is active.
     */
    public Dialog goToWifiSetting(final String wifiname){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        mBuilder.setCancelable(false);
        mBuilder.setTitle(getResources().getString(R.string.Hint));
        mBuilder.setMessage(getResources().getString(R.string.sendtowlansetting1)+" '"+wifiname+"' "+getResources().getString(R.string.sendtowlansetting2));
        mBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                Toast toast= Toast.makeText(AddNewDeviceList.this, getResources().getString(R.string.select)+" "+wifiname+" "+getResources().getString(R.string.fromWifiList), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        return mBuilder.create();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addnewdevmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case R.id.addnewrfreshmenu:

               if (newAdapter!=null&&wifilist!=null){
                    wifilist.clear();
                    newAdapter.notifyDataSetChanged();

                }
                nodevicetextView.setVisibility(View.GONE);
                if (mWifiManager.isWifiEnabled()){

                    mWifiManager.startScan();
                    Log.d("SCAN","STARTED");

                    dialog = new ProgressDialog(this,R.style.ProgressDialog);
                    dialog.setCancelable(false);

                    dialog.show();

                }else {
                    Intent nointernet=new Intent(AddNewDeviceList.this,NoWifiActivity.class);
                    nointernet.putExtra("MAIN","main");
                    startActivity(nointernet);
                }


                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * stopDiscovery runs first, so one browse chain at most is active. Each found service is
     * resolved and its TXT records are queried on the io scheduler. The results are handled on the
     * main thread, where the static lists are changed. Lost services are only logged, so entries
     * are never removed here.
     */
    protected void startDiscovery() {
        Log.d("Discovery","started");
        counter=0;
        stopDiscovery();

        mSubscription = mRxDnssd
                .browse(SERVICE_TYPE, "local.")
                .compose(mRxDnssd.resolve())
                .compose(mRxDnssd.queryRecords())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BonjourService>() {
                    @Override
                    public void call(BonjourService bonjourService) {
                        if (!bonjourService.isLost()) {
                            Log.d("Service found", "" + bonjourService);

                           txtRecords=bonjourService.getTxtRecords();
                           if (txtRecords==null){
                               Log.d("TXT RECORDS","NULL");
                           }
                            // Services without a "model" TXT key are ignored and are not added to
                            // any list.
                            String model=txtRecords.get("model");
                            if(model !=null){
                                if (mSupportedModels.contains(model)||model.contains("GarveZa")){
                                    /*
                                        Now Check APIs to know which API is supported
                                     */
                                    if(txtRecords.get("api")!=null){
                                        apiList.add(txtRecords.get("api"));
                                        Log.d("API FOUND",txtRecords.get("api"));

                                        if(bonjourService.getInet4Address()!=null){
                                            Log.d("IP is",bonjourService.getInet4Address().getHostAddress());
                                            // The slash is added here, so the check for a leading
                                            // "/" in newsearch finds it already present for these
                                            // entries.
                                            String IP = "/"+bonjourService.getInet4Address().getHostAddress();
                                            IPList.add(IP);

                                        }

                                    } else {
                                        createNotSupportDialog(bonjourService.getServiceName()).show();
                                    }

                                    deviceNameList.add(bonjourService.getServiceName());

                                }

                            }

                        } else {
                            Log.d("Service lost", "" + bonjourService);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("DNSSD", "Error: ", throwable);
                    }
                });
    }

    /**
     * Only unsubscribes; the field keeps the old Subscription until startDiscovery replaces it.
     */
    protected void stopDiscovery() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * Clears the static lists, restarts discovery and checks again after 2 s. With nothing found,
     * it calls itself until startSearchCounter reaches 3, then gives up with a toast. The counter
     * is reset when the user picks a device, in itemClicked or in the join dialog, and when the
     * picked network is found joined on resume.
     */
    public void  newsearch(){

        // A dialog is not shown on an activity that is already finishing.
        if(!isFinishing()){
            progressDialog.show();
        }
            if(deviceNameList != null){
                deviceNameList.clear();
            }
            if (IPList != null){
                IPList.clear();
            }

            if (apiList != null){
                apiList.clear();
            }


        // Restarts the browse after the lists are cleared, so entries from an earlier search
        // cannot be picked.
        startDiscovery();
        final Handler newsearchHandler = new Handler();
        newsearchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(deviceNameList.isEmpty()) {
                    startSearchCounter++;
                    if (startSearchCounter<3){
                        newsearch();
                    }else {
                        progressDialog.dismiss();
                        Toast.makeText(AddNewDeviceList.this, getResources().getString(R.string.actionnotperformed), Toast.LENGTH_LONG).show();
                    }

                }
                else {
                    // No api record or no address has been seen yet, so no device is chosen.
                    if (apiList.isEmpty() || IPList.isEmpty()){
                        return;
                    }

                    newDeviceName=deviceNameList.get(0);
                    if(!IPList.get(0).startsWith("/")) {

                        String IPwithSlash = "/" + IPList.get(0);
                        mHost = IPwithSlash;
                    }else{
                        mHost = IPList.get(0);
                    }

                    Log.d("HOST",mHost);

                    mApi = apiList.get(0);

                    saveAPI(mApi);

                    if(isNewApi(mApi)){
                        new Deviceinfo().execute(mHost);
                    }else {


                        progressDialog.dismiss();
                        if(!IPList.get(0).startsWith("/")) {

                            String IPwithSlash = "/" + IPList.get(0);
                            mHost = IPwithSlash;
                        }else{
                            mHost = IPList.get(0);
                        }
                        new OldAPI(AddNewDeviceList.this, mHost, apiList.get(0),AddNewDeviceList.this,"Adddevice").getOldMode();

                    }


                }
                newsearchHandler.removeCallbacks(this);

            }
        },2000);

    }
    /**
     * Yes joins the network and sets two timers; No clears the chosen network. The dialog can be
     * dismissed from outside, which calls neither button.
     */
    public Dialog createDialog(){

        AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.ProgressDialog3);
        builder.setMessage(getResources().getString(R.string.ConnecttoDevice)+" "+garveZaToConnect+" ?");
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(progressDialog != null){
                    progressDialog.setMessage(getResources().getString(R.string.Loading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }else{
                    progressDialog=new ProgressDialog(AddNewDeviceList.this,R.style.ProgressDialog);
                    progressDialog.setMessage(getResources().getString(R.string.Loading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                Log.d("TRY TO","CONNECT");
                // Each join attempt starts with a fresh retry count for newsearch.
                startSearchCounter=0;


                String networkSSID = wifilist.get(currentposition);


                WifiConfiguration wifiConfig = new WifiConfiguration();
                // WifiConfiguration expects the SSID in quotes, for example "\"Dock1\""; the loop
                // below matches configured networks in the same quoted form.
                wifiConfig.SSID = String.format("\"%s\"", networkSSID);

                ScanResult currentScanResult= requiredResults.get(currentposition);


                // capabilities is upper-cased so that the tag matches whatever its case; both
                // branches allow KeyMgmt.NONE, and no key is set.
                if (currentScanResult.capabilities.toUpperCase().contains("WPA")){
                    Log.d("WLAN","WPA");
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                }
                if (currentScanResult.capabilities.toUpperCase().contains("OPEN")){
                    Log.d("WLAN","OPEN");
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                }


                if (mWifiManager != null) {
                    // addNetwork may add a new entry, so the id is looked up again by SSID.
                    // enableNetwork with true tries to connect to that network, and disconnect and
                    // reconnect come before and after it.
                    mWifiManager.addNetwork(wifiConfig);
                    List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
                    for (WifiConfiguration i : list) {
                        if (i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
                            Log.d("WIFI ENABLE", "RUNNING");
                            netId = i.networkId;
                            mWifiManager.disconnect();
                            mWifiManager.enableNetwork(netId, true);
                            mWifiManager.reconnect();
                            break;
                        }
                    }

                }else {
                    mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (mWifiManager != null) {
                        mWifiManager.addNetwork(wifiConfig);
                        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
                        for (WifiConfiguration i : list) {
                            if (i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
                                Log.d("WIFI ENABLE", "RUNNING");
                                netId = i.networkId;
                                mWifiManager.disconnect();
                                mWifiManager.enableNetwork(netId, true);
                                mWifiManager.reconnect();
                                break;
                            }
                        }

                    }
                }

                // Two timers start here. At 9 s it checks whether the chosen network is active: if
                // so it searches, and if not it shows the settings hint and cancels the 16 s
                // timer. The 16 s timer is the second chance to pick a device.
                discoveryHandler=new Handler();

                discoveryRunnable = new Runnable() {
                    @Override
                    public void run() {

                        counter++;
                        // The reported SSID may be in quotes, so contains matches the bare name
                        // and equals covers an unquoted report.
                        if (getCurrentSSID(AddNewDeviceList.this).contains(currentNetwork)||getCurrentSSID(AddNewDeviceList.this).equals(currentNetwork)){

                            Log.d("CORRECT", "NETWORK discoveryhandler");

                            newsearch();

                        }else {
                            Log.d("NO NETWORK","discoveryhandler");
                            progressDialog.dismiss();
                            goToWifiSetting(currentNetwork).show();
                            if (deviceinfoHandler!=null){
                                deviceinfoHandler.removeCallbacks(deviceinforunnable);
                            }
                        }


                    }

                };

                discoveryHandler.postDelayed(discoveryRunnable,9000);

                deviceinfoHandler=new Handler();

                deviceinforunnable=new Runnable() {
                    @Override
                    public void run() {
                        // The 9 s check has normally run by now; removing it stops it from
                        // starting a search at the same time.
                        discoveryHandler.removeCallbacks(discoveryRunnable);
                        if (deviceNameList.isEmpty()){
                            Log.d("EMPTY LIST","DEVICENAME");
                            // With nothing found yet, one more search starts and this runnable
                            // posts itself again after 1 s. On the second empty run it stops with
                            // a toast.
                            newsearch();

                            if (discoveryHandler!=null){
                                discoveryHandler.removeCallbacks(discoveryRunnable);
                            }
                            if (deviceinfoHandler!=null){
                                deviceinfohandlercounter= deviceinfohandlercounter+1;
                                if (deviceinfohandlercounter<2){
                                    deviceinfoHandler.postDelayed(deviceinforunnable,1000);
                                }else {
                                    deviceinfoHandler.removeCallbacks(this);
                                    Toast.makeText(AddNewDeviceList.this,getResources().getString(R.string.actionnotperformed),Toast.LENGTH_LONG).show();
                                }
                            }

                        }else {
                            Log.d("LIST NOT EMPTY","DEVICE HANDLER");
                            if (discoveryHandler!=null){
                                discoveryHandler.removeCallbacks(discoveryRunnable);
                            }

                            if (deviceinfoHandler!=null){
                                deviceinfoHandler.removeCallbacks(deviceinforunnable);
                            }


                            if (IPList.isEmpty()){
                                return;
                            }
                            // Unlike newsearch, this path sends the info request without checking
                            // the api level.
                            newDeviceName=deviceNameList.get(0);
                            if(!IPList.get(0).startsWith("/")) {

                                String IPwithSlash = "/" + IPList.get(0);
                                mHost = IPwithSlash;
                            }else{
                                mHost = IPList.get(0);
                            }
                            new Deviceinfo().execute(mHost);


                        }

                    }
                };

                // 16 s leaves time for the join and for the 9 s check's own 2 s search to finish
                // first.
                deviceinfoHandler.postDelayed(deviceinforunnable,16000);

            }


        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared so the next onResume shows no failure toast and starts no
                        // search.
                        currentNetwork=null;

                        if(dialog != null){
                            dialog.dismiss();
                        }
                    }
                });



        return builder.create();
    }

    /**
     * Not cancelable, so only the button closes it. The button also closes the scan dialog and the
     * loading dialog, so the search does not stay waiting behind this dialog.
     */
    public Dialog createNotSupportDialog(String deviceName){
        AlertDialog.Builder notsupportdevicebuilder=new AlertDialog.Builder(this,R.style.ProgressDialog2);
        notsupportdevicebuilder.setCancelable(false);

        LayoutInflater inflater =getLayoutInflater();
        View notsupportview=inflater.inflate(R.layout.notsupporteddevicedialog,null);
        notsupportdevicebuilder.setView(notsupportview);


        TextView npdeviceName=(TextView)notsupportview.findViewById(R.id.npdevicename);
        npdeviceName.setText(deviceName);


        notsupportdevicebuilder.setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (AddNewDeviceList.this.dialog!=null){
                    AddNewDeviceList.this.dialog.dismiss();
                }

                if (progressDialog!=null){
                    progressDialog.dismiss();
                }

            }
        });


        return  notsupportdevicebuilder.create();
    }



}
