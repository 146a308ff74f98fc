/*
 * Shows and toggles a device's audio services (AirPlay, Spotify, UPnP, Line-In and, on some
 * hardware, Bluetooth and discovery) through HTTP requests to the host saved in shared
 * preferences. onCreate reads host, API level, hardware and model from preferences, then starts an
 * AsyncTask chain that queries AirPlay, then UPnP, then Spotify. The Spotify step sets the static
 * startcheck to 2, and only from then on do AirPlay, Spotify and UPnP switch changes send requests
 * and show toasts. Service requests run through musicService or lineInMethod on a background
 * thread, and each onPostExecute sets the switches from the returned JSON. Line-In is turned on by
 * sending disable first and then enable once that reply arrives, using the static isLineinEnabled
 * flag and, for some models, a type chosen in a dialog. Bluetooth state comes back through the
 * Bluetooth_Functionality listener callbacks this activity implements.
 */
package garveza.lintech.de.garveza.settings.musicservices;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.Bluetooth_Functionality;
import garveza.lintech.de.garveza.apis.ConnectionGarveza;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class is used to Display Music Services for all Garveza
 *
 */
public class MusicServices extends AppCompatActivity implements Bluetooth_Functionality.BluetoothStatusListener, Bluetooth_Functionality.BluetoothPropertyChangeListener, Bluetooth_Functionality.GetPropertyListener {
    /**
     * It selects the Line-In type if its 0 then it selects analog and it is 1 it selects Digital
     */
    static int lineintype;
    /**
     * It is used to toast the error and success for all Music Services
     */
    static int startcheck;
    /**
     * AirPlay enable/disable
     */
    Switch airplay;
    /**
     * Spotify enable/disable
     */
    Switch spotify;
    /**
     * UPnP enable/disable
     */
    Switch Upnp;
    /**
     * LineIn enable/disable
     */
    Switch linein;
    /**
     * Bluetooth enable/disable
     */
    Switch bluetooth;
    /**
     * Bluetooth Discovery enable/disable
     */
    Switch discoverbtn;

    /**
     * Rows hidden when the device lacks the feature: bluetoothlayout for hardware not starting
     * with LT, discoverlayout while Bluetooth is off, lineinlayout for models without Line-In.
     */
    RelativeLayout bluetoothlayout, discoverlayout, lineinlayout;
    /**
     * Divider views hidden together with the matching rows above.
     */
    View bluetoothline, lastdiscoverline, lineinline;

    /**
     * Device address from the IP entry of PREF_DEV_INFO; passed with mApi to ConnectionGarveza for
     * every service request.
     */
    String mHost = null;
    /**
     * API string from PREF_DYNAMIC_API; its first character is skipped and the rest parsed as an
     * integer level in onCreate and onRestart, so it must hold digits after that first character.
     */
    String mApi = null;
    /**
     * Ok button on line IN Dialog
     */
    Button positivebtn = null;
    /**
     * Header toolbar
     */
    Toolbar toolbar;
    /**
     * The garveZa Hardware type
     */
    static String mhardware;
    /**
     * It shows the Garveza Model
     */
    static String mModel = null;
    /**
     * This ImageButton is for the Line-In type setting
     */
    ImageButton lineinbtn;
    /**
     * This TextView is for Selection of Line-In type(Analog or Digital)
     */
    TextView lineintypetext;
    /**
     * Passed to OrientationSettings so it can set the screen orientation.
     */
    WindowManager windowManager;
    /**
     * For Setting the orientation of the Screen
     */
    OrientationSettings orientationSettings;
    /**
     * These TextViews are only shown on Android Lollipop and above. They show the enabled state
     */
    TextView on1, on2, on3, on4, on5, on6;
    /**
     * These TextViews are only shown on Android Lollipop and above. They show the disabled state
     */
    TextView off1, off2, off3, off4, off5, off6;
    private static boolean isbackpressed = true;

    /**
     * Marks a pending Line-In enable: after any disable reply EnDisStatusLineIn checks it and, if
     * true, clears it and sends enable. Static, so it is shared across instances of this activity.
     */
    private static boolean isLineinEnabled;
    /**
     * Sends discovery changes to the device; it is attached only in propertiesGot, after the
     * switch has been set from the device's reply.
     */
    CompoundButton.OnCheckedChangeListener discoveryClickedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_services);
        // One helper serves every Bluetooth task; the listeners below capture it, so they all go
        // through this same instance.
        final Bluetooth_Functionality bt_function = new Bluetooth_Functionality(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Must run after setContentView, because it looks up the on/off labels in the inflated
        // layout.
        initOnOff();
        lineinbtn = (ImageButton) findViewById(R.id.linesetbtn);
        lineintypetext = (TextView) findViewById(R.id.lineintypetext);
        // Only the six models that take a Line-In type open the type dialog here; with "button"
        // its Cancel just closes it without changing Line-In. HBM10 has Line-In but no type, so it
        // is left out.
        lineinbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicServices.this.mModel != null) {
                    if (MusicServices.this.mModel.equals("HBM11") || MusicServices.this.mModel.equals("GarveZa Pro") || MusicServices.this.mModel.equals("LOG") || MusicServices.this.mModel.equals("GarveZa pro") || MusicServices.this.mModel.equals("WHD Air-Bridge-Pro") || MusicServices.this.mModel.equals("WHD-WR")) {
                        createLineInDialog("button");
                    }
                }
            }
        });
        orientationSettings = new OrientationSettings(this, windowManager);
        orientationSettings.setOrientation();
        toolbar = (Toolbar) findViewById(R.id.musicservicetoolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.audio_services));
        }

        SharedPreferences sharedPreferences = getSharedPreferences("PREF_DEV_INFO",
                Context.MODE_PRIVATE);

        mHost = sharedPreferences.getString("IP", null);

        SharedPreferences sharedPreferences1 = getSharedPreferences("PREF_DYNAMIC_API",
                Context.MODE_PRIVATE);
        discoverlayout = (RelativeLayout) findViewById(R.id.btdiscoverlayout);
        lineinlayout = (RelativeLayout) findViewById(R.id.lineinlayout);
        mApi = sharedPreferences1.getString("API", null);

        //It is used to get the Hardware type;
        mhardware = sharedPreferences.getString("HARDWARE", "");

        SharedPreferences sharedPreferences2 = getSharedPreferences("PREF_DYNAMIC_MODEL",
                Context.MODE_PRIVATE);
        // mModel may be null, so each model check below tests for null first.
        mModel = sharedPreferences2.getString("MODEL", null);

        airplay = (Switch) findViewById(R.id.airplayBtn);
        spotify = (Switch) findViewById(R.id.sportifyBtn);
        Upnp = (Switch) findViewById(R.id.UPnPBtn);
        linein = (Switch) findViewById(R.id.lineinBtn);
        bluetooth = (Switch) findViewById(R.id.bluetoothBtn);
        discoverbtn = (Switch) findViewById(R.id.discoverBtn);
        bluetoothlayout = (RelativeLayout) findViewById(R.id.bluetoothlayout);
        bluetoothline = (View) findViewById(R.id.bluetoothline);
        // Discovery starts unchecked and hidden; the Bluetooth switch listener shows it when
        // Bluetooth is turned on.
        discoverbtn.setChecked(false);
        discoverlayout.setVisibility(View.GONE);
        lastdiscoverline = (View) findViewById(R.id.lastdiscoverline);
        lastdiscoverline.setVisibility(View.GONE);
        lineinline = (View) findViewById(R.id.lineinline);
        /*
         * Bluetooth Settings will be applied only to those GarveZa, which has Hardware starting with LT
         */

        if (mhardware != null && mhardware.startsWith("LT")) {
            // Starts the Bluetooth status and properties queries; results return through
            // bluetoothStatus and propertiesGot, which this activity implements.
            bt_function.new BluetoothStatus().execute();
            bt_function.setBluetoothStatusListener(this);
            bt_function.new BluetoothProperties().execute("getproperties", "null", "null", "0", "0");
            bt_function.setPropertyChangedListener(this);
            bt_function.setPropertyGotListener(this);

            // Checked sends setproperties with both flags "true", unchecked with both "false"; the
            // two trailing "0" arguments are the same in every call.
            discoveryClickedListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.e("Discovery is", "" + isChecked);
                    if (isChecked) {
                        bt_function.new BluetoothProperties().execute("setproperties", "true", "true", "0", "0");

                    } else {
                        bt_function.new BluetoothProperties().execute("setproperties", "false", "false", "0", "0");
                    }
                }
            };
            // On enables Bluetooth, shows the discovery row and re-reads properties so
            // propertiesGot can set the discovery switch; off disables it, hides the row and also
            // clears discovery with setproperties false.
            bluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        bt_function.new EnableDisableBluetooth().execute("enable");
                        discoverlayout.setVisibility(View.VISIBLE);
                        lastdiscoverline.setVisibility(View.VISIBLE);
                        bt_function.new BluetoothProperties().execute("getproperties", "null", "null", "0", "0");

                    } else {
                        bt_function.new EnableDisableBluetooth().execute("disable");
                        discoverlayout.setVisibility(View.GONE);
                        lastdiscoverline.setVisibility(View.GONE);

                        bt_function.new BluetoothProperties().execute("setproperties", "false", "false", "0", "0");
                    }
                    Log.e("Bluetooth is", "" + isChecked);
                }
            });

        } else {
            // Other hardware gets no Bluetooth or discovery rows at all.
            bluetoothlayout.setVisibility(View.GONE);
            bluetoothline.setVisibility(View.GONE);
            discoverlayout.setVisibility(View.GONE);
            lastdiscoverline.setVisibility(View.GONE);
        }
        // Example: a one-character prefix followed by 18 gives checkapi 18, which takes the last
        // branch below and also queries Line-In.
        int checkapi = Integer.parseInt(mApi.substring(1, mApi.length()));

        // Below 17 no status chain runs from here: the four service switches are disabled and
        // greyed to 40%.
        if (checkapi < 17) {

            airplay.setEnabled(false);
            airplay.setAlpha(.40f);
            Upnp.setEnabled(false);
            Upnp.setAlpha(.40f);
            spotify.setEnabled(false);
            spotify.setAlpha(.40f);
            linein.setEnabled(false);
            linein.setAlpha(.40f);

        } else if (checkapi == 17) {

            // Queries the AirPlay status, which then chains to UPnP and Spotify.
            new ServicesA().execute("airplay.action", "status");
        } else {

            // Queries the AirPlay status, which then chains to UPnP and Spotify.
            new ServicesA().execute("airplay.action", "status");

            /*
             * It checks the value of Model according to that it disables the LineIN Setting for the device which
             * dont support it
             *
             */
            if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11") || mModel.equals("GarveZa Pro") || mModel.equals("LOG") || mModel.equals("GarveZa pro") || mModel.equals("WHD Air-Bridge-Pro") || mModel.equals("WHD-WR"))) {
                // Line-In status is read for these seven models; the Line-In switch listener is
                // attached only in EnDisStatusLineIn's reply handler, so the switch sends nothing
                // until one reply has been parsed.
                new EnDisStatusLineIn().execute("status");

            } else {
                // Other models have no Line-In row.
                lineinlayout.setVisibility(View.GONE);
                lineinline.setVisibility(View.GONE);
            }
        }

        // To toggle between Enable/Disable AirPlay
        airplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // startcheck is 2 only once the status chain has reached Spotify, so setChecked
                // calls made while loading statuses do not send requests back; Spotify and UPnP
                // below use the same gate.
                if (startcheck == 2) {

                    if (isChecked) {

                        new Services().execute("airplay.action", "enable");
                    } else {

                        new Services().execute("airplay.action", "disable");
                    }
                }

            }
        });
        // To toggle between Enable/Disable Spotify
        spotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (startcheck == 2) {

                    if (isChecked) {

                        new Services().execute("spotify.action", "enable");
                    } else {

                        new Services().execute("spotify.action", "disable");
                    }
                }

            }
        });

        // To toggle between Enable/Disable UPnP
        Upnp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (startcheck == 2) {

                    if (isChecked) {

                        new Services().execute("upnp.action", "enable");
                    } else {
                        new Services().execute("upnp.action", "disable");
                    }
                }

            }
        });
    }

    /**
     * It shows the on/off state Views only on Android Lollipop and above
     */
    public void initOnOff() {
        on1 = (TextView) findViewById(R.id.on1);
        on2 = (TextView) findViewById(R.id.on2);
        on3 = (TextView) findViewById(R.id.on3);
        on4 = (TextView) findViewById(R.id.on4);
        on5 = (TextView) findViewById(R.id.on5);
        on6 = (TextView) findViewById(R.id.on6);

        off1 = (TextView) findViewById(R.id.off1);
        off2 = (TextView) findViewById(R.id.off2);
        off3 = (TextView) findViewById(R.id.off3);
        off4 = (TextView) findViewById(R.id.off4);
        off5 = (TextView) findViewById(R.id.off5);
        off6 = (TextView) findViewById(R.id.off6);
        // The twelve labels are shown on API 21 and above and hidden below it; nothing else here
        // changes their visibility.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            off1.setVisibility(View.GONE);
            off2.setVisibility(View.GONE);
            off3.setVisibility(View.GONE);
            off4.setVisibility(View.GONE);
            off5.setVisibility(View.GONE);
            off6.setVisibility(View.GONE);
            on1.setVisibility(View.GONE);
            on2.setVisibility(View.GONE);
            on3.setVisibility(View.GONE);
            on4.setVisibility(View.GONE);
            on5.setVisibility(View.GONE);
            on6.setVisibility(View.GONE);
        } else {
            off1.setVisibility(View.VISIBLE);
            off2.setVisibility(View.VISIBLE);
            off3.setVisibility(View.VISIBLE);
            off4.setVisibility(View.VISIBLE);
            off5.setVisibility(View.VISIBLE);
            off6.setVisibility(View.VISIBLE);
            on1.setVisibility(View.VISIBLE);
            on2.setVisibility(View.VISIBLE);
            on3.setVisibility(View.VISIBLE);
            on4.setVisibility(View.VISIBLE);
            on5.setVisibility(View.VISIBLE);
            on6.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void bluetoothStatus(boolean isOn) {
        // setChecked runs the Bluetooth switch listener when the state changes, which sends a
        // matching enable or disable request.
        bluetooth.setChecked(isOn);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isbackpressed = true;
    }

    /**
     * Disables AirPlay, UPnP and Spotify at 80% alpha, or restores them at full opacity; Line-In
     * is left as it is.
     */
    public void temperoryDisable(boolean disable) {
        if (disable) {
            airplay.setEnabled(false);
            airplay.setAlpha(0.80f);
            Upnp.setEnabled(false);
            Upnp.setAlpha(0.80f);
            spotify.setEnabled(false);
            spotify.setAlpha(0.80f);
        } else {

            airplay.setEnabled(true);
            airplay.setAlpha(1.00f);
            Upnp.setEnabled(true);
            Upnp.setAlpha(1.00f);
            spotify.setEnabled(true);
            spotify.setAlpha(1.00f);
        }

    }

    @Override
    public void propertyChanged(boolean isDiscoverable, boolean isTimeoutStatus) {
        // The timeout dialog appears only when both flags are true.
        if (isDiscoverable && isTimeoutStatus) {
            createTimeoutDialog().show();
        }
    }

    @Override
    public void propertiesGot(String timeout, String discoverable) {

        // disc is taken from the timeout string and time from the discoverable string; both must
        // equal "true" to check the switch. Null or any other text counts as false, e.g. ("true",
        // null) leaves it unchecked.
        boolean disc, time;


        if (timeout != null) {
            if (timeout.equals("true"))
                disc = true;
            else
                disc = false;
        } else {
            disc = false;
        }
        if (discoverable != null) {
            if (discoverable.equals("true"))
                time = true;
            else
                time = false;
        } else {
            time = false;
        }
        // The listener is removed while the switch is set from the reply, so this update sends no
        // setproperties back, then attached again for user changes.
        discoverbtn.setOnCheckedChangeListener(null);
        if (disc && time) {
            discoverbtn.setChecked(true);

        } else {
            discoverbtn.setChecked(false);
        }
        discoverbtn.setOnCheckedChangeListener(discoveryClickedListener);
    }


    /**
     * Called from doInBackground: posts {"action": status} to the given action endpoint and
     * returns the whole reply. Example: ("upnp.action", "status") sends {"action":"status"}.
     * Returns null if building the JSON, writing or reading fails.
     */
    public String musicService(String action, String status) {


        ConnectionGarveza connection = new ConnectionGarveza(this);
        HttpURLConnection urlConnection = connection.startNormalConnection(mHost, mApi, action);

        String result = null;
        try {
            DataOutputStream dataOutputStream = new DataOutputStream(
                    urlConnection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", status);

            dataOutputStream.writeBytes(jsonObject.toString());
            dataOutputStream.close();
            dataOutputStream.flush();

            StringBuilder stringBuilder;
            BufferedReader response = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            try {
                stringBuilder = new StringBuilder();
                String httpResult;
                // Lines are appended without separators, so a reply split over several lines still
                // parses as one JSON string.
                while ((httpResult = response.readLine()) != null) {
                    stringBuilder.append(httpResult);
                }

                result = stringBuilder.toString();

            } catch (Exception e) {
                // a failed read leaves the result null
            } finally {
                response.close();
                urlConnection.disconnect();
            }

        } catch (IOException e) {
            // On an I/O failure result stays null and the connection is closed here instead of in
            // the finally block.
            e.printStackTrace();
            urlConnection.disconnect();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (result != null) {
            Log.d("RESULT", result);

        }
        return result;

    }

    /**
     * Method for Checking the AirPlay, spotify, UPnP and Linein Button
     *
     * @param action For getting which type button is pressed
     */
    public void checkButton(String action) {
        // Each test is separate, and an unknown action changes nothing. setChecked runs a switch's
        // listener only when the state changes; for AirPlay, Spotify and UPnP that listener sends
        // a request only while startcheck is 2.
        if (action.equals("airplay.action"))
            airplay.setChecked(true);
        if (action.equals("spotify.action"))
            spotify.setChecked(true);
        if (action.equals("upnp.action"))
            Upnp.setChecked(true);
        if (action.equals("linein.action"))
            linein.setChecked(true);
    }

    /**
     * Method for UnChecking the AirPlay, spotify, UPnP and Linein Button
     *
     * @param action For getting which type button is pressed
     */
    public void uncheckButton(String action) {
        // Mirror of checkButton; an unknown action leaves every switch unchanged.
        if (action.equals("airplay.action"))
            airplay.setChecked(false);
        if (action.equals("spotify.action"))
            spotify.setChecked(false);
        if (action.equals("upnp.action"))
            Upnp.setChecked(false);
        if (action.equals("linein.action"))
            linein.setChecked(false);
    }

    /**
     * Toasting the Enabling of Airplay, Spotify, UPnP using Action variable
     *
     * @param actionE It is for getting the button
     */
    public void showEnableToast(String actionE) {
        // Toasts only after the status chain has finished (startcheck 2); otherwise this does
        // nothing.
        if (startcheck == 2) {
            if (actionE.equals("airplay.action")) {
                Toast.makeText(MusicServices.this, getResources().getString(R.string.airplayactivated), Toast.LENGTH_SHORT).show();

            }
            if (actionE.equals("spotify.action")) {
                Toast.makeText(MusicServices.this, getResources().getString(R.string.spotifyactivated), Toast.LENGTH_SHORT).show();

            }
            if (actionE.equals("upnp.action")) {
                Toast.makeText(MusicServices.this, getResources().getString(R.string.upnpactivated), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Toasting the Disable of Airplay, Spotify, UPnP using Action variable
     *
     * @param actionD It is for getting the button
     */
    public void showDisableToast(String actionD) {

        if (startcheck == 2) {
            if (actionD.equals("airplay.action")) {
                Toast.makeText(MusicServices.this, getResources().getString(R.string.airplaydeact), Toast.LENGTH_SHORT).show();

            }
            if (actionD.equals("spotify.action")) {
                Toast.makeText(MusicServices.this, getResources().getString(R.string.spotifydeactivated), Toast.LENGTH_SHORT).show();

            }
            if (actionD.equals("upnp.action")) {
                Toast.makeText(MusicServices.this, getResources().getString(R.string.upnpdeact), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * To Toast if the Enable of Airplay, Spotify, UPnP Fails using Action variable Also unchecking the Button
     *
     * @param actionErrorE It is for getting the button
     */
    public void showEnableErrorToast(String actionErrorE) {
        // Besides the toast, the switch is set back to off to match the device; both happen only
        // while startcheck is 2.
        if (startcheck == 2) {
            if (actionErrorE.equals("airplay.action")) {
                Toast.makeText(MusicServices.this, getResources().getString(R.string.airplayactfailed), Toast.LENGTH_SHORT).show();
                airplay.setChecked(false);

            }
            if (actionErrorE.equals("spotify.action")) {
                Toast.makeText(MusicServices.this, getResources().getString(R.string.spotifyactfailed), Toast.LENGTH_SHORT).show();
                spotify.setChecked(false);

            }
            if (actionErrorE.equals("upnp.action")) {
                Toast.makeText(MusicServices.this, getResources().getString(R.string.upnpactfailed), Toast.LENGTH_SHORT).show();
                Upnp.setChecked(false);
            }
        }
    }

    /**
     * To Toast if the Disable of Airplay, Spotify or UPnP Failed. Also checking the Button again
     *
     * @param actionErrorD It is for getting the button
     */
    public void showDisableErrorToast(String actionErrorD) {

        // Puts the switch back on after a failed disable, again only while startcheck is 2.
        if (startcheck == 2) {
            if (actionErrorD.equals("airplay.action")) {
                Toast.makeText(MusicServices.this, getResources().getString(R.string.airplaydefailed), Toast.LENGTH_SHORT).show();
                airplay.setChecked(true);

            }
            if (actionErrorD.equals("spotify.action")) {
                Toast.makeText(MusicServices.this, getResources().getString(R.string.spotifydefailed), Toast.LENGTH_SHORT).show();
                spotify.setChecked(true);

            }
            if (actionErrorD.equals("upnp.action")) {
                Toast.makeText(MusicServices.this, getResources().getString(R.string.upnpdefailed), Toast.LENGTH_SHORT).show();
                Upnp.setChecked(true);

            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen closes the gate, so the status refresh in onRestart does not send
        // requests; that chain sets it back to 2 when it reaches Spotify.
        startcheck = 0;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-queries statuses only at API 17 and above, as in onCreate; Line-In and Bluetooth are
        // not re-read here.
        if (Integer.parseInt(mApi.substring(1, mApi.length())) >= 17) {
            new ServicesA().execute("airplay.action", "status");
        }
    }

    /**
     * Called from doInBackground: posts to linein.action with the given action, plus "type" from
     * lineintype when enabling on the six models that take a type. Example: enable with lineintype
     * 1 on HBM11 sends action enable and type 1; disable sends only the action. Returns the joined
     * reply, or null on failure.
     */
    public String lineInMethod(String status) {
        String result = null;
        ConnectionGarveza connection = new ConnectionGarveza(this);
        HttpURLConnection urlConnection = connection.startNormalConnection(mHost, mApi, "linein.action");
        try {
            DataOutputStream dataOutputStream = new DataOutputStream(
                    urlConnection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            if (status.equals("enable")) {
                jsonObject.put("action", status);
                if (mModel != null) {
                    if (mModel.equals("HBM11") || mModel.equals("GarveZa Pro") || mModel.equals("LOG") || mModel.equals("GarveZa pro") || mModel.equals("WHD Air-Bridge-Pro") || mModel.equals("WHD-WR"))
                        jsonObject.put("type", lineintype);
                }
            } else {
                jsonObject.put("action", status);

            }
            dataOutputStream.writeBytes(jsonObject.toString());
            dataOutputStream.close();
            dataOutputStream.flush();
            Log.d("Request LINE in", jsonObject.toString());
            StringBuilder stringBuilder;
            BufferedReader response = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            try {
                stringBuilder = new StringBuilder();
                String httpResult;
                while ((httpResult = response.readLine()) != null) {
                    stringBuilder.append(httpResult);
                }

                result = stringBuilder.toString();

            } catch (Exception e) {
                // a failed read leaves the result null
            } finally {
                response.close();
                urlConnection.disconnect();
            }

        } catch (IOException e) {
            e.printStackTrace();
            urlConnection.disconnect();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result != null) {
            Log.d("RESULT LINE IN", result);

        }
        return result;
    }

    public void serviceButtonclicked(View view) {
    }

    /**
     * Message dialog whose ok button only dismisses it; shown from propertyChanged.
     */
    public Dialog createTimeoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.discoverydialogtext));
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * @param action "button" when opened from the Line-In type button; otherwise cancelling disables Line-In
     * @return it returns Alert Dialog
     */

    public Dialog createLineInDialog(final String action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProgressDialog3);
        View linetype = getLayoutInflater().inflate(R.layout.linintype, null);
        // Not cancelable, so it closes only through its buttons.
        builder.setCancelable(false);
        builder.setView(linetype);
        final CheckBox analogtype = (CheckBox) linetype.findViewById(R.id.analogtype);
        final CheckBox didgitaltype = (CheckBox) linetype.findViewById(R.id.digitaltype);
        // The two boxes act as a radio pair: checking one unchecks the other, and the Enable
        // button is hidden again once neither is checked.
        analogtype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // positivebtn is set right after dialog.show(), which runs before the user can
                    // tick a box.
                    positivebtn.setVisibility(View.VISIBLE);
                    didgitaltype.setChecked(false);
                } else if (!didgitaltype.isChecked()) {
                    if (positivebtn != null) {
                        positivebtn.setVisibility(View.GONE);
                    }
                }

            }
        }
        );
        didgitaltype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    positivebtn.setVisibility(View.VISIBLE);
                    analogtype.setChecked(false);
                } else if (!analogtype.isChecked()) {
                    if (positivebtn != null) {
                        positivebtn.setVisibility(View.GONE);
                    }
                }
            }
        }

        );
        /* The positive Dialog Button is hidden
         * while neither the analog nor the digital box is checked
         *
         */

        builder.setPositiveButton(getResources().getString(R.string.enablebtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // At most one box is checked. Each branch sets the type and the pending flag, then
                // sends disable; the disable reply sees isLineinEnabled and sends enable with that
                // type. Example: Digital gives lineintype 1, then disable, then enable with type
                // 1.
                if (analogtype.isChecked()) {
                    lineintype = 0;

                    isLineinEnabled = true;
                    new EnDisStatusLineIn().execute("disable");
                }
                if (didgitaltype.isChecked()) {


                    isLineinEnabled = true;
                    lineintype = 1;
                    new EnDisStatusLineIn().execute("disable");

                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /*In the below condition the user clicked the Cancel button so the Line-In switch is set false
                  and Line-In is disabled
                 */
                if (!action.equals("button")) {
                    // With "main" (opened by turning the Line-In switch on), cancelling clears the
                    // pending flag and sends disable, whose reply unchecks the switch if it is
                    // checked.
                    isLineinEnabled = false;
                    new EnDisStatusLineIn().execute("disable");
                    dialog.dismiss();

                }

            }
        });
        AlertDialog dialog = builder.create();

        // The positive button exists only once the dialog is shown, so it is fetched and hidden
        // after show().
        dialog.show();
/*
    By default dialog button is hidden
 */
        positivebtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positivebtn.setVisibility(View.GONE);

        return dialog;
    }

    /**
     * Runs one Line-In request (status, enable or disable) and applies the reply on the main
     * thread; action keeps the request kind for onPostExecute.
     */
    private class EnDisStatusLineIn extends AsyncTask<String, String, String> {
        String action = null;
        /**
         * Type from a status reply; stays -1 unless the reply carries a type field.
         */
        int type = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            action = params[0];
            return lineInMethod(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Re-enabled for every reply, including a null one.
            MusicServices.this.linein.setEnabled(true);
            if (result != null) {
                try {
                    JSONObject mObject = new JSONObject(result);
                    // Only a success reply turns on the type button and shows Analog or Digital
                    // from lineintype; other return codes change nothing here.
                    if (action.equals("enable")) {
                        Log.w("Line in ", "Enabled");
                        String mReturnCode = mObject.getString("returncode");
                        if (mReturnCode != null) {
                            if (mReturnCode.equals("success")) {
                                lineinbtn.setEnabled(true);
                                lineinbtn.setAlpha(1.0f);
                                // Checked only when needed, so an already checked switch does not
                                // run its listener again.
                                if (!linein.isChecked()) {
                                    checkButton("linein.action");
                                }
                                if (lineintype == 0) {
                                    lineintypetext.setText("Analog");
                                } else if (lineintype == 1) {
                                    lineintypetext.setText("Digital");
                                }
                            }
                        }
                    } else if (action.equals("disable")) {
                        Log.w("Line in ", "disabled");
                        String mReturnCode = mObject.getString("returncode");
                        // Clearing the type text and greying the type button happen only on
                        // success, but the pending-enable step runs for any return code, so a
                        // queued enable is still sent after a failed disable.
                        if (mReturnCode != null && mReturnCode.equals("success")) {
                            lineintypetext.setText("");

                            lineinbtn.setEnabled(false);
                            lineinbtn.setAlpha(0.4f);
                            // a pending enable is sent once the disable succeeded
                            if (isLineinEnabled) {
                                // Cleared before sending, so a later disable reply does not send a
                                // second enable.
                                isLineinEnabled = false;

                                new EnDisStatusLineIn().execute("enable");

                            } else if (linein.isChecked()) {
                                // With no pending enable, the switch is brought in line with the
                                // device by unchecking it.
                                uncheckButton("linein.action");
                            }
                        } else {
                            if (isLineinEnabled) {
                                isLineinEnabled = false;

                                new EnDisStatusLineIn().execute("enable");

                            } else if (linein.isChecked()) {
                                uncheckButton("linein.action");
                            }
                        }

                    } else if (action.equals("status")) {
                        // enabled must be present: without it getBoolean throws, the catch below
                        // runs, and the Line-In listener is not attached for this reply.
                        boolean mStatus = mObject.getBoolean("enabled");

                        if (mObject.has("type")) {
                            type = mObject.getInt("type");
                            // Type 0 shows Analog; any other value except -1 shows Digital.
                            if (type != -1) {
                                if (type == 0) {
                                    lineintypetext.setText("Analog");
                                } else {
                                    lineintypetext.setText("Digital");
                                }
                            }
                        }

                        // Line-In on gives a full-opacity, enabled type button; off greys it to
                        // 40%, disables it and clears the type text.
                        if (mStatus) {
                            lineinbtn.setEnabled(true);
                            lineinbtn.setAlpha(1.0f);
                            checkButton("linein.action");
                        } else {
                            lineinbtn.setEnabled(false);
                            lineinbtn.setAlpha(0.4f);
                            uncheckButton("linein.action");
                            lineintypetext.setText("");
                        }
                    }
                    // Attached after the switch is set from this reply, so the first status reply
                    // does not trigger it; each later parsed reply replaces it with an identical
                    // listener.
                    linein.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            linein.setEnabled(true);
                            if (isChecked) {
                                // Turning on marks an enable as pending; the six typed models pick
                                // a type in the dialog first, while HBM10 goes straight to disable
                                // and then enable.
                                isLineinEnabled = true;
                                if (mModel != null && (mModel.equals("HBM11") || mModel.equals("GarveZa Pro") || mModel.equals("LOG") || mModel.equals("GarveZa pro") || mModel.equals("WHD Air-Bridge-Pro") || mModel.equals("WHD-WR")))
                                    createLineInDialog("main");
                                else
                                    //If Line in type is not needed (in case of HBM10)
                                    new EnDisStatusLineIn().execute("disable");
                            } else {
                                // Turning off clears any pending enable, so the disable reply only
                                // unchecks.
                                isLineinEnabled = false;
                                new EnDisStatusLineIn().execute("disable");

                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Last link of the status chain, for Spotify; it sets startcheck to 2 so the three service
     * switches start sending requests.
     */
    private class ServicesS extends AsyncTask<String, String, String> {
        String action = null;

        @Override
        protected String doInBackground(String... params) {
            action = params[0];
            // Set on the background thread before the request, and again after the reply below.
            startcheck = 2;
            return musicService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject mObject = new JSONObject(result);

                    if (mObject.has("enabled")) {
                        Boolean enabled = mObject.getBoolean("enabled");

                        if (enabled) {
                            checkButton(action);

                        } else {
                            uncheckButton(action);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Set even when the reply is null or unparseable, so the gate opens once the Spotify
            // request has run.
            startcheck = 2;

        }
    }

    /**
     * Second link: reads UPnP and, after a parseable reply, starts the Spotify query. A null or
     * unparseable reply ends the chain, so startcheck stays as it was.
     */
    private class ServicesU extends AsyncTask<String, String, String> {
        String action = null;

        @Override
        protected String doInBackground(String... params) {
            action = params[0];

            return musicService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject mObject = new JSONObject(result);

                    if (mObject.has("enabled")) {
                        Boolean enabled = mObject.getBoolean("enabled");

                        if (enabled) {
                            checkButton(action);

                        } else {
                            uncheckButton(action);

                        }

                    }
                    new ServicesS().execute("spotify.action", "status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * First link: reads AirPlay and, under the same conditions as the UPnP link, starts the UPnP
     * query.
     */
    private class ServicesA extends AsyncTask<String, String, String> {
        String action = null;

        @Override
        protected String doInBackground(String... params) {
            action = params[0];
            return musicService(params[0], params[1]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject mObject = new JSONObject(result);

                    if (mObject.has("enabled")) {
                        Boolean enabled = mObject.getBoolean("enabled");

                        if (enabled) {
                            checkButton(action);

                        } else {
                            uncheckButton(action);
                        }
                    }
                    new ServicesU().execute("upnp.action", "status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Used by the AirPlay, Spotify and UPnP switch listeners to send enable or disable and report
     * the outcome.
     */
    private class Services extends AsyncTask<String, String, String> {
        String action = null;
        String mStatus = null;

        @Override
        protected String doInBackground(String... params) {
            // action and mStatus are kept in this task's own fields, so each onPostExecute
            // reads the values of its own request.
            action = params[0];

            mStatus = params[1];
            return musicService(params[0], params[1]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.d("MUSIC SERVICE", result);

                try {
                    JSONObject mObject = new JSONObject(result);


                    // The reply's enabled state, when present, is applied before any toast.
                    if (mObject.has("enabled")) {
                        Boolean enabled = mObject.getBoolean("enabled");
                        if (enabled) {
                            checkButton(action);

                        } else {
                            uncheckButton(action);
                        }
                    }
                    // "success" shows the enabled or disabled toast. The error toast methods put
                    // the switch back to its previous state, but only while startcheck is 2.
                    if (mObject.has("returncode")) {
                        String returncode = mObject.getString("returncode");
                        // Any returncode other than success counts as a failure; a reply without
                        // returncode shows no toast.
                        if (returncode.equals("success")) {
                            if (mStatus.equals("enable")) {
                                showEnableToast(action);
                            }
                            if (mStatus.equals("disable")) {
                                showDisableToast(action);
                            }

                        } else {
                            if (mStatus.equals("enable")) {

                                showEnableErrorToast(action);

                            }
                            if (mStatus.equals("disable")) {
                                showDisableErrorToast(action);
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
