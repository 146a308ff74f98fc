/*
 * Builds the server list guide in onCreate alone: it sets the layout, applies the orientation rule
 * and puts the titled toolbar in the action bar slot.
 */
package garveza.lintech.de.garveza.settings.userguide;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Guide screen for the server list, page 0 of the radio page. It shows a static layout under
 * a titled toolbar.
 */
public class ServerList extends AppCompatActivity {
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);
        windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        // A 2048 by 1536 tablet at 320 dpi measures 6.4 by 4.8 inches, a diagonal of 8, so the
        // orientation stays unspecified and the screen rotates.
        orientationSettings = new OrientationSettings(this,windowManager);
        orientationSettings.setOrientation();

        toolbar = findViewById(R.id.guideserverlisttool);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getResources().getString(R.string.guide_server_list_title));
    }
}
