/*
 * Lists radio stations where typeList marks each row as "link" or another type, and lets the user
 * pick several non-link stations. A long press on any row toggles a selection mode held in a
 * static flag. While the mode is on, non-link rows show a checkbox whose state is kept per
 * position in multichecklist as the strings "true" or "false". Each toggle tells the
 * LongClickListener the new mode and rebinds all rows. getCheckedStationList returns the picked
 * stations, and cancelClicked clears the picks and leaves the mode.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Result5Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<RadioData> mRadioList = Collections.emptyList();
    int currentPos = 0;
    RadioData radioObject;
    ArrayList<String> typeList = new ArrayList<>();
    /**
     * Static, so all instances of this class share one selection mode, and each constructor call
     * switches it off again.
     */
    private static boolean longpressed;
    private LayoutInflater inflater;
    private ClickListner clickListner;
    private Context mContext;
    /**
     * Holds one "true"/"false" entry per station, filled in the constructor. Its indices match
     * mRadioList only while that list keeps its size.
     */
    private ArrayList<String> multichecklist = new ArrayList<>();

    private LongClickListener longClickListener;


    public Result5Adapter(Context mContext, List<RadioData> mRadioList, ArrayList<String> typeList) {
        this.mContext = mContext;
        this.mRadioList = mRadioList;
        inflater = LayoutInflater.from(mContext);
        this.typeList = typeList;
        // Every station starts unchecked, so three stations give ["false","false","false"].
        for (RadioData obj : mRadioList) {
            multichecklist.add("false");
        }
        longpressed = false;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.listviewresult_sample2, parent, false);

        MyHolder holder = new MyHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyHolder myHolder = (MyHolder) holder;
        radioObject = mRadioList.get(position);

        myHolder.radiotext.setText(radioObject.radioName);
        // Cleared before setChecked below, so that setting the checkbox while binding cannot fire
        // a listener left from the row this holder showed before and write into that row's slot.
        myHolder.multicheck.setOnCheckedChangeListener(null);
        // Rows at or past the end of typeList get only their name set, and their other views keep
        // the state the holder already had.
        if (position<typeList.size()) {
            // Link rows hide the image and checkbox and show only the link icon, so they cannot be
            // checked from the list.
            if (typeList.get(position).equals("link")) {
                myHolder.multicheck.setVisibility(View.GONE);
                myHolder.typeaudio.setVisibility(View.GONE);
                myHolder.typelink.setVisibility(View.VISIBLE);
                myHolder.imageView.setVisibility(View.GONE);
            } else {
                myHolder.imageView.setVisibility(View.VISIBLE);
                myHolder.typeaudio.setVisibility(View.VISIBLE);
                myHolder.typelink.setVisibility(View.GONE);

                if (longpressed) {
                    myHolder.multicheck.setVisibility(View.VISIBLE);
                    // The checked state comes from multichecklist rather than the recycled view,
                    // so each row keeps its pick while scrolling.
                    if (multichecklist.get(position).equals("true")) {
                        myHolder.multicheck.setChecked(true);
                    } else {
                        myHolder.multicheck.setChecked(false);
                    }
                } else {
                    myHolder.multicheck.setVisibility(View.GONE);
                }

                myHolder.multicheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Uses the position captured at bind time, so a tap writes "true" or
                        // "false" into that row's slot.
                        multichecklist.set(position, String.valueOf(isChecked));
                        Log.e(isChecked + "", position + "");

                    }
                });


                if (!radioObject.radioImage.equals(("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png"))) {
                    Picasso.get().load(radioObject.radioImage)
                            .placeholder(R.drawable.blankradio).error(R.drawable.blankradio).into(myHolder.imageView);
                } else {
                    Picasso.get().cancelRequest(myHolder.imageView);
                    myHolder.imageView.setImageResource(R.drawable.blankradio);
                }
            }
        }






    }
    /**
     * Returns the stations whose slot is "true", in list order. For example, slots
     * ["false","true","true"] give the stations at 1 and 2.
     */
    public ArrayList<RadioData> getCheckedStationList(){
        ArrayList<RadioData> itemredipagechecklist=new ArrayList<>();
        for(int i=0;i<multichecklist.size();i++){
            if(multichecklist.get(i).equals("true")){
                itemredipagechecklist.add(mRadioList.get(i));
            }
        }

        return itemredipagechecklist;
    }
    /**
     * Unlike a long press, this leaves the mode without calling the LongClickListener.
     */
    public void cancelClicked() {
        for (int i = 0; i < multichecklist.size(); i++) {
            multichecklist.set(i, "false");
        }
        longpressed = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mRadioList.size();
    }


    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView radiotext;
        ImageView imageView;
        CardView cardView;
        ImageView typelink, typeaudio;
        CheckBox multicheck;


        public MyHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            radiotext = itemView.findViewById(R.id.result2text);
            cardView = itemView.findViewById(R.id.result2card);
            imageView = itemView.findViewById(R.id.result2image);
            typelink = itemView.findViewById(R.id.typelink);
            typeaudio = itemView.findViewById(R.id.typeaudio);
            multicheck=itemView.findViewById(R.id.multicheck2);


        }


        @Override
        public void onClick(View v) {
            if (clickListner != null) {
                clickListner.itemClicked(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Leaving the mode also clears every pick, so earlier checks are gone when the mode is
            // entered again.
            if (longpressed) {
                longpressed = false;
                for (int i = 0; i < multichecklist.size(); i++) {
                    multichecklist.set(i, "false");
                }
            } else {
                longpressed = true;
            }
            // The listener gets the new mode first, then every row is rebound so all checkboxes
            // appear or disappear together.
            longClickListener.showLayout(longpressed);
            notifyDataSetChanged();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }



    public void setLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListner(ClickListner clickListner) {
        this.clickListner = clickListner;
    }

    public interface ClickListner {
        void itemClicked(View view, int position);
    }

    public interface LongClickListener {
        void showLayout(boolean longpressed);
    }
}
