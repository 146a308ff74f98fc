/*
 * Binds a list of TidalData items to numbered rows, each showing an image, a song name and an
 * optional album name, and forwards row taps to a listener. The source string passed to the
 * constructor picks the image handling for "tidal" or "qobuz" rows. setClickListener must be
 * called before any row is tapped, since MyHolder.onClick calls the listener without a check.
 */
package garveza.lintech.de.garveza.tidal;

import garveza.lintech.de.garveza.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class TidalPlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private LayoutInflater mLayoutinflator;
    private Context mContext;
    private List<TidalData> mMainlist = Collections.emptyList();
    private TidalData tidalData;
    /**
     * Compared with equals in onBindViewHolder, so it must not be null. A value other than "tidal"
     * or "qobuz" leaves the row image as it was.
     */
    private String mSource = null;




    public TidalPlayListAdapter(Context context, List<TidalData> mainlist, String source){
        mContext = context;
        mLayoutinflator = LayoutInflater.from(context);
        mMainlist = mainlist;
        mSource = source;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mLayoutinflator.inflate(R.layout.tidalplaylistlayout, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        MyHolder nholder = (MyHolder) viewHolder;
        // The field holds only the most recently bound item; other methods do not read it.
        tidalData = mMainlist.get(i);
        if(mSource.equals("tidal")) {
            // The text "null", not a Java null, marks an item with no image, and the default
            // drawable is used instead.
            if (tidalData.tidalimage.equals("null")) {
                nholder.tidalimage.setImageResource(R.drawable.tidaldiamondwhite);
            } else {
                Picasso.get().load(tidalData.tidalimage).placeholder(R.drawable.tidaldiamondwhite).error(R.drawable.tidaldiamondwhite).into(nholder.tidalimage);
            }
        }else if(mSource.equals("qobuz")){

            if (tidalData.tidalimage.equals("null")) {
                nholder.tidalimage.setImageResource(R.drawable.tidaldiamondwhite);
            } else {
                Picasso.get().load(tidalData.tidalimage).placeholder(R.mipmap.qobuzicon).error(R.mipmap.qobuzicon).into(nholder.tidalimage);
            }
        }
        // Visibility is set in both branches because holders are recycled, and a row that had its
        // album hidden may be reused for one that has an album.
        if(tidalData.tidalalbum != null) {
            nholder.albumname.setText(tidalData.tidalalbum);
            nholder.albumname.setVisibility(View.VISIBLE);
        }else{
            nholder.albumname.setVisibility(View.GONE);
        }
        // Positions start at 0, so the first row reads "1.".
        nholder.tidalindex.setText(Integer.toString(i+1)+".");
        nholder.playlistname.setText(tidalData.tidalsongname);
    }

    @Override
    public int getItemCount() {
        return mMainlist.size();
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView playlistname, tidalindex;
        ImageView tidalimage;
        TextView albumname;

        public MyHolder(@NonNull View itemView) {
            super(itemView);

            playlistname = itemView.findViewById(R.id.tidalsongname);
            tidalimage = itemView.findViewById(R.id.tidalimage);
            tidalindex = itemView.findViewById(R.id.tidalindex);
            albumname = itemView.findViewById(R.id.albumname);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and the listener receives that value unchanged.
            mPlayclick.playlistClickListenr(getAdapterPosition(),view);
        }
    }

    PlaylistClickListener mPlayclick;
    public void setClickListener(PlaylistClickListener clickListener){
        mPlayclick = clickListener;
    }


    public interface PlaylistClickListener{
        void playlistClickListenr(int position, View view);
    }
}
