/*
 * Runs the radio list screen and keeps it in step with a device on the local network and a remote
 * firmware server. onCreate loads the device address, API version, model and firmware from shared
 * preferences, finds the DrawerParent fragment, and starts an update check; fragment callbacks
 * then flow back through this activity into that fragment. Deleting a list slot shifts later slots
 * down by queuing GetList and SaveList tasks against the device's radio.action endpoint, then
 * removes the last slot after a delay. An accepted update sends the download URL to
 * otaupgrade.action and polls status each second. The fields listGot, mHost, mApi and
 * updatesuccessfully carry state between the main thread and these background tasks.
 */
package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.MainActivity;
import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.ConnectionGarveza;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;
import garveza.lintech.de.garveza.settings.Settings;
import garveza.lintech.de.garveza.settings.userguide.UserGuide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where several numbered pages declare the same callback signature, the single method below serves
 * all of them; the callbacks read fragmentParent, which getIDs sets during onCreate, so pages must
 * not report back before then.
 */
public class RadioMainPage extends AppCompatActivity implements TabFragment1.OnPlayListener ,
        DrawerParent.OnpagechangeListener,
        CustomDrawerPage2.OnPlayListener2,
        CustomDrawerPage3.OnPlayListener3,
        CustomDrawerPage4.OnPlayListener4,
        CustomDrawerPage5.OnPlayListener5,
        CustomDrawerPage2.OnNameChangeListner2,
        CustomDrawerPage3.OnNameChangeListner3,
        CustomDrawerPage4.OnNameChangeListner4,
        CustomDrawerPage5.OnNameChangeListner5,
        CustomDrawerPage2.OnNameUpdateListener2,
        CustomDrawerPage3.OnNameUpdateListener3,
        CustomDrawerPage4.OnNameUpdateListener4,
        CustomDrawerPage5.OnNameUpdateListener5,
        CustomDrawerPage2.ColorTheTablistener,
        CustomDrawerPage3.ColorTheTablistener,
        CustomDrawerPage4.ColorTheTablistener,
        CustomDrawerPage5.ColorTheTablistener{
    /**
     * Device address from the IP key of PREF_DEV_INFO; every ConnectionGarveza request pairs it
     * with mApi, and it stays null if no address was stored.
     */
    String mHost = null;
  TabFragment1 fragment1;
  WindowManager windowManager;
  OrientationSettings orientation;
  private ViewPager pager =null;
  int pagerposition = 0;
  /**
   * Last playlist JSON text fetched by GetList; only a non-null reply other than "{}" replaces it,
   * so an empty or failed fetch leaves the previous list here for the next SaveList to send.
   */
  String listGot = null;
  static  int listIdPassed;
  /**
   * Starts at 0; createDialog caps it at 4 and uses it to choose how many later slots shift down
   * on a delete, so with 0 only the page removal happens, plus the device removal when slot 4 is
   * deleted.
   */
  int sendSize = 0;
  /**
   * Static, so every instance shares it; loaded from PREF_DYNAMIC_API with "v16" when nothing is
   * stored.
   */
  static String mApi;
  DrawerParent fragmentParent;
  ArrayList<String> dynamicTitlelist = new ArrayList<>();
  CustomDrawerPage2 list2;
  CustomDrawerPage4 list4;
  TabLayout tabLayout;
  DynamicAdapter adapter;
  String description = null;
  TextView deviceconntected;
  /**
   * Written by GetList from its worker thread with the slot number it fetched.
   */
  int descriotionID = 0;
  /**
   * Read in onCreate from PREF_FIRSTTIME with true as default; the continue button in
   * upnpInfoDialog writes false there.
   */
  boolean firsttimecheck = false;
  /**
   * Device firmware version, "" when unset; UpdateCheck sends it as swver and later compares it
   * with the server's destversion.
   */
  String firmware = null;
  EditText editListName;
  EditText editText;
  List<ImageView> imagelist;
  String mModel = null;
    /**
     * These three come from the update server reply in UpdateCheck.onPostExecute; Update() later
     * sends the link and size to the device, so Update only has real values after a check has
     * parsed a reply.
     */
    String newVersion = null;
    String newVersionSize = null;
    String newVersionLink = null;
    ArrayList<String> stringlist;
    String mHardware = null;
    /**
     * Last status string seen by UpdateStatus.onPostExecute.
     */
    String Statuscode = null;
    /**
     * Static flag that ends status polling: UpdateStatus sets it on status 6, the polling runnable
     * stops reposting once it is true, and onResume resets it to false.
     */
    static boolean updatesuccessfully;
    /**
     * Last value parsed from downprogress; it is kept when a new value fails to parse.
     */
    int updateProgress = 0;
    /**
     * progressBar, progressHandler and progressRunnable are created together in
     * Update.onPostExecute; until then they are null, which is why onDestroy checks
     * progressHandler first.
     */
    ProgressDialog  progressBar;
    Handler progressHandler;
    Runnable  progressRunnable;
    /**
     * The continue button in upnpInfoDialog dismisses this field, so it must hold the dialog that
     * upnpInfoDialog returned before that button is pressed.
     */
    Dialog upnpdialog= null;
    String devicename = null;
Handler updatenamehandler;
Runnable updatenameRunnable;
    /**
     * Kept so onStop can cancel the firmware check started in onCreate.
     */
    private AsyncTask myUpdateTask;
    private DynamicAdapter adapter2;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_main_page);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        orientation = new OrientationSettings(this,windowManager);
        orientation.setOrientation();
        firsttimecheck = getSharedPreferences("PREF_FIRSTTIME",Context.MODE_PRIVATE).
                getBoolean("firsttime",true);
        getSharedPreferences("PREF_UPNP_INFO",Context.MODE_PRIVATE).getString("UPNPINFO",null);
        deviceconntected  =(TextView)findViewById(R.id.deviceconntected);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Opening NoWifiActivity does not stop this method; the rest of onCreate still runs and
        // the update check still starts.
        if (!wifiManager.isWifiEnabled()){
            startActivity(new Intent(RadioMainPage.this,NoWifiActivity.class));
        }
        stringlist = new ArrayList<>();
        imagelist = new ArrayList<>();
        Toolbar toolbar = findViewById(R.id.toolbarradiomain);
        setSupportActionBar(toolbar);
        // Must run before any fragment callback arrives, since those read fragmentParent.
        getIDs();
        SharedPreferences preferences = getSharedPreferences("PREF_DEV_INFO",MODE_PRIVATE);
        mHost = preferences.getString("IP",null);
        devicename = preferences.getString("DEVICENAME",null);
        // Hardware and firmware default to "" while mModel defaults to null, so a missing model
        // reaches the update URL as the text "null" through string concatenation.
        mHardware = preferences.getString("HARDWARE","");
        if (devicename!=null){
            deviceconntected.setText(devicename);
        }
        mApi = getSharedPreferences("PREF_DYNAMIC_API",MODE_PRIVATE).getString("API","v16");
        mModel = getSharedPreferences("PREF_DYNAMIC_MODEL",MODE_PRIVATE).getString("MODEL",null);
        firmware = preferences.getString("FIRMWARE", "");
        // Started last so the URL sees every value loaded above; the returned task is kept for
        // cancellation in onStop.
        myUpdateTask = new UpdateCheck().execute();
    }
    /**
     * Re-reads the device name each time the screen returns, so a name stored elsewhere shows
     * here; it also clears updatesuccessfully so polling started by a later update is not stopped
     * at its first tick.
     */
    @Override
    protected void onResume() {
        super.onResume();
        orientation.setOrientation();
        updatesuccessfully = false;
        SharedPreferences preferences = getSharedPreferences("PREF_DEV_INFO",MODE_PRIVATE);
        devicename = preferences.getString("DEVICENAME",null);
        if (devicename!=null){
            deviceconntected.setText(devicename);
        }
    }
    /**
     * Cancels the update check with interruption allowed; once the check has completed, cancel has
     * no effect and its dialog may already be showing. Any exception from cancel is only logged.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            myUpdateTask.cancel(true);
            Log.e("Update task", "cancelled");
        }catch (Exception e){
            Log.e("Update task", "cancel error");
        }

    }

    /**
     * Removes the pending polling runnable, then clears the saved pager position and the page
     * notify preferences so neither survives into the next creation of this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ONDESTROY RADIOMAIN","CALLED");
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
        getSharedPreferences("PREF_PAGER_POS",MODE_PRIVATE).edit().clear().apply();
        clearPageNotify();
    }
    /**
     * Looks up the DrawerParent declared in the layout under drawerparent; the result is null if
     * that fragment is not attached.
     */
    private void getIDs(){
        fragmentParent = (DrawerParent)getSupportFragmentManager().
                findFragmentById(R.id.drawerparent);
    }
       /**
        * Builds a non-cancellable first-run dialog: OK dismisses it and opens UserGuide, while
        * later dismisses it and shows the second dialog from createFirstTimePathDialog. The caller
        * must show the returned dialog.
        */
       public Dialog createFirstTimeOpenDialog(){
           AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
           LayoutInflater inflater = getLayoutInflater();
           View dialogLayout = inflater.inflate(R.layout.firsttimedialog_layout,null);
           builder.setView(dialogLayout);
           builder.setCancelable(false);
           builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialogInterface, int i) {
                   dialogInterface.dismiss();
                   Intent intent = new Intent(RadioMainPage.this,UserGuide.class);
                   startActivity(intent);
               }
           }).setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialogInterface, int i) {
                   dialogInterface.dismiss();
                   createFirstTimePathDialog().show();
               }
           });
           return builder.create();
       }
       /**
        * Second first-run dialog; its only button dismisses it.
        */
       public Dialog createFirstTimePathDialog(){
           AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
           LayoutInflater inflater = getLayoutInflater();
           View dialogLayout = inflater.inflate(R.layout.firsttime_seconddialog_layout,null);
           builder.setView(dialogLayout);
           builder.setCancelable(false);
           builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialogInterface, int i) {
                   dialogInterface.dismiss();
               }
           });
           return builder.create();
       }
   /**
    * Builds a non-cancellable action list from R.array.exit_action. Row 0 opens MainActivity and
    * leaves this activity in the back stack; row 1 sends a home-screen intent and then finishes
    * this activity; any other row does nothing. The dialog is created before the item listener is
    * attached so the listener can dismiss it.
    */
   public Dialog createExitDialog(){
    final String[] items = getResources().getStringArray(R.array.exit_action);
    AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
    builder.setTitle(getResources().getString(R.string.select_an_action));
    LayoutInflater inflater  = getLayoutInflater();
      View dialogview = inflater.inflate(R.layout.customname_dialog_list,null);
      builder.setView(dialogview);
      builder.setCancelable(false);
      builder.setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
              dialogInterface.dismiss();
          }
      });
      ListView listView = (ListView)dialogview.findViewById(R.id.dialognamelist);
      ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,items);
      listView.setAdapter(adapter);
    final AlertDialog dialog = builder.create();
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
              if (i==0){
                  dialog.dismiss();
                  Intent intent = new Intent(RadioMainPage.this, MainActivity.class);
                  startActivity(intent);
              }
              if (i==1){
                  dialog.dismiss();
                  Intent intent = new Intent(Intent.ACTION_MAIN);
                  intent.addCategory(Intent.CATEGORY_HOME);
                  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(intent);
                  finish();
              }
          }
      });
    return dialog;
   }
   public void toolbar2Click(View view){
       int id= view.getId();
   }
   /**
    * Confirms deletion of the list in slot position, 1 to 4, and keeps the slots contiguous: each
    * later slot n+1 is copied into slot n by a GetList followed by a SaveList, and the last slot,
    * now a duplicate, is removed from the device two seconds later. Example: deleting slot 2 with
    * sendSize 4 copies 3 into 2 and 4 into 3, then removes 4.
    */
   public Dialog createDialog(final int position){
       AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
       builder.setTitle(R.string.DeleteList);
       builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialogInterface, int i) {
               // Values above 4 are handled like 4, the largest case the branches below cover.
               if (sendSize>4){
                   sendSize = 4;
               }
               if (position==1){
                   if (sendSize==4){
                       // SaveList sends whatever listGot holds when its background work runs.
                       // listGot is assigned in GetList.doInBackground, before the next queued task runs.
                       GetList getList = new GetList();
                       getList.execute(String.valueOf(2));
                       SaveList saveList = new SaveList();
                       saveList.execute(String.valueOf(1));

                       GetList getList1 = new GetList();
                       getList1.execute(String.valueOf(3));
                       SaveList saveList1 = new SaveList();
                       saveList1.execute(String.valueOf(2));

                       GetList getList2 = new GetList();
                       getList2.execute(String.valueOf(4));
                       SaveList saveList2 = new SaveList();
                       saveList2.execute(String.valueOf(3));

                       // Slot 4 now duplicates slot 3; the delayed removal is queued behind the
                       // copies above.
                       removeHandler(4);
                   }
                   if (sendSize==3){
                       GetList getList = new GetList();
                       getList.execute(String.valueOf(2));
                       SaveList saveList = new SaveList();
                       saveList.execute(String.valueOf(1));

                       GetList getList1 = new GetList();
                       getList1.execute(String.valueOf(3));
                       SaveList saveList1 = new SaveList();
                       saveList1.execute(String.valueOf(2));
                       removeHandler(3);
                   }
                   if (sendSize==2){
                       GetList getList = new GetList();
                       getList.execute(String.valueOf(2));
                       SaveList saveList = new SaveList();
                       saveList.execute(String.valueOf(1));

                       removeHandler(2);
                   }
                   // With one list there is nothing to shift, so only device slot 1 is removed.
                   if (sendSize==1){
                       removeHandler(1);
                   }
                   // The pager page goes at once, without waiting for the device requests queued
                   // above.
                   fragmentParent.removePage();
                   Toast.makeText(RadioMainPage.this, R.string.ListDeleted, Toast.LENGTH_SHORT).show();
               }
               if (position==2){
                   if (sendSize==4){
                       GetList getList = new GetList();
                       getList.execute(String.valueOf(3));
                       SaveList saveList = new SaveList();
                       saveList.execute(String.valueOf(2));

                       GetList getList1 = new GetList();
                       getList1.execute(String.valueOf(4));
                       SaveList saveList1 = new SaveList();
                       saveList1.execute(String.valueOf(3));
                       removeHandler(4);
                   }
                   if (sendSize==3){
                       GetList getList = new GetList();
                       getList.execute(String.valueOf(3));
                       SaveList saveList = new SaveList();
                       saveList.execute(String.valueOf(2));
                       removeHandler(3);
                   }
                   if (sendSize==2){
                       removeHandler(2);
                   }
                   fragmentParent.removePage();
                   Toast.makeText(RadioMainPage.this, R.string.ListDeleted, Toast.LENGTH_SHORT).show();
               }
               if (position==3){
                  if (sendSize==4){
                      GetList getList1 = new GetList();
                      getList1.execute(String.valueOf(4));
                      SaveList saveList1 = new SaveList();
                      saveList1.execute(String.valueOf(3));
                      removeHandler(4);
                  }
                  if (sendSize==3){
                      removeHandler(3);
                  }
                   fragmentParent.removePage();
                   Toast.makeText(RadioMainPage.this, R.string.ListDeleted, Toast.LENGTH_SHORT).show();
               }
               // The last slot has no successors, so it is removed without any copy, whatever
               // sendSize is.
               if (position==4){
                   removeHandler(4);
                   fragmentParent.removePage();
                   Toast.makeText(RadioMainPage.this, R.string.ListDeleted, Toast.LENGTH_SHORT).show();
               }
           }
       }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialogInterface, int i) {
               dialogInterface.dismiss();
           }
       });
       return  builder.create();
   }
   /**
    * Posts a one-shot runnable on a Handler bound to the calling thread's Looper, which starts
    * RemoveList for position after 2000 ms. Because AsyncTask.execute runs tasks one at a time in
    * submission order, the removal runs after every GetList and SaveList queued before the delay
    * ends.
    */
   public void removeHandler(final  int position){
       Log.e("RemoveHandler","Called with "+position);
       final Handler handler = new Handler();
       handler.postDelayed(new Runnable() {
           @Override
           public void run() {
               RemoveList removeList = new RemoveList();
               removeList.execute(String.valueOf(position));
              handler.removeCallbacks(this);
           }
       },2000);
   }
    /**
     * Fetches one slot's playlist on a worker thread and stores it in listGot for the SaveList
     * queued after it; the returned text is not used by createDialog.
     */
    class GetList extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... strings) {
            // The slot number arrives as a decimal string; non-numeric text throws
            // NumberFormatException inside the task.
            int listID = Integer.parseInt(strings[0]);
            descriotionID = listID;
            String result = getList(listID);
            if (result!=null && !result.equals("{}")){
                listGot = result;
            }
            return result;
        }
    }
    /**
     * Writes listGot into the slot named by its argument; it takes no list parameter, so what it
     * saves depends on the GetList queued before it.
     */
    class SaveList extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... strings) {
            int i = Integer.parseInt(strings[0]);
           return savePlayList(i);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
    /**
     * Asks the device to delete the slot given as a decimal string; the reply is only logged.
     */
    class RemoveList extends AsyncTask<String,String,String>{
        @Override
        protected String doInBackground(String... strings) {
            int id = Integer.parseInt(strings[0]);
            Log.e("REMOVE ID",""+id);
            return removeList(id);
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
    /**
     * Stores the new title for position and re-selects that page through refreshDrawer.
     */
    @Override
    public void nameChangeListener(int position, String Name) {
        refreshDrawer(position,Name);
    }

    /**
     * Updates only the stored title for listPosition and, unlike nameChangeListener, leaves the
     * pager where it is.
     */
    @Override
    public void onNameUpdateListener(String NameUpdated,int listPosition) {
          fragmentParent.adapter.addNameInTitleList(listPosition,NameUpdated);
    }

    /**
     * Recolors the tab indicator only when position is the page now shown: "do" gives #FF4081 and
     * any other Condition gives white. Condition must not be null.
     */
    @Override
    public void setTabcolor(int position, String Condition) {
       if (fragmentParent.viewPager.getCurrentItem()==position){
         if (Condition.equals("do")){
           fragmentParent.pagerTabStrip.setTabIndicatorColor(Color.parseColor("#FF4081"));
         }
         else{
           fragmentParent.pagerTabStrip.setTabIndicatorColor(Color.parseColor("#FFFFFF"));
         }
       }
    }

    /**
     * Posts a JSON body with action getplaylist and listid to the device's radio.action endpoint
     * and returns the first line of the reply, an empty string when the reply has no lines, or
     * null on any IO or JSON error.
     */
    public String getList(int listID) {
        HttpURLConnection connection = new ConnectionGarveza(this).
                startNormalConnection(mHost,mApi,"radio.action");
        String line = null;
        try{
            // writeBytes sends the low byte of each char, which is exact for this body since it
            // holds only ASCII keys, a fixed action and a number.
            DataOutputStream out =new DataOutputStream(connection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action","getplaylist");
            jsonObject.put("listid",listID);
            out.writeBytes(jsonObject.toString());
            out.close();
            out.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            try {
                // Only one readLine call is made, so a reply spread over several lines is cut to
                // its first line.
                String get = reader.readLine();
                if (get!=null){
                    stringBuilder.append(get);
                }
                line = stringBuilder.toString();
            }
            finally {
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
            connection.disconnect();
        }
        return line;
    }
    /**
     * Posts a saveplaylist request for listID with listGot parsed as a JSON object under playlist.
     * When listGot is null or "{}", putting a null value leaves playlist out of the request. Text
     * in listGot that is not valid JSON throws JSONException before any body is written, and the
     * method returns null.
     */
    public String savePlayList(int listID) {
        HttpURLConnection connection = new ConnectionGarveza(this)
                .startNormalConnection(mHost,mApi,"radio.action");
        String line = null;
        try {
            JSONObject listjson = null;
            if (listGot != null && !listGot.equals("{}")){
                listjson = new JSONObject(listGot);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action","saveplaylist");
            jsonObject.put("listid",listID);
            jsonObject.put("playlist",listjson);
            BufferedWriter outputStreamWriter = new BufferedWriter
                                                        (new OutputStreamWriter(connection.getOutputStream(),"UTF-8")) ;
            outputStreamWriter.write(jsonObject.toString());
            outputStreamWriter.flush();
            outputStreamWriter.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            try {
                String get = reader.readLine();
                if (get!=null){
                    stringBuilder.append(get);
                }
                line = stringBuilder.toString();
            }
            finally {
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
            connection.disconnect();
        }
        return line;
    }
    /**
     * Forwards the now-playing details straight to the drawer fragment; nothing is kept here.
     */
    @Override
    public void onradioPlayed(String image, String radioname, String mode, String songname, int listId) {
        fragmentParent.setradiovalues(image,radioname,mode,songname,listId);
    }
     /**
      * Records the page a fragment reports in PREF_PAGER_POS; onDestroy clears that preference, so
      * the value lasts only as long as this activity.
      */
     @Override
    public void provideposition(int position) {
        Log.d("latest position",""+position);
         if (position!=4){
             fragmentParent.adapter.getCount();
         }
         saveViewpagerPos(position);
     }
    public void saveViewpagerPos(int position){
         int pagerpos = position;
        SharedPreferences preferences = getSharedPreferences("PREF_PAGER_POS",MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("PAGER_POS",pagerpos);
        editor.apply();
    }
    /**
     * Posts a JSON body with action rmplaylist and listid to radio.action and returns the first
     * reply line, which is also logged, or null on any IO or JSON error.
     */
    public String removeList(int listID){
        HttpURLConnection connection =  new ConnectionGarveza(this)
                .startNormalConnection(mHost,mApi,"radio.action");
        if (mHost != null){
            String api = mApi;
        }
        String line = null;
        try{
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action","rmplaylist");
            jsonObject.put("listid",listID);
            out.writeBytes(jsonObject.toString());
            out.close();
            out.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            try {
                String get = reader.readLine();
                if (get!=null){
                    stringBuilder.append(get);
                }
                line = stringBuilder.toString();
                if (line!=null){
                    Log.e("REMOVE LIST AUTO ",line);
                }
            }
            finally {
                reader.close();
                connection.disconnect();
            }
        }catch (MalformedURLException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        if (line!=null){
            Log.e("RREMOVE LIST",line);
        }
        return line;
    }
    /**
     * Stores name in the title list, then selects position-1 before position so the final
     * selection is a real page change even when position was already showing.
     */
    public void refreshDrawer(int position,String name){
        Log.e("REFERSH DRWER","CALLED");
        fragmentParent.adapter.addNameInTitleList(position,name);
        fragmentParent.viewPager.setCurrentItem(position-1);
        fragmentParent.viewPager.setCurrentItem(position);
    }
    /**
     * Removes every key in PREF_PAGE_NOTIFY; apply writes the change asynchronously.
     */
    public void clearPageNotify(){
        SharedPreferences.Editor editor = getSharedPreferences("PREF_PAGE_NOTIFY",MODE_PRIVATE).edit();
        editor.clear().apply();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radiomainpage_menu,menu);
        return true;
    }
    /**
     * Only the settings item opens a screen here; every item, that one included, is also passed to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menusettings){
            Intent intent = new Intent(RadioMainPage.this,Settings.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two-step, non-cancellable hint dialog on one layout: the first continue press swaps in the
     * second text and image and shows back; back restores the first step; continue on the second
     * step dismisses upnpdialog. Every continue press stores firsttime false and "shown" in
     * PREF_UPNP_INFO, so the hint counts as seen after the first press.
     */
    public Dialog upnpInfoDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        builder.setTitle(getResources().getString(R.string.upnpdailogtitle));
        builder.setCancelable(false);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialoglayout = layoutInflater.inflate(R.layout.multiinfodialog,null);
        builder.setView(dialoglayout);
        final TextView textView = (TextView)dialoglayout.findViewById(R.id.multiinfotext1);
        textView.setText(getResources().getString(R.string.upnpdialogtext1));
        final ImageView img = (ImageView)dialoglayout.findViewById(R.id.multiinfoimg);
        img.setImageResource(R.drawable.swipelefthanden);
        final Button back = (Button)dialoglayout.findViewById(R.id.multiinfobackbtn);
        back.setVisibility(View.GONE);
        final Button continuebtn = (Button)dialoglayout.findViewById(R.id.multiinfocontinuebtn);
        continuebtn.setText(getResources().getString(R.string.continuebtn));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setText(getResources().getString(R.string.upnpdialogtext1));
                back.setVisibility(View.GONE);
                continuebtn.setText(getResources().getString(R.string.continuebtn));
                img.setImageResource(R.drawable.swipelefthanden);
            }
        });

        continuebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor =getSharedPreferences("PREF_FIRSTTIME",MODE_PRIVATE).edit();
                editor.putBoolean("firsttime",false);
                editor.apply();
                // A visible back button is how the listener knows the second step is showing.
                if (back.getVisibility()==View.VISIBLE){
                    upnpdialog.dismiss();
                    saveUpnpdialoghistory("shown");
                }
                else {
                    textView.setText(getResources().getString(R.string.upnpdialogtext2));
                    img.setImageResource(R.drawable.serverlist4);
                    back.setVisibility(View.VISIBLE);
                    back.setText(getResources().getString(R.string.backbtn));
                    continuebtn.setText(getResources().getString(R.string.gotit));
                }
                saveUpnpdialoghistory("shown");
            }
        });

        return builder.create();
    }
    /**
     * Stores message under UPNPINFO in PREF_UPNP_INFO, the key onCreate reads.
     */
    public void saveUpnpdialoghistory(String message){
        SharedPreferences.Editor editor = RadioMainPage.this.getSharedPreferences("PREF_UPNP_INFO",Context.MODE_PRIVATE).edit();
        editor.putString("UPNPINFO",message);
        editor.apply();
    }

    /**
     * Queries the firmware server off the main thread, then decides on the main thread whether to
     * offer the update.
     */
    class UpdateCheck extends AsyncTask<String,String,String>{
    ProgressDialog progressDialog;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... strings) {
        return UpdateCheck();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
        if (s!=null){
            Log.d("UPDATE",s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                newVersion = jsonObject.getString("destversion");
                newVersionLink = jsonObject.getString("downloadurl");
                newVersionSize = jsonObject.getString("filesize");
               if (firmware!=null&& newVersion!=null) {
                   if (!firmware.equals(newVersion)){
                       try{

                           if (!isFinishing()) {
                               String ver = getSharedPreferences("RADIOMAIN_PREF",
                                       Context.MODE_PRIVATE).getString("fwversion", "");
                               if (ver != null && !ver.equals("")) {
                                   if (!ver.equals(newVersion)) {
                                       createUpdateDialog(newVersion).show();
                                   }
                               } else {
                                   createUpdateDialog(newVersion).show();
                               }
                           }
                       }catch (Exception e){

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
     * Offers three choices: Update starts the Update task, later only dismisses, and the neutral
     * button suppresses offers of exactly this version.
     */
    public Dialog createUpdateDialog(final String newversion){
   AlertDialog.Builder builder =  new AlertDialog.Builder(this,R.style.ProgressDialog3);
   builder.setMessage(getResources().getString(R.string.update_available)+" "+newVersion+" "+
   getResources().getString(R.string.found));
   builder.setCancelable(false);
   builder.setPositiveButton(getResources().getString(R.string.Update), new DialogInterface.OnClickListener() {
       @Override
       public void onClick(DialogInterface dialogInterface, int i) {
           dialogInterface.dismiss();
           Update updatehandle = new Update();
           updatehandle.execute();
       }
   }).setNegativeButton(getResources().getString(R.string.Later), new DialogInterface.OnClickListener() {
       @Override
       public void onClick(DialogInterface dialogInterface, int i) {
           dialogInterface.dismiss();
       }
   }).setNeutralButton(getResources().getString(R.string.notshowupdate), new DialogInterface.OnClickListener() {
       @Override
       public void onClick(DialogInterface dialogInterface, int i) {
           // fwversion is the value UpdateCheck.onPostExecute compares against destversion before
           // showing this dialog.
           SharedPreferences.Editor editor = getSharedPreferences("RADIOMAIN_PREF",MODE_PRIVATE).edit();
           editor.putBoolean("showupdate",false);
           editor.putString("fwversion",newversion);
           editor.apply();
       }
   });
    return builder.create();
    }
    /**
     * Builds a GET URL from mModel, firmware and mHardware, replacing only spaces with %20, and
     * returns the whole body joined without line breaks on HTTP 200, or null if opening or reading
     * fails. Example: model A B, firmware 1.0, hardware 2 yields model=A%20B&swver=1.0&hwver=2.
     */
    public String UpdateCheck() {
        String upadeParameter = "https://dl.firmware.example/api/v10/upgrate.php?model="+mModel+"&swver="
                +firmware+"&hwver="+mHardware;
        upadeParameter = upadeParameter.replaceAll(" ","%20");
        HttpURLConnection urlConnection = null;
        int status = 0;
        String line = null;
        try {
            URL url = new URL(upadeParameter);
            Log.w("Normal Update url ", url.toString());
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            status = urlConnection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream in =urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();
                while (true) {
                    String readLine = reader.readLine();
                    if (readLine != null) {
                        builder.append(readLine);
                    } else {
                        line = builder.toString();

                        break;
                    }
                }
            }else {
                // This text is not JSON, so UpdateCheck.onPostExecute drops it in its
                // JSONException handler and offers no update.
                return "unsucessfull";
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return line;
    }
    /**
     * Shows a spinner while asking the device to fetch the firmware; on a success returncode it
     * shows a horizontal progress dialog and starts polling the device status every 1000 ms.
     */
    class Update extends AsyncTask<String,String,String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(RadioMainPage.this,R.style.ProgressDialog);
            progressDialog.setMessage(getResources().getString(R.string.checking_update));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return Update();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s!=null){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A reply without returncode throws JSONException and is only logged; any
                    // returncode other than success shows no progress dialog and starts no
                    // polling.
                    String returncode = jsonObject.getString("returncode");
                    if (returncode!=null){
                        Log.d("UPDATE RETURNCODE",returncode);
                    }
                    if (returncode!=null&& returncode.equals("success")){
                        progressBar = new ProgressDialog(RadioMainPage.this);
                        progressBar.setMessage(getResources().getString(R.string.downloading_update));
                        // Style 1 is ProgressDialog.STYLE_HORIZONTAL, and a null number format
                        // hides the count text so only the bar and its percentage remain.
                        progressBar.setProgressStyle(1);
                        progressBar.setIndeterminate(false);
                        progressBar.setProgressNumberFormat(null);
                        progressBar.setCancelable(false);

                        progressBar.show();
                        progressHandler = new Handler();
                        // Each tick starts a new UpdateStatus and reposts itself one second later
                        // until updatesuccessfully is true; ticks do not wait for the previous
                        // query to finish.
                        progressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                 if (!updatesuccessfully){
                                     UpdateStatus updateStatus = new UpdateStatus();
                                     updateStatus.execute();
                                     progressHandler.postDelayed(this,1000);
                                 }else {
                                     progressHandler.removeCallbacks(progressRunnable);
                                 }
                            }
                        };
                        progressHandler.postDelayed(progressRunnable,1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Posts action seturl with otaaddress set to newVersionLink and filesize set to newVersionSize
     * to the device's otaupgrade.action endpoint, and returns the whole reply as one string, or
     * null on IO or JSON error. A null newVersionLink leaves otaaddress out of the body.
     */
    public String Update(){
        HttpURLConnection connection = new ConnectionGarveza(this)
                .startNormalConnection(mHost,mApi,"otaupgrade.action");
        String line = null;
        try {
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action","seturl");
            jsonObject.put("otaaddress",newVersionLink);
            jsonObject.put("filesize",newVersionSize);
            outputStream.writeBytes(jsonObject.toString());
            outputStream.flush();
            outputStream.close();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            try {
               while (true){
                   String s = bufferedReader.readLine();
                   if (s!=null){
                       stringBuilder.append(s);
                   }
                   else {
                       line = stringBuilder.toString();
                       break;
                   }
               }
            }
            finally {
             bufferedReader.close();
             connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return line;
    }
    /**
     * One status query: the request runs in the background and the reply drives the progress
     * dialog on the main thread.
     */
    class UpdateStatus extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return UpdateStatus();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Status 1 reports progress. -1 and 5 end with an error toast. 2, 3 and 4 only show a
            // toast. 6 stops polling and shows the finished dialog. -1, 5 and 6 also dismiss progressBar.
            if (s!=null){
                Log.w("Progress response", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("status");
                    Statuscode = status;
                    if (status.equals("1")){
                        // An unparsable downprogress keeps the previous updateProgress, which is
                        // then set again; the bar's maximum stays at the ProgressDialog default of
                        // 100, so downprogress 42 fills 42 of 100.
                        String  downProgress = jsonObject.getString("downprogress");
                        if (downProgress!=null && !downProgress.equals("")){
                            Log.d("PROGRESS",downProgress);
                            try{
                                updateProgress = Integer.parseInt(downProgress);
                            }catch (NumberFormatException e){
                                Log.d("NUMBERFORMAT EX",""+e);
                            }
                            progressBar.setProgress(updateProgress);
                        }
                    }
                    if (status.equals("-1")){
                        progressBar.dismiss();
                        progressHandler.removeCallbacks(progressRunnable);
                        Toast.makeText(RadioMainPage.this, getResources().getString(R.string.updatenotrunning), Toast.LENGTH_LONG).show();
                    }
                    if (status.equals("2")){
                        Toast.makeText(RadioMainPage.this, getResources().getString(R.string.downloadfinished), Toast.LENGTH_LONG).show();
                    }
                    if (status.equals("3")){
                        Toast.makeText(RadioMainPage.this, getResources().getString(R.string.updating), Toast.LENGTH_LONG).show();
                    }
                    if (status.equals("4")){
                        Toast.makeText(RadioMainPage.this, getResources().getString(R.string.checksumverification), Toast.LENGTH_LONG).show();
                    }
                    if (status.equals("5")){
                        progressBar.dismiss();
                        progressHandler.removeCallbacks(progressRunnable);
                        Toast.makeText(RadioMainPage.this, getResources().getString(R.string.failureoccured), Toast.LENGTH_LONG).show();
                    }
                    if (status.equals("6")){
                        progressBar.dismiss();
                        progressHandler.removeCallbacks(progressRunnable);
                        // The flag is a second stop: a tick that still runs after this sees it and
                        // does not repost.
                        updatesuccessfully = true;
                        createUpdateFinishedDialog().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Posts action querystatus to otaupgrade.action and returns the full reply as one string, or
     * null on IO or JSON error.
     */
    public String UpdateStatus(){
        HttpURLConnection connection = new ConnectionGarveza(this)
                .startNormalConnection(mHost,mApi,"otaupgrade.action");
        String line = null;
        try {
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action","querystatus");
            outputStream.writeBytes(jsonObject.toString());
            outputStream.flush();
            outputStream.close();
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                while (true){
                    String s = bufferedReader.readLine();
                    if (s!=null){
                        stringBuilder.append(s);
                    }
                    else {
                        line = stringBuilder.toString();
                        break;
                    }
                }
            }
            finally {
                bufferedReader.close();
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return line;
    }
    /**
     * Non-cancellable notice; OK opens MainActivity without finishing this activity.
     */
    public Dialog createUpdateFinishedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProgressDialog3);
        builder.setTitle(R.string.updatesucessfull);
        builder.setCancelable(false);
        builder.setMessage(R.string.successful_dialog_message);
        builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(RadioMainPage.this,MainActivity.class);
                        startActivity(intent);
                    }
                });
        return builder.create();
    }

}
