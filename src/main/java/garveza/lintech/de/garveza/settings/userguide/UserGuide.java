/*
 * Shows a list of user-guide topics and opens a separate help screen for the tapped row. onCreate
 * applies the screen orientation, titles the toolbar, picks one of two question arrays from the
 * "MODEL" value in the PREF_DYNAMIC_MODEL preferences, and binds a copy of it to a vertical
 * RecyclerView through BasicRecyclerAdapetr with this activity as click listener. ItemClicked then
 * maps the row position to a target activity, so the order of each string array and the order of
 * the branches there must stay aligned. The static mModel field carries the model read in onCreate
 * over to ItemClicked.
 */
package garveza.lintech.de.garveza.settings.userguide;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.airlinolists.DragAndDrop;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;
import garveza.lintech.de.garveza.upnp.BasicRecyclerAdapetr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as its own list click listener; the adapter reports taps through ItemClicked with the row
 * index.
 */
public class UserGuide extends AppCompatActivity implements BasicRecyclerAdapetr.ClickListener {

    RecyclerView listView;
    BasicRecyclerAdapetr adapter;
    ArrayList<String> questionList ;
    String[] dialogarray;
    Toolbar toolbar;
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    /**
     * Static, so it is shared by every instance of this activity and keeps the value read by the
     * latest onCreate until the next one overwrites it.
     */
    static String mModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        // set orientation
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Orientation is applied right after the layout is set and before the toolbar and list are
        // filled.
        orientationSettings = new OrientationSettings(this, windowManager);
        orientationSettings.setOrientation();

        toolbar = findViewById(R.id.userguidetoolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the title is set only when an action bar is
        // present.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(getResources().getString(R.string.user_guide));
        }
        // If "MODEL" was never stored, mModel is null, and null selects the garveza question list
        // below.
        SharedPreferences sharedPreferences = getSharedPreferences("PREF_DYNAMIC_MODEL", MODE_PRIVATE);
        mModel = sharedPreferences.getString("MODEL", null);
        // HBM10 and HBM11 get guide_questions, and any other value gets guide_questions_garveza.
        // ItemClicked repeats this exact test, so both places must change together.
        if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11")))
        {
            dialogarray = getResources().getStringArray(R.array.guide_questions);
        }else
        {
            dialogarray = getResources().getStringArray(R.array.guide_questions_garveza);
        }
        // Arrays.asList gives a fixed-size view of the array; copying it into an ArrayList hands
        // the adapter an ordinary resizable list.
        questionList = new ArrayList(Arrays.asList(dialogarray));
        listView = findViewById(R.id.guidelist);
        // One helpicon resource is passed for the whole list, not one per question.
        adapter = new BasicRecyclerAdapetr(this,questionList,R.mipmap.helpicon);
        adapter.setClickListener(this);
        listView.setAdapter(adapter);
        // Vertical and not reversed, so row 0 is the first string of the array at the top,
        // matching position 0 in ItemClicked.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
    }

    /**
     * Each if tests a different position, so at most one branch runs, and any position above 17
     * opens nothing. Rows 0 to 4 open the same screens for every model. From row 5 on, the
     * HBM10/HBM11 list has SetFavList at 5 and every later screen sits one row lower than in the
     * other list; for example CreateGroup is row 8 for HBM10 and row 7 for any other model.
     */
    @Override
    public void ItemClicked(View view, int position) {

        if (position == 0)
        {
            Intent addstation = new Intent(this,AddStation.class);
            startActivity(addstation);
        }
        if (position == 1)
        {
            Intent deletestation = new Intent(this, DeleteStation.class);
            startActivity(deletestation);
        }
        if (position == 2)
        {
            Intent playastation = new Intent(this, PlayAstation.class);
            startActivity(playastation);
        }
        if (position == 3)
        {
            Intent renamestation = new Intent(this, RenameList.class);
            startActivity(renamestation);
        }
        if (position == 4)
        {
            Intent selaset = new Intent(this, SelectGarveZa.class);
            startActivity(selaset);
        }
        // Row 5 is where the two lists first differ: SetFavList for HBM10/HBM11,
        // AddFavouriteStation for every other model, including a null model.
        if (position == 5)
        {
            if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11")))
            {
                Intent setfavlist = new Intent(this, SetFavList.class);
                startActivity(setfavlist);
            }
            else{
                Intent addfaviost = new Intent(this, AddFavouriteStation.class);
                startActivity(addfaviost);
            }

        }
        if (position == 6)
        {
            if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11")))
            {
                Intent addfaviost = new Intent(this, AddFavouriteStation.class);
                startActivity(addfaviost);
            }
            else{
                Intent apmodeguide = new Intent(this, ApModeGuide.class);
                startActivity(apmodeguide);
            }

        }
        if (position == 7)
        {
            if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11")))
            {
                Intent addfaviost = new Intent(this, ApModeGuide.class);
                startActivity(addfaviost);
            }
            else{
                Intent creategroup = new Intent(this, CreateGroup.class);
                startActivity(creategroup);
            }

        }
        if (position == 8)
        {
            if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11")))
            {
                Intent addfaviost = new Intent(this, CreateGroup.class);
                startActivity(addfaviost);
            }
            else{
                Intent addreceiver = new Intent(this, AddReceiver.class);
                startActivity(addreceiver);
            }

        }
        if (position == 9)
        {
            if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11")))
            {
                Intent addfaviost = new Intent(this, AddReceiver.class);
                startActivity(addfaviost);
            }
            else{
                Intent deletegroup = new Intent(this, DeleteGroup.class);
                startActivity(deletegroup);
            }

        }
        if (position == 10)
        {
            if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11")))
            {
                Intent addfaviost = new Intent(this, DeleteGroup.class);
                startActivity(addfaviost);
            }
            else{
                Intent serlist = new Intent(this, ServerList.class);
                startActivity(serlist);
            }

        }
        if (position == 11)
        {
            if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11")))
            {
                Intent addfaviost = new Intent(this, ServerList.class);
                startActivity(addfaviost);
            }
            else{
                Intent musslist = new Intent(this, MusicServiceGuide.class);
                startActivity(musslist);
            }

        }
        if (position == 12) {
            if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11")))
            {
                Intent addfaviost = new Intent(this, MusicServiceGuide.class);
                startActivity(addfaviost);
            }
            else{
                Intent tidal = new Intent(this, TidalGuide.class);
                startActivity(tidal);
            }


        }
        if (position == 13)
        {
            if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11")))
            {
                Intent addfaviost = new Intent(this, TidalGuide.class);
                startActivity(addfaviost);
            }
            else{
                Intent qubozplist = new Intent(this, QubozGuide.class);
                startActivity(qubozplist);
            }

        }
        if (position == 14)
        {
            if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11")))
            {
                Intent addfaviost = new Intent(this, QubozGuide.class);
                startActivity(addfaviost);
            }
            else{
                Intent dragndrop = new Intent(this, DragAndDrop.class);
                startActivity(dragndrop);
            }

        }
        if (position == 15)
        {
            if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11")))
            {
                Intent addfaviost = new Intent(this, DragAndDrop.class);
                startActivity(addfaviost);
            }
            else{
                Intent dragndrop = new Intent(this, RefreshUrl.class);
                startActivity(dragndrop);
            }

        }
        if (position == 16)
        {
            if (mModel != null && (mModel.equals("HBM10") || mModel.equals("HBM11")))
            {
                Intent addfaviost = new Intent(this, RefreshUrl.class);
                startActivity(addfaviost);
            }
            else{
                Intent dragndrop = new Intent(this, MultiStationAddGuide.class);
                startActivity(dragndrop);
            }

        }
        // Row 17 opens MultiStationAddGuide without checking the model; for HBM10/HBM11 it is the
        // last shifted entry, while the other list already reaches MultiStationAddGuide at row 16.
        if (position == 17)
        {
            Intent dragndrop = new Intent(this, MultiStationAddGuide.class);
            startActivity(dragndrop);
        }
    }
}
