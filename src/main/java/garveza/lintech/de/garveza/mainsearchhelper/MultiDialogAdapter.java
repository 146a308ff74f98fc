/*
 * Shows one checkbox row per device name and keeps each row's checked state in a parallel list
 * holding "checkit" or an empty string. The static deleteGroupListener picks a mode: 0 and 2 keep
 * the boxes enabled, 1 disables them, and setDelete switches the mode and rebinds every row. The
 * static dialogisready is true only after the last row has been bound, until another row is bound.
 */
package garveza.lintech.de.garveza.mainsearchhelper;

import garveza.lintech.de.garveza.R;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MultiDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater mLayoutInflator;
    public static boolean dialogisready=false;
    public static int deleteGroupListener;
    public static boolean diableCheck;
    ArrayList<String> mDevicelist=new ArrayList<>();
    /**
     * Marker per row at the same index as mDevicelist; "checkit" means checked.
     */
    ArrayList<String> mPostocheck=new ArrayList<>();
    OnReceiverCheckListner onReceiverCheckListner;
    /**
     * Both lists are copied. The static mode is reset to 0 here, so each new dialog starts with
     * enabled boxes.
     */
    public MultiDialogAdapter(Context context, ArrayList<String> list, ArrayList<String> postocheck ) {

        this.mContext=context;
        this.dialogisready=false;
        mLayoutInflator=LayoutInflater.from(mContext);
        mDevicelist=new ArrayList<>(list);
        mPostocheck=new ArrayList<>(postocheck);
        deleteGroupListener=0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view=mLayoutInflator.inflate(R.layout.checkbox_multiroom,parent,false);

        return new CheckBoxHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int pos=position;
        CheckBoxHolder checkBoxHolder=(CheckBoxHolder)holder;
        checkBoxHolder.devname.setText(mDevicelist.get(pos));

        dialogisready=false;
        Log.d("Multidialog","running");
        // setChecked fires the holder's onCheckedChanged only when the box's state actually
        // changes, for example on a recycled holder. When it fires, binding also rewrites the
        // marker and notifies the listener.
        if(deleteGroupListener==0)
        {
            checkBoxHolder.checkit.setEnabled(true);
            if(mPostocheck.get(position).equals("checkit")) {
                Log.e("POSITION CHECKED",""+pos);
                checkBoxHolder.checkit.setChecked(true);
            }
            else {
            checkBoxHolder.checkit.setChecked(false);
        }
        }
        if(deleteGroupListener==1)
        {

            checkBoxHolder.checkit.setEnabled(false);
            if(mPostocheck.get(position).equals("checkit")) {
                Log.e("POSITION CHECKED",""+pos);
                checkBoxHolder.checkit.setChecked(true);
            }
            else {
                checkBoxHolder.checkit.setChecked(false);
            }
        }



        if(deleteGroupListener==2) {
            checkBoxHolder.checkit.setEnabled(true);
            if (mPostocheck.get(position).equals("checkit")) {
                Log.e("POSITION CHECKED", "" + pos);
                checkBoxHolder.checkit.setChecked(true);
            } else {
                checkBoxHolder.checkit.setChecked(false);
            }
        }

        // Binding position size-1 sets the flag to true; binding any other row sets it back to
        // false.
        if(position ==mDevicelist.size()-1)
        {
            Log.d("DIALOG","READY");
            dialogisready=true;
        }

        else {
            dialogisready=false;
        }

    }

    @Override
    public int getItemCount() {
        return  mDevicelist.size();
    }


    private class CheckBoxHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        CheckBox checkit;
        TextView devname;
        public CheckBoxHolder(View view)
        {
            super(view);
            checkit=(CheckBox)view.findViewById(R.id.checkit);
            devname=(TextView)view.findViewById(R.id.receivername);
            checkit.setOnCheckedChangeListener(this);

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // While the row has no adapter position, the marker is not updated, but the listener
            // is still called with RecyclerView.NO_POSITION.
            int checkedPos=getAdapterPosition();
            if(checkedPos!=RecyclerView.NO_POSITION)
            {
                mPostocheck.set(checkedPos, isChecked ? "checkit" : "");
            }
            if(onReceiverCheckListner!=null)
            {
                onReceiverCheckListner.onReceiverChecked(getAdapterPosition(),buttonView,isChecked);
            }


        }
    }

    public interface  OnReceiverCheckListner
    {
        void onReceiverChecked(int position, View view,boolean b);
    }

    public void setReceiverCheckListener(OnReceiverCheckListner listener)
    {
        this.onReceiverCheckListner=listener;
    }

    /**
     * Changes the static mode and rebinds all rows, so every checkbox is re-enabled or disabled at
     * once.
     */
    public void setDelete(int del)
    {
        this.deleteGroupListener=del;
        notifyDataSetChanged();

    }

}
