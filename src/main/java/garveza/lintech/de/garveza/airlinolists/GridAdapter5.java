/*
 * Keeps four parallel static lists of station image, name, stream URL and preset id behind a grid,
 * where index i in every list describes the same station. Each method that adds, removes or moves
 * an entry changes that same index in all four lists, and most then call notifyDataSetChanged.
 * Stations arrive one at a time from a numbered SharedPreferences slot through createLists, or in
 * bulk through createListMulti. Both skip a station whose URL or name is already listed. getView
 * draws each cell and marks the current favourite with a heart. The image, URL and title lists are
 * written to and read back from private files, and the list size is kept in its own preferences
 * file.
 */
package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.radiolibrary.AddStation_Dialog;
import garveza.lintech.de.garveza.radiolibrary.RadioData;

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

public class GridAdapter5 extends BaseAdapter {
    LayoutInflater inflater;
    Context mContext;
    String favouriteStationUrl = null;
    String favouriteStationName = null;
    /**
     * Static, so every GridAdapter5 instance and any other caller share these lists; index i must
     * stay aligned across all four.
     */
    static ArrayList<String> stationlist5 = new ArrayList<String>();
    static ArrayList<String> stationName5 = new ArrayList<String>();
    static ArrayList<String> stationUrl5 = new ArrayList<String>();
    static  ArrayList<String> idlist = new ArrayList<>();
    /**
     * Index of the last cell drawn as favourite, set by getView as a side effect of drawing, or -1
     * after CheckFavouriteStation finds no match.
     */
    static  int favstatpos = -1;
    public GridAdapter5(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public String getStationImage(int pos) {
        return stationlist5.get(pos);
    }

    @Override
    public int getCount() {
        return stationlist5.size();
    }

    @Override
    public Object getItem(int position) {
        return stationlist5.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify a station by its position, not by this
        // id.
        return 0;
    }

    public String stationName(int pos) {
        return stationName5.get(pos);
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        // Reuses the recycled view when the grid passes one; only a null view is inflated fresh.
        if (view == null) {
            view = inflater.inflate(R.layout.sample_grid_item, parent, false);
        }
        final TextView title = (TextView) view.findViewById(R.id.gridtext);
        final ImageView image = (ImageView) view.findViewById(R.id.gridImage);
        ImageView hearticon = view.findViewById(R.id.hearticon);
        hearticon.setVisibility(View.GONE);

        // A cell counts as the favourite when either its URL or its name equals the stored
        // favourite, so a station whose URL changed is still marked by name. If two cells match,
        // favstatpos ends up as whichever one was drawn last.
        if((favouriteStationUrl != null && favouriteStationUrl.equals(stationUrl5.get(pos)))
                ||(favouriteStationName != null && favouriteStationName.equals(stationName5.get(pos)))){
            hearticon.setVisibility(View.VISIBLE);
            favstatpos = pos;
        }else{
            hearticon.setVisibility(View.GONE);
        }

        // One fixed icon URL is shown with the local blank radio drawable instead of being
        // fetched; any other URL is loaded by Picasso with that same drawable as placeholder.
        if ("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png".equals(stationlist5.get(pos))) {
            image.setImageResource(R.drawable.blankradio);
        } else {
            Picasso.get().load(stationlist5.get(pos)).placeholder(R.drawable.blankradio).into(image);
        }
        title.setText(stationName5.get(pos));
        return view;
    }

    /**
     * Moves one station from index from to index to in all four lists. The entry is removed first,
     * so to is measured against the shortened lists, and a to at or past the new size appends at
     * the end. Example: with 5 stations, movethePos(1, 4) removes index 1, leaving size 4, and
     * since 4 >= 4 the station becomes the last entry.
     */
    public void movethePos(int from , int to){

        String title = stationName5.get(from);
        String url = stationUrl5.get(from);
        String image = stationlist5.get(from);
        String id = idlist.get(from);

        stationlist5.remove(from);
        stationName5.remove(from);
        stationUrl5.remove(from);
        idlist.remove(from);

        if(to >= stationUrl5.size()){
            stationlist5.add(image);
            stationName5.add(title);
            stationUrl5.add(url);
            idlist.add(id);
        }else {
            stationlist5.add(to, image);
            stationName5.add(to, title);
            stationUrl5.add(to, url);
            idlist.add(to, id);
        }
        notifyDataSetChanged();
    }
    public int getUrlListSize() {
        return stationUrl5.size();
    }

    public String getStreamUrl(int pos) {
        return stationUrl5.get(pos);
    }

    /**
     * Appends the station to the end of all four lists; pos does not choose the slot and is
     * returned unchanged.
     */
    public int addStation(int pos, String image, String title, String url , String id) {
        stationlist5.add(image);
        stationName5.add(title);
        stationUrl5.add(url);
        idlist.add(id);
        notifyDataSetChanged();
        return pos;
    }
    /**
     * Pairs each RadioData with the URL at the same index of urllist, so urllist must be at least
     * as long as data. A station is added only when neither its URL nor its name is already
     * present. Each accepted station is appended before the next one is tested, so duplicates
     * within the same batch are also skipped.
     */
    public void createListMulti(ArrayList<RadioData> data , ArrayList<String> urllist){

        for(int i=0; i < data.size(); i++){

            String image = data.get(i).radioImage;
            String title = data.get(i).radioName;
            String url = urllist.get(i);
            String id = data.get(i).preset_id;

            if(!stationUrl5.contains(url) && !stationName5.contains(title)) {
                stationlist5.add(image);
                stationName5.add(title);
                stationUrl5.add(url);
                idlist.add(id);
            }
            // On the last item the grid is refreshed once and the pending multi-selection in
            // AddStation_Dialog is reset; with an empty data list the loop never runs, so neither
            // happens.
            if(i == data.size() - 1){
                notifyDataSetChanged();
                AddStation_Dialog.multidatalist.clear();
                AddStation_Dialog.multiurllist.clear();
                AddStation_Dialog.postosave = -1;
            }
        }

    }

    /**
     * Removes index pos from all four lists, shifting later stations down by one, and returns pos.
     */
    public int removeStation(int pos) {
        stationlist5.remove(pos);
        stationName5.remove(pos);
        stationUrl5.remove(pos);
        idlist.remove(pos);
        notifyDataSetChanged();
        return pos;
    }

    /**
     * Stores the favourite without checking that it is in this list; getView marks whichever cell
     * matches.
     */
    public void SetFavouriteUrl(String url , String title){
        favouriteStationName = title;
        favouriteStationUrl = url;
        notifyDataSetChanged();
    }

    /**
     * Keeps the favourite only when its URL or title is found here. Otherwise both fields are
     * cleared and favstatpos is reset, so this grid draws no heart.
     */
    public void CheckFavouriteStation(String url , String title){
        favouriteStationUrl = url;
        favouriteStationName = title;
        if(stationUrl5.contains(favouriteStationUrl) || stationName5.contains(title)){
            Log.e("LIST4 CONTAINS", "FAV STATION");
            notifyDataSetChanged();
        }else{
            Log.e("LIST4 NO", "FAV STATION");
            favstatpos = -1;
            favouriteStationUrl = null;
            favouriteStationName = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Reads one station saved under slot memory, from the preferences file and keys that end in
     * that number, then clears that file in every case. A station whose URL or name is already
     * listed shows a toast instead. A slot holding neither image nor title adds nothing. A missing
     * preset id becomes the string "null" rather than a null reference.
     */
    public void createLists(int memory) {
        Log.e("CREATELIST 4", "CALLed with " + memory);
        // The size before adding is the index the appended station will get.
        int listpos = stationlist5.size();

        SharedPreferences memories = mContext.getSharedPreferences("PREF_RADIO_DATA" + memory, 0);
        String image = memories.getString("RADIO_IMAGE" + memory, null);
        String title = memories.getString("RADIO_TEXT" + memory, null);
        String url = memories.getString("RADIO_URL" + memory, null);
        String id =  memories.getString("PRESET_ID" + memory, "null");

        if(stationUrl5.contains(url) || stationName5.contains(title)){
            Toast.makeText(mContext, mContext.getResources().getString(R.string.station_already_in_list), Toast.LENGTH_SHORT).show();
            memories.edit().clear().apply();
        }else {
            if (image != null || title != null) {

                addStation(listpos, image, title, url , id);

            }
        }
        memories.edit().clear().apply();
    }

    /**
     * Empties all four lists together so they stay aligned; the favourite fields are left as they
     * are.
     */
    public void clearAdapter(){
        stationlist5.clear();
        Log.d("clear image ", "" + stationlist5.size());
        stationName5.clear();
        Log.d("clear title ", "" + stationlist5.size());
        stationUrl5.clear();
        Log.d("clear url ", "" + stationlist5.size());
        idlist.clear();

        Log.d("ADAPTER is sucessfully", "cleared");
        notifyDataSetChanged();
    }

    /**
     * File format is an int count followed by that many writeUTF strings. getImageList reads the
     * same layout back. A null entry is written as "", and each entry must encode to at most 65535
     * bytes, otherwise writeUTF throws.
     */
    public void saveImageList() {
        try {
            FileOutputStream fileOutputStream = mContext.openFileOutput("image5.txt", Context.MODE_PRIVATE);
            DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);

            //write size of list
            dataOutputStream.writeInt(stationlist5.size());
            //write list
            for (String image : stationlist5) {
                dataOutputStream.writeUTF(image != null ? image : "");
                Log.d("station4 image saved ", "" + image);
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
     * Reads the file saveImageList writes. A missing file yields an empty list, and a file cut
     * short yields the entries read before readUTF failed. Entries saved from null come back as
     * empty strings.
     */
    public ArrayList<String> getImageList() {
        ArrayList<String> Imagelist = new ArrayList<String>();
        DataInputStream dataInputStream = null;
        try {
            FileInputStream fileInputStream = mContext.openFileInput("image5.txt");
            dataInputStream = new DataInputStream(fileInputStream);
            //read size of list
            int s = dataInputStream.readInt();
            //read list
            for (int i = 0; i < s; i++) {
                String image = dataInputStream.readUTF();
                Log.d("image5 from storage ", "" + image);
                Imagelist.add(image);

            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Imagelist;
    }

    /**
     * Same layout as saveImageList, for the URL list in its own file; the finally block closes the
     * stream again if writing failed part way.
     */
    public void saveUrlList() {
        DataOutputStream dataOutputStream = null;
        try {
            FileOutputStream fileOutputStream = mContext.openFileOutput("url5.txt", Context.MODE_PRIVATE);
            dataOutputStream = new DataOutputStream(fileOutputStream);

            //write size of list
            dataOutputStream.writeInt(stationUrl5.size());
            //write list
            for (String url : stationUrl5) {
                dataOutputStream.writeUTF(url != null ? url : "");
                Log.d("url5 saved ", "" + url);
            }
            dataOutputStream.flush();
            dataOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Read counterpart of saveUrlList, with the same empty or partial result on failure.
     */
    public ArrayList<String> getUrlList() {
        ArrayList<String> Urllist = new ArrayList<String>();
        DataInputStream dataInputStream = null;
        try {
            FileInputStream fileInputStream = mContext.openFileInput("url5.txt");
            dataInputStream = new DataInputStream(fileInputStream);
            //read size of list
            int s = dataInputStream.readInt();
            //read list
            for (int i = 0; i < s; i++) {
                String url = dataInputStream.readUTF();
                Log.d("url5 from storage ", "" + url);
                Urllist.add(url);

            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Urllist;
    }

    /**
     * Same layout as saveImageList, for station names.
     */
    public void saveTitleList() {
        try {
            FileOutputStream fileOutputStream = mContext.openFileOutput("radiotitle5.txt", Context.MODE_PRIVATE);
            DataOutputStream dataOutputStream = new DataOutputStream (fileOutputStream);

            //write size of list
            dataOutputStream.writeInt(stationName5.size());
            //write list
            for (String title : stationName5) {
                dataOutputStream.writeUTF(title != null ? title : "");
                Log.d("title4 saved", "" + title);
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
     * Read counterpart of saveTitleList; a missing or short file gives an empty or partial list.
     */
    public ArrayList<String> getTitleList() {

        ArrayList<String> Titlelist = new ArrayList<String>();

        DataInputStream dataInputStream = null;
        try {
            FileInputStream fileInputStream = mContext.openFileInput("radiotitle5.txt");
            dataInputStream = new DataInputStream(fileInputStream);

            //read size of list
            int s = dataInputStream.readInt();
            for (int i = 0; i < s; i++) {
                // and read list
                String title = dataInputStream.readUTF();
                Titlelist.add(title);
                Log.d("title5 from storage", "" + title);

            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Titlelist;
    }

    /**
     * Stores the current count in its own preferences file, separate from the count written at the
     * head of each list file.
     */
    public void saveListSize() {

        SharedPreferences memorySize = mContext.getSharedPreferences("imageListSize5", 0);
        SharedPreferences.Editor editor = memorySize.edit();

        editor.putInt("stationlistsize5", stationlist5.size());
        Log.d("size of list5 saved", "" + stationlist5.size());
        editor.apply();
    }

    public int getListSize() {

        SharedPreferences memorysize = mContext.getSharedPreferences("imageListSize5", 0);
        // When no size is stored, the current in-memory count is returned, so before any save this
        // equals getCount().
        int sl = memorysize.getInt("stationlistsize5", stationlist5.size());
        Log.d("list5 size from storage", "" + sl);
        return sl;
    }

    /**
     * Replaces only the stream URL at pos without notifying the grid, so the favourite heart
     * reflects the new URL only on the next redraw.
     */
    public void refreshurl(int pos, String url){
        stationUrl5.set(pos , url);

    }

    /**
     * Preset id stored at the same index as the station's name and URL.
     */
    public String getId(int pos){
        return idlist.get(pos);
    }
}
