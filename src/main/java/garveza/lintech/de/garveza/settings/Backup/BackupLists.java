/*
 * Lets the user save the station lists fetched through mGarveZaApi into a named private file, and
 * later upload such a saved copy back. On start, GetSavedLists fetches one list per id into
 * rawList. When the fetch ends it loads the saved backup names and enables the backup button. A
 * new backup writes rawList to "<name>.txt" and adds the name to backupListnames.txt. A restore
 * reads one backup file, parses each stored JSON reply into a RadioListObject in listOfRadioList,
 * and runs a chain of SaveList tasks that upload them one at a time. The confirm dialog and that
 * chain share the restoreRunning and restoreFailed flags.
 */
package garveza.lintech.de.garveza.settings.Backup;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.GarveZaApi;
import garveza.lintech.de.garveza.apis.RadioListObject;
import garveza.lintech.de.garveza.apis.Station;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row button clicks from RestoreListAdapter arrive in buttonClicked, which opens a confirm dialog
 * for delete or restore.
 */
public class BackupLists extends AppCompatActivity implements RestoreListAdapter.ButtonClickListener {

    private Toolbar backuptoolbar;
    private RecyclerView mRestoreList;
    private ProgressBar mBackupProgress;
    private Button mBackupButton;
    private ProgressBar restoreProgress;
    private RestoreListAdapter mAdapter;
    /**
     * Raw JSON replies from the fetch, in fetch order: ids 1–4, then 10 upward. A "{}" reply is
     * stored as well, so each position matches exactly one id. A new backup writes this list as it
     * stands.
     */
    private ArrayList<String> rawList = new ArrayList<>();
    /**
     * Names of saved backups, stored in backupListnames.txt. Each name N has its content in file
     * N.txt. The adapter is built on the list object this field holds in onCreate, and the field
     * is reassigned when the fetch ends.
     */
    private List<String> BacknameList = new ArrayList<>();
    /**
     * Queue of parsed lists waiting for upload during a restore. Each SaveList task removes its
     * last element.
     */
    private List<RadioListObject> listOfRadioList = new ArrayList<>();
    private GarveZaApi mGarveZaApi;
    private TextView nobackuptest;
    /**
     * Set while a restore chain runs, so a second confirm cannot start another chain. Only the end
     * of the chain clears it.
     */
    private boolean restoreRunning = false;
    /**
     * Becomes true when any upload in the current restore returns null, and then suppresses the
     * success toast.
     */
    private boolean restoreFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_lists);
        nobackuptest = findViewById(R.id.nobackuptest);
        nobackuptest.setVisibility(View.GONE);
        restoreProgress = findViewById(R.id.restoreProgress);
        restoreProgress.setVisibility(View.GONE);
        mGarveZaApi = new GarveZaApi((BackupLists.this));

        backuptoolbar = findViewById(R.id.backup_top_toolbar);

        mRestoreList = findViewById(R.id.recyclerview_backup_list);
        mAdapter = new RestoreListAdapter(this, BacknameList, this);
        mRestoreList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRestoreList.setAdapter(mAdapter);

        setSupportActionBar(backuptoolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.backupmanagement));
        }

        mBackupProgress = findViewById(R.id.backup_progress);
        mBackupProgress.setVisibility(View.GONE);
        mBackupButton = findViewById(R.id.backupButton);
        // Stays disabled until GetSavedLists finishes or fails, so a backup is written only after
        // rawList holds the whole fetch.
        mBackupButton.setEnabled(false);

        mBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showInputNameDialog().show();
            }
        });

        // Both spinners stay visible until the fetch chain ends. The scan starts at id 1.
        mBackupProgress.setVisibility(View.VISIBLE);
        restoreProgress.setVisibility(View.VISIBLE);
        new GetSavedLists().execute("1");
    }

    @Override
    public void buttonClicked(View view, int pos) {
        // pos is the clicked row's adapter position. The confirm dialog keeps it and acts on
        // BacknameList at that index when confirmed.
        if(view.getId() == R.id.delete_backup_button) {
            createConfirmDialog(getStringFromResource(R.string.delete_backup),
                    getStringFromResource(R.string.areyousure),
                    getResources().getString(R.string.delete_backup), pos).show();
        } else if(view.getId() == R.id.share_backup_button) {

        } else if(view.getId() == R.id.restore_backup_button) {
            createConfirmDialog(getStringFromResource(R.string.restore_backup),
                    getStringFromResource(R.string.confirmrestore),
                    getResources().getString(R.string.restore_backup), pos).show();
        }
    }

    private String getStringFromResource(int id) {
        return getResources().getString(id);
    }

    /**
     * Delete list from the storage directly
     * @param listName name of the list to be deleted
     */

    public void removeListFromStorage(String listName) {
        // The name is resolved inside the app's private files directory. A missing file only
        // produces the "not deleted" log; nothing is thrown.
        File file = null;

        file = new File(getFilesDir(), listName );

        if(file.delete()) {
            Log.e("File", listName + " deleted");
        } else {
            Log.e("File", listName + " not deleted");
        }
    }

    /**
     * Get Station List Object from the json String
     * @param jasonString Jason string of the List
     * @param id The id of the List
     * @return A RadioListObject List object including the list and the list name
     */

    private RadioListObject getStationList(String jasonString, int id) {
        // The list index is passed twice: as text for the fallback name, and as the number that
        // parseJson turns back into the fetch id.
        RadioListObject list = parseJson(jasonString, String.valueOf(id), id);
        return list;
    }

    /**
     * Everything from getting the List as Jasonstring to fully collecting all data for design and task execution
     * @param fileName The name of the file where all the saved Lists are
     * @return The List full parsed into RadioObjectList
     */

    private List<RadioListObject> getAllLists(String fileName) {
        List<RadioListObject> collectedLists = new ArrayList<>();
        List<String> rawLists = getSavedList(fileName);

        // i counts every stored reply, skipped ones included, so each list keeps the index of its
        // place in the fetch sequence; parseJson relies on that index to rebuild the id.
        for(int i =0;i<rawLists.size();i++) {

            // "{}" is the reply for an id that holds no list, such as the one that ended the scan.
            if (rawLists.get(i).equals("{}"))
                continue;
            RadioListObject singleList = getStationList(rawLists.get(i), i);
            collectedLists.add(singleList);
        }

        return collectedLists;
    }
    /**
     * Transforms the JasonString into Radiolistobject
     * @param data the JasonString
     * @return Radiolist Object containing the list and list name
     */

    private RadioListObject parseJson(String data, String id, int idInt) {
        // Maps a position in the fetch sequence back to the id it was fetched with, matching
        // GetSavedLists: indices 0–3 give ids 1–4, and later indices jump to 10 upward. Examples:
        // index 2 → 3, index 4 → 10, index 6 → 12.
        if (idInt + 1 > 4)
            idInt = idInt + 6;
        else
            idInt = idInt + 1;
        List<Station> stationList = new ArrayList<>();
        RadioListObject myList = new RadioListObject();

        try {
            JSONObject jsonObject = new JSONObject(data);

            // Without a "description", the list name is the raw index as text, so index 2 is named
            // "2" although its id is 3.
            myList.listname = jsonObject.has("description") && !data.equals("{}") ? jsonObject.getString("description"): id;
            // If "stationlist" is missing, only the name is set; id and stationList keep
            // RadioListObject's own defaults.
            if (jsonObject.has("stationlist")) {
                JSONArray jsonArray = jsonObject.getJSONArray("stationlist");

                for (int i = 0; i < jsonArray.length(); i++) {
                    Station station = new Station();
                    JSONObject jsonStationObject = jsonArray.getJSONObject(i);

                    // A station without "name" or "url" throws here. The returned object then
                    // carries only its name, because id and stationList are assigned only after
                    // the loop.
                    station.stationName = jsonStationObject.getString("name");
                    station.stationUrl = jsonStationObject.getString("url");
                    // A missing id is stored as the four-letter text "null", not a Java null.
                    if (jsonStationObject.has("id")) {
                        station.stationID = jsonStationObject.getString("id");
                    } else station.stationID = "null";
                    // An absent or empty image falls back to a fixed icon URL.
                    if (jsonStationObject.has("image") && !jsonStationObject.getString("image").equals("")) {
                        station.stationImage = jsonStationObject.getString("image");
                    } else
                        station.stationImage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";

                    stationList.add(station);
                }

                myList.id = idInt;
                myList.stationList = stationList;
            }

        } catch (JSONException e) {
            // Parse errors are only printed; the caller still receives the partly filled object.
            e.printStackTrace();
        }
        return myList;
    }

    /**
     * Save a list of strings into a private file
     * @param list The list of strings
     * @param fileName The name of the file
     */

    private void saveListInStorage(List<String> list, String fileName) {

        // File layout: a 4-byte count, then each entry as a 2-byte length followed by modified
        // UTF-8. getSavedList reads the same layout. MODE_PRIVATE replaces any existing file of
        // that name.
        FileOutputStream fos = null;
        try {
            fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fos);

            // writeUTF fails for an entry whose encoding exceeds 65535 bytes. The IOException is
            // caught, and the file keeps the full count but only the entries written before the
            // failure.
            dos.writeInt(list.size());
            for (String eintrag : list) {
                dos.writeUTF(eintrag);
            }
            dos.flush();
            dos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Closes the underlying stream even when an exception skipped dos.close().
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     *
     * @param fileName The name of the file where the List is saved
     * @return the Stringlist saved
     */
    private List<String> getSavedList(String fileName) {
        // Returns an empty list when the file does not exist, and for a truncated file the entries
        // read before its end; it never returns null.
        List<String> list = new ArrayList<>();

        FileInputStream fis = null;
        try {
            fis = openFileInput(fileName);
            DataInputStream dis = new DataInputStream(fis);
            // The stored count decides how many strings are read. If the file holds fewer, readUTF
            // throws EOFException, which is caught below.
            int i = dis.readInt();

            for (int x = 0; x < i; x++) {
                list.add(dis.readUTF());
            }
            dis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return list;
    }

    /**
     * Dialogue which appears when the user press the delete or restore button
     * The delete button is configured ( by the name) that way
     * @param buttontext The name or only the button as text
     * @return A Dialogue which appears when the user wants to delete or restore a list
     */

    public Dialog createConfirmDialog(String title, String message, String buttontext, int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BackupLists.this, R.style.ProgressDialog3);

        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        // Add the buttons
        builder.setPositiveButton(buttontext, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                    // The action is chosen by comparing the button label with the delete string;
                    // any other label runs a restore.
                    if (buttontext.equals(getResources().getString(R.string.delete_backup))) {

                        // The name is read before removal because both the file to delete and the
                        // rewritten name file depend on it.
                        String fileName = BacknameList.get(pos);
                        BacknameList.remove(pos);
                        if (BacknameList.size() == 0) {
                            nobackuptest.setVisibility(View.VISIBLE);
                        }
                        // Deletes the backup's content file and rewrites backupListnames.txt from
                        // the shortened list, so the next start no longer shows the entry.
                        removeListFromStorage(fileName + ".txt");
                        saveListInStorage(BacknameList, "backupListnames.txt");
                        mAdapter.notifyDataSetChanged();
                    } else if (!restoreRunning) {
                        restoreRunning = true;
                        restoreFailed = false;

                        restoreProgress.setVisibility(View.VISIBLE);

                        // The backup file is read and parsed synchronously here. "{}" entries are
                        // dropped, so the queue holds one object per stored non-empty list.
                        listOfRadioList = getAllLists(BacknameList.get(pos)+".txt");

                            // Only logs each list name and station name; nothing is changed.
                            for (int i = 0; i < listOfRadioList.size(); i++) {

                                Log.e("List name", listOfRadioList.get(i).listname);
                                if (listOfRadioList.get(i).stationList != null) {
                                    List<Station> stations = listOfRadioList.get(i).stationList;
                                    for (int z = 0; z < stations.size(); z++) {
                                        Log.e("Station name", stations.get(z).stationName);
                                    }

                                }
                            }
                       // Starts the upload chain. SaveList clears restoreRunning and hides the
                       // spinner once the queue is empty.
                       new SaveList().execute();
                    }
                dialog.dismiss();
            }
        })
                .setNegativeButton(getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * @return dialog for naming a backup
     */
    public Dialog showInputNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BackupLists.this, R.style.ProgressDialog3);

        builder.setTitle(getStringFromResource(R.string.enterbackupname));
        builder.setCancelable(false);

        LayoutInflater inflater = this.getLayoutInflater();
        View v = inflater.inflate(R.layout.edittext_dialog, null);

        builder.setView(v).setPositiveButton(R.string.dialogsavebtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The positive button stays hidden until the watcher below sees usable text, but
                // pasted text made only of spaces can still reach here.
                EditText editText = (EditText) v.findViewById(R.id.passwordedittext);
                // Strip trailing spaces from the entered name
                String eventName = editText.getText().toString();
                // Example: "Radio  " becomes "Radio" and is saved as Radio.txt. "  " becomes empty
                // and only shows the toast.
                while (eventName.endsWith(" ")) {
                    eventName = eventName.substring(0, eventName.length() - 1);
                }

                if (!eventName.equals("")) {
                    // Writes the current rawList snapshot, replacing a backup file of the same
                    // name.
                    saveListInStorage(rawList, eventName+".txt");
                    // The name is registered only if the file exists and reads back with as many
                    // entries as rawList. After a failed or partial write, no entry is added to
                    // backupListnames.txt, although a partial file may remain.
                    if (new File(getFilesDir(), eventName + ".txt").exists()
                            && getSavedList(eventName + ".txt").size() == rawList.size()) {
                        nobackuptest.setVisibility(View.GONE);
                        BacknameList.add(eventName);
                        mAdapter.addItem(eventName);
                        saveListInStorage(BacknameList, "backupListnames.txt");
                    }
                } else {
                    Toast.makeText(BackupLists.this, getResources().getString(R.string.empty_device_name), Toast.LENGTH_SHORT).show();
                }
            }

        }).

                setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();


        // getButton returns the button only after the dialog is shown, so show() must come before
        // the positive button is hidden.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(Button.GONE);
        final EditText editText = (EditText) v.findViewById(R.id.passwordedittext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Each DEL dispatched below edits the text at once and re-enters this watcher,
                // which then checks the shorter text.
                if (editable != null && editable.length() > 0) {
                    if (editable != null && editable.length() > 0) {
                        String text = editable.toString();
                        // A field holding just one space is emptied, and saving stays unavailable.
                        if ((text.equals(" ")) && (editText.getText().toString().length() == 1)) {
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(Button.GONE);
                        }

                        if (!((text.equals("")) || text.equals(" "))) {
                            // getBytes uses the platform default charset. Above 50 bytes, the
                            // character before the cursor is deleted, and each re-entry repeats
                            // this until the text fits; for example, 51 ASCII characters drop to
                            // 50.
                            if (text.getBytes().length > 50) {
                                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                            }
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(Button.VISIBLE);
                        } else {
                            // Reached when the text is a single space. It is deleted and the
                            // button hidden.
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(Button.GONE);
                        }
                    }

                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(Button.GONE);
                }
            }
        });

        return dialog;
    }

    /**
     * Takes the last entry of listOfRadioList, removes it and sends it through savePlayList.
     * onPostExecute then starts the next task, also when savePlayList returns null. The chain ends
     * when the list is empty, with the "restored" toast only if every list was sent.
     */
    private class SaveList extends AsyncTask<String, String, String> {

        /**
         * Per-task copies of the list being uploaded. Every task in the chain is a new instance,
         * so sent starts false.
         */
        String listname = null;
        int id = -1;
        List<Station> statList;
        boolean sent = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            if(listOfRadioList.size() > 0) {
                // Taking the last element makes uploads run in reverse order of the backup file.
                int position = listOfRadioList.size() - 1;
                listname = listOfRadioList.get(position).listname;
                statList = listOfRadioList.get(position).stationList;
                id = listOfRadioList.get(position).id;
                listOfRadioList.remove(position);
                sent = true;
                // savePlayList runs on the background thread, and its reply, or null, is passed to
                // onPostExecute.
                return mGarveZaApi.savePlayList(listname, statList, id);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Example with two queued lists: tasks one and two each upload one list and start the
            // next task. Task three finds the queue empty, returns null with sent false, and ends
            // the chain.
            if(s != null || sent) {
                if (s != null) {
                    Log.w("Restore", s);
                } else {
                    restoreFailed = true;
                }
                new SaveList().execute();
            } else {
                Log.w("Restore", "finish");
                if (!restoreFailed) {
                    Toast.makeText(BackupLists.this, getResources().getString(R.string.backuprestored), Toast.LENGTH_SHORT).show();
                }
                restoreProgress.setVisibility(View.GONE);
                restoreRunning = false;
            }

        }
    }

    /**
     * Fetches one list per task and starts a task for the next id until the sequence ends, then
     * fills the backup name list.
     */
    class GetSavedLists extends AsyncTask<String, String, String> {

        int id = -1;
        String str_id = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... Id) {
            str_id = Id[0];
            // Only numeric strings are passed in, from onCreate and from the next-id calls below.
            id = Integer.parseInt(Id[0]);
            return mGarveZaApi.getList(id);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if(response != null) {
                Log.e("List "+id, response);
                // Every non-null reply, "{}" included, is appended, so rawList positions stay
                // aligned with ids.
                rawList.add(response);
                // Ids 1–4 are always fetched whatever they return; the scan then jumps from 4 to
                // 10 and walks upward, stopping at the first "{}". Example: lists at 10 and 11 and
                // "{}" at 12 give seven entries, for ids 1, 2, 3, 4, 10, 11, 12.
                if (id < 5) {
                    if (id == 4) {
                        id = 10;
                        new GetSavedLists().execute(String.valueOf(id));
                    } else {
                        id = id + 1;
                        new GetSavedLists().execute(String.valueOf(id));
                    }
                } else {
                    if (!response.equals("{}")) {
                        id = id + 1;
                        new GetSavedLists().execute(String.valueOf(id));

                    } else {
                        // End of scan. getSavedList returns a new list, and addItem appends each
                        // name to the list object the adapter was built with, not to this one. The
                        // backup button is then enabled.
                        BacknameList = getSavedList("backupListnames.txt");
                        for(int i = 0; i < BacknameList.size(); i++) {
                            mAdapter.addItem(BacknameList.get(i));
                        }

                        if (BacknameList == null || BacknameList.size() == 0) {
                            nobackuptest.setVisibility(View.VISIBLE);
                        }
                        mBackupProgress.setVisibility(View.GONE);
                        restoreProgress.setVisibility(View.GONE);
                        mBackupButton.setEnabled(true);
                    }
                }
            } else {

                // A null reply ends the scan early with the same steps; rawList then holds only
                // the replies received before it.
                BacknameList = getSavedList("backupListnames.txt");
                for(int i = 0; i < BacknameList.size(); i++) {
                    mAdapter.addItem(BacknameList.get(i));
                }
                if (BacknameList.size() == 0) {
                    nobackuptest.setVisibility(View.VISIBLE);
                }
                mBackupProgress.setVisibility(View.GONE);
                restoreProgress.setVisibility(View.GONE);
                mBackupButton.setEnabled(true);
            }
        }
    }
}
