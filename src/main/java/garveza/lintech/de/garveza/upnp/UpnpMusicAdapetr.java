/*
 * Binds a list of strings to rows that each show an icon, a name and a checkbox, and reports row
 * taps and checkbox changes through two listener interfaces. When a row is bound, its checkbox is
 * checked if the static checkall flag is set, or else if UpnpContent.checkedItemRecords holds
 * "checked" at that position. Because checkall is static, all instances share it: the constructor
 * and resetcheck clear it, and checkAll sets it and rebinds the rows.
 */
package garveza.lintech.de.garveza.upnp;

import garveza.lintech.de.garveza.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class UpnpMusicAdapetr  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context mContext;
    private ClickListener clickListener;
    int mIconRes = 0;
    /**
     * Each adapter instance holds the list passed to its constructor.
     */
    private ArrayList<String> mMusicList = new ArrayList<>();
    private onCheckChangedListner oncheckedlistvar;
    /**
     * Static, so setting it through one adapter affects the rows bound by every other instance.
     */
    static boolean checkall = false;

    public UpnpMusicAdapetr(Context context, ArrayList<String> musiclist,int iconres){
        mContext = context;
        mMusicList = musiclist;
        inflater = LayoutInflater.from(context);
        mIconRes = iconres;
        // Clearing the shared flag here means a new adapter never starts with all rows checked.
        checkall = false;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.musiccontent_recycler_layout, parent, false);
        MusicHolder musichldr = new MusicHolder(view);
        return  musichldr;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MusicHolder musichldr = (MusicHolder)holder;
        musichldr.basic_image.setImageResource(mIconRes);
        musichldr.text.setText(mMusicList.get(position));
        // checkall is tested first and overrides the per-position records. A position with no
        // record, or any value other than "checked", gets an unchecked box.
        if (checkall)
            musichldr.musiccheckbox.setChecked(true);
        else if(UpnpContent.checkedItemRecords.get(position)!= null && UpnpContent.checkedItemRecords.get(position).equals("checked"))
            musichldr.musiccheckbox.setChecked(true);
        else
            musichldr.musiccheckbox.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return mMusicList.size();
    }

    class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
         TextView text;
         ImageView basic_image;
         CheckBox musiccheckbox;

        public MusicHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.musicfilename);
            basic_image = itemView.findViewById(R.id.musicicon);
            musiccheckbox = itemView.findViewById(R.id.musiccheckbox);
            itemView.setOnClickListener(this);
            // The listener also fires when onBindViewHolder calls setChecked and the state
            // actually changes, so rebinding a recycled row can report a change for its new
            // position.
            musiccheckbox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            if(clickListener!=null){
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is not
                // bound to a current position, and that value is passed on unchanged.
                clickListener.ItemClickedUpnpSongs(v,getAdapterPosition());
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(oncheckedlistvar!=null){
                oncheckedlistvar.onItemchecked( getAdapterPosition(),isChecked);
            }
        }
    }
    public interface ClickListener {
        void ItemClickedUpnpSongs(View view, int listid);
    }

    public interface onCheckChangedListner{
        void onItemchecked(int position,boolean isChecked);
    }

    public void setchecklistener(onCheckChangedListner onChecked){
        oncheckedlistvar = onChecked;
    }
    public void setUpnpClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }
    public void checkAll(boolean check){
        checkall = check;
        // Rebinding every visible row makes their checkboxes follow the new flag at once.
        notifyDataSetChanged();
    }
    public void resetcheck(){
        // Does not call notifyDataSetChanged, so visible rows keep their current checkboxes until
        // they are bound again.
        checkall = false;
    }
}
