/*
 * Backs a grid of radio stations with four static, index-aligned lists holding each station's
 * image URL, title, stream URL and preset id, so every instance of this adapter reads and edits
 * the same data. Stations enter one at a time from a numbered SharedPreferences slot or in
 * batches, and can be moved or removed; each structural change ends with notifyDataSetChanged so
 * the grid rebuilds its rows. getView marks the favourite station with a heart and records that
 * row in a static field. Three of the lists can be written to their own private files and read
 * back as new lists, and the list size is kept in preferences.
 */
package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.radiolibrary.AddStation_Dialog;
import garveza.lintech.de.garveza.radiolibrary.RadioData;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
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

public class GridAdapter3 extends BaseAdapter {

    LayoutInflater inflater;

    static ArrayList<String> stationlist3 = new ArrayList<>();  // LIST OF IMAGES
    static ArrayList<String> stationName3 = new ArrayList<>();  // LIST OF TITLES
    static ArrayList<String> stationUrl3 = new ArrayList<>();
    /**
     * Fourth parallel list: position i in all four lists describes the same station, so every
     * insert, remove and move must touch all four at the same index.
     */
    static ArrayList<String> idlist = new ArrayList<>();
    Context mContext;

    /**
     * Static row of the station last drawn with the heart, shared by all instances; -1 once
     * CheckFavouriteStation finds no match. It is only updated when getView draws a matching row,
     * so it can lag behind SetFavouriteUrl until the grid redraws.
     */
    static int favstatpos = -1;
    /**
     * The favourite is matched by stream URL or by title; either one equal to a row's value marks
     * that row.
     */
    String favouriteStationUrl = null;
    String favouriteStationName = null;

    public GridAdapter3(Context c) {
        mContext = c;
        inflater = LayoutInflater.from(c);  //inflating our custom design with constructor
    }

    @Override
    public int getCount() {
        // The row count comes from the image list alone, which relies on the four lists staying
        // the same length.
        return stationlist3.size();
    }

    /**
     * Moves one station by removing it from all four lists and inserting it at the target. With
     * [A,B,C], from 0 to 2 removes A, leaving [B,C] of size 2; 2 is not below the size, so A is
     * appended, giving [B,C,A]. From 2 to 0 removes C and inserts at 0, giving [C,A,B]. The
     * removal comes first, so to is an index into the shortened list.
     */
    public void movethePos(int from, int to) {
        String temp = stationName3.get(from); //lets say from station = 1, to = 2
        String temp2 = stationUrl3.get(from);
        String temp3 = stationlist3.get(from);
        String temp4 = idlist.get(from);

        stationlist3.remove(from); // means we are removing item from pos 1
        stationName3.remove(from);
        stationUrl3.remove(from);
        idlist.remove(from);

        // After the removal the lists are one shorter. A to equal to the size appends, just as
        // add(to) would, and a larger to, which add(to) would reject, also appends.
        if (to >= stationUrl3.size()) {
            stationlist3.add(temp3);
            stationName3.add(temp);
            stationUrl3.add(temp2);
            idlist.add(temp4);
        } else {
            stationlist3.add(to, temp3);        // and adding at pos 2 so now 1 is at pos 2
            stationName3.add(to, temp);
            stationUrl3.add(to, temp2);
            idlist.add(to, temp4);
        }
        notifyDataSetChanged();

    }

    @Override
    public Object getItem(int position) {
        return stationlist3.get(position);
    }

    public String stationName(int position) {
        return stationName3.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the grid passes one and inflates the layout only otherwise.
        // All three child views are then set for this position, because a recycled row still shows
        // its previous station.
        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.sample_grid_item, parent, false);
        TextView title = view.findViewById(R.id.gridtext);
        ImageView icon = view.findViewById(R.id.gridImage);
        ImageView heart = view.findViewById(R.id.hearticon);
        heart.setVisibility(View.GONE);

        // A row gets the heart when its stream URL or its title equals the stored favourite; a
        // null favourite never matches. favstatpos is set only here, as a side effect of drawing.
        if ((favouriteStationUrl != null && favouriteStationUrl.equals(stationUrl3.get(position)))
                || (favouriteStationName != null && favouriteStationName.equals(stationName3.get(position)))) {

            heart.setVisibility(View.VISIBLE);
            favstatpos = position;
        } else {
            heart.setVisibility(View.GONE);
        }

        // This one icon URL, or a missing one, is shown with the local placeholder instead of
        // being loaded through Picasso.
        if (!TextUtils.isEmpty(stationlist3.get(position)) && !stationlist3.get(position).equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png"))
            Picasso.get().load((stationlist3.get(position))).placeholder(R.drawable.blankradio).into(icon);
        else
            icon.setImageResource(R.drawable.blankradio);

        title.setText(stationName3.get(position));


        return view;
    }

    /**
     * Gives the same value as getCount while the lists stay aligned.
     */
    public int getUrlListSize() {
        return stationUrl3.size();
    }

    public String getStreamUrl(int position) {
        return stationUrl3.get(position);
    }

    /**
     * Appends to the end of all four lists whatever station is; that argument is only handed back
     * unchanged. No duplicate check is done here; createLists checks before calling.
     */
    public int addStation(int station, String image, String title, String url, String prest_id) {
        stationlist3.add(image);
        stationName3.add(title);
        stationUrl3.add(url);
        idlist.add(prest_id);

        notifyDataSetChanged();
        return station;
    }

    /**
     * Stores the favourite without checking the lists, so the heart appears only if some row
     * matches when the grid redraws.
     */
    public void SetFavouriteUrl(String stationUrl, String stationName) {
        favouriteStationName = stationName;
        favouriteStationUrl = stationUrl;
        notifyDataSetChanged();
    }

    /**
     * Keeps the favourite only if its URL or title appears in this adapter's lists. Otherwise it
     * clears both fields and resets the static favstatpos to -1, so no row here shows a heart. The
     * grid is redrawn either way.
     */
    public void CheckFavouriteStation(String url, String streamtitle) {
        favouriteStationUrl = url;
        favouriteStationName = streamtitle;

        if (stationUrl3.contains(favouriteStationUrl) || stationName3.contains(streamtitle)) {
            Log.e("LIST2 CONTAINS", "FAV STATION");
            notifyDataSetChanged();

        } else {
            Log.e("LIST2 NO", "FAV STATION");
            favouriteStationUrl = null;
            favouriteStationName = null;
            favstatpos = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Adds a batch, pairing radioData entry i with radioUrlList entry i, so the URL list must be
     * at least as long as radioData. An entry is skipped when its URL or its title is already
     * present, which also drops repeats inside the batch: if "Jazz" is already listed, a batch
     * entry titled "Jazz" with a new URL is not added.
     */
    public void createListMulti(ArrayList<RadioData> radioData, ArrayList<String> radioUrlList) {
        for (int i = 0; i < radioData.size(); i++) {

            String image = radioData.get(i).radioImage;
            String title = radioData.get(i).radioName;
            String url = radioUrlList.get(i);
            String preset_id = radioData.get(i).preset_id;

            if (!stationUrl3.contains(url) && !stationName3.contains(title)) {

                stationlist3.add(image);
                stationName3.add(title);
                stationUrl3.add(url);
                idlist.add(preset_id);

            }
            // The notify and the reset of the shared AddStation_Dialog selection run only on the
            // last iteration. An empty radioData therefore leaves the grid unnotified and those
            // lists uncleared.
            if (i == (radioData.size() - 1)) {
                notifyDataSetChanged();
                AddStation_Dialog.multidatalist.clear();
                AddStation_Dialog.multiurllist.clear();
                AddStation_Dialog.postosave = -1;

            }
        }
    }

    /**
     * Removes by index from all four lists and returns that index. An index outside 0..size-1
     * throws at the first remove, before any list changes.
     */
    public int removeStation(int station) {

        stationlist3.remove(station);
        stationName3.remove(station);
        stationUrl3.remove(station);
        idlist.remove(station);
        notifyDataSetChanged();

        return station;
    }

    public String getStationImage(int station) {
        return stationlist3.get(station);
    }

    /**
     * Takes the one station saved under slot pos: the preferences file "PREF_RADIO_DATA"+pos with
     * keys suffixed by pos, so pos 3 reads "RADIO_URL3" from "PREF_RADIO_DATA3". The station is
     * appended only when neither its URL nor its title is listed yet; if either one is, a toast is
     * shown instead. The slot's file is cleared on every path, so each saved station is taken only
     * once.
     */
    public void createLists(int pos) {
        Log.e("CREATELIST 2", "CALLed with " + pos);
        // The index the appended station will occupy, which is the current size.
        int releasedPos = stationlist3.size();
        SharedPreferences prefs = mContext.getSharedPreferences("PREF_RADIO_DATA" + pos, Context.MODE_PRIVATE);
        String image = prefs.getString("RADIO_IMAGE" + pos, null);
        String title = prefs.getString("RADIO_TEXT" + pos, null);
        String url = prefs.getString("RADIO_URL" + pos, null);
        // The preset id defaults to the text "null", not a null reference, when the slot has none.
        String preset_id = prefs.getString("PRESET_ID" + pos, "null");

        if (!stationUrl3.contains(url) && !stationName3.contains(title)) {
            // A slot with neither image nor title counts as empty and adds nothing, though it is
            // still cleared below.
            if (image != null || title != null) {
                addStation(releasedPos, image, title, url, preset_id);
                SharedPreferences prefs1 = mContext.getSharedPreferences("PREF_RADIO_DATA" + pos, Context.MODE_PRIVATE);
                prefs1.edit().clear().apply();

            }
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.station_already_in_list), Toast.LENGTH_SHORT).show();
        }
        SharedPreferences pref = mContext.getSharedPreferences("PREF_RADIO_DATA" + pos, Context.MODE_PRIVATE);
        pref.edit().clear().apply();
    }

    /**
     * Empties all four lists in memory only; the saved files and the size preference are left as
     * they are. Each of the three size logs reports the image list.
     */
    public void clearAdapter() {
        stationlist3.clear();
        Log.d("clear image ", "" + stationlist3.size());
        stationName3.clear();
        Log.d("clear title ", "" + stationlist3.size());
        stationUrl3.clear();
        Log.d("clear url ", "" + stationlist3.size());
        idlist.clear();
        Log.d("ADAPTER is sucessfully", "cleared");
        notifyDataSetChanged();
    }

    /**
     * Writes the image list as a count from writeInt followed by one writeUTF string per entry,
     * replacing any earlier image3.txt in app-private storage. Null entries are written as empty
     * strings, so they read back as "" and not as null. I/O errors are printed and otherwise
     * ignored.
     */
    public void saveImageList() {
        try {
            //Setting the file output file name.
            FileOutputStream fos = mContext.openFileOutput("image3.txt", Context.MODE_PRIVATE);
            //Preparing the data output stream from file output stream.
            DataOutputStream dos = new DataOutputStream(fos);
            //Putting the list data into data output stream.
            dos.writeInt(stationlist3.size());
            for (String streamUrl : stationlist3) {
                dos.writeUTF(streamUrl != null ? streamUrl : "");
                Log.d("station2 image saved ", "" + streamUrl);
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
     * Reads image3.txt in the format saveImageList writes: the count first, then that many
     * strings. A missing file yields an empty list, and a read error part way through yields the
     * entries read so far. The result is a new list; the adapter's own lists are not changed.
     */
    public ArrayList<String> getImageList() {
        ArrayList<String> strings = new ArrayList<String>();
        DataInputStream dis = null;
        try {
            //Setting the file input file name.
            FileInputStream fis = mContext.openFileInput("image3.txt");
            //Preparing the data input stream from file input stream.
            dis = new DataInputStream(fis);
            //Reading the list data from the data input stream.
            int listSize2 = dis.readInt();
            for (int i1 = 0; i1 < listSize2; i1++) {
                String next = dis.readUTF();
                Log.d("image2 from storage ", next);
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
     * Uses the same format as saveImageList, for the stream URLs in url3.txt. Index i here matches
     * index i of the other saved files only because all lists are saved while aligned.
     */
    public void saveUrlList() {
        try {
            //Setting the file output file name.
            FileOutputStream fos = mContext.openFileOutput("url3.txt", Context.MODE_PRIVATE);
            //Preparing the data output stream from file output stream.
            DataOutputStream dos = new DataOutputStream(fos);
            //Putting the list data into data output stream.
            dos.writeInt(stationUrl3.size());
            for (String streamUrl : stationUrl3) {
                dos.writeUTF(streamUrl != null ? streamUrl : "");
                Log.d("url3 saved ", "" + streamUrl);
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
     * Reads url3.txt back with the rules of getImageList: an empty list when the file is missing,
     * a partial list after a read error.
     */
    public ArrayList<String> getUrlList() {
        ArrayList<String> strings = new ArrayList<String>();
        DataInputStream dis = null;
        try {
            //Setting the file input file name.
            FileInputStream fis = mContext.openFileInput("url3.txt");
            //Preparing the data input stream from file input stream.
            dis = new DataInputStream(fis);
            //Reading the list data from the data input stream.
            int listSize = dis.readInt();
            for (int i = 0; i < listSize; i++) {
                String next = dis.readUTF();
                Log.d("url3 from storage ", next);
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
     * Titles go to radiotitle3.txt in the same count-then-strings format, with nulls written as
     * "".
     */
    public void saveTitleList() {
        try {
            //Setting the file output file name.
            FileOutputStream fos = mContext.openFileOutput("radiotitle3.txt", Context.MODE_PRIVATE);
            //Preparing the data output stream from file output stream.
            DataOutputStream dos = new DataOutputStream(fos);
            //Putting the list data into data output stream.
            dos.writeInt(stationName3.size());
            for (String streamName : stationName3) {
                dos.writeUTF(streamName != null ? streamName : "");
                Log.d("title2 saved", "" + streamName);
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
     * Reads radiotitle3.txt with the same rules as getImageList.
     */
    public ArrayList<String> getTitleList() {
        ArrayList<String> strings = new ArrayList<String>();
        DataInputStream dis = null;
        try {
            //Setting the file input file name.
            FileInputStream fis = mContext.openFileInput("radiotitle3.txt");
            //Preparing the data input stream from file input stream.
            dis = new DataInputStream(fis);
            //Reading the list data from the data input stream.

            int listSize3 = dis.readInt();
            for (int i2 = 0; i2 < listSize3; i2++) {
                String next = dis.readUTF();
                strings.add(next);
                Log.d("title3 from storage", next);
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
     * Stores the image list size in the preferences file "imageListSize3" under
     * "stationlistsize3"; apply writes it asynchronously.
     */
    public void saveListSize() {
        SharedPreferences prefs = mContext.getSharedPreferences("imageListSize3", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("stationlistsize3", stationlist3.size());
        Log.d("size of list2 saved", "" + stationlist3.size());
        edit.apply();
    }

    /**
     * Returns the saved size, or the current in-memory size when none was ever saved.
     */
    public int getListSize() {
        SharedPreferences prefs = mContext.getSharedPreferences("imageListSize3", Context.MODE_PRIVATE);
        int size = prefs.getInt("stationlistsize3", stationlist3.size());
        Log.d("list3 size from storage", "" + size);
        return size;
    }

    /**
     * Replaces one stream URL in place without notifyDataSetChanged, so rows already drawn keep
     * their heart state until the next redraw. An index outside the list throws.
     */
    public void refreshurl(int station, String url) {
        stationUrl3.set(station, url);
    }

    /**
     * Returns the preset id, which may be the text "null" for a station added through createLists.
     */
    public String getId(int station) {
        return idlist.get(station);
    }
}
