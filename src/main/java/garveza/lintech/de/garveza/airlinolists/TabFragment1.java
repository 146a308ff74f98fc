/*
 * Shows the local radio station list as a drag-and-drop grid where the user can play, add, delete,
 * reorder, refresh and mark stations as favourite. Station data is kept in four parallel lists
 * (image, title, url, raw url) and the static streamReady list, and these must stay index-aligned
 * with the DNDAdapter's own lists. The dialogs that add, remove or move a station therefore edit
 * all of them together. Requests built here POST a JSON action to port 8989 under the stored host
 * and API prefix, each run off the main thread by a small AsyncTask subclass, while favourite
 * requests go through ListFunctions. The lifecycle drives persistence: onStop has the adapter save
 * its lists and sets a flag so the next onCreateView restores them instead of loading the five
 * built-in stations, and onResume rebuilds streamReady after onPause has emptied it.
 */
package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.ListFunctions;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.player.FullscreenPlayer;
import garveza.lintech.de.garveza.qobuz.QobuzLogin;
import garveza.lintech.de.garveza.qobuz.QobuzPlayListContent;
import garveza.lintech.de.garveza.radiolibrary.AddStation_Dialog;
import garveza.lintech.de.garveza.radiolibrary.RadioRecyclerView;
import garveza.lintech.de.garveza.tidal.TidalLogin;
import garveza.lintech.de.garveza.tidal.TidalPlaylistContent;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MediaPlayer.OnPreparedListener for the on-phone playradio preview and
 * FragmentInterface so the pager can call fragmentBecomeVisible. The host activity must implement
 * OnPlayListener, which onAttach enforces.
 */
public class TabFragment1 extends Fragment implements MediaPlayer.OnPreparedListener, FragmentInterface {
    /**
     * These four lists are parallel: index i in each describes the same station and matches index
     * i in the adapter and in streamReady. Any edit that touches one must touch all, or clicks,
     * moves and refreshes would read data belonging to different stations.
     */
    ArrayList<String> imagelist = new ArrayList<>();
    ArrayList<String> titlelist = new ArrayList<>();
    ArrayList<String> urlList = new ArrayList<>();
    ArrayList<String> rawUrl = new ArrayList<>();
    /**
     * Playable stream url per grid position. It is static, so it is shared by every instance of
     * this fragment. onResume fills it from the adapter and onPause empties it. A grid click plays
     * only when its position is below this list's size and the entry there is non-null.
     */
    static ArrayList<String> streamReady = new ArrayList<>();
    ArrayList<String> list;
    DNDAdapter adapter;
    int mPosition;
    /**
     * Station count the adapter reports as saved. Only the restore path of onCreateView reads it,
     * to replay that many stations into the adapter.
     */
    int size = 0;
    /**
     * Device host and API prefix from shared preferences, read in onCreateView and again in
     * onResume. Both are joined into every request url built in this class.
     */
    String mHost = null;
    String mApi = null;
    ListFunctions listFunctions;
    OnPlayListener onPlayListener;
    String savedRadioName = null;
    String savedRadioImage = null;
    String savedRadioSong = null;
    String savedRadioUrl = null;
    String savedraw = null;
    /**
     * 0 until onStop has run once, because saveDefCheck writes 1. It chooses between loading the
     * built-in stations and restoring the adapter's saved lists.
     */
    static int prefcheck = 0;
    /**
     * Set to the localized name of the local list in onCreateView and passed on to
     * RadioRecyclerView as an extra and through saveListName.
     */
    static String listname = null;
    /**
     * Favourite station as this fragment knows it. onResume clears these fields.
     * GetFavouriteStation refills them from the device, and favStationDialog sets them before
     * SetFavouriteStation sends them.
     */
    static String favoriteStationName = null;
    static String favouriteStationUrl = null;
    MediaPlayer player;
    /**
     * Passed unchanged as the last argument of onradioPlayed on every grid play.
     */
    int eTAG = 2;
    /**
     * Song text handed to onradioPlayed and saved as SONG_NAME. Only QuerySong writes it, so it
     * stays null until that task has completed.
     */
    String queryNowPlaying = null;

    /**
     * Zero-based index of the last clicked station. playList sends it plus one, and
     * FullscreenPlayer receives it as stationpos.
     */
    static int playlistpos = 0;
    DNDGridView grid;
    RelativeLayout tabfragment1;
    FloatingActionButton floatingActionButton;
    FloatingActionButton manualstationbutton;
    FloatingActionButton addstationempty;
    FloatingActionButton tidalfloatbtn;
    FloatingActionButton qobuzfloatbtn;

    TextView addstationmanuallabel;
    TextView addstationlabel;
    TextView tidallabel;
    TextView qobuzlabel;
    String stationImage = null;

    /**
     * Any callback queued on this handler is removed each time the add button is pressed. The
     * button checks the handler for null first.
     */
    Handler addbtnhandler = null;
    Runnable addbtnrunnable = null;

    /**
     * Holds the options dialog last built by createDIALOG, so that an option click can dismiss it
     * before opening the follow-up dialog.
     */
    AlertDialog dialog;
    /**
     * showthemenu resets this to false after every press or drag that ends on the grid.
     */
    public static boolean gridwaslongclicked = false;
    public static int longclickedpos = -1;
    /**
     * Column count chosen in onCreateView from the display width, mirrored into this static field
     * alongside setNumColumns.
     */
    public static int numofcolumns = 0;



    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.tab_fragment1, container, false);

        // Host and API prefix are read here, before any listener exists, because a grid click
        // starts SaveList, whose request uses both.
        SharedPreferences hostshareref = getActivity().getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
        mHost = hostshareref.getString("IP", null);
        SharedPreferences apisshareref = getActivity().getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE);
        mApi = apisshareref.getString("API", null);
        listFunctions = new ListFunctions(getActivity());

        SharedPreferences noprefs = getActivity().getSharedPreferences("PREF_DEF_CHECK", Context.MODE_PRIVATE);
        prefcheck = noprefs.getInt("DEFCHECK", 0);

        Log.e("DISPLAY WIDTH",getDisplayWidth()+"");


        listname = (getActivity().getResources().getString(R.string.Local));

        // Last played station as stored by saveradioValues. onResume reads the same keys again, so
        // these fields follow later plays too.
        SharedPreferences lastlist = getActivity().getSharedPreferences("PREF_RADIO_PLAYER", Context.MODE_PRIVATE);
        savedRadioName = lastlist.getString("RADIO_NAME", null);
        savedRadioSong = lastlist.getString("SONG_NAME", null);
        savedRadioImage = lastlist.getString("STATION_IMAGE", null);
        savedRadioUrl = lastlist.getString("STATION_URL", null);
        savedraw = lastlist.getString("RAW_URL", null);


        grid = rootview.findViewById(R.id.grid);

            // Column count comes from getDisplayWidth, which returns the squared width in inches.
            // In portrait, below 11 gives 2 columns, between 11 and 20 gives 3, and above 20 gives
            // 4. A value of exactly 11 or 20 matches none of the tests, so setNumColumns is not
            // called and numofcolumns keeps its earlier value. In landscape, below 40 gives 5
            // columns and anything else gives 6.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (getDisplayWidth() > 11 && getDisplayWidth() < 20) {
                    numofcolumns = 3;
                    grid.setNumColumns(3);
                }
                if (getDisplayWidth() < 11) {
                    numofcolumns = 2;
                    grid.setNumColumns(2);
                }
                if (getDisplayWidth() > 20) {
                    numofcolumns = 4;
                    grid.setNumColumns(4);
                }

            }else {
                if(getDisplayWidth() < 40){
                    numofcolumns = 5;
                    grid.setNumColumns(5);
                }else{
                    numofcolumns = 6;
                    grid.setNumColumns(6);
                }
        }

        adapter = new DNDAdapter(getActivity(), R.layout.sample_grid_item);
        // The adapter calls this when a press or drag ends, passing the item's index before and
        // after. Equal indexes mean the item was not moved, so the options dialog opens. Different
        // indexes reorder every list and the adapter. For example, dragging the tile at index 0
        // onto index 3 calls movethePosfromdrag(0, 3).
        adapter.setshowmenu(new DNDAdapter.Showmneu() {
            @Override
            public void showthemenu(int predropindex, int afterdropindex) {
            if(predropindex == afterdropindex){
                Dialog createdailog = createDIALOG(predropindex);
                createdailog.show();
            }else{
                movethePosfromdrag(predropindex,afterdropindex);
            }
            gridwaslongclicked = false;

            }
        });
        adapter.setMyClickListener(new DNDAdapter.MyItemClickListener() {
            @Override
            public void onMyGridClicked(int position) {
                Log.d("GRID GET", "CLICKED");

                // When Wi-Fi is off this starts NoWifiActivity but does not return. The rest of
                // the handler still runs.
                WifiManager wifi = (WifiManager) getActivity().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()) {
                    Intent i = new Intent(getActivity(), NoWifiActivity.class);

                    startActivity(i);

                }

                // An open add menu is recognised by the manual button being visible. A grid tap
                // then only closes the menu: it restores full grid opacity, plays the reverse
                // rotation, swaps the icon back after 500 ms, and hides the four buttons and four
                // labels. Nothing is played.
                if (manualstationbutton != null && manualstationbutton.getVisibility() == View.VISIBLE) {
                    grid.setAlpha(1);
                    Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                    floatingActionButton.setAnimation(animation);
                    Handler rotatiomanuslTOBTN = new Handler();
                    rotatiomanuslTOBTN.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floatingActionButton.setImageResource(R.drawable.hoverbutton);
                        }
                    }, 500);

                    addstationmanuallabel.setVisibility(View.GONE);
                    addstationlabel.setVisibility(View.GONE);
                    manualstationbutton.setVisibility(View.GONE);
                    addstationempty.setVisibility(View.GONE);
                    tidalfloatbtn.setVisibility(View.GONE);
                    qobuzfloatbtn.setVisibility(View.GONE);
                    qobuzlabel.setVisibility(View.GONE);
                    tidallabel.setVisibility(View.GONE);
                } else {
                    // Play path. It remembers the index for playList and FullscreenPlayer, then
                    // plays only if streamReady holds a non-null url at this index. That is true
                    // only after onResume has filled streamReady and before onPause empties it.
                    playlistpos = position;
                    mPosition = position;
                    stationImage = adapter.getStationImage(mPosition);
                    String title = adapter.stationName(mPosition);
                    Log.d("click at", position + "");
                    Log.d("streamreadysize", "" + streamReady.size());
                    Log.d("titlelistsize", "" + titlelist.size());
                    if (position < streamReady.size()) {
                        if (streamReady.get(position) != null) {
                            Log.d("url approved", streamReady.get(position));
                            // The station goes to the host activity first and is stored as last
                            // played. SaveList with no argument then uploads the whole list, and
                            // when the upload answers, its onPostExecute starts playlist playback
                            // at this index and opens FullscreenPlayer.
                            onPlayListener.onradioPlayed(title, queryNowPlaying, stationImage, streamReady.get(mPosition), eTAG);
                            saveradioValues(title, queryNowPlaying, stationImage, streamReady.get(mPosition));
                            new SaveList().execute();
                        }
                    }
                }
            }
        });
        grid.setAdapter(adapter);

        // First run (flag 0): the five built-in stations from the default* methods are appended to
        // the local lists and added to the adapter at indexes 0 to 4. Each default* call builds a
        // fresh list, so every get(i) reads a new list with identical content.
        if (prefcheck == 0) {
            Log.d("prefcheck", "0");
            int length = defaultStationImage().size();
            ArrayList<String> rawurls = defaultStationraw();
            if (rawurls == null) {
                rawurls = new ArrayList<>();
            }
            if (rawurls.size() == 0) {
                for (int intr = 0; intr < length; intr++) {
                    rawurls.add("null");
                }
            }

            for (int i = 0; i < length; i++) {
                imagelist.add(defaultStationImage().get(i));
                titlelist.add(defaultStationName().get(i));
                urlList.add(defaultStationUrl().get(i));
                rawUrl.add(defaultStationraw().get(i));
                adapter.addStation(i, defaultStationImage().get(i), defaultStationName().get(i), defaultStationUrl().get(i), defaultStationraw().get(i));

            }

        } else {
            // Later runs restore from what the adapter saved in onStop. If any of the four lists
            // comes back null or empty, the built-in stations are appended instead. Otherwise the
            // first size entries are replayed into the adapter.
            Log.d("prefcheck", "1");
            imagelist = adapter.getImageList();
            titlelist = adapter.getTitleList();
            urlList = adapter.getUrlList();
            size = adapter.getListSize();
            rawUrl = adapter.getRawUrlList();
            // A saved set with no raw urls gets the text "null" once for each of the size
            // stations, so rawUrl ends up as long as the other lists and index lookups in it stay
            // in range.
            if (rawUrl != null) {
                if (rawUrl.size() == 0) {
                    for (int intr = 0; intr < size; intr++) {
                        rawUrl.add("null");
                    }
                }
            }
            if (imagelist == null || imagelist.size() == 0 || titlelist == null || titlelist.size() == 0 || urlList == null || urlList.size() == 0 || rawUrl == null || rawUrl.size() == 0) {
                int length = defaultStationImage().size();
                for (int i = 0; i < length; i++) {
                    imagelist.add(defaultStationImage().get(i));
                    titlelist.add(defaultStationName().get(i));
                    urlList.add(defaultStationUrl().get(i));
                    rawUrl.add(defaultStationraw().get(i));
                    adapter.addStation(i, defaultStationImage().get(i), defaultStationName().get(i), defaultStationUrl().get(i), defaultStationraw().get(i));

                }

            } else {
                if (size > 0) {
                    Log.d("backup ", "running");
                    // Replays stations by index from 0 to size - 1. Each of the four lists must
                    // therefore hold at least size entries.
                    for (int i = 0; i < size; i++) {
                        adapter.addStation(i, imagelist.get(i), titlelist.get(i), urlList.get(i), rawUrl.get(i));
                    }
                }

            }
        }

        tabfragment1 = rootview.findViewById(R.id.tabfragment);
        // A tap on the fragment background closes an open add menu exactly as a grid tap does.
        // manualstationbutton is checked for null because this listener is registered before that
        // button is looked up below.
        tabfragment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manualstationbutton != null) {
                    if (manualstationbutton.getVisibility() == View.VISIBLE) {
                        grid.setAlpha(1);
                        Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                        floatingActionButton.setAnimation(animation);
                        Handler rotatiomanuslTOBTN = new Handler();
                        rotatiomanuslTOBTN.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatingActionButton.setImageResource(R.drawable.hoverbutton);
                            }
                        }, 500);
                        addstationmanuallabel.setVisibility(View.GONE);
                        addstationlabel.setVisibility(View.GONE);
                        manualstationbutton.setVisibility(View.GONE);
                        addstationempty.setVisibility(View.GONE);
                        tidalfloatbtn.setVisibility(View.GONE);
                        qobuzfloatbtn.setVisibility(View.GONE);
                        qobuzlabel.setVisibility(View.GONE);
                        tidallabel.setVisibility(View.GONE);
                    }
                }
            }
        });


        // All four add buttons and their labels start hidden. Only the add button's listener makes
        // them visible, and every close path hides all eight again.
        addstationmanuallabel = rootview.findViewById(R.id.addstationmanuallabel);
        addstationlabel = rootview.findViewById(R.id.addstationlabel);
        addstationmanuallabel.setVisibility(View.GONE);
        addstationlabel.setVisibility(View.GONE);
        addstationempty = rootview.findViewById(R.id.floatbuttonemptyadd);
        addstationempty.setVisibility(View.GONE);
        manualstationbutton = rootview.findViewById(R.id.floatbuttonmanual);
        manualstationbutton.setVisibility(View.GONE);
        tidalfloatbtn = rootview.findViewById(R.id.floatbuttontidal);
        tidalfloatbtn.setVisibility(View.GONE);
        tidallabel = rootview.findViewById(R.id.addstationtidallabel);
        tidallabel.setVisibility(View.GONE);
        qobuzfloatbtn = rootview.findViewById(R.id.floatbuttonqobuz);
        qobuzfloatbtn.setVisibility(View.GONE);
        qobuzlabel = rootview.findViewById(R.id.qubozbuttonlabel);
        qobuzlabel.setVisibility(View.GONE);


        // Closes the menu at once, without animation. It then stores page 1 and the list name
        // through savePagenotify and saveListName, and opens RadioRecyclerView with the same two
        // values as extras.
        addstationempty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grid.setAlpha(1);
                floatingActionButton.setImageResource(R.drawable.hoverbutton);
                manualstationbutton.setVisibility(View.GONE);
                addstationempty.setVisibility(View.GONE);
                addstationmanuallabel.setVisibility(View.GONE);
                addstationlabel.setVisibility(View.GONE);
                tidalfloatbtn.setVisibility(View.GONE);
                tidallabel.setVisibility(View.GONE);
                qobuzlabel.setVisibility(View.GONE);
                qobuzfloatbtn.setVisibility(View.GONE);
                savePagenotify(1);
                saveListName(listname);
                Intent i = new Intent(getActivity(), RadioRecyclerView.class);
                i.putExtra("pagerposition", 1);
                i.putExtra("listname", listname);
                startActivity(i);
            }
        });
        // Closes the menu with the reverse rotation, then opens the manual station dialog.
        // createManualStationDialog has already shown that dialog by the time it returns.
        manualstationbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grid.setAlpha(1);
                Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                floatingActionButton.setAnimation(animation);
                Handler rotatiomanuslTOBTN = new Handler();
                rotatiomanuslTOBTN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatingActionButton.setImageResource(R.drawable.hoverbutton);
                    }
                }, 500);
                addstationmanuallabel.setVisibility(View.GONE);
                addstationlabel.setVisibility(View.GONE);
                manualstationbutton.setVisibility(View.GONE);
                addstationempty.setVisibility(View.GONE);
                tidalfloatbtn.setVisibility(View.GONE);
                tidallabel.setVisibility(View.GONE);
                qobuzfloatbtn.setVisibility(View.GONE);
                qobuzlabel.setVisibility(View.GONE);
                Dialog dialog = createManualStationDialog();
                dialog.show();

            }
        });

        // Closes the menu the same way as the other menu buttons, then starts TidalLogin.
        tidalfloatbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grid.setAlpha(1);
                Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                floatingActionButton.setAnimation(animation);
                Handler delay = new Handler();
                delay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatingActionButton.setImageResource(R.drawable.hoverbutton);
                    }
                }, 500);
                addstationmanuallabel.setVisibility(View.GONE);
                addstationlabel.setVisibility(View.GONE);
                manualstationbutton.setVisibility(View.GONE);
                addstationempty.setVisibility(View.GONE);
                tidalfloatbtn.setVisibility(View.GONE);
                tidallabel.setVisibility(View.GONE);
                qobuzlabel.setVisibility(View.GONE);
                qobuzfloatbtn.setVisibility(View.GONE);

                Intent intent = new Intent(getActivity(), TidalLogin.class);

                startActivity(intent);
            }
        });

        // Closes the menu the same way as the other menu buttons, then starts QobuzLogin.
        qobuzfloatbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grid.setAlpha(1);
                Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                floatingActionButton.setAnimation(animation);
                Handler rotatiomanuslTOBTN = new Handler();
                rotatiomanuslTOBTN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatingActionButton.setImageResource(R.drawable.hoverbutton);
                    }
                }, 500);
                addstationmanuallabel.setVisibility(View.GONE);
                addstationlabel.setVisibility(View.GONE);
                manualstationbutton.setVisibility(View.GONE);
                addstationempty.setVisibility(View.GONE);
                tidalfloatbtn.setVisibility(View.GONE);
                tidallabel.setVisibility(View.GONE);
                qobuzlabel.setVisibility(View.GONE);
                qobuzfloatbtn.setVisibility(View.GONE);

                Intent intent = new Intent(getActivity(), QobuzLogin.class);

                startActivity(intent);
            }
        });

        // This lookup comes after listeners above that use floatingActionButton. They read the
        // field only when clicked, and by then it is set.
        floatingActionButton = rootview.findViewById(R.id.floatbutton);
        // Toggles the add menu, but only while Wi-Fi is enabled. Otherwise it opens NoWifiActivity
        // and leaves the menu as it is.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiManager wifi = (WifiManager) getActivity().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifi.isWifiEnabled()) {
                    if(addbtnhandler != null){
                        addbtnhandler.removeCallbacks(addbtnrunnable);
                    }
                    // Menu is open: close it the same way a grid tap or background tap does.
                    if (manualstationbutton.getVisibility() == View.VISIBLE) {
                        grid.setAlpha(1);
                        Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                        floatingActionButton.setAnimation(animation);
                        Handler rotatiomanuslTOBTN = new Handler();
                        rotatiomanuslTOBTN.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatingActionButton.setImageResource(R.drawable.hoverbutton);
                            }
                        }, 500);
                        addstationmanuallabel.setVisibility(View.GONE);
                        addstationlabel.setVisibility(View.GONE);
                        manualstationbutton.setVisibility(View.GONE);
                        addstationempty.setVisibility(View.GONE);
                        tidalfloatbtn.setVisibility(View.GONE);
                        tidallabel.setVisibility(View.GONE);
                        qobuzlabel.setVisibility(View.GONE);
                        qobuzfloatbtn.setVisibility(View.GONE);

                    } else {
                        // Menu is closed: dim the grid to 20% opacity, rotate the button and
                        // switch its icon after 500 ms, then show the manual and list buttons with
                        // their labels.
                        grid.setAlpha((float) 0.2);
                        if(addbtnhandler != null){
                            addbtnhandler.removeCallbacks(addbtnrunnable);
                        }
                        Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimation);
                        floatingActionButton.setAnimation(animation);
                        Handler rotatiomanuslTOBTN = new Handler();
                        rotatiomanuslTOBTN.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatingActionButton.setImageResource(R.drawable.menu);
                            }
                        }, 500);
                        manualstationbutton.setVisibility(View.VISIBLE);
                        addstationempty.setVisibility(View.VISIBLE);
                        addstationmanuallabel.setVisibility(View.VISIBLE);
                        addstationlabel.setVisibility(View.VISIBLE);
                        // The two service buttons appear only when the API prefix, after dropping
                        // its first character, parses to 19 or more. For example, "x21" becomes
                        // "21" and the buttons show, while "x18" becomes 18 and they stay hidden.
                        // A null prefix skips this check entirely.
                        if(mApi != null){
                            String api = mApi.substring(1);
                            int apiint = Integer.valueOf(api);
                            if(apiint >= 19){
                                tidalfloatbtn.setVisibility(View.VISIBLE);
                                tidallabel.setVisibility(View.VISIBLE);
                                qobuzlabel.setVisibility(View.VISIBLE);
                                qobuzfloatbtn.setVisibility(View.VISIBLE);
                            }
                        }


                        // A single animation object is set on all four buttons, so they run it
                        // together.
                        Animation animationbuttonShow = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationmenu);
                        manualstationbutton.setAnimation(animationbuttonShow);
                        addstationempty.setAnimation(animationbuttonShow);
                        tidalfloatbtn.setAnimation(animationbuttonShow);
                        qobuzfloatbtn.setAnimation(animationbuttonShow);
                    }

                }else{
                    Intent i = new Intent(getActivity(), NoWifiActivity.class);

                    startActivity(i);
                }
            }
        });


        return rootview;
    }




    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d("ONSAVED INST", "TAB1 called");
        outState.putString("OPENCHECK", "FIRSTTIME");
        super.onSaveInstanceState(outState);
    }

    /**
     * Writes the pager page to PREF_PAGE_NOTIFY: 1 from the list button, 0 from
     * askforManualStation. apply() updates the in-memory preferences at once and writes to disk
     * later, so an activity started right after sees the new value.
     */
    public void savePagenotify(int position) {
        SharedPreferences firsttimecheck = getActivity().getSharedPreferences("PREF_PAGE_NOTIFY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = firsttimecheck.edit();
        editor2.putInt("posnotify", position);
        editor2.apply();
    }

    /**
     * Writes the list name to PREF_LISTNAME_NOTIFY, next to the extras given to RadioRecyclerView.
     */
    public void saveListName(String listname) {
        SharedPreferences firsttimecheck = getActivity().getSharedPreferences("PREF_LISTNAME_NOTIFY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = firsttimecheck.edit();
        editor2.putString("listname", listname);
        editor2.apply();
    }


    @Override
    public void onPause() {
        super.onPause();
        streamReady.clear();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("TABFRAG1", "onstop called");
        SharedPreferences tabfrag = getActivity().getSharedPreferences("PREF_RADIO_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tabfrag.edit();
        editor.clear().apply();
        adapter.saveImageList();
        adapter.saveTitleList();
        adapter.saveListSize();
        adapter.saveUrlList();
        adapter.saveRawUrlList();
        saveDefCheck();

    }


    @Override
    public void onResume() {
        super.onResume();
        grid.setAlpha(1);
        TidalPlaylistContent.tidalwasclicked = false;
        QobuzPlayListContent.qobuzwasclicked = false;
        favoriteStationName = null;
        favouriteStationUrl = null;
        DNDAdapter.favstatpos = -1;
        // NoWifiActivity opens when Wi-Fi is off, and also when Wi-Fi is on but isConnected finds
        // no active network.
        WifiManager wifi = (WifiManager) getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            if (isConnected(getActivity()) == false) {
                Intent i = new Intent(getActivity(), NoWifiActivity.class);

                startActivity(i);
            }
        } else {
            Intent i = new Intent(getActivity(), NoWifiActivity.class);

            startActivity(i);
        }

        // A station left in PREF_RADIO_DATA is appended to the local lists unless its url or its
        // title is already present. It is also skipped when both image and title are null.
        SharedPreferences tabfrag = getActivity().getSharedPreferences("PREF_RADIO_DATA", Context.MODE_PRIVATE);
        if (tabfrag != null) {
            String img = tabfrag.getString("RADIO_IMAGE", null);
            String txt = tabfrag.getString("RADIO_TEXT", null);
            String url = tabfrag.getString("RADIO_URL", null);
            String raw = tabfrag.getString("RAW_URL", null);

            if (urlList.contains(url) || titlelist.contains(txt)) {
                //do nothing
            } else {
                if (img != null || txt != null) {
                    imagelist.add(img);
                    titlelist.add(txt);
                    urlList.add(url);
                    rawUrl.add(raw);
                }
            }
        }

        // The multi-add path runs only when AddStation_Dialog holds pending stations and postosave
        // is 1. In every other case the adapter rebuilds through createLists.
        if (AddStation_Dialog.multidatalist.size() > 0 && AddStation_Dialog.postosave == 1) {
            // The fragment's lists take the same stations as the adapter, skipped by the same test,
            // before createListMulti clears the dialog's lists.
            for (int i = 0; i < AddStation_Dialog.multidatalist.size(); i++) {
                String multiurl = AddStation_Dialog.multiurllist.get(i);
                String multiname = AddStation_Dialog.multidatalist.get(i).radioName;
                if (!(urlList.contains(multiurl) || titlelist.contains(multiname))) {
                    imagelist.add(AddStation_Dialog.multidatalist.get(i).radioImage);
                    titlelist.add(multiname);
                    urlList.add(multiurl);
                    rawUrl.add(AddStation_Dialog.multidatalist.get(i).radioStreamUrl);
                }
            }
            adapter.createListMulti(AddStation_Dialog.multidatalist, AddStation_Dialog.multiurllist);
        } else {
            adapter.createLists();
        }
        // streamReady is rebuilt after the adapter has been updated, with one entry per adapter
        // url, so its indexes match the grid. This local size shadows the field of the same name.
        int size = adapter.getUrlListSize();
        for (int i = 0; i < size; i++) {
            streamReady.add(adapter.getStreamUrl(i));
        }


        // Reloads the last played station and the device settings, since another screen may have
        // changed them while this fragment was paused.
        SharedPreferences lastlist = getActivity().getSharedPreferences("PREF_RADIO_PLAYER", Context.MODE_PRIVATE);
        savedRadioName = lastlist.getString("RADIO_NAME", null);
        savedRadioSong = lastlist.getString("SONG_NAME", null);
        savedRadioImage = lastlist.getString("STATION_IMAGE", null);
        savedRadioUrl = lastlist.getString("STATION_URL", null);
        savedraw = lastlist.getString("RAW_URL", null);
        SharedPreferences hostshareref = getActivity().getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
        mHost = hostshareref.getString("IP", null);
        SharedPreferences apisshareref = getActivity().getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE);
        mApi = apisshareref.getString("API", null);

           if(floatingActionButton != null){
               floatingActionButton.setImageResource(R.drawable.hoverbutton);
           }

            // The favourite mark in the grid is refreshed from the device on every resume.
            new GetFavouriteStation().execute();

    }

    /**
     * Builds the long-press options dialog for the station at positionMain. The six option indexes
     * mean: 0 delete, 1 clear list, 2 set or undo favourite, 3 manual station, 4 move, 5 refresh
     * url. createInfoDialog uses the same indexes for its help texts. When this station is the
     * current favourite, the label at index 2 switches to the remove text.
     */
    public Dialog createDIALOG(final int positionMain) {
        final String options[] = getActivity().getResources().getStringArray(R.array.local_dialog_options);
        if (DNDAdapter.favstatpos != -1) {
            if (DNDAdapter.favstatpos == positionMain) {
                options[2] = getActivity().getResources().getString(R.string.remove_as_fav_station);
            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        View dialogrec = getActivity().getLayoutInflater().inflate(R.layout.optiondialogmain_layout, null);
        RecyclerView option = dialogrec.findViewById(R.id.optionrecycler);
        final OptionsAdapter adaptero = new OptionsAdapter(getActivity(), options);
        adaptero.setTextClickListener(new OptionsAdapter.OnTextClickListener() {
            @Override
            public void textClickListener(final int position, View v) {
                // The options dialog is closed first, so only the follow-up dialog remains on
                // screen.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (position == 0) {
                    Dialog createdailog = createDeleteStationDialog(positionMain);
                    createdailog.show();
                    Log.d("SIZE OF STATION LIST", "" + adaptero.getItemCount());
                }
                if (position == 1) {
                    Dialog createdailog = createClearDialog();
                    createdailog.show();
                }
                if (position == 2) {
                    Log.e("FAVSTAT 0", "" + DNDAdapter.favstatpos);
                    Log.e("POS 0", "" + position);
                    // Undo is offered only when this exact station is the stored favourite. Any
                    // other station, or no favourite at all (favstatpos -1), gets the set dialog.
                    if (DNDAdapter.favstatpos != -1) {
                        if (DNDAdapter.favstatpos == positionMain) {
                            Dialog dieldog = undofavStationDialog();
                            dieldog.show();
                        } else {
                            Dialog dieldog = favStationDialog(positionMain);
                            dieldog.show();
                        }
                    } else {
                        Dialog dieldog = favStationDialog(positionMain);
                        dieldog.show();
                    }
                }
                if (position == 3) {
                    // the manual station dialog shows itself when created
                    Dialog createdailog = createManualStationDialog();
                }
                if (position == 4) {
                    // The move dialog works in 1-based numbers. It receives the grid count as the
                    // highest allowed position and positionMain + 1 as the current one, so the
                    // third of five tiles shows as 3 of 5.
                    Dialog move = createMoveDialog(grid.getCount(), positionMain + 1, positionMain);
                    move.show();
                }
                if (position == 5) {
                    // Refresh needs a raw url. Stations added by hand carry the placeholder raw
                    // url, which is refused with a toast. Otherwise the raw url and title come
                    // from the local lists at the same index, which relies on those lists matching
                    // the adapter.
                    if (adapter.getRawUrl(positionMain) != null) {
                        if (adapter.getRawUrl(positionMain).equals("http://opml.radiotime.com")) {
                            Toast.makeText(getActivity(), "Url cannot be refreshed", Toast.LENGTH_LONG).show();
                        } else {
                            if (adapter.getRawUrl(positionMain) != null) {
                                Log.d("POSITION MAIn", positionMain + "");
                                Log.d("RAW SIZE", "" + rawUrl.size());
                                Dialog refreshUrl = createRefreshurlDialog(positionMain, titlelist.get(positionMain), rawUrl.get(positionMain));
                                refreshUrl.show();
                            } else {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
                    }
                }


            }


        });

        // The info icon next to an option shows the help text for that option index.
        adaptero.setImageClickListner(new OptionsAdapter.OnImageClickListener() {
            @Override
            public void imageClickListener(int position, View v) {
                Dialog info = createInfoDialog(position);
                info.show();
            }
        });
        option.setAdapter(adaptero);
        option.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        builder.setView(dialogrec);
        builder.setNegativeButton(getActivity().getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Stored in the field so textClickListener can dismiss it.
        dialog = builder.create();

        return dialog;
    }

    /**
     * Moves one station from index listpostomove to zero-based index extra in the image, title,
     * url, stream and raw url lists, then saves the list to the device without starting playback. Removal
     * happens first, so an extra at or past the shortened size appends. Example: with 5 stations,
     * moving index 1 to 4 leaves size 4 after removal, so the station is appended at index 4.
     */
    public void movethePos(int listpostomove, int extra) {
        Log.d("MovePos", "Called");
        String rec = titlelist.get(listpostomove);
        String url = urlList.get(listpostomove);
        String img = imagelist.get(listpostomove);
        // streamReady is moved along with the other lists, so it must already hold an entry at
        // listpostomove. That is true only between onResume and onPause.
        String streamurl = streamReady.get(listpostomove);
        String raw = rawUrl.get(listpostomove);
        imagelist.remove(listpostomove);
        titlelist.remove(listpostomove);
        urlList.remove(listpostomove);
        streamReady.remove(listpostomove);
        rawUrl.remove(listpostomove);
        if (extra >= titlelist.size()) {
            imagelist.add(img);
            titlelist.add(rec);
            urlList.add(url);
            streamReady.add(streamurl);
            rawUrl.add(raw);
        } else {
            imagelist.add(extra, img);
            titlelist.add(extra, rec);
            urlList.add(extra, url);
            streamReady.add(extra, streamurl);
            rawUrl.add(extra, raw);
        }
        SaveList save = new SaveList();
        save.execute("move");
    }

    /**
     * maximumpos is the station count, listpos the 1-based current position shown to the user, and
     * gridpos the 0-based index to move. The dialog cannot be cancelled, so only its two buttons
     * close it.
     */
    public Dialog createMoveDialog(final int maximumpos, int listpos, final int gridpos) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setCancelable(false);
        View dailoglayout = getActivity().getLayoutInflater().inflate(R.layout.movedialoglayout, null);
        builder.setView(dailoglayout);

        final TextView simplepos = dailoglayout.findViewById(R.id.currentposedit);
        final String dum = Integer.toString(listpos);
        simplepos.setText(dum);
        final TextView maxpos = dailoglayout.findViewById(R.id.maxpos);
        final TextView stationname = dailoglayout.findViewById(R.id.stationname);
        stationname.setText(titlelist.get(gridpos));
        if (maximumpos != -1) {

            Log.e("Maximum pos", "" + maximumpos);

        }
        final String max = Integer.toString(maximumpos);
        maxpos.setText(max);
        final EditText editText = dailoglayout.findViewById(R.id.newposedit);

        builder.setPositiveButton(getActivity().getResources().getString(R.string.change), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int newpos = 0;
                // Empty input leaves newpos at 0, which the range test rejects, together with
                // anything below 1 or above maximumpos. For example, with 5 stations an entry of 5
                // is accepted and becomes index 4, while 0 or 6 shows the invalid-position toast.
                if (!editText.getText().toString().equals("")) {
                    newpos = Integer.parseInt(editText.getText().toString());
                }
                if (editText.getText().toString().equals("") || newpos <= 0 || newpos > maximumpos) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invaledpos), Toast.LENGTH_LONG).show();
                } else {
                    // The adapter is moved first, then the fragment's lists with the same two
                    // indexes, so both keep the same order.
                    adapter.movethePos(gridpos, newpos - 1);
                    movethePos(gridpos, newpos - 1);
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.poschanged), Toast.LENGTH_LONG).show();
                }
            }
        })
                .setNegativeButton(getActivity().getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        Dialog dialog = builder.create();

        return dialog;
    }

    /**
     * Picks the help text for an option index in createDIALOG's order. An index above 5 leaves the
     * text view as inflated.
     */
    public Dialog createInfoDialog(int position) {
        AlertDialog.Builder aboutus = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        View aboutusView = getActivity().getLayoutInflater().inflate(R.layout.infodailog_layout, null);
        aboutus.setView(aboutusView);
        TextView infotext = aboutusView.findViewById(R.id.infodialog_text);
        if (position == 0) {
            String message = getActivity().getResources().getString(R.string.option_delete_station);
            infotext.setText(message);
        } else if (position == 1) {
            String message = getActivity().getResources().getString(R.string.option_empty_list);
            infotext.setText(message);
        } else if (position == 2) {
            String message = getActivity().getResources().getString(R.string.option_fav_station);
            infotext.setText(message);
        } else if (position == 3) {
            String message = getActivity().getResources().getString(R.string.option_manual_station);
            infotext.setText(message);
        } else if (position == 4) {
            String message = getActivity().getResources().getString(R.string.changepos);
            infotext.setText(message);
        } else if (position == 5) {
            String message = getActivity().getResources().getString(R.string.refershurlinfo);
            infotext.setText(message);
        }

        aboutus.setCancelable(false);
        aboutus.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = aboutus.create();
        return dialog;
    }

    /**
     * On Yes, empties every parallel list, streamReady and the adapter together. Nothing is
     * uploaded here, so the device keeps its stored playlist until the next SaveList.
     */
    public Dialog createClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setMessage(getActivity().getString(R.string.ClearMessage));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                titlelist.clear();
                imagelist.clear();
                urlList.clear();
                rawUrl.clear();
                streamReady.clear();
                adapter.clearAdapter();
            }
        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        return dialog;
    }

    /**
     * Asks before deleting the station at delpos. On Yes, the same index is removed from
     * streamReady, the four local lists and the adapter.
     */
    public Dialog createDeleteStationDialog(final int delpos) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder1.setMessage(getActivity().getString(R.string.Delete_station) + " " + adapter.stationName(delpos) + " ?");
        builder1.setCancelable(false);
        builder1.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The toast reads the name before anything is removed. After removeStation the
                // same index would name the following station.
                Toast.makeText(getActivity(), adapter.stationName(delpos) + " " + getActivity().getString(R.string.Deleted), Toast.LENGTH_SHORT).show();
                streamReady.remove(delpos);
                titlelist.remove(delpos);
                urlList.remove(delpos);
                imagelist.remove(delpos);
                rawUrl.remove(delpos);
                adapter.removeStation(delpos);
            }
        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog1 = builder1.create();
        return dialog1;
    }

    /**
     * Plays url on this phone through MediaPlayer. An existing player is released and the method
     * calls itself once, now taking the creation branch. Preparation is asynchronous and
     * onPrepared starts playback. An IOException from setDataSource is only printed.
     */
    public void playradio(String url) {
        try {
            if (player != null) {
                player.release();
                player = null;
                playradio(url);
            } else {
                Toast.makeText(getActivity(), "buffering...", Toast.LENGTH_SHORT).show();
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(url);
                player.prepareAsync();
                player.setOnPreparedListener(TabFragment1.this);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Acts only while the player is playing. A player that is still preparing or is paused is left
     * untouched.
     */
    public void pauseStopButton() {
        if (player != null && player.isPlaying()) {
            Toast.makeText(getActivity(), "stopping...", Toast.LENGTH_SHORT).show();
            player.reset();
            player.stop();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }


    @Override
    public void fragmentBecomeVisible(int position) {
        if (grid != null) {
            grid.setAlpha(1);
        }

        if(manualstationbutton != null){
            if (manualstationbutton.getVisibility() == View.VISIBLE) {
                floatingActionButton.setImageResource(R.drawable.hoverbutton);
                addstationmanuallabel.setVisibility(View.GONE);
                addstationlabel.setVisibility(View.GONE);
                tidallabel.setVisibility(View.GONE);
                qobuzlabel.setVisibility(View.GONE);
                manualstationbutton.setVisibility(View.GONE);
                addstationempty.setVisibility(View.GONE);
                tidalfloatbtn.setVisibility(View.GONE);
                qobuzfloatbtn.setVisibility(View.GONE);


            }
        }
        new GetFavouriteStation().execute();
    }


    /**
     * Implemented by the host activity. It receives name, song, image, stream url and the eTAG
     * value each time a grid station starts playing.
     */
    public interface OnPlayListener {
        void onradioPlayed(String sbname, String sbsong, String sbImage, String sbUrl, int etag);
    }

    /**
     * Runs playInGarveza off the main thread, with strings[0] as the station name and strings[1]
     * as its url. The reply is not used.
     */
    class PlayRadioInGarveza extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            String result = playInGarveza(strings[0], strings[1]);
            return result;
        }

        @Override
        protected void onPostExecute(String param) {
            super.onPostExecute(param);
        }
    }
    /**
     * Reads the resource behind urlstream one line at a time. A line starting with http is either
     * another playlist, when it contains .m3u or .pls, which is resolved by a recursive call, or
     * it is taken as the result and the loop stops. A line that holds http further in is first cut
     * to begin there. If 40 lines are read without that kind of stop, urlstream itself is
     * returned. The result is null on a read or url error, or when no line holds http.
     */
    public String readUrls(String urlstream) {
        // Resolves .m3u/.pls playlist links (recursively) to the first direct stream url
        if(urlstream != null) {
            Log.d("RADIO RECYCLER URL", urlstream);
        }
        String returnurl = null;
        int failcount = 0;

        try {
            URL url = new URL(urlstream);
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
            try {
            String line1;
            while ((line1 = reader.readLine()) != null) {
                failcount++;
                if(failcount == 40){
                    returnurl = urlstream;
                    break;
                }else {
                    if (line1.startsWith("http")) {
                        if (line1.endsWith(".m3u") || line1.endsWith(".pls")
                                || line1.contains(".pls") || line1.contains(".m3u")) {
                            // The loop keeps reading after a nested result, so a later line can
                            // still replace returnurl.
                            returnurl = readUrls(line1);
                        } else {
                            returnurl = line1;
                            break;
                        }
                    } else if (line1.contains("http")) {
                        line1 = line1.substring(line1.indexOf("http"), line1.length());
                        if (line1.endsWith(".m3u") || line1.endsWith(".pls")
                                || line1.contains(".pls") || line1.contains(".m3u")) {
                            returnurl = readUrls(line1);
                        } else {
                            returnurl = line1;
                            break;
                        }

                    }
                }
            }
            } finally {
                // The reader is closed in finally, so the connection's stream is released even
                // when readLine or the recursion throws.
                reader.close();
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if(returnurl != null) {
            Log.d("RADIO RECYCLER OUT", returnurl);
        }
        return returnurl;

    }
    /**
     * Sends a play request for one station: it POSTs
     * {"action":"play","station":{"name":…,"url":…}} as UTF-8 and returns the first reply line. A
     * null mHost is reloaded from PREF_DEV_INFO first. The result is null when a url, IO or JSON
     * error is caught.
     */
    public String playInGarveza(final String sbtext, final String sburl) {
        String result = null;

        try {
            if (mHost == null) {
                SharedPreferences prefd = getActivity().getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
                mHost = prefd.getString("IP", null);
                if (sburl != null) {
                    Log.d("RADIO URL", sburl);
                } else {
                    Log.d("URL IS", "NULL");
                }
            } else {
                Log.d("HOST IS", mHost);
            }
            // Same url form as every request in this class: the scheme text "http:/" joined
            // directly to mHost, then port 8989, /api/, mApi and /radio.action.
            URL url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            JSONObject jsonordpav = new JSONObject();
            JSONObject jsonstatoin = new JSONObject();
            jsonstatoin.put("name", sbtext);
            jsonstatoin.put("url", sburl);
            jsonordpav.put("action", "play");
            jsonordpav.put("station", jsonstatoin);
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
            writer.write(jsonordpav.toString());
            writer.flush();
            writer.close();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream())
            );
            StringBuilder stringBuilder = new StringBuilder();
            try {
                // Only the first line of the reply is kept. The callers treat each reply as one
                // line of JSON.
                String line = reader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }

                result = stringBuilder.toString();
                if (result != null) {
                    Log.d("PLAY IN GARVEZA", result);
                }


            } finally {
                reader.close();
                // Disconnect follows the reader close in finally, so the connection is released on
                // both the normal and the failing read path.
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;


    }

    /**
     * Runs playPauseToggle off the main thread. The reply is not used.
     */
    class PlayPlause extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
            String result = playPauseToggle();
            return result;
        }

        @Override
        protected void onPostExecute(String param) {
            super.onPostExecute(param);

        }
    }

    /**
     * POSTs {"action":"playpause"} to the device and returns the first reply line, or null when an
     * error is caught.
     */
    public String playPauseToggle() {
        String result = null;

        try {

            URL url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonb = new JSONObject();
            jsonb.put("action", "playpause");
            wr.writeBytes(jsonb.toString());
            wr.close();

            wr.flush();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream())
            );
            StringBuilder stringBuilder = new StringBuilder();
            try {
                String line = reader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }

                result = stringBuilder.toString();
                if (result != null) {
                    Log.d("result", result);

                }
            } finally {
                reader.close();
                urlConnection.disconnect();
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            onPlayListener = (OnPlayListener) context;

        } catch (ClassCastException ev) {
            throw new ClassCastException(context.toString() + "must implement OnPlayListener");
        }
    }

    /**
     * Stores the last played station in PREF_RADIO_PLAYER under the keys onCreateView and onResume
     * read back. RAW_URL is not written by this method.
     */
    public void saveradioValues(String sbname, String sbsong, String sbimage, String sburl) {
        SharedPreferences lastradio = getActivity().getSharedPreferences("PREF_RADIO_PLAYER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = lastradio.edit();
        editor1.putString("RADIO_NAME", sbname);
        editor1.putString("SONG_NAME", sbsong);
        editor1.putString("STATION_IMAGE", sbimage);
        editor1.putString("STATION_URL", sburl);
        editor1.apply();
    }

    /**
     * Uploads the whole list through savePlayList. Executed with "move" after a reorder, it only
     * uploads. Executed with no argument after a grid click, it then starts PlayList and opens
     * FullscreenPlayer at playlistpos, but only if the upload returned a reply. A null reply skips
     * both.
     */
    class SaveList extends AsyncTask<String, String, String> {
        String shouldmeove = null;

        @Override
        protected String doInBackground(String... strings) {
            if (strings.length > 0) {
                shouldmeove = strings[0];
            } else {
                shouldmeove = null;
            }
            return savePlayList();
        }

        @Override
        protected void onPostExecute(String param) {
            super.onPostExecute(param);
            if (param != null && shouldmeove == null) {
                PlayList list = new PlayList();
                list.execute();
                // getContext() is null once the fragment is detached, which can happen while the
                // request runs. The player screen is then not opened, but PlayList has already
                // been started.
                if (getContext() != null) {
                    Intent i = new Intent(getContext(), FullscreenPlayer.class);
                    i.putExtra("listpos", 1);
                    i.putExtra("imagefilename", "image.txt");
                    i.putExtra("stationpos", playlistpos);
                    startActivity(i);


                }
            }
        }
    }

    /**
     * Runs playList off the main thread. The reply is not used.
     */
    class PlayList extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            String result = playList();
            return result;
        }

        @Override
        protected void onPostExecute(String param) {
            super.onPostExecute(param);
        }
    }

    /**
     * POSTs the JSON from createJsonList, covering every entry of streamReady, and returns the
     * first reply line. It returns null when a url or IO error is caught.
     */
    public String savePlayList() {
        String result = null;
        try {
            URL url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
            // The entry count is taken from streamReady, so the upload covers exactly the stations
            // that are playable right now.
            writer.write(createJsonList(streamReady.size()));
            writer.flush();
            writer.close();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream())
            );
            StringBuilder stringBuilder = new StringBuilder();
            try {
                String line = reader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }

                result = stringBuilder.toString();
                if (result != null) {
                    Log.d("result", result);
                }
            } finally {
                reader.close();
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the device to play list 100, the id createJsonList saves under, starting at the 1-based
     * position playlistpos + 1. Tapping the first tile sends pos 1.
     */
    public String playList() {
        String result = null;

        try {
            URL url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject json = new JSONObject();
            json.put("action", "playplaylist");
            json.put("listid", 100);
            json.put("pos", playlistpos + 1);
            wr.writeBytes(json.toString());
            wr.close();

            wr.flush();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream())
            );
            StringBuilder stringBuilder = new StringBuilder();
            try {
                String line = reader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }

                result = stringBuilder.toString();
                if (result != null) {
                    Log.d("result playplay", result);
                }
            } finally {
                reader.close();
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;


    }

    /**
     * Builds the saveplaylist request
     * {"action":"saveplaylist","listid":100,"playlist":{"description":"News","stationlist":[…]}},
     * with one {name,url,image} object for each index below listsize. Names and images come from
     * the adapter and urls from streamReady, so both must hold at least listsize entries. The
     * result is null if a JSONException stops it before the outer object is created.
     */
    public String createJsonList(int listsize) {
        JSONObject jsonObject = null;
        JSONObject jsonObjectfull = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            for (int i = 0; i < listsize; i++) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("name", adapter.stationName(i));
                jsonObject1.put("url", streamReady.get(i));
                jsonObject1.put("image", adapter.stationlist.get(i));

                array.put(jsonObject1);
            }
            jsonObjectfull.put("description", "News");
            jsonObjectfull.put("stationlist", array);
            jsonObject = new JSONObject();
            jsonObject.put("action", "saveplaylist");
            jsonObject.put("listid", 100);
            jsonObject.put("playlist", jsonObjectfull);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String listtoString = null;
        if (jsonObject != null) {
            listtoString = jsonObject.toString();
        }

        return listtoString;
    }


    /**
     * Parses the query reply into queryNowPlaying. It takes station.meta.now_playing when present,
     * or an empty string when meta lacks that key. It stays null when the reply is null or lacks
     * station or meta, in which case the JSONException is caught.
     */
    class QuerySong extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            String result = querySong();
            return result;
        }

        @Override
        protected void onPostExecute(String param) {
            super.onPostExecute(param);
            queryNowPlaying = "";
            String nowplay = null;
            queryNowPlaying = null;
            if (param != null) {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    JSONObject stationjson = jsonObject.getJSONObject("station");
                    JSONObject metajson = stationjson.getJSONObject("meta");
                    if (metajson.has("now_playing")) {
                        nowplay = metajson.getString("now_playing");
                    }
                    if (nowplay == null) {
                        queryNowPlaying = "";
                    } else {
                        queryNowPlaying = nowplay;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * POSTs {"action":"query"} and returns the first reply line, or null when an error is caught.
     */
    public String querySong() {
        String resultquery = null;

        try {
            URL qur = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            HttpURLConnection urlConnectionqu = (HttpURLConnection) qur.openConnection();
            urlConnectionqu.setRequestMethod("POST");
            urlConnectionqu.setDoOutput(true);

            DataOutputStream wrq = new DataOutputStream(urlConnectionqu.getOutputStream());
            JSONObject jsonout = new JSONObject();

            jsonout.put("action", "query");
            wrq.writeBytes(jsonout.toString());
            wrq.close();

            wrq.flush();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConnectionqu.getInputStream())
            );
            StringBuilder stringBuilder = new StringBuilder();
            try {
                String line = reader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }

                resultquery = stringBuilder.toString();
            } finally {
                reader.close();
                urlConnectionqu.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultquery;
    }

    /**
     * Sets DEFCHECK to 1, after which onCreateView takes the restore path instead of loading the
     * built-in stations.
     */
    public void saveDefCheck() {
        SharedPreferences noprefs = getActivity().getSharedPreferences("PREF_DEF_CHECK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorpref = noprefs.edit();
        editorpref.putInt("DEFCHECK", 1);
        editorpref.apply();
    }

    /**
     * The four default* methods return five entries each in the same order: name, stream url,
     * image and raw url at index i describe one station. Each call builds a new list.
     */
    public ArrayList<String> defaultStationName() {
        ArrayList<String> defaultlist = new ArrayList<>();
        defaultlist.add("104.6 RTL Berlins Hit-Radio | (Hot AC)");
        defaultlist.add("105'5 Spreeradio 105.5 (Hit-Klassiker)");
        defaultlist.add("93,6 JAM FM 93.6 (Top 40/Pop)");
        defaultlist.add("Inforadio vom rbb 93.1 (Gemeinden)");
        defaultlist.add("1LIVE diggi - Multimedia - 1LIVE (Electro)");

        return defaultlist;
    }

    /**
     * Stream urls, index-matched to defaultStationName.
     */
    public ArrayList<String> defaultStationUrl() {
        ArrayList<String> defaultUrllist = new ArrayList<>();
        defaultUrllist.add("http://rtlberlin.hoerradar.de/rtlberlin-live-mp3-128?sABC=596p8so6%230%23p2nsq73ro4srss9qsq8ro2s78n7o0n7o%23gharva&amsparams=playerid:tunein;skey:1500286902");
        defaultUrllist.add("http://rtlberlin.hoerradar.de/spreeradio-live-mp3-128?sABC=596p7o1s%230%23p2nsq73ro4srss9qsq8ro2s78n7o0n7o%23gharva&amsparams=playerid:tunein;skey:1500281631");
        defaultUrllist.add("http://jamfm.hoerradar.de/jamfm-mp3-128?sABC=596p8sr8%230%23p2nsq73ro4srss9qsq8ro2s78n7o0n7o%23gharva&amsparams=playerid:tunein;skey:1500286952");
        defaultUrllist.add("http://rbb-inforadio-live.cast.addradio.de/rbb/inforadio/live/mp3/48/stream.mp3?ar-distributor=f0a1");
        defaultUrllist.add("http://addrad.io/4WRMHX");

        return defaultUrllist;
    }

    /**
     * Image urls, index-matched to defaultStationName.
     */
    public ArrayList<String> defaultStationImage() {
        ArrayList<String> defaultImageList = new ArrayList<>();
        defaultImageList.add("http://cdn-profiles.tunein.com/s25224/images/logoq.png");
        defaultImageList.add("http://cdn-radiotime-logos.tunein.com/s17211q.png");
        defaultImageList.add("http://cdn-radiotime-logos.tunein.com/s25021q.png");
        defaultImageList.add("http://cdn-profiles.tunein.com/s9176/images/logoq.png");
        defaultImageList.add("http://cdn-profiles.tunein.com/s45087/images/logoq.png");
        return defaultImageList;
    }

    /**
     * Raw urls that the refresh option resolves, index-matched to defaultStationName.
     */
    public ArrayList<String> defaultStationraw() {
        ArrayList<String> defaultimageraw = new ArrayList<>();
        defaultimageraw.add("http://opml.radiotime.com/Tune.ashx?id=s25224");
        defaultimageraw.add("http://opml.radiotime.com/Tune.ashx?id=s17211");
        defaultimageraw.add("http://opml.radiotime.com/Tune.ashx?id=s25021");
        defaultimageraw.add("http://opml.radiotime.com/Tune.ashx?id=s9176");
        defaultimageraw.add("http://opml.radiotime.com/Tune.ashx?id=s45087");
        return defaultimageraw;
    }


    /**
     * Returns true whenever an active network exists. It does not test whether that network is
     * connected or whether it is Wi-Fi.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetInfo == null) {
            Log.d("WIFI", "NOT CONNECTED");
            return false;
        } else {
            Log.d("WIFI", "CONNECTED");
            return true;
        }

    }

    /**
     * Confirms making the station at pos the favourite. On Yes, name and url are read from the
     * local lists at that moment and stored in the static fields, where SetFavouriteStation picks
     * them up.
     */
    public Dialog favStationDialog(int pos) {
        final int post = pos;
        favoriteStationName = titlelist.get(post);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.favstattext1) + " " + getActivity().getResources().getString(R.string.favstattext2));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                favouriteStationUrl = urlList.get(post);
                favoriteStationName = titlelist.get(post);
                SetFavouriteStation setfavstation = new SetFavouriteStation();
                setfavstation.execute();
            }
        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog1 = builder.create();
        return dialog1;
    }

    /**
     * Confirms removing the favourite. On Yes, UnSetFavouriteStation sends the request.
     */
    public Dialog undofavStationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.undofavstattext1) + " " + getActivity().getResources().getString(R.string.undofavstattext2));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnSetFavouriteStation unfavstation = new UnSetFavouriteStation();
                unfavstation.execute();
            }
        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        return dialog;
    }

    /**
     * Sends the favourite through ListFunctions.setFavouriteStation. On a reply whose returncode
     * is "success", the adapter marks the matching station. A reply without returncode ends in the
     * caught JSONException.
     */
    private class SetFavouriteStation extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String setfavstatrion = null;
            setfavstatrion = ListFunctions.setFavouriteStation(mHost, mApi, favoriteStationName, favouriteStationUrl);
            return setfavstatrion;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if (json != null) {
                Log.e("SET FAV STAT", json);
                try {

                    JSONObject jsonObject = new JSONObject(json);
                    String mSuccessResult = jsonObject.getString("returncode");
                    if (mSuccessResult.equals("success")) {
                        if(adapter != null) {
                            adapter.SetFavouriteUrl(favouriteStationUrl, favoriteStationName);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the device's favourite, but is skipped when host or API prefix is unknown. A reply
     * with a name sets both static fields and lets the adapter mark that station. A reply without
     * a name clears both fields and passes the text "null" as url and name to the adapter.
     */
    private class GetFavouriteStation extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            String json = null;
            if (mHost != null && mApi != null) {
                json = ListFunctions.getfavouriteStation(mHost, mApi);
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if (json != null) {
                Log.e("FAVOURITE STATION 0", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("name")) {
                        String name = jsonObject.getString("name");
                        favouriteStationUrl = jsonObject.getString("url");
                        String url = favouriteStationUrl;
                        favoriteStationName = name;

                        adapter.CheckFavouriteStation(url, name);

                    } else {
                        favouriteStationUrl = null;
                        favoriteStationName = null;
                        adapter.CheckFavouriteStation("null", "null");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * On a "success" reply, clears the static favourite and favstatpos (-1 means none) and lets
     * the adapter drop its mark.
     */
    private class UnSetFavouriteStation extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String unsetfavstatrion = null;
            unsetfavstatrion = ListFunctions.unSetFavouriteStation(mHost, mApi);
            return unsetfavstatrion;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if (json != null) {
                Log.e("UNSET FAV STAT", json);
                try {

                    JSONObject jsonObject = new JSONObject(json);
                    String mSuccessResult = jsonObject.getString("returncode");
                    if (mSuccessResult.equals("success")) {
                        if(adapter != null) {
                            favoriteStationName = null;
                            favouriteStationUrl = null;
                            DNDAdapter.favstatpos = -1;
                            adapter.CheckFavouriteStation("null", "null");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Builds the manual station dialog and already shows it, because AlertDialog.getButton gives
     * access to the buttons only after the dialog has been shown. The save button starts hidden,
     * and the name watcher reveals it once the name is valid.
     */
    public Dialog createManualStationDialog(){

        AlertDialog.Builder manualstation = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        manualstation.setCancelable(false);
        manualstation.setTitle(getActivity().getResources().getString(R.string.manualdialogtitle));
        final View stationview = getActivity().getLayoutInflater().inflate(R.layout.manualstationdialog, null);

        manualstation.setView(stationview);
        EditText manualstationtext = stationview.findViewById(R.id.manualstationurl);
        manualstationtext.setText("http://");

        manualstation.setPositiveButton(getActivity().getResources().getString(R.string.dialogsavebtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(adapter != null){

                    EditText name = stationview.findViewById(R.id.manualstationname);
                    EditText url = stationview.findViewById(R.id.manualstationurl);

                    String toaddstationname = name.getText().toString();
                    // strip trailing spaces from the station name
                    while (toaddstationname.endsWith(" ")){
                        toaddstationname = toaddstationname.substring(0,toaddstationname.length() - 1);
                    }
                    // The stream list, the local lists and the adapter grow by one entry, keeping indexes
                    // aligned. The url is taken exactly as typed. The raw url is the placeholder
                    // that option 5 refuses to refresh.
                    streamReady.add(url.getText().toString());
                    imagelist.add("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png");
                    titlelist.add(toaddstationname);
                    urlList.add(url.getText().toString());
                    rawUrl.add("http://opml.radiotime.com");
                    adapter.addStation(adapter.getCount(), "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png",
                            toaddstationname, url.getText().toString(), "http://opml.radiotime.com");

                    // This dialog is the one passed to onClick, the manual station dialog itself.
                    dialog.dismiss();
                }
            }
        }).setNegativeButton(getActivity().getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = manualstation.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        EditText stationame = stationview.findViewById(R.id.manualstationname);
        // Keeps the name valid while typing. A lone space is deleted and the save button hidden.
        // Non-blank text shows the button, but text longer than 50 bytes in the default charset
        // loses the character before the cursor through a DEL key event. Each DEL changes the text
        // and runs this watcher again. For example, typing a 51st ASCII character removes it
        // again. Empty text hides the button.
        stationame.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s)

            {
                if(s != null && s.length() > 0){
                    String stationnamestring = s.toString();
                    if(stationnamestring.equals(" ") && stationame.getText().toString().length() == 1){
                        stationame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }
                    if(stationnamestring.equals("") || stationnamestring.equals(" ")){
                        stationame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }else {


                        if (stationnamestring.getBytes().length > 50) {
                            stationame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

                        }
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    }
                }else{
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });

        return dialog;
    }
    /**
     * Returns the square of the screen width in inches: the pixel width from getSize divided by
     * the horizontal dpi, then squared. The int width divided by the float xdpi yields a float, so
     * nothing is rounded before squaring. For example, 1080 px at 420 dpi is about 2.57 in,
     * squared about 6.6, which gives 2 portrait columns in onCreateView.
     */
    public Double getDisplayWidth(){
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm1 = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm1.getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(width/dm.xdpi,2);
        Log.d("WIDTH IS ",""+x);
        return x;
    }
    /**
     * Same calculation as getDisplayWidth for the height: the pixel height divided by the vertical
     * dpi, then squared.
     */
    public Double getHeight(){
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm1 = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm1.getDefaultDisplay().getMetrics(dm);
        double y=Math.pow(height/dm.ydpi,2);
        Log.d("HEight is ",""+y);
        return y;
    }
    /**
     * Yes opens the manual station dialog. No stores page 0 and the list name and opens
     * RadioRecyclerView on page 0.
     */
    public Dialog askforManualStation() {
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        mbuilder.setCancelable(false);
        mbuilder.setMessage(getActivity().getResources().getString(R.string.askformanualstationmessage));
        mbuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Dialog paintdia = createManualStationDialog();
                paintdia.show();
            }
        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        savePagenotify(0);
                        saveListName(listname);
                        Intent i = new Intent(getActivity(), RadioRecyclerView.class);
                        i.putExtra("pagerposition", 0);
                        i.putExtra("listname", listname);
                        startActivity(i);
                    }
                });
        Dialog histdia = mbuilder.create();
        return histdia;
    }
    /**
     * Same as movethePos, but the adapter is reordered here rather than by the caller. The list is then saved to the device without starting playback.
     */
    public void movethePosfromdrag(int listpostomove, int extra) {
        Log.d("MovePos", "Called");
        String rec = titlelist.get(listpostomove);
        String url = urlList.get(listpostomove);
        String img = imagelist.get(listpostomove);
        String streamurl = streamReady.get(listpostomove);
        String raw = rawUrl.get(listpostomove);
        imagelist.remove(listpostomove);
        titlelist.remove(listpostomove);
        urlList.remove(listpostomove);
        streamReady.remove(listpostomove);
        rawUrl.remove(listpostomove);
        // With 5 stations, moving index 0 to 2 leaves size 4 after removal, so the station is
        // inserted at index 2, between the stations that were at indexes 2 and 3.
        if (extra >= titlelist.size()) {
            imagelist.add(img);
            titlelist.add(rec);
            urlList.add(url);
            streamReady.add(streamurl);
            rawUrl.add(raw);
        } else {
            imagelist.add(extra, img);
            titlelist.add(extra, rec);
            urlList.add(extra, url);
            streamReady.add(extra, streamurl);
            rawUrl.add(extra, raw);
        }
        adapter.movethePos(listpostomove,extra);
        SaveList save = new SaveList();
        save.execute("move");
    }


    /**
     * Replaces the stream url at position in urlList, streamReady and the adapter. rawUrl is left
     * as it was, so the same station can be refreshed again. The new url reaches the device only
     * with the next SaveList upload.
     */
    public void refreshUrl(String url,int position){
        Log.d("NEW URL IS",url+" at pos "+position);
        urlList.set(position,url);
        streamReady.set(position,url);
        adapter.refreshurl(position,url);
    }
    /**
     * Asks before re-resolving a station's stream. position travels to UrlHandler as a decimal
     * string together with rawurl, because the task takes a single parameter type.
     */
    public Dialog createRefreshurlDialog(int position,String title,String rawurl) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        String stationname = title;
        builder.setMessage(getActivity().getResources().getString(R.string.refersh1) + " "+stationname+" "
                +getActivity().getResources().getString(R.string.refresh2));
        builder.setPositiveButton(getActivity().getResources().getString(R.string.refresh_btn_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UrlHandler rescurl = new UrlHandler();
                rescurl.execute(Integer.toString(position),rawurl);
            }
        })
                .setNegativeButton(getActivity().getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        return dialog;
    }

    /**
     * Resolves a raw url through readUrls while a progress dialog that cannot be cancelled covers
     * the screen. strings[0] is the list position and strings[1] the raw url. A result replaces
     * the station's url, and null only shows an error toast.
     */
    class UrlHandler extends AsyncTask<String, String, String> {

        /**
         * Created together with the task from getActivity(), so the task must be constructed while
         * the fragment is attached.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        int postoreplace = -1;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("URL HANDLER CALLED", "FROM TAB1");
            progressDialog.setMessage(getActivity().getResources().getString(R.string.wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            // The position is parsed back from the string that createRefreshurlDialog passed in,
            // and is kept for onPostExecute.
            postoreplace = Integer.parseInt(strings[0]);
            String url = readUrls(strings[1]);
            return url;
        }

        @Override
        protected void onPostExecute(String param) {
            super.onPostExecute(param);
            progressDialog.dismiss();

            if (param != null) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.urlrefreshsuccess),
                        Toast.LENGTH_LONG).show();
                refreshUrl(param, postoreplace);
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
            }
        }
    }


}
