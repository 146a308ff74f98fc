/*
 * Shows a list of strings as rows that share one icon, and sends a tap to ItemClicked and a long
 * press to LongClicked with the row's position. The constructor's list is used directly, so
 * clearAdapter and refreshAdapter change the caller's list too. Rows reuse the basic row layout,
 * and events that arrive while no listener is set are dropped.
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

public class PlayListRecyclerAdapetr extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Each instance holds its own list. The list is
     * shared with the caller.
     */
    private ArrayList<String> mMusicList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Drawable resource shown on every row, set by the constructor.
     */
    int mIconRes=0;
    private ClickListener clickListener;
    LongClickListener longClickListener;

    public PlayListRecyclerAdapetr(Context context, ArrayList<String> musiclist, int icon){

        this.mContext = context;
        this.mMusicList=musiclist;
        inflater=LayoutInflater.from(mContext);
        this.mIconRes=icon;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view=inflater.inflate(R.layout.basic_recycler_layout, parent, false);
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

            text=(TextView)itemView.findViewById(R.id.basicfilename);
            basic_image=(ImageView)itemView.findViewById(R.id.basic_icon);
            itemView.setOnClickListener(this);
            // The whole row receives both tap and long press.
            itemView.setOnLongClickListener(this);

        }


        @Override
        public void onClick(View v) {

            if(clickListener!=null){
                // The position can be NO_POSITION while a row is being removed.
                clickListener.ItemClicked(v, getAdapterPosition());
            }

        }

        @Override
        public boolean onLongClick(View v) {
            if(longClickListener!=null){

                // Note the argument order here: position comes first, then the view, the reverse
                // of ItemClicked.
                longClickListener.LongClicked(getAdapterPosition(), v);

            }
            // Returning true consumes the long press, so no tap follows on release, even without a
            // listener.
            return true;

        }
    }


    /**
     * After this the caller's list is empty too, because it is the same list.
     */
    public void clearAdapter(){

        mMusicList.clear();
        notifyDataSetChanged();

    }


    public interface ClickListener
    {
        void ItemClicked(View view, int position);
    }
    public void setClickListener(ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }


    public void setLongClickListener(LongClickListener longClickListener){
        this.longClickListener=longClickListener;
    }


    public interface LongClickListener{

        void LongClicked(int position, View view);

    }


    /**
     * Removes the entry at position from the shared list and redraws every row. Later entries
     * shift down by one index, and an index out of range throws.
     */
    public void refreshAdapter(int position){

       mMusicList.remove(position);
       notifyDataSetChanged();

    }



}
