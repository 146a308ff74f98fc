/*
 * Browses one media server folder by folder and gathers chosen songs into a playlist stored on the
 * garveza device. Opening a folder builds a new UpnpTest with that folder's id and child count and
 * pushes both onto returnIdlist and returncountlist. When the musicReadCompleted callback arrives,
 * GetUpnpList reads the folder and song lists through getTheLists and rebuilds both adapters.
 * Checked songs are copied into airlinolistsongnames and airlinolisturl, and SaveList posts them
 * as a saveplaylist JSON to radio.action under an id that GetList finds free by probing upward.
 * Most state is static, so it outlives one activity instance; the back key, the server-search menu
 * item and a successful save each reset parts of it.
 */
package garveza.lintech.de.garveza.upnp;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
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
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * Activity that browses one UPnP media server folder by folder. The user picks songs from it and
 * saves them as a playlist on the garveza device through JSON POSTs to radio.action.
 */
public class UpnpContent extends AppCompatActivity implements UpnpTest.OnmediaServerReadListener,
        UpnpTest.OnMusicReadListener, BasicRecyclerAdapetr.ClickListener, UpnpMusicAdapetr.ClickListener, CompoundButton.OnCheckedChangeListener,UpnpMusicAdapetr.onCheckChangedListner{


    /**
     * Callback of UpnpTest.OnMusicReadListener. It empties the per-folder lists and the check
     * records before reloading, so rows from the previous folder cannot pair with indexes from the
     * next one. The adapter refreshes go through runOnUiThread, so they run on the main thread
     * whatever thread delivers this callback. folderList is not cleared here; getTheLists
     * reassigns it during the reload.
     */
    @Override
    public void musicReadCompleted(final String folderid) {

        childcount.clear();
        folderIdlist.clear();
        upnpsongsUrl.clear();
        songnames.clear();
        checkedItemRecords.clear();
       if(adapterf!= null){
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   adapterf.notifyDataSetChanged();
               }
           });
       }


        if(adapetM != null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapetM.notifyDataSetChanged();
                }
            });

        }
         // The argument reaches GetUpnpList as its response. When nothing is found, "OK" shows the
         // empty-folder text, and any other value is shown as the error message itself.
         new GetUpnpList().execute(folderid);
    }


    /**
     * No work is done here; only the music callback drives reloading.
     */
    @Override
    public void mediaServerReadCompleted() {
    }



    /**
     * Parallel lists filled by getTheLists. folderList, folderIdlist and childcount share one
     * index per folder, and songnames and upnpsongsUrl share one index per song. Index-based
     * lookups in ItemClicked and in the add button rely on this alignment.
     */
    static ArrayList<String> folderList = new ArrayList<>();
    static ArrayList<String> folderIdlist = new ArrayList<>();
    static ArrayList<String>  upnpsongsUrl = new ArrayList<>();
    static ArrayList<String> songnames = new ArrayList<>();
    static  ArrayList<String> childcount = new ArrayList<>();
    RecyclerView folderlistview;
    RecyclerView musiclist;
    BasicRecyclerAdapetr adapterf;
    UpnpTest test;
    UpnpMusicAdapetr adapetM;
    LinearLayout errorlayout;
    TextView serverNametxt;
    TextView contentErrorText;
    static String servername;
    static boolean adapterLoaded = false;
    FloatingActionButton addsongstolist;
    LinearLayout musiclistlayout;
    /**
     * Description written into the saved playlist; set from the name dialog or, when editing, from
     * editlistname.
     */
    static String listName = null;
    /**
     * One "checked" or "unchecked" entry per song of the current folder, index-aligned with
     * songnames. The add button reads it by song index.
     */
    public static ArrayList<String> checkedItemRecords = new ArrayList<>();

   /**
    * Selection collected across folders, with names and urls kept index-aligned. It is cleared
    * after a successful save, on cancel and on discard.
    */
   static ArrayList<String> airlinolistsongnames = new ArrayList<>();
    static ArrayList<String> airlinolisturl = new ArrayList<>();
    static WifiManager manager;
    CheckBox selectallcheckbox;

    /**
     * Navigation stack of folder ids and child counts; the last entry is the folder being shown.
     * Both lists are pushed and popped together, and the root sits at the bottom.
     */
    static ArrayList<String> returncountlist = new ArrayList<>();
    static ArrayList<String> returnIdlist = new ArrayList<>();
    static Dialog dialog = null;
    ProgressDialog progressDialog = null;
    static ArrayList<String> listsalreadysaved = new ArrayList<>();



    /**
     * Playlist id used by SaveList. It is set by GetList to a free id or, in edit mode, to
     * editlistid. A null value or "-1" blocks saving.
     */
    static String listidtosave = null;
    /**
     * Set once a subfolder has been opened; the back key browses up to the parent only while this
     * is true.
     */
    static boolean listwasclicked = false;
    static String mApi;
    static String mHost;
    Intent intent;
    /**
     * Next playlist id to probe. It starts at 10, rises by one for each occupied id, and is reset
     * to 10 after a save and when leaving this screen.
     */
    static int browselistid = 10;

    String editlistname = null;
    int editlistid = -1;
    static String countUsed;
    static String idUsed;
    /**
     * Set to "editlist" to add songs to an existing list instead of creating a new one.
     */
    String addtype = null;
    static boolean checkallclicked = false;
    ArrayList<String> editlisturls = new ArrayList<>();
    ArrayList<String> editlistnames = new ArrayList<>();

    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Toolbar toolbar;

    /**
     * Sets up the views and reads the host and API from preferences. It then starts the free-id
     * probe and opens the root folder of the server named in the "mediaservername" extra. The add
     * button's handler decides between the edit flow and the new-list flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upnp_content);

        musiclistlayout = (LinearLayout)findViewById(R.id.musiclistlayout);
        // Hidden until GetUpnpList finds songs in a folder.
        musiclistlayout.setVisibility(View.GONE);

        SharedPreferences sharedPreferences = getSharedPreferences("PREF_UPNP_TYPE",Context.MODE_PRIVATE);
        // The "" default means a missing key selects the new-list flow.
        addtype = sharedPreferences.getString("UPNP_TYPE","");
        if(addtype != null) {
            if (addtype.equals("editlist")) {
                editlistname = sharedPreferences.getString("LIST_NAME", "");
                editlistid = sharedPreferences.getInt("LIST_ID", -1);

                //call method to get the lists
                editlisturls = new ArrayList<String>(getSavedList("upnpediturl"));
                editlistnames = new ArrayList<String>(getSavedList("upnpeditname"));
            }
        }
        if(addtype != null){
            Log.e("ADD TYPE",addtype);
        }

        dialog = createProgDialog();

        toolbar = (Toolbar)findViewById(R.id.upnpcontenttoolbar);
        setSupportActionBar(toolbar);

        //set orientation
        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        orientationSettings= new OrientationSettings(this,windowManager);
        orientationSettings.setOrientation();
        addsongstolist = (FloatingActionButton)findViewById(R.id.addsongstolist);
        addsongstolist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one song of the current folder must be checked; otherwise only a toast
                // is shown.
                if(!checkedItemRecords.contains("checked")){
                    Toast.makeText(UpnpContent.this,getResources().getString(R.string.nosongselected),Toast.LENGTH_LONG).show();
                }else{


                    //cater for added tunes
                    if(addtype.equals("editlist") && airlinolisturl.isEmpty()){

                        for(int i =0;i<editlistnames.size();i++){
                             airlinolistsongnames.add(editlistnames.get(i));
                             airlinolisturl.add(editlisturls.get(i));

                        }
                    }




                    Log.e("Checkitemrecord size",""+ checkedItemRecords.size());
                    Log.e("upnpsongsurl size",""+ upnpsongsUrl.size());
                    Log.e("Songname size",""+ songnames.size());


                    // Copies each checked song whose url is not yet collected, so duplicates are
                    // found by url. For example, with three songs checked as [checked, unchecked,
                    // checked] and the third url already collected, only the first song is added.
                    for(int i =0;i<songnames.size();i++){
                       if(checkedItemRecords.get(i).equals("checked") && !airlinolisturl.contains(upnpsongsUrl.get(i))){

                               airlinolistsongnames.add(songnames.get(i));
                               airlinolisturl.add(upnpsongsUrl.get(i));

                       }else{
                               Log.e("Not","Added");
                       }

                        // The tail runs once, on the last index. It resets every check, clears the
                        // list and the select-all box, and then opens the edit-save dialog or the
                        // save/add-more/discard dialog.
                        if(i ==  songnames.size()-1) {
                           for(int j =0;j < checkedItemRecords.size();j++){
                               checkedItemRecords.set(j,"unchecked");
                           }

                            adapetM.checkAll(false);
                            selectallcheckbox.setChecked(false);

                            Toast.makeText(UpnpContent.this, getResources().getString(R.string.songsadded), Toast.LENGTH_SHORT).show();

                            if(addtype.equals("editlist")){
                                UpnpContent.this.createEditListDialog(editlistname).show();
                            }else {
                                askForActionDialog().show();
                            }
                        }
                    }
                }
            }
        });


        SharedPreferences preferencesDevinfo = getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
        // mHost and mApi are read from preferences and then built into every radio.action URL in
        // this class.
        mHost = preferencesDevinfo.getString("IP", null);

        SharedPreferences preferencesAPI = getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE);
        mApi = preferencesAPI.getString("API", null);

        listsalreadysaved.clear();
        // Starts probing playlist ids from browselistid so that a free id is usually known before
        // the user saves.
        new GetList().execute(Integer.toString(browselistid));


        selectallcheckbox = (CheckBox)findViewById(R.id.selectallbtn);
        selectallcheckbox.setOnCheckedChangeListener(this);
        contentErrorText = (TextView)findViewById(R.id.UpnpContenterrortext);
        musiclist = (RecyclerView)findViewById(R.id.upnpmusiclist);
        errorlayout = (LinearLayout)findViewById(R.id.upnperrorlayout);
        errorlayout.setVisibility(View.GONE);
        folderlistview = (RecyclerView)findViewById(R.id.upnpfolderlist);
        manager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        intent = getIntent();
        errorlayout.setVisibility(View.GONE);
        if(intent!= null){
            servername = intent.getStringExtra("mediaservername");
        }

        if(servername!=null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(servername);
            }
            // The root folder is pushed as the bottom stack entry, with the same id and count
            // passed to UpnpTest below.
            returnIdlist.add("0");
            returncountlist.add("5");

            test = new UpnpTest(manager, UpnpContent.this,UpnpContent.this, UpnpContent.this, servername, UpnpContent.this,"0","5");


        }
    }

    /**
     * Reapplies the orientation setting each time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        //set orientation
        orientationSettings.setOrientation();
        super.onResume();
    }

    /**
     * Reads an int count and then that many UTF strings from an app-private file. A missing file
     * or a read error is logged and ends reading, so the caller gets whatever was read so far,
     * possibly an empty list.
     */
    public ArrayList<String> getSavedList(String filename){
        ArrayList<String> tempList = new ArrayList<>();
        try {
            FileInputStream fis = openFileInput(filename);
            DataInputStream dis = new DataInputStream(fis);

            int size = dis.readInt();

            for (int i = 0; i < size; i++){
                tempList.add(dis.readUTF());
            }

            dis.close();

        }catch(FileNotFoundException e){
            e.printStackTrace();

        }catch(IOException e){
            e.printStackTrace();

        }

        return tempList;

    }

    /**
     * Opens the clicked subfolder by pushing its id and child count onto the navigation stack and
     * starting a new UpnpTest for it. The childcount lookup runs first, so an out-of-range
     * position throws before anything is pushed and the two stacks stay paired. The error is then
     * logged together with all four list sizes.
     */
    @Override
    public void ItemClicked(View v, int position) {
        listwasclicked = true;
        try{
            Log.e("Sizes click content",childcount.get(position));
            returnIdlist.add(folderIdlist.get(position));
            returncountlist.add(childcount.get(position));

            idUsed = folderIdlist.get(position);
            countUsed = childcount.get(position);

            test = new UpnpTest(manager, UpnpContent.this,UpnpContent.this,
                    UpnpContent.this, servername, UpnpContent.this,
                    folderIdlist.get(position),childcount.get(position));

        }catch (Exception e){
            Log.e("Sizes error",e.toString());
            Log.e("Sizes Pos clicked",""+position);
            Log.e("Sizes",folderIdlist.size() +" "+ childcount.size() +" "+ returnIdlist.size()+ " " + returncountlist.size());
            }
    }

    /**
     * Song rows react only to their check boxes, so a plain click does nothing.
     */
    @Override
    public void ItemClickedUpnpSongs(View v, int position) {
    }

    /**
     * UpnpTest.destroyedCalled runs after the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpnpTest.destroyedCalled();
    }

    /**
     * Reads the lists from the background thread and then rebuilds both lists on the main thread.
     * The string argument is kept as the status message for the empty case.
     */
    class GetUpnpList extends AsyncTask<String,String,String>{
        String response = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
              response = args[0];
           return getTheLists();
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            // With no folders and no songs, the error panel shows the empty-folder text for "OK"
            // and otherwise the status text itself.
            if(folderIdlist.size()==0 && songnames.size() == 0){
                if (response.equals("OK")){
                    errorlayout.setVisibility(View.VISIBLE);
                    contentErrorText.setText(getResources().getString(R.string.empty_folder));
                }else {
                    errorlayout.setVisibility(View.VISIBLE);
                    contentErrorText.setText(response);
                }
            }

            // Both adapters are rebuilt over the lists that getTheLists has just assigned.
            adapterf = new BasicRecyclerAdapetr(UpnpContent.this, folderList, R.mipmap.basic_folder);
            adapterf.setClickListener(UpnpContent.this);
            folderlistview.setAdapter(adapterf);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UpnpContent.this, LinearLayoutManager.VERTICAL, false);
            folderlistview.setLayoutManager(linearLayoutManager);

            if( folderList.size() == 0){
                folderlistview.setVisibility(View.GONE);
            }else {
                folderlistview.setVisibility(View.VISIBLE);
            }



            adapetM = new UpnpMusicAdapetr(UpnpContent.this,songnames,R.mipmap.musicnewicon);
            adapetM.setUpnpClickListener(UpnpContent.this);
            adapetM.setchecklistener(UpnpContent.this);
            musiclist.setAdapter(adapetM);
            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(UpnpContent.this,LinearLayoutManager.VERTICAL,false);
            musiclist.setLayoutManager(linearLayoutManager2);

            // One "unchecked" entry is added per song, so checkedItemRecords has exactly
            // songnames.size() entries. Every later get or set by song index depends on this.
            checkedItemRecords.clear();
            if(songnames.size()>0){
                musiclist.setVisibility(View.VISIBLE);
                 for(int i = 0; i< songnames.size();i++){
                     checkedItemRecords.add("unchecked");
                 }

                musiclistlayout.setVisibility(View.VISIBLE);
                adapterLoaded = true;
            }else {
                musiclistlayout.setVisibility(View.GONE);
            }


            // Any error while dismissing UpnpTest's dialog is ignored so that the rest of the
            // update still runs.
            try {
                UpnpTest.dismissDialog();
            }catch (Exception e){

            }

            if( folderList.size() > 0 ||  songnames.size() > 0 ){
                errorlayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Select-all handler, also fired when code calls setChecked(false) after adding or saving. The
     * adapter is checked or unchecked at once, but the records are overwritten only after a
     * one-second delay. The add button stays disabled and dimmed until then, so a tap in between
     * cannot read a half-updated record list.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        addsongstolist.setEnabled(false);
        addsongstolist.setAlpha(0.5f);
        if(isChecked){
            // select all here
            Log.w("All","checked");
            checkallclicked = true;
            adapetM.checkAll(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Log.e("CheckItemrecord list","Size in Listener "+checkedItemRecords.size());
                    for(int i =0;i<checkedItemRecords.size();i++){
                        checkedItemRecords.set(i,"checked");
                    }
                    addsongstolist.setEnabled(true);
                    addsongstolist.setAlpha(1.0f);
                }
            },1000);

        }else {
            //unselect all
            Log.w("All","unchecked");
            checkallclicked = false;
            adapetM.checkAll(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for(int i =0;i<checkedItemRecords.size();i++){
                        checkedItemRecords.set(i,"unchecked");
                    }

                    addsongstolist.setEnabled(true);
                    addsongstolist.setAlpha(1.0f);
                }
            },1000);
        }
    }

    @Override
    public void onItemchecked(int position, boolean onoff) {
        if(onoff){
            checkedItemRecords.set(position,"checked");
        }else {
            checkedItemRecords.set(position,"unchecked");
        }
    }
    /**
     * Fills the five per-folder lists from the files UpnpTest names. It needs test to be non-null,
     * which holds only after a server name was given. It always returns null.
     */
    public String getTheLists(){
        childcount = test.getUpnpList("childcount.txt");
        Log.e("Sizes Child count got",""+childcount.size());
        folderIdlist =  test.getUpnpList("folderid.txt");
        Log.e("Sizes FolID count got",""+folderIdlist.size());
        folderList = test.getUpnpList("folderfound.txt");
        upnpsongsUrl = test.getUpnpList("upnpsongs.txt");
        songnames= test.getUpnpList("upnpsongnames.txt");
        return null;
    }

    /**
     * Runs playInGarveza off the main thread, with args[0] as the station name and args[1] as its
     * url.
     */
    class PlayRadioInGarveza extends AsyncTask<String,String, String>{
        @Override
        protected String doInBackground(String... args) {
            String playstatus = playInGarveza(args[0],args[1]);
            return playstatus;
        }
    }

    /**
     * Posts {"action":"play","station":{"name":<name>.,"url":<url>}} to radio.action. For example,
     * name "Song" is sent as "Song.". It returns the first line of the reply, or null when the
     * URL, the connection, the reading or the JSON step fails.
     */
    public String playInGarveza(String radioName, String radioUrl) {

        //returns a string
        String errorpush = null;

        HttpURLConnection conn = null;
        try {
            URL url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            Log.d("Url sent",url.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            JSONObject playlist = new JSONObject();
            JSONObject radio = new JSONObject();
            radio.put("name",radioName + ".");
            radio.put("url", radioUrl);
            playlist.put("action", "play");
            playlist.put("station", radio);

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(playlist.toString());
            writer.flush();
            writer.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line = null;
            try {
                // the answer is read from the first line only
                if ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                errorpush = builder.toString();
                Log.d("PLAY IN GARVEZA",errorpush);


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

        return errorpush;
    }

    class SaveList extends AsyncTask<String , String, String>{
        @Override
        protected String doInBackground(String... args) {

            String jsonArray = null;
            // Nothing is sent when the current folder lists no songs. The null result then makes
            // onPostExecute show the cannot-save toast.
            if (songnames.size() != 0) {
                jsonArray = savePlayList();
            }
            return jsonArray;
        }

        /**
         * Only a reply whose "returncode" is "success" clears the selection and the navigation
         * state and then leaves for RadioMainPage. A null reply, one that is not JSON, one without
         * "returncode" or any other code falls through to the failure toast.
         */
        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            boolean saved = false;
            if (aVoid != null) {
                try {
                    JSONObject response = new JSONObject(aVoid);
                    String returnCode = response.getString("returncode");
                    if(returnCode != null) {
                        if (returnCode.equals("success")) {
                                saved = true;

                                Toast.makeText(UpnpContent.this, getResources().getString(R.string.listsaved), Toast.LENGTH_LONG).show();
                                airlinolistsongnames.clear();
                                airlinolisturl.clear();
                                returnIdlist.clear();
                                returncountlist.clear();
                                // the next list probes for a free id from the first one again
                                browselistid = 10;
                                adapetM.checkAll(false);
                                selectallcheckbox.setChecked(false);

                                // Resets the stored AZpos to 0 and marks an upnp list as saved in
                                // preferences before leaving this screen.
                                savePositionfeomAz(0);
                                upnplistsaved("yes");
                                Intent intent = new Intent(UpnpContent.this, RadioMainPage.class);
                                startActivity(intent);
                                finish();

                        }
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            if (!saved) {
                Toast.makeText(UpnpContent.this, getResources().getString(R.string.listcannotsaved), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Posts the whole collected selection as built by createJsonList. It returns the first line of
     * the reply, or null when the URL or the connection fails.
     */
    public String savePlayList(){
        Log.e("SAVELISTUPNP","Called");
        String JsonReturn = null;

        HttpURLConnection conn = null;
        try {
            URL url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            String list = createJsonList(airlinolistsongnames.size());
            writer.write(list);
            writer.flush();
            writer.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;

            try{
                // the answer is read from the first line only
                if ((line = reader.readLine()) != null){
                    builder.append(line);
                }
                JsonReturn = builder.toString();

            }finally {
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

        return JsonReturn;
    }
    /**
     * Builds
     * {"action":"saveplaylist","listid":<id>,"playlist":{"description":<listName>,"stationlist":[...]}}.
     * The first size entries of both selection lists are taken, so size may not exceed either
     * list. For two songs A and B, stationlist becomes
     * [{"name":"A.","url":...},{"name":"B.","url":...}]. listid is sent as a JSON string because
     * listidtosave is a String. A JSON error leaves the result null.
     */
    public String createJsonList(int size){
        String savedlist = null;
        JSONObject rootObject = new JSONObject();
        JSONObject playlist = new JSONObject();
        JSONArray stationlist = new JSONArray();
        try {

            int i = 0;
            while ( i < size) {
                JSONObject jsonObject = new JSONObject();
                // Each name gets a trailing "." appended, the same way as in playInGarveza.
                jsonObject.put("name", airlinolistsongnames.get(i) + ".");
                jsonObject.put("url", airlinolisturl.get(i));
                stationlist.put(i, jsonObject);
                i++;
            }

            //put the array in obj
            playlist.put("description", listName);
            playlist.put("stationlist", stationlist);
            //the root obj puts it all together
            rootObject.put("action", "saveplaylist");
            rootObject.put("listid", listidtosave);
            rootObject.put("playlist",playlist);
            savedlist = rootObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("UPNP SAVED  LIST",savedlist);
        return savedlist;
    }
    /**
     * Stores the given position under "AZpos" in PREF_AZ_POSITION.
     */
    private void savePositionfeomAz(int pos){
        SharedPreferences preferences = getSharedPreferences("PREF_AZ_POSITION",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("AZpos",pos);
        editor.apply();
    }
    /**
     * Stores the given flag under "listsaved" in PREF_UPNPLIST_SAVED.
     */
    private void upnplistsaved(String yesno){
        SharedPreferences preferences = getSharedPreferences("PREF_UPNPLIST_SAVED",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("listsaved",yesno);
        editor.apply();
    }
    /**
     * Builds and already shows the name dialog, then returns it. The save button stays hidden
     * until the text watcher accepts the input. A valid name, minus any trailing spaces, becomes
     * listName and starts SaveList.
     */
    public Dialog onCreateListNameDialog() {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        builder.setTitle(R.string.new_name);
        builder.setCancelable(false);



        LayoutInflater layoutInflater = getLayoutInflater();


        View dialogView = layoutInflater.inflate(R.layout.upnplistnamedialog,null);
        builder.setView(dialogView);

        TextView idTXT = (TextView) dialogView.findViewById(R.id.idtext);

        // The song count is shown only when a usable list id is known; otherwise a failure toast
        // appears, but the dialog still opens and its save button will refuse.
        if (listidtosave != null && !listidtosave.equals("-1")) {


            idTXT.setText(getResources().getString(R.string.songcount) + ": " + airlinolistsongnames.size());

        } else {

            if(listidtosave != null) {
                Log.e("List id used", listidtosave);
            }else{
                Log.e("Listid","null");
            }

            Toast.makeText(UpnpContent.this, getResources().getString(R.string.listcannotsaved), Toast.LENGTH_LONG).show();
           
        }




        // Add action buttons
        builder.setPositiveButton(R.string.dialogsavebtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                EditText editText = (EditText) dialogView.findViewById(R.id.upnplistname);
                if (!editText.getText().toString().equals("")) {


                    if(listidtosave != null && !listidtosave.equals("-1")) {

                        String string = editText.getText().toString();
                        // Strips trailing spaces, so "Rock  " is saved as "Rock".
                        while (string.endsWith(" ")) {
                            string = string.substring(0, string.length() - 1);
                        }
                        //set the list name
                        listName = string;
                        //save the list
                        new SaveList().execute();
                    }else{
                        Toast.makeText(UpnpContent.this,getResources().getString(R.string.listcannotsaved),Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(UpnpContent.this, getResources().getString(R.string.EmptyName), Toast.LENGTH_LONG).show();
                }

            }
        }).setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
            // Cancel drops the whole collected selection and unchecks every song of the current
            // folder.
            public void onClick(DialogInterface dialog, int id) {
                for (int i = 0; i <  songnames.size();i++){
                    checkedItemRecords.set(i,"unchecked");
                }
                airlinolisturl.clear();
                airlinolistsongnames.clear();

                dialog.dismiss();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        // The button is fetched after show(), because an AlertDialog's buttons exist only once it
        // is shown.
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setVisibility(View.GONE);
        final EditText editText = (EditText)dialogView.findViewById(R.id.upnplistname);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Sends a delete key to the field when the text is a single space or grows past 50
            // bytes in the default charset (UTF-8 on Android). Each delete removes the character
            // before the cursor and triggers this method again. For example, 26 characters of two
            // bytes each give 52 bytes, and one delete brings it to 50. Any text that is not empty
            // and not a single space shows the save button; empty text hides it.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    String string = s.toString();

                    if(string.equals(" ") && editText.getText().toString().length() == 1){
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        btn.setVisibility(View.GONE);
                    }
                    if(string.equals("") || string.equals(" ")){
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        btn.setVisibility(View.GONE);
                    }else {
                        if(string.getBytes().length>50){
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        }
                        btn.setVisibility(View.VISIBLE);

                    }

                } else {
                    btn.setVisibility(View.GONE);

                }

            }
        });

        return dialog;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Probes playlist ids one at a time. An answer other than "{}" means the id is taken, so the
     * next id is requested. For example, with 10 and 11 taken and 12 answering "{}", listidtosave
     * becomes "12". A null answer opens the not-connected dialog and stops the probe.
     */
    class GetList extends AsyncTask<String,String,String> {
        int index = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            index = Integer.parseInt(params[0]);
            String list = getList(index);
            return list;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(s != null){
                // an occupied id: try the next one until an empty list is found
                if(!s.equals("{}")){
                    browselistid++;
                    new GetList().execute(Integer.toString(browselistid));
                }else {
                    listidtosave = Integer.toString(browselistid);

                    if(listidtosave != null ) {
                        Log.e("List id to save", listidtosave);
                    }
                }
    }else {
                // create null dialog
                Dialog dialog = createNullDialog();
                dialog.show();

            }

        }


    }


    /**
     * Posts {"action":"getplaylist","listid":<num>}, with listid as a JSON number, using a
     * three-second connect timeout. It returns the first line of the reply, or null when the URL,
     * the connection or the JSON step fails.
     */
    public String getList(int num){

        // fetches the garveza playlist with the given id
        String list = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(3000);

            DataOutputStream printOut = new DataOutputStream(conn.getOutputStream());
            JSONObject getList = new JSONObject();

            //put things in an obj
            getList.put("action","getplaylist");
            getList.put("listid",num);


            //write the json object to server
            printOut.writeBytes(getList.toString());
            printOut.close();
            printOut.flush();

            //read answer from garveza
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));

            StringBuilder builder = new StringBuilder();
            String line;

            try {
                // the answer is read from the first line only
                if((line = reader.readLine()) != null) {
                    builder.append(line);

                }
                list = builder.toString();


            }finally {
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
        return list;
    }

    /**
     * Only builds a non-cancelable wait dialog; it is not shown here.
     */
    public Dialog createProgDialog(){

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.myDialog);
        builder.setTitle(getResources().getString(R.string.wait));
        builder.setCancelable(false);
        LayoutInflater layoutInflater = getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.progressdialog_layout, null);
        builder.setView(v);
        return builder.create();
    }
    /**
     * Dialog shown after songs were added in the new-list flow. Save list opens the name dialog
     * when a list id is known. Otherwise it restarts the probe and checks listidtosave again after
     * a fixed five-second wait, so a probe slower than that ends in the failure toast. Add more
     * items keeps the selection, and discard changes drops it.
     */
    public Dialog askForActionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.options));
        builder.setMessage(getResources().getString(R.string.savingdetails));

        builder.setPositiveButton(R.string.savelist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(airlinolistsongnames.size() != 0) {
                    if (listidtosave != null && !listidtosave.equals("-1")) {
                        UpnpContent.this.onCreateListNameDialog();
                    } else {
                         progressDialog= new ProgressDialog(UpnpContent.this,R.style.ProgressDialog);
                        progressDialog.setMessage(getResources().getString(R.string.wait));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        new GetList().execute(Integer.toString(browselistid));

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                if (listidtosave != null && !listidtosave.equals("-1")) {
                                    UpnpContent.this.onCreateListNameDialog();
                                } else {
                                    Toast.makeText(UpnpContent.this, getResources().getString(R.string.listcannotsaved), Toast.LENGTH_LONG).show();

                                }
                            }
                        },5000);
                    }
                }else {
                    Toast.makeText(UpnpContent.this,"No items to save",Toast.LENGTH_LONG).show();
                }

            }

        }).setNegativeButton(R.string.addmoreitems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNeutralButton(getResources().getString(R.string.discardchanges), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //discard changes
                dialog.dismiss();

                for (int i = 0; i <  songnames.size();i++){
                    checkedItemRecords.set(i,"unchecked");
                }
                airlinolisturl.clear();
                airlinolistsongnames.clear();
                Toast.makeText(UpnpContent.this,getResources().getString(R.string.listdiscarded),
                        Toast.LENGTH_SHORT).show();
            }
        });
        return builder.create();
    }
    /**
     * Save-or-cancel dialog for the edit flow. Save writes the collected songs under editlistid
     * with editlistname as the description. An id of -1, which is the preference default, only
     * shows the failure toast.
     */
    public Dialog createEditListDialog(String listname){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.editlistupnptitle));
        builder.setMessage(getResources().getString(R.string.editlistupnp)+": '"+listname +"'");
        builder.setCancelable(false);

        builder.setPositiveButton(getResources().getString(R.string.dialogsavebtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //code to save list

                listidtosave = Integer.toString(editlistid);

                if (listidtosave != null && !listidtosave.equals("-1")) {
                   //set the list name
                    listName = editlistname;
                    //save the list
                    new SaveList().execute();


                }else {
                    Toast.makeText(UpnpContent.this,getResources().getString(R.string.listcannotsaved),Toast.LENGTH_LONG).show();

                }



            }
        }).setNegativeButton(getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i <  songnames.size();i++){
                    checkedItemRecords.set(i,"unchecked");
                }
                airlinolisturl.clear();
                airlinolistsongnames.clear();
                Toast.makeText(UpnpContent.this,getResources().getString(R.string.listdiscarded),Toast.LENGTH_SHORT).show();
            }
        });

        return builder.create();
    }
    /**
     * The back key clears the folder view and the UpnpTest files and pops the current folder off
     * the navigation stack.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //go back

        if(keyCode == KeyEvent.KEYCODE_BACK){

            // The first error here, such as a null adapter, skips the rest of this block only, and
            // the steps below still run.
            try {
                listidtosave = null;
                folderList.clear();
                folderIdlist.clear();
                songnames.clear();
                upnpsongsUrl.clear();
                checkedItemRecords.clear();
                adapterf.notifyDataSetChanged();
                adapetM.notifyDataSetChanged();
                musiclistlayout.setVisibility(View.GONE);
                UpnpTest.dismissDialog();
            }catch (Exception e){}

            if(adapetM != null) {
                adapetM.resetcheck();
            }
            if(test != null) {
                test.deleteAllFiles();
            }

            // Pops the current folder. For example, the stack [0, A, B] becomes [0, A]; if a
            // folder was opened, A is then browsed again.
            if(returncountlist.size()> 0 && returnIdlist.size() > 0){
                returncountlist.remove(returncountlist.size()-1);
                returnIdlist.remove(returnIdlist.size()-1);
            }

            if(returncountlist.size()> 0 && returnIdlist.size() > 0){
                // browse back into the parent folder
                if (listwasclicked){

                    test = new UpnpTest(manager, UpnpContent.this,
                            UpnpContent.this,
                            UpnpContent.this,
                            servername, UpnpContent.this,
                            returnIdlist.get(returnIdlist.size() - 1) ,
                            returncountlist.get(returncountlist.size() - 1));
                    // Returning true keeps super from handling the key, so this screen stays open
                    // on the parent folder.
                    return true;

                }else {
                    // Resets navigation and the probe id, then goes back to the server list.
                    returncountlist.clear();
                    returnIdlist.clear();
                    listwasclicked = false;
                    browselistid = 10;
                    Log.d("ID GOING","BACK");
                    Intent returnBack = new Intent(this, UpnpMusic.class);
                    startActivity(returnBack);

                    finish();
                }

            }else {
                browselistid = 10;
                listwasclicked = false;
                returncountlist.clear();
                returnIdlist.clear();
                Log.d("ID GOING","BACK");
                Intent returnBack = new Intent(this, UpnpMusic.class);
                startActivity(returnBack);

                finish();
            }

        }
        // Unless a parent folder was browsed, the back key is also passed to super after the
        // handling above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.upnpcontentmenu,menu);
        return true;
    }

    /**
     * The server-search item resets navigation and the probe id and deletes the UpnpTest files. It
     * then opens UpnpMusic with "from" set to "moreitems" and closes this screen. Any item returns
     * true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if(id == R.id.toserversearch){
            returncountlist.clear();
            returnIdlist.clear();
            listwasclicked = false;
            browselistid = 10;
            if(test != null) {
                test.deleteAllFiles();
            }
            Intent intent = new Intent(this,UpnpMusic.class);
            intent.putExtra("from","moreitems");
            startActivity(intent);
            finish();
        }
        return true;
    }
    /**
     * Shown when the playlist probe gets no answer. Its ok button opens UpnpMusic without
     * finishing this activity.
     */
    public Dialog createNullDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.airlinonotconnected));
        builder.setMessage(getResources().getString(R.string.makesureconnected));
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(UpnpContent.this,UpnpMusic.class);
                startActivity(intent);
            }
        });


        return builder.create();
    }
}
