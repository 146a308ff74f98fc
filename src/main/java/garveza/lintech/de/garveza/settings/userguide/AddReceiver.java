/*
 * Builds the receiver guide in onCreate alone: it inflates the layout, applies the shared
 * orientation rule, then installs the layout's toolbar as the action bar and titles it.
 */
package garveza.lintech.de.garveza.settings.userguide;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Guide screen for adding a receiver to a multiroom group. It shows a static layout under a
 * titled toolbar.
 */
public class AddReceiver extends AppCompatActivity {
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_receiver);
        windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        // OrientationSettings works out the diagonal in inches as pixels over dpi. A 1080 by 1920
        // screen at 420 dpi gives about 5.2, which is below 7, so portrait is requested.
        orientationSettings = new OrientationSettings(this,windowManager);
        orientationSettings.setOrientation();

        toolbar = findViewById(R.id.guideaddreceivertoolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(getResources().getString(R.string.guide_add_receiver_title));
    }
}
