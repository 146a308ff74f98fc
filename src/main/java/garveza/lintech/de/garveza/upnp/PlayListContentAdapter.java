/*
 * Shows a list of strings as rows, each with one icon and the string as its text, and reports a
 * tap through ItemClickedUpnpSongs and a long press through LongClickListener, each with the row's
 * position. The adapter uses the caller's list itself, so clearAdapter and refreshAdapter change
 * that list for the caller too. Both listeners are optional, and events that arrive while one is
 * unset are dropped.
 */
package garveza.lintech.de.garveza.upnp;

import garveza.lintech.de.garveza.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PlayListContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Each instance shows the list passed to its own constructor. The caller's
     * list is shared, not copied.
     */
    private ArrayList<String> mMusicList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * One drawable resource used for every row, set by the constructor.
     */
    int mIconRes=0;
    private ClickListener clickListener;
    private onLongClickListner longClickListner;
    static boolean checkall=false;

    public PlayListContentAdapter (Context context, ArrayList<String> musiclist, int icon){

        this.mContext = context;
        this.mMusicList=musiclist;
        inflater=LayoutInflater.from(mContext);
        this.mIconRes=icon;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view=inflater.inflate(R.layout.playlist_content_layout, parent, false);
        MusicHolder holder=new MusicHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MusicHolder viewHolder=(MusicHolder) holder;
        // The icon is set on every bind because holders are recycled.
        viewHolder.basic_image.setImageResource(mIconRes);
        String filename=mMusicList.get(position);
        viewHolder.text.setText(filename);

    }

    @Override
    public int getItemCount() {
        return mMusicList.size();
    }


     class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        TextView text;
        ImageView basic_image;

         public MusicHolder(View itemView) {
            super(itemView);

            text=(TextView)itemView.findViewById(R.id.playlistcontentname);
            basic_image=(ImageView)itemView.findViewById(R.id.playlistcontenticon);
            itemView.setOnClickListener(this);
            // The whole row receives both tap and long press.
            itemView.setOnLongClickListener(this);

        }


        @Override
        public void onClick(View v) {

            if(clickListener!=null){
                // The position can be NO_POSITION while a row is being removed, so the listener
                // must check it before indexing.
                clickListener.ItemClickedUpnpSongs(v, getAdapterPosition());
            }

        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListner!=null){

                longClickListner.LongClickListener(v, getAdapterPosition());

            }
            // Returning true marks the long press as handled, so no tap fires when the finger
            // lifts. This holds even when no long-press listener is set.
            return true;
        }
    }


    /**
     * Empties the shared list and redraws. The caller's list is empty afterwards.
     */
    public void clearAdapter(){

        mMusicList.clear();
        notifyDataSetChanged();

    }


    //long click listener
    public interface onLongClickListner{

        void LongClickListener(View v, int position);

    }

    public void setLongClickListner(onLongClickListner clickListner){
        this.longClickListner=clickListner;
    }


    public interface ClickListener
    {
        void ItemClickedUpnpSongs(View view, int position);
    }
    public void setUpnpClickListener(ClickListener clickListener1)
    {
        this.clickListener = clickListener1;
    }


    /**
     * Removes one entry from the shared list, and later rows move up by one. For example, removing
     * 1 from [a, b, c] leaves [a, c]. An index outside the list throws, and notifyDataSetChanged
     * then rebinds every row.
     */
    public void refreshAdapter(int position){

        mMusicList.remove(position);
        notifyDataSetChanged();

    }


}
