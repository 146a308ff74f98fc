/*
 * Shows a list of devices in which each row is one of four kinds: a device too old for groups, a
 * standalone device, a group master with up to seven slaves shown inside its row, or a slave whose
 * master cannot be found. The constructor copies parallel string lists that all share one row
 * index: name, API tag, sender UUID, receiver state, sender state, own UUID, volume, IP, group
 * name and show/hide flag. onBindViewHolder picks the row's kind from those states and finds a
 * master's slaves by matching each row's sender UUID against the master's own UUID. Clicks, long
 * clicks and seekbar releases map back to a row by looking up the shown device name in the name
 * list, then go to listeners registered through the setter methods. Most lists are static, so
 * every adapter instance shares them, and each new instance replaces them.
 */
package garveza.lintech.de.garveza.mainsearchhelper;

import garveza.lintech.de.garveza.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Uses a single view type: every row inflates the same layout, and rows differ only in which child
 * views onBindViewHolder shows, hides or fills.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Device names, one per row. The name also serves as a lookup key, because the holder finds a
     * row again with indexOf on a name it reads from a TextView. If two devices share a name, the
     * first one wins.
     */
    private static ArrayList<String> mDevlist;
    /**
     * API tags, one per row. onBindViewHolder drops the first character and parses the rest as an
     * int, so each entry needs one leading character followed by digits, or parsing throws
     * NumberFormatException.
     */
    private static ArrayList<String> mApilist;
    /**
     * For each row, the UUID of the device that row receives from. A row counts as a slave of
     * master M when this entry equals M's entry in mUUIDlist.
     */
    private static ArrayList<String> mSenderUUid;
    private setMultiClicklistener mMultiClicklistener;
    private SetOnsettingClickListener setOnsettingClickListener;
    private OnUnlinkClickListener onUnlinkClickListener;
    private onMasterlayoutClicklistner masterlayoutclicklistner;
    private OnslaveSetttingClickListener onslaveSetttingClickListener;
    private OnVolumeChangeListner volumeChangeListner;
    /**
     * Receiver state per row. "0" takes the standalone branch, "1", "2" and "3" take the group
     * branch, and "3" also turns a slave's light red. Any other value matches no branch in
     * onBindViewHolder.
     */
    private static ArrayList<String> mReceiverStateList;
    /**
     * Sender state per row. "true" marks a master, "sockettimeout" on a standalone row hides the
     * whole row, and the slave branch tests the master's entry against "false".
     */
    private static ArrayList<String> mSenderStateList;
    private OnMasterLongClickListener onMasterLongClickListener;
    /**
     * Each device's own UUID, in row order. The lists of sender UUIDs are compared against it.
     */
    private static ArrayList<String> mUUIDlist;
    /**
     * Volume per row, kept as strings and parsed with Integer.parseInt into seekbar progress, so a
     * non-numeric entry throws during bind. onStopTrackingTouch writes into it, and setVolumeList
     * replaces its contents.
     */
    private static ArrayList<String> mVolumeValueList;
    /**
     * IP per row. It is read by the same index as mDevlist when a click or seekbar needs a device
     * address.
     */
    private static  ArrayList<String> mIPlist;
    /**
     * Group name per row. "unknown" or an empty string shows the localized unknown text instead.
     */
    private static ArrayList<String> mGroupnamelist;
    private OngroupClickListener ongroupClickListener;
    private OnGroupLongClickListener onGroupLongClickListener;
    /**
     * Expand flag per row: "show" draws the group with its slaves, and any other value draws it
     * collapsed. The dropdown arrow flips this between "show" and "hide".
     */
    private static ArrayList<String> showhidelist;
    private RefreshListener refreshListener;
    private Activity mActivity;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Scratch list rebuilt on every master bind. It holds exactly one entry per row, "myslave" or
     * "notmyslave", so index i here lines up with row i in every other list.
     */
    private static ArrayList<String> numOfSlave = new ArrayList<>();
    /**
     * Volumes of the bound master's slaves, in row order. It is cleared at the start of each
     * master bind.
     */
    private static ArrayList<String> mMysalveVolmeList = new ArrayList<>();
    /**
     * Last progress value seen from any seekbar in any holder. It is static and shared, so it only
     * holds the most recent event.
     */
    private static int mProgress = 0;
    /**
     * Controls whether a released seekbar writes its value back into mVolumeValueList. Binding
     * sets it true after a master's last slave or when no row names that master, and expanding a
     * group sets it false until that bind finishes.
     */
    private static boolean dialogisready = false;
    /**
     * Name of the master whose dropdown arrow was tapped last. Binding that row consumes it by
     * setting it back to null. While it holds some other name, rows in states "1" to "3" match no
     * branch in onBindViewHolder.
     */
    private static String masterclicked = null;
    /**
     * Receiver states of the bound master's slaves. Only the state-based master branch adds to it.
     */
    private ArrayList<String> slaveStateList = new ArrayList<>();
    /**
     * Row indexes found to be slaves of some master. Each master bind appends to it, and only
     * clearAdapter empties it, so an index can appear more than once.
     */
    public static ArrayList<Integer> itemsToHide = new ArrayList<>();
    /**
     * Row whose dropdown was toggled last, or -1 before any toggle.
     */
    private static int clickedPos = -1;

    /**
     * Copies each incoming list into a new ArrayList, so later changes to the caller's lists do
     * not reach the adapter. Because those fields are static, building a second adapter swaps the
     * lists that the first one reads. All lists must be at least as long as listdev, because
     * binding indexes each of them by row position.
     */
    public DeviceListAdapter(Activity mActivity,Context c, ArrayList<String> listapi, ArrayList<String> listdev, ArrayList<String> listsenderuuid,
                             ArrayList<String> listReceiverstate, ArrayList<String> listsenderstate, ArrayList<String> listCurrentuuid,
                             ArrayList<String> listVolumevalue, ArrayList<String> listip, ArrayList<String> listgroupname,
                             ArrayList<String> list4showhide,RefreshListener refreshListener) {

        mContext = c;
        mLayoutInflater = LayoutInflater.from(mContext);
        mDevlist = new ArrayList<>(listdev);
        mApilist = new ArrayList<>(listapi);
        mSenderUUid = new ArrayList<>(listsenderuuid);
        mReceiverStateList = new ArrayList<>(listReceiverstate);
        showhidelist = new ArrayList<>(list4showhide);
        mSenderStateList = new ArrayList<>(listsenderstate);
        mUUIDlist = new ArrayList<>(listCurrentuuid);
        mVolumeValueList = new ArrayList<>(listVolumevalue);
        mIPlist = new ArrayList<>(listip);
        mGroupnamelist = new ArrayList<>(listgroupname);
        // Reset here because the field is static: without this, a tap pending from an earlier
        // adapter would steer this adapter's first binds.
        masterclicked = null;
        this.refreshListener = refreshListener;
        this.mActivity = mActivity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the item view itself.
        // viewType is ignored since there is only one layout.
        View view = mLayoutInflater.inflate(R.layout.multisample1, parent,false);
        return new MyMultiHolder(view);
    }

    /**
     * Chooses the row's kind in order: API below 18, receiver state "0", the row whose dropdown
     * was just tapped, then the state-based group branch for states "1" to "3", which splits into
     * master (sender state "true") and slave. Holders are recycled, so each branch sets the
     * visibility of every view it relies on instead of trusting earlier values.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // The cast holds because onCreateViewHolder only ever creates MyMultiHolder.
        MyMultiHolder holder1 = (MyMultiHolder) holder;
        // These are made visible first because the hidden-slave branch sets both to GONE, and a
        // recycled holder would otherwise carry that over to another row.
        holder1.mainlayout.setVisibility(View.VISIBLE);
        holder1.whitelinemain.setVisibility(View.VISIBLE);

        // Example: an entry of "v17" becomes 17, which is below 18, so the row takes the
        // not-supported branch. An entry with nothing after its first character throws.
        int apinumber = Integer.valueOf(mApilist.get(position).substring(1));

        Log.d("INT API",""+apinumber);
        Log.d("STATE LIST SIZE",""+mReceiverStateList.size());

        // devices below API 18 cannot take part in multiroom groups
        if(!(apinumber >= 18)) {
            holder1.masterLayout.setVisibility(View.VISIBLE);
            holder1.detailtext.setText(mContext.getResources().getString(R.string.multiroomnotsupported));
            holder1.unlinkswitch.setVisibility(View.GONE);
            holder1.mastername.setText(mDevlist.get(position));
            holder1.masterimage.setImageResource(R.mipmap.standalone);
            holder1.mastervolumelayout.setVisibility(View.GONE);
            holder1.multisetimage.setVisibility(View.GONE);
            holder1.slavelyout1.setVisibility(View.GONE);
            holder1.slavelayout2.setVisibility(View.GONE);
            holder1.slavelayout3.setVisibility(View.GONE);
            holder1.slavelayout4.setVisibility(View.GONE);
            holder1.slavelayout5.setVisibility(View.GONE);
            holder1.slavelayout6.setVisibility(View.GONE);
            holder1.slavelayout7.setVisibility(View.GONE);
            holder1.groupnamelayout.setVisibility(View.GONE);

        }else {
            // State "0" is checked before any group logic, so a standalone row never shows slaves
            // even when other rows name its UUID.
            if (mReceiverStateList.get(position).equals("0")) {
                Log.d("DOWN STANDALONE","BLOCK RUNNING "+mDevlist.get(position)+" "+position);

                Log.d("POS in ADAPTER",""+position);

                holder1.masterLayout.setVisibility(View.VISIBLE);
                holder1.detailtext.setText(mContext.getResources().getString(R.string.standalondedevice));
                holder1.unlinkswitch.setVisibility(View.GONE);
                holder1.mastername.setText(mDevlist.get(position));
                holder1.masterimage.setImageResource(R.mipmap.standalone);
                holder1.multisetimage.setVisibility(View.GONE);
                holder1.mastervolumelayout.setVisibility(View.GONE);
                holder1.slavelyout1.setVisibility(View.GONE);
                holder1.slavelayout2.setVisibility(View.GONE);
                holder1.slavelayout3.setVisibility(View.GONE);
                holder1.slavelayout4.setVisibility(View.GONE);
                holder1.slavelayout5.setVisibility(View.GONE);
                holder1.slavelayout6.setVisibility(View.GONE);
                holder1.slavelayout7.setVisibility(View.GONE);
                holder1.groupnamelayout.setVisibility(View.GONE);

                // A standalone row whose sender state is "sockettimeout" collapses its entire item
                // view, not just the group parts.
                if (mSenderStateList.get(position).equals("sockettimeout")) {
                    holder1.fullviewlyout.setVisibility(View.GONE);

                }
            }
            else if(masterclicked != null  && mDevlist.get(position).equals(masterclicked)) {
                // Cleared before drawing, so only this one bind uses the pending tap and later
                // binds go back to the state-based branches.
                masterclicked =null;
                // Only masters are drawn here. For any other sender state this branch sets nothing
                // more, leaving the rest of the holder as it was.
                if (mSenderStateList.get(position).equals("true")) {
                    Log.d("DOWN ISMASTER ", mDevlist.get(position) +" "+position);

                    holder1.unlinkswitch.setVisibility(View.GONE);
                    // The expanded form shows the group name, an up arrow, the dropdown and the
                    // master's volume, then fills slave slots below it.
                    if(showhidelist.get(position).equals("show")) {
                        Log.e("DOWN DROP",""+mDevlist.get(position)+" "+position);
                        holder1.groupnamelayout.setVisibility(View.VISIBLE);
                        if(mGroupnamelist.get(position).equals("unknown") || mGroupnamelist.get(position).equals("")){
                            holder1.groupnametext.setText(mContext.getResources().getString(R.string.unknown));
                        }
                        else {
                            holder1.groupnametext.setText(mGroupnamelist.get(position));
                        }
                        holder1.dropdownlayout.setVisibility(View.VISIBLE);
                        holder1.groupdownarrow.setImageResource(R.mipmap.uparrow);

                        holder1.masterLayout.setVisibility(View.VISIBLE);
                        holder1.multisetimage.setVisibility(View.GONE);
                        String master_uid = mUUIDlist.get(position);
                        // The scratch lists are static and shared by every master row, so they are
                        // emptied before this master's scan.
                        numOfSlave.clear();
                        mMysalveVolmeList.clear();
                        slaveStateList.clear();

                        Log.d("MASTER", "BLOCK RUNNING");
                        Log.d("POS in ADAPTER", "" + position);
                        holder1.detailtext.setText(mContext.getResources().getString(R.string.masterdedevice));
                        holder1.mastername.setText(mDevlist.get(position));
                        holder1.masterimage.setImageResource(R.mipmap.masterimage);
                        holder1.mastervolumelayout.setVisibility(View.VISIBLE);
                        // Sets the master seekbar from this row's stored volume.
                        holder1.mastervolumeseekbar.setProgress(Integer.parseInt(mVolumeValueList.get(position)));
                        // When no row names this master, the scan is skipped and the else branch
                        // hides every slave slot.
                        if (mSenderUUid.contains(master_uid)) {
                            // Builds numOfSlave with one entry per row. A row that names this
                            // master but is itself a master counts as "notmyslave". Example:
                            // master UUID "U1", sender UUIDs ["U1","U1","U9"], sender states
                            // ["true","false","false"] gives
                            // ["notmyslave","myslave","notmyslave"], and row 1 is added to
                            // itemsToHide.
                            for (int i = 0; i < mSenderUUid.size(); i++) {

                                if (mSenderUUid.get(i).equals(master_uid)) {
                                    if (mSenderStateList.get(i).equals("true")) {
                                        numOfSlave.add("notmyslave");
                                    } else {
                                        numOfSlave.add("myslave");
                                        mMysalveVolmeList.add(mVolumeValueList.get(i));
                                        itemsToHide.add(i);

                                    }


                                } else {
                                    numOfSlave.add("notmyslave");
                                }

                            }

                            // The first pass counts slaves, so that the second pass knows which
                            // slave is the last one and can mark the volume write-back as ready.
                            if (numOfSlave.contains("myslave")) {
                                int slavecounter = 0;
                                int counter = 0;
                                for (int i = 0; i < numOfSlave.size(); i++) {
                                    if (numOfSlave.get(i).equals("myslave")) {
                                        counter++;
                                        Log.d("LAST index myslave", "" + counter);
                                    }
                                }
                                // Numbers the slaves 1, 2, 3… in row order. Slave n fills slot n
                                // and hides every higher slot, so after the last slave the unused
                                // slots are GONE. Example: slaves at rows 1 and 4 fill slots 1 and
                                // 2, and slots 3 to 7 end up hidden. An eighth slave or later
                                // matches no slot and is not drawn.
                                for (int i = 0; i < numOfSlave.size(); i++) {
                                    if (numOfSlave.get(i).equals("myslave")) {


                                        slavecounter++;
                                        if (slavecounter == 1) {
                                            holder1.slavelyout1.setVisibility(View.VISIBLE);
                                            Log.d("PRogress of slave 1", mVolumeValueList.get(i)+" at" + i);
                                            holder1.slave1seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            holder1.slavename1.setText(mDevlist.get(i));
                                            holder1.light1.setImageResource(mReceiverStateList.get(i).equals("3") ? R.mipmap.redlight : R.mipmap.greenlight);
                                            holder1.slavelayout2.setVisibility(View.GONE);
                                            holder1.slavelayout3.setVisibility(View.GONE);
                                            holder1.slavelayout4.setVisibility(View.GONE);
                                            holder1.slavelayout5.setVisibility(View.GONE);
                                            holder1.slavelayout6.setVisibility(View.GONE);
                                            holder1.slavelayout7.setVisibility(View.GONE);
                                        }
                                        if (slavecounter == 2) {
                                            Log.d("PRogress of slave 2", mVolumeValueList.get(i)+" at" + i);
                                            holder1.slavelayout2.setVisibility(View.VISIBLE);
                                            holder1.slave2seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            holder1.slavename2.setText(mDevlist.get(i));
                                            holder1.light2.setImageResource(mReceiverStateList.get(i).equals("3") ? R.mipmap.redlight : R.mipmap.greenlight);
                                            holder1.slavelayout3.setVisibility(View.GONE);
                                            holder1.slavelayout4.setVisibility(View.GONE);
                                            holder1.slavelayout5.setVisibility(View.GONE);
                                            holder1.slavelayout6.setVisibility(View.GONE);
                                            holder1.slavelayout7.setVisibility(View.GONE);
                                        }
                                        if (slavecounter == 3) {
                                            Log.d("PRogress of slave 3", mVolumeValueList.get(i)+" at" + i);
                                            holder1.slavelayout3.setVisibility(View.VISIBLE);
                                            holder1.slave3seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            holder1.slavename3.setText(mDevlist.get(i));
                                            holder1.light3.setImageResource(mReceiverStateList.get(i).equals("3") ? R.mipmap.redlight : R.mipmap.greenlight);
                                            holder1.slavelayout4.setVisibility(View.GONE);
                                            holder1.slavelayout5.setVisibility(View.GONE);
                                            holder1.slavelayout6.setVisibility(View.GONE);
                                            holder1.slavelayout7.setVisibility(View.GONE);
                                        }
                                        if (slavecounter == 4) {
                                            holder1.slavelayout4.setVisibility(View.VISIBLE);
                                            holder1.slavename4.setText(mDevlist.get(i));
                                            holder1.slave4seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            holder1.light4.setImageResource(mReceiverStateList.get(i).equals("3") ? R.mipmap.redlight : R.mipmap.greenlight);
                                            holder1.slavelayout5.setVisibility(View.GONE);
                                            holder1.slavelayout6.setVisibility(View.GONE);
                                            holder1.slavelayout7.setVisibility(View.GONE);
                                        }
                                        if (slavecounter == 5) {
                                            holder1.slavelayout5.setVisibility(View.VISIBLE);
                                            holder1.slavename5.setText(mDevlist.get(i));
                                            holder1.slave5seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            holder1.light5.setImageResource(mReceiverStateList.get(i).equals("3") ? R.mipmap.redlight : R.mipmap.greenlight);
                                            holder1.slavelayout6.setVisibility(View.GONE);
                                            holder1.slavelayout7.setVisibility(View.GONE);
                                        }
                                        if (slavecounter == 6) {
                                            holder1.slavelayout6.setVisibility(View.VISIBLE);
                                            holder1.slavename6.setText(mDevlist.get(i));
                                            holder1.slave6seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            holder1.light6.setImageResource(mReceiverStateList.get(i).equals("3") ? R.mipmap.redlight : R.mipmap.greenlight);
                                            holder1.slavelayout7.setVisibility(View.GONE);
                                        }
                                        if (slavecounter == 7) {
                                            holder1.slavelayout7.setVisibility(View.VISIBLE);
                                            holder1.slavename7.setText(mDevlist.get(i));
                                            holder1.slave7seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            holder1.light7.setImageResource(mReceiverStateList.get(i).equals("3") ? R.mipmap.redlight : R.mipmap.greenlight);
                                        }
                                        Log.d("SLAVE COUNTER", "" + slavecounter);
                                        // After the last slave's slot is filled, seekbar releases
                                        // may write their values back into mVolumeValueList.
                                        if (slavecounter == counter) {

                                            Log.d("DEVICELIST DIALOG", "READY");
                                            dialogisready = true;
                                        }
                                    }


                                }
                            } else {
                                holder1.slavelyout1.setVisibility(View.GONE);
                                holder1.slavelayout2.setVisibility(View.GONE);
                                holder1.slavelayout3.setVisibility(View.GONE);
                                holder1.slavelayout4.setVisibility(View.GONE);
                                holder1.slavelayout5.setVisibility(View.GONE);
                                holder1.slavelayout6.setVisibility(View.GONE);
                                holder1.slavelayout7.setVisibility(View.GONE);

                            }
                        } else {
                            // No row names this master, so nothing is left to fill and write-back
                            // is allowed at once.
                            dialogisready = true;
                            holder1.slavelyout1.setVisibility(View.GONE);
                            holder1.slavelayout2.setVisibility(View.GONE);
                            holder1.slavelayout3.setVisibility(View.GONE);
                            holder1.slavelayout4.setVisibility(View.GONE);
                            holder1.slavelayout5.setVisibility(View.GONE);
                            holder1.slavelayout6.setVisibility(View.GONE);
                            holder1.slavelayout7.setVisibility(View.GONE);
                        }


                    }else {

                        holder1.groupnamelayout.setVisibility(View.VISIBLE);
                        if(mGroupnamelist.get(position).equals("unknown") || mGroupnamelist.get(position).equals("")){
                            holder1.groupnametext.setText(mContext.getResources().getString(R.string.unknown));
                        }
                        else {
                            holder1.groupnametext.setText(mGroupnamelist.get(position));
                        }
                        Log.e("DOWN UP",""+mDevlist.get(position)+" "+position);
                        holder1.groupdownarrow.setImageResource(R.mipmap.downarrow);
                        holder1.dropdownlayout.setVisibility(View.GONE);
                    }
                }
            }
            else if(masterclicked == null && (mReceiverStateList.get(position).equals("2") ||mReceiverStateList.get(position).equals("1") || mReceiverStateList.get(position).equals("3"))) {


                Log.d("DOWN STATE 1 or 2","BLOCK RUNNING "+mDevlist.get(position)+" "+position);
                if (mSenderStateList.get(position).equals("true")) {
                    Log.d("DOWN ISMASTER ", mDevlist.get(position) +" "+position);

                    holder1.unlinkswitch.setVisibility(View.GONE);
                    if(showhidelist.get(position).equals("show")) {
                        Log.e("DOWN DROP",""+mDevlist.get(position)+" "+position);
                        holder1.groupnamelayout.setVisibility(View.VISIBLE);
                        if(mGroupnamelist.get(position).equals("unknown") || mGroupnamelist.get(position).equals("")){
                            holder1.groupnametext.setText(mContext.getResources().getString(R.string.unknown));
                        }
                        else {
                            holder1.groupnametext.setText(mGroupnamelist.get(position));
                        }
                        holder1.dropdownlayout.setVisibility(View.VISIBLE);
                        holder1.groupdownarrow.setImageResource(R.mipmap.uparrow);


                        holder1.masterLayout.setVisibility(View.VISIBLE);
                        holder1.multisetimage.setVisibility(View.GONE);
                        // Same scan as the clicked-master branch. It also records each slave's
                        // receiver state in slaveStateList.
                        String master_uid = mUUIDlist.get(position);
                        numOfSlave.clear();
                        mMysalveVolmeList.clear();

                        Log.d("MASTER", "BLOCK RUNNING");
                        Log.d("POS in ADAPTER", "" + position);
                        holder1.detailtext.setText(mContext.getResources().getString(R.string.masterdedevice));
                        holder1.mastername.setText(mDevlist.get(position));
                        holder1.masterimage.setImageResource(R.mipmap.masterimage);
                        holder1.mastervolumelayout.setVisibility(View.VISIBLE);
                        holder1.mastervolumeseekbar.setProgress(Integer.parseInt(mVolumeValueList.get(position)));
                        // Skipped when no row names this master. The else branch then allows
                        // write-back and hides all slots.
                        if (mSenderUUid.contains(master_uid)) {
                            for (int i = 0; i < mSenderUUid.size(); i++) {

                                if (mSenderUUid.get(i).equals(master_uid)) {
                                    if (mSenderStateList.get(i).equals("true")) {
                                        numOfSlave.add("notmyslave");
                                    } else {
                                        numOfSlave.add("myslave");
                                        mMysalveVolmeList.add(mVolumeValueList.get(i));
                                        slaveStateList.add(mReceiverStateList.get(i));
                                        itemsToHide.add(i);

                                    }


                                } else {
                                    numOfSlave.add("notmyslave");
                                }

                            }

                            // The counting pass and the slot filling work the same way as in the
                            // clicked-master branch. Only the light uses if/else here instead of a
                            // conditional expression.
                            if (numOfSlave.contains("myslave")) {
                                int slavecounter = 0;
                                int counter = 0;
                                for (int i = 0; i < numOfSlave.size(); i++) {
                                    if (numOfSlave.get(i).equals("myslave")) {
                                        counter++;
                                        Log.d("LAST index myslave", "" + counter);
                                    }
                                }
                                // receiver state "3" marks a slave shown with the red light
                                for (int i = 0; i < numOfSlave.size(); i++) {
                                    if (numOfSlave.get(i).equals("myslave")) {


                                        slavecounter++;
                                        // Slot 1 hides slots 2 to 7. Each later slot hides only
                                        // the slots above it, so the last slave drawn decides how
                                        // many slots stay visible.
                                        if (slavecounter == 1) {
                                            holder1.slavelyout1.setVisibility(View.VISIBLE);
                                            Log.d("PRogress of slave 1", mVolumeValueList.get(i)+" at" + i);
                                            holder1.slave1seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            holder1.slavename1.setText(mDevlist.get(i));

                                            if(mReceiverStateList.get(i).equals("3")){
                                                holder1.light1.setImageResource(R.mipmap.redlight);
                                            }
                                            else {
                                                holder1.light1.setImageResource(R.mipmap.greenlight);
                                            }

                                            holder1.slavelayout2.setVisibility(View.GONE);
                                            holder1.slavelayout3.setVisibility(View.GONE);
                                            holder1.slavelayout4.setVisibility(View.GONE);
                                            holder1.slavelayout5.setVisibility(View.GONE);
                                            holder1.slavelayout6.setVisibility(View.GONE);
                                            holder1.slavelayout7.setVisibility(View.GONE);
                                        }
                                        if (slavecounter == 2) {
                                            Log.d("PRogress of slave 2", mVolumeValueList.get(i)+" at" + i);
                                            holder1.slavelayout2.setVisibility(View.VISIBLE);
                                            holder1.slave2seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            holder1.slavename2.setText(mDevlist.get(i));
                                            if(mReceiverStateList.get(i).equals("3")){
                                                holder1.light2.setImageResource(R.mipmap.redlight);
                                            }
                                            else {
                                                holder1.light2.setImageResource(R.mipmap.greenlight);
                                            }
                                            holder1.slavelayout3.setVisibility(View.GONE);
                                            holder1.slavelayout4.setVisibility(View.GONE);
                                            holder1.slavelayout5.setVisibility(View.GONE);
                                            holder1.slavelayout6.setVisibility(View.GONE);
                                            holder1.slavelayout7.setVisibility(View.GONE);
                                        }
                                        if (slavecounter == 3) {
                                            Log.d("PRogress of slave 3", mVolumeValueList.get(i)+" at" + i);
                                            holder1.slavelayout3.setVisibility(View.VISIBLE);
                                            holder1.slave3seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            holder1.slavename3.setText(mDevlist.get(i));
                                            if(mReceiverStateList.get(i).equals("3")){
                                                holder1.light3.setImageResource(R.mipmap.redlight);
                                            }
                                            else {
                                                holder1.light3.setImageResource(R.mipmap.greenlight);
                                            }
                                            holder1.slavelayout4.setVisibility(View.GONE);
                                            holder1.slavelayout5.setVisibility(View.GONE);
                                            holder1.slavelayout6.setVisibility(View.GONE);
                                            holder1.slavelayout7.setVisibility(View.GONE);
                                        }
                                        if (slavecounter == 4) {
                                            holder1.slavelayout4.setVisibility(View.VISIBLE);
                                            holder1.slavename4.setText(mDevlist.get(i));
                                            holder1.slave4seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            if(mReceiverStateList.get(i).equals("3")){
                                                holder1.light4.setImageResource(R.mipmap.redlight);
                                            }
                                            else {
                                                holder1.light4.setImageResource(R.mipmap.greenlight);
                                            }
                                            holder1.slavelayout5.setVisibility(View.GONE);
                                            holder1.slavelayout6.setVisibility(View.GONE);
                                            holder1.slavelayout7.setVisibility(View.GONE);
                                        }
                                        if (slavecounter == 5) {
                                            holder1.slavelayout5.setVisibility(View.VISIBLE);
                                            holder1.slavename5.setText(mDevlist.get(i));
                                            holder1.slave5seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            if(mReceiverStateList.get(i).equals("3")){
                                                holder1.light5.setImageResource(R.mipmap.redlight);
                                            }
                                            else {
                                                holder1.light5.setImageResource(R.mipmap.greenlight);
                                            }
                                            holder1.slavelayout6.setVisibility(View.GONE);
                                            holder1.slavelayout7.setVisibility(View.GONE);
                                        }
                                        if (slavecounter == 6) {
                                            holder1.slavelayout6.setVisibility(View.VISIBLE);
                                            holder1.slavename6.setText(mDevlist.get(i));
                                            holder1.slave6seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            if(mReceiverStateList.get(i).equals("3")){
                                                holder1.light6.setImageResource(R.mipmap.redlight);
                                            }
                                            else {
                                                holder1.light6.setImageResource(R.mipmap.greenlight);
                                            }
                                            holder1.slavelayout7.setVisibility(View.GONE);
                                        }
                                        if (slavecounter == 7) {
                                            holder1.slavelayout7.setVisibility(View.VISIBLE);
                                            holder1.slavename7.setText(mDevlist.get(i));
                                            holder1.slave7seekbar.setProgress(Integer.parseInt(mVolumeValueList.get(i)));
                                            if(mReceiverStateList.get(i).equals("3")){
                                                holder1.light7.setImageResource(R.mipmap.redlight);
                                            }
                                            else {
                                                holder1.light7.setImageResource(R.mipmap.greenlight);
                                            }
                                        }
                                        Log.d("SLAVE COUNTER", "" + slavecounter);
                                        // Once the last counted slave has been drawn, seekbar
                                        // releases in this master's row start updating
                                        // mVolumeValueList.
                                        if (slavecounter == counter) {

                                            Log.d("DEVICELIST DIALOG", "READY");
                                            dialogisready = true;
                                        }
                                    }


                                }
                            } else {
                                holder1.slavelyout1.setVisibility(View.GONE);
                                holder1.slavelayout2.setVisibility(View.GONE);
                                holder1.slavelayout3.setVisibility(View.GONE);
                                holder1.slavelayout4.setVisibility(View.GONE);
                                holder1.slavelayout5.setVisibility(View.GONE);
                                holder1.slavelayout6.setVisibility(View.GONE);
                                holder1.slavelayout7.setVisibility(View.GONE);

                            }
                        }else {
                            dialogisready = true;
                            holder1.slavelyout1.setVisibility(View.GONE);
                            holder1.slavelayout2.setVisibility(View.GONE);
                            holder1.slavelayout3.setVisibility(View.GONE);
                            holder1.slavelayout4.setVisibility(View.GONE);
                            holder1.slavelayout5.setVisibility(View.GONE);
                            holder1.slavelayout6.setVisibility(View.GONE);
                            holder1.slavelayout7.setVisibility(View.GONE);
                        }


                    }else {
                        holder1.groupnamelayout.setVisibility(View.VISIBLE);
                        if(mGroupnamelist.get(position).equals("unknown") || mGroupnamelist.get(position).equals("")){
                            holder1.groupnametext.setText(mContext.getResources().getString(R.string.unknown));
                        }
                        else {
                            holder1.groupnametext.setText(mGroupnamelist.get(position));
                        }
                        Log.e("DOWN UP",""+mDevlist.get(position)+" "+position);
                        holder1.groupdownarrow.setImageResource(R.mipmap.downarrow);
                        holder1.dropdownlayout.setVisibility(View.GONE);
                    }
                } else {
                    // slaves of a known master are hidden, slaves without one can be unlinked
                    Log.d("WITHOUT MASTER","SLAVE BLOCKS");
                    // Looks up this row's sender UUID among the devices' own UUIDs. If found, it
                    // reads the sender state of the first match. Example: sender UUID "U1" found
                    // at index 0, and mSenderStateList[0] is "true", so the row is hidden. If "U1"
                    // is absent or that state is "false", the row is drawn with an unlink button
                    // instead. Any value other than "false", such as "sockettimeout", also hides
                    // the row.
                    if(mUUIDlist.contains(mSenderUUid.get(position)) && !mSenderStateList.get(mUUIDlist.indexOf(mSenderUUid.get(position))).equals("false")) {

                        Log.d("DOWN SALVE", mDevlist.get(position) + " " + position);
                        // Hides the whole row, including its divider line, because this device is
                        // drawn inside its master's row.
                        holder1.mainlayout.setVisibility(View.GONE);
                        holder1.groupnamelayout.setVisibility(View.GONE);
                        holder1.dropdownlayout.setVisibility(View.GONE);
                        holder1.unlinkswitch.setVisibility(View.GONE);
                        holder1.whitelinemain.setVisibility(View.GONE);
                        holder1.masterLayout.setVisibility(View.GONE);

                    }else {
                        Log.d("DOWN WITHOUT MASTER", mDevlist.get(position) + " " + position);

                        // Everything is made visible again, since this holder may last have been
                        // used for a hidden slave row.
                        holder1.mainlayout.setVisibility(View.VISIBLE);
                        holder1.masterLayout.setVisibility(View.VISIBLE);
                        holder1.groupnamelayout.setVisibility(View.GONE);
                        holder1.dropdownlayout.setVisibility(View.VISIBLE);
                        holder1.mastervolumelayout.setVisibility(View.GONE);
                        // The name field holds this device's own name here, and the unlink click
                        // later reads that name to find the row's IP and API.
                        holder1.detailtext.setText(mContext.getResources().getString(R.string.masternotfound));
                        holder1.unlinkswitch.setVisibility(View.VISIBLE);
                        holder1.multisetimage.setVisibility(View.GONE);
                        holder1.masterimage.setImageResource(R.mipmap.bigslaveicon);
                        holder1.mastername.setText(mDevlist.get(position));
                        holder1.whitelinemain.setVisibility(View.VISIBLE);
                    }

                    // Neither slave case uses the slots, so all seven are hidden for both.
                    holder1.slavelyout1.setVisibility(View.GONE);
                    holder1.slavelayout2.setVisibility(View.GONE);
                    holder1.slavelayout3.setVisibility(View.GONE);
                    holder1.slavelayout4.setVisibility(View.GONE);
                    holder1.slavelayout5.setVisibility(View.GONE);
                    holder1.slavelayout6.setVisibility(View.GONE);
                    holder1.slavelayout7.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Looks up every child view once and acts as the click, long-click and seekbar listener for
     * its own children. Each handler finds its row through getAdapterPosition or by looking up
     * shown name text in mDevlist, and then calls the listener fields of the outer adapter.
     */
    private class MyMultiHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,View.OnLongClickListener {

        Button unlinkswitch;
        LinearLayout slavelyout1, slavelayout2, slavelayout3, slavelayout4, slavelayout5, slavelayout6, slavelayout7,  mainlayout;
        RelativeLayout masterLayout;
        LinearLayout  masterclicklayout;
        TextView detailtext, slavename1, slavename2, slavename3, slavename4,
                slavename5, slavename6, slavename7, mastername;
        SeekBar mastervolumeseekbar, slave1seekbar, slave2seekbar, slave3seekbar, slave4seekbar,
                slave5seekbar, slave6seekbar, slave7seekbar;
        ImageView masterimage,multisetimage;
        ImageView saveset1, saveset2, saveset3, saveset4, saveset5, saveset6, saveset7,groupdownarrow;
        RelativeLayout fullviewlyout,groupnamelayout, groupclicklayout;
        TextView groupnametext;
        View whitelinemain;
        ImageView light1,light2,light3,light4,light5,light6,light7;
        LinearLayout dropdownlayout,mastervolumelayout;



        /**
         * Views must be found before listeners are attached, because each setOn…Listener call
         * dereferences the field it was just given.
         */
        public MyMultiHolder(@NonNull View itemView) {
            super(itemView);
            unlinkswitch = itemView.findViewById(R.id.unlinkswitch);
            slavelyout1 = itemView.findViewById(R.id.salve1layout);
            slavelayout2 = itemView.findViewById(R.id.salve2layout);
            slavelayout3 = itemView.findViewById(R.id.salve3layout);
            slavelayout4 = itemView.findViewById(R.id.salve4layout);
            slavelayout5 = itemView.findViewById(R.id.salve5layout);
            slavelayout6 = itemView.findViewById(R.id.salve6layout);
            slavelayout7 = itemView.findViewById(R.id.salve7layout);
            mainlayout = itemView.findViewById(R.id.mainlayout);
            mastervolumelayout = itemView.findViewById(R.id.mastervolumelayout);
            masterLayout = itemView.findViewById(R.id.masterlayout);
            masterclicklayout = itemView.findViewById(R.id.masterclicklayout);
            dropdownlayout = itemView.findViewById(R.id.dropdownlayout);
            groupnamelayout = itemView.findViewById(R.id.groupnamelayout);
            groupclicklayout = itemView.findViewById(R.id.groupclicklayout);
            fullviewlyout = itemView.findViewById(R.id.multifullview);
            saveset1 = itemView.findViewById(R.id.slavesetting1);
            saveset2 = itemView.findViewById(R.id.slavesetting2);
            saveset3 = itemView.findViewById(R.id.slavesetting3);
            saveset4 = itemView.findViewById(R.id.slavesetting4);
            saveset5 = itemView.findViewById(R.id.slavesetting5);
            saveset6 = itemView.findViewById(R.id.slavesetting6);
            saveset7 = itemView.findViewById(R.id.slavesetting7);
            groupdownarrow = itemView.findViewById(R.id.groupdownarrow);
            light1 = itemView.findViewById(R.id.slave1light);
            light2 = itemView.findViewById(R.id.slave2light);
            light3 = itemView.findViewById(R.id.slave3light);
            light4 = itemView.findViewById(R.id.slave4light);
            light5 = itemView.findViewById(R.id.slave5light);
            light6 = itemView.findViewById(R.id.slave6light);
            light7 = itemView.findViewById(R.id.slave7light);


            // All seven slave settings icons share this holder's onClick, which tells them apart
            // by view id.
            saveset1.setOnClickListener( this);
            saveset2.setOnClickListener( this);
            saveset3.setOnClickListener(this);
            saveset4.setOnClickListener(this);
            saveset5.setOnClickListener(this);
            saveset6.setOnClickListener(this);
            saveset7.setOnClickListener(this);

            detailtext = itemView.findViewById(R.id.detailtext);
            slavename1 = itemView.findViewById(R.id.slave1name);
            slavename2 = itemView.findViewById(R.id.slav2ename);
            slavename3 = itemView.findViewById(R.id.slave3name);
            slavename4 = itemView.findViewById(R.id.slave4name);
            slavename5 = itemView.findViewById(R.id.slave5name);
            slavename6 = itemView.findViewById(R.id.slave6name);
            slavename7 = itemView.findViewById(R.id.slave7name);
            mastername = itemView.findViewById(R.id.MasterDeviceName);
            groupnametext = itemView.findViewById(R.id.groupnametext);

            mastervolumeseekbar = itemView.findViewById(R.id.mastervolumeseekbar);
            slave1seekbar = itemView.findViewById(R.id.slave1volume);
            slave2seekbar = itemView.findViewById(R.id.slave2volume);
            slave3seekbar = itemView.findViewById(R.id.slave3volume);
            slave4seekbar = itemView.findViewById(R.id.slave4volume);
            slave5seekbar = itemView.findViewById(R.id.slave5volume);
            slave6seekbar = itemView.findViewById(R.id.slave6volume);
            slave7seekbar = itemView.findViewById(R.id.slave7volume);

            // Every seekbar reports to this holder. onStopTrackingTouch decides by view id whether
            // the change is for the master or a slave.
            mastervolumeseekbar.setOnSeekBarChangeListener(this);
            slave1seekbar.setOnSeekBarChangeListener(this);
            slave2seekbar.setOnSeekBarChangeListener(this);
            slave3seekbar.setOnSeekBarChangeListener(this);
            slave4seekbar.setOnSeekBarChangeListener(this);
            slave5seekbar.setOnSeekBarChangeListener(this);
            slave6seekbar.setOnSeekBarChangeListener(this);
            slave7seekbar.setOnSeekBarChangeListener(this);



            // The master area takes both plain and long clicks, and returning true from
            // onLongClick keeps a long press from also firing onClick.
            masterclicklayout.setOnClickListener(this);
            masterclicklayout.setOnLongClickListener(this);
            unlinkswitch.setOnClickListener(this);



            masterimage = itemView.findViewById(R.id.masterimage);
            multisetimage = itemView.findViewById(R.id.multisetimage);
            whitelinemain = itemView.findViewById(R.id.whitelinemain);
            // The group header also takes both kinds of click. Its handlers call their listeners
            // with no null check, so setGroupClickListener must run before the user can tap.
            groupclicklayout.setOnClickListener(this);
            groupclicklayout.setOnLongClickListener(this);
            multisetimage.setOnClickListener(this);

            // toggles the group between expanded ("show") and collapsed ("hide")
            groupdownarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("DOWN ADAPTERPOS",""+getAdapterPosition());

                    for (int i=0; i<mDevlist.size();i++){
                        Log.d("DOWN DEV CHECK",mDevlist.get(i));
                    }

                    // getAdapterPosition returns -1 while the holder has no bound position, and
                    // the size check keeps indexes within showhidelist.
                    if (getAdapterPosition() < showhidelist.size() && getAdapterPosition() != -1) {
                        if (showhidelist.get(getAdapterPosition()).equals("show")) {

                            // masterclicked is set even when the row turns out not to be a master.
                            // It then stays set until a bind of a row with that name clears it.
                            masterclicked = mDevlist.get(getAdapterPosition());
                            if (masterclicked != null) {

                                Log.d("DOWN SHOWHIDE LIST", "" + showhidelist.size());
                                Log.d("DOWN CLICKED", masterclicked);
                                Log.e("DOWN STATUS",mSenderStateList.get(getAdapterPosition()));
                            }
                            // Only masters can fold or unfold. For any other row, a dialog with a
                            // refresh button is shown.
                            if (mSenderStateList.get(getAdapterPosition()).equals("true")) {
                                Log.d("DOWN HIDE ADDED", "" + getAdapterPosition());
                                clickedPos = getAdapterPosition();
                                // The flag is flipped first and then only this row is redrawn, so
                                // the rebind reads the new value.
                                showhidelist.set(getAdapterPosition(), "hide");
                                notifyItemChanged(clickedPos);
                            } else {
                                Log.d("DOWN ADAPTER","RESETTED");
                                opengroupfailed().show();
                            }
                        } else {
                            // Repeats the bounds check on the expand path before indexing the
                            // lists.
                            if(getAdapterPosition() < showhidelist.size()) {
                                masterclicked = mDevlist.get(getAdapterPosition());
                                if (masterclicked != null) {

                                    Log.d("DOWN SHOWHIDE LIST", "" + showhidelist.size());
                                    Log.d("DOWN CLICKED", masterclicked);
                                    Log.e("DOWN STATUS",mSenderStateList.get(getAdapterPosition()));
                                }
                                if (mSenderStateList.get(getAdapterPosition()).equals("true")) {
                                    clickedPos = getAdapterPosition();
                                    // Blocks write-back of volumes until the rebind has placed
                                    // this master's last slave.
                                    dialogisready = false;

                                    Log.d("DOWN SHOW ADDED", "" + getAdapterPosition());

                                    showhidelist.set(getAdapterPosition(), "show");
                                    notifyItemChanged(clickedPos);
                                }
                                else {
                                    Log.d("DOWN ADAPTER","RESETTED");
                                    opengroupfailed().show();
                                }
                            }
                        }
                    }
                }
            });

        }

        /**
         * Dispatches by view id. The ids are distinct, so at most one block runs per click. The
         * multiset and master listeners are checked for null. The slave-setting, unlink and group
         * listeners are not, so setclicklistner and setGroupClickListener must be called before
         * those views can be tapped.
         */
        @Override
        public void onClick(View v) {
            Log.d("ONlcick", "Called");
            if (v.getId() == R.id.multisetimage) {
                Log.d("MUltiset", "Called");
                if (setOnsettingClickListener != null) {
                    setOnsettingClickListener.onSettingClick(getAdapterPosition(), v);
                }

            }

            if (v.getId() == R.id.masterclicklayout) {
                Log.d("Master", "Called");

                if (masterlayoutclicklistner != null){
                    masterlayoutclicklistner.masterclickListner(v,getAdapterPosition());
                }
            }

            if (v.getId() == R.id.slavesetting1) {
                Log.d("SLAVE1", "Called");
                String settingclickedslave = slavename1.getText().toString();
                Log.d("SLAVE1 text", settingclickedslave);
                // Finds the slave's row by looking up the name shown in the slot. If the text
                // matches no device name, indexOf returns -1 and get throws. Two devices with the
                // same name resolve to the first one.
                String setslaveip = mIPlist.get(mDevlist.indexOf(settingclickedslave));
                String setslaveapi = mApilist.get(mDevlist.indexOf(settingclickedslave));

                // The last argument names which of the seven slots was tapped, from
                // "slavesetting1" to "slavesetting7".
                onslaveSetttingClickListener.slavesettingclicked(v, getAdapterPosition(), setslaveapi, setslaveip, "slavesetting1");

            }

            if (v.getId() == R.id.slavesetting2) {
                Log.d("SLAVE2", "Called");
                String settingclickedslave = slavename2.getText().toString();
                Log.d("SLAVE2 text", settingclickedslave);
                String setslaveip = mIPlist.get(mDevlist.indexOf(settingclickedslave));
                String setslaveapi = mApilist.get(mDevlist.indexOf(settingclickedslave));
                onslaveSetttingClickListener.slavesettingclicked(v, getAdapterPosition(), setslaveapi, setslaveip, "slavesetting2");

            }

            if (v.getId() == R.id.slavesetting3) {
                Log.d("SLAVE3", "Called");
                String settingclickedslave = slavename3.getText().toString();
                Log.d("SLAVE3 text", settingclickedslave);
                String setslaveip = mIPlist.get(mDevlist.indexOf(settingclickedslave));
                String setslaveapi = mApilist.get(mDevlist.indexOf(settingclickedslave));
                onslaveSetttingClickListener.slavesettingclicked(v, getAdapterPosition(), setslaveapi, setslaveip, "slavesetting3");

            }

            if (v.getId() == R.id.slavesetting4) {
                Log.d("SLAVE4", "Called");
                String settingclickedslave = slavename4.getText().toString();
                Log.d("SLAVE4 text", settingclickedslave);
                String setslaveip = mIPlist.get(mDevlist.indexOf(settingclickedslave));
                String setslaveapi = mApilist.get(mDevlist.indexOf(settingclickedslave));
                onslaveSetttingClickListener.slavesettingclicked(v, getAdapterPosition(), setslaveapi, setslaveip, "slavesetting4");

            }

            if (v.getId() == R.id.slavesetting5) {
                Log.d("SLAVE5", "Called");
                String settingclickedslave = slavename5.getText().toString();
                Log.d("SLAVE5 text", settingclickedslave);
                String setslaveip = mIPlist.get(mDevlist.indexOf(settingclickedslave));
                String setslaveapi = mApilist.get(mDevlist.indexOf(settingclickedslave));
                onslaveSetttingClickListener.slavesettingclicked(v, getAdapterPosition(), setslaveapi, setslaveip, "slavesetting5");

            }

            if (v.getId() == R.id.slavesetting6) {
                Log.d("SLAVE6", "Called");
                String settingclickedslave = slavename6.getText().toString();
                Log.d("SLAVE6 text", settingclickedslave);
                String setslaveip = mIPlist.get(mDevlist.indexOf(settingclickedslave));
                String setslaveapi = mApilist.get(mDevlist.indexOf(settingclickedslave));
                onslaveSetttingClickListener.slavesettingclicked(v, getAdapterPosition(), setslaveapi, setslaveip, "slavesetting6");

            }

            if (v.getId() == R.id.slavesetting7) {
                Log.d("SLAVE7", "Called");
                String settingclickedslave = slavename7.getText().toString();
                Log.d("SLAVE7 text", settingclickedslave);
                String setslaveip = mIPlist.get(mDevlist.indexOf(settingclickedslave));
                String setslaveapi = mApilist.get(mDevlist.indexOf(settingclickedslave));
                onslaveSetttingClickListener.slavesettingclicked(v, getAdapterPosition(), setslaveapi, setslaveip, "slavesetting7");

            }

            if (v.getId() == R.id.unlinkswitch) {

                // Reads this row's own device name and finds its IP and API tag through the same
                // name lookup used for slaves.
                String textmastername = mastername.getText().toString();
                String unlinkip = mIPlist.get(mDevlist.indexOf(textmastername));
                String unlinkmasterapi = mApilist.get(mDevlist.indexOf(textmastername));

                onUnlinkClickListener.unlinkclicklistener(v, getAdapterPosition(), unlinkmasterapi, unlinkip);

            }


            if (v.getId() == R.id.groupclicklayout) {

                // Passes only the view and position. The listener reads any row data it needs by
                // itself.
                ongroupClickListener.groupclickListener(v, getAdapterPosition());

            }

        }

        /**
         * Only records the latest value. The device is not contacted while the thumb moves;
         * onStopTrackingTouch does that on release.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            mProgress = progress;

            if (seekBar.getId() == R.id.mastervolumeseekbar) {

            }

            if (seekBar.getId() == R.id.slave1volume) {


            }

            if (seekBar.getId() == R.id.slave2volume) {

            }

            if (seekBar.getId() == R.id.slave3volume) {

            }
            if (seekBar.getId() == R.id.slave4volume) {

            }
            if (seekBar.getId() == R.id.slave5volume) {

            }
            if (seekBar.getId() == R.id.slave6volume) {

            }
            if (seekBar.getId() == R.id.slave7volume) {

            }
        }

        /**
         * Nothing happens when a drag starts.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * On release, finds the device by the name shown next to the seekbar, stores the new
         * volume if write-back is ready, and then reports it with the role "master" or "slave".
         * Example: mDevlist ["A","B"], mIPlist [ip0, ip1], slot 1 showing "B" released at 35:
         * index 1 gives ip1, mIPlist.indexOf(ip1) is 1, so mVolumeValueList[1] becomes "35".
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mProgress = seekBar.getProgress();
            String sliptext;
            String seekbar_ip, seekbar_api;

            if (seekBar.getId() == R.id.mastervolumeseekbar) {
                sliptext = mastername.getText().toString();
                seekbar_ip = mIPlist.get(mDevlist.indexOf(sliptext));
                seekbar_api = mApilist.get(mDevlist.indexOf(sliptext));

                // Before the group has been fully drawn, the stored volume is left as it was, but
                // the listener below is still told about the change.
                if (dialogisready) {
                    Log.d("Volume value set", Integer.toString(mProgress) + " at Master");
                    // The stored value is indexed by IP position. If two rows share an IP, the
                    // first one is updated.
                    mVolumeValueList.set(mIPlist.indexOf(seekbar_ip), Integer.toString(mProgress));
                } else {
                    Log.d("Dialog", "Is not ready");
                }


                Log.d("Master seekbar", "moved" + mProgress + " " + sliptext + " ip" + seekbar_ip + " api" + seekbar_api);

                // The volume listener is optional. Without it the release only updates the stored
                // list.
                if (volumeChangeListner != null) {
                    volumeChangeListner.changeVolumeFromAdapter(seekbar_api, seekbar_ip, "master", mProgress);
                }

            } else if (seekBar.getId() == R.id.slave1volume) {
                sliptext = slavename1.getText().toString();
                seekbar_ip = mIPlist.get(mDevlist.indexOf(sliptext));
                seekbar_api = mApilist.get(mDevlist.indexOf(sliptext));

                if (dialogisready) {
                    Log.d("Volume value set", Integer.toString(mProgress) + " at S1");
                    mVolumeValueList.set(mIPlist.indexOf(seekbar_ip), Integer.toString(mProgress));
                }

                // Slave seekbars run the same lookup, write-back and callback as the master one,
                // passing "slave" as the role.
                Log.d("s1 seekbar", "moved" + seekbar_ip + seekbar_api);

                if (volumeChangeListner != null) {
                    volumeChangeListner.changeVolumeFromAdapter(seekbar_api, seekbar_ip, "slave", mProgress);
                }
            } else if (seekBar.getId() == R.id.slave2volume) {
                sliptext = slavename2.getText().toString();
                seekbar_ip = mIPlist.get(mDevlist.indexOf(sliptext));
                seekbar_api = mApilist.get(mDevlist.indexOf(sliptext));

                if (dialogisready) {
                    Log.d("Volume value set", Integer.toString(mProgress) + " at S2");
                    mVolumeValueList.set(mIPlist.indexOf(seekbar_ip), Integer.toString(mProgress));
                }

                Log.d("s2 seekbar", "moved");
                if (volumeChangeListner != null) {
                    volumeChangeListner.changeVolumeFromAdapter(seekbar_api, seekbar_ip, "slave", mProgress);
                }

            } else if (seekBar.getId() == R.id.slave3volume) {
                sliptext = slavename3.getText().toString();
                seekbar_ip = mIPlist.get(mDevlist.indexOf(sliptext));
                seekbar_api = mApilist.get(mDevlist.indexOf(sliptext));

                if (dialogisready) {
                    Log.d("Volume value set", Integer.toString(mProgress) + " at S3");
                    mVolumeValueList.set(mIPlist.indexOf(seekbar_ip), Integer.toString(mProgress));
                }

                Log.d("s3 seekbar", "moved");
                if (volumeChangeListner != null) {
                    volumeChangeListner.changeVolumeFromAdapter(seekbar_api, seekbar_ip, "slave", mProgress);
                }

            } else if (seekBar.getId() == R.id.slave4volume) {
                sliptext = slavename4.getText().toString();
                seekbar_ip = mIPlist.get(mDevlist.indexOf(sliptext));
                seekbar_api = mApilist.get(mDevlist.indexOf(sliptext));

                if (dialogisready) {
                    Log.d("Volume value set", Integer.toString(mProgress) + " at S4");
                    mVolumeValueList.set(mIPlist.indexOf(seekbar_ip), Integer.toString(mProgress));
                }

                Log.d("s4 seekbar", "moved");
                if (volumeChangeListner != null) {
                    volumeChangeListner.changeVolumeFromAdapter(seekbar_api, seekbar_ip, "slave", mProgress);
                }

            } else if (seekBar.getId() == R.id.slave5volume) {
                sliptext = slavename5.getText().toString();
                seekbar_ip = mIPlist.get(mDevlist.indexOf(sliptext));
                seekbar_api = mApilist.get(mDevlist.indexOf(sliptext));

                if (dialogisready) {
                    Log.d("Volume value set", Integer.toString(mProgress) + " at S5");
                    mVolumeValueList.set(mIPlist.indexOf(seekbar_ip), Integer.toString(mProgress));
                }

                Log.d("s5 seekbar", "moved");
                if (volumeChangeListner != null) {
                    volumeChangeListner.changeVolumeFromAdapter(seekbar_api, seekbar_ip, "slave", mProgress);
                }

            } else if (seekBar.getId() == R.id.slave6volume) {
                sliptext = slavename6.getText().toString();
                seekbar_ip = mIPlist.get(mDevlist.indexOf(sliptext));
                seekbar_api = mApilist.get(mDevlist.indexOf(sliptext));

                if (dialogisready) {
                    Log.d("Volume value set", Integer.toString(mProgress) + " at S6");
                    mVolumeValueList.set(mIPlist.indexOf(seekbar_ip), Integer.toString(mProgress));
                }

                Log.d("s6 seekbar", "moved");
                if (volumeChangeListner != null) {
                    volumeChangeListner.changeVolumeFromAdapter(seekbar_api, seekbar_ip, "slave", mProgress);
                }

            } else if (seekBar.getId() == R.id.slave7volume) {
                sliptext = slavename7.getText().toString();
                seekbar_ip = mIPlist.get(mDevlist.indexOf(sliptext));
                seekbar_api = mApilist.get(mDevlist.indexOf(sliptext));

                if (dialogisready) {
                    Log.d("Volume value set", Integer.toString(mProgress) + " at S7");
                    mVolumeValueList.set(mIPlist.indexOf(seekbar_ip), Integer.toString(mProgress));
                }

                Log.d("s7 seekbar", "moved");
                if (volumeChangeListner != null) {
                    volumeChangeListner.changeVolumeFromAdapter(seekbar_api, seekbar_ip, "slave", mProgress);
                }
            }

        }

        /**
         * Returns true for every long press, so the click is consumed. Neither listener is checked
         * for null, so both must be registered before the user can long-press.
         */
        @Override
        public boolean onLongClick(View v) {
            Log.d("LONG PRESS","CALLED IN METHod");
            if(v.getId() == R.id.groupclicklayout) {
                Log.d("LONG PRESS","CALLED IN CONDITION");
                onGroupLongClickListener.groupLongClickListener(v,getAdapterPosition());
            }

            if(v.getId() == R.id.masterclicklayout){
                onMasterLongClickListener.masterlongclicklistener(v,getAdapterPosition());
            }

            return true;
        }
    }

    public interface setMultiClicklistener {

        void itemClickListener(View v, int position);

    }

    public interface onMasterlayoutClicklistner{

        void masterclickListner(View v,int position);
    }

    /**
     * slavetag is the slot name, from "slavesetting1" to "slavesetting7", that onClick passes
     * along with the slave's API tag and IP.
     */
    public interface OnslaveSetttingClickListener {

        void slavesettingclicked(View v, int position, String slaveapi, String slaveip, String slavetag);

    }

    /**
     * Registers four listeners at once. A null for the slave-setting or unlink listener leads to a
     * NullPointerException when the matching view is clicked.
     */
    public void setclicklistner(SetOnsettingClickListener setOnsettingClickListener,
                                onMasterlayoutClicklistner masterlayoutclicklistner,
                                OnslaveSetttingClickListener onslaveSetttingClickListener, OnUnlinkClickListener onUnlinkClickListener) {
        this.setOnsettingClickListener = setOnsettingClickListener;
        this.masterlayoutclicklistner = masterlayoutclicklistner;
        this.onslaveSetttingClickListener = onslaveSetttingClickListener;
        this.onUnlinkClickListener = onUnlinkClickListener;


    }

    /**
     * The count comes from mDevlist alone, so every other per-row list must be at least this long
     * or binding throws IndexOutOfBoundsException.
     */
    @Override
    public int getItemCount() {
        return mDevlist.size();
    }


    public interface SetOnsettingClickListener {
        void onSettingClick(int position, View v);
    }

    /**
     * Receives the row's API tag and IP, found through the device name shown in that row.
     */
    public interface OnUnlinkClickListener {
        void unlinkclicklistener(View v, int position, String masterapi, String masterip);
    }

    /**
     * Empties the shared lists in place, so any adapter instance reading them now sees zero rows.
     * Volume, IP, group-name and show/hide lists keep their contents. No notify call is made here.
     */
    public void clearAdapter() {
        if (mDevlist != null) {
            mDevlist.clear();

        }
        if (mApilist != null) {
            mApilist.clear();
        }

        if (mReceiverStateList != null) {
            mReceiverStateList.clear();
        }

        if (mSenderStateList != null) {
            mSenderStateList.clear();
        }
        if (mSenderUUid != null) {
            mSenderUUid.clear();
        }
        if (mUUIDlist != null) {
            mUUIDlist.clear();

        }
        if (numOfSlave != null) {
            numOfSlave.clear();
        }
        if (itemsToHide != null) {
            itemsToHide.clear();
        }
    }

    /**
     * Optional listener. onStopTrackingTouch skips the callback while it is null.
     */
    public void setVolumeChangeListner(OnVolumeChangeListner listner) {
        volumeChangeListner = listner;
    }

    public interface OnVolumeChangeListner {
        /**
         * The value parameter carries the role, "master" or "slave", and volumevalue is the
         * seekbar progress at release.
         */
        void changeVolumeFromAdapter(String api, String ip, String value, int volumevalue);
    }

    /**
     * Must be set before a master area is long-pressed, because onLongClick calls it with no null
     * check.
     */
    public void setMasterLongclickListener(OnMasterLongClickListener listener){
        onMasterLongClickListener = listener;
    }

    public interface OnMasterLongClickListener {
        void masterlongclicklistener(View v, int pos);
    }

    /**
     * Copies the new volumes into the existing shared list instead of replacing it, then rebinds
     * every row so all seekbars show the new values. The list's length is not checked against the
     * number of rows.
     */
    public void setVolumeList(ArrayList<String> list) {
        mVolumeValueList.clear();
        for (int j = 0; j < list.size(); j++) {
            mVolumeValueList.add(list.get(j));
        }
        notifyDataSetChanged();
    }

    /**
     * Runs the animation only while the activity is alive and not finishing. A null activity means
     * the animation never runs.
     */
    public void goAwayNxt(TextView txt) {
        if (mActivity != null && !mActivity.isFinishing()) {
            txt.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.go_away_nxt));
        }
    }



    /**
     * Marks the row standalone by setting receiver state "0" and sender UUID "unknown", then
     * redraws only that row. Example: a row showing the unlink button rebinds through the state
     * "0" branch as a standalone device.
     */
    public void unlinkmasternotfound(int pos){
        mReceiverStateList.set(pos,"0");
        mSenderUUid.set(pos,"unknown");

        notifyItemChanged(pos);

    }

    public interface OngroupClickListener{
        void groupclickListener(View v,int position);
    }

    /**
     * Both group listeners are set together, and both are called in the holder with no null check.
     */
    public void setGroupClickListener(OngroupClickListener listener,OnGroupLongClickListener grouplongClickListener){
        ongroupClickListener = listener;
        onGroupLongClickListener = grouplongClickListener;
    }

    public interface OnGroupLongClickListener{
        void groupLongClickListener(View view, int position);
    }

    /**
     * Called when the user picks refresh in the open-group error dialog.
     */
    public interface RefreshListener{
        void refreshFromAdapter();
    }

    /**
     * Builds the error dialog but does not show it; the caller must call show().
     * setCancelable(false) keeps back and outside taps from closing it. The refresh button calls
     * refreshListener if one exists, and the dialog closes after any button press.
     */
    public Dialog opengroupfailed(){
        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.ProgressDialog3);
        builder.setCancelable(false);
        builder.setTitle(mContext.getResources().getString(R.string.erroroccurred));
        builder.setMessage(mContext.getResources().getString(R.string.opengrouperror));
        builder.setPositiveButton(mContext.getResources().getString(R.string.menurefresh), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(refreshListener != null){
                    refreshListener.refreshFromAdapter();

                }
            }
        });

        return builder.create();

    }

}
