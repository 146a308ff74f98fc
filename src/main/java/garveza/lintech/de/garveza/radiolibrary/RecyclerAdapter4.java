/*
 * Shows radio stations as cards, one row per RadioData, with the station name and a Picasso-loaded
 * image. RecyclerView calls onCreateViewHolder to inflate a row into a MyHolder, then
 * onBindViewHolder to fill it from the list entry at that position. Taps go to the ClickListner
 * given through setClickListner, along with the row's adapter position.
 */
package garveza.lintech.de.garveza.radiolibrary;

import garveza.lintech.de.garveza.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class RecyclerAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<RadioData> mRadioList = Collections.emptyList();
    int currentPos = 0;
    RadioData radioObject;

    private LayoutInflater inflater;
    private ClickListner clickListner;
    private Context mContext;



    /**
     * Keeps a reference to the given list, so the row count and bound data follow whatever that
     * list holds when RecyclerView asks.
     */
    public RecyclerAdapter4(Context mContext, List<RadioData> mRadioList) {
        this.mContext = mContext;
        this.mRadioList = mRadioList;
        inflater = LayoutInflater.from(mContext);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still supplies the layout params.
        View view = inflater.inflate(R.layout.sample_recycler_item, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        radioObject = mRadioList.get(position);

        // Reset on every bind so a recycled card cannot keep a colour from an earlier row.
        myHolder.cardView.setCardBackgroundColor(Color.WHITE);

        myHolder.radiotext.setText(radioObject.radioName);
        // Any URL other than this fixed one is fetched, with blankradio shown while loading and on
        // failure.
        if (!radioObject.radioImage.equals(("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png"))) {
            Picasso.get().load(radioObject.radioImage)
                    .placeholder(R.drawable.blankradio).error(R.drawable.blankradio).into(myHolder.radioImage);
        } else {
            // A recycled ImageView may still have a load pending from its earlier row, and
            // cancelling it stops that load from replacing the blank image later.
            Picasso.get().cancelRequest(myHolder.radioImage);
            myHolder.radioImage.setImageResource(R.drawable.blankradio);
        }


    }

    @Override
    public int getItemCount() {
        return mRadioList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView radiotext;
        ImageView radioImage;
        CardView cardView;


        public MyHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            radiotext = itemView.findViewById(R.id.sampletext);
            radioImage = itemView.findViewById(R.id.sampleImage);
            cardView = itemView.findViewById(R.id.card);


        }


        @Override
        public void onClick(View v) {
            if (clickListner != null) {
                // With no listener set, taps are ignored. The position can be
                // RecyclerView.NO_POSITION (-1) for a row no longer in the data, and it is passed
                // on unchanged.
                clickListner.itemClicked(v, getAdapterPosition());
            }
        }
    }

    public void setClickListner(ClickListner clickListner) {
        this.clickListner = clickListner;
    }

    public interface ClickListner {
        void itemClicked(View view, int position);
    }
}
