/*
 * Lists the Wi-Fi networks saved on the device and lets the user select, delete or add one, and
 * send a new SSID with the setapmode action, by posting small JSON action bodies to the device at
 * the stored IP and API prefix. Each request is a blocking method run from an AsyncTask, and that
 * task's onPostExecute updates the UI on the main thread. GetWlanList is the hub: it fills
 * networklist, idList, dataList and checkboxlist in step, so one index names the same network in
 * all four, and the delete, select and scan paths all read those lists. Scans leave out SSIDs
 * already in networklist and feed spinnerwifilist and newencryptionList to the add dialog. Several
 * successful actions start MainActivity instead of refreshing this screen.
 */
package garveza.lintech.de.garveza.settings;

import garveza.lintech.de.garveza.MainActivity;
import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.GarveZaApi;
import garveza.lintech.de.garveza.apis.ConnectionGarveza;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with each new ListWifiAdapter, built in GetWlanList, as both its check listener
 * and its show-button listener. deletebutton, selectNetworkbtn and changessidbtn are public static
 * fields, so code outside this instance can reach them.
 */
public class ListWifi extends AppCompatActivity implements ListWifiAdapter.OnCheckListener,ListWifiAdapter.ShowButton {

    RecyclerView wifiList;
    /**
     * Replaced with a fresh list each time a GetWlanList reply parses, and handed to the new
     * adapter. Being static, it is shared by every ListWifi instance. The delete handler compares
     * its size with the number of checked rows to decide whether to warn first.
     */
    static List<ListWifiData> dataList;
    ListWifiAdapter adapter;
    /**
     * SSIDs of the saved networks, at the same indices as idList and dataList. Each refresh clears
     * it in place rather than replacing it. Both scan tasks check it so that SSIDs already saved
     * are left out of the add dialog's spinner.
     */
    static ArrayList<String> networklist = new ArrayList<>();
    /**
     * Spinner entries for the add dialog: each scanned SSID not yet saved, followed by the
     * localized others entry that lets the user type a name by hand.
     */
    static ArrayList<String> spinnerwifilist = new ArrayList<>();
    /**
     * Filled by GetOldWifiList with each kept SSID's encrypt_type string, in step with
     * spinnerwifilist.
     */
    static ArrayList<String> encryptiontypelist = new ArrayList<>();
    /**
     * Filled by GetWifiList with "yes" or "no" for each kept SSID, in step with spinnerwifilist.
     * It holds one entry fewer than that list because the trailing others entry gets no flag.
     * createNewManualWifiDialog reads it by spinner position.
     */
    static ArrayList<String> newencryptionList = new ArrayList<>();
    /**
     * The add dialog most recently built by createNewManualWifiDialog. That dialog's listeners and
     * text watchers reach its Save button through this field.
     */
    AlertDialog listwifidialog;
    /**
     * Device IP and API prefix, both read in onCreate and passed on by every request method. The
     * scan methods replace a null mApi with v16 in this field, so later requests use that value
     * too.
     */
    String mHost = null;
    String mApi = null;
    /**
     * Id of the saved network whose flags are "2" in the latest list reply, or null when no entry
     * has them. It is compared with the chosen id before selecting and with each deleted id after
     * deleting.
     */
    String connectedNetID = null;
    String selectedNetworkID = null;
    String connetectedTo = null;
    GarveZaApi garveZaApi;
    String mustconnectto = null;
    Toolbar toolbar;
    /**
     * idList and checkboxlist are recreated together with dataList on each refresh. checkboxlist
     * starts with one "uncheck" per row and goes to the adapter. AddNetwork and RemoveNetwork
     * clear all three lists when the device answers success.
     */
    ArrayList<String> idList;
    ArrayList<String> checkboxlist;
    public static Button deletebutton;
    public static Button selectNetworkbtn;
    /**
     * Static so that createselectedNetDialog can put the chosen SSID into its message.
     */
    static String selectedNetwork = null;
    static String mModel = null;
    /**
     * Sent as the hidden value of every addnetwork request. The hidden switches set it. Changing
     * the scanned-network choice, cancelling the add dialog and a successful add all reset it to
     * false.
     */
    static boolean ishidden = false;
    OrientationSettings orientationSettings;
    /**
     * Indices of the checked rows, stored as strings. It is a field because the Yes button of
     * createDeleteDialog reads it after the click handler that filled it has returned.
     */
    ArrayList<String> elementsToDelete;
    TextView nonetfound;
    private TextView savednetworklabel;
    ImageButton addnetwork_btn;
    WindowManager windowManager;
    TextView ssidtext;
    /**
     * Channel and encrypt values taken from the last getapmode reply.
     */
    int mChannel,mEncrypt;
    ImageView addwifi;
    public static Button changessidbtn;


    /**
     * Wires the buttons, reads the stored device settings and starts the access point query. The
     * saved-network list itself is first loaded by onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_wifi);
        garveZaApi=new GarveZaApi(this);
        windowManager= (WindowManager) getSystemService(WINDOW_SERVICE);
        orientationSettings=new OrientationSettings(this,windowManager);
        orientationSettings.setOrientation();
        savednetworklabel= (TextView) findViewById(R.id.savednetworklabel);
        ssidtext= (TextView) findViewById(R.id.currentssid);
        changessidbtn=(Button)findViewById(R.id.changessidbtn);
        changessidbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              createSSID_Dialog();
            }
        });

        addnetwork_btn= (ImageButton) findViewById(R.id.addnetwork_btn);
        addnetwork_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a scan. The add dialog opens only from GetWifiList.onPostExecute, and
                // only when the scan reply holds at least one entry.
                new GetWifiList().execute();
            }
        });

        nonetfound=(TextView)findViewById(R.id.advancewifiscanempty);
        // Stays hidden until a refresh parses and finds no saved network.
        nonetfound.setVisibility(View.GONE);
        toolbar= (Toolbar) findViewById(R.id.listwifitoolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.network_setting));
        }
        // Read once here. The value is the phone's current SSID without quotes, "NO SSID FOUND"
        // when there is no active network, or null.
        connetectedTo = getCurrentSSID(this);
        // These stored values are read only here, so a changed IP, API or model takes effect only
        // in a new ListWifi.
        SharedPreferences preferences = getSharedPreferences("PREF_DEV_INFO", MODE_PRIVATE);
        mHost = preferences.getString("IP", null);
        mApi = getSharedPreferences("PREF_DYNAMIC_API", MODE_PRIVATE).getString("API", null);
        mModel = getSharedPreferences("PREF_DYNAMIC_MODEL", MODE_PRIVATE).getString("MODEL", null);
        wifiList = (RecyclerView) findViewById(R.id.listWifi);
        deletebutton = (Button) findViewById(R.id.listwifidelete);
        selectNetworkbtn = (Button) findViewById(R.id.selectnetworkbutton);
        // Both action buttons start hidden, and both are hidden again after a direct deletion.
        selectNetworkbtn.setVisibility(View.GONE);
        selectNetworkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Log.d("SELECT NET ID", adapter.checkedposition() + "");
                    // checkedposition() is treated as one more than the list index. A value of 3
                    // picks networklist[2] and idList[2], which name the same row because
                    // GetWlanList fills both lists in step.
                    selectedNetwork = networklist.get(adapter.checkedposition() - 1);
                    selectedNetworkID = idList.get(adapter.checkedposition() - 1);
                    mustconnectto = selectedNetwork;
                    // A selection request is sent unless the chosen network is the one the device
                    // is currently on. If connectedNetID is still null, no network counts as
                    // current and the request is sent.
                    if (selectedNetworkID != null && !selectedNetworkID.equals(connectedNetID)) {
                        // SelectNetwork parses this id string as an int for the request, and on
                        // success it starts MainActivity.
                        new SelectNetwork().execute(selectedNetworkID);
                    } else {
                        Toast.makeText(ListWifi.this, getResources().getString(R.string.networkalreadyselected), Toast.LENGTH_LONG).show();
                    }
            }
        });

        deletebutton.setVisibility(View.GONE);
        deletebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an adapter, no list has been loaded yet and the click does nothing.
                if (adapter != null) {
                    elementsToDelete = new ArrayList<>();
                    // A row counts as checked only when its entry in the adapter's mCheckboxList
                    // is exactly "check", and its index is kept as a string. For example, rows 0
                    // and 2 checked out of three give ["0","2"].
                    for (int i = 0; i < adapter.mCheckboxList.size(); i++) {
                        if (adapter.mCheckboxList.get(i).equals("check")) {
                            elementsToDelete.add(String.valueOf(i));
                        }
                    }
                    // Deleting the only saved network, or every one of them, goes through the
                    // warning dialog instead. For example, three saved and three checked opens the
                    // dialog, while three saved and two checked removes them directly.
                    if (dataList.size() == 1 || elementsToDelete.size() == dataList.size()) {
                        //AlertDialog to show you will disconnected
                        createDeleteDialog().show();
                    } else {
                        for (int i = 0; i < elementsToDelete.size(); i++) {
                            // Starts one RemoveNetwork per checked row, each carrying that row's
                            // id from idList. On the default serial AsyncTask executor the
                            // requests run one after another, and each reports its own result.
                            new RemoveNetwork().execute(idList.get(Integer.parseInt(elementsToDelete.get(i))));
                        }
                        // The adapter receives the same index strings used above.
                        adapter.deleteNetworks(elementsToDelete);
                        deletebutton.setVisibility(View.GONE);
                        selectNetworkbtn.setVisibility(View.GONE);
                        Toast.makeText(ListWifi.this, getResources().getString(R.string.networkdeleted_successfully), Toast.LENGTH_SHORT).show();
                        // Reloads the list at once. Its reply replaces dataList, idList and
                        // checkboxlist and installs a new adapter once it arrives.
                        new GetWlanList().execute();
                        // idList still holds the ids from before the refresh here, because results
                        // of the tasks started above reach the main thread only after this handler
                        // returns. If the current network was among those deleted, MainActivity is
                        // started.
                        for (int i = 0; i < elementsToDelete.size(); i++) {
                            if (idList.get(Integer.parseInt(elementsToDelete.get(i))).equals(connectedNetID)) {
                                Intent restartIntent = new Intent(ListWifi.this, MainActivity.class);
                                startActivity(restartIntent);
                                break;
                            }
                        }
                    }
                }

            }
        });
        // Fetches the access point's ssid for the header, and its channel and encrypt values.
        new GetApMode().execute();
    }

    @Override
    public void Itemclicked(int postion, View view) {
        if (adapter != null) {
            Log.d("ITEM CLICK", "WORKING");
            adapter.mCheckboxList.contains("check");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static buttons must be this instance's: another ListWifi may have replaced them or,
        // at its destroy, cleared them.
        deletebutton = (Button) findViewById(R.id.listwifidelete);
        selectNetworkbtn = (Button) findViewById(R.id.selectnetworkbutton);
        changessidbtn = (Button) findViewById(R.id.changessidbtn);
        // Also runs right after onCreate, so the first list load happens here, and every return to
        // this screen reloads the list.
        new GetWlanList().execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The static buttons are only cleared while they still belong to this instance.
        if (deletebutton == findViewById(R.id.listwifidelete)) {
            deletebutton = null;
            selectNetworkbtn = null;
            changessidbtn = null;
        }
        super.onDestroy();
    }


    /**
     * Blocking call, run from GetWlanList off the main thread. It posts {"action":"listnetworks"}
     * to wifi.action and returns the whole reply with its lines joined without separators, or null
     * when an I/O or JSON error is caught.
     */
    public String listWifi() {
        String listwifi = null;
        HttpURLConnection urlConnection = new ConnectionGarveza(ListWifi.this).startNormalConnection(mHost, mApi, "wifi.action");
        BufferedReader reader = null;
        try {
            // writeBytes keeps only the low eight bits of each char. That is enough here, because
            // this body holds only ASCII JSON.
            DataOutputStream outputStream= new DataOutputStream(urlConnection.getOutputStream());
            JSONObject object = new JSONObject();
            object.put("action", "listnetworks");
            outputStream.writeBytes(object.toString());
            outputStream.close();
            outputStream.flush();
            // Reading the input stream sends the request and waits for the device's reply.
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            try {

                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);

                }
                listwifi = sb.toString();
            } finally {
                reader.close();
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }
        if (listwifi != null) {
            Log.d("LIST WIFI", listwifi);
        }
        return listwifi;
    }

    /**
     * Blocking call that posts removenetwork with the id as a JSON number, for example
     * {"action":"removenetwork","id":4}, to wifi.action. It returns the raw reply, or null when an
     * I/O or JSON error is caught.
     */
    public String removeNetwork(int ID) {
        String removewifi = null;
        HttpURLConnection urlConnection = new ConnectionGarveza(ListWifi.this).startNormalConnection(mHost, mApi, "wifi.action");
        BufferedReader reader = null;
        try {
            DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject object = new JSONObject();
            object.put("action", "removenetwork");
            object.put("id", ID);
            outputStream.writeBytes(object.toString());
            outputStream.close();
            outputStream.flush();
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            try {

                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);

                }
                removewifi = sb.toString();
            } finally {
                reader.close();
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }
        return removewifi;
    }

    /**
     * Builds, but does not show, the warning used when a deletion would leave no saved network;
     * the caller shows it. The dialog cannot be cancelled with back or an outside touch, so the
     * user must answer Yes or No.
     */
    public Dialog createDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        builder.setTitle(getResources().getString(R.string.Warning));
        builder.setCancelable(false);
        if (mModel != null) {
            Log.d("MODEL IS", mModel);
        }

        // Models HBM10, HBM11 and LOG get their own message. Any other model, or none stored, gets
        // the general one.
        if (mModel != null) {
            if (mModel.equals("HBM10") || mModel.equals("HBM11") || mModel.equals("LOG")) {
                builder.setMessage(getResources().getString(R.string.hbm10_will_disconnect));
            } else {
                builder.setMessage(getResources().getString(R.string.garveza_will_disconnect));
            }
        } else {
            builder.setMessage(getResources().getString(R.string.garveza_will_disconnect));
        }
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends one removal per checked id. dismiss and hiding the button run inside the
                // loop, once per id, and repeating them changes nothing further. If no row was
                // checked, which can happen when only one network is saved, nothing is sent but
                // MainActivity is still started.
                for (int i = 0; i < elementsToDelete.size(); i++) {
                    new RemoveNetwork().execute(idList.get(Integer.parseInt(elementsToDelete.get(i))));
                    dialog.dismiss();
                    deletebutton.setVisibility(View.GONE);
                }
                adapter.deleteNetworks(elementsToDelete);
                Toast.makeText(ListWifi.this, getResources().getString(R.string.Selected_Networks_Removed), Toast.LENGTH_SHORT).show();
                // This path does not reload the list; it starts MainActivity instead.
                Intent restartIntent = new Intent(ListWifi.this,MainActivity.class);
                startActivity(restartIntent);
            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog=builder.create();
        return dialog;
    }

    /**
     * Builds a dialog that cannot be cancelled and that names selectedNetwork. Its single ok
     * button opens the system Wi-Fi picker through ACTION_PICK_WIFI_NETWORK, where the user can
     * join that network.
     */
    public Dialog createselectedNetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        builder.setTitle(getResources().getString(R.string.networkselected_succesfully));
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.Please_connect_your_smartphone) + " '" + selectedNetwork + "' " + getResources().getString(R.string.from_wlan_settings));
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
            }
        });
        Dialog networkDialog = builder.create();
        return networkDialog;
    }

    /**
     * Shows a name-and-password form and returns it already shown. Save is hidden right after show
     * and appears only while the name is non-empty and the password has at least 8 characters.
     * Each field's watcher re-checks the other field, so the order of typing does not matter. For
     * example, name "Lab" with a 7-character password keeps Save hidden, and one more character
     * shows it.
     */
    public Dialog createManualWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.Add_wlan_network));
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.manualnetworkdialog, null);
        builder.setView(view);
        EditText wifiname=(EditText)view.findViewById(R.id.manualwifinname);
        EditText wifipass=(EditText)view.findViewById(R.id.manualwifipass);
        Switch hiddenswitch=(Switch)view.findViewById(R.id.hiddenswitch);
        hiddenswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets the static ishidden flag, which addNetwork later sends.
                ishidden=isChecked;
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.dialogsavebtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no adapter yet, a Save press sends nothing, and the dialog still closes
                // because AlertDialog dismisses itself on a button press.
                if (adapter != null) {
                    EditText wifiname = (EditText) view.findViewById(R.id.manualwifinname);
                    EditText wifipass = (EditText) view.findViewById(R.id.manualwifipass);
                    new AddNetwork().execute(wifiname.getText().toString(), wifipass.getText().toString());
                    dialog.dismiss();
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The button exists only after show, which is why it is hidden here and not on the
        // builder.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        EditText editText = (EditText) view.findViewById(R.id.manualwifipass);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s != null && s.length() >= 8) {
                    if (wifiname.getText().toString().length() > 0) {

                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    } else {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });
        EditText editText1 = (EditText) view.findViewById(R.id.manualwifinname);
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    if (wifipass.getText().toString().length() >= 8) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    } else {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });
        return dialog;
    }

    /**
     * Shows the add dialog for the SSIDs in wifilistname, whose last entry is the manual others
     * choice. A scanned choice needs only a password, and only when newencryptionList marks it
     * "yes". The manual choice shows a name field, the hidden switch and an encryption type, where
     * position 0 asks for a password. Listeners on both spinners and watchers on both text fields
     * each recompute whether Save is visible. The dialog is returned already shown and is also
     * kept in listwifidialog.
     */
    public Dialog createNewManualWifiDialog(final ArrayList<String> wifilistname) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.Add_wlan_network));
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.manualnetworkdialoglistwifi, null);
        builder.setView(view);
        final TextView passlabel = (TextView) view.findViewById(R.id.listwifipasslabel);
        final Spinner wlantextspinner = (Spinner) view.findViewById(R.id.newwifilistspinner);
        // The encryption choices come from the encryptionarray resource, and only position 0 is
        // treated as needing a password.
        String[] value = getResources().getStringArray(R.array.encryptionarray);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,value);
        final Spinner encryptspinner = (Spinner) view.findViewById(R.id.encryptiontypespinnerlistwifi);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        encryptspinner.setAdapter(arrayAdapter);
        encryptspinner.setSelection(0);
        ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, wifilistname);
        arrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wlantextspinner.setAdapter(arrayAdapter1);
        wlantextspinner.setSelection(0);
        final EditText wifipass = (EditText) view.findViewById(R.id.newmanualwifipass);
        final TextView enterwlanname= (TextView) view.findViewById(R.id.newenterwlantext);
        final EditText wifiname = (EditText) view.findViewById(R.id.newmanualwifiedittext);
        final TextView hiddenlabel= (TextView) view.findViewById(R.id.newhiddenlabel);
        final TextView hiddenhint= (TextView) view.findViewById(R.id.newhiddenhint);
       final TextView encryptlabel= (TextView) view.findViewById(R.id.encryptlabel);
        // The password and manual-entry fields start hidden. The checks after show() and the
        // spinner listeners decide what appears.
        passlabel.setVisibility(View.GONE);
        wifipass.setVisibility(View.GONE);
        Log.d("PASS","inVISIBLE");
        encryptspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The encryption type matters only while its spinner is visible, which is only
                // while the others entry is selected.
                if(encryptspinner.getVisibility()==View.VISIBLE) {
                    // At position 0, Save needs a name and a password of at least 8 characters.
                    // Any other position hides the password, and a name alone is then enough.
                    if (position == 0) {
                        passlabel.setVisibility(View.VISIBLE);
                        wifipass.setVisibility(View.VISIBLE);
                        Log.d("PASS","VISIBLE encry if ");
                        if (wifipass.getText().toString().length() >= 8 && wifiname.getText().toString().length() > 0) {
                            // listwifidialog is assigned only after builder.create(), and its
                            // buttons exist only after show, so both are checked before use.
                            if (listwifidialog != null) {
                                Button btn = listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                if (btn != null) {
                                    btn.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (listwifidialog != null) {
                                Button btn = listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                if (btn != null) {
                                    btn.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        passlabel.setVisibility(View.GONE);
                        wifipass.setVisibility(View.GONE);
                        Log.d("PASS","inVISIBLE encry else");
                        if (wifiname.getText().toString().length() > 0) {
                            if (listwifidialog != null) {
                                Button btn = listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                if (btn != null) {
                                    btn.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (listwifidialog != null) {
                                Button btn = listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                if (btn != null) {
                                    btn.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        wifiname.setVisibility(View.GONE);
        enterwlanname.setVisibility(View.GONE);
        final Switch hiddenswitch=(Switch)view.findViewById(R.id.newhiddenswitch);
        hiddenswitch.setVisibility(View.GONE);
        hiddenlabel.setVisibility(View.GONE);
        hiddenhint.setVisibility(View.GONE);
        hiddenswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               ishidden=isChecked;
            }
        });

        wlantextspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every choice in the network spinner clears the hidden flag and the hidden
                // switch, so a setting made for a typed name does not carry over to a scanned
                // network.
                ishidden=false;
                hiddenswitch.setChecked(false);
                // The last entry lets the user type a network name by hand
                if (position == wifilistname.size() - 1) {
                    hiddenswitch.setVisibility(View.VISIBLE);
                    hiddenlabel.setVisibility(View.VISIBLE);
                    hiddenhint.setVisibility(View.VISIBLE);
                    wifiname.setVisibility(View.VISIBLE);
                    enterwlanname.setVisibility(View.VISIBLE);
                    encryptspinner.setVisibility(View.VISIBLE);
                    encryptlabel.setVisibility(View.VISIBLE);
                    if(encryptspinner.getVisibility()==View.VISIBLE) {
                     if(encryptspinner.getSelectedItemPosition()==0){
                         passlabel.setVisibility(View.VISIBLE);
                         wifipass.setVisibility(View.VISIBLE);
                         Log.d("PASS","VISIBLE wlanspi bigif");
                     }else {
                         passlabel.setVisibility(View.GONE);
                         wifipass.setVisibility(View.GONE);
                         Log.d("PASS","inVISIBLE wlan spin bigif");
                     }
                    }
                    // Save is shown when a name is typed and either no password is asked for or
                    // the password has at least 8 characters. For example, name "Lab", encryption
                    // position 0 and the password "abcdefgh" show Save.
                    if(wifiname.getText().toString().length()>0 && (wifipass.getVisibility()==View.GONE || wifipass.getText().toString().length()>=8)){
                        if(listwifidialog!=null){
                            Button btn=listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            if(btn!=null){
                                btn.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        if(listwifidialog!=null){
                            Button btn=listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            if(btn!=null){
                                btn.setVisibility(View.GONE);
                            }
                        }
                    }
                    } else {
                    encryptspinner.setVisibility(View.GONE);
                    encryptlabel.setVisibility(View.GONE);
                    wifiname.setVisibility(View.GONE);
                    enterwlanname.setVisibility(View.GONE);
                    hiddenswitch.setVisibility(View.GONE);
                    hiddenlabel.setVisibility(View.GONE);
                    hiddenhint.setVisibility(View.GONE);
                  // For a scanned network, the same position in newencryptionList says whether a
                  // password is needed. This depends on both lists being filled in step, with only
                  // the trailing others entry lacking a flag.
                  if(newencryptionList.get(position).equals("yes")){
                      passlabel.setVisibility(View.VISIBLE);
                      wifipass.setVisibility(View.VISIBLE);
                      Log.d("PASS","VISIBLE wlan spin bigelse");
                      if (listwifidialog != null) {
                          Button btn = listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE);
                          if (btn != null) {
                              // An encrypted scanned network needs a password of at least 8
                              // characters before Save appears, while an open one can be saved at
                              // once.
                              btn.setVisibility(wifipass.getText().toString().length() >= 8 ? View.VISIBLE : View.GONE);
                          }
                      }
                  }else{
                      passlabel.setVisibility(View.GONE);
                      wifipass.setVisibility(View.GONE);
                      Log.d("PASS","inVISIBLE wlan spin bigelse");
                      if (listwifidialog != null) {
                          Button btn = listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE);
                          if (btn != null) {
                              btn.setVisibility(View.VISIBLE);
                          }
                      }
                  }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        builder.setPositiveButton(getResources().getString(R.string.dialogsavebtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (adapter != null) {
                    // The manual entry sends the typed name, and a scanned entry sends the
                    // spinner's SSID. The password is sent only while its field is visible.
                    // Otherwise null is passed, which makes addNetwork leave psk out of the
                    // request.
                    if (wlantextspinner.getSelectedItemPosition() == wifilistname.size() - 1) {
                        if (wifipass.getVisibility() == View.VISIBLE) {
                            new AddNetwork().execute(wifiname.getText().toString(), wifipass.getText().toString());
                        } else {
                            new AddNetwork().execute(wifiname.getText().toString(), null);
                        }
                        dialog.dismiss();
                    } else {
                        if (wifipass.getVisibility() == View.VISIBLE) {
                            new AddNetwork().execute(wlantextspinner.getSelectedItem().toString(), wifipass.getText().toString());
                        } else {
                            new AddNetwork().execute(wlantextspinner.getSelectedItem().toString(), null);
                        }
                        dialog.dismiss();
                    }
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling resets the hidden flag, so the next add starts from false.
                ishidden=false;

            }
        });
        // Stored in the field before the watchers below are attached, so they can reach this
        // dialog's Save button.
        listwifidialog = builder.create();
        listwifidialog.show();
        // The network spinner starts at position 0, so the first flag in newencryptionList sets
        // the initial password field and Save state. When that list is empty, for example after
        // GetWifiList kept no scanned SSID, nothing is changed here.
        if(newencryptionList.size()>0){
            if(newencryptionList.get(0).equals("yes")){
                Log.d("PASS NEEDED","yes");
                passlabel.setVisibility(View.VISIBLE);
                wifipass.setVisibility(View.VISIBLE);
                Log.d("PASS","VISIBLE after show");
                if(listwifidialog!=null){
                    Button btn=listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if(btn!=null){
                        btn.setVisibility(View.GONE);
                    }
                }
            }
        }
        if(newencryptionList.size()>0){
            if(newencryptionList.get(0).equals("no")){
                Log.d("PASS NEEDED","no");
                passlabel.setVisibility(View.GONE);
                wifipass.setVisibility(View.GONE);
                Log.d("PASS","inVISIBLE after show");
                if(listwifidialog!=null){
                    Button btn=listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if(btn!=null){
                        btn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        wifipass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s != null && s.length() >= 8) {
                    // A password of 8 or more characters is enough for a scanned network, while
                    // the manual entry also needs a typed name.
                    if (wifiname.getText().toString().length() > 0|| wlantextspinner.getSelectedItemPosition()!=wifilistname.size()-1) {
                        listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    } else {
                        listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }
                } else {
                    listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });
        wifiname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With the password visible, Save needs 8 password characters plus either a typed
                // name or a scanned selection. With the password hidden, a non-empty typed name is
                // enough.
                if ((s != null && s.length() > 0|| wlantextspinner.getSelectedItemPosition()!=wifilistname.size()-1)
                        && wifipass.getText().toString().length() >= 8 && wifipass.getVisibility()==View.VISIBLE) {
                    listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                } else if(s != null && s.length() > 0&&wifipass.getVisibility()==View.GONE) {
                    listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                }   else {
                    listwifidialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });
        return listwifidialog;
    }

    /**
     * Blocking call that posts addnetwork with ssid, the current ishidden flag and psk, where psk
     * is included only when pass is non-null. It returns the raw reply, or null when an I/O or
     * JSON error is caught. Unlike the other requests it writes through a UTF-8 writer, so SSIDs
     * and passwords outside ASCII are sent as UTF-8.
     */
    public String addNetwork(String ssid, String pass) {
        String addwifi = null;
        HttpURLConnection urlConnection = new ConnectionGarveza(this).startNormalConnection(mHost, mApi, "wifi.action");
        BufferedReader reader = null;
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
            JSONObject object = new JSONObject();
            object.put("action", "addnetwork");
            object.put("ssid", ssid);
            if (pass != null) {
                object.put("psk", pass);
            }
            object.put("hidden",ishidden);
            writer.write(object.toString());
            writer.flush();
            writer.close();
            Log.d("NetWork ADDED", object.toString());
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            try {

                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);

                }
                addwifi = sb.toString();
            } finally {
                reader.close();
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }
        if (addwifi != null) {
            Log.d("NEtwork Added", addwifi);
        }
        return addwifi;
    }

    /**
     * Runs addNetwork(ssid, pass) behind a progress dialog that cannot be cancelled. params must
     * hold two entries, and the second may be null. Any reply other than a success returncode, or
     * one that fails to parse, only closes the progress dialog.
     */
    class AddNetwork extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(ListWifi.this,R.style.ProgressDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return addNetwork(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s != null) {
                try {
                    JSONObject object = new JSONObject(s);
                    String returncode = object.getString("returncode");
                    if (returncode.equals("success")) {
                        Toast.makeText(ListWifi.this, getResources().getString(R.string.networkadded_successfully), Toast.LENGTH_LONG).show();
                        // On success the three row lists are emptied, the hidden flag is reset and
                        // a fresh GetWlanList rebuilds the list.
                        checkboxlist.clear();
                        dataList.clear();
                        idList.clear();
                        ishidden=false;
                        adapter.notifyDataSetChanged();
                        new GetWlanList().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Blocking call that posts selectnetwork with the id as a JSON number to wifi.action. It
     * returns the raw reply, or null when an I/O or JSON error is caught.
     */
    public String selectNetwork(int id) {
        Log.d("NEtwork toselect", id + "");
        String selectNet = null;
        HttpURLConnection urlConnection = new ConnectionGarveza(this).startNormalConnection(mHost, mApi , "wifi.action");
        BufferedReader reader = null;
        try {
            DataOutputStream outputStream= new DataOutputStream(urlConnection.getOutputStream());
            JSONObject object = new JSONObject();
            object.put("action", "selectnetwork");
            object.put("id", id);
            outputStream.writeBytes(object.toString());
            outputStream.close();
            outputStream.flush();
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            try {
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                selectNet = sb.toString();
            } finally {
                reader.close();
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }
        if (selectNet != null) {
            Log.d("NEtwork select", selectNet);
        }
        return selectNet;
    }

    /**
     * params[0] is an id string from idList, and a non-numeric one throws NumberFormatException in
     * the background. Only a success returncode has an effect: a toast and a start of
     * MainActivity. Any other code is ignored.
     */
    class SelectNetwork extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
          return selectNetwork(Integer.parseInt(params[0]));
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject object = new JSONObject(s);
                    String returncode = object.getString("returncode");
                    if (returncode != null) {
                        if (returncode.equals("success")) {
                            Toast.makeText(ListWifi.this, getResources().getString(R.string.networkselected_succesfully), Toast.LENGTH_LONG).show();
                            Intent restartIntent = new Intent(ListWifi.this,MainActivity.class);
                            startActivity(restartIntent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
   /**
    * Removes one saved network by id. A success reply empties the row lists and notifies the
    * adapter. In the direct delete path the caller also starts a GetWlanList that rebuilds them.
    */
   private class RemoveNetwork extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            int netID = Integer.parseInt(params[0]);
            return removeNetwork(netID);
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject object = new JSONObject(s);
                    String code = object.getString("returncode");
                    if (code.equals("success")) {
                        checkboxlist.clear();
                        dataList.clear();
                        idList.clear();
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Drops the first character of api and parses the rest, so "v16" gives 16 and true, and "v15"
     * gives 15 and false. A null api, or one whose remainder is not a whole number, throws.
     */
    public boolean isNewApi(String api) {
        int version;
        String api1 = api.substring(1, api.length());
        version = Integer.parseInt(api1);
        Log.d("Current Api ", version + "");
        if (version >= 16) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Rebuilds the four row lists in step from a JSON array of objects with "ssid", "id" and
     * "flags", then sets a new adapter. On a null or unparsable reply the lists and the adapter
     * are left as they were.
     */
    class GetWlanList extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            return listWifi();
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The current lists and adapter are kept unless the whole reply parses.
            if (s == null) {
                return;
            }
            try {
                JSONArray checkArray = new JSONArray(s);
                // In this first pass only the reads matter: a missing key or a non-object entry
                // throws before anything is cleared.
                for (int i = 0; i < checkArray.length(); i++) {
                    JSONObject checkObject = checkArray.getJSONObject(i);
                    checkObject.getString("ssid");
                    checkObject.getString("id");
                    checkObject.getString("flags");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // networklist is static and cleared in place, while the other three lists are new
            // objects, so the previous adapter keeps the lists it was given.
            networklist.clear();
            dataList = new ArrayList<>();
            idList = new ArrayList<>();
            checkboxlist = new ArrayList<>();
            // Reset so that a reply with no flags "2" entry leaves no network counted as current.
            connectedNetID = null;
            if (s != null) {
                Log.d("RESULT", s);
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    Log.d("WIFI ARRAY", jsonArray.length() + "");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ListWifiData data = new ListWifiData();
                        JSONObject networkobject = jsonArray.getJSONObject(i);
                        String NetName = networkobject.getString("ssid");
                        String id = networkobject.getString("id");
                        String state = networkobject.getString("flags");
                        // flags "2" marks the network the device is currently on
                        if (state.equals("2")) {
                             connectedNetID = id;
                            if (connectedNetID != null) {
                                Log.d("CONNECTED NET IS", connectedNetID);
                            }
                        }

                        // Each entry adds one element to all four lists at the same index, which
                        // the delete and select handlers depend on.
                        data.SSID = NetName;
                        data.id = id;
                        data.state = state;
                        networklist.add(NetName);
                        checkboxlist.add("uncheck");
                        dataList.add(data);
                        idList.add(id);

                    }
                    // A new adapter is created on every refresh, and the Activity registers itself
                    // on it again for both callbacks.
                    adapter = new ListWifiAdapter(ListWifi.this, dataList, checkboxlist);
                    wifiList.setAdapter(adapter);
                    adapter.setShowButtonListener(ListWifi.this);
                    adapter.setCheckListener(ListWifi.this);
                    LinearLayoutManager manager = new LinearLayoutManager(ListWifi.this, LinearLayoutManager.VERTICAL, false);
                    wifiList.setLayoutManager(manager);
                    if (networklist.isEmpty()) {
                        nonetfound.setVisibility(View.VISIBLE);
                    } else {
                        nonetfound.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Returns "NO SSID FOUND" when there is no active network at all. Otherwise it asks
     * WifiManager, which reports an SSID wrapped in double quotes when it can be read as text.
     * Every quote is removed, so a quoted Lab becomes Lab. Missing connection info or an empty
     * SSID leaves null.
     */
    public String getCurrentSSID(Context context) {
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null){
            ssid="NO SSID FOUND";
        }
        else {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID().replaceAll("\"","");
            }
        }
        if(ssid!=null){
            Log.d("CURRENT BSSID",ssid);
        }

        return ssid;
    }
    @Override
    public void checkboxEnabled(boolean checkboxBoolean) {
    }


    /**
     * Blocking scan request that posts {"action":"scan"} to wifi.action and returns the raw reply,
     * or null when an error is caught. GetWifiList expects the reply as a JSON array of objects
     * with ssid.
     */
    public String getWifiList(){
        String scan=null;
        ConnectionGarveza  connectionGarveza=new ConnectionGarveza(this);
       if(mApi==null){
           mApi="v16";
       }
        HttpURLConnection httpURLConnection=connectionGarveza.startNormalConnection(mHost,mApi,"wifi.action");
        BufferedReader reader =null;
        try {
            DataOutputStream outputStream= new DataOutputStream(httpURLConnection.getOutputStream());
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("action","scan");
            outputStream.writeBytes(jsonObject.toString());
            outputStream.flush();
            outputStream.close();
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            try{
                String line=null;
                while ((line=reader.readLine())!=null){
                    sb.append(line);
                }
                Log.d("wifi scan",sb.toString());
                scan=sb.toString();
            }finally {
                reader.close();
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            httpURLConnection.disconnect();
        }
        return scan;
    }
    /**
     * Works like getWifiList but posts wifiscan to configure.action. GetOldWifiList expects the
     * reply as an object whose aplist array carries ssid and encrypt_type.
     */
    public String getoldWifiList(){
        String scan=null;
        ConnectionGarveza  connectionGarveza=new ConnectionGarveza(this);
        if(mApi==null){
            mApi="v16";
        }
        HttpURLConnection httpURLConnection=connectionGarveza.startNormalConnection(mHost,mApi,"configure.action");
        BufferedReader reader =null;
        try {
            DataOutputStream outputStream= new DataOutputStream(httpURLConnection.getOutputStream());
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("action","wifiscan");
            outputStream.writeBytes(jsonObject.toString());
            outputStream.flush();
            outputStream.close();
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            try{
                String line=null;
                while ((line=reader.readLine())!=null){
                    sb.append(line);
                }
                Log.d("wifi scan",sb.toString());
                scan=sb.toString();
            }finally {
                reader.close();
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            httpURLConnection.disconnect();
        }
        return scan;
    }
    /**
     * Clears spinnerwifilist and encryptiontypelist before the request. It then keeps each
     * non-empty SSID that is not yet saved, together with its encrypt_type. An empty aplist opens
     * no dialog, and a null reply only closes the progress dialog.
     */
    public class GetOldWifiList extends AsyncTask<String,String,String>{
        ProgressDialog progressDialog=new ProgressDialog(ListWifi.this,R.style.ProgressDialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinnerwifilist.clear();
            encryptiontypelist.clear();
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
            if(s!=null){
                try {
                    JSONObject arrayobj = new JSONObject(s);
                    JSONArray jsonArray =arrayobj.getJSONArray("aplist");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        String ssid=jsonObject.getString("ssid");
                        String encript_type=jsonObject.getString("encrypt_type");
                        if(ssid != null){
                            if(!ssid.equals("")){
                                if(!networklist.contains(ssid)){
                                    spinnerwifilist.add(ssid);
                                    encryptiontypelist.add(encript_type);

                                }
                            }
                        }
                        // Appending others on the last pass, after that entry was handled, keeps
                        // it at the end of the spinner, where the dialog's manual-entry checks
                        // look for it. For example, an aplist of A, B and an already saved C gives
                        // A, B, others.
                        if(i==jsonArray.length()-1){
                            spinnerwifilist.add(getResources().getString(R.string.others));
                            createNewManualWifiDialog(spinnerwifilist);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Scans through wifi.action and is used by the add button. Each kept SSID gets "yes" in
     * newencryptionList when its entry has a wpa or rsn key, and "no" otherwise. A null reply
     * shows actionnotperformed, while an empty array shows nothing.
     */
    public class GetWifiList extends AsyncTask<String,String,String>{
        ProgressDialog progressDialog=new ProgressDialog(ListWifi.this,R.style.ProgressDialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinnerwifilist.clear();
            newencryptionList.clear();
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
            if(s!=null){
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        String ssid=jsonObject.getString("ssid");
                        if(ssid != null){
                            if(!ssid.equals("")){
                                if(!networklist.contains(ssid)){
                                    spinnerwifilist.add(ssid);
                                    // Only the presence of the wpa or rsn key is checked, not its
                                    // value.
                                    if(jsonObject.has("wpa")||jsonObject.has("rsn")){
                                        newencryptionList.add("yes");

                                    }else {
                                        newencryptionList.add("no");
                                    }

                                }
                            }
                        }
                        // Uses the same trailing others placement as GetOldWifiList, so the dialog
                        // opens once, after the last entry.
                        if(i==jsonArray.length()-1){
                            spinnerwifilist.add(getResources().getString(R.string.others));
                            createNewManualWifiDialog(spinnerwifilist);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(ListWifi.this,R.string.actionnotperformed,Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Dialog for renaming the device's access point. Save stays hidden until the text is
     * non-empty, not a single space, and at most 32 bytes.
     */
    public Dialog createSSID_Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.change_ssid_dialog, null);
        builder.setCancelable(false);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.change_ssid));

        builder.setPositiveButton(getResources().getString(R.string.dialogsavebtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newSSID=((EditText)view.findViewById(R.id.newssidtext)).getText().toString();
                        // An empty name sends nothing. SetApMode updates the header only when the
                        // device answers success.
                        if (!newSSID.equals("")) {
                            new SetApMode().execute(newSSID);
                        }
                    }

                });
        builder.setNegativeButton(getResources().getString(R.string.cancelBtn),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // Save stays hidden until the watcher below has seen acceptable text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        EditText editText=(EditText)view.findViewById(R.id.newssidtext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    if (s != null && s.length() > 0) {
                        String newChar= s.toString();
                        // Text made of a single space is removed at once, so the name cannot be
                        // only a space. Spaces next to other characters are kept, as in "a b".
                        if(newChar.equals(" ")&&editText.getText().toString().length()==1){
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

                        }
                        if(newChar.equals("")||newChar.equals(" ")){
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                        }else {
                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android, so the limit counts bytes rather than characters. For
                            // example, 33 single-byte characters lose the last one and are
                            // re-checked at 32. A character that takes several bytes is removed
                            // whole by one DEL.
                            byte[] bytes=newChar.getBytes();
                            if(bytes.length>32){
                                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                            }
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });
        return dialog;
    }
    /**
     * Asks network.action for getapmode through GarveZaApi. The reply's ssid, channel and encrypt
     * are all read before anything is stored, so a reply missing any of them, or with a
     * non-numeric channel or encrypt, changes neither the header nor mChannel and mEncrypt.
     */
    private class GetApMode extends AsyncTask<String,String ,String>{
        @Override
        protected String doInBackground(String... strings) {
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("action","getapmode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return garveZaApi.requestApMode("Get AP Mode",jsonObject.toString(),"network.action");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s!=null){
                try {
                    Log.i("Response Got <-",s);
                    JSONObject jsonObject=new JSONObject(s);
                    String ssid=jsonObject.getString("ssid");
                    int channel=jsonObject.getInt("channel");
                    int encrypt=jsonObject.getInt("encrypt");
                    ssidtext.setText(ssid);
                    mChannel=channel;
                    mEncrypt=encrypt;
                    Log.e("AP mode got ",ssid+" "+channel+" "+encrypt);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Sends setapmode with the new ssid. newSSId is written in doInBackground and read in
     * onPostExecute, and AsyncTask makes writes from the background step visible there. On success
     * the header shows the new name without asking the device again, and any other returncode
     * shows error_occured.
     */
    private class SetApMode extends AsyncTask<String,String ,String>{
        String newSSId=null;
        @Override
        protected String doInBackground(String... strings) {
            newSSId=strings[0];
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("action","setapmode");
                jsonObject.put("ssid",strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return garveZaApi.requestApMode("Set AP Mode",jsonObject.toString(),"network.action");
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s!=null){
                Log.i("Response Got <-",s);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    String returncode=jsonObject.getString("returncode");
                    if(returncode.equals("success")){
                       ssidtext.setText(newSSId);
                    }else {
                        Toast.makeText(ListWifi.this,getResources().getString(R.string.error_occured),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
