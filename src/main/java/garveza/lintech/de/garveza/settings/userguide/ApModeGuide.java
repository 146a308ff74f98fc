/*
 * Presents a help page defined entirely by its layout. On creation it applies the orientation
 * chosen through OrientationSettings, installs the toolbar as the action bar and titles it from
 * resources.
 */
package garveza.lintech.de.garveza.settings.userguide;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ApModeGuide extends AppCompatActivity {
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_mode_guide);
        windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this,windowManager);
        // Orientation is applied from the shared settings class before the toolbar is configured.
        orientationSettings.setOrientation();

        toolbar = findViewById(R.id.guideaptoolbar);
        setSupportActionBar(toolbar);
        // The title is set only when an action bar exists, which avoids a null dereference.
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getResources().getString(R.string.ap_mode_guide));

    }
}
