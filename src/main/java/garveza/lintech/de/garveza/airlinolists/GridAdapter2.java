/*
 * Backs a second station grid with four parallel static lists (image URL, name, stream URL and
 * preset id). They are shared by every instance and kept index-aligned by each add, remove and
 * move. Stations come in one at a time through createLists, which reads the pending entry from
 * preferences suffixed with a slot number and then clears them. They also come in bulk through
 * createListMulti, which resets AddStation_Dialog's pending data. getView marks the row matching
 * the favourite URL or name and records its index in the static favstatpos. The image, URL and
 * name lists persist to image2.txt, url2.txt and radiotitle2.txt as a count followed by strings;
 * the save methods do not write idlist.
 */
package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.radiolibrary.AddStation_Dialog;
import garveza.lintech.de.garveza.radiolibrary.RadioData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This is used as adapter for grid 1
 * it populates grid items & track list for grid1
 */


public class GridAdapter2 extends BaseAdapter {



   //*** use to store new favorite station pos in the grid ****//
    static int favstatpos = -1;

    //** used to store favorite station url to match it with other station urls in array list ***//
    String favouriteStationUrl = null;

    /**
     * Paired with favouriteStationUrl: a row is the favourite when either field equals that row's
     * value, and null turns that half of the test off.
     */
    String favouritestationName = null ;

    //**** list 2 grid items static array lists ***//
    static ArrayList<String> stationlist2 = new ArrayList<String>();

    /**
     * Names, aligned by index with stationlist2.
     */
    static ArrayList<String> stationName2 = new ArrayList<String>();

    /**
     * Stream URLs, aligned by index with stationlist2; movethePos measures its target position
     * against this list.
     */
    static ArrayList<String> stationUrl2 = new ArrayList<String>();

    /**
     * Preset ids, the fourth aligned list. addStation and createListMulti fill it, and getId reads
     * from it.
     */
    static ArrayList<String> idlist = new ArrayList<>();

    //used to check the initial list position before adding any new station
    int testpos = 0;


    Context mContext;
    LayoutInflater inflater;

    public GridAdapter2(Context context) {
        
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        
    }
    
    @Override
    public int getCount() {
        return stationlist2.size();
        
    }

    //*** returns the position of the last added station plus one ***//
    public int getTestpos(){
        // testpos is set by addStation. When createLists adds to a grid of 2 stations it passes 2,
        // so this returns 3, the count after the add. Before any add it returns 1.
        int i =testpos;
        return  i +1;
    }
    
    @Override
    public Object getItem(int i) {
        return stationlist2.get(i);
    }
    
    @Override
    public long getItemId(int i) {
        return 0;
    }

    public String stationName(int position) {

        if (stationName2.get(position) != null) {
            return stationName2.get(position);
        } else {
            return null;
        }
    }






    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sample_grid_item, parent, false);
            }

            TextView txt = convertView.findViewById(R.id.gridtext);
            ImageView gridimg = convertView.findViewById(R.id.gridImage);
            ImageView favicon=convertView.findViewById(R.id.hearticon);

            // Hidden up front because a recycled row may still show a previous station's heart.
            favicon.setVisibility(View.GONE);

        // Reads stationName2 and stationUrl2 at this position, so both must be at least as long as
        // stationlist2, which sets getCount.
        Log.d("ADA2 LIST CHECK" ,stationName2.get(position)+" "+stationUrl2.get(position));

        //*** check is favourite statoin url exist in grid adapter lists ***//
        if((favouriteStationUrl != null && favouriteStationUrl.equals(stationUrl2.get(position)))|| (favouritestationName!= null && favouritestationName.equals(stationName2.get(position)))){
             Log.d("FAV STAT FOUND","AT "+position);
                favicon.setVisibility(View.VISIBLE);
                // Because favstatpos is static, the most recently rendered matching row across all
                // GridAdapter2 instances wins.
                favstatpos = position;
            }else {
            Log.d("NOT FAV STAT ", "AT " + position);

                favicon.setVisibility(View.GONE);

            }


        //**** item image for grid items *****//


        if (!"http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png".equals(stationlist2.get(position))) {
            // The fixed icon URL gets the blankradio drawable directly; any other value is loaded
            // by Picasso with blankradio as placeholder.
            Picasso.get().load(stationlist2.get(position)).placeholder(R.drawable.blankradio).into(gridimg);


        } else {
            gridimg.setImageResource(R.drawable.blankradio);

        }
        //**** item text for grid items *****//
        txt.setText(stationName2.get(position));
        
        return convertView;
    }

    //*** return url list size ***//
    public int getUrlListSize() {
        return stationUrl2.size();
    }

    //**** returns the stream url at the given position ***//

    public String getStreamUrl(int position) {
        return stationUrl2.get(position);
    }


    //**** this method changes the position of url list at drag n drop on grid1 ***//
    public void movethePos(int oldpos, int newpos) {
        // The same remove-then-insert move as the first grid, applied to all four lists. [A,B,C]
        // with (0,1) gives [B,A,C], and a newpos at or past the shortened size appends.
        String radioname = stationName2.get(oldpos);
        String url = stationUrl2.get(oldpos);
        String radioimage = stationlist2.get(oldpos);
        String id = idlist.get(oldpos);
        stationlist2.remove(oldpos);
        stationName2.remove(oldpos);
        stationUrl2.remove(oldpos);
        idlist.remove(oldpos);

        if (newpos >= stationUrl2.size()) {
            stationlist2.add(radioimage);
            stationName2.add(radioname);
            stationUrl2.add(url);
            idlist.add(id);
        } else {
            stationlist2.add(newpos, radioimage);
            stationName2.add(newpos, radioname);
            stationUrl2.add(newpos, url);
            idlist.add(newpos, id);
        }
        notifyDataSetChanged();
    }






    //**** adds the station stored in shared preferences for the given position ***//
    public void createLists(int pos) {

        Log.e("CREATELIST 1", "CALLed with " + pos);
        // pos names both the preference file and the key suffix. pos 3 reads file PREF_RADIO_DATA3
        // with keys such as RADIO_URL3, so each slot has its own pending station.
        int listsize = stationlist2.size();
        SharedPreferences prefs = mContext.getSharedPreferences("PREF_RADIO_DATA" + pos, Context.MODE_PRIVATE);
        String radioImage = prefs.getString("RADIO_IMAGE" + pos, null);
        String radioName = prefs.getString("RADIO_TEXT" + pos, null);
        String radioURL = prefs.getString("RADIO_URL" + pos, null);
        // A missing preset id becomes the four-letter string "null", not a null reference.
        String pre_id = prefs.getString("PRESET_ID" + pos, "null");
        //*** add the station if not yet in the list & it has an image or a name ***//
        if (stationUrl2.contains(radioURL) || stationName2.contains(radioName)) {
            //Radio station already added Toast message
            Toast.makeText(mContext, mContext.getResources().getString(R.string.station_already_in_list), Toast.LENGTH_SHORT).show();

            //*** once data collected from shared preference the cleared ***//
            prefs.edit().clear().apply();
        } else if (radioImage != null || radioName != null) {

            // listsize, the count before the add, is passed so that addStation stores it in
            // testpos. A station with neither image nor name is skipped, and its data is still
            // wiped below.
            addStation(listsize, radioImage, radioName, radioURL,pre_id);

        }
        //*** once data collected from shared preference the cleared ***//
        prefs.edit().clear().apply();

    }

    public void createListMulti(ArrayList<RadioData> multidatalist,ArrayList<String> multiurllist) {

        // multiurllist is read at the same index as multidatalist, so it needs at least as many
        // entries. A station whose URL or name is already present is skipped, including one added
        // earlier in this same batch.
        for(int multi = 0; multi < multidatalist.size(); multi++) {

            String radioImage = multidatalist.get(multi).radioImage;
            String radioName = multidatalist.get(multi).radioName;
            String radioURL =multiurllist.get(multi);
            String pre_id = multidatalist.get(multi).preset_id;
            //*** add the station only if its url & name are not yet in the list ***//
            if (!(stationUrl2.contains(radioURL) || stationName2.contains(radioName))) {

                stationlist2.add(radioImage);
                stationName2.add(radioName);
                stationUrl2.add(radioURL);
                idlist.add(pre_id);


            }
        // The grid is notified once, on the last iteration, which also empties AddStation_Dialog's
        // pending lists and sets its postosave to -1. With an empty batch the loop never runs, so
        // none of this happens.
        if(multi==multidatalist.size()-1){

                notifyDataSetChanged();
                AddStation_Dialog.multidatalist.clear();
                AddStation_Dialog.multiurllist.clear();
                AddStation_Dialog.postosave=-1;

            }

        }

    }

    public void clearAdapter()
    {
        // Clears all four static lists, so every instance loses its stations. The favourite fields
        // and favstatpos are kept.
        stationlist2.clear();

        Log.d("clear image ",stationlist2.size()+"");

        stationName2.clear();

        Log.d("clear title ",stationlist2.size()+"");

        stationUrl2.clear();

        Log.d("clear url ",stationlist2.size()+"");

        idlist.clear();

        Log.e("ADAPTER2 is sucessfully","cleared");


        notifyDataSetChanged();
    }

    //**** adds a station to the end of the lists ***//
    public int addStation(int pos, String image, String title, String url,String preset_id) {

        // Always appends. pos is kept in testpos and returned, never used as an index.
        stationlist2.add(image);
        stationName2.add(title);
        stationUrl2.add(url);
        idlist.add(preset_id);
        notifyDataSetChanged();

        Log.d("URL LIST SIZE", getUrlListSize()+"");

        testpos=pos;

        return pos;
    }

    //**** when station deleted from grid item  ***//
    public int removeStation(int pos) {
        // Removes the same index from all four lists to keep them aligned. favstatpos is refreshed
        // only by a later getView or CheckFavouriteStation.
        stationlist2.remove(pos);
        stationName2.remove(pos);
        stationUrl2.remove(pos);
        idlist.remove(pos);

        notifyDataSetChanged();
        return pos;
    }


    //***** sets the favourite station url & name used to mark the favourite ***//
    public void SetFavouriteUrl(String favStatUrl,String FavStatName) {
        // Logs only when both values are present, but stores them either way, nulls included,
        // without checking the lists.
        if(favStatUrl!=null && FavStatName!=null) {
            Log.d("FAV STAT in ADAP2", FavStatName+ " "+favStatUrl);
        }
        favouritestationName= FavStatName;
        favouriteStationUrl = favStatUrl;
        notifyDataSetChanged();

    }

    //*** grid1 checks if any favorite station exist in its adapter or not ****//
    @SuppressLint("LongLogTag")
    public void CheckFavouriteStation(String favStatUrl,String FavStatName) {
        // If the lists hold neither the URL nor the name, both fields are nulled and the static
        // favstatpos is reset to -1. Otherwise the values are kept and the redraw lets getView set
        // favstatpos.
        favouriteStationUrl = favStatUrl;
        favouritestationName= FavStatName;

        if (stationUrl2.contains(favouriteStationUrl) || stationName2.contains(FavStatName)) {
            Log.e("LIST1 CONTAINS", "FAV STATION");
            notifyDataSetChanged();
        } else {
            Log.e("SIZE OF LIST", stationUrl2.size()+"");
            Log.e("LIST1 NO", "FAV STATION");

            favouriteStationUrl = null;
            favouritestationName=null;
            favstatpos = -1;
            notifyDataSetChanged();

        }
    }

    public String getStationImage(int position) {
        return stationlist2.get(position);
    }


    // ******************************************** methods to save lists for list 1


    public void saveImageList() {


        try {
            // Writes a count, then one writeUTF per image. Unlike the first grid, a null image is
            // stored as an empty string rather than the fixed icon URL.
            FileOutputStream fv = this.mContext.openFileOutput("image2.txt", Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fv);

            int size = stationlist2.size();
            dos.writeInt(size);
            for (String image2list : stationlist2) {
                dos.writeUTF(image2list != null ? image2list : "");

                Log.d("station2 image saved ",image2list + "");
            }

            dos.flush();
            dos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //********************************* get list methods for list 1 **************************
   public ArrayList<String> getImageList() {
       ArrayList<String> list = new ArrayList<>();

        DataInputStream dis = null;
        try {
            // Empty result when image2.txt does not exist; a short file gives only the strings
            // read before the IOException.
            FileInputStream fv = this.mContext.openFileInput("image2.txt");
            dis = new DataInputStream(fv);
            int size = dis.readInt();
            for (int i = 0; i < size; i++) {
                String image = dis.readUTF();
                list.add(image);
                Log.d("image2 from storage ",image);
            }
            dis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  list;
    }


    public void saveUrlList() {

        try {
            // Same layout, with null URLs written as empty strings. writeUTF throws for a string
            // whose encoded form exceeds 65535 bytes, and that exception is caught and only
            // printed here.
            FileOutputStream fv = this.mContext.openFileOutput("url2.txt", Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fv);

            int size = stationUrl2.size();
            dos.writeInt(size);
            for (String url2list : stationUrl2) {
                dos.writeUTF(url2list != null ? url2list : "");

                Log.d("url2 saved ",url2list + "");
            }

            dos.flush();
            dos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //******* get saved url list from internal storage for list 1 ******//
    public ArrayList<String> getUrlList() {
        ArrayList<String> list = new ArrayList<>();

        DataInputStream dis = null;
        try {
            // Missing url2.txt gives an empty list; a truncated file gives only the entries read
            // before the error.
            FileInputStream fv = this.mContext.openFileInput("url2.txt");
            dis = new DataInputStream(fv);
            int size = dis.readInt();
            for (int i = 0; i < size; i++) {
                String urllist2 = dis.readUTF();
                list.add(urllist2);
                Log.d("url2 from storage ",urllist2);
            }
            dis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }


    public void saveTitleList() {



        try {
            // Writes only the names. The image and URL files must also be saved for the three
            // counts to match when the lists are read back.
            FileOutputStream fv = this.mContext.openFileOutput("radiotitle2.txt", Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fv);

            int size = stationName2.size();
            dos.writeInt(size);
            for (String title2list : stationName2) {
                dos.writeUTF(title2list != null ? title2list : "");
                Log.d("title2 saved",title2list + "");
            }

            dos.flush();
            dos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //******* get saved title list from internal storage for list 1 ******//
    public ArrayList<String> getTitleList() {
        ArrayList<String> list = new ArrayList<>();

        DataInputStream dis = null;
        try {
            // Same recovery as the other readers: missing file gives an empty list, and a short
            // file gives a partial one.
            FileInputStream fv = this.mContext.openFileInput("radiotitle2.txt");
            dis = new DataInputStream(fv);
            int size = dis.readInt();
            for (int i = 0; i < size; i++) {
                String titlelist2 = dis.readUTF();
                list.add(titlelist2);
                Log.d("title2 from storage",titlelist2);
            }
            dis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public  void saveListSize(){
        // Uses its own preference file and key, separate from the first grid's, so the two saved
        // sizes never overwrite each other.
        SharedPreferences pref = mContext.getSharedPreferences
                ("imageListSize2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("stationlistsize2", stationlist2.size());
        // List 2 Size saved into shared preference
        Log.d("size of list2 saved",stationlist2.size()+"");
        editor.apply();

    }

    public int getListSize() {

        SharedPreferences pref = mContext.getSharedPreferences
                ("imageListSize2", Context.MODE_PRIVATE);
        // Falls back to the live size of stationlist2 when nothing has been saved yet.
        int list2size = pref.getInt
                ("stationlistsize2", stationlist2.size());
        Log.d("list2 size from storage", list2size+"");

        return list2size;


    }

    /**
     * Replaces only the URL at pos; the name, image and id stay. No notify is sent, so a heart
     * that depends on the URL updates only on the next redraw.
     */
    public void refreshurl(int pos, String url){

        stationUrl2.set(pos,url);
    }

    /**
     * Returns the preset id stored with the station, which is the string "null" when createLists
     * found none.
     */
    public String getId(int pos)
    {
        return idlist.get(pos);
    }


}
