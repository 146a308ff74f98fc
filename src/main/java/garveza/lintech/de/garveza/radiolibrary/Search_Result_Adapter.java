/*
 * Adapts a list of RadioData search results for a RecyclerView, with the same row layout and
 * long-press multi-select as the other result adapter. Each row shows the station name. The
 * typeList string at the row's position picks between a link icon and an audio row with image and
 * optional checkbox. Per-entry checkbox marks are kept as "true"/"false" strings in
 * multichecklist, which cancelClicked and onLongClick reset and getCheckedStationList reads back.
 * The host receives clicks and select mode changes through ClickListner and LongClickListener.
 */
package garveza.lintech.de.garveza.radiolibrary;

import garveza.lintech.de.garveza.R;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Search_Result_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private  Context mContext ;
    private LayoutInflater inflater ;
    List<RadioData> mRadioList= Collections.emptyList();
    int currentPos = 0;
    RadioData radioObject;
    ArrayList<String> typeList = new ArrayList<>();
    private ClickListner clickListner;
    private LongClickListener longClickListener;



    /**
     * One mark per entry, indexed like mRadioList; only the constructor adds slots, and it adds
     * them as "false".
     */
    private ArrayList<String> multichecklist = new ArrayList<String>();
    /**
     * Static: select mode is shared by every instance of this class, and constructing any instance
     * resets it to off.
     */
    private static boolean longpressed = false;

    public Search_Result_Adapter(Context context, List<RadioData> radioList,ArrayList<String>typeList) {
        mContext = context;
        mRadioList = radioList ;
        inflater = LayoutInflater.from(context);
        this.typeList = typeList;

        // An exception while walking radioList, e.g. a null list, is dropped, leaving
        // multichecklist with whatever slots were added before it.
        try {
            for (RadioData ss: radioList) {
                multichecklist.add("false");
            }
        }catch (Exception e){

        }

        longpressed = false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.listviewresult_sample2, parent,false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,  int position) {
        MyHolder myHolder = (MyHolder)holder;
        radioObject = mRadioList.get(position);
        myHolder.radiotext.setText(radioObject.radioName);

        // Cleared before any setChecked call so that rebinding a recycled holder cannot trigger
        // the listener from its earlier row.
        myHolder.multicheck.setOnCheckedChangeListener(null);
        // Positions beyond typeList only get their name; every other view keeps the state from the
        // holder's previous binding.
        if (position < typeList.size()){
            if (typeList.get(position).equals("link")){
                myHolder.multicheck.setVisibility(View.GONE);
                myHolder.typeaudio.setVisibility(View.GONE);
                myHolder.typelink.setVisibility(View.VISIBLE);
                myHolder.imageView.setVisibility(View.GONE);
            }else {
                myHolder.imageView.setVisibility(View.VISIBLE);
                myHolder.typeaudio.setVisibility(View.VISIBLE);
                myHolder.typelink.setVisibility(View.GONE);
                // The checkbox shows only in select mode, checked when this position's mark is
                // "true".
                if (longpressed ){
                    myHolder.multicheck.setVisibility(View.VISIBLE);
                    if (multichecklist.get(position).equals("true")){
                        myHolder.multicheck.setChecked(true);
                    }else {
                        myHolder.multicheck.setChecked(false);
                    }
                }else {
                    myHolder.multicheck.setVisibility(View.GONE);
                }
                myHolder.multicheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The listener writes into the slot of the position captured at bind time.
                        multichecklist.set(position , String.valueOf(b));
                        Log.e(b+"",position+"");

                    }
                });


                // For one fixed address the download is skipped: pending Picasso work on the view
                // is cancelled and the blank drawable is shown. Other addresses load through
                // Picasso, which shows that drawable while loading and on failure.
                if (!radioObject.radioImage.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")) {

                    Picasso.get()
                            .load(radioObject.radioImage)
                            .placeholder(R.drawable.blankradio)
                            .error(R.drawable.blankradio)
                            .into(myHolder.imageView);

                }else {
                    Picasso.get().cancelRequest(myHolder.imageView);
                    myHolder.imageView.setImageResource(R.drawable.blankradio);
                }





            }
        }
    }

    /**
     * Builds a new list of the entries whose mark is "true", keeping their order; with marks true,
     * false, true it returns entries 0 and 2.
     */
    public ArrayList<RadioData> getCheckedStationList(){
        ArrayList<RadioData> mList = new ArrayList<>();
        for (int i = 0; i < multichecklist.size(); i++) {
            if (multichecklist.get(i).equals("true")){
                mList.add(mRadioList.get(i));
            }
        }
        return mList;
    }


    @Override
    public int getItemCount() {
        return mRadioList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{

        TextView  radiotext;
        CardView cardView;
        ImageView imageView;
        ImageView typelink;
        ImageView typeaudio;
        CheckBox multicheck;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            radiotext = (TextView)itemView.findViewById(R.id.result2text);
            cardView = (CardView)itemView.findViewById(R.id.result2card);
            imageView = (ImageView)itemView.findViewById(R.id.result2image);
            typelink = (ImageView)itemView.findViewById(R.id.typelink);
            typeaudio = (ImageView) itemView.findViewById(R.id.typeaudio);
            multicheck =(CheckBox)itemView.findViewById(R.id.multicheck2);
        }

        @Override
        public void onClick(View v) {
            // No listener set means the click is ignored.
            if (clickListner != null){
                clickListner.itemClicked(v,getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press flips select mode; switching it off also resets all marks to "false".
            if( longpressed ) {

                longpressed = false;
                for (int i = 0; i < multichecklist.size(); i++) {
                    multichecklist.set(i,"false");
                }
            }
            else {
                longpressed = true;
            }
            // No null check here, so a LongClickListener must be registered before any long press.
            longClickListener.showLayout(longpressed);
            // Redraws all rows so each checkbox matches the new mode.
            notifyDataSetChanged();
            // Consumes the long press so it is not also handled as a click.
            return true;

        }
    }

    /**
     * Clears the selection and leaves select mode, then redraws; showLayout is not called from
     * here.
     */
    public void cancelClicked(){
        for (int i = 0; i < multichecklist.size(); i++) {
            multichecklist.set(i,"false");
        }
        longpressed = false;
        notifyDataSetChanged();
    }

    public void setLongClickListener(LongClickListener  longClickListener){
        this.longClickListener = longClickListener;
    }

    public interface LongClickListener{
        /**
         * Called after each long press with the mode now in effect.
         */
        void showLayout(boolean longpressed);
    }

    public interface ClickListner{
        void itemClicked(View view , int position);
    }

    public void setClickListner(ClickListner clickListner){
        this.clickListner = clickListner;
    }

}
