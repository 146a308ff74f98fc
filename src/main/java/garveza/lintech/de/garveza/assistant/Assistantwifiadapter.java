/*
 * Shows network names in a RecyclerView, each with a signal icon and a dBm text, reading name and
 * signal from two parallel lists by position. The constructor copies both lists, so later changes
 * to the caller's lists don't reach the adapter, and clearAdapter empties only the copies. Row
 * clicks go with their position to a listener set through setClickListener; with none set, clicks
 * do nothing.
 */
package garveza.lintech.de.garveza.assistant;

import garveza.lintech.de.garveza.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Assistantwifiadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<String> wifinamelist;
    ArrayList<Integer> signalvalueslist;

    Context mContext;
    LayoutInflater mLayoutinflator;
    ClicklistenerWifi clicklistenerWifi;

    public Assistantwifiadapter(Context conne,ArrayList<String>wifiname,ArrayList<Integer>signalname){

        mContext = conne;
        mLayoutinflator = LayoutInflater.from(conne);
        // The two lists are matched by index and must be the same length, because getItemCount
        // counts only names while onBindViewHolder reads both at each position.
        wifinamelist = new ArrayList<>(wifiname);
        signalvalueslist = new ArrayList<>(signalname);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View wifiview = mLayoutinflator.inflate(R.layout.assistantwifilistlayout, null);
        WifiHandler wifiHandler = new WifiHandler(wifiview);
        return wifiHandler;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        WifiHandler wifiHandler = (WifiHandler) holder;
        wifiHandler.wifiname.setText(wifinamelist.get(position));
        // Icon and text are reset first because holders are recycled; a signal of exactly 1000
        // skips the block below and leaves both empty.
        wifiHandler.signalimage.setImageDrawable(null);
        wifiHandler.signal.setText("");

        if(signalvalueslist.get(position) != 1000) {
            // The bands map, for example, -20 to verygood, -65 to good, -69 to medium, -75 to bad
            // and -85 to no; a positive value other than 1000 matches no band and gets text but no
            // icon.
            if (signalvalueslist.get(position) <= 0 && signalvalueslist.get(position) >= -30) {
                wifiHandler.signalimage.setImageResource(R.drawable.verygood);

            } else if (signalvalueslist.get(position) < -30 && signalvalueslist.get(position) >= -67) {
                wifiHandler.signalimage.setImageResource(R.drawable.good);


            } else if (signalvalueslist.get(position) < -67 && signalvalueslist.get(position) >= -70) {
                wifiHandler.signalimage.setImageResource(R.drawable.medium);


            } else if (signalvalueslist.get(position) < -70 && signalvalueslist.get(position) >= -80) {
                wifiHandler.signalimage.setImageResource(R.drawable.bad);

            } else if (signalvalueslist.get(position) < -80) {
                wifiHandler.signalimage.setImageResource(R.drawable.no);

            }
            wifiHandler.signal.setText(Integer.toString(signalvalueslist.get(position)) + " dBm");
        }

    }

    @Override
    public int getItemCount() {
        return wifinamelist.size();
    }

    class WifiHandler extends RecyclerView.ViewHolder implements  View.OnClickListener{
        TextView wifiname,signal;
        ImageView signalimage;

        public WifiHandler(View view) {
            super(view);

            wifiname = (TextView)view.findViewById(R.id.wwifiname);
            signal = (TextView)view.findViewById(R.id.wsignalvalue);
            signalimage = (ImageView)view.findViewById(R.id.wsignalimage);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
            // removed, and the listener receives that value unchanged.
            if(clicklistenerWifi !=null)
                clicklistenerWifi.wifilistclicked(view,getAdapterPosition());
        }
    }

    public void setClickListener(ClicklistenerWifi clicklistener){

        clicklistenerWifi = clicklistener;
    }

    public interface ClicklistenerWifi{
        void wifilistclicked(View view, int pos);
    }

    public void clearAdapter(){
        // No notify call is made here, so the caller has to refresh the RecyclerView for the empty
        // list to show.
        wifinamelist.clear();
        signalvalueslist.clear();
    }
}
