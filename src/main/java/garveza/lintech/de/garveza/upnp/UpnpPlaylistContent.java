/*
 * Shows the stations of one device playlist and lets the user play, delete, rename or add to it,
 * talking to the device over HTTP POSTs of JSON to one radio.action endpoint. onCreate reads the
 * host and API segment from shared preferences and the list id and name from either PREF_LIST_ID
 * or the intent, then GetList fetches the list into the static parallel lists mSongName and
 * mSongUrl that back the RecyclerView adapter. Deleting or renaming changes those lists or
 * listname in memory, and SaveList then posts the whole list back. Playing posts a 1-based start
 * position and opens FullscreenPlayer on a "success" return code. Each request method is called
 * from an AsyncTask's doInBackground, and its reply is handled on the UI thread in onPostExecute.
 */
package garveza.lintech.de.garveza.upnp;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;
import garveza.lintech.de.garveza.player.FullscreenPlayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

public class UpnpPlaylistContent extends AppCompatActivity implements PlayListContentAdapter.ClickListener,
        PlayListContentAdapter.onLongClickListner {

    /**
     * Read from shared preferences in onCreate and joined into the request URL by every request
     * method, as http:/ plus host, port 8989, then api/ plus this value and /radio.action.
     */
    static String mHost, mApi;
    /**
     * dialog is the non-cancelable wait dialog that GetList shows and dismisses; mainmenudialog is
     * the long-press menu, built once per onCreate and reused for every long press.
     */
    static Dialog dialog, mainmenudialog;
    /**
     * Parallel lists: index i in mSongName and index i in mSongUrl describe the same station, so
     * every removal or addition must touch both at the same index. Being static, they keep their
     * entries across activity instances, which is why onCreate and refresh clear them before
     * loading.
     */
    public static ArrayList<String> mSongName = new ArrayList<>();
    public static ArrayList<String> mSongUrl = new ArrayList<>();

    TextView listisemptytext;

    Intent intent;
    /**
     * listid is the device's playlist id used in every request; itempos is the row last
     * long-pressed, stored here because the shared menu dialog reads it later when "delete" is
     * picked.
     */
    static int listid = -1, itempos = -1;
    /**
     * fullscreenintent holds the "back" extra; only the value "full" makes onCreate take the list
     * id and name from PREF_LIST_ID instead of the intent extras.
     */
    static String listname, fullscreenintent = null;

    OrientationSettings orientationSettings;
    WindowManager windowManager;

    Toolbar toolbar;
    RecyclerView recyclerView;
    PlayListContentAdapter mAdapter;

    /**
     * Set once a non-empty new name is accepted in the rename dialog; the back key then starts
     * RadioMainPage without the "back" extra.
     */
    public static boolean listnamechanged = false;

    FloatingActionButton gotofullbtn, addstationtoupnp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upnp_playlist_content);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this, windowManager);
        orientationSettings.setOrientation();

        dialog = createProgDialog();

        addstationtoupnp = findViewById(R.id.addstationtoupnp);
        addstationtoupnp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddType();//save which list you want to add to
                // a new picking session starts with nothing collected
                UpnpContent.airlinolistsongnames.clear();
                UpnpContent.airlinolisturl.clear();
                // Snapshots of the current URLs and names go to two app-private files in the
                // count-then-strings format of saveList, written before UpnpMusic is started.
                saveList("upnpediturl", mSongUrl);
                saveList("upnpeditname", mSongName);
                Intent i = new Intent(UpnpPlaylistContent.this, UpnpMusic.class);
                startActivity(i);
            }
        });

        gotofullbtn = (FloatingActionButton) findViewById(R.id.gotofullscreen);
        gotofullbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCreate reads these PREF_LIST_ID values back when this activity is started with
                // the "back" extra "full", so the same list reopens.
                saveListId(listid, listname);//save current list id and name
                Intent i = new Intent(UpnpPlaylistContent.this, FullscreenPlayer.class);
                i.putExtra("listpos", 10);//10 fake no station has a listpos="10"
                i.putExtra("from", "upnp");
                i.putExtra("stationpos", 1);
                startActivity(i);
            }
        });

        listisemptytext = findViewById(R.id.emptylisttext);
        // Stays hidden until GetList has parsed a reply and knows whether the list is empty.
        listisemptytext.setVisibility(View.GONE);

        mainmenudialog = createPlayListDialog();

        SharedPreferences prefip = getSharedPreferences("PREF_DEV_INFO", MODE_PRIVATE);
        mHost = prefip.getString("IP", null);//ip of the device

        SharedPreferences prefapi = getSharedPreferences("PREF_DYNAMIC_API", MODE_PRIVATE);
        mApi = prefapi.getString("API", null);
        intent = getIntent();
        // Two sources for the list: coming back with back="full" uses the values saved by
        // saveListId, any other start uses the "listid" and "listname" extras.
        if (intent != null) {
            fullscreenintent = intent.getStringExtra("back");
            if (fullscreenintent != null && fullscreenintent.equals("full")) {
                SharedPreferences listpref = getSharedPreferences("PREF_LIST_ID", MODE_PRIVATE);
                listid = listpref.getInt("LISTID", -1);
                listname = listpref.getString("LISTNAME", null);
            } else {
                listid = intent.getIntExtra("listid", -1);//-1 is impossible,its used as default
                listname = intent.getStringExtra("listname");
            }
        }

        toolbar = (Toolbar) findViewById(R.id.playlistcontenttoolbar);
        setSupportActionBar(toolbar);
        // The title is only replaced when a list name is known; a null name leaves the toolbar's
        // default title.
        if (getSupportActionBar() != null) {
            if (listname != null) {
                getSupportActionBar().setTitle(listname);
            }
        }

        recyclerView = findViewById(R.id.playlistcontent);

        // GetList appends to these static lists, so without clearing, entries left by an earlier
        // instance would show twice.
        mSongName.clear();
        mSongUrl.clear();
        // The id travels as a String because GetList's parameter type is String; doInBackground
        // parses it back to an int.
        new GetList().execute(Integer.toString(listid));

    }

    @Override
    public void ItemClickedUpnpSongs(View v, int pos) {
        //for playlist from upnp
        saveListId(listid, listname);
        // Adapter positions start at 0 but the device's playlist positions start at 1: tapping the
        // third row gives pos 2, so "3" is sent. The id and name are saved first so the player can
        // return to this list.
        new PlayList().execute(Integer.toString(pos + 1));

    }

    @Override
    public void LongClickListener(View v, int position) {
        // The menu's click handler, not this method, acts on the row, so the position must be kept
        // until an option is picked.
        itempos = position;
        mainmenudialog.show();
    }

    /**
     * Records "editlist" mode with this list's id and name under PREF_UPNP_TYPE, so the add flow
     * started from the add button knows which existing list it edits.
     */
    public void saveAddType() {//saves which list you want to editlist or add to new list
        Log.e("ADD TYPE", "saved editlist");
        SharedPreferences sp = getSharedPreferences("PREF_UPNP_TYPE", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("UPNP_TYPE", "editlist");
        ed.putInt("LIST_ID", listid);
        ed.putString("LIST_NAME", listname);
        ed.apply();
    }

    //get playlist content from server
    public String getList(int lid) {
        String result = null;

        HttpURLConnection conn = null;
        try {

            URL url = new URL("http:/" + mHost + ":8989/" + "api/" + mApi + "/radio.action");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(3000);
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());

            JSONObject object = new JSONObject();
            object.put("action", "getplaylist");
            object.put("listid", lid);
            os.writeBytes(object.toString());

            os.close();
            os.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            try {
                // Only the first line of the reply is kept, so the device's JSON is expected on a
                // single line; an empty reply yields "" rather than null.
                String line = reader.readLine();
                if (line != null) {
                    builder.append(line);
                }
                result = builder.toString();
            } finally {
                reader.close();
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (result != null) {
            Log.e("PLAyLIst got", result);
        }
        return result;

    }

    public Dialog createProgDialog() {
        // Non-cancelable so the user can't close it while loading; GetList.onPostExecute is what
        // dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setTitle(getString(R.string.wait));
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.progressdialog_layout, null);
        builder.setView(layout);
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    //this method is for playing song
    public String playInGarveza(String stationname, String stationurl) {
        String result = null;
        URL url;
        HttpURLConnection conn = null;
        try {
            url = new URL("http:/" + mHost + ":8989/" + "api/" + mApi + "/radio.action");
            Log.d("Url sent", url.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            JSONObject object = new JSONObject();
            JSONObject obb = new JSONObject();
            obb.put("name", stationname + ".");
            obb.put("url", stationurl);
            object.put("action", "play");
            object.put("station", obb);

            // The JSON is written as UTF-8 text through a writer and flushed before the reply is
            // read.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(object.toString());
            writer.flush();
            writer.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            try {
                String line = reader.readLine();
                if (line != null) {
                    builder.append(line);
                }
                result = builder.toString();
                Log.d("PLAY IN GARVEZA", result);
            } finally {
                reader.close();
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.playlistcontent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh empties both lists and the adapter first so GetList rebuilds from nothing
        // instead of appending to the old rows.
        if (item.getItemId() == R.id.refreshplaylist) {//refresh btn id
            mSongName.clear();
            mSongUrl.clear();
            if (mAdapter != null) {
                mAdapter.clearAdapter();
            }
            new GetList().execute(Integer.toString(listid));
        }

        if (item.getItemId() == R.id.playallmenu) {
            // Play-all only runs with at least one entry and always starts at device position "1",
            // the first station.
            if (mSongName.size() > 0) {
                saveListId(listid, listname);//save current list id and name
                new PlayList().execute("1");
            } else {
                Toast.makeText(UpnpPlaylistContent.this, getResources().getString(R.string.nosongs), Toast.LENGTH_LONG).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    //play list started at pos
    public String playList(int pos) {
        String result = null;

        HttpURLConnection conn = null;
        try {

            URL url = new URL("http:/" + mHost + ":8989/" + "api/" + mApi + "/radio.action");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            DataOutputStream os = new DataOutputStream(conn.getOutputStream());

            JSONObject object = new JSONObject();
            object.put("action", "playplaylist");
            object.put("listid", listid);
            object.put("pos", pos);
            os.writeBytes(object.toString());
            os.close();
            os.flush();
            Log.e("PlayLsitupnp", object.toString());

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            try {
                String line = reader.readLine();
                if (line != null) {
                    builder.append(line);
                }
                result = builder.toString();
            } finally {
                reader.close();
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (result != null) {
            Log.e("PlaylistUpnp Result", result);

        }
        return result;

    }

    //long press menu dialog
    public Dialog createPlayListDialog() {
        // Menu rows come from R.array.playlistoptions: row 0 opens the delete confirmation for
        // itempos, row 1 the rename dialog; any other row does nothing. The menu is dismissed
        // before the next dialog opens.
        AlertDialog.Builder builderA = new AlertDialog.Builder(this, R.style.ProgressDialog3);
        builderA.setCancelable(false);
        builderA.setTitle("Menu");

        final View myLayout = getLayoutInflater().inflate(R.layout.playlistlongpressdialog, null);
        builderA.setView(myLayout);

        ListView listView = (ListView) myLayout.findViewById(R.id.playlistoptionlist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mainmenudialog.dismiss();
                    createDeleteStationDialog(itempos).show();
                }
                if (position == 1) {
                    mainmenudialog.dismiss();
                    onCreateRenameDialog();//rename dialog
                }
            }
        });

        final String[] COUNTRIES = getResources().getStringArray(R.array.playlistoptions);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, COUNTRIES);
        listView.setAdapter(adapter);

        builderA.setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builderA.create();
    }

    public Dialog createDeleteStationDialog(final int pos) {
        AlertDialog.Builder builderA = new AlertDialog.Builder(this, R.style.ProgressDialog3);
        // The station name is taken when the dialog is built, so pos must be a valid index into
        // mSongName at that moment.
        builderA.setMessage(getResources().getString(R.string.delete_item) + " " + mSongName.get(pos) + " ?");
        builderA.setCancelable(false);
        builderA.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Both lists lose the same index so names and URLs stay paired; the adapter, built
                // over mSongName in GetList, is then told to redraw.
                mSongName.remove(pos);
                mSongUrl.remove(pos);

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

                // The remaining list is sent even when the removal leaves it empty.
                new SaveList().execute();
            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builderA.create();
    }

    //dialog for playlist renaming
    public Dialog onCreateRenameDialog() {
        // Builds and shows the dialog itself; callers may ignore the returned dialog. The new name
        // only changes listname locally and is sent with the whole list by SaveList.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProgressDialog3);
        builder.setTitle(R.string.new_name);
        builder.setCancelable(false);
        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.listnamedialog, null);
        builder.setView(view)
                .setPositiveButton(R.string.dialogsavebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editname = (EditText) view.findViewById(R.id.listnametext);
                        // Checked again here even though the button is hidden while the field is
                        // empty. On an empty name nothing is changed and a toast is shown instead.
                        if (!editname.getText().toString().equals("")) {
                            // The flag and title change before the device confirms the save; a
                            // failed SaveList shows a toast but keeps the new name on screen.
                            listnamechanged = true;
                            String name = editname.getText().toString();
                            listname = name;
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(name);
                            }
                            new SaveList().execute();
                        } else {
                            Toast.makeText(UpnpPlaylistContent.this, getResources().getString(R.string.EmptyName), Toast.LENGTH_LONG).show();
                        }

                    }
                })
                .setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        // show() must come before getButton, because AlertDialog creates its buttons only when
        // shown and getButton returns null before that.
        dialog.show();

        // save button stays hidden until a name is typed
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

        EditText listnametext = (EditText) view.findViewById(R.id.listnametext);
        listnametext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the current text length on each edit, so clearing the field
                // hides the save button again.
                if (s != null && (s.length() > 0)) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                }

            }
        });

        return dialog;
    }

    //sending json to server to save the upnp list
    public String savePlayList() {
        Log.e("SAVELISTUPNP", "Called");
        String result = null;
        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL("http:/" + mHost + ":8989/" + "api/" + mApi + "/radio.action");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(createJsonList(mSongName.size()));
            writer.flush();
            writer.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            try {
                String line = reader.readLine();
                if (line != null) {
                    builder.append(line);
                }
                result = builder.toString();
            } finally {
                reader.close();
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    //genrating json for saving list
    public String createJsonList(int num) {
        String s = null;
        JSONObject obj1 = new JSONObject();
        JSONObject objplaylist = new JSONObject();
        JSONArray arr1 = new JSONArray();

        try {
            for (int b = 0; b < num; b++) {
                JSONObject obb = new JSONObject();
                // Each saved name gets a trailing "." that GetList strips on load, so a name shown
                // as "A" is stored as "A." and comes back as "A".
                obb.put("name", mSongName.get(b) + ".");
                obb.put("url", mSongUrl.get(b));
                arr1.put(obb);
            }

            objplaylist.put("description", listname);
            objplaylist.put("stationlist", arr1);
            obj1.put("action", "saveplaylist");
            // Sent as a string here, while getList and playList send the id as a number.
            obj1.put("listid", Integer.toString(listid));
            obj1.put("playlist", objplaylist);


            s = obj1.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("UPNP SAVED  LIST", s);
        return s;
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back resets the stored A-Z position to 0, then replaces this screen with RadioMainPage;
        // after a rename the "back" extra is left out, otherwise "plcontent" is passed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            savePositionfeomAz(0);
            if (listnamechanged) {//if list name was changed onbackpressed will go to previous list
                Intent i = new Intent(this, RadioMainPage.class);
                startActivity(i);
                finish();
            } else {//else it will go previous position
                Intent i = new Intent(this, RadioMainPage.class);
                i.putExtra("back", "plcontent");
                startActivity(i);
                finish();
            }


        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the list id and name under PREF_LIST_ID; onCreate reads these keys when the activity
     * is started with back="full".
     */
    public void saveListId(int listid, String listname) {
        SharedPreferences sp = getSharedPreferences("PREF_LIST_ID", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("LISTID", listid);
        ed.putString("LISTNAME", listname);
        ed.apply();
    }

    /**
     * Writes the AZpos value under PREF_AZ_POSITION; the back key always passes 0.
     */
    private void savePositionfeomAz(int pos) {
        SharedPreferences sp = getSharedPreferences("PREF_AZ_POSITION", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("AZpos", pos);
        ed.apply();
    }

    /**
     * Writes an int count followed by each string in modified UTF-8 to an app-private file,
     * replacing any earlier content. For ["a","bc"] that is the int 2, then "a" and "bc", each
     * with a two-byte length prefix. getSavedList reads the same layout.
     */
    public void saveList(String name, ArrayList<String> alusedtosavelist) {

        try {


            FileOutputStream fos = openFileOutput(name, Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fos);
            dos.writeInt(alusedtosavelist.size());
            for (String a : alusedtosavelist) {
                dos.writeUTF(a);
            }

            dos.flush();
            dos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the count then that many strings in the layout of saveList. A missing file gives an
     * empty list; a file that ends early gives the strings read before the error.
     */
    public ArrayList<String> getSavedList(String name) {
        ArrayList<String> alusedtorestore = new ArrayList<>();
        try {
            FileInputStream fis = openFileInput(name);
            DataInputStream dis = new DataInputStream(fis);
            int size = dis.readInt();
            for (int i = 0; i < size; i++) {
                alusedtorestore.add(dis.readUTF());
            }

            dis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return alusedtorestore;
    }

    /**
     * Takes two parameters, station name then URL, and opens the player for any non-null reply
     * without checking a return code.
     */
    class PlayRadioInGarveza extends AsyncTask<String, String, String> {

        public PlayRadioInGarveza() {
            super();
        }

        @Override
        protected String doInBackground(String... params) {
            String stationname = params[0];
            String stationurl = params[1];
            String res = playInGarveza(stationname, stationurl);
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            //response is succesful or not
            if (s != null) {
                Intent i = new Intent(UpnpPlaylistContent.this, FullscreenPlayer.class);
                i.putExtra("listpos", listid);
                i.putExtra("from", "upnp");
                startActivity(i);
            }

        }
    }

    /**
     * Takes the 1-based start position as its only parameter; it is kept in playindex so
     * onPostExecute can hand it to the player as stationpos.
     */
    class PlayList extends AsyncTask<String, String, String> {

        int playindex = -1;

        public PlayList() {
            super();
        }

        @Override
        protected String doInBackground(String... params) {
            // AsyncTask makes values set in doInBackground visible in onPostExecute, so playindex
            // can be read there safely.
            playindex = Integer.parseInt(params[0]);
            String res = playList(playindex);
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            //response is succesful or not
            if (s != null) {
                try {
                    // The player opens only when returncode is "success"; other codes, a missing
                    // returncode or unparsable text end silently after logging.
                    JSONObject object = new JSONObject(s);
                    String code = object.getString("returncode");
                    if (code != null) {
                        if (code.equals("success")) {
                            Intent i = new Intent(UpnpPlaylistContent.this, FullscreenPlayer.class);
                            i.putExtra("listpos", listid);
                            i.putExtra("from", "upnp");
                            i.putExtra("stationpos", playindex);
                            startActivity(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Its own listid field shadows the activity's and is only used to make the request.
     */
    class GetList extends AsyncTask<String, String, String> {

        int listid;

        public GetList() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request starts, so the user sees the wait dialog for the whole
            // round trip.
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            listid = Integer.parseInt(params[0]);
            String res = getList(listid);
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            //response is succesful or not
            try {
                // A failing dismiss is only logged, so loading the list still goes ahead.
                dialog.dismiss();
            } catch (Exception e) {
                Log.d("Dismiss dialog", "exception");
            }

            if (s != null) {
                try {
                    JSONObject ob = new JSONObject(s);

                    // Stations are appended to the existing lists, which is why onCreate and
                    // refresh clear them first. A reply without "stationlist" still builds an
                    // adapter and shows the empty-list text.
                    if (ob.has("stationlist")) {
                        JSONArray arr = ob.getJSONArray("stationlist");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject songob = arr.getJSONObject(i);
                            String name = songob.getString("name");//station songs name
                            String url = songob.getString("url");//url songs name
                            // drops the "." that every save appends, so a re-saved name stays the same
                            mSongName.add(name.endsWith(".") ? name.substring(0, name.length() - 1) : name);
                            mSongUrl.add(url);
                        }
                    }
                    if (mSongName != null) {
                        Log.w("Song count", "" + mSongName.size());
                    }


                    // A new adapter is built on each load and wired to this activity for taps and
                    // long presses. On a null reply or JSON error this step is skipped, leaving
                    // the previous adapter and the empty text hidden.
                    mAdapter = new PlayListContentAdapter(UpnpPlaylistContent.this, mSongName, R.mipmap.musicnewicon);
                    mAdapter.setUpnpClickListener(UpnpPlaylistContent.this);
                    mAdapter.setLongClickListner(UpnpPlaylistContent.this);

                    recyclerView.setAdapter(mAdapter);

                    LinearLayoutManager mLayout = new LinearLayoutManager(UpnpPlaylistContent.this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(mLayout);

                    // The empty-list text reflects the count after parsing: 0 stations shows it,
                    // any other count hides it.
                    if (mSongName.size() == 0) {
                        listisemptytext.setVisibility(View.VISIBLE);
                    } else {
                        listisemptytext.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Sends the current lists and listname through savePlayList and warns the user unless the
     * device answers with returncode "success".
     */
    class SaveList extends AsyncTask<String, String, String> {

        public SaveList() {
            super();
        }

        @Override
        protected String doInBackground(String... params) {
            String res = null;
            // An empty list is sent as well, so the device also drops its last entry.
            res = savePlayList();

            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            //response is succesful or not
            if (s != null) {
                try {
                    JSONObject object = new JSONObject(s);
                    // getString throws when returncode is missing, so that case lands in the catch
                    // and shows the same failure toast as a non-success code or a null reply.
                    String code = object.getString("returncode");
                    if (code != null) {
                        if (!code.equals("success")) {
                            Toast.makeText(UpnpPlaylistContent.this, getResources().getString(R.string.listcannotsaved), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UpnpPlaylistContent.this, getResources().getString(R.string.listcannotsaved), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(UpnpPlaylistContent.this, getResources().getString(R.string.listcannotsaved), Toast.LENGTH_LONG).show();
            }

        }
    }

}
