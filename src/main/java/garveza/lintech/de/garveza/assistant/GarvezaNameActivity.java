/*
 * Lets the user pick a new device name and sends it to the device. The list holds the stored name
 * at position 0, resource presets at 1 to 4 and a custom entry at 5 that opens a text dialog, and
 * itemClicked keeps the choice in nameSelected. Continue sends it with SetName, a background HTTP
 * POST made by setName, when isNewApi accepts the stored API value, and otherwise hands it to
 * OldAPI. After a reply that parses, SetName records the name in shared preferences and opens the
 * Wi-Fi list screen; onStop also saves the current choice.
 */
package garveza.lintech.de.garveza.assistant;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.ConnectionGarveza;
import garveza.lintech.de.garveza.apis.OldAPI;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class GarvezaNameActivity extends AppCompatActivity implements GarveZaNameAdapter.ClickListner{

    OrientationSettings orientationSettings;
    WindowManager windowManager;
    Toolbar toolbar;

    /**
     * Static, so this list, nameSelected and mApi outlive the activity instance and are shared by
     * any other instance of it.
     */
    static ArrayList<String>customarrylist;
    RecyclerView customNameList;

    Button cancelbtn,continuebtn;

    String oldname ;
    static String nameSelected;
    String mHost = null;
    static String mApi;
    String[] namelist = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garveza_name);

        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(GarvezaNameActivity.this,windowManager);
        orientationSettings.setOrientation();

        toolbar = findViewById(R.id.airlinonametoolbar);
        setSupportActionBar(toolbar);

        //Check If Wifi Connection is Enabled or not
        WifiManager wifim = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The no-Wi-Fi screen is started on top, while this activity carries on setting itself up.
        if (!wifim.isWifiEnabled()) {
            startActivity(new Intent(GarvezaNameActivity.this,NoWifiActivity.class));
        }

        SharedPreferences curNetName = getSharedPreferences("PREF_CURRENT_NETWORK",MODE_PRIVATE);

        SharedPreferences sharedPreferences=getSharedPreferences("PREF_DYNAMIC_API",MODE_PRIVATE);
        // Falls back to "v16", which isNewApi accepts, when no API value has been stored.
        mApi=sharedPreferences.getString("API","v16");

        // Overwritten below by the name from PREF_DEV_INFO, so this value is not what the list
        // shows.
        oldname = curNetName.getString("CNETWORK","HBM10");

        cancelbtn = (Button)findViewById(R.id.airlinoname_cancel_btn);
        continuebtn = (Button)findViewById(R.id.airlinoname_continue_btn);
        customNameList = (RecyclerView)findViewById(R.id.garvezaCustomNameList);

        SharedPreferences sharedPrefer = getSharedPreferences("PREF_DEV_INFO",MODE_PRIVATE);
        mHost = sharedPrefer.getString("IP",null);
        // Null when no name is stored, and that null then becomes both the first list entry and
        // the initial selection.
        oldname = sharedPrefer.getString("DEVICENAME",null);
        nameSelected = oldname;

        namelist = getResources().getStringArray(R.array.garveza_name_list);
        // The resource array needs at least six entries: index 0 is replaced by the current name
        // and index 5 is the custom slot the dialog writes to.
        namelist[0] = oldname;
        customarrylist = new ArrayList<>();
        customarrylist.addAll(Arrays.asList(namelist));

        adapter = new GarveZaNameAdapter(GarvezaNameActivity.this,customarrylist);
        adapter.setClickListner(this);
        customNameList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        customNameList.setLayoutManager(layoutManager);

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent cancel = new Intent(GarvezaNameActivity.this,AssistantActivity.class);
                startActivity(cancel);
            }
        });

        continuebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both paths send nameSelected as it stands when the button is pressed; with no
                // row clicked, that is the stored name.
                if(isNewApi(mApi)){
                    SetName sN = new SetName();
                    sN.execute(nameSelected);
                }
                else{
                    OldAPI oldAPI = new OldAPI(GarvezaNameActivity.this,mHost,mApi,GarvezaNameActivity.this,"airlinoname");
                    oldAPI.saveName(nameSelected);
                }

            }
        });

    }

    GarveZaNameAdapter adapter;

    @Override
    public void itemClicked(View view, int pos) {

        Log.d("ADAPTER POSITION",""+pos);
        // Positions map as 0 to the stored name, 1 to 4 to the preset at that index and 5 to the
        // dialog, which sets the choice only when saved; any other position changes nothing.
        if(pos<5 && pos>0){
            nameSelected = customarrylist.get(pos);
        }
        if(pos == 5){
            onCreateDialog();
        }
        if(pos == 0){
            nameSelected = oldname;
        }
    }

    public class SetName extends AsyncTask<String,String,String>{

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {

            dialog = new ProgressDialog(GarvezaNameActivity.this,R.style.ProgressDialog);
            dialog.setMessage(getResources().getString(R.string.Loading));
            dialog.setCancelable(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // strings[0] is the name passed to execute by the continue handler.
            String ip = strings[0];
            String result = setName(ip);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            // A null result means the request threw an exception; it and a reply that doesn't parse
            // are told to the user.
            if(s!=null){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A reply with no returncode key throws JSONException and ends in the
                    // not-performed toast below.
                    String returncode = jsonObject.getString("returncode");
                    if(returncode.equals("success")){
                        SharedPreferences sharedPreferences = getSharedPreferences("PREF_DEV_INFO",MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("DEVICENAME",nameSelected);
                        editor.apply();
                    }
                    // Only the DEVICENAME preference depends on "success"; the name-changed record
                    // and the move to the Wi-Fi list happen for any reply that parses.
                    saveNameChanged();
                    Intent newcustomlist = new Intent(GarvezaNameActivity.this,AssistantWifiListActivity.class);
                    startActivity(newcustomlist);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GarvezaNameActivity.this,getResources().getString(R.string.actionnotperformed),Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(GarvezaNameActivity.this,getResources().getString(R.string.actionnotperformed),Toast.LENGTH_LONG).show();
            }

        }
    }

    public String setName(String custommname) {
        String result = null;
        // Called from SetName's background thread because it does blocking network I/O.
        HttpURLConnection con = new ConnectionGarveza(this).startNormalConnection(mHost,mApi,"device.action");

        String text = null;
        try {
            JSONObject data = new JSONObject();
            data.put("action","setdevicename");
            data.put("devicename",custommname);

            // The body is written as UTF-8 JSON; a chosen name Kitchen gives
            // {"action":"setdevicename","devicename":"Kitchen"}.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(),"UTF-8"));
            writer.write(data.toString());
            writer.flush();
            writer.close();
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
            try {
                String line = null;
                // readLine drops line breaks, so a multi-line reply is joined into one string
                // before it is parsed.
                while((line = reader.readLine()) !=null){

                    sb.append(line);
                }
                text = sb.toString();
                result = text;

            } finally {
                reader.close();
                con.disconnect();
            }

        } catch (MalformedURLException e) {
            // Each failure is only logged here, and result stays null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            con.disconnect();
        }

        return result;
    }

    /**
     * Builds and shows the custom-name dialog; the returned dialog is already visible, and
     * itemClicked ignores the return value.
     */
    public Dialog onCreateDialog(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        builder.setTitle(getResources().getString(R.string.EnterName));
        builder.setCancelable(false);
        final LayoutInflater inflater = getLayoutInflater();
        final View dialogView  = inflater.inflate(R.layout.edittext_dialog,null);
        builder.setView(dialogView)
                .setPositiveButton(R.string.dialogsavebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        EditText customName = (EditText)dialogView.findViewById(R.id.passwordedittext);
                        String custname = customName.getText().toString();
                        // Writes slot 5 and the selection only for a non-empty name; the new entry
                        // appears after the adapter is notified.
                        if(!custname.equals("")){
                            nameSelected = custname;
                            customarrylist.set(5,custname);
                            adapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(GarvezaNameActivity.this,"Empty name",Toast.LENGTH_SHORT).show();
                        }


                    }
                })
                .setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The save button stays hidden until the watcher below sees an acceptable name; getButton
        // is called after show because AlertDialog creates its buttons only then.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        final EditText editText = (EditText)dialogView.findViewById(R.id.passwordedittext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each dispatched delete key changes the text and calls this watcher again, so the
                // checks rerun on the shortened text.
                if(s != null && s.length()>0){
                    String string = s.toString();
                    // A field holding only one space is cleared at once and the save button
                    // hidden, so a name can't be a lone space.
                    if(string.equals(" ") && editText.getText().toString().length() == 1){
                        KeyEvent deleteKey = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);
                        editText.dispatchKeyEvent(deleteKey);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }
                    if(string.equals("") || string.equals(" ")){
                        KeyEvent deleteKey = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);
                        editText.dispatchKeyEvent(deleteKey);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }else{
                        // Counts bytes in the default charset, so the limit is 50 bytes, not
                        // characters; typing a 51st ASCII character sends one delete and leaves
                        // 50.
                        if(string.getBytes().length >50){
                            KeyEvent deleteKey = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);
                            editText.dispatchKeyEvent(deleteKey);
                        }
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    }

                }else{
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                }

            }
        });

        return dialog;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves the current choice each time the screen leaves view, whether or not it was sent.
        SharedPreferences sharedPreferences = getSharedPreferences("PREF_NAME_SELECTED",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nameselected",nameSelected);
        editor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu,menu);
        return true;
    }


    public void saveNameChanged(){
        // Kept in its own preferences file, apart from DEVICENAME, and written after any reply
        // that parses.
        SharedPreferences sharedPreferences = getSharedPreferences("PREF_NAME_CHANGED",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("NAME_CHANGED",nameSelected);
        editor.apply();
    }

    //Compare Given API with API:v16

    public boolean isNewApi(String api) {
        // Expects one leading character followed by digits: "v16" gives 16 and returns true, "v15"
        // gives 15 and returns false, and any other form makes parseInt throw.
        String substringver = api.substring(1,api.length());
        int versionNumber = Integer.parseInt(substringver);
        Log.d("Current Api ",""+versionNumber);

        if (versionNumber >= 16) {
            return true;
        } else {
            return false;
        }
    }
}
