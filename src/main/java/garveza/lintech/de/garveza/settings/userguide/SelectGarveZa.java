/*
 * Shows a help screen from its layout resource. The activity applies the shared orientation
 * setting and puts a title from a string resource on its toolbar.
 */
package garveza.lintech.de.garveza.settings.userguide;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SelectGarveZa extends AppCompatActivity {
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_air_lino);
        windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this,windowManager);
        // The orientation comes from OrientationSettings, built from this activity and the window
        // manager.
        orientationSettings.setOrientation();

        toolbar = findViewById(R.id.guideselectairlinotool);
        setSupportActionBar(toolbar);
        // The null check keeps the screen usable if there is no action bar, only without its
        // title.
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getResources().getString(R.string.select_garveza));


    }
}
