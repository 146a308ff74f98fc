/*
 * Displays a static help page from its layout, applies the orientation setting and shows a fixed
 * toolbar title. Unlike the titles on the resource-based screens, that fixed title is not
 * localized.
 */
package garveza.lintech.de.garveza.settings.userguide;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class QubozGuide extends AppCompatActivity {
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quboz_guide);

        windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this,windowManager);
        // OrientationSettings applies the orientation for this activity through the window manager
        // fetched above.
        orientationSettings.setOrientation();

        toolbar = findViewById(R.id.guideqobuztool);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle("Qobuz");
    }
}
