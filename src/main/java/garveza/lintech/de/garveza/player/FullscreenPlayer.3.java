package garveza.lintech.de.garveza.player;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
import garveza.lintech.de.garveza.apis.ConnectionGarveza;
import garveza.lintech.de.garveza.qobuz.QobuzPlayListContent;
import garveza.lintech.de.garveza.tidal.TidalPlaylistContent;
import garveza.lintech.de.garveza.upnp.UpnpPlaylistContent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen player screen. It sends control requests to the device over HTTP and keeps player
 * state in SharedPreferences and private list files. The device fields are static, so every
 * instance of this activity shares them.
 */
public class FullscreenPlayer extends AppCompatActivity implements View.OnClickListener{

    /**
     * Static, so the value carries over to later instances. It starts at 1 until something assigns
     * it.
     */
    static int listpos = 1;
    String queryRadioName=null;

    static String mDeviceName;
    static String mApi;
    static String mHardware;
    static String mFirmware;

    /**
     * Used as the host part of every device URL. Its format has to fit the "http:/" prefix used in
     * playInGarveza.
     */
    static String mHost;
    int playlistpos=0;
    ArrayList<String> dynamicTitlelist = new ArrayList<>();
    static boolean toUpnp=false;
    static boolean camefromtidal=false;
    static boolean camefromqobuz=false;


    /**
     * List files use one format: an int count, then that many writeUTF strings, the same layout
     * saveDynamicTitleList writes. A missing file gives an empty list. A file that ends early
     * gives the entries read before the failure.
     */
    public ArrayList<String> getGarvezaAPIList(){
        ArrayList<String> tempListupdate= new ArrayList<>();
        try {
            FileInputStream fileInputStream=openFileInput("GarvezaAPIList.txt");
            DataInputStream dataInputStream= new DataInputStream(fileInputStream);
            int size=dataInputStream.readInt();
            for(int i=0;i<size;i++){
                tempListupdate.add(dataInputStream.readUTF());
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempListupdate;
    }
    public ArrayList<String> getGarvezaDeviceList(){
        ArrayList<String> tempListupdate= new ArrayList<>();
        try {
            FileInputStream fileInputStream=openFileInput("GarvezaFoundList.txt");
            DataInputStream dataInputStream= new DataInputStream(fileInputStream);
            int size=dataInputStream.readInt();
            for(int i=0;i<size;i++){
                tempListupdate.add(dataInputStream.readUTF());
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempListupdate;
    }
    public ArrayList<String> getDeviceIPList(){
        ArrayList<String> tempListupdate= new ArrayList<>();
        try {
            FileInputStream fileInputStream=openFileInput("IPFoundList.txt");
            DataInputStream dataInputStream= new DataInputStream(fileInputStream);
            int size=dataInputStream.readInt();
            for(int i=0;i<size;i++){
                tempListupdate.add(dataInputStream.readUTF());
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempListupdate;
    }
    public ArrayList<String> getGarveZaModelList(){
        ArrayList<String> tempListupdate= new ArrayList<>();
        try {
            FileInputStream fileInputStream=openFileInput("ModelFoundList.txt");
            DataInputStream dataInputStream= new DataInputStream(fileInputStream);
            int size=dataInputStream.readInt();
            for(int i=0;i<size;i++){
                tempListupdate.add(dataInputStream.readUTF());
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempListupdate;
    }

    /**
     * Side effect: it stores the given host and API in the static fields that all later control
     * calls use. The whole reply body is returned with its line breaks removed. It returns null if
     * the request or the reply fails.
     */
    public  String getDeviceInfo(String mHost,String mApi){

        ConnectionGarveza client= new ConnectionGarveza(this);
        FullscreenPlayer.mHost=mHost;
        FullscreenPlayer.mApi=mApi;
        String result=null;
        HttpURLConnection urlConnection= client.startNormalConnection(FullscreenPlayer.mHost,FullscreenPlayer.mApi,"device.action");

        try {
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

            JSONObject jsonObj = new JSONObject();
            jsonObj.putOpt("action","info");

            wr.writeBytes(jsonObj.toString());
            wr.flush();
            wr.close();

            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            try{
                String inputLine = null;
                String tmpRespStr = null;
                while (( inputLine = br.readLine())!= null) {
                    sb.append(inputLine);
                }
                tmpRespStr = sb.toString();

                result = tmpRespStr;
            } finally{
                br.close();
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Stores the static device fields. SharedPreferences treats putString with a null value as
     * removing that key, so a field that is still null removes its stored value.
     */
    public  void saveDeviceInfo(){
        Log.w("DATA","SAVED");
        SharedPreferences sharedPreferences=getSharedPreferences("PREF_DEV_INFO",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DEVICENAME",mDeviceName);
        editor.putString("HARDWARE",mHardware);
        editor.putString("FIRMWARE",mFirmware);
        editor.putString("IP",mHost);
        editor.apply();
    }


    /**
     * Returns only the first line of the reply, or an empty string if there is none. It returns
     * null when mApi is null, in which case no request is made, and also on an I/O or JSON
     * failure.
     */
    public String playPauseToggle(){
        ConnectionGarveza client = new ConnectionGarveza(FullscreenPlayer.this);

        HttpURLConnection urlConnection=null;
        JSONObject jsonObject= new JSONObject();

        String result=null;

        try {
            if(mApi!=null){
                // The first character of mApi is dropped and the rest is parsed as a number: a
                // tail of 18 or lower goes to radio.action, and 19 or higher goes to
                // player.action. A tail that is not a number throws NumberFormatException, which
                // none of the catches below handle.
                if(Integer.valueOf(mApi.substring(1))<19){
                    Log.d("QUERY OLD", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"radio.action");
                }else{
                    Log.d("QUERY NEW", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"player.action");
                }

                DataOutputStream outputStream;
                outputStream=new DataOutputStream(urlConnection.getOutputStream());
                jsonObject.putOpt("action","playpause");

                outputStream.writeBytes(jsonObject.toString());
                outputStream.close();
                outputStream.flush();

                BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    String inputLine=null;
                    // only the first line of the reply is read
                    inputLine=bufferedReader.readLine();
                    if(inputLine!=null){
                        stringBuilder.append((inputLine));
                    }
                    result=stringBuilder.toString();
                    if(result!=null){
                        Log.d("result",result);
                    }

                } finally {
                    bufferedReader.close();
                    urlConnection.disconnect();
                }
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Same request flow and return rules as playPauseToggle. Only the action name differs.
     */
    public String prevSong(){
        ConnectionGarveza client = new ConnectionGarveza(FullscreenPlayer.this);

        HttpURLConnection urlConnection=null;
        JSONObject jsonObject= new JSONObject();

        String result=null;

        try {

            if(mApi!=null){
                if(Integer.valueOf(mApi.substring(1))<19){
                    Log.d("QUERY OLD", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"radio.action");
                }else{
                    Log.d("QUERY NEW", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"player.action");
                }

                DataOutputStream outputStream;
                outputStream=new DataOutputStream(urlConnection.getOutputStream());
                jsonObject.putOpt("action","prev");

                outputStream.writeBytes(jsonObject.toString());
                outputStream.close();
                outputStream.flush();

                BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    String inputLine=null;
                    inputLine=bufferedReader.readLine();
                    if(inputLine!=null){
                        stringBuilder.append((inputLine));
                    }
                    result=stringBuilder.toString();
                    if(result!=null){
                        Log.d("result",result);
                    }

                } finally {
                    bufferedReader.close();
                    urlConnection.disconnect();
                }
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same request flow and return rules as playPauseToggle, with the action "next".
     */
    public String nextSong(){
        ConnectionGarveza client = new ConnectionGarveza(FullscreenPlayer.this);

        HttpURLConnection urlConnection=null;
        JSONObject jsonObject= new JSONObject();

        String result=null;

        try {
            if(mApi!=null){
                if(Integer.valueOf(mApi.substring(1))<19){
                    Log.d("QUERY OLD", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"radio.action");
                }else{
                    Log.d("QUERY NEW", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"player.action");
                }

                DataOutputStream outputStream;
                outputStream=new DataOutputStream(urlConnection.getOutputStream());
                jsonObject.putOpt("action","next");

                outputStream.writeBytes(jsonObject.toString());
                outputStream.close();
                outputStream.flush();

                BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    String inputLine=null;
                    inputLine=bufferedReader.readLine();
                    if(inputLine!=null){
                        stringBuilder.append((inputLine));
                    }
                    result=stringBuilder.toString();
                    if(result!=null){
                        Log.d("result",result);
                    }

                } finally {
                    bufferedReader.close();
                    urlConnection.disconnect();
                }
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same request flow and return rules as playPauseToggle, with the action "stop".
     */
    public String stopSong(){
        ConnectionGarveza client = new ConnectionGarveza(FullscreenPlayer.this);

        HttpURLConnection urlConnection=null;
        JSONObject jsonObject= new JSONObject();

        String result=null;

        try {
            if(mApi!=null){
                if(Integer.valueOf(mApi.substring(1))<19){
                    Log.d("QUERY OLD", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"radio.action");
                }else{
                    Log.d("QUERY NEW", "RUNNING");
                    urlConnection= client.startNormalConnection(mHost,mApi,"player.action");
                }

                DataOutputStream outputStream;

                outputStream=new DataOutputStream(urlConnection.getOutputStream());
                jsonObject.putOpt("action","stop");
                outputStream.writeBytes(jsonObject.toString());
                outputStream.close();
                outputStream.flush();

                BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    String inputLine=null;
                    inputLine=bufferedReader.readLine();
                    if(inputLine!=null){
                        stringBuilder.append((inputLine));
                    }
                    result =stringBuilder.toString();

                    if(result!=null){
                        Log.d("result",result);
                    }

                } finally {
                    bufferedReader.close();
                    urlConnection.disconnect();
                }
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    public void savePlayTag(int tag){
        SharedPreferences sharedPreferences=getSharedPreferences("PLAY_TAG_PREF",MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putInt("TAG",tag);
        editor.apply();
    }

    /**
     * Falls back to 1 when no tag has been saved yet.
     */
    public int getPlayTag(){
        SharedPreferences sharedPreferences=getSharedPreferences("PLAY_TAG_PREF",MODE_PRIVATE);
        int tag=sharedPreferences.getInt("TAG",1);
        return tag;
    }

    public String playInGarveza(String songName,String stationUrl) {
        HttpURLConnection urlConnection;
        DataOutputStream outputStream;
        JSONObject jsonObject= new JSONObject();
        JSONObject stationJsonObject= new JSONObject();
        String result=null;

        try {
            // The scheme is followed by a single slash, so mHost has to supply the second one for
            // the URL to have a host. This call always posts to radio.action, whatever the API
            // number.
            URL url = new URL("http:/" + mHost + ":8989/api/"+mApi+"/radio.action");

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");

            outputStream=new DataOutputStream(urlConnection.getOutputStream());
            // JSONObject.putOpt skips the entry when the value is null, so a null songName or
            // stationUrl leaves that key out of the station object.
            stationJsonObject.putOpt("name",songName);
            stationJsonObject.putOpt("url",stationUrl);
            jsonObject.putOpt("action","play");
            jsonObject.put("station",stationJsonObject);


            // writeBytes sends only the low byte of each char. Station names and URLs therefore
            // arrive unchanged only if they stay within U+0000 to U+00FF, whereas querySong
            // encodes its body as UTF-8.
            outputStream.writeBytes(jsonObject.toString());
            outputStream.close();
            outputStream.flush();

            BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            try {
                String inputLine=null;
                inputLine=bufferedReader.readLine();
                if(inputLine!=null){
                    stringBuilder.append((inputLine));
                }

                result =stringBuilder.toString();
                if(result!=null){
                    Log.d("result",result);
                }
            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    public ArrayList<String> getTitleList(){
        ArrayList<String> tempListupdate= new ArrayList<>();
        try {
            FileInputStream fileInputStream=openFileInput("radiotitle.txt");
            DataInputStream dataInputStream= new DataInputStream(fileInputStream);
            int size=dataInputStream.readInt();
            for(int i=0;i<size;i++){
                tempListupdate.add(dataInputStream.readUTF());
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempListupdate;
    }

    /**
     * Reads any private file in the count-then-strings format. The caller picks the file.
     */
    public ArrayList<String> getImageList(String filename){
        ArrayList<String> tempListupdate= new ArrayList<>();
        try {
            FileInputStream fileInputStream=openFileInput(filename);
            DataInputStream dataInputStream= new DataInputStream(fileInputStream);
            int size=dataInputStream.readInt();
            for(int i=0;i<size;i++){
                tempListupdate.add(dataInputStream.readUTF());
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempListupdate;
    }

    /**
     * Clears the whole preference file that saveradioValues writes, so every stored radio field is
     * removed together.
     */
    public void clearRadioRecords(){
        getSharedPreferences("PREF_RADIO_PLAYER",MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Returns null when mApi is null, and then no request is sent. The endpoint and the action
     * both depend on the same API number: below 19 it is "query" on radio.action, from 19 up it is
     * "status" on player.action.
     */
    public  String querySong(){
        String result = null;
        ConnectionGarveza client = new ConnectionGarveza(this);
        HttpURLConnection connection = null;
        if(mApi!=null){
            if(Integer.valueOf(mApi.substring(1))<19){
                Log.d("QUERY OLD", "RUNNING");
                connection=client.startNormalConnection(mHost,mApi,"radio.action");
            }else{
                Log.d("QUERY NEW", "RUNNING");
                connection=client.startNormalConnection(mHost,mApi,"player.action");
            }

            try {
                JSONObject jsonObject = new JSONObject();
                // API versions below 19 use the old radio query
                if(Integer.valueOf(mApi.substring(1))<19){
                    jsonObject.putOpt("action","query");
                }else{
                    jsonObject.putOpt("action","status");
                }


                OutputStream outputStream = connection.getOutputStream();
                // The request body is written as UTF-8, and the reply is read back as UTF-8 as
                // well.
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                Log.i("garveza is ","online");
                String outputValue = jsonObject.toString();
                bufferedWriter.write(outputValue);
                bufferedWriter.flush();
                bufferedWriter.close();

                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
                StringBuilder stringBuilder = new StringBuilder();
                try{
                    String inputline=null;
                    inputline=bufferedReader.readLine();
                    if(inputline!=null){
                        stringBuilder.append(inputline);
                    }
                    result=stringBuilder.toString();
                }finally {
                    bufferedReader.close();
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(result!=null){
                Log.d("QUERY result",result);
            }else{
                Log.d("QUERY IS ","NULL");
            }
        }
        return result;
    }


    /**
     * The fourth argument is stored under the STATION_URL key, so anything reading that key gets
     * songImage.
     */
    public void saveradioValues(String radioname,String songName,String radioImage, String songImage){
        SharedPreferences preferences= getSharedPreferences("PREF_RADIO_PLAYER",MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor= preferences.edit();
        preferenceEditor.putString("RADIO_NAME",radioname);
        preferenceEditor.putString("SONG_NAME",songName);
        preferenceEditor.putString("STATION_IMAGE",radioImage);
        preferenceEditor.putString("STATION_URL",songImage);

        preferenceEditor.apply();
    }

    /**
     * Uses the ip and api given by the caller, not the static fields. Only the connect step has a
     * 3000 ms limit; no read timeout is set. It returns the first reply line, or null on failure.
     */
    public String getListCount(int listid,String ip, String api){
        HttpURLConnection urlConnection = null;
        String result=null;
        try {
            URL url = new URL("http:/"+ip+":8989/api/"+api+"/radio.action");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(3000);
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonObj = new JSONObject();
            jsonObj.putOpt("action","getplaylist");
            jsonObj.put("listid",listid);


            wr.writeBytes(jsonObj.toString());
            wr.close();
            wr.flush();

            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"UTF-8"));
            try {

                String inputline=null;
                inputline=bufferedReader.readLine();
                if(inputline!=null){
                    sb.append(inputline);
                }
                result=sb.toString();
            }finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }
        }catch (MalformedURLException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }

        if(result!=null){
            Log.d("LIST COUNT IN FULL",result);
        }
        return result;
    }

    /**
     * Stores the instance field playlistpos, which starts at 0 for each new instance.
     */
    public void saveListPosition(){
        SharedPreferences preferences= getSharedPreferences("PREF_LIST_POS",MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor= preferences.edit();
        preferenceEditor.putInt("LISTPOS",playlistpos);
        preferenceEditor.apply();
    }

    public void getGarvezaListCount(String ip,String api){
        // the list count is fixed rather than queried from the device
        int dynamicSize=6;
        saveDynamicsize(dynamicSize);
    }

    /**
     * Writes the count first and then each title, and replaces any earlier file. A title longer
     * than 65535 encoded bytes makes writeUTF throw. That leaves the file holding only the entries
     * before it, while the stored count still covers the full list.
     */
    public void saveDynamicTitleList(){
        try {
            FileOutputStream fileInputStream=openFileOutput("DynamicTitleList.txt",MODE_PRIVATE);;
            DataOutputStream dataOutputStream= new DataOutputStream(fileInputStream);
            dataOutputStream.writeInt(dynamicTitlelist.size());
            Log.d("DYNAMIC TITLE SIZE",""+dynamicTitlelist.size());
            for(String s:dynamicTitlelist){
                dataOutputStream.writeUTF(s);
            }
            dataOutputStream.flush();
            dataOutputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored under the SIZE key in its own preference file.
     */
    public void saveDynamicsize(int size){
        SharedPreferences preferences= getSharedPreferences("PREF_SAVE_DYNAMIC_SIZE",MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor= preferences.edit();
        preferenceEditor.putInt("SIZE", size);
        Log.d("DYNAMIC SIZE SAVED",""+size);
        preferenceEditor.apply();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // The flags are checked in a fixed order, and toUpnp wins over the tidal and qobuz
            // flags. Only toUpnp is cleared here. camefromtidal and camefromqobuz stay set, so
            // they keep choosing the target on later back presses.
            case KeyEvent.KEYCODE_BACK:

                if(toUpnp){
                    toUpnp=false;
                    Log.e("BACK TO","UPNP");
                    Intent upntIntent=new Intent(FullscreenPlayer.this, UpnpPlaylistContent.class);
                    upntIntent.putExtra("back","full");
                    startActivity(upntIntent);
                    this.finish();
                }else if(camefromtidal){
                    Log.e("BACK TO","TIDAL");
                    Intent intent= new Intent(FullscreenPlayer.this, TidalPlaylistContent.class);
                    startActivity(intent);
                    this.finish();
                }else if(camefromqobuz){
                    Log.e("BACK TO","QOBUZ");
                    Intent intent= new Intent(FullscreenPlayer.this, QobuzPlayListContent.class);
                    startActivity(intent);
                    this.finish();
                }
                else{
                    // With no other origin flag set, the static listpos is handed to
                    // savePositionfeomAz before the radio page is opened.
                    Log.e("BACK TO","RADIO");
                    Log.d("BACK TO",""+listpos);
                    savePositionfeomAz(listpos);
                    Intent intent= new Intent(FullscreenPlayer.this, RadioMainPage.class);
                    startActivity(intent);
                    this.finish();
                }


        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Returns true when either cleaned name contains the other, ignoring case. For example, a
     * queryRadioName of "Station 1" becomes "Station ", and a name of "Station" then matches. A
     * null name always gives false. A name made only of commas, dots and digits cleans to an empty
     * string, which is contained in every string, so it always matches.
     */
    public boolean nowPlayingImagetest(String name){
        String method=null;
        String param=null;
        Log.d("ConditionCheck","running");
        // names are compared without commas, dots and digits
        if(queryRadioName != null){
            method=queryRadioName.replaceAll(",","");
            method=method.replaceAll("\\.","");
            method=method.replaceAll("\\d","");
        }else{
            // With no queried name, the raw name is compared with its own cleaned form. Because
            // the two sides do not get the same cleaning here, a name such as "a1b" cleans to
            // "ab", and neither string contains the other.
            method=name;
        }

        boolean condition=false;
        if(name!=null) {
            Log.d("METHOD STRING",method);
            param = name.replaceAll(",","");
            param=param.replaceAll("\\.","");

            param=param.replaceAll("\\d","");
            Log.d("COMP METHORD PARAM",param);
        }

        if(name!=null&&
                (method.toLowerCase().contains(param.toLowerCase())
                ||param.toLowerCase().contains(method.toLowerCase()))){

            condition=true;
        }

        return condition;
    }



    /**
     * Any active network counts, not only Wi-Fi, even though the log tag says WIFI. It returns
     * false only when there is no active network at all.
     */
    public boolean isConnected(Context context){
        ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
        if(connectivityManager.getActiveNetworkInfo()==null){
            Log.d("WIFI","NOT CONNECTED");
            return false;
        }else{
            Log.d("WIFI","CONNECTED");
            return true;
        }
    }

}
