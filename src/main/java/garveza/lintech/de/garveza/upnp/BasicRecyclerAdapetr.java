/*
 * Shows a list of strings as rows, each with the same icon and the string as its text, and reports
 * a tap on a row to one registered listener with that row's position. The list given to the
 * constructor backs the adapter directly, so clearAdapter empties the caller's list as well. Each
 * row is inflated from one layout, and its holder looks up the text and icon views once.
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

public class BasicRecyclerAdapetr extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<String> mMusicList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Drawable resource shown on every row. The default of 0 is always replaced by the
     * constructor.
     */
    int mIconRes=0;
    private ClickListener clickListener;



    public BasicRecyclerAdapetr(Context context, ArrayList<String> musiclist, int icon){

        this.mContext = context;
        // The caller's list is kept by reference, not copied.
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
        // The icon is set on every bind because holders are recycled between rows.
        viewHolder.basic_image.setImageResource(mIconRes);
        String filename=mMusicList.get(position);
        viewHolder.text.setText(filename);

    }

    @Override
    public int getItemCount() {
        return mMusicList.size();
    }


    class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView text;
        ImageView basic_image;
        public MusicHolder(View itemView) {
            super(itemView);
            text=(TextView)itemView.findViewById(R.id.basicfilename);
            basic_image=(ImageView)itemView.findViewById(R.id.basic_icon);
            // The whole row is clickable, not just the text.
            itemView.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {

            // Taps made before setClickListener are dropped. getAdapterPosition can be NO_POSITION
            // while a row is being removed, so the listener has to check for it, as
            // MusicFolderContent.ItemClicked does.
            if(clickListener!=null){
                clickListener.ItemClicked(v, getAdapterPosition());
            }

        }
    }


    public void clearAdapter(){

        mMusicList.clear();
        // Without this notify the RecyclerView would keep its old rows and could bind positions
        // past the end of the now empty list.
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


}
