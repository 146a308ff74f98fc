/*
 * Backs a radio-station grid with three parallel lists (image URL, name and stream URL) that share
 * one index per station. Every add, remove and move changes all three, so getView can read the
 * same position from each. A station arrives either through createLists, which takes one pending
 * entry from the PREF_RADIO_DATA preferences and then wipes them, or through addStation directly.
 * getView marks the row whose URL or name equals the stored favourite and records its index in the
 * static favstatpos, which CheckFavouriteStation resets to -1 when the favourite is gone. Each
 * list is saved to its own private file as a count followed by that many strings, so the three
 * files must be saved and read together to stay aligned.
 */
package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
 * This adapter is used to populate grid with image,textview 1 & network stream url.
 */

public class GridAdapter extends BaseAdapter {



    //*** initiate array lists for grid item image,text & stream url ************//
    ArrayList<String> stationlist = new ArrayList<String>();

    /**
     * Display names, index-aligned with stationlist. getCount uses stationlist's size, so this
     * list must be at least as long or getView throws when it reads a row.
     */
    ArrayList<String> stationName = new ArrayList<String>();

    /**
     * Stream URLs, index-aligned with the other two lists. movethePos measures the target position
     * against this list after the removal.
     */
    ArrayList<String> stationUrl = new ArrayList<String>();

    //*** used to check the position of favorite station in grid ***************//
    static int favstatpos = -1;

    /**
     * Set by SetFavouriteUrl or CheckFavouriteStation. A row counts as the favourite when either
     * field equals that row's value, and a null field turns that half of the test off.
     */
    String favouriteStationUrl = null;
    String favouriteStationName = null;

    /**
     * Used to inflate rows and to reach shared preferences, Toasts and the private files, for the
     * whole life of the adapter.
     */
    Context mContext;
    LayoutInflater inflater;

    public GridAdapter(Context c) {
        mContext = c;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Empties all three lists together so they stay aligned, then redraws. The favourite fields
     * and favstatpos are left as they are.
     */
    public void clearAdapter() {
        stationlist.clear();

        Log.d("clear image ", stationlist.size() + "");

        stationName.clear();

        Log.d("clear title ", stationName.size() + "");

        stationUrl.clear();

        Log.d("clear url ", stationlist.size() + "");

        Log.d("ADAPTER is sucessfully", "cleared");


        notifyDataSetChanged();

    }



    @Override
    public int getCount() {
        Log.d("SIZE OF URL",""+stationUrl.size());
        Log.d("SIZE OF NAME",""+stationName.size());
        // The image list's size is taken as the row count; the log lines above only report the
        // other two sizes.
        return stationlist.size();
    }

    @Override
    public Object getItem(int i) {
        return stationlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids carry no identity and callers must work with positions.
        return 0;
    }

    public String stationName(int position) {


        return stationName.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled, and a fresh one is inflated only when the grid has none to reuse.
        // That is why every piece of view state below is set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sample_grid_item, parent, false);
        }

        //*** check the url or name of the item to match if it is favorite *******//

        TextView textView = convertView.findViewById(R.id.gridtext);
        ImageView hearticon = convertView.findViewById(R.id.hearticon);
        // Hidden first so that a recycled row which showed the heart for another station does not
        // keep it.
        hearticon.setVisibility(View.GONE);

        // Matches by URL or by name: a favourite with a null URL and the name "X" still marks the
        // row named "X".
        if ((favouriteStationUrl != null && favouriteStationUrl.equals(stationUrl.get(position))) || (favouriteStationName != null && favouriteStationName.equals(stationName.get(position)))) {
            //*** if yes favorite icon affixed to grid item ***//
            hearticon.setVisibility(View.VISIBLE);
            // A side effect of drawing: favstatpos changes only for rows the grid actually
            // renders. Because the field is static, it is shared by every GridAdapter instance.
            favstatpos = position;
        } else {
            //*** if no favorite icon removed from grid item if any ***//
            hearticon.setVisibility(View.GONE);
        }



        /*****set grid item image**********/
        final ImageView gridImage = convertView.findViewById(R.id.gridImage);


        // saveImageList writes this fixed icon URL for a null image, so such stations get the
        // bundled blankradio drawable directly. Any other value is loaded asynchronously by
        // Picasso, with the music drawable as placeholder.
        if (!"http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png".equals(stationlist.get(position))) {
            Picasso.get().load(stationlist.get(position)).placeholder(R.drawable.music).into(gridImage);



       } else {
            gridImage.setImageResource(R.drawable.blankradio);

        }
        //*** set item text to given name ***//
        textView.setText(stationName.get(position));

        return convertView;
    }


    //*** moves a station from the old position to the new position in all lists ***//
    public void movethePos(int oldpos, int newpos) {
        // Worked example: with stations [A,B,C,D], movethePos(0,2) first removes A to give
        // [B,C,D], then inserts at 2 to give [B,C,A,D]. newpos is measured after the removal, so
        // movethePos(0,3) takes the append branch and yields [B,C,D,A].
        String radioname = stationName.get(oldpos);
        String url = stationUrl.get(oldpos);
        String radioimage = stationlist.get(oldpos);
        stationlist.remove(oldpos);
        stationName.remove(oldpos);
        stationUrl.remove(oldpos);

        // A newpos at or past the end of the shortened lists, even one far beyond it, lands at the
        // end instead of throwing.
        if (newpos >= stationUrl.size()) {
            stationlist.add(radioimage);
            stationName.add(radioname);
            stationUrl.add(url);
        } else {
            stationlist.add(newpos, radioimage);
            stationName.add(newpos, radioname);
            stationUrl.add(newpos, url);
        }
        notifyDataSetChanged();
    }

    //*** returns size of stationurl arraylist ***//
    public int getUrlListSize() {
        return stationUrl.size();
    }

    //**** returns grid item stream url ***//

    public String getStreamUrl(int position) {
        return stationUrl.get(position);
    }


    public String getStationImage(int position) {
        return stationlist.get(position);
    }

    //*** adds a station to the end of the lists ***//
    public int addStation(int pos, String logo, String name, String url) {


        // Always appends. pos is only logged and returned, never used as an index.
        stationlist.add(logo);
        stationName.add(name);
        stationUrl.add(url);

        notifyDataSetChanged();
        Log.d("pos returned addstat", pos + "");
        return pos;
    }

    //**** Grid delete button method checks the position
    // & remove the selected position index from arraylist & adapter refreshed ***//

    public int removeStation(int pos) {
        // Removes the same index from all three lists to keep them aligned and returns that index.
        // favstatpos is not touched here; only getView or CheckFavouriteStation refresh it.
        stationlist.remove(pos);
        stationName.remove(pos);
        stationUrl.remove(pos);
        notifyDataSetChanged();
        return pos;
    }


    //**** adds the station stored in shared preferences ***//
    public void createLists() {

        // The count before the add, which becomes the new station's index because addStation
        // appends.
        int listsize = stationlist.size();
        // The preferences hold at most one pending station under RADIO_IMAGE, RADIO_TEXT and
        // RADIO_URL, each read as null when absent.
        SharedPreferences prefs = mContext.getSharedPreferences("PREF_RADIO_DATA", Context.MODE_PRIVATE);
        String radioImage = prefs.getString("RADIO_IMAGE", null);
        String radioName = prefs.getString("RADIO_TEXT", null);
        String radioURL = prefs.getString("RADIO_URL", null);

        // Either key counts as a duplicate: a station whose URL or whose name already appears is
        // rejected with a Toast.
        if(stationUrl.contains(radioURL)||stationName.contains(radioName)) {
            //Radio station already added Toast message
            Toast.makeText(mContext, mContext.getResources().getString(R.string.station_already_in_list), Toast.LENGTH_SHORT).show();

            //*** once data collected from shared preference the cleared ***//
            prefs.edit().clear().apply();
        } else {

            //*** add the station if it has an image or a name ***//
            if (radioImage != null || radioName != null) {
                // Reached only when an image or a name is present, so a URL alone is not enough.
                // Such an entry is dropped when the preferences are cleared below.
                addStation(listsize, radioImage, radioName, radioURL);



            }
        }

        //*** once data collected from shared preference the cleared ***//
        prefs.edit().clear().apply();

    }

    //**** method updates the favourite station url & name used to identify the favourite ***//
    public void SetFavouriteUrl(String favStatUrl,String FavStatName) {
        // Unlike CheckFavouriteStation, stores the values without looking at the lists and leaves
        // favstatpos alone. The notify makes getView re-evaluate the heart on every visible row.
        favouriteStationUrl = favStatUrl;
        favouriteStationName = FavStatName;
        notifyDataSetChanged();

    }
    //*** checks whether the list contains the favorite station. if not then
    // clears the stored favorite station url, name & position. ***//
    @SuppressLint("LongLogTag")
    public void CheckFavouriteStation(String favStatUrl,String FavStatName) {
        // If the lists hold neither the URL nor the name, the favourite is forgotten and the
        // static favstatpos is reset to -1 for every instance. Otherwise the values are kept and a
        // redraw lets getView set favstatpos.
        favouriteStationUrl = favStatUrl;
        favouriteStationName = FavStatName;

        // *** checking is any favorite station exist in the list ***//

        if (stationUrl.contains(favouriteStationUrl) || stationName.contains(FavStatName)) {
            Log.e("LIST0 CONTAINS", "FAV STATION");
            notifyDataSetChanged();
        } else {
            Log.e("LIST0 NO", "FAV STATION");

            favouriteStationUrl = null;
            favouriteStationName = null;
            favstatpos = -1;
            notifyDataSetChanged();

        }
    }

    // ************************* savelistmethods for list0 *********************************
     public void saveImageList() {

            try {
                // File layout: a 4-byte count from writeInt, then one writeUTF string per entry,
                // which is exactly what getImageList reads back. A failure is only printed and the
                // caller is not told.
                FileOutputStream fv = this.mContext.openFileOutput("image.txt", Context.MODE_PRIVATE);
                DataOutputStream dos = new DataOutputStream(fv);

                int size = stationlist.size();
                dos.writeInt(size);
                for (String imagelist : stationlist) {
                    if (imagelist != null) {
                        dos.writeUTF(imagelist);
                    } else {
                        // A null image becomes the fixed icon URL, so the count still matches the
                        // entries and getView later shows blankradio for that station.
                        dos.writeUTF("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png");
                    }

                }

                dos.flush();
                dos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


    }


  public ArrayList<String> getImageList() {
      ArrayList<String> list = new ArrayList<>();

      DataInputStream dis = null;
      try {
          // Returns an empty list when image.txt does not exist yet. If the data ends early, the
          // IOException is printed and the strings read so far are returned, so the result can be
          // shorter than the stored count.
          FileInputStream fv = this.mContext.openFileInput("image.txt");
          dis = new DataInputStream(fv);
          int size = dis.readInt();
          for (int i = 0; i < size; i++) {
              String imagelist = dis.readUTF();
              list.add(imagelist);
          }
          // Closing here and again in finally does no harm, because closing an already closed
          // stream has no effect.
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

    public void saveUrlList() {


            try {
                // Same layout as image.txt, but a null URL is stored as an empty string, so it
                // reads back as an empty string rather than null.
                FileOutputStream fv = this.mContext.openFileOutput("url.txt", Context.MODE_PRIVATE);
                DataOutputStream dos = new DataOutputStream(fv);

                int size = stationUrl.size();
                dos.writeInt(size);
                for (String urllist : stationUrl) {
                    dos.writeUTF(urllist != null ? urllist : "");


                }

                dos.flush();
                dos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

    }


     public ArrayList<String> getUrlList() {
         ArrayList<String> list = new ArrayList<>();

        DataInputStream dis = null;
        try {
            // Empty list when url.txt is missing; a truncated file yields only the entries read
            // before the error.
            FileInputStream fv = this.mContext.openFileInput("url.txt");
            dis = new DataInputStream(fv);
            int size = dis.readInt();
            for (int i = 0; i < size; i++) {
                String urllist = dis.readUTF();
                list.add(urllist);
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
                // Names follow the same rule as URLs: null is stored as an empty string.
                FileOutputStream fv = this.mContext.openFileOutput("radiotitle.txt", Context.MODE_PRIVATE);
                DataOutputStream dos = new DataOutputStream(fv);

                int size = stationName.size();
                dos.writeInt(size);
                for (String titlelist : stationName) {
                    dos.writeUTF(titlelist != null ? titlelist : "");

                }

                dos.flush();
                dos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

    }


    //******* get savedtitlelist from internal storage for list 0 ******//
     public ArrayList<String> getTitleList() {
         ArrayList<String> list = new ArrayList<>();

        DataInputStream dis = null;
        try {
            // Same recovery as the other readers: missing file gives an empty list, and a short
            // file gives a partial one.
            FileInputStream fv = this.mContext.openFileInput("radiotitle.txt");
            dis = new DataInputStream(fv);
            int size = dis.readInt();
            for (int i = 0; i < size; i++) {
                String titlelist = dis.readUTF();
                list.add(titlelist);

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
        // Stores stationlist's size in its own preference file; getListSize reads it back.
        SharedPreferences pref = mContext.getSharedPreferences
                ("imageListSize", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("stationlistsize", stationlist.size());
         editor.apply();
    }

    //*** retrieve list size of from shared referece ***//

    public int getListSize() {

        SharedPreferences pref = mContext.getSharedPreferences
                ("imageListSize", Context.MODE_PRIVATE);
        // Before the first saveListSize the current in-memory size is the default, for example 0
        // for an empty grid.
        int list_size = pref.getInt
                ("stationlistsize", stationlist.size());

        return list_size;


    }


    public static int getDominantColor(Bitmap bitmap) {
        // Returns the ARGB int of the one pixel left after scaling the bitmap down to 1x1 with
        // filtering on. The scaled copy is recycled once that pixel is read.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        final int color = newBitmap.getPixel(0, 0);
        newBitmap.recycle();
        return color;
    }

}
