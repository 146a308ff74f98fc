/*
 * Feeds an ExpandableListView from parallel lists in which index i of every list describes the
 * same device: API tag, name, state, status, uuid, sender uuid, volume, IP, group name and signal
 * strength. The constructor copies the lists into static fields, and getinfo walks them to build
 * an ordered map from group title to member names; its keys become the group rows. getGroupView
 * and getChildView look each title up again in devicenamelist to choose icons, texts and button
 * visibility. They forward unlink, settings, network-info and volume actions to listeners
 * registered through the setters. Because the lists and the map are static, every instance shares
 * them, and clearAdapter and unlinkmasternotfound change what all instances show.
 */
package garveza.lintech.de.garveza.mainsearchhelper;

import garveza.lintech.de.garveza.R;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter
{


    /**
     * Maps each group title to its member names, with the master first and its slaves after it;
     * standalone and orphaned devices map to an empty list.
     */
    public static  LinkedHashMap<String , ArrayList<String>> childrentitles;
    List<String> Grouptitles;
    private LayoutInflater layoutInflater;
    private Context mContext;
   /**
    * Last seek bar value from any child row; every row writes the same static field.
    */
   static int volprogress=1;

    private OnVolumeChangeListner volumeChangeListner;
    /**
     * Parallel per-device lists: every list must keep the same length and order, because a
     * position found in devicenamelist is used to index all the others.
     */
    static ArrayList<String> apilist=new ArrayList<>();
    static ArrayList<String> devicenamelist=new ArrayList<>();
    static ArrayList<String> statelist=new ArrayList<>();
    static ArrayList<String> statuslist=new ArrayList<>();
    static ArrayList<String> uuidList=new ArrayList<>();
    static ArrayList<String> senderuuidlist=new ArrayList<>();
    static ArrayList<String> volumelist=new ArrayList<>();
    static ArrayList<String> IPList=new ArrayList<>();
    static ArrayList<String> groupnameList=new ArrayList<>();
    private OnslaveSetttingClickListener onslaveSetttingClickListener;
    private OnUnlinkClickListener onUnlinkClickListener;
    private NetworkInfoClickListener networkInfoClickListener;
    NetworkInfoChildClickListener networkInfoChildClickListener;
    static ArrayList<Integer> signalStrengthlist=new ArrayList<>();

    /**
     * Each argument is copied into a new ArrayList before getinfo runs, because getinfo reads only
     * the static lists. Assigning them through this replaces the data of any older instance.
     * getinfo is called twice: the second map has the same key order as the first, so Grouptitles
     * lines up with childrentitles.
     */
    public ExpandableAdapter(Context context , ArrayList<String> apilist,ArrayList<String> devicenamlist
    ,ArrayList<String> statelist ,ArrayList<String> statuslist,ArrayList<String> uuidList
    ,ArrayList<String> senderuuidlist,ArrayList<String> volumelist,ArrayList<String> IPList, ArrayList<String> groupnameList, ArrayList<Integer> signalStrengthlist)
    {
        this.apilist=new ArrayList<String>(apilist);
        this.devicenamelist=new ArrayList<String>(devicenamlist);
        this.statelist=new ArrayList<String>(statelist);
        this.statuslist=new ArrayList<String>(statuslist);
        this.uuidList=new ArrayList<String>(uuidList);
        this.senderuuidlist=new ArrayList<String>(senderuuidlist);
        this.volumelist=new ArrayList<>(volumelist);
        this.IPList=new ArrayList<String>(IPList);
        this.groupnameList=new ArrayList<String>(groupnameList);
        this.signalStrengthlist=new ArrayList<Integer>(signalStrengthlist);
        this.mContext=context;
        this.childrentitles=getinfo();
        this.layoutInflater=LayoutInflater.from(mContext);
        this.Grouptitles = new ArrayList<String>(getinfo().keySet());

    }

    @Override
    public int getGroupCount() {
        return Grouptitles.size();
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // A null map reports zero children; otherwise the count is the size of the member list
        // stored under this group's title.
        if(childrentitles!=null) {
            return childrentitles.get(Grouptitles.get(groupPosition)).size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int i) {
        if(Grouptitles!=null) {
            return Grouptitles.get(i);
        }
        return null;
    }

    @Override
    public Object getChild(int i, int i1) {
        return childrentitles.get(Grouptitles.get(i)).get(i1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A new row is inflated on every call and the recycled view is ignored. The title is either a
     * device name, for a standalone or orphaned device, or a group name, for a master and its
     * slaves.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean b, View view, final ViewGroup viewGroup) {
        final String title=(String)getGroup(groupPosition);
        final View groupview=layoutInflater.inflate(R.layout.grouprow,viewGroup,false);
        TextView textView=(TextView)groupview.findViewById(R.id.grouptext);
        ImageView wifibtn=(ImageView)groupview.findViewById(R.id.signalimagenew);
        wifibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a group-name title, indexOf returns -1, and that -1 is what reaches the
                // listener.
                if (networkInfoClickListener != null)
                    networkInfoClickListener.netInfoImageClickListener(v,devicenamelist.indexOf(title));
            }
        });

        ImageView ImImage=(ImageView)groupview.findViewById(R.id.groupimage);

        Button unlinkbtn=(Button)groupview.findViewById(R.id.unlinkbtn);
        TextView multiroomdesc=(TextView)groupview.findViewById(R.id.groupdesc);
        final ImageView ivGroupIndicator = (ImageView) groupview.findViewById(R.id.groupbtn);
        ivGroupIndicator.setFocusable(false);

        unlinkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                if(onUnlinkClickListener!=null)
                {
                    // The position is resolved from the title at click time, so the listener
                    // receives that device's API tag and IP.
                    int position=devicenamelist.indexOf(title);
                    String IP=IPList.get(position);
                    String api=apilist.get(position);
                    onUnlinkClickListener.unlinkclicklistenerEXP(view,position,api,IP);
                }

            }
        });

        // The cast requires that this adapter is attached to an ExpandableListView.
        if (((ExpandableListView) viewGroup).isGroupExpanded(groupPosition)) {
            ivGroupIndicator.setImageResource(R.mipmap.uparrow);
        } else {
            ivGroupIndicator.setImageResource(R.mipmap.downarrow);
        }

        // Device-name titles get the per-device look; group-name titles are handled by the branch
        // further down.
        if (devicenamelist.contains(title))
        {
            int position=devicenamelist.indexOf(title);

            // the API level follows a one-character prefix
            String devapi=apilist.get(position).substring(1,apilist.get(position).length());
            // For an entry made of one prefix character followed by 21, devapi is "21" and
            // devapiinteger is 21.
            int devapiinteger=Integer.parseInt(devapi);
            if(devapiinteger>=18)
            {
                // State "0" with status "false" is the standalone case that getinfo also gives an
                // empty group.
                if(position !=-1 && statelist.get(position).equals("0") && statuslist.get(position).equals("false")) {
                    // 161 marks an ethernet link, 1000 means no reading
                    if (position < signalStrengthlist.size() && signalStrengthlist.get(position) != 1000) {
                        // Group-row bands: -20 gives verygood, -65 gives good, -69 gives medium,
                        // -75 gives bad and -90 gives no. Values above 0 other than 161 match no
                        // branch and leave the layout's default image.
                        if (signalStrengthlist.get(position) == 161) {
                            wifibtn.setImageResource(R.drawable.ethnew);
                        } else if (signalStrengthlist.get(position) <= 0 && signalStrengthlist.get(position) >= -30) {
                            wifibtn.setImageResource(R.drawable.verygood);

                        } else if (signalStrengthlist.get(position) < -30 && signalStrengthlist.get(position) >= -67) {
                            wifibtn.setImageResource(R.drawable.good);

                        } else if (signalStrengthlist.get(position) < -67 && signalStrengthlist.get(position) >= -70) {

                            wifibtn.setImageResource(R.drawable.medium);

                        } else if (signalStrengthlist.get(position) < -70 && signalStrengthlist.get(position) >= -80) {
                            wifibtn.setImageResource(R.drawable.bad);

                        } else if (signalStrengthlist.get(position) < -80) {
                            wifibtn.setImageResource(R.drawable.no);
                        }
                    }
                    multiroomdesc.setText(mContext.getResources().getString(R.string.standalondedevice));
                    ImImage.setImageResource(R.mipmap.standalone);
                    unlinkbtn.setVisibility(View.GONE);

                }

                else if(position !=-1 && (statelist.get(position).equals("1") || statelist.get(position).equals("2") || statelist.get(position).equals("3")) && statuslist.get(position).equals("false"))
                {
                    // The sender uuid matches no known device, so the row is dimmed with a slave
                    // icon, the wifi icon is hidden and unlink stays visible.
                    if(!uuidList.contains(senderuuidlist.get(position))){

                        unlinkbtn.setVisibility(View.VISIBLE);
                        wifibtn.setVisibility(View.GONE);
                        multiroomdesc.setText(mContext.getResources().getString(R.string.masternotfound));
                        ImImage.setImageResource(R.mipmap.slaveicon);
                        ImImage.setImageAlpha(100);
                    }
                    else {
                        // The master exists but is not active (status "false" or state "0"), so
                        // the row gets the same master-not-found look.
                        int masterposition=uuidList.indexOf(senderuuidlist.get(position));
                        if ((masterposition != -1 && statuslist.get(masterposition).equals("false")) ||(masterposition !=-1 && statelist.get(masterposition).equals("0") ))
                        {
                            unlinkbtn.setVisibility(View.VISIBLE);
                            wifibtn.setVisibility(View.GONE);
                            multiroomdesc.setText(mContext.getResources().getString(R.string.masternotfound));
                            ImImage.setImageResource(R.mipmap.slaveicon);
                            ImImage.setImageAlpha(100);

                        }

                    }

                }

            }
            else
                {
                    // Devices with an API value below 18 get a fixed look: the standalone icon, no
                    // unlink button, no signal icon and the not-supported text.
                    ImImage.setImageResource(R.mipmap.standalone);
                    unlinkbtn.setVisibility(View.GONE);
                    wifibtn.setVisibility(View.GONE);
                    multiroomdesc.setText(mContext.getResources().getString(R.string.multiroomnotsupported));

            }
        }

        else if(groupnameList.contains(title)){

            // getinfo adds the master first, so child 0 is the master's device name.
            ArrayList<String> childlist=childrentitles.get(title);
            // An empty member list skips this branch and leaves the layout defaults.
            if(childlist.size() >= 1 ) {
                int masterposition = devicenamelist.indexOf(childlist.get(0));

            if (masterposition != -1 && statuslist.get(masterposition).equals("true")) {
                multiroomdesc.setText(mContext.getResources().getString(R.string.groupinfo));
                ImImage.setImageResource(R.mipmap.multiroomsetup);
                unlinkbtn.setVisibility(View.GONE);
            }
        }

        }

        // Rows without children lose the expand arrow. Rows with children always hide unlink,
        // which overrides any visibility set above, so only childless rows can keep the unlink
        // button shown.
        if(getChildrenCount(groupPosition)==0)
        {
            ivGroupIndicator.setVisibility(View.GONE);
        }

        else {
            unlinkbtn.setVisibility(View.GONE);

        }
        textView.setText(title);
        // The arrow toggles the group itself, reading the current expanded state on each click.
        ivGroupIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((ExpandableListView) viewGroup).isGroupExpanded(groupPosition)) {
                    ((ExpandableListView) viewGroup).collapseGroup(groupPosition);
                } else {
                    ((ExpandableListView) viewGroup).expandGroup(groupPosition);
                }
            }
        });

        return groupview;
    }

    /**
     * The child title is a device name; every lookup uses the first index holding that name.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup)
    {
        final String title=(String)getChild(groupPosition,childPosition);

        View childview=layoutInflater.inflate(R.layout.childrow, viewGroup, false);
        TextView textView=(TextView)childview.findViewById(R.id.childtext);
        ImageView imageView=(ImageView)childview.findViewById(R.id.childimage);
        SeekBar rangebar=(SeekBar)childview.findViewById(R.id.childvol);
        ImageView led=(ImageView)childview.findViewById(R.id.led);
        ImageView strengthchildimage=(ImageView)childview.findViewById(R.id.strengthchildimage);
        strengthchildimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkInfoChildClickListener.netInfochildImageClickListener(v,devicenamelist.indexOf(title));
            }
        });
        int position=devicenamelist.indexOf(title);
        // State "3" shows a red LED; any other state shows green.
        if(statelist.get(position).equals("3")) {
            led.setImageResource(R.mipmap.redlight);

        }
        else {
            led.setImageResource(R.mipmap.greenlight);
        }
        int position2=devicenamelist.indexOf(title);
        // The API value is parsed the same way as in getGroupView; values below 18 hide the signal
        // icon.
        String devapi=apilist.get(position2).substring(1,apilist.get(position2).length());
        int devapiinteger=Integer.parseInt(devapi);
        if(position2 !=-1 && devapiinteger>=18) {

            // Child-row bands are narrower than the group-row bands: -55 gives good here but
            // verygood in a group row, and -65 gives medium here but good there.
            if (position2 < signalStrengthlist.size() && signalStrengthlist.get(position2) != 1000) {
                if (signalStrengthlist.get(position2) == 161) {
                    strengthchildimage.setImageResource(R.drawable.ethnew);
                } else if (signalStrengthlist.get(position2) <= 0 && signalStrengthlist.get(position2) >= -50) {
                    strengthchildimage.setImageResource(R.drawable.verygood);

                } else if (signalStrengthlist.get(position2) < -50 && signalStrengthlist.get(position2) >= -60) {
                    strengthchildimage.setImageResource(R.drawable.good);

                } else if (signalStrengthlist.get(position2) < -60 && signalStrengthlist.get(position2) >= -70) {

                    strengthchildimage.setImageResource(R.drawable.medium);

                } else if (signalStrengthlist.get(position2) < -70 && signalStrengthlist.get(position2) >= -80) {
                    strengthchildimage.setImageResource(R.drawable.bad);

                } else if (signalStrengthlist.get(position2) < -80) {
                    strengthchildimage.setImageResource(R.drawable.no);
                }
            }
        }
        else
            {

                strengthchildimage.setVisibility(View.GONE);

           }


        final ImageView settingbtn=(ImageView)childview.findViewById(R.id.childbtn);
        settingbtn.setFocusable(false);
        rangebar.setFocusable(false);
        // volumelist holds integer strings. The progress is set before the listener is attached,
        // so the initial value does not trigger a volume change.
        rangebar.setProgress(Integer.parseInt(volumelist.get(position)));
        rangebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b)
            {
               volprogress=i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
           // On release, the final value is written back into volumelist so that a redraw shows
           // it. It is then sent with the device's API tag and IP, always with the rule "master".
           volprogress=seekBar.getProgress();

           int position=devicenamelist.indexOf(title);
           int position2=devicenamelist.indexOf(title);
                String API=apilist.get(position2);
                String IP=IPList.get(position2);
                Log.d("VOLUME OF "+title,childPosition+" changed of group "+groupPosition);
                Log.d("VOLUME SET AT ",position2+" "+volprogress);
           volumelist.set(position,Integer.toString(volprogress));
           Log.d("STOP","TRACKING");

           if(volumeChangeListner!=null) {
               volumeChangeListner.changeVolumeFromAdapter(API,IP, "master", volprogress);

           }

            }
        });

        textView.setText(title);
        // Child 0 is the group's master, because getinfo adds it first; later children get the
        // slave icon.
        if(childPosition == 0) {
            imageView.setImageResource(R.mipmap.masterimage);
        }

        else {
            imageView.setImageResource(R.mipmap.slaveicon);
        }

        settingbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no listener registered, a click only logs.
                if(onslaveSetttingClickListener!=null)
                {
                    int position=devicenamelist.indexOf(title);
                    String speakerapi=apilist.get(position);
                    String IP=IPList.get(position);
                    onslaveSetttingClickListener.expanableslaveclicked(view,speakerapi,IP,position);
                }
                Log.d("Button clicked at "+getChild(groupPosition,childPosition),childPosition+" of group "+groupPosition);

            }
        });

        return childview;
    }


    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }


    /**
     * Walks the static lists in device order and returns an insertion-ordered map. Devices with an
     * API value below 18 get an empty entry under their name. New standalone devices also get an
     * empty entry. Active masters (status "true") get an entry under their group name listing
     * themselves and their slaves. Slaves whose master is unknown or inactive get an empty entry
     * under their own name. A slave whose master is active gets no key of its own. States outside
     * 0 to 3 produce no entry. A repeated key replaces the earlier list but keeps the earlier
     * position.
     */
    public static  LinkedHashMap<String , ArrayList<String>> getinfo()
    {

        int i;
        LinkedHashMap<String, ArrayList<String>> info=new LinkedHashMap<>();
        for(i=0;i<apilist.size();i++)
        {
            // The first character is dropped and the rest must parse as an int, or parseInt
            // throws.
            String apisub=apilist.get(i).substring(1,apilist.get(i).length());
            int apiinteger=Integer.parseInt(apisub);
            Log.e("API "+devicenamelist.get(i),apiinteger+"");
            if(apiinteger<18)
            {
                ArrayList<String> standalone=new ArrayList<>();
                info.put(devicenamelist.get(i),standalone);

                Log.d("OLD DEV",devicenamelist.get(i));
            }

            else  {

                // The standalone check comes first, so a state "0" device reaches the next branch
                // only when its status is not "false".
                if (statelist.get(i).equals("0") && statuslist.get(i).equals("false")) {

                    Log.d("NEW DEV STANDALONE", devicenamelist.get(i));
                    ArrayList<String> standalone = new ArrayList<>();
                    info.put(devicenamelist.get(i), standalone);

                } else if (statelist.get(i).equals("0") || statelist.get(i).equals("1") || statelist.get(i).equals("2") || statelist.get(i).equals("3")) {
                    Log.d("MASTER SLAVE", "BLOCK RUNNING");
                    // Status "true" marks a master. Its list starts with its own name, so child 0
                    // is always the master.
                    if (statuslist.get(i).equals("true"))
                    {
                        Log.d("MASTER DEV", devicenamelist.get(i));
                        ArrayList<String> temp = new ArrayList<>();
                        String uuid = uuidList.get(i);
                        temp.add(devicenamelist.get(i));
                        Log.d("MASTER UUID", uuidList.get(i));

                        // Every device whose sender uuid equals this master's uuid is added unless
                        // it is itself a master; its state is not checked.
                        for (int j = 0; j < senderuuidlist.size(); j++) {

                            if (senderuuidlist.get(j).equals(uuid)) {
                                if (!statuslist.get(j).equals("true"))
                                {
                                    Log.d("SLAVE DEV", devicenamelist.get(j));
                                    temp.add(devicenamelist.get(j));


                                }
                            }

                        }
                        // The group is keyed by the master's group name, not its device name, and
                        // getGroupView relies on this to tell group rows from device rows.
                        info.put(groupnameList.get(i), temp);

                    } else if (!uuidList.contains(senderuuidlist.get(i))) {

                        ArrayList<String> sb = new ArrayList<>();
                        info.put(devicenamelist.get(i), sb);

                    } else {

                        // The index of the first device whose uuid equals this slave's sender
                        // uuid, that is, its master.
                        int position = uuidList.indexOf(senderuuidlist.get(i));

                        if (position != -1) {

                            String status = statuslist.get(position);
                            if (status != null) {

                                // An inactive master leaves the slave on its own row; an active
                                // master already lists the slave in its group.
                                if (status.equals("false")) {
                                    ArrayList<String> sp = new ArrayList<>();
                                    info.put(devicenamelist.get(i), sp);
                                }
                            }
                        }

                    }

                }
            }


        }
        return info;
    }

    public void setVolumeChangeListner(OnVolumeChangeListner volumeChangeListner2)
    {
        volumeChangeListner=volumeChangeListner2;
    }

    /**
     * This adapter always passes "master" as the rule argument.
     */
    public interface OnVolumeChangeListner
    {
        void changeVolumeFromAdapter(String api,String IP,String rule,int vol);
    }

    /**
     * Empties every shared list and the map in place, so every holder of these static lists sees
     * them empty. notifyDataSetChanged then redraws the list with zero groups.
     */
    public void clearAdapter()
    {
        if (devicenamelist!=null)
        devicenamelist.clear();
        if (apilist!=null)
        apilist.clear();
        if (statelist!=null)
        statelist.clear();
        if (statuslist!=null)
        statuslist.clear();
        if (senderuuidlist!=null)
        senderuuidlist.clear();
        if (uuidList!=null)
        uuidList.clear();
        if (IPList!=null)
        IPList.clear();
        if (groupnameList!=null)
        groupnameList.clear();
        if (volumelist!=null)
        volumelist.clear();
        if (Grouptitles!=null)
        Grouptitles.clear();
        if (childrentitles!=null)
        childrentitles.clear();
        if (signalStrengthlist!=null)
        signalStrengthlist.clear();
        notifyDataSetChanged();

    }

    public  void setclicklistner(OnslaveSetttingClickListener onslaveSetttingClickListener,OnUnlinkClickListener onUnlinkClickListener)
    {
        this.onslaveSetttingClickListener=onslaveSetttingClickListener;
        this.onUnlinkClickListener=onUnlinkClickListener;
    }


    public interface OnslaveSetttingClickListener
    {
        void expanableslaveclicked(View v,String api,String IP,int pos);

    }

    public interface OnUnlinkClickListener
    {
        void unlinkclicklistenerEXP(View v,int pos,String api,String IP);

    }

    /**
     * i indexes the per-device lists. Setting state "0" with sender uuid "unknown" makes a device
     * with status "false" take the standalone branch of getGroupView on the next redraw.
     * childrentitles and Grouptitles are not rebuilt by this call.
     */
    public void unlinkmasternotfound(int i)
    {
        statelist.set(i,"0");
        senderuuidlist.set(i,"unknown");
        notifyDataSetChanged();
    }

    /**
     * Stores both listeners: the group-row one is checked for null before use, but the child-row
     * one is called directly.
     */
    public void setInfoClickListener(NetworkInfoClickListener networkInfoClickListener,NetworkInfoChildClickListener networkInfoChildClickListener)
    {
        this.networkInfoClickListener = networkInfoClickListener;
        this.networkInfoChildClickListener = networkInfoChildClickListener;
    }

    public interface NetworkInfoClickListener
    {
        void netInfoImageClickListener(View v,int pos);

    }

    public interface NetworkInfoChildClickListener
    {
        void netInfochildImageClickListener(View v,int pos);

    }

}
