/*
 * Shows one station list page as a grid and keeps it in step with playlist 4 on a player reached
 * over HTTP at port 8989, using the host, API path and model stored in shared preferences. Station
 * names, images and ids live in GridAdapter5, and their stream URLs live in the static streamReady
 * list. Each index in one list must match the same index in the other. onResume and
 * fragmentBecomeVisible fill both lists from a stored or fetched copy. Deletes, renames, manual
 * adds and URL refreshes change both lists and then upload through GetListName and SaveList, or
 * through RemoveList once the list is empty. Long press opens an option menu for deleting,
 * clearing, renaming, marking favourites and re-resolving a stream URL, and a tap starts playback
 * and opens the full screen player.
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
 * The host activity must implement the four listener interfaces at the end of this class; onAttach
 * casts the context to each one and fails at attach time if any is missing.
 */
public class CustomDrawerPage5 extends Fragment implements FragmentInterface {
    GridView grid5;
    /**
     * Stream URLs in the same order as the adapter's stations, so streamReady index i and adapter
     * index i describe one station. Every insert, remove, move or replace must therefore be done
     * in both, and createJsonList pairs them by index when saving. The list is static, so it
     * survives a rebuilt view and is shared by every instance of this class.
     */
    static ArrayList<String> streamReady = new ArrayList<>();
    /**
     * Page titles read from DynamicTitleList.txt, indexed by pager position. This page reads and
     * writes index 5, and GetList compares the server description against that entry.
     */
    static ArrayList<String> namelist;
    ArrayList<String> list;
    static int currentpos;
    /**
     * Tab index of this page. It is used as the namelist index, as the suffix of the radio data
     * preference file, as an intent extra and for tab colouring, while every request to the player
     * uses list id 4.
     */
    static int pagerPosition = 5;
    int size = 0;
    Handler handler, handlerPersist;
    Runnable runnable, runnablePersist;
    RelativeLayout listlayout;
    static int mDynamicPos;
    ProgressDialog progressDialog;
    GridAdapter5 adapter;
    /**
     * eTAG is passed as the etag argument of onradioPlayed when a station is tapped.
     */
    int mPosition, eTAG = 2, counter = 0;
    /**
     * Rebuilt into every request URL, so both are read again from preferences on each resume, in
     * case the selected player changed.
     */
    String mHost = null, mApi = null;

    /**
     * Description sent with each save. It holds the server's description after a load, "4" when
     * the server list has none, or the pager position as text when the main button is pressed
     * before any name is known.
     */
    static String listname = null;
    /**
     * Kept equal to the station count: set to streamReady's size after a load, raised by one on a
     * manual add, lowered by one on a delete and zeroed on clear.
     */
    static int testcount = 0;
    String dynamicName = null;
    /**
     * Last name confirmed in the rename dialog. SaveList checks it to warn that a name cannot be
     * stored while the list has no stations.
     */
    static String newName = null;
    /**
     * Set to "ok" by an edit that has already started its own upload. While it is set, onResume
     * skips its own save and clears the flag instead, and SaveList.onPostExecute clears it once
     * the upload returns.
     */
    static String statusSaveList = null;
    static int firstTimeLoader = 0;
    /**
     * Set to "ok" by the main button and to null by the rename button. When fragmentBecomeVisible
     * finds it set, it skips the server reload once and resets it.
     */
    static String btnpressed = null;
    Handler addbtnhandler = null;
    Runnable addbtnrunnable = null;
    /**
     * Name and URL of the station last long-pressed. SetFavouriteStation sends them, and they are
     * cleared on resume and after a successful unset.
     */
    static String favoriteStationName = null;
    static String favouriteStationUrl = null;
    /**
     * 4 when the player reports list 4 as the favourite list, otherwise -1. The HBM10 menu uses it
     * to choose between the set and undo entries for the favourite list.
     */
    static int favoutiteListpos = -1;
    /**
     * Menus kept in fields so that the option click handlers created inside them can dismiss their
     * own menu before opening a follow-up dialog.
     */
    AlertDialog garvezaDialog, hbm10dialog;
    /**
     * Label arrays of the last built menus. The info dialogs compare their entries against the
     * remove labels to pick matching help text.
     */
    String[] arrayHbm10, arrayGarveza;
    /**
     * Zero-based grid index of the last tapped station. playList sends it plus one.
     */
    static int playlistpos = 0;
    ColorTheTablistener colorTheTablistener;

    TextView addstationlabel, addstatmanuallabel, renamelistlabel;
    FloatingActionButton floatingActionButton, floatingActionButtonaddstat, floatingActionButtonrename,
            floatingActionButtonmanual;
    OnNameUpdateListener5 onNameUpdateListener;

    OnNameChangeListner5 onNameChangeListner;

    OnPlayListener5 onPlayListener;
    MediaPlayer player;
    String stationImage = null;
    ProgressBar progressBar;
    /**
     * Written only by QuerySong.onPostExecute. A tap forwards whatever it holds at that moment,
     * which may still be null.
     */
    String queryNowPlaying = null;
    static String mModel = null;
    static boolean floatshouldgo = true;

    ListFunctions listFunctions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_drawer_page5, container, false);
        SharedPreferences IPpref = getActivity().getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
        Log.d("ONCREATEVIEW 4", "CALLED");
        mHost = IPpref.getString("IP", null);
        SharedPreferences APIpref = getActivity().getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE);
        mApi = APIpref.getString("API", null);
        SharedPreferences MODELpref = getActivity().getSharedPreferences("PREF_DYNAMIC_MODEL", Context.MODE_PRIVATE);
        mModel = MODELpref.getString("MODEL", null);

        // ListFunctions is built with the activity here, but the favourite requests below call its
        // methods through the class name.
        listFunctions = new ListFunctions(getActivity());

        progressBar = view.findViewById(R.id.list4progress);
        progressBar.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        progressDialog.setMessage(getActivity().getResources().getString(R.string.Loading));
        progressDialog.setCancelable(false);

        grid5 = view.findViewById(R.id.grid5);

        // getDisplayWidth returns the screen width in inches, squared. In portrait, below 11 gives
        // 2 columns, between 11 and 20 gives 3 and above 20 gives 4. A value of exactly 11 or 20
        // matches no branch and keeps the layout's own count. Example: 1080 px at 420 dpi is about
        // 2.57 in, squared 6.6, so 2 columns.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (getDisplayWidth() > 11 && getDisplayWidth() < 20) {
                grid5.setNumColumns(3);
            }
            if (getDisplayWidth() < 11) {
                grid5.setNumColumns(2);
            }
            if (getDisplayWidth() > 20) {
                grid5.setNumColumns(4);
            }
        } else {
            // In landscape, below 40 gives 5 columns and anything else gives 6. Example: 2400 px
            // at 420 dpi is about 5.71 in, squared about 32.7, so 5 columns.
            if (getDisplayWidth() < 40) {
                grid5.setNumColumns(5);
            } else
                grid5.setNumColumns(6);
        }

        adapter = new GridAdapter5(getActivity());
        grid5.setAdapter(adapter);


        // Long press opens the seven-entry menu with the favourite-list option for HBM10 and HBM11
        // models, and the six-entry menu otherwise. The pressed station's name and URL are stored
        // after the menu is shown. This still works, because the favourite actions that read them
        // only run on a later tap inside the menu.
        grid5.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mModel.equals("HBM10") || mModel.equals("HBM11")) {
                    createDIALOG_hbm10(position).show();
                } else
                    createDIALOG_garveza(position).show();

                favoriteStationName = adapter.stationName(position);
                favouriteStationUrl = streamReady.get(position);

                return true;
            }
        });
        grid5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int playpos, long id) {
                // With Wi-Fi off, the no-Wi-Fi screen is started, but the handler does not return
                // and still goes on to play.
                WifiManager wifimanager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(!wifimanager.isWifiEnabled()){
                    Intent intent = new Intent(getActivity(), NoWifiActivity.class);
                    startActivity(intent);
                }
                // An open action menu is detected by the manual-add button being visible. A tap
                // while it is open only closes the menu and does not play anything.
                if (floatingActionButtonmanual != null && floatingActionButtonmanual.getVisibility() == View.VISIBLE) {
                    grid5.setAlpha(1);
                    Animation animationanticlock = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                    floatingActionButton.setAnimation(animationanticlock);

                    // The icon swap is delayed 500 ms so the hover icon replaces the menu icon
                    // after the reverse rotation has run. The same pattern repeats in every close
                    // path below.
                    new Handler().postDelayed(new Runnable() {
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
                    // Play path. The station's image and name come from the adapter at the tapped
                    // index and its URL from streamReady at the same index.
                    if (streamReady.get(playpos) != null) {
                        playlistpos = playpos;
                        mPosition = playpos;
                        stationImage = adapter.getStationImage(mPosition);
                        String stationName = adapter.stationName(mPosition);
                        if (mPosition != -1 && mPosition < streamReady.size() && streamReady.get(mPosition) != null) {
                            // PlayList asks the player in the background to play list 4 from this
                            // position. The listener, saved preferences and player screen are
                            // updated at once, without waiting for the reply.
                            PlayList playList = new PlayList();
                            playList.execute();
                            onPlayListener.onradioPlayed(stationName, queryNowPlaying, stationImage, streamReady.get(mPosition), eTAG);
                            // The station name, now-playing text, image and URL are written to
                            // PREF_RADIO_PLAYER so they can be read back from preferences after
                            // this page is gone.
                            saveradioValues(stationName, queryNowPlaying, stationImage, streamReady.get(mPosition));
                            adapter.saveImageList();
                            Intent intent = new Intent(getContext(), FullscreenPlayer.class);
                            // The extras give the full screen player this page's tab number 5, the
                            // tapped index and this page's image file name.
                            intent.putExtra("listpos", 5);
                            intent.putExtra("stationpos", playpos);
                            intent.putExtra("imagefilename", "image5.txt");
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        listlayout = view.findViewById(R.id.list5);
        // Tapping the page background also closes an open action menu, restoring the grid opacity
        // and the main button icon.
        listlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (floatingActionButtonmanual != null && floatingActionButtonmanual.getVisibility() == View.VISIBLE) {
                    grid5.setAlpha(1);
                    Animation animationanticlock = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                    floatingActionButton.setAnimation(animationanticlock);
                    new Handler().postDelayed(new Runnable() {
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

        addstationlabel = view.findViewById(R.id.addstationlabel5);
        addstatmanuallabel = view.findViewById(R.id.addstatmanuallabel5);
        renamelistlabel = view.findViewById(R.id.renamelistlabel5);
        // The three labels and three small buttons start hidden. Only the main button shows them,
        // and each close path hides all six again.
        addstationlabel.setVisibility(View.GONE);
        addstatmanuallabel.setVisibility(View.GONE);
        renamelistlabel.setVisibility(View.GONE);

        floatingActionButtonaddstat = view.findViewById(R.id.floatbuttonemptyadd5);
        floatingActionButtonmanual = view.findViewById(R.id.floatbuttonmanual5);
        floatingActionButtonrename = view.findViewById(R.id.floatbuttonrename5);
        floatingActionButtonaddstat.setVisibility(View.GONE);
        floatingActionButtonrename.setVisibility(View.GONE);
        floatingActionButtonmanual.setVisibility(View.GONE);
        // Adds stations from the station browser. The menu closes at once, without the rotation
        // animation. listname is not null here because the menu can only be opened by the main
        // button, which fills listname first.
        floatingActionButtonaddstat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                grid5.setAlpha(1);
                floatingActionButton.setImageResource(R.drawable.hoverbutton);
                floatingActionButtonmanual.setVisibility(View.GONE);
                floatingActionButtonrename.setVisibility(View.GONE);
                floatingActionButtonaddstat.setVisibility(View.GONE);
                addstationlabel.setVisibility(View.GONE);
                addstatmanuallabel.setVisibility(View.GONE);
                renamelistlabel.setVisibility(View.GONE);
                Log.e("BUTTON SEND 4", "" + pagerPosition);
                Intent intent = new Intent(getActivity(), RadioRecyclerView.class);
                intent.putExtra("listpos", 5);
                intent.putExtra("pagerposition", pagerPosition);
                intent.putExtra("listname", listname);
                startActivity(intent);
                // The pager position and list name are also written to their two preference files,
                // alongside the intent extras.
                savePagenotify(pagerPosition);
                saveListName(listname);
            }
        });
        // Closes the menu, then opens the manual station dialog; that dialog shows itself, and the
        // outer show call repeats it.
        floatingActionButtonmanual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grid5.setAlpha(1);
                Animation animationanticlock = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                floatingActionButton.setAnimation(animationanticlock);
                new Handler().postDelayed(new Runnable() {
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
                // btnpressed goes back to null so that the next time the page becomes visible it
                // reloads from the server.
                btnpressed = null;
                grid5.setAlpha(1);
                Animation animationanticlock = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                floatingActionButton.setAnimation(animationanticlock);
                new Handler().postDelayed(new Runnable() {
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
                onCreateRenameDialog();
                floatshouldgo = false;
            }
        });

        // Looked up after the listeners above that use it. They only read it when clicked, by
        // which time this assignment has run.
        floatingActionButton = view.findViewById(R.id.floatbutton5);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the Wi-Fi check, so the next visibility change skips its reload even
                // when this press only opens the no-Wi-Fi screen.
                btnpressed = "ok";
                WifiManager wifimanager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(wifimanager.isWifiEnabled()){
                    // Without a known list name, the pager position "5" is used as the description
                    // for the station browser and for saves.
                    if (listname == null) {
                        listname = String.valueOf(pagerPosition);
                    }
                    if (addbtnhandler != null) {
                        addbtnhandler.removeCallbacks(addbtnrunnable);
                    }
                    // The button toggles the menu. A visible manual-add button means the menu is
                    // open and this press closes it; otherwise it opens it.
                    if (floatingActionButtonmanual.getVisibility() == View.VISIBLE) {
                        grid5.setAlpha(1);
                        Animation animationanticlock = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                        floatingActionButton.setAnimation(animationanticlock);

                        new Handler().postDelayed(new Runnable() {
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
                        // The grid is dimmed to 0.2 opacity while the menu is open. Every close
                        // path sets it back to 1, as do onResume and fragmentBecomeVisible.
                        grid5.setAlpha((float) 0.2);
                        if (addbtnhandler != null) {
                            addbtnhandler.removeCallbacks(addbtnrunnable);
                        }
                        Animation animationclock = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimation);
                        floatingActionButton.setAnimation(animationclock);
                        new Handler().postDelayed(new Runnable() {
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
                        // One animation instance drives all three small buttons, so they rotate in
                        // together.
                        final Animation animationmenu = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationmenu);

                        floatingActionButtonmanual.setAnimation(animationmenu);
                        floatingActionButtonaddstat.setAnimation(animationmenu);
                        floatingActionButtonrename.setAnimation(animationmenu);
                    }
                }else {
                    Intent intent = new Intent(getActivity(), NoWifiActivity.class);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        Log.e("ON PAUSE 5", "called");
        super.onPause();
    }

    @Override
    public void onResume() {
        // Each resume clears the favourite markers, reloads titles and stations, rebuilds
        // streamReady, may re-save the list, and ends by fetching the favourite station and list
        // again.
        super.onResume();
        grid5.setAlpha(1);
        // Favourite state is cleared first. GetFavouriteStation and GetFavouriteList, started at
        // the end of this method, fill it again from the player.
        favouriteStationUrl = null;
        favoriteStationName = null;
        GridAdapter5.favstatpos = -1;
        favoutiteListpos = -1;
        // Titles are reread from the file on each resume. When the file is missing, namelist is
        // empty, so the save block below is skipped because pagerPosition is not below its size.
        namelist = new ArrayList<>(getTitleList());
        WifiManager wifimanager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Sends the user to the no-Wi-Fi screen when Wi-Fi is off, or when it is on but the system
        // reports no active network.
        if (!wifimanager.isWifiEnabled() || (wifimanager.isWifiEnabled() && !isConnected(getActivity()))) {
            Intent intent = new Intent(getActivity(), NoWifiActivity.class);
            startActivity(intent);
        }
        // A stored radio image under key RADIO_IMAGE5 in PREF_RADIO_DATA5 marks pending data.
        // Below, it is consumed by clearing that file and starting a save.
        SharedPreferences radiopref = getActivity().getSharedPreferences("PREF_RADIO_DATA" + pagerPosition, Context.MODE_PRIVATE);
        String firsttimestatus = radiopref.getString("RADIO_IMAGE" + pagerPosition, null);
        Log.e("ONRESUME 4", "CALLED");
        // Stations picked in the multi-add screen for this list, marked by postosave 5, take
        // priority over the stored list.
        if (AddStation_Dialog.multidatalist.size() > 0 && AddStation_Dialog.postosave == 5) {
            adapter.createListMulti(AddStation_Dialog.multidatalist, AddStation_Dialog.multiurllist);
        } else {
            adapter.createLists(pagerPosition);
        }

        // Host, API and model are read again so requests made from this resume use the current
        // player.
        SharedPreferences IPpref = getActivity().getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
        mHost = IPpref.getString("IP", null);
        SharedPreferences APIpref = getActivity().getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE);
        mApi = APIpref.getString("API", null);
        SharedPreferences MODELpref = getActivity().getSharedPreferences("PREF_DYNAMIC_MODEL", Context.MODE_PRIVATE);
        mModel = MODELpref.getString("MODEL", null);
        // streamReady is rebuilt from the adapter, one URL per adapter entry, duplicates included.
        streamReady.clear();
        // streamReady is rebuilt from the adapter, one URL per entry and in the same order, so
        // both lists agree before any save.
        for (int i = 0; i < adapter.getUrlListSize(); i++) {
            streamReady.add(adapter.getStreamUrl(i));
        }
        // Saves only for a non-empty list that has a title slot for this page.
        if (!adapter.isEmpty() && streamReady.size() != 0 && pagerPosition < namelist.size()) {
            Log.d("SAVE IN RESUME", "4 CALLED");

            // With no edit-driven save pending and pending radio data found, the data file is
            // cleared and GetListName fetches the description, then uploads. When an edit already
            // started a save, only the flag is cleared.
            if (statusSaveList == null) {
                if (firsttimestatus != null) {
                    SharedPreferences.Editor editor = radiopref.edit();
                    editor.clear();
                    editor.apply();
                    GetListName getListName = new GetListName();
                    getListName.execute();
                }
            } else {
                statusSaveList = null;
            }

        }


        if (streamReady.size() > 8) {
            floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.VISIBLE);
        }

        if (floatingActionButton != null) {
            floatingActionButton.setImageResource(R.drawable.hoverbutton);
        }
        // Both favourite lookups run in the background and update the adapter marker and
        // favoutiteListpos when they return.
        new GetFavouriteStation().execute();
        new GetFavouriteList().execute();

    }

    /**
     * Asks the player to play list 4 starting at playlistpos plus one, so a tap on grid index 2
     * sends pos 3. It returns the first response line, or null when the URL, connection or JSON
     * step fails.
     */
    public String playList() {
        URL url;
        String result = null, inputLine = null;
        try {
            // Every request in this class uses this URL form, built from mHost, port 8989 and
            // mApi.
            url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());

            JSONObject reqObject = new JSONObject();
            reqObject.put("action", "playplaylist");
            reqObject.put("listid", 4);
            reqObject.put("pos", playlistpos + 1);
            os.writeBytes(reqObject.toString());
            os.close();
            os.flush();
            // Only the first line of the reply is read. Every request helper here keeps just that
            // line and expects a single-line JSON reply.
            BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            try {
                inputLine = input.readLine();
                if (inputLine != null) {
                    builder.append(inputLine);
                }
                result = builder.toString();
                if (result != null) Log.d("result", result);
            } finally {
                input.close();
                conn.disconnect();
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
     * Runs playList off the main thread. The reply is ignored.
     */
    class PlayList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return playList();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Stores the list name under key "listname" in PREF_LISTNAME_NOTIFY. The add-station paths
     * call it along with starting the station browser.
     */
    public void saveListName(String mname) {
        SharedPreferences listpref = getActivity().getSharedPreferences("PREF_LISTNAME_NOTIFY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = listpref.edit();
        editor.putString("listname", mname);
        editor.apply();
    }

    /**
     * Stores the pager position under key "posnotify" in PREF_PAGE_NOTIFY, next to saveListName.
     */
    public void savePagenotify(int pos) {
        SharedPreferences pagepref = getActivity().getSharedPreferences("PREF_PAGE_NOTIFY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pagepref.edit();
        editor.putInt("posnotify", pos);
        editor.apply();
    }

    public void movethePos(int oldpos, int newpos) {
        // The URL is removed from oldpos first. A newpos at or past the new end appends.
        // Otherwise it is inserted at newpos. The adapter is moved separately by its own movethePos.
        String movedUrl = streamReady.remove(oldpos);
        if (newpos >= streamReady.size()) {
            streamReady.add(movedUrl);
        } else {
            streamReady.add(newpos, movedUrl);
        }
        // The upload reads names from the adapter and URLs from streamReady by index. It therefore
        // depends on the adapter having been moved the same way first, as createMoveDialog does.
        SaveList saveList = new SaveList();
        saveList.execute(listname);
    }

    /**
     * Shows the station name, its current position and the highest allowed position, and reads a
     * one-based target position. The adapter is moved before streamReady, and both use the
     * zero-based target.
     */
    public Dialog createMoveDialog(final int maxpos, int curpos, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog2);
        builder.setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.movedialoglayout, null);
        builder.setView(v);
        TextView cpos = v.findViewById(R.id.currentposedit);
        TextView postomove = v.findViewById(R.id.stationname);
        cpos.setText(Integer.toString(curpos));
        TextView mpos = v.findViewById(R.id.maxpos);
        postomove.setText(adapter.stationName(position));

        mpos.setText(Integer.toString(maxpos));

        final EditText npos = v.findViewById(R.id.newposedit);

        builder.setPositiveButton("change", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int newpos = 0;
                // Empty input leaves newpos at 0, which fails the range check. Example: with
                // maxpos 8, input 3 moves the station to index 2, while 0 or 9 shows "Invalid
                // position".
                if (!npos.getText().toString().equals("")) newpos = Integer.parseInt(npos.getText().toString());
                if (!npos.getText().toString().equals("") && newpos > 0 && newpos <= maxpos) {

                    adapter.movethePos(position, newpos - 1);
                    movethePos(position, newpos - 1);
                    Toast.makeText(getActivity(), "position changed", Toast.LENGTH_LONG).show();
                } else Toast.makeText(getActivity(), "Invalid position", Toast.LENGTH_LONG).show();
            }
        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Builds the seven-option menu. Option text taps run the matching action, and the info icon on
     * each row opens help for the same index.
     */
    public Dialog createDIALOG_hbm10(final int position) {
        arrayHbm10 = getActivity().getResources().getStringArray(R.array.dialog_options_hbm10);
        // Entry 4 reads "remove as favourite station" when this station is the current favourite,
        // and entry 3 reads "remove as favourite list" when list 4 is the favourite list. The info
        // dialog and the tap handler test the same conditions.
        if (GridAdapter5.favstatpos != -1 && GridAdapter5.favstatpos == position) {
            arrayHbm10[4] = getActivity().getResources().getString(R.string.remove_as_fav_station);
        }
        if (favoutiteListpos == 4) {
            arrayHbm10[3] = getActivity().getResources().getString(R.string.remove_as_fav_list);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.optiondialogmain_layout, null);

        RecyclerView recyclerView = view.findViewById(R.id.optionrecycler);
        // This local adapter hides the grid adapter field, so station data inside the handlers is
        // read through CustomDrawerPage5.this.adapter.
        OptionsAdapter adapter = new OptionsAdapter(getActivity(), arrayHbm10);

        adapter.setTextClickListener(new OptionsAdapter.OnTextClickListener() {
            @Override
            public void textClickListener(int pos, View view) {
                // The menu is dismissed first so that the follow-up dialog is not stacked over it.
                if (hbm10dialog != null) {
                    hbm10dialog.dismiss();
                }
                if (pos == 0) {
                    createDeleteStationDialog(position).show();
                }
                if (pos == 1) {
                    createClearDialog().show();
                }
                if (pos == 2) {
                    Log.e("RENAME DIALOG", "SHOWN");
                    onCreateRenameDialog();
                }
                if (pos == 3) {
                    Log.e("FAVLIST POS 2", "" + favoutiteListpos);
                    if (favoutiteListpos == 4) {
                        undofavListDialog().show();
                    } else {
                        favListDialog().show();
                    }
                }
                if (pos == 4) {
                    if (GridAdapter5.favstatpos != -1 && GridAdapter5.favstatpos == position) {
                        undofavStationDialog().show();
                    } else {
                        favStationDialog().show();
                    }
                }
                if (pos == 5) {
                    // createManualStationDialog shows the dialog itself, so calling it without
                    // show still displays it.
                    createManualStationDialog();
                }
                // To refresh a URL, the stored station id is used when it is present and not the
                // text "null". Otherwise an id is derived from the station image, and when neither
                // exists a "cannot refresh" toast is shown.
                if (pos == 6) {
                    //refresh
                    if (CustomDrawerPage5.this.adapter.getId(position) != null) {
                        Log.d("getid", "not null");
                        if (!CustomDrawerPage5.this.adapter.getId(position).equals("null")) {
                            Log.d("getid", "is null string");
                            createRefreshurlDialog(position, CustomDrawerPage5.this.adapter.stationName(position), CustomDrawerPage5.this.adapter.getId(position)).show();
                        } else {
                            if (generateId(CustomDrawerPage5.this.adapter.getStationImage(position)) != null) {
                                Log.d("generated id", "not null");
                                createRefreshurlDialog(position, CustomDrawerPage5.this.adapter.stationName(position), generateId(CustomDrawerPage5.this.adapter.getStationImage(position))).show();
                            } else {
                                Log.d("generated id", "is null");
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Log.d("getid", "is null");
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        adapter.setImageClickListner(new OptionsAdapter.OnImageClickListener() {
            @Override
            public void imageClickListener(int pos, View view) {
                // The info dialog uses the same index as the option row, so its text must stay in
                // step with the label array order.
                createhbm10InfoDialog(pos).show();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        builder.setView(view);
        builder.setNegativeButton(getActivity().getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Kept in hbm10dialog so the option handler above can dismiss this menu.
        hbm10dialog = builder.create();
        return hbm10dialog;
    }

    /**
     * Builds the six-option menu used by other models. It has no favourite-list entry, so option 3
     * is the favourite station, 4 is the manual station and 5 is the URL refresh, one lower than
     * in the HBM10 menu.
     */
    public Dialog createDIALOG_garveza(final int position) {
        arrayGarveza = getActivity().getResources().getStringArray(R.array.dialog_options_garveza);
        // Entry 3 shows the remove text when the pressed station is the current favourite,
        // matching the check made on tap.
        if (GridAdapter5.favstatpos != -1 && GridAdapter5.favstatpos == position) {
            arrayGarveza[3] = getActivity().getResources().getString(R.string.remove_as_fav_station);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.optiondialogmain_layout, null);

        RecyclerView recyclerView = view.findViewById(R.id.optionrecycler);
        OptionsAdapter adapter = new OptionsAdapter(getActivity(), arrayGarveza);

        adapter.setTextClickListener(new OptionsAdapter.OnTextClickListener() {
            @Override
            public void textClickListener(int pos, View view) {
                if (garvezaDialog != null) {
                    garvezaDialog.dismiss();
                }
                if (garvezaDialog != null) {
                    garvezaDialog.dismiss();
                }
                if (pos == 0) {
                    createDeleteStationDialog(position).show();
                }
                if (pos == 1) {
                    createClearDialog().show();
                }
                if (pos == 2) {
                    Log.e("RENAME DIALOG", "SHOWN");
                    onCreateRenameDialog();
                }
                if (pos == 3) {
                    if (GridAdapter5.favstatpos != -1 && GridAdapter5.favstatpos == position) {
                        undofavStationDialog().show();
                    } else {
                        //   add fav station
                        favStationDialog().show();
                    }
                }

                if (pos == 4) {
                    // As in the HBM10 menu, the manual station dialog shows itself when created.
                    createManualStationDialog();
                }
                if (pos == 5) {
                    //refresh
                    if (CustomDrawerPage5.this.adapter.getId(position) != null) {
                        if (!CustomDrawerPage5.this.adapter.getId(position).equals("null")) {
                            createRefreshurlDialog(position, CustomDrawerPage5.this.adapter.stationName(position), CustomDrawerPage5.this.adapter.getId(position)).show();
                        } else {
                            if (generateId(CustomDrawerPage5.this.adapter.getStationImage(position)) != null) {
                                createRefreshurlDialog(position, CustomDrawerPage5.this.adapter.stationName(position), generateId(CustomDrawerPage5.this.adapter.getStationImage(position))).show();
                            } else
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
                    }

                }

            }
        });
        adapter.setImageClickListner(new OptionsAdapter.OnImageClickListener() {
            @Override
            public void imageClickListener(int pos, View view) {
                createairlinoInfoDialog(pos).show();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        builder.setView(view);
        builder.setNegativeButton(getActivity().getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        garvezaDialog = builder.create();
        return garvezaDialog;
    }

    /**
     * Help text for the six-option menu by row index. Row 3 reads arrayGarveza, which
     * createDIALOG_garveza fills before this dialog can be opened from it, to choose between the
     * set and undo favourite text.
     */
    public Dialog createairlinoInfoDialog(int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.infodailog_layout, null);
        builder.setView(view);
        TextView infoTextview = view.findViewById(R.id.infodialog_text);
        if (pos == 0) {
            infoTextview.setText(getActivity().getResources().getString(R.string.option_delete_station));
        } else if (pos == 1) {
            infoTextview.setText(getActivity().getResources().getString(R.string.option_empty_list));
        } else if (pos == 2) {
            infoTextview.setText(getActivity().getResources().getString(R.string.option_rename_list));
        } else if (pos == 3) {
            if (arrayGarveza[3].equals(getActivity().getResources().getString(R.string.remove_as_fav_station))) {
                infoTextview.setText(getActivity().getResources().getString(R.string.option_undo_favstat));
            } else {
                infoTextview.setText(getActivity().getResources().getString(R.string.option_fav_station));
            }
        } else if (pos == 4) {
            //manual station
            infoTextview.setText(getActivity().getResources().getString(R.string.option_manual_station));

        } else if (pos == 5) {
            infoTextview.setText(getActivity().getResources().getString(R.string.refershurlinfo));
        }
        builder.setCancelable(false);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Help text for the seven-option menu by row index. Rows 3 and 4 compare arrayHbm10 entries
     * with the remove labels to choose the undo or set text for the favourite list and station.
     */
    public Dialog createhbm10InfoDialog(int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.infodailog_layout, null);
        builder.setView(view);
        TextView infoTextview = view.findViewById(R.id.infodialog_text);
        if (pos == 0) {
            infoTextview.setText(getActivity().getResources().getString(R.string.option_delete_station));
        } else if (pos == 1) {
            infoTextview.setText(getActivity().getResources().getString(R.string.option_empty_list));
        } else if (pos == 2) {
            infoTextview.setText(getActivity().getResources().getString(R.string.option_rename_list));
        } else if (pos == 3) {
            infoTextview.setText(getActivity().getResources().getString(R.string.option_manual_station));
            if (arrayHbm10[3].equals(getActivity().getResources().getString(R.string.remove_as_fav_list))) {
                infoTextview.setText(getActivity().getResources().getString(R.string.option_undo_favlist));
            } else {
                infoTextview.setText(getActivity().getResources().getString(R.string.option_fav_list));
            }

        } else if (pos == 4) {
            if (arrayHbm10[4].equals(getActivity().getResources().getString(R.string.remove_as_fav_station))) {
                infoTextview.setText(getActivity().getResources().getString(R.string.option_undo_favstat));
            } else {
                infoTextview.setText(getActivity().getResources().getString(R.string.option_fav_station));
            }

        } else if (pos == 5) {
            infoTextview.setText(getActivity().getResources().getString(R.string.option_manual_station));
        } else if (pos == 6) {
            infoTextview.setText(getActivity().getResources().getString(R.string.refershurlinfo));
        }
        builder.setCancelable(false);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Asks before deleting the station at delpos. On yes, the station is removed from the adapter
     * and streamReady at the same index, so the two lists stay aligned.
     */
    public Dialog createDeleteStationDialog(final int delpos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setMessage(getActivity().getString(R.string.Delete_station) + " " + adapter.stationName(delpos) + " ?");
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getActivity(), adapter.stationName(delpos) + " " + getActivity().getString(R.string.Deleted), Toast.LENGTH_SHORT).show();
                adapter.removeStation(delpos);
                streamReady.remove(delpos);
                // The flag stops onResume from starting a second save. GetListName then uploads
                // the shortened list, or removes list 4 on the player when it is now empty.
                statusSaveList = "ok";
                GetListName getListName = new GetListName();
                getListName.execute();
                if (floatingActionButton != null && floatingActionButton.getVisibility() == View.GONE) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                }
                testcount--;
            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Shows a name dialog whose save button appears only after valid text is typed. Saving stores
     * the name locally and in the page titles, uploads the list under it, and notifies the host
     * 1.5 s later.
     */
    public Dialog onCreateRenameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setTitle(R.string.new_name);
        builder.setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View v = inflater.inflate(R.layout.listnamedialog, null);
        builder.setView(v).setPositiveButton(R.string.dialogsavebtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText text = v.findViewById(R.id.listnametext);
                // Trailing spaces are cut one at a time, so "Rock  " is stored as "Rock"; leading
                // spaces are kept.
                if (!text.getText().toString().equals("")) {
                    String listname = text.getText().toString();
                    while (listname.endsWith(" ")) {
                        listname = listname.substring(0, listname.length() - 1);
                    }
                    newName = listname;
                    CustomDrawerPage5.listname = newName;
                    Log.e("SAVE In RENAME", "CALLED");
                    // The title slot is only written when the title file held an entry for this
                    // page.
                    if (pagerPosition < namelist.size()) {
                        namelist.set(pagerPosition, newName);
                    }
                    // The title file is rewritten before the upload, so the new page name is kept
                    // even if the upload fails.
                    saveDynamicTitleList();
                    statusSaveList = "ok";
                    SaveList saveList = new SaveList();
                    saveList.execute(newName);
                    dialog.dismiss();
                    // The host is told about the new name after a 1500 ms delay. The runnable
                    // removes itself from the handler once it has run.
                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Log.e("ON NAME CHANE", "LISTENER");
                            onNameChangeListner.nameChangeListener(pagerPosition, newName);
                            handler.removeCallbacks(this);
                        }
                    };
                    handler.postDelayed(runnable, 1500);


                }

            }
        }).setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is shown before getButton is called, because AlertDialog buttons only exist
        // after show. The save button starts hidden.
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        final EditText editText = v.findViewById(R.id.listnametext);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps the save button hidden while the text is empty or a single space. A lone space
            // is deleted by sending a delete key, which edits the field and runs this watcher
            // again.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    String address = s.toString();
                    if (address.equals(" ") && editText.getText().toString().length() == 1) {
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }
                    if (address.equals("") || address.equals(" ")) {
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    } else {
                        // The limit is 50 bytes in the platform default charset, not 50
                        // characters. Each over-limit change sends one delete key, and each
                        // deletion fires this watcher again until the text fits. Example: 17
                        // three-byte characters are 51 bytes and end at 16 characters.
                        if (address.getBytes().length > 50) {
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        }
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    }
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });

        return builder.create();
    }

    /**
     * Writes the title count as an int, then each title with writeUTF. getTitleList reads the same
     * layout back, so the two methods must change together.
     */
    public void saveDynamicTitleList() {
        FileOutputStream namestream;
        DataOutputStream out;
        try {
            namestream = getActivity().openFileOutput("DynamicTitleList.txt", Context.MODE_PRIVATE);
            out = new DataOutputStream(namestream);
            out.writeInt(namelist.size());
            Log.d("DYNAMIC TITLE SIZE", "" + namelist.size());
            for (String x : namelist) {
                out.writeUTF(x);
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
     * On yes, the list is emptied locally in both lists and the player is asked to remove playlist
     * 4. No save follows, and testcount resets to 0.
     */
    public Dialog createClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setMessage(getActivity().getString(R.string.ClearMessage));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                streamReady.clear();
                adapter.clearAdapter();
                String playlistid = String.valueOf(4);
                RemoveList removeList = new RemoveList();
                removeList.execute(playlistid);
                testcount = 0;
                if (floatingActionButton.getVisibility() == View.GONE) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                }
            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    public void pauseStopButton() {
        // Stops only when a player is set and currently playing; it resets the player before
        // stopping it.
        if (player != null && player.isPlaying()) {
            Toast.makeText(getActivity(), "stopping...", Toast.LENGTH_SHORT).show();
            player.reset();
            player.stop();
        }
    }


    @Override
    public void fragmentBecomeVisible(int pos) {
        Log.e("FragmentInterface4", "" + pos);
        if (grid5 != null) {
            grid5.setAlpha(1);
        }
        if (floatingActionButton != null) {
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
        if (btnpressed == null) {
            Log.e("CLEAR ADAPTER 4", "CALLEDddddddddddddddddddddddddddddddddddd");
            ClearAdapter clearAdapter = new ClearAdapter();
            clearAdapter.execute();
        } else {
            btnpressed = null;
        }

    }

    /**
     * Starts GetList for the given server list id. ClearAdapter passes 4.
     */
    public void getSavedList(int listpos) {
        Log.e("STREAMRAEDY", "CLEARED");
        String pos = String.valueOf(listpos);
        GetList getList = new GetList();
        getList.execute(pos);
    }

    /**
     * Parses the list id from the first argument and runs removeList off the main thread. The
     * reply is ignored.
     */
    class RemoveList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            int pos = Integer.parseInt(strings[0]);
            return removeList(pos);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Sends action rmplaylist for the given list id and returns the first reply line, or null on
     * failure. The id and reply are logged either way.
     */
    public String removeList(int pos) {
        URL url;
        String result = null, responseString = null;
        try {
            url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());

            JSONObject reqObject = new JSONObject();
            reqObject.put("action", "rmplaylist");
            reqObject.put("listid", pos);
            os.writeBytes(reqObject.toString());
            os.close();
            os.flush();
            BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            try {
                responseString = input.readLine();
                if (responseString != null) {
                    builder.append(responseString);
                }
                result = builder.toString();
                if (result != null) Log.d("result", result);
            } finally {
                input.close();
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("LIST REMOVED ", pos + " " + result);
        return result;
    }

    /**
     * Sends a play/pause toggle in the background and ignores the reply.
     */
    class PlayPlause extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return playPauseToggle();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Asks the player what is playing and stores the now_playing text from station.meta in
     * queryNowPlaying.
     */
    class QuerySong extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return querySong();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The value is reset to null first, so a missing reply or a parse error leaves null
            // and not the previous song. A reply without now_playing gives "".
            queryNowPlaying = "";
            queryNowPlaying = null;
            JSONObject queryObject, queryStations, queryMeta;
            if (s != null) {
                try {
                    queryObject = new JSONObject(s);
                    queryStations = queryObject.getJSONObject("station");
                    queryMeta = queryStations.getJSONObject("meta");
                    if (queryMeta.has("now_playing")) {
                        String temp = queryMeta.getString("now_playing");
                        queryNowPlaying = temp;
                    } else {
                        queryNowPlaying = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends action playpause with no other fields and returns the first reply line, or null on
     * failure.
     */
    public String playPauseToggle() {
        URL url;
        String result = null, inputLine = null;
        try {
            url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());

            JSONObject reqObject = new JSONObject();
            reqObject.put("action", "playpause");
            os.writeBytes(reqObject.toString());
            os.close();
            os.flush();
            BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            try {
                inputLine = input.readLine();
                if (inputLine != null) {
                    builder.append(inputLine);
                }
                result = builder.toString();
                if (result != null) Log.d("result", result);
            } finally {
                input.close();
                conn.disconnect();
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
     * Sends action query and returns the first reply line unparsed. QuerySong does the parsing.
     */
    public String querySong() {
        URL url;
        String result = null, inputLine = null;
        try {
            url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());

            JSONObject reqObject = new JSONObject();
            reqObject.put("action", "query");
            os.writeBytes(reqObject.toString());
            os.close();
            os.flush();
            BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            try {
                inputLine = input.readLine();
                if (inputLine != null) {
                    builder.append(inputLine);
                }
                result = builder.toString();
            } finally {
                input.close();
                conn.disconnect();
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
     * Expects the station name as the first argument and its URL as the second.
     */
    class PlayRadioInGarveza extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return playInGarveza(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Sends action play with a nested station object holding name and url, written as UTF-8. The
     * host is read from preferences here if it has not been loaded yet.
     */
    public String playInGarveza(String name, String url) {
        URL openUrl;
        String result = null, inputLine = null;
        try {
            if (mHost == null) {
                SharedPreferences IPpref = getActivity().getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE);
                mHost = IPpref.getString("IP", null);
            }
            openUrl = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            HttpURLConnection conn = (HttpURLConnection) openUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            JSONObject reqObject = new JSONObject();
            JSONObject parameter = new JSONObject();
            parameter.put("name", name);
            parameter.put("url", url);
            reqObject.put("action", "play");
            reqObject.put("station", parameter);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(reqObject.toString());
            writer.flush();
            writer.close();
            BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            try {
                inputLine = input.readLine();
                if (inputLine != null) {
                    builder.append(inputLine);
                }
                result = builder.toString();
                if (result != null) Log.d("result", result);
            } finally {
                input.close();
                conn.disconnect();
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
     * Stores the four values under fixed keys in PREF_RADIO_PLAYER. A null song name is stored as
     * null.
     */
    public void saveradioValues(String radioName, String querySong, String stationImage, String stationUrl) {
        SharedPreferences radioPref = getActivity().getSharedPreferences("PREF_RADIO_PLAYER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = radioPref.edit();
        editor.putString("RADIO_NAME", radioName);
        editor.putString("SONG_NAME", querySong);
        editor.putString("STATION_IMAGE", stationImage);
        editor.putString("STATION_URL", stationUrl);
        editor.apply();
    }

    /**
     * Tells the user that the list differs from the player's copy. OK reloads it through
     * ClearAdapter.
     */
    public Dialog createRefreshDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setMessage("List was changes. Please refresh");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClearAdapter clearAdapter = new ClearAdapter();
                clearAdapter.execute();
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Empties both lists, then reloads list 4 from the player. The clearing runs on the UI thread
     * because the adapter and grid belong to it.
     */
    class ClearAdapter extends AsyncTask<Void, Void, Void> {
        boolean listcleared = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // When the fragment is not attached, nothing is posted, listcleared stays false and
            // onPostExecute only hides the progress bar.
            if (isAdded()) {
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
            // The reload starts only when the posted clearing has set listcleared. GetList hides
            // the progress bar when it finishes.
            if (adapter != null && listcleared) {
                Log.e("DYNAMIC4", "WORKING");
                getSavedList(4);
            } else if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Sends action getplaylist for the given id with a 3-second connect timeout. It reads the
     * reply as UTF-8 and returns the first line, or null on failure.
     */
    public String getList(int pos) {
        URL url;
        String result = null, inputLine = null;
        try {
            url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(3000);
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            JSONObject reqObject = new JSONObject();
            reqObject.put("action", "getplaylist");
            reqObject.put("listid", pos);
            os.writeBytes(reqObject.toString());
            os.close();
            os.flush();
            BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            try {
                inputLine = input.readLine();
                if (inputLine != null) {
                    builder.append(inputLine);
                }
                result = builder.toString();
            } finally {
                input.close();
                conn.disconnect();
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
     * Fetches a list in the background. On the main thread it updates the list name and page title
     * from the description, then replaces both station lists with the stations returned.
     */
    class GetList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            int pos = Integer.parseInt(strings[0]);
            return getList(pos);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s != null) {
                    Log.e("GET LIST 4", s);
                    JSONObject object = new JSONObject(s);
                    // A description present in a non-empty reply becomes the list name. Otherwise
                    // the name falls back to "4".
                    String newTitle = "4";
                    if (object.has("description") && (!s.equals("{}"))) {
                        newTitle = object.getString("description");
                        listname = newTitle;
                    } else {
                        if (floatingActionButton.getVisibility() == View.GONE) {
                            floatingActionButton.setVisibility(View.VISIBLE);
                        }
                        listname = "4";

                    }
                    // namelist index 5 is this page's title. A changed title is stored, reported
                    // to the host and written to the title file, but only while an activity is
                    // attached.
                    if (newTitle != null && namelist.size() >= 6 && !newTitle.equals(namelist.get(5))) {
                        Log.e("description 4", "not null");
                        namelist.set(5, newTitle);
                        onNameUpdateListener.onNameUpdateListener(newTitle, pagerPosition);
                        if (getActivity() != null) {
                            saveDynamicTitleList();
                        }
                    } else {
                        Log.e("description 4", "is null");
                        if (newTitle != null) {
                            Log.e("description ", newTitle);
                            if (namelist.size() > 5) Log.e("Namelist ", namelist.get(5));
                        }
                    }
                    // Both lists are cleared only when the reply carries a station list, so a
                    // reply without one keeps the current stations.
                    if (object.has("stationlist")) {
                        JSONArray array = object.getJSONArray("stationlist");
                        streamReady.clear();
                        if (adapter != null) {
                            adapter.clearAdapter();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String stationName = jsonObject.getString("name");
                            String stationUrl = jsonObject.getString("url");
                            // This fixed default icon is used when the entry has no image or an
                            // empty one. generateId treats the same icon as having no derivable
                            // id.
                            String stationImage = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                            if (jsonObject.has("image") && !jsonObject.getString("image").equals("")) {
                                stationImage = jsonObject.getString("image");
                            }
                            // The text "null" marks a station without an id. The refresh option
                            // checks for this text and then tries generateId.
                            String stationId = "null";
                            if (jsonObject.has("id")) {
                                stationId = jsonObject.getString("id");
                            }
                            // Entries with an empty name are skipped in both lists at once, so
                            // streamReady stays the same length as the adapter.
                            if(!stationName.equals("")){
                                adapter.addStation(i, stationImage, stationName, stationUrl, stationId);
                                streamReady.add(stationUrl);
                            }

                        }
                    }

                    // testcount follows the number of stations actually added.
                    testcount = streamReady.size();
                    if (testcount > 8) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                    } else {
                        if (floatingActionButton.getVisibility() == View.GONE) {
                            floatingActionButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The progress bar is hidden after any reply, including a null one, and also on a
                // JSON error. The favourite station is then looked up again so its marker points
                // at the reloaded entries.
                progressBar.setVisibility(View.GONE);
                new GetFavouriteStation().execute();
            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the saveplaylist request for list id 4. It contains one station object per index,
     * with name, image and id from the adapter and url from streamReady. The result is null if a
     * JSON step fails. Example shape:
     * {"action":"saveplaylist","listid":4,"playlist":{"description":...,"stationlist":[...]}}.
     */
    public String createJsonList(int size, String listname) {
        String jsonStation = null;
        if (listname != null) Log.e("SAVE PARAMETERS 4", listname + " " + size);
        JSONObject jsonObject = new JSONObject();
        JSONObject parameter = new JSONObject();
        JSONObject station;
        JSONArray array = new JSONArray();
        try {
            // size comes from streamReady, so the adapter must hold at least that many entries in
            // the same order for the names and URLs to pair up.
            for (int i = 0; i < size; i++) {
                station = new JSONObject();
                station.put("name", adapter.stationName(i));
                station.put("url", streamReady.get(i));
                station.put("image", adapter.getStationImage(i));
                station.put("id", adapter.getId(i));
                array.put(station);
            }
            // A missing or non-null title for this page keeps the caller's listname. Only a null
            // title saves the list as "music".
            if (pagerPosition >= namelist.size() || namelist.get(pagerPosition) != null) {
                parameter.put("description", listname);
            } else
                parameter.put("description", "music");
            parameter.put("stationlist", array);
            jsonObject.put("action", "saveplaylist");
            Log.d("SAVED id", "4");
            jsonObject.put("listid", 4);
            jsonObject.put("playlist", parameter);
            jsonStation = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStation;
    }

    /**
     * Reads the count written by saveDynamicTitleList, then that many UTF strings. A missing file
     * gives an empty list, and a read error returns the titles read before it.
     */
    public ArrayList<String> getTitleList() {
        ArrayList<String> titlelist = new ArrayList<>();
        FileInputStream namestream;
        DataInputStream in;
        try {
            namestream = getActivity().openFileInput("DynamicTitleList.txt");
            in = new DataInputStream(namestream);
            int titlesize = in.readInt();
            for (int i = 0; i < titlesize; i++) {
                titlelist.add(in.readUTF());
            }
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return titlelist;
    }

    /**
     * Uploads the current stations under the given description. It does not upload an empty list,
     * and when a rename is involved it shows a "cannot rename" toast on the UI thread instead.
     */
    class SaveList extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
            if (newName != null && streamReady.size() == 0) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrename), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            if (streamReady.size() != 0) {
                return savePlayList(strings[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Clears the edit flag once the upload has returned, so a later resume may start its
            // own save again.
            statusSaveList = null;
        }
    }


    /**
     * Posts the JSON from createJsonList as UTF-8 and returns the first reply line, or null when
     * the URL or connection fails.
     */
    public String savePlayList(String listname) {
        URL url;
        String result = null, inputLine = null;
        try {
            url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(createJsonList(streamReady.size(), listname));
            writer.flush();
            writer.close();
            BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            try {
                inputLine = input.readLine();
                if (inputLine != null) {
                    builder.append(inputLine);
                }
                result = builder.toString();
            } finally {
                input.close();
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads list 4's description from the player, then saves the current stations under it, or
     * removes list 4 when no stations are left. Every local edit except a move saves through this
     * class.
     */
    class GetListName extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return getListName();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s != null) {
                    JSONObject object = new JSONObject(s);
                    // Without a server description, this page's title from namelist is used when
                    // one exists. When the reply is null, dynamicName keeps its previous value,
                    // and the save below still runs with it.
                    if (object.has("description")) {
                        dynamicName = object.getString("description");
                        listname = dynamicName;
                    } else {
                        if (pagerPosition < namelist.size()) {
                            dynamicName = namelist.get(pagerPosition);
                        }
                        listname = dynamicName;
                    }
                }

                if (streamReady.size() != 0) {
                    SaveList saveList = new SaveList();
                    saveList.execute(dynamicName);
                } else {
                    String playlistid = String.valueOf(4);
                    RemoveList removeList = new RemoveList();
                    removeList.execute(playlistid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Compares the player's copy of a list with streamReady. A different count, or any index whose
     * URL differs, shows the refresh dialog. Empty names are skipped, as GetList does.
     */
    class GetCount extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            int pos = Integer.parseInt(strings[0]);
            return getList(pos);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ArrayList<String> list = new ArrayList<>();
            String listDescription;
            ArrayList<String> statCheck = new ArrayList<>();
            if (s != null) {
                Log.e("GET COUNT 4", s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.has("description")) {
                        listDescription = object.getString("description");
                    }
                    JSONArray array = object.getJSONArray("stationlist");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String stationname = jsonObject.getString("name");
                        String stationUrl = jsonObject.getString("url");
                        if(!stationname.equals("")){
                            list.add(stationUrl);
                        }

                    }
                    if (list.size() < 9) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                    } else {
                        floatingActionButton.setVisibility(View.VISIBLE);
                    }
                    // Equal sizes are required before the loop, so indexing list with
                    // streamReady's indexes stays in range.
                    if (list.size() != streamReady.size()) {
                        Log.e("REFRESH", "IF BLOCK");
                        createRefreshDialog().show();
                    } else {

                        Log.e("REFRESH", "ELSE BLOCK");
                        for (int i = 0; i < streamReady.size(); i++) {
                            if (list.get(i).equals(streamReady.get(i))) {
                                Log.e("YES", "ADDED");
                                statCheck.add("YES");
                            } else {
                                Log.e("NO", "ADDED");
                                statCheck.add("NO");
                            }

                        }
                        if (statCheck.contains("NO")) {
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            onPlayListener = (OnPlayListener5) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement OnPlayListener");
        }
        try {
            onNameChangeListner = (OnNameChangeListner5) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement OnNameChangeListener");
        }
        try {
            onNameUpdateListener = (OnNameUpdateListener5) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement OnNameUpdateListener5");
        }
        try {
            colorTheTablistener = (ColorTheTablistener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement ColorTabListner4");
        }
    }

    /**
     * Returns true when the system reports any active network, whatever its type, and false when
     * it reports none.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            Log.d("WIFI", "NOT CONNECTED");
            return false;
        } else {
            Log.d("WIFI", "CONNECTED");
            return true;
        }
    }

    /**
     * Same request as getList with the id fixed to 4. It is used by GetListName before each save.
     */
    public String getListName() {
        URL url;
        String result = null, inputLine = null;
        try {
            url = new URL("http:/" + mHost + ":8989/api/" + mApi + "/radio.action");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(3000);
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            JSONObject reqObject = new JSONObject();
            reqObject.put("action", "getplaylist");
            reqObject.put("listid", 4);
            os.writeBytes(reqObject.toString());
            os.close();
            os.flush();
            BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            try {
                inputLine = input.readLine();
                if (inputLine != null) {
                    builder.append(inputLine);
                }
                result = builder.toString();
            } finally {
                input.close();
                conn.disconnect();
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
     * Asks the player which list is the favourite and sets favoutiteListpos to 4 only when it is
     * list 4. A reply without listid leaves the value unchanged.
     */
    private class GetFavouriteList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.getfavouriteList(mHost, mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Log.d("FAVOURITE LIST", s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.has("listid")) {
                        int listpos = object.getInt("listid");
                        if (listpos == 4) {
                            favoutiteListpos = 4;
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
     * Asks the player for the favourite station and passes its url and name to the adapter, which
     * sets favstatpos. A reply without a name changes nothing.
     */
    private class GetFavouriteStation extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.getfavouriteStation(mHost, mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Log.e("FAVOURITE STATION 4", s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.has("name")) {
                        String name = object.getString("name");
                        String url = object.getString("url");
                        adapter.CheckFavouriteStation(url, name);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Marks list 4 as the favourite list. On success it colours tab 5 with action "do" and records
     * the list as favourite.
     */
    private class SetFavouriteList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.setfavouriteList(4, mHost, mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Log.d("SET FAV", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("returncode");
                    if (status.equals("success")) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.favlistsuccess), Toast.LENGTH_LONG).show();
                        colorTheTablistener.setTabcolor(5, "do");
                        favoutiteListpos = 4;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the last long-pressed station's name and URL as the favourite, and on success tells
     * the adapter which station to mark.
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Log.e("SET FAV STAT", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("returncode");
                    if (status.equals("success")) {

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
     * Removes the favourite list. On success it uncolours tab 5 with action "undo" and resets
     * favoutiteListpos to -1.
     */
    private class UnSetFavouriteList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.unSetfavouriteList(mHost, mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Log.d("SET FAV", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("returncode");
                    if (status.equals("success")) {
                        colorTheTablistener.setTabcolor(5, "undo");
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
     * Removes the favourite station. On success it clears the stored name, URL and adapter
     * position, then passes the text "null" as URL and name to the adapter check.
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Log.e("UNSET FAV STAT", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("returncode");
                    if (status.equals("success")) {
                        if (adapter != null) {
                            favoriteStationName = null;
                            favouriteStationUrl = null;
                            GridAdapter5.favstatpos = -1;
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
     * Confirms setting list 4 as the favourite list before SetFavouriteList runs.
     */
    public Dialog favListDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.favlist_dialog));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SetFavouriteList setFavouriteList = new SetFavouriteList();
                setFavouriteList.execute();
            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Confirms removing the favourite list before UnSetFavouriteList runs.
     */
    public Dialog undofavListDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.undo_favlist_dialog));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnSetFavouriteList unSetFavouriteList = new UnSetFavouriteList();
                unSetFavouriteList.execute();
            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Confirms the favourite station request. It relies on the long-press handler having stored
     * the station's name and URL.
     */
    public Dialog favStationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.favstattext1) + " " + getActivity().getResources().getString(R.string.favstattext2));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SetFavouriteStation setFavouriteStation = new SetFavouriteStation();
                setFavouriteStation.execute();
            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Confirms removing the favourite station before UnSetFavouriteStation runs.
     */
    public Dialog undofavStationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.undofavstattext1) + " " + getActivity().getResources().getString(R.string.undofavstattext2));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                UnSetFavouriteStation unSetFavouriteStation = new UnSetFavouriteStation();
                unSetFavouriteStation.execute();
            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    public Dialog createManualStationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setCancelable(false);
        builder.setTitle(getActivity().getResources().getString(R.string.manualdialogtitle));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View v = inflater.inflate(R.layout.manualstationdialog, null);
        builder.setView(v);
        EditText url = v.findViewById(R.id.manualstationurl);
        url.setText("http://");
        builder.setPositiveButton(getActivity().getResources().getString(R.string.dialogsavebtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (adapter != null) {
                    EditText stationame = v.findViewById(R.id.manualstationname);
                    EditText stationurl = v.findViewById(R.id.manualstationurl);
                    String station_name = stationame.getText().toString();
                    // Trailing spaces are removed from the name only. The URL is stored exactly as
                    // typed, with no check.
                    while (station_name.endsWith(" ")) {
                        station_name = station_name.substring(0, station_name.length() - 1);
                    }
                    Log.d("manu url", stationurl.getText().toString());
                    // The URL is appended before the adapter entry, and the upload starts in
                    // between. GetListName's result handler runs on the UI thread after this click
                    // handler returns, so by the time it saves, the adapter already holds the new
                    // station.
                    streamReady.add(stationurl.getText().toString());
                    statusSaveList = "ok";
                    GetListName getListName = new GetListName();
                    getListName.execute();
                    testcount++;
                    adapter.addStation(adapter.getCount(), "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png", station_name, stationurl.getText().toString(), "null");
                    dialog.dismiss();
                }
            }
        }).setNegativeButton(getActivity().getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The save button stays hidden until the name watcher below accepts the name, so an empty
        // name cannot be saved.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        final EditText stationame = v.findViewById(R.id.manualstationname);
        stationame.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rules as the rename watcher: an empty name or a single space keeps the
                // button hidden, and names over 50 bytes lose one character per change until they
                // fit.
                if (s != null && s.length() > 0) {
                    String address = s.toString();
                    if (address.equals(" ") && stationame.getText().toString().length() == 1) {
                        stationame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }
                    if (address.equals("") || address.equals(" ")) {
                        stationame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    } else {
                        if (address.getBytes().length > 50) {
                            stationame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        }
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    }
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });

        return dialog;
    }

    /**
     * Lets the host colour or uncolour a tab. This class sends tab 5 with action "do" or "undo".
     */
    public interface ColorTheTablistener {
        void setTabcolor(int tabpos, String action);
    }

    /**
     * Called on each tap that plays a station, with the name, the now-playing text, the image, the
     * stream URL and eTAG.
     */
    public interface OnPlayListener5 {
        void onradioPlayed(String stationName, String songName, String mImage, String stationUrl, int etag);
    }

    /**
     * Receives the pager position and the new list name 1.5 s after a rename is saved.
     */
    public interface OnNameChangeListner5 {
        void nameChangeListener(int pos, String listname);
    }

    /**
     * Receives a title read from the player that differs from the stored page title, together with
     * the pager position.
     */
    public interface OnNameUpdateListener5 {
        void onNameUpdateListener(String newTilte, int pos);
    }

    /**
     * Divides the pixel width by the horizontal dpi to get inches, then squares it. Example: 1080
     * px at 420 dpi gives about 2.57 in and returns about 6.6. onCreateView compares this value
     * against 11, 20 and 40.
     */
    public Double getDisplayWidth() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        double wi = width / metrics.xdpi;
        double x = Math.pow(wi, 2);
        Log.d("WIDTH IS ", "" + x);
        return x;
    }

    /**
     * Asks whether to add a station by hand. Yes opens the manual dialog, and no opens the station
     * browser with the pager position and list name but no listpos extra.
     */
    public Dialog askforManualStation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setCancelable(false);
        builder.setMessage(getActivity().getResources().getString(R.string.askformanualstationmessage));
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                createManualStationDialog().show();
            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Log.e("BUTTON SEND 4", "" + pagerPosition);
                Intent intent = new Intent(getActivity(), RadioRecyclerView.class);
                intent.putExtra("pagerposition", pagerPosition);
                intent.putExtra("listname", listname);
                startActivity(intent);
                savePagenotify(pagerPosition);
                saveListName(listname);
            }
        });
        return builder.create();
    }

    // Follows .pls/.m3u playlists until the first direct stream line is found
    public String readUrls(final String url) {
        // Reads the resource at url line by line and returns the first direct stream address it
        // finds, the input url itself when 40 lines are reached, or null when nothing is found or
        // reading fails.
        if (url != null) Log.d("RADIO RECYCLER URL", url);
        String streamUrl = null, strLine = null;
        int count = 0;
        try {
            URL openurl = new URL(url);
            BufferedReader br = new BufferedReader(new InputStreamReader(openurl.openStream()));
            try {
            while ((strLine = br.readLine()) != null) {
                count++;
                // On the 40th line the search stops and the original url is returned, so a long
                // page without a stream still gives a result.
                if (count == 40) {
                    streamUrl = url;
                    break;
                } else {
                    // A line starting with http that names a .m3u or .pls playlist is followed
                    // recursively. The loop then goes on, so a direct stream on a later line
                    // replaces the recursive result.
                    if (strLine.startsWith("http")) {
                        if (strLine.endsWith(".m3u") || strLine.endsWith(".pls")||strLine.contains(".pls")||strLine.contains(".m3u")) {
                            streamUrl = readUrls(strLine);
                        } else {
                            streamUrl = strLine;
                            break;
                        }
                    } else if (strLine.contains("http")) {
                        // A line with http in the middle, such as a key=value entry, is cut at its
                        // first http and then handled like a line starting with it.
                        int subStart = strLine.indexOf("http");
                        strLine = strLine.substring(subStart, strLine.length());
                        if (strLine.endsWith(".m3u") || strLine.endsWith(".pls")|| strLine.contains(".pls") || strLine.contains(".m3u")) {
                            streamUrl = readUrls(strLine);
                        } else {
                            streamUrl = strLine;
                            break;
                        }
                    }
                }
            }
            } finally {
                //Close the input stream
                br.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (streamUrl != null) Log.d("RADIO RECYCLER OUT", streamUrl);
        return streamUrl;
    }

    /**
     * Replaces the URL at pos in both lists, marks the edit as saving and uploads through
     * GetListName.
     */
    public void refreshUrl(String newurl, int pos) {
        Log.d("NEW URL IS", newurl + " at pos " + pos);
        streamReady.set(pos, newurl);
        adapter.refreshurl(pos, newurl);
        statusSaveList = "ok";
        new GetListName().execute();
    }

    /**
     * Confirms a URL refresh for the named station. UrlHandler receives the position as text in
     * the first parameter and the station id in the second.
     */
    public Dialog createRefreshurlDialog(final int postoreplace, String stationname, String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.refersh1) + " " + stationname + " " + getActivity().getResources().getString(R.string.refresh2));
        builder.setPositiveButton(getActivity().getResources().getString(R.string.refresh_btn_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UrlHandler urlHandler = new UrlHandler();
                String[] params = new String[2];
                params[0] = Integer.toString(postoreplace);
                params[1] = id;
                urlHandler.execute(params);
            }
        }).setNegativeButton(getActivity().getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Resolves a fresh stream URL for a station id off the main thread, showing a modal wait
     * dialog. On success it stores the URL at the saved position through refreshUrl.
     */
    class UrlHandler extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        int postoreplace;

        public UrlHandler() {
            progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialog);
            postoreplace = -1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getActivity().getResources().getString(R.string.wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The position is kept in a field because onPostExecute only receives the resolved
            // URL.
            postoreplace = Integer.parseInt(strings[0]);
            // The station id is appended to a fixed tune address, and readUrls follows the
            // playlist it returns down to a stream line.
            String url = "http://opml.radiotime.com/Tune.ashx?id=" + strings[1];
            String refurl = readUrls(url);

            return refurl;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s != null) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.urlrefreshsuccess), Toast.LENGTH_LONG).show();
                refreshUrl(s, postoreplace);
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Derives a station id from a logo image URL. It returns null for a null thumbnail, for the
     * default icon, and for images outside the two recognised logo prefixes.
     */
    public String generateId(String thumbNail) {
        String stationId = null;
        if (thumbNail != null) {

            Log.w("IMAGEFOUND", thumbNail);
            if (thumbNail.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")) {
                return stationId;
            } else if (thumbNail.contains("http://cdn-radiotime-logos.tunein.com/")) {
                // For the logo prefix, the id is the text before the first dot with every "q"
                // removed, so "s12345q.png" gives "s12345".
                String id = thumbNail.replace("http://cdn-radiotime-logos.tunein.com/", "");
                if (id != null) {
                    id = id.substring(0, id.indexOf("."));
                    stationId = id.replace("q", "");
                    Log.w("PRESET ID", stationId);
                    return stationId;
                } else return stationId;

            } else if (thumbNail.contains("http://cdn-profiles.tunein.com/")) {
                // For the profile prefix, the id is the path segment before the first slash, again
                // with every "q" removed, so "s6789q/x.png" gives "s6789".
                String id = thumbNail.replace("http://cdn-profiles.tunein.com/", "");
                if (id != null) {
                    id = id.substring(0, id.indexOf("/"));
                    stationId = id.replace("q", "");
                    Log.w("PRESET ID", stationId);
                    return stationId;
                } else return stationId;
            } else return stationId;
        } else return stationId;
    }

}
