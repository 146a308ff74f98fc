/*
 * Binds a list of saved Wi-Fi networks into RecyclerView rows, each showing an SSID, a checkbox
 * and a tick for the current network. Checkbox state lives in mCheckboxList, a list of "check" or
 * "uncheck" strings kept index-for-index with mWifilist. A checkbox change updates that list,
 * calls the OnCheckListener, and toggles the delete and select buttons held statically on
 * ListWifi. Both setCheckListener and setShowButtonListener must be called before rows are bound
 * or checked, because the callbacks use those listeners without null checks.
 */
package garveza.lintech.de.garveza.settings;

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
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ListWifiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    Context mContext;
    LayoutInflater mLayoutinflator;
    /**
     * Must be the same length as mWifilist; each position holds "check" or "uncheck".
     */
    public ArrayList<String> mCheckboxList;
    List<ListWifiData> mWifilist;
    ListWifiData listWifiData;
    String state=null;
    OnCheckListener mChecklistener;
    ShowButton mShowButton;
    /**
     * Reassigned by every MyHolder constructor, so it refers to the checkbox of the most recently
     * created row.
     */
    CheckBox checkBox;

    public ListWifiAdapter(Context mContext, List<ListWifiData> mWifilist,ArrayList<String> mCheckboxList) {
        this.mContext = mContext;
        mLayoutinflator = LayoutInflater.from(mContext);
        this.mWifilist = mWifilist;
        this.mCheckboxList=mCheckboxList;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutinflator.inflate(R.layout.listwifisample, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final MyHolder myHolder = (MyHolder) holder;
        listWifiData = mWifilist.get(position);
        myHolder.ssidtext.setText(listWifiData.SSID);
        CheckBox rowCheckBox = (CheckBox) myHolder.itemView.findViewById(R.id.listwificheckbox);
        // Detaching the listener first keeps setChecked on a recycled row from firing
        // onCheckedChanged and overwriting another position's entry.
        rowCheckBox.setOnCheckedChangeListener(null);
        rowCheckBox.setChecked("check".equals(mCheckboxList.get(position)));
        rowCheckBox.setOnCheckedChangeListener(myHolder);

        // State codes: "0" disabled, "1" enabled, "2" current network, the only case that shows
        // the tick.
        if (listWifiData.state.equals("0")) {
            myHolder.tick.setVisibility(View.INVISIBLE);
            state=mContext.getResources().getString(R.string.Disabled_Network);
        }
        if (listWifiData.state.equals("1")) {
            myHolder.tick.setVisibility(View.INVISIBLE);
            state=mContext.getResources().getString(R.string.Enabled_Network);

        }
        if (listWifiData.state.equals("2")) {
            myHolder.tick.setVisibility(View.VISIBLE);
            state=mContext.getResources().getString(R.string.Current_Network);
        }
        // Tells the host whether any row is checked, on every bind.
        if(mCheckboxList.contains("check")){
            mShowButton.checkboxEnabled(true);
            Log.d("BUTTON","SHOW");
        }
        else {
            mShowButton.checkboxEnabled(false);
            Log.d("BUTTON","HIDE");
        }
    }

    class MyHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        TextView ssidtext;
        ImageView tick;
        public MyHolder(@NonNull View itemView) {

            super(itemView);
            checkBox=(CheckBox)itemView.findViewById(R.id.listwificheckbox);
            ssidtext=(TextView)itemView.findViewById(R.id.listSSID);
            tick=(ImageView) itemView.findViewById(R.id.ticknet);
            tick.setVisibility(View.INVISIBLE);

            checkBox.setOnCheckedChangeListener(this);
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The listener is called before mCheckboxList is updated, so it still sees the
            // previous check state for this position.
            mChecklistener.Itemclicked(getAdapterPosition(),buttonView);
            if (isChecked) {
                Log.d("CHECK", "ENABLED");
                mCheckboxList.set(getAdapterPosition(), "check");
            } else {
                Log.d("CHECK", "DISABLED");
                mCheckboxList.set(getAdapterPosition(),"uncheck");
            }

            if (mCheckboxList.contains("check")) {
                ListWifi.deletebutton.setVisibility(View.VISIBLE);
            } else {
                ListWifi.deletebutton.setVisibility(View.GONE);
            }
            // the select button is only shown when exactly one network is checked
            if (getDuplicateVal(mCheckboxList)<=1 && getDuplicateVal(mCheckboxList)!=0){

                ListWifi.selectNetworkbtn.setVisibility(View.VISIBLE);
            }
            else {
                ListWifi.selectNetworkbtn.setVisibility(View.GONE);
            }
            // Rebinds every row, which also refreshes the host through checkboxEnabled.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mWifilist.size();
    }

    public interface OnCheckListener{
        void Itemclicked(int pos,View btn);
    }
    public void setCheckListener(OnCheckListener mListener){
        this.mChecklistener=mListener;
    }

    public interface ShowButton{
        void checkboxEnabled(boolean x);
    }
    public void setShowButtonListener(ShowButton showButton){
        this.mShowButton=showButton;
    }

    /**
     * Takes positions as decimal strings and removes from the end of the list backwards; with
     * ascending input ["1","3"], index 3 goes first, so index 1 still points at the intended row.
     * Positions at or past the list size are skipped.
     */
    public void deleteNetworks(ArrayList<String> checkedwificopy) {
        for (int i=checkedwificopy.size()-1; i>=0; i--){
            int pos=Integer.parseInt(checkedwificopy.get(i));
            if (pos<mWifilist.size())
                mWifilist.remove(pos);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts entries equal to "check"; null entries would throw.
     */
    public int getDuplicateVal(ArrayList<String> str){
        int count=0;
        for (int j=0;j<str.size();j++){

            if (str.get(j).equals("check")){
                count=count+1;
            }
        }
        return count;
    }

    /**
     * Returns the 1-based index of the last checked entry, or 0 if none; for
     * ["uncheck","check","uncheck"] it returns 2.
     */
    public int checkedposition(){
        int pos=0;
        for (int i = 0; i < mCheckboxList.size(); i++) {

            if (mCheckboxList.get(i).equals("check"))
                pos=i+1;

        }
        return pos;
    }
}
