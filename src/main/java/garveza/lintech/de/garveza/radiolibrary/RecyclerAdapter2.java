/*
 * Uses the same row binding and multi-select mode as RecyclerAdapter, but reports mode changes
 * through LongClickListener2.showLayout2 and keeps its own static longPressed flag, separate from
 * that adapter's. Plain clicks reach the ClickListner even in selection mode. Holders here are
 * recyclable, so a holder's CheckBox and listeners move between rows as the list scrolls.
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

public class RecyclerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private ClickListner clickListner;
    private LongClickListener2 longClickListener;
    /**
     * Static: shared by all RecyclerAdapter2 instances and independent of
     * RecyclerAdapter.longPressed.
     */
    public static boolean longPressed = false;
    /**
     * Holds one "true"/"false" per row, created at construction, with indexes matching mRadioList.
     */
    private ArrayList<String> multichecklist = new ArrayList<>();
    List<RadioData> mRadioList = Collections.emptyList();
    RadioData radioObject;
    int currentPos = 0;

    public RecyclerAdapter2(Context context, List<RadioData> radioListData) {
        mContext = context;
        mRadioList = radioListData;
        inflater = LayoutInflater.from(context);
        for (RadioData rd : radioListData) {
            multichecklist.add("false");
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.sample_recycler_item, viewGroup, false);
        MyHolder myHolder = new MyHolder(view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        radioObject = mRadioList.get(position);
        myHolder.radiotext.setText(radioObject.radioName);
        String check = multichecklist.get(position);

        // Needed because holders are recycled. The CheckBox may still carry the listener from the
        // row it showed before, and setChecked below would then write this row's state into that
        // row's flag.
        myHolder.multicheck.setOnCheckedChangeListener(null);

        if (longPressed) {
            myHolder.multicheck.setVisibility(View.VISIBLE);
            if (check.equals("true")) {
                myHolder.multicheck.setChecked(true);
            } else {
                myHolder.multicheck.setChecked(false);
            }

            myHolder.multicheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Uses the position captured at bind time, so ticking row 3 stores "true" at
                    // index 3.
                    multichecklist.set(position, String.valueOf(b));
                    Log.e(b + "", position + "");
                }
            });
        } else {
            myHolder.multicheck.setVisibility(View.GONE);
        }


        // radioImage must be non-null. For the one fixed icon address, the pending Picasso request
        // on the recycled view is cancelled first, so an image meant for its earlier row cannot
        // arrive and overwrite the blank icon.
        if (!radioObject.radioImage.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")) {
            Picasso.get().load(radioObject.radioImage).placeholder(R.drawable.blankradio).into(myHolder.radioImage);
        } else {
            Picasso.get().cancelRequest(myHolder.radioImage);
            myHolder.radioImage.setImageResource(R.drawable.blankradio);
        }


    }

    public ArrayList<RadioData> getCheckedStationList() {
        ArrayList<RadioData> checkedlist = new ArrayList<>();
        for (int i = 0; i < multichecklist.size(); i++) {
            if (multichecklist.get(i).equals("true")) {
                checkedlist.add(mRadioList.get(i));
            }
        }

        return checkedlist;
    }

    /**
     * Clears every tick and leaves selection mode without calling showLayout2, then rebinds all
     * rows to hide the checkboxes.
     */
    public void cancelClicked() {
        for (int i = 0; i < multichecklist.size(); i++) {
            multichecklist.set(i, "false");
        }
        longPressed = false;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return mRadioList.size();
    }

    public void setLongClickListener(LongClickListener2 lcl) {
        this.longClickListener = lcl;

    }

    public void setClickListner(ClickListner clickListner) {
        this.clickListner = clickListner;
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView radiotext;
        ImageView radioImage;
        CardView cardView;
        CheckBox multicheck;


        public MyHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            radiotext = (TextView) v.findViewById(R.id.sampletext);
            radioImage = (ImageView) v.findViewById(R.id.sampleImage);
            cardView = (CardView) v.findViewById(R.id.card);
            multicheck = (CheckBox) v.findViewById(R.id.multicheckbox);

        }

        @Override
        public void onClick(View v) {
            // Forwarded whether or not selection mode is on. A listener that needs to tell the
            // modes apart can read longPressed.
            if (clickListner != null) {
                clickListner.itemClicked(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longPressed) {
                for (int i = 0; i < multichecklist.size(); i++) {
                    multichecklist.set(i, "false");
                }
                longPressed = false;
            } else {

                longPressed = true;
            }
            // longClickListener must be set before a long-press. Rebinding every row shows or
            // hides the checkboxes, and returning true consumes the event.
            longClickListener.showLayout2(longPressed);
            notifyDataSetChanged();
            return true;
        }
    }

    public interface ClickListner {
        void itemClicked(View v, int pos);
    }

    public interface LongClickListener2 {
        void showLayout2(boolean b);
    }
}
