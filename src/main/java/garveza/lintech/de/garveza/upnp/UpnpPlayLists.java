/*
 * Lists the playlists stored on a networked player and lets the user open, delete or add one.
 * Playlists are found by probing IDs upward from 10 with a chain of GetList tasks. Each task posts
 * a getplaylist request to the host and API read from shared preferences, and the chain stops when
 * the player answers with an empty object. Names and IDs collect in the static listnames and
 * listIDs, which stay index-aligned. Opening a list writes both arrays to private files, so a
 * return marked "plcontent" can rebuild the screen without probing. Deleting a list that is not
 * last copies the last list into the deleted ID through GetLastList, SaveList and RemoveList, in
 * that order, so the IDs stay contiguous.
 */
package garveza.lintech.de.garveza.upnp;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click and long-click listener for its own adapter rows. Most state is
 * static, so listIndex, itempos and the last-list buffers are shared by every instance and outlive
 * a recreated activity.
 */
public class UpnpPlayLists extends AppCompatActivity implements PlayListRecyclerAdapetr.ClickListener, PlayListRecyclerAdapetr.LongClickListener {
    /**
     * Read from preferences in onCreate and joined into the request URL by getList, removeList and
     * savePlayList.
     */
    static String mHost, mApi;
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Toolbar playlisttoolbar;
    PlayListRecyclerAdapetr mAdapter;
    RecyclerView recyclerView;
   /**
    * Parallel lists: listnames.get(i) is the title of the playlist whose player ID is
    * listIDs.get(i), kept as a decimal string. Every add, remove and clear in this class changes
    * both at the same index, so they stay aligned.
    */
   static ArrayList<String> listnames, listIDs;
    /**
     * Shared wait dialog, shown while the GetList chain runs. It is dismissed when the chain ends,
     * whether by an empty reply, no reply or bad JSON.
     */
    static Dialog dialog;
    /**
     * Long-press options menu, built once in onCreate and reused for every row.
     */
    static Dialog deletelistDialog;
    Intent intent;
   /**
    * Next playlist ID to probe. IDs are assumed to start at 10 and run without gaps, so each full
    * reload resets this to 10 and the chain adds one for each list found.
    */
   static int listIndex = 10;
    /**
     * Buffers for the last playlist's titles, URLs and description while that list is copied into
     * the slot of a deleted one. The title and URL buffers are cleared before each copy.
     */
    static ArrayList<String> lastlisttitles = new ArrayList<>();
    static ArrayList<String> lastlisturls = new ArrayList<>();
    static String lastlistname = null;
    /**
     * Row index of the last long-pressed list. It is set before the options dialog opens and read
     * later by createJsonList and RemoveList to find the slot being replaced.
     */
    static int itempos = -1;
    FloatingActionButton addplaylistbtn;
    TextView noplaylisttext;
    /**
     * Extra that tells whether this screen is being re-entered from a list's content screen.
     */
    String back = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upnp_play_lists);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this, windowManager);
        orientationSettings.setOrientation();
        // Both dialogs are built once per creation and kept in static fields, so the tasks and
        // listeners can reach them.
        dialog = createProgDialog();
        intent = getIntent();
        deletelistDialog = createPlayListDialog();
        noplaylisttext = findViewById(R.id.noplaylisttext);
        noplaylisttext.setVisibility(View.GONE);
        addplaylistbtn = findViewById(R.id.addplaylistbtn);
        addplaylistbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a new list: not the one that "Add songs" last edited
                getSharedPreferences("PREF_UPNP_TYPE", Context.MODE_PRIVATE).edit().remove("UPNP_TYPE").apply();
                // a new picking session starts with nothing collected
                UpnpContent.airlinolistsongnames.clear();
                UpnpContent.airlinolisturl.clear();
                Intent i = new Intent(UpnpPlayLists.this, UpnpMusic.class);
                startActivity(i);
            }
        });
        // The host IP and API segment are read before either branch below can start a request that
        // uses them.
        SharedPreferences sharedPreferences = getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
         mHost = sharedPreferences.getString("IP", null);
        SharedPreferences sharedPreferencesapi = getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE);
         mApi = sharedPreferencesapi.getString("API", null);

        playlisttoolbar = findViewById(R.id.playlistnamestoolbar);
        setSupportActionBar(playlisttoolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.playlists));
        }


        recyclerView = findViewById(R.id.playlistnames);
        // Reset here because the static value may still hold the end point of an earlier chain.
        listIndex = 10;
        if (intent != null) {
            back = intent.getStringExtra("back");
            // Returning from a list's content screen, so the arrays saved by ItemClicked are read
            // back instead of probing the player again. If the files are missing, getSavedList
            // returns empty lists and the empty-state text shows.
            if (back != null && back.equals("plcontent")) {
                listIDs = new ArrayList<>(getSavedList("listids.txt"));
                listnames = new ArrayList<String>(getSavedList("listnames.txt"));

                mAdapter = new PlayListRecyclerAdapetr(this, listnames, R.mipmap.playlisticon);
                mAdapter.setClickListener(this);
                mAdapter.setLongClickListener(this);
                recyclerView.setAdapter(mAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                if (listnames.size() == 0) {
                    noplaylisttext.setVisibility(View.VISIBLE);
                } else {
                    noplaylisttext.setVisibility(View.GONE);
                }
            } else {
                // Fresh lists are assigned because the static fields may be null or may hold an
                // earlier screen's data. The adapter is not set here; the GetList chain sets it
                // when it reaches an empty reply.
                listIDs = new ArrayList<>();
                listnames = new ArrayList<String>();
                listIDs.clear();
                listnames.clear();
                dialog.show();
                new GetList().
                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(listIndex));
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void ItemClicked(View view, int position) {
        // Both arrays are written before leaving, so a return with back set to "plcontent" can
        // restore this screen from the files. The ID is parsed from its stored string and passed
        // as an int.
        saveList("listnames.txt", listnames);
        saveList("listids.txt", listIDs);
        Intent i = new Intent(this, UpnpPlaylistContent.class);
        i.putExtra("listid", Integer.parseInt(listIDs.get(position)));
        i.putExtra("listname", listnames.get(position));
        startActivity(i);
    }

    @Override
    public void LongClicked(int position, View view) {
        // The row is kept in the static itempos because the options dialog is built once in
        // onCreate and cannot take a position argument.
        itempos = position;
        deletelistDialog.show();
    }


    /**
     * Posts {"action":"getplaylist","listid":listId} to radio.action, allowing 3000 ms to connect,
     * and returns the first line of the reply. It returns null when the URL is malformed, the
     * connection or read fails, or the JSON cannot be built. A reply of "{}" marks an unused ID.
     * It does network I/O and is called only from the background step of GetList and GetLastList.
     */
    public String getList(int listId) {
        String returncode = null;
        HttpURLConnection connection = null;
        try {

            URL url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(3000);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            JSONObject obj = new JSONObject();
            obj.put("action", "getplaylist");
            obj.put("listid", listId);
            // writeBytes keeps only the low byte of each char. The body here holds only an action
            // name and a number.
            wr.writeBytes(obj.toString());
            wr.close();
            wr.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            try {
                // Only one line is read, so a reply spread over several lines is cut at the first
                // line break.
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
                returncode = sb.toString();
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
            // Also closes the connection on the paths where an exception skipped the inner finally
            // block.
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (returncode != null) {
            Log.d("ID USED", "" + listId);
            Log.e("PLAyLIst got", returncode);
        }
        return returncode;
    }

    /**
     * Non-cancelable wait dialog with a spinner layout. It closes only when code dismisses it.
     */
    public Dialog createProgDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setTitle(getResources().getString(R.string.wait));
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.progressdialog_layout, null);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.addnewdevmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Restarts discovery from ID 10. Both arrays and the adapter are emptied first because
        // GetList only appends, and the chain builds a new adapter when it reaches an empty reply.
        if (id == R.id.addnewrfreshmenu) {

            listnames.clear();
            listIDs.clear();
            listIndex = 10;
            if (mAdapter != null) {
                mAdapter.clearAdapter();
            }
            dialog.show();
            new GetList().
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(listIndex));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back opens RadioMainPage and finishes this activity instead of returning to the
            // previous screen.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, RadioMainPage.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Posts an rmplaylist request for listId and returns the first line of the reply, or null on
     * any failure. No connect timeout is set here, unlike getList. It is called only from
     * RemoveList's background step.
     */
    public String removeList(int listId) {
        String returncode = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            JSONObject obj = new JSONObject();
            obj.put("action", "rmplaylist");
            obj.put("listid", listId);
            wr.writeBytes(obj.toString());
            wr.close();
            wr.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            try {
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
                returncode = sb.toString();
                if (returncode != null) {
                    Log.d("remove list result", returncode);
                }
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
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (returncode != null) {

            Log.e("LIST REMOVED ", listId + " " + returncode);
        }
        return returncode;
    }

    /**
     * Builds the long-press menu from the playlistmenu string array. A tap on the first option
     * closes this menu and opens a delete confirmation for the row stored in itempos.
     */
    public Dialog createPlayListDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProgressDialog3);
        builder.setCancelable(false);
        builder.setTitle("Menu");

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.playlistlongpressdialog, null);
        builder.setView(view);

        ListView listView = view.findViewById(R.id.playlistoptionlist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    deletelistDialog.dismiss();
                    // itempos is read when the option is tapped, so the confirmation uses the row
                    // that was last long-pressed.
                    int pos = itempos;
                    createDeleteListDialog(pos).show();
                }
            }
        });

        ArrayAdapter<String> optionadapter
                = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources()
                .getStringArray(R.array.playlistmenu));
        listView.setAdapter(optionadapter);

        builder.setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });


        return builder.create();
    }

    /**
     * On Yes, one of three paths runs. With a single list, it sends the remove, drops the row
     * locally and re-probes from ID 10. When the chosen row is the last one, removing its ID keeps
     * the IDs contiguous. Otherwise the last list is fetched, written over the chosen ID, and then
     * the last ID is removed. Example: with IDs 10, 11 and 12 and row 0 chosen, list 12 is saved
     * as 10 and then 12 is removed. The rows become the old name of 12 under ID 10, followed by
     * 11.
     */
    public Dialog createDeleteListDialog(final int pos) {

        AlertDialog.Builder builder = new AlertDialog.Builder(UpnpPlayLists.this, R.style.ProgressDialog3);
        builder.setMessage(getResources().getString(R.string.deletelist) + " '"
                + listnames.get(pos) + "' ?");
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listnames.size() != 1) {
                    Log.d("THERE ARE", "MORE THAN 1 LISTS");
                    lastlisttitles.clear();
                    lastlisturls.clear();
                    if (pos == listnames.size() - 1) {
                        Log.d("REMOVE LAST", "LIST");
                        // pos is the last index here, so RemoveList's copy of the last name onto
                        // itempos changes nothing before that entry is dropped.
                        new RemoveList().execute(listIDs.get(pos));
                    } else {
                        Log.d("GETTING LAST", "LIST");
                        // Fetches the last list's ID, not the chosen one. Its contents are later
                        // saved under listIDs.get(itempos).
                        new GetLastList().execute(listIDs.get(listIDs.size() - 1));
                    }


                } else {
                    Log.d("THERE IS", "ONLY 1 LIST");
                    // execute runs AsyncTasks one after another on the serial executor, so this
                    // remove request finishes before the GetList probe below starts. GetList then
                    // appends to the lists emptied just below.
                    new RemoveList().execute(listIDs.get(pos));

                    listnames.remove(pos);
                    listIDs.remove(pos);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    listIndex = 10;
                    new GetList().execute(Integer.toString(listIndex));

                }
            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Posts the UTF-8 JSON from createJsonList and returns the first line of the reply, or null on
     * I/O failure. The body comes from the static last-list buffers, so GetLastList must fill them
     * before SaveList runs.
     */
    public String savePlayList() {
        Log.e("SAVELISTUPNP", "Called");

        String returncode = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A UTF-8 writer is used here, unlike the writeBytes calls elsewhere, because titles
            // and the description come from user lists.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(createJsonList(lastlisttitles.size()));
            writer.flush();
            writer.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            try {
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
                returncode = sb.toString();
            } finally {
                reader.close();
                connection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return returncode;
    }

    /**
     * Builds
     * {"action":"saveplaylist","listid":…,"playlist":{"description":…,"stationlist":[{"name","url"},…]}}
     * from the last-list buffers, aimed at the ID in row itempos. listsize is the title count, and
     * the URL buffer must hold at least that many entries. The ID goes in as its stored string,
     * not as a number.
     */
    public String createJsonList(int listsize) {
        String listJson = null;

        JSONObject listObj = new JSONObject();
        JSONObject maindes = new JSONObject();
        JSONArray stationsArray = new JSONArray();
        try {
            for (int i = 0; i < listsize; i++) {
                JSONObject stations = new JSONObject();
                // Every saved name gets "." appended; GetLastList drops it again when reading back.
                stations.put("name", lastlisttitles.get(i) + ".");
                stations.put("url", lastlisturls.get(i));
                stationsArray.put(stations);
            }

            maindes.put("description", lastlistname);
            maindes.put("stationlist", stationsArray);

            listObj.put("action", "saveplaylist");
            // itempos is the deleted row, so the last list's contents overwrite the deleted ID.
            listObj.put("listid", listIDs.get(itempos));
            listObj.put("playlist", maindes);
            listJson = listObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("UPNP SAVED  LIST", listJson);
        return listJson;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Ondestroy", "called");
    }

    /**
     * Writes an int count and then each entry with writeUTF, the format getSavedList reads. I/O
     * errors are only printed.
     */
    public void saveList(String name, ArrayList<String> arrayList) {
        try {
            FileOutputStream fout = openFileOutput(name, MODE_PRIVATE);
            DataOutputStream dout = new DataOutputStream(fout);

            dout.writeInt(arrayList.size());
            for (String val : arrayList) {
                dout.writeUTF(val);
            }
            dout.flush();
            dout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the count-prefixed format written by saveList. A missing or short file returns the
     * entries read before the error, possibly none, instead of throwing.
     */
    public ArrayList<String> getSavedList(String name) {
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            FileInputStream fin = openFileInput(name);
            DataInputStream din = new DataInputStream(fin);

            int size = din.readInt();
            for (int i = 0; i < size; i++) {
                String val = din.readUTF();
                arrayList.add(val);
            }
            din.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Second step of a non-last delete. It saves the buffered last list under the deleted ID. When
     * the reply's returncode is "success", it starts RemoveList on the last ID. Any other reply, a
     * null reply or bad JSON ends the chain without removing anything.
     */
    class SaveList extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return savePlayList();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject job = new JSONObject(s);
                    String res = job.getString("returncode");
                    if (res != null && res.equals("success")) {
                        Log.d("LIST SAVED", "SUCCESSFULLY");
                        new RemoveList().execute(listIDs.get(listIDs.size() - 1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class RemoveList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The ID arrives as the stored decimal string and is parsed to the int that removeList
            // sends.
            int listid = Integer.parseInt(strings[0]);
            return removeList(listid);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject job = new JSONObject(s);
                    String res = job.getString("returncode");
                    // The toast and local update happen only on a "success" returncode. Otherwise
                    // the rows stay as they were.
                    if (res != null && res.equals("success")) {
                        Toast.makeText(UpnpPlayLists.this, getResources().
                                getString(R.string.listdeleted), Toast.LENGTH_LONG).show();
                        // Mirrors the server-side move: the last entry's name takes the deleted
                        // entry's slot, which keeps its ID, then the last entry is dropped. When
                        // itempos is already the last index, it is overwritten with itself and then
                        // removed. The size check covers the case where the only entry was already
                        // removed locally.
                        if (listnames.size() > 0) {
                            listnames.set(itempos, listnames.get(listnames.size() - 1));

                            listIDs.remove(listIDs.size() - 1);
                            listnames.remove(listnames.size() - 1);
                            if (mAdapter != null) {

                                mAdapter.notifyDataSetChanged();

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
     * First step of a non-last delete. It loads the last list's description and stations into the
     * static buffers, then starts SaveList at most once. A missing description becomes "music". A
     * "{}" reply copies nothing and sends no delete.
     */
    private class GetLastList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            int index = Integer.parseInt(strings[0]);

            return getList(index);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if (!s.equals("{}")) {

                        if (obj.has("description")) {
                            lastlistname = obj.getString("description");
                        } else {
                            lastlistname = "music";

                        }
                        if (obj.has("stationlist")) {
                            JSONArray stationlist = obj.getJSONArray("stationlist");

                            for (int x = 0; x < stationlist.length(); x++) {
                                JSONObject listobj = stationlist.getJSONObject(x);

                                String listtitle = listobj.getString("name");
                                String listurl = listobj.getString("url");

                                // Example: a stored name "Intro." is read back as "Intro" and
                                // saved again as "Intro.", so moving a list does not add another
                                // dot.
                                lastlisttitles.add(listtitle.endsWith(".") ? listtitle.substring(0, listtitle.length() - 1) : listtitle);
                                lastlisturls.add(listurl);

                                // SaveList starts only after the last station is buffered, because
                                // createJsonList reads the whole buffer.
                                if (x == stationlist.length() - 1) {

                                    new SaveList().execute();
                                }
                            }
                            // With an empty station array the loop never runs, so SaveList is
                            // started here to copy the description alone.
                            if (stationlist.length() == 0) {
                                new SaveList().execute();
                            }

                        } else {
                            Log.d("SAVING EMPTY", "LIST");
                            new SaveList().execute();
                        }

                    } else {

                        Log.d("LAST LIST ", "IS EMPTY");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * One step of the discovery chain. It probes the ID in its argument, and on a non-empty reply
     * it appends the name and ID and starts the next step for listIndex + 1. index is kept in a
     * field because onPostExecute runs later on the main thread and needs the probed ID.
     */
    class GetList extends AsyncTask<String, String, String> {
        int index = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            index = Integer.parseInt(strings[0]);
            return getList(index);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s != null) {
                    JSONObject obj = new JSONObject(s);
                    if (!s.equals("{}")) {
                        if (obj.has("description")) {
                            listnames.add(obj.getString("description"));
                            listIDs.add(Integer.toString(index));
                        } else {
                            // A list with no description is shown as "Music list". GetLastList
                            // uses "music" for the same case.
                            listnames.add("Music list");
                            listIDs.add(Integer.toString(index));
                        }
                        // listIndex is advanced only here within the chain. Example: replies for
                        // IDs 10 and 11, then "{}" for 12, give two rows and leave listIndex at
                        // 12.
                        listIndex += 1;
                        new GetList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(listIndex));
                    } else {

                        // The adapter is created only when the chain ends, so all rows appear at
                        // once and clicks are not possible before then.
                        dialog.dismiss();

                        mAdapter = new PlayListRecyclerAdapetr(UpnpPlayLists.this, listnames, R.mipmap.playlisticon);

                        mAdapter.setClickListener(UpnpPlayLists.this);
                        mAdapter.setLongClickListener(UpnpPlayLists.this);
                        recyclerView.setAdapter(mAdapter);

                        LinearLayoutManager layoutManager = new LinearLayoutManager(UpnpPlayLists.this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);

                        if (listnames.size() == 0) {
                            noplaylisttext.setVisibility(View.VISIBLE);
                        } else {
                            noplaylisttext.setVisibility(View.GONE);

                        }


                    }
                } else {
                    // A null reply means no answer came from the player, so the chain stops with
                    // the not-connected dialog.
                    dialog.dismiss();
                    createNullDialog().show();
                }

            } catch (JSONException e) {
                // A JSON parse failure also ends the chain. The wait dialog closes, but no adapter
                // is set.
                e.printStackTrace();
                dialog.dismiss();
            }

        }
    }

    /**
     * Tells the user the player is not connected. OK opens MusicOptions without finishing this
     * activity.
     */
    public Dialog createNullDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.airlinonotconnected));
        builder.setMessage(getResources().getString(R.string.makesureconnected));
        builder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(UpnpPlayLists.this, MusicOptions.class);
                        startActivity(i);

                    }
                });
        return builder.create();
    }
}
