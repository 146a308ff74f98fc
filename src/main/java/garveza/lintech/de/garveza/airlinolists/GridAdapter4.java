/*
 * Holds a grid's stations in four static, index-aligned lists (image URL, title, stream URL,
 * preset id) that are shared by every instance of this adapter, and turns them into rows that show
 * an image, a title and a heart for the favourite. Stations arrive one at a time from a numbered
 * SharedPreferences slot or as a batch, and can be reordered, removed or given a new stream URL;
 * structural changes end in notifyDataSetChanged. Three of the lists can be saved to private files
 * as a count followed by strings and read back into new lists, and the list size is kept in
 * preferences.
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

public class GridAdapter4 extends BaseAdapter {


    static ArrayList<String> stationlist4 = new ArrayList<>();  // LIST OF IMAGES
    static ArrayList<String> stationName4 = new ArrayList<>();  // LIST OF TITLES
    static ArrayList<String> stationUrl4 = new ArrayList<>();
    /**
     * Preset ids; index i here belongs to the same station as index i of the three lists above.
     */
    static ArrayList<String> idlist = new ArrayList<>();
    Context mContext;
    LayoutInflater inflater;
    /**
     * Static row last drawn with the heart, shared across instances; reset to -1 when
     * CheckFavouriteStation finds no match, and otherwise set only while getView draws.
     */
    static  int favstatpos = -1;
    /**
     * The favourite is matched by stream URL or by title; either one equal to a row's value marks
     * that row.
     */
    String favouriteStationUrl = null;
    String favouriteStationName = null;

    public GridAdapter4(Context c) {
        mContext = c;
        inflater = LayoutInflater.from(c);  //inflating our custom design with constructor
    }

    public String getStationImage(int station) {
        return stationlist4.get(station);
    }

    @Override
    public int getCount() {
        // The row count is taken from the image list, which assumes all four lists have the same
        // length.
        return stationlist4.size();
    }

    @Override
    public Object getItem(int position) {
        return stationlist4.get(position);
    }

    public String stationName(int position) {
        return stationName4.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row reports id 0, so ids do not identify stations.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when no recycled one is passed in; the title, icon and heart are
        // then all set again, since a reused row still shows its old station.
        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.sample_grid_item, parent, false);
        TextView title = view.findViewById(R.id.gridtext);
        ImageView icon = view.findViewById(R.id.gridImage);
        ImageView heart = view.findViewById(R.id.hearticon);
        heart.setVisibility(View.GONE);



        // The heart shows when the row's URL or title equals the stored favourite; null favourites
        // match nothing. Drawing a match also records the row in favstatpos.
        if ((favouriteStationUrl != null && favouriteStationUrl.equals(stationUrl4.get(position)))
                || (favouriteStationName != null && favouriteStationName.equals(stationName4.get(position)))) {

            heart.setVisibility(View.VISIBLE);
            favstatpos = position;
        } else {
            heart.setVisibility(View.GONE);
        }

        // Picasso loads only a non-null, non-empty URL other than the one icon URL excluded here;
        // every other case gets the local placeholder directly.
        if (stationlist4.get(position) != null && !stationlist4.get(position).isEmpty()
                && !stationlist4.get(position).equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png"))
            Picasso.get().load((stationlist4.get(position))).placeholder(R.drawable.blankradio).into(icon);
        else
            icon.setImageResource(R.drawable.blankradio);

        title.setText(stationName4.get(position));
        return view;
    }

    /**
     * Reorders by removing the station from all four lists and then inserting it. With [A,B,C,D],
     * from 1 to 3 removes B, leaving [A,C,D] of size 3; 3 is not below the size, so B is appended,
     * giving [A,C,D,B]. From 3 to 1 removes D and inserts at 1, giving [A,D,B,C].
     */
    public void movethePos(int from, int to) {
        String temp =stationName4.get(from); //lets say from station = 1, to = 2
        String temp2 = stationUrl4.get(from);
        String temp3 = stationlist4.get(from);
        String temp4 = idlist.get(from);

        stationlist4.remove(from); // means we are removing item from pos 1
        stationName4.remove(from);
        stationUrl4.remove(from);
        idlist.remove(from);

        // to is measured against the shortened lists; any value at or past their size appends at
        // the end instead of being passed to add(index).
        if (to >= stationUrl4.size()){
            stationlist4.add(temp3);
            stationName4.add(temp);
            stationUrl4.add(temp2);
            idlist.add(temp4);
        }else {
            stationlist4.add(to,temp3);//and adding at pos 2 so now 1 is at pos 2
            stationName4.add(to,temp);
            stationUrl4.add(to,temp2);
            idlist.add(to,temp4);
        }
            notifyDataSetChanged();

    }

    /**
     * Equals getCount as long as the lists stay aligned.
     */
    public int getUrlListSize() {
        return stationUrl4.size();
    }

    public String getStreamUrl(int position) {
        return stationUrl4.get(position);
    }

    /**
     * Appends to all four lists with no duplicate check and returns station unchanged; the new
     * entry always lands at the end, whatever station holds.
     */
    public int addStation(int station, String image, String title, String url,String prest_id) {
        stationlist4.add(image);
        stationName4.add(title);
        stationUrl4.add(url);
        idlist.add(prest_id);

        notifyDataSetChanged();
        return station;
    }

    /**
     * Removes the same index from all four lists. A bad index throws at the first remove, so the
     * lists stay aligned.
     */
    public int removeStation(int station) {

        stationlist4.remove(station);
        stationName4.remove(station);
        stationUrl4.remove(station);
        idlist.remove(station);

        notifyDataSetChanged();

        return station;
    }

    /**
     * Sets the favourite without checking that it is listed; a heart appears only if a row matches
     * when the grid redraws.
     */
    public void SetFavouriteUrl(String stationUrl,String stationName) {
        favouriteStationName = stationName;
        favouriteStationUrl = stationUrl;
        notifyDataSetChanged();
    }

    /**
     * Keeps the favourite when its URL or title is listed here; otherwise both fields become null
     * and favstatpos becomes -1, so no heart is drawn. The grid is redrawn on both paths.
     */
    public void CheckFavouriteStation(String url, String streamtitle) {
        favouriteStationUrl = url;
        favouriteStationName = streamtitle;

        if (stationUrl4.contains(favouriteStationUrl) || stationName4.contains(streamtitle)) {
            Log.e("LIST3 CONTAINS", "FAV STATION");
            notifyDataSetChanged();

        } else {
            Log.e("LIST3 NO", "FAV STATION");
            favstatpos = -1;
            favouriteStationUrl = null;
            favouriteStationName = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Reads one station from slot pos: the file "PREF_RADIO_DATA"+pos with keys carrying the same
     * suffix, so pos 0 reads "RADIO_TEXT0" from "PREF_RADIO_DATA0". A station whose URL or title
     * is already listed is not added and triggers a toast. On that path the slot is cleared inside
     * the else branch and again below; on the add path it is cleared once below, so no path leaves
     * it filled.
     */
    public void createLists(int pos) {
        Log.e("CREATELIST 3", "CALLed with " + pos);
        // The current size, which is the index the new station takes when appended.
        int releasedPos = stationlist4.size();
        SharedPreferences prefs = mContext.getSharedPreferences("PREF_RADIO_DATA" + pos, Context.MODE_PRIVATE);
        String image = prefs.getString("RADIO_IMAGE" + pos, null);
        String title = prefs.getString("RADIO_TEXT" + pos, null);
        String url = prefs.getString("RADIO_URL" + pos, null);
        // A missing preset id becomes the text "null", not a null reference.
        String preset_id = prefs.getString("PRESET_ID" + pos, "null");

        if (!stationUrl4.contains(url) && !stationName4.contains(title)) {
            // A slot with neither image nor title is treated as empty and adds nothing.
            if (image != null || title != null)
                addStation(releasedPos, image, title, url,preset_id);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.station_already_in_list), Toast.LENGTH_SHORT).show();
            SharedPreferences prefs1 = mContext.getSharedPreferences("PREF_RADIO_DATA" + pos, Context.MODE_PRIVATE);
            prefs1.edit().clear().apply();
        }
        SharedPreferences pref = mContext.getSharedPreferences("PREF_RADIO_DATA" + pos, Context.MODE_PRIVATE);
        pref.edit().clear().apply();
    }

    /**
     * Clears the four lists in memory; the files and the saved size are not touched. All three
     * size logs read the image list.
     */
    public void clearAdapter() {
        stationlist4.clear();
        Log.d("clear image ", "" + stationlist4.size());
        stationName4.clear();
        Log.d("clear title ", "" + stationlist4.size());
        stationUrl4.clear();
        Log.d("clear url ", "" + stationlist4.size());
        idlist.clear();
        Log.d("ADAPTER is sucessfully", "cleared");
        notifyDataSetChanged();
    }



    /**
     * Adds a batch, pairing radioData entry i with radioUrlList entry i, so radioUrlList must be
     * at least as long. An entry whose URL or title is already present, including one added
     * earlier in the same batch, is skipped.
     */
    public void createListMulti(ArrayList<RadioData> radioData, ArrayList<String> radioUrlList) {
        for (int i = 0; i < radioData.size(); i++) {

            String image = radioData.get(i).radioImage;
            String title = radioData.get(i).radioName;
            String url = radioUrlList.get(i);
            String preset_id = radioData.get(i).preset_id;

            if (!stationUrl4.contains(url) && !stationName4.contains(title)) {

                stationlist4.add(image);
                stationName4.add(title);
                stationUrl4.add(url);
                idlist.add(preset_id);

            }
            // Runs on the last iteration only: one notify for the whole batch, then the shared
            // AddStation_Dialog selection is reset. With an empty radioData none of this runs.
            if (i == (radioData.size() - 1)) {
                notifyDataSetChanged();
                AddStation_Dialog.multidatalist.clear();
                AddStation_Dialog.multiurllist.clear();
                AddStation_Dialog.postosave = -1;

            }
        }
    }

    /**
     * Saves the image list to image4.txt, overwriting it: the count, then one writeUTF string per
     * entry. Nulls are replaced by "" before writing, so they come back as empty strings. Errors
     * are printed and ignored.
     */
    public void saveImageList() {
        try {
            //Setting the file output file name.
            FileOutputStream fos = mContext.openFileOutput("image4.txt", Context.MODE_PRIVATE);
            //Preparing the data output stream from file output stream.
            DataOutputStream dos = new DataOutputStream(fos);
            //Putting the list data into data output stream.
            dos.writeInt(stationlist4.size());
            for (String streamUrl : stationlist4) {
                if (streamUrl == null) streamUrl = "";
                dos.writeUTF(streamUrl);
                Log.d("station4 image saved ", streamUrl);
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
     * Reads image4.txt in the order saveImageList wrote it, the count first and then that many
     * strings, into a new list. A missing file gives an empty list, and a read error stops with
     * the entries read so far.
     */
    public ArrayList<String> getImageList() {
        ArrayList<String> strings = new ArrayList<String>();
        DataInputStream dis = null;
        try {
            //Setting the file input file name.
            FileInputStream fis = mContext.openFileInput("image4.txt");
            //Preparing the data input stream from file input stream.
            dis = new DataInputStream(fis);
            //Reading the list data from the data input stream.
            int listSize4 = dis.readInt();
            for (int i1 = 0; i1 < listSize4; i1++) {
                String next = dis.readUTF();
                Log.d("image4 from storage ", next);
                strings.add(next);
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
        return strings;
    }

    /**
     * Stream URLs go to url4.txt in the same format; entries line up with the other files only
     * when all are saved from aligned lists.
     */
    public void saveUrlList() {
        try {
            //Setting the file output file name.
            FileOutputStream fos = mContext.openFileOutput("url4.txt", Context.MODE_PRIVATE);
            //Preparing the data output stream from file output stream.
            DataOutputStream dos = new DataOutputStream(fos);
            //Putting the list data into data output stream.
            dos.writeInt(stationUrl4.size());
            for (String streamUrl : stationUrl4) {
                if (streamUrl == null) streamUrl = "";
                dos.writeUTF(streamUrl);
                Log.d("url4 saved ", streamUrl);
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
     * Reads url4.txt back with the same rules as getImageList.
     */
    public ArrayList<String> getUrlList() {
        ArrayList<String> strings = new ArrayList<String>();
        DataInputStream dis = null;
        try {
            //Setting the file input file name.
            FileInputStream fis = mContext.openFileInput("url4.txt");
            //Preparing the data input stream from file input stream.
            dis = new DataInputStream(fis);
            //Reading the list data from the data input stream.
            int listSize = dis.readInt();
            for (int i = 0; i < listSize; i++) {
                String next = dis.readUTF();
                Log.d("url4 from storage ", next);
                strings.add(next);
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
        return strings;
    }

    /**
     * Titles go to radiotitle4.txt in the same count-then-strings format, with nulls written as
     * "".
     */
    public void saveTitleList() {
        try {
            //Setting the file output file name.
            FileOutputStream fos = mContext.openFileOutput("radiotitle4.txt", Context.MODE_PRIVATE);
            //Preparing the data output stream from file output stream.
            DataOutputStream dos = new DataOutputStream(fos);
            //Putting the list data into data output stream.
            dos.writeInt(stationName4.size());
            for (String streamName : stationName4) {
                if (streamName == null) streamName = "";
                dos.writeUTF(streamName);
                Log.d("title4 saved", streamName);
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
     * Reads radiotitle4.txt back with the same rules as getImageList.
     */
    public ArrayList<String> getTitleList() {
        ArrayList<String> strings = new ArrayList<String>();
        DataInputStream dis = null;
        try {
            //Setting the file input file name.
            FileInputStream fis = mContext.openFileInput("radiotitle4.txt");
            //Preparing the data input stream from file input stream.
            dis = new DataInputStream(fis);
            //Reading the list data from the data input stream.

            int listSize4 = dis.readInt();
            for (int i2 = 0; i2 < listSize4; i2++) {
                String next = dis.readUTF();
                strings.add(next);
                Log.d("title4 from storage", next);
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
        return strings;
    }

    /**
     * Saves the image list size under "stationlistsize4" in the preferences file "imageListSize4";
     * apply writes it asynchronously.
     */
    public void saveListSize() {
        SharedPreferences prefs = mContext.getSharedPreferences("imageListSize4", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("stationlistsize4", stationlist4.size());
        Log.d("size of list4 saved", "" + stationlist4.size());
        edit.apply();
    }

    /**
     * Falls back to the current in-memory size when no size was ever saved.
     */
    public int getListSize() {
        SharedPreferences prefs = mContext.getSharedPreferences("imageListSize4", Context.MODE_PRIVATE);
        int size = prefs.getInt("stationlistsize4", stationlist4.size());
        Log.d("list4 size from storage", "" + size);
        return size;
    }

    /**
     * Replaces one stream URL in place; no notify is sent, so a heart drawn from the old URL stays
     * until the next redraw. An index outside the list throws.
     */
    public void refreshurl(int station, String url) {
        stationUrl4.set(station,url);
    }

    /**
     * Returns the preset id, which may be the text "null" for stations added through createLists.
     */
    public String getId(int station){
        return idlist.get(station);
    }
}
