package garveza.lintech.de.garveza.nowifihint;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import garveza.lintech.de.garveza.MainActivity;
import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

/**
 * Tells the user that Wi-Fi is off or no network is active, and checks every second. Once Wi-Fi
 * is on and a network is active again it closes: started with the extra MAIN="main" it returns to
 * its caller, whose onResume checks again and searches; otherwise it opens the device list.
 */
public class NoWifiActivity extends AppCompatActivity {
    WifiManager wifiManager;
    Handler wifiHandler;
    Runnable wifiRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_wifi_hint);
        new OrientationSettings(this, (WindowManager) getSystemService(Context.WINDOW_SERVICE)).setOrientation();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiHandler = new Handler();
        wifiRunnable = new Runnable() {
            @Override
            public void run() {
                if (wifiManager.isWifiEnabled() && isConnected()) {
                    if (!"main".equals(getIntent().getStringExtra("MAIN"))) {
                        Intent intent = new Intent(NoWifiActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    wifiHandler.postDelayed(this, 1000);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        wifiHandler.post(wifiRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wifiHandler.removeCallbacks(wifiRunnable);
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
