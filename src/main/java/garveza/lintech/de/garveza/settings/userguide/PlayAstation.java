/*
 * Shows a help screen that is entirely layout-driven. On creation it applies the orientation
 * chosen by OrientationSettings and gives the toolbar a title from a string resource.
 */
package garveza.lintech.de.garveza.settings.userguide;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class PlayAstation extends AppCompatActivity {
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_astation);
        windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this,windowManager);
        // setOrientation runs after setContentView, on the window manager fetched from this
        // activity.
        orientationSettings.setOrientation();

        toolbar = findViewById(R.id.guideplaystattoolbar);
        setSupportActionBar(toolbar);
        // The guard keeps a missing action bar from throwing; only the title is lost.
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getResources().getString(R.string.play_a_radio_station));

    }
}
