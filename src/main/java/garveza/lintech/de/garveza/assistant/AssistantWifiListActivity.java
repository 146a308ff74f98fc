/*
 * Runs the Wi-Fi step of the device setup assistant: it asks the device's own access point at
 * AP_HOST for the networks it can see, lets the user pick one from the list or enter one by hand,
 * and sends the chosen SSID and password to the device. The API version stored in PREF_DYNAMIC_API
 * chooses between the wifi.action requests (scan, addnetwork, selectnetwork) run by AsyncTasks
 * here and the older configure.action scan, where OldAPI does the configuration. Either path ends
 * in passwordCheck, which waits and then checks the phone's own connection, sending the user to
 * the system Wi-Fi picker until the check passes. newsearch then browses DNS-SD for the device
 * under nameChanged, and after two misses a Wi-Fi scan in WifiReceiver picks the success or
 * failure screen. Static fields carry the chosen network, password, network id and discovery
 * results between dialogs, tasks and callbacks.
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
import android.net.nsd.NsdManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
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
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click target for both the plain ListView and the RecyclerView adapter, and as
 * the OldAPI callback whose successConfig continues the old-API path.
 */
public class AssistantWifiListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, OldAPI.CheckPass, Assistantwifiadapter.ClicklistenerWifi {
    /**
     * Created and registered only in newsearch after the second discovery miss; onPause
     * unregisters it.
     */
    WifiReceiver wifiReceiver;
    /**
     * SSIDs from the last scan in WifiReceiver whose BSSID starts with one of the listed prefixes,
     * each SSID at most once; whether it is empty decides between the success and failure screens.
     */
    ArrayList<String> wifiscanlist = new ArrayList<>();
    String wifiname = null;
    NsdManager mNsdManagerwifi;
    /**
     * Service name the device is expected to announce over DNS-SD after configuration, read from
     * PREF_NAME_CHANGED with "HBM10" when unset; it is also passed to OldAPI.setConfig.
     */
    String nameChanged = null;
    /**
     * Shared loading dialog: passwordCheck shows it, and only a successful newsearch round or
     * WifiReceiver dismisses it, so it stays up across discovery retries.
     */
    ProgressDialog dialog;
    Runnable discoveryrunnable;
    Handler discoverycheck;
    Handler wifilistcheck;
    Runnable wifilistrunnable;
    int counttest = 0;
    /**
     * Static, so the names and addresses found by discovery are shared by all instances of this
     * activity; newsearch clears both before each browse.
     */
    static ArrayList<String> deviceNameList = new ArrayList<>();
    static ArrayList<String> IPList = new ArrayList<>();
    boolean connected = false;
    ArrayAdapter<String> adapter = null;
    ListView wifilist;
    WifiManager mWifiManager;
    /**
     * The network and password the next addNetwork or OldAPI.setConfig call sends; passwordText is
     * null for an open network, which makes addNetwork leave out the psk key.
     */
    static String netwrokSelected, passwordText;
    AlertDialog wifidialog;
    List<ScanResult> requiredResults;
    List<ScanResult> mScanresultslist;
    ScanResult testscanresult;
    String changedSSID = null;
    Map<String, String> txtRecords;
    ProgressDialog progressDialogold = null;
    ScanResult scanResult;

    /**
     * Id the device returned in the addnetwork reply, sent back in the selectnetwork request.
     */
    static int netwrokID;
    /**
     * The device's own access point, read once; the property points it elsewhere.
     */
    static final String AP_HOST = System.getProperty("garveza.ap.host", "/192.168.2.1");
    /**
     * wifi, signallist and whichever encryption list the current scan fills are parallel: index i
     * of each describes the same network, and that index is the click position in both list views.
     */
    ArrayList<String> wifi = new ArrayList<>();
    /**
     * Old-API encryption type per network as the device reports it; "NONE" or null means no
     * password is asked.
     */
    ArrayList<String> oldencrypttype = new ArrayList<>();
    /**
     * "yes" when the new-API scan entry had a wpa or rsn key, otherwise "no".
     */
    ArrayList<String> newencytype = new ArrayList<>();
    /**
     * Signal per network for Assistantwifiadapter; 1000 where the device gave none, and 1000 for
     * every entry on the old API.
     */
    ArrayList<Integer> signallist = new ArrayList<>();
    String[] temp;
    String mEncyrptType = null;
    /**
     * API version name such as "v16"; isNewApi reads the number after its first character.
     */
    static String mApi = null;
    ArrayList<String> mSupportedModels = new ArrayList<>();
    /**
     * Counts DNS-SD misses in newsearch; static, so onCreate resets it to 0 for each new screen.
     */
    static int scancontroller = 0;
    /**
     * Current discovery stream; stopDiscovery ends it before a new browse and in onStop.
     */
    protected Subscription mSubscription;
    protected RxDnssd mRxDnssd;
    StringBuilder sb;
    RecyclerView wifilist2;
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Assistantwifiadapter assistantwifiadapter;
    Handler passcheckhandler;
    Runnable passcheckrunnable;
    static String BSSID = null;
    Toolbar toolbar;
    /**
     * Sent as the hidden flag by addNetwork; only the switch in the manual dialog changes it, so
     * it keeps its last value, false until that switch is first turned on.
     */
    static boolean ishidden = false;

    /**
     * Set when the user leaves for the system Wi-Fi picker; onResume clears it and runs
     * passwordCheck again. Being static, it outlives a recreated activity.
     */
    private static boolean userSentToWlanset = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistant_wifi_list);
        // Model names from R.array.supported_models; startDiscovery accepts a service whose model
        // TXT entry is in this list.
        temp = getResources().getStringArray(R.array.supported_models);
        mSupportedModels = new ArrayList<String>(Arrays.asList(temp));
        mRxDnssd = new RxDnssdBindable(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wifilist2 = findViewById(R.id.wifilist2);
        orientationSettings = new OrientationSettings(this, windowManager);
        orientationSettings.setOrientation();
        toolbar = findViewById(R.id.wifiscantoolbar);
        setSupportActionBar(toolbar);
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A disabled Wi-Fi radio opens NoWifiActivity on top, but the setup below still runs,
        // including the scan request.
        if (!manager.isWifiEnabled()) {
            Intent intent = new Intent(this, NoWifiActivity.class);
            startActivity(intent);
        }
        SharedPreferences preferences = getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE);
        // An unset preference counts as "v16", which takes the new-API branch.
        mApi = preferences.getString("API", "v16");
        if (isNewApi(mApi)) {
            GetWifiList getWifiList = new GetWifiList();
            getWifiList.execute();
        } else {
            GetOldWifiList getOldWifiList = new GetOldWifiList();
            getOldWifiList.execute();
        }
        mNsdManagerwifi = (NsdManager) getSystemService(Context.NSD_SERVICE);
        SharedPreferences namePref = getSharedPreferences("PREF_NAME_CHANGED", Context.MODE_PRIVATE);
        nameChanged = namePref.getString("NAME_CHANGED", "HBM10");
        SharedPreferences ssidpref = getSharedPreferences("PREF_CHANGED_SSID", Context.MODE_PRIVATE);
        changedSSID = ssidpref.getString("APSSID", "HBM10");
        // Built here but first shown by passwordCheck.
        dialog = new ProgressDialog(this, R.style.ProgressDialog);
        dialog.setMessage(getResources().getString(R.string.Loading));
        dialog.setCancelable(false);
        scancontroller = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes wifi directly because the ArrayAdapter is built over that same list.
        netwrokSelected = wifi.get(i);
        // Only one encryption list is filled per scan; the old one is checked first, and when both
        // are empty no dialog opens.
        if (!oldencrypttype.isEmpty()) {
            mEncyrptType = oldencrypttype.get(i);
            if (mEncyrptType != null && !mEncyrptType.equals("NONE")) {
                //need password
                onCreateDialog(true);
            } else {
                //does not need password
                onCreateDialog(false);
            }
        } else if (!newencytype.isEmpty()) {
            //use methods from api 16
            if (newencytype.get(i).equals("yes")) {
                onCreateDialog(true);
            } else {
                onCreateDialog(false);
            }
        }
        if (netwrokSelected != null) {
            Log.d("NETWORK SELETCED", netwrokSelected);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ONRESUME", "RUNNING");
        // Coming back from the system Wi-Fi picker repeats the connection check; any other resume
        // does nothing here.
        if (userSentToWlanset) {
            userSentToWlanset = false;
            Log.d("ONRESUME", "PASSCHECK");
            counttest = 0;
            passwordCheck();

        }

    }



    @Override
    public void successConfig() {
        // Called by OldAPI once the old-API configuration succeeded; it closes the progress dialog
        // opened when setConfig started and joins the same check that SelectNetwork runs on the
        // new API.
        if (progressDialogold != null) {
            progressDialogold.dismiss();
        }
        passwordCheck();
    }

    @Override
    public void wifilistclicked(View view, int position) {
        // Same branching as onItemClick, for taps in the RecyclerView list.
        netwrokSelected = wifi.get(position);
        if (!oldencrypttype.isEmpty()) {
            mEncyrptType = oldencrypttype.get(position);
            if (mEncyrptType != null && !mEncyrptType.equals("NONE")) {
                //need password
                onCreateDialog(true);
            } else {
                //does not need password
                onCreateDialog(false);
            }
        } else if (!newencytype.isEmpty()) {
            //use methods from api 16
            if (newencytype.get(position).equals("yes")) {
                onCreateDialog(true);
            } else {
                onCreateDialog(false);
            }
        }
        if (netwrokSelected != null) {
            Log.d("NETWORK SELETCED", netwrokSelected);
        }
    }

    /**
     * New-API scan: asks the device over wifi.action, then fills wifi, signallist and newencytype
     * and binds both list views.
     */
    public class GetWifiList extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(AssistantWifiListActivity.this, R.style.ProgressDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing before the request keeps the parallel lists aligned; oldencrypttype is left
            // as it is.
            wifi.clear();
            newencytype.clear();
            signallist.clear();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return getWifiList();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A null reply from a failed request leaves the cleared lists empty and the views
            // unchanged.
            if (s != null) {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String ssid = jsonObject.getString("ssid");
                        // 1000 marks a missing signal. Example:
                        // [{"ssid":"Home","signal":-60,"rsn":{}},{"ssid":"Home","signal":-80}]
                        // gives wifi [Home], signallist [-60], newencytype [yes].
                        int signal = 1000;
                        if (jsonObject.has("signal")) {
                            signal = jsonObject.getInt("signal");
                        } else {
                            signal = 1000;
                        }

                        // Empty SSIDs and repeats are skipped, so the first entry for an SSID wins
                        // and the three lists stay the same length.
                        if (ssid != null && !ssid.equals("") && !wifi.contains(ssid)) {
                            wifi.add(ssid);
                            signallist.add(signal);

                            // Only the presence of a wpa or rsn key counts, not its value.
                            if (jsonObject.has("wpa") || jsonObject.has("rsn")) {
                                newencytype.add("yes");
                            } else {
                                newencytype.add("no");
                            }
                        }
                    }

                    // Both views share the wifi list, and the click handlers read the parallel
                    // lists by position.
                    wifilist = findViewById(R.id.wifiList);
                    adapter = new ArrayAdapter<String>(AssistantWifiListActivity.this, android.R.layout.simple_list_item_1, wifi);
                    wifilist.setAdapter(adapter);
                    wifilist.setOnItemClickListener(AssistantWifiListActivity.this);
                    assistantwifiadapter = new Assistantwifiadapter(AssistantWifiListActivity.this,wifi,signallist);
                    assistantwifiadapter.setClickListener(AssistantWifiListActivity.this);
                    wifilist2.setAdapter(assistantwifiadapter);
                    wifilist2.setLayoutManager(new LinearLayoutManager(AssistantWifiListActivity.this,LinearLayoutManager.VERTICAL,false));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Runs on the AsyncTask's background thread. Sends {"action":"scan"} to wifi.action and
     * returns the reply lines joined without separators, or null if writing, reading or building
     * the JSON failed.
     */
    public String getWifiList() {
        ConnectionGarveza connectionGarveza = new ConnectionGarveza(this);

//use this method from api 16 onwards
        if (mApi == null) {
            mApi = "v16";
        }
        HttpURLConnection conn = connectionGarveza.startNormalConnection(AP_HOST, mApi, "wifi.action");

        String result = null;
        try {
            // The body is written and closed before getInputStream because HttpURLConnection
            // accepts no request body once the response is being read.
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "scan");
            wr.writeBytes(jsonObject.toString());
            wr.flush();
            wr.close();

            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            try {
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    sb.append(inputLine);
                }
                Log.d("wifi scan", sb.toString());
                result = sb.toString();
            } finally {
                br.close();
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            conn.disconnect();
        }
        return result;
    }

    /**
     * Old-API scan: uses configure.action and a reply shaped as an object holding an aplist array,
     * filling wifi, signallist and oldencrypttype.
     */
    public class GetOldWifiList extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(AssistantWifiListActivity.this, R.style.ProgressDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing before the request keeps wifi, signallist and oldencrypttype aligned.
            wifi.clear();
            //reset signallist for older devices
            signallist.clear();
            oldencrypttype.clear();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return getoldWifiList();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Example reply {"aplist":[{"ssid":"Home","encrypt_type":"NONE"}]} gives wifi
                // [Home] and oldencrypttype [NONE], so selecting it opens the dialog without a
                // password field. An entry missing ssid or encrypt_type raises JSONException and
                // stops the loop.
                JSONArray jsonArray = jsonObject.getJSONArray("aplist");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject rawObject = jsonArray.getJSONObject(i);
                    String ssid = rawObject.getString("ssid");
                    String encrypt_type = rawObject.getString("encrypt_type");
                    if (ssid != null && !ssid.equals("")) {
                        if (!wifi.contains(ssid)) {
                            oldencrypttype.add(encrypt_type);
                            wifi.add(ssid);
                            // The old reply carries no signal, so every entry gets the 1000
                            // placeholder.
                            signallist.add(1000);
                        }
                    }
                }
                wifilist = findViewById(R.id.wifiList);
                adapter = new ArrayAdapter<String>(AssistantWifiListActivity.this, android.R.layout.simple_list_item_1, wifi);
                wifilist.setAdapter(adapter);
                wifilist.setOnItemClickListener(AssistantWifiListActivity.this);
                assistantwifiadapter = new Assistantwifiadapter(AssistantWifiListActivity.this,wifi,signallist);
                assistantwifiadapter.setClickListener(AssistantWifiListActivity.this);
                wifilist2.setAdapter(assistantwifiadapter);
                wifilist2.setLayoutManager(new LinearLayoutManager(AssistantWifiListActivity.this,LinearLayoutManager.VERTICAL,false));
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Same exchange as getWifiList but on configure.action with action wifiscan; returns the raw
     * reply or null on failure.
     */
    public String getoldWifiList() {
        ConnectionGarveza connectionGarveza = new ConnectionGarveza(this);
        if (mApi == null) {
            mApi = "v16";
        }
        HttpURLConnection conn = connectionGarveza.startNormalConnection(AP_HOST, mApi, "configure.action");

        String result = null;
        try {
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "wifiscan");
            wr.writeBytes(jsonObject.toString());
            wr.flush();
            wr.close();

            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            try {
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    sb.append(inputLine);
                }
                Log.d("wifi scan", sb.toString());
                result = sb.toString();
            } finally {
                br.close();
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            conn.disconnect();
        }
        return result;
    }

    //create password dialog
    public Dialog onCreateDialog(final boolean needpass) {
        // Shows the connect dialog for netwrokSelected. With needpass the password field and
        // show-password checkbox appear and OK stays hidden until the text has 8 to 63 characters;
        // without it only a confirm button is shown. OK stores passwordText and starts the new-API
        // task chain or OldAPI.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProgressDialog3);
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.password_dialog_new, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.passwordedittextnew);
        final CheckBox passwordcheckbox = (CheckBox) dialogView.findViewById(R.id.passwordcheckboxnew);
        final TextView showpasslabel = dialogView.findViewById(R.id.showpasslabel);
        if (needpass) {
            showpasslabel.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
            passwordcheckbox.setVisibility(View.VISIBLE);
            builder.setTitle(getResources().getString(R.string.EnterWifiPassword) + " " + netwrokSelected + " " + getResources().getString(R.string.gebenein));
        } else {
            showpasslabel.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            passwordcheckbox.setVisibility(View.GONE);
            builder.setTitle(getResources().getString(R.string.ConnecttoDevice) + " " + netwrokSelected);
        }

        builder.setView(dialogView)
                .setPositiveButton(R.string.dialogsavebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String temp = editText.getText().toString();
                        // Wi-Fi passphrases have 8 to 63 characters; anything else, including the
                        // empty field of an open network, takes this branch.
                        if (temp.equals("") || temp.length() < 8 || temp.length() >= 64) {
                            // The visible field tells a bad password apart from an open network;
                            // only the former shows the toast, and the dialog still closes.
                            if(showpasslabel.getVisibility() == View.VISIBLE) {
                                Toast.makeText(AssistantWifiListActivity.this, getString(R.string.EmptyPassword), Toast.LENGTH_LONG).show();
                            }
                            else{
                                // Open networks reach this branch with the hidden, empty field.
                                // They have no password, so none from an earlier network is sent.
                                passwordText = null;
                                if (isNewApi(mApi)) {
                                    //use methods from api 16
                                    Log.d("New Block", "Running");
                                    NetwrokID network = new NetwrokID();
                                    network.execute();
                                } else {
                                    //use methods before api 16
                                    Log.d("Old Block", "Running");
                                    OldAPI oldAPI = new OldAPI(AssistantWifiListActivity.this, AP_HOST, mApi, AssistantWifiListActivity.this
                                            , "wifilistact", AssistantWifiListActivity.this);
                                    oldAPI.setConfig(nameChanged, netwrokSelected, passwordText, mEncyrptType);
                                    progressDialogold = new ProgressDialog(AssistantWifiListActivity.this, R.style.ProgressDialog);
                                    progressDialogold.setMessage(getResources().getString(R.string.Loading));
                                    progressDialogold.setCancelable(false);
                                    progressDialogold.show();
                                }
                            }
                        } else {
                            // Example: "secret123" (9 characters) passes and is stored for
                            // addNetwork or setConfig.
                            passwordText = temp;
                            // New API: NetwrokID adds the network, SelectNetwork selects it, then
                            // passwordCheck runs. Old API: OldAPI sends the configuration and
                            // calls successConfig.
                            if (isNewApi(mApi)) {
                                //use methods from api 16
                                Log.d("New Block", "Running");
                                NetwrokID network = new NetwrokID();
                                network.execute();
                            } else {
                                //use methods before api 16
                                Log.d("Old Block", "Running");
                                OldAPI oldAPI = new OldAPI(AssistantWifiListActivity.this, AP_HOST, mApi, AssistantWifiListActivity.this
                                        , "wifilistact", AssistantWifiListActivity.this);
                                // mEncyrptType was set from oldencrypttype at the clicked
                                // position.
                                oldAPI.setConfig(nameChanged, netwrokSelected, passwordText, mEncyrptType);
                                progressDialogold = new ProgressDialog(AssistantWifiListActivity.this, R.style.ProgressDialog);
                                progressDialogold.setMessage(getResources().getString(R.string.Loading));
                                progressDialogold.setCancelable(false);
                                progressDialogold.show();
                            }
                        }


                    }
                })
                .setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        if (needpass) {
            // The checkbox only switches the field between visible and masked input.
            passwordcheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (passwordcheckbox.isChecked()) {
                        EditText mEdittext = (EditText) dialogView.findViewById(R.id.passwordedittextnew);
                        mEdittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        EditText mEdittext = (EditText) dialogView.findViewById(R.id.passwordedittextnew);
                        mEdittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            });
        }

        final AlertDialog mDialog = builder.create();
        // getButton returns the buttons only after show, so the visibility changes come after it.
        mDialog.show();
        if (needpass) {
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        } else {
            // For an open network the confirm button stays visible with the label "ok".
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("ok");
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same 8 to 63 character rule as the OK handler, so the button appears exactly
                // when a click would be accepted.
                if (!s.equals("") && s.length() >= 8 && s.length() < 64) {
                    mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                } else {
                    // For an open network the field is hidden, so the button is never hidden here.
                    if (needpass) {
                        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }
                }
            }
        });


        return builder.create();
    }

    /**
     * Runs on NetwrokID's background thread. Sends a body such as
     * {"action":"addnetwork","ssid":"Home","psk":"secret123","hidden":false} and returns the reply
     * text, or null on failure.
     */
    public String addNetwork() {
        ConnectionGarveza connectionGarveza = new ConnectionGarveza(this);
        HttpURLConnection conn = connectionGarveza.startNormalConnection(AP_HOST, mApi, "wifi.action");

        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "addnetwork");
            jsonObject.put("ssid", netwrokSelected);
            // An open network sends no psk key at all.
            if (passwordText != null) {
                jsonObject.put("psk", passwordText);
            }
            jsonObject.put("hidden", ishidden);

            // Writing through a UTF-8 writer keeps non-ASCII SSIDs and passwords intact in the
            // body.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            String snum = jsonObject.toString();
            writer.write(snum);
            writer.flush();
            writer.close();

            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            try {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    sb.append(inputLine);
                }
                result = sb.toString();
                if (result != null) {
                    Log.d("result is ", result);
                }
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            conn.disconnect();
        }
        return result;
    }

    /**
     * First step of the new-API configuration; on a success reply it stores the network id and
     * starts SelectNetwork.
     */
    public class NetwrokID extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(AssistantWifiListActivity.this, R.style.ProgressDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return addNetwork();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A failed request or a returncode other than "success" ends the chain here without
            // reaching passwordCheck.
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("returncode").equals("success")) {
                        Log.d("NETWORK", "SUCCESS");
                        //execute selectnetwork to start the selected wifi
                        netwrokID = jsonObject.getInt("id");
                        SelectNetwork selectNetwork = new SelectNetwork();
                        selectNetwork.execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Sends {"action":"selectnetwork","id":n} with the id from the addnetwork reply and returns
     * the reply text, or null on failure.
     */
    public String selectNetwork() {
        ConnectionGarveza connectionGarveza = new ConnectionGarveza(this);
        HttpURLConnection conn = connectionGarveza.startNormalConnection(AP_HOST, mApi, "wifi.action");
        StringBuilder sb = null;
        String result = null;

        try {
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "selectnetwork");
            jsonObject.put("id", netwrokID);
            wr.writeBytes(jsonObject.toString());
            Log.d("REQUEST FROM SELECTNET", jsonObject.toString());
            wr.flush();
            wr.close();

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();
            try {
                String inputline;
                while ((inputline = br.readLine()) != null) {
                    sb.append(inputline);
                }
                result = sb.toString();
                if (result != null) {
                    Log.d("select netwrok result", result);
                }
            } finally {
                br.close();
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            conn.disconnect();
        }


        return result;
    }

    /**
     * Stops pending handler callbacks and the scan receiver when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (discoverycheck != null) {
            discoverycheck.removeCallbacks(discoveryrunnable);
            discoverycheck.removeMessages(0);
        }
        if (wifilistcheck != null) {
            wifilistcheck.removeCallbacks(wifilistrunnable);
            wifilistcheck.removeMessages(0);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example on a later pause after an earlier one unregistered it, since
        // wifiReceiver is not reset to null.
        try {
            if (wifiReceiver != null) {
                unregisterReceiver(wifiReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.d("exception", "" + e);
        }
    }

    /**
     * True when any network is active, whatever its type; passwordCheck combines it with the Wi-Fi
     * state and the BSSID.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() == null) {
            Log.d("WIFI", "NOT CONNECTED");
            return false;
        } else {
            Log.d("WIFI", "CONNECTED");
            return true;
        }
    }


    /**
     * Returns "NO BSSID FOUND" when there is no active network and the first 8 characters of the
     * BSSID when the SSID is non-empty. It returns null when the WifiInfo is null, the SSID is
     * empty or Wi-Fi is not associated (no BSSID), and passwordCheck then does not pass.
     */
    public String getCurrentBSSID(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String currentBSSID = null;
        if (manager.getActiveNetworkInfo() == null) {
            currentBSSID = "NO BSSID FOUND";
        } else {
            WifiManager manager1 = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = manager1.getConnectionInfo();
            if (wifiInfo != null) {
                String name = wifiInfo.getSSID();
                if (!TextUtils.isEmpty(name)) {
                    currentBSSID = wifiInfo.getBSSID();

                    if (currentBSSID != null) {
                        // Keeps the first three octets: "12:34:56:78:9a:bc" becomes "12:34:56",
                        // the form compared in passwordCheck.
                        currentBSSID = currentBSSID.substring(0, 8);
                    }
                }
            }
        }
        if (currentBSSID != null) {
            Log.d("CURRENT BSSID", currentBSSID);
        }
        return currentBSSID;
    }

    //this checks if the password provided is correct by checking the internet connectivity and the current bssid
    public void passwordCheck() {
        Log.d("PASSWORD CHECK", "STARTED");
        // The loading dialog stays up during the wait and the DNS-SD search that may follow.
        dialog.show();
        final WifiManager passcheckwifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Each call makes a new Handler on the calling thread and replaces passcheckrunnable, so
        // the removeCallbacks below only covers the latest one.
        passcheckhandler = new Handler();
        // Passes only while Wi-Fi is on, some network is active and the phone has a BSSID whose
        // first three octets differ from "00:17:91". Any other state shows the settings dialog
        // instead, and returning from settings runs this check again through onResume.
        passcheckrunnable = new Runnable() {
            @Override
            public void run() {
                //wait for 18 seconds before checking the bssid
                //after device is connected to the selected network check if the current bssid is of the garveza
                String currentBSSID = getCurrentBSSID(AssistantWifiListActivity.this);
                // Example: a phone on a network with BSSID prefix "12:34:56" and Wi-Fi on passes;
                // one with prefix "00:17:91", no active network or Wi-Fi off gets the settings
                // dialog.
                if (passcheckwifiManager.isWifiEnabled() && isConnected(AssistantWifiListActivity.this) && currentBSSID != null && !currentBSSID.equals("00:17:91")) {
                    // Passing moves on to finding the device under its new name.
                    newsearch();
                    passcheckhandler.removeCallbacks(passcheckrunnable);

                } else {
                    //show dialog that forces user to go to wlan setting because device is not connected to selected network
                    goToWifiSetting(netwrokSelected).show();
                }
            }
        };
        passcheckhandler.postDelayed(passcheckrunnable,18000);
    }

    /**
     * Second step of the new-API configuration; a success reply starts passwordCheck.
     */
    class SelectNetwork extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(AssistantWifiListActivity.this, R.style.ProgressDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return selectNetwork();
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("returncode").equals("success")) {
                        Log.d("SELECT NETWORK", "SUCCESS");
                        passwordCheck();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the DNS-SD stream when the screen is no longer visible.
        stopDiscovery();
    }

    public boolean isNewApi(String api) {
        // Drops the first character and parses the rest: "v16" gives 16 and true, "v15" gives 15
        // and false. A value without a number after its first character throws
        // NumberFormatException.
        int apiversion = Integer.parseInt(api.substring(1, api.length()));
        Log.d("Current Api ", "" + apiversion);
        if (apiversion >= 16) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-cancellable hint naming the network to join; its only button opens the system network
     * picker and marks the trip so onResume repeats the check.
     */
    public Dialog goToWifiSetting(final String wifiname) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AssistantWifiListActivity.this, R.style.ProgressDialog3);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.Hint));
        builder.setMessage(getResources().getString(R.string.sendtowlansetting1) + " '" + wifiname + "' " + getResources().getString(R.string.sendtowlansetting2))
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //user clicks on ok, user is sent to wlansetting
                        dialog.dismiss();
                        userSentToWlanset = true;
                        // This is the action WifiManager.ACTION_PICK_WIFI_NETWORK names, which
                        // opens the system network picker.
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));

                        Toast toast = Toast.makeText(AssistantWifiListActivity.this, getResources().getString(R.string.select) + " " + wifiname + " " + getResources().getString(R.string.fromWifiList), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });

        return builder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.assistwifimenu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh empties both list views and repeats the scan for the current API.
        if (item.getItemId() == R.id.refreshwifi) {
            if (adapter != null) {
                // The ArrayAdapter was built over wifi, so clear() also empties wifi itself.
                adapter.clear();
                adapter.notifyDataSetChanged();
                wifilist.setAdapter(adapter);
            }
            if(assistantwifiadapter != null){
                assistantwifiadapter.clearAdapter();
                assistantwifiadapter.notifyDataSetChanged();
                wifilist.setAdapter(adapter);
            }
            // The scan task clears and refills the parallel lists before rebinding both views.
            if (isNewApi(mApi)) {
                GetWifiList getWifiList = new GetWifiList();
                getWifiList.execute();
            } else {
                GetOldWifiList getOldWifiList = new GetOldWifiList();
                getOldWifiList.execute();
            }
        }

        if(item.getItemId() == R.id.addwifi){
           // The manual dialog reuses the same configuration paths as a list pick.
           createManualWifiDialog().show();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Browses _dockset._tcp services in the local. domain, resolves each, reads its TXT records
     * and collects matching service names and IPv4 addresses into the static lists.
     */
    protected void startDiscovery() {

        Log.d("Discovery", "started");
        // Ending any earlier stream first keeps only one browse feeding the lists.
        stopDiscovery();
        mSubscription = mRxDnssd
                .browse("_dockset._tcp", "local.")
                .compose(mRxDnssd.resolve())
                .compose(mRxDnssd.queryRecords())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BonjourService>() {
                    @Override
                    public void call(BonjourService bonjourService) {
                        // Lost services are only logged; names already collected stay in the
                        // lists.
                        if (!bonjourService.isLost()) {
                            Log.d("Service found", "" + bonjourService);

                            txtRecords = bonjourService.getTxtRecords();
                            String modelName = txtRecords.get("model");
                            if (modelName != null) {
                                // A service counts only if its "model" TXT entry is listed in
                                // R.array.supported_models or contains "GarveZa". Services without
                                // a "model" entry are skipped.
                                if (mSupportedModels.contains(modelName) || modelName.contains("GarveZa")) {
                                    // The name is added even when no IPv4 address was resolved, so
                                    // IPList can be shorter than deviceNameList and their indices
                                    // need not match.
                                    deviceNameList.add(bonjourService.getServiceName());
                                    if (bonjourService.getInet4Address() != null) {
                                        Log.d("IP is", bonjourService.getInet4Address().getHostAddress());
                                        // The leading "/" matches the host format this class
                                        // passes to ConnectionGarveza.
                                        IPList.add("/" + bonjourService.getInet4Address().getHostAddress());
                                    }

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
     * Does nothing when no browse was started.
     */
    protected void stopDiscovery() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }

    }

    /**
     * Clears the shared lists, browses again and checks after 2000 ms whether nameChanged was
     * found. scancontroller counts the misses of this screen (onCreate resets it). The first miss
     * makes it 1 and retries, the second makes it 2 and starts the Wi-Fi scan of WifiReceiver.
     */
    public void newsearch() {
        if (deviceNameList != null) {
            deviceNameList.clear();
        }
        if (IPList != null) {
            IPList.clear();
        }
        startDiscovery();
        final Handler newsearchHandler = new Handler();
        // The 2000 ms delay lets the browse collect answers before the check.
        newsearchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: nameChanged "HBM10" found in the first round opens SucessfulActivity at
                // once; missed twice, the second miss brings scancontroller to 2, which registers
                // WifiReceiver and starts a scan instead.
                if (!deviceNameList.contains(nameChanged)) {
                    scancontroller++;
                    if (scancontroller >= 2) {
                        newsearchHandler.removeCallbacks(this);
                        // Not found under its new name: a Wi-Fi scan shows whether the device still
                        // runs its access point, and WifiReceiver opens the result screen.
                        wifiReceiver = new WifiReceiver();
                        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                        mWifiManager.startScan();
                    } else {
                        // Retrying clears the lists again, so only services found in the new round
                        // count.
                        newsearch();
                    }

                } else {
                    Log.d("SUCCESS", "BLOCK");
                    // Found: the loading dialog closes and SucessfulActivity replaces this screen.
                    dialog.dismiss();
                    newsearchHandler.removeCallbacks(this);
                    Intent intent = new Intent(AssistantWifiListActivity.this, SucessfulActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }, 2000);

    }

    /**
     * Dialog for a network not in the scan list: name, encryption choice from
     * R.array.encryptionarray, hidden-network switch and password. OK is shown only when a name is
     * present and, while the password field shows, the password has at least 8 characters.
     */
    public Dialog createManualWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProgressDialog3);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.Add_wlan_network));
        View mView = getLayoutInflater().inflate(R.layout.manualnetworkdialog,null);
        builder.setView(mView);
        final TextView assistantpasslabel = (TextView) mView.findViewById(R.id.assitantpasslabel);
        final EditText wifiName = (EditText) mView.findViewById(R.id.manualwifinname);
        final EditText wifiPass = (EditText) mView.findViewById(R.id.manualwifipass);
        Spinner encryptionSpinner = (Spinner)mView.findViewById(R.id.encryptiontypespinner);
        ArrayAdapter<String> encryptadapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.encryptionarray));
        encryptadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        encryptionSpinner.setAdapter(encryptadapter);
        encryptionSpinner.setSelection(0);
        encryptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the only choice that asks for a password.
                if (position == 0) {
                    assistantpasslabel.setVisibility(View.VISIBLE);
                    wifiPass.setVisibility(View.VISIBLE);
                    if(wifiPass.length() >= 8 && wifiName.getText().toString().length() > 0){

                        // The listener can run before wifidialog is assigned below, and getButton
                        // can return null before the dialog is shown, hence the null checks.
                        if(wifidialog != null){
                            Button button = wifidialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            if (button != null){
                                button.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    else{
                        if (wifidialog != null){
                            Button button = wifidialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            if (button != null){
                                button.setVisibility(View.GONE);
                            }
                        }
                    }

                } else {
                    // Other choices need no password; the OK handler also sets passwordText from
                    // the field's visibility.
                    passwordText = null;
                    assistantpasslabel.setVisibility(View.GONE);
                    wifiPass.setVisibility(View.GONE);
                    if(wifiName.getText().toString().length() > 0 ){
                        if(wifidialog != null){
                            Button button = wifidialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            if(button != null){
                                button.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else{
                        if (wifidialog != null){
                            Button button = wifidialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            if (button != null){
                                button.setVisibility(View.GONE);
                            }
                        }
                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Switch hiddenswitch = (Switch)mView.findViewById(R.id.hiddenswitch);
        // The switch value goes into the static ishidden flag that addNetwork sends.
        hiddenswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ishidden = true;
                }
                else{
                    ishidden = false;
                }
            }
        });




        builder.setPositiveButton(getResources().getString(R.string.dialogsavebtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a loaded scan list the click does nothing, though the AlertDialog button
                // still closes the dialog.
                if(adapter != null) {
                    netwrokSelected = wifiName.getText().toString();
                    // The field's visibility, set by the spinner, decides between a password and
                    // an open network.
                    if (wifiPass.getVisibility() == View.VISIBLE) {
                        passwordText = wifiPass.getText().toString();
                    } else {
                        passwordText = null;
                    }


                    // Same two configuration paths as onCreateDialog; both lead to passwordCheck
                    // on success.
                    if (isNewApi(mApi)) {
                        //use methods from api 16
                        Log.d("New Block", "Running");
                        NetwrokID network = new NetwrokID();
                        network.execute();
                    } else {
                        //use methods before api 16
                        Log.d("Old Block", "Running");
                        OldAPI oldAPI = new OldAPI(AssistantWifiListActivity.this, AP_HOST, mApi, AssistantWifiListActivity.this
                                , "wifilistact", AssistantWifiListActivity.this);
                        // The spinner's open choice is sent as "NONE". For WPA/WPA2, which has
                        // no old-API name in this code, mEncyrptType from the last list
                        // selection is kept.
                        oldAPI.setConfig(nameChanged, netwrokSelected, passwordText, passwordText != null ? mEncyrptType : "NONE");
                        progressDialogold = new ProgressDialog(AssistantWifiListActivity.this, R.style.ProgressDialog);
                        progressDialogold.setMessage(getResources().getString(R.string.Loading));
                        progressDialogold.setCancelable(false);
                        progressDialogold.show();
                    }

                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        wifidialog = builder.create();
        wifidialog.show();
        // OK starts hidden because both fields start empty; the watchers below show it.
        wifidialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        wifiPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike onCreateDialog, this rule has no 63-character upper limit.
                if(wifiPass.getVisibility() == View.VISIBLE && s != null && s.length() >= 8 && wifiName.getText().toString().length() > 0){
                    wifidialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                }
                else if(wifiPass.getVisibility() == View.GONE && wifiName.getText().toString().length() > 0){
                    wifidialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                }
                else{
                    wifidialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });

        // Re-evaluates the same rule when the name changes, so either field can be typed first.
        wifiName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s != null && s.length() > 0 && wifiPass.getVisibility() == View.VISIBLE && wifiPass.getText().toString().length() >= 8){
                    wifidialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                }
                else if(wifiPass.getVisibility() == View.GONE && wifiName.getText().toString().length() > 0){
                    wifidialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                }
                else{
                    wifidialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });

        return wifidialog;
    }

    /**
     * Final step after DNS-SD missed the device twice: scans nearby networks for access points
     * whose BSSID starts with one of five listed prefixes, then opens the success or failure
     * screen and finishes this activity.
     */
    class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<String> deviceslist = new ArrayList<>();
                sb = new StringBuilder();
                requiredResults = new ArrayList<>();
                // mWifiManager was assigned in newsearch before the receiver was registered.
                mScanresultslist = mWifiManager.getScanResults();
                wifiscanlist.clear();
                for (int i = 0; i < mScanresultslist.size(); i++) {
                    deviceslist.add((mScanresultslist.get(i).toString()));
                    Log.d(" wifi scan result", deviceslist.get(i) + " " + mScanresultslist.get(i).SSID);
                    wifiname = mScanresultslist.get(i).SSID;
                    // The last scan result whose SSID equals or contains the chosen network name
                    // is kept in testscanresult.
                    if (wifiname.equals(netwrokSelected) || wifiname.contains(netwrokSelected)) {
                        testscanresult = mScanresultslist.get(i);

                    }
                    BSSID = mScanresultslist.get(i).BSSID;
                    // Same first-three-octet form as getCurrentBSSID, so "12:34:56:78:9a:bc" gives
                    // "12:34:56".
                    String BSSIDtrim = BSSID.substring(0, 8);
                    Log.d("BSSID", BSSID);
                    Log.d("TRIMBSSID", BSSIDtrim);

                    if(BSSIDtrim.equals("00:23:b1") || BSSIDtrim.equals("b0:f1:ec") || BSSIDtrim.equals("94:a1:a2") || BSSIDtrim.equals("00:17:91") || BSSIDtrim.equals("6c:21:a2")){
                        Log.d("CONTAINS BSSID", wifiname);
                    }
                    if (!wifiscanlist.contains(wifiname)) {
                        // Only results with one of these prefixes enter wifiscanlist and
                        // requiredResults, one per SSID; "00:17:91" is also the prefix
                        // passwordCheck rejects.
                        if (BSSIDtrim.equals("00:23:b1") || BSSIDtrim.equals("b0:f1:ec") || BSSIDtrim.equals("94:a1:a2") || BSSIDtrim.equals("00:17:91") || BSSIDtrim.equals("6c:21:a2")) {
                            wifiscanlist.add(mScanresultslist.get(i).SSID);
                            scanResult = mScanresultslist.get(i);
                            requiredResults.add(scanResult);
                        }
                    }
                    Log.d("SIZE OF R-RESULT",requiredResults.size()+"");

                }

                // No matching access point in range counts as success.
                if (wifiscanlist.size() == 0) {
                    dialog.dismiss();
                    if (discoverycheck != null) {
                        discoverycheck.removeCallbacks(discoveryrunnable);
                        discoverycheck.removeMessages(0);
                    }
                    if (wifilistcheck != null) {
                        wifilistcheck.removeCallbacks(wifilistrunnable);
                        wifilistcheck.removeMessages(0);
                    }
                    Log.d("SUCCESS", "BLOCK");
                    Intent intent1 = new Intent(AssistantWifiListActivity.this, SucessfulActivity.class);
                    startActivity(intent1);
                    finish();
                } else {
                    SharedPreferences prefed = getSharedPreferences("PREF_CURRENT_NETWORK", Context.MODE_PRIVATE);
                    // CNETWORK holds an SSID stored outside this class; it is null when never
                    // stored.
                    String temp = prefed.getString("CNETWORK", null);
                    if (temp != null) {
                        Log.d("CNETWORK RECEIVED", temp);
                    }
                    dialog.dismiss();
                    Log.d("UNSUCCESS", "BLOCK");
                    if (discoverycheck != null) {
                        discoverycheck.removeCallbacks(discoveryrunnable);
                        discoverycheck.removeMessages(0);
                    }
                    if (wifilistcheck != null) {
                        wifilistcheck.removeCallbacks(wifilistrunnable);
                        wifilistcheck.removeMessages(0);
                    }

                    // Failure only when that stored SSID is among the matching access points still
                    // visible, otherwise success. Example: CNETWORK "Dev-1" with wifiscanlist
                    // [Dev-1] opens ConnectionUnsuccessful.
                    if (temp != null && wifiscanlist.contains(temp)) {
                        Intent intent2 = new Intent(AssistantWifiListActivity.this, ConnectionUnsuccessful.class);
                        startActivity(intent2);
                        finish();
                    } else {
                        Intent intent2 = new Intent(AssistantWifiListActivity.this, SucessfulActivity.class);
                        startActivity(intent2);
                        finish();
                    }


                }
            }
        }
    }
}
