/*
 * Shows a help screen whose content comes entirely from its layout resource. The activity applies
 * the app's orientation setting and puts a localized title on its toolbar.
 */
package garveza.lintech.de.garveza.settings.userguide;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class AddFavouriteStation extends AppCompatActivity {
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favourite_station);
        windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this,windowManager);
        // OrientationSettings gets this activity and the system window manager; which orientation
        // setOrientation picks is decided inside that class.
        orientationSettings.setOrientation();

        toolbar = findViewById(R.id.guidefavstattoolbar);
        setSupportActionBar(toolbar);
        // If no action bar is in place after setSupportActionBar, the title step is skipped
        // instead of throwing.
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getResources().getString(R.string.user_guide_favstat));

    }
}
