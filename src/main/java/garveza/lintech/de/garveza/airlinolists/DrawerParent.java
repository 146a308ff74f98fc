/*
 * Shows the app's list pages in a ViewPager and a compact player bar for the device at mHost.
 * onResume starts a status poll every 5 seconds. QuerySong reads the device state and updates the
 * play button, title and image; for radio it starts SetImage, which walks the station lists to
 * find the stream's logo and derive presentid, and Result then searches the radiotime service with
 * queryStationName and loads the logo whose preset matches. Tidal and qobuz tracks are looked up
 * in the device's track list instead. Most shared state lives in static fields, and onStop cancels
 * tracked tasks, stops the callbacks and saves the adapter state.
 */
package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.MainActivity;
import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.ConnectionGarveza;
import garveza.lintech.de.garveza.apis.ListFunctions;
import garveza.lintech.de.garveza.player.FullscreenPlayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the list pages and the player bar. onAttach requires the hosting Context to implement
 * OnpagechangeListener. Most static fields below are shared by the background tasks and by any
 * later instance of this fragment.
 */
public class DrawerParent extends Fragment {
    PagerTabStrip pagerTabStrip;
    String intentImage;
    int azPos;
    /**
     * Selected page index minus one, set in onPageSelected. GetFavouriteList compares it with the
     * device's favourite list id and also uses it as the tab strip child index. Being static, it
     * keeps its last value across instances.
     */
    static int testposition;
    /**
     * Replaced in onCreateView by the adapter's saved title list. addSavedPages reads titles from
     * it by page index, so it needs one entry per page being restored.
     */
    ArrayList<String> titleList = new ArrayList<>();
    /**
     * Number of saved pages, read in onActivityCreated with a default of 2. Below 2, only a single
     * Local page is built; otherwise addSavedPages rebuilds that many pages.
     */
    private static int getsize;
    DynamicAdapter adapter;
    CustomDrawerPage2 list2;
    ProgressBar imageloader;
    View mView;
    ViewPager viewPager;
    LinearLayout clikclayout;
    ImageButton playerbutton, playerstopbutton, dragup;
    OnpagechangeListener onpagechangeListener;
    /**
     * Stream URLs of the station list SetImage fetched last, kept index-aligned with imagelist so
     * a URL's position here gives its logo there. Both lists are guarded by synchronizing on
     * urlList, because doInBackground checks them on a worker thread while onPostExecute fills
     * them on the main thread.
     */
    static ArrayList<String> urlList = new ArrayList<>();
    static ArrayList<String> imagelist = new ArrayList<>();
    static String queryRadioUrl = null;
    static String queryUrl;
    /**
     * imagefound holds the logo of the station SetImage matched last and serves as the fallback
     * candidate in Result. queryStationName is the search text QuerySong builds from the station
     * name. playing_image mirrors the image Result picked last.
     */
    static String imagefound = null, musicCheckimage, queryImage, queryStationName, playing_image;
    /**
     * Station list id the device reported. Values 1 to 9 or 100 enable the logo lookup and the
     * search in the poll, 10 and above mark UPnP playback, and 0 is set for tidal and qobuz
     * sources. SetImage also overwrites it while it walks the lists.
     */
    static int listid = 0;
    static String radionametoset = null;
    /**
     * Set true when a poll reports state 1 and false on states 2 and 3. While true, getIDs and
     * onResume show the musicnew drawable instead of the saved station image.
     */
    static boolean airlinoisStopped = false;
    /**
     * Set by a play button click and cleared by the first poll run afterwards. While it is set,
     * QuerySong still updates the tag but leaves the button icon as the click left it.
     */
    static boolean playbuttonclicked = false;
    /**
     * Track and lookup state shared across polls. tidalTrackId and trackidSaved hold the track
     * whose details were looked up last, queryTrackId the track the last poll reported,
     * tidalplaylist the cached track list, and presentid the preset id derived from a station logo
     * URL.
     */
    static String mHost, mModel, mApi, tidalTrackId = null, tidalsongname = null,
            sessionID = null, countryCode = null, trackidSaved = null, queryTrackId = null, tidalplaylist = null,
            presentid = null;
    /**
     * Which source the last poll saw. Result drops its search result while upnpplaying or
     * tidalplaying is set, and image loading in Result is skipped for tidal and qobuz.
     */
    static boolean tidalplaying = false, radioplaying = false, upnpplaying = false,
            qobuzplaying = false;
    /**
     * Most recently started tracked task; each one is also added to tasklist.
     */
    static AsyncTask task = null;
    /**
     * Tasks started by the poll are added here and remove themselves in onPostExecute, so
     * clearTasks in onStop cancels only those still running.
     */
    static List<AsyncTask> tasklist = new ArrayList<>();
    /**
     * Timeouts in milliseconds for the station search request in Result: 15 seconds to read and 10
     * seconds to connect.
     */
    public static final int READ_TIMEOUT = 15000;
    public static final int CONNECTION_TIMOUT = 10000;
    /**
     * Player values saved under PREF_RADIO_PLAYER. They are read before getIDs so it can show the
     * last station and image when the view is built.
     */
    String Rad_Name;
    String Song_Name;
    String Stat_Image;
    String State_Url;

    TextView playerradioname, playersongname;
    ImageView imageView;
    String url_recieved = null;
    String radioname_recieved = null;
    /**
     * Play button state: 0 or 1 show the playnew icon, and 2 shows newpause. The value is mirrored
     * in the button's tag and persisted through savePlayTag so onResume can restore it.
     */
    int mTag = 1;
    String queryRadioName = null;
    /**
     * Text of the station's now_playing field from the last poll. nowplayingcheck is assigned the
     * same value whenever now_Playing is set from a reply.
     */
    String now_Playing = "";
    String nowplayingcheck = "";
    /**
     * runnable is the repeating status poll posted on handler; animatorRunnable repeats the
     * station name animation on animatorHandler. onStop removes both callbacks.
     */
    Runnable runnable, animatorRunnable;
    Handler handler, animatorHandler;
    /**
     * True after a poll reports state 2 or 3 and false after state 1. Result loads a station image
     * only while it is true.
     */
    boolean playing;
    String Opencheck = null;


    /**
     * Reads the saved player values first because getIDs uses them. titleList is read only after
     * getIDs, because that is where the adapter is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_parent_fragment, container, false);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PREF_RADIO_PLAYER",
                Context.MODE_PRIVATE);
        Rad_Name = sharedPreferences.getString("RADIO_NAME", null);
        Song_Name = sharedPreferences.getString("SONG_NAME", null);
        Stat_Image = sharedPreferences.getString("STATION_IMAGE", null);
        State_Url = sharedPreferences.getString("STATION_URL", null);
        mView = view;
        Log.e("D PARENT", "ONCREATEVIEW");
        getIDs(view);
        titleList = adapter.getDynamicTitleList();
        return view;
    }

    /**
     * Runs after onCreateView, so the adapter already exists. It reloads the device host, API
     * version and model, then fills the pager with the saved pages.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("D PARENT", "ON ACTIVITY CREATED");
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PREF_DEV_INFO",
                Context.MODE_PRIVATE);
        mHost = sharedPreferences.getString("IP", null);
        // The default v16 later parses to 16, which sends commands to radio.action rather than
        // player.action.
        mApi = getActivity().getSharedPreferences("PREF_DYNAMIC_API",
                Context.MODE_PRIVATE).getString("API", "v16");
        mModel = getActivity().getSharedPreferences("PREF_DYNAMIC_MODEL",
                Context.MODE_PRIVATE).getString("MODEL", null);

        getsize = getActivity().getSharedPreferences("PREF_SAVE_DYNAMIC_SIZE",
                Context.MODE_PRIVATE).getInt("SIZE", 2);

        Log.d("VALUES IN DPARENT", "getsize " + getsize + " " + titleList.size());
        Log.d("OLD SIZE", "" + adapter.getSize());
        Log.d("OLD TITLE LisT", "" + adapter.getTitleList().size());

        // The two checks are exclusive. With getsize 0 or 1, a single TabFragment1 titled Local is
        // added; with 2 or more, addSavedPages rebuilds that many pages from titleList.
        if (getsize < 2) {
            TabFragment1 tab1 = new TabFragment1();
            adapter.addFrag(tab1, getActivity().getResources().getString(R.string.Local));
            adapter.notifyDataSetChanged();
        }
        if (getsize > 1) {
            addSavedPages(getsize);
        }
        // The pages exist only now, so the start page is chosen here; onResume moves it only when
        // AZpos asks.
        viewPager.setCurrentItem(1);

    }

    /**
     * Marks the saved state with a FIRSTTIME entry before the base class stores the rest.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("D PARENT", "ON SAVED INSTANCE");
        outState.putString("FIRSTTIME", "JA");
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the hosting activity, which onAttach checks. onPageSelected reports each
     * newly selected page index through it.
     */
    public interface OnpagechangeListener {
        void provideposition(int position);
    }

    /**
     * Moves to the given page with a smooth scroll; ViewPager clamps a position outside the
     * adapter's range.
     */
    public void setCurrentPage(int pos) {
        viewPager.setCurrentItem(pos, true);
    }

    /**
     * Binds every view of the player bar, sets its listeners and creates the DynamicAdapter. It
     * must run before any code that touches adapter, viewPager, playerbutton or the text views.
     */
    private void getIDs(View view) {

        clikclayout = view.findViewById(R.id.clicklayout);
        // Tapping the bar opens FullscreenPlayer with the current page index and the image the bar
        // is showing.
        clikclayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nowPlaying = new Intent(getContext(), FullscreenPlayer.class);
                nowPlaying.putExtra("listpos", viewPager.getCurrentItem());
                nowPlaying.putExtra("IntentImage", intentImage);
                startActivity(nowPlaying);
            }
        });
        imageView = view.findViewById(R.id.radioplayerimage);
        playerradioname = view.findViewById(R.id.playerradioname);
        imageloader = view.findViewById(R.id.imageloaderbar);
        imageloader.setVisibility(View.GONE);

        playersongname = view.findViewById(R.id.playername);
        // MainActivity.currentDeviceName goes in the second line of the bar when set; onResume may
        // replace it with the saved DEVICENAME.
        if (MainActivity.currentDeviceName != null) {
            playersongname.setText(MainActivity.currentDeviceName);
        }

        // The station name is shown only when both the radio name and the song name were saved.
        if (Rad_Name != null && Song_Name != null) {
            playerradioname.setText(Rad_Name);
        }
        // The saved image is loaded with Picasso unless it equals the fixed fallback URL or the
        // device was last seen stopped. In those cases the musicnew drawable is shown, and
        // intentImage carries the fallback URL to FullscreenPlayer.
        if (Stat_Image != null) {
            if (!Stat_Image.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")
                    && !airlinoisStopped) {
                Picasso.get().load(Stat_Image).into(imageView);
                intentImage = Stat_Image;
            } else {
                imageView.setImageResource(R.drawable.musicnew);
                intentImage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
            }
        } else {
            // With no image read in onCreateView, the same key is read again; a null result still
            // falls back to the musicnew drawable.
            Stat_Image = getActivity().getSharedPreferences("PREF_RADIO_PLAYER",
                    Context.MODE_PRIVATE).getString("STATION_IMAGE", null);

            if (Stat_Image != null && !Stat_Image.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")
                    && !airlinoisStopped) {
                Picasso.get().load(Stat_Image).into(imageView);
                intentImage = Stat_Image;
            } else {
                imageView.setImageResource(R.drawable.musicnew);
                intentImage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
            }
        }

        playerstopbutton = view.findViewById(R.id.playerstopbutton);
        playerbutton = view.findViewById(R.id.playerplaybutton);

        // mTag keeps its value while this fragment instance lives, so a recreated view shows the
        // last state; onResume then reapplies the persisted tag.
        if (mTag == 1 || mTag == 0) {
            playerbutton.setImageResource(R.mipmap.playnew);
            playerbutton.setTag(mTag);
        }

        if (mTag == 2) {
            playerbutton.setImageResource(R.mipmap.newpause);
            playerbutton.setTag(mTag);
        }
        // A click sends playpause in the background and flips the icon and tag at once, without
        // waiting for the reply. It then restarts the poll so that its next run comes 5 seconds
        // later.
        playerbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playbuttonclicked = true;
                // Stops the running poll so it cannot overwrite the new icon before the device has
                // switched.
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                    handler = null;
                    runnable = null;
                }
                // The tag is a boxed Integer, so equals(1) and equals(0) match the ints stored by
                // setTag. Tag 2 becomes 1 with the playnew icon; tag 0 or 1 becomes 2 with
                // newpause.
                if (!playerbutton.getTag().equals(1) && !playerbutton.getTag().equals(0)) {
                    new PlayPlause().execute();
                    playerbutton.setImageResource(R.mipmap.playnew);
                    mTag = 1;
                    playerbutton.setTag(mTag);
                    savePlayTag(mTag);

                } else {
                    new PlayPlause().execute();
                    playerbutton.setImageResource(R.mipmap.newpause);
                    mTag = 2;
                    playerbutton.setTag(mTag);
                    savePlayTag(mTag);
                }

                // The restarted poll's first run clears playbuttonclicked before its QuerySong
                // starts, so only replies already in flight at click time leave the icon alone.
                // Example: after a click at t=0, a QuerySong sent earlier returns at t=1 with the
                // old state; the tag is updated but the icon stays. At t=5 a fresh poll begins.
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        playbuttonclicked = false;
                        task = new QuerySong().execute();
                        tasklist.add(task);
                        Log.d("LIST ID", "" + listid);
                        // The station search runs only for radio lists 1 to 9 or 100, and only
                        // after QuerySong has built queryStationName. So the first run after a
                        // station change usually starts just the status query.
                        if ((listid > 0 && listid < 10) || listid == 100) {
                            if (queryStationName != null) {
                                task = new Result().execute(queryStationName);
                                tasklist.add(task);
                            }
                        }
                        // Reposts itself, giving one status query every 5 seconds until the
                        // callbacks are removed.
                        handler.postDelayed(runnable, 5000);
                    }
                };
                handler.postDelayed(runnable, 5000);
            }

        });

        // Stop sends the stop action; the icon changes only when the device answers with
        // returncode success.
        playerstopbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Stop().execute();
            }
        });

        viewPager = view.findViewById(R.id.viewPager);
        // The adapter gets the fragment manager, the activity and the pager. Pages are added later
        // by onActivityCreated, addPage and addSavedPages.
        adapter = new DynamicAdapter(getFragmentManager(), getActivity(), viewPager);

        // Keeping six pages alive on each side of the current one covers the six pages
        // addSavedPages can add, so switching between them does not recreate their views.
        viewPager.setOffscreenPageLimit(6);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);


        pagerTabStrip = view.findViewById(R.id.pager_strip);
        list2 = new CustomDrawerPage2();


        // The drag-up button opens FullscreenPlayer with only the image, without the list position
        // that the bar click passes.
        dragup = view.findViewById(R.id.dragupbutton);
        dragup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openPlayer = new Intent(getContext(), FullscreenPlayer.class);
                openPlayer.putExtra("IntentImage", intentImage);
                startActivity(openPlayer);
            }
        });

        Log.d("adapter", "adapter is set");
        // Only page selection is handled; the scroll callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Notifies the host, then casts whatever instantiateItem returns for the new position
            // to FragmentInterface. A page that does not implement it throws ClassCastException.
            @Override
            public void onPageSelected(int position) {
                onpagechangeListener.provideposition(position);
                FragmentInterface fm = (FragmentInterface) adapter.instantiateItem(viewPager, position);
                if (fm != null) {
                    fm.fragmentBecomeVisible(position);
                    // Example: selecting page 3 sets testposition to 2, which GetFavouriteList
                    // compares with the favourite list id.
                    testposition = position - 1;
                    // Pages after index 1 on models HBM10 and HBM11 fetch the favourite list to
                    // colour the tab indicator; pages 0 and 1 reset it to white.
                    if (position > 1) {
                        if (mModel.equals("HBM10") || mModel.equals("HBM11")) {
                            new GetFavouriteList().execute();
                        }
                    } else {
                        pagerTabStrip.setTabIndicatorColor(Color.WHITE);
                    }

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });
    }

    /**
     * Called when a station is started from elsewhere. It shows the loader for 4 seconds, switches
     * the button to the pause icon with tag 2, and writes the station name into the bar before the
     * next poll confirms it.
     */
    public void setradiovalues(String radioname, String songName, String imageurl, String url, int tag) {

        imageloader.setVisibility(View.VISIBLE);
        // The loader is hidden after 4000 ms whatever the image does. A state 1 poll, or a station
        // image loaded in Result, may hide it sooner.
        Handler imageloaderhandler = new Handler();
        imageloaderhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageloader.setVisibility(View.GONE);
                imageloaderhandler.removeCallbacks(this);
            }
        }, 4000);


        playerbutton.setImageResource(R.mipmap.newpause);
        mTag = 2;
        playerbutton.setTag(mTag);
        savePlayTag(mTag);
        url_recieved = url;
        radioname_recieved = radioname;

        playerradioname.setText(radioname);
        if (MainActivity.currentDeviceName != null) {
            playersongname.setText(MainActivity.currentDeviceName);
        }
    }

    public int getViewPagerPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * Any current page except page 0 is removed through the adapter; for page 0 a toast explains
     * the refusal.
     */
    public void removePage() {
        if (viewPager.getCurrentItem() > 0) {
            adapter.removeFrag(viewPager.getCurrentItem());
            Log.d("remove page running", "" + viewPager.getCurrentItem());
        } else {
            Toast.makeText(getActivity(), "You can not delete this list", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the next custom page for the current page count. The checks run from highest to lowest,
     * so after one adds a page, the raised count cannot match an earlier check. Example: with 2
     * pages, CustomDrawerPage3 is added and the count becomes 3, but the check for 3 has already
     * run, so only one page is added.
     */
    public void addPage(String title, String tabData) {
        Bundle bundle = new Bundle();
        bundle.putString("data", title);
        TabFragment1 tab1 = new TabFragment1();
        CustomDrawerPage2 customPage2 = new CustomDrawerPage2();
        CustomDrawerPage3 customPage3 = new CustomDrawerPage3();
        CustomDrawerPage4 customPage4 = new CustomDrawerPage4();
        CustomDrawerPage5 customDrawerPage5 = new CustomDrawerPage5();
        // Above 5 pages only the toast appears. At exactly 5, or at 0, no check matches and no
        // page is added.
        if (adapter.getCount() > 5) {
            Toast.makeText(getActivity(), "You cannot add more than 4 lists", Toast.LENGTH_SHORT).show();
        }
        if (adapter.getCount() == 4) {
            adapter.addFrag(customDrawerPage5, tabData);
        }
        if (adapter.getCount() == 3) {
            adapter.addFrag(customPage4, tabData);
        }
        if (adapter.getCount() == 2) {
            adapter.addFrag(customPage3, tabData);
        }
        if (adapter.getCount() == 1) {
            adapter.addFrag(customPage2, tabData);
        }
        adapter.notifyDataSetChanged();

        // Jumps to the last page, which is the new one when a page was added.
        viewPager.setCurrentItem(adapter.getCount() - 1);

    }

    /**
     * On each resume: clears the cached station search state, reloads device settings and the play
     * tag, redraws the saved station, and moves to any page requested through PREF_AZ_POSITION. It
     * then starts both the status poll and the title animation, whose repeating callbacks onStop
     * removes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clearing these makes the next poll rebuild the search name. Until SetImage matches
        // again, Result's fallback candidate is null.
        imagefound = null;
        queryStationName = null;

        SharedPreferences sharedPref = getActivity().getSharedPreferences("PREF_DEV_INFO",
                Context.MODE_PRIVATE);
        mHost = sharedPref.getString("IP", null);
        mApi = getActivity().getSharedPreferences("PREF_DYNAMIC_API",
                Context.MODE_PRIVATE).getString("API", "v16");
        mModel = getActivity().getSharedPreferences("PREF_DYNAMIC_MODEL",
                Context.MODE_PRIVATE).getString("MODEL", null);

        // A saved device name replaces whatever getIDs put in the second line.
        String deviceNname = sharedPref.getString("DEVICENAME", null);
        if (deviceNname != null) {
            playersongname.setText(deviceNname);
        }

        Log.d("D PARENT", "ON RESUME");
        // Restores the tag saved by savePlayTag; the default 1 shows the play icon.
        mTag = getPlayTag();
        if (mTag == 1 || mTag == 0) {
            playerbutton.setImageResource(R.mipmap.playnew);
            playerbutton.setTag(mTag);
        }
        if (mTag == 2) {
            playerbutton.setImageResource(R.mipmap.newpause);
            playerbutton.setTag(mTag);
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PREF_RADIO_PLAYER",
                Context.MODE_PRIVATE);
        Rad_Name = sharedPreferences.getString("RADIO_NAME", null);
        Stat_Image = sharedPreferences.getString("STATION_IMAGE", null);
        // The station is redrawn only when both name and image are saved. The views are looked up
        // again from mView, the root returned by onCreateView.
        if (Rad_Name != null && Stat_Image != null) {
            Log.d("onresume of Dparent", "running");
            imageView = mView.findViewById(R.id.radioplayerimage);
            playerradioname = mView.findViewById(R.id.playerradioname);
            playerradioname.setText(Rad_Name);

            if (!Stat_Image.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")
                    && !airlinoisStopped) {
                Picasso.get().load(Stat_Image).into(imageView);

            } else {
                imageView.setImageResource(R.drawable.musicnew);
            }
        }


        // AZpos values 0 to 5 select that page; the default -1, or any other value, leaves the
        // page unchanged. Example: AZpos 3 moves to page 3 with a smooth scroll.
        azPos = getAZpos();
        Log.e("azPos inDparent", "" + azPos);
        if (azPos == 0) {
            setCurrentPage(0);
        }
        if (azPos == 1) {
            setCurrentPage(1);
        }
        if (azPos == 2) {
            setCurrentPage(2);
        }
        if (azPos == 3) {
            setCurrentPage(3);
        }
        if (azPos == 4) {
            setCurrentPage(4);
        }
        if (azPos == 5) {
            setCurrentPage(5);
        }

        // Clearing the preference makes the requested page apply to this resume only.
        clearazPos();

        // The first status query runs 1 second after resume and then every 5 seconds, the same
        // cadence as the poll restarted by the play button.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                task = new QuerySong().execute();
                tasklist.add(task);
                Log.d("LIST ID", "" + listid);
                if ((listid > 0 && listid < 10) || listid == 100) {
                    if (queryStationName != null) {
                        task = new Result().execute(queryStationName);
                        tasklist.add(task);
                    }
                }

                handler.postDelayed(runnable, 5000);
            }
        };
        handler.postDelayed(runnable, 1000);

        // The title animation repeats every 10 seconds in landscape and every 8 seconds in
        // portrait, starting 1 second after resume. It is not set up when the activity is missing
        // or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                animatorHandler = new Handler();
                animatorRunnable = new Runnable() {
                    @Override
                    public void run() {
                        goAwayNxtLand(playerradioname);
                        animatorHandler.postDelayed(animatorRunnable, 10000);
                    }
                };
                animatorHandler.postDelayed(animatorRunnable, 1000);
            } else {
                animatorHandler = new Handler();
                animatorRunnable = new Runnable() {
                    @Override
                    public void run() {
                        goAwayNxt(playerradioname);
                        animatorHandler.postDelayed(animatorRunnable, 8000);
                    }
                };
                animatorHandler.postDelayed(animatorRunnable, 1000);
            }
        }

    }

    /**
     * Cancels tracked tasks, clears the page request, and saves the adapter's sizes and title
     * lists and the play tag, then removes both repeating callbacks. Resetting the tidal fields
     * makes the first poll after the next resume treat the current track as new and look up its
     * details again.
     */
    @Override
    public void onStop() {
        super.onStop();

        Log.d(" on stop of parent", " is called");
        clearTasks();
        getActivity().getSharedPreferences("PREF_AZ_POSITION",
                Context.MODE_PRIVATE).edit().clear().apply();
        adapter.saveSize();
        adapter.saveDynamicsize();
        adapter.saveTitleList();
        adapter.saveDynamicTitleList();
        savePlayTag(mTag);

        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (animatorHandler != null) {
            animatorHandler.removeCallbacks(animatorRunnable);
        }

        tidalplaying = false;
        tidalTrackId = null;
        tidalsongname = null;
        sessionID = null;
        countryCode = null;
        trackidSaved = null;
        queryTrackId = null;
    }

    /**
     * A missing key reads as -1, which selects no page.
     */
    public int getAZpos() {
        return getActivity().getSharedPreferences("PREF_AZ_POSITION",
                Context.MODE_PRIVATE).getInt("AZpos", -1);
    }

    /**
     * Removes every entry of PREF_AZ_POSITION, not only AZpos.
     */
    public void clearazPos() {
        getActivity().getSharedPreferences("PREF_AZ_POSITION",
                Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Each loop pass adds at most one page, chosen by the current count with checks from 5 down to
     * 0; each page takes its title from titleList at its own index. The page objects are created
     * once before the loop. Example: an empty adapter and size 3 give Server_List_0, TabFragment1
     * and CustomDrawerPage2, titled titleList[0], [1] and [2].
     */
    public void addSavedPages(int size) {
        Server_List_0 tab0 = new Server_List_0();
        TabFragment1 tab1 = new TabFragment1();
        CustomDrawerPage2 customPage2 = new CustomDrawerPage2();
        CustomDrawerPage3 customPage3 = new CustomDrawerPage3();
        CustomDrawerPage4 customPage4 = new CustomDrawerPage4();
        CustomDrawerPage5 customPage5 = new CustomDrawerPage5();
        for (int key = 0; key < size; key++) {

            Log.e("AdapterCount", "" + adapter.getCount());

            if (adapter.getCount() == 5) {
                adapter.addFrag(customPage5, titleList.get(5));
            }
            if (adapter.getCount() == 4) {
                adapter.addFrag(customPage4, titleList.get(4));
            }
            if (adapter.getCount() == 3) {
                adapter.addFrag(customPage3, titleList.get(3));
            }
            if (adapter.getCount() == 2) {
                adapter.addFrag(customPage2, titleList.get(2));
            }
            if (adapter.getCount() == 1) {
                adapter.addFrag(tab1, titleList.get(1));
            }
            if (adapter.getCount() == 0) {
                adapter.addFrag(tab0, titleList.get(0));
            }
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * Skips the write when the fragment is detached, which can happen when a task's onPostExecute
     * runs after the fragment has left its activity.
     */
    public void savePlayTag(int tag) {
        if (getActivity() != null) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("PLAY_TAG_PREF", Context.MODE_PRIVATE).edit();
            editor.putInt("TAG", tag);
            editor.apply();
        } else {
            Log.d("GetActivity is", "Null in save playTAg");
        }
    }

    /**
     * The default 1 shows the play icon when nothing was saved. getActivity() must not be null
     * when this is called.
     */
    public int getPlayTag() {
        return getActivity().getSharedPreferences("PLAY_TAG_PREF",
                Context.MODE_PRIVATE).getInt("TAG", 1);

    }

    /**
     * Sends {"action":"playpause"} to the device and returns the first line of the reply. It
     * returns null when mApi is null or the request fails. PlayPlause calls it on a worker thread,
     * and the endpoint depends on the API version.
     */
    public String playPauseToggle() {
        HttpURLConnection conn = null;
        StringBuilder result = null;
        BufferedReader reader = null;
        ConnectionGarveza conn2 = new ConnectionGarveza(getActivity());
        String resultString = null;
        if (mApi != null) {
            // mApi must be 'v' followed by digits: 'v16' gives 16 and routes to radio.action,
            // while 'v19' or higher routes to player.action. Any other form makes Integer.valueOf
            // throw NumberFormatException, which none of the catch blocks below handle.
            int main = Integer.valueOf(mApi.substring(1));
            if (main < 19) {
                Log.d("QUERY OLD", "RUNNING");
                conn = conn2.startNormalConnection(mHost, mApi, "radio.action");
            } else {
                Log.d("QUERY NEW", "RUNNING");
                conn = conn2.startNormalConnection(mHost, mApi, "player.action");
            }

            try {

                DataOutputStream writer = new DataOutputStream(conn.getOutputStream());

                JSONObject jsonparams = new JSONObject();
                jsonparams.put("action", "playpause");

                writer.writeBytes(jsonparams.toString());

                writer.close();
                writer.flush();


                // Only the first line of the reply is read, so the device's answer is expected on
                // one line.
                InputStream is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                result = new StringBuilder();
                String lineHolder = null;

                try {
                    lineHolder = reader.readLine();

                    if (lineHolder != null) {
                        result.append(lineHolder);
                    }
                    resultString = result.toString();
                    if (resultString != null) {
                        Log.d("result", resultString);
                    }

                } finally {

                    reader.close();
                    conn.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return resultString;
    }

    /**
     * Same request as playPauseToggle but with the stop action; Stop parses the returned line for
     * returncode.
     */
    public String stopSong() {
        HttpURLConnection conn = null;
        StringBuilder result = null;
        BufferedReader reader = null;
        ConnectionGarveza conn2 = new ConnectionGarveza(getActivity());
        String resultString = null;
        if (mApi != null) {
            int main = Integer.valueOf(mApi.substring(1));
            if (main < 19) {
                Log.d("QUERY OLD", "RUNNING");
                conn = conn2.startNormalConnection(mHost, mApi, "radio.action");
            } else {
                Log.d("QUERY NEW", "RUNNING");
                conn = conn2.startNormalConnection(mHost, mApi, "player.action");
            }

            try {

                DataOutputStream writer = new DataOutputStream(conn.getOutputStream());

                JSONObject jsonparams = new JSONObject();
                jsonparams.put("action", "stop");

                writer.writeBytes(jsonparams.toString());

                writer.close();
                writer.flush();

                InputStream is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                result = new StringBuilder();
                String lineHolder = null;

                try {
                    lineHolder = reader.readLine();

                    if (lineHolder != null) {
                        result.append(lineHolder);
                    }
                    resultString = result.toString();
                    if (resultString != null) {
                        Log.d("result", resultString);
                    }

                } finally {

                    reader.close();
                    conn.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return resultString;
    }

    /**
     * Polls the device state. APIs below 19 get the query action on radio.action, newer ones the
     * status action on player.action. QuerySong.onPostExecute tells the two reply shapes apart by
     * the queuelength key. Returns null on failure or when mApi is null.
     */
    public String querySong() {
        HttpURLConnection conn = null;
        StringBuilder result = null;
        BufferedReader reader = null;
        ConnectionGarveza conn2 = new ConnectionGarveza(getActivity());
        String resultString = null;
        int main = 0;
        if (mApi != null) {
            main = Integer.valueOf(mApi.substring(1));
            if (main < 19) {
                Log.d("QUERY OLD", "RUNNING");
                conn = conn2.startNormalConnection(mHost, mApi, "radio.action");
            } else {
                Log.d("QUERY NEW", "RUNNING");
                conn = conn2.startNormalConnection(mHost, mApi, "player.action");
            }

            try {
                JSONObject jsonParam = new JSONObject();
                if (main < 19) {
                    jsonParam.put("action", "query");
                } else {
                    jsonParam.put("action", "status");
                }


                // The body is written as UTF-8 and the reply is read as UTF-8, so station names
                // outside ASCII reach the parser intact.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                Log.i("garveza is ", "online");
                writer.write(jsonParam.toString());
                writer.flush();
                writer.close();
                InputStream is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                result = new StringBuilder();
                String lineHolder = null;
                try {
                    lineHolder = reader.readLine();
                    if (lineHolder != null) {
                        result.append(lineHolder);
                    }
                    resultString = result.toString();
                } finally {
                    reader.close();
                    conn.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (resultString != null) {
                Log.d("QUERY result", resultString);
            } else {
                Log.d("QUERY IS ", "NULL");
            }
        }

        return resultString;
    }

    /**
     * Asks the device to play a station by posting
     * {"action":"play","station":{"name":..,"url":..}} to radio.action on port 8989, whatever the
     * API version. Returns the first reply line, or null on failure.
     */
    public String playInGarveza(String radioName, String radio_Url) {
        HttpURLConnection conn = null;
        StringBuilder result = null;
        BufferedReader reader = null;
        String resultString = null;


        try {
            URL url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            DataOutputStream writer = new DataOutputStream(conn.getOutputStream());

            JSONObject jsonparams = new JSONObject();
            JSONObject statinfo = new JSONObject();
            statinfo.put("name", radioName);
            statinfo.put("url", radio_Url);


            jsonparams.put("action", "play");
            jsonparams.put("station", statinfo);

            writer.writeBytes(jsonparams.toString());

            writer.close();
            writer.flush();

            InputStream is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            result = new StringBuilder();
            String lineHolder = null;

            try {
                lineHolder = reader.readLine();

                if (lineHolder != null) {
                    result.append(lineHolder);
                }
                resultString = result.toString();
                if (resultString != null) {
                    Log.d("result", resultString);
                }

            } finally {

                reader.close();
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultString;
    }

    /**
     * Fetches station list id with the getplaylist action on radio.action; SetImage reads the
     * stationlist array of the reply. Returns null on failure.
     */
    public String getList(int id) {
        HttpURLConnection conn = null;

        StringBuilder result = null;
        BufferedReader reader = null;
        String resultString = null;
        try {
            URL url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            DataOutputStream writer = new DataOutputStream(conn.getOutputStream());

            JSONObject jsonparams = new JSONObject();
            jsonparams.put("action", "getplaylist");
            jsonparams.put("listid", id);

            writer.writeBytes(jsonparams.toString());
            writer.close();
            writer.flush();


            InputStream is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            result = new StringBuilder();
            String lineHolder = null;

            try {
                lineHolder = reader.readLine();

                if (lineHolder != null) {
                    result.append(lineHolder);
                }
                resultString = result.toString();
                if (resultString != null) {
                    Log.d("result", resultString);
                }

            } finally {

                reader.close();
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultString;
    }

    /**
     * Stores the host as the page change listener. A host that does not implement
     * OnpagechangeListener fails here with a ClassCastException naming it, rather than later in
     * onPageSelected.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            onpagechangeListener = (OnpagechangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " should implement Onpagechangelistener");
        }

    }

    /**
     * Searches the Tidal API for up to 5 tracks matching the name in the given country, defaulting
     * to DE when city is null. The name is URL-encoded as UTF-8. Reading the response code sends
     * the request before the stream is opened; the first line of the reply is returned, or null on
     * failure.
     */
    public String searchTidalTrack(String tracknametoSearch, String city) {
        StringBuilder result = null;
        BufferedReader reader = null;
        String resultString = null;
        HttpURLConnection connM = null;

        if (city == null) {
            city = "DE";
        }

        try {
            String encodedName = URLEncoder.encode(tracknametoSearch, "utf-8");
            URL tidal = new URL("https://api.tidal.com/v1/search?query=" + encodedName + "&limit=5&offset=0&" +
                    "types=TRACKS&countryCode=" + city);

            connM = (HttpURLConnection) tidal.openConnection();
            connM.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connM.setRequestProperty("X-Tidal-Token", "YOUR_TIDAL_TOKEN");
            connM.setRequestMethod("GET");
            Log.d("NORMAL", "" + connM.getResponseCode());
            Log.d("NORMAL MSG", connM.getResponseMessage());

            InputStream isM = connM.getInputStream();
            reader = new BufferedReader(new InputStreamReader(isM));
            result = new StringBuilder();
            String lineHolder = reader.readLine();
            if (lineHolder != null) {
                result.append(lineHolder);
            }
            resultString = result.toString();
            if (resultString != null) {
                Log.d("Search Response", resultString);
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();


        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connM != null) {
                connM.disconnect();
            }
        }

        return resultString;
    }

    /**
     * Gets list 1 from the device endpoint named by the argument: 'tidal' posts to tidal.action
     * and 'qobuz' to qobuz.action. The reply is read as UTF-8 for GetTidalPlaylist's track lookup.
     */
    public String getTidalList(String device) {

        HttpURLConnection conn = null;
        StringBuilder result = null;
        BufferedReader reader = null;
        String resultString = null;
        try {
            URL url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/" + device + ".action");

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            DataOutputStream writer = new DataOutputStream(conn.getOutputStream());

            JSONObject jsonparams = new JSONObject();
            jsonparams.put("action", "getplaylist");
            jsonparams.put("listid", 1);

            writer.writeBytes(jsonparams.toString());

            writer.close();
            writer.flush();

            InputStream is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            result = new StringBuilder();
            String lineHolder = null;

            try {
                lineHolder = reader.readLine();

                if (lineHolder != null) {
                    result.append(lineHolder);
                }
                resultString = result.toString();
                if (resultString != null) {
                    Log.d("get tidal list", resultString);
                }

            } finally {

                reader.close();
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultString;

    }

    /**
     * Returns false only when there is no active network; it does not check that the device at
     * mHost is reachable.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null) {
            Log.d("WIFI", "NOT CONNECTED");
            return false;
        } else {
            Log.d("WIFI", "CONNECTED");
        }

        return true;
    }

    /**
     * Runs one status poll. querySong runs on a worker thread; then, on the main thread, the reply
     * updates the play button, title and image and records which source plays. It also starts
     * SetImage or the tidal and qobuz track lookups, and finally builds queryStationName for
     * Result.
     */
    class QuerySong extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return querySong();
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Removing itself keeps clearTasks from cancelling a finished task.
            if (tasklist.contains(this)) {
                tasklist.remove(this);

            }

            // Both fields are assigned together further down, so a value left from the previous
            // reply is emptied here before this reply is parsed.
            if (nowplayingcheck.equals(now_Playing)) {
                nowplayingcheck = "";
            }

            if (result != null) {
                // A null reply means the request failed, and "{}" means no data; neither changes
                // the bar.
                if (!result.equals("{}")) {
                    try {
                        Log.d("Query result", result);
                        JSONObject queryObject = new JSONObject(result);

                        // State 2 shows the pause icon with tag 2. State 3 shows the play icon
                        // with tag 1 while playing stays true. State 1 clears the tidal track ids,
                        // shows NoStation, hides the loader and marks the device stopped.
                        int state = queryObject.getInt("state");
                        if (state == 2) {
                            playing = true;

                            // When a click is pending, the tag is still updated but the icon keeps
                            // matching the click until the next poll run.
                            if (!playbuttonclicked) {
                                playerbutton.setImageResource(R.mipmap.newpause);
                            }
                            mTag = 2;
                            playerbutton.setTag(mTag);
                            savePlayTag(mTag);
                            airlinoisStopped = false;
                        }
                        if (state == 3) {
                            playing = true;

                            if (!playbuttonclicked) {
                                playerbutton.setImageResource(R.mipmap.playnew);
                            }
                            mTag = 1;
                            playerbutton.setTag(mTag);
                            savePlayTag(mTag);
                            airlinoisStopped = false;

                        }
                        if (state == 1) {
                            trackidSaved = null;
                            tidalTrackId = null;
                            playing = false;

                            playerradioname.setText(R.string.NoStation);

                            imageloader.setVisibility(View.GONE);
                            if (!playbuttonclicked) {
                                playerbutton.setImageResource(R.mipmap.playnew);
                            }
                            mTag = 1;
                            playerbutton.setTag(mTag);
                            savePlayTag(mTag);
                            airlinoisStopped = true;
                        }

                        // A queuelength key marks the newer reply shape, which carries either a
                        // status object or an error. Replies without it are read in the older
                        // shape, with a top-level station.
                        if (queryObject.has("queuelength")) {
                            if (queryObject.has("status")) {

                                // On state 1 the image and source flags are reset, and NotPlaying
                                // replaces the NoStation text set above.
                                if (state == 1) {

                                    if (upnpplaying) {
                                        imageView.setImageResource(R.drawable.musicnew);
                                        upnpplaying = false;
                                        tidalplaying = false;
                                    } else if (tidalplaying) {
                                        upnpplaying = false;
                                        tidalplaying = false;
                                        imageView.setImageResource(R.drawable.musicnew);
                                    } else if (qobuzplaying) {
                                        imageView.setImageResource(R.drawable.musicnew);
                                        tidalplaying = false;
                                        upnpplaying = false;
                                        qobuzplaying = false;

                                    } else {
                                        upnpplaying = false;
                                        tidalplaying = false;
                                        imageView.setImageResource(R.drawable.musicnew);
                                    }
                                    playerradioname.setText(R.string.NotPlaying);
                                }

                                JSONObject statusobj = queryObject.getJSONObject("status");

                                String source = null;
                                if (statusobj.has("source")) {
                                    source = statusobj.getString("source");
                                }

                                if (source != null) {
                                    // For tidal, the radio lookup state is cleared and listid set
                                    // to 0, so the poll stops starting Result. The track title
                                    // goes into queryRadioName. Only a track id different from the
                                    // last one triggers a lookup: first in the cached
                                    // tidalplaylist, then a fresh GetTidalPlaylist when the cache
                                    // lacks the track or does not exist.
                                    if (source.equals("tidal")) {

                                        queryStationName = null;
                                        imagefound = null;
                                        upnpplaying = false;
                                        listid = 0;


                                        tidalplaying = true;
                                        qobuzplaying = false;

                                        if (statusobj.has("track")) {
                                            JSONObject track = statusobj.getJSONObject("track");
                                            if (track.has("meta")) {
                                                JSONObject meta = track.getJSONObject("meta");
                                                if (meta.has("title")) {
                                                    queryRadioName = meta.getString("title");
                                                }
                                            }

                                            // A track without trackid throws JSONException here,
                                            // and the catch at the end abandons the rest of this
                                            // reply.
                                            queryTrackId = track.getString("trackid");

                                            if (tidalTrackId != null && tidalTrackId.equals(queryTrackId)) {
                                                Log.d("TRACK", "SAME");
                                            } else {
                                                Log.d("TRACK", "DIFFERENT");
                                                tidalTrackId = queryTrackId;
                                                trackidSaved = tidalTrackId;
                                                if (tidalplaylist != null) {
                                                    boolean result1 = setTidalData(tidalplaylist);
                                                    if (!result1) {
                                                        new GetTidalPlaylist().execute("tidal");
                                                    }
                                                } else {
                                                    new GetTidalPlaylist().execute("tidal");
                                                }

                                            }


                                        }
                                    } else if (source.equals("radio")) {
                                        // For radio, listid comes from the status and defaults to
                                        // 1 when absent.
                                        tidalplaying = false;
                                        qobuzplaying = false;
                                        listid = -1;
                                        if (statusobj.has("listid")) {
                                            listid = statusobj.getInt("listid");
                                        } else {
                                            listid = 1;
                                        }

                                        if (statusobj.has("station")) {
                                            JSONObject stationObj = statusobj.getJSONObject("station");
                                            // The station must carry a meta object, or
                                            // getJSONObject throws. The name is taken from the
                                            // station first; meta's name and now_playing are read
                                            // only when the station has no name.
                                            JSONObject meta = stationObj.getJSONObject("meta");
                                            if (stationObj.has("name")) {
                                                queryRadioName = stationObj.getString("name");
                                            } else {
                                                if (meta.has("name")) {
                                                    queryRadioName = meta.getString("name");
                                                }
                                                if (meta.has("now_playing")) {
                                                    now_Playing = meta.getString("now_playing");
                                                    nowplayingcheck = now_Playing;
                                                } else {
                                                    now_Playing = "";
                                                    nowplayingcheck = "";
                                                }
                                            }

                                            queryUrl = stationObj.getString("url");

                                            if (state != 1) {


                                                // While not stopped: lists 1 to 9 or 100 start
                                                // SetImage to find the station logo, and lists 10
                                                // and above mark UPnP playback and show musicnew.
                                                // Lists 0 or below change no image. Example: listid
                                                // 3 starts SetImage("3", url).
                                                if (listid > 0 && listid < 10 || listid == 100) {
                                                    upnpplaying = false;

                                                    Log.d("SETIMAGE CALLED", "V19 source radio");
                                                    task = new SetImage().execute(String.valueOf(listid), queryUrl);
                                                    tasklist.add(task);

                                                } else if (listid >= 10) {
                                                    upnpplaying = true;
                                                    imageView.setImageResource(R.drawable.musicnew);
                                                }

                                                // Without a name, the bar shows the literal "Track".
                                                if (queryRadioName != null) {

                                                    playerradioname.setText(queryRadioName);

                                                } else {
                                                    playerradioname.setText("Track");
                                                }

                                            }
                                        }


                                    } else if (source.equals("qobuz")) {
                                        queryStationName = null;
                                        imagefound = null;
                                        upnpplaying = false;
                                        listid = 0;
                                        tidalplaying = false;
                                        qobuzplaying = true;
                                        if (statusobj.has("track")) {
                                            JSONObject track = statusobj.getJSONObject("track");
                                            if (track.has("meta")) {
                                                JSONObject meta = track.getJSONObject("meta");
                                                if (meta.has("title")) {
                                                    queryRadioName = meta.getString("title");
                                                }
                                            }

                                            queryTrackId = track.getString("trackid");

                                            if (tidalTrackId != null && tidalTrackId.equals(queryTrackId)) {
                                                Log.d("TRACK", "SAME");
                                            } else {
                                                Log.d("TRACK", "DIFFERENT");
                                                tidalTrackId = queryTrackId;
                                                trackidSaved = tidalTrackId;
                                                if (tidalplaylist != null) {
                                                    boolean result1 = setTidalData(tidalplaylist);
                                                    if (!result1) {
                                                        new GetTidalPlaylist().execute("qobuz");
                                                    }
                                                } else {
                                                    new GetTidalPlaylist().execute("qobuz");
                                                }
                                            }
                                        }
                                    }
                                }


                            } else if (queryObject.has("error")) {
                                queryRadioName = null;
                                queryStationName = null;
                                imagefound = null;
                                tidalplaying = false;
                                qobuzplaying = false;

                                String error = queryObject.getString("error");
                                if (error != null) {
                                    if (getActivity() != null) {
                                        playerradioname.setText(getActivity().getResources().getString(R.string.NotPlaying));
                                    } else {
                                        playerradioname.setText("Error");
                                    }
                                    imageView.setImageResource(R.drawable.musicnew);
                                }
                            }
                        } else {
                            // Older reply shape: the tidal state does not apply here, so it is
                            // cleared. Unless the device is stopped, the station's url, name and
                            // meta are read, and SetImage starts at list 1 to find its logo.
                            trackidSaved = null;
                            tidalTrackId = null;
                            tidalsongname = null;
                            queryTrackId = null;
                            tidalplaying = false;
                            qobuzplaying = false;


                            if (state == 1) {
                                upnpplaying = false;
                                tidalplaying = false;
                                imageView.setImageResource(R.drawable.musicnew);
                                playerradioname.setText(R.string.NotPlaying);
                            } else {
                                JSONObject stationDObject = queryObject.getJSONObject("station");
                                queryRadioUrl = stationDObject.getString("url");
                                JSONObject meta = stationDObject.getJSONObject("meta");
                                if (stationDObject.has("name")) {
                                    queryRadioName = stationDObject.getString("name");
                                } else if (meta.has("name")) {
                                    queryRadioName = meta.getString("name");
                                }
                                queryUrl = stationDObject.getString("url");
                                if (queryRadioUrl != null) {
                                    Log.d("SETIMAGE CALLED", "OLD DEV");
                                    task = new SetImage().execute(String.valueOf(1), queryUrl);
                                    tasklist.add(task);
                                }

                                // The station name is written only while no tidal track id is
                                // held.
                                if (queryRadioName != null && tidalTrackId == null) {
                                    playerradioname.setText(queryRadioName);
                                }

                                // now_playing is read again from the same station meta object when
                                // present; otherwise both fields are emptied.
                                now_Playing = "";
                                if (meta != null && meta.has("now_playing")) {
                                    JSONObject stationsObject = queryObject.getJSONObject("station");
                                    JSONObject metaobj = stationsObject.getJSONObject("meta");
                                    now_Playing = metaobj.getString("now_playing");
                                    nowplayingcheck = now_Playing;
                                } else {
                                    now_Playing = "";
                                    nowplayingcheck = "";
                                }
                            }
                        }

                        // Builds the search text for Result from up to the first three words of
                        // the station name, dropping a second or third word that starts with '('
                        // and joining the rest with %20. Example: "Radio (FM) Berlin" gives
                        // "Radio%20Berlin", "Jazz Radio" gives "Jazz%20Radio", and a four-word
                        // name keeps its first three. The split happens before underscores become
                        // spaces, so "Radio_One" stays one word.
                        if (queryRadioName != null) {
                            String[] mItems = queryRadioName.split("\\s");
                            if (queryRadioName.contains("_")) {
                                queryRadioName = queryRadioName.replaceAll("_", " ");
                            }
                            if (mItems.length >= 3) {
                                Log.d("QUERY-TEST", "3");
                                if (mItems[1].startsWith("(")) {
                                    int size = mItems[1].length();
                                    queryStationName = mItems[0] + "%20" + mItems[2];
                                } else if (mItems[2].startsWith("(")) {
                                    int size = mItems[2].length();
                                    queryStationName = mItems[0] + "%20" + mItems[1];
                                } else {
                                    queryStationName = mItems[0] + "%20" + mItems[1] + "%20" + mItems[2];
                                }
                            }
                            if (mItems.length == 2) {
                                Log.d("QUERY-TEST", "2");
                                if (mItems[1].startsWith("(")) {
                                    queryStationName = mItems[0];
                                } else {
                                    queryStationName = mItems[0] + "%20" + mItems[1];
                                }
                            }
                            if (mItems.length == 1) {
                                Log.d("QUERY-TEST", "1");
                                queryStationName = mItems[0];
                            }
                            // Example: the words "Hits" and "1.FM" give "Hits%201.FM", which
                            // becomes "Hits%201%2EFM" here; a comma becomes %2C and a dash %2D.
                            if (queryStationName.contains(",")) {
                                queryStationName = queryStationName.replace(",", "%2C");
                            }
                            if (queryStationName.contains(".")) {
                                queryStationName = queryStationName.replace(".", "%2E");
                            }
                            if (queryStationName.contains("-")) {
                                queryStationName = queryStationName.replace("-", "%2D");
                            }
                        }

                    } catch (
                            JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        }


    }

    /**
     * Starts a station on the device; strings[0] is the name and strings[1] the stream URL. The
     * reply is not used.
     */
    class PlayRadioInGarveza extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return playInGarveza(strings[0], strings[1]);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

    }

    /**
     * Sends playpause. The play button has already changed its icon before this runs, and the
     * reply is not read.
     */
    class PlayPlause extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return playPauseToggle();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Sends stop. When the reply's returncode is success, it sets the play icon and tag 1. A
     * missing returncode throws JSONException, which is only logged.
     */
    class Stop extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return stopSong();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("returncode");
                    if (code != null) {
                        if (code.equals("success")) {
                            playerbutton.setImageResource(R.mipmap.playnew);
                            mTag = 1;
                            playerbutton.setTag(mTag);
                            savePlayTag(mTag);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Searches the radiotime service for queryStationName and loads the logo of the result whose
     * preset_id equals presentid, which SetImage derived from the list's logo URL. Non-matching
     * entries are skipped, except in the last top-level entry, where imagefound is used instead.
     */
    class Result extends AsyncTask<String, String, String> {
        /**
         * Kept in a field so that finally can disconnect it after any return from the request
         * block.
         */
        HttpURLConnection connection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            if (strings[0] != null) {
                Log.d("SEARCH KEYWORD", strings[0]);
            }
            Log.d("RESULT", "RUNNING");
            BufferedReader reader = null;
            StringBuilder sb = null;
            String stringer = null;
            // QuerySong already escaped spaces, commas, dots and dashes when it built
            // queryStationName; the other characters are encoded here and those escapes kept.
            String query = strings[0] != null ? URLEncoder.encode(strings[0]).replace("%25", "%") : null;
            // The search asks for a JSON rendering. With no keyword, the query text reads null,
            // but then no request is sent.
            String Link = "http://opml.radiotime.com/Search.ashx?" + "query=" + query + "&partnerId=16&render=json";

            Log.d("RESULT link DRAWER", Link);
            if (strings[0] != null) {
                try {
                    URL url = new URL(Link);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    connection.setReadTimeout(READ_TIMEOUT);
                    connection.setConnectTimeout(CONNECTION_TIMOUT);

                    // A timeout while waiting for the response code returns null at once; the
                    // finally block still closes the connection.
                    int response = 0;
                    try {
                        response = connection.getResponseCode();
                    } catch (SocketTimeoutException s) {

                        return null;
                    }


                    // Only a 200 reply is read, with all lines joined; any other code leaves the
                    // result null.
                    if (response == 200) {
                        InputStream nstream = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(nstream, "UTF-8"));
                        sb = new StringBuilder();

                        String newline = null;
                        while ((newline = reader.readLine()) != null) {
                            sb.append(newline);
                        }

                        stringer = sb.toString();

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            // Checked after the request, so a switch to UPnP or tidal during the request discards
            // its result.
            if (!upnpplaying && !tidalplaying) {
                return stringer;
            } else {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            if (tasklist.contains(this)) {
                tasklist.remove(this);
            }

            if (result != null) {
                Log.d("SearchResult ", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The body array is read as a string and parsed again into a JSONArray.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("body"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String playing_image = null;
                        // Entries with children are groups whose children are checked one by one;
                        // other entries are checked themselves further down.
                        if (jsonArray.getJSONObject(i).has("children")) {
                            JSONArray innerjsArray = jsonArray.getJSONObject(i).getJSONArray("children");
                            for (int j = 0; j < innerjsArray.length(); j++) {
                                JSONObject childobj = innerjsArray.getJSONObject(j);
                                if (childobj.has("text")) {
                                    String nametocheck = childobj.getString("text");
                                    if (childobj.has("preset_id")) {
                                        String newpresentid = childobj.getString("preset_id");
                                        // A child matches when its preset_id equals presentid. Its
                                        // playing_image is preferred, then its image; an image
                                        // containing "__", or no image at all, gives the fixed
                                        // fallback URL, which is not loaded below.
                                        if (presentid != null && newpresentid != null && newpresentid.equals(presentid)) {
                                            Log.d("namecheckCR", nametocheck);
                                            String s = "";
                                            if (childobj.has("playing")) {
                                                s = childobj.getString("playing");
                                            } else {
                                                s = childobj.getString("subtext");
                                            }
                                            String formats = "";
                                            String bitrate = "";

                                            if (childobj.has("bitrate")) {
                                                bitrate = childobj.getString("bitrate");
                                            }
                                            if (childobj.has("formats")) {
                                                formats = childobj.getString("formats");
                                            }


                                            if (childobj.has("playing_image")) {
                                                playing_image = childobj.getString("playing_image");
                                            } else {
                                                if (childobj.has("image")) {
                                                    playing_image = childobj.getString("image");
                                                    if (playing_image.contains("__")) {
                                                        playing_image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                                    }
                                                } else {
                                                    playing_image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                                }
                                            }
                                        } else {
                                            // A child that does not match is skipped, except in
                                            // the last top-level entry, where imagefound from
                                            // SetImage becomes the candidate.
                                            if (i == jsonArray.length() - 1) {
                                                playing_image = imagefound;
                                            } else {
                                                Log.e("Childobj 1", "not has preset id");
                                                continue;
                                            }
                                        }
                                    } else {
                                        // A child with text but no preset_id falls back to
                                        // imagefound.
                                        Log.e("Childobj 1", "not has preset id");
                                        playing_image = imagefound;
                                    }
                                } else {
                                    // Children without text are matched the same way, with
                                    // imagefound as the fallback when they lack preset_id.
                                    String nametocheck = queryRadioName;
                                    if (!childobj.has("preset_id")) {
                                        Log.e("Childobj 2", "not has preset id");
                                        playing_image = imagefound;
                                    } else {
                                        Log.e("Childobj 2", "has preset id");
                                        String newpresentid = childobj.getString("preset_id");
                                        if (presentid != null && newpresentid != null && newpresentid.equals(presentid)) {
                                            String s = "";
                                            if (childobj.has("playing")) {
                                                s = childobj.getString("playing");
                                            } else {
                                                s = childobj.getString("subtext");
                                            }
                                            String formats = "";
                                            String bitrate = "";

                                            if (childobj.has("bitrate")) {
                                                bitrate = childobj.getString("bitrate");
                                            }
                                            if (childobj.has("formats")) {
                                                formats = childobj.getString("formats");
                                            }


                                            if (childobj.has("playing_image")) {
                                                playing_image = childobj.getString("playing_image");
                                            } else {

                                                if (childobj.has("image")) {
                                                    playing_image = childobj.getString("image");
                                                    if (playing_image.contains("__")) {
                                                        playing_image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                                    }
                                                } else {
                                                    playing_image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                                }

                                            }
                                        } else {
                                            if (i == jsonArray.length() - 1) {
                                                playing_image = imagefound;
                                            } else {
                                                Log.e("Childobj 2", "not has preset id");
                                                continue;
                                            }
                                        }
                                    }
                                }

                                // The local playing_image shadows the static field of the same
                                // name, so the class name is needed to publish the candidate.
                                DrawerParent.playing_image = playing_image;

                                // The first usable candidate is loaded only while playing, and the
                                // return ends the whole scan. During tidal or qobuz playback
                                // nothing is loaded and the scan continues.
                                if (playing && playing_image != null && !playing_image.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")
                                        && imageView != null) {
                                    Log.d("Image C", "Setting");
                                    imageloader.setVisibility(View.GONE);
                                    if (!tidalplaying && !qobuzplaying) {
                                        Picasso.get().load(playing_image).into(imageView);
                                        return;
                                    }
                                }
                            }

                        } else {
                            // Top-level entries without children are checked with the same
                            // preset_id rules as the children above.
                            JSONObject innerobj = jsonArray.getJSONObject(i);
                            if (innerobj.has("text")) {
                                if (innerobj.has("preset_id")) {
                                    String newpresetid = innerobj.getString("preset_id");
                                    if (presentid != null && newpresetid != null && newpresetid.equals(presentid)) {
                                        Log.e("innerobj 1", "has preset id");
                                        if (innerobj.has("bitrate")) {
                                            String bitrate = innerobj.getString("bitrate");
                                        }
                                        if (innerobj.has("formats")) {
                                            String formats = innerobj.getString("formats");
                                        }

                                        if (innerobj.has("playing")) {
                                            String playing = innerobj.getString("playing");
                                        } else if (innerobj.has("subtext")) {
                                            String subtext = innerobj.getString("subtext");
                                        }

                                        if (innerobj.has("playing_image")) {
                                            playing_image = innerobj.getString("playing_image");
                                            Log.d("nowplayingimageBR", playing_image);
                                        } else if (innerobj.has("image")) {
                                            playing_image = innerobj.getString("image");
                                            Log.d("nowplayingimageBSTAT", playing_image);
                                            if (playing_image.contains("__")) {
                                                playing_image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                            }
                                        } else {
                                            playing_image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                        }
                                    } else {
                                        if (i == jsonArray.length() - 1) {
                                            playing_image = imagefound;
                                        } else {
                                            Log.e("innerobj 1", "not has preset id");
                                            continue;
                                        }
                                    }
                                } else {
                                    Log.e("innerobj 1", "not has preset id");
                                    playing_image = imagefound;
                                }
                            } else {
                                String nametocheck = queryRadioName;
                                Log.d("NameCheck4", nametocheck);

                                boolean image = nowPlayingImagetest(nametocheck);
                                Log.d("ConditionCheckOut", "" + image);

                                // Entries without text are matched by preset_id the same way; when
                                // they lack one, imagefound becomes the candidate.
                                if (innerobj.has("preset_id")) {
                                    Log.e("innerobj 2", " has preset id");
                                    String newpresetid = innerobj.getString("preset_id");
                                    if (presentid != null && newpresetid != null && newpresetid.equals(presentid)) {
                                        Log.d("namecheckCR", nametocheck);
                                        Log.d("namecheckBF", nametocheck);
                                        if (innerobj.has("bitrate")) {
                                            Log.d("bitrate", innerobj.getString("bitrate"));
                                        }
                                        if (innerobj.has("formats")) {
                                            Log.d("formats", innerobj.getString("formats"));
                                        }
                                        if (innerobj.has("playing")) {
                                            Log.d("nowplayingtextBR", innerobj.getString("playing"));
                                        } else if (innerobj.has("subtext")) {
                                            String toset = innerobj.getString("subtext");
                                        }
                                        if (innerobj.has("playing_image")) {
                                            playing_image = innerobj.getString("playing_image");
                                            Log.d("nowplayingimageBR", playing_image);
                                        } else if (innerobj.has("image")) {
                                            playing_image = innerobj.getString("image");
                                            Log.d("nowplayingimageBSTAT", playing_image);
                                            if (playing_image.contains("__")) {
                                                playing_image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                            }
                                        } else {
                                            playing_image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                        }
                                    } else {
                                        if (i == jsonArray.length() - 1) {
                                            playing_image = imagefound;
                                        } else {
                                            Log.e("innerobj 1", "not has preset id");
                                            continue;
                                        }
                                    }
                                } else {
                                    Log.e("innerobj 1", "not has preset id");
                                    playing_image = imagefound;
                                }
                            }
                            // Same load rule as for children: the first usable image while playing
                            // ends the scan.
                            DrawerParent.playing_image = playing_image;
                            if (playing && playing_image != null && !playing_image.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")
                                    && imageView != null) {
                                Log.d("Image B", "Setting");
                                imageloader.setVisibility(View.GONE);
                                if (!tidalplaying && !qobuzplaying) {
                                    Picasso.get().load(playing_image).into(imageView);
                                    return;
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Fetches the device's favourite list on a worker thread. When its listid equals testposition
     * the tab indicator turns pink; otherwise it is white.
     */
    private class GetFavouriteList extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... params) {


            String list = ListFunctions.getfavouriteList(mHost, mApi);
            return list;


        }

        @Override
        protected void onPostExecute(String listid) {
            super.onPostExecute(listid);

            if (listid != null) {
                Log.w("FAVOURITE LIST", listid);
                try {
                    JSONObject object = new JSONObject(listid);
                    if (object.has("listid")) {
                        int listidchecker = object.getInt("listid");
                        // Both values must be positive. Example: selecting page 3 gives
                        // testposition 2; a favourite listid of 2 colours the indicator pink,
                        // while listid 4 leaves it white.
                        if (testposition > 0 && listidchecker > 0) {
                            if (listidchecker == testposition) {
                                pagerTabStrip.setTabIndicatorColor(Color.parseColor("#FF4081"));
                                // In every branch, the tab strip child at testposition gets the
                                // normal sans-serif typeface when that child is a TextView.
                                View v = pagerTabStrip.getChildAt(testposition);
                                if (v instanceof TextView) {
                                    ((TextView) v).setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                                }
                            } else {
                                pagerTabStrip.setTabIndicatorColor(Color.WHITE);
                                View v = pagerTabStrip.getChildAt(testposition);
                                if (v instanceof TextView) {
                                    ((TextView) v).setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                                }
                            }
                        } else {
                            pagerTabStrip.setTabIndicatorColor(Color.WHITE);
                            View v = pagerTabStrip.getChildAt(testposition);
                            if (v instanceof TextView) {
                                ((TextView) v).setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                            }
                        }

                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

        }
    }
    /**
     * Finds the logo of the playing station. It fetches station list strings[0], looks for the
     * stream URL strings[1] and passes the match's index to setImageMethod. A miss moves on to the
     * next list, so lists 1 to 4 and then 100 are tried in turn; a miss in list 100 marks UPnP
     * playback and clears the saved player values.
     */
    class SetImage extends AsyncTask<String, String, String> {
        /**
         * Index of localurl in urlList, or -1 when it was not found.
         */
        int validindex = -1;
        /**
         * Stream URL being searched; chained tasks pass it on.
         */
        String localurl = null;
        // The list this task searches; listid may already be changed by the next task.
        int searchid;

        @Override
        protected String doInBackground(String... strings) {
            // Writing the static listid lets the poll see which list is being searched; 100 set
            // here keeps the poll's Result gate open while list 100 is tried.
            listid = Integer.valueOf(strings[0]);
            searchid = listid;
            localurl = strings[1];
            // The lists are shared with onPostExecute and with other SetImage tasks, so both the
            // check-and-clear here and the fill there hold the urlList lock.
            synchronized (urlList) {
                // When the URL is in the cached list, its index is taken and the "alreadyhave"
                // marker skips the network request; otherwise both lists are emptied to receive
                // the fetched list.
                if (urlList.size() > 0 && urlList.contains(localurl)) {
                    validindex = urlList.indexOf(localurl);
                    return "alreadyhave";
                } else {
                    urlList.clear();
                    imagelist.clear();
                    validindex = -1;
                }
            }
            return getList(Integer.valueOf(strings[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (tasklist.contains(this)) {
                tasklist.remove(this);
            }
            synchronized (urlList) {
            if (result != null && !result.equals("alreadyhave")) {
                if (localurl != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("stationlist")) {
                            JSONArray stationlistarray = jsonObject.getJSONArray("stationlist");
                            for (int i = 0; i < stationlistarray.length(); i++) {
                                JSONObject object = stationlistarray.getJSONObject(i);
                                // Each station adds one URL and one image, keeping the two lists
                                // index-aligned; an empty or missing image is stored as the fixed
                                // fallback URL.
                                String url = object.getString("url");
                                urlList.add(url);

                                String image = null;
                                if (object.has("image")) {
                                    if (!object.getString("image").equals("")) {
                                        image = object.getString("image");
                                        imagelist.add(image);
                                    } else {
                                        imagelist.add("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png");
                                    }
                                } else {
                                    image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                                    imagelist.add(image);
                                }
                            }
                        }
                        // On a miss the search moves on. Example: a station in list 3, starting
                        // from 1: SetImage(1) misses and starts SetImage(2), which misses and
                        // starts SetImage(3), which finds it. A search started at 5 to 9 that
                        // misses starts nothing further. Chained tasks are not added to tasklist.
                        if (urlList.size() > 0 && urlList.contains(localurl)) {
                            upnpplaying = false;
                            validindex = urlList.indexOf(localurl);
                            setImageMethod(validindex, localurl);
                        } else {
                            // A miss in list 100 ends the chain: the saved player values are
                            // cleared and the musicnew image is shown.
                            if (searchid == 100) {
                                upnpplaying = true;
                                if (getActivity() != null) {
                                    getActivity().getSharedPreferences("PREF_RADIO_PLAYER",
                                            Context.MODE_PRIVATE).edit().clear().apply();
                                }
                                imageView.setImageResource(R.drawable.musicnew);
                            }
                            if (searchid < 4) {
                                new SetImage().execute(String.valueOf(searchid + 1), localurl);
                            }
                            if (searchid == 4) {
                                listid = 100;
                                new SetImage().execute(String.valueOf(listid), localurl);
                            }
                        }

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            } else {
                // Reached for the alreadyhave marker and for a failed request. A failed request
                // leaves validindex at -1, so setImageMethod does nothing.
                upnpplaying = false;
                setImageMethod(validindex, localurl);
            }
            }
        }

        /**
         * Stores the image at index in imagefound and, for logo URLs on the two TuneIn image
         * hosts, derives presentid, which Result matches against search results. Example: a logo
         * path s12345q.png gives s12345q before the first dot, and removing every q gives s12345.
         * On the profiles host, the text before the first slash is used. The image is not loaded
         * here; Result loads it once the preset matches.
         */
        public void setImageMethod(int index, String url) {
            if (index != -1) {
                if (index < imagelist.size()) {
                    imagefound = imagelist.get(index);

                    if (imagefound != null) {
                        Log.w("IMAGEFOUND", imagefound);
                        // The fallback URL and images on other hosts leave presentid unchanged.
                        if (!imagefound.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")) {
                            if (imagefound.contains("http://cdn-radiotime-logos.tunein.com/")) {

                                String value = imagefound.replace("http://cdn-radiotime-logos.tunein.com/", "");
                                if (value != null) {
                                    String idPresent = value.substring(0, value.indexOf(".")).replace("q", "");
                                    presentid = idPresent;
                                    Log.w("PRESET ID", presentid);
                                } else {
                                    presentid = null;
                                    Picasso.get().load(imagefound).into(imageView);
                                }

                            } else if (imagefound.contains("http://cdn-profiles.tunein.com/")) {
                                String value = imagefound.replace("http://cdn-profiles.tunein.com/", "");
                                if (value != null) {
                                    String idPresent = value.substring(0, value.indexOf("/")).replace("q", "");
                                    presentid = idPresent;
                                    Log.w("PRESET ID", presentid);
                                } else {
                                    presentid = null;
                                    Picasso.get().load(imagefound).into(imageView);
                                }
                            }
                        }

                    }

                }

            }
        }


    }
    /**
     * Gets the device's track list from the tidal or qobuz endpoint and caches the raw reply in
     * tidalplaylist. For the entry whose trackid equals trackidSaved, it loads that entry's image,
     * with fullscreentidal as the error image, and shows its title.
     */
    class GetTidalPlaylist extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return getTidalList(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.equals("{}")) {
                Log.d("TIDALLIST", "NOT NULL");
                try {
                    // Cached before parsing, so setTidalData can search it on the next track
                    // change without a request; a reply that lacks the current track is cached
                    // too.
                    tidalplaylist = result;
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("TIDALLIST", "PLAYLIST");
                    if (jsonObject.has("tracklist")) {
                        Log.d("TIDALLIST", "TRACKLIST");

                        JSONArray lista = jsonObject.getJSONArray("tracklist");
                        for (int i = 0; i < lista.length(); i++) {
                            JSONObject object = lista.getJSONObject(i);
                            String trackid = object.getString("trackid");
                            Log.d("TIDALLIST", "TRACKID");
                            if (trackid != null) {
                                Log.w("TRACKID", trackid);
                            }
                            if (trackidSaved != null) {
                                Log.w("TRACKIDSAVED", trackidSaved);
                            }
                            // The first matching track ends the loop. An entry missing artist,
                            // title, album or image throws JSONException and stops the lookup.
                            if (trackid != null && trackidSaved != null && trackid.equals(trackidSaved)) {
                                Log.d("TIDALLIST", "EQUAL IDS");
                                String artist = object.getString("artist");
                                String name = object.getString("title");
                                String album = object.getString("album");
                                String image = object.getString("image");
                                if (image != null) {
                                    Picasso.get().load(image).error(R.drawable.fullscreentidal).into(imageView);

                                    if (album != null) {
                                        playerradioname.setText(name);
                                    }
                                }
                                break;
                            } else {
                                Log.d("TIDALLIST", "UNEQUAL IDS");
                                continue;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Searches the Tidal API and, for the item whose id equals trackidSaved, loads the album cover
     * at 640x640 with fullscreentidal as placeholder and error image.
     */
    class SearchTidalTrack extends AsyncTask<String, String, String> {
        String trackname = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return searchTidalTrack(params[0], params[1]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.d("track", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("tracks")) {
                        JSONArray tracks = jsonObject.getJSONObject("tracks").getJSONArray("items");
                        for (int i = 0; i < tracks.length(); i++) {
                            JSONObject obj = tracks.getJSONObject(i);
                            String idfromreplypath = obj.getString("id");
                            if (idfromreplypath != null && trackidSaved != null) {
                                if (idfromreplypath.equals(trackidSaved)) {
                                    Log.i("TRACK", "FOUND");
                                    JSONObject album = obj.getJSONObject("album");
                                    String image = album.getString("cover");
                                    if (image != null) {
                                        String newalbum = image.replaceAll("-", "/");
                                        Log.i("TIDAL IMAGE", "https://resources.tidal.com/images/" + newalbum + "/640x640.jpg");
                                        Picasso.get().load("https://resources.tidal.com/images/" + newalbum + "/640x640.jpg")
                                                .placeholder(R.drawable.fullscreentidal).error(R.drawable.fullscreentidal).into(imageView);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

        }
    }

    /**
     * Looks up trackidSaved in the given track list and returns true only when the track is found
     * with its image; QuerySong fetches a new list when this returns false. The error drawable
     * depends on whether qobuzplaying or tidalplaying is set; with neither set, the title is still
     * written and true is returned, but no image is loaded.
     */
    public boolean setTidalData(String result) {
        boolean returnstatus = false;
        if (result != null) {
            if (!result.equals("{}")) {
                Log.d("TIDALLIST", "NOT NULL");
                try {
                    // Stores the list passed in, so a lookup from the cache keeps it as the cache.
                    tidalplaylist = result;
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("TIDALLIST", "PLAYLIST");
                    if (jsonObject.has("tracklist")) {
                        Log.d("TIDALLIST", "TRACKLIST");

                        JSONArray lista = jsonObject.getJSONArray("tracklist");
                        for (int i = 0; i < lista.length(); i++) {
                            JSONObject object = lista.getJSONObject(i);
                            String trackid = object.getString("trackid");
                            Log.d("TIDALLIST", "TRACKID");
                            if (trackid != null) {
                                Log.w("TRACKID", trackid);
                            }
                            if (trackidSaved != null) {
                                Log.w("TRACKIDSAVED", trackidSaved);
                            }
                            if (trackid != null && trackidSaved != null && trackid.equals(trackidSaved)) {
                                Log.d("TIDALLIST", "EQUAL IDS");
                                String name = object.getString("title");
                                String album = object.getString("album");
                                String image = object.getString("image");
                                if (image != null) {
                                    if (qobuzplaying) {
                                        Picasso.get().load(image).error(R.drawable.fullscreentidal).into(imageView);
                                    } else if (tidalplaying) {
                                        Picasso.get().load(image).error(R.drawable.qobuzlogo).into(imageView);
                                    }

                                    if (album != null) {
                                        playerradioname.setText(name);
                                    }
                                    returnstatus = true;
                                }
                                break;
                            } else {
                                Log.d("TIDALLIST", "UNEQUAL IDS");
                                continue;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnstatus;
    }

    /**
     * Compares two station names loosely: commas, dots and digits are removed from both, and the
     * result is true when either contains the other, ignoring case. When queryRadioName is null,
     * the raw name is compared with its stripped form, and a null name gives false. Example:
     * "Radio 1.FM" and "radio fm" both reduce to "radio fm", so the result is true.
     */
    public boolean nowPlayingImagetest(String naming) {
        Log.d("ConditionCheck", "running");

        String compStdn = naming;


        if (queryRadioName != null) {
            compStdn = queryRadioName.replaceAll(",", "");
            compStdn = compStdn.replaceAll("\\.", "");
            compStdn = compStdn.replaceAll("\\d", "");

        }

        String compStdn2 = null;
        if (naming != null) {
            Log.d("METHOD STRING", compStdn);
            Log.d("COMP METHORD PARAM", naming);

            compStdn2 = naming.replaceAll(",", "");
            compStdn2 = compStdn2.replaceAll("\\.", "");
            compStdn2 = compStdn2.replaceAll("\\d", "");

        }


        if (compStdn2 != null) {
            return compStdn.toLowerCase().contains(compStdn2.toLowerCase()) ||
                    compStdn2.toLowerCase().contains(compStdn.toLowerCase());
        } else {
            return false;
        }
    }

    /**
     * Plays the come_in_nxt animation on the given view.
     */
    public void comeInNxt(TextView view) {
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.come_in_nxt));
    }

    /**
     * Does nothing once the activity is gone or finishing, because the repeating animator can
     * still fire after that.
     */
    public void goAwayNxt(TextView view) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.go_away_nxt));
        }
    }

    public void goAwayNxtLand(TextView view) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.go_away_nxt_land));
        }
    }


    /**
     * Printable ASCII covers codes 32, the space, through 126.
     */
    public static boolean isAsciiPrintable(char ch) {
        return ch >= 32 && ch < 127;
    }

    /**
     * Null gives false and an empty string gives true; any character outside 32 to 126 gives
     * false.
     */
    public static boolean isAsciiPrintable(String str) {
        if (str == null) {
            return false;
        }
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (!isAsciiPrintable(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a dialog that back presses and outside taps cannot cancel. Its Ok button dismisses it
     * and starts MainActivity. The caller must show it.
     */
    public Dialog ailinonotfound() {

        AlertDialog.Builder alertbox = new AlertDialog.Builder(
                getActivity(), R.style.ProgressDialog3);
        alertbox.setCancelable(false);


        alertbox.setTitle(getActivity().getResources().getString(R.string.garveza_not_found));
        alertbox.setMessage(getActivity().getResources().getString(R.string.airlinoplugedout));
        alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent restart = new Intent(getActivity(), MainActivity.class);
                startActivity(restart);
            }
        });

        return alertbox.create();
    }

    /**
     * cancel(true) also interrupts a doInBackground that is already running. Exceptions from
     * cancelling are logged, and the list is then emptied, so only tasks started afterwards are
     * tracked.
     */
    public void clearTasks() {
        if (tasklist.size() > 0) {
            for (AsyncTask task : tasklist) {
                try {
                    Log.e("TASK", "CLEARED");
                    task.cancel(true);
                } catch (Exception e) {
                    Log.e("TASK CLEAR", "ERROR");
                }
            }
            tasklist.clear();
        } else {
            Log.e("TASK", "EMPTY");
        }

    }


}
