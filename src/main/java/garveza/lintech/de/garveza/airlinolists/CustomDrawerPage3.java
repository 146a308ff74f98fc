/*
 * Shows one station list page as a grid of radio stations and keeps it in step with playlist id 2
 * on a networked player device, which it reaches through JSON POST requests to port 8989. The
 * static streamReady list holds one stream URL per tile and is kept index-aligned with the
 * GridAdapter3 entries, so every add, delete, move or URL refresh changes both and then saves
 * through GetListName or SaveList, which builds the request in createJsonList. onResume rebuilds
 * streamReady from the adapter, may push the list to the device, and refreshes favourite state.
 * fragmentBecomeVisible reloads the list from the device through ClearAdapter, getSavedList and
 * GetList. The statusSaveList and btnpressed flags suppress one of these automatic saves or
 * reloads right after a local action has already done the work.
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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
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
 * Grid page for one list, placed as page 3 of the pager and mapped to device playlist 2. Tile i,
 * adapter entry i and streamReady entry i describe the same station, and PlayList sends that
 * station to the device as position i + 1. The host activity must implement the four listener
 * interfaces declared near the end of the class, and onAttach enforces this.
 */
public class CustomDrawerPage3 extends Fragment implements MediaPlayer.OnPreparedListener,FragmentInterface {


    /**
     * mPosition holds the index of the last tapped tile and is used to pick that tile's image and
     * stream URL before playback is requested.
     */
    int mDynamicPosition,mPosition;
    GridView grid3;
    String dynamicName = null;
    AlertDialog hbm10dialog, garvezaDialog;
    MediaPlayer player;
    ArrayList<String> list;
    String mApi = null, mHost = null;
    GridAdapter3 adapter;
    ArrayList<String> imagelist3 = new ArrayList<>();
    ArrayList<String> titlelist3 = new ArrayList<>();
    ArrayList<String> urlList3 = new ArrayList<>();
    /**
     * Stream URL per tile. The list is static, so every instance of this class shares it. Any
     * change must be matched in the adapter at the same index, because createJsonList pairs
     * adapter names, images and ids with these URLs by position.
     */
    static ArrayList<String> streamReady = new ArrayList<>();
    /**
     * Page index of this list. It is appended to the PREF_RADIO_DATA file name and key, indexes
     * namelist, and is passed to RadioRecyclerView. The device playlist id used in requests is the
     * separate constant 2.
     */
    static int pagerPosition = 3;
    /**
     * List name passed to the add-station screen. It is filled from the device description, from
     * the rename dialog, or, when still null on a menu press, from the page index written as text.
     */
    static String listname = null;
    int size = 0;
    int counter = 0;
    /**
     * Station count kept by hand. It is set from the loaded list, raised by a manual add, lowered
     * by a delete and zeroed by a clear.
     */
    static int testcount = 0;
    String stationImage = null;
    String queryNowPlaying = null;
    static int currentpos;
    FloatingActionButton floatingActionButton, floatingActionButtonmanual, floatingActionButtonrename, floatingActionButtonaddstat;
    TextView renamelistlabel, addstationlabel, addstatmanuallabel;
    String[] arrayHbm10, arrayGarveza;
    ColorTheTablistener colorTheTablistener;
    OnPlayListener3 onPlayListener;
    OnNameChangeListner3 onNameChangeListner;
    OnNameUpdateListener3 onNameUpdateListener;
    /**
     * Page titles read from DynamicTitleList.txt on every resume. The entry at pagerPosition,
     * index 3, is this page's title.
     */
    static ArrayList<String> namelist;
    /**
     * newName is the last name saved in the rename dialog, and SaveList uses it to warn when an
     * empty list cannot be renamed. statusSaveList is set to "ok" once a local edit has started
     * its own save. The next onResume then skips its save one time and resets the flag, and
     * SaveList also resets it when it finishes.
     */
    static String newName = null, statusSaveList = null;
    /**
     * Fixed tag passed as the last argument of onradioPlayed for every station played from this
     * page.
     */
    int eTAG = 2;
    static int firstTimeLoader = 0;
    /**
     * Set to "ok" by the main menu button and cleared by the rename button. fragmentBecomeVisible
     * reloads from the device only while this is null; otherwise it clears the flag, so exactly
     * one reload is skipped after a menu press.
     */
    static String btnpressed = null;
    /**
     * Favourite station candidate. It is written by the long-press handler and by
     * GetFavouriteStation, read by SetFavouriteStation, and cleared in onResume and after a
     * successful unset.
     */
    static String favoriteStationName = null, favouriteStationUrl = null;
    /**
     * Holds 2 when the device reports playlist 2 as its favourite list, otherwise -1. It selects
     * the remove or set label and dialog for option 3 of the HBM10 menu.
     */
    static int favoutiteListpos = -1;
    RelativeLayout listlayout;
    ProgressBar progressBar;
    /**
     * Zero-based index of the last tapped tile. playList sends it to the device as a one-based
     * position.
     */
    static int playlistpos = 0;
    Runnable runnable;
    /**
     * If handler has been set, onPause removes runnable from it.
     */
    Handler handler, handlerPersist;
    Runnable runnablePersist;
    static String mModel = null;
    static boolean floatshouldGo = true;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below wires views that were inflated here. The listeners refer to buttons
        // found later in this method, which works because they only run after the method returns.
        View view = inflater.inflate(R.layout.custom_drawer_page3,container,false);
        Log.d("ONCREATEVIEW 2","CALLED");
        // Device address, API path segment and model come from preferences and are read again on
        // every resume. The model decides which long-press menu appears.
        mHost = getActivity().getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE).getString("IP", null);
        mApi = getActivity().getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE).getString("API", null);
        mModel = getActivity().getSharedPreferences("PREF_DYNAMIC_MODEL", Context.MODE_PRIVATE).getString("MODEL", null);
        listFunctions = new ListFunctions(getActivity());
        progressBar = (ProgressBar) view.findViewById(R.id.list2progress);
        progressBar.setVisibility(View.GONE);
        Log.d("Main POS2", "" + mDynamicPosition);
        grid3 = (GridView) view.findViewById(R.id.grid3);
        // Column count follows orientation and the value from getDisplayWidth, which is the
        // squared screen width in inches.
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example: 1080 px at 420 dpi is about 2.57 inches, which squares to about 6.6, so
            // portrait gets 2 columns. A value of exactly 11 or 20 passes none of the three tests
            // and keeps the layout's own column count.
            if (getDisplayWidth() > 11 && getDisplayWidth() < 20) {
                grid3.setNumColumns(3);
            }
            if (getDisplayWidth() < 11) {
                grid3.setNumColumns(2);
            }
            if (getDisplayWidth() > 20) {
                grid3.setNumColumns(4);
            }
        } else {
            // Example: in landscape, 2340 px at 420 dpi is about 5.57 inches, which squares to
            // about 31, so the grid gets 5 columns. A value of 40 or more gets 6.
            if (getDisplayWidth() < 40) {
                grid3.setNumColumns(5);
            } else {
                grid3.setNumColumns(6);
            }
        }
        adapter = new GridAdapter3(getActivity());

        grid3.setAdapter(adapter);

        // A long press opens the options menu for that tile and records the tile as the favourite
        // candidate.
        grid3.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // HBM10 and HBM11 get the menu whose options 0 to 6 include the favourite list
                // entry. Every other model gets the menu with options 0 to 5.
                if ((mModel.equals("HBM10")) || (mModel.equals("HBM11")))
                    createDIALOG_hbm10(i).show();
                else
                    createDIALOG_garveza(i).show();

                // These statics are written after the dialog is built and shown.
                // SetFavouriteStation reads them only later, when the user confirms, so they
                // already hold this tile's values by then.
                favoriteStationName = adapter.stationName(i);
                favouriteStationUrl = streamReady.get(i);
                return true;
            }
        });


        grid3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // With Wi-Fi off, the no-Wi-Fi screen is started, but the rest of this tap is
                // still handled.
                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled()) {
                    Intent intent = new Intent(getActivity(), NoWifiActivity.class);
                    startActivity(intent);
                }
                // While the add menu is open, a tap only closes it. The main button plays its
                // rotate-back animation, and its icon is restored after a 500 ms delay so the
                // change lands after the animation.
                if (floatingActionButtonmanual != null && floatingActionButtonmanual.getVisibility() == View.VISIBLE) {
                    grid3.setAlpha(1);
                    Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                    floatingActionButton.setAnimation(animation);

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
                    // A tile whose URL is null is ignored.
                    if (streamReady.get(i) != null) {
                        mPosition = i;
                        playlistpos = i;
                        stationImage = adapter.getStationImage(mPosition);
                        String stationName = adapter.stationName(i);
                        if (i != -1 && i < streamReady.size() && streamReady.get(i) != null) {
                            // PlayList asks the device in the background to play playlist 2 from
                            // position i + 1. Meanwhile the host listener and PREF_RADIO_PLAYER
                            // get the name, the last queried now-playing text, the image and the
                            // URL right away.
                            new PlayList().execute();
                            onPlayListener.onradioPlayed(stationName, queryNowPlaying, stationImage, streamReady.get(mPosition), eTAG);
                            saveradioValues(stationName, queryNowPlaying, stationImage, streamReady.get(mPosition));
                            // The adapter's image list is saved before FullscreenPlayer starts.
                            // The player receives page 3, the file name image3.txt and the tile
                            // index.
                            adapter.saveImageList();
                            Intent intent = new Intent(getContext(), FullscreenPlayer.class);
                            intent.putExtra("listpos", 3);
                            intent.putExtra("imagefilename", "image" + 3 + ".txt");
                            intent.putExtra("stationpos", i);
                            startActivity(intent);

                        }
                    }

                }
            }
        });

        // Tapping the empty area of the page closes the add menu when it is open.
        listlayout = (RelativeLayout) view.findViewById(R.id.list3);
        listlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (floatingActionButtonmanual != null && floatingActionButtonmanual.getVisibility() == View.VISIBLE) {
                    grid3.setAlpha(1);
                    Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                    floatingActionButton.setAnimation(animation);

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

        // The labels and the three menu buttons start hidden, and the main button toggles them
        // together.
        addstationlabel = (TextView) view.findViewById(R.id.addstationlabel3);
        addstatmanuallabel = (TextView) view.findViewById(R.id.addstatmanuallabel3);
        renamelistlabel = (TextView) view.findViewById(R.id.renamelistlabel3);
        addstationlabel.setVisibility(View.GONE);
        addstatmanuallabel.setVisibility(View.GONE);
        renamelistlabel.setVisibility(View.GONE);


        floatingActionButtonaddstat = (FloatingActionButton) view.findViewById(R.id.floatbuttonemptyadd3);
        floatingActionButtonmanual = (FloatingActionButton) view.findViewById(R.id.floatbuttonmanual3);
        floatingActionButtonrename = (FloatingActionButton) view.findViewById(R.id.floatbuttonrename3);

        floatingActionButtonaddstat.setVisibility(View.GONE);
        floatingActionButtonrename.setVisibility(View.GONE);
        floatingActionButtonmanual.setVisibility(View.GONE);

        // Add station closes the menu without animation and opens RadioRecyclerView with this page
        // and list name. It also stores both in PREF_PAGE_NOTIFY and PREF_LISTNAME_NOTIFY.
        floatingActionButtonaddstat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    grid3.setAlpha(1);
                    floatingActionButton.setImageResource(R.drawable.hoverbutton);
                    floatingActionButtonmanual.setVisibility(View.GONE);
                    floatingActionButtonrename.setVisibility(View.GONE);
                    floatingActionButtonaddstat.setVisibility(View.GONE);
                    addstationlabel.setVisibility(View.GONE);
                    addstatmanuallabel.setVisibility(View.GONE);
                    renamelistlabel.setVisibility(View.GONE);
                    Log.e("BUTTON SEND 2", "" + pagerPosition);
                    Intent intent = new Intent(getActivity(), RadioRecyclerView.class);
                    intent.putExtra("pagerposition", pagerPosition);
                    intent.putExtra("listname", listname);
                    startActivity(intent);
                    savePagenotify(pagerPosition);
                    saveListName(listname);

            }
        });

        // Manual add closes the menu and then opens the manual station dialog.
        // createManualStationDialog already shows that dialog and returns the same instance.
        floatingActionButtonmanual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grid3.setAlpha(1);
                Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                floatingActionButton.setAnimation(animation);

                new android.os.Handler().postDelayed(new Runnable() {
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
        // Rename clears btnpressed, so the next fragmentBecomeVisible reloads from the device. It
        // shows the rename dialog, which displays itself, and sets floatshouldGo to false.
        floatingActionButtonrename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnpressed = null;
                grid3.setAlpha(1);
                Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                floatingActionButton.setAnimation(animation);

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
                floatshouldGo = false;

            }
        });

        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.floatbutton3);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the press so that the next fragmentBecomeVisible skips one reload.
                btnpressed = "ok";
                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    // With no known list name, the page index, here "3", is used as the name.
                    if (listname == null) {
                        listname = String.valueOf(pagerPosition);
                    }
                    // Any pending addbtnrunnable is cancelled before the menu state changes.
                    if (addbtnhandler != null)
                        addbtnhandler.removeCallbacks(addbtnrunnable);
                    // The manual button's visibility tells whether the menu is open. If it is, the
                    // menu closes. If not, the grid is dimmed to 0.2, the three buttons appear
                    // with their animation, and the icon switches to the menu image after 500 ms.
                    if (floatingActionButtonmanual.getVisibility() == View.VISIBLE) {
                        grid3.setAlpha(1);
                        Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationback);
                        floatingActionButton.setAnimation(animation);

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
                        grid3.setAlpha((float) 0.2);
                        if (addbtnhandler != null)
                            addbtnhandler.removeCallbacks(addbtnrunnable);
                        Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimation);
                        floatingActionButton.setAnimation(animation);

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

                        Animation menuanimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotateanimationmenu);
                        floatingActionButtonmanual.setAnimation(menuanimation);
                        floatingActionButtonaddstat.setAnimation(menuanimation);
                        floatingActionButtonrename.setAnimation(menuanimation);


                    }
                } else {
                    // Without Wi-Fi the menu is left alone and the no-Wi-Fi screen opens.
                    Intent intent = new Intent(getActivity(), NoWifiActivity.class);
                    startActivity(intent);
                }
            }
        });
        return view;
    }
    /**
     * Stores under posnotify in PREF_PAGE_NOTIFY the page that opened the add-station screen.
     * saveListName stores the list name the same way in PREF_LISTNAME_NOTIFY.
     */
    public void savePagenotify(int position){
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("PREF_PAGE_NOTIFY",Context.MODE_PRIVATE).edit();
        editor.putInt("posnotify",position);
        editor.apply();
    }
    public void saveListName(String listname){
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("PREF_LISTNAME_NOTIFY",Context.MODE_PRIVATE).edit();
        editor.putString("listname",listname);
        editor.apply();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("ONSAVED INSTACE 2 VAL", pagerPosition + "");
        // Saves the fixed page index under currentpos.
        outState.putInt("currentpos", pagerPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Releases the local MediaPlayer so playback stops and its resources are freed, and cancels
     * the optional runnable.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("ON PAUSE 2","called");
        if(player!=null){
            player.release();
            player = null;
        }
        if(handler!=null)
                handler.removeCallbacks(runnable);
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d("list 3 on stop","called");
        // Clears PREF_RADIO_DATA3 on stop, so the RADIO_IMAGE3 value read in onResume is present
        // only if something wrote it after the last stop.
        getActivity().getSharedPreferences("PREF_RADIO_DATA" + pagerPosition, Context.MODE_PRIVATE).edit().clear().apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        grid3.setAlpha(1);
        // Favourite state is reset before GetFavouriteStation and GetFavouriteList at the end of
        // this method fill it in again.
        favouriteStationUrl = null;
        favoriteStationName = null;
        GridAdapter3.favstatpos = -1;
        favoutiteListpos = -1;
        // Titles are reloaded from the title file on every resume, so renames made on any page are
        // picked up.
        namelist = new ArrayList<>(getTitleList());
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi off, or Wi-Fi on with no active network, opens the no-Wi-Fi screen. The resume
        // still continues.
        if (!wifiManager.isWifiEnabled() || (wifiManager.isWifiEnabled() && !isConnected(getActivity()))) {


            Intent intent = new Intent(getActivity(), NoWifiActivity.class);
            startActivity(intent);
        }

        Log.e("ONRESUME 2", "CALLED");
        // A non-null RADIO_IMAGE3 in this page's preference file causes the list to be saved to
        // the device below, after which the file is cleared.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PREF_RADIO_DATA" + pagerPosition, Context.MODE_PRIVATE);
        String radioImage = sharedPreferences.getString("RADIO_IMAGE" + pagerPosition, null);

        // When the multi-add dialog has collected stations for page 3, the adapter is built from
        // those lists. Otherwise it loads its stored list for this page.
        if ((AddStation_Dialog.multidatalist.size() > 0) && (AddStation_Dialog.postosave == 3)) {
            adapter.createListMulti(AddStation_Dialog.multidatalist, AddStation_Dialog.multiurllist);
        } else {
            adapter.createLists(pagerPosition);
        }
        mHost = getActivity().getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE).getString("IP", null);
        mApi = getActivity().getSharedPreferences("PREF_DYNAMIC_API", Context.MODE_PRIVATE).getString("API", null);
        mModel = getActivity().getSharedPreferences("PREF_DYNAMIC_MODEL", Context.MODE_PRIVATE).getString("MODEL", null);
        // Rebuilt from the adapter on every resume. Every URL is kept, duplicates included, so
        // positions line up with the adapter.
        streamReady.clear();
        for (int i = 0; i < adapter.getUrlListSize(); i++) {
            streamReady.add(adapter.getStreamUrl(i));
        }
        // A save runs only for a non-empty list whose page title exists. Example: after a local
        // delete, statusSaveList is "ok", and because the delete already started a save, this
        // resume only resets the flag. With the flag null and RADIO_IMAGE3 set, the preference
        // file is cleared and GetListName saves under the device name.
        if ((!adapter.isEmpty()) && (streamReady.size() != 0) && (pagerPosition < namelist.size())) {
            if (statusSaveList == null) {
                if ((radioImage != null)) {
                    sharedPreferences.edit().clear().apply();
                    new GetListName().execute();
                }
            } else {
                statusSaveList = null;
            }
        }

        // The main button is shown whatever the station count is, and its icon is reset to the
        // closed-menu image.
        if(streamReady.size()>8){
            floatingActionButton.setVisibility(View.VISIBLE);
        }else{
            floatingActionButton.setVisibility(View.VISIBLE);
        }
        if(floatingActionButton!=null){
            floatingActionButton.setImageResource(R.drawable.hoverbutton);
        }

        // Favourite station and list state, reset at the top of this method, are fetched again
        // from the device.
        new GetFavouriteStation().execute();
        new GetFavouriteList().execute();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is emptied when the fragment is destroyed.
        adapter.clearAdapter();
        Log.d("ONDESTROY 2","CALLED");
    }

    /**
     * Local playback. A player that is playing is reset and stopped, and the call repeats; it then
     * takes the else branch because the player no longer plays. A new MediaPlayer prepares the URL
     * asynchronously and onPrepared starts it. IO errors are only printed.
     */
    public void playradio(String url) {
        try {
            if (player != null && player.isPlaying()) {
                player.reset();
                player.stop();
                playradio(url);
            } else {
                Toast.makeText(getActivity(), "buffering...", Toast.LENGTH_SHORT).show();
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(url);
                player.prepareAsync();
                player.setOnPreparedListener(this);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    /**
     * Called when the pager shows this page; p is only logged. Closes the add menu and refreshes
     * the favourite list state. It reloads the stations from the device through ClearAdapter
     * unless the main button set btnpressed, in which case it only consumes that flag.
     */
    @Override
    public void fragmentBecomeVisible(int p) {
        Log.d("FragmentInterface2", "" + p);
        if(grid3!=null){
            grid3.setAlpha(1);
        }
        if(floatingActionButton!=null){
            floatingActionButton.setImageResource(R.drawable.hoverbutton);
        }
            if(floatingActionButtonmanual!=null) {
                if (floatingActionButtonmanual.getVisibility() == View.VISIBLE) {
                    floatingActionButtonmanual.setVisibility(View.GONE);
                    floatingActionButtonrename.setVisibility(View.GONE);
                    floatingActionButtonaddstat.setVisibility(View.GONE);
                    addstationlabel.setVisibility(View.GONE);
                    addstatmanuallabel.setVisibility(View.GONE);
                    renamelistlabel.setVisibility(View.GONE);
                }
            }
        new GetFavouriteList().execute();
        if(btnpressed==null){
            Log.e("CLEAR ADAPTER 2","CALLEDddddddddddddddddddddddddddddddddddd");
            new ClearAdapter().execute();
        }else {
            btnpressed = null;
        }

    }

    // resolves playlist urls (m3u/pls) to a stream url
    public String readUrls(String urlstring) {
        // Reads the resource on the calling thread, so it must run off the main thread; UrlHandler
        // calls it from doInBackground. It returns the first direct stream address found, or null
        // when nothing matches or a malformed URL or I/O error occurs.
        if(urlstring!=null)
            Log.d("RADIO RECYCLER URL", urlstring);
        String url = null;
        try {
            String downloadUrl;
            URL theUrl = new URL(urlstring);
            BufferedReader reader = new BufferedReader(new InputStreamReader(theUrl.openStream()));
            try {
            int counter = 0;
            // stops at the first direct stream url or at the 40th line
            while ((downloadUrl = reader.readLine()) != null) {
                // The count is incremented before the test, so 39 lines are examined. The 40th
                // read, whatever it holds, returns the original URL.
                if (++counter == 40) {
                    url = urlstring;
                    break;
                } else {
                    if(downloadUrl.startsWith("http")) {
                        // A playlist inside a playlist is resolved by calling this method again.
                        // The loop keeps reading afterwards, so a later line can replace that
                        // result.
                        if (downloadUrl.endsWith(".m3u") || downloadUrl.endsWith(".pls") || downloadUrl.contains(".pls") || downloadUrl.contains(".m3u")) {
                            url = readUrls(downloadUrl);
                        } else {
                            url = downloadUrl;
                            break;
                        }
                    }else if(downloadUrl.contains("http")){
                        // A line with text before http, such as a pls entry of the form File1=
                        // followed by an address, is cut so it starts at http.
                        downloadUrl = downloadUrl.substring(downloadUrl.indexOf("http"),downloadUrl.length());
                        if (downloadUrl.endsWith(".m3u") || downloadUrl.endsWith(".pls") || downloadUrl.contains(".pls") || downloadUrl.contains(".m3u")) {
                            url = readUrls(downloadUrl);
                        } else {
                            url = downloadUrl;
                            break;
                        }
                    }
                }
            }
            } finally {
                reader.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(url!=null)
        Log.d("RADIO RECYCLER OUT", url);
        return url;
    }


    /**
     * Saved pager page, or 0 when none was stored.
     */
    public int getPagerPos() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PREF_PAGER_POS", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("PAGER_POS", 0);
    }

    /**
     * Applies the same move to streamReady that adapter.movethePos applied to the adapter, then
     * saves the order. The removal shifts later items down, so newpos is an index into the
     * shortened list. Example: with 5 URLs, moving 0 to 4 leaves 4 items; 4 >= 4 appends, and the
     * URL ends up last.
     */
    public void movethePos(int oldpos, int newpos) {
        String tomove = streamReady.remove(oldpos);
        if (newpos >= streamReady.size()) {
            streamReady.add(tomove);
        } else {
            streamReady.add(newpos, tomove);
        }
        new SaveList().execute(listname);
    }

    /**
     * Positions shown and typed are 1-based, and maximumpos is the largest one accepted.
     * currentPos is only displayed.
     */
    public Dialog createMoveDialog(final int maximumpos, int currentPos, final int stationposition) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog2);
        alertDialog.setCancelable(false);
        View view = getActivity().getLayoutInflater().inflate(R.layout.movedialoglayout, null);
        alertDialog.setView(view);
        TextView curpostext = (TextView) view.findViewById(R.id.currentposedit);
        curpostext.setText(Integer.toString(currentPos));
        TextView maxpostext = (TextView) view.findViewById(R.id.maxpos);
        TextView stationName = (TextView) view.findViewById(R.id.stationname);
        stationName.setText(adapter.stationName(stationposition));
        maxpostext.setText(Integer.toString(maximumpos));
        final EditText edittext = (EditText) view.findViewById(R.id.newposedit);
        alertDialog.setPositiveButton("change", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int result = 0;
                // Empty input leaves result at 0, which fails the range check. Example: typing 3
                // with a maximum of 10 moves the station to index 2.
                if (!edittext.getText().toString().equals("")) {
                    result = Integer.parseInt(edittext.getText().toString());

                }
                if (edittext.getText().toString().equals("") || result <= 0 || result > maximumpos) {

                    Toast.makeText(getActivity(), "Invalid position", Toast.LENGTH_LONG).show();
                } else {
                    // Adapter and streamReady are moved with the same indices so they stay
                    // aligned.
                    adapter.movethePos(stationposition, result - 1);
                    movethePos(stationposition, result - 1);
                    Toast.makeText(getActivity(), "position changed", Toast.LENGTH_LONG).show();
                }
            }
        })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        return alertDialog.create();
    }

    public Dialog createDIALOG_hbm10(final int positionMain) {

        // Option labels are kept in arrayHbm10 so that createhbm10InfoDialog can tell which label
        // is showing. Label 4 reads remove-as-favourite when this tile is the favourite station,
        // and label 3 does the same when playlist 2 is the favourite list.
        arrayHbm10 = getActivity().getResources().getStringArray(R.array.dialog_options_hbm10);
        if (GridAdapter3.favstatpos != -1 && GridAdapter3.favstatpos == positionMain) {
            arrayHbm10[4] = getActivity().getResources().getString(R.string.remove_as_fav_station);
        }
        if (favoutiteListpos == 2) {
            arrayHbm10[3] = getActivity().getResources().getString(R.string.remove_as_fav_list);
        }
        AlertDialog.Builder alertdialog2 = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        View view2 = getActivity().getLayoutInflater().inflate(R.layout.optiondialogmain_layout, null);
        RecyclerView options_recycler = (RecyclerView) view2.findViewById(R.id.optionrecycler);
        OptionsAdapter options_adapter = new OptionsAdapter(getActivity(), arrayHbm10);
        options_adapter.setTextClickListener(new OptionsAdapter.OnTextClickListener() {
            @Override
            public void textClickListener(int whichText,View v) {

                // The options dialog is dismissed first so the follow-up dialog replaces it.
                if (hbm10dialog != null)
                    hbm10dialog.dismiss();

                // Options: 0 delete station, 1 empty list, 2 rename list, 3 set or unset favourite
                // list, 4 set or unset favourite station, 5 manual station, 6 refresh the stream
                // URL.
                if (whichText == 0) {
                    createDeleteStationDialog(positionMain).show();
                }
                if (whichText == 1) {
                    createClearDialog().show();
                }
                if (whichText == 2) {
                    Log.e("RENAME DIALOG", "SHOWN");
                    onCreateRenameDialog();
                }
                if (whichText == 3) {
                    Log.e("FAVLIST POS 2", "" + favoutiteListpos);
                    if (favoutiteListpos == 2) {
                        undofavListDialog().show();
                    } else {
                        favListDialog().show();
                    }
                }
                if (whichText == 4) {
                    if (GridAdapter3.favstatpos != -1 && GridAdapter3.favstatpos == positionMain) {
                        undofavStationDialog().show();
                    } else {
                        favStationDialog().show();
                    }
                }
                // createManualStationDialog shows its own dialog, so no show call is needed here.
                if (whichText == 5) {
                    createManualStationDialog();
                }
                // Refresh uses the stored station id unless it is the text "null". In that case it
                // tries an id derived from the image URL by generateId. Without either, the user
                // is told the URL cannot be refreshed.
                if(whichText==6) {
                    if(adapter.getId(positionMain)!=null) {
                        if (!adapter.getId(positionMain).equals("null")) {
                            createRefreshurlDialog(positionMain, adapter.stationName(positionMain), adapter.getId(positionMain)).show();
                        } else {
                            if (generateId(adapter.getStationImage(positionMain)) != null) {
                                createRefreshurlDialog(positionMain, adapter.stationName(positionMain), generateId(adapter.getStationImage(positionMain))).show();
                            } else {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
                            }
                        }
                    }else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();

                    }
                }

            }
        });
        // The info icon next to an option opens the help text for that option index.
        options_adapter.setImageClickListner(new OptionsAdapter.OnImageClickListener() {
            @Override
            public void imageClickListener(int whichImage, View view) {
                createhbm10InfoDialog(whichImage).show();
            }
        });
        options_recycler.setAdapter(options_adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        options_recycler.setLayoutManager(linearLayoutManager);


        alertdialog2.setView(view2);
        alertdialog2.setNegativeButton(getActivity().getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Kept in a field so that an option click can dismiss it.
        hbm10dialog = alertdialog2.create();

        return hbm10dialog;

    }

    public Dialog createDIALOG_garveza(final int positionMain) {
        arrayGarveza = getActivity().getResources().getStringArray(R.array.dialog_options_garveza);
        // Label 3 reads remove-as-favourite when this tile is the current favourite station.
        // arrayGarveza keeps the labels for createairlinoInfoDialog.
        if (GridAdapter3.favstatpos != -1 && GridAdapter3.favstatpos == positionMain) {
            arrayGarveza[3] = getActivity().getResources().getString(R.string.remove_as_fav_station);
        }

        AlertDialog.Builder alertdialog2 = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        View view2 = getActivity().getLayoutInflater().inflate(R.layout.optiondialogmain_layout, null);
        RecyclerView options_recycler = (RecyclerView) view2.findViewById(R.id.optionrecycler);
        OptionsAdapter options_adapter = new OptionsAdapter(getActivity(), arrayGarveza);
        options_adapter.setTextClickListener(new OptionsAdapter.OnTextClickListener() {
            @Override
            public void textClickListener(int whichText, View v) {

                if (garvezaDialog != null)
                    garvezaDialog.dismiss();
                if (garvezaDialog != null)
                    garvezaDialog.dismiss();

                // Options: 0 delete station, 1 empty list, 2 rename list, 3 set or unset favourite
                // station, 4 manual station, 5 refresh the stream URL.
                if (whichText == 0) {
                    createDeleteStationDialog(positionMain).show();
                }
                if (whichText == 1) {
                    createClearDialog().show();
                }
                if (whichText == 2) {
                    Log.e("RENAME DIALOG", "SHOWN");
                    onCreateRenameDialog();
                }

                if (whichText == 3) {
                    if (GridAdapter3.favstatpos != -1 && GridAdapter3.favstatpos == positionMain) {
                        undofavStationDialog().show();
                    } else {
                        favStationDialog().show();
                    }
                }
                if (whichText == 4) {
                    createManualStationDialog();
                }
                // Same id selection as option 6 of the HBM10 menu: stored id, then an id derived
                // from the image, then a cannot-refresh message.
                if (whichText == 5) {
                    if(adapter.getId(positionMain)!=null) {
                        if (!adapter.getId(positionMain).equals("null")) {
                            createRefreshurlDialog(positionMain, adapter.stationName(positionMain), adapter.getId(positionMain)).show();
                        } else {
                            if (generateId(adapter.getStationImage(positionMain)) != null) {
                                createRefreshurlDialog(positionMain, adapter.stationName(positionMain), generateId(adapter.getStationImage(positionMain))).show();
                            } else {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
                            }
                        }
                    }else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();

                    }
                }


            }
        });
        options_adapter.setImageClickListner(new OptionsAdapter.OnImageClickListener() {
            @Override
            public void imageClickListener(int whichImage, View view) {
                createairlinoInfoDialog(whichImage).show();
            }
        });
        options_recycler.setAdapter(options_adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        options_recycler.setLayoutManager(linearLayoutManager);


        alertdialog2.setView(view2);
        alertdialog2.setNegativeButton(getActivity().getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        garvezaDialog = alertdialog2.create();

        return garvezaDialog;
    }

    /**
     * Help text for each option. Index 3 follows the label set by the latest createDIALOG_garveza
     * call, so the text matches the remove or set state shown.
     */
    public Dialog createairlinoInfoDialog(int info) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.infodailog_layout, null);
        alertDialog.setView(dialogView);
        TextView info_text = (TextView) dialogView.findViewById(R.id.infodialog_text);

        if (info == 0) {
            info_text.setText(getActivity().getResources().getString(R.string.option_delete_station));
        } else if (info == 1) {

            info_text.setText(getActivity().getResources().getString(R.string.option_empty_list));

        } else if (info == 2) {

            info_text.setText(getActivity().getResources().getString(R.string.option_rename_list));

        } else if (info == 3) {
            if (arrayGarveza[3].equals(getActivity().getResources().getString(R.string.remove_as_fav_station))) {
                info_text.setText(getActivity().getResources().getString(R.string.option_undo_favstat));
            } else {
                info_text.setText(getActivity().getResources().getString(R.string.option_fav_station));
            }

        } else if (info == 4) {
            info_text.setText(getActivity().getResources().getString(R.string.option_manual_station));
        } else if(info==5){
            info_text.setText(getActivity().getResources().getString(R.string.refershurlinfo));

        }
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });

        return alertDialog.create();
    }

    /**
     * Help text for each option of the HBM10 menu. Entries 3 and 4 follow the labels that the
     * latest createDIALOG_hbm10 call put in arrayHbm10, so the text matches the remove or set
     * state shown.
     */
    public Dialog createhbm10InfoDialog(int info) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.infodailog_layout, null);
        alertDialog.setView(dialogView);
        TextView info_text = (TextView) dialogView.findViewById(R.id.infodialog_text);
        if (info == 0) {
            info_text.setText(getActivity().getResources().getString(R.string.option_delete_station));
        } else if (info == 1) {

            info_text.setText(getActivity().getResources().getString(R.string.option_empty_list));

        } else if (info == 2) {

            info_text.setText(getActivity().getResources().getString(R.string.option_rename_list));

        } else if (info == 3) {

            info_text.setText(getActivity().getResources().getString(R.string.option_manual_station));
            if (arrayHbm10[3].equals(getActivity().getResources().getString(R.string.remove_as_fav_list))) {
                info_text.setText(getActivity().getResources().getString(R.string.option_undo_favlist));
            } else {
                info_text.setText(getActivity().getResources().getString(R.string.option_fav_list));
            }

        } else if (info == 4) {
            if (arrayHbm10[4].equals(getActivity().getResources().getString(R.string.remove_as_fav_station))) {
                info_text.setText(getActivity().getResources().getString(R.string.option_undo_favstat));
            } else {
                info_text.setText(getActivity().getResources().getString(R.string.option_fav_station));
            }
        } else if (info == 5) {
            info_text.setText(getActivity().getResources().getString(R.string.option_manual_station));

        } else if(info==6){
            info_text.setText(getActivity().getResources().getString(R.string.refershurlinfo));
        }

        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });
        return alertDialog.create();
    }

    public Dialog createDeleteStationDialog(final int Stationpos) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        alertDialog.setMessage(getActivity().getString(R.string.Delete_station) + " " + adapter.stationName(Stationpos) + " ?");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(getActivity(), adapter.stationName(Stationpos) + " " + getActivity().getString(R.string.Deleted), Toast.LENGTH_SHORT).show();
                // The adapter and streamReady lose the same index so they stay aligned.
                adapter.removeStation(Stationpos);
                streamReady.remove(Stationpos);
                // Marks that a save is already under way, so the next onResume does not save
                // again.
                statusSaveList = "ok";

                // GetListName fetches the device's list name, then saves the shortened list, or
                // removes playlist 2 when no station is left.
                new GetListName().execute();
                if (floatingActionButton != null)
                    if (floatingActionButton.getVisibility() == View.GONE) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                    }

                testcount = testcount - 1;
            }
        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        return alertDialog.create();
    }


    /**
     * Shows its dialog itself. The Dialog it returns is a second one made by another create call,
     * and every caller in this class ignores it.
     */
    public Dialog onCreateRenameDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        alertDialog.setTitle(R.string.new_name);
        alertDialog.setCancelable(false);
        final View v = getActivity().getLayoutInflater().inflate(R.layout.listnamedialog, null);

        alertDialog.setView(v)
                .setPositiveButton(R.string.dialogsavebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editText = (EditText) v.findViewById(R.id.listnametext);
                        if (!editText.getText().toString().equals("")) {
                            String newNameEdit = editText.getText().toString();
                            // Trailing spaces are stripped, so typing "Rock  " saves "Rock".
                            while (newNameEdit.endsWith(" ")) {
                                newNameEdit = newNameEdit.substring(0, newNameEdit.length() - 1);
                            }
                            newName = newNameEdit;
                            listname = newName;
                            // Title 3 in namelist changes only if it exists, and the whole list is
                            // then rewritten to DynamicTitleList.txt.
                            if (pagerPosition < namelist.size()) {
                                namelist.set(pagerPosition, newName);
                            }
                            saveDynamicTitleList();

                            statusSaveList = "ok";
                            // Marks the save in progress and sends the list to the device under
                            // the new name. SaveList shows a cannot-rename message if the list is
                            // empty.
                            new SaveList().execute(newName);
                            dialog.dismiss();
                            // After 1.5 s the host is told the new name for this page.
                            final Handler handler=new Handler();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onNameChangeListner.nameChangeListener(pagerPosition, newName);
                                    handler.removeCallbacks(this);
                                }
                            },1500);

                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.EmptyName), Toast.LENGTH_LONG).show();
                        }
                    }
                })

                .setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                });

        final AlertDialog dialog = alertDialog.create();
        // Dialog buttons exist only after show, so the save button is hidden right after it until
        // a name is typed.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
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
                // Each DEL key event changes the text, which calls this method again. A lone space
                // is deleted, and empty or space-only text hides the save button.
                if (s != null && s.length() > 0) {
                    String text = s.toString();
                    if (text.equals(" ") && editText.getText().toString().length() == 1) {
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

                    }

                    if (text.equals("") || text.equals(" ")) {
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                    } else {
                        // The limit counts encoded bytes, not characters. Example: 26 two-byte
                        // characters make 52 bytes, so the last one is deleted.
                        if (text.getBytes().length > 50) {
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        }
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    }
                } else
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
            }
        });
        return alertDialog.create();
    }

    /**
     * Writes the title count as an int and then each title with writeUTF. getTitleList reads the
     * same format back.
     */
    public void saveDynamicTitleList() {
        try {
            FileOutputStream fileOutputStream = getActivity().openFileOutput("DynamicTitleList.txt", Context.MODE_PRIVATE);
            DataOutputStream dout = new DataOutputStream(fileOutputStream);
            dout.writeInt(namelist.size());
            Log.d("DYNAMIC TITLE SIZE", namelist.size() + "");
            for (String s : namelist) {
                dout.writeUTF(s);
            }
            dout.flush();
            dout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public Dialog createClearDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        alertDialog.setMessage(getActivity().getString(R.string.ClearMessage));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clears the local list and the adapter, then asks the device to remove playlist 2
                // in the background.
                streamReady.clear();
                adapter.clearAdapter();
                int list_id = 2;
                String id = String.valueOf(list_id);
                new RemoveList().execute(id);
                testcount = 0;
                if (floatingActionButton.getVisibility() == View.GONE) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                }
            }
        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        return alertDialog.create();
    }

    /**
     * Stops local playback only while the player is playing. The player object is kept, and
     * onPause releases it.
     */
    public void pauseStopButton() {
        if (player != null && player.isPlaying()) {
            Toast.makeText(getActivity(), "stopping...", Toast.LENGTH_SHORT).show();
            player.reset();
            player.stop();

        }
    }

    /**
     * Blocking POST of a playpause action to the device's radio.action endpoint. It returns the
     * first line of the reply, or null on a malformed URL, I/O or JSON error. PlayPlause runs it
     * off the main thread.
     */
    public String playPauseToggle() {
        HttpURLConnection urlConnection;
        DataOutputStream dout;
        String url, result = null;

        // Every device request in this class targets port 8989 and the api path built from the
        // mApi preference.
        url = "http:/" + mHost + ":8989/api/" + mApi + "/radio.action";

        try {
            URL recorder = new URL(url);
            urlConnection = (HttpURLConnection) recorder.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            dout = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "playpause");
            String values = jsonObject.toString();
            dout.writeBytes(values);
            dout.close();
            dout.flush();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            try {
                String line = bufferedReader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                result = stringBuilder.toString();
                if (result != null) {
                    Log.d("result", result);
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
        return result;
    }

    /**
     * Runs playPauseToggle in the background; the reply is not used.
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
     * Pressing OK reloads the list from the device through ClearAdapter.
     */
    public Dialog createRefreshDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        alertDialog.setMessage("List was changes. Please refresh");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new ClearAdapter().execute();
                dialogInterface.dismiss();
            }
        });
        return alertDialog.create();
    }

    /**
     * Posts getplaylist for the given list id with a 3 s connect timeout. It returns the first
     * reply line, which holds the JSON, or null on any caught error.
     */
    public String getList(int id) {
        HttpURLConnection urlConnection;
        DataOutputStream dout;
        String results = null;

        String url = "http:/" + mHost + ":8989/api/" + mApi + "/radio.action";
        try {
            URL recorder = new URL(url);
            urlConnection = (HttpURLConnection) recorder.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(3000);
            dout = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "getplaylist");
            Log.d("GET id 2", "" + id);
            jsonObject.put("listid", id);
            String values = jsonObject.toString();
            dout.writeBytes(values);
            dout.close();
            dout.flush();


            // The reply is decoded as UTF-8 so station names keep non-ASCII characters.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();

            try {
                String line = bufferedReader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                results = stringBuilder.toString();
                if (results != null) {
                    Log.e("LIST 2 got", results);
                }
            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return results;
    }

    /**
     * Fetches the device's name for playlist 2 and then saves the local list under it. If the list
     * is empty, it removes playlist 2 instead.
     */
    class GetListName extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return getListName();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s != null) {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("description")) {
                        // The device description becomes both dynamicName and listname, and
                        // SaveList sends it back as the description.
                        dynamicName = jsonObject.getString("description");
                        listname = dynamicName;
                    } else {
                        // Without a description, the page title at index 3 of namelist is used
                        // when it exists.
                        if (pagerPosition < namelist.size()) {
                            dynamicName = namelist.get(pagerPosition);
                        }
                        listname = dynamicName;
                    }
                }
                // When the reply is null, dynamicName keeps its earlier value and the save or
                // removal still runs.
                if (streamReady.size() != 0) {
                    new SaveList().execute(dynamicName);
                } else {
                    new RemoveList().execute(String.valueOf(2));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs playList in the background; the reply is only logged.
     */
    class PlayList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return playList();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Log.e("Result of playplaylist2", s);

            }
        }
    }

    /**
     * strings[0] is the list id as text and is parsed before removeList runs.
     */
    class RemoveList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            int id = Integer.parseInt(strings[0]);
            return removeList(id);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Loads a playlist from the device into the adapter and streamReady, updates the page title,
     * and then refreshes the favourite station. The progress bar shown by ClearAdapter is hidden
     * on every path except a null reply with no exception.
     */
    class GetList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            int id = Integer.parseInt(strings[0]);
            return getList(id);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s != null) {
                    JSONObject jsonObject = new JSONObject(s);
                    // The name defaults to "2". A reply without a description, or the empty object
                    // {}, keeps it and also sets listname to "2".
                    String name = "2";
                    if ((jsonObject.has("description")) && (!s.equals("{}"))) {
                        name = jsonObject.getString("description");
                        listname = name;
                    } else {
                        if (floatingActionButton.getVisibility() == View.GONE) {
                            floatingActionButton.setVisibility(View.VISIBLE);
                        }
                        listname = "2";
                    }
                    if (name != null) {
                        // Index 3 is this page's title. A different name replaces it, is passed to
                        // the host, and is written to the title file while the fragment is
                        // attached.
                        if ((namelist.size() >= 4) && (!name.equals(namelist.get(3)))) {
                            Log.e("description 2", "not null");
                            namelist.set(3, name);
                            onNameUpdateListener.onNameUpdateListener(name, pagerPosition);
                            if(getActivity()!=null)
                            saveDynamicTitleList();
                        } else {
                            Log.e("description 2", "is null");
                            if (name != null && namelist.size() > 3) {
                                Log.e("description ", name);
                                Log.e("Namelist ", namelist.get(3));
                            }


                        }
                    } else {
                        Log.e("description 2", "is null");
                        if (name != null) {
                            Log.e("description ", name);
                            Log.e("Namelist ", namelist.get(3));
                        }

                    }

                    // A stationlist in the reply replaces all local entries. A missing id is
                    // stored as the text "null", and a missing or empty image becomes the fixed
                    // default icon.
                    if (jsonObject.has("stationlist")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("stationlist");
                        streamReady.clear();
                        if(adapter!=null)
                            adapter.clearAdapter();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String name2 = object.getString("name");
                            String url = object.getString("url");
                            String id = "null";
                            if(object.has("id")){
                                id = object.getString("id");
                            }
                            String imageicon = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                            if (object.has("image")) {
                                if (!object.getString("image").equals("")) {
                                    imageicon = object.getString("image");
                                }
                            }
                            // Stations with an empty name are skipped.
                            if (!name2.equals("")) {
                                adapter.addStation(i, imageicon, name2, url,id);
                                streamReady.add(url);
                            }

                        }
                    }

                    // testcount follows the loaded count, and the main button is shown in both
                    // branches.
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
            } catch (JSONException e1) {
                e1.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares the device's playlist with streamReady without changing either one. Example: device
     * URLs a, b against local a, c give matches YES, NO, so the refresh dialog appears. A size
     * difference also shows it.
     */
    class GetCount extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return getList(Integer.parseInt(strings[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ArrayList<String> urls = new ArrayList<>();
            ArrayList<String> matches = new ArrayList<>();
            if (s != null) {
                Log.e("GET COUNT 2", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("description")) {
                        jsonObject.getString("description");
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("stationlist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String name = object.getString("name");
                        String url = object.getString("url");
                        if (!name.equals("")) {
                            urls.add(url);
                        }
                    }
                    if (urls.size() < 9) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                    } else {
                        floatingActionButton.setVisibility(View.VISIBLE);
                    }
                    if (urls.size() != streamReady.size()) {
                        Log.e("REFRESH", "IF BLOCK");
                        createRefreshDialog().show();
                    } else {
                        Log.e("REFRESH", "ELSE BLOCK");
                        for (int i = 0; i < streamReady.size(); i++) {
                            if (urls.get(i).equals(streamReady.get(i))) {
                                Log.e("YES", "ADDED");
                                matches.add("YES");
                            } else {
                                Log.e("NO", "ADDED");
                                matches.add("NO");
                            }
                        }
                        if (matches.contains("NO")) {
                            Log.e("REFRESH CONTAINS", "NO");
                            createRefreshDialog().show();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets queryNowPlaying from the device's query reply, read as station.meta.now_playing. The
     * key missing gives an empty string; a null reply or a parse error leaves it null.
     */
    class QuerySong extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return querySong();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            queryNowPlaying = "";
            queryNowPlaying = null;
            if (s != null) {
                try {
                    JSONObject mainobj = new JSONObject(s);
                    JSONObject obj = mainobj.getJSONObject("station");
                    obj = obj.getJSONObject("meta");
                    if (obj.has("now_playing")) {
                        String nowPlaying = obj.getString("now_playing");
                        queryNowPlaying = nowPlaying;
                    } else {
                        queryNowPlaying = "";
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }


        }
    }

    /**
     * Same request as getList(2): getplaylist for list 2 with a 3 s connect timeout. It returns
     * the first reply line or null.
     */
    public String getListName() {
        HttpURLConnection urlConnection;
        DataOutputStream dout;
        String results = null;

        String url = "http:/" + mHost + ":8989/api/" + mApi + "/radio.action";
        try {
            URL recorder = new URL(url);
            urlConnection = (HttpURLConnection) recorder.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(3000);
            dout = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "getplaylist");
            jsonObject.put("listid", 2);
            String values = jsonObject.toString();
            dout.writeBytes(values);
            dout.close();
            dout.flush();


            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();

            try {
                String line = bufferedReader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                results = stringBuilder.toString();
            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return results;
    }

    /**
     * Posts playplaylist for list 2. The position is one-based, so tapping the first tile (index
     * 0) sends pos 1.
     */
    public String playList() {
        Log.e("playplaylist2", "called");
        HttpURLConnection urlConnection;
        DataOutputStream dout;
        String result = null;

        String url = "http:/" + mHost + ":8989/api/" + mApi + "/radio.action";
        try {
            URL recorder = new URL(url);
            urlConnection = (HttpURLConnection) recorder.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            dout = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "playplaylist");
            jsonObject.put("listid", 2);
            jsonObject.put("pos", playlistpos + 1);
            String values = jsonObject.toString();
            dout.writeBytes(values);
            dout.close();
            dout.flush();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            try {
                String line = bufferedReader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                result = stringBuilder.toString();
                if (result != null) {
                    Log.d("result playplay", result);
                }
            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Stores the last played station's name, now-playing text, image and URL in PREF_RADIO_PLAYER.
     */
    public void saveradioValues(String radioName, String songName, String imageUrl, String stationUrl) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("PREF_RADIO_PLAYER", Context.MODE_PRIVATE).edit();
        editor.putString("RADIO_NAME", radioName);
        editor.putString("SONG_NAME", songName);
        editor.putString("STATION_IMAGE", imageUrl);
        editor.putString("STATION_URL", stationUrl);
        editor.apply();
    }

    /**
     * The host activity must implement all four listener interfaces. The first one missing fails
     * attachment with a ClassCastException that names it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            onPlayListener = (OnPlayListener3) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement OnPlayListener");
        }
        try {
            onNameChangeListner = (OnNameChangeListner3) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement OnNameChangeListener");
        }
        try {
            onNameUpdateListener = (OnNameUpdateListener3) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement OnNameUpdateListener3");
        }
        try {
            colorTheTablistener = (ColorTheTablistener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement ColorTabListner3");
        }
    }

    /**
     * Posts rmplaylist for the given id and returns the first reply line, or null on any caught
     * error.
     */
    public String removeList(int id) {
        HttpURLConnection urlConnection;
        DataOutputStream dout;
        String result = null;


        String url = "http:/" + mHost + ":8989/api/" + mApi + "/radio.action";
        try {
            URL recorder = new URL(url);
            urlConnection = (HttpURLConnection) recorder.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            dout = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "rmplaylist");
            jsonObject.put("listid", id);
            String values = jsonObject.toString();
            dout.writeBytes(values);
            dout.close();
            dout.flush();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            try {
                String line = bufferedReader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                result = stringBuilder.toString();
                if (result != null) {
                    Log.d("remove list", result);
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
        if (result != null) {
            Log.e("LIST REMOVED ", id + " " + result);
        }

        return result;

    }

    /**
     * Builds the saveplaylist request: action, listid 2, and a playlist object holding a
     * description and a stationlist of name, url, image and id entries. It returns null if the
     * JSON cannot be built.
     */
    public String createJsonList(int size, String name) {

        if (name != null) {
            Log.e("SAVE PARAMETERS 2", name + " " + size);
        }

        String listtosave;
        listtosave = null;
        JSONObject mainobj = new JSONObject();
        JSONObject obj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // Reads the first size entries from both the adapter and streamReady, so the adapter
            // must hold at least that many stations in the same order.
            for (int i = 0; i < size; i++) {
                JSONObject object = new JSONObject();
                object.put("name", adapter.stationName(i));
                object.put("url", streamReady.get(i));
                object.put("image", adapter.getStationImage(i));
                object.put("id",adapter.getId(i));
                jsonArray.put(object);

            }
            // A missing or non-null title for page 3 keeps the given name. Only a null title sends
            // "music".
            if (pagerPosition >= namelist.size() || namelist.get(pagerPosition) != null)
                obj.put("description", name);
            else {
                obj.put("description", "music");
            }
            obj.put("stationlist", jsonArray);
            mainobj.put("action", "saveplaylist");
            Log.d("SAVED id", 2 + "");
            mainobj.put("listid", 2);
            mainobj.put("playlist", obj);
            listtosave = mainobj.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return listtosave;
    }

    /**
     * Posts a query action and returns the first reply line or null. QuerySong parses the
     * now-playing text from it.
     */
    public String querySong() {
        HttpURLConnection urlConnection;
        DataOutputStream dout;
        String result = null;


        String url = "http:/" + mHost + ":8989/api/" + mApi + "/radio.action";
        try {
            URL recorder = new URL(url);
            urlConnection = (HttpURLConnection) recorder.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            dout = new DataOutputStream(urlConnection.getOutputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "query");
            String values = jsonObject.toString();
            dout.writeBytes(values);
            dout.close();
            dout.flush();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            try {
                String line = bufferedReader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                result = stringBuilder.toString();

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

        return result;
    }

    /**
     * Asks the device to play one station given by name and URL. The body is written as UTF-8 so
     * names keep non-ASCII characters. The host address is read from preferences when it is still
     * null.
     */
    public String playInGarveza(String stationname, String stationUrl) {
        HttpURLConnection urlConnection;
        BufferedWriter buffWriter;
        String url = null, result = null;

        try {
            if (mHost == null) {
                mHost = getActivity().getSharedPreferences("PREF_DEV_INFO", Context.MODE_PRIVATE).getString("IP", null);
            }
            url = "http:/" + mHost + ":8989/api/" + mApi + "/radio.action";
            URL recorder = new URL(url);
            urlConnection = (HttpURLConnection) recorder.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            JSONObject mainobj = new JSONObject();
            JSONObject Optionsobj = new JSONObject();
            Optionsobj.put("name", stationname);
            Optionsobj.put("url", stationUrl);
            mainobj.put("action", "play");
            mainobj.put("station", Optionsobj);

            buffWriter = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
            buffWriter.write(mainobj.toString());
            buffWriter.flush();
            buffWriter.close();


            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            try {
                String line = bufferedReader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                result = stringBuilder.toString();
                if (result != null) {
                    Log.d("result", result);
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

        return result;
    }

    /**
     * Sends the whole local list, built by createJsonList from the current streamReady size, as a
     * UTF-8 body. It returns the first reply line or null.
     */
    public String savePlayList(String name) {
        HttpURLConnection urlConnection;
        BufferedWriter buffWriter;
        String url = null, result = null;

        try {
            url = "http:/" + mHost + ":8989/api/" + mApi + "/radio.action";
            URL recorder = new URL(url);
            urlConnection = (HttpURLConnection) recorder.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            buffWriter = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
            buffWriter.write(createJsonList(streamReady.size(), name));
            buffWriter.flush();
            buffWriter.close();


            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            try {
                String line = bufferedReader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
                result = stringBuilder.toString();
                if (result != null) {
                    Log.d("result", result);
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
        return result;

    }

    class SaveList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Only a rename sets newName. With an empty list, the warning is posted to the main
            // thread because this code runs in the background.
            if (newName != null) {
                int check = streamReady.size();
                if (check == 0) {
                    if(getActivity()!=null)
                        getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrename), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Nothing is sent for an empty list. onPostExecute clears statusSaveList in both
            // cases.
            if (streamReady.size() != 0) {
                return savePlayList(strings[0]);
            } else
                return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            statusSaveList = null;
        }
    }

    /**
     * strings[0] is the station name and strings[1] its URL.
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
     * Starts loading the device's playlist for id only while the adapter exists.
     */
    public void getSavedList(int id) {
        if (adapter != null) {
            String ide = String.valueOf(id);
            new GetList().execute(ide);
        }

    }

    /**
     * Returns an empty list when the title file is missing. If reading stops early, the titles
     * read so far are kept.
     */
    public ArrayList<String> getTitleList() {
        ArrayList<String> list = new ArrayList<>();
        try {
            FileInputStream fileInputStream = getActivity().openFileInput("DynamicTitleList.txt");
            DataInputStream din = new DataInputStream(fileInputStream);
            int size = din.readInt();
            for (int i = 0; i < size; i++) {
                list.add(din.readUTF());
            }
            din.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reports a connection whenever the system has an active network, of any type.
     */
    public boolean isConnected(Context context) {
        boolean isconnected;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            isconnected = false;
            Log.d("WIFI", "NOT CONNECTED");
        } else {
            isconnected = true;
            Log.d("WIFI", "CONNECTED");
        }
        return isconnected;
    }

    /**
     * Receives the station name, now-playing text, image, stream URL and the page's tag when a
     * tile is played.
     */
    public interface OnPlayListener3 {
        public void onradioPlayed(String titleplaying, String nowplaying, String imageuri, String imageurl, int ETAG);
    }

    /**
     * Receives the page index and new name after a rename, 1.5 s after saving.
     */
    public interface OnNameChangeListner3 {
        public void nameChangeListener(int pagerposition, String newname);
    }

    /**
     * Receives a list name loaded from the device that differs from this page's stored title.
     */
    public interface OnNameUpdateListener3 {
        public void onNameUpdateListener(String updatedName, int pagerPosition);
    }

    /**
     * Receives the tab index and "do" or "undo" when the favourite list is set or unset.
     */
    public interface ColorTheTablistener {

        public void setTabcolor(int tab, String whatDo);
    }

    /**
     * Resolves a fresh stream URL for one tile from a station id, with a blocking progress dialog
     * shown while it works.
     */
    class UrlHandler extends AsyncTask<String, String, String> {
        /**
         * The progress dialog is created along with the task, so the fragment must be attached
         * when the task is constructed.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialog);
         int postoreplace = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getActivity().getResources().getString(R.string.wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the tile index as text, params[1] the station id.
            postoreplace = Integer.parseInt(params[0].toString());

            // The id is appended to a fixed tune endpoint whose reply readUrls follows to a direct
            // stream address.
            return readUrls("http://opml.radiotime.com/Tune.ashx?id=" + params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A non-null result replaces the tile's URL; null reports that the URL cannot be
            // refreshed.
            if (s != null) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.urlrefreshsuccess), Toast.LENGTH_LONG).show();
               refreshUrl(s, postoreplace);
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cannotrefresh), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Replaces the URL at the same index in streamReady and in the adapter, marks the save in
     * progress, and saves through GetListName.
     */
    public void refreshUrl(String newUrl, int position) {
        Log.d("NEW URL IS", newUrl + " at pos " + position);
        streamReady.set(position, newUrl);
        adapter.refreshurl(position, newUrl);
        statusSaveList = "ok";
        new GetListName().execute();
    }

    /**
     * Confirming starts UrlHandler with the tile index and id. Cancel only closes the dialog.
     */
    public Dialog createRefreshurlDialog(final int position, String station, final String id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        alertDialog.setMessage(getActivity().getResources().getString(R.string.refersh1) + " " + station + " " + getActivity().getResources().getString(R.string.refresh2));
        alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.refresh_btn_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                new UrlHandler().execute(Integer.toString(position), id);

            }
        })
                .setNegativeButton(getActivity().getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        return alertDialog.create();
    }

    /**
     * Derives a station id from a logo URL. It returns null for null, for the default icon and for
     * unknown hosts. For the first logo prefix the rest is cut at the first '.', for the profile
     * prefix at the first '/', and then every 'q' is removed. Example: a remainder of s1234q.png
     * gives s1234.
     */
    public String generateId(String id){
        String returnID = null;
        if(id!=null){
            Log.w("IMAGEFOUND",id);
            if(!id.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png")){
                if (id.contains("http://cdn-radiotime-logos.tunein.com/")) {
                    String preset = id.replace("http://cdn-radiotime-logos.tunein.com/", "");
                    if (preset != null) {
                        preset = preset.substring(0, preset.indexOf("."));
                        preset = preset.replace("q", "");
                        Log.w("PRESET ID", preset);
                        returnID = preset;
                    }
                } else if (id.contains("http://cdn-profiles.tunein.com/")) {
                    String preset = id.replace("http://cdn-profiles.tunein.com/", "");
                    if (preset != null) {
                        preset = preset.substring(0, preset.indexOf("/"));
                        preset = preset.replace("q", "");
                        Log.w("PRESET ID", preset);
                        returnID = preset;
                    }
                }
            }
        }
        return returnID;
    }

    /**
     * Reads the device's favourite station. A reply with a name marks that station in the adapter
     * and stores it in the statics. A reply without one clears them and passes the text "null" to
     * the adapter.
     */
    private class GetFavouriteStation extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.getfavouriteStation(mHost,mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s!=null){
                Log.e("FAVOURITE STATION 2",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.has("name")){
                        String name = jsonObject.getString("name");
                        String url = jsonObject.getString("url");
                        favouriteStationUrl = url;
                        favoriteStationName = name;
                        adapter.CheckFavouriteStation(url,name);
                    }else {
                        favouriteStationUrl = null;
                        favoriteStationName = null;
                        adapter.CheckFavouriteStation("null","null");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets favoutiteListpos to 2 when the device's favourite list is playlist 2, otherwise to -1.
     * A reply without listid leaves the value from onResume in place.
     */
    private class GetFavouriteList extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.getfavouriteList(mHost, mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s!=null){
                Log.d("FAVOURITE LIST",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.has("listid")){
                       int id = jsonObject.getInt("listid");
                       if(id==2) {
                           favoutiteListpos = 2;
                       }else {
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
     * Clears the device's favourite list. On success it resets the tab color for page 3, sets the
     * flag to -1 and tells the user.
     */
    private class UnSetFavouriteList extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.unSetfavouriteList(mHost, mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s!=null) {
                Log.d("SET FAV", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String returncode = jsonObject.getString("returncode");
                    if(returncode.equals("success")){
                        colorTheTablistener.setTabcolor(3,"undo");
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
     * Makes playlist 2 the device's favourite list. On success it tells the user, colors tab 3 and
     * sets the flag to 2.
     */
    private class SetFavouriteList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {


            return ListFunctions.setfavouriteList(2, mHost, mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s!=null) {
                Log.d("SET FAV", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String returncode = jsonObject.getString("returncode");
                    if(returncode.equals("success")){
                        Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.favlistsuccess),Toast.LENGTH_LONG).show();
                        colorTheTablistener.setTabcolor(3,"do");
                        favoutiteListpos = 2;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the favourite candidate stored by the long-press handler. On success the adapter marks
     * that station.
     */
    private class SetFavouriteStation extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.setFavouriteStation(mHost,mApi,favoriteStationName,favouriteStationUrl);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Log.e("SET FAV STAT", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String returncode = jsonObject.getString("returncode");
                    if(returncode.equals("success")){
                        if(adapter!=null){
                            adapter.SetFavouriteUrl(favouriteStationUrl,favoriteStationName);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the device's favourite station. On success it resets the statics and the adapter's
     * marked position and passes the text "null" to the adapter.
     */
    private class UnSetFavouriteStation extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return ListFunctions.unSetFavouriteStation(mHost,mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Log.e("UNSET FAV STAT", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String returncode = jsonObject.getString("returncode");
                    if(returncode.equals("success")){
                        if(adapter!=null){
                            favoriteStationName = null;
                            favouriteStationUrl = null;
                            GridAdapter3.favstatpos = -1;
                            adapter.CheckFavouriteStation("null","null");

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each of these four confirm dialogs starts its favourite task only on Yes. No only closes the
     * dialog.
     */
    public Dialog favListDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        alertDialog.setMessage(getActivity().getResources().getString(R.string.favlist_dialog));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new SetFavouriteList().execute();
            }
        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        return alertDialog.create();
    }

    public Dialog favStationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        alertDialog.setMessage(getActivity().getResources().getString(R.string.favstattext1) + " " + getActivity().getResources().getString(R.string.favstattext2));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new SetFavouriteStation().execute();
            }
        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        return alertDialog.create();
    }

    public Dialog undofavListDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        alertDialog.setMessage(getActivity().getResources().getString(R.string.undo_favlist_dialog));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new UnSetFavouriteList().execute();
            }
        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        return alertDialog.create();
    }

    public Dialog undofavStationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        alertDialog.setMessage(getActivity().getResources().getString(R.string.undofavstattext1) + " " + getActivity().getResources().getString(R.string.undofavstattext2));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new UnSetFavouriteStation().execute();
            }
        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        return alertDialog.create();
    }

    public Dialog createManualStationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getActivity().getResources().getString(R.string.manualdialogtitle));
        final View v = getActivity().getLayoutInflater().inflate(R.layout.manualstationdialog, null);
        alertDialog.setView(v);
        EditText manualurl = (EditText) v.findViewById(R.id.manualstationurl);
        // The URL field starts with the http scheme already filled in, so the user only types the
        // rest.
        manualurl.setText("http://");
        alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.dialogsavebtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (adapter != null) {
                    EditText manualstationname = (EditText) v.findViewById(R.id.manualstationname);
                    EditText manualstationurl = (EditText) v.findViewById(R.id.manualstationurl);
                    String name = manualstationname.getText().toString();
                    // Trailing spaces are stripped from the name, as in the rename dialog.
                    while (name.endsWith(" ")) {
                        name = name.substring(0, name.length() - 1);
                    }
                    // The URL goes into streamReady and the station into the adapter within this
                    // same click. GetListName's result arrives on the main thread later, so the
                    // save that follows includes the new station.
                    streamReady.add(manualstationurl.getText().toString());
                    statusSaveList = "ok";

                    new GetListName().execute();
                    testcount = testcount + 1;
                    // Appended at the adapter's current count, with the default icon and the id
                    // text "null", which makes refresh fall back to generateId.
                    adapter.addStation(adapter.getCount(), "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png", name, manualstationurl.getText().toString(),"null");
                    dialogInterface.dismiss();
                }
            }
        })
                .setNegativeButton(getActivity().getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        final AlertDialog dialog = alertDialog.create();
        // Shown here so the save button exists and can be hidden until a name is typed. Callers
        // that show the returned dialog again act on this same instance.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

        final EditText stationame = (EditText) v.findViewById(R.id.manualstationname);
        // Same rules as the rename field: a lone space is deleted, more than 50 encoded bytes
        // loses the last character, and the save button is visible only for non-blank text.
        stationame.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    String text = s.toString();
                    if (text.equals(" ") && stationame.getText().toString().length() == 1) {
                        stationame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

                    }
                    if (text.equals("") || text.equals(" ")) {
                        stationame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                    } else {
                        if (text.getBytes().length > 50) {
                            stationame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        }
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    }
                } else
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
            }
        });
        return dialog;

    }

    /**
     * Returns (width in pixels / horizontal dpi) squared, that is, the squared screen width in
     * inches. Example: 720 px at 320 dpi is 2.25 inches, giving 5.06.
     */
    public Double getDisplayWidth() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(width / dm.xdpi, 2);
        Log.d("WIDTH IS ", x + "");
        return x;
    }

    /**
     * Yes opens the manual station dialog. No opens the station picker with this page and list
     * name and stores both, as the add-station button does.
     */
    public Dialog askforManualStation() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog3);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getActivity().getResources().getString(R.string.askformanualstationmessage));
        alertDialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                createManualStationDialog().show();
            }
        })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Log.e("BUTTON SEND 2", "" + pagerPosition);
                        Intent intent = new Intent(getActivity(), RadioRecyclerView.class);
                        intent.putExtra("pagerposition", pagerPosition);
                        intent.putExtra("listname", listname);
                        startActivity(intent);
                        savePagenotify(pagerPosition);
                        saveListName(listname);
                    }
                });
        return alertDialog.create();
    }

    /**
     * Empties the local list and then reloads it from the device, with the progress bar shown
     * meanwhile.
     */
    class ClearAdapter extends AsyncTask<Void,Void,Void>{

        boolean listcleared = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressBar!=null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The clear is posted to the main thread before doInBackground returns, so it is
            // queued ahead of onPostExecute, which then sees listcleared. A fragment that is not
            // added skips it and only hides the progress bar.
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
            if (adapter != null && listcleared) {
                Log.e("DYNAMIC2", "WORKING");
                // GetList hides the progress bar when the reload finishes.
                getSavedList(2);
            }else {
                if(progressBar!=null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Created in onCreateView. The ListFunctions calls in this class go through its static
     * methods.
     */
    ListFunctions listFunctions;
    /**
     * If set, the main button removes addbtnrunnable from this handler before it changes the menu.
     */
    Handler addbtnhandler = null;
    Runnable addbtnrunnable = null;



}
