/*
 * Displays a static help screen laid out in XML. The activity's only work is applying the stored
 * orientation and titling the toolbar from a string resource.
 */
package garveza.lintech.de.garveza.settings.userguide;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class AddStation extends AppCompatActivity {
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_station);
        windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this,windowManager);
        // Runs right after the layout is inflated, using this activity and the window manager
        // obtained above.
        orientationSettings.setOrientation();

        toolbar = findViewById(R.id.guideaddstattoolbar);
        setSupportActionBar(toolbar);
        // The null check means a missing action bar only skips the title.
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getResources().getString(R.string.AddStation));
    }
}
