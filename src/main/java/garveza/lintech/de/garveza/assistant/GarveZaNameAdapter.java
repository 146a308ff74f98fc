/*
 * Lists device names in a RecyclerView and shows a tick image only on the row at clickedItem. A
 * row click reports its position to the ClickListner and moves the tick there by redrawing the
 * whole list; refreshView5 moves it from outside. clickedItem is static, so all instances share
 * it, and each new adapter resets it to 0, ticking the first row.
 */
package garveza.lintech.de.garveza.assistant;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.radiolibrary.RadioData;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GarveZaNameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<RadioData> mRadioList = Collections.emptyList();

    private ClickListner clickListner;

    private LayoutInflater inflater;
    ArrayList<String>deviceNameList=new ArrayList<>();
    SparseBooleanArray selectedItems;
    static int clickedItem;
    int currentPos = 0;
    RadioData radioObject;
    String dialogName = null;

    public GarveZaNameAdapter(Context context,ArrayList<String>nametolist){
        // The list is stored, not copied, so the activity's own changes to it, such as replacing
        // an entry, show after a notify call.
        this.deviceNameList = nametolist;
        clickedItem = 0;
        inflater = LayoutInflater.from(context);
        selectedItems =new SparseBooleanArray();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.garveza_name_sample_layout,parent,false);
        MyHolder holder=new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        MyHolder myHolder=(MyHolder) holder;
        myHolder.garvezaName.setText(deviceNameList.get(position));

        // Each bind sets visibility both ways because a recycled holder would otherwise keep a
        // tick from an earlier row.
        if(position == clickedItem) {
            Log.e("ClickedItem",""+clickedItem);
            myHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            myHolder.imageView.setVisibility(View.GONE);
        }
    }

    public void refreshView5(int pos)
    {
        clickedItem = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return deviceNameList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView garvezaName;
        ImageView imageView;

        public MyHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            garvezaName = (TextView)itemView.findViewById(R.id.garveza_name_name);
            imageView = (ImageView)itemView.findViewById(R.id.garveza_name_greentick);

        }

        @Override
        public void onClick(View v) {

            // Without a listener a click neither reports the position nor moves the tick.
            if(clickListner != null)
            {
                clickListner.itemClicked(v,getAdapterPosition());
                clickedItem = getAdapterPosition();
                // Rebinding every row hides the old tick and shows the new one in a single pass.
                notifyDataSetChanged();
            }
        }
    }

    public void setClickListner(ClickListner clickListner) {

        this.clickListner = clickListner;
    }

    public interface ClickListner {

        void itemClicked(View view, int pos);
    }
}
