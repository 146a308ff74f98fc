/*
 * Runs a sound settings screen for a connected device: a ten-bar equalizer with a preset spinner,
 * a status tone level and a master volume, each read from and written to the device through
 * GarveZaApi calls run in AsyncTasks. The spinner is backed by two parallel lists. Indices 0 to 14
 * hold the built-in presets, 15 to 18 hold up to four user presets loaded from the PRESET_1 to
 * PRESET_4 preference files, and index 19 can hold one temporary entry for a device preset that
 * found no free slot. On start the device's current preset is fetched and matched or stored, and
 * only after that are the equalizer bar listeners attached; the fetch then chains into reading the
 * status tone and the master volume. Moving a bar on a built-in preset saves the bars as a new
 * "Custom n" preset, moving it on a user preset overwrites that preset, and getSavedPresets
 * rebuilds the user part of the lists after every save, rename or delete, restoring the selection
 * from position_to_select.
 */
package garveza.lintech.de.garveza.settings.SoundSettings;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.GarveZaApi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to all three kinds of seek bar and to the preset spinner; onProgressChanged and
 * onStopTrackingTouch tell the bars apart by view id.
 */
public class SoundSettings extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener {

    private LinearLayout channel_nav_layout;
    private RelativeLayout equalizerlayout, equal_btn_layout, spinnerlayout;
    /**
     * Bar order here is the index order of every preset array: index 0 drives seekBar31 and index
     * 9 drives seekBar16, in both setPreset and getNewPresetArray.
     */
    private VerticalSeekBar seekBar31, seekBar64, seekBar125, seekBar250, seekBar500, seekBar1, seekBar2, seekBar4, seekBar8, seekBar16;
    private Button mypresetBtn,renamebtn;
    Toolbar soundsettingtoolbar, channel_nav_toolbar;
    private TextView seekbarValues;
    TextView volumelabel;
    /**
     * Hides the floating value label; onStopTrackingTouch schedules it 1.5 seconds after a bar is
     * released.
     */
    private Handler seekbarValueHandler;
    private Runnable seekbarValueRunnable;
    private Spinner presetSpinner;
    private SeekBar status_tone_seekbar, volume_seekbar;
    private GarveZaApi garveZaApi;
    private ProgressBar equalizer_progress;
    /**
     * Number taken from the stored API string, for example 16 from "v16"; below 21 the equalizer
     * part of the screen and every menu item are hidden.
     */
    private int api_check=0;

    /**
     * Values are bar progress on a 1 to 100 scale, and the label shows half of them, so 62 reads
     * as 31.0.
     */
    private static final int[] popPreset = {44, 46, 50, 58, 69, 69, 58, 50, 47, 44};
    private static final int[] dancePreset = {63, 77, 70, 52, 57, 64, 70, 69, 64, 50};
    private static final int[] defaultPreset = {62, 62, 62, 62, 62, 62, 62, 62, 62, 62};
    private static final int[] classicPreset = {69, 66, 63, 62, 43, 43, 50, 60, 63, 66};
    private static final int[] electronicPreset = {69, 68, 56, 54, 43, 57, 55, 56, 68, 69};
    private static final int[] deepPreset = {69, 64, 56, 54, 63, 61, 56, 44, 38, 31};

    private static final int[] singPreset = {44, 41, 41, 56, 65, 65, 64, 56, 50, 44};
    private static final int[] hallPreset = {38, 44, 49, 56, 65, 56, 51, 44, 57, 54};
    private static final int[] hipHopPreset = {70, 69, 56, 62, 48, 48, 56, 50, 57, 62};
    private static final int[] jazzPreset = {69, 62, 56, 58, 44, 44, 52, 56, 62, 67};
    private static final int[] latinPreset = {69, 62, 50, 50, 44, 44, 44, 50, 62, 69};
    private static final int[] loudnessPreset = {75, 69, 50, 50, 43, 50, 48, 32, 70, 55};
    private static final int[] speechPreset = {37, 50, 51, 53, 65, 69, 69, 69, 62, 50};
    private static final int[] acousticsPreset = {73, 73, 68, 54, 57, 57, 64, 69, 64, 57};
    private static final int[] rockPreset = {73, 68, 63, 56, 50, 48, 53, 62, 65, 69};

    /**
     * One preference file per user slot, each holding the keys "preset" (comma separated values),
     * "name" and "presetKey".
     */
    private SharedPreferences presetPrefs1, presetPrefs2, presetPrefs3, presetPrefs4;

    String[] builtInPresetNames = null;
    /**
     * Written by getPresetArray as a side effect; a null name marks an empty slot and is what
     * getSavedPresets tests.
     */
    private String presetName1, presetName2, presetName3, presetName4;
    /**
     * Both lists share indices: 0 to 14 built-ins, 15 to 18 user slots in key order, 19 a
     * temporary device preset; spinnerStringList holds the name of each entry of
     * spinnerPresetList.
     */
    private ArrayList<Preset> spinnerPresetList = new ArrayList<>();//spinner preset items
    private ArrayList<String> spinnerStringList = new ArrayList<>();//spinner strings
    private ArrayAdapter<String> adapter = null;//spinner adapter class
    /**
     * Spinner index to select the next time getSavedPresets rebuilds the lists; getFreeKey,
     * renamePreset, deletePreset and createPresetDialog set or adjust it first.
     */
    private int position_to_select = 0;
    private ArrayList<String> userdefpresets = new ArrayList<>();
    /**
     * Slot keys that currently hold a stored preset; getSavedPresets rebuilds it from the
     * preference files, and getFreeKey reads it.
     */
    private ArrayList<String> occupied_Keys = new ArrayList<>();
    private String mModel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_settings);
        seekbarValues = (TextView) findViewById(R.id.seekbarvalues);
        // Created on the main thread, so the posted runnable changes the label's visibility on
        // that thread.
        seekbarValueHandler = new Handler();
        seekbarValueRunnable = new Runnable() {
            @Override
            public void run() {
                seekbarValues.setVisibility(View.GONE);
            }
        };

        // The stored model name selects, together with the API level, whether the equalizer is
        // shown.
        SharedPreferences modelPref = getSharedPreferences("PREF_DYNAMIC_MODEL", MODE_PRIVATE);
        mModel = modelPref.getString("MODEL", null);

        spinnerlayout = (RelativeLayout) findViewById(R.id.spinnerlayout);
        equalizerlayout = (RelativeLayout) findViewById(R.id.eqaulizer_layout);
        channel_nav_layout = (LinearLayout) findViewById(R.id.channel_nav_layout);
        equal_btn_layout = (RelativeLayout) findViewById(R.id.equal_btn_layout);
        status_tone_seekbar = (SeekBar) findViewById(R.id.status_tone_seekbar);
        status_tone_seekbar.setOnSeekBarChangeListener(this);
        renamebtn=(Button) findViewById(R.id.renamepresetbtn);

        renamebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createEditPresetDialog().show();
            }
        });

        volumelabel = (TextView) findViewById(R.id.volume_label);
        volume_seekbar = (SeekBar) findViewById(R.id.volume_seekbar);
        volume_seekbar.setOnSeekBarChangeListener(this);
        mypresetBtn = (Button) findViewById(R.id.deletepresetbtn);
        mypresetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMyPresetDialog();
            }
        });

        // Must run before getSavedPresets, which keeps the first 15 entries and appends user
        // presets after them; with an empty list user presets would land at index 0.
        initialSetUp();

        soundsettingtoolbar = (Toolbar) findViewById(R.id.soundsettingtoolbar);
        setSupportActionBar(soundsettingtoolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.soundsettings));
        }

        channel_nav_toolbar = (Toolbar) findViewById(R.id.channel_nav_toolbar);
        channel_nav_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent channelactivity = new Intent(SoundSettings.this, Channel_Activity.class);
                startActivity(channelactivity);
            }
        });

        equalizer_progress = (ProgressBar) findViewById(R.id.equalizer_progress);
        equalizer_progress.setVisibility(View.GONE);
        presetSpinner = (Spinner) findViewById(R.id.preset_spinner);

        //Set the seek bars
        seekBar31 = (VerticalSeekBar) findViewById(R.id.hz31_seekbar);
        seekBar64 = (VerticalSeekBar) findViewById(R.id.hz64_seekbar);
        seekBar125 = (VerticalSeekBar) findViewById(R.id.hz125_seekbar);
        seekBar250 = (VerticalSeekBar) findViewById(R.id.hz250_seekbar);
        seekBar500 = (VerticalSeekBar) findViewById(R.id.hz500_seekbar);
        seekBar1 = (VerticalSeekBar) findViewById(R.id.khz1_seekbar);
        seekBar2 = (VerticalSeekBar) findViewById(R.id.khz2_seekbar);
        seekBar4 = (VerticalSeekBar) findViewById(R.id.khz4_seekbar);
        seekBar8 = (VerticalSeekBar) findViewById(R.id.khz8_seekbar);
        seekBar16 = (VerticalSeekBar) findViewById(R.id.khz16_seekbar);

        //Initializing shared preferences
        presetPrefs1 = getSharedPreferences("PRESET_1", MODE_PRIVATE);
        presetPrefs2 = getSharedPreferences("PRESET_2", MODE_PRIVATE);
        presetPrefs3 = getSharedPreferences("PRESET_3", MODE_PRIVATE);
        presetPrefs4 = getSharedPreferences("PRESET_4", MODE_PRIVATE);



        // First call, with adapter still null, so this creates the adapter and attaches it to the
        // spinner.
        getSavedPresets();

        garveZaApi = new GarveZaApi(SoundSettings.this);

        SharedPreferences app_preferences = getSharedPreferences("PREF_DYNAMIC_API", MODE_PRIVATE);
        // Drops the first character and parses the rest, so the default "v16" gives 16.
        String api_string = app_preferences.getString("API", "v16");
        api_check = Integer.parseInt(api_string.substring(1));


        // Reduced screen: the equalizer, spinner, channel navigation and volume views are hidden
        // and only the status tone is read, whose result also triggers the master volume read.
        if (api_check < 21) {
            spinnerlayout.setVisibility(View.GONE);
            equalizerlayout.setVisibility(View.GONE);
            channel_nav_layout.setVisibility(View.GONE);
            equal_btn_layout.setVisibility(View.GONE);
            volume_seekbar.setVisibility(View.GONE);
            volumelabel.setVisibility(View.GONE);
            new SetVolConfig().execute("0","get");
        } else {
            // These three model names get the same reduced screen as an old API level.
            if (!(mModel.equals("GarveZa plus") || mModel.equals("GarveZa⁺") || mModel.equals("WHD"))) {
                // Arguments are action, preset name and spinner position; the "get" result goes to
                // getEqualizer and then starts the status tone and volume reads.
                new GetSetEqualizer().execute("get", null, "-1");
            } else {

                spinnerlayout.setVisibility(View.GONE);
                equalizerlayout.setVisibility(View.GONE);
                channel_nav_layout.setVisibility(View.GONE);
                equal_btn_layout.setVisibility(View.GONE);
                volume_seekbar.setVisibility(View.GONE);
                volumelabel.setVisibility(View.GONE);
                new SetVolConfig().execute("0","get");
            }
        }
    }

    /**
     * Builds a guide dialog that closes only through its button; the caller shows it.
     */
    public Dialog showHelpDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.ProgressDialog3);
        dialogBuilder.setTitle(getResources().getString(R.string.user_guide));
        dialogBuilder.setMessage(getResources().getString(R.string.audiohelp));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.understood), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        return dialog;
    }

    //Arrays for preset selection
    private int[] getAppPreset(int presetNo) {

        /*
        Preset Numbers as follows
        0. Default
        1. Pop
        2. Rock
        3. Classic
        4. Electronic
        5. Dance
        6. Hip-Hop
        7. Latin
        8. Jazz
        9. Loudness
        10. Hall
        11. Acoustics
        12. Singing
        13. Speech
        14. Deep
         */

        if (presetNo == 0) {
            // Numbers follow the order of builtInPresetNames, so a spinner index below 15 can be
            // passed directly; any other value, negative or 14 and above, returns deepPreset. The
            // shared static arrays are returned, not copies.
            return defaultPreset;
        } else if (presetNo == 1) {
            return popPreset;
        } else if (presetNo == 2) {
            return rockPreset;
        } else if (presetNo == 3) {
            return classicPreset;
        } else if (presetNo == 4) {
            return electronicPreset;
        } else if (presetNo == 5) {
            return dancePreset;
        } else if (presetNo == 6) {
            return hipHopPreset;
        } else if (presetNo == 7) {
            return latinPreset;
        } else if (presetNo == 8) {
            return jazzPreset;
        } else if (presetNo == 9) {
            return loudnessPreset;
        } else if (presetNo == 10) {
            return hallPreset;
        } else if (presetNo == 11) {
            return acousticsPreset;
        } else if (presetNo == 12) {
            return singPreset;
        } else if (presetNo == 13) {
            return speechPreset;
        } else {
            return deepPreset;
        }
    }

    /*
    Method : setPreset
    To set a preset to seek-bars
    @param : preset array
    @return : nothing
     */
    private void setPreset(int[] preset) {
        // An array of any other length, such as the int[1] read from an empty slot or the int[0]
        // for an unknown key, sets all ten bars to 0. setProgress reaches onProgressChanged once
        // listeners are attached but not onStopTrackingTouch, so this shows values without saving
        // them.
        if(preset.length == 10) {
            seekBar31.setProgress(preset[0]);
            seekBar64.setProgress(preset[1]);
            seekBar125.setProgress(preset[2]);
            seekBar250.setProgress(preset[3]);
            seekBar500.setProgress(preset[4]);
            seekBar1.setProgress(preset[5]);
            seekBar2.setProgress(preset[6]);
            seekBar4.setProgress(preset[7]);
            seekBar8.setProgress(preset[8]);
            seekBar16.setProgress(preset[9]);
        }else {
            seekBar31.setProgress(0);
            seekBar64.setProgress(0);
            seekBar125.setProgress(0);
            seekBar250.setProgress(0);
            seekBar500.setProgress(0);
            seekBar1.setProgress(0);
            seekBar2.setProgress(0);
            seekBar4.setProgress(0);
            seekBar8.setProgress(0);
            seekBar16.setProgress(0);
        }
    }

    /*
    Method : createEditPresetDialog
    This creates a dialog which takes the new name of the selected preset when renaming it.
    @param : nothing
    @return : dialog
     */
    private Dialog createEditPresetDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        View dview = getLayoutInflater().inflate(R.layout.editpreset_dialog, null);
        builder.setView(dview);
        final EditText name_t = (EditText) dview.findViewById(R.id.preset_name_edittext);
        // Prefills the field with the name of the entry selected now.
        name_t.setText(spinnerStringList.get(presetSpinner.getSelectedItemPosition()));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.dialogsavebtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Position is read again at click time, when the spinner selection may differ from
                // when the dialog opened.
                int position = presetSpinner.getSelectedItemPosition();
                Preset preset = spinnerPresetList.get(position);
                String name = name_t.getText().toString();
                // The stored values are reused so a rename keeps the preset's bar values under the
                // new name.
                int[] preset_array = preset.preset;

                // Positions 15 to 18 are renamed under their own stored key. The device is sent
                // the new name in every case.
                if(position>=15 && position<=18){
                    renamePreset(preset.key,name,preset_array,position);
                }

                // The values sent are those of the entry the spinner selects when the task starts,
                // taken in onPreExecute; after a rename the selection is restored through
                // position_to_select.
                new GetSetEqualizer().execute("set", name, String.valueOf(presetSpinner.getSelectedItemPosition()));
            }
        }).setNegativeButton(getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        return builder.create();
    }

    /*
    Method : getPresetArray
    To get an int array of preset saved in key location
    @param : key
    @return : array
     */
    private int[] getPresetArray(String key) {
        String presetString;
        int choice;
        // Maps the key to a slot number first, so any other key falls to the default branch.
        switch (key) {
            case "PRESET_1":
                choice = 0;
                break;
            case "PRESET_2":
                choice = 1;
                break;
            case "PRESET_3":
                choice = 2;
                break;
            case "PRESET_4":
                choice = 3;
                break;
            default:
                choice = -1;
        }

        switch (choice) {
            case 0:
                // Reading the name here is what getSavedPresets relies on to know whether slot 1
                // holds a preset.
                presetString = presetPrefs1.getString("preset", null);
                presetName1 = presetPrefs1.getString("name", null);
                // A slot with no stored string yields int[1], which setPreset treats as all zeros.
                return convertStringToArray(presetString);
            case 1:
                presetString = presetPrefs2.getString("preset", null);
                presetName2 = presetPrefs2.getString("name", null);
                return convertStringToArray(presetString);
            case 2:
                presetString = presetPrefs3.getString("preset", null);
                presetName3 = presetPrefs3.getString("name", null);
                return convertStringToArray(presetString);
            case 3:
                presetString = presetPrefs4.getString("preset", null);
                presetName4 = presetPrefs4.getString("name", null);
                return convertStringToArray(presetString);

            default:
                Log.e("INVALID", "IT");

        }

        // Only reached for keys other than the four slot keys; no name field is touched.
        return new int[0];
    }

    /*
    Method : convertStringToArray
    To convert a comma separated string to int preset array
    @param : string
    @return : array
     */
    public int[] convertStringToArray(String pref) {
        // Takes the first ten comma separated tokens; extra tokens are ignored, fewer throw
        // NoSuchElementException and a non-numeric token throws NumberFormatException. For example
        // "62,62,62,62,62,62,62,62,62,62" gives ten 62s.
        int[] array = new int[10];
        if (pref != null) {
            StringTokenizer st = new StringTokenizer(pref, ",");
            for (int i = 0; i < array.length; i++) {
                array[i] = Integer.parseInt(st.nextToken());
            }
        } else {
            // A length-1 array marks an empty slot for callers.
            array = new int[1];
        }
        return array;
    }

    /*
    Method : getFreeKey
    To find out empty location to save user preset
    @param : nothing
    @return : key
     */
    public String getFreeKey() {
        // Takes the first free slot in key order and records the spinner index it will have after
        // reload: with PRESET_1 and PRESET_2 occupied and PRESET_3 free, it returns PRESET_3 and
        // sets 17. Returns null when all four are taken, leaving position_to_select unchanged.
        if (!occupied_Keys.contains("PRESET_1")) {
            position_to_select = 15;
            return "PRESET_1";
        } else if (!occupied_Keys.contains("PRESET_2")) {
            position_to_select = 16;
            return "PRESET_2";
        } else if (!occupied_Keys.contains("PRESET_3")) {
            position_to_select = 17;
            return "PRESET_3";
        } else if (!occupied_Keys.contains("PRESET_4")) {
            position_to_select = 18;
            return "PRESET_4";
        } else {
            return null;
        }
    }

    /*
    Method : savePreset
    To save a preset in a location
    @param : name, preset array, key location
    @return : nothing
     */
    private void savePreset(String name, int[] presetArray, String key) {
        // "unknown" asks for the first free slot; with none free the key becomes null.
        if (key.equals("unknown"))
            key = getFreeKey();

        // Joins the values with commas and no trailing comma, so {44,46,50} becomes "44,46,50",
        // the form convertStringToArray reads back.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < presetArray.length; i++) {
            if (i == presetArray.length - 1)
                sb.append(presetArray[i]);
            else
                sb.append(presetArray[i] + ",");
        }
        String preset = sb.toString();

        // With a null key nothing is stored, but the lists are still reloaded below.
        if (key != null) {

            int choice;

            switch (key) {
                case "PRESET_1":
                    choice = 0;
                    break;
                case "PRESET_2":
                    choice = 1;
                    break;
                case "PRESET_3":
                    choice = 2;
                    break;
                case "PRESET_4":
                    choice = 3;
                    break;
                default:
                    choice = -1;
            }

            switch (choice) {
                case 0:
                    // getSavedPresets below clears and rebuilds this list anyway, from the
                    // preference file written here.
                    occupied_Keys.add("PRESET_1");
                    // apply updates the in-memory preferences at once, so getSavedPresets below
                    // already reads the new name and values.
                    presetPrefs1.
                            edit().
                            putString("preset", preset).
                            putString("name", name).
                            putString("presetKey", key).
                            apply();
                    break;
                case 1:

                    occupied_Keys.add("PRESET_2");
                    presetPrefs2.
                            edit().
                            putString("preset", preset).
                            putString("name", name).
                            putString("presetKey", key).
                            apply();
                    break;
                case 2:

                    occupied_Keys.add("PRESET_3");
                    presetPrefs3.
                            edit().
                            putString("preset", preset).
                            putString("name", name).
                            putString("presetKey", key).
                            apply();
                    break;
                case 3:

                    occupied_Keys.add("PRESET_4");
                    presetPrefs4.
                            edit().
                            putString("preset", preset).
                            putString("name", name).
                            putString("presetKey", key).
                            apply();
                    break;
                default:
                    Log.e("INVALID", "KEY");
            }

        }

        // Reload rebuilds the spinner and selects position_to_select, which getFreeKey may just
        // have set.
        getSavedPresets();
    }

    /*
    Method : getSavedPresets
    Check for saved presets and add them to Spinner list.
    @param : NA
    @return : NA
     */
    public void getSavedPresets() {
        // Keeps only the 15 built-ins; user entries and any temporary entry at index 19 are
        // dropped and rebuilt below.
        occupied_Keys.clear();
        while (spinnerPresetList.size() > 15) {
            spinnerPresetList.remove(spinnerPresetList.size() - 1);
        }

        // These calls set presetName1 to presetName4, so they must come before the loop that tests
        // those names.
        int[] preset1 = getPresetArray("PRESET_1");
        int[] preset2 = getPresetArray("PRESET_2");
        int[] preset3 = getPresetArray("PRESET_3");
        int[] preset4 = getPresetArray("PRESET_4");

        for (int i = 0; i < 4; i++) {
            // A slot counts as present when its name is non-null, whatever its stored values are.
            Preset p = new Preset();
            if (i == 0) {
                p.name = presetName1;
                if (presetName1 != null) {
                    occupied_Keys.add("PRESET_1");
                    p.key = "PRESET_1";
                    p.preset = preset1;
                    spinnerPresetList.add(p);

                }
            } else if (i == 1) {
                p.name = presetName2;
                if (presetName2 != null) {
                    occupied_Keys.add("PRESET_2");
                    p.key = "PRESET_2";
                    p.preset = preset2;
                    spinnerPresetList.add(p);
                }
            } else if (i == 2) {
                p.name = presetName3;
                if (presetName3 != null) {
                    occupied_Keys.add("PRESET_3");
                    p.key = "PRESET_3";
                    p.preset = preset3;
                    spinnerPresetList.add(p);
                }
            } else if (i == 3) {
                p.name = presetName4;
                if (presetName4 != null) {
                    occupied_Keys.add("PRESET_4");
                    p.key = "PRESET_4";
                    p.preset = preset4;
                    spinnerPresetList.add(p);
                }
            }
        }

        // Rebuilt in the same order as spinnerPresetList so index i names entry i.
        spinnerStringList.clear();
        for (int i = 0; i < spinnerPresetList.size(); i++) {
            spinnerStringList.add(spinnerPresetList.get(i).name);
        }

        // Existing adapter: the refreshed names are shown and the selection restored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();

            // An index past the end falls back to 0, for example 18 when only 17 entries remain
            // after a deletion.
            if (position_to_select > spinnerStringList.size() - 1) {
                presetSpinner.setSelection(0);
            } else {
                presetSpinner.setSelection(position_to_select);
            }

            // A built-in selected with 19 or more entries (15 built-ins plus four user slots)
            // locks the bars, since an edit could not be saved.
            if (position_to_select < 15) {

                if (spinnerStringList.size() >= 19) {
                    active_slides(false);
                } else {
                    active_slides(true);
                }
            }

        } else {
            // First call only; the adapter wraps spinnerStringList itself, so later changes need
            // notifyDataSetChanged.
            adapter = new ArrayAdapter<>(this, R.layout.preset_spinner_item, spinnerStringList);
            presetSpinner.setAdapter(adapter);
        }
        // Rename is offered for user slots 15 to 18 and for any index past 19, but not for the
        // temporary entry at 19.
        if (position_to_select >= 15 && position_to_select != 19) {
            renamebtn.setEnabled(true);
            renamebtn.setAlpha(1);
        } else {
            renamebtn.setEnabled(false);
            renamebtn.setAlpha(0.5f);

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Positions the value label next to the moved equalizer bar.
        if(seekBar.getId()!=R.id.status_tone_seekbar && seekBar.getId()!=R.id.volume_seekbar){
            seekbarValues.setVisibility(View.VISIBLE);
            float globalX = 0.0f;
            // Clamps the shown value to the 1 to 100 range that getNewPresetArray stores.
            if (i > 100) {//Max is 100
                i = 100;
            } else if (i < 1) {//Min is 1
                i = 1;
            }
            int progress = i;
            // The label is placed at the moved bar's Y, aligned with its top.
            float globally = (seekBar.getY());

            // Halves the progress, so a bar at 62 shows "31.0".
            float converted_value = getConvertedValue(progress);

            print("" + converted_value);
            seekbarValues.setText("" + converted_value);


            // The first two bars get the label to their right, at +100 and +150 pixels; every
            // other bar gets it 100 pixels to its left.
            switch (seekBar.getId()) {
                case R.id.hz31_seekbar:
                    globalX = seekBar.getX() + 100;
                    break;
                case R.id.hz64_seekbar:
                    globalX = seekBar.getX() + 150;
                    break;
                default:
                    globalX = seekBar.getX() - 100;
            }

            seekbarValues.setY(globally);
            seekbarValues.setX(globalX);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Removing before posting restarts the 1.5 second hide timer on every release.
        seekbarValueHandler.removeCallbacks(seekbarValueRunnable);
        seekbarValueHandler.postDelayed(seekbarValueRunnable, 1500);

        print("on stop is called " + seekBar.getProgress());

        if (seekBar.getId() == R.id.status_tone_seekbar) {//If status tone is pressed save it.

            int selected_val = seekBar.getProgress();

            // 0 is sent as 1, so the device never receives a zero status tone level.
            if (selected_val == 0) {
                selected_val = 1;
            }
            new SetVolConfig().execute(Integer.toString(selected_val), "set");


        } else if(seekBar.getId()==R.id.volume_seekbar) {
            print("Volume changed");
            // Same rule as the status tone: 0 is sent as 1.
            int selected_vol = seekBar.getProgress();
            if (selected_vol == 0) {
                selected_vol = 1;
            }
            new GetSetMasterVol().execute("setvol", String.valueOf(selected_vol));
        }else{

            // An equalizer bar was released; what happens depends on which spinner entry is
            // selected.
            int position = presetSpinner.getSelectedItemPosition();
            Preset preset = spinnerPresetList.get(position);
            String name = preset.name;
            String key = preset.key;

            // Built-in selected: the edit becomes a new user preset instead of changing the
            // built-in.
            if (position < 15) {

                // All four user slots are full, so the bars are reset to the built-in's values.
                if (spinnerStringList.size() >= 19) {
                    Toast.makeText(this,getResources().getString(R.string.preset_cannot_save), Toast.LENGTH_SHORT).show();
                    setPreset(getAppPreset(presetSpinner.getSelectedItemPosition()));
                } else {

                    // The index the new entry is expected to take; when savePreset picks the slot,
                    // getFreeKey overwrites this with the slot's real index.
                    position_to_select = spinnerPresetList.size();

                    // Picks the first "Custom n" name not already in the spinner, compared by
                    // name, so a renamed user preset frees its old name for reuse.
                    if (!spinnerStringList.contains("Custom 1")) {
                        autoSave("Custom 1", position);
                    } else if (!spinnerStringList.contains("Custom 2")) {
                        autoSave("Custom 2", position);
                    } else if (!spinnerStringList.contains("Custom 3")) {
                        autoSave("Custom 3", position);
                    } else if (!spinnerStringList.contains("Custom 4")) {
                        autoSave("Custom 4", position);
                    } else {
                        Toast.makeText(SoundSettings.this,getResources().getString(R.string.preset_cannot_save), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {

                // User slot selected: the preset is overwritten under its own key and keeps its
                // name, and the device gets the new values.
                if (position <= 18) {

                    position_to_select = position;

                    savePreset(name, getNewPresetArray(), key);
                    new GetSetEqualizer().execute("set", name, String.valueOf(position));
                } else if (position == 19) {
                    Toast.makeText(SoundSettings.this,getResources().getString(R.string.preset_cannot_save), Toast.LENGTH_SHORT).show();
                    setPreset(spinnerPresetList.get(19).preset);
                } else {

                    // Any other position is refused the same way and the bars get getAppPreset's
                    // values for that index.
                    Toast.makeText(SoundSettings.this,getResources().getString(R.string.preset_cannot_save), Toast.LENGTH_SHORT).show();
                    setPreset(getAppPreset(presetSpinner.getSelectedItemPosition()));
                }
            }

        }

    }

    /**
     * Stores the current bars under name in the first free slot and sends them to the device. All
     * four size branches do the same thing, and a list of 19 or more entries does nothing.
     * position is the built-in index, which GetSetEqualizer uses only to decide whether the bars
     * stay locked.
     */
    public void autoSave(String name, int position) {

        // Read before savePreset, whose reload changes the spinner selection.
        int[] presetArray = getNewPresetArray();

        //Now save needed preset
        if (spinnerPresetList.size() == 15) {

            savePreset(name, presetArray, "unknown");
            new GetSetEqualizer().execute("set", name, String.valueOf(position));
        } else if (spinnerPresetList.size() == 16) {

            savePreset(name, presetArray, "unknown");
            new GetSetEqualizer().execute("set", name, String.valueOf(position));
        } else if (spinnerPresetList.size() == 17) {

            savePreset(name, presetArray, "unknown");
            new GetSetEqualizer().execute("set", name, String.valueOf(position));
        } else if (spinnerPresetList.size() == 18) {

            savePreset(name, presetArray, "unknown");
            new GetSetEqualizer().execute("set", name, String.valueOf(position));
        }
    }

    private void initialSetUp() {

        userdefpresets.add("Custom 1");
        userdefpresets.add("Custom 2");
        userdefpresets.add("Custom 3");
        userdefpresets.add("Custom 4");

        // This order defines the preset numbers getAppPreset uses, and built-in entries use their
        // name as key.
        builtInPresetNames = new String[]{"Default", "Pop", "Rock", "Classic", "Electronic", "Dance", "Hip-Hop", "Latin", "Jazz", "Loudness", "Hall", "Acoustics", "Singing", "Speech", "Deep"};

        // Each built-in entry shares its static array, so the entries and getAppPreset point to
        // the same values.
        for (int i = 0; i < builtInPresetNames.length; i++) {
            Preset p = new Preset();
            p.key = builtInPresetNames[i];
            p.name = builtInPresetNames[i];

            if (i == 0) {
                p.preset = defaultPreset;
            } else if (i == 1) {
                p.preset = popPreset;
            } else if (i == 2) {
                p.preset = rockPreset;
            } else if (i == 3) {
                p.preset = classicPreset;
            } else if (i == 4) {
                p.preset = electronicPreset;
            } else if (i == 5) {
                p.preset = dancePreset;
            } else if (i == 6) {
                p.preset = hipHopPreset;
            } else if (i == 7) {
                p.preset = latinPreset;
            } else if (i == 8) {
                p.preset = jazzPreset;
            } else if (i == 9) {
                p.preset = loudnessPreset;
            } else if (i == 10) {
                p.preset = hallPreset;
            } else if (i == 11) {
                p.preset = acousticsPreset;
            } else if (i == 12) {
                p.preset = singPreset;
            } else if (i == 13) {
                p.preset = speechPreset;
            } else if (i == 14) {
                p.preset = deepPreset;
            }

            spinnerPresetList.add(p);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Same rename rule as getSavedPresets: slots 15 to 18 and any index past 19.
        if (position >= 15 && position != 19) {
            renamebtn.setEnabled(true);
            renamebtn.setAlpha(1);
        } else {
            renamebtn.setEnabled(false);
            renamebtn.setAlpha(0.5f);

        }
        // Shows the selected entry's stored values before sending them.
        setPreset(spinnerPresetList.get(position).preset);
        String name = spinnerStringList.get(position);
        // The task reads the values in onPreExecute from this same selected entry.
        new GetSetEqualizer().execute("set", name, String.valueOf(position));
        // The progress bar stays and the bars stay locked until the set task's onPostExecute runs.
        equalizer_progress.setVisibility(View.VISIBLE);
        active_slides(false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Enables or disables all ten bars together; disabled bars are drawn at 0.8 alpha as a visual
     * cue.
     */
    private void active_slides(boolean flag_active) {
        seekBar31.setEnabled(flag_active);
        seekBar64.setEnabled(flag_active);
        seekBar125.setEnabled(flag_active);
        seekBar250.setEnabled(flag_active);
        seekBar500.setEnabled(flag_active);
        seekBar1.setEnabled(flag_active);
        seekBar2.setEnabled(flag_active);
        seekBar4.setEnabled(flag_active);
        seekBar8.setEnabled(flag_active);
        seekBar16.setEnabled(flag_active);

        if (flag_active) {
            seekBar16.setAlpha(1f);
            seekBar31.setAlpha(1f);
            seekBar64.setAlpha(1f);
            seekBar125.setAlpha(1f);
            seekBar250.setAlpha(1f);
            seekBar500.setAlpha(1f);
            seekBar1.setAlpha(1f);
            seekBar2.setAlpha(1f);
            seekBar4.setAlpha(1f);
            seekBar8.setAlpha(1f);
        } else {
            seekBar16.setAlpha(0.8f);
            seekBar31.setAlpha(0.8f);
            seekBar64.setAlpha(0.8f);
            seekBar125.setAlpha(0.8f);
            seekBar250.setAlpha(0.8f);
            seekBar500.setAlpha(0.8f);
            seekBar1.setAlpha(0.8f);
            seekBar2.setAlpha(0.8f);
            seekBar4.setAlpha(0.8f);
            seekBar8.setAlpha(0.8f);

        }
    }


    /**
     * Captures the bars in preset array order, seekBar31 first and seekBar16 last.
     */
    private int[] getNewPresetArray() {
        int[] preset = new int[10];
        preset[0] = seekBar31.getProgress();
        preset[1] = seekBar64.getProgress();
        preset[2] = seekBar125.getProgress();
        preset[3] = seekBar250.getProgress();
        preset[4] = seekBar500.getProgress();
        preset[5] = seekBar1.getProgress();
        preset[6] = seekBar2.getProgress();
        preset[7] = seekBar4.getProgress();
        preset[8] = seekBar8.getProgress();
        preset[9] = seekBar16.getProgress();

        // Clamps to 1 to 100, so a bar at 0 is stored as 1 and a value of 120 as 100.
        for (int i = 0; i < preset.length; i++) {
            if (preset[i] > 100)
                preset[i] = 100;
            if (preset[i] < 1)
                preset[i] = 1;
        }
        return preset;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.sound_setting_menu, menu);

        // Below API 21 every item is hidden; the model check in onCreate does not hide them.
        if (api_check < 21) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                menuItem.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the guide item is handled here; the call to super still runs for every item.
        if (item.getItemId() == R.id.audio_guide) {
            showHelpDialog().show();
        }

        return super.onOptionsItemSelected(item);
    }

    private void renamePreset(String keyToUpdate, String name, int[] preset, int position) {
        // Remembers the selected index so the reload puts the spinner back on the renamed entry.
        position_to_select = presetSpinner.getSelectedItemPosition();
        // Drops user and temporary entries before saving; savePreset's reload rebuilds them.
        while (spinnerPresetList.size() > 15) {
            spinnerPresetList.remove(spinnerPresetList.size() - 1);
        }
        // Writing under the same key keeps the preset in the same slot and therefore at the same
        // index.
        savePreset(name, preset, keyToUpdate);
    }

    private void deletePreset(String key) {

        // spinnerPresetList is not changed here, so indices stay valid while createPresetDialog
        // deletes several entries in one pass.
        int position = presetSpinner.getSelectedItemPosition();
        int deletedIndex = -1;
        for (int i = 15; i < spinnerPresetList.size(); i++) {
            if (key.equals(spinnerPresetList.get(i).key)) {
                deletedIndex = i;
            }
        }
        // Deleting the selected entry sends the selection to index 0. Deleting an earlier user
        // entry moves the selection down one, so the same preset stays selected after reload: with
        // 18 selected, deleting 15 and 16 leaves 16.
        if (deletedIndex == position) {
            position_to_select = 0;
        } else if (deletedIndex != -1 && deletedIndex < position && position <= 18 && position_to_select > 0) {
            position_to_select--;
        }

        // Clearing the file removes the name, so the next getSavedPresets skips this slot; any
        // other key, such as "unknown", changes no file.
        if (key.equals("PRESET_1")) {
            occupied_Keys.remove("PRESET_1");
            presetPrefs1.edit().clear().apply();

        } else if (key.equals("PRESET_2")) {
            occupied_Keys.remove("PRESET_2");
            presetPrefs2.edit().clear().apply();

        } else if (key.equals("PRESET_3")) {
            occupied_Keys.remove("PRESET_3");
            presetPrefs3.edit().clear().apply();

        } else if (key.equals("PRESET_4")) {
            occupied_Keys.remove("PRESET_4");
            presetPrefs4.edit().clear().apply();

        }
    }

    private Dialog createPresetDialog(final String[] presetNames, boolean[] preset_deleted, final int preset_list_size) {

        // Starting point that deletePreset adjusts for each deleted entry.
        position_to_select = presetSpinner.getSelectedItemPosition();

        // One entry per dialog row, at most four: row j holds j while checked and -1 otherwise.
        final int[] presets_to_delete = new int[]{-1, -1, -1, -1};

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.ProgressDialog3);
        dialogBuilder.setCancelable(false);
        // preset_deleted supplies the initial check states; the caller passes all false.
        dialogBuilder.setMultiChoiceItems(presetNames, preset_deleted, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean checked) {
                if (checked) {
                    //Add them to delete list
                    presets_to_delete[i] = i;
                    Log.e("Checked at", i + "");

                } else {
                    //Removed from delete list
                    presets_to_delete[i] = -1;
                    Log.e("UnChecked at", i + "");
                }
            }
        }).setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //Delete the preset value by getting the actual index from names of items from spinner list
                for (int j = 0; j < presets_to_delete.length; j++) {
                    if (presetNames.length > j) {
                        // Dialog item j is the spinner entry at index 15 + j.
                        int removePosition = 15 + j;
                        Preset toDelete = spinnerPresetList.get(removePosition);
                        if (presets_to_delete[j] != -1) {
                            deletePreset(toDelete.key);
                        }
                    }
                }

                // A list of 20 entries has a temporary entry at index 19; it is stored into the
                // first slot the deletions freed, and if none was freed it is not saved and the
                // reload below drops it.
                if (preset_list_size == 20) {//when a user temporary preset is saved.

                    Preset p = new Preset();
                    p.name = spinnerPresetList.get(19).name;
                    p.preset = spinnerPresetList.get(19).preset;
                    if (!occupied_Keys.contains("PRESET_1")) {
                        p.key = "PRESET_1";
                        savePreset(p.name, p.preset, p.key);
                    } else if (!occupied_Keys.contains("PRESET_2")) {
                        p.key = "PRESET_2";
                        savePreset(p.name, p.preset, p.key);
                    } else if (!occupied_Keys.contains("PRESET_3")) {
                        p.key = "PRESET_3";
                        savePreset(p.name, p.preset, p.key);
                    } else if (!occupied_Keys.contains("PRESET_4")) {
                        p.key = "PRESET_4";
                        savePreset(p.name, p.preset, p.key);
                    }
                }

                // Final reload applies the deletions and selects the adjusted position_to_select.
                getSavedPresets();
                dialogInterface.dismiss();
            }
        }).setNegativeButton(getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        return dialogBuilder.create();
    }

    public void showMyPresetDialog() {
        String[] presetNames;
        // Only user entries are listed; with 15 or fewer entries there is nothing to delete and a
        // message is shown.
        if (spinnerPresetList.size() > 15) {
            if (spinnerPresetList.size() <= 19) {
                // For example 17 entries give two names, taken from indices 15 and 16.
                int size = spinnerPresetList.size() - 15;//15 is the location of user preset starting point
                presetNames = new String[size];
                int j = 0;
                for (int i = 15; i < spinnerPresetList.size(); i++) {
                    presetNames[j] = spinnerPresetList.get(i).name;
                    j = j + 1;
                }
            } else {//list is 20 means used current setting also to be saved temporarily
                // With 20 entries the temporary entry at 19 is left out, giving four names.
                int size = spinnerPresetList.size() - 16;//15 is the location of user preset starting point
                presetNames = new String[size];
                int j = 0;
                for (int i = 15; i < spinnerPresetList.size() - 1; i++) {
                    presetNames[j] = spinnerPresetList.get(i).name;
                    j = j + 1;
                }
            }
            boolean[] preset_deleted = new boolean[presetNames.length];
            createPresetDialog(presetNames, preset_deleted, spinnerPresetList.size()).show();
        } else {
            Toast.makeText(SoundSettings.this,getResources().getString(R.string.no_presets), Toast.LENGTH_LONG).show();
        }

    }

    private void getEqualizer(String output) {

        // A null result still falls through to the listener setup at the end, so the bars respond
        // even without a device preset.
        if (output != null) {

            Log.w("Equalizer", output);
            //parse json
            try {
                // Fixed at ten values, one per bar.
                int[] preset_array = new int[10];
                JSONObject jb = new JSONObject(output);
                String name = jb.getString("name");
                // optJSONArray returns null when "settings" is absent or not an array; then
                // nothing is selected and the spinner listener is not attached.
                JSONArray names = jb.optJSONArray("settings");
                if (names != null) {
                    for (int i = 0; i < names.length(); i++) {
                        preset_array[i] = names.optInt(i);
                    }
                    // A known name is matched by name and shows the values stored in the list, not
                    // the values from the response.
                    if (spinnerStringList.contains(name)) {//If name exists then select and proceed
                        int index = spinnerStringList.indexOf(name);
                        presetSpinner.setSelection(index);
                        setPreset(spinnerPresetList.get(index).preset);
                    } else {
                        // No free slot: the device preset is appended as a temporary entry with
                        // key "unknown" and selected, so with 19 entries it lands at index 19.
                        if (spinnerPresetList.size() >= 19) {
                            int presetCount = spinnerPresetList.size();
                            Preset p = new Preset();
                            p.name = name;
                            p.preset = preset_array;
                            p.key = "unknown";
                            spinnerStringList.add(name);
                            spinnerPresetList.add(p);
                            adapter.notifyDataSetChanged();
                            presetSpinner.setSelection(presetCount);
                        } else {
                            //Now save needed preset
                            if (spinnerPresetList.size() == 15) {
                                savePreset(name, preset_array, "unknown");

                            } else if (spinnerPresetList.size() == 16) {
                                savePreset(name, preset_array, "unknown");

                            } else if (spinnerPresetList.size() == 17) {
                                savePreset(name, preset_array, "unknown");

                            } else if (spinnerPresetList.size() == 18) {
                                savePreset(name, preset_array, "unknown");
                            }
                        }
                    }
                    // Attached only after the selection above is set.
                    presetSpinner.setOnItemSelectedListener(SoundSettings.this);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }  else {
            Log.w("Equalizer", "null");
        }
        // Attached after setPreset, so the setProgress calls above do not reach onProgressChanged.
        print("seek listener set");
        seekBar31.setOnSeekBarChangeListener(SoundSettings.this);
        seekBar64.setOnSeekBarChangeListener(SoundSettings.this);
        seekBar125.setOnSeekBarChangeListener(SoundSettings.this);
        seekBar250.setOnSeekBarChangeListener(SoundSettings.this);
        seekBar500.setOnSeekBarChangeListener(SoundSettings.this);
        seekBar1.setOnSeekBarChangeListener(SoundSettings.this);
        seekBar2.setOnSeekBarChangeListener(SoundSettings.this);
        seekBar4.setOnSeekBarChangeListener(SoundSettings.this);
        seekBar8.setOnSeekBarChangeListener(SoundSettings.this);
        seekBar16.setOnSeekBarChangeListener(SoundSettings.this);
    }

    /**
     * Debug logging under the "LOG" tag.
     */
    private void print(String s) {
        Log.w("LOG", s);
    }

    /**
     * Maps bar progress to the label value by halving, so 1 to 100 gives 0.5 to 50.0.
     */
    public float getConvertedValue(int intVal) {
        float floatVal = .0f;
        floatVal = .50f * intVal;
        return  floatVal;
    }


    /**
     * Arguments are a level and "get" or "set"; for "get" the level argument is ignored by the
     * callers, which pass "0".
     */
    class SetVolConfig extends AsyncTask<String, String, String> {

        String action = null;

        @Override
        protected String doInBackground(String... strings) {
            // Kept for onPostExecute, which AsyncTask runs after doInBackground returns.
            action = strings[1];
            return garveZaApi.setGetVolConfig(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                // Shows the device's status tone level, then starts the master volume read.
                if (action.equals("get")) {//to get status tone
                    try {
                        JSONObject jb = new JSONObject(s);
                        int vol = jb.getInt("volume");
                        status_tone_seekbar.setProgress(vol);
                        new GetSetMasterVol().execute("getvol", String.valueOf(0));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {//to set status tone

                    // A set response is only logged through its "returncode".
                    try {
                        JSONObject jb = new JSONObject(s);
                        String code = jb.getString("returncode");
                        print(code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Arguments are "getvol" or "setvol" and a volume; any action other than "getvol" is treated
     * as a set.
     */
    class GetSetMasterVol extends AsyncTask<String, String, String> {
        String action = null;

        @Override
        protected String doInBackground(String... strings) {
            action = strings[0];

            if (action.equals("getvol")) {
                return garveZaApi.getMasterVol();
            } else {//setvol
               return garveZaApi.setMasterVol(Integer.valueOf(strings[1]));
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject jb = new JSONObject(s);

                    // Only a get updates the bar; a set response is parsed and otherwise ignored.
                    if (action.equals("getvol")) {
                        int vol = jb.getInt("volume");
                        volume_seekbar.setProgress(vol);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } 
        }
    }

    /**
     * Arguments are action, name and spinner position as a string; a set sends the name with the
     * values of the entry selected when the task starts.
     */
    private class GetSetEqualizer extends AsyncTask<String, String, String> {

        String action = null;
        String name = null;
        int[] preset_array = new int[10];
        int position = -1;
        int spinnerPos=-1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the selected entry's
            // values are captured there rather than in the background.
            spinnerPos=presetSpinner.getSelectedItemPosition();
            preset_array = spinnerPresetList.get(spinnerPos).preset;

        }

        @Override
        protected String doInBackground(String... strings) {
            action = strings[0];
            name = strings[1];
            // Position is used only in onPostExecute to decide whether the bars stay locked.
            position = Integer.parseInt(strings[2]);


            if (action.equals("get")) {


                // A get sends no name or values; the response is handled by getEqualizer.
                return garveZaApi.getSetEqualizer("get", null, null);
            } else {
                return garveZaApi.getSetEqualizer("set", name, preset_array);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Get path: updates the spinner and bars, then chains into the status tone and master
            // volume reads.
            if (action.equals("get")) {
                getEqualizer(s);
                new SetVolConfig().execute("0","get");
            } else {//Set Equalizer
                Log.e("Equalizer set", String.valueOf(s));

                // With all user slots full, the bars stay locked for a built-in position and are
                // enabled for a user one; otherwise they are always enabled.
                if (spinnerStringList.size() >= 19) {
                    if (position < 15)
                        active_slides(false);
                    else
                        active_slides(true);
                } else {
                    active_slides(true);
                }
                // Ends the wait that onItemSelected started.
                equalizer_progress.setVisibility(View.GONE);

            }
        }
    }
}
