/*
 * Confirmation screen with a toolbar and a finish button. On creation it applies the shared
 * orientation setting and checks once whether Wi-Fi is on. If Wi-Fi is off, it starts
 * NoWifiActivity on top of itself. Both the finish button and the back key lead to MainActivity,
 * and only the button adds the "reset" extra.
 */
package garveza.lintech.de.garveza.assistant;

import garveza.lintech.de.garveza.MainActivity;
import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.nowifihint.NoWifiActivity;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SucessfulActivity extends AppCompatActivity {
    Toolbar toolbar;
    Button finishbtn;
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sucessful);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(SucessfulActivity.this, windowManager);
        // Orientation is set first, before the layout's views are looked up and wired.
        orientationSettings.setOrientation();
        toolbar = (Toolbar)findViewById(R.id.successfulltoolbar);
        setSupportActionBar(toolbar);
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // This check runs only in onCreate, so turning Wi-Fi off later on this screen starts no
        // hint screen. The activity is not finished here and stays under NoWifiActivity.
        if (!wifi.isWifiEnabled()) {
            Intent out = new Intent(SucessfulActivity.this, NoWifiActivity.class);
            startActivity(out);
        }
        finishbtn =(Button)findViewById(R.id.finishbtn);
        finishbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent out = new Intent(SucessfulActivity.this, MainActivity.class);
                // The back key path in onKeyDown starts MainActivity without this extra, so
                // MainActivity can tell the two exits apart by it.
                out.putExtra("reset", "clear");
                startActivity(out);
            }
        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent out = new Intent(SucessfulActivity.this, MainActivity.class);
            // After starting MainActivity, the back event still goes on to the default handling
            // below.
            startActivity(out);}
        return super.onKeyDown(keyCode, event);
    }
}
