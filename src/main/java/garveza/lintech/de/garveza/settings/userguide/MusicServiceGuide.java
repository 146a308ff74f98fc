/*
 * Displays a static guide page from its layout. The code applies the shared orientation setting
 * and uses the toolbar held in the mytoolbar field as the action bar, titled from resources.
 */
package garveza.lintech.de.garveza.settings.userguide;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class MusicServiceGuide extends AppCompatActivity {
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Toolbar mytoolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_service_guide);

        windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this,windowManager);
        // Orientation is set from OrientationSettings using this activity and the system window
        // manager.
        orientationSettings.setOrientation();

        mytoolbar = findViewById(R.id.musicservicetool);
        setSupportActionBar(mytoolbar);
        // The title is applied only if setSupportActionBar produced an action bar.
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getResources().getString(R.string.audio_services));


    }
}
