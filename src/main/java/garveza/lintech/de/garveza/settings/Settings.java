/*
 * Settings screen for a networked device, which reads the device's host, API, model, hardware and
 * firmware values from shared preferences and uses them for every request it makes. Each device
 * call is a blocking method that sends a small JSON body through the connection helper and returns
 * the reply text, or null on failure. A matching AsyncTask runs that method off the main thread,
 * and its onPostExecute updates views or opens dialogs. On start the LED level is read and then
 * the volume; the seek bars send a value only when a drag ends. The firmware flow goes from an
 * update-server check to a confirm dialog, then an otaupgrade seturl request, then a one-second
 * status poll on a Handler that onStop removes and onResume posts again. Several fields are
 * static, so their values are shared by every instance of this screen and outlive any one of them.
 */
package garveza.lintech.de.garveza.settings;

import garveza.lintech.de.garveza.MainActivity;
import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.GarveZaApi;
import garveza.lintech.de.garveza.apis.ConnectionGarveza;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;
import garveza.lintech.de.garveza.settings.Backup.BackupLists;
import garveza.lintech.de.garveza.settings.SoundSettings.SoundSettings;
import garveza.lintech.de.garveza.settings.musicservices.MusicServices;
import garveza.lintech.de.garveza.settings.userguide.UserGuide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends AppCompatActivity{
    WifiManager wifiManager;
    /**
     * These toolbars serve as tappable rows that open other screens; each gets its click listener
     * in onCreate.
     */
    Toolbar settingtoolbar, toolbar, netsettingtoolbar, aptoolbar, soundsettingbtn, tomusicService, toUserGuide, tobackup_page;
    GarveZaApi garveZaApi;
    TextView  version, devicename;
    Button rebootbtn, changeName, checkupdatebtn, resetbtn;
    SeekBar ledseekBar, volumeseekbar;
    ProgressBar namechangeprogress;
    /**
     * Last seek bar positions, updated on every change, including programmatic setProgress calls,
     * and read when a drag ends to build the request value.
     */
    static int mProgress, mVolProgress;
    /**
     * Levels read back from the device by GetLedConfig and CurrentVol before they are pushed into
     * the seek bars.
     */
    int currentLedConfig = 0, currentVolConfig = 0, mEncrypt, mChannel;
    /**
     * Horizontal download dialog created by Update once the device accepts the upgrade URL;
     * UpdateStatus writes progress into it, and onResume checks isShowing to decide whether to
     * post the poll again.
     */
    ProgressDialog progressBar;
    /**
     * Device address and API value from preferences; every device request passes both to
     * startNormalConnection.
     */
    String mHost = null, mApi = null;
    static String nameSelected, mModel, mhardware;
    /**
     * Handlers and runnables are kept as fields so onStop, onResume and the cancel listener can
     * remove or post the same runnable instances.
     */
    Handler toMainHandler, progressHandler;
    Runnable toMainRunnable, progressRunnable;
    /**
     * Last download percentage that parsed; if a later downprogress value fails to parse, this
     * keeps the previous number.
     */
    int updateProgress = 0;
    String Statuscode = null;
    /**
     * Running update check, held so onDestroy can cancel it; UpdateCheck's onPostExecute clears it
     * again.
     */
    private AsyncTask updatechecktask;
    /**
     * firmware is the installed version from preferences, and the other three are filled from the
     * latest update-server reply. Update sends newVersionLink and newVersionSize to the device.
     */
    String firmware = null, newVersion = null, newVersionSize = null, newVersionLink = null;
    /**
     * modemsg is taken from the MODE intent extra, and the value AP blocks the update check;
     * update_url holds the last base entered in the long-press dialog.
     */
    static String modemsg, update_url;
    Intent apmodeintent = null;
    ImageButton impressumbtn;
    RelativeLayout firwareLayout;
    OrientationSettings orientationSettings;
    WindowManager windowManager;
    /**
     * checkupdatebuttonclicked separates a user-started check, which shows the spinner and every
     * outcome, from a silent one. updatesuccessfully stops the status poll once status 6 arrives.
     */
    static boolean checkupdatebuttonclicked, updatesuccessfully;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        garveZaApi = new GarveZaApi(this);

        // PREF_DEV_INFO supplies the IP, hardware, name and firmware; mHost stays null if no IP
        // was stored.
        SharedPreferences prefs = getSharedPreferences("PREF_DEV_INFO", 0);
        mHost = prefs.getString("IP", null);

        SharedPreferences apiPrefs = getSharedPreferences("PREF_DYNAMIC_API", 0);
        mApi = apiPrefs.getString("API", null);

        // Model is null when nothing was stored, and string concatenation in the update URL then
        // inserts the text null.
        SharedPreferences modelpref = getSharedPreferences("PREF_DYNAMIC_MODEL", 0);
        mModel = modelpref.getString("MODEL", null);
        // Hardware defaults to the empty string, so the update URL carries an empty hwver rather
        // than null.
        mhardware  = prefs.getString("HARDWARE", "");

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Orientation is applied before any views are looked up.
        orientationSettings = new OrientationSettings(this, windowManager);
        orientationSettings.setOrientation();
        // The LED read starts before the seek bars are found below. Its onPostExecute runs on the
        // main thread only after onCreate has returned, so ledseekBar is set by then.
        GetLedConfig getLedConfig = new GetLedConfig();
        getLedConfig.execute();

        namechangeprogress = findViewById(R.id.namechangeprogress);
        // Hidden until SetName's onPreExecute shows it during a rename.
        namechangeprogress.setVisibility(View.GONE);
        ledseekBar = findViewById(R.id.ledseekBar);
        volumeseekbar = findViewById(R.id.volumeseekBar);
        settingtoolbar = findViewById(R.id.settingtoolbar);
        setSupportActionBar(settingtoolbar);
        if(getSupportActionBar() !=null)
        {
            getSupportActionBar().setTitle(getResources().getString(R.string.settings_page_title));
        }
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Opens the no-Wi-Fi screen when Wi-Fi is off, or when it is on but no network is active.
        // This screen is not finished, so it stays underneath and returns when that screen closes.
        if (!wifiManager.isWifiEnabled() || wifiManager.isWifiEnabled() && !isConnected(this)) {
            Intent intent = new Intent(this, NoWifiActivity.class);
            startActivity(intent);
        }
        // Kept so the MODE extra can be read at the end of onCreate.
        apmodeintent = getIntent();
        version = findViewById(R.id.versionnumber);
        changeName = findViewById(R.id.chnagenamebtn);
        rebootbtn = findViewById(R.id.rebootbutton);
        rebootbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRebootialog().show();
            }
        });
        tobackup_page = findViewById(R.id.tobackup_page);
        tobackup_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.this, BackupLists.class);
                startActivity(intent);
            }
        });
        firwareLayout = findViewById(R.id.settingfirwareUpdate);
        // A long press opens the test-server URL dialog. Returning true consumes the event so no
        // ordinary click follows.
        firwareLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onCreateURLDialog().show();
                return true;
            }
        });
        checkupdatebtn = findViewById(R.id.checkupdatebtn);
        tomusicService = findViewById(R.id.toMusicServicebtn);
        tomusicService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.this, MusicServices.class);
                startActivity(intent);
            }
        });

        soundsettingbtn = findViewById(R.id.soundsettingbtn);
        soundsettingbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.this, SoundSettings.class);
                startActivity(intent);
            }
        });
        aptoolbar = findViewById(R.id.toapmodusbtn);
        aptoolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.this, ApModusActivity.class);
                startActivity(intent);
            }
        });

        netsettingtoolbar = findViewById(R.id.tonetSettingbtn);
        netsettingtoolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.this, ListWifi.class);
                startActivity(intent);
            }
        });
        toUserGuide = findViewById(R.id.toUserGuide);
        toUserGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.this, UserGuide.class);
                startActivity(intent);
            }
        });

        devicename = findViewById(R.id.settingdevicename);
        // Name and firmware shown here are the values cached in preferences, not read from the
        // device.
        devicename.setText(prefs.getString("DEVICENAME", ""));

        version.setText(prefs.getString("FIRMWARE", ""));
        // Defaults to the empty string; UpdateCheck both sends this value as swver and compares it
        // with the server's destversion.
        firmware = prefs.getString("FIRMWARE", "");

        resetbtn = findViewById(R.id.resetbutton);
        changeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateDialog().show();
            }
        });
        resetbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createResetDialog().show();
            }
        });
        checkupdatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the task starts so UpdateCheck's onPreExecute shows a spinner and its
                // onPostExecute reports every outcome, including up-to-date and failure.
                checkupdatebuttonclicked = true;
                // Only the MODE value AP blocks the check. Any other value, or no extra at all,
                // runs it; the two branches that start the check are the same.
                if(modemsg !=null) {
                    if (modemsg.equals("AP")) {
                        Toast.makeText(Settings.this, getResources().getString(R.string.canot_check_update), Toast.LENGTH_LONG).show();
                    } else {
                        updatesuccessfully = false;
                        UpdateCheck updateCheck = new UpdateCheck();
                        // Keeping the task lets onDestroy cancel a check that is still running.
                        updatechecktask = updateCheck.execute();
                    }
                }else {
                    updatesuccessfully = false;
                    UpdateCheck updateCheck = new UpdateCheck();
                    updatechecktask = updateCheck.execute();
                }
            }
        });
        toolbar = findViewById(R.id.settingbar);

        volumeseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Records every change, including the one CurrentVol causes with setProgress. Only
                // onStopTrackingTouch sends a request, so that programmatic update sends nothing.
                mVolProgress = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One request per finished drag carries the final position, and intermediate
                // positions are never sent.
                SetVolConfig setVolConfig = new SetVolConfig();
                setVolConfig.execute(String.valueOf(mVolProgress));
            }
        });
        ledseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // brightness never goes below 1
                if(i==0)
                {
                    // Example: dragging fully left reports i = 0, so mProgress becomes 1 and "1"
                    // is sent when the drag ends.
                    mProgress = 1;
                }
                if(i>0){
                    mProgress = i;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value travels as a string, and setLedConfig parses it back to an int for the
                // JSON body.
                LEDBrightness brightness = new LEDBrightness();
                brightness.execute( String.valueOf(mProgress));
            }
        });

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.this, DeviceInfoActivity.class);
               startActivity(intent);
            }
        });

        if(apmodeintent!=null) {
            // getStringExtra returns null when MODE is absent, so a value left in the static field
            // by an earlier instance is overwritten here.
            modemsg = apmodeintent.getStringExtra("MODE");
        }

        if(modemsg !=null) {
            if (modemsg.equals("AP")) {
            } else {


            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are static and reset on every resume. A check still running when the user
        // returns therefore finishes in silent mode, and a stale success flag cannot stop a new
        // poll.
        checkupdatebuttonclicked= false;
        updatesuccessfully = false;
        // onStop removed the status poll; it goes on while the download dialog is up. A pause
        // without a stop leaves it posted, so it is removed first and runs once.
        if(progressHandler!=null && progressRunnable!=null && progressBar!=null && progressBar.isShowing()) {
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler.postDelayed(progressRunnable, 1000);
        }
    }

    /**
     * Builds the long-press dialog. A non-empty entry is stored in update_url and checked against
     * that server by TestUpdateCheck. An empty entry starts nothing, because AlertDialog buttons
     * dismiss the dialog on click either way.
     */
    public Dialog onCreateURLDialog()
    {
        AlertDialog.Builder builder =  new AlertDialog.Builder(Settings.this, R.style.ProgressDialog3);
        builder.setTitle(R.string.url_dialog_title);
        builder.setCancelable(false);
        final View dialogView = getLayoutInflater().inflate(R.layout.url_dialog, null);

        builder.setView(dialogView).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EditText urledittext = dialogView.findViewById(R.id.url_edit_text);
                if(!urledittext.getText().toString().equals("")){
                    update_url = urledittext.getText().toString();
                    TestUpdateCheck testUpdateCheck = new TestUpdateCheck();
                    testUpdateCheck.execute(update_url);

                    dialogInterface.dismiss();
                }
            }
        }).setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        return  builder.create();
    }
    /**
     * Plain notice with an OK button, shown only when the user started the check or ran a test
     * check.
     */
    public Dialog createUpTodateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this, R.style.ProgressDialog3);
        builder.setMessage(getResources().getString(R.string.firmware_uptodate));
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }
    /**
     * Offers the update. Update starts the seturl request, Later only closes the dialog, and the
     * neutral button records that this version should not be offered again automatically.
     */
    public Dialog createUpdateDialog(final String newversion, final String mode){
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this, R.style.ProgressDialog3);
        builder.setMessage(getResources().getString(R.string.update_available) + " " +  newVersion + " " +getResources().getString(R.string.found) );
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.Update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Update update = new Update();
                update.execute();
            }
        }).setNegativeButton(getResources().getString(R.string.Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNeutralButton(getResources().getString(R.string.notshowupdate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // fwversion is what UpdateCheck compares in automatic mode, so only this exact
                // version is suppressed and a newer destversion is offered again.
                SharedPreferences.Editor editor =  getSharedPreferences("RADIOMAIN_PREF", 0).edit();
                editor.putBoolean("showupdate", false);
                editor.putString("fwversion", newversion);
                editor.apply();
            }
        });

        // Create the AlertDialog object, show it and return it
        AlertDialog alertDialog1 = builder.create();

        // The dialog is shown here rather than by the caller because getButton returns null until
        // an AlertDialog has been shown. The returned dialog is already visible.
        alertDialog1.show();

        Button neutral = alertDialog1.getButton(DialogInterface.BUTTON_NEUTRAL);
        // A check started by the button hides the don't-show-again choice; only automatic offers
        // keep it.
        if(mode.equals("manual")) {
            neutral.setVisibility(View.GONE);
        }
        return alertDialog1;
    }
    /**
     * Yes runs ResetDevice, whose reply goes through toMainAfterReply; No only closes the dialog.
     */
    public Dialog createResetDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this, R.style.ProgressDialog3);
        builder.setMessage(getString(R.string.reset_device));
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResetDevice resetDevice = new ResetDevice();
                resetDevice.execute();
            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
    /**
     * Same flow as the reset dialog, but the request is a reboot sent to configure.action.
     */
    public Dialog createRebootialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this, R.style.ProgressDialog3);
        builder.setMessage(getString(R.string.reboot_device));
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RebootDevice  rebootDevice= new RebootDevice();
                rebootDevice.execute();
            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Lists preset names from the string array. Positions 0 to 4 send that name at once, position
     * 5 opens free-text entry, and higher positions do nothing.
     */
    public Dialog onCreateDialog()
    {
        final String[] namelist = getResources().getStringArray(R.array.garveza_name_list);
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this, R.style.ProgressDialog2);
        View dialogView = getLayoutInflater().inflate(R.layout.customname_dialog_list, null);
        builder.setView(dialogView);
        builder.setTitle(getResources().getString(R.string.select_name_for_garveza));
        ListView customNamelist =  dialogView.findViewById(R.id.dialognamelist);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, namelist);
        customNamelist.setAdapter(adapter);
        final AlertDialog dialog=builder.create();
        customNamelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position < 5){
                    Log.d("Name selected", namelist[position]);
                    SetName setName = new SetName();
                    // nameSelected is assigned after execute, but SetName reads it only in
                    // onPostExecute. That runs later on this same main thread, so the order is
                    // safe.
                    setName.execute(namelist[position]);
                    nameSelected =namelist[position];
                    dialog.dismiss();
                }
                // the entry at index 5 lets the user type a custom name
                if(position == 5){
                    nameSelected =namelist[position];
                    dialog.dismiss();
                    onCreateOthersDialog();
                }
            }
        });

        return dialog;
    }
    /**
     * Free-text name entry. The save button stays hidden until the text watcher below accepts the
     * current text.
     */
    public Dialog onCreateOthersDialog()
    {
        AlertDialog.Builder builder =  new AlertDialog.Builder(Settings.this, R.style.ProgressDialog3);
        builder.setTitle(getResources().getString(R.string.EnterName));
        builder.setCancelable(false);
        final View dialogView = getLayoutInflater().inflate(R.layout.edittext_dialog, null);

        builder.setView(dialogView).setPositiveButton(R.string.dialogsavebtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EditText namedit = dialogView.findViewById(R.id.passwordedittext);
                String deviceName = namedit.getText().toString();

                // Only trailing spaces are removed. For example, "Kitchen  " becomes "Kitchen",
                // while a leading space inside a longer name is kept.
                while (deviceName.endsWith(" ")){
                    deviceName = deviceName.substring(0, deviceName.length()-1);
                }

                // Text made only of spaces trims to "", which shows a toast and sends nothing.
                if(!deviceName.equals("")){
                    SetName setNameo = new SetName();
                    setNameo.execute(deviceName);

                    nameSelected =deviceName;
                }else {
                    Toast.makeText(Settings.this, getResources().getString(R.string.empty_device_name), Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Hidden at first because the field starts empty; getButton works here because show was
        // called just above.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setVisibility(View.GONE);
        final EditText editText = dialogView.findViewById(R.id.passwordedittext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rules for each edit: an empty field hides save, a field holding only a space has
                // that space deleted and save hidden, and text over 50 bytes loses its last
                // character.
                if(editable!=null){
                    if(editable.length()>0){
                        if(editable!=null){
                            if(editable.length()>0){
                                String name = editable.toString();
                                if(name.equals(" ")){
                                    // A DEL key event removes the character before the cursor; the
                                    // edit re-enters this watcher with the shorter text.
                                    if(editText.getText().toString().length()==1){
                                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                                        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                        positiveButton.setVisibility(View.GONE);
                                    }

                                }

                                if(name.equals("") || name.equals(" ")){
                                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    positiveButton.setVisibility(View.GONE);
                                }else if(name.getBytes().length>50){
                                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

                                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    // Save stays visible after trimming because the shortened text
                                    // is back within the limit.
                                    positiveButton.setVisibility(View.VISIBLE);
                                }else {
                                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    positiveButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }else {
                        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        positiveButton.setVisibility(View.GONE);
                    }
                }else {
                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setVisibility(View.GONE);
                }
            }
        });

        return dialog;
    }
    /**
     * Asks the device for a factory reset through device.action. Returns the reply body, or null
     * when any stream, URL or JSON step fails.
     */
    public String resetDevice(){
        String response = null;
        ConnectionGarveza connectionGarveza = new ConnectionGarveza(this);
        HttpURLConnection connection = connectionGarveza.startNormalConnection(mHost, mApi,  "device.action");
        try {
            // The body is written in full and the stream closed before the reply is read, so the
            // request is complete before getInputStream waits for the answer.
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            JSONObject object = new JSONObject();
            object.put("action", "factoryreset");
            outputStream.writeBytes(object.toString());
            outputStream.flush();
            outputStream.close();

            StringBuilder result = new StringBuilder();
            // Reply lines are joined with no separator. A JSON body split over lines, such as
            // {"a": then 1}, still reads as {"a":1}.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                response = result.toString();
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return response;
    }

    /**
     * Same request pattern as resetDevice, but it sends the reboot action to configure.action;
     * null means no usable reply.
     */
    public String rebootDevice(){
        String response = null;
        ConnectionGarveza connectionGarveza = new ConnectionGarveza(this);
        HttpURLConnection connection = connectionGarveza.startNormalConnection(mHost, mApi,  "configure.action");
        try {
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            JSONObject object = new JSONObject();
            object.put("action", "reboot");
            outputStream.writeBytes(object.toString());
            outputStream.flush();
            outputStream.close();

            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                response = result.toString();
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return response;
    }


    /**
     * Reads the current LED settings with the get action. GetLedConfig expects an integer
     * brightness field in the reply.
     */
    public String getLedConfig() {
        String response = null;
        final ConnectionGarveza connectionGarveza = new ConnectionGarveza(this);
        HttpURLConnection connection = connectionGarveza.startNormalConnection(mHost, mApi,  "leds.action");
        try {
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            JSONObject object = new JSONObject();
            object.put("action", "get");
            outputStream.writeBytes(object.toString());
            outputStream.flush();
            outputStream.close();

            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                response = result.toString();
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return response;
    }
    /**
     * Reads the volume with getstatusvol from sound.action. CurrentVol expects an integer volume
     * field in the reply.
     */
    public String getVoulumeConfig() {
        String response = null;
        final ConnectionGarveza connectionGarveza = new ConnectionGarveza(this);
        HttpURLConnection connection = connectionGarveza.startNormalConnection(mHost, mApi,  "sound.action");
        try {
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            JSONObject object = new JSONObject();
            object.put("action", "getstatusvol");
            outputStream.writeBytes(object.toString());
            outputStream.flush();
            outputStream.close();

            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                response = result.toString();
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return response;
    }

    /**
     * Sends the volume as a JSON number. The string always comes from String.valueOf on a seek bar
     * int, so parseInt succeeds before any connection work.
     */
    public String setVolConfig(String vol){
        String response = null, val = vol;
        int progressValue = Integer.parseInt(val);
        final ConnectionGarveza connectionGarveza = new ConnectionGarveza(this);
        HttpURLConnection connection = connectionGarveza.startNormalConnection(mHost, mApi,  "sound.action" );
        try {
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            JSONObject object = new JSONObject();
            object.put("action", "setstatusvol");
            object.put("volume", progressValue);

            outputStream.writeBytes(object.toString());
            outputStream.flush();
            outputStream.close();

            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                response = result.toString();
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return response;
    }

    /**
     * Sends the LED brightness as a JSON number through the set action. The seek bar listener
     * keeps the value at 1 or above.
     */
    public String setLedConfig(String brightness) {
        String response = null, br = brightness;
        int progressValue = Integer.parseInt(br);
        final ConnectionGarveza connectionGarveza = new ConnectionGarveza(this);
        HttpURLConnection connection = connectionGarveza.startNormalConnection(mHost, mApi,  "leds.action" );
        try {
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            JSONObject object = new JSONObject();
            object.put("action", "set");
            object.put("brightness", progressValue);

            outputStream.writeBytes(object.toString());
            outputStream.flush();
            outputStream.close();

            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                response = result.toString();
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return response;
    }


    /**
     * The title and message both come from fixed resources. OK only closes the dialog.
     */
    public Dialog createNameErrorDialog(String error){

        AlertDialog.Builder builder =  new AlertDialog.Builder(Settings.this, R.style.ProgressDialog3);
        builder.setTitle(getResources().getString(R.string.nameerror));
        builder.setMessage(getResources().getString(R.string.nameerrormsg));
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        return  builder.create();
    }

    /**
     * Renames the device with setdevicename. Returns the raw reply, which SetName checks for a
     * success returncode, or null when the request failed.
     */
    public String setName(String name){
        String response = null, dName = name;

        ConnectionGarveza connectionGarveza = new ConnectionGarveza(this);
        HttpURLConnection connection = connectionGarveza.startNormalConnection(mHost, mApi,  "device.action" );
        try {
            JSONObject object = new JSONObject();
            object.put("action", "setdevicename");
            object.put("devicename", dName);
            // This body goes through a UTF-8 writer instead of writeBytes, which keeps only the
            // low byte of each char. Names with non-ASCII characters therefore arrive as proper
            // UTF-8.
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(object.toString());
            writer.flush();
            writer.close();

            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                response = result.toString();
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        if(response !=null) {
            Log.d("SETNAME", response);
        }
        return response;
    }

    /**
     * Any active network counts, not only Wi-Fi. onCreate pairs this with isWifiEnabled, so Wi-Fi
     * on with mobile data active also passes.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conManager.getActiveNetworkInfo();
        if (netInfo !=null){
            Log.d("WIFI", "CONNECTED");
            return true;
        }else {
            Log.d("WIFI", "NOT CONNECTED");
            return false;
        }
    }

    /**
     * First step of the start-up reads; its onPostExecute fills the LED bar and then starts the
     * volume read.
     */
    class GetLedConfig extends AsyncTask<String , String, String>{

        @Override
        protected String doInBackground(String... s) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            return getLedConfig();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null reply leaves the bar where it was. A reply without an integer brightness
            // field throws JSONException, which is only logged.
            if(s!=null){
                try {
                    JSONObject response = new JSONObject(s);
                    currentLedConfig = response.getInt("brightness");

                    ledseekBar.setProgress(currentLedConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The volume read starts only after the LED read has finished, even when that read
            // failed, so the two requests never run at the same time.
            CurrentVol currentVol = new CurrentVol();
            currentVol.execute();
        }
    }

    /**
     * Fire-and-forget. The reply is not inspected and the bar keeps the dragged position even if
     * the device rejected it.
     */
    class LEDBrightness extends AsyncTask<String , String, String>{

        @Override
        protected String doInBackground(String... s) {
            return setLedConfig(s[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
    /**
     * Second start-up read, which sets the volume bar from the integer volume field.
     */
    class CurrentVol extends AsyncTask<String , String, String>{

        @Override
        protected String doInBackground(String... s) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            return getVoulumeConfig();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s!=null){
                try {
                    JSONObject response = new JSONObject(s);
                    currentVolConfig = response.getInt("volume");

                    volumeseekbar.setProgress(currentVolConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * Sends the volume when a drag ends; as with brightness, the reply is ignored.
     */
    class SetVolConfig extends AsyncTask<String , String, String>{

        @Override
        protected String doInBackground(String... s) {
            return setVolConfig(s[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * The reply decides whether the app returns to the device list after a delay or shows a
     * failure toast.
     */
    class RebootDevice extends AsyncTask<String , String, String>{

        @Override
        protected String doInBackground(String... s) {
            return rebootDevice();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            toMainAfterReply(s);
        }
    }

    /**
     * Same handling as RebootDevice, but for a factory reset.
     */
    class ResetDevice extends AsyncTask<String , String, String>{

        @Override
        protected String doInBackground(String... s) {
            return resetDevice();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            toMainAfterReply(s);
        }
    }

    /**
     * After a reboot or reset reply the device is gone for a while, so the device list is opened
     * after 3 s (onStop cancels it). No reply means the request failed.
     */
    private void toMainAfterReply(String s){
        if(s!=null){
            Log.d("Reboot/Reset", s);
            // A no-argument Handler uses the calling thread's looper, which is the main thread
            // because this runs from onPostExecute. Both objects are kept in fields so onStop can
            // remove the runnable.
            toMainHandler = new Handler();
            toMainRunnable = new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(Settings.this, MainActivity.class));
                }
            };
            toMainHandler.postDelayed(toMainRunnable, 3000);
        }else {
            Toast.makeText(Settings.this, getResources().getString(R.string.actionnotperformed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Public rename task. It shows the small spinner while running and, on success, saves the name
     * to preferences and shows it on screen.
     */
    public class SetName extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            namechangeprogress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            return setName(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The spinner is hidden on every outcome, before the reply is examined.
            namechangeprogress.setVisibility(View.GONE);
            if (s!=null){
                try {
                    onCreateDialog().cancel();
                    JSONObject resPonse = new JSONObject(s);
                    String returncode = resPonse.getString("returncode");
                    // Only the returncode success counts. Any other code, a reply without that
                    // field, or a reply that is not JSON shows the name error dialog.
                    if(returncode.equals("success")){
                        SharedPreferences.Editor editor = getSharedPreferences("PREF_DEV_INFO", 0).edit();
                        // nameSelected was set by whichever dialog started this task, so the
                        // cached name and the label follow what was sent.
                        editor.putString("DEVICENAME", nameSelected);
                        editor.apply();
                        devicename.setText(nameSelected);
                        Toast.makeText(Settings.this, getResources().getString(R.string.NamedChanged), Toast.LENGTH_LONG).show();
                    }else {
                        createNameErrorDialog(getResources().getString(R.string.nameerrormsg)).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    createNameErrorDialog(getResources().getString(R.string.nameerrormsg)).show();
                }
            }else {
                // A null reply means the request itself failed.
                createNameErrorDialog("").show();
            }
        }
    }

    /**
     * Passes the download link and file size from the latest check result to otaupgrade.action. If
     * no check has filled them, JSONObject.put with a null value leaves that key out.
     */
    public String Update (){
        String response = null;
        ConnectionGarveza connectionGarveza = new ConnectionGarveza(this);
        HttpURLConnection connection = connectionGarveza.startNormalConnection(mHost, mApi,  "otaupgrade.action");
        JSONObject object;
        try {
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            object = new JSONObject();
            object.put("action", "seturl");
            object.put("otaaddress", newVersionLink);
            // The file size is sent as the string the server returned, not converted to a number.
            object.put("filesize", newVersionSize);

            outputStream.writeBytes(object.toString());
            outputStream.flush();
            outputStream.close();

            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                response = result.toString();
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return response;
    }

    /**
     * Leaving the screen removes the pending jump to the device list and the status poll. A reboot
     * reply followed by leaving within 3 s therefore never opens MainActivity from here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(toMainHandler!=null && toMainRunnable !=null){
            toMainHandler.removeCallbacks(toMainRunnable);
        }
        if(progressHandler!=null && progressRunnable !=null){
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        // A check still running when the screen goes shows no dialog on it afterwards.
        try {
            // cancel(true) also interrupts the worker, and a cancelled AsyncTask runs onCancelled
            // instead of onPostExecute.
            if(updatechecktask!=null) {
                updatechecktask.cancel(true);
                Log.e("Update task", "cancelled");
            }
        }catch (Exception e){
            Log.e("Update task", "cancel error");
        }
        super.onDestroy();
    }

    /**
     * Asks the device for upgrade progress with querystatus. UpdateStatus reads status and
     * downprogress from the reply.
     */
    public String UpdateStatus(){
        String response = null;
        ConnectionGarveza connectionGarveza = new ConnectionGarveza(this);
        HttpURLConnection connection = connectionGarveza.startNormalConnection(mHost, mApi,  "otaupgrade.action");
        try {
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            JSONObject object = new JSONObject();
            object.put("action", "querystatus");
            outputStream.writeBytes(object.toString());
            outputStream.flush();
            outputStream.close();

            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                response = result.toString();
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return response;
    }

    /**
     * Sends the upgrade URL to the device under a spinner. When the device answers with success,
     * it opens the download dialog and starts the status poll.
     */
    class Update extends AsyncTask<String , String, String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Settings.this,R.style.ProgressDialog);
            progressDialog.setMessage(getResources().getString(R.string.checking_update));
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            return Update();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The spinner closes before the reply is examined, so a failure leaves only a toast or
            // nothing.
            progressDialog.dismiss();
            if(s !=null){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String returncode = jsonObject.getString("returncode");
                    if(returncode !=null){
                        Log.d("UPDATE RETURNCODE", returncode);
                    }
                    // Any returncode other than success ends here with only a log line; no dialog
                    // or poll starts.
                    if(returncode!=null && returncode.equals("success")){
                        progressBar = new ProgressDialog(Settings.this);
                        progressBar.setMessage(getResources().getString(R.string.downloading_update));

                        // A determinate horizontal bar with the count text removed shows only the
                        // percentage. The maximum stays at the default, so downprogress is drawn
                        // on that scale.
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setIndeterminate(false);
                        progressBar.setProgressNumberFormat(null);
                        // Cancelable by Back, so the user can stop polling a device that no
                        // longer answers.
                        progressBar.setCancelable(true);
                        // Touching outside cannot close it; only Back cancels it, and that removes
                        // the poll.
                        progressBar.setCanceledOnTouchOutside(false);
                        progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                progressHandler.removeCallbacks(progressRunnable);
                            }
                        });
                        progressBar.show();

                        // poll the update status every second until it has finished
                        progressHandler = new Handler();
                        progressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Each run starts a new status request and posts itself again 1 s
                                // later. A request does not wait for the previous reply, and only
                                // status 6 sets the flag that stops the chain.
                                if(updatesuccessfully==false){
                                    UpdateStatus updateStatus = new UpdateStatus();
                                    updateStatus.execute();
                                    progressHandler.postDelayed(this, 1000);
                                }else {
                                    progressHandler.removeCallbacks(progressRunnable);
                                }
                            }
                        };
                        // The first poll comes 1 s after the download dialog appears.
                        progressHandler.postDelayed(progressRunnable, 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(Settings.this, getResources().getString(R.string.failureoccured), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Queries the update server with model, installed firmware and hardware. A 200 reply returns
     * its body, any other HTTP status returns the literal unsucessfull, and an I/O failure returns
     * null.
     */
    public String UpdateCheck(){
        String response = null;
        HttpURLConnection connection = null;
        try {
            // Only spaces are escaped. For example, a firmware value of "1.2 beta" is sent as
            // 1.2%20beta, and other reserved characters pass through as they are.
            URL url = new URL(("https://dl.vendor.example/api/v10/upgrate.php?model=" +mModel +"&swver=" +firmware + "&hwver=" +mhardware).replaceAll(" ", "%20"));
            Log.w("Normal Update url ", url.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder result= new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null){
                    result.append(line);
                }
                response = result.toString();
            }else {
                // The finally block still disconnects after this early return. The literal then
                // fails JSON parsing in onPostExecute and is reported like a failed check.
                return "unsucessfull";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (connection != null){
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Same query as UpdateCheck, but against a base entered in the long-press dialog, with the
     * fixed path appended directly to it.
     */
    public String TestUpdateCheck(String base){
        String response = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL((base +"/api/v10/upgrate.php?model=" + mModel +"&swver=" +firmware + "&hwver=" +mhardware).replaceAll(" ", "%20"));
            Log.w("Test Update url ", url.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder result= new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null){
                    result.append(line);
                }
                response = result.toString();
            }else {
                return "unsucessfull";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (connection != null){
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Runs a server check and decides whether to offer the update. What it reports depends on
     * checkupdatebuttonclicked at the time it finishes.
     */
    class UpdateCheck extends AsyncTask<String , String, String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A silent check shows no spinner; progressDialog then stays null, which onPostExecute
            // checks before dismissing.
            if(checkupdatebuttonclicked) {
                progressDialog = new ProgressDialog(Settings.this, R.style.ProgressDialog);
                progressDialog.setMessage(getResources().getString(R.string.checking_update));
                progressDialog.setCancelable(true);
                // Showing a dialog on an activity that is finishing would fail, so the spinner is
                // skipped then.
                if(!Settings.this.isFinishing()) {
                    progressDialog.show();
                }
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            return UpdateCheck();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Cleared first so onDestroy does not try to cancel a task that has already finished.
            updatechecktask = null;
            if (progressDialog !=null) {
                progressDialog.dismiss();
            }
            if(s !=null){
                Log.d("UPDATE", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws when a key is missing, so a reply without all three fields
                    // goes to the JSONException branch.
                    newVersion = jsonObject.getString("destversion");
                    newVersionLink = jsonObject.getString("downloadurl");
                    newVersionSize = jsonObject.getString("filesize");
                    // Versions are compared only for equality, not order. Installed 2.1 against
                    // destversion 2.0 still counts as an update.
                    if((firmware !=null && newVersion !=null) && (!firmware.equals(newVersion))) {
                        try {
                            if (checkupdatebuttonclicked) {
                                Log.e("The check button", "clicked");
                                // createUpdateDialog shows the dialog itself, so no show call is
                                // needed here.
                                createUpdateDialog(newVersion, "manual");
                            } else {
                                // In automatic mode a version stored through the neutral button
                                // suppresses only that exact destversion.
                                SharedPreferences sharedPreferences = getSharedPreferences("RADIOMAIN_PREF", 0);
                                String version = sharedPreferences.getString("fwversion", "");
                                if (version != null && !version.equals("")) {
                                    if (!version.equals(newVersion)) {
                                        createUpdateDialog(newVersion, "auto").show();
                                    }
                                } else {
                                    createUpdateDialog(newVersion, "auto");
                                }
                            }
                        }catch (Exception e){

                        }
                    }else {
                        // An up-to-date result is reported only for a user-started check; a silent
                        // check says nothing.
                        if(checkupdatebuttonclicked) {
                            createUpTodateDialog().show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if(checkupdatebuttonclicked) {
                        Toast.makeText(Settings.this, getResources().getString(R.string.actionnotperformed), Toast.LENGTH_LONG).show();
                    }
                }
            }else {
                if(checkupdatebuttonclicked) {
                    Toast.makeText(Settings.this, getResources().getString(R.string.actionnotperformed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Test-server variant: it always shows a spinner and, on a parsable reply, starts the upgrade
     * at once.
     */
    class TestUpdateCheck extends AsyncTask<String , String, String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Settings.this, R.style.ProgressDialog);
            progressDialog.setMessage(getResources().getString(R.string.checking_update));
            progressDialog.setCancelable(true);
            if(!Settings.this.isFinishing()) {
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            return TestUpdateCheck(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if(s !=null){
                Log.d("UPDATE", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    newVersion = jsonObject.getString("destversion");
                    newVersionLink = jsonObject.getString("downloadurl");
                    newVersionSize = jsonObject.getString("filesize");
                    // No version comparison is made, so whatever build the test server names is
                    // sent to the device, even the installed one.
                    if(firmware !=null && newVersion !=null) {
                        // Cleared so a flag left from an earlier finished upgrade cannot stop the
                        // new poll on its first run.
                        updatesuccessfully = false;
                        Update update = new Update();
                        update.execute();
                    }else {
                        createUpTodateDialog().show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Settings.this, getResources().getString(R.string.actionnotperformed), Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(Settings.this, getResources().getString(R.string.actionnotperformed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * One poll step. It reads the device's status and updates the download dialog or closes it.
     */
    class UpdateStatus extends AsyncTask<String , String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return UpdateStatus();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A status that comes after the download dialog has closed is ignored.
            if(s!=null && progressBar.isShowing()){
                Log.w("Progress Response", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Statuscode = jsonObject.getString("status");
                    // Status 1 carries a download percentage in downprogress.
                    if(Statuscode.equals("1")){
                        String progress = jsonObject.getString("downprogress");
                        if(progress !=null && !progress.equals("")) {
                            Log.d("PROGRESS", progress);
                            try{
                                // For example, downprogress "42" sets the bar to 42. A value such
                                // as "4x" fails to parse and the bar stays at the previous number.
                                updateProgress = Integer.valueOf(progress);
                            }catch (NumberFormatException e){
                                Log.d("NUMBERFORMAT EX", e+"");
                            }
                            progressBar.setProgress(updateProgress);
                        }
                    }
                    // Status -1 closes the dialog and stops polling.
                    if(Statuscode.equals("-1")){
                        progressBar.dismiss();
                        progressHandler.removeCallbacks(progressRunnable);
                        Toast.makeText(Settings.this, getResources().getString(R.string.updatenotrunning), Toast.LENGTH_LONG).show();
                    }
                    // Statuses 2, 3 and 4 only show a toast while polling goes on, so a long phase
                    // repeats its toast about once a second.
                    if(Statuscode.equals("2")){
                        Toast.makeText(Settings.this, getResources().getString(R.string.downloadfinished), Toast.LENGTH_LONG).show();
                    }
                    if(Statuscode.equals("3")){
                        Toast.makeText(Settings.this, getResources().getString(R.string.updating), Toast.LENGTH_LONG).show();
                    }
                    if(Statuscode.equals("4")){
                        Toast.makeText(Settings.this, getResources().getString(R.string.checksumverification), Toast.LENGTH_LONG).show();
                    }
                    // Status 5 ends the poll with a failure toast.
                    if(Statuscode.equals("5")){
                        progressBar.dismiss();
                        progressHandler.removeCallbacks(progressRunnable);
                        Toast.makeText(Settings.this, getResources().getString(R.string.failureoccured), Toast.LENGTH_LONG).show();
                    }
                    // Status 6 ends the poll and sets updatesuccessfully, so a run already posted
                    // removes itself instead of polling again.
                    if(Statuscode.equals("6")){
                        progressBar.dismiss();
                        progressHandler.removeCallbacks(progressRunnable);
                        updatesuccessfully = true;
                        createUpdateFinishedDialog().show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Cannot be dismissed without OK, which opens the device list.
     */
    public Dialog createUpdateFinishedDialog(){
        AlertDialog.Builder builder =  new AlertDialog.Builder(Settings.this, R.style.ProgressDialog3);
        builder.setTitle(R.string.updatesucessfull);
        builder.setCancelable(false);

        builder.setMessage(R.string.successful_dialog_message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent(Settings.this, MainActivity.class);
                startActivity(intent);
            }
        });
        return  builder.create();
    }

    private void BackupLists (String[] time){
        SharedPreferences.Editor editor = getSharedPreferences("ListBackUp", Context.MODE_PRIVATE).edit();
        for(String t: time){
            editor.putString("",t);
        }
        editor.apply();
    }

    /**
     * Backup and restore chooser with two collapsible lists; the restore list starts collapsed.
     */
    private Dialog createbackUpDailog(){
        AlertDialog.Builder builder =  new AlertDialog.Builder(Settings.this, R.style.WhiteDialog);

        final View dialogView = getLayoutInflater().inflate(R.layout.backup_restore_dialog, null);
        builder.setView(dialogView);
        final ImageView backuparrow = dialogView.findViewById(R.id.backuparrow);
        final ImageView restorearrow = dialogView.findViewById(R.id.restorearrow);
        final Toolbar backupToolbar = dialogView.findViewById(R.id.backuptoolbar);
        final Toolbar restoreToolbar = dialogView.findViewById(R.id.restoretoolbar);
        final Toolbar importToolbar = dialogView.findViewById(R.id.importtoolbar);
        final RecyclerView backuplist = dialogView.findViewById(R.id.backuplist);
        final RecyclerView restoreList = dialogView.findViewById(R.id.restorelist);
        restoreList.setVisibility(View.GONE);
        // Toggles the backup list and flips its arrow. An open restore list is collapsed so at
        // most one section is open.
        backupToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(backuplist.getVisibility()==View.GONE){
                    backuplist.setVisibility(View.VISIBLE);
                    backuparrow.setImageResource(R.drawable.arrow_black_up);
                }else {
                    backuplist.setVisibility(View.GONE);
                    backuparrow.setImageResource(R.drawable.arrow_black_down);
                }

                if(restoreList.getVisibility()==View.VISIBLE){
                    restoreList.setVisibility(View.GONE);
                    restorearrow.setImageResource(R.drawable.arrow_black_down);
                }
            }
        });

        // Mirror of the backup toggle: it toggles the restore list and collapses an open backup
        // list.
        restoreToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(restoreList.getVisibility()==View.GONE){
                    restoreList.setVisibility(View.VISIBLE);
                    restorearrow.setImageResource(R.drawable.arrow_black_up);
                }else {
                    restoreList.setVisibility(View.GONE);
                    restorearrow.setImageResource(R.drawable.arrow_black_down);
                }

                if(backuplist.getVisibility()==View.VISIBLE){
                    backuplist.setVisibility(View.GONE);
                    backuparrow.setImageResource(R.drawable.arrow_black_down);
                }
            }
        });

        importToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Back cannot close it; only Done dismisses it.
        builder.setCancelable(false);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        return  builder.create();
    }
}
