/*
 * Finds UPnP MediaServer devices on the local network with Cling and, for a chosen server, browses
 * one ContentDirectory container and caches the folders and songs it finds in app-private files.
 * The constructor starts discovery. Each MediaServer found either has its friendly name added to a
 * saved list, or, if its name matches the requested one, gets a SOAP Browse request. The reply
 * then passes through a chain of AsyncTasks: GetContentDirectoty fetches the XML, OpenXml turns it
 * into JSON, and ConvertJsonToString walks the DIDL-Lite result. That walk fills static parallel
 * lists that SaveUpnpList and SaveUpnpListOnly write out as count-prefixed UTF files. The service,
 * dialog, context and lists are static, so every instance shares them. Callers learn the outcome
 * only through musicReadCompleted("OK") or mediaServerReadCompleted().
 */
package garveza.lintech.de.garveza.upnp;

import garveza.lintech.de.garveza.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.model.message.header.STAllHeader;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class UpnpTest {
  /**
   * Static so the static onStopUpnpService can reach the running service without an instance.
   */
  private static UpnpService upnpService;

  /**
   * One dialog is shared by all instances; each construction dismisses the previous one before
   * building its own.
   */
  static ProgressDialog progressDialog;
  /**
   * Overwritten by each construction, so every file helper in every instance works against the
   * most recently supplied context.
   */
  static Context mContext;
  OnMusicReadListener onMusicReadListener = null;
  OnmediaServerReadListener onmediaServerReadListener = null;

    /**
     * songurllist and songNameList are parallel: each accepted song appends its URL and title
     * together, so index i in both describes one song. songurllist also serves as the lock for
     * clearing, walking and saving all five static lists.
     */
    static ArrayList<String> songurllist = new ArrayList<String>();
  static ArrayList<String> songNameList = new ArrayList<String>();

   /**
    * Friendly names of discovered MediaServers, with no repeats; guarded by synchronizing on
    * itself because Cling calls the registry listener on its own threads.
    */
   static ArrayList<String> mediaserverlist = new ArrayList<String>();
  /**
   * folderFound, folderIdList and childcount are parallel by index: title, ObjectID and child
   * count of one container.
   */
  static ArrayList<String> folderFound = new ArrayList<String>();
  static ArrayList<String> folderIdList = new ArrayList<String>();
  static ArrayList<String> childcount  = new ArrayList<String>();
    Activity mActivity;
  /**
   * Set on the UI thread by OpenXml.onPostExecute before ConvertJsonToString starts; read by
   * JsonToString and ConvertJsonToString.
   */
  JSONObject mainJsonObject;
  /**
   * Item array handed from ConvertJsonToString to ForLoopAsync through this field rather than as a
   * task parameter.
   */
  JSONArray itemobj;
  /**
   * Descriptor text of the most recently added media server, from the first "h" after "Descriptor"
   * up to the first comma.
   */
  static String outpath = null;
  AndroidUpnpService androidUpnpService;
  Handler timeouthandler;
  Runnable timeoutrunnable;
  final static int TIME_OUT = 20000;




  /**
   * Starts work at once and returns; results arrive later through the listeners. spinnertext is
   * either the literal "mediaserver" (list servers only) or the friendly name of the server to
   * browse. id is the ObjectID to browse. onChildCount is sent as RequestedCount and later also
   * decides how items are read (0, 1 or more).
   */
  UpnpTest(WifiManager wifiManager, final Context context, final OnMusicReadListener onMusicReadListenere, final Activity activity, final String spinnertext, final  OnmediaServerReadListener onmediaServerReadListener, final String id, final String onChildCount){

// Without this the older dialog would stay on screen after the static reference moved to the new
// one.
if(progressDialog  !=  null){
  progressDialog.dismiss();
}
    // Cleared under the list's own lock because listener threads from a previous service may still
    // be adding names.
    synchronized (mediaserverlist) {
      mediaserverlist.clear();
    }
    progressDialog = new ProgressDialog(context,R.style.ProgressDialog);
    progressDialog.setMessage(context.getResources().getString(R.string.wait));
    progressDialog.setCancelable(false);


    // Dialog calls must run on the UI thread, so showing is posted there whatever thread builds
    // this object.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        progressDialog.show();
      }
    });
    mActivity = activity;

    onMusicReadListener = onMusicReadListenere;
    this.onmediaServerReadListener = onmediaServerReadListener;
    mContext = context;

    // Only remoteDeviceAdded does any work; every other registry callback is empty.
    RegistryListener upnpListener = new RegistryListener() {
      public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {

      }

      public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {

      }

      // Does two separate things for each MediaServer: records its name, and starts a browse if
      // its friendly name equals spinnertext.
      public void remoteDeviceAdded(Registry registry, final RemoteDevice device) {
        if(device.getType().getType().equals("MediaServer")) {
          String deviceArray = null;


          synchronized (mediaserverlist) {
          // Names are the key, so two servers with the same friendly name are listed once.
          if(!mediaserverlist.contains(device.getDetails().getFriendlyName())) {
            mediaserverlist.add(device.getDetails().getFriendlyName());
            String string = device.toString();
             // Cuts the device's toString text from "Descriptor" up to, but not including, its
             // last character.
             deviceArray = string.substring(string.indexOf("Descriptor"), string.length()-1);
            outpath = deviceArray.substring(deviceArray.indexOf("h"),deviceArray.indexOf(","));

          }
          }
          // In listing mode the whole list is saved and the listener notified for every
          // MediaServer added, including one whose name was already present, so
          // mediaServerReadCompleted can fire many times.
          if(spinnertext.equals("mediaserver")){
              try {
                synchronized (mediaserverlist) {
                  // Saving iterates the list, so it holds the same lock that adds use.
                  saveUpnpList(mediaserverlist, "mediaserverlist");
                }
              }
              catch (ConcurrentModificationException e){}
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                onmediaServerReadListener.mediaServerReadCompleted();
              }
            });



          }
        }
        // Browse mode: only the server whose friendly name equals spinnertext is browsed, and each
        // of its ContentDirectory services gets its own request.
        if (device.getDetails().getFriendlyName().equals(spinnertext) && device.getType().getType().equals("MediaServer")) {
          for (RemoteService service : device.getServices()) {
            // A server literally named "mediaserver" is therefore only listed, never browsed.
            if (!spinnertext.equals("mediaserver")){


            if (service.getServiceType().getType().equals("ContentDirectory")) {
              String deviceString = device.toString();
              String descriptor = deviceString.substring(deviceString.indexOf("Descriptor"), deviceString.length()-1);
              String deviceOutpath = descriptor.substring(descriptor.indexOf("h"),descriptor.indexOf(","));
              String outpath1 = deviceOutpath.substring(7,deviceOutpath.length()-1);
              String path =outpath1.substring(0,outpath1.indexOf("/"));
              GetContentDirectoty getContentDirectoty = new GetContentDirectoty();
              // Order must match GetContentDirectoty.doInBackground: ObjectID, full control URL,
              // requested count.
              String[] array = new String[]{id,"http://"+path+service.getControlURI(), onChildCount};
              // THREAD_POOL_EXECUTOR lets the browse run in parallel instead of queuing behind
              // tasks on the default serial executor.
              getContentDirectoty.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, array);


            }

        }
          }
        }
      }

      public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {

      }

      public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {

      }

      public void localDeviceAdded(Registry registry, LocalDevice device) {

      }

      public void localDeviceRemoved(Registry registry, LocalDevice device) {

      }

      public void beforeShutdown(Registry registry) {

      }

      public void afterShutdown() {

      }
    };
    // upnpService is static, so each construction shuts down the previous one and replaces the
    // reference. onStopUpnpService shuts down only the latest one.
    if (upnpService != null) {
      try {
        upnpService.shutdown();
      } catch (IllegalArgumentException e) {
      }
    }
    // A new service starts with an empty registry, so devices found by the old one are reported
    // again through the new listener.
    upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(wifiManager));
    // Listener is registered before the search so replies to that search are not missed;
    // STAllHeader asks every device type to respond.
    upnpService.getRegistry().addListener(upnpListener);
    upnpService.getControlPoint().search(new STAllHeader());

  }

  /**
   * Every call in this class passes "OK", on success and on every failure path alike, so the
   * argument carries no outcome.
   */
  public interface OnMusicReadListener{

    void musicReadCompleted(String result);

  }

  /**
   * Fired after each save of the server-name list.
   */
  public interface OnmediaServerReadListener{

    void mediaServerReadCompleted();

  }

  /**
   * File format: a 4-byte int count, then each string as writeUTF (2-byte length plus modified
   * UTF-8). For ["A","BC"] that is 4 + 3 + 4 = 11 bytes. MODE_PRIVATE replaces any earlier file,
   * and I/O errors are printed, not thrown.
   */
  public void saveUpnpList(ArrayList<String> folderFound, String file) {

    ArrayList<String> list = new ArrayList<String>();
    FileOutputStream out = null;


    try {
      out = mContext.openFileOutput(file, Context.MODE_PRIVATE);
      DataOutputStream dos = new DataOutputStream(out);
      // The count goes first so getUpnpList knows how many strings to read back.
      dos.writeInt(folderFound.size());
      if (folderFound.size() > 0) {
        for (String value : folderFound
                ) {
         try {
           dos.writeUTF(value);
         }catch (ConcurrentModificationException e){

         }

        }
      }
      dos.flush();

      dos.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
        }
      }
    }


  }

  /**
   * Reads the format written by saveUpnpList. A missing file gives an empty list, and a truncated
   * file gives the strings read before the IOException.
   */
  public ArrayList<String> getUpnpList(String file) {
    ArrayList<String> folderlist = new ArrayList<String>();

    FileInputStream in = null;

    try {
      in = mContext.openFileInput(file);

      DataInputStream dis = new DataInputStream(in);
      int count = dis.readInt();
      for (int i = 0; i < count; i++) {
        String value = dis.readUTF();
        folderlist.add(value);
      }

      dis.close();
    } catch (IOException e) {
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
    }

    return folderlist;
  }


  /**
   * Unlike dismissDialog, clears the reference so the dialog is not held after its screen is
   * destroyed.
   */
  public static void destroyedCalled() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;

    }
  }

  public static void dismissDialog(){
    if(progressDialog != null) {
      progressDialog.dismiss();

    }

  }

  /**
   * Keeps the reference after shutdown, so the next construction calls shutdown on it again; the
   * IllegalArgumentException catch covers that call too.
   */
  public static void onStopUpnpService() {

    if(progressDialog != null) {
        progressDialog.dismiss();

      }

      try {
        if (upnpService != null) {

          upnpService.shutdown();

        }
      }catch (IllegalArgumentException e){

      }

    }

  // AsyncTask for browsing a container of the content directory


  private class GetContentDirectoty extends AsyncTask<String, String, String> {
    /**
     * Copied from the parameters in doInBackground and read in onPostExecute, which AsyncTask runs
     * after doInBackground, then forwarded to OpenXml.
     */
    int numberofchilds = -1;
    String idused = null;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {
       // A non-numeric count throws NumberFormatException here, before any request is sent.
       numberofchilds = Integer.parseInt(params[2]);
      idused = params[0];


      return GetContent(params[0], params[1], params[2]);
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      // Old results are cleared before new ones are parsed so folders and songs from two browses
      // never mix; same lock as ForLoopAsync and savelistAsync.
      synchronized (songurllist) {
        folderFound.clear();
        folderIdList.clear();
        childcount.clear();
        songNameList.clear();
        songurllist.clear();
      }
      // Null means the request failed with an exception. A non-200 reply returns the non-null
      // "unsucessful" text and goes on to XML parsing.
      if (result != null) {
        OpenXml openXml=new OpenXml();

openXml.execute(new String[]{result, Integer.toString(numberofchilds), idused});


      } else {
         // Removes the four cached list files on a separate thread; childcount.txt is kept. The
         // callback below is not ordered after these deletions.
         new Thread(new Runnable() {
           @Override
           public void run() {
             deleteFile("folderfound.txt");
             deleteFile("folderid.txt");
             deleteFile("upnpsongs.txt");
             deleteFile("upnpsongnames.txt");
           }
         }).start();

             mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                 onMusicReadListener.musicReadCompleted("OK");
               }
             });




      }
    }


  }


  /**
   * POSTs a ContentDirectory Browse for the direct children of objectId, from index 0, up to
   * requstedcount entries. Returns the reply body joined without line breaks, "unsucessful" for a
   * non-200 status, or null on an I/O or URL error. For example, objectId "0" and count "50" asks
   * for up to 50 children of the root.
   */
  private String GetContent(String objectId, String host, String requstedcount) {

    BufferedReader bufferedReader;
    URL u;
    HttpURLConnection conn = null;
    InputStream is;
    String xmlString = null;
    String outcontent = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
            "<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"\r\n" +
            "xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n\r\n" +
            "<s:Body>\r\n<u:Browse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">\r\n" +
            "<ObjectID>" + XML.escape(objectId) + "</ObjectID>\r\n<BrowseFlag>BrowseDirectChildren</BrowseFlag>\r\n" +
            "<Filter>*</Filter>\r\n<StartingIndex>0</StartingIndex>\r" +
            "\n<RequestedCount>" + requstedcount + "</RequestedCount>\r" +
            "\n<SortCriteria/>\r\n</u:Browse>\r\n</s:Body>\r\n</s:Envelope>\r\n\r\n";

    try {
      u = new URL(host);
      conn = (HttpURLConnection) u.openConnection();
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
      // UPnP control requires the SOAP action URI in quotes in this header.
      conn.setRequestProperty("SOAPACTION", "\"" + "urn:schemas-upnp-org:service:ContentDirectory:1#Browse" + "\"");
      conn.setDoOutput(true);
      conn.setDoInput(true);
      OutputStream os = new BufferedOutputStream(conn.getOutputStream());

      byte[] bytes = null;
      // getBytes uses the platform default charset, which is UTF-8 on Android and matches the
      // declared content type.
      bytes = outcontent.getBytes();
      os.write(bytes);
      os.flush();
      int resCode = 0;
      resCode = conn.getResponseCode();
      if (resCode == HttpURLConnection.HTTP_OK) {
        is = conn.getInputStream();
        bufferedReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // readLine drops line terminators, so the joined XML has no newlines, which the parser
        // accepts.
        while ((line = bufferedReader.readLine()) != null) {
          sb.append(line);
        }
        xmlString = sb.toString();
      } else {
        return "unsucessful";

      }


    } catch (MalformedURLException ex) {

    } catch (IOException ex) {

    } finally {
      if (conn != null) {
        // In finally so the connection is released on every path, including the early return for a
        // non-200 status.
        conn.disconnect();
      }

    }

    return xmlString;

  }

  /**
   * Parses on a background thread. On success it hands the JSON to ConvertJsonToString; on a parse
   * failure it clears the cached files and notifies.
   */
  class OpenXml extends AsyncTask<String, JSONObject, JSONObject> {
    int numberofchilds = -1;
    String idused = null;

    @Override
    protected JSONObject doInBackground(String... xmls) {

      numberofchilds = Integer.parseInt(xmls[1]);
      idused = xmls[2];

return ConvertXmlToJson(xmls[0]);
    }

    @Override
    protected void onPostExecute(final JSONObject jsonObject) {
      super.onPostExecute(jsonObject);
      if (jsonObject != null) {
        // Stored before the next task is started, so that task's doInBackground sees it.
        mainJsonObject = jsonObject;
        new ConvertJsonToString().execute(new String[]{Integer.toString(numberofchilds), idused});

      }else{
        // Same cleanup and callback as a failed request in GetContentDirectoty.
        new Thread(new Runnable() {
          @Override
          public void run() {
            deleteFile("folderfound.txt");
            deleteFile("folderid.txt");
            deleteFile("upnpsongs.txt");
            deleteFile("upnpsongnames.txt");
          }
        }).start();
        mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            onMusicReadListener.musicReadCompleted("OK");
          }
        });




      }

    }


  }

  /**
   * Deletes by name inside the app's files directory; a missing file is a no-op and the result is
   * ignored.
   */
  public void deleteFile(String file) {

    File dir = mContext.getFilesDir();
    File file1 = new File(dir, file);
    boolean deleteStatus = file1.delete();


  }



  /**
   * The Browse Result element holds DIDL-Lite as escaped text. Decoding it first makes it real
   * nested elements, so the JSON has Result, then DIDL-Lite, then container and item, as
   * ConvertJsonToString expects.
   */
  public JSONObject ConvertXmlToJson(String xmlString) {

    JSONObject jsonObject = null;
    String filteredXml = filterDecode(xmlString);



    try {


      // A parse error is printed and null returned, which OpenXml treats as failure.
      jsonObject = XML.toJSONObject(filteredXml);

    } catch (JSONException je) {
      je.printStackTrace();

    }

    return jsonObject;
  }

  /**
   * "&amp;" is decoded last, so doubly escaped text keeps one level for the parser. "&copy;" and "&reg;" are
   * mapped to the characters shown, not to their usual symbols.
   */
  public String filterDecode(String sourceString) {

    // replaceAll takes a regex, but none of these patterns has metacharacters, so each matches
    // literally; "&lt;DIDL-Lite&gt;" becomes "<DIDL-Lite>".
    sourceString = sourceString.replaceAll("&lt;", "<");

    sourceString = sourceString.replaceAll("&gt;", ">");

    sourceString = sourceString.replaceAll("&apos;", "'");

    sourceString = sourceString.replaceAll("&quot;", "\"");

    sourceString = sourceString.replaceAll("&nbsp;", " ");

    sourceString = sourceString.replaceAll("&copy;", "@");

    sourceString = sourceString.replaceAll("&reg;", "?");

    sourceString = sourceString.replaceAll("&amp;", "&");

    return sourceString;

  }


  /**
   * doInBackground only serializes the shared JSON; the tree walk and list filling happen in
   * onPostExecute on the UI thread.
   */
  class ConvertJsonToString extends AsyncTask<String, String, String> {
    String type = null;
    int numberofchilds = 0;
    String idused = null;

    @Override
    protected String doInBackground(String... strings) {
      numberofchilds = Integer.parseInt(strings[0]);
      idused = strings[1];

      return JsonToString();
    }

    @Override
    protected void onPostExecute(String res) {
      super.onPostExecute(res);
      // "{}" is the serialized form of an empty JSON object, meaning nothing was parsed.
      if(res.equals("{}")){

        onMusicReadListener.musicReadCompleted("OK");
      }else {
        try {
          JSONObject itemobject = null;
          JSONObject containerobject = null;
          // Two envelope shapes are accepted. "SOAP-ENV:"/"m:" prefixes set type "pc" and
          // "s:"/"u:" prefixes set type "nas". Any other shape throws JSONException into the outer
          // catch, which notifies the listener.
          if (mainJsonObject.has("SOAP-ENV:Envelope")) {
            containerobject = mainJsonObject.getJSONObject("SOAP-ENV:Envelope");
            itemobject = containerobject.getJSONObject("SOAP-ENV:Body").getJSONObject("m:BrowseResponse").getJSONObject("Result").getJSONObject("DIDL-Lite");
            type = "pc";
          } else {

            containerobject = mainJsonObject.getJSONObject("s:Envelope");
            itemobject = containerobject.getJSONObject("s:Body").getJSONObject("u:BrowseResponse").getJSONObject("Result").getJSONObject("DIDL-Lite");
            type = "nas";
          }

          // org.json turns repeated sibling elements into an array and a single one into an
          // object, so getJSONArray fails when there is exactly one container, and the catch reads
          // it as an object.
          if (itemobject.has("container")) {
            try {
              JSONArray containerarray = itemobject.getJSONArray("container");
              for (int i = 0; i < containerarray.length(); i++) {
                JSONObject itemobject1 = containerarray.getJSONObject(i);
                String folder = itemobject1.getString("dc:title");
                // "10000" is the default when the server omits childCount.
                String childCount = "10000";
                if (itemobject1.has("childCount")) {
                  childCount = itemobject1.getString("childCount");
                }
                String id = itemobject1.getString("id");
                // At the root (ID "0") only titles starting with "M" or equal to "Audio" are kept;
                // for ["Music","Movies","Video","Audio"] that keeps Music, Movies and Audio.
                // Deeper levels keep everything.
                if(idused.equals("0")){
                  if(folder.startsWith("M")||folder.equals("Audio")){
                    folderFound.add(folder);
                    folderIdList.add(id);
                    childcount.add(childCount);
                  }
                }else{
                  folderFound.add(folder);
                  folderIdList.add(id);
                  childcount.add(childCount);
                }

                // Saving starts once, after the last container is added; SaveUpnpList then
                // notifies the listener.
                if (i == containerarray.length() - 1) {
                  SaveUpnpList saveUpnpList = new SaveUpnpList();
                  saveUpnpList.execute("folder");
                }
              }
            } catch (JSONException e) {

              try {
                JSONObject itemobject1 = itemobject.getJSONObject("container");
                String folder = itemobject1.getString("dc:title");
                String childCount = "10000";
                if (itemobject1.has("childCount")) {
                  childCount = itemobject1.getString("childCount");
                }
                String id = itemobject1.getString("id");
                if(idused.equals("0")){
                  if(folder.startsWith("M")||folder.equals("Audio")){
                    folderFound.add(folder);
                    folderIdList.add(id);
                    childcount.add(childCount);
                  }
                }else{
                  folderFound.add(folder);
                  folderIdList.add(id);
                  childcount.add(childCount);
                }
                SaveUpnpList saveUpnpList = new SaveUpnpList();
                saveUpnpList.execute("folder");

              } catch (JSONException e1) {
                onMusicReadListener.musicReadCompleted("OK");
                return;
              }
            }
          } else {
            // No containers here, so folder files from an earlier browse are removed; if there are
            // no items either, this branch is the one that notifies.
            new DeleteFileAsync().execute("folderfound.txt");
            new DeleteFileAsync().execute("folderid.txt");
            if (!itemobject.has("item")) {
              mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  onMusicReadListener.musicReadCompleted("OK");
                }
              });
            }
          }
          // extracting songs
          if (itemobject.has("item")) {

            // A count of 1 expects a single item object; its res may be an array or a single
            // object.
            if (numberofchilds == 1) {

              try {
                JSONObject item = itemobject.getJSONObject("item");
                String songname = item.getString("dc:title");

                try {
                  JSONArray resarray = item.getJSONArray("res");
                  // Only the first res entry of an item is used.
                  for (int j = 0; j < 1; j++) {
                    JSONObject resobject = resarray.getJSONObject(j);
                    String songurl = resobject.getString("content");
                    // Items whose URL contains ".m3u", ".pls", ".M3U" or ".PLS" are skipped; only
                    // these four spellings are checked.
                    if(!songurl.contains(".m3u") && !songurl.contains(".pls") && !songurl.contains(".M3U") && !songurl.contains(".PLS")){
                      songNameList.add(songname);
                      songurllist.add(songurl);
                      // SaveUpnpListOnly does not notify, so the callback posted next may run
                      // before the files are written.
                      new SaveUpnpListOnly().execute(new String[]{"music"});
                      mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          onMusicReadListener.musicReadCompleted("OK");
                        }
                      });
                    }

                  }
                } catch (JSONException ex) {
                  JSONObject resobject = item.getJSONObject("res");
                  String songurl = resobject.getString("content");
                  if(!songurl.contains(".m3u") && !songurl.contains(".pls") && !songurl.contains(".M3U") && !songurl.contains(".PLS")){
                    songNameList.add(songname);
                    songurllist.add(songurl);}

                  new SaveUpnpListOnly().execute(new String[]{"music"});
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      onMusicReadListener.musicReadCompleted("OK");
                    }
                  });

                }

              } catch (JSONException e) {
                onMusicReadListener.musicReadCompleted("OK");
              }


            }

            // A count above 1 expects an item array for ForLoopAsync. If only one item came back,
            // getJSONArray throws and that item is read inline; there its res must be an object,
            // or the outer catch handles it.
            if (numberofchilds > 1) {


              try {
                itemobj = itemobject.getJSONArray("item");
                ForLoopAsync forLoopAsync = new ForLoopAsync();
                forLoopAsync.execute(type);
              } catch (JSONException e) {
                JSONObject item = itemobject.getJSONObject("item");
                String songname = item.getString("dc:title");
                JSONObject resobject = item.getJSONObject("res");
                String songurl = resobject.getString("content");
                if(!songurl.contains(".m3u") && !songurl.contains(".pls") && !songurl.contains(".M3U") && !songurl.contains(".PLS")){
                  System.out.println("Songs added "+songname+" "+songurl);
                  songNameList.add(songname);
                  songurllist.add(songurl);
                }
                SaveUpnpListOnly saveUpnpListOnly1 = new SaveUpnpListOnly();
                saveUpnpListOnly1.execute("music");
                mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    onMusicReadListener.musicReadCompleted("OK");
                  }
                });

              }

            }
            // A count of 0 saves nothing and only notifies.
            if (numberofchilds == 0) {
              mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  onMusicReadListener.musicReadCompleted("OK");
                }
              });

            }

          } else {
            // No items in this container, so song files from an earlier browse are removed before
            // notifying.
            DeleteFileAsync deleteFileAsync = new DeleteFileAsync();
            deleteFileAsync.execute("upnpsongs.txt");
            DeleteFileAsync deleteFileAsync2 = new DeleteFileAsync();
            deleteFileAsync2.execute("upnpsongnames.txt");

            mActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                onMusicReadListener.musicReadCompleted("OK");
              }
            });


          }
        } catch (JSONException e) {
          onMusicReadListener.musicReadCompleted("OK");
        }
      }

    }

  }

  public String JsonToString() {


    return mainJsonObject.toString();

  }


  /**
   * execute uses AsyncTask's default serial executor, so deletions and saves started this way run
   * one at a time in submission order.
   */
  class DeleteFileAsync extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... files) {
String d = deleteFileAsync(files[0]);

      return d;
    }


  }

  /**
   * Holds the songurllist lock while walking, so clearing and saving wait. If an item throws,
   * songs added before it stay in the lists and are still saved by onPostExecute.
   */
  class ForLoopAsync extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... files) {
      String forloop = null;
      try {
        synchronized (songurllist) {
          forloop = forLoop(itemobj, files[0]);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return forloop;
    }

    @Override
    protected void onPostExecute(String file) {
      super.onPostExecute(file);

      SaveUpnpList saveUpnpList = new SaveUpnpList();
      saveUpnpList.execute("music");
    }


  }


  /**
   * Appends the title and first res URL of each item. "pc" tries res as an array first and "nas"
   * as an object first, and each falls back to the other shape; the return value is always null.
   */
  public String forLoop(JSONArray itemarray, String type) throws JSONException {


    for (int n = 0; n < itemarray.length(); n++) {
      JSONObject itemobject = itemarray.getJSONObject(n);

      String songname = itemobject.getString("dc:title");

      if (type.equals("pc")) {


        try {
          JSONArray resarray = itemobject.getJSONArray("res");
          for (int j = 0; j < 1; j++) {
            JSONObject resobject = resarray.getJSONObject(j);
            String songurl = resobject.getString("content");
            if(!songurl.contains(".m3u") && !songurl.contains(".pls") && !songurl.contains(".M3U") && !songurl.contains(".PLS")){
            songNameList.add(songname);
            songurllist.add(songurl);}

          }
        } catch (JSONException e) {
          JSONObject resobject = itemobject.getJSONObject("res");
          String songurl = resobject.getString("content");
          if(!songurl.contains(".m3u") && !songurl.contains(".pls") && !songurl.contains(".M3U") && !songurl.contains(".PLS")){
          songNameList.add(songname);
          songurllist.add(songurl);}

        }


      } else {

        try {
          JSONObject resobject = itemobject.getJSONObject("res");
          String songurl = resobject.getString("content");
          if(!songurl.contains(".m3u") && !songurl.contains(".pls") && !songurl.contains(".M3U") && !songurl.contains(".PLS")) {
              songNameList.add(songname);
              songurllist.add(songurl);
          }
        } catch (JSONException e) {


          JSONArray resarray = itemobject.getJSONArray("res");
          for (int j = 0; j < 1; j++) {
            JSONObject resobject = resarray.getJSONObject(j);
            String songurl = resobject.getString("content");
            if(!songurl.contains(".m3u") && !songurl.contains(".pls") && !songurl.contains(".M3U") && !songurl.contains(".PLS")) {
              songNameList.add(songname);
              songurllist.add(songurl);
            }

          }
        }
      }
    }


    return null;

  }


  /**
   * Saves on a background thread, then notifies the listener on the UI thread once the files are
   * written.
   */
  class SaveUpnpList extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... strings) {
     String saveUpnpList = savelistAsync(strings[0]);
      return saveUpnpList;
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);
      onMusicReadListener.musicReadCompleted("OK");
    }
  }

  /**
   * Same save as SaveUpnpList, with no callback.
   */
  class SaveUpnpListOnly extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... strings) {
      return savelistAsync(strings[0]);

    }
  }

  /**
   * "folder" writes three files and "music" writes two; any other value writes nothing. Runs under
   * the songurllist lock so the lists cannot be cleared mid-write.
   */
  public String savelistAsync(String listType) {


    synchronized (songurllist) {
    if (listType.equals("folder")) {
      saveUpnpList(folderFound, "folderfound.txt");
      saveUpnpList(folderIdList, "folderid.txt");
      saveUpnpList(childcount, "childcount.txt");
    } else if (listType.equals("music")) {

      saveUpnpList(songurllist, "upnpsongs.txt");
      saveUpnpList(songNameList, "upnpsongnames.txt");



    }
    }


    return null;

  }

  /**
   * File.delete returns false when the file does not exist, so a missing file reports "delete
   * failed".
   */
  public String deleteFileAsync(String file) {

    String status = "delete failed";


    File dir = mContext.getFilesDir();
    File file1 = new File(dir, file);
    boolean deleteStatus = file1.delete();
    if (deleteStatus) {
      status = "deleted";

    }

    return status;

  }

  /**
   * Removes all five cached files, including childcount.txt, on a new thread and returns
   * immediately.
   */
  public void deleteAllFiles() {

    Thread t = new Thread(new Runnable() {

      @Override
      public void run() {
        deleteFile("folderfound.txt");
        deleteFile("folderid.txt");
        deleteFile("upnpsongs.txt");
        deleteFile("upnpsongnames.txt");
        deleteFile("childcount.txt");
      }
    });
    t.start();
  }

  /**
   * Same five files, queued as separate tasks on the serial executor so they are deleted one after
   * another.
   */
  public void deleteAllFilesAsync() {

      new DeleteFileAsync().execute(new String[]{"folderfound.txt"});
      new DeleteFileAsync().execute(new String[]{"folderid.txt"});
      new DeleteFileAsync().execute(new String[]{"upnpsongs.txt"});
      new DeleteFileAsync().execute(new String[]{"upnpsongnames.txt"});
      new DeleteFileAsync().execute(new String[]{"childcount.txt"});


  }


}
