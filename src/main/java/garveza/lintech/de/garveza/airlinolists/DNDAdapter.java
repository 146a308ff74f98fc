/*
 * Backs a grid of radio stations with four parallel lists (image URL, name, stream URL, raw URL)
 * that share one index per station, and lets the user reorder them by drag and drop. getView binds
 * each cell, marks the favourite with a heart and wires click, long-click and drag listeners. A
 * long click starts a drag that carries the start position in an Intent, and a drop hands start
 * and end positions to the Showmneu callback, which may then call movethePos. Stations are changed
 * through addStation, removeStation, createLists, createListMulti and refreshurl, and each list is
 * saved to its own private file as a count followed by UTF strings.
 */
package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.radiolibrary.AddStation_Dialog;
import garveza.lintech.de.garveza.radiolibrary.RadioData;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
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
import java.util.List;

/**
 * The count is driven by stationlist alone, so every change must keep stationName, stationUrl and
 * rawUrllist the same length, or getView and movethePos will index past the end of a shorter list.
 */
public class DNDAdapter extends ArrayAdapter{
     Context mContext;
    LayoutInflater inflater;
    private boolean isCustomArray = false;
    /**
     * Image URL of each station; its size is the adapter's count.
     */
    ArrayList<String> stationlist = new ArrayList<>();
    ArrayList<String> stationName = new ArrayList<>();
    private ArrayList<String> stationUrl = new ArrayList<>();
    /**
     * Raw stream address of each station, parallel to the other three lists; it is moved, added
     * and removed together with them.
     */
    private ArrayList<String> rawUrllist = new ArrayList<>();
    /**
     * Receives the start and end positions of each drop; it must be set through setshowmenu before
     * a drop, because the drop handler calls it without a null check.
     */
    Showmneu showmneuobj;

    /**
     * Favourite stream URL and name; a cell gets the heart icon if either one matches. They are
     * set by SetFavouriteUrl or CheckFavouriteStation.
     */
    String favouriteStationUrl = null;
    String favouriteStationName =null;
    int startdragpos;


    /**
     * Static, so it is shared by all instances: the last position getView drew with the heart, or
     * -1 once CheckFavouriteStation finds no favourite in the lists.
     */
    static int favstatpos = -1;
    /**
     * Notified on a plain tap with the cell's current position; it must be set through
     * setMyClickListener before any tap.
     */
    MyItemClickListener myItemClickListener;

    /**
     * Callback for a finished drop; it receives the position dragged from and the position dropped
     * on, which may be equal.
     */
    public interface Showmneu {
        void showthemenu(int startdragpos, int endpos);
    }
    public interface MyItemClickListener {
        void onMyGridClicked(int position);
    }

    /**
     * Each constructor only forwards to ArrayAdapter and keeps the context for file and preference
     * access; the display comes from the station lists, not from the items passed to super.
     */
    public DNDAdapter(Context context, int resource) {
        super(context, resource);
        this.mContext = context;
    }

    public DNDAdapter(Context context, int resource, int textViewResourceId){
        super(context, resource, textViewResourceId);
        this.mContext = context;
    }

    public DNDAdapter(Context context, int resource, List objects){
        super(context, resource, objects);
        this.mContext = context;
    }

    public DNDAdapter(Context context, int resource, int textViewResourceId, List objects){
        super(context, resource, textViewResourceId, objects);
        this.mContext = context;
    }
    public DNDAdapter(Context context, int resource, Object[] objects){
        super(context, resource, objects);
        this.mContext = context;
    }

    public DNDAdapter(Context context, int resource, int textViewResourceId, Object[] objects){
        super(context, resource, textViewResourceId, objects);
        this.mContext = context;
    }

    /**
     * The count comes from stationlist, not from ArrayAdapter's own items, so any objects given to
     * a constructor are never shown.
     */
    @Override
    public int getCount() {
        return stationlist.size();
    }

    /**
     * Caches the cell's views in the view tag; because it extends DNDViewHolder, setUpDragNDrop
     * finds it as the tag and updates its position instead of creating a new holder.
     */
    class ViewHolder extends DNDViewHolder{
        ImageView imageView, heartimage;
        TextView textView;
        Object data;
        public ViewHolder(int i) {
           super(i);
        }
    }
     @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid = convertView;
        final ViewHolder viewHolder;

        // A new cell is inflated and its views are looked up once; a recycled cell reuses the
        // holder stored in its tag.
        if (convertView == null) {
            grid = View.inflate(getContext(), R.layout.sample_grid_item, null);
            viewHolder = new ViewHolder(position);
            viewHolder.imageView = (ImageView) grid.findViewById(R.id.gridImage);
            viewHolder.textView = (TextView) grid.findViewById(R.id.gridtext);
            viewHolder.heartimage = (ImageView) grid.findViewById(R.id.hearticon);
            grid.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) grid.getTag();
        }

        // The heart shows when either the stream URL or the name matches the favourite; && binds
        // tighter than ||, so each null check guards only its own comparison. Example: a favourite
        // named "Jazz" with a null URL still marks a cell named "Jazz".
        if ((favouriteStationUrl != null) && stationUrl.get(position).equals(favouriteStationUrl) || (favouriteStationName != null) && stationName.get(position).equals(favouriteStationName)) {
            viewHolder.heartimage.setVisibility(View.VISIBLE);
            favstatpos = position;
        } else {
            // GONE is needed because a recycled cell may still show the heart from the station it
            // held before.
            viewHolder.heartimage.setVisibility(View.GONE);
        }

         // The fixed placeholder icon URL, which saveImageList also writes for null images, is
         // shown as the bundled blank radio drawable without a download; any other URL is loaded
         // through Picasso with that drawable as placeholder.
         if (!"http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png".equals(stationlist.get(position))) {
             Picasso.get().load(stationlist.get(position)).placeholder(R.drawable.blankradio).into(viewHolder.imageView);
         }
         else{
             viewHolder.imageView.setImageResource(R.drawable.blankradio);
         }

        viewHolder.textView.setText(stationName.get(position));
        // Binding the listeners on every call keeps the tagged position current when a recycled
        // cell is shown at a new position.
        setUpDragNDrop(position,grid);

        return grid;
    }

    /**
     * Stores the position in the view tag instead of capturing it, so the listeners read the
     * cell's current position when the event fires.
     */
    public void setUpDragNDrop(final int posistion, View grid) {
        // getView always sets a ViewHolder tag first, so the new-holder branch only runs for views
        // passed in from other callers.
        if(grid.getTag()==null){
            grid.setTag(new DNDViewHolder(posistion));

        } else {
            ((DNDViewHolder)grid.getTag()).posistion=posistion;
        }

        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int posistion = ((DNDViewHolder) grid.getTag()).posistion;
                myItemClickListener.onMyGridClicked(posistion);
            }
        });

        grid.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Static fields on TabFragment1 record that a long click happened and at which
                // position.
                TabFragment1.gridwaslongclicked = true;
                TabFragment1.longclickedpos = ((DNDViewHolder) grid.getTag()).posistion;
                    // The start position travels inside an Intent in the ClipData, and the drop
                    // handler reads it back under the same "position" key.
                    Intent drag_intent = new Intent();
                    drag_intent.putExtra("position",((DNDViewHolder) grid.getTag()).posistion);
                    ClipData data = ClipData.newIntent("data", drag_intent);
                    grid.startDrag(data, new View.DragShadowBuilder(v), v, 0);
                    return true;
                }
        });

        grid.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Returning true for every listed action, ACTION_DRAG_STARTED included, keeps this
                // cell receiving the drag's later events.
                final int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;

                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;

                    case DragEvent.ACTION_DRAG_ENTERED:
                        // scroll the grid when the drag enters a cell near its visible edges
                        GridView gridscroll = (GridView) ((View) v).getParent();
                        // v is the cell, so its parent is taken to be the GridView.
                        final DNDViewHolder holderscroll = (DNDViewHolder) v.getTag();

                        // Entering a cell in the last visible row scrolls down one position.
                        // Example: with 3 columns and last visible position 11, cells 9 to 11
                        // qualify, and entering 10 scrolls so that 11 sits near the top.
                        if (holderscroll.posistion > (gridscroll.getLastVisiblePosition() - gridscroll.getNumColumns())) {
                            gridscroll.smoothScrollToPositionFromTop(holderscroll.posistion + 1, 1);
                            Log.d("POSITION" + holderscroll.posistion, "GREATER");
                        }
                        // Likewise, entering a cell in the first visible row scrolls up one
                        // position; with first visible position 6 and 3 columns, cells 6 to 8
                        // qualify.
                        if (holderscroll.posistion < (gridscroll.getFirstVisiblePosition() + gridscroll.getNumColumns())) {
                            gridscroll.smoothScrollToPositionFromTop(holderscroll.posistion - 1, -1);
                            Log.d("POSITION" + holderscroll.posistion, "LOWER");
                        }
                        break;

                    case DragEvent.ACTION_DROP:
                        ClipData.Item clipedpos = event.getClipData().getItemAt(0);
                        Intent mintent = clipedpos.getIntent();
                        // -1 is the default when the extra is missing, so a drop that did not
                        // start from this adapter's long click is refused.
                        int startDragPos = mintent.getIntExtra("position", -1);

                        if (startDragPos < 0){
                                return false;
                            }
                        if (stationName.get(posistion) !=null) {
                            Log.d("DRAG POS", ""+startDragPos);
                            final String oldimageurl = stationlist.get(startDragPos);
                            final String oldname = stationName.get(startDragPos);
                            final String oldraw = stationUrl.get(startDragPos);

                            final DNDViewHolder oldEndDNDViewHolder = (DNDViewHolder) v.getTag();
                            // The end position is read from the target cell's tag. Both branches
                            // forward the same pair, so the callback decides what a drop on the
                            // starting cell means.
                            final int endpos = oldEndDNDViewHolder.posistion;
                            if (startDragPos == endpos) {
                                showmneuobj.showthemenu(startDragPos, endpos);
                            }
                            else {
                                showmneuobj.showthemenu(startDragPos,endpos);
                            }

                         }
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:

                        break;

                    // Unlisted actions return false.
                    default:
                        return false;
                }
                return true;

            }
        });
    }
    /**
     * Writes the image URLs to the private file image.txt as an int count followed by one
     * modified-UTF string each; getImageList reads the same layout. Null entries become the
     * placeholder URL because writeUTF cannot take null.
     */
    public void saveImageList(){
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = mContext.openFileOutput("image.txt", Context.MODE_PRIVATE);
            DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
            // getCount equals stationlist.size, so the count matches the number of strings
            // written.
            dataOutputStream.writeInt(getCount());
            for (String s : stationlist) {
                if (s != null) {
                    dataOutputStream.writeUTF(s);
                } else {
                    dataOutputStream.writeUTF("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png");
                }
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
     * Returns whatever it read before a failure: a missing file gives an empty list and a
     * truncated file gives the entries read so far. Errors are only printed.
     */
    public ArrayList<String> getImageList(){
        FileInputStream fileInputStream = null;
        ArrayList<String> imagelist = new ArrayList<>();

        try {
            fileInputStream = mContext.openFileInput("image.txt");
            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
            int size = dataInputStream.readInt();
            for (int i = 0;i<size;i++) {
                String imageitem = dataInputStream.readUTF();
                imagelist.add(imageitem);
            }

            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return imagelist;
    }

    /**
     * Uses the same layout as saveImageList, into url.txt, but without the null substitution:
     * entries must be non-null, because writeUTF throws on null and only IO exceptions are caught.
     */
    public void saveUrlList(){
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = mContext.openFileOutput("url.txt", Context.MODE_PRIVATE);
            DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
            dataOutputStream.writeInt(stationUrl.size());
            for (String s : stationUrl) {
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
     * Reads url.txt in the layout that saveUrlList writes; failures are handled as in
     * getImageList.
     */
    public ArrayList<String> getUrlList(){
        FileInputStream fileInputStream = null;
        ArrayList<String> returnlist = new ArrayList<>();

        try {
            fileInputStream = mContext.openFileInput("url.txt");
            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
            int size = dataInputStream.readInt();
            for (int i = 0;i<size;i++) {
                String item = dataInputStream.readUTF();
                returnlist.add(item);
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnlist;
    }

    /**
     * Names go to radiotitle.txt and are read back by getTitleList, with the same layout and
     * non-null requirement as saveUrlList.
     */
    public void saveTitleList(){
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = mContext.openFileOutput("radiotitle.txt", Context.MODE_PRIVATE);
            DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
            dataOutputStream.writeInt(stationName.size());
            for (String t : stationName) {
                dataOutputStream.writeUTF(t);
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
     * Raw URLs go to rawurl.txt and are read back by getRawUrlList, with the same layout and
     * non-null requirement as saveUrlList.
     */
    public void saveRawUrlList(){
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = mContext.openFileOutput("rawurl.txt", Context.MODE_PRIVATE);
            DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
            dataOutputStream.writeInt(rawUrllist.size());

            for (String t : rawUrllist) {
                dataOutputStream.writeUTF(t);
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
     * Reads rawurl.txt; a missing or truncated file gives an empty or partial list.
     */
    public ArrayList<String> getRawUrlList(){
        FileInputStream fileInputStream = null;
        ArrayList<String> returnlist = new ArrayList<>();

        try {
            fileInputStream = mContext.openFileInput("rawurl.txt");
            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
            int size = dataInputStream.readInt();
            for (int i = 0;i<size;i++) {
                String item = dataInputStream.readUTF();
                returnlist.add(item);
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnlist;
    }
    /**
     * Reads radiotitle.txt; a missing or truncated file gives an empty or partial list.
     */
    public ArrayList<String> getTitleList(){
        FileInputStream fileInputStream = null;
        ArrayList<String> titlelist = new ArrayList<>();

        try {
            fileInputStream = mContext.openFileInput("radiotitle.txt");
            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
            int size = dataInputStream.readInt();
            for (int i = 0;i<size;i++) {
                String titleitem = dataInputStream.readUTF();
                titlelist.add(titleitem);
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return titlelist;
    }
    /**
     * Stores the stationlist size under "stationlistsize" in the "imageListSize" preferences;
     * apply writes asynchronously.
     */
    public void saveListSize(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("imageListSize",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor listsizeEditor;
        listsizeEditor = sharedPreferences.edit();
        listsizeEditor.putInt("stationlistsize",stationlist.size());
        listsizeEditor.apply();
    }
    /**
     * Falls back to the current in-memory size when nothing has been saved.
     */
    public int getListSize(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("imageListSize",
                Context.MODE_PRIVATE);
        return sharedPreferences.getInt("stationlistsize",stationlist.size());
    }

    /**
     * Sets both favourite keys without checking the lists and redraws, so getView recomputes the
     * heart and favstatpos.
     */
    public void  SetFavouriteUrl(String url, String radioname){
        this.favouriteStationUrl = url;
        this.favouriteStationName = radioname;
        notifyDataSetChanged();

    }
    /**
     * Keeps the favourite only if its URL or name is present in the lists; otherwise it clears
     * both keys and resets favstatpos to -1. Either way the grid is redrawn.
     */
    public void CheckFavouriteStation(String url, String radioname){
        favouriteStationUrl = url;
        favouriteStationName = radioname;
        if(stationUrl.contains(favouriteStationUrl) || stationName.contains(radioname)){
            Log.e("LIST0 CONTAINS", "FAV STATION");
            notifyDataSetChanged();
        }
        else {
            favouriteStationUrl = null;
            favouriteStationName = null;
            favstatpos = -1;
            Log.e("LIST0 NO", "FAV STATION");
            notifyDataSetChanged();

        }
    }

    /**
     * Empties all four lists together so they stay the same length; saved files and preferences
     * are left as they are.
     */
    public void clearAdapter(){
        stationlist.clear();
        Log.d("clear image ", ""+stationlist.size());
        stationName.clear();
        Log.d("clear title ", ""+stationName.size());
        stationUrl.clear();
        Log.d("clear url ", ""+stationlist.size());
        rawUrllist.clear();
        Log.d("ADAPTER is sucessfully","cleared");
        notifyDataSetChanged();
    }
    public String stationName(int pos){
        return stationName.get(pos);
    }
    /**
     * Moves one station from start to end across all four lists by removing and then inserting.
     * After the removal, later indices shift down by one, so end is the final index of the moved
     * item. Example: A,B,C,D with start 0 and end 2 gives B,C,A,D. An end at or past the shortened
     * size appends the item.
     */
    public void movethePos(int start, int end) {

        String oldtitle = stationName.get(start);
        String oldurl = stationUrl.get(start);
        String oldimage = stationlist.get(start);
        String oldraw = rawUrllist.get(start);

        stationlist.remove(start);
        stationName.remove(start);
        stationUrl.remove(start);
        rawUrllist.remove(start);

        if (end >= stationUrl.size()) {
            stationlist.add(oldimage);
            stationName.add(oldtitle);
            stationUrl.add(oldurl);
            rawUrllist.add(oldraw);
        } else {
            stationlist.add(end, oldimage);
            stationName.add(end, oldtitle);
            stationUrl.add(end, oldurl);
            rawUrllist.add(end, oldraw);
        }
        notifyDataSetChanged();
    }

    public int getUrlListSize() {
        return stationUrl.size();
    }

    /**
     * Returns null for an index past the raw list instead of throwing; a negative index still
     * throws.
     */
    public String getRawUrl(int pos){
        if(pos<rawUrllist.size()) {
            return rawUrllist.get(pos);
        }
        else{
            return null;
        }
    }
    public String getStreamUrl(int pos){
        return stationUrl.get(pos);

    }

    public String getStationImage(int pos){
        return stationlist.get(pos);

    }
    /**
     * Always appends at the end, whatever pos is; pos is only logged and returned to the caller.
     */
    public int addStation(int pos, String streamimage, String streamtitle, String streamUrl, String streamRawUrl){
        stationlist.add(streamimage);
        stationName.add(streamtitle);
        stationUrl.add(streamUrl);
        rawUrllist.add(streamRawUrl);
        notifyDataSetChanged();
        Log.d("pos returned addstat", "" + pos);
        return pos;
    }
    /**
     * Removes the index from all four lists and returns it; an index outside stationlist throws
     * before any list is changed.
     */
    public int removeStation(int pos){
        stationlist.remove(pos);
        stationName.remove(pos);
        stationUrl.remove(pos);
        rawUrllist.remove(pos);
        notifyDataSetChanged();
        return pos;
    }
    /**
     * Takes a single pending station from the "PREF_RADIO_DATA" preferences. It appends the
     * station unless its URL or name is already listed, in which case it shows a toast. It then
     * clears those preferences so the same entry is not taken again.
     */
    public void createLists(){
        int pos = stationlist.size();
        SharedPreferences sharedPreferences;
        sharedPreferences = this.mContext.getSharedPreferences("PREF_RADIO_DATA" , Context.MODE_PRIVATE);
        String radioImage = sharedPreferences.getString("RADIO_IMAGE",null);
        String radioText = sharedPreferences.getString("RADIO_TEXT",null);
        String radioUrl = sharedPreferences.getString("RADIO_URL",null);
       String rawurl = sharedPreferences.getString("RAW_URL","null");
        if(( stationUrl.contains(radioUrl) || stationName.contains(radioText))){
            Toast.makeText(mContext, mContext.getResources().getString(R.string.station_already_in_list), Toast.LENGTH_SHORT).show();
            sharedPreferences.edit().clear().apply();
        }
        else{
            // A station is added when it has an image or a name; a URL alone is not enough.
            if (radioImage != null || radioText != null)
            addStation(pos,radioImage,radioText,radioUrl,rawurl);
        }
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Appends each RadioData whose URL, taken from multiurl at the same index, or name is not
     * already present. Items added earlier in the same loop count as present, so duplicates inside
     * the batch are skipped too. multiurl must be at least as long as multidata. An empty
     * multidata does nothing, not even the reset below.
     */
    public void createListMulti(ArrayList<RadioData> multidata, ArrayList<String> multiurl) {
            for(int i = 0;i<multidata.size();i++){
                String radioImage = multidata.get(i).radioImage;
                String radioText = multidata.get(i).radioName;
                String radioUrl = multiurl.get(i);
                String rawurl = multidata.get(i).radioStreamUrl;

                if (!(stationUrl.contains(radioUrl) || stationName.contains(radioText))) {
                    stationlist.add(radioImage);
                    stationName.add(radioText);
                    stationUrl.add(radioUrl);
                    rawUrllist.add(rawurl);
                }
                // Only after the last item does it redraw once and reset the pending lists and
                // postosave on AddStation_Dialog.
                if(i == multidata.size()-1) {
                    notifyDataSetChanged();
                    AddStation_Dialog.multidatalist.clear();
                    AddStation_Dialog.multiurllist.clear();
                    AddStation_Dialog.postosave = -1;
                }
            }
    }

    public void setshowmenu(Showmneu showmenulist){
        this.showmneuobj = showmenulist;
    }
    public void setMyClickListener(MyItemClickListener clickListener){
        this.myItemClickListener = clickListener;
    }
    /**
     * Overwrites both the stream URL and the raw URL at pos with the same host value, without
     * redrawing; the image and name stay as they are.
     */
    public void refreshurl(int pos, String host){
        stationUrl.set(pos,host);
        rawUrllist.set(pos,host);
    }
}
