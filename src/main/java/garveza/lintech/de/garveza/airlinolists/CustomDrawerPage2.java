package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.apis.ListFunctions;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.player.FullscreenPlayer;
import garveza.lintech.de.garveza.radiolibrary.AddStation_Dialog;
import garveza.lintech.de.garveza.radiolibrary.RadioRecyclerView;
import garveza.lintech.de.garveza.settings.userguide.PlayMusic;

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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment representing a second list of radios
 *
 */
public class CustomDrawerPage2 extends Fragment implements MediaPlayer.OnPreparedListener,FragmentInterface {

    /**
     * Holds the name, image and id of each station. Index i here and index i in streamReady
     * describe the same station: createJsonList, the grid click handler and the option dialogs
     * read both at one index, so any insert, removal or move has to be applied to both lists in
     * the same order or names and URLs drift apart.
     */
    GridAdapter2 adapter;
    GridView grid2;

    ListFunctions listFunctions;

    /**
     * The three mini buttons and their labels form the hover menu opened by floatingActionButton.
     * The visibility of floatingActionButtonmanual doubles as the open flag: the grid, layout and
     * main button handlers and fragmentBecomeVisible test it, so the six views have to be shown
     * and hidden together.
     */
    TextView addstationlabel,addstatmanuallabel,renamelistlabel;
    FloatingActionButton floatingActionButtonaddstat,floatingActionButtonmanual,
            floatingActionButtonrename,floatingActionButton;
    RelativeLayout listlayout;
    /**
     * Spinner shown by ClearAdapter while the list is reloaded from the device; GetList and
     * ClearAdapter hide it again.
     */
    ProgressBar list1progress;

    /**
     * ArrayList to store  and show in the grid list
     */
    ArrayList<String> imagelist2 = new ArrayList<>();
    ArrayList<String> titlelist2 = new ArrayList<>();
    ArrayList<String> urlList2   = new ArrayList<>();

    ArrayList<String> list;

    int size = 0;

    /**
     * Callbacks into the host activity, assigned in onAttach by casting the context. onAttach
     * rethrows a ClassCastException with a message when the activity lacks one of the four
     * interfaces, so these are set once the fragment is attached.
     */
    OnPlayListener2 onPlayListener;
    OnNameChangeListner2 onNameChangeListner;
    OnNameUpdateListener2 onNameUpdateListener;

    ColorTheTablistener colorTheTablistener;

    /**
     * Device address and API key, read from preferences in onCreateView and again in onResume, so
     * a value changed by another screen is picked up when the fragment resumes. Each request
     * method places them in the same radio.action URL on port 8989.
     */
    String mHost = null;
    String mApi = null;
    /**
     * Image of the station tapped last; passed to the play listener and saved with the radio
     * values.
     */
    String stationImage = null;
    /**
     * Now-playing text from the last QuerySong result. The grid click passes it as the artist name
     * to onradioPlayed and saves it as SONG_NAME, so it may be null, empty or left over from an
     * earlier query.
     */
    String queryNowPlaying = null;

    /**
     * Passed as the position argument of onradioPlayed instead of the tapped index; the tapped
     * index goes to FullscreenPlayer as stationpos.
     */
    int eTAG = 2;

    int counter = 0;
    int mDynamicPagerPos;

    Handler handler,handlerPersist;
    Runnable runnable,runnablePersist;

    /**
     * ArrayList to save the Urls of the radio station
     * while building the Grid List2
     */
    static ArrayList<String> streamReady = new ArrayList<>();

    /**
     * ArrayList to save the names of the list
     */
    static ArrayList<String>   namelist;

    /**
     * Fixed at 2. It suffixes the PREF_RADIO_DATA file and its RADIO_IMAGE key (PREF_RADIO_DATA2
     * and RADIO_IMAGE2), indexes namelist, is sent to RadioRecyclerView and is reported with name
     * changes. Being static, it is shared by every instance of this fragment.
     */
    static int pagerPosition = 2;
    /**
     * List description taken from the device reply or from namelist by GetListName and sent by
     * SaveList as the description; it keeps its previous value, possibly null, when no reply
     * arrives.
     */
    String dynamicName = null;

    /**
     * Set by the rename dialog. SaveList shows the cannot-rename toast whenever this is non-null
     * and streamReady is empty, because an empty list is not sent.
     */
    static String newName = null;
    /**
     * Holds "ok" while a local edit has started a save. onResume sees it, skips its own save block
     * once and resets it to null; SaveList.onPostExecute also resets it, so a later resume without
     * an edit may save again.
     */
    static String statusSaveList = null;
    /**
     * Description of this list as last known: from GetList or GetListName, from the rename dialog,
     * or a fallback of "1" (GetList) or the pager position "2" (main button). It is handed to
     * RadioRecyclerView, saved in PREF_LISTNAME_NOTIFY and sent by movethePos as the description.
     */
    static String listname = null;
    /**
     * Zero-based index of the tapped station; playList sends it plus one. Tapping the third tile
     * stores 2 here and sends "pos":3 in the request.
     */
    static int playlistPos = 0;
    static int currentpos;
    /**
     * Non-null after the main floating button is pressed. The next fragmentBecomeVisible skips its
     * ClearAdapter reload once and resets it to null; the rename button clears it so that reload
     * does happen.
     */
    static String btnpressed = null;

    Handler addbtnhandler = null;
    Runnable addbtnrunnable = null;

    /**
     * Favourite station name and URL shared by the favourite dialogs and tasks.
     * GetFavouriteStation fills them from the device, favStationDialog from the chosen tile,
     * SetFavouriteStation sends them, and a successful unset clears them.
     */
    static String favoriteStationName = null;
    static String favouriteStationUrl = null;

    /**
     * Device model from preferences; the long-press handler picks the HBM10/HBM11 dialog or the
     * garveza dialog by it.
     */
    static String mModel = null;

    /**
     * Kept so that an option click can dismiss the dialog it came from before opening the next
     * dialog.
     */
    AlertDialog hbm10dialog,garvezaDialog;

    /**
     * Option labels for the last dialog built. Each rebuild replaces the favourite labels, and the
     * info dialogs compare the label at index 3 or 4 with the remove text to pick their
     * explanation.
     */
    String[] arrayGarveza,arrayHbm10;

    /**
     * Running station count: GetList sets it to the size of streamReady, a delete lowers it, a
     * manual add raises it and clearing sets it to 0.
     */
    static int testcount = 0;

    static int firstTimeLoader = 0;

    /**
     * 1 when the device reports list id 1 as the favourite list, -1 otherwise. onResume resets it
     * before GetFavouriteList runs, SetFavouriteList and UnSetFavouriteList set it on success, and
     * createDIALOG_hbm10 uses it to choose the list option label and action.
     */
    static int favoutiteListpos = -1;

    /**
     * Required Empty Constructor
     */
    public CustomDrawerPage2() {

    }

    /**
     * Implemented by the host activity; told the station, now-playing text, image and URL each
     * time a station is started from the grid.
     */
    public interface OnPlayListener2
    {
        void onradioPlayed(String stationName,String artistname,
                           String stationImage,String url,int position);
    }

    /**
     * Called one second after a successful rename with the pager position and the new name.
     */
    public interface OnNameChangeListner2
    {
        void nameChangeListener(int position,String newName);
    }

    /**
     * Called by GetList when the device description differs from the stored name at index 2.
     */
    public interface OnNameUpdateListener2
    {
        void onNameUpdateListener(String newName,int pagerPos);
    }

    /**
     * Called with tab 2 and "do" or "undo" after the favourite list is set or unset on the device.
     */
    public interface  ColorTheTablistener
    {
        void setTabcolor(int position,String status);
    }

    /**
     * A Custom Player
     */
    MediaPlayer player;

    /**
     * Inflates the grid, reads the device settings, sizes the grid columns and wires every click
     * handler. Several listeners are registered before floatingActionButton and the mini buttons
     * are looked up; that works because the fields are read only when a click happens, after this
     * method has assigned them.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.custom_drawer_page_2, container,false);

        Log.d("ONCREATEVIEW 1", "CALLED");

        // These three values are null when never saved; mModel has to be set before a long press,
        // which calls equals on it.
        mHost = getActivity().getSharedPreferences("PREF_DEV_INFO",Context.MODE_PRIVATE).getString("IP",null);
        mApi = getActivity().getSharedPreferences("PREF_DYNAMIC_API",Context.MODE_PRIVATE).getString("API",null);
        mModel = getActivity().getSharedPreferences("PREF_DYNAMIC_MODEL",Context.MODE_PRIVATE).getString("MODEL",null);


        listFunctions = new ListFunctions(getActivity());

        // Hidden until ClearAdapter starts a reload.
        list1progress = (ProgressBar) view.findViewById(R.id.list1progress);
        list1progress.setVisibility(View.GONE);

        grid2 = (GridView) view.findViewById(R.id.grid2);

        /**
         * Adjust the Number of columns in the Grid to be displayed
         * according to the screen orientation and width
         *
         */

        if(getActivity().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT)
        {
            // getDisplayWidth returns the square of the screen width in inches, so the bounds
            // compare squared inches. A 1080-pixel-wide portrait screen at 420 dpi gives
            // (1080/420)^2, about 6.6, which is below 11 and gets 2 columns. A value of exactly
            // 11.0 or 20.0 matches none of the three tests and leaves the column count from the
            // layout.
            if(getDisplayWidth() > 11.0 && getDisplayWidth() < 20.0)
            {
                grid2.setNumColumns(3);
            }

            if(getDisplayWidth() < 11.0)
            {
                grid2.setNumColumns(2);
            }

            if(getDisplayWidth() > 20.0)
            {
                grid2.setNumColumns(4);
            }

        }

        else
        {
            // Landscape uses the same squared width: 2340 pixels at 420 dpi gives (2340/420)^2,
            // about 31.0, which is below 40, so 5 columns.
            if(getDisplayWidth() < 40.0)
            {
                grid2.setNumColumns(5);
            }

            else
            {
                grid2.setNumColumns(6);
            }
        }


        /**
         * Set the Grid Adapter
         */
        adapter = new GridAdapter2(getActivity());
        // The adapter starts empty here; onResume fills it through createLists or createListMulti.
        grid2.setAdapter(adapter);


        //long click to show the station options
        grid2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view1, final int position, long id) {

                // mModel is read from preferences and must be non-null here. HBM10 and HBM11 get
                // the seven-entry option set with the favourite-list entry, and every other model
                // gets the garveza set.
                if(!mModel.equals("HBM10")
                        && !mModel.equals("HBM11")) {
                    createDIALOG_GarveZa(position)
                            .show();
                }
                else
                {
                    createDIALOG_hbm10(position)
                            .show();
                }

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        /**
         * ClickLsitener for the content of the grid
         * from a station play that station
         */
        grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // A tap first checks Wi-Fi: when it is off NoWifiActivity is started, but the handler
            // goes on with the rest. With the hover menu open the tap only closes the menu;
            // otherwise it plays the tapped station on the device and opens the full-screen
            // player.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                WifiManager wmanager = (WifiManager) getActivity().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (!wmanager.isWifiEnabled()) {

                    Intent nointent = new Intent(getActivity(), NoWifiActivity.class);
                    startActivity(nointent);
                }

                /**
                 * check if the floating action button is in hover mode and if laying stations
                 * are clicked , revert the action button and the hover menu associated with it
                 */
                if (floatingActionButtonmanual != null
                        && floatingActionButtonmanual.getVisibility() == View.VISIBLE) {
                    // Closing the menu: the grid is undimmed, the rotate-back animation is set on
                    // the main button, its icon is swapped to the hover image 500 ms later, and
                    // the six menu views are hidden.
                    grid2.setAlpha(1f);
                    Animation animation = AnimationUtils.loadAnimation(getActivity()
                                    .getApplicationContext(),
                            R.anim.rotateanimationback);

                    floatingActionButton.setAnimation(animation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floatingActionButton.setImageResource(R.drawable.hoverbutton);
                        }
                    }, 500);

                    addstationlabel.setVisibility(View.GONE);
                    addstatmanuallabel.setVisibility(View.GONE);
                    renamelistlabel.setVisibility(View.GONE);
                    floatingActionButtonmanual.setVisibility(View.GONE);
                    floatingActionButtonrename.setVisibility(View.GONE);
                    floatingActionButtonaddstat.setVisibility(View.GONE);
                } else {

                    // Grid taps index the adapter but URLs come from streamReady, so the tap is
                    // ignored when the index is -1 (the invalid position of AdapterView) or lies
                    // beyond the URL list. A null URL at that index is ignored too.
                    if (position != -1 && position < (streamReady.size())) {
                        if (streamReady.get(position) != null) {
                            // mPosition picks the URL passed on below, and playlistPos becomes the
                            // one-based position that PlayList sends minus one.
                            mPosition = position;
                            playlistPos = position;

                            stationImage = adapter.getStationImage(position);

                            String stationName = adapter.stationName(position);

                            if (streamReady.get(position) != null) {
                                // PlayList runs in the background and asks the device to play list
                                // 1 from this station; the listener and the saved radio values get
                                // the station data at once, without waiting for that request to
                                // finish.
                                new PlayList().execute();
                                onPlayListener.onradioPlayed(stationName, queryNowPlaying, stationImage, streamReady.get(mPosition), eTAG);
                                saveradioValues(stationName, queryNowPlaying, stationImage, streamReady.get(mPosition));

                                //save the image list
                                adapter.saveImageList();


                                // FullscreenPlayer gets the list number 2, the image file name for
                                // this list and the tapped index.
                                Intent fsintent = new Intent(getContext(), FullscreenPlayer.class);
                                fsintent.putExtra("listpos",2);
                                fsintent.putExtra("imagefilename", "image2.txt");
                                fsintent.putExtra("stationpos", position);
                                startActivity(fsintent);
                            }
                        }
                    }
                }
            }
        });

        /**
         * Layout Listener
         * if hover is active and laying stations are  clicked ,revert the
         * action button back to normal
         */
        listlayout = (RelativeLayout) view.findViewById(R.id.list2);
        // A tap on the empty layout closes an open hover menu exactly as a grid tap does; with the
        // menu closed it does nothing.
        listlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (floatingActionButtonmanual != null
                        && floatingActionButtonmanual.getVisibility() == View.VISIBLE) {
                    grid2.setAlpha(1f);
                    Animation animation = AnimationUtils.loadAnimation(getActivity()
                                    .getApplicationContext(),
                            R.anim.rotateanimationback);

                    floatingActionButton.setAnimation(animation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floatingActionButton.setImageResource(R.drawable.hoverbutton);
                        }
                    }, 500);

                    addstationlabel.setVisibility(View.GONE);
                    addstatmanuallabel.setVisibility(View.GONE);
                    renamelistlabel.setVisibility(View.GONE);
                    floatingActionButtonmanual.setVisibility(View.GONE);
                    floatingActionButtonrename.setVisibility(View.GONE);
                    floatingActionButtonaddstat.setVisibility(View.GONE);
                }
            }
        });



        /* Initialize the floating Action Item and labels
         * used as hover menu*/
        addstationlabel = (TextView) view.findViewById(R.id.addstationlabel2);
        addstatmanuallabel = (TextView) view.findViewById(R.id.addstatmanuallabel2);
        renamelistlabel = (TextView) view.findViewById(R.id.renamelistlabel2);


        // All six hover-menu views start hidden; only the main floating button shows them.
        addstationlabel.setVisibility(View.GONE);
        addstatmanuallabel.setVisibility(View.GONE);
        renamelistlabel.setVisibility(View.GONE);


        floatingActionButtonaddstat = (FloatingActionButton)view.findViewById(R.id.floatbuttonemptyadd2);
        floatingActionButtonmanual = (FloatingActionButton)view.findViewById(R.id.floatbuttonmanual2);
        floatingActionButtonrename = (FloatingActionButton)view.findViewById(R.id.floatbuttonrename2);

        floatingActionButtonaddstat.setVisibility(View.GONE);

        floatingActionButtonrename.setVisibility(View.GONE);

        floatingActionButtonmanual.setVisibility(View.GONE);

        /**
         * Button in the hover menu to add stations
         * from garveza directory
         */
        floatingActionButtonaddstat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu at once, without the rotate animation, then opens the station
                // directory for this list. The pager position and the list name go both into the
                // intent extras and into the PREF_PAGE_NOTIFY and PREF_LISTNAME_NOTIFY
                // preferences.
                grid2.setAlpha(1f);
                floatingActionButton.setImageResource(R.drawable.hoverbutton);
                floatingActionButtonmanual.setVisibility(View.GONE);
                floatingActionButtonrename.setVisibility(View.GONE);
                floatingActionButtonaddstat.setVisibility(View.GONE);

                addstationlabel.setVisibility(View.GONE);
                addstatmanuallabel.setVisibility(View.GONE);
                renamelistlabel.setVisibility(View.GONE);

                Log.e("BUTTON SEND 1",""+pagerPosition);
                Intent intent = new Intent(getActivity(), RadioRecyclerView.class);
                intent.putExtra("pagerposition",pagerPosition);
                intent.putExtra("listname",listname);
                startActivity(intent);

                savePagenotify(pagerPosition);
                saveListName(listname);
            }
        });

        /**
         * Butto in the hover menu to add station
         * manually
         */
        floatingActionButtonmanual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * throw a dialog for manually adding a station
                 */

                grid2.setAlpha(1f);
                // Closes the menu the same way as the other handlers before the manual-station
                // dialog appears.
                Animation animation = AnimationUtils.loadAnimation(getActivity()
                                .getApplicationContext(),
                        R.anim.rotateanimationback);

                floatingActionButton.setAnimation(animation);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatingActionButton.setImageResource(R.drawable.hoverbutton);
                    }
                }, 500);

                addstationlabel.setVisibility(View.GONE);
                addstatmanuallabel.setVisibility(View.GONE);
                renamelistlabel.setVisibility(View.GONE);
                floatingActionButtonmanual.setVisibility(View.GONE);
                floatingActionButtonrename.setVisibility(View.GONE);
                floatingActionButtonaddstat.setVisibility(View.GONE);

                // createManualStationDialog shows the dialog itself before returning it, and
                // show() here is called on that same dialog.
                createManualStationDialog().show();
            }
        });

        /**
         * button floatingActionButtonrename rename the list
         * from the hover menu
         */
        floatingActionButtonrename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears btnpressed so the next fragmentBecomeVisible reloads the list, and
                // further down sets floatshouldgo to false so that call leaves the main button
                // visibility alone once and then resets the flag.
                btnpressed = null;
                grid2.setAlpha(1f);
                Animation animation = AnimationUtils.loadAnimation(getActivity()
                                .getApplicationContext(),
                        R.anim.rotateanimationback);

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

                floatshouldgo = false;

                /*
                 * rename the list from here
                 */
                onCreateRenameDialog();
            }
        });

        /**
         * Button floatingActionButton is actually a hover menu
         * init and corresponding hover labels
         */
        floatingActionButton = (FloatingActionButton)view.findViewById(R.id.floatbutton2);
        // Toggles the hover menu. btnpressed is set first so the next fragmentBecomeVisible does
        // not reload the list. With Wi-Fi off, only NoWifiActivity is started.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnpressed = "ok";
                WifiManager wmanager = (WifiManager) getActivity().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wmanager.isWifiEnabled()) {

                    // Without a known description the list is named after the pager position, "2",
                    // which the add-station button then passes on.
                    if(listname == null)
                    {
                        listname = String.valueOf(pagerPosition);
                    }

                    // Cancels any pending addbtnrunnable before toggling, when a handler for it
                    // exists.
                    if (addbtnhandler != null) {
                        addbtnhandler.removeCallbacks(addbtnrunnable);
                    }
                    /**
                     *if the button find that it is already pushed , revrt back
                     * to play button
                     */
                    if (floatingActionButtonmanual.getVisibility() == View.VISIBLE) {
                        // The open test above is the visibility of the manual button; this branch
                        // closes the menu.
                        grid2.setAlpha(1f);
                        Animation animation = AnimationUtils.loadAnimation(getActivity()
                                        .getApplicationContext(),
                                R.anim.rotateanimationback);
                        floatingActionButton.setAnimation(animation);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatingActionButton.
                                        setImageResource(R.drawable.hoverbutton);
                            }
                        }, 500);

                        addstationlabel.setVisibility(View.GONE);
                        addstatmanuallabel.setVisibility(View.GONE);
                        renamelistlabel.setVisibility(View.GONE);
                        floatingActionButtonmanual.setVisibility(View.GONE);
                        floatingActionButtonrename.setVisibility(View.GONE);
                        floatingActionButtonaddstat.setVisibility(View.GONE);

                        //if the button is not pushed, inflate the hover menu on pushing
                        //the button
                    } else {
                        // Opening: the grid is dimmed to 20 percent opacity, the main button
                        // rotates and switches to the menu icon after 500 ms, and the three mini
                        // buttons and their labels appear with one shared animation.
                        grid2.setAlpha(0.2f);
                        if (addbtnhandler != null) {
                            addbtnhandler.removeCallbacks(addbtnrunnable);
                        }

                        Animation animation = AnimationUtils.loadAnimation(getActivity()
                                        .getApplicationContext(),
                                R.anim.rotateanimation);
                        floatingActionButton.setAnimation(animation);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatingActionButton
                                        .setImageResource(R.drawable.menu);
                            }
                        }, 500);

                        /**
                         * inflate circular menu
                         * and the corresponding labels
                         */

                        floatingActionButtonmanual.setVisibility(View.VISIBLE);
                        floatingActionButtonaddstat.setVisibility(View.VISIBLE);
                        floatingActionButtonrename.setVisibility(View.VISIBLE);

                        addstationlabel.setVisibility(View.VISIBLE);
                        addstatmanuallabel.setVisibility(View.VISIBLE);
                        renamelistlabel.setVisibility(View.VISIBLE);
                        Animation animationButton = AnimationUtils.loadAnimation(getActivity()
                                        .getApplicationContext(),
                                R.anim.rotateanimationmenu);

                        floatingActionButtonmanual.setAnimation(animationButton);
                        floatingActionButtonaddstat.setAnimation(animationButton);
                        floatingActionButtonrename.setAnimation(animationButton);
                    }
                }

                else
                {
                    // The menu is not touched without Wi-Fi; the no-Wi-Fi screen opens instead.
                    Intent nointent = new Intent(getActivity(),NoWifiActivity.class);
                    startActivity(nointent);
                }
            }
        });



        return view;
    }

    /**
     * Stores pagerPosition under the key currentpos.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e("ONSAVED INSTACE 1 VAL",""+pagerPosition);
        outState.putInt("currentpos",pagerPosition);
    }

    /**
     * Releases the local MediaPlayer and sets it to null, so playradio builds a new one next time;
     * any pending runnable on handler is cancelled.
     */
    @Override
    public void onPause() {
        Log.e("ON PAUSE 1","called");
        super.onPause();

        if(player != null) {
            player.release();
            player = null;
        }

        if(handler != null)
        {
            handler.removeCallbacks(runnable);
        }

    }



    /**
     * Empties the whole PREF_RADIO_DATA2 file, so a RADIO_IMAGE2 value seen by onResume was
     * written after this fragment last stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        Log.d("list 2 on stop","called");

        getActivity().getSharedPreferences("PREF_RADIO_DATA"+pagerPosition, Context.MODE_PRIVATE)
                .edit().clear().apply();

    }

    /**
     * On resume rebuild the list and the url array
     */
    @Override
    public void onResume() {
        // Each resume rebuilds the grid and streamReady from local data, may push the list to the
        // device, and re-reads the favourite state. It does not reload the list from the device;
        // that happens through ClearAdapter in fragmentBecomeVisible.
        super.onResume();


        grid2.setAlpha(1f);
        // Favourite state is reset here and fetched again by GetFavouriteStation and
        // GetFavouriteList at the end of this method, so the mark shown reflects the device's
        // current answer.
        favouriteStationUrl = null;
        favoriteStationName = null;
        favoutiteListpos = -1;
        GridAdapter2.favstatpos = -1;

        Log.e("ONRESUME 1","CALLED");
        // namelist is rebuilt from DynamicTitleList.txt; getTitleList returns an empty list when
        // the file is missing, which turns off the namelist-indexed steps below.
        namelist = new ArrayList<>(getTitleList());

        final WifiManager wmanager = (WifiManager) getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // NoWifiActivity opens when Wi-Fi is off or no active network is reported; the rest of
        // onResume still runs.
        if(!wmanager.isWifiEnabled() || (wmanager.isWifiEnabled() && !isConnected(getActivity()))) {
            Intent nointent = new Intent(getActivity(), NoWifiActivity.class);
            startActivity(nointent);
        }

        if(floatingActionButton != null)
        {
            floatingActionButton.setVisibility(View.VISIBLE);
        }


        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PREF_RADIO_DATA"+pagerPosition,
                Context.MODE_PRIVATE);
        // A non-null RADIO_IMAGE2 is the signal for the save block below.
        String mImage = sharedPreferences.getString("RADIO_IMAGE"+pagerPosition,null);

        // Stations picked in AddStation_Dialog for position 2 are loaded in one go; otherwise the
        // adapter rebuilds its own stored list for the pager position.
        if(AddStation_Dialog.multidatalist.size() > 0 && AddStation_Dialog.postosave == 2)
        {
            adapter.createListMulti(AddStation_Dialog.multidatalist,AddStation_Dialog.multiurllist);
        }
        //create a new list
        else
        {
            adapter.createLists(pagerPosition);
        }

        mHost = getActivity().getSharedPreferences("PREF_DEV_INFO",Context.MODE_PRIVATE).getString("IP",null);
        mApi = getActivity().getSharedPreferences("PREF_DYNAMIC_API",Context.MODE_PRIVATE).getString("API",null);
        mModel = getActivity().getSharedPreferences("PREF_DYNAMIC_MODEL",Context.MODE_PRIVATE).getString("MODEL",null);

        //refresh url list on resume
        streamReady.clear();
        // streamReady is rebuilt from the adapter, one URL per station, so index i of both still
        // refers to the same station.
        for(int i = 0;i < adapter.getUrlListSize();i++)
        {
              streamReady.add(adapter.getStreamUrl(i));
        }


        // The save block needs stations in both lists and a namelist entry at pagerPosition, that
        // is at least three names for position 2. After a local edit (statusSaveList "ok") a save
        // was already started, so the flag is only cleared; otherwise a RADIO_IMAGE2 value starts
        // GetListName, which saves the list, and the preference file is emptied so this fires
        // once.
        if(!adapter.isEmpty() && streamReady.size() != 0
                && pagerPosition < namelist.size())
        {
            Log.i("Saving block","1");
            if(statusSaveList == null) {
                Log.i("Saving block","2");
                if (mImage != null) {
                    Log.i("Saving block","3");
                    new GetListName().execute();
                    sharedPreferences.edit().clear().apply();
                }
            }

            else
            {
                Log.i("Saving block","out");
                statusSaveList = null;
            }
        }


        // Both branches make the main button visible.
        if(streamReady.size() > 8)
        {
            Log.w("Float gone in","resume 2");
            floatingActionButton.setVisibility(View.VISIBLE);
        }

        else
        {
            Log.w("Float visible in","resume 2");
            floatingActionButton.setVisibility(View.VISIBLE);
        }
        //reset the image of the floating action button
        if(floatingActionButton != null) {
            floatingActionButton.
                    setImageResource(R.drawable.hoverbutton);
        }

        // Both requests run in the background and, when they return, set the favourite station
        // values and favoutiteListpos that the option dialogs read.
        new GetFavouriteStation().execute();
        new GetFavouriteList().execute();
    }

    /**
     * Dialog with the options to perform with
     * garveza stations
     * @param positionMain
     * @return
     */
    public Dialog createDIALOG_GarveZa(final int positionMain)
    {
        // Labels are reloaded each time the dialog is built; index 3 becomes the remove-favourite
        // text when the long-pressed tile is the current favourite station, and
        // createairlinoInfoDialog later tests that label.
        arrayGarveza = getActivity().getResources().getStringArray(R.array.dialog_options_garveza);


        if(GridAdapter2.favstatpos != -1
                && GridAdapter2.favstatpos == positionMain)
        {
            arrayGarveza[3] = getActivity().getResources().getString(R.string.remove_as_fav_station);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);

        final View view1 = getActivity().getLayoutInflater().inflate(R.layout.optiondialogmain_layout,null);
        RecyclerView recyclerView = (RecyclerView) view1.findViewById(R.id.optionrecycler);
        OptionsAdapter optionsAdapter = new OptionsAdapter(getActivity(),arrayGarveza);
        optionsAdapter.setTextClickListener(new OptionsAdapter.OnTextClickListener() {
            @Override
            public void textClickListener(int pos, View view) {
                // Positions map to actions: 0 delete, 1 clear, 2 rename, 3 favourite-station
                // toggle, 4 manual station, 5 refresh URL. Position 5 also runs the block just
                // below first, which stops the local player and the PlayMusic service before the
                // refresh step.
                if(garvezaDialog != null)
                {
                    garvezaDialog.dismiss();
                }
                /**
                 * Stop The radio Service
                 */
                if(pos == 5) {
                    pauseStopButton();
                    getActivity().stopService(new Intent(getActivity(),PlayMusic.class));
                }

                if(pos == 0) {
                    createDeleteStationDialog(positionMain).show();
                }
                if(pos == 1)
                {
                    createClearDialog().show();
                }
                if(pos == 2)
                {
                    Log.e("RENAME DIALOG","SHOWN");
                    onCreateRenameDialog();
                }

                // Chosen by the same favourite test as the label, so the option text and its
                // action agree.
                if(pos == 3)
                {
                    /**
                     * Set the the station as favourite station if the position
                     * is not the same as the station position alrady set further undoing the
                     * favourite feature
                     */
                    if(GridAdapter2.favstatpos != -1
                            && GridAdapter2.favstatpos == positionMain)
                    {
                        undofavStationDialog().show();
                    }

                    else {
                        favStationDialog(positionMain).show();
                    }
                }
                if(pos == 4)
                {
                    // createManualStationDialog shows its own dialog, so no show() is needed here.
                    createManualStationDialog();
                }

                if(pos == 5)
                {
                    // The stored id is used when it is non-null and not the text "null", the
                    // placeholder given to stations without one. Otherwise an id is derived from
                    // the station image by generateId, and when that also gives null a
                    // cannot-refresh toast is shown.
                    if(adapter.getId(positionMain) != null) {
                        if(!adapter.getId(positionMain).equals("null")) {
                            createRefreshurlDialog(positionMain, adapter.stationName(positionMain),
                                    adapter.getId(positionMain)).show();
                        }

                        else
                        {
                            /**
                             * Try to gerenate the id from the image
                             */

                            if(generateId(adapter.getStationImage(positionMain)) != null) {
                                createRefreshurlDialog(positionMain, adapter.stationName(positionMain),
                                        generateId(adapter.getStationImage(positionMain))).show();
                            }

                            else
                            {
                                Toast.makeText(getActivity(),getActivity().getResources()
                                .getString(R.string.cannotrefresh),Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    else
                    {
                        Toast.makeText(getActivity(),getActivity().getResources()
                                .getString(R.string.cannotrefresh),Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
        // The icon beside each option opens an explanation of that option.
        optionsAdapter.setImageClickListner(new OptionsAdapter.OnImageClickListener() {
            @Override
            public void imageClickListener(int pos, View view) {
                createairlinoInfoDialog(pos).show();
            }
        });
        recyclerView.setAdapter(optionsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL, false));
        builder.setView(view1);
        builder.setNegativeButton(getActivity().getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                /**
                 * dismiss the dialog
                 */

                dialog.dismiss();
            }
        });
        // Kept in garvezaDialog so an option click can dismiss it.
        garvezaDialog = builder.create();
        return garvezaDialog;
    }

    /**
     * Explanation text by option index, in the same order as the garveza dialog: 0 delete, 1
     * clear, 2 rename, 3 favourite station, 4 manual station, 5 refresh URL. The user has to tap
     * ok to close it.
     */
    public Dialog createairlinoInfoDialog(int pos)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);
        View view = getActivity().getLayoutInflater().inflate(R.layout.infodailog_layout,null);
        builder.setView(view);
        TextView info = (TextView) view.findViewById(R.id.infodialog_text);
        if(pos == 0)
        {
            info.setText(getActivity().getResources().getString(R.string.option_delete_station));
        }

        else if(pos == 1)
        {
            info.setText(getActivity().getResources().getString(R.string.option_empty_list));
        }

        else if(pos == 2)
        {
            info.setText(getActivity().getResources().getString(R.string.option_rename_list));
        }

        else if(pos == 3)
        {
            // Relies on arrayGarveza as last built by createDIALOG_GarveZa.
            if(arrayGarveza[3].equals(getActivity().getResources().getString(R.string.remove_as_fav_station))) {
                info.setText(getActivity().getResources().getString(R.string.option_undo_favstat));
            }

            else
            {
                info.setText(getActivity().getResources().getString(R.string.option_fav_station));
            }
        }
        else if(pos == 4)
        {
            info.setText(getActivity().getResources().getString(R.string.option_manual_station));
        }

        else if(pos == 5)
        {
            info.setText(getActivity().getResources().getString(R.string.refershurlinfo));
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
     * Explanation text in the HBM10 dialog order: 0 delete, 1 clear, 2 rename, 3 favourite-list
     * toggle, 4 favourite-station toggle, 5 manual station, 6 refresh URL. Indexes 3 and 4 compare
     * the current labels in arrayHbm10, so createDIALOG_hbm10 has to have built that array first,
     * as it does before its icons can be tapped.
     */
    public Dialog createhbm10InfoDialog(int pos)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);
        View view = getActivity().getLayoutInflater().inflate(R.layout.infodailog_layout,null);
        builder.setView(view);
        TextView info = (TextView) view.findViewById(R.id.infodialog_text);
        if(pos == 0)
        {
            info.setText(getActivity().getResources().getString(R.string.option_delete_station));
        }

        else if(pos == 1)
        {
            info.setText(getActivity().getResources().getString(R.string.option_empty_list));
        }

        else if(pos == 2)
        {
            info.setText(getActivity().getResources().getString(R.string.option_rename_list));
        }

        else if(pos == 3)
        {
            // This text is replaced right away by one of the two favourite-list texts below.
            info.setText(getActivity().getResources().getString(R.string.option_manual_station));

            if( arrayHbm10[3].equals(getActivity().getResources().getString(R.string.remove_as_fav_list))) {
                info.setText(getActivity().getResources().getString(R.string.option_undo_favlist));
            }

            else {
                info.setText(getActivity().getResources().getString(R.string.option_fav_list));
            }
        }

        else if(pos == 4)
        {

            if(arrayHbm10[4].equals(getActivity().getResources().getString(R.string.remove_as_fav_station))) {
                info.setText(getActivity().getResources().getString(R.string.option_undo_favstat));
            }

            else
            {
                info.setText(getActivity().getResources().getString(R.string.option_fav_station));
            }
        }

        else if(pos == 5)
        {
            info.setText(getActivity().getResources().getString(R.string.option_manual_station));
        }

        else if(pos == 6)
        {
            info.setText(getActivity().getResources().getString(R.string.refershurlinfo));
        }

        builder.setCancelable(false);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getActivity().getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
    /**
     * Dialog with the options to perform with
     * hbm10  stations
     * @param positionMain
     * @return
     */
    public Dialog createDIALOG_hbm10(final int positionMain)
    {
        // Index 4 shows the remove-station label for the current favourite tile and index 3 the
        // remove-list label when this list is the favourite list; favoutiteListpos comes from the
        // last GetFavouriteList result.
        arrayHbm10 = getActivity().getResources().getStringArray(R.array.dialog_options_hbm10);

        if(GridAdapter2.favstatpos != -1
                && GridAdapter2.favstatpos == positionMain)
        {
            arrayHbm10[4] = getActivity().getResources().getString(R.string.remove_as_fav_station);
        }

        if(favoutiteListpos == 1)
        {
            arrayHbm10[3] = getActivity().getResources().getString(R.string.remove_as_fav_list);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog2);

        final View view1 = getActivity().getLayoutInflater().inflate(R.layout.optiondialogmain_layout,null);
        RecyclerView recyclerView = (RecyclerView) view1.findViewById(R.id.optionrecycler);
        OptionsAdapter optionsAdapter = new OptionsAdapter(getActivity(),arrayHbm10);
        optionsAdapter.setTextClickListener(new OptionsAdapter.OnTextClickListener() {
            @Override
            public void textClickListener(int pos, View view) {

                // Positions: 0 delete, 1 clear, 2 rename, 3 favourite list, 4 favourite station, 5
                // manual station, 6 refresh URL. Position 6 first stops the local player and the
                // PlayMusic service in the block below, then runs the refresh step.
                if(hbm10dialog != null)
                {
                    hbm10dialog.dismiss();
                }
                /**
                 * Stop The radio Service
                 */
                if(pos == 6) {
                    pauseStopButton();
                    getActivity().stopService(new Intent(getActivity(),PlayMusic.class));
                }

                if(pos == 0) {
                    createDeleteStationDialog(positionMain).show();
                }
                if(pos == 1)
                {
                    createClearDialog().show();
                }
                if(pos == 2)
                {
                    Log.e("RENAME DIALOG","SHOWN");
                    onCreateRenameDialog();
                }

                if(pos == 3)
                {

                    Log.e("FAVLIST POS 1",""+favoutiteListpos);
                    /**
                     * Set the list as favourite list unless it is
                     * already set, else undo the favourite list
                     */
                    if(favoutiteListpos == 1)
                    {
                        undofavListDialog().show();
                    }

                    else {
                        favListDialog().show();
                    }
                }

                if(pos == 4)
                {

                    /**
                     * Set the the station as favourite station if the position
                     * is not the same as the station position alrady set further undoing the
                     * favourite feature
                     */
                    if(GridAdapter2.favstatpos != -1
                            && GridAdapter2.favstatpos == positionMain)
                    {
                        undofavStationDialog().show();
                    }

                    else {
                        favStationDialog(positionMain).show();
                    }
                }
                if(pos == 5)
                {
                    createManualStationDialog();
                }

                if(pos == 6)
                {
                    // Same id resolution as in the garveza dialog: the stored id, then an id
                    // derived from the image, else a toast.
                    if(adapter.getId(positionMain) != null) {
                        if(!adapter.getId(positionMain).equals("null")) {
                            createRefreshurlDialog(positionMain, adapter.stationName(positionMain),
                                    adapter.getId(positionMain)).show();
                        }

                        else
                        {
                            /**
                             * Try to gerenate the id from the image
                             */

                            if(generateId(adapter.getStationImage(positionMain)) != null) {
                                createRefreshurlDialog(positionMain, adapter.stationName(positionMain),
                                        generateId(adapter.getStationImage(positionMain))).show();
                            }

                            else
                            {
                                Toast.makeText(getActivity(),getActivity().getResources()
                                        .getString(R.string.cannotrefresh),Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    else
                    {
                        Toast.makeText(getActivity(),getActivity().getResources()
                                .getString(R.string.cannotrefresh),Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        optionsAdapter.setImageClickListner(new OptionsAdapter.OnImageClickListener() {
            @Override
            public void imageClickListener(int pos, View view) {
                createhbm10InfoDialog(pos).show();
            }
        });
        recyclerView.setAdapter(optionsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL, false));
        builder.setView(view1);

        hbm10dialog = builder.create();
        return hbm10dialog;
    }

    /**
     * Moves a URL in streamReady to mirror adapter.movethePos and then saves the list to the
     * device. The target index applies after removal, so a newpos equal to or beyond the shortened
     * size appends. With five URLs, moving 1 to 4 removes index 1 (four left) and appends at index
     * 4; moving 4 to 0 inserts at the front. Both moves have to finish before SaveList runs,
     * because createJsonList pairs names and URLs by index.
     */
    public void movethePos(int oldpos,int newpos)
    {
        String url = streamReady.remove(oldpos);

        if (newpos >= streamReady.size())
        {
            streamReady.add(url);
        }

        else {
            streamReady.add(newpos, url);
        }

        new SaveList().execute(listname);
    }


    /**
     * Move the station to the new position
     * provided by and Edit view
     * @param lastpos
     * @param mposition
     * @return
     */
    public Dialog createMoveDialog(final int lastpos, int mposition, final int gridpos)
    {
        //change the position of the station
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog2);
        // lastpos is the highest one-based position allowed, mposition the current position shown,
        // and gridpos the zero-based index of the station to move. The dialog closes only through
        // its buttons.
        builder.setCancelable(false);
        View view1 = getActivity().getLayoutInflater().inflate(R.layout.movedialoglayout,null);
        builder.setView(view1);
        TextView londposition = (TextView) view1.findViewById(R.id.currentposedit);
        TextView maxposition = (TextView) view1.findViewById(R.id.maxpos);
        TextView stationnamestic = (TextView) view1.findViewById(R.id.stationname);
        stationnamestic.setText(adapter.stationName(gridpos));
        maxposition.setText(Integer.toString(lastpos));
        londposition.setText(Integer.toString(mposition));
        final   EditText  editText = (EditText) view1.findViewById(R.id.newposedit);
        builder.setPositiveButton("change", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Empty input leaves 0, which the range test rejects; text that is not a number
                // makes parseInt throw NumberFormatException.
                int parposition = 0;

                if(!editText.getText().toString().equals("")) {
                    parposition = Integer.parseInt(editText.getText().toString());
                }
                // The accepted range is 1 to lastpos, turned into a zero-based target. With
                // lastpos 8, typing 3 moves the station to index 2; typing 9 or 0 shows the
                // invalid-position toast.
                if(!editText.getText().toString().equals("") && parposition > 0
                        && parposition <= lastpos)
                {
                    adapter.movethePos(gridpos, parposition - 1);
                    movethePos(gridpos, parposition - 1);

                    Toast.makeText(getActivity(),"position changed",
                            Toast.LENGTH_LONG).show();
                }

                else
                {
                    Toast.makeText(getActivity(),"Invalid position",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Simple Dialog to ask whether to
     * delete a station or not
     * @return
     */
    public Dialog createDeleteStationDialog(final int delpos)
    {
        // Confirming removes the station from the adapter and its URL from streamReady at the same
        // index, then saves through GetListName.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);
        builder.setMessage(getActivity().getString(R.string.Delete_station)+" "+adapter.stationName(delpos)+" ?");
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg) {
                Toast.makeText(getActivity(),adapter.stationName(delpos)+" "+
                        getActivity().getString(R.string.Deleted),Toast.LENGTH_SHORT).show();
                /**
                 * remove the station  and the Url from the Adapter
                 * and the List
                 */
                adapter.removeStation(delpos);
                streamReady.remove(delpos);
                // Marks a local save in progress so the next onResume does not save again.
                // GetListName saves the shortened list, or removes list 1 on the device when this
                // was the last station.
                statusSaveList = "ok";
                new GetListName().execute();
                testcount--;

                if(floatingActionButton.getVisibility() == View.GONE)
                {
                    floatingActionButton.setVisibility(View.VISIBLE);
                }

            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Dialog to rename the list to Garveza
     * List
     * @return
     */
    public Dialog onCreateRenameDialog()
    {

        // change the text of dynamic list name
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);
        // Shows the dialog itself and also returns it, so callers need not call show(). The save
        // button stays hidden until the watcher below sees valid text.
        builder.setTitle(R.string.new_name);
        builder.setCancelable(false);
        final View view2 = getActivity().getLayoutInflater().inflate(R.layout.listnamedialog,null);
        builder.setView(view2)
                .setPositiveButton(R.string.dialogsavebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg) {

                        EditText editText = (EditText) view2.findViewById(R.id.listnametext);
                        // Saves only non-empty text; the hidden save button normally keeps empty
                        // text from reaching here, and the toast covers it otherwise.
                        if(!editText.getText().toString().equals("")) {
                            String enteredText = editText.getText().toString();
                            /**
                             * trim the list name of any empty string at the end
                             */
                            while (enteredText.endsWith(" ")) {
                                // Trailing spaces are stripped one at a time: "Jazz  " becomes
                                // "Jazz".
                                enteredText = enteredText.substring(0, enteredText.length() - 1);
                            }

                            // The new name becomes the list name, replaces namelist at
                            // pagerPosition when that entry exists, and the whole namelist is
                            // written to DynamicTitleList.txt before the device save starts.
                            newName = enteredText;
                            listname = newName;
                            if(pagerPosition < namelist.size()) {
                                namelist.set(pagerPosition, newName);
                            }

                            saveDynamicTitleList();

                            // statusSaveList keeps the next onResume from saving again; SaveList
                            // sends newName as the description, or only shows the cannot-rename
                            // toast when the list is empty.
                            statusSaveList = "ok";
                            new SaveList().execute(newName);
                            dialog.dismiss();


                            // The host is told one second later, after the dialog has been
                            // dismissed, with the pager position and the new name.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onNameChangeListner.nameChangeListener(pagerPosition, newName);
                                    handler.removeCallbacks(this);
                                }
                            }, 1000);
                        }

                        else
                        {
                            /**
                             * Toast to hand the empty list name
                             * to resist adding of empty string
                             * to dynamic list
                             */

                            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.EmptyName),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns a button only once the dialog is shown, so the save button is hidden
        // right after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        final EditText editText = (EditText) view2.findViewById(R.id.listnametext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the name valid as it is typed. A lone leading space is deleted by sending
                // a delete key event, which runs this watcher again with empty text and hides the
                // save button. Any other non-empty text shows the save button, after one character
                // before the cursor is deleted whenever the text is longer than 50 bytes.
                if(s != null && s.length() > 0)
                {
                    String textVal = s.toString();
                    if(textVal.equals(" ") && editText.getText().toString().length() == 1)
                    {
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }
                    if(textVal.equals("") || textVal.equals(" "))
                    {
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }
                    else
                    {
                        // getBytes uses the default charset, UTF-8 on Android, so 50 ASCII
                        // characters fit but 26 two-byte letters make 52 bytes and trigger a
                        // delete.
                        if(textVal.getBytes().length > 50)
                        {
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_DEL));
                        }

                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    }
                }

                else
                {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });
        return dialog;
    }

    /**
     * save the names of the dynamic lists to
     * file
     */
    public void saveDynamicTitleList()
    {
        // Writes namelist as an int count followed by one modified-UTF-8 string per name, the
        // format getTitleList reads back. Errors are printed and not reported to the caller.
        OutputStream outputStream;
        try {
            outputStream = getActivity().openFileOutput("DynamicTitleList.txt", Context.MODE_PRIVATE);
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

            dataOutputStream.writeInt(namelist.size());
            Log.d("DYNAMIC TITLE SIZE",""+namelist.size());
            for(String element: namelist)
            {
                dataOutputStream.writeUTF(element);
            }
            dataOutputStream.flush();
            dataOutputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * ask , whether to clear the list or not
     * @return
     */
    public Dialog createClearDialog()
    {
        // Confirming empties streamReady and the adapter, asks the device to remove list 1 through
        // RemoveList with "1", and resets testcount.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);
        builder.setMessage(getActivity().getString(R.string.ClearMessage));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                streamReady.clear();
                adapter.clearAdapter();

                String positionList = String.valueOf(1);
                new RemoveList().execute(positionList);
                testcount = 0;

                if(floatingActionButton.getVisibility() == View.GONE)
                {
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

    /**
     * method to trigger the player
     * @param url
     */
    public void playradio(String url)
    {
        // Plays a stream locally. When a player is already playing it is reset and stopped and the
        // method calls itself; the reset player is no longer playing, so the second call takes the
        // else branch. That branch creates a new MediaPlayer, prepares it asynchronously and lets
        // onPrepared start playback.
        try {
            if(player != null && player.isPlaying())
            {
                player.reset();
                player.stop();
                playradio(url);
            }

            else
            {
                Toast.makeText(getActivity(),"buffering...",Toast.LENGTH_SHORT).show();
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


    /**
     * Stop and Pause playing the Radio player if playing
     */
    public void pauseStopButton()
    {

        // Acts only when a local player is playing; the player object is kept, not released.
        if(player != null && player.isPlaying())
        {
            Toast.makeText(getActivity(),"stopping...",Toast.LENGTH_SHORT).show();
            player.reset();
            player.stop();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Called once prepareAsync has finished; playback starts here.
        mediaPlayer.start();
    }

    @Override
    public void fragmentBecomeVisible(int tabpos) {

        // Called when this tab becomes visible. It undims the grid, closes an open hover menu,
        // applies the floatshouldgo rule to the main button, refreshes the favourite-list state,
        // and reloads the list from the device through ClearAdapter unless the main button was
        // just pressed.
        Log.e("FragmentInterface2",""+tabpos);
        if(grid2 != null)
        {
            grid2.setAlpha(1f);
        }
        if(floatingActionButton != null) {
            floatingActionButton.
                    setImageResource(R.drawable.hoverbutton);
        }

        if(floatingActionButtonmanual != null
                && floatingActionButtonmanual.getVisibility() == View.VISIBLE) {
            floatingActionButtonmanual.setVisibility(View.GONE);
            floatingActionButtonrename.setVisibility(View.GONE);
            floatingActionButtonaddstat.setVisibility(View.GONE);

            addstationlabel.setVisibility(View.GONE);
            addstatmanuallabel.setVisibility(View.GONE);
            renamelistlabel.setVisibility(View.GONE);
        }

        else
        {
            // The main button is made visible only while floatshouldgo is true and there are
            // stations; a false flag, set by the rename button, is reset to true here.
            if(floatingActionButton != null && floatshouldgo) {
                if(streamReady.size() != 0) {
                    Log.w("float gone in ", "fragvisible 2");
                    floatingActionButton.setVisibility(View.VISIBLE);
                }
            }

            else
            {
                floatshouldgo = true;
            }
        }



        new GetFavouriteList().execute();

        if(btnpressed == null) {
            Log.e("CLEAR ADAPTER 1", "CALLEDddddddddddddddddddddddddddddddddddd");
            new ClearAdapter().execute();
        }
        else
        {
            btnpressed = null;
        }
    }

    /**
     * Index of the last tapped station, used to pick its URL from streamReady.
     */
    int mPosition;
    /**
     * Starts true; the rename button sets it false for one fragmentBecomeVisible call.
     */
    static boolean floatshouldgo = true;


    /**
     * Method to read the stream url from the XML , M3U
     * and PLS format
     * @param streamurl
     * @return
     */
    public String readUrls(String streamurl)
    {
        // Resolves a playlist address to a stream address. Each line is checked: a line starting
        // with http is either another .m3u or .pls playlist, resolved recursively, or the stream
        // itself, returned at once. A line with http later in it, such as a PLS File1= entry, is
        // cut at its first http and handled the same way. Null is returned when nothing is found
        // or the request fails.
        String streamurlfound = null;
        if(streamurl != null) {
            Log.d("RADIO RECYCLER URL", streamurl);
        }
        try {
            URL url = new URL(streamurl);

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    url.openStream()));
            // Counts lines read; on the 40th line the search stops and the input address itself is
            // returned.
            int i = 0;
            String line;
            try {
            while((line = reader.readLine()) != null)
            {
                i = i + 1;
                if(i == 40)
                {
                    streamurlfound = streamurl;
                    break;
                }


                if(line.startsWith("http"))
                {
                    if(line.endsWith(".m3u") || line.endsWith(".pls")
                            || line.contains(".pls") || line.contains(".m3u"))
                    {
                        // After a nested playlist is resolved the loop keeps reading, so a later
                        // http line in this response replaces that result.
                        streamurlfound = readUrls(line);
                    }
                    else
                    {
                        streamurlfound = line;
                        break;
                    }
                }

                else if(line.contains("http"))
                {
                    line = line.substring(line.indexOf("http"),line.length());
                    if(line.endsWith(".m3u") || line.endsWith(".pls")
                            || line.contains(".pls") || line.contains(".m3u"))
                    {
                        streamurlfound = readUrls(line);
                    }
                    else
                    {
                        streamurlfound = line;
                        break;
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

        if(streamurlfound != null) {
            Log.d("RADIO RECYCLER OUT", streamurlfound);
        }

        return  streamurlfound;
    }


    //play global toggle in the garveza

    public String playPauseToggle()
    {
        // Asks the device to toggle play and pause with {"action":"playpause"}. Like the other
        // request methods here it reads only the first line of the reply and returns it, or null
        // after an error, which is only printed.
        String result = null;

        URL url;
        try {
            url = new URL("http:/" + mHost + ":" + 8989 + "/api/" + mApi + "/radio.action");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection ();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
            JSONObject jo = new JSONObject ();

            jo.put("action", "playpause");

            outStream.writeBytes (jo.toString());
            outStream.close ();
            outStream.flush();

            BufferedReader reader =
                    new BufferedReader (new InputStreamReader (connection.getInputStream()));
            StringBuilder sb = new StringBuilder ();

            try {
                String line = reader.readLine ();
                if (line != null) {
                    sb.append (line);
                }

                result = sb.toString ();

                if (result != null)
                    Log.d ("result", result);
            }

            finally {
                reader.close ();
                connection.disconnect ();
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
     * query the current song on garveza
     * @return
     */
    public String querySong()
    {
        // Sends {"action":"query"}; QuerySong reads station.meta.now_playing from the reply.
        String result = null;

        URL url;
        try {
            url = new URL("http:/" + mHost + ":" + 8989 + "/api/" + mApi + "/radio.action");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection ();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
            JSONObject jo = new JSONObject ();

            jo.put("action", "query");

            outStream.writeBytes (jo.toString());
            outStream.close ();
            outStream.flush();

            BufferedReader reader =
                    new BufferedReader (new InputStreamReader (connection.getInputStream()));
            StringBuilder sb = new StringBuilder ();

            try {
                String line = reader.readLine ();
                if (line != null) {
                    sb.append (line);
                }

                result = sb.toString ();

            }

            finally {
                reader.close ();
                connection.disconnect ();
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
     * method to play the stationactually parses th Json
     * and perform a HTTP request to start the station
     * @param streamName
     * @param streamURL
     * @return
     */
    public String playInGarveza(String streamName,String streamURL)
    {
        // mHost is re-read from preferences when still null. The body
        // {"action":"play","station":{"name":..,"url":..}} goes through a UTF-8 writer, so
        // non-ASCII station names arrive intact; DataOutputStream.writeBytes, used by the other
        // requests, keeps only the low byte of each character.
        String result = null;

        URL url;
        try {
            if(mHost == null)
            {
                mHost = getActivity().getSharedPreferences("PREF_DEV_INFO",Context.MODE_PRIVATE).getString("IP",null);
            }
            url = new URL("http:/" + mHost + ":" + 8989 + "/api/" + mApi + "/radio.action");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            JSONObject supermain = new JSONObject();
            JSONObject main = new JSONObject();
            main.put("name", streamName);
            main.put("url", streamURL);
            supermain.put("action","play");
            supermain.put("station", main);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(supermain.toString());
            writer.flush();
            writer.close();

            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();

            try {
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }

                result = sb.toString();

                if (result != null)
                    Log.d("result", result);
            } finally {
                reader.close();
                connection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  result;
    }


    @Override
    public void onAttach(Context context) {
        // Each of the four listener interfaces has to be implemented by the host context; the
        // first one missing ends attachment with a ClassCastException carrying a message.
        super.onAttach(context);

        try{
            onPlayListener = (OnPlayListener2) context;
        }
        catch (ClassCastException e)
        {
            throw  new ClassCastException(context.toString()+"must implement OnPlayListener");
        }

        try
        {
            onNameChangeListner = (OnNameChangeListner2) context;
        }

        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()+ "must implement OnNameChangeListener");
        }

        try{
            onNameUpdateListener = (OnNameUpdateListener2) context;
        }

        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()+"must implement OnNameUpdateListener");
        }

        try{
            colorTheTablistener = (ColorTheTablistener) context;
        }

        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()+"must implement ColorTabListner2");
        }
    }

    /**
     * Method to save the radio values for further use
     */
    public void saveradioValues(String stationname,String songName,String stationImage,String stationurl)
    {
        // Stores the playing station in PREF_RADIO_PLAYER under RADIO_NAME, SONG_NAME,
        // STATION_IMAGE and STATION_URL. apply() writes asynchronously, and a null value removes
        // that key instead of storing it.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PREF_RADIO_PLAYER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("RADIO_NAME",stationname);
        editor.putString("SONG_NAME",songName);
        editor.putString("STATION_IMAGE",stationImage);
        editor.putString("STATION_URL",stationurl);
        editor.apply();
    }

    /**
     * Method to play the station list
     * on garveza
     * @return
     */
    public String playList()
    {
        // Body is {"action":"playplaylist","listid":1,"pos":playlistPos+1}; pos is one-based, so
        // the first tile sends 1.
        String result = null;

        URL url;
        try {
            url = new URL("http:/" + mHost + ":" + 8989 + "/api/" + mApi + "/radio.action");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection ();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
            JSONObject jo = new JSONObject ();

            jo.put("action", "playplaylist");
            jo.put("listid",1);
            jo.put("pos", playlistPos+1);



            outStream.writeBytes (jo.toString());
            outStream.close ();
            outStream.flush();

            Log.e("PlayLsit1",jo.toString());


            BufferedReader reader =
                    new BufferedReader (new InputStreamReader (connection.getInputStream()));
            StringBuilder sb = new StringBuilder ();

            try {
                String line = reader.readLine ();
                if (line != null) {
                    sb.append (line);
                }

                result = sb.toString ();
            }

            finally {
                reader.close ();
                connection.disconnect ();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }



        if(result != null)
        {
            Log.e("Playlist1 Result",result);
        }
        return result;
    }

    public String savePlayList(final String dynamicListName)
    {

        // Sends the full list built by createJsonList for as many stations as streamReady holds,
        // so the adapter has to hold at least that many. Only MalformedURLException and
        // IOException are caught; the first line of the reply is returned.
        Log.e("SAVELIST1","Called");


        String result = null;

        URL url;
        try {
            url = new URL("http:/" + mHost + ":" + 8989 + "/api/" + mApi + "/radio.action");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection ();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(createJsonList(streamReady.size(),dynamicListName));
            writer.flush();
            writer.close();

            BufferedReader reader =
                    new BufferedReader (new InputStreamReader (connection.getInputStream()));
            StringBuilder sb = new StringBuilder ();

            try {
                String line = reader.readLine ();
                if (line != null) {
                    sb.append (line);
                }
                result = sb.toString ();
            }

            finally {
                reader.close ();
                connection.disconnect ();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return result;

    }

    public String createJsonList(int listsize,String desc)
    {
        // Builds the saveplaylist body:
        // {"action":"saveplaylist","listid":1,"playlist":{"description":..,"stationlist":[{"name","url","image","id"},...]}}.
        // JSONObject.put with a null value removes the key, so a station with a null URL, image or
        // id is sent without it; a null name is skipped explicitly.
        if(desc != null) {
            Log.e("SAVE PARAMETERS 1", desc + " " + listsize);
        }
        String result = null;
        JSONObject listobj = new JSONObject();
        JSONObject arrayobj = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            // Index i reads the adapter and streamReady together, so both have to list stations in
            // the same order.
            for(int i = 0;i < listsize;i++)
            {
                JSONObject stationobj = new JSONObject();
                if(adapter.stationName(i) != null)
                {
                    stationobj.put("name",adapter.stationName(i));
                }
                stationobj.put("url",streamReady.get(i));
                stationobj.put("image",adapter.getStationImage(i));


                // The id can be the text "null" for stations added without one; it is sent as that
                // string.
                stationobj.put("id",adapter.getId(i));


                jsonArray.put(stationobj);
            }


            // A null entry at pagerPosition sends "music". Otherwise, including when namelist has
            // no entry there, desc is sent, and a null desc removes the key, because
            // JSONObject.put with null removes the mapping.
            if(pagerPosition >= namelist.size() || namelist.get(pagerPosition) != null) {
                arrayobj.put("description", desc);
            }
            else
            {
                arrayobj.put("description", "music");
            }

            arrayobj.put("stationlist", jsonArray);
            // The list is always saved as list id 1, whatever its description.
            listobj.put("action", "saveplaylist");
            Log.d("SAVED id ",""+1);
            listobj.put("listid", 1);
            listobj.put("playlist", arrayobj);

            result = listobj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Dialog createRefreshDialog()
    {
        // Shown by GetCount when the device list differs; OK starts ClearAdapter, which reloads
        // the list from the device.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);
        builder.setMessage("List was changes. Please refresh");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //clear list and fetch new list
                new ClearAdapter().execute();
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    public String getList(int listid)
    {
        // Fetches list listid with {"action":"getplaylist","listid":id}. The connect attempt gives
        // up after 3 seconds and the reply is read as UTF-8; only its first line is returned, and
        // GetList and GetCount parse it as one JSON object.
        String result = null;
        URL url;
        try {
            url = new URL("http:/" + mHost + ":" + 8989 + "/api/" + mApi + "/radio.action");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection ();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(3000);
            DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
            JSONObject jo = new JSONObject ();

            jo.put("action", "getplaylist");

            Log.d("GET 1 id",""+listid);

            jo.put("listid", listid);

            outStream.writeBytes (jo.toString());
            outStream.close ();
            outStream.flush();

            BufferedReader reader =
                    new BufferedReader (new InputStreamReader (connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder ();

            try {
                String line = reader.readLine ();
                if (line != null) {
                    sb.append (line);
                }

                result = sb.toString ();

            }

            finally {
                reader.close ();
                connection.disconnect ();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if(result != null)
        {
            Log.e("LIST GOT 1",result);
        }

        return result;
    }

    public String removeList(int listid)
    {
        // Deletes list listid on the device with {"action":"rmplaylist","listid":id}; used when
        // the list is cleared or found empty when a save is due.
        String result = null;
        URL url;
        try {
            url = new URL("http:/" + mHost + ":" + 8989 + "/api/" + mApi + "/radio.action");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection ();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
            JSONObject jo = new JSONObject ();

            jo.put("action", "rmplaylist");
            jo.put("listid", listid);

            outStream.writeBytes (jo.toString());
            outStream.close ();
            outStream.flush();

            BufferedReader reader =
                    new BufferedReader (new InputStreamReader (connection.getInputStream()));
            StringBuilder sb = new StringBuilder ();

            try {
                String line = reader.readLine ();
                if (line != null) {
                    sb.append (line);
                }

                result = sb.toString ();
                if (result != null)
                    Log.d("remove list result", result);
            }

            finally {
                reader.close ();
                connection.disconnect ();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(result != null)
        {
            Log.e("LIST REMOVED ",listid+" "+result);
        }

        return result;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("ONDESTROY 1","CALLED");
        //clear the adapter to prevent multiple lists created on top of each other
        adapter.clearAdapter();
    }

    public void getSavedList(int listid)
    {
        // Starts GetList for the given id; its reply rebuilds the grid and streamReady.
        new GetList().execute(String.valueOf(listid));
    }

    public void savePagenotify(int pos)
    {
        // Stores the pager position under posnotify in PREF_PAGE_NOTIFY.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PREF_PAGE_NOTIFY",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("posnotify",pos);
        editor.apply();
    }

    public void  saveListName(String listname)
    {
        // Stores the list name under listname in PREF_LISTNAME_NOTIFY; a null name removes the
        // entry.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PREF_LISTNAME_NOTIFY",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("listname",listname);
        editor.apply();
    }

    public ArrayList<String> getTitleList()
    {
        // Reads the count-prefixed format written by saveDynamicTitleList. A missing file gives an
        // empty list; a file shorter than its count gives the names read so far, since the
        // EOFException is an IOException and is only printed.
        ArrayList<String> imagearray = new ArrayList<>();
        InputStream inputStream;
        try {

            inputStream = getActivity().openFileInput("DynamicTitleList.txt");
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            int size = dataInputStream.readInt();

            for(int i = 0;i< size;i++)
            {
                imagearray.add(dataInputStream.readUTF());
            }



            dataInputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagearray;
    }

    /**
     * check whether the network connection is enabled or not
     * @param context
     * @return
     */
    public boolean isConnected(Context context)
    {
        // Returns true whenever the system reports an active network, whatever its connection
        // state, and false when there is none.
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conManager.getActiveNetworkInfo();
        if(info == null)
        {
            Log.d("WIFI","NOT CONNECTED");
            return false;
        }

        else
        {
            Log.d("WIFI","CONNECTED");
            return true;
        }
    }



    public String getListName()
    {
        // Same request as getList(1): fetches list 1 so GetListName can read its description.
        String result = null;
        URL url;
        try {
            url = new URL("http:/" + mHost + ":" + 8989 + "/api/" + mApi + "/radio.action");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection ();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(3000);
            DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
            JSONObject jo = new JSONObject ();

            jo.put("action", "getplaylist");
            jo.put("listid", 1);

            outStream.writeBytes (jo.toString());
            outStream.close ();
            outStream.flush();

            BufferedReader reader =
                    new BufferedReader (new InputStreamReader (connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder ();

            try {
                String line = reader.readLine ();
                if (line != null) {
                    sb.append (line);
                }

                result = sb.toString ();

            }

            finally {
                reader.close ();
                connection.disconnect ();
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
     * Async class to fetch the list name from the server
     * and then save the list or remove it when it is empty
     */
    class GetListName extends AsyncTask<String,String,String>
    {

        @Override
        protected String doInBackground(String... params) {
            return getListName();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            try {
                // With no response, the previous dynamicName is kept, and it can still be null. A
                // response without "description" falls back to namelist at pagerPosition when that
                // entry exists, and otherwise keeps the previous dynamicName.
                if(s != null) {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.has("description"))
                    {
                        dynamicName = jsonObject.getString("description");
                        listname = dynamicName;
                    }

                    else
                    {
                        //use the default list name if the server json
                        //has no description for that particular list
                        if(pagerPosition < namelist.size()) {
                            dynamicName = namelist.get(pagerPosition);
                        }
                        listname = dynamicName;
                    }
                }

                // Saves the list under dynamicName when stations remain, and removes list 1 on the
                // device when none do. A reply that is not valid JSON throws before this point, so
                // neither runs.
                if (streamReady.size() != 0)
                {
                    Log.i("Saving block", "4");
                    new SaveList().execute(dynamicName);
                } else {
                    new RemoveList().execute(String.valueOf(1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class RemoveList extends AsyncTask<String,String,String>
    {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the list id as text, such as "1".
            return removeList(Integer.parseInt(params[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    class SaveList extends AsyncTask<String,String,String>
    {
        String shouldmove = null;
        @Override
        protected String doInBackground(final String... params) {
            // doInBackground runs off the main thread, so the toast is posted with runOnUiThread,
            // and skipped when the fragment is no longer attached.
            if(newName != null && streamReady.size() == 0) {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getActivity().getResources().
                                    getString(R.string.cannotrename), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            if(streamReady.size() != 0)
            {
                // Only a non-empty list is sent; params[0] is the description.
                return savePlayList(params[0]);
            }

            else
            {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The save is finished, so a later onResume may save again.
            statusSaveList = null;


        }
    }
    class PlayList extends AsyncTask<String,String,String>
    {

        @Override
        protected String doInBackground(String... params) {
            return playList();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    class PlayRadioInGarveza extends AsyncTask<String,String,String>
    {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the station name and params[1] its URL.
            return playInGarveza(params[0],params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    //Async Task to toggle play/pause on the garveza
    class PlayPlause  extends  AsyncTask<String,String,String>
    {

        @Override
        protected String doInBackground(String... params) {
            return playPauseToggle();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    class QuerySong extends AsyncTask<String,String,String>
    {

        @Override
        protected String doInBackground(String... params) {
            return querySong();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Ends as null so a failed or missing reply leaves no old text. A reply without
            // station or meta throws JSONException and also leaves null; meta without now_playing
            // gives an empty string.
            queryNowPlaying = "";
            queryNowPlaying = null;
            if(s != null)
            {
                try {
                    JSONObject mainobj = new JSONObject(s);

                    JSONObject playjob = mainobj.getJSONObject("station");

                    JSONObject mainttt = playjob.getJSONObject("meta");

                    if(mainttt.has("now_playing"))
                    {
                        queryNowPlaying = mainttt.getString("now_playing");}

                    else
                    {
                        queryNowPlaying = "";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Method to get the name and the stations of the list
     * from the server if the list with that id already exists
     */
    class GetList extends AsyncTask<String,String,String>
    {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the list id as text; getSavedList passes "1".
            int listid = Integer.parseInt(params[0]);
            return getList(listid);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if(s != null) {
                    Log.w("GET LIST2","CALLED");
                    JSONObject jsonObject = new JSONObject(s);
                    // The description defaults to "1". A reply without one, or an empty object,
                    // names the list "1" and shows the main button.
                    String description = "1";
                    if(jsonObject.has("description") && !s.equals("{}"))
                    {
                       description = jsonObject.getString("description");
                        listname = description;
                    }

                    else
                    {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        listname = String.valueOf(1);
                    }

                    if(description != null) {
                        Log.e("DESC 1", description);
                    }

                    if(namelist.size() >= 3) {
                        Log.e("NAMELIST", namelist.get(2));
                    }

                        // Index 2 is the slot of this list in namelist, matching pagerPosition 2.
                        // A different description replaces it, tells the host and rewrites
                        // DynamicTitleList.txt while the fragment is attached; a namelist with
                        // fewer than three names is left alone.
                        if (description != null && namelist.size() >= 3
                                && !description.equals(namelist.get(2))) {
                            Log.e("description 1","not null");
                            namelist.set(2, description);

                            //notify the change in name
                            onNameUpdateListener.onNameUpdateListener(description, pagerPosition);



                            /******** code to save the list **/

                            if(getActivity() != null) {
                                saveDynamicTitleList();
                            }
                        }

                        else
                        {
                            Log.e("description 1","is null");
                            if(description != null && namelist.size() >= 3) {
                                Log.e("description ", description);
                                Log.e("Namelist ", namelist.get(2));
                            }
                        }


                    /**
                     * now use the station data to rebuild
                     * the list and the url array
                     */
                    if(jsonObject.has("stationlist")) {
                        // With a station list, both local lists are emptied and refilled in the
                        // device order; without one they keep their contents.
                        JSONArray listarray = jsonObject.getJSONArray("stationlist");

                        streamReady.clear();
                        if (adapter != null) {
                            adapter.clearAdapter();
                        }

                        for (int i = 0; i < listarray.length(); i++) {
                            JSONObject stationobj = listarray.getJSONObject(i);
                            String stationName = stationobj.getString("name");
                            String streamurl = stationobj.getString("url");


                            // Missing ids become the text "null" and missing or empty images the
                            // default icon, the same placeholders the manual-add dialog uses.
                            String id = "null";
                            if(stationobj.has("id"))
                            {
                                id = stationobj.getString("id");
                            }
                            String image = "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png";
                            if (stationobj.has("image") && !stationobj.getString("image").equals("")) {
                                image = stationobj.getString("image");
                            }
                            // Stations with an empty name are skipped in both lists, keeping them
                            // aligned. A station without a name or url key throws JSONException,
                            // which stops the rebuild there and skips the favourite fetch.
                            if (!stationName.equals("")) {
                                /**
                                 * add the station to the adapter
                                 */

                                adapter.addStation(i, image, stationName, streamurl, id);

                                streamReady.add(streamurl);
                            }
                        }
                    }

                    testcount = streamReady.size();

                    Log.w("TestCOunt 2",""+testcount);

                    floatingActionButton.setVisibility(View.VISIBLE);


                }

                // The spinner is hidden whether or not a reply arrived; GetFavouriteStation then
                // marks the favourite tile in the rebuilt grid.
                list1progress.setVisibility(View.GONE);
                new GetFavouriteStation().execute();

            } catch (JSONException e) {
                e.printStackTrace();
                list1progress.setVisibility(View.GONE);
            }
        }
    }


    /**
     * method to get the number of station from server
     * so that refresh to the list can be performed
     * by comparing the list size to that fetched from the server
     */
    class GetCount extends AsyncTask<String,String,String>
    {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the list id as text.
            return getList(Integer.parseInt(params[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            // Compares the device URLs, counting only named stations, with streamReady. A
            // different count, or any URL differing at the same index, shows the refresh dialog.
            // Device [a,b,c] against local [a,c,b] gives YES, NO, NO and so a dialog; a reply
            // without stationlist throws and shows nothing.
            super.onPostExecute(s);
            List<String> uryyyl = new ArrayList<>();
            List<String> bhl   = new ArrayList<>();

            if(s != null)
            {
                Log.e("GET COUNT 3",s);

                try {
                    JSONObject mainobj = new JSONObject(s);
                    if(mainobj.has("description")) {
                        mainobj.getString("description");
                    }
                    JSONArray mainarr = mainobj.getJSONArray("stationlist");

                    for(int i = 0;i < mainarr.length();i++)
                    {
                        JSONObject main = mainarr.getJSONObject(i);
                        String name = main.getString("name");
                        String streamurl = main.getString("url");
                        if(!name.equals(""))
                        {
                            uryyyl.add(streamurl);
                        }
                    }

                    floatingActionButton.setVisibility(View.VISIBLE);

                    if(uryyyl.size() != streamReady.size())
                    {
                        Log.e("REFRESH","IF BLOCK");
                        createRefreshDialog().show();
                    }

                    else
                    {
                        Log.e("REFRESH","ELSE BLOCK");
                        for(int i = 0; i < streamReady.size();i++)
                        {
                            if(uryyyl.get(i).equals(streamReady.get(i)))
                            {
                                Log.e("YES","ADDED");
                                bhl.add("YES");
                            }

                            else
                            {
                                Log.e("NO","ADDED");
                                bhl.add("NO");
                            }

                        }
                        if(bhl.contains("NO"))
                        {
                            Log.e("REFRESH CONTAINS","NO");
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
     * clear adapter will clear the adapter
     * and also clear out the arrays that store them
     */
    class ClearAdapter extends AsyncTask<Void,Void,Void>
    {
        /**
         * Set inside the runnable posted to the main thread in doInBackground. That runnable is
         * queued before doInBackground returns, and onPostExecute is delivered afterwards on the
         * same thread, so it sees the flag once the clear has run.
         */
        boolean listcleared = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(list1progress != null) {
                list1progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // When the fragment is detached nothing is cleared, listcleared stays false and
            // onPostExecute only hides the spinner.
            if(isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("Fragment","ADDEDDDDDDDD");
                        listcleared = true;
                        streamReady.clear();
                        if(adapter != null) {
                            adapter.clearAdapter();
                        }
                    }
                });
            }
            else
            {
                Log.e("Fragment not", "ADDEDDDDDDDD");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reloads list 1 from the device after the clear; GetList hides the spinner when it is
            // done.
            if(adapter != null && listcleared) {
                Log.e("DYNAMIC4", "WORKING");
                getSavedList(1);
            }
            else
            {
                if(list1progress != null) {
                    list1progress.setVisibility(View.GONE);
                }
            }


        }
    }


    /*** Refresh url implementation part                                     ***/


    class UrlHandler extends AsyncTask<String,String,String>
    {
        /**
         * The progress dialog is created when the task is constructed, so the fragment has to be
         * attached then.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity(),R.style.ProgressDialog);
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
            /**
             * position of the station
             * where the refresh url has to be replaced
             */
            postoreplace = Integer.parseInt(params[0]);
            // params[0] is the index to replace and params[1] the station id, appended to a
            // station lookup address; readUrls follows the reply to a stream address.
            return readUrls("http://opml.radiotime.com/Tune.ashx?id="+params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            // A resolved address replaces the URL at that index and is saved; null shows the
            // cannot-refresh toast.
            if(s != null)
            {
                Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.urlrefreshsuccess),
                        Toast.LENGTH_LONG).show();
                refreshUrl(s,postoreplace);
            }

            else
            {
                Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.cannotrefresh),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public void refreshUrl(String streamurl, int pos)
    {
        // Replaces the URL at pos in streamReady and in the adapter together, then saves through
        // GetListName with statusSaveList set so the next onResume does not save again.
        Log.d("NEW URL IS",streamurl+" at pos "+pos);

        streamReady.set(pos,streamurl);
        adapter.refreshurl(pos,streamurl);
        statusSaveList = "ok";
        new GetListName().execute();
    }

    public Dialog createRefreshurlDialog(final int postoReplace, String stationname, final String id)
    {
        // Refresh starts UrlHandler with the index and the id; the dialog closes on either button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.refersh1)+" "+
                stationname+" "+getActivity().getResources().getString(R.string.refresh2));


        builder.setPositiveButton(getActivity().getResources().getString(R.string.refresh_btn_title),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new UrlHandler().execute( Integer.toString(postoReplace),id);
                    }
                });

        builder.setNegativeButton(getActivity().getResources().getString(R.string.cancelBtn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }


    /**
     * manually add any station to the lsit
     * @return
     */
    public Dialog createManualStationDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);
        builder.setCancelable(false);

        builder.setTitle(getActivity().getResources().getString(R.string.manualdialogtitle));
        final View v = getActivity().getLayoutInflater().inflate(R.layout.manualstationdialog,null);
        builder.setView(v);

        EditText stationurl = (EditText) v.findViewById(R.id.manualstationurl);
        stationurl.setText("http://");

        builder.setPositiveButton(getActivity().getResources().getString(R.string.dialogsavebtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(adapter != null) {
                    EditText stationame = (EditText) v.findViewById(R.id.manualstationname);
                    EditText stationurl = (EditText) v.findViewById(R.id.manualstationurl);

                    String enteredText = stationame.getText().toString();
                    /**
                     * trim the station name of any empty string at the end
                     */
                    while (enteredText.endsWith(" ")) {
                        enteredText = enteredText.substring(0, enteredText.length() - 1);
                    }

                    Log.d("manu url",stationurl.getText().toString());

                    // GetListName is started before the adapter entry exists, but its reply, and
                    // the SaveList that reads the adapter, are handled only after this click
                    // handler returns, so the saved list includes the new station.
                    streamReady.add(stationurl.getText().toString());
                    statusSaveList = "ok";
                    new GetListName().execute();
                    testcount++;

                    // New stations get the default icon and the text "null" as id; the current
                    // adapter count is the append position, matching the URL just appended to
                    // streamReady.
                    adapter.addStation(adapter.getCount(), "http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png",
                            enteredText, stationurl.getText().toString(), "null");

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
        // The save button stays hidden until a name is typed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        final EditText stationame = (EditText) v.findViewById(R.id.manualstationname);
        stationame.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s != null && s.length() > 0)
                {
                    String textVal = s.toString();
                    if(textVal.equals(" ") && stationame.getText().toString().length() == 1)
                    {
                        stationame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }
                    if(textVal.equals("") || textVal.equals(" "))
                    {
                        stationame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }
                    else
                    {
                        if(textVal.getBytes().length > 50)
                        {
                            stationame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_DEL));
                        }

                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    }
                }

                else
                {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });
        return dialog;
    }


    public String generateId(String imageurl)
    {
        // Derives a station id from a logo image address on one of two known hosts; the default
        // icon and other hosts give null. For the first host the rest of the address is cut at its
        // first '.', for the second at its first '/', and every 'q' is removed: a remainder of
        // q12345.png gives 12345. The rest has to contain that character, or substring throws
        // StringIndexOutOfBoundsException.
        String generated = null;
        if(imageurl != null) {
            Log.w("IMAGEFOUND", imageurl);
            if(!imageurl.equals("http://wfarm4.dataknet.com/static/resources/icons/set51/ccc4e057.png"))
            {
                if(imageurl.contains("http://cdn-radiotime-logos.tunein.com/"))
                {
                    String id = imageurl.replace("http://cdn-radiotime-logos.tunein.com/","");
                    if(id != null)
                    {
                        id = id.substring(0,id.indexOf("."));
                        id = id.replace("q","");

                        Log.w("PRESET ID",id);
                        generated = id;
                    }
                }

                else if(imageurl.contains("http://cdn-profiles.tunein.com/"))
                {
                    String id = imageurl.replace("http://cdn-profiles.tunein.com/","");
                    if(id != null)
                    {
                        id = id.substring(0,id.indexOf("/"));
                        id = id.replace("q","");

                        Log.w("PRESET ID",id);
                        generated = id;
                    }
                }
            }
        }

        return  generated;
    }

    /**
     * Set the Station as a favourite station on server
     */
    private class SetFavouriteStation extends AsyncTask<String,String,String>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends the static favourite name and URL set by favStationDialog.
            return ListFunctions.setFavouriteStation(mHost,mApi,favoriteStationName,favouriteStationUrl);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // On a success returncode the adapter marks the favourite; a reply without returncode
            // throws JSONException and changes nothing.
            if(s != null)
            {
                Log.e("SET FAV STAT",s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String checkin = jsonObject.getString("returncode");
                    if(checkin.equals("success"))
                    {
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

    private class UnSetFavouriteStation extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return ListFunctions.unSetFavouriteStation(mHost,mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(s != null)
            {
                Log.e("UNSET FAV STAT",s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String checkin = jsonObject.getString("returncode");
                    if(checkin.equals("success"))
                    {
                        // On success the static favourite values and GridAdapter2.favstatpos are
                        // cleared, and the adapter gets the same "null" texts GetFavouriteStation
                        // uses when the device has no favourite.
                        if(adapter != null) {
                            favoriteStationName = null;
                            favouriteStationUrl = null;
                            GridAdapter2.favstatpos = -1;
                            adapter.CheckFavouriteStation("null", "null");
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class GetFavouriteStation extends AsyncTask<String,String,String>
    {

        @Override
        protected String doInBackground(String... params) {
            return ListFunctions.getfavouriteStation(mHost,mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(s != null)
            {
                Log.e("FAVOURITE STATION 1",s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A reply with a name is the current favourite and also has to carry a url; a
                    // reply without one clears the mark and the static values. A null reply
                    // changes nothing.
                    if(jsonObject.has("name")) {
                        Log.e("JSON HAS FAV",s);
                        String favstatName = jsonObject.getString("name");
                        String favStationUrl = jsonObject.getString("url");
                        adapter.CheckFavouriteStation(favStationUrl, favstatName);

                        favoriteStationName = favstatName;
                        favouriteStationUrl = favStationUrl;
                    }

                    else
                    {
                        Log.e("JSON NO FAV",s);
                        adapter.CheckFavouriteStation("null", "null");

                        favoriteStationName = null;
                        favouriteStationUrl = null;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class SetFavouriteList extends AsyncTask<String,String,String>
    {

        @Override
        protected String doInBackground(String... params) {
            // Marks list 1 as the favourite list on the device.
            return ListFunctions.setfavouriteList(1,mHost,mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null)
            {
                Log.d("SET FAV",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String mess = jsonObject.getString("returncode");
                    // On success the host colours tab 2 and favoutiteListpos becomes 1, so the
                    // next HBM10 dialog offers the undo option.
                    if(mess.equals("success"))
                    {
                        Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.favlistsuccess),Toast.LENGTH_LONG)
                                .show();
                        colorTheTablistener.setTabcolor(2,"do");

                        favoutiteListpos = 1;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    private class UnSetFavouriteList extends AsyncTask<String,String,String>
    {

        @Override
        protected String doInBackground(String... params) {
            return ListFunctions.unSetfavouriteList(mHost,mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null)
            {
                Log.d("SET FAV",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String mess = jsonObject.getString("returncode");
                    if(mess.equals("success"))
                    {
                        // On success the tab colour is undone and favoutiteListpos goes back to
                        // -1.
                        colorTheTablistener.setTabcolor(2,"undo");

                        favoutiteListpos = -1;

                        Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.undo_fav_list_toast),Toast.LENGTH_LONG)
                                .show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private class GetFavouriteList extends AsyncTask<String,String,String>
    {

        @Override
        protected String doInBackground(String... params) {
            return ListFunctions.getfavouriteList(mHost,mApi);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null)
            {
                Log.d("FAVOURITE LIST in 1",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A reply without listid leaves favoutiteListpos as it was; any list id other
                    // than 1 means this list is not the favourite.
                    if(jsonObject.has("listid"))
                    {
                        int listid = jsonObject.getInt("listid");
                        if(listid == 1)
                        {
                            favoutiteListpos = 1;
                        }

                        else
                        {
                            favoutiteListpos = -1;
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }



    public Dialog undofavListDialog()
    {
        // Yes starts UnSetFavouriteList; the result arrives later through its onPostExecute.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.undo_favlist_dialog));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new UnSetFavouriteList().execute();

            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
    public Dialog favListDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.favlist_dialog));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new SetFavouriteList().execute();

            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    public Dialog favStationDialog(final int pos)
    {
        // The name is read as soon as the dialog is built, so favoriteStationName changes even
        // when the user answers No; Yes reads name and URL again at pos and sends them.
        favoriteStationName = adapter.stationName(pos);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.favstattext1)+" "+
                            getActivity().getResources().getString(R.string.favstattext2));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                favoriteStationName = adapter.stationName(pos);
                favouriteStationUrl = streamReady.get(pos);

                if(favoriteStationName != null && favouriteStationUrl != null) {
                    Log.e("FAV STAT IN CUST2", favoriteStationName + " " + favouriteStationUrl);
                }

                new SetFavouriteStation().execute();


            }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        return builder.create();
    }

    public Dialog undofavStationDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);
        builder.setMessage(getActivity().getResources().getString(R.string.undofavstattext1)+" "+
                getActivity().getResources().getString(R.string.undofavstattext2));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new UnSetFavouriteStation().execute();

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
     * The result is the squared screen width in inches, (width / xdpi)^2: 1080 pixels at 420 dpi
     * gives about 6.6. It is recomputed on each call.
     */
    public Double getDisplayWidth() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        double diagonalPixels = Math.pow(width / dm.xdpi, 2);
        Log.d("WIDTH IS ",""+diagonalPixels);

        return diagonalPixels;
    }

    public Dialog askforManualStation()
    {
        // Yes opens the manual-station dialog; No opens the station directory with the same extras
        // and preferences as the add-station menu button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.ProgressDialog3);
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
                        Log.e("BUTTON SEND 1",""+pagerPosition);
                        Intent intent = new Intent(getActivity(), RadioRecyclerView.class);
                        intent.putExtra("pagerposition",pagerPosition);
                        intent.putExtra("listname",listname);
                        startActivity(intent);

                        savePagenotify(pagerPosition);
                        saveListName(listname);
            }
        });

        return builder.create();
    }


}
