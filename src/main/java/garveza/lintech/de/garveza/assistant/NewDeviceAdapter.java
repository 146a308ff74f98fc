/*
 * Shows a scrolling list of device names, one row per string in the list given to the constructor.
 * onCreateViewHolder builds each row from new_device_sample_layout and wraps it in a MyHolder.
 * onBindViewHolder puts the string at that position into the row's text view. A tap on a row goes
 * through MyHolder.onClick to the listener set with setClickListner, together with the row's
 * adapter position.
 */
package garveza.lintech.de.garveza.assistant;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.radiolibrary.RadioData;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewDeviceAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<RadioData> mRadioList = Collections.emptyList();
    ArrayList<String> deviceNameList = new ArrayList<String>();
    private LayoutInflater inflater;
    SparseBooleanArray selectedItems;
    int currentPos = 0;
    String dialogName = null;
    RadioData radioObject;
    private ClickListner clickListner;

    /**
     * Keeps the caller's list itself rather than a copy, so the row count and row texts follow
     * later changes to that list.
     */
    public NewDeviceAdapter(Context context, ArrayList<String> deviceNameList) {
        this.deviceNameList = deviceNameList;
        inflater = LayoutInflater.from(context);
        selectedItems = new SparseBooleanArray();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.new_device_sample_layout, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always holds because onCreateViewHolder creates only MyHolder instances.
        final MyHolder myHolder = (MyHolder) holder;
        myHolder.garvezaName.setText(deviceNameList.get(position));
    }



    @Override
    public int getItemCount() {
        // An empty list gives zero rows, and onBindViewHolder is then never called.
        return deviceNameList.size();
    }

    public interface ClickListner {
        void itemClicked(View view, int position);
    }

    public void setClickListner(ClickListner clickListner) {
        this.clickListner = clickListner;
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView garvezaName;

        public MyHolder(View itemView) {
            super(itemView);
            // The whole row view takes the click, not just the name text.
            itemView.setOnClickListener(this);
            garvezaName = (TextView) itemView.findViewById(R.id.garveza_name_name);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped until setClickListner has been called. The position can be
            // RecyclerView.NO_POSITION (-1) if the row is being removed or rebound, so listeners
            // should check it before indexing.
            if (clickListner != null) {
                clickListner.itemClicked(v, getAdapterPosition());
            }
        }
    }
}
