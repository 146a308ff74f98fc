/*
 * Fills plain card rows with station names only, one per RadioData in the list. RecyclerView calls
 * onCreateViewHolder to inflate a row into a MyHolder, then onBindViewHolder to set its text. Taps
 * are handed to the ClickListner set with setClickListner, along with the row's adapter position.
 */
package garveza.lintech.de.garveza.radiolibrary;

import garveza.lintech.de.garveza.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class Result_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<RadioData> mRadioList = Collections.emptyList();
    int currentPos = 0;
    RadioData radioObject;

    private LayoutInflater inflater;
    private ClickListner clickListner;
    private Context mContext;



    /**
     * Keeps a reference to the given list rather than copying it, so getItemCount reports that
     * list's current size.
     */
    public Result_Adapter(Context mContext, List<RadioData> mRadioList) {
        this.mContext = mContext;
        this.mRadioList = mRadioList;
        inflater = LayoutInflater.from(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent provides layout params, but attachToRoot is false because RecyclerView adds
        // the row itself.
        View view = inflater.inflate(R.layout.listviewresult_sample, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        // radioObject holds only the last station bound, and it is replaced on every call.
        radioObject = mRadioList.get(position);


        myHolder.radiotext.setText(radioObject.radioName);


    }

    @Override
    public int getItemCount() {
        return mRadioList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView radiotext;
        CardView cardView;

        public MyHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            radiotext = itemView.findViewById(R.id.resulttext);
            cardView = itemView.findViewById(R.id.resultcard);

        }


        @Override
        public void onClick(View v) {
            // Taps before a listener is set are dropped. The position may be NO_POSITION (-1) if
            // the row has left the data.
            if (clickListner != null) {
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
