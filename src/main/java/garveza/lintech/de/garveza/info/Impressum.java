/*
 * Information screen that shows address and contact text from activity_impressum under a toolbar
 * titled with the menuinfo string. On creation it applies the shared orientation setting. It then
 * makes the web, telephone and email views show no cursor and take no focus on touch, and copies
 * the web view's current text into webstring.
 */
package garveza.lintech.de.garveza.info;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Impressum extends AppCompatActivity {

    String webstring=null;
    TextView webaddress, emailaddress, telephone;
    Toolbar toolbar;
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impressum);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(Impressum.this, windowManager);
        orientationSettings.setOrientation();
        toolbar = (Toolbar)findViewById(R.id.impressumtoolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the title is set only when the toolbar was
        // installed as the action bar.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.menuinfo));
        }
        webaddress = (TextView)findViewById(R.id.impweb);
        webaddress.setCursorVisible(false);
        webaddress.setFocusableInTouchMode(false);
        // webstring is a snapshot of the text at creation. It does not follow later changes to the
        // view.
        webstring= webaddress.getText().toString();
        telephone = (TextView)findViewById(R.id.impnum);
        telephone.setCursorVisible(false);
        telephone.setFocusableInTouchMode(false);
        emailaddress = (TextView)findViewById(R.id.impemail);
        emailaddress.setCursorVisible(false);
        emailaddress.setFocusableInTouchMode(false);




    }


}
