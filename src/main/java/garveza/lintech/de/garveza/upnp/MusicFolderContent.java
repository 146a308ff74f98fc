/*
 * Lists the .mp3 files that lie directly in the "music" folder of external storage and, when one
 * is picked, asks a remote device to play it. onCreate reads the device host and an API value from
 * shared preferences and the phone's Wi-Fi address. A tap builds a track URL on the phone's
 * address and port 1234, then PlayRadioInGarveza posts a JSON "play" action to the device's port
 * 8989 on a background thread. The static fields carry the last listing and addresses, so the
 * static playInternalList can start a track by position after listMusicFiles has filled mp3list. A
 * new MyServer goes into the static server on each resume and each play request, and onDestroy
 * stops the last one.
 */
package garveza.lintech.de.garveza.upnp;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;
import garveza.lintech.de.garveza.player.FullscreenPlayer;
import garveza.lintech.de.garveza.serverdemo.MyServer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicFolderContent extends AppCompatActivity implements BasicRecyclerAdapetr.ClickListener {

    RecyclerView musicList;
    /**
     * These are static so the static playInGarveza and playInternalList can use the values set by
     * the last onCreate and listMusicFiles.
     */
    static String mHost;
    static String deviceIP;
    static String mApi;
    /**
     * Names of the found files. Index i matches adapter row i and mp3urllist entry i.
     * listMusicFiles clears and refills it.
     */
    static ArrayList<String> mp3list = new ArrayList<>();
    BasicRecyclerAdapetr basicAdapter;
    WifiManager manager;
    Button playallbtn;
    /**
     * Name of the last file sent to the device. It stays "nosong" until the first request.
     */
    public static String songName ="nosong";
    public static MyServer server;
    OrientationSettings orientationSettings;
    WindowManager windowManager;
    /**
     * Request code sent by askForPermission. onRequestPermissionsResult does not compare it.
     */
    final int REQUEST_CODE=5;
    /**
     * Track URL for each mp3list entry, in the same order.
     */
    static ArrayList<String> mp3urllist=new ArrayList<>();
    TextView nomusictxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_folder_content);

        windowManager=(WindowManager)getSystemService(WINDOW_SERVICE);
        orientationSettings=new OrientationSettings(this, windowManager);
        orientationSettings.setOrientation();

        SharedPreferences sp=getSharedPreferences("PREF_DEV_INFO", MODE_PRIVATE);
        // If no IP was ever saved, mHost is null and the request URL in playInGarveza contains the
        // text "null".
        mHost=sp.getString("IP", null);

        SharedPreferences spapi=getSharedPreferences("PREF_DYNAMIC_API", MODE_PRIVATE);
        mApi=spapi.getString("API", null);

        nomusictxt=(TextView)findViewById(R.id.nomusictxt);
        // Hidden until onResume or listMusicFiles decides whether the list is empty.
        nomusictxt.setVisibility(View.GONE);

        playallbtn=(Button)findViewById(R.id.internalplayallbutton);
        playallbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first file is sent. Nothing happens when the list is empty.
                if(mp3list.isEmpty()){
                    return;
                }
                songName =mp3list.get(0);
                try {
                    server=new MyServer();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The second argument is where the device fetches the track: http, the phone's
                // Wi-Fi address, port 1234, then the file name as it is, with no escaping.
                new PlayRadioInGarveza().execute(songName, "http://"+ deviceIP +":1234/"+mp3list.get(0));

                Intent intent=new Intent(MusicFolderContent.this, FullscreenPlayer.class);
                intent.putExtra("listpos", 5);
                intent.putExtra("stationpos", 1);
                startActivity(intent);

            }
        });

        musicList=(RecyclerView)findViewById(R.id.internalmusiclist);

        manager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo=manager.getConnectionInfo();
        // formatIpAddress turns the int from WifiInfo into dotted IPv4 text. deviceIP is set only
        // here and is read by every play path.
        deviceIP= Formatter.formatIpAddress(wifiInfo.getIpAddress());


    }

    @Override
    protected void onResume() {

        super.onResume();


        try {
            // A new server replaces the static reference on each resume.
            server=new MyServer();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // havePermission() is false below Android M, so below M the folder is read without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(havePermission()){

                listMusicFiles();
            } else {
                nomusictxt.setVisibility(View.VISIBLE);
            }
        }
        else {
            listMusicFiles();
        }

    }

    /**
     * Rebuilds the listing and the adapter on each call. Only files directly in the folder count,
     * subfolders are not searched, and the order is whatever listFiles returns, without sorting.
     */
    public void listMusicFiles(){

        mp3list.clear();
        mp3urllist.clear();
        String pathname=Environment.getExternalStorageDirectory().toString() +"/music";
        Log.d("PATH", pathname);
        File dir=new File(pathname);
        File[] filelist=dir.listFiles();
        // listFiles returns null when the folder is missing or cannot be read. Both lists then
        // stay empty and the "no music" text is shown.
        if(filelist!=null) {
            for(File f: filelist){
                if(!f.isDirectory()){
                    // The match is case-sensitive and can fall anywhere in the name: "SONG.MP3" is
                    // skipped, while "a.mp3.txt" is included.
                    if(f.getName().contains(".mp3")) {
                        Log.d("Files found", f.getName());
                        mp3list.add(f.getName());
                        mp3urllist.add("http://" + deviceIP + ":1234/" + f.getName());
                    }
                }
            }
        }

        // A new adapter and layout manager are made on every call. The adapter shares the static
        // mp3list.
        basicAdapter=new BasicRecyclerAdapetr(MusicFolderContent.this, mp3list, R.mipmap.basic_music);
        basicAdapter.setClickListener(MusicFolderContent.this);
        musicList.setAdapter(basicAdapter);
        LinearLayoutManager layoutManager=new LinearLayoutManager(MusicFolderContent.this, LinearLayoutManager.VERTICAL, false);
        musicList.setLayoutManager(layoutManager);

        // The "no music" text is set here from the list size. onCreate starts it hidden.
        if(mp3list.size()==0){
            nomusictxt.setVisibility(View.VISIBLE);
        } else {
            nomusictxt.setVisibility(View.GONE);
        }


    }

    @Override
    public void ItemClicked(View view, int position) {

        // Skipping NO_POSITION (-1) avoids an index exception in the get below.
        if(position==RecyclerView.NO_POSITION){
            return;
        }
        songName =mp3list.get(position);
        try {
            server=new MyServer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("SongName", songName);


        // Sends the same name and URL format as the play-all button, but does not open the player
        // screen.
        new PlayRadioInGarveza().execute(songName, "http://"+ deviceIP +":1234/"+songName);

    }


    public void askForPermission(){

        // The answer arrives in onRequestPermissionsResult, which lists the files when access is
        // granted.
        ActivityCompat.requestPermissions(MusicFolderContent.this, new String[]{
                Manifest.permission. WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is read.
        int granted=grantResults[0];

        if(granted==PackageManager.PERMISSION_GRANTED){
            listMusicFiles();
        }
    }

    public boolean havePermission() {
        // This is false below Android M even though storage access is granted at install there.
        // onResume therefore checks the version before calling this.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission. WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops only the server that was assigned last. It is static, so it may have been created
        // by playInternalList.
        if(server!=null)
            server.stop();
    }

    /**
     * Runs playInGarveza off the main thread. The returned response is not used.
     */
    static class PlayRadioInGarveza extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the station name and params[1] is the track URL.
            return playInGarveza(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Blocking network call, so it must run off the main thread, which PlayRadioInGarveza
     * arranges. It POSTs {"action":"play","station":{"name":…,"url":…}} to the device's
     * radio.action endpoint and returns the first response line, or null if any step throws.
     */
    public static String playInGarveza(String stationname, String url) {

        String line;
        HttpURLConnection urlConnection = null;
        StringBuilder result = new StringBuilder();
        URL murl;
        BufferedReader reader;
        BufferedWriter writer = null;
        String parameterString = null;

        try {

            murl = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");

            Log.d("Url sent", murl.toString());
            urlConnection = (HttpURLConnection) murl.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            JSONObject object = new JSONObject();
            JSONObject obj = new JSONObject();
            // A period is added to the name, so "a.mp3" is sent as "a.mp3.".
            obj.put("name", stationname+".");
            obj.put("url", url);
            object.put("action", "play");
            object.put("station", obj);


            // The body is sent as UTF-8 JSON. No Content-Type header is set.
            writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
            writer.write(object.toString());
            writer.flush();
            writer.close();


            // getInputStream sends the request and throws IOException on an error status such as
            // 404, so the method then returns null.
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            try {

                // Only the first line of the response is kept.
                line = reader.readLine();
                if (line != null) {
                    result.append(line);
                }
                parameterString = result.toString();
                Log.d("PLAY IN GARVEZA", parameterString);
            }
            finally {
                reader.close();
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // This covers paths that fail before the close above. Closing an already closed
            // BufferedWriter does nothing.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return parameterString;
    }

    /**
     * Static entry point for starting a track by index. position must fall inside mp3list as it
     * was last filled, or get throws. It uses the deviceIP from the last onCreate.
     */
    public static void playInternalList(int position){

        songName =mp3list.get(position);
        try {
            server=new MyServer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("SongName", songName);

        new PlayRadioInGarveza().execute(songName, "http://"+ deviceIP +":1234/"+songName);

    }


}
