/*
 * Lets the user view and change a device's access-point settings (SSID, encryption with a
 * pre-shared key, and channel) through JSON requests to the device's "network.action" endpoint.
 * Each onResume runs GetApModus, which calls getAp off the main thread and fills the SSID label,
 * encryption switch and channel spinner from the reply. It then sets startcheck to 2 so later
 * switch changes count as user edits. The SSID and password dialogs record new values in static
 * fields and reveal the apply button, and pressing it runs SetApModus, which sends them through
 * setAp and shows a result dialog. onStop writes the chosen SSID to shared preferences and resets
 * startcheck.
 */
package garveza.lintech.de.garveza.settings;

import garveza.lintech.de.garveza.MainActivity;
import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.ConnectionGarveza;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ApModusActivity extends AppCompatActivity {

    /**
     * Encryption flag values; ON's value is compared with encryptKey after a successful set to
     * pick which result dialog to show.
     */
    public static enum KEY_ENUM {
        OFF(0), ON(1);

        private final int value;

        private KEY_ENUM(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    OrientationSettings orientationSettings;
    TextView ssidName;
    Button ssidbutton;
    Button applysetbtn;
    Switch encrptbtn;
    Spinner channelSpinner;
    Toolbar toolbar;
    /**
     * 1 while the encryption switch is on, 0 while off; written by the switch listener and by the
     * load result, and read in SetApModus.onPostExecute.
     */
    int encryptKey = 0;
    Intent mainIntent;
    String intenttext;
    /**
     * SSID that setAp sends; it starts as the label text, then is replaced by the device's SSID on
     * load and by the SSID dialog on save.
     */
    static String nameSelected;
    /**
     * Password from the password dialog; null means none was saved since the last onResume, and
     * setAp then sends encrypt 0 without psk.
     */
    static String passwordText;
    WindowManager windowManager;

    /**
     * Gate for the switch listener: set to 0 on stop and to 2 once a load finishes; only at 2 do
     * switch changes open the password dialog or change the encryption state, so setChecked calls
     * made while loading are not treated as user edits.
     */
    static int startcheck;
    /**
     * Holds "checked" or "unchecked" for the encryption state as currently edited; it is compared
     * with enycryptionStartUpValue, the state read from the device, to decide whether the apply
     * button sends anything.
     */
    static String encryptionStatusCheck;
    static String enycryptionStartUpValue;
    /**
     * True when the device reported encryption on; it lets turning the switch off reveal the apply
     * button.
     */
    static boolean isApmodusActivated;
    /**
     * SSID as read from the device, compared with the label text to detect a rename.
     */
    static String mSSID;
    static String ssidStartupvalue;
    static int channelStartUpval;
    /**
     * Device address and API value read from shared preferences in onCreate; either may be null if
     * never stored, and both are passed to ConnectionGarveza for every request.
     */
    String mHost = null;
    String mApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_modus);
        windowManager = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this,windowManager);
        orientationSettings.setOrientation();

        // The FROM extra is kept so the back key can return to MainActivity when it equals "MAIN".
        mainIntent = getIntent();

        if (mainIntent != null) {
            intenttext = mainIntent.getStringExtra("FROM");
        }

        toolbar = (Toolbar) findViewById(R.id.apmodustoolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.ap_modus_title));
        }

        SharedPreferences IPSettings = getSharedPreferences("PREF_DEV_INFO",MODE_PRIVATE);
        mHost = IPSettings.getString("IP", null);

        SharedPreferences apiSettings = getSharedPreferences("PREF_DYNAMIC_API",MODE_PRIVATE);
        mApi = apiSettings.getString("API",null);


        // The listener is attached before any load runs; the startcheck test inside it keeps early
        // programmatic changes from counting.
        encrptbtn = (Switch) findViewById(R.id.apencryptbtn);
        encrptbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The listener also fires for programmatic setChecked calls, so this test filters
                // the ones made while loading.
                if(startcheck == 2){
                    if(isChecked){
                        // passwordDialog returns at once without waiting for input, so encryptKey
                        // is already 1 while the dialog is open; cancelling unchecks the switch,
                        // which comes back through this listener as the off branch.
                        passwordDialog();
                        encryptKey = 1;

                        encryptionStatusCheck = "checked";

                    } else {
                        encryptKey = 0;
                        encryptionStatusCheck = "unchecked";
                        // Turning encryption off only counts as a change to send when the device
                        // had it on.
                        if(isApmodusActivated){
                            applysetbtn.setVisibility(View.VISIBLE);

                        }

                    }
                }
            }
        });

        ssidName = (TextView) findViewById(R.id.apssidname);

        applysetbtn = (Button) findViewById(R.id.applySettingsBtn);
        // Hidden until an edit makes a send possible.
        applysetbtn.setVisibility(View.GONE);

        applysetbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First case sends whenever the encryption state differs from the loaded one, e.g.
                // loaded "unchecked", now "checked" after a password was saved.
                if((encryptionStatusCheck != null && enycryptionStartUpValue != null && !enycryptionStartUpValue.equals(encryptionStatusCheck))){
                    new SetApModus().execute();
                } else {
                    // Second case: encryption was on at load and still is, and the label no longer
                    // matches the device SSID. A rename while encryption was off at load matches
                    // neither case and shows the no-changes toast.
                    if ((encryptionStatusCheck != null && enycryptionStartUpValue != null && enycryptionStartUpValue.equals("checked") && encryptionStatusCheck.equals("checked") && mSSID != null && ssidName != null && !mSSID.equals(ssidName.getText().toString()))){
                        new SetApModus().execute();
                    }

                    else {
                        Toast.makeText(ApModusActivity.this, getResources().getString(R.string.nochanges), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        // Placeholder until GetApModus replaces it with the device's SSID.
        nameSelected = ssidName.getText().toString();

        channelSpinner = (Spinner) findViewById(R.id.apchannelspinner);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                (this,android.R.layout.simple_spinner_dropdown_item,getResources().getStringArray(R.array.channel_array));

        channelSpinner.setAdapter(adapter);
        // Position 0 leaves the channel out of the set request; see setAp.
        channelSpinner.setSelection(0);

        ssidbutton = (Button) findViewById(R.id.apchangessidbtn);
        ssidbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateDialog();
            }
        });

    }

    /**
     * Result dialog after a successful set while encryptKey is 0; OK only dismisses it.
     */
    public Dialog createDeactivateEncryptionMode_Dialog(){
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.ProgressDialog3);
        dialogBuilder.setTitle(R.string.ap_modus_deactivated);
        dialogBuilder.setMessage(getResources().getString(R.string.ap_modus_deactivated_successfully));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        return dialogBuilder.create();

    }

    public void onToggelClick(View view){
        boolean isChecked = encrptbtn.isChecked();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on each resume so a password entered during an earlier visit is not sent again;
        // setAp sends encrypt 0 until a new password is saved.
        passwordText = null;
        // Reloads the device settings on every resume, so unsent edits in the fields are
        // overwritten by the device's values.
        GetApModus apModus = new GetApModus();
        apModus.execute();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Saved on every stop, whether or not a set request was sent.
        saveChangedSSIDNAme(nameSelected);

        // With 0, switch changes made by the next load are ignored until that load finishes.
        startcheck = 0;
    }
   

    /**
     * Shows the SSID entry dialog; its save button stays hidden until the field has text, and an
     * empty entry changes nothing.
     */
    public Dialog onCreateDialog(){

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.ProgressDialog3);
        dialogBuilder.setTitle(getResources().getString(R.string.ssid_dialog_text));
        dialogBuilder.setCancelable(false);

        final View v = getLayoutInflater().inflate(R.layout.edittext_dialog,null);

        dialogBuilder.setView(v)
                .setPositiveButton(R.string.dialogsavebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final EditText nameInput = (EditText) v.findViewById(R.id.passwordedittext);
                        String ssidEnteredName = nameInput.getText().toString();

                        if(!ssidEnteredName.equals("")){
                            ssidName.setText(ssidEnteredName);
                            nameSelected = ssidEnteredName;

                            // No password saved since resume: the switch is turned off, which
                            // (when startcheck is 2) runs the switch listener and sets
                            // encryptionStatusCheck to "unchecked". The apply button is then
                            // hidden, overriding any VISIBLE the listener set.
                            if((passwordText == null)){

                                encrptbtn.setChecked(false);
                                applysetbtn.setVisibility(View.GONE);
                            }

                            dialogInterface.dismiss();

                            // Same rename rule as the apply button's second case; after the branch
                            // above it can pass only when a password was saved and encryption was
                            // on at load.
                            if((encryptionStatusCheck != null && enycryptionStartUpValue != null && enycryptionStartUpValue.equals("checked") && encryptionStatusCheck.equals("checked") && mSSID != null && ssidName != null && !mSSID.equals(ssidName.getText().toString()))){
                                applysetbtn.setVisibility(View.VISIBLE);
                            }

                        }



                    }
                })
                .setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // AlertDialog.getButton returns a button only once the dialog has been shown, so hiding
        // must follow show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

        final EditText nameInputgotIt = (EditText) v.findViewById(R.id.passwordedittext);
        nameInputgotIt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The save button is visible for any non-empty text.
                if( (s != null && s.length() > 0 )){
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });

        return dialog;

    }

    /**
     * Asks for the pre-shared key, naming nameSelected in the title; saving stores the key and
     * reveals apply, while cancel turns the switch back off.
     */
    public Dialog passwordDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        dialogBuilder.setTitle(getResources().getString(R.string.EnterWifiPassword) + " " + nameSelected + " " + getResources().getString(R.string.gebenein));
        dialogBuilder.setCancelable(false);

        final View v = getLayoutInflater().inflate(R.layout.password_dialog,null);

        dialogBuilder.setView(v)
                .setPositiveButton(R.string.dialogsavebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final EditText nameInput = (EditText) v.findViewById(R.id.passwordedittext);
                        String passworSelected = nameInput.getText().toString();

                        // Accepts 8 to 63 characters: an 8-character entry is stored, while a 7-
                        // or 64-character entry leaves passwordText unchanged.
                        if(!passworSelected.equals("") && passworSelected.length() >= 8 && passworSelected.length() < 64){
                            passwordText = passworSelected;
                            encryptionStatusCheck = "checked";
                            applysetbtn.setVisibility(View.VISIBLE);

                        }

                    }
                })
                .setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Unchecking runs the switch listener, which resets encryptKey and
                        // encryptionStatusCheck to off.
                        encrptbtn.setChecked(false);

                    }
                });

        final CheckBox passwordbox = (CheckBox) v.findViewById(R.id.passwordcheckbox);
        passwordbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches the field between visible and masked password text.
                if(passwordbox.isChecked()){
                    EditText nameInput = (EditText) v.findViewById(R.id.passwordedittext);
                    nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    EditText nameInput = (EditText) v.findViewById(R.id.passwordedittext);
                    nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        final AlertDialog mDialog = dialogBuilder.create();
        mDialog.show();
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

        final EditText nameInputgotIt = (EditText) v.findViewById(R.id.passwordedittext);
        nameInputgotIt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same 8-to-63 range as the save handler, so the save button shows only for a
                // length it would accept.
                if( !(s.toString().equals("") || s.length() < 8 || s.length() >= 64)){
                    mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                } else {
                    mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });

        return dialogBuilder.create();
    }

    /**
     * Sends {"action":"getapmode"} and returns the first reply line, or null when IOException or
     * JSONException is thrown; only one line is read, so the reply must fit on one line.
     */
    public String getAp(){
        String answer = null;
        HttpURLConnection sendTestCon = new ConnectionGarveza(this).startNormalConnection(
                mHost, mApi,"network.action");
        try {
            DataOutputStream dos = new DataOutputStream(
                    sendTestCon.getOutputStream());
            JSONObject actionJson = new JSONObject();
            actionJson.put("action", "getapmode");
            dos.writeBytes(actionJson.toString());
            dos.close();
            dos.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    sendTestCon.getInputStream()));
            try {

                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
                answer = sb.toString();

            } finally {
                reader.close();
                sendTestCon.disconnect();
            }

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            sendTestCon.disconnect();
        }

        return answer;
    }

    /**
     * Builds the set request from nameSelected, passwordText and the spinner, posts it as UTF-8
     * and returns the whole reply with lines joined without separators, or null on IOException or
     * JSONException.
     */
    public String setAp(){
        String answer = null;
        HttpURLConnection sendTestCon = new ConnectionGarveza(this).startNormalConnection(
                mHost, mApi,"network.action");

        try {
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(sendTestCon.getOutputStream(), "UTF-8")
            );

            JSONObject networkJSON = new JSONObject();
            networkJSON.put("action", "setapmode");

            networkJSON.put("ssid", nameSelected);

            // With a password the request carries encrypt 1 plus psk; without one, encrypt 0 and
            // no psk.
            if(!(passwordText == null)){
                networkJSON.put("encrypt",1);

                networkJSON.put("psk", passwordText);
            } else {
                networkJSON.put("encrypt",0);
            }


            // The spinner position itself is sent as the channel, e.g. position 6 gives
            // "channel":6, while position 0 leaves the key out.
            if((channelSpinner.getSelectedItemPosition() != 0)){
                networkJSON.put("channel", channelSpinner.getSelectedItemPosition());
            }


            writer.write(networkJSON.toString());
            writer.flush();
            writer.close();

            // the pre-shared key is left out of the log
            JSONObject logJSON = new JSONObject(networkJSON.toString());
            logJSON.remove("psk");
            Log.d("SET REQUEST",logJSON.toString());

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    sendTestCon.getInputStream(),"UTF-8"));
            try {

                StringBuilder sb = new StringBuilder();

                String line;
                while((line = reader.readLine()) != null ){
                    sb.append(line);
                }

                answer = sb.toString();

            } finally {
                reader.close();
                sendTestCon.disconnect();
            }

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            sendTestCon.disconnect();
        }

        return answer;
    }


    private class SetApModus extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings)
        {

            // Runs setAp off the main thread; the reply is handled in onPostExecute on the main
            // thread.
            return setAp();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            String returnCode;

            // A null reply from a failed request shows nothing to the user.
            if(s != null){

                Log.d("RESULT SET",s);

                try {
                    JSONObject object = new JSONObject(s);

                    // getString throws JSONException when "returncode" is missing, and that is
                    // only logged.
                    returnCode = object.getString("returncode");

                    if(returnCode != null && returnCode.equals("success")){

                        Toast.makeText(ApModusActivity.this,getResources().getString(R.string.settings_Applied),Toast.LENGTH_LONG).show();

                        // encryptKey reflects the switch at reply time: ON shows the activated
                        // dialog that leads to MainActivity, OFF the deactivated dialog.
                        if (encryptKey == KEY_ENUM.ON.getValue())
                        {
                            showinfoDialog().show();
                        }
                        else
                        {
                            createDeactivateEncryptionMode_Dialog().show();
                        }


                    } else
                    {
                        Toast.makeText(ApModusActivity.this,getResources().getString(R.string.error_occurred),Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private class GetApModus extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings)
        {

            // Runs getAp off the main thread; onPostExecute applies the reply on the main thread.
            return getAp();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);



            if(s != null){

                Log.d("RESULT",s);

                try {
                    JSONObject object = new JSONObject(s);

                    // All three keys are required; if any is missing, the JSONException skips
                    // every field update below, yet startcheck is still set to 2.
                    String ssidResult = object.getString("ssid");
                    int channelResult = object.getInt("channel");
                    int encryptResult = object.getInt("encrypt");

                    // mSSID, nameSelected and the label all take the device's SSID, so later
                    // renames are detected against it.
                    mSSID = ssidResult;
                    nameSelected = mSSID;
                    ssidStartupvalue = mSSID;

                    ssidName.setText(mSSID);

                    // The values set here are the baseline for the apply checks; setChecked here
                    // runs the switch listener, which ignores it unless startcheck is already 2.
                    if(encryptResult == 0){
                        Log.d("ENCRYPT","0");
                        isApmodusActivated = false;
                        encrptbtn.setChecked(false);
                        encryptionStatusCheck = "unchecked";
                        enycryptionStartUpValue = "unchecked";
                        encryptKey = 0;
                    } else {
                        isApmodusActivated = true;
                        encrptbtn.setChecked(true);
                        encryptKey = 1;
                        encryptionStatusCheck = "checked";
                        enycryptionStartUpValue = "checked";
                    }

                    channelStartUpval =  channelResult;
                    // The device's channel number is used directly as the spinner position,
                    // matching how setAp sends the position.
                    channelSpinner.setSelection(channelResult);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            // Set even when the reply is null or malformed, so the switch becomes live after any
            // load attempt.
            startcheck =  2;
        }
    }

    /**
     * Result dialog after a successful set with encryption on; OK dismisses it and opens
     * MainActivity.
     */
    public Dialog showinfoDialog(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        dialogBuilder.setTitle(R.string.ap_modus_activated);
        dialogBuilder.setCancelable(false);

        dialogBuilder.setMessage(getResources().getString(R.string.ap_modus_dialog));
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent goMainActivity = new Intent(ApModusActivity.this, MainActivity.class);
                startActivity(goMainActivity);
            }
        });

       return dialogBuilder.create();
    }

@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When opened with FROM "MAIN", back starts MainActivity and then the default back
        // handling still runs.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
                if(    intenttext !=null &&   intenttext.equals("MAIN")) {
                    Intent mainActivity = new Intent(this,MainActivity.class);
                    startActivity( mainActivity);
                }
        }

        return super.onKeyDown(keyCode, event);
    }
    //stores the selected AP SSID in shared preferences
     public void saveChangedSSIDNAme(String modeName){

         // Stored under key APSSID in PREF_CHANGED_SSID; apply writes asynchronously and each stop
         // overwrites the previous value.
         SharedPreferences detectChanged =  getSharedPreferences("PREF_CHANGED_SSID", MODE_PRIVATE);
         SharedPreferences.Editor preferenceEditor = detectChanged.edit();
         preferenceEditor.putString("APSSID",modeName );
         preferenceEditor.apply();
    }


}
