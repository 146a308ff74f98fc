/*
 * Lists the media servers found on the Wi-Fi network and opens UpnpContent for the one the user
 * taps. On each resume it deletes cached text files and then takes one of two paths. Without a
 * "from" extra it starts a new search through UpnpTest and arms an 18-second check that stops the
 * service and shows the no-server text if the list is still empty. With the extra it reloads the
 * saved list from the "mediaserverlist" file. mediaServerReadCompleted fills the RecyclerView, the
 * refresh menu item repeats the search path, and onStop cancels the pending check.
 */
package garveza.lintech.de.garveza.upnp;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * this class shows all the discovered media servers in the wifi network
 */
public class UpnpMusic extends AppCompatActivity implements UpnpTest.OnMusicReadListener,
        UpnpTest.OnmediaServerReadListener,BasicRecyclerAdapetr.ClickListener {
    RecyclerView serverlist;
    /**
     * Static, so it is shared by every instance of this activity. Each adapter built here is given
     * this same list object, which lets ItemClicked use an adapter position as an index into it.
     */
    static ArrayList<String> mediaserversarray = new ArrayList<String>();
    WifiManager manager;
    UpnpTest test;
    Handler handler = null;
    Runnable runnable = null;
    Toolbar toolbar;
    BasicRecyclerAdapetr adapter;
    /**
     * Taken only once in onCreate, so every resume of this instance reads the same "from" extra
     * and takes the same branch.
     */
    Intent intent;
    TextView noservertext;
    WindowManager windowManager;
    OrientationSettings orientationSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upnp_music);
        intent = getIntent();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this,windowManager);
        orientationSettings.setOrientation();
        toolbar = findViewById(R.id.serverlisttoolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(this.getResources().getString(R.string.media_servers_found));
        noservertext =findViewById(R.id.noservertext);
        serverlist = findViewById(R.id.mediaserverlist);
        manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    }
    @Override
    protected void onResume(){
        super.onResume();
        // The deletions run on their own thread, so they may still be in progress while the rest
        // of onResume runs.
        deleteAllFiles();
        String intentfrom = null;
        if(intent!=null)
            intentfrom = intent.getStringExtra("from");
        noservertext.setVisibility(View.GONE);
        orientationSettings.setOrientation();
        // A check still pending from a pause without a stop would end the new search.
        if(handler!=null)
            handler.removeCallbacks(runnable);
        // Created on the main thread in onResume, so the runnable also runs there, which lets it
        // change noservertext directly.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                Log.d("NO UPNP","RUN");
                // The runnable reads the static field when it fires, not the list that existed
                // when it was posted. If mediaServerReadCompleted has stored a non-empty list
                // before the 18000 ms elapse, nothing happens; otherwise the service is stopped
                // and the no-server text is shown.
                if(mediaserversarray.size() == 0) {
                    UpnpTest.onStopUpnpService();
                    noservertext.setVisibility(View.VISIBLE);

                }
            }
        };
        Log.d("NO UPNP","CHECK STARTED");

        if(intentfrom == null){
            // The list and the adapter are both cleared so the old servers disappear and the
            // timeout check starts from an empty list.
            mediaserversarray = new ArrayList<String>();
            serverlist.setAdapter(null);
            // 18000 ms is 18 seconds; the search has this long to report at least one server.
            handler.postDelayed(runnable,18000);
            test = new UpnpTest(manager,this,this,this,
                    "mediaserver",this,"0","null");
        }
        else {
            // A "from" extra means a list was saved earlier, so it is shown from the file without
            // searching again.
            mediaserversarray = getUpnpList("mediaserverlist");
            adapter = new BasicRecyclerAdapetr(this,mediaserversarray,R.mipmap.servericons);
            adapter.setClickListener(this);
            serverlist.setAdapter(adapter);
            // This local shadows the WifiManager field of the same name; the field is not changed.
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            serverlist.setLayoutManager(manager);
            UpnpTest.dismissDialog();
        }


    }
    /**
     * delete the cached upnp text files on a background thread
     */

    public void deleteAllFiles(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // deleteFile just returns false when the file does not exist, so deleting files
                // that were never written causes no error.
                deleteFile("folderfound.txt");
                deleteFile("folderid.txt");
                deleteFile("upnpsongs.txt");
                deleteFile("upnpsongnames.txt");
                deleteFile("childcount.txt");
            }
        });
        thread.start();
    }

    /**
     * this method will return upnp data from the file
     * and convert it into a string array list
     */
    public ArrayList<String> getUpnpList(String filename){
        ArrayList<String> upnpdata = new ArrayList<>();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = openFileInput(filename);
            DataInputStream datainputstream = new DataInputStream(fileInputStream);
            int count = datainputstream.readInt();
            for(int u=0;u<count;u++){
                upnpdata.add(datainputstream.readUTF());
            }
            datainputstream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing here as well covers the case where readInt or readUTF throws before the
            // DataInputStream is closed.
            if(fileInputStream!=null){
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return upnpdata;
    }


    /**
     * this method is called on completion of the media server search
     */

    @Override
    public void mediaServerReadCompleted() {
        // Replaces the static list, so a pending timeout check that fires later sees these
        // servers.
        mediaserversarray = test.getUpnpList("mediaserverlist");
        adapter = new BasicRecyclerAdapetr(this,mediaserversarray,R.mipmap.servericons);
        adapter.setClickListener(this);
        serverlist.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        serverlist.setLayoutManager(manager);
        UpnpTest.dismissDialog();
    }

    /**
     * Required by OnMusicReadListener; this screen only lists servers, so it ignores music
     * results.
     */
    @Override
    public void musicReadCompleted(String mediaid) {
    }

    @Override
    public void ItemClicked(View view, int listid) {
        Intent intent = new Intent(this,UpnpContent.class);
        // listid is the adapter position, which indexes the same list object that the adapter
        // displays.
        intent.putExtra("mediaservername",mediaserversarray.get(listid));
        startActivity(intent);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        UpnpTest.destroyedCalled();

    }
    @Override
    protected void onStop() {
        super.onStop();
        if(handler!=null){
            // cancel the pending no-server check
            handler.removeCallbacks(runnable);
            // Set to null so the next onResume or refresh creates a fresh handler and runnable.
            handler = null;
            runnable = null;
        }
    }
    @Override
    public boolean onKeyDown(int keyCdde, KeyEvent event) {
        // Back resets the saved A–Z position to 0, then opens RadioMainPage and finishes this
        // activity.
        if (keyCdde == KeyEvent.KEYCODE_BACK) {
            savePositionfeomAz(0);
            Intent bti = new Intent(this,RadioMainPage.class);
            startActivity(bti);
            finish();
        }
        return super.onKeyDown(keyCdde, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addnewdevmenu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh repeats the new-search path of onResume: it clears the list, rearms the
        // 18-second check and starts a new UpnpTest.
        if(id == R.id.addnewrfreshmenu){
            noservertext.setVisibility(View.GONE);
            mediaserversarray = new ArrayList<String>();
            serverlist.setAdapter(null);
            if(handler!=null)
                handler.removeCallbacks(runnable);
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("NO UPNP","RUN");
                    if(mediaserversarray.size() == 0) {
                        UpnpTest.onStopUpnpService();
                        noservertext.setVisibility(View.VISIBLE);

                    }
                }
            };
            handler.postDelayed(runnable,18000);
            test = new UpnpTest(manager,this,this,this,
                    "mediaserver",this,"0","null");
        }
        return true;
    }

    /**
     * save the position of selected item/option from AZ List of Radio Page
     * inside the shared preference
     */
    private void savePositionfeomAz(int position){
        // The position is stored in the private "PREF_AZ_POSITION" file under the key "AZpos";
        // apply writes to disk asynchronously.
        SharedPreferences sharedPreferences = getSharedPreferences("PREF_AZ_POSITION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("AZpos",position);
        editor.apply();
    }



}
