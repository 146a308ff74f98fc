/*
 * Shows a help screen built entirely from its layout resource. The activity applies the app's
 * orientation setting and titles the toolbar from a string resource.
 */
package garveza.lintech.de.garveza.settings.userguide;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class RefreshUrl extends AppCompatActivity {
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_url);

        windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this,windowManager);
        // The orientation is set once the layout is inflated and before the toolbar is set up.
        orientationSettings.setOrientation();

        toolbar = findViewById(R.id.refreshurltool);
        setSupportActionBar(toolbar);
        // Without an action bar the title step is skipped, so creation still succeeds.
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getResources().getString(R.string.refreshurltitle));
    }
}
