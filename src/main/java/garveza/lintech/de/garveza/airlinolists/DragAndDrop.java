/*
 * Shows a screen with its own toolbar, titled from the drag guide string resource.
 * OrientationSettings is built from the window manager and applied right after the layout is set.
 * The toolbar becomes the support action bar before the title is set, and the title is skipped if
 * no action bar is present.
 */
package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class DragAndDrop extends AppCompatActivity {
    Toolbar toolbar;
    OrientationSettings orientationSettings;
    WindowManager windowManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_and_drop);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(this,windowManager);
        orientationSettings.setOrientation();
        toolbar = findViewById(R.id.dragtool);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.dragguidetitle));
        }
    }
}
