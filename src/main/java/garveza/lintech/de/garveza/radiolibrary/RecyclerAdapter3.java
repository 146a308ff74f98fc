/*
 * Binds category rows to cards that show a name and a fixed local icon, with no selection mode.
 * Each click passes the row position to the ClickListner, which looks up the chosen category.
 */
package garveza.lintech.de.garveza.radiolibrary;

import garveza.lintech.de.garveza.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class RecyclerAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ClickListner clickListner;
    private LayoutInflater inflater;
    private Context mContext;
    List<RadioData> mRadioList = Collections.emptyList();
    RadioData radioObject;
    int currentPos = 0;
    /**
     * Icon table indexed by row position and rebuilt on every bind.
     */
    private int[] imageList;

    public RecyclerAdapter3(Context context, List<RadioData> radioListData) {
        mContext = context;
        mRadioList = radioListData;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Uses the category card layout, whose view ids differ from the station card's.
        View view = inflater.inflate(R.layout.radio_list_sample, viewGroup, false);
        MyHolder myHolder = new MyHolder(view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        // Holds seven icons in a fixed order, so the row list must have at most seven entries, in
        // the matching order. For example, row 2 shows R.mipmap.sport.
        imageList = new int[]{R.mipmap.catmusic, R.mipmap.news, R.mipmap.sport, R.mipmap.talk, R.mipmap.location, R.mipmap.language, R.mipmap.podcast};
        radioObject = mRadioList.get(position);
        myHolder.radiotext.setText(radioObject.radioName);
        myHolder.radioImage.setImageResource(imageList[position]);


    }


    @Override
    public int getItemCount() {
        return mRadioList.size();
    }


    public void setClickListner(ClickListner clickListner) {
        this.clickListner = clickListner;
    }


    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView radiotext;
        ImageView radioImage;
        CardView cardView;


        public MyHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            radiotext = (TextView) v.findViewById(R.id.cattext);
            radioImage = (ImageView) v.findViewById(R.id.catimage);
            cardView = (CardView) v.findViewById(R.id.catcard);
        }

        /**
         * getAdapterPosition gives the holder's current row, even if rows shifted after it was
         * bound.
         */
        @Override
        public void onClick(View v) {
            if (clickListner != null) {
                clickListner.itemClicked(v, getAdapterPosition());
            }
        }
    }


    public interface ClickListner {
        void itemClicked(View v, int pos);
    }


}
