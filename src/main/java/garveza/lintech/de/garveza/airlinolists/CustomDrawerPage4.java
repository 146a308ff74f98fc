/*
 * Shows one stored radio station list as a grid of tiles and keeps it in step with a networked
 * device that holds the same list under list id 3. Stations are loaded by POSTing small JSON
 * actions to the device's radio.action endpoint from AsyncTasks, whose onPostExecute fills
 * GridAdapter4 and the static streamReady URL list; these two must stay index-aligned. Edits from
 * the long-press option dialogs, the floating menu and the manual-entry dialog change both lists
 * locally, set statusSaveList, and then run GetListName. GetListName fetches the device's list
 * title and pushes the whole list back with SaveList, or deletes it with RemoveList when it is
 * empty. onResume rebuilds the tiles from local data and may push them, fragmentBecomeVisible
 * reloads them from the device, and tapping a tile starts playback on the device and opens the
 * full-screen player.
 */
package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.ListFunctions;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.player.FullscreenPlayer;
import garveza.lintech.de.garveza.radiolibrary.AddStation_Dialog;
import garveza.lintech.de.garveza.radiolibrary.RadioRecyclerView;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
 * fragmentBecomeVisible is the FragmentInterface hook. The host activity must also implement the
 * four listener interfaces that onAttach casts it to, or attaching fails.
 */
public class CustomDrawerPage4 extends Fragment implements FragmentInterface {

    static int currentpos;
    /**
     * This page's index in the pager, in namelist and in preference names such as
     * PREF_RADIO_DATA4. The device addresses the same list as listid 3, so the two numbers differ
     * by one throughout the class.
     */
    static int pagerPosition = 4;
    Handler handler;
    Runnable runnable;
    /**
     * Title of the list as last learned from the device or from a rename. When it is still null on
     * a main-button press it becomes "4", and GetList sets it to "3" when the device reply has no
     * description.
     */
    static String listname = null;
    ProgressBar progressBar;
    int size = 0;
    GridView grid4;
    RelativeLayout list4;
    /**
     * Holds each tile's name, image, URL and id. Its row order must match streamReady, because
     * many methods read a name from the adapter and a URL from streamReady at the same index.
     */
    GridAdapter4 adapter;
    /**
     * Main floating button that opens and closes a menu of three buttons with their labels. The
     * manual button's visibility is the test used everywhere for whether that menu is open.
     */
    FloatingActionButton floatingActionButton;
    FloatingActionButton floatingActionButtonrename;
    FloatingActionButton floatingActionButtonaddstat;
    FloatingActionButton floatingActionButtonmanual;
    TextView addstationlabel;
    TextView renamelistlabel;
    TextView addstatmanuallabel;
    /**
     * Running station count. It is set to streamReady's size after a device load, raised on manual
     * add, lowered on delete and zeroed when the list is cleared.
     */
    static int testcount = 0;
    /**
     * Last name confirmed in the rename dialog. Being static and never reset in this class, it
     * stays non-null after the first rename; SaveList checks it before warning that an empty list
     * cannot be renamed.
     */
    static String newName = null;
    /**
     * Titles of all pages, indexed by pager position. onResume reads them from
     * DynamicTitleList.txt and saveDynamicTitleList writes them back.
     */
    static ArrayList<String> namelist;
    /**
     * Stream URLs of the shown stations, in the same order as the adapter rows, so one index means
     * the same station in both. createJsonList, playback, delete, move and refresh all rely on
     * this alignment. Being static, it outlives a single view of the page.
     */
    static ArrayList<String> streamReady = new ArrayList<String>();
    ArrayList<String> list;
    Handler handlerPersist;
    Runnable runnablePersist;
    /**
     * Set to "ok" when an edit has already started its own push to the device, so the next
     * onResume skips its save. SaveList's onPostExecute resets it to null.
     */
    static String statusSaveList = null;
    /**
     * Set to "ok" by the main floating button and cleared by rename. While it is set,
     * fragmentBecomeVisible skips one reload from the device and then clears it.
     */
    static String btnpressed = null;
    ListFunctions listFunctions;
    /**
     * Name and URL used by the favourite-station actions. They hold either the long-pressed tile
     * or the device's current favourite after GetFavouriteStation.
     */
    static String favoriteStationName = null;
    static String favouriteStationUrl = null;
    /**
     * 3 when the device reports list id 3 as its favourite list, otherwise -1. This drives the
     * label and action of option 3 in the HBM10 dialog.
     */
    static int favoutiteListpos = -1;
    /**
     * Zero-based index of the last tapped tile. playList sends this value plus one.
     */
    static int playlistpos = 0;
    int mPosition;
    String stationImage=null;
    /**
     * Now-playing text set by QuerySong. It is passed unchanged to the play listener and saved to
     * preferences when a tile is tapped, so it may be null.
     */
    String queryNowPlaying = null;
    /**
     * Fixed value handed to onradioPlayed as its last argument on every tile tap.
     */
    int eTAG = 2;
    int counter = 0;
    ColorTheTablistener colorTheTablistener;
    static boolean floatshouldGo = true;
    /**
     * Optional pending task for the add button. When it is set, the main button click cancels it
     * before toggling the menu.
     */
    Handler addbtnhandler = null;
    Runnable addbtnrunnable = null;


    /**
     * Inflates the page, reads host IP, API segment and model from preferences, sizes the grid to
     * the screen, and wires the grid and the four floating buttons. The listeners reach views
     * through fields assigned later in this method; this works because clicks only arrive after
     * the method has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_drawer_page4, container,
                false);
        SharedPreferences getIP = getActivity().getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
        Log.d("ONCREATEVIEW 3", "CALLED");
        // mHost, mApi and mModel are read again in onResume, so a value changed elsewhere is
        // picked up when the page returns.
        mHost = getIP.getString("IP", null);
        mApi = getActivity().getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE).getString("API", null);
        mModel = getActivity().getSharedPreferences("PREF_DYNAMIC_MODEL", Context.MODE_PRIVATE).getString("MODEL", null);
        listFunctions = new ListFunctions(getActivity());
        progressBar = (ProgressBar) rootView.findViewById(R.id.list3progress);
        progressBar.setVisibility(ProgressBar.GONE);


        grid4 = (GridView) rootView.findViewById(R.id.grid4);
        // getDisplayWidth returns the squared screen width in inches, so the thresholds apply to
        // that square. In portrait, below 11 gives 2 columns, between 11 and 20 gives 3, and above
        // 20 gives 4; exactly 11 or 20 matches no test and keeps the layout's own count. Landscape
        // uses 5 below 40 and 6 otherwise. Example: 1080 px at 420 dpi is about 2.57 in, which
        // squares to 6.6, so 2 columns.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //read device size here
            if ((getDisplayWidth() > 11) && getDisplayWidth() < 20) {
                grid4.setNumColumns(3);
            }
            if (getDisplayWidth() < 11) {
                grid4.setNumColumns(2);
            }
            if (getDisplayWidth() > 20) {
                grid4.setNumColumns(4);
            }
        } else {
            if (getDisplayWidth() < 40) {
                grid4.setNumColumns(5);
            } else {
                grid4.setNumColumns(6);
            }
        }
        adapter = new GridAdapter4(getActivity());
        grid4.setAdapter(adapter);

        // Returning true consumes the long press, so no item click follows it.
        grid4.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // mModel picks the option dialog. The two listed models get the seven-entry
                // createDIALOG_hbm10 menu with favourite-list actions; any other model gets the
                // six-entry createDIALOG_garveza menu.
                if (mModel.equals("HBM10") || mModel.equals("HBM11")) {
                    createDIALOG_hbm10(position).show();

                } else {
                    createDIALOG_garveza(position).show();
                }
                // The pressed tile's name and URL are stored in the static favourite fields. The
                // favourite dialogs read them when Yes is pressed, which is after this handler
                // returns.
                favoriteStationName = adapter.stationName(position);
                favouriteStationUrl = streamReady.get(position);
                return true;
            }
        });


        grid4.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With Wi-Fi off, the no-Wi-Fi screen is started, but the handler still goes on to
                // handle the tap.
                WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()) {
                    Intent enablewifi = new Intent(getActivity(), NoWifiActivity.class);
                    startActivity(enablewifi);
                }

                // A visible manual button means the floating menu is open. A grid tap then only
                // closes the menu: the main button gets the reverse rotation and its icon is
                // swapped back after 500 ms. Nothing is played.
                if (floatingActionButtonmanual != null && floatingActionButtonmanual.getVisibility() == View.VISIBLE) {
                    grid4.setAlpha(1f);
                    Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                    floatingActionButton.setAnimation(animation);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floatingActionButton.setImageResource(R.drawable.hoverbutton);

                        }
                    }, 500);
                    floatingActionButtonmanual.setVisibility(View.GONE);
                    floatingActionButtonrename.setVisibility(View.GONE);
                    floatingActionButtonaddstat.setVisibility(View.GONE);
                    addstationlabel.setVisibility(View.GONE);
                    addstatmanuallabel.setVisibility(View.GONE);
                    renamelistlabel.setVisibility(View.GONE);
                } else {
                    // Playback order: PlayList asks the device to play the tapped position, the
                    // host activity is told about the station, PREF_RADIO_PLAYER is updated, and
                    // the image list is stored. Only then does the full-screen player open.
                    if (streamReady.get(position) != null) {
                        playlistpos = position;
                        mPosition = position;
                        stationImage = adapter.getStationImage(mPosition);
                        String radioName = adapter.stationName(mPosition);
                        if (position != -1 && position < streamReady.size() && streamReady.get(position) != null) {
                            new PlayList().execute();
                            // queryNowPlaying carries whatever QuerySong last stored, which may be
                            // null or empty.
                            onPlayListener.onradioPlayed(radioName, queryNowPlaying, stationImage, streamReady.get(mPosition), eTAG);
                            saveradioValues(radioName, queryNowPlaying, stationImage, streamReady.get(mPosition));
                            adapter.saveImageList();
                            Intent in = new Intent(getContext(), FullscreenPlayer.class);
                            // The extras carry this page's index 4, the tapped tile index and this
                            // page's image file name.
                            in.putExtra("listpos", 4);
                            in.putExtra("stationpos", position);
                            in.putExtra("imagefilename", "image4.txt");
                            startActivity(in);
                        }

                    }
                }
            }
        });

        // Tapping the empty area around the grid closes an open floating menu in the same way as a
        // grid tap, without playing anything.
        list4 = (RelativeLayout) rootView.findViewById(R.id.list4);
        list4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (floatingActionButtonmanual != null && floatingActionButtonmanual.getVisibility() == View.VISIBLE) {

                    grid4.setAlpha(1f);
                    Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                    floatingActionButton.setAnimation(animation);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floatingActionButton.setImageResource(R.drawable.hoverbutton);

                        }
                    }, 500);
                    floatingActionButtonmanual.setVisibility(View.GONE);
                    floatingActionButtonrename.setVisibility(View.GONE);
                    floatingActionButtonaddstat.setVisibility(View.GONE);
                    addstationlabel.setVisibility(View.GONE);
                    addstatmanuallabel.setVisibility(View.GONE);
                    renamelistlabel.setVisibility(View.GONE);
                }
            }
        });

        addstationlabel = (TextView) rootView.findViewById(R.id.addstationlabel4);
        addstatmanuallabel = (TextView) rootView.findViewById(R.id.addstatmanuallabel4);
        renamelistlabel = (TextView) rootView.findViewById(R.id.renamelistlabel4);
        // Menu labels and buttons start hidden; the main floating button shows and hides them.
        addstationlabel.setVisibility(View.GONE);
        addstatmanuallabel.setVisibility(View.GONE);
        renamelistlabel.setVisibility(View.GONE);

        floatingActionButtonaddstat = (FloatingActionButton) rootView.findViewById(R.id.floatbuttonemptyadd4);
        floatingActionButtonmanual = (FloatingActionButton) rootView.findViewById(R.id.floatbuttonmanual4);
        floatingActionButtonrename = (FloatingActionButton) rootView.findViewById(R.id.floatbuttonrename4);
        floatingActionButtonaddstat.setVisibility(View.GONE);
        floatingActionButtonrename.setVisibility(View.GONE);
        floatingActionButtonmanual.setVisibility(View.GONE);

        // Closes the menu without animation and opens the station browser for this page. The page
        // index and list name go into the intent and are also stored in PREF_PAGE_NOTIFY and
        // PREF_LISTNAME_NOTIFY.
        floatingActionButtonaddstat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                grid4.setAlpha(1f);
                floatingActionButton.setImageResource(R.drawable.hoverbutton);
                floatingActionButtonmanual.setVisibility(View.GONE);
                floatingActionButtonrename.setVisibility(View.GONE);
                floatingActionButtonaddstat.setVisibility(View.GONE);
                addstationlabel.setVisibility(View.GONE);
                addstatmanuallabel.setVisibility(View.GONE);
                renamelistlabel.setVisibility(View.GONE);
                Log.e("BUTTON SEND 4", pagerPosition + "");
                Intent in = new Intent(getActivity(), RadioRecyclerView.class);
                in.putExtra("pagerposition", pagerPosition);
                in.putExtra("listname", listname);
                startActivity(in);
                savePagenotify(pagerPosition);
                saveListName(listname);

            }
        });
        // Closes the menu with the reverse animation, then opens the manual station entry dialog.
        floatingActionButtonmanual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                grid4.setAlpha(1f);
                Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                floatingActionButton.setAnimation(animation);
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatingActionButton.setImageResource(R.drawable.hoverbutton);

                    }
                }, 500);
                floatingActionButtonmanual.setVisibility(View.GONE);
                floatingActionButtonrename.setVisibility(View.GONE);
                floatingActionButtonaddstat.setVisibility(View.GONE);
                addstationlabel.setVisibility(View.GONE);
                addstatmanuallabel.setVisibility(View.GONE);
                renamelistlabel.setVisibility(View.GONE);

                createManualStationDialog().show();

            }
        });

        floatingActionButtonrename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Clearing btnpressed here means the next fragmentBecomeVisible call reloads the
                // list from the device.
                btnpressed = null;

                grid4.setAlpha(1f);
                Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                floatingActionButton.setAnimation(animation);
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatingActionButton.setImageResource(R.drawable.hoverbutton);

                    }
                }, 500);
                floatingActionButtonmanual.setVisibility(View.GONE);
                floatingActionButtonrename.setVisibility(View.GONE);
                floatingActionButtonaddstat.setVisibility(View.GONE);
                addstationlabel.setVisibility(View.GONE);
                addstatmanuallabel.setVisibility(View.GONE);
                renamelistlabel.setVisibility(View.GONE);

                // onCreateRenameDialog shows its dialog itself, so its return value is not needed
                // here.
                onCreateRenameDialog();
                floatshouldGo=false;

            }
        });


        // The main button is found last. The listeners above use it only when a click happens,
        // which is after this assignment.
        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.floatbutton4);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks the press so the next fragmentBecomeVisible call skips its reload from the
                // device.
                btnpressed = "ok";
                WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()) {
                    Intent enablewifi = new Intent(getActivity(), NoWifiActivity.class);
                    startActivity(enablewifi);
                } else {
                    // Without a title from the device, the list name falls back to the page index
                    // as text, "4".
                    if (listname == null) {
                        listname = String.valueOf(pagerPosition);
                    }
                    // Any pending add-button task is cancelled before the menu changes state.
                    if (addbtnhandler != null) {
                        addbtnhandler.removeCallbacks(addbtnrunnable);
                    }

                    // This is a toggle. An open menu is closed. A closed menu is opened: the grid
                    // is dimmed to 0.2 alpha, the main button rotates, the three buttons and their
                    // labels appear, and the main icon becomes the menu image after 500 ms.
                    if (floatingActionButtonmanual.getVisibility() == View.VISIBLE) {

                        grid4.setAlpha(1f);
                        Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                        floatingActionButton.setAnimation(animation);
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatingActionButton.setImageResource(R.drawable.hoverbutton);

                            }
                        }, 500);
                        floatingActionButtonmanual.setVisibility(View.GONE);
                        floatingActionButtonrename.setVisibility(View.GONE);
                        floatingActionButtonaddstat.setVisibility(View.GONE);
                        addstationlabel.setVisibility(View.GONE);
                        addstatmanuallabel.setVisibility(View.GONE);
                        renamelistlabel.setVisibility(View.GONE);



                    } else {
                        grid4.setAlpha(0.2f);
                        if(addbtnhandler!=null) {
                            addbtnhandler.removeCallbacks(addbtnrunnable);
                        }


                        Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimation);
                        floatingActionButton.setAnimation(animation);
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatingActionButton.setImageResource(R.drawable.menu);

                            }
                        }, 500);

                        floatingActionButtonmanual.setVisibility(View.VISIBLE);
                        floatingActionButtonaddstat.setVisibility(View.VISIBLE);
                        floatingActionButtonrename.setVisibility(View.VISIBLE);
                        addstationlabel.setVisibility(View.VISIBLE);
                        addstatmanuallabel.setVisibility(View.VISIBLE);
                        renamelistlabel.setVisibility(View.VISIBLE);


                        // One animation object is set on all three menu buttons, so they rotate
                        // together.
                        Animation animationfloat = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationmenu);
                        floatingActionButtonmanual.setAnimation(animationfloat);
                        floatingActionButtonaddstat.setAnimation(animationfloat);
                        floatingActionButtonrename.setAnimation(animationfloat);

                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Stores the page index under posnotify in PREF_PAGE_NOTIFY; apply writes it asynchronously.
     */
    public void savePagenotify(int index) {
        SharedPreferences getlistInfo = getActivity().getSharedPreferences("PREF_PAGE_NOTIFY", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = getlistInfo.edit();
        edit.putInt("posnotify", index);
        edit.apply();
    }

    /**
     * Stores the list name under listname in PREF_LISTNAME_NOTIFY, next to the page index written
     * by savePagenotify.
     */
    public void saveListName(String listname) {
        SharedPreferences getlistname = getActivity().getSharedPreferences("PREF_LISTNAME_NOTIFY", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = getlistname.edit();
        ed.putString("listname", listname);
        ed.apply();
    }

    /**
     * Saves this page's index under currentpos, not a tile position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentpos", pagerPosition);
        Log.d("ONSAVED INSTACE 3 VAL", pagerPosition + "");
        super.onSaveInstanceState(outState);
    }

    /**
     * Releases the local MediaPlayer and cancels any pending runnable on handler, so neither keeps
     * running while the page is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("ON PAUSE 3", "called");
        if (player != null) {
            player.release();
            player = null;

        }

        if (handler != null) {
            handler.removeCallbacks(runnable
            );


        }

    }

    /**
     * Clears the whole PREF_RADIO_DATA4 file. After that, the RADIO_IMAGE4 marker that onResume
     * checks is gone until it is written again.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("list 3 on stop", "called");
        SharedPreferences sp = getActivity().getSharedPreferences("PREF_RADIO_DATA" + pagerPosition, Context.MODE_PRIVATE);
        sp.edit().clear().apply();

    }

    /**
     * Resets the favourite state, reloads titles, checks Wi-Fi and the network, rebuilds the tiles
     * from local data, and decides whether to push the list to the device. It then asks the device
     * for the current favourite station and list.
     */
    @Override
    public void onResume() {
        super.onResume();
        grid4.setAlpha(1f);
        favouriteStationUrl = null;
        favoriteStationName = null;
        // Favourite markers are cleared here so a stale highlight is not shown.
        // GetFavouriteStation and GetFavouriteList at the end of this method restore them from the
        // device.
        GridAdapter4.favstatpos = -1;
        favoutiteListpos = -1;
        namelist = new ArrayList<>(getTitleList());
        WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi off, or Wi-Fi on with no active network, both open the no-Wi-Fi screen; the rest
        // of onResume still runs.
        if (!wifi.isWifiEnabled()) {
            Intent enablewifi = new Intent(getActivity(), NoWifiActivity.class);
            startActivity(enablewifi);
        } else if (wifi.isWifiEnabled()) {
            if (!isConnected((getActivity()))) {
                Intent enablewifi = new Intent(getActivity(), NoWifiActivity.class);
                startActivity(enablewifi);

            }
        }
        FloatingActionButton f = floatingActionButton;
        Log.e("ONRESUME 3", "CALLED");
        SharedPreferences sp = getActivity().getSharedPreferences("PREF_RADIO_DATA" + pagerPosition, Context.MODE_PRIVATE);
        // The presence of RADIO_IMAGE4 in PREF_RADIO_DATA4 is what lets the push further down run.
        String imageName = sp.getString("RADIO_IMAGE" + pagerPosition, null);
        // Stations picked in AddStation_Dialog for page 4 are loaded from its multi-selection name
        // and URL lists. Otherwise the adapter reads the stored list for this page index.
        if (AddStation_Dialog.multidatalist.size() > 0 && AddStation_Dialog.postosave == 4) {
            adapter.createListMulti(AddStation_Dialog.multidatalist, AddStation_Dialog.multiurllist);
        } else {
            adapter.createLists(pagerPosition);
        }
        SharedPreferences getIP = getActivity().getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
        mHost = getIP.getString("IP", null);
        mApi = getActivity().getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE).getString("API", null);
        mModel = getActivity().getSharedPreferences("PREF_DYNAMIC_MODEL", Context.MODE_PRIVATE).getString("MODEL", null);
        Log.d("SIZE IN RESUME", adapter.getUrlListSize() + "");
        // streamReady is rebuilt from the adapter row by row, duplicates included, so the two
        // lists match index for index.
        streamReady.clear();
        for (int i = 0; i < adapter.getUrlListSize(); i++) {
            streamReady.add(adapter.getStreamUrl(i));
        }

        // No push happens when the list is empty or the page has no entry in namelist. Otherwise,
        // a set statusSaveList means an edit has already pushed, so it is only cleared. If it is
        // not set, the push runs only when RADIO_IMAGE4 is present, and that preference file is
        // cleared first so the push runs once.
        if ((adapter.isEmpty()) || (streamReady.size() == 0) || pagerPosition >= namelist.size()) {
            Log.e("SAVE3 getUrlListSize", adapter.getUrlListSize() + "");
            Log.e("SAVE3 IS adapter empty", !adapter.isEmpty() + "");
            Log.e("SAVE3 Stream size", streamReady.size() + "");
            Log.e("SAVE3 pagerPosition", pagerPosition + "");
            Log.e("SAVE3 namelist.size()", namelist.size() + "");

            Log.e("SAVE3 In 3 RESUME", "NOT saveddddddddddddddddddddddddddddddd");
        } else {
            if (!(statusSaveList == null)) {
                Log.e("SAVE3 In 3 RESUME", " NOTTTTTTT  CALLED");
                statusSaveList = null;
            } else {
                if (imageName == null) {
                    Log.e("SAVE3 In 3 RESUME", "NOT CALLED test");
                } else {
                    sp.edit().clear().apply();
                    Log.e("SAVE3 In 3 RESUME", "CALLED");
                    new GetListName().execute();
                }

            }
        }
        if(streamReady.size()>8){
            floatingActionButton.setVisibility(View.VISIBLE);
        }else{
            floatingActionButton.setVisibility(View.VISIBLE);
        }
        if(floatingActionButton!=null){
            floatingActionButton.setImageResource(R.drawable.hoverbutton);
        }
        new GetFavouriteStation().execute();
        new GetFavouriteList().execute();
    }

    /**
     * Receives the shown page index. It closes the menu without animation, refreshes the
     * favourite-list state, and reloads the whole list from the device through ClearAdapter. If
     * btnpressed shows the main button was just pressed, the flag is consumed and the reload is
     * skipped.
     */
    @Override
    public void fragmentBecomeVisible(int pos) {
        Log.d("FragmentInterface3", pos + "");
        // This can run before onCreateView has assigned the views, so each one is checked for
        // null.
        if(grid4!=null){
            grid4.setAlpha(1f);
        }

        if(floatingActionButton!=null){
            floatingActionButton.setImageResource(R.drawable.hoverbutton);
        }
        if (floatingActionButtonmanual != null && floatingActionButtonmanual.getVisibility() == View.VISIBLE) {
        floatingActionButtonmanual.setVisibility(View.GONE);
            floatingActionButtonrename.setVisibility(View.GONE);
            floatingActionButtonaddstat.setVisibility(View.GONE);
            addstationlabel.setVisibility(View.GONE);
            addstatmanuallabel.setVisibility(View.GONE);
            renamelistlabel.setVisibility(View.GONE);
        }
        new GetFavouriteList().execute();
        if(btnpressed==null){
            Log.e("CLEAR ADAPTER 3", "CALLEDddddddddddddddddddddddddddddddddddd");
            new ClearAdapter().execute();
      }else{
            btnpressed=null;
        }
    }

    /**
     * Resolves a URL to a playable stream URL by reading its body line by line. Lines without http
     * are skipped, a line with http in the middle is cut to start there, and the first
     * non-playlist URL is returned at once. A .m3u or .pls entry is followed recursively, but
     * reading continues, so a later plain URL replaces that result. On the 40th line the input URL
     * itself is returned; on an I/O error the result found so far, possibly null, is returned.
     */
    public String readUrls(String url) {
        if (url != null) {
            Log.d("RADIO RECYCLER URL", url);
        }
        String returnvalue = null;


        BufferedReader in = null;
        try {
            URL address = new URL(url);
            in = new BufferedReader(new InputStreamReader(address.openStream()));
            int count = 0;
            String read;
            while ((read = in.readLine()) != null) {
                count++;
                if (count == 40) {
                    returnvalue = url;
                    break;
                }
                if (!read.startsWith("http")) {
                    if (!read.contains("http")) {
                        continue;
                    }
                    int index = read.indexOf("http");
                    read = read.substring(index, read.length());
                }
                // The contains tests also catch playlist names followed by a query, such as
                // list.pls?x=1.
                if (read.endsWith(".m3u") || read.endsWith(".pls") || read.contains(".pls") || read.contains(".m3u")) {
                    // playlist files point to further stream urls
                    returnvalue = readUrls(read);
                } else {
                    returnvalue = read;
                    break;
                }
            }
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (returnvalue != null) {

            Log.d("RADIO RECYCLER OUT", returnvalue);
        }
        return returnvalue;
    }

    /**
     * Reads the saved pager position from PREF_PAGER_POS, or 0 when none is stored.
     */
    public int getPagerPos() {
        SharedPreferences getPagerPos = getActivity().getSharedPreferences("PREF_PAGER_POS", Context.MODE_PRIVATE);
        return getPagerPos.getInt("PAGER_POS", 0);
    }

    /**
     * Moves one URL in streamReady to a zero-based slot and pushes the list. The adapter must be
     * moved the same way first, as createMoveDialog does, so names and URLs stay aligned. Example:
     * [a,b,c,d] moving 0 to 2 removes a to give [b,c,d], then inserts at 2 to give [b,c,a,d]. A
     * target at or beyond the shortened size appends instead.
     */
    public void movethePos(int currentpos, int position) {
        String movestation = streamReady.get(currentpos);
        streamReady.remove(currentpos);
        if (position >= streamReady.size()) {
            streamReady.add(movestation);
        } else {
            streamReady.add(position, movestation);
        }
        new SaveList().execute(listname);

    }

    /**
     * Builds a non-cancelable dialog showing the station name, its current position and the
     * allowed maximum; the user enters a one-based position. Example: with maximum 10, entering 3
     * moves the tile to index 2 in both the adapter and streamReady. An empty entry becomes 0 and,
     * like 11, is rejected with a toast.
     */
    public Dialog createMoveDialog(final int maximum, int currentpos, final int gridposition) {
        AlertDialog.Builder moveDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog2);
        moveDialogBuilder.setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View moveView = inflater.inflate(R.layout.movedialoglayout, null);
        moveDialogBuilder.setView(moveView);

        TextView currentpostext = (TextView) moveView.findViewById(R.id.currentposedit);
        currentpostext.setText(Integer.toString(currentpos));

        TextView maxpos = (TextView) moveView.findViewById(R.id.maxpos);
        TextView stationname = (TextView) moveView.findViewById(R.id.stationname);
        stationname.setText(adapter.stationName(gridposition));
        maxpos.setText(Integer.toString(maximum));

        final EditText moveEditTExt = (EditText) moveView.findViewById(R.id.newposedit);


        moveDialogBuilder.setPositiveButton("change", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int newpos;
                if (!moveEditTExt.getText().toString().equals("")) {
                    newpos = Integer.parseInt(moveEditTExt.getText().toString());
                } else {
                    newpos = 0;
                }

                if (!moveEditTExt.getText().toString().equals("") && newpos > 0 && newpos <= maximum) {
                    adapter.movethePos(gridposition, newpos - 1);
                    movethePos(gridposition, newpos - 1);
                    Toast.makeText(getActivity(), "position changed", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Invalid position", Toast.LENGTH_LONG).show();
                }
            }

        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return moveDialogBuilder.create();
    }

    /**
     * Option labels of the most recently built menus. The info dialogs read them to choose between
     * the set and undo texts.
     */
    String[] arrayGarveza;
    String[] arrayHbm10;
    AlertDialog garvezaDialog;
    AlertDialog hbm10dialog;

    /**
     * Builds the seven-entry long-press menu for a tile: delete, clear, rename, favourite list,
     * favourite station, manual add and URL refresh. Labels 3 and 4 switch to their remove texts
     * when this list or this tile is already the favourite, and the same tests choose the undo or
     * set dialog on click. Tapping an entry's text runs the action; tapping its image shows an
     * explanation.
     */
    public Dialog createDIALOG_hbm10(final int positionMain) {
        arrayHbm10 = getActivity().getResources().getStringArray(R.array.dialog_options_hbm10);
        if (GridAdapter4.favstatpos != -1 && GridAdapter4.favstatpos == positionMain) {
            arrayHbm10[4] = getActivity().getResources().getString(R.string.remove_as_fav_station);
        }
        if (favoutiteListpos == 3) {
            arrayHbm10[3] = getActivity().getResources().getString(R.string.remove_as_fav_list);
        }
        AlertDialog.Builder builderHbm10Dialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View optionsView = inflater.inflate(R.layout.optiondialogmain_layout, null);
        RecyclerView recyclerViewOption = (RecyclerView) optionsView.findViewById(R.id.optionrecycler);
        OptionsAdapter optionsAdapter = new OptionsAdapter(getActivity(), arrayHbm10);

        optionsAdapter.setTextClickListener(new OptionsAdapter.OnTextClickListener() {
            @Override
            public void textClickListener(int position, View view) {
                // The options menu is closed before the chosen dialog opens.
                if (hbm10dialog != null) {
                    hbm10dialog.dismiss();
                }
                if (position == 0) {
                    createDeleteStationDialog(positionMain).show();
                }
                if (position == 1) {
                    createClearDialog().show();
                }
                if (position == 2) {
                    Log.e("RENAME DIALOG", "SHOWN");
                    onCreateRenameDialog();
                }
                if (position == 3) {
                    Log.e("FAVLIST POS 3", favoutiteListpos + "");
                    if (favoutiteListpos == 3) {
                        undofavListDialog().show();
                    } else {
                        favListDialog(positionMain).show();
                    }

                }
                if (position == 4) {
                    if (GridAdapter4.favstatpos != -1 && GridAdapter4.favstatpos == positionMain) {
                        undofavStationDialog().show();
                    } else {
                        favStationDialog().show();
                    }
                }
                if (position == 5) {
                    // createManualStationDialog shows itself, so no show call is needed here.
                    createManualStationDialog();
                }
                // URL refresh needs a station id. The stored id is used when it is not the text
                // "null"; otherwise an id derived from the logo URL by generateId is used. Without
                // either, a toast says the station cannot be refreshed.
                if (position == 6) {
                    if (adapter.getId(positionMain) != null && !adapter.getId(positionMain).equals("null")) {
                        createRefreshurlDialog(positionMain, adapter.stationName(positionMain), adapter.getId(positionMain)).show();
                    } else if (adapter.getId(positionMain) != null && generateId(adapter.getStationImage(positionMain)) != null) {
                        createRefreshurlDialog(positionMain, adapter.stationName(positionMain), generateId(adapter.getStationImage(positionMain))).show();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        optionsAdapter.setImageClickListner(new OptionsAdapter.OnImageClickListener() {
            @Override
            public void imageClickListener(int position, View view) {
                createhbm10InfoDialog(position).show();
            }
        });
        recyclerViewOption.setAdapter(optionsAdapter);
        recyclerViewOption.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        builderHbm10Dialog.setView(optionsView);
        builderHbm10Dialog.setNegativeButton(getActivity().getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        hbm10dialog = builderHbm10Dialog.create();
        return hbm10dialog;
    }

    /**
     * Info texts follow the six-option indices. The label at 3 is read from arrayGarveza, so
     * createDIALOG_garveza must have run first.
     */
    public Dialog createairlinoInfoDialog(int pos) {
        AlertDialog.Builder garvezaBuilderHbm10Dialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        LayoutInflater garvezaInflater = getActivity().getLayoutInflater();
        View infoView = garvezaInflater.inflate(R.layout.infodailog_layout, null);
        garvezaBuilderHbm10Dialog.setView(infoView);
        TextView infoDialog = (TextView) infoView.findViewById(R.id.infodialog_text);
        if (pos == 0) {
            infoDialog.setText(getActivity().getResources().getString(R.string.option_delete_station));
        } else if (pos == 1) {
            infoDialog.setText(getActivity().getResources().getString(R.string.option_empty_list));
        } else if (pos == 2) {
            infoDialog.setText(getActivity().getResources().getString(R.string.option_rename_list));
        } else if (pos == 3) {
            if (arrayGarveza[3].equals(getActivity().getResources().getString(R.string.remove_as_fav_station))) {
                infoDialog.setText(getActivity().getResources().getString(R.string.option_undo_favstat));
            } else {
                infoDialog.setText(getActivity().getResources().getString(R.string.option_fav_station));
            }
        } else if (pos == 4) {
            infoDialog.setText(getActivity().getResources().getString(R.string.option_manual_station));
        } else if (pos == 5) {
            infoDialog.setText(getActivity().getResources().getString(R.string.refershurlinfo));
        }

        garvezaBuilderHbm10Dialog.setCancelable(false);
        garvezaBuilderHbm10Dialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return garvezaBuilderHbm10Dialog.create();
    }

    /**
     * Returns a non-cancelable explanation for one of the seven HBM10 options. Entries 3 and 4
     * show the undo text when arrayHbm10 holds a remove label, so createDIALOG_hbm10 must have
     * filled arrayHbm10 first.
     */
    public Dialog createhbm10InfoDialog(int pos) {
        AlertDialog.Builder hbm10BuilderHbm10Dialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        LayoutInflater hbm10Inflater = getActivity().getLayoutInflater();
        View infoView = hbm10Inflater.inflate(R.layout.infodailog_layout, null);
        hbm10BuilderHbm10Dialog.setView(infoView);
        TextView infoDialog = (TextView) infoView.findViewById(R.id.infodialog_text);
        if (pos == 0) {
            infoDialog.setText(getActivity().getResources().getString(R.string.option_delete_station));
        } else if (pos == 1) {
            infoDialog.setText(getActivity().getResources().getString(R.string.option_empty_list));
        } else if (pos == 2) {
            infoDialog.setText(getActivity().getResources().getString(R.string.option_rename_list));
        } else if (pos == 3) {
            infoDialog.setText(getActivity().getResources().getString(R.string.option_manual_station));
            if (arrayHbm10[3].equals(getActivity().getResources().getString(R.string.remove_as_fav_list))) {
                infoDialog.setText(getActivity().getResources().getString(R.string.option_undo_favlist));
            } else {
                infoDialog.setText(getActivity().getResources().getString(R.string.option_fav_list));
            }
        } else if (pos == 4) {
            if (arrayHbm10[4].equals(getActivity().getResources().getString(R.string.remove_as_fav_station))) {
                infoDialog.setText(getActivity().getResources().getString(R.string.option_undo_favstat));
            } else {
                infoDialog.setText(getActivity().getResources().getString(R.string.option_fav_station));
            }
        } else if (pos == 5) {
            infoDialog.setText(getActivity().getResources().getString(R.string.option_manual_station));
        } else if (pos == 6) {
            infoDialog.setText(getActivity().getResources().getString(R.string.refershurlinfo));
        }
        hbm10BuilderHbm10Dialog.setCancelable(false);
        hbm10BuilderHbm10Dialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return hbm10BuilderHbm10Dialog.create();
    }

    /**
     * Builds the six-entry menu without the favourite-list action: delete, clear, rename,
     * favourite station, manual add and URL refresh. Entry 3 switches to its remove label when
     * this tile is the favourite station, and its info text comes from createairlinoInfoDialog.
     */
    public Dialog createDIALOG_garveza(final int positionMain) {
        arrayGarveza = getActivity().getResources().getStringArray(R.array.dialog_options_garveza);
        if (GridAdapter4.favstatpos != -1 && GridAdapter4.favstatpos == positionMain) {
            arrayGarveza[3] = getActivity().getResources().getString(R.string.remove_as_fav_station);
        }
        AlertDialog.Builder builderGarvezaDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View optionsView = inflater.inflate(R.layout.optiondialogmain_layout, null);
        RecyclerView recyclerViewOption = (RecyclerView) optionsView.findViewById(R.id.optionrecycler);
        OptionsAdapter optionsAdapter = new OptionsAdapter(getActivity(), arrayGarveza);

        optionsAdapter.setTextClickListener(new OptionsAdapter.OnTextClickListener() {
            @Override
            public void textClickListener(int position, View view) {

                if (garvezaDialog != null) {
                    garvezaDialog.dismiss();
                }
                if (garvezaDialog != null) {
                    garvezaDialog.dismiss();
                }
                if (position == 0) {
                    createDeleteStationDialog(positionMain).show();
                }
                if (position == 1) {
                    createClearDialog().show();
                }
                if (position == 2) {
                    Log.e("RENAME DIALOG", "SHOWN");
                    onCreateRenameDialog();
                }

                if (position == 3) {

                    if (GridAdapter4.favstatpos != -1 && GridAdapter4.favstatpos == positionMain) {
                        undofavStationDialog().show();
                    } else {
                        favStationDialog().show();
                    }
                }
                if (position == 4) {
                    createManualStationDialog();
                }

                if (position == 5) {
                    if (adapter.getId(positionMain) != null && !adapter.getId(positionMain).equals("null")) {
                        createRefreshurlDialog(positionMain, adapter.stationName(positionMain), adapter.getId(positionMain)).show();
                    } else if (adapter.getId(positionMain) != null && generateId(adapter.getStationImage(positionMain)) != null) {
                        createRefreshurlDialog(positionMain, adapter.stationName(positionMain), generateId(adapter.getStationImage(positionMain))).show();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        optionsAdapter.setImageClickListner(new OptionsAdapter.OnImageClickListener() {
            @Override
            public void imageClickListener(int position, View view) {
                createairlinoInfoDialog(position).show();
            }
        });
        recyclerViewOption.setAdapter(optionsAdapter);
        recyclerViewOption.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        builderGarvezaDialog.setView(optionsView);
        builderGarvezaDialog.setNegativeButton(getActivity().getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        garvezaDialog = builderGarvezaDialog.create();
        return garvezaDialog;
    }


    /**
     * On Yes, the station is removed from the adapter and from streamReady at the same index.
     * statusSaveList keeps onResume from saving again, and GetListName pushes the shortened list
     * or removes the device list when it has become empty.
     */
    public Dialog createDeleteStationDialog(final int delpos) {
        AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        deleteDialogBuilder.setMessage(getActivity().getString(R.string.Delete_station) + " " + adapter.stationName(delpos) + " ?");
        deleteDialogBuilder.setCancelable(false);
        deleteDialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Toast.makeText(getActivity(), adapter.stationName(delpos) + " " + getActivity().getString(R.string.Deleted), Toast.LENGTH_SHORT).show();
                adapter.removeStation(delpos);
                streamReady.remove(delpos);
                statusSaveList = "ok";
                new GetListName().execute();
                if (floatingActionButton != null && floatingActionButton.getVisibility() == View.GONE) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                }
                testcount--;
            }

        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = deleteDialogBuilder.create();
        return alertDialog;
    }

    /**
     * Shows a rename dialog whose Save button appears only when the field holds a usable name.
     * Saving trims trailing spaces, updates listname, namelist and DynamicTitleList.txt, and
     * pushes the list under the new name. After 1.5 s it tells the host activity the new title for
     * this page.
     */
    public Dialog onCreateRenameDialog() {
        AlertDialog.Builder listNameBuilder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        listNameBuilder.setTitle(R.string.new_name);
        listNameBuilder.setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View v = inflater.inflate(R.layout.listnamedialog, null);
        listNameBuilder.setView(v)
                .setPositiveButton(R.string.dialogsavebtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditText listnameEdit;
                        listnameEdit = (EditText) v.findViewById(R.id.listnametext);
                        if (!listnameEdit.getText().toString().equals("")) {
                            newName = listnameEdit.getText().toString();
                            // strip trailing spaces
                            while (newName.endsWith(" ")) {
                                newName = newName.substring(0, newName.length() - 1);
                            }
                            listname = newName;
                            Log.e("SAVE In RENAME", "CALLED");
                            // A page with no entry in namelist leaves the list unchanged, but the
                            // title file is still rewritten.
                            if (pagerPosition < namelist.size()) {
                                namelist.set(pagerPosition, newName);
                            }
                            saveDynamicTitleList();
                            statusSaveList = "ok";
                            new SaveList().execute(newName);
                            dialog.dismiss();
                            // The listener call is delayed 1500 ms, so it comes after the save
                            // request has been started.
                            final Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onNameChangeListner.nameChangeListener(pagerPosition, newName);
                                    h.removeCallbacks(this);
                                }
                            }, 1500);
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.EmptyName), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alertDialog = listNameBuilder.create();
        alertDialog.show();
        // getButton only returns the button once the dialog is shown, which is why the dialog is
        // shown before Save is hidden.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        final EditText editText = (EditText) v.findViewById(R.id.listnametext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the name usable. An empty field hides Save, a lone space is deleted with a
                // synthetic DEL key, and a name over 50 bytes loses its last character. Each DEL
                // changes the text again, so the watcher reruns until the name fits. Example: 26
                // two-byte characters make 52 bytes; one DEL leaves 25 characters, 50 bytes, and
                // Save shows.
                if (s == null || s.length() <= 0) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

                } else {
                    String name = s.toString();

                    if (name.equals(" ") && editText.getText().toString().length() == 1) {
                        editText.dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_DEL));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }

                    if (name.equals("") || name.equals(" ")) {
                        editText.dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_DEL));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

                    } else {
                        if (name.getBytes().length > 50) {
                            editText.dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_DEL));
                        }
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        return listNameBuilder.create();
    }

    /**
     * Host activity callback for a user rename, given this page's index and the new name.
     */
    public interface OnNameChangeListner4 {
        public void nameChangeListener(int pagerpos, String name);
    }

    OnNameChangeListner4 onNameChangeListner;

    /**
     * Writes namelist to DynamicTitleList.txt as an int count followed by one modified-UTF-8
     * string per title, the format getTitleList reads back. Failures are only logged, so the file
     * may be left partly written.
     */
    public void saveDynamicTitleList() {
        try {
            FileOutputStream fos = getActivity().openFileOutput("DynamicTitleList.txt", Context.MODE_PRIVATE);
            DataOutputStream out = new DataOutputStream(fos);
            out.writeInt(namelist.size());
            Log.d("DYNAMIC TITLE SIZE", namelist.size() + "");
            for (String fav : namelist) {
                out.writeUTF(fav);
            }
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On Yes, both local lists are emptied, list id 3 is removed on the device and the station
     * count is zeroed. Unlike delete, no GetListName call is made, so no title is fetched.
     */
    public Dialog createClearDialog() {
        AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        deleteDialogBuilder.setMessage(getActivity().getString(R.string.ClearMessage));
        deleteDialogBuilder.setCancelable(false);
        deleteDialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                streamReady.clear();
                adapter.clearAdapter();
                // The device list id is 3, passed as text because RemoveList parses its parameter.
                String position = String.valueOf(3);
                new RemoveList().execute(position);

                testcount = 0;
                if (floatingActionButton.getVisibility() == View.GONE) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                }

            }

        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = deleteDialogBuilder.create();
        return alertDialog;
    }


    /**
     * Model string from PREF_DYNAMIC_MODEL that chooses the long-press menu. It is static, so
     * every instance of this class shares it.
     */
    static String mModel = null;
    /**
     * Local MediaPlayer, released in onPause and stopped by pauseStopButton.
     */
    MediaPlayer player;
    /**
     * mHost is placed after "http:/" in every request, so the stored IP value must bring its own
     * leading slash for the URL to have a host part.
     */
    String mHost = null;
    String mApi = null;

    /**
     * Stops the local player only while it is playing, showing a short toast first.
     */
    public void pauseStopButton() {

        if (player != null && player.isPlaying()) {
            Toast.makeText(getActivity(), "stopping...", Toast.LENGTH_SHORT).show();
            player.reset();
            player.stop();

        }

    }

    /**
     * Empties the tiles and then reloads list 3 from the device. The clearing is posted to the UI
     * thread from the background step, and onPostExecute reloads only if that posted runnable has
     * already set listcleared. When the fragment is not attached, nothing is cleared and the
     * progress bar is hidden.
     */
    class ClearAdapter extends AsyncTask<Void, Void, Void> {
         boolean listcleared = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("Clear adapter 4", "called");
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // isAdded guards getActivity, which returns null for a detached fragment.
            if(isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listcleared = true;
                        streamReady.clear();
                        if (adapter != null) {
                            adapter.clearAdapter();
                        }
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (adapter != null&&listcleared) {
                Log.e("DYNAMIC3", "WORKING");
                getSavedList(3);
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * Title last taken by GetListName from the device reply or from namelist, and used as the save
     * name. It keeps its value between calls.
     */
    String dynamicName = null;


    /**
     * Host callback to mark or unmark a tab as the favourite list: SetFavouriteList sends tab 4
     * with "do", and UnSetFavouriteList sends tab 4 with "undo".
     */
    public interface ColorTheTablistener {
        public void setTabcolor(int pos, String SetunSet);
    }

    /**
     * Fetches list 3 to learn its title, then pushes the local list under that title, or deletes
     * list 3 on the device when streamReady is empty. Edits call it after changing both local
     * lists.
     */
    class GetListName extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return getListName();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("description")) {
                        dynamicName = jsonObject.getString("description");
                        listname = dynamicName;
                    } else {
                        // When the device reply has no description, the locally stored title for
                        // index 4 is used if there is one. When the reply is null, the previous
                        // dynamicName is kept.
                        if (pagerPosition < namelist.size()) {
                            dynamicName = namelist.get(pagerPosition);
                        }
                        listname = dynamicName;
                    }
                }
                // The push or removal happens even when the reply was null, so a failed title
                // fetch still saves under the previous dynamicName.
                if (streamReady.size() != 0) {
                    Log.e("SAVE3 Save", "called");
                    new SaveList().execute(dynamicName);
                } else {
                    Log.e("SAVE3 Removed", "called");
                    String position = String.valueOf(3);
                    new RemoveList().execute(position);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts GetList for the given device list id, passed as text.
     */
    public void getSavedList(final int listid) {

        String listSelected = String.valueOf(listid);
        new GetList().execute(listSelected);

    }

    /**
     * Reads the count-prefixed title file written by saveDynamicTitleList. A missing file gives an
     * empty list, and a truncated file keeps the titles read before the error.
     */
    public ArrayList<String> getTitleList() {
        ArrayList<String> titleList = new ArrayList<>();
        try {
            FileInputStream fis = getActivity().openFileInput("DynamicTitleList.txt");
            DataInputStream in = new DataInputStream(fis);
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                titleList.add(in.readUTF());
            }
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return titleList;
    }

    /**
     * POSTs {action:getplaylist, listid:3} with a 3 s connect timeout and returns only the first
     * reply line. Any I/O or JSON failure returns null.
     */
    public String getListName() {
        String returnValue = null;
        HttpURLConnection urlConnection;


        try {
            urlConnection = (HttpURLConnection) (new URL("http:/" + mHost + ":8989" + "/api/" + mApi + "/radio.action").openConnection());
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(3000);

            // writeBytes keeps only the low byte of each char, which is enough for this ASCII-only
            // body.
            DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "getplaylist");


            jsonObject.put("listid", 3);
            dataOutputStream.writeBytes(jsonObject.toString());
            dataOutputStream.close();
            dataOutputStream.flush();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            try {

                // Only the first line is kept, so the device reply has to fit on one line to parse
                // as JSON.
                String stringLine = bufferedReader.readLine();
                if (stringLine != null) {
                    stringBuilder.append(stringLine);
                }
                returnValue = stringBuilder.toString();
            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Fills queryNowPlaying from station.meta.now_playing in the device query reply. It gets the
     * text when the key is present, an empty string when meta lacks it, and null when the reply is
     * null or malformed.
     */
    class QuerySong extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return querySong();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            queryNowPlaying="";
            queryNowPlaying=null;
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String now_playing = null;
                    JSONObject station = jsonObject.getJSONObject("station");
                    JSONObject metaquery = station.getJSONObject("meta");
                    if (metaquery.has("now_playing")) {
                        now_playing = metaquery.getString("now_playing");
                        queryNowPlaying = now_playing;
                    }else{
                        queryNowPlaying="";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Derives a station id from a logo URL for URL refresh. The placeholder icon and unknown hosts
     * give null. For the first known logo prefix, the id is the text before the first dot; for the
     * second, the text before the first slash; in both cases every q is then removed. Example:
     * prefix plus s12345q.png gives s12345q, then s12345.
     */
    public String generateId(String imageurl) {
        String generatedId = null;
        String secondhalflabel = null;
        if (imageurl != null) {
            Log.w("IMAGEFOUND", imageurl);
            if(!imageurl.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")){
            if (imageurl.contains("http://cdn-radiotime-logos.tunein.com/")) {
                secondhalflabel = imageurl.replace("http://cdn-radiotime-logos.tunein.com/", "");
                if (secondhalflabel != null) {
                    int position = secondhalflabel.indexOf(".");

                    generatedId = secondhalflabel.substring(0, position);
                    generatedId = generatedId.replace("q", "");
                    Log.w("PRESET ID", generatedId);
                }
            } else if (imageurl.contains("http://cdn-profiles.tunein.com/")) {
                secondhalflabel = imageurl.replace("http://cdn-profiles.tunein.com/", "");
                if (secondhalflabel != null) {
                    int position = secondhalflabel.indexOf("/");
                    generatedId = secondhalflabel.substring(0, position);
                    generatedId = generatedId.replace("q", "");
                    Log.w("PRESET ID", generatedId);
                }
            }
            }
        }
        return generatedId;
    }

    /**
     * Asks whether to refresh one tile's stream URL. On confirm, UrlHandler resolves a fresh URL
     * from the station id and replaces the entry at postoreplace.
     */
    public Dialog createRefreshurlDialog(final int postoreplace, String title, final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.refersh1) + " " +
                title + " " + getActivity().getResources().getString(R.string.refresh2));


        builder.setPositiveButton(getActivity().getResources().getString(R.string.refresh_btn_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new UrlHandler().execute(Integer.toString(postoreplace), id);
            }
        });
        builder.setNegativeButton(getActivity().getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Shows a blocking progress dialog, resolves the tune URL for the id with readUrls in the
     * background, and on a non-null result writes it into both lists through refreshUrl. params
     * holds the tile index as text and then the id.
     */
    class UrlHandler extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        int postoreplace = -1;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getActivity().
                    getResources().getString(R.string.wait));

            progressDialog.setCancelable(false);

            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // The tile index is parsed back here and kept for onPostExecute.
            postoreplace = Integer.parseInt(params[0]);
            return readUrls("http://opml.radiotime.com/Tune.ashx?id=" + params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if (result != null) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.urlrefreshsuccess), Toast.LENGTH_LONG).show();
                refreshUrl(result, postoreplace);
            } else {

                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * Replaces one URL in streamReady and in the adapter at the same index, then pushes the list
     * through GetListName. statusSaveList keeps onResume from pushing it again.
     */
    public void refreshUrl(String newurl, int position) {
        Log.d("NEW URL IS", newurl + " at pos " + position);
        streamReady.set(position, newurl);
        adapter.refreshurl(position, newurl);
        statusSaveList = "ok";
        new GetListName().execute();


    }

    /**
     * Turns a getplaylist reply into the page. It sets listname from the description, or to "3"
     * when there is none, keeps namelist[4] and the title file in step, and tells the host of a
     * changed title. It then refills the adapter and streamReady from stationlist. A null reply
     * changes nothing; after a successful parse the progress bar is hidden and the favourite
     * station is fetched again.
     */
    class GetList extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            final int listselected = Integer.parseInt(params[0]);
            return getList(listselected);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean bln = jsonObject.has("description");
                    String description = null;
                    // An empty object {} is treated like a reply without a description.
                    if (bln && !result.equals("{}")) {
                        description = jsonObject.getString("description");
                        listname = description;
                    } else {
                        if (floatingActionButton.getVisibility() == View.GONE) {
                            floatingActionButton.setVisibility(View.VISIBLE);
                        }
                        description = "3";
                        listname = "3";
                    }

                    // namelist[4] is updated only when at least five titles exist and the
                    // description differs. The file write is skipped if the activity is already
                    // gone.
                    if (description != null && namelist.size() >= 5 && !description.equals(namelist.get(4))) {
                        Log.e("description 3", "not null");
                        namelist.set(4, description);
                        onNameUpdateListener.onNameUpdateListener(description, pagerPosition);
                        if(getActivity()!=null) {
                            saveDynamicTitleList();
                        }
                    } else {
                        Log.e("description 3", "is null");
                        if (description != null && namelist.size() >= 5) {
                            Log.e("description ", description);
                            Log.e("Namelist ", namelist.get(4));
                        }
                    }
                    if (jsonObject.has("stationlist")) {
                        JSONArray stationlist = jsonObject.getJSONArray("stationlist");
                        // Both lists are cleared only when the reply has a stationlist, so a reply
                        // without one leaves the current tiles in place.
                        streamReady.clear();
                        if (adapter != null) {
                            adapter.clearAdapter();
                        }

                        for (int i = 0; i < stationlist.length(); i++) {
                            JSONObject station = stationlist.getJSONObject(i);
                            String name = station.getString("name");
                            String url = station.getString("url");
                            String image = null;
                            String id = null;
                            // A missing or empty image falls back to the placeholder icon. A
                            // missing id becomes the text "null", which the refresh option treats
                            // as no id.
                            if (station.has("image") && !station.getString("image").equals("")) {
                                image = station.getString("image");

                            } else {
                                image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                            }
                            if (station.has("id")) {
                                id = station.getString("id");

                            } else {
                                id = "null";
                            }
                            // Stations with an empty name are added to neither list.
                            if (!name.equals("")) {
                                adapter.addStation(i, image, name, url, id);
                                streamReady.add(url);

                            }
                        }


                    }
                    testcount = streamReady.size();
                    if (testcount > 8) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                    } else {

                        if (floatingActionButton.getVisibility() == View.GONE) {
                            floatingActionButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
                new GetFavouriteStation().execute();
            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Same request as getListName, but for any listid. It returns the one-line reply, or null on
     * failure.
     */
    public String getList(int listid) {
        String returnvalue = null;

        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) (new URL("http:/" + mHost + ":8989" + "/api/" + mApi + "/radio.action").openConnection());
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            urlConnection.setConnectTimeout(3000);

            DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "getplaylist");
            Log.d("GET 3 ", listid + "");
            jsonObject.put("listid", listid);
            dataOutputStream.writeBytes(jsonObject.toString());
            dataOutputStream.close();
            dataOutputStream.flush();


            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            try {

                String stringLine = bufferedReader.readLine();
                if (stringLine != null) {
                    stringBuilder.append(stringLine);
                }
                returnvalue = stringBuilder.toString();

                Log.e("GET LIST 3 result", returnvalue);
            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnvalue;
    }

    /**
     * Sends playplaylist in the background; the reply is only logged.
     */
    class PlayList extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return playList();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.e("Result Playplaylist3", result);
            }
        }
    }

    /**
     * Asks the device to play list 3 from a one-based position. Tapping the third tile sets
     * playlistpos to 2, which sends pos 3.
     */
    public String playList() {
        HttpURLConnection urlConnection;
        Log.e("playplaylist3", "called");
        String callback = null;
        try {
            urlConnection = (HttpURLConnection) (new URL("http:/" + mHost + ":8989" + "/api/" + mApi + "/radio.action").openConnection());
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "playplaylist");
            jsonObject.put("listid", 3);
            jsonObject.put("pos", playlistpos + 1);
            dataOutputStream.writeBytes(jsonObject.toString());
            Log.e("Data sent", jsonObject.toString());
            dataOutputStream.close();
            dataOutputStream.flush();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            try {

                String stringLine = bufferedReader.readLine();
                if (stringLine != null) {
                    stringBuilder.append(stringLine);
                }
                callback = stringBuilder.toString();
                Log.d("result playplay", callback);
            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callback;
    }

    /**
     * Deletes the device list whose id is given as text; the reply is ignored.
     */
    class RemoveList extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return removeList(Integer.parseInt(params[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * POSTs a bare {action:query} and returns the first reply line, from which QuerySong reads the
     * now-playing text.
     */
    public String querySong() {
        HttpURLConnection urlConnection;
        String returnvalue = null;

        try {
            urlConnection = (HttpURLConnection) (new URL("http:/" + mHost + ":8989" + "/api/" + mApi + "/radio.action").openConnection());

            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", "query");

            dataOutputStream.writeBytes(jsonObject.toString());
            dataOutputStream.close();
            dataOutputStream.flush();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            try {

                String stringLine = bufferedReader.readLine();
                if (stringLine != null) {
                    stringBuilder.append(stringLine);
                }
                returnvalue = stringBuilder.toString();

            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnvalue;
    }

    /**
     * Pushes the local list under the name in params[0], but only when streamReady has entries. If
     * a rename has happened (newName set) and the list is empty, it shows the cannot-rename toast
     * on the UI thread instead. statusSaveList is cleared when the task finishes, whether or not
     * anything was sent.
     */
    class SaveList extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(final String... params) {
            String sending = null;
            if (newName != null && streamReady.size() == 0 && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrename), Toast.LENGTH_LONG).show();
                    }
                });
            }
            if (streamReady.size() != 0) {
                Log.e("SAVE3 Save", "called in savelist");
                sending = savePlayList(params[0]);
            }

            return sending;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            statusSaveList = null;
        }
    }

    /**
     * Sends {action:playpause} and returns the first reply line, or null on failure.
     */
    public String playPauseToggle() {
        HttpURLConnection urlConnection;
        String returnvalue = null;

        try {
            urlConnection = (HttpURLConnection) (new URL("http:/" + mHost + ":8989" + "/api/" + mApi + "/radio.action").openConnection());

            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", "playpause");

            dataOutputStream.writeBytes(jsonObject.toString());
            dataOutputStream.close();
            dataOutputStream.flush();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            try {

                String stringLine = bufferedReader.readLine();
                if (stringLine != null) {
                    stringBuilder.append(stringLine);
                }
                returnvalue = stringBuilder.toString();
                if (returnvalue != null) {
                    Log.d("result", returnvalue);
                }
            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnvalue;
    }

    /**
     * Runs playPauseToggle in the background and ignores the result.
     */
    class PlayPlause extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return playPauseToggle();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }


    /**
     * Compares the device copy of a list with streamReady. When the counts differ or any URL at
     * the same index differs, a dialog asks for a refresh, which reloads from the device. As in
     * GetList, only stations with a non-empty name are counted. Example: device [a,b] against
     * local [a,c] gives YES then NO, so the dialog shows.
     */
    class GetCount extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return getList(Integer.parseInt(params[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ArrayList<String> userSelectedstreamlist = new ArrayList<>();
            ArrayList<String> resoponselist = new ArrayList<>();
            if (result != null) {
                Log.e("GET COUNT 3", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("description")) {
                        String description = jsonObject.getString("description");
                    }
                    JSONArray stationlist = jsonObject.getJSONArray("stationlist");
                    for (int i = 0; i < stationlist.length(); i++) {
                        JSONObject station = stationlist.getJSONObject(i);
                        String name = station.getString("name");
                        String url = station.getString("url");
                        if (!name.equals("")) {
                            userSelectedstreamlist.add(url);
                        }
                    }
                    if (userSelectedstreamlist.size() < 9) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                    } else {
                        floatingActionButton.setVisibility(View.VISIBLE);
                    }
                    if (userSelectedstreamlist.size() != streamReady.size()) {
                        Log.e("REFRESH", "IF BLOCK");
                        createRefreshDialog().show();
                    } else {
                        Log.e("REFRESH", "ELSE BLOCK");
                        for (int j = 0; j < streamReady.size(); j++) {
                            if (userSelectedstreamlist.get(j).equals(streamReady.get(j))) {
                                Log.e("YES", "ADDED");
                                resoponselist.add("YES");
                            } else {
                                Log.e("NO", "ADDED");
                                resoponselist.add("NO");
                            }
                        }
                        if (resoponselist.contains("NO")) {
                            Log.e("REFRESH CONTAINS", "NO");
                            createRefreshDialog().show();
                        }


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Non-cancelable notice whose OK button reloads the list from the device through ClearAdapter.
     */
    public Dialog createRefreshDialog() {
        AlertDialog.Builder refreshBuilder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        refreshBuilder.setMessage("List was changes. Please refresh");
        refreshBuilder.setCancelable(false);
        refreshBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        new ClearAdapter().execute();
                        dialog.dismiss();

                    }
                });
        return refreshBuilder.create();
    }

    /**
     * Reads the device's favourite station through ListFunctions. When the reply has a name, the
     * static favourite fields are set and the adapter is asked to mark the matching tile.
     */
    private class GetFavouriteStation extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.getfavouriteStation(mHost, mApi);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.e("FAVOURITE STATION 3", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("name")) {
                        String name = jsonObject.getString("name");
                        String url = jsonObject.getString("url");
                        favoriteStationName = name;
                        favouriteStationUrl = url;
                        adapter.CheckFavouriteStation(url, name);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets favoutiteListpos to 3 when the device's favourite list id is 3 and to -1 for any other
     * id. It is left unchanged when the reply is null or has no listid.
     */
    private class GetFavouriteList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.getfavouriteList(mHost, mApi);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.d("FAVOURITE LIST", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("listid")) {
                        int listid = jsonObject.getInt("listid");
                        if (listid == 3) {
                            favoutiteListpos = 3;
                        } else {
                            favoutiteListpos = -1;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Makes list 3 the device favourite. On returncode success it shows a toast, tells the host to
     * mark tab 4, and records favoutiteListpos 3 so the HBM10 menu offers removal next time.
     */
    private class SetFavouriteList extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.setfavouriteList(3, mHost, mApi);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.d("SET FAV", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String returncode = jsonObject.getString("returncode");
                    if (returncode.equals("success")) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.favlistsuccess), Toast.LENGTH_LONG).show();
                        colorTheTablistener.setTabcolor(4, "do");
                        favoutiteListpos = 3;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Confirms making this list the favourite. On Yes, it also copies the tile at pos into the
     * favourite station fields before sending the request.
     */
    public Dialog favListDialog(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.favlist_dialog));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                favouriteStationUrl = streamReady.get(pos);
                favoriteStationName = adapter.stationName(pos);
                new SetFavouriteList().execute();
            }

        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * On Yes, SetFavouriteStation sends the name and URL held in the static favourite fields,
     * which the long-press handler filled for the pressed tile.
     */
    public Dialog favStationDialog() {
        AlertDialog.Builder favstationDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        favstationDialogBuilder.setMessage(getActivity().getResources().getString(R.string.favstattext1) + " " +
                getActivity().getResources().getString(R.string.favstattext2));
        favstationDialogBuilder.setCancelable(false);
        favstationDialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new SetFavouriteStation().execute();
            }

        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = favstationDialogBuilder.create();
        return alertDialog;
    }

    /**
     * On returncode success, the adapter marks the station named by the static favourite fields.
     */
    private class SetFavouriteStation extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.setFavouriteStation(mHost, mApi, favoriteStationName, favouriteStationUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.e("SET FAV STAT", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String returncode = jsonObject.getString("returncode");
                    if (returncode.equals("success")) {
                        if (adapter != null) {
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
     * Runs playInGarveza with params[0] as the name and params[1] as the URL; the reply is
     * ignored.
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
     * Asks the device to play a station given by name and URL, reloading mHost from preferences if
     * it is still null. Returns the first reply line, or null on failure.
     */
    public String playInGarveza(String radioName, String radioUrl) {
        HttpURLConnection urlConnection = null;
        String returnvalue = null;

        try {
            if (mHost == null) {
                SharedPreferences getIP = getActivity().getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
                mHost = getIP.getString("IP", null);
            }
            urlConnection = (HttpURLConnection) (new URL("http:/" + mHost + ":8989" + "/api/" + mApi + "/radio.action").openConnection());

            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            JSONObject stationobjects = new JSONObject();
            JSONObject jsonObject = new JSONObject();

            stationobjects.put("name", radioName);
            stationobjects.put("url", radioUrl);
            jsonObject.put("action", "play");
            jsonObject.put("station", stationobjects);

            // A UTF-8 writer is used here because station names can hold non-ASCII characters,
            // which writeBytes would cut to one byte each.
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
            bufferedWriter.write(jsonObject.toString());
            bufferedWriter.flush();
            bufferedWriter.close();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            try {
                String stringLine = bufferedReader.readLine();
                if (stringLine != null) {
                    stringBuilder.append(stringLine);
                }
                returnvalue = stringBuilder.toString();
                if (returnvalue != null) {
                    Log.d("result", returnvalue);
                }
            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnvalue;
    }

    /**
     * On success, clears the favourite fields and GridAdapter4.favstatpos, and passes the text
     * "null" as both URL and name to the adapter's favourite check.
     */
    private class UnSetFavouriteStation extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.unSetFavouriteStation(mHost, mApi);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.e("UNSET FAV STAT", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String returncode = jsonObject.getString("returncode");
                    if (returncode.equals("success")) {
                        if (adapter != null) {
                            favoriteStationName = null;
                            favouriteStationUrl = null;
                            GridAdapter4.favstatpos = -1;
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
     * On Yes, removes the device favourite station through UnSetFavouriteStation.
     */
    public Dialog undofavStationDialog() {
        AlertDialog.Builder favstationDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        favstationDialogBuilder.setMessage(getActivity().getResources().getString(R.string.undofavstattext1) + " " +
                getActivity().getResources().getString(R.string.undofavstattext2));
        favstationDialogBuilder.setCancelable(false);
        favstationDialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new UnSetFavouriteStation().execute();
            }

        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = favstationDialogBuilder.create();
        return alertDialog;
    }

    /**
     * On success, tells the host to unmark tab 4, resets favoutiteListpos to -1 and shows a toast.
     */
    private class UnSetFavouriteList extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.unSetfavouriteList(mHost, mApi);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.d("SET FAV", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String returncode = jsonObject.getString("returncode");
                    if (returncode.equals("success")) {
                        colorTheTablistener.setTabcolor(4, "undo");
                        favoutiteListpos = -1;
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.undo_fav_list_toast), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Confirms removing this list as the device favourite; on Yes, UnSetFavouriteList sends the
     * request.
     */
    public Dialog undofavListDialog() {
        AlertDialog.Builder favstationDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        favstationDialogBuilder.setMessage(getActivity().getResources().getString(R.string.undo_favlist_dialog));
        favstationDialogBuilder.setCancelable(false);
        favstationDialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new UnSetFavouriteList().execute();
            }

        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = favstationDialogBuilder.create();
        return alertDialog;
    }

    /**
     * POSTs the saveplaylist JSON built by createJsonList as UTF-8 and returns the first reply
     * line, or null on I/O failure.
     */
    public String savePlayList(String name) {
        HttpURLConnection urlConnection = null;
        String returnvalue = null;

        try {
            urlConnection = (HttpURLConnection) (new URL("http:/" + mHost + ":8989" + "/api/" + mApi + "/radio.action").openConnection());
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
            bufferedWriter.write(createJsonList(streamReady.size(), name));
            Log.e("SAVE3 Saved 3--", createJsonList(streamReady.size(), name));
            bufferedWriter.flush();
            bufferedWriter.close();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            try {

                String stringLine = bufferedReader.readLine();
                if (stringLine != null) {
                    stringBuilder.append(stringLine);
                }
                returnvalue = stringBuilder.toString();
                if (returnvalue != null) {
                    Log.d("result", returnvalue);
                }
            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnvalue;
    }

    /**
     * Sends rmplaylist for the given id; the outcome is logged with the id whether or not the
     * request succeeded.
     */
    public String removeList(int listid) {
        HttpURLConnection urlConnection;
        String returnvalue = null;
        try {
            urlConnection = (HttpURLConnection) (new URL("http:/" + mHost + ":8989" + "/api/" + mApi + "/radio.action").openConnection());
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "rmplaylist");
            jsonObject.put("listid", listid);
            dataOutputStream.writeBytes(jsonObject.toString());
            dataOutputStream.close();
            dataOutputStream.flush();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            try {

                String stringLine = bufferedReader.readLine();
                if (stringLine != null) {
                    stringBuilder.append(stringLine);
                }
                returnvalue = stringBuilder.toString();
                Log.d("remove list", returnvalue);
            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("LIST REMOVED ", listid + " " + returnvalue);
        return returnvalue;
    }

    /**
     * Builds {action:saveplaylist, listid:3, playlist:{description, stationlist}}. Each station
     * takes its name, image and id from the adapter and its URL from streamReady at the same
     * index, so size must not exceed either list. Example: with two stations, stationlist holds
     * two objects, index 0 then 1.
     */
    public String createJsonList(int size, String name) {
        if (name != null) {
            Log.e("SAVE PARAMETERS 3", name + " " + size);
        }

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject songRadioForm = new JSONObject();
        String returnString = null;
        try {
            for (int i = 0; i < size; i++) {
                JSONObject station = new JSONObject();
                station.put("name", adapter.stationName(i));
                station.put("url", streamReady.get(i));
                station.put("image", adapter.getStationImage(i));
                station.put("id", adapter.getId(i));
                jsonArray.put(station);
            }
            // A missing or non-null entry at index 4 keeps the given name. Only a null entry
            // switches the description to "music".
            if (pagerPosition >= namelist.size() || namelist.get(pagerPosition) != null) {
                songRadioForm.put("description", name);
            } else {
                songRadioForm.put("description", "music");
            }

            songRadioForm.put("stationlist", jsonArray);
            jsonObject.put("action", "saveplaylist");
            Log.d("SAVED id", "3");
            jsonObject.put("listid", 3);
            jsonObject.put("playlist", songRadioForm);
            returnString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("SAVED 3", returnString);
        return returnString;
    }

    /**
     * Returns true when any network is active, whatever its type; it does not check that the
     * network is Wi-Fi.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo == null) {
            Log.d("WIFI", "NOT CONNECTED");
            return false;
        } else {
            Log.d("WIFI", "CONNECTED");
        }
        return true;
    }

    /**
     * The host activity must implement all four callbacks. Each failed cast is rethrown as a
     * ClassCastException whose message names the missing interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            onPlayListener = (OnPlayListener4) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement OnPlayListener");
        }
        try {
            onNameChangeListner = (OnNameChangeListner4) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement OnNameChangeListener");
        }
        try {
            onNameUpdateListener = (OnNameUpdateListener4) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement OnNameUpdateListener4");
        }
        try {
            colorTheTablistener = (ColorTheTablistener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement ColorTabListner3");
        }
    }

    OnPlayListener4 onPlayListener;

    /**
     * Host callback when a tile is played, given the station name, now-playing text, image, stream
     * URL and a fixed tag.
     */
    public interface OnPlayListener4 {
        public void onradioPlayed(String radioName, String song, String stationImage, String stationUrl,int endpost);
    }


    /**
     * Stores the playing station's name, song, image and URL in PREF_RADIO_PLAYER.
     */
    public void saveradioValues(String radioName, String song, String stationImage, String stationUrl) {
        SharedPreferences getlistInfo = getActivity().getSharedPreferences("PREF_RADIO_PLAYER", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = getlistInfo.edit();
        edit.putString("RADIO_NAME", radioName);
        edit.putString("SONG_NAME", song);
        edit.putString("STATION_IMAGE", stationImage);
        edit.putString("STATION_URL", stationUrl);
        edit.apply();
    }

    /**
     * Host callback when a device reload finds a new title for this page, given the title and the
     * page index.
     */
    public interface OnNameUpdateListener4 {
        public void onNameUpdateListener(String newName, int currentPostion);
    }

    OnNameUpdateListener4 onNameUpdateListener;

    /**
     * On Yes, offers manual entry. On No, opens the station browser with this page's index and
     * list name, storing both in preferences as the add button does.
     */
    public Dialog askforManualStation() {
        AlertDialog.Builder askfordelete = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        askfordelete.setCancelable(false);
        askfordelete.setMessage(getActivity().getResources().getString(R.string.askformanualstationmessage));
        askfordelete.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                createManualStationDialog().show();
            }

        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Log.e("BUTTON SEND 3", pagerPosition + "");
                Intent in = new Intent(getActivity(), RadioRecyclerView.class);
                in.putExtra("pagerposition", pagerPosition);
                in.putExtra("listname", listname);
                startActivity(in);
                savePagenotify(pagerPosition);
                saveListName(listname);
            }
        });
        return askfordelete.create();
    }

    public Dialog createManualStationDialog() {
        AlertDialog.Builder manualDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        manualDialogBuilder.setCancelable(false);
        manualDialogBuilder.setTitle(getActivity().getResources().getString(R.string.manualdialogtitle));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View v = inflater.inflate(R.layout.manualstationdialog, null);
        manualDialogBuilder.setView(v);
        EditText urldisplay = (EditText) v.findViewById(R.id.manualstationurl);
        urldisplay.setText("http://");
        manualDialogBuilder.setPositiveButton(getActivity().getResources().getString(R.string.dialogsavebtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (adapter != null) {
                    EditText stationNameEdit;
                    EditText stationUrlEdit;
                    String name;
                    stationNameEdit = (EditText) v.findViewById(R.id.manualstationname);
                    stationUrlEdit = (EditText) v.findViewById(R.id.manualstationurl);
                    name = stationNameEdit.getText().toString();
                    // strip trailing spaces
                    while (name.endsWith(" ")) {
                        name = name.substring(0, name.length() - 1);
                    }
                    // The URL is appended before addStation, but GetListName only starts its save
                    // after its background title fetch. By then this handler has finished and the
                    // adapter row exists too.
                    streamReady.add(stationUrlEdit.getText().toString());
                    statusSaveList = "ok";
                    new GetListName().execute();
                    testcount++;
                    // Inserting at getCount() puts the station last, the same index its URL took
                    // in streamReady.
                    adapter.addStation(adapter.getCount(), "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png", name, stationUrlEdit.getText().toString(), "null");
                    dialog.dismiss();

                }
            }
        }).setNegativeButton(getActivity().getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = manualDialogBuilder.create();
        dialog.show();
        // Save is hidden only after show(), because the button does not exist before then.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        final EditText stationame = (EditText) v.findViewById(R.id.manualstationname);
        stationame.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rules as the rename field: an empty name hides Save, a lone space is
                // deleted, and the name is cut back one character at a time until it is at most 50
                // bytes.
                if (s == null || s.length() <= 0) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                } else {
                    String name = s.toString();
                    if (name.equals(" ") && stationame.getText().toString().length() == 1) {
                        stationame.dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_DEL));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }

                    if (name.equals("") || name.equals(" ")) {
                        stationame.dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_DEL));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

                    } else {
                        if (name.getBytes().length > 50) {
                            stationame.dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_DEL));
                        }
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        return dialog;
    }

    /**
     * Returns the screen width in inches, squared: width in pixels divided by horizontal dpi, then
     * squared. The column thresholds in onCreateView apply to this value. Example: a 2400 px
     * landscape width at 420 dpi is about 5.71 in, squared 32.7, below 40, so 5 columns.
     */
    public Double getDisplayWidth() {
        WindowManager wm2 = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm2.getDefaultDisplay();
        Point size2 = new Point();
        display.getSize(size2);
        int width = size2.x;
        DisplayMetrics dm2 = new DisplayMetrics();
        wm2.getDefaultDisplay().getMetrics(dm2);
        Double x = Math.pow(width / dm2.xdpi, 2);
        Log.d("WIDTH IS ", x + "");
        return x;
    }

}
