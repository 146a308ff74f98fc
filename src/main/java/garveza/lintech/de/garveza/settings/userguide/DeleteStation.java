/*
 * Shows a static help page from its layout resource. It sets the screen orientation via
 * OrientationSettings and titles the toolbar with a string resource.
 */
package garveza.lintech.de.garveza.settings.userguide;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class DeleteStation extends AppCompatActivity {
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_station);

        windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this,windowManager);
        // The window manager fetched just above is handed to OrientationSettings, which applies
        // the orientation for this activity.
        orientationSettings.setOrientation();

        toolbar = findViewById(R.id.guidedeletestattoolbar);
        setSupportActionBar(toolbar);
        // If the action bar is absent, the screen still shows, just without the title.
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getResources().getString(R.string.delete_station));
    }
}
