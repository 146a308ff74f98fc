/*
 * Finds speaker devices on the local network, lists them, and lets the user open, group and
 * ungroup them. search clears a set of static, index-aligned row lists and browses DNS-SD with
 * RxDnssd for one second, adding a two-second Android NSD pass on API 26 and up when nothing was
 * found. For rows whose api number is 18 or more, AsyncTasks then read sender status, receiver
 * state and volume. generateGarveZaList or getVolume then drop unanswered rows and bind the
 * adapters. A tap stores host, api and model and chains GetMode and Deviceinfo to pick the next
 * screen, while a long press opens the group dialog, whose tasks end in a fresh search.
 */
package garveza.lintech.de.garveza;

import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
import garveza.lintech.de.garveza.apis.ConnectionGarveza;
import garveza.lintech.de.garveza.apis.MultiRoomMethods;
import garveza.lintech.de.garveza.apis.OldAPI;
import garveza.lintech.de.garveza.assistant.AssistantActivity;
import garveza.lintech.de.garveza.info.Impressum;
import garveza.lintech.de.garveza.mainsearchhelper.DeviceListAdapter;
import garveza.lintech.de.garveza.mainsearchhelper.ExpandableAdapter;
import garveza.lintech.de.garveza.mainsearchhelper.MultiDialogAdapter;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;
import garveza.lintech.de.garveza.settings.Settings;
import garveza.lintech.de.garveza.settings.userguide.UserGuide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.RequiresApi;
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
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements the click, volume, refresh, checkbox and info callbacks of DeviceListAdapter,
 * ExpandableAdapter and MultiDialogAdapter, so every user action on a row comes back here and
 * works on this activity's static row lists.
 */
public class MainActivity extends AppCompatActivity implements DeviceListAdapter.setMultiClicklistener, DeviceListAdapter.SetOnsettingClickListener, MultiDialogAdapter.OnReceiverCheckListner, DeviceListAdapter.OnVolumeChangeListner, DeviceListAdapter.onMasterlayoutClicklistner, DeviceListAdapter.OnslaveSetttingClickListener, DeviceListAdapter.OnUnlinkClickListener, DeviceListAdapter.OngroupClickListener, DeviceListAdapter.OnGroupLongClickListener, DeviceListAdapter.OnMasterLongClickListener, DeviceListAdapter.RefreshListener, ExpandableAdapter.OnVolumeChangeListner, ExpandableAdapter.OnslaveSetttingClickListener, ExpandableAdapter.OnUnlinkClickListener, ExpandableAdapter.NetworkInfoClickListener, ExpandableAdapter.NetworkInfoChildClickListener {
    /**
     * Network mode of the selected device. GetMode stores the wlan "mode" value here, or "station"
     * for a wired-only reply. onResume and refresh reset it to null, and Deviceinfo branches on
     * "AP", "station" or null.
     */
    String mode = null;
    String newVersion = null;
    String newVersionSize = null;
    String newVersionLink = null;
    WifiManager wifiManager;
    /**
     * Api string of the selected row. getMode, getDeviceInfo and getList send it together with
     * mHost, so the click handlers set both before starting those tasks.
     */
    String mApi = null;

    RecyclerView airlinonewlist;
    DeviceListAdapter newAdapter;
    ExpandableAdapter exadapter;


    int updateProgress = 0;

    String Statuscode = null;

    /**
     * Row lists shared through static fields. Index i in deviceNameList, IPList, apiList and
     * modelList, and in the multiroom lists below, describes the same device, so any insert or
     * removal must touch every list at that index, as removeItemfromView does. IPList entries are
     * built as "/" plus the address or from InetAddress.toString(), so each one holds a "/".
     */
    public static ArrayList<String> deviceNameList = new ArrayList<>(), IPList = new ArrayList<>();
    static ArrayList<String> apiList = new ArrayList<>(), modelList = new ArrayList<>();
    /**
     * Selected device's host with its leading "/", plus its name, firmware and hardware.
     * SlaveDeviceinfo and Deviceinfo fill the last three from the device.action reply, and
     * saveDeviceInfo stores all four.
     */
    static String mHost = null, mDeviceName = null, mFirmware = null, mHardware = null;
    public static String currentDeviceName = null;

    /**
     * Per-device multiroom state, index-aligned with deviceNameList. New rows at api 18 or higher
     * start with state "0" and with status and uuids "unknown". Older rows get "-1" and "null" and
     * are never queried. Status_State later writes "true"/"false" into statusList and the numeric
     * state into stateList. It writes "sockettimeout" when a device did not answer, and
     * generateGarveZaList and getVolume drop rows that carry that marker.
     */
    static ArrayList<String> stateList = new ArrayList<>(), statusList = new ArrayList<>(), senderuuidList = new ArrayList<>(), uuidlist = new ArrayList<>(), multicastlist = new ArrayList<>(), groupnameList = new ArrayList<>(), hideshowlist = new ArrayList<>();

    MultiRoomMethods methods;

    /**
     * Starts at 1, and GetList adds one for every reply that has a "stationlist" key.
     */
    int sendSize = 1;
    /**
     * Titles written by saveDynamicTitleList. The click handlers reset it to two resource strings,
     * GetMode appends "1" to "4", and GetList appends a description or the list id.
     */
    ArrayList<String> dynamicTitlelist = new ArrayList<>();
    /**
     * Shared progress dialog for device actions. onStop dismisses it and sets it to null, so the
     * tasks check for null and GetMode and the group dialog create a new one when needed.
     */
    public static ProgressDialog progressDialog;
    /**
     * Scan dialog, created anew by every search call and dismissed by the search timers,
     * generateGarveZaList or getVolume once the list is ready.
     */
    private static ProgressDialog searchDialog;
    String changeName = null;

    Toolbar maintoolbar;


    protected RxDnssd mRxDnssd;

    protected Subscription mSubscription;

    int refreshcounter = 0;

    TextView noailinofountext;

    Handler refreshhandler = null;
    Runnable refreshrunnable = null;

    Handler getstatusHandler = null;
    Runnable getstatusrunnable = null;

    Handler searchHandler;
    Runnable searchRunnable;

    Handler listGenerateHandler = null;
    Runnable listGenerateRunnable = null;

    Handler startSearchhandler;
    Runnable startsearchRunnable;

    static ArrayList<String> errordevs = new ArrayList<>();
    /**
     * Signal values that GetNetworkInfo appends in the order its tasks finish. ExpandableAdapter
     * receives this list, and removeItemfromView trims it only when it already reaches the removed
     * index.
     */
    static ArrayList<Integer> signalstrength = new ArrayList<>();
    /**
     * Raw network.action replies, or "null", appended by GetNetworkInfo in finish order. The info
     * icon handlers read it at the row position.
     */
    static ArrayList<String> networkinfoString = new ArrayList<>();


    Dialog multiinfodialog = null;

    /**
     * Mode argument for enabling a sender. createMultiSetDialog resets it to "0", and it is passed
     * as the fifth parameter of Enable_Disable_Sender.
     */
    static String multimode = "0";

    /**
     * lastindex is the highest row index with api 18 or more, and the Status_State result for that
     * row ends each stage of the status chain. volumeLastIndex is the last row whose state is "1"
     * or "2", and its getVolume result finishes the list. -1 means no such row.
     */
    static int looppos = -1, lastindex = -1, volumeLastIndex = -1;

    /**
     * Working lists of the group dialog, index-aligned with each other but not with the row lists:
     * receiver name, IP and api, plus a "checked"/"unchecked" flag per receiver. volumevaluelist
     * is the exception and is a row list, aligned with deviceNameList.
     */
    static ArrayList<String> dialogreceiverlist = new ArrayList<>(), receiverIpList = new ArrayList<>(), receiverApilist = new ArrayList<>(), checkboxlist = new ArrayList<>(), volumevaluelist = new ArrayList<>();

    MultiDialogAdapter dialogadapter;

    static boolean refreshed = false;

    /**
     * uuid of the row the group dialog was opened for. onReceiverChecked and the "Already running"
     * branch of Enable_Disable_Sender link receivers to it.
     */
    static String uuidOfSender = null, VolumeAction = null;

    WindowManager windowManager;

    OrientationSettings orientation;

    static int counter = 0;

    /**
     * False while createMultiSetDialog builds the dialog and true just before it is shown.
     */
    static boolean dialogisready = false;

    /**
     * Records whether the last finish click took the delete path.
     */
    static boolean deleteGroupChecked = false;

    Button addnewdevice;

    LinearLayout refreshlayout;

    ImageButton devicerefreshbutton;
    ImageView toinfo;
    ProgressDialog progressBar;
    Handler progressHandler;
    Runnable progressRunnable;
    Intent nameChangeIntent;

    /**
     * True when the dialog's device already sends. onReceiverChecked then links or unlinks each
     * checkbox change at once instead of waiting for the finish button.
     */
    static boolean isMasterActive = false;
    /**
     * Per-receiver flags for the delete path, updated on every checkbox change whether or not the
     * dialog is ready. After a disable, Enable_Disable_Sender unlinks the receivers marked
     * "checked".
     */
    static ArrayList<String> groupdeletereceivers = new ArrayList<>();

    List<NsdServiceInfo> servicelist = new ArrayList<>();
    static NsdManager mNsdManager;
    static NsdManager.DiscoveryListener mDiscoveryListener;
    /**
     * Accepted model names, loaded from R.array.supported_models in onCreate and checked by both
     * discovery paths.
     */
    ArrayList<String> mSupportedModels = new ArrayList<>();
    private static final String TAG = "NSD";
    /**
     * SSID read at the start of each search.
     */
    static String currentNetwork = null;
    /**
     * True while a search is running, and the refresh menu item is ignored while it is set. search
     * sets it; it is cleared once devices are found, when nothing is found, when the adapters are
     * bound, and in onStop.
     */
    static boolean refreshpressed = false;

    /**
     * DNS-SD service type for the NSD pass. startDiscovery passes the same type as a literal.
     */
    static String SERVICE_TYPE = "_dockset._tcp";
    String[] temp;

    /**
     * SlaveDeviceinfo sets this before opening Settings, so the next onResume skips its automatic
     * rescan and then clears the flag.
     */
    public static boolean onslavesettingclicked = false;

    Map<String, String> txtRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Cleared here so that a new activity always scans on its first onResume.
        onslavesettingclicked = false;

        temp = getResources().getStringArray(R.array.supported_models);
        mSupportedModels = new ArrayList<>(Arrays.asList(temp));


        Log.w("Main", "oncreate called");

        // The NSD manager is used only by the fallback discovery pass in search on API 26 and up.
        mNsdManager = (NsdManager) getSystemService(NSD_SERVICE);

        // The RxDnssd binding for the primary browse in startDiscovery.
        mRxDnssd = new RxDnssdBindable(this);

        methods = new MultiRoomMethods(MainActivity.this, MainActivity.this);

        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        orientation = new OrientationSettings(MainActivity.this, windowManager);
        orientation.setOrientation();

        maintoolbar = findViewById(R.id.maintoolbar);
        setSupportActionBar(maintoolbar);


        // Created once here. After onStop sets it to null, GetMode and the group dialog build a
        // new one.
        progressDialog = new ProgressDialog(MainActivity.this, R.style.ProgressDialog);
        progressDialog.setMessage(getResources().getString(R.string.Loading));
        progressDialog.setCancelable(false);

        airlinonewlist = findViewById(R.id.airlinonewDevlist);

        expandableListView = findViewById(R.id.expandablelist);

        // Maps a tapped group to its row. The keys of ExpandableAdapter.childrentitles are taken
        // in iteration order as group positions, so that order must match the adapter's groups. A
        // group with children resolves through its first child's device name, and a group without
        // children through its own key. A null child list leaves the click consumed with no
        // action.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                Log.d("CLIKCED", "CALLED at " + groupPosition);

                List<String> keys = new ArrayList<>(ExpandableAdapter.childrentitles.keySet());

                Log.d("KEY CLICKED", keys.get(groupPosition));

                ArrayList<String> templist = ExpandableAdapter.childrentitles.get(keys.get(groupPosition));

                if (templist != null) {
                    if (templist.size() >= 1) {

                        // pos is the row index in the static lists, and the code below reads every
                        // list at this index.
                        int pos = deviceNameList.indexOf(templist.get(0));

                        Log.d("POSITION", "" + pos);

                        if (wifiManager.isWifiEnabled() && isConnected(MainActivity.this)) {

                            // Devices with api 16 or higher read their network mode over HTTP
                            // through GetMode. Older ones go through OldAPI.getOldMode with the
                            // "Main" tag.
                            if (isNewApi(apiList.get(pos))) {

                                // The "/" prefix is added when missing, so mHost always starts
                                // with it, as the HTTP helpers are given it.
                                if (!IPList.get(pos).startsWith("/")) {
                                    mHost = "/" + IPList.get(pos);
                                } else {
                                    mHost = IPList.get(pos);
                                }

                                saveModel(modelList.get(pos));
                                currentDeviceName = deviceNameList.get(pos);

                                // Reset to the two fixed titles. GetMode adds four more, giving
                                // the six that Deviceinfo records with saveDynamicsize(6).
                                dynamicTitlelist.clear();
                                dynamicTitlelist.add(0, getResources().getString(R.string.list0));
                                dynamicTitlelist.add(1, getResources().getString(R.string.Local));

                                mApi = apiList.get(pos);
                                saveAPI(mApi);

                                //NetworkCheck
                                ConnectivityManager cm =
                                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                                NetworkInfo activeNetwork = null;
                                if (cm != null) {
                                    activeNetwork = cm.getActiveNetworkInfo();
                                }
                                // GetMode starts only when the active network is connected and
                                // available. Otherwise NoWifiActivity opens with the "MAIN" extra.
                                if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
                                    new GetMode().execute();
                                } else {
                                    Intent intent = new Intent(MainActivity.this, NoWifiActivity.class);
                                    intent.putExtra("MAIN", "main");
                                    startActivity(intent);
                                }
                            } else {
                                saveModel(modelList.get(pos));
                                currentDeviceName = deviceNameList.get(pos);

                                mApi = apiList.get(pos);
                                saveAPI(mApi);

                                if (!IPList.get(pos).startsWith("/")) {
                                    mHost = "/" + IPList.get(pos);
                                } else {
                                    mHost = IPList.get(pos);
                                }
                                OldAPI oldAPI = new OldAPI(MainActivity.this, mHost, apiList.get(pos), MainActivity.this, "Main");
                                oldAPI.getOldMode();

                            }

                            Log.d("STATE AND STATUS", "State " + stateList.get(pos) + " Status :" + statusList.get(pos));

                        } else {
                            Intent intent = new Intent(MainActivity.this, NoWifiActivity.class);
                            intent.putExtra("MAIN", "main");
                            startActivity(intent);
                        }

                    } else {
                        // Without children, the group key is the device name itself.
                        int pos = deviceNameList.indexOf(keys.get(groupPosition));

                        Log.d("POSITION", "" + pos);

                        if (wifiManager.isWifiEnabled() && isConnected(MainActivity.this)) {

                            // For a row whose statusList entry is "true", this branch only
                            // collects into receiverIpList and receiverApilist every other api 18+
                            // row whose senderuuid equals this row's uuid.
                            if (statusList.get(pos).equals("true")) {

                                String tempuuid = uuidlist.get(pos);
                                String tempdev = deviceNameList.get(pos);
                                receiverApilist.clear();
                                receiverApilist.clear();

                                for (int r = 0; r < deviceNameList.size(); r++) {
                                    // substring(1) skips the first character of the api string and
                                    // parses the rest, so an api of "a19" gives 19, which passes
                                    // the 18 threshold.
                                    if (Integer.valueOf(apiList.get(r).substring(1)) >= Integer.valueOf(18)) {
                                        if (deviceNameList.get(r).equals(tempdev)) {

                                        } else {
                                            if (senderuuidList.get(r).equals(tempuuid)) {
                                                Log.d("ADDED", IPList.get(r));
                                                receiverIpList.add(IPList.get(r));
                                                receiverApilist.add(apiList.get(r));
                                            }
                                        }
                                    }
                                }

                            } else {
                                if (isNewApi(apiList.get(pos))) {

                                    if (!IPList.get(pos).startsWith("/")) {
                                        mHost = "/" + IPList.get(pos);
                                    } else {
                                        mHost = IPList.get(pos);
                                    }

                                    saveModel(modelList.get(pos));
                                    currentDeviceName = deviceNameList.get(pos);

                                    dynamicTitlelist.clear();
                                    dynamicTitlelist.add(0, getResources().getString(R.string.list0));
                                    dynamicTitlelist.add(1, getResources().getString(R.string.Local));

                                    mApi = apiList.get(pos);
                                    saveAPI(mApi);

                                    //NetworkCheck
                                    ConnectivityManager cm =
                                            (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                                    NetworkInfo activeNetwork = null;
                                    if (cm != null) {
                                        activeNetwork = cm.getActiveNetworkInfo();
                                    }
                                    if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
                                        new GetMode().execute();
                                    } else {
                                        Intent intent = new Intent(MainActivity.this, NoWifiActivity.class);
                                        intent.putExtra("MAIN", "main");
                                        startActivity(intent);
                                    }
                                } else {
                                    saveModel(modelList.get(pos));
                                    currentDeviceName = deviceNameList.get(pos);
                                    mApi = apiList.get(pos);
                                    saveAPI(mApi);
                                    if (!IPList.get(pos).startsWith("/")) {
                                        mHost = "/" + IPList.get(pos);
                                    } else {
                                        mHost = IPList.get(pos);
                                    }
                                    OldAPI oldAPI = new OldAPI(MainActivity.this, mHost, apiList.get(pos), MainActivity.this, "Main");
                                    oldAPI.getOldMode();

                                }

                            }

                            Log.d("STATE AND STATUS", "State " + stateList.get(pos) + " Status :" + statusList.get(pos));

                        } else {
                            Intent intent = new Intent(MainActivity.this, NoWifiActivity.class);
                            intent.putExtra("MAIN", "main");
                            startActivity(intent);
                        }
                    }

                }

                return true;
            }
        });

        expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d("LONG PRESSED", "CALLED");

                // The flat adapter position must be turned into a packed position before groups
                // can be told apart from children.
                long packedPos = expandableListView.getExpandableListPosition(position);
                int itemType = ExpandableListView.getPackedPositionType(packedPos);
                int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);

                // Only group items open the group setup dialog
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    Log.d("ITS A GROUP", "CALLED");

                    List<String> keys = new ArrayList<>(ExpandableAdapter.childrentitles.keySet());

                    ArrayList<String> templist = ExpandableAdapter.childrentitles.get(keys.get(groupPosition));

                    if (templist != null) {

                        // As with a tap, a group with children resolves through its first child
                        // and an empty group through its own key. An unknown name gives -1, and
                        // the dialog is then skipped.
                        int pos;
                        if (templist.size() >= 1) {
                            pos = deviceNameList.indexOf(templist.get(0));
                        } else {
                            pos = deviceNameList.indexOf(keys.get(groupPosition));
                        }


                        if (pos != -1) {
                            Log.d("LONG PRESS", "CALLED IN MAIN");
                            // All five dialog lists are rebuilt so their indices match the
                            // receivers collected below.
                            dialogreceiverlist.clear();
                            checkboxlist.clear();
                            receiverIpList.clear();
                            receiverApilist.clear();
                            groupdeletereceivers.clear();

                            uuidOfSender = uuidlist.get(pos);

                            ArrayList<String> savecheckeddevices = new ArrayList<>();

                            String tempsenderuuid = uuidlist.get(pos);
                            String tempsenderdev = deviceNameList.get(pos);

                            String mastername = IPList.get(pos);

                            String tempsenderapi = apiList.get(pos);

                            String groupname = groupnameList.get(pos);

                            boolean ismaster = false;

                            if (statusList.get(pos).equals("true")) {
                                ismaster = true;
                            } else {
                                ismaster = false;
                            }

                            // Candidate receivers are every api 18+ row except the device itself
                            // that is free (status "false" with state "0"), already follows this
                            // device's uuid, or has an unknown sender. For example, row B with
                            // senderuuid equal to this uuid and row C with "unknown" both qualify,
                            // and B is marked "checkit" while C gets "uncheckit".
                            for (int m = 0; m < deviceNameList.size(); m++) {
                                if (Integer.valueOf(apiList.get(m).substring(1)) >= Integer.valueOf(18)) {
                                    if (deviceNameList.get(m).equals(tempsenderdev)) {

                                    } else {
                                        if ((statusList.get(m).equals("false") && stateList.get(m).equals("0")) || tempsenderuuid.equals(senderuuidList.get(m)) || senderuuidList.get(m).equals("unknown")) {
                                            if (tempsenderuuid.equals(senderuuidList.get(m))) {
                                                savecheckeddevices.add("checkit");
                                            } else {
                                                savecheckeddevices.add("uncheckit");
                                            }
                                            receiverIpList.add(IPList.get(m));
                                            dialogreceiverlist.add(deviceNameList.get(m));
                                            receiverApilist.add(apiList.get(m));
                                        }
                                    }
                                }
                            }

                            // Both flag lists start fully "unchecked". Checks reported by
                            // MultiDialogAdapter through onReceiverChecked change them afterwards.
                            for (int t = 0; t < dialogreceiverlist.size(); t++) {
                                groupdeletereceivers.add("unchecked");
                                checkboxlist.add("unchecked");
                            }

                            // The dialog opens only when the long-pressed device itself has api 18
                            // or higher.
                            if (Integer.valueOf(apiList.get(pos).substring(1)) >= Integer.valueOf(18)) {
                                createMultiSetDialog(tempsenderdev, mastername, tempsenderapi, savecheckeddevices, ismaster, groupname);
                            }

                        }
                    }
                    else
                    {
                        Log.d("ARRAY SIZE","0");
                    }

                } else {
                    Log.d("NOT A GROUP", "LAYOUT");
                }

                return true; // true to consume the click, false to allow normal processing

            }
        });

        noailinofountext = findViewById(R.id.noairlinofoundtext);
        noailinofountext.setVisibility(View.GONE);
        addnewdevice = findViewById(R.id.add_new_device_button);

        // Opens the setup assistant with the "NewDevice" extra.
        addnewdevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AssistantActivity.class);
                intent.putExtra("NewDevice", "Clicked");
                startActivity(intent);
            }
        });

        // wifiManager is set at the end of onCreate, before onResume reads it.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    }


    /**
     * Chains an RxDnssd browse, resolve and TXT query for the service type in the local domain.
     * The work runs on the io scheduler and each BonjourService is delivered on the main thread,
     * so the list appends below run on the UI thread. The subscription lasts until stopDiscovery
     * ends it.
     */
    protected void startDiscovery() {
        counter = 0;
        mSubscription = mRxDnssd.browse("_dockset._tcp", "local.")
                .compose(mRxDnssd.resolve())
                .compose(mRxDnssd.queryRecords())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BonjourService>() {
                    @Override
                    public void call(BonjourService bs) {
                        // Lost services are only logged, and rows already in the lists stay.
                        if (bs.isLost()) {
                            Log.d("Service lost", "" + bs);

                        } else {

                            Log.d("Service found", "" + bs);

                            txtRecords = bs.getTxtRecords();
                            String model = txtRecords.get("model");
                            String api = txtRecords.get("api");

                            String IP = null;

                            // A service without an "api" TXT record opens the not-supported
                            // dialog. A service whose model is null or not accepted is dropped
                            // without notice.
                            if (api != null) {

                                String lastString = api.substring(1);

                                int version = Integer.valueOf(lastString);

                                Log.i("MODEL FOUND", "" + model);
                                if (model != null) {
                                    // A model is accepted if it is in R.array.supported_models or
                                    // contains "GarveZa".
                                    if (mSupportedModels.contains(model) || model.contains("GarveZa")) {
                                        Log.i("MODEL added", model);
                                        // Only an IPv4 address is used, so a service resolved
                                        // without one adds no row.
                                        if (bs.getInet4Address() != null) {
                                            IP = "/" + bs.getInet4Address().getHostAddress();
                                            Log.d("IP found", "" + IP);
                                        }

                                        // A row is added only when both its IP and its service
                                        // name are new, so repeated announcements of the same
                                        // device do not create duplicates.
                                        if (IP != null && !IPList.contains(IP)) {
                                            if (!deviceNameList.contains(bs.getServiceName())) {

                                                // The network info request starts before the row is
                                                // appended. Its result goes into networkinfoString
                                                // and signalstrength whenever the task finishes, not
                                                // at this row's index.
                                                new GetNetworkInfo().execute(IP, api);

                                                apiList.add(api);
                                                deviceNameList.add(bs.getServiceName());
                                                modelList.add(txtRecords.get("model"));

                                                if (bs.getInet4Address() != null) {
                                                    Log.d("IP added", "" + bs.getInet4Address().getHostAddress());
                                                    IPList.add(IP);
                                                }

                                                // Multiroom rows get "0" as their starting volume
                                                // and other rows "null"; the other defaults follow
                                                // the rules on stateList.
                                                if (version >= Integer.valueOf(18)) {
                                                    Log.d("CounterVAlue", "" + counter);
                                                    Log.d("ADDED", "uknown");
                                                    multicastlist.add("0");
                                                    stateList.add("0");
                                                    senderuuidList.add("unknown");
                                                    uuidlist.add("unknown");
                                                    statusList.add("unknown");
                                                    groupnameList.add("unknown");
                                                    hideshowlist.add("hide");

                                                    volumevaluelist.add("0");
                                                } else {
                                                    Log.d("ADDED", "-1");
                                                    multicastlist.add("-1");
                                                    stateList.add("-1");
                                                    statusList.add("null");
                                                    groupnameList.add("null");
                                                    hideshowlist.add("hide");
                                                    senderuuidList.add("null");
                                                    uuidlist.add("null");
                                                    volumevaluelist.add("null");
                                                }
                                            }
                                        }
                                    }


                                }
                            } else {
                                createNotSupportDialog(bs.getServiceName()).show();
                            }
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
     * Unsubscribing ends the browse, and the field is cleared so a second call does nothing.
     */
    protected void stopDiscovery() {
        if (mSubscription != null) {
            try {
                mSubscription.unsubscribe();
                mSubscription = null;
            } catch (Exception e) {
                Log.d("STOP DIScovery", "failed");
            }
        }
    }


    /**
     * Same routing as the expandable group click, keyed by the flat row position that
     * DeviceListAdapter reports.
     */
    @Override
    public void itemClickListener(View view, int position) {

        if (wifiManager.isWifiEnabled() && isConnected(MainActivity.this)) {

            if (statusList.get(position).equals("true")) {

                String tempuuid = uuidlist.get(position);
                String tempdev = deviceNameList.get(position);
                receiverApilist.clear();
                receiverApilist.clear();

                for (int r = 0; r < deviceNameList.size(); r++) {
                    if (Integer.valueOf(apiList.get(r).substring(1)) >= Integer.valueOf(18)) {
                        if (deviceNameList.get(r).equals(tempdev)) {

                        } else {
                            if (senderuuidList.get(r).equals(tempuuid)) {
                                Log.d("ADDED", IPList.get(r));
                                receiverIpList.add(IPList.get(r));
                                receiverApilist.add(apiList.get(r));
                            }
                        }
                    }
                }

            } else {
                // api 16 and up goes through GetMode and Deviceinfo, which pick AP or station
                // handling. Older api values use OldAPI.
                if (isNewApi(apiList.get(position))) {

                    if (!IPList.get(position).startsWith("/")) {
                        mHost = "/" + IPList.get(position);
                    } else {
                        mHost = IPList.get(position);
                    }

                    saveModel(modelList.get(position));
                    currentDeviceName = deviceNameList.get(position);

                    dynamicTitlelist.clear();
                    dynamicTitlelist.add(0, getResources().getString(R.string.list0));
                    dynamicTitlelist.add(1, getResources().getString(R.string.Local));

                    mApi = apiList.get(position);
                    saveAPI(mApi);

                    //NetworkCheck
                    ConnectivityManager cm =
                            (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = null;
                    if (cm != null) {
                        activeNetwork = cm.getActiveNetworkInfo();
                    }
                    if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
                        new GetMode().execute();
                    } else {
                        Intent intent = new Intent(MainActivity.this, NoWifiActivity.class);
                        intent.putExtra("MAIN", "main");
                        startActivity(intent);
                    }
                } else {
                    saveModel(modelList.get(position));
                    currentDeviceName = deviceNameList.get(position);
                    mApi = apiList.get(position);
                    saveAPI(mApi);
                    if (!IPList.get(position).startsWith("/")) {
                        mHost = "/" + IPList.get(position);
                    } else {
                        mHost = IPList.get(position);
                    }
                    OldAPI oldAPI = new OldAPI(MainActivity.this, mHost, apiList.get(position), MainActivity.this, "Main");
                    oldAPI.getOldMode();

                }

            }

            Log.d("STATE AND STATUS", "State " + stateList.get(position) + " Status :" + statusList.get(position));

        } else {
            Intent intent = new Intent(MainActivity.this, NoWifiActivity.class);
            intent.putExtra("MAIN", "main");
            startActivity(intent);
        }
    }

    /**
     * Master and slave changes send the same request to the given ip and api, and only the slave
     * case logs. The level goes as decimal text, so 35 becomes "35".
     */
    @Override
    public void changeVolumeFromAdapter(String api, String ip, String changetype, int volume) {

        if (changetype.equals("master")) {
            new setVolume().execute(ip, api, Integer.toString(volume));
        } else {
            Log.d("PARAMETRS slave", api + " " + ip + " " + changetype + " " + volume);
            new setVolume().execute(ip, api, Integer.toString(volume));
        }
    }

    /**
     * Opens a master row with the same steps as a tap on a free row: store host, model, name,
     * titles and api, then run GetMode or OldAPI.getOldMode.
     */
    @Override
    public void masterclickListner(View view, int pos) {

        if (wifiManager.isWifiEnabled() && isConnected(MainActivity.this)) {

            if (isNewApi(apiList.get(pos))) {

                Log.d("IPLIST size", "" + IPList.size());
                Log.d("model size", "" + modelList.size());
                Log.d("devnamelist size", "" + deviceNameList.size());

                if (!IPList.get(pos).startsWith("/")) {
                    mHost = "/" + IPList.get(pos);
                } else {
                    mHost = IPList.get(pos);
                }

                saveModel(modelList.get(pos));
                currentDeviceName = deviceNameList.get(pos);

                dynamicTitlelist.clear();
                dynamicTitlelist.add(0, getResources().getString(R.string.list0));
                dynamicTitlelist.add(1, getResources().getString(R.string.Local));

                mApi = apiList.get(pos);
                saveAPI(mApi);

                //NetworkCheck
                ConnectivityManager cm =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = null;
                if (cm != null) {
                    activeNetwork = cm.getActiveNetworkInfo();
                }
                if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
                    new GetMode().execute();
                } else {
                    Intent intent = new Intent(MainActivity.this, NoWifiActivity.class);
                    intent.putExtra("MAIN", "main");
                    startActivity(intent);
                }
            } else {
                saveModel(modelList.get(pos));
                currentDeviceName = deviceNameList.get(pos);

                mApi = apiList.get(pos);
                saveAPI(mApi);

                if (!IPList.get(pos).startsWith("/")) {
                    mHost = "/" + IPList.get(pos);
                } else {
                    mHost = IPList.get(pos);
                }
                OldAPI oldAPI = new OldAPI(MainActivity.this, mHost, apiList.get(pos), MainActivity.this, "Main");
                oldAPI.getOldMode();


            }

            Log.d("STATE AND STATUS", "State " + stateList.get(pos) + " Status :" + statusList.get(pos));

        } else {
            Intent intent = new Intent(MainActivity.this, NoWifiActivity.class);
            intent.putExtra("MAIN", "main");
            startActivity(intent);
        }

    }

    /**
     * The row is found by looking up slaveIp in IPList, so slaveIp must match an entry exactly,
     * including its "/". Each of the seven event names runs the same steps: set mHost and mApi,
     * save api and model, then SlaveDeviceinfo opens Settings. Any other event does nothing.
     */
    @Override
    public void slavesettingclicked(View view, int position, String masterApi, String slaveIp, String event) {

        int tempPos = IPList.indexOf(slaveIp);

        if (event.equals("slavesetting1")) {
            if (!slaveIp.startsWith("/")) {
                mHost = "/" + IPList.get(tempPos);
            } else {
                mHost = IPList.get(tempPos);
            }

            mApi = apiList.get(tempPos);
            saveAPI(mApi);

            saveModel(modelList.get(tempPos));
            new SlaveDeviceinfo().execute(mHost);
        }

        if (event.equals("slavesetting2")) {
            if (!slaveIp.startsWith("/")) {
                mHost = "/" + IPList.get(tempPos);
            } else {
                mHost = IPList.get(tempPos);
            }

            mApi = apiList.get(tempPos);
            saveAPI(mApi);

            saveModel(modelList.get(tempPos));
            new SlaveDeviceinfo().execute(mHost);

        }

        if (event.equals("slavesetting3")) {
            if (!slaveIp.startsWith("/")) {
                mHost = "/" + IPList.get(tempPos);
            } else {
                mHost = IPList.get(tempPos);
            }

            mApi = apiList.get(tempPos);
            saveAPI(mApi);

            saveModel(modelList.get(tempPos));
            new SlaveDeviceinfo().execute(mHost);

        }

        if (event.equals("slavesetting4")) {
            if (!slaveIp.startsWith("/")) {
                mHost = "/" + IPList.get(tempPos);
            } else {
                mHost = IPList.get(tempPos);
            }

            mApi = apiList.get(tempPos);
            saveAPI(mApi);

            saveModel(modelList.get(tempPos));
            new SlaveDeviceinfo().execute(mHost);

        }

        if (event.equals("slavesetting5")) {
            if (!slaveIp.startsWith("/")) {
                mHost = "/" + IPList.get(tempPos);
            } else {
                mHost = IPList.get(tempPos);
            }

            mApi = apiList.get(tempPos);
            saveAPI(mApi);

            saveModel(modelList.get(tempPos));
            new SlaveDeviceinfo().execute(mHost);

        }

        if (event.equals("slavesetting6")) {
            if (!slaveIp.startsWith("/")) {
                mHost = "/" + IPList.get(tempPos);
            } else {
                mHost = IPList.get(tempPos);
            }

            mApi = apiList.get(tempPos);
            saveAPI(mApi);

            saveModel(modelList.get(tempPos));
            new SlaveDeviceinfo().execute(mHost);

        }

        if (event.equals("slavesetting7")) {
            if (!slaveIp.startsWith("/")) {
                mHost = "/" + IPList.get(tempPos);
            } else {
                mHost = IPList.get(tempPos);
            }

            mApi = apiList.get(tempPos);
            saveAPI(mApi);

            saveModel(modelList.get(tempPos));
            new SlaveDeviceinfo().execute(mHost);

        }

    }

    /**
     * Sends an unlink for the slave with index "0" and changes the row at once, without waiting
     * for the reply. Link_unLink_Rec refreshes only when its index equals receiverApilist.size() -
     * 1, so this call refreshes only when receiverApilist holds exactly one entry.
     */
    @Override
    public void unlinkclicklistener(View view, int pos, String slaveapi, String slaveip) {

        new Link_unLink_Rec().execute(slaveip, slaveapi, "songcast/receiver.action", "unlink", null, "0");

        // The row is marked free (state "0", sender "unknown") so the group dialog's candidate
        // filter lists it again.
        stateList.set(pos, "0");
        senderuuidList.set(pos, "unknown");
        newAdapter.unlinkmasternotfound(pos);

    }

    /**
     * Opens a group row with the same steps as masterclickListner.
     */
    @Override
    public void groupclickListener(View view, int position) {

        if (wifiManager.isWifiEnabled() && isConnected(MainActivity.this)) {

            if (isNewApi(apiList.get(position))) {

                if (!IPList.get(position).startsWith("/")) {
                    mHost = "/" + IPList.get(position);
                } else {
                    mHost = IPList.get(position);
                }

                saveModel(modelList.get(position));
                currentDeviceName = deviceNameList.get(position);

                dynamicTitlelist.clear();
                dynamicTitlelist.add(0, getResources().getString(R.string.list0));
                dynamicTitlelist.add(1, getResources().getString(R.string.Local));

                mApi = apiList.get(position);
                saveAPI(mApi);

                //NetworkCheck
                ConnectivityManager cm =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = null;
                if (cm != null) {
                    activeNetwork = cm.getActiveNetworkInfo();
                }
                if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
                    new GetMode().execute();
                } else {
                    Intent intent = new Intent(MainActivity.this, NoWifiActivity.class);
                    intent.putExtra("MAIN", "main");
                    startActivity(intent);
                }
            } else {
                saveModel(modelList.get(position));
                currentDeviceName = deviceNameList.get(position);

                mApi = apiList.get(position);
                saveAPI(mApi);

                if (!IPList.get(position).startsWith("/")) {
                    mHost = "/" + IPList.get(position);
                } else {
                    mHost = IPList.get(position);
                }
                OldAPI oldAPI = new OldAPI(MainActivity.this, mHost, apiList.get(position), MainActivity.this, "Main");
                oldAPI.getOldMode();


            }

            Log.d("STATE AND STATUS", "State " + stateList.get(position) + " Status :" + statusList.get(position));

        } else {
            Intent intent = new Intent(MainActivity.this, NoWifiActivity.class);
            intent.putExtra("MAIN", "main");
            startActivity(intent);
        }

    }

    @Override
    public void groupLongClickListener(View view, int position) {
        Log.d("LONG PRESS", "CALLED IN MAIN");
        // Reacts only to the group layout. It builds the dialog lists with the same filter as the
        // expandable long press and opens the group dialog.
        if (view.getId() == R.id.groupclicklayout) {
            dialogreceiverlist.clear();
            checkboxlist.clear();
            receiverIpList.clear();
            receiverApilist.clear();
            groupdeletereceivers.clear();

            uuidOfSender = uuidlist.get(position);

            ArrayList<String> savecheckeddevices = new ArrayList<>();

            String tempsenderuuid = uuidlist.get(position);
            String tempsenderdev = deviceNameList.get(position);

            String mastername = IPList.get(position);

            String tempsenderapi = apiList.get(position);

            String groupname = groupnameList.get(position);

            boolean ismaster = false;

            if (statusList.get(position).equals("true")) {
                ismaster = true;
            } else {
                ismaster = false;
            }

            for (int m = 0; m < deviceNameList.size(); m++) {
                if (Integer.valueOf(apiList.get(m).substring(1)) >= Integer.valueOf(18)) {
                    if (deviceNameList.get(m).equals(tempsenderdev)) {

                    } else {
                        if ((statusList.get(m).equals("false") && stateList.get(m).equals("0")) || tempsenderuuid.equals(senderuuidList.get(m)) || senderuuidList.get(m).equals("unknown")) {
                            if (tempsenderuuid.equals(senderuuidList.get(m))) {
                                savecheckeddevices.add("checkit");
                            } else {
                                savecheckeddevices.add("uncheckit");
                            }
                            receiverIpList.add(IPList.get(m));
                            dialogreceiverlist.add(deviceNameList.get(m));
                            receiverApilist.add(apiList.get(m));
                        }
                    }
                }
            }

            for (int t = 0; t < dialogreceiverlist.size(); t++) {
                groupdeletereceivers.add("unchecked");
                checkboxlist.add("unchecked");
            }

            if (Integer.valueOf(apiList.get(position).substring(1)) >= Integer.valueOf(18)) {
                createMultiSetDialog(tempsenderdev, mastername, tempsenderapi, savecheckeddevices, ismaster, groupname);
            }

        }
    }

    @Override
    public void masterlongclicklistener(View view, int position) {
        // Same as groupLongClickListener, but for the master layout view. DeviceListAdapter
        // registers it separately.
        if (view.getId() == R.id.masterclicklayout) {
            dialogreceiverlist.clear();
            checkboxlist.clear();
            receiverIpList.clear();
            receiverApilist.clear();
            groupdeletereceivers.clear();

            uuidOfSender = uuidlist.get(position);

            ArrayList<String> savecheckeddevices = new ArrayList<>();

            String tempsenderuuid = uuidlist.get(position);
            String tempsenderdev = deviceNameList.get(position);

            String mastername = IPList.get(position);

            String tempsenderapi = apiList.get(position);

            String groupname = groupnameList.get(position);

            boolean ismaster = false;

            if (statusList.get(position).equals("true")) {
                ismaster = true;
            } else {
                ismaster = false;
            }

            for (int m = 0; m < deviceNameList.size(); m++) {
                if (Integer.valueOf(apiList.get(m).substring(1)) >= Integer.valueOf(18)) {
                    if (deviceNameList.get(m).equals(tempsenderdev)) {

                    } else {
                        if ((statusList.get(m).equals("false") && stateList.get(m).equals("0")) || tempsenderuuid.equals(senderuuidList.get(m)) || senderuuidList.get(m).equals("unknown")) {
                            if (tempsenderuuid.equals(senderuuidList.get(m))) {
                                savecheckeddevices.add("checkit");
                            } else {
                                savecheckeddevices.add("uncheckit");
                            }
                            receiverIpList.add(IPList.get(m));
                            dialogreceiverlist.add(deviceNameList.get(m));
                            receiverApilist.add(apiList.get(m));
                        }
                    }
                }
            }

            for (int t = 0; t < dialogreceiverlist.size(); t++) {
                groupdeletereceivers.add("unchecked");
                checkboxlist.add("unchecked");
            }
            if (Integer.valueOf(apiList.get(position).substring(1)) >= Integer.valueOf(18)) {
                createMultiSetDialog(tempsenderdev, mastername, tempsenderapi, savecheckeddevices, ismaster, groupname);
            }

        }
    }

    @Override
    public void netInfoImageClickListener(View v, int position) {
        // Position -1 is ignored. Otherwise the stored network reply at that index is shown with
        // that row's device name.
        if (position != -1) {
            getNetInfodata(networkinfoString.get(position), deviceNameList.get(position));
        }
    }

    @Override
    public void netInfochildImageClickListener(View v, int position) {
        if (position != -1) {
            getNetInfodata(networkinfoString.get(position), deviceNameList.get(position));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Orientation is applied again on every resume, not only in onCreate.
        orientation.setOrientation();

        // Clearing mode makes the next device open read the mode afresh.
        mode = null;

        Log.w("Main", "onresume called-------------------" + onslavesettingclicked);
        if (wifiManager != null && wifiManager.isWifiEnabled() && isConnected(MainActivity.this)) {
            if (!onslavesettingclicked) {
                // searchDialog is null before the first search, and the catch absorbs the
                // exception that dismiss then throws.
                try {
                    searchDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                search();
            }
            // The flag covers one return from Settings only, so it is cleared whether or not a
            // scan was skipped.
            onslavesettingclicked = false;
        } else {
            Intent intent = new Intent(MainActivity.this, NoWifiActivity.class);
            intent.putExtra("MAIN", "main");
            startActivity(intent);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen through a HOME intent in a new task. The event is
        // still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Blocking call, run from GetMode.doInBackground. It posts {"action":"info"} to network.action
     * on mHost with mApi and reads the whole reply. The result is the wlan "mode" value, or
     * "station" when only an "eth" object exists, so {"wlan":{"mode":"AP"}} gives "AP". It is null
     * for a reply with neither key or one that fails to parse.
     */
    public String getMode() {
        String MODE = null;
        Log.d("GET MODE ", "RUNNING");
        ConnectionGarveza garveza = new ConnectionGarveza(MainActivity.this);
        HttpURLConnection urlConnection = garveza.startNormalConnection(mHost, mApi, "network.action");
        String jsonResponse = null;

        try {
            DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("action", "info");
            printout.writeBytes(jsonobj.toString());
            printout.close();
            printout.flush();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            jsonResponse = null;
            StringBuilder builder = new StringBuilder();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                jsonResponse = builder.toString();
                if (jsonResponse != null) {
                    Log.d("Mode method result", jsonResponse);
                }
            } finally {
                reader.close();
                urlConnection.disconnect();
            }

        } catch (SSLPeerUnverifiedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A timeout, refused connection or missing route returns null at once. Other IO errors
            // fall through with jsonResponse still null, which also ends in null.
            if (e instanceof SocketTimeoutException) {
                return null;
            }

            if (e instanceof ConnectException) {
                return null;
            }

            if (e instanceof NoRouteToHostException) {
                return null;
            }

        } finally {
            urlConnection.disconnect();
        }

        if (jsonResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                if (jsonObject.has("wlan")) {
                    MODE = jsonObject.getJSONObject("wlan").getString("mode");
                } else {
                    if (jsonObject.has("eth")) {
                        MODE = "station";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (MODE != null) {
                Log.d("MODE IS", MODE);
            }
        }

        return MODE;
    }

    /**
     * Blocking. It posts the info action to device.action on devHost, with mApi rather than a
     * per-row api, and returns the raw reply text, or null on any IO error. SlaveDeviceinfo and
     * Deviceinfo read "devicename", "firmware" and "hardware" from it.
     */
    public String getDeviceInfo(String devHost) {
        String devinfo = null;

        ConnectionGarveza garveza = new ConnectionGarveza(MainActivity.this);
        HttpURLConnection urlConnection = garveza.startNormalConnection(devHost, mApi, "device.action");
        try {
            DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("action", "info");
            printout.writeBytes(jsonobj.toString());
            printout.flush();
            printout.close();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String jsonResponse = null;
            StringBuilder builder = new StringBuilder();
            try {
                String line;
                while ((line = reader.readLine()) != null) {

                    builder.append(line);

                }
                jsonResponse = builder.toString();
                devinfo = jsonResponse;

            } finally {
                reader.close();
                urlConnection.disconnect();
            }


        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();

        } finally {
            urlConnection.disconnect();
        }

        return devinfo;
    }

    /**
     * Writes the four static device fields into PREF_DEV_INFO under DEVICENAME, HARDWARE, FIRMWARE
     * and IP. apply updates the in-memory preferences at once and writes to disk in the
     * background, and null values are stored as given.
     */
    public void saveDeviceInfo() {

        Log.d("SAVE DEVICE INFO", "RUNNING");

        SharedPreferences preferences = this.getSharedPreferences("PREF_DEV_INFO", MODE_PRIVATE);
        SharedPreferences.Editor saveDeviceInfo = preferences.edit();
        saveDeviceInfo.putString("DEVICENAME", mDeviceName);
        saveDeviceInfo.putString("HARDWARE", mHardware);
        saveDeviceInfo.putString("FIRMWARE", mFirmware);
        saveDeviceInfo.putString("IP", mHost);

        saveDeviceInfo.apply();

        if (mDeviceName != null && mHardware != null && mFirmware != null && mHost != null) {
            Log.d("SAVED", mDeviceName + " " + mHardware + " " + mFirmware + " " + mHost);
        }

    }

    /**
     * File layout: a 4-byte big-endian count from writeInt, then each entry from writeUTF as a
     * 2-byte length plus modified UTF-8 bytes. For example, ["A","BC"] is written as 00 00 00 02,
     * 00 01 41, 00 02 42 43. openFileOutput with MODE_PRIVATE replaces any earlier file content.
     */
    public void saveGarvezaNameList() {


        FileOutputStream fos;
        try {

            fos = openFileOutput("GarvezaFoundList.txt", MODE_PRIVATE);
            DataOutputStream dataOutput = new DataOutputStream(fos);

            dataOutput.writeInt(deviceNameList.size());


            for (String string : deviceNameList) {
                dataOutput.writeUTF(string);
            }
            dataOutput.flush();
            dataOutput.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same file layout as saveGarvezaNameList.
     */
    public void saveGarvezaAPIList() {


        FileOutputStream fos;
        try {

            // GarvezaAPIList.txt holds the api strings at the same indices as the name file.
            fos = openFileOutput("GarvezaAPIList.txt", MODE_PRIVATE);
            DataOutputStream dataOutput = new DataOutputStream(fos);

            dataOutput.writeInt(apiList.size());


            for (String string : apiList) {
                dataOutput.writeUTF(string);
            }
            dataOutput.flush();
            dataOutput.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same file layout as saveGarvezaNameList.
     */
    public void saveGarvezaIPList() {


        FileOutputStream fos;
        try {

            // IPFoundList.txt keeps the "/"-prefixed entries exactly as stored in IPList.
            fos = openFileOutput("IPFoundList.txt", MODE_PRIVATE);
            DataOutputStream dataOutput = new DataOutputStream(fos);

            dataOutput.writeInt(IPList.size());


            for (String string : IPList) {
                dataOutput.writeUTF(string);
            }
            dataOutput.flush();
            dataOutput.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same file layout as saveGarvezaNameList.
     */
    public void saveGarvezaModelList() {

        FileOutputStream fos;
        try {

            // ModelFoundList.txt holds the TXT model value of each row.
            fos = openFileOutput("ModelFoundList.txt", MODE_PRIVATE);
            DataOutputStream dataOutput = new DataOutputStream(fos);

            dataOutput.writeInt(modelList.size());


            for (String string : modelList) {
                dataOutput.writeUTF(string);
            }
            dataOutput.flush();
            dataOutput.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        // Ends everything tied to the visible screen: dialogs, pending handler callbacks and the
        // NSD pass.
        super.onStop();

        // Cleared so that the refresh item works after the user returns to this screen.
        refreshpressed = false;

        Log.d("ONSTOP", "CALLED");
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Code that runs after onStop must check progressDialog for null or create a new one,
            // as GetMode.onPreExecute and the group dialog do.
            progressDialog = null;
        }

        if (searchDialog != null) {
            searchDialog.dismiss();
        }

        if (getstatusHandler != null) {
            getstatusHandler.removeCallbacks(getstatusrunnable);
        }

        if (listGenerateHandler != null) {
            listGenerateHandler.removeCallbacks(listGenerateRunnable);
        }

        if (refreshhandler != null) {
            refreshhandler.removeCallbacks(refreshrunnable);
        }

        if (multiinfodialog != null) {
            multiinfodialog.dismiss();
        }

        stopNsd();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stored pager position is wiped each time this screen leaves the foreground.
        SharedPreferences sharedPreferences = getSharedPreferences("PREF_PAGER_POS", MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();

        // The four main row lists are written to private files on every pause, each with the
        // layout of saveGarvezaNameList.
        if (deviceNameList != null) {
            saveGarvezaNameList();
        }


        if (IPList != null) {
            saveGarvezaIPList();
        }

        if (apiList != null) {
            saveGarvezaAPIList();
        }

        if (modelList != null) {
            saveGarvezaModelList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the number of titles under "SIZE". Deviceinfo passes 6, matching the titles built by
     * the click handler and GetMode.
     */
    public void saveDynamicsize(int size) {

        SharedPreferences preferences = this.getSharedPreferences("PREF_SAVE_DYNAMIC_SIZE", MODE_PRIVATE);
        SharedPreferences.Editor saveList = preferences.edit();
        saveList.putInt("SIZE", size);
        Log.d("DYNAMIC SIZE SAVED", "" + size);
        saveList.apply();

    }

    /**
     * Blocking. It posts getplaylist with the numeric listid to radio.action on mHost and reads
     * the reply as UTF-8. Only the first line of the reply is read, so a reply spread over several
     * lines is cut to its first line. It returns null on IO or JSON errors.
     */
    public String getList(int listid) {
        // Will contain the raw JSON response as a string.
        String response = null;
        HttpURLConnection urlConnection = null;

        BufferedReader reader = null;
        ConnectionGarveza garveza = new ConnectionGarveza(MainActivity.this);
        try {
            urlConnection = garveza.startNormalConnection(mHost, mApi, "radio.action");
            DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("action", "getplaylist");
            jsonobj.put("listid", listid);
            printout.writeBytes(jsonobj.toString());
            printout.close();
            printout.flush();

            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));


            response = null;
            StringBuilder builder = new StringBuilder();
            try {
                String line = reader.readLine();
                if (line != null) {
                    builder.append(line);
                }
                response = builder.toString();
            } finally {
                reader.close();
                urlConnection.disconnect();
            }

        } catch (
                IOException e) {
            e.printStackTrace();
        } catch (
                JSONException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }

    /**
     * Returns true whenever any active network exists. It does not check the network type or its
     * connected state, so the callers pair it with wifiManager.isWifiEnabled().
     */
    public boolean isConnected(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        if (activeNetwork == null) {
            Log.d("WIFI", "NOT CONNECTED");
            return false;
        } else {
            Log.d("WIFI", "CONNECTED");
            return true;

        }
    }

    /**
     * Same file layout as saveGarvezaNameList.
     */
    public void saveDynamicTitleList() {

        FileOutputStream fos;
        try {

            fos = openFileOutput("DynamicTitleList.txt", MODE_PRIVATE);
            DataOutputStream dataOutput = new DataOutputStream(fos);

            dataOutput.writeInt(dynamicTitlelist.size());
            Log.d("DYNAMIC TITLE SIZE", "" + dynamicTitlelist.size());


            for (String string : dynamicTitlelist) {
                dataOutput.writeUTF(string);
            }
            dataOutput.flush();
            dataOutput.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the action picker shown for a device in AP mode. Entries come from
     * R.array.apmodus_action. Item 0 opens the assistant, and items 1 and 2 both open Settings
     * with MODE set to "AP". Cancel also dismisses progressDialog, which may still be open from
     * Deviceinfo.
     */
    public Dialog createActionDialog() {
        final Dialog dialog;

        String[] apmode = getResources().getStringArray(R.array.apmodus_action);

        AlertDialog.Builder builder2 = new AlertDialog.Builder(this, R.style.ProgressDialog2);
        builder2.setTitle(getResources().getString(R.string.select_an_action));
        View layout = getLayoutInflater().inflate(R.layout.customname_dialog_list, null);
        builder2.setView(layout);

        builder2.setCancelable(false);
        builder2.setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        ListView listView = layout.findViewById(R.id.dialognamelist);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, apmode));

        dialog = builder2.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (i == 0) {
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, AssistantActivity.class);
                    startActivity(intent);
                }

                if (i == 1) {
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, Settings.class);
                    intent.putExtra("MODE", "AP");
                    startActivity(intent);
                }

                if (i == 2) {
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, Settings.class);
                    intent.putExtra("MODE", "AP");
                    startActivity(intent);
                }
            }
        });

        return dialog;
    }

    /**
     * Stores the selected row's api under "API" in PREF_DYNAMIC_API. Every path that opens a
     * device calls this before starting its next task.
     */
    public void saveAPI(String api) {

        SharedPreferences sharedPreferences = this.getSharedPreferences("PREF_DYNAMIC_API", MODE_PRIVATE);
        SharedPreferences.Editor saveAPI = sharedPreferences.edit();
        saveAPI.putString("API", api);
        saveAPI.apply();
    }

    /**
     * Stores the selected row's model under "MODEL" in PREF_DYNAMIC_MODEL, null included.
     */
    public void saveModel(String model) {

        if (model != null) {
            Log.d("MODEl SAVED", model);
        }

        SharedPreferences sharedPreferences = this.getSharedPreferences("PREF_DYNAMIC_MODEL", MODE_PRIVATE);
        SharedPreferences.Editor saveModeL = sharedPreferences.edit();
        saveModeL.putString("MODEL", model);
        saveModeL.apply();

    }

    /**
     * Stores the SSID that Deviceinfo reads before it shows the AP action dialog.
     */
    public void saveCurrentNetwork(String network) {

        if (network != null) {
            Log.d("CURRENT NETWORK SAVED", network);
        }

        SharedPreferences sharedPreferences = this.getSharedPreferences("PREF_CURRENT_NETWORK", MODE_PRIVATE);
        SharedPreferences.Editor savecurrentnetwork = sharedPreferences.edit();
        savecurrentnetwork.putString("CNETWORK", network);
        savecurrentnetwork.apply();

    }

    /**
     * The threshold is 16, so "a15" gives false and "a16" gives true. If the text after the first
     * character is not an integer, parseInt throws NumberFormatException.
     */
    public boolean isNewApi(String Api) {
        boolean isNew = false;
        String apiNumber = Api.substring(1, Api.length());
        int ver = Integer.parseInt(apiNumber);
        Log.d("Current Api ", "" + ver);
        if (ver >= 16) {
            isNew = true;
        } else {
            isNew = false;
        }
        return isNew;
    }


    /**
     * Returns "NO SSID FOUND" without an active network, and null when WifiInfo reports no SSID.
     * Otherwise it returns the SSID with every double quote removed. Android reports SSIDs wrapped
     * in quotes, so "\"Home\"" becomes Home.
     */
    public String getCurrentSSID(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        String ssid = null;
        if (activeNetwork == null) {
            ssid = "NO SSID FOUND";

        } else {
            WifiManager wm = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));

            WifiInfo wifiInfo = null;

            if (wm != null) {
                wifiInfo = wm.getConnectionInfo();
            }

            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                ssid = wifiInfo.getSSID();
            }
        }

        if (ssid != null) {
            if (ssid.contains("\"")) {
                ssid = ssid.replaceAll("\"", "");
            }
        }

        if (ssid != null) {
            Log.d("CURRENT SSID", ssid);
        }

        return ssid;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menuinfo) {
            startActivity(new Intent(MainActivity.this, Impressum.class));
        }

        // Refresh stops the running RxDnssd browse and pending status callbacks, then starts a new
        // search. While refreshpressed is set, a second tap is ignored.
        if (item.getItemId() == R.id.refreshdevicelist) {

            if (!refreshpressed) {
                refreshcounter = 0;
                mode = null;
                if (wifiManager.isWifiEnabled() && isConnected(MainActivity.this)) {

                    try {
                        stopDiscovery();
                    } catch (Exception e) {
                        Log.d("stop search", "failed");
                    }

                    if (refreshhandler != null) {
                        refreshhandler.removeCallbacks(refreshrunnable);
                    }

                    if (getstatusHandler != null) {
                        getstatusHandler.removeCallbacks(getstatusrunnable);
                    }

                    search();

                } else {
                    startActivity(new Intent(MainActivity.this, NoWifiActivity.class));
                }
            }
        }

        if (item.getItemId() == R.id.menuguide) {
            startActivity(new Intent(MainActivity.this, UserGuide.class));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds and shows the group dialog for one device. name is shown as the master, ip and api
     * address its sender, checkouts preselects receivers for MultiDialogAdapter, isIsmaster
     * switches between create and edit or delete, and groupnametext prefills the name. The caller
     * must first fill dialogreceiverlist, receiverIpList, receiverApilist, checkboxlist and
     * groupdeletereceivers at matching indices. The finish button leads to Enable_Disable_Sender,
     * SetGroupName or search.
     */
    public Dialog createMultiSetDialog(final String name, final String ip, final String api, ArrayList<String> checkouts, final boolean isIsmaster, final String groupnametext) {
        dialogisready = false;
        isMasterActive = isIsmaster;

        final Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProgressDialog3);
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.groupsetup_dialog_layout, null);
        builder.setView(view);

        // Static flag on MultiDialogAdapter, reset for every new dialog.
        MultiDialogAdapter.diableCheck = false;

        multimode = "0";

        final EditText groupnamedialog = view.findViewById(R.id.groupnametext);
        groupnamedialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hides the finish button while the field is empty and removes a lone leading
                // space. It sends one delete key once the text passes 50 bytes. getBytes uses
                // UTF-8 on Android, so two-byte letters count double: 25 "ä" make 50 bytes and
                // stay, while a 26th makes 52 and is deleted.
                if (editable != null && editable.length() > 0) {
                    String buffer = editable.toString();
                    // finishbtn is assigned only after show, and the setText below can fire this
                    // watcher earlier, so it is checked for null first.
                    if (finishbtn != null) {
                        finishbtn.setVisibility(View.VISIBLE);
                    }
                    if (buffer.equals(" ") && groupnamedialog.getText().toString().length() == 1) {
                        if (finishbtn != null) {
                            finishbtn.setVisibility(View.GONE);
                        }
                        groupnamedialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }
                    if (buffer.getBytes().length > 50) {
                        groupnamedialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }
                } else {
                    if (finishbtn != null) {
                        finishbtn.setVisibility(View.GONE);
                    }
                }

            }
        });

        groupnamedialog.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionID == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(groupnamedialog.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // The name is prefilled only when the device already sends and its stored name is not
        // "unknown".
        if (groupnametext != null && !groupnametext.equals("")) {
            if (isIsmaster && !groupnametext.equals("unknown")) {
                groupnamedialog.setText(groupnametext);
            }
        }

        final TextView addArecevr = view.findViewById(R.id.addareceiver);
        addArecevr.setVisibility(View.GONE);

        TextView deviceNameLabel = view.findViewById(R.id.groupnamelabel);
        TextView receiverNameLabel = view.findViewById(R.id.receiverlabel);
        TextView masternamelabel = view.findViewById(R.id.mastername);
        TextView masterlabel = view.findViewById(R.id.masterlabel);
        TextView grouptextrule = view.findViewById(R.id.groupnamerule);

        final RelativeLayout layouttodisable = view.findViewById(R.id.layouttodisable);

        final ToggleButton senderEdbtn = view.findViewById(R.id.senderEDbtn);

        // The delete toggle is shown only for a device that already sends.
        if (isIsmaster) {
            senderEdbtn.setVisibility(View.VISIBLE);
            senderEdbtn.setText(getResources().getString(R.string.delete_group));
        } else {
            if (dialogadapter != null) {
                dialogadapter.notifyDataSetChanged();
            }
            senderEdbtn.setVisibility(View.INVISIBLE);
        }

        if (dialogadapter != null) {
            dialogadapter.notifyDataSetChanged();
        }

        senderEdbtn.setTextOff(getResources().getString(R.string.delete_group));
        senderEdbtn.setTextOn(getResources().getString(R.string.delete_group));

        senderEdbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When checked, the toggle disables every child of layouttodisable and calls
                // setDelete(1) on the adapter. When unchecked, it enables them again and calls
                // setDelete(2).
                if (senderEdbtn.isChecked()) {
                    for (int i = 0; i < layouttodisable.getChildCount(); i++) {
                        View child = layouttodisable.getChildAt(i);
                        child.setEnabled(false);
                    }

                    if (dialogadapter != null) {
                        dialogadapter.setDelete(1);
                    }

                } else {
                    for (int i = 0; i < layouttodisable.getChildCount(); i++) {
                        View child = layouttodisable.getChildAt(i);
                        child.setEnabled(true);
                    }
                    if (dialogadapter != null) {
                        dialogadapter.setDelete(2);
                    }
                }
            }
        });

        final RecyclerView dialogList = view.findViewById(R.id.receiverdialoglist);

        masternamelabel.setText(name);

        dialogadapter = new MultiDialogAdapter(MainActivity.this, dialogreceiverlist, checkouts);

        dialogadapter.setReceiverCheckListener(this);

        dialogList.setAdapter(dialogadapter);

        dialogList.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false));

        // post runs the scroll after layout, once the list holds its items.
        dialogList.post(new Runnable() {
            @Override
            public void run() {
                dialogList.smoothScrollToPosition(dialogadapter.getItemCount());
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.finishbutton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Empty or all-space names become "UNKNOWN". For example, "Kitchen  " becomes
                // "Kitchen", and "   " is stripped to "" and then replaced.
                String groupname = "UNKNOWN";

                if (!groupnamedialog.getText().toString().equals("")) {
                    groupname = groupnamedialog.getText().toString();

                    // strip trailing spaces
                    while (groupname.endsWith(" ")) {
                        groupname = groupname.substring(0, groupname.length() - 1);
                    }
                }

                {
                    if (groupname.equals("")) {
                        groupname = "UNKNOWN";
                    }
                }

                Log.d("ENABLING...", name);


                // Unchecked receivers get their name replaced by "null" in dialogreceiverlist,
                // while the IP and api lists keep their entries at the same index.
                for (int k = 0; k < checkboxlist.size(); k++) {
                    if (checkboxlist.get(k).equals("unchecked")) {
                        dialogreceiverlist.set(k, "null");
                    }
                }
                // Delete path: the sender is disabled with mode "-1", and Enable_Disable_Sender
                // then unlinks the receivers marked in groupdeletereceivers.
                if (senderEdbtn.isChecked()) {
                    dialogInterface.dismiss();
                    deleteGroupChecked = true;
                    if (progressDialog != null) {
                        progressDialog.setMessage(getResources().getString(R.string.deleting_group));
                        progressDialog.show();
                    } else {
                        progressDialog = new ProgressDialog(MainActivity.this, R.style.ProgressDialog);
                        progressDialog.setMessage(getResources().getString(R.string.deleting_group));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                    }
                    Log.d("GROUPNAME", groupname);
                    new Enable_Disable_Sender().execute(ip, api, "songcast/sender.action", "disable", "-1", "DISABLE", groupname);

                } else {
                    deleteGroupChecked = false;
                    if (!isIsmaster) {
                        // Creating a group needs at least one receiver marked "checked". Otherwise
                        // only a toast is shown and nothing is sent.
                        if (!checkboxlist.contains("checked")) {
                            //no changes
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.nochangedsaved), Toast.LENGTH_LONG).show();
                        } else {
                            dialogInterface.dismiss();
                            progressDialog = new ProgressDialog(MainActivity.this, R.style.ProgressDialog);
                            progressDialog.setMessage(getResources().getString(R.string.creatinggroup));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            new Enable_Disable_Sender().execute(ip, api, "songcast/sender.action", "enable", multimode, "ENABLE", groupname);
                        }
                    } else {
                        dialogInterface.dismiss();

                        // For an existing group, only a changed name is sent, through
                        // SetGroupName. An unchanged name just rescans, since checkbox changes
                        // were already sent by onReceiverChecked.
                        if (!groupname.equals(groupnametext)) {
                            progressDialog = new ProgressDialog(MainActivity.this, R.style.ProgressDialog);
                            progressDialog.setMessage(getResources().getString(R.string.savingchanges));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            new SetGroupName().execute(ip, api, "songcast/sender.action", groupname);

                        } else {
                            search();
                        }
                    }

                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        dialogisready = true;

        dialog = builder.create();

        dialog.show();

        // AlertDialog creates its buttons during show, so getButton is called after it. The finish
        // button starts hidden when the field is empty or a single space.
        finishbtn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        String finishbutext = groupnamedialog.getText().toString();
        if (finishbutext.equals("") || finishbutext.equals(" ")) {
            finishbtn.setVisibility(View.GONE);
        }

        if (!isIsmaster) {
            if (!checkboxlist.contains("checked")) {
                addArecevr.setVisibility(View.VISIBLE);
            }
        }

        // Without any receiver candidate, a device that does not send gets only the "no receiver"
        // text, and the name field, labels and finish button are hidden.
        if (!isIsmaster) {
            if (dialogreceiverlist.size() == 0) {

                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                receiverNameLabel.setText(getResources().getString(R.string.noreceiver));
                groupnamedialog.setVisibility(View.GONE);
                deviceNameLabel.setVisibility(View.GONE);
                masterlabel.setVisibility(View.GONE);
                masternamelabel.setVisibility(View.GONE);
                addArecevr.setVisibility(View.GONE);
                grouptextrule.setVisibility(View.GONE);
            }
        }

        return dialog;
    }

    @Override
    public void onSettingClick(int position, View view) {

        // For the multisetimage view, it rebuilds dialogreceiverlist, checkboxlist, receiverIpList
        // and receiverApilist with the same filter as the long-press handlers. It leaves
        // groupdeletereceivers unchanged and opens no dialog.
        if (view.getId() == R.id.multisetimage) {
            dialogreceiverlist.clear();
            checkboxlist.clear();
            receiverIpList.clear();
            receiverApilist.clear();

            uuidOfSender = uuidlist.get(position);

            ArrayList<String> savecheckeddevices = new ArrayList<>();

            String tempsenderuuid = uuidlist.get(position);
            String tempsenderdev = deviceNameList.get(position);

            String mastername = IPList.get(position);

            String tempsenderapi = apiList.get(position);

            boolean ismaster = false;

            if (statusList.get(position).equals("true")) {
                ismaster = true;
            } else {
                ismaster = false;
            }

            for (int m = 0; m < deviceNameList.size(); m++) {
                if (Integer.valueOf(apiList.get(m).substring(1)) >= Integer.valueOf(18)) {
                    if (deviceNameList.get(m).equals(tempsenderdev)) {

                    } else {
                        if ((statusList.get(m).equals("false") && stateList.get(m).equals("0")) || tempsenderuuid.equals(senderuuidList.get(m)) || senderuuidList.get(m).equals("unknown")) {
                            if (tempsenderuuid.equals(senderuuidList.get(m))) {
                                savecheckeddevices.add("checkit");
                            } else {
                                savecheckeddevices.add("uncheckit");
                            }
                            receiverIpList.add(IPList.get(m));
                            dialogreceiverlist.add(deviceNameList.get(m));
                            receiverApilist.add(apiList.get(m));
                        }
                    }
                }
            }

            for (int t = 0; t < dialogreceiverlist.size(); t++) {
                checkboxlist.add("unchecked");
            }
        }

    }

    @Override
    public void onReceiverChecked(int position, View compoundButton, boolean ischecked) {

        // position indexes the dialog lists. groupdeletereceivers always follows the box.
        // checkboxlist changes only once MultiDialogAdapter.dialogisready is set, which keeps the
        // adapter's initial binding out of it. For a device that already sends, the change is sent
        // at once with index "1000". That index reaches the refresh in Link_unLink_Rec only if
        // receiverApilist holds 1001 entries.
        if (ischecked == true) {
            Log.e("Onreceiverchecked", "Called " + position);
            groupdeletereceivers.set(position, "checked");
            if (MultiDialogAdapter.dialogisready) {
                Log.d("Receiver is", "Checked");
                checkboxlist.set(position, "checked");
                if (isMasterActive) {
                    new Link_unLink_Rec().execute(receiverIpList.get(position), receiverApilist.get(position), "songcast/receiver.action", "link", uuidOfSender, "1000");
                }
            }
        } else {
            Log.e("Onreceiver uncheck", "Called " + position);
            groupdeletereceivers.set(position, "unchecked");
            if (MultiDialogAdapter.dialogisready) {
                Log.d("Receiver is", "unchecked");
                checkboxlist.set(position, "unchecked");
                if (isMasterActive) {
                    new Link_unLink_Rec().execute(receiverIpList.get(position), receiverApilist.get(position), "songcast/receiver.action", "unlink", uuidOfSender, "1000");
                }
            }
        }

    }

    /**
     * Final stage of the status chain, called once the receiver result for lastindex arrives, or
     * directly when no api 18+ row exists. If any row is grouped, it first starts getVolume, which
     * finishes the list later. Otherwise it drops rows whose sender or receiver query timed out,
     * binds both adapters and closes searchDialog.
     */
    public void generateGarveZaList() {

        //DEVICES LIST GENERATING
        volumeLastIndex = -1;

        Log.d("GENERATING", "GARVEZA LIST");

        // GET VOLUME RIGHT VALUES

        if (stateList.lastIndexOf("1") > stateList.lastIndexOf("2")) {
            volumeLastIndex = stateList.lastIndexOf("1");
        } else {
            volumeLastIndex = stateList.lastIndexOf("2");
        }

        // With a grouped row and a sender that is on, volume is read first for each api 18+ row
        // that sends or has state "1" or "2". getVolume's result for volumeLastIndex then does the
        // same removal and binding 300 ms later.
        if (volumeLastIndex != -1 && statusList.contains("true")) {
            Log.d("GET VOLUME", "STARTED");
            for (int v = 0; v < statusList.size(); v++) {
                if (Integer.valueOf(apiList.get(v).substring(1)) >= Integer.valueOf(18)) {
                    if (statusList.get(v).equals("true") || stateList.get(v).equals("1") || stateList.get(v).equals("2")) {
                        new getVolume().execute(IPList.get(v), apiList.get(v), Integer.toString(v));
                    }
                }
            }
        } else {
            // Removal trace: statusList ["true","sockettimeout","sockettimeout","false"]. At rem 1
            // the entry is removed with its row, the loop removes the next timeout too, leaving
            // ["true","false"], and stops at "false". Then rem 1 equals size - 1, so the adapters
            // are built and the loop ends. statusList is removed by hand because
            // removeItemfromView leaves it alone.
            for (int rem = 0; rem < statusList.size(); rem++) {
                if (statusList.get(rem).equals("sockettimeout")) {
                    statusList.remove(rem);

                    removeItemfromView(rem);

                    while (rem < statusList.size()) {
                        if (statusList.get(rem).equals("sockettimeout")) {
                            statusList.remove(rem);
                            removeItemfromView(rem);
                        } else {
                            break;
                        }
                    }

                } else {

                    // A receiver-side timeout in stateList removes the row the same way, checking
                    // the same index again after each removal.
                    if (stateList.get(rem).equals("sockettimeout")) {
                        statusList.remove(rem);
                        removeItemfromView(rem);

                        while (rem < stateList.size()) {
                            if (stateList.get(rem).equals("sockettimeout")) {
                                statusList.remove(rem);
                                removeItemfromView(rem);
                            } else {
                                break;
                            }
                        }
                    }

                }

                // The adapters are built as soon as the index reaches the last remaining row, or
                // passes the end after removals, and the loop then ends. With an empty statusList
                // the loop does not run at all.
                if (rem == (statusList.size() - 1) || rem == statusList.size() || rem > statusList.size()) {

                    // ExpandableAdapter is given the static lists plus signalstrength and is bound
                    // to expandableListView. DeviceListAdapter is built with the same lists and
                    // its listeners, and the RecyclerView gets a vertical layout manager.
                    exadapter = null;
                    exadapter = new ExpandableAdapter(MainActivity.this, apiList, deviceNameList, stateList, statusList, uuidlist, senderuuidList, volumevaluelist, IPList, groupnameList, signalstrength);

                    expandableListView.setAdapter(exadapter);
                    exadapter.setInfoClickListener(MainActivity.this, MainActivity.this);
                    exadapter.setVolumeChangeListner(MainActivity.this);
                    exadapter.setclicklistner(MainActivity.this, MainActivity.this);

                    refreshpressed = false;

                    newAdapter = new DeviceListAdapter(MainActivity.this, MainActivity.this, apiList, deviceNameList, senderuuidList, stateList, statusList, uuidlist, volumevaluelist, IPList, groupnameList, hideshowlist, MainActivity.this);

                    newAdapter.setclicklistner(MainActivity.this, MainActivity.this, MainActivity.this, MainActivity.this);

                    newAdapter.setGroupClickListener(MainActivity.this, MainActivity.this);
                    newAdapter.setMasterLongclickListener(MainActivity.this);
                    newAdapter.setVolumeChangeListner(MainActivity.this);

                    LinearLayoutManager lm = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false);
                    airlinonewlist.setLayoutManager(lm);

                    airlinonewlist.setNestedScrollingEnabled(false);

                    searchDialog.dismiss();
                    break;
                }
            }
        }
    }

    /**
     * Found in onCreate. The group click and long-press listeners set there work on it, and
     * generateGarveZaList and getVolume set its adapter.
     */
    ExpandableListView expandableListView;

    /**
     * Drops all discovered rows and the multiroom state, clears DeviceListAdapter and shows the
     * "none found" text, since deviceNameList is empty after the clear.
     */
    public void StopScan() {

        if (getstatusHandler != null) {
            getstatusHandler.removeCallbacks(getstatusrunnable);
        }

        searchDialog.dismiss();
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
        }

        if (deviceNameList != null) {
            deviceNameList.clear();
        }
        if (IPList != null) {
            IPList.clear();
        }
        if (apiList != null) {
            apiList.clear();
        }
        if (modelList != null) {
            modelList.clear();
        }

        stateList.clear();
        statusList.clear();
        uuidlist.clear();
        senderuuidList.clear();
        volumevaluelist.clear();

        lastindex = -1;
        looppos = -1;

        if (newAdapter != null) {
            newAdapter.clearAdapter();
            newAdapter.notifyDataSetChanged();
        }

        if (deviceNameList.isEmpty()) {
            noailinofountext.setVisibility(View.VISIBLE);
        } else {
            noailinofountext.setVisibility(View.GONE);
        }

    }


    /**
     * Starts a full rescan. It clears every row list and both adapters, shows searchDialog,
     * browses with RxDnssd for 1 s, and then either runs the status chain or, on API 26 and up
     * with nothing found, a second NSD pass of 2 s. The chain runs Status_State "sender" for each
     * api 18+ row, then Status_State "receiver" for each such row once the sender result for
     * lastindex arrives, then generateGarveZaList once the receiver result for lastindex arrives.
     */
    public void search() {

        refreshpressed = true;
        // SSID of the current network, read at the start of the scan.
        currentNetwork = getCurrentSSID(MainActivity.this);

        if (deviceNameList != null) {
            deviceNameList.clear();
        }
        if (IPList != null) {
            IPList.clear();
        }
        if (apiList != null) {
            apiList.clear();
        }
        if (modelList != null) {
            modelList.clear();
        }

        if (networkinfoString != null) {
            networkinfoString.clear();
        }

        stateList.clear();
        statusList.clear();
        uuidlist.clear();
        groupnameList.clear();
        hideshowlist.clear();
        senderuuidList.clear();
        volumevaluelist.clear();

        errordevs.clear();

        signalstrength.clear();

        // The adapters are cleared at once so stale rows vanish while the scan runs.
        if (newAdapter != null) {
            newAdapter.clearAdapter();
            newAdapter.notifyDataSetChanged();
        }

        if (exadapter != null) {
            exadapter.clearAdapter();
        }

        // Stage markers are reset so results from an earlier chain cannot match the new lists by
        // chance.
        lastindex = -1;
        looppos = -1;

        searchDialog = new ProgressDialog(MainActivity.this, R.style.ProgressDialog);
        searchDialog.setMessage(getResources().getString(R.string.scandevice));
        searchDialog.setCancelable(false);

        noailinofountext.setVisibility(View.GONE);

        // A dialog shown on a finishing activity has no valid window, so it is skipped then.
        if (!isFinishing()) {
            Log.d("STARTSEARCH", "SHOWN");
            searchDialog.show();
        }

        // The extra thread only sets up the subscription. Found services still arrive on the main
        // thread through observeOn.
        Thread startSearchThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Log.i("FIRST DISCOVERY", "STARTED");

                startDiscovery();
            }
        });
        startSearchThread.start();

        // The Handler is bound to the looper of the calling thread, the main thread for the
        // callers here, so the timer runs on the UI thread.
        searchHandler = new Handler();

        searchRunnable = new Runnable() {
            @Override
            public void run() {

                MainActivity.this.stopDiscovery();

                // lastindex becomes the highest api 18+ index. With apis ["a16","a18","a19","a12"]
                // it ends at 2, so the result for row 2 moves the chain on.
                if (deviceNameList.size() > 0) {
                    refreshpressed = false;
                    for (int rev = 0; rev < apiList.size(); rev++) {
                        if (Integer.valueOf(apiList.get(rev).substring(1)) >= Integer.valueOf(18)) {
                            lastindex = rev;
                        }
                    }

                    Log.d("STATE HANDLER", "STARTED");

                    for (int state = 0; state < deviceNameList.size(); state++) {

                        int tempApi = Integer.valueOf(apiList.get(state).substring(1));

                        if (lastindex != -1) {
                            if (tempApi >= Integer.valueOf(18)) {
                                Log.e("IP", IPList.get(state));
                                // The row at this fixed address gets no sender query. It is set
                                // free and generateGarveZaList is called right away. Rows below
                                // api 18 get no query either.
                                if (IPList.get(state).equals("/192.168.2.1")) {

                                    stateList.set(state, "0");
                                    statusList.set(state, "false");

                                    generateGarveZaList();

                                } else {

                                    searchDialog.setMessage(getResources().getString(R.string.senderstatuscheck));

                                    new Status_State().execute(IPList.get(state), apiList.get(state), "songcast/sender.action", "sender", Integer.toString(state));
                                }
                            }
                        } else {
                            // Without any api 18+ row, generateGarveZaList is called once per row,
                            // with nothing to query.
                            Log.d("List not contains", "v18 devices");
                            generateGarveZaList();
                        }
                    }
                } else {
                    // Only on API 26 and up does an empty RxDnssd result start an NSD pass,
                    // checked after two more seconds with the same chain, but with its own fixed
                    // address.
                    if (Build.VERSION.SDK_INT >= 26) {
                        Log.e("SECOND DISCOVERY", "STARTED");
                        startDiscoveryNSd();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                stopNsd();

                                if (deviceNameList.size() > 0) {
                                    refreshpressed = false;
                                    for (int rev = 0; rev < apiList.size(); rev++) {
                                        if (Integer.valueOf(apiList.get(rev).substring(1)) >= Integer.valueOf(18)) {
                                            lastindex = rev;
                                        }
                                    }

                                    Log.d("STATE HANDLER", "STARTED");

                                    for (int state = 0; state < deviceNameList.size(); state++) {

                                        int tempApi = Integer.valueOf(apiList.get(state).substring(1));

                                        if (lastindex != -1) {
                                            if (tempApi >= Integer.valueOf(18)) {
                                                if (IPList.get(state).equals("/192.168.1.2")) {

                                                    stateList.set(state, "0");
                                                    statusList.set(state, "false");

                                                    generateGarveZaList();

                                                } else {

                                                    searchDialog.setMessage(getResources().getString(R.string.senderstatuscheck));

                                                    new Status_State().execute(IPList.get(state), apiList.get(state), "songcast/sender.action", "sender", Integer.toString(state));
                                                }
                                            }
                                        } else {
                                            Log.d("List not contains", "v18 devices");
                                            generateGarveZaList();
                                        }
                                    }
                                } else {
                                    // Still nothing found, so the scan ends with the "none found"
                                    // text.
                                    Log.e("WIFI", "TURNED");
                                    searchDialog.dismiss();
                                    refreshpressed = false;


                                    if (progressDialog != null && !isFinishing()) {
                                        progressDialog.dismiss();
                                    }

                                    if (deviceNameList.isEmpty()) {
                                        noailinofountext.setVisibility(View.VISIBLE);
                                    } else {
                                        noailinofountext.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }, 2000);
                    } else {
                        // Below API 26, an empty result ends the scan at once.
                        refreshpressed = false;
                        searchDialog.dismiss();
                        if (progressDialog != null && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                        if (deviceNameList.isEmpty()) {
                            noailinofountext.setVisibility(View.VISIBLE);
                        } else {
                            noailinofountext.setVisibility(View.GONE);
                        }
                    }
                }

            }
        };

        // RxDnssd gets one second to collect services before the runnable stops it.
        searchHandler.postDelayed(searchRunnable, 1000);

    }

    /**
     * Two-step multiroom hint. Back returns to step one, and continue moves to step two. Continue
     * on step two dismisses the multiinfodialog field and saves "shown", so a caller must store
     * the returned dialog in that field.
     */
    public Dialog MultiInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.ProgressDialog3);

        builder.setTitle("Multiroom Option");
        builder.setCancelable(false);
        final View view = getLayoutInflater().inflate(R.layout.multiinfodialog, null);
        builder.setView(view);

        final TextView text1 = view.findViewById(R.id.multiinfotext1);
        text1.setText(getResources().getString(R.string.multistep1));
        final ImageView imageView = view.findViewById(R.id.multiinfoimg);
        imageView.setImageResource(R.drawable.multistep1);
        final Button back = view.findViewById(R.id.multiinfobackbtn);
        back.setVisibility(View.GONE);
        final Button continuebtn = view.findViewById(R.id.multiinfocontinuebtn);
        continuebtn.setText(getResources().getString(R.string.continuebtn));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Back
                text1.setText(getResources().getString(R.string.multistep1));
                back.setVisibility(View.GONE);
                continuebtn.setText(getResources().getString(R.string.continuebtn));
                imageView.setImageResource(R.drawable.multistep1);
            }
        });

        continuebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (back.getVisibility() == View.VISIBLE) {
                    multiinfodialog.dismiss();
                    saveMultidialoghistory("shown");
                } else {
                    //continue
                    text1.setText(getResources().getString(R.string.multistep2));
                    imageView.setImageResource(R.drawable.multistep2);
                    back.setVisibility(View.VISIBLE);
                    back.setText(getResources().getString(R.string.backbtn));
                    continuebtn.setText(getResources().getString(R.string.gotit));
                }

            }
        });

        return builder.create();
    }

    /**
     * Stores under "MULTIINFO" in PREF_MULTI_INFO whether the multiroom hint was seen.
     */
    public void saveMultidialoghistory(String status) {
        SharedPreferences preferences = this.getSharedPreferences("PREF_MULTI_INFO", MODE_PRIVATE);
        SharedPreferences.Editor saveList = preferences.edit();
        saveList.putString("MULTIINFO", status);
        saveList.apply();
    }


    /**
     * Removes one row from every row list except statusList, which the callers remove themselves
     * beforehand. signalstrength and networkinfoString can be shorter than the other lists, so
     * they are trimmed only when they have that index.
     */
    public void removeItemfromView(int position) {
        Log.d("REMOVED POS", "" + position);
        multicastlist.remove(position);
        stateList.remove(position);
        senderuuidList.remove(position);
        uuidlist.remove(position);
        volumevaluelist.remove(position);
        groupnameList.remove(position);
        IPList.remove(position);
        apiList.remove(position);
        deviceNameList.remove(position);
        modelList.remove(position);
        hideshowlist.remove(position);
        if (position < signalstrength.size()) {
            signalstrength.remove(position);
        }
        if (position < networkinfoString.size()) {
            networkinfoString.remove(position);
        }

    }

    @Override
    public void refreshFromAdapter() {

        // Unlike the refresh menu item, this rescans without checking refreshpressed and without
        // calling stopDiscovery first.
        refreshcounter = 0;
        mode = null;

        if (wifiManager.isWifiEnabled() && isConnected(MainActivity.this)) {

            if (refreshhandler != null) {
                refreshhandler.removeCallbacks(refreshrunnable);
            }

            if (getstatusHandler != null) {
                getstatusHandler.removeCallbacks(getstatusrunnable);
            }

            search();

        } else {
            startActivity(new Intent(MainActivity.this, NoWifiActivity.class));
        }

    }

    /**
     * Opens Settings for a slave. It reads device info for the given host, stores it and sets
     * onslavesettingclicked so the return to this screen does not rescan. A null reply only shows
     * a toast.
     */
    class SlaveDeviceinfo extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown only while the activity is alive and the shared dialog exists, since onStop
            // may have cleared it.
            if (!isFinishing() && progressDialog != null) {
                progressDialog.show();
                Log.d("DEVINFO ", "SHOWN");
            }


        }

        @Override
        protected String doInBackground(String... params) {
            return getDeviceInfo(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            try {
                if (s != null) {

                    JSONObject info = new JSONObject(s);
                    mDeviceName = info.getString("devicename");
                    mFirmware = info.getString("firmware");
                    mHardware = info.getString("hardware");

                    saveDeviceInfo();

                    Log.d("MODE IS", "STATION");
                    onslavesettingclicked = true;
                    Intent intent = new Intent(MainActivity.this, Settings.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.actionnotperformedtry), Toast.LENGTH_LONG).show();
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Second step after GetMode. It reads device info for mHost, saves six titles and the device
     * fields, and then picks the next screen from mode: "AP" shows the action dialog, "station"
     * opens RadioMainPage, and null is handled below.
     */
    class Deviceinfo extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!isFinishing() && progressDialog != null) {
                Log.d("DEVINFO ", "SHOWN");
            }


        }

        @Override
        protected String doInBackground(String... params) {
            return getDeviceInfo(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (s != null) {

                    JSONObject info = new JSONObject(s);
                    mDeviceName = info.getString("devicename");
                    mFirmware = info.getString("firmware");
                    mHardware = info.getString("hardware");

                    // 6 matches the two titles set by the click handler plus the four GetMode
                    // appended.
                    saveDynamicsize(6);
                    saveDynamicTitleList();
                    saveDeviceInfo();


                    if (mode != null && mode.equals("AP")) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        saveCurrentNetwork(getCurrentSSID(MainActivity.this));

                        Dialog actionD = createActionDialog();
                        actionD.show();
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if (mode != null && mode.equals("station")) {
                            Log.d("MODE IS", "STATION");
                            // The saved UPnP list is cleared so the radio page starts without an
                            // old list.
                            SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences("PREF_UPNPLIST_SAVED", MODE_PRIVATE);
                            sharedPreferences.edit().clear().apply();

                            Intent intent = new Intent(MainActivity.this, RadioMainPage.class);
                            startActivity(intent);
                        }

                        if (mode == null) {

                            // With no mode known, the device at this fixed address is treated as
                            // being in AP mode. Any other host gets the "cannot connect" toast.
                            if (mHost.equals("/192.168.1.2")) {
                                mode = "AP";

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                saveCurrentNetwork(getCurrentSSID(MainActivity.this));

                                Dialog actionD = createActionDialog();
                                actionD.show();

                            } else {
                                Log.d("MODE IS", "NULL Dev info 1");
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.cannotconnect), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                } else {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    Log.d("MODE IS", "NULL Dev info 2");
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.cannotconnect), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * First step of opening a device. It shows progressDialog, creating it again if onStop cleared
     * it, and reads the mode in the background. On success it appends four titles and starts
     * Deviceinfo. On null it shows a toast.
     */
    class GetMode extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!MainActivity.this.isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.setMessage(getResources().getString(R.string.Loading));
                    progressDialog.show();
                    Log.d("MODE", "SHOWN");
                } else {
                    progressDialog = new ProgressDialog(MainActivity.this, R.style.ProgressDialog);
                    progressDialog.setMessage(getResources().getString(R.string.Loading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    Log.d("MODE", "SHOWN");
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return getMode();
        }

        @Override
        protected void onPostExecute(String stringMode) {
            super.onPostExecute(stringMode);
            if (stringMode != null) {
                mode = stringMode;
                Log.d("MODE IN CLASS", mode);
                // i runs from 2 to 5, so "1", "2", "3" and "4" are appended after the two fixed
                // titles.
                for (int i = 2; i < 6; i++) {
                    dynamicTitlelist.add(Integer.toString(i - 1));
                }
                new Deviceinfo().execute(mHost);

            } else {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Log.d("MODE IN CLASS", "NULL");
                Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.cannotconnect), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Reads network.action for a newly found row and appends the raw reply to networkinfoString
     * and a signal value to signalstrength, in the order the tasks finish.
     */
    public class GetNetworkInfo extends AsyncTask<String, String, String> {

        /**
         * This field hides the activity's progressDialog inside this class.
         */
        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this, R.style.ProgressDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Null arguments or an api below 18 skip the request and return null, and
            // onPostExecute then records "null" and 1000.
            if (params[0] != null && params[1] != null) {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                if (Integer.valueOf((params[1]).substring(1)) >= 18) {
                    return getNetworkinfo(params[0], params[1]);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // A "{}" reply counts as no reply. A wlan reply adds stationinfo.signal if
                // present, otherwise 1000, and a wired reply adds 161. A reply with neither key
                // still adds its text to networkinfoString but no signal value, and the two lists
                // then differ in length.
                if (s != null && !s.equals("{}")) {

                    networkinfoString.add(s);

                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("wlan")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("wlan");
                        if (jsonObject1.has("stationinfo")) {
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("stationinfo");
                            int signal = jsonObject2.getInt("signal");
                            signalstrength.add(signal);
                        } else {
                            Log.d("SIGNAL IS", "null");
                            signalstrength.add(1000);
                        }
                    } else {
                        if (jsonObject.has("eth")) {
                            Log.d("SIGNAL IS", "null");
                            signalstrength.add(161);
                        }
                    }
                } else {
                    networkinfoString.add("null");
                    Log.d("SIGNAL IS", "null" + "");
                    signalstrength.add(1000);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * strings[0] is the list id as text, parsed to int. The id also serves as the title when the
     * reply has no usable description.
     */
    class GetList extends AsyncTask<String, String, String> {
        int idpassed = 0;

        @Override
        protected String doInBackground(String... strings) {
            int id = Integer.parseInt(strings[0]);
            idpassed = id;
            return getList(id);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s != null) {
                    JSONObject js = new JSONObject(s);

                    if (js.has("stationlist")) {
                        // A description that is missing or empty falls back to the id, so id 3
                        // adds the title "3".
                        sendSize++;
                        if (js.has("description")) {
                            if (!js.getString("description").equals("")) {
                                dynamicTitlelist.add(js.getString("description"));
                            } else {

                                dynamicTitlelist.add(String.valueOf(idpassed));
                            }
                        } else {


                            dynamicTitlelist.add(String.valueOf(idpassed));
                        }

                    } else {

                        dynamicTitlelist.add(String.valueOf(idpassed));
                    }

                } else {

                    dynamicTitlelist.add(String.valueOf(idpassed));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the volume through methods.setVolConfig with ip, api and level, and ignores the reply.
     */
    private class setVolume extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return methods.setVolConfig(strings[0], strings[1], strings[2]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }


    /**
     * Reads one row's volume. strings[2] is the row index, and the result is written into
     * volumevaluelist at that index.
     */
    private class getVolume extends AsyncTask<String, String, String> {
        int currentpos = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            currentpos = Integer.parseInt(strings[2]);
            return methods.getVoulumeConfig(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    if (!s.equals("sockettimeout")) {
                        JSONObject volumeObject = new JSONObject(s);
                        if (volumeObject.has("volume")) {
                            int pos = volumeObject.getInt("volume");
                            Log.d("VOLUME ADDED", pos + " at" + currentpos);

                            // The size check skips the write if the row is gone by the time the
                            // result arrives.
                            if (currentpos < volumevaluelist.size()) {
                                volumevaluelist.set(currentpos, Integer.toString(pos));
                            }
                        }
                    } else {
                        // A "sockettimeout" reply stores volume "0".
                        if (currentpos < volumevaluelist.size()) {
                            volumevaluelist.set(currentpos, "0");
                        }
                    }
                    Log.d("Current pos", "" + currentpos);
                    Log.d("Volume last index", "" + volumeLastIndex);
                    // The list is finished on the result for volumeLastIndex, or on any result
                    // when it is -1. Results for other rows only store their volume.
                    if (currentpos == volumeLastIndex || volumeLastIndex == -1) {
                        if (progressDialog != null && !isFinishing()) {
                            Log.d("VOLME DIALOG", "DISMISSED");
                            progressDialog.dismiss();
                        }

                        if (deviceNameList.isEmpty()) {
                            noailinofountext.setVisibility(View.VISIBLE);
                        } else {
                            noailinofountext.setVisibility(View.GONE);
                        }

                        // The removal and binding run 300 ms later on the main thread.
                        Handler lasthandler = new Handler();
                        lasthandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Same removal pass as in generateGarveZaList: statusList first,
                                // then the other lists, re-checking the same index after each
                                // removal.
                                for (int removed = 0; removed < statusList.size(); removed++) {
                                    Log.d("VALUE OF I", "" + removed);
                                    Log.d("SIZE OF STATUSLIST", "" + statusList.size());
                                    Log.d("Checked DEV", deviceNameList.get(removed));
                                    if (statusList.get(removed).equals("sockettimeout")) {
                                        Log.d("ITME BEFORE DELETED", statusList.get(removed));
                                        statusList.remove(removed);

                                        removeItemfromView(removed);

                                        while (removed < statusList.size()) {
                                            if (statusList.get(removed).equals("sockettimeout")) {
                                                statusList.remove(removed);
                                                removeItemfromView(removed);
                                            } else {
                                                break;
                                            }
                                        }

                                    } else {
                                        if (stateList.get(removed).equals("sockettimeout")) {
                                            statusList.remove(removed);
                                            removeItemfromView(removed);

                                            while (removed < stateList.size()) {
                                                if (stateList.get(removed).equals("sockettimeout")) {
                                                    statusList.remove(removed);
                                                    removeItemfromView(removed);
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (removed == (statusList.size() - 1) || removed == statusList.size() || removed > statusList.size()) {

                                        exadapter = null;
                                        exadapter = new ExpandableAdapter(MainActivity.this, apiList, deviceNameList, stateList, statusList, uuidlist, senderuuidList, volumevaluelist, IPList, groupnameList, signalstrength);

                                        expandableListView.setAdapter(exadapter);
                                        exadapter.setInfoClickListener(MainActivity.this, MainActivity.this);
                                        exadapter.setVolumeChangeListner(MainActivity.this);
                                        exadapter.setclicklistner(MainActivity.this, MainActivity.this);

                                        refreshpressed = false;
                                        newAdapter = new DeviceListAdapter(MainActivity.this, MainActivity.this, apiList, deviceNameList, senderuuidList, stateList, statusList, uuidlist, volumevaluelist, IPList, groupnameList, hideshowlist, MainActivity.this);

                                        newAdapter.setclicklistner(MainActivity.this, MainActivity.this, MainActivity.this, MainActivity.this);

                                        newAdapter.setGroupClickListener(MainActivity.this, MainActivity.this);
                                        newAdapter.setMasterLongclickListener(MainActivity.this);
                                        newAdapter.setVolumeChangeListner(MainActivity.this);

                                        LinearLayoutManager lm = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false);
                                        airlinonewlist.setLayoutManager(lm);
                                        airlinonewlist.setNestedScrollingEnabled(false);

                                        searchDialog.dismiss();

                                        break;
                                    }
                                }
                            }
                        }, 300);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Reads one row's multiroom status. strings are ip, api, action path, "sender" or "receiver",
     * and row index. Sender replies fill groupnameList, statusList and uuidlist, while receiver
     * replies fill stateList and senderuuidList. The lastindex result of each type starts the next
     * stage.
     */
    private class Status_State extends AsyncTask<String, String, String> {

        int curretposState = -1, currentposStatus = -1;

        String devtype = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // The type decides which position field holds the index, so onPostExecute reads the
            // matching one.
            devtype = strings[3];
            if (devtype.equals("receiver")) {
                curretposState = Integer.parseInt(strings[4]);
            } else {
                currentposStatus = Integer.parseInt(strings[4]);
            }
            return methods.status_State(strings[0], strings[1], strings[2], strings[3]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                try {
                    if (devtype.equals("receiver")) {
                        if (!s.equals("sockettimeout")) {
                            JSONObject js = new JSONObject(s);
                            if (js.has("state")) {


                                String state = Integer.toString(js.getInt("state"));

                                // If the row was removed meanwhile, the result is discarded and no
                                // stage is started.
                                if (curretposState < stateList.size()) {
                                    stateList.set(curretposState, state);
                                } else {
                                    return;
                                }

                                // Without a "sender" key, the sender uuid is stored as "null".
                                if (js.has("sender")) {
                                    String senderuuid = js.getString("sender");
                                    senderuuidList.set(curretposState, senderuuid);
                                } else {
                                    senderuuidList.set(curretposState, "null");
                                }

                            }
                        } else {

                            // A timeout marks stateList with "sockettimeout", which later removes
                            // the row.
                            if (curretposState < stateList.size()) {
                                stateList.set(curretposState, "sockettimeout");
                                senderuuidList.set(curretposState, "null");
                            } else {
                                return;
                            }
                        }


                        // Stage two ends on the lastindex row's result, whatever order the others
                        // arrive in, and generateGarveZaList then finishes the list.
                        if (curretposState == lastindex) {
                            searchDialog.setMessage(getResources().getString(R.string.finishing));
                            Log.d("STATE GETTING", "FINISHED");
                            generateGarveZaList();
                        }

                    } else{
                        String groupname = null;

                        if (!s.equals("sockettimeout")) {
                            JSONObject js = new JSONObject(s);

                            if (js.has("groupname")) {
                                groupname = js.getString("groupname");
                            }

                            if (groupname != null) {
                                if (currentposStatus < groupnameList.size()) {
                                    groupnameList.set(currentposStatus, groupname);
                                }
                            }

                            // "enabled" becomes "true" or "false" in statusList. Rows with "true"
                            // count as master in the click handlers.
                            if (js.has("enabled")) {
                                String status = Boolean.toString(js.getBoolean("enabled"));

                                if (statusList.size() > currentposStatus) {
                                    statusList.set(currentposStatus, status);
                                } else {
                                    return;
                                }

                            }
                            if (js.has("uuid")) {
                                String uuidgot = js.getString("uuid");
                                uuidlist.set(currentposStatus, uuidgot);
                            }

                        } else {
                            // On a timeout, statusList gets "sockettimeout" and groupnameList
                            // "null".
                            if (statusList.size() > currentposStatus) {
                                groupnameList.set(currentposStatus, "null");
                                statusList.set(currentposStatus, "sockettimeout");
                            } else
                                return;
                        }

                        Log.d("current pos", "" + currentposStatus);
                        Log.d("lastindex", "" + lastindex);

                        // Stage one ends on the lastindex row's sender result. Receiver queries
                        // then start for every api 18+ row, including the fixed-address row that
                        // got no sender query.
                        if (currentposStatus == lastindex) {


                            for (int i = 0; i < deviceNameList.size(); i++) {
                                if (Integer.valueOf(apiList.get(i).substring(1)) >= Integer.valueOf(18)) {
                                    searchDialog.setMessage(getResources().getString(R.string.receiverstatecheck));
                                    new Status_State().execute(IPList.get(i), apiList.get(i), "songcast/receiver.action", "receiver", Integer.toString(i));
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
     * Enables or disables a device's sender. strings are ip, api, action path, "enable" or
     * "disable", multiroom mode, a label and group name. The label is not sent. The reply's
     * "returncode" decides the follow-up: link, unlink or skip each dialog receiver, with the
     * receiver's index as the last argument, so the task for the last index triggers the final
     * rescan.
     */
    private class Enable_Disable_Sender extends AsyncTask<String, String, String> {

        String reqtype = null, action = null, iptest = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            reqtype = strings[3];
            action = strings[5];
            iptest = strings[0];
            return methods.senderEnable_Disable(strings[0], strings[1], strings[2], strings[3], strings[4], strings[6]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject js = new JSONObject(s);

                    String returncodevalue = js.getString("returncode");

                    // On a successful enable, checked receivers are linked to the new sender's
                    // "uuid" and the others get "donothing", so every index is still reported.
                    // Without any receivers the screen rescans at once.
                    if (reqtype.equals("enable")) {
                        int pos = -1;
                        if (returncodevalue.equals("success")) {

                            pos = IPList.indexOf(iptest);

                            if (pos != -1) {
                                String devName = deviceNameList.get(pos);

                                if (devName != null) {
                                    Toast.makeText(MainActivity.this, "Master: " + devName + " " + getResources().getString(R.string.enabled), Toast.LENGTH_SHORT).show();
                                }
                            }

                            Log.d("SENDER ENABLED", "SUCCESS");
                            String uuidneeded = js.getString("uuid");
                            if (uuidneeded != null) {
                                if (receiverIpList.size() != 0) {
                                    for (int i = 0; i < receiverIpList.size(); i++) {

                                        if (checkboxlist.get(i).equals("checked")) {
                                            Log.d("LinkING RECEIVER", dialogreceiverlist.get(i));
                                            new Link_unLink_Rec().execute(receiverIpList.get(i), receiverApilist.get(i), "songcast/receiver.action", "link", uuidneeded, Integer.toString(i));
                                        } else {
                                            Log.d("UNLinkING RECEIVER", dialogreceiverlist.get(i));

                                            new Link_unLink_Rec().execute(receiverIpList.get(i), receiverApilist.get(i), "songcast/receiver.action", "donothing", uuidneeded, Integer.toString(i));

                                        }
                                    }
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    search();
                                }
                            }

                        } else {
                            // On a failed enable, an "error" code shows a toast. A "reason" of
                            // "Already running" still links the checked receivers, using
                            // uuidOfSender in place of a new uuid.
                            if (uuidOfSender != null) {
                                if (returncodevalue.equals("error")) {
                                    Toast.makeText(MainActivity.this, getResources().getString(R.string.groupcreateerror), Toast.LENGTH_LONG).show();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }

                                if (js.has("reason")) {
                                    String reason = js.getString("reason");
                                    if (reason != null && reason.equals("Already running")) {
                                        if (receiverIpList.size() != 0) {
                                            for (int i = 0; i < receiverIpList.size(); i++) {

                                                if (checkboxlist.get(i).equals("checked")) {
                                                    Log.d("LinkING RECEIVER", dialogreceiverlist.get(i));
                                                    new Link_unLink_Rec().execute(receiverIpList.get(i), receiverApilist.get(i), "songcast/receiver.action", "link", uuidOfSender, Integer.toString(i));
                                                } else {
                                                    Log.d("UNLinkING RECEIVER", dialogreceiverlist.get(i));
                                                    new Link_unLink_Rec().execute(receiverIpList.get(i), receiverApilist.get(i), "songcast/receiver.action", "donothing", uuidOfSender, Integer.toString(i));
                                                }
                                            }
                                        } else {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }

                                            search();
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        // On a successful disable, receivers marked "checked" in
                        // groupdeletereceivers are unlinked and the others get "donothing".
                        if (returncodevalue.equals("success")) {
                            Log.d("SENDER DISABLED", "SUCCESS");
                            Log.d("REFRESHING", "LIST");

                            int pos = IPList.indexOf(iptest);

                            if (pos != -1) {
                                String devName = deviceNameList.get(pos);

                                if (devName != null) {
                                    Toast.makeText(MainActivity.this, "Master: " + devName + " " + getResources().getString(R.string.disabled), Toast.LENGTH_SHORT).show();
                                }
                            }

                            if (receiverIpList.size() != 0) {
                                for (int i = 0; i < receiverIpList.size(); i++) {

                                    if (groupdeletereceivers.get(i).equals("checked")) {
                                        Log.d("UNLinkING RECEIVER", dialogreceiverlist.get(i));
                                        new Link_unLink_Rec().execute(receiverIpList.get(i), receiverApilist.get(i), "songcast/receiver.action", "unlink", null, Integer.toString(i));
                                    } else {
                                        new Link_unLink_Rec().execute(receiverIpList.get(i), receiverApilist.get(i), "songcast/receiver.action", "donothing", null, Integer.toString(i));
                                    }
                                }
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                search();
                            }
                        } else {

                            if (returncodevalue.equals("error")) {
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.groupdeleteerror), Toast.LENGTH_LONG).show();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            // With any "reason" in a failed disable reply, the same unlink loop
                            // runs, so receivers are unlinked even when the sender reports it was
                            // already off.
                            if (js.has("reason")) {
                                String reason = js.getString("reason");
                                if (reason != null && reason.equals("Already DISABLED")) {
                                    Toast.makeText(MainActivity.this, "Sender already not running", Toast.LENGTH_LONG).show();
                                }

                                if (receiverIpList.size() != 0) {

                                    for (int i = 0; i < receiverIpList.size(); i++) {
                                        if (groupdeletereceivers.get(i).equals("checked")) {
                                            Log.d("UNLinkING RECEIVER", dialogreceiverlist.get(i));
                                            new Link_unLink_Rec().execute(receiverIpList.get(i), receiverApilist.get(i), "songcast/receiver.action", "unlink", null, Integer.toString(i));
                                        } else {
                                            new Link_unLink_Rec().execute(receiverIpList.get(i), receiverApilist.get(i), "songcast/receiver.action", "donothing", null, Integer.toString(i));
                                        }
                                    }
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    search();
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
     * Sends the new group name through methods.setGroupName. The screen rescans as soon as the
     * reply arrives, before parsing it, and the return code is only logged.
     */
    private class SetGroupName extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return methods.setGroupName(strings[0], strings[1], strings[2], strings[3]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            search();
            if (s != null) {
                try {
                    JSONObject js = new JSONObject(s);
                    String responsecode = js.getString("returncode");
                    if (responsecode != null) {
                        Log.d("Retuncode ", "SetGroupName " + responsecode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Links or unlinks one receiver. strings are ip, api, action path, request type, sender uuid
     * and an index. "donothing" makes no request, so every receiver still reports. The refresh
     * fires when the index equals receiverApilist.size() - 1, so with three receivers the task
     * carrying "2" rescans.
     */
    private class Link_unLink_Rec extends AsyncTask<String, String, String> {

        String requesttype = null, host = null;

        int currentpos = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            requesttype = strings[3];

            host = strings[0];

            currentpos = Integer.parseInt(strings[5]);

            // No request is sent, and the literal "donothing" goes to onPostExecute.
            if (!requesttype.equals("donothing")) {
                return methods.recieverLink_UnLInk(strings[0], strings[1], strings[2], strings[3], strings[4]);
            } else {
                return "donothing";
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            int pos = -1;

            if (s != null) {
                Log.d("REQUEST TYPE", requesttype + " on" + host + " Result" + s);
                if (!s.equals("{}") && !s.equals("donothing")) {
                    try {
                        JSONObject js = new JSONObject(s);
                        if (js.has("returncode")) {
                            String returncode = js.getString("returncode");
                            if (returncode != null) {
                                if (returncode.equals("success")) {

                                    // The device name for the toast is found by the host, so the
                                    // toast is skipped if the row list no longer holds that IP.
                                    pos = IPList.indexOf(host);

                                    if (returncode.equals("success") && pos != -1) {
                                        String devName = deviceNameList.get(pos);

                                        if (devName != null) {
                                            if (requesttype.equals("link")) {
                                                Toast.makeText(MainActivity.this, "Slave: " + devName + " " + getResources().getString(R.string.enabled), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(MainActivity.this, "Slave: " + devName + " " + getResources().getString(R.string.disabled), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    }
                                }


                                if (returncode.equals("error") && pos != -1) {
                                    String devName = deviceNameList.get(pos);
                                    if (devName != null) {
                                        if (requesttype.equals("link")) {
                                            Toast.makeText(MainActivity.this, "Slave: " + devName + " " + getResources().getString(R.string.notenabled), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(MainActivity.this, "Slave: " + devName + " " + getResources().getString(R.string.notdisabled), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // Runs whether the reply was empty, "donothing" or parsed, so the last index
                // always triggers the rescan. From unlinkclicklistenerEXP the index is -2, and
                // size - 1 is never below -1, so that call never matches.
                if (currentpos == (receiverApilist.size() - 1)) {
                    Log.d("REFRESHING", "LIST");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    search();
                }
            } else {

                // A null reply shows the "not enabled" or "not disabled" toast for a known host,
                // then checks the same refresh rule.
                pos = IPList.indexOf(host);

                if (pos != -1) {
                    String devName = deviceNameList.get(pos);
                    if (devName != null) {
                        if (requesttype.equals("link")) {
                            Toast.makeText(MainActivity.this, "Slave: " + devName + " " + getResources().getString(R.string.notenabled), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this, "Slave: " + devName + " " + getResources().getString(R.string.notdisabled), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                if (currentpos == (receiverApilist.size() - 1)) {
                    Log.d("REFRESHING", "LIST");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    search();
                }


            }

        }
    }


    /**
     * Opens a slave from the expandable list through SlaveDeviceinfo. ip and api come from the
     * adapter, and the model is read from modelList at position.
     */
    @Override
    public void expanableslaveclicked(View view, String api, String ip, int position) {
        if (!ip.startsWith("/")) {
            mHost = "/" + ip;
        } else {
            mHost = ip;
        }

        mApi = api;
        saveAPI(mApi);
        saveModel(modelList.get(position));
        new SlaveDeviceinfo().execute(mHost);
    }


    @Override
    public void unlinkclicklistenerEXP(View view, int pos, String slaveapi, String slaveip) {

        // Sends the unlink with index "-2", which never triggers the rescan in Link_unLink_Rec.
        // The row is marked free at once, and the expandable adapter is told directly.
        new Link_unLink_Rec().execute(slaveip, slaveapi, "songcast/receiver.action", "unlink", null, "-2");

        stateList.set(pos, "0");
        senderuuidList.set(pos, "unknown");
        exadapter.unlinkmasternotfound(pos);

    }


    /**
     * Blocking. It posts the info action to network.action on the given IP with the given api and
     * returns the full reply text. It returns null on any IO error, and the result stays null for
     * a malformed URL or JSON error.
     */
    public String getNetworkinfo(String IP, String API) {
        String result = null;
        ConnectionGarveza garveza = new ConnectionGarveza(MainActivity.this);
        HttpURLConnection connection = garveza.startNormalConnection(IP, API, "network.action");
        try {
            DataOutputStream printout = new DataOutputStream(connection.getOutputStream());

            JSONObject requestobj = new JSONObject();
            requestobj.put("action", "info");

            printout.writeBytes(requestobj.toString());
            printout.flush();
            printout.close();

            // Request the stream
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            try {
                String newline = reader.readLine();

                while (newline != null) {
                    builder.append(newline);
                    newline = reader.readLine();
                }
                String jsonresponse = builder.toString();
                Log.d("Network info", jsonresponse);

                result = jsonresponse;

            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
            return null;

        } catch (JSONException e) {
            e.printStackTrace();

        } finally {
            connection.disconnect();
        }
        return result;
    }


    /**
     * Returns the not-supported dialog with the service name filled in but not shown. The
     * discovery callers call show.
     */
    public Dialog createNotSupportDialog(String name) {
        final Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.ProgressDialog3);
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.notsupporteddevicedialog, null);
        builder.setView(view);
        TextView dname = view.findViewById(R.id.npdevicename);
        dname.setText(name);

        builder.setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        dialog = builder.create();

        return dialog;
    }

    /**
     * Finish button of the latest group dialog. It is set after show, and the name watcher reads
     * it.
     */
    Button finishbtn = null;

    /**
     * Creates the NSD discovery listener that startDiscoveryNSd registers. A found service is
     * resolved, and a failed start or stop tries to unregister the listener. NsdManager throws
     * IllegalArgumentException for a listener that is not registered, so that case is caught.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void initializeDiscoveryListener() {
        mDiscoveryListener = new NsdManager.DiscoveryListener() {

            // Called as soon as service discovery begins.
            @Override
            public void onDiscoveryStarted(String regType) {
                Log.d(TAG, "Service discovery started");
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                // Resolve the found service to read its host and attributes
                Log.d(TAG, "Service discovery success" + service);
                try {
                    // Each found service is resolved with a new listener. Exceptions from
                    // resolveService are caught so discovery keeps running.
                    mNsdManager.resolveService(service, new MyResolveListener());

                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                    Log.d("RESOLVE ERROR", "CATCHED");
                }


            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                // When the network service is no longer available.
                Log.e(TAG, "service lost" + service);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.i(TAG, "Discovery stopped: " + serviceType);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e("NSD START", "Discovery failed: Error code: " + errorCode);
                try {
                    if (mNsdManager != null && mDiscoveryListener != null) {
                        mNsdManager.stopServiceDiscovery(mDiscoveryListener);
                    }
                } catch (IllegalArgumentException e) {
                    Log.d("exception", "" + e);
                }

            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e("NSD STOP", "Discovery failed: Error code:" + errorCode);
                try {
                    if (mNsdManager != null && mDiscoveryListener != null) {
                        mNsdManager.stopServiceDiscovery(mDiscoveryListener);
                    }
                } catch (IllegalArgumentException e) {
                    Log.d("exception", "" + e);
                }
            }
        };
    }

    /**
     * Must run after initializeDiscoveryListener so that mDiscoveryListener is set.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void discoverService() {
        if (mNsdManager != null) {
            mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void startNSDDiscovery() {
        initializeDiscoveryListener();
    }

    /**
     * Each call makes a new listener and registers it, so stopNsd stops only the latest one.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void startDiscoveryNSd() {
        if (mNsdManager != null) {
            startNSDDiscovery();
            discoverService();
        }
    }

    /**
     * Called at the end of the two-second NSD pass and in onStop. An unregistered listener raises
     * IllegalArgumentException, which is only logged.
     */
    public void stopNsd() {
        try {
            if (mNsdManager != null && mDiscoveryListener != null) {
                mNsdManager.stopServiceDiscovery(mDiscoveryListener);
            }
        } catch (IllegalArgumentException e) {
            Log.d("exception", "" + e);
        }

    }

    /**
     * Builds the network info dialog. "station" is shown as "STA". AP mode hides signal, channel
     * width and bit rate, and "eth" also hides SSID, channel, encryption and mode. Units are added
     * as text: bandwidth gets " MHz", signal " dBm" and bit rate " Mbps".
     */
    public Dialog createNIDialog(String mac, String ip, String ssid, String channel, String bandwidth, String signal, String bitrate, String devicename, String Encryption, String mode) {
        final Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.ProgressDialog3);
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.networkinfodialoglayout, null);

        TextView modenetinfo = view.findViewById(R.id.nimode);
        if (mode != null) {
            if (mode.equals("station")) {
                modenetinfo.setText("STA");
            } else {
                modenetinfo.setText(mode);
            }
        }


        TextView macaddress = view.findViewById(R.id.nimac);
        macaddress.setText(mac);

        TextView ipaddress = view.findViewById(R.id.niip);
        ipaddress.setText(ip);

        TextView ssidtext = view.findViewById(R.id.nissid);
        ssidtext.setText(ssid);

        TextView chtext = view.findViewById(R.id.nichannel);
        chtext.setText(channel);

        TextView bwtext = view.findViewById(R.id.nichannelwidth);
        String bw = bandwidth + " " + "MHz";
        bwtext.setText(bw);

        TextView signalstr = view.findViewById(R.id.nisignal);
        signalstr.setText(signal + " dBm");

        TextView bitratetxt = view.findViewById(R.id.nibitrate);
        bitratetxt.setText(bitrate + " " + "Mbps");

        TextView dnametxt = view.findViewById(R.id.nidevicename);
        dnametxt.setText(devicename);

        TextView encryptiontxt = view.findViewById(R.id.niencrypt);

        TextView maclabel = view.findViewById(R.id.nimaclabel);
        TextView iplabel = view.findViewById(R.id.niiplabel);
        TextView ssidlabel = view.findViewById(R.id.nissidlabel);
        TextView encryptionlabel = view.findViewById(R.id.niencryptlabel);
        TextView channellabel = view.findViewById(R.id.nichannellabel);
        TextView channelwidthlabel = view.findViewById(R.id.nichannelwidthlabel);
        TextView signallabel = view.findViewById(R.id.nisignallabel);
        TextView bitratelabel = view.findViewById(R.id.nibitratelabel);
        TextView modelabel = view.findViewById(R.id.nimodelabel);

        encryptiontxt.setText(Encryption);

        if (mode != null && mode.equals("AP")) {
            signalstr.setVisibility(View.GONE);
            bwtext.setVisibility(View.GONE);
            bitratetxt.setVisibility(View.GONE);
            signallabel.setVisibility(View.GONE);
            channelwidthlabel.setVisibility(View.GONE);
            bitratelabel.setVisibility(View.GONE);
        }

        if (mode != null && mode.equals("eth")) {

            signalstr.setVisibility(View.GONE);
            bwtext.setVisibility(View.GONE);
            bitratetxt.setVisibility(View.GONE);
            chtext.setVisibility(View.GONE);
            encryptiontxt.setVisibility(View.GONE);
            ssidtext.setVisibility(View.GONE);
            modenetinfo.setVisibility(View.GONE);

            signallabel.setVisibility(View.GONE);
            channellabel.setVisibility(View.GONE);
            bitratelabel.setVisibility(View.GONE);
            channelwidthlabel.setVisibility(View.GONE);
            encryptionlabel.setVisibility(View.GONE);
            ssidlabel.setVisibility(View.GONE);
            modelabel.setVisibility(View.GONE);

        }

        builder.setView(view);

        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        dialog = builder.create();

        return dialog;
    }

    /**
     * Parses a stored network.action reply and shows its dialog. wlan with stationinfo is shown as
     * station, wlan without it as AP, and a wired-only reply as eth. The IP comes from the first
     * "inet" entry. A missing key throws JSONException, which is only logged, and no dialog
     * appears.
     */
    public void getNetInfodata(String data, String devname) {
        if (data != null) {
            try {
                Log.d("DATA", data);
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("wlan")) {
                    JSONObject wlan = jsonObject.getJSONObject("wlan");
                    String macaddress = wlan.getString("mac");
                    String ssid = wlan.getString("ssid");
                    String channel = wlan.getString("channel");
                    String encryption = wlan.getString("encryption");
                    String ipaddress = "null";

                    JSONArray inetarray = wlan.getJSONArray("inet");
                    JSONObject ipObj = inetarray.getJSONObject(0);
                    if (ipObj.has("ip")) {
                        ipaddress = ipObj.getString("ip");
                    }

                    if (wlan.has("stationinfo")) {
                        JSONObject stationinfo = wlan.getJSONObject("stationinfo");
                        String signal = Integer.toString(stationinfo.getInt("signal"));
                        // channelwidth is multiplied by 20 for the MHz text, so a value of 2 shows
                        // "40 MHz".
                        String channelwidth = Integer.toString(stationinfo.getInt("channelwidth") * 20);
                        String bitrate = Integer.toString(stationinfo.getInt("bitrate"));

                        Dialog n_i_dialog = createNIDialog(macaddress, ipaddress, ssid, channel, channelwidth, signal, bitrate, devname, encryption, "station");

                        n_i_dialog.show();

                    } else {
                        Dialog n_i_dialog = createNIDialog(macaddress, ipaddress, ssid, channel, "null", "null", "null", devname, encryption, "AP");

                        n_i_dialog.show();
                    }
                } else {
                    if (jsonObject.has("eth")) {
                        JSONObject ethobj = jsonObject.getJSONObject("eth");

                        String macaddress = "null";
                        String ipaddress = "null";

                        if (ethobj != null) {

                            JSONArray inetarray = ethobj.getJSONArray("inet");
                            JSONObject ipObj = inetarray.getJSONObject(0);

                            if (ipObj.has("ip")) {
                                ipaddress = ipObj.getString("ip");
                            }

                            macaddress = ethobj.getString("mac");
                        }

                        Dialog n_i_dialog = createNIDialog(macaddress, ipaddress, "null", "null", "null", "null", "null", devname, "null", "eth");

                        n_i_dialog.show();

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles NSD resolve results for the fallback pass. Accepted services are appended as rows
     * with the same defaults as startDiscovery.
     */
    private class MyResolveListener implements NsdManager.ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            // A failed resolve is retried right away with a new listener, with no limit on
            // attempts.
            mNsdManager.resolveService(serviceInfo, new MyResolveListener());
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            String ip = null;
            String model = null;
            String api = null;

            if (!servicelist.contains(serviceInfo)) {
                Log.e("SERVICE ADDED", serviceInfo.getServiceName());

                // InetAddress.toString() gives the host name, a "/" and the address, with an empty
                // name part when none is known, so this matches the "/"-prefixed form used in
                // IPList.
                ip = serviceInfo.getHost().toString();

                // getAttributes needs API 21. The TXT values are byte arrays, turned into strings
                // with the default charset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (serviceInfo.getAttributes().get("model") != null && serviceInfo.getAttributes().get("api") != null) {
                        model = new String(serviceInfo.getAttributes().get("model"));
                        api = new String(serviceInfo.getAttributes().get("api"));
                        Log.e("MODEL ", model);
                    }
                }
            }

            if (api != null) {

                int version = Integer.valueOf(api.substring(1));

                if (model != null) {
                    if (mSupportedModels.contains(model) || model.contains("GarveZa")) {
                        // This pass checks only the IP for duplicates, not the service name as the
                        // RxDnssd path does.
                        if (!IPList.contains(String.valueOf(serviceInfo.getHost()))) {

                            new GetNetworkInfo().execute(ip, api);

                            apiList.add(api);
                            IPList.add(ip);
                            deviceNameList.add(serviceInfo.getServiceName());
                            modelList.add(model);

                            if (version >= Integer.valueOf(18)) {
                                Log.d("CounterVAlue", "" + counter);
                                Log.d("ADDED", "uknown");
                                multicastlist.add("0");
                                stateList.add("0");
                                senderuuidList.add("unknown");
                                uuidlist.add("unknown");
                                statusList.add("unknown");
                                groupnameList.add("unknown");
                                hideshowlist.add("hide");

                                volumevaluelist.add("0");
                            } else {
                                Log.d("ADDED", "-1");
                                multicastlist.add("-1");
                                stateList.add("-1");
                                statusList.add("null");
                                groupnameList.add("null");
                                hideshowlist.add("hide");
                                senderuuidList.add("null");
                                uuidlist.add("null");
                                volumevaluelist.add("null");
                            }
                        }
                    }
                }

            } else {
                // As in startDiscovery, a service without "api" opens the not-supported dialog.
                createNotSupportDialog(serviceInfo.getServiceName()).show();
            }
        }
    }

}
