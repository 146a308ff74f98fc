/*
 * Acts as the first screen of a setup assistant. On Continue it goes either to the device-name
 * screen or, when opened with the NewDevice extra set to "Clicked", to the device list after
 * location checks. On Android M and newer the device-list path first needs coarse location
 * permission: onClick requests it and onRequestPermissionsResult picks the same path back up once
 * the user answers. Both then use locationEnabled and open the system location settings when
 * neither GPS nor network location is on. Cancel and the back key both start MainActivity.
 */
package garveza.lintech.de.garveza.assistant;

import garveza.lintech.de.garveza.MainActivity;
import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.druk.rxdnssd.RxDnssd;

import java.util.Map;

import rx.Subscription;

public class AssistantActivity extends AppCompatActivity implements View.OnClickListener{
    OrientationSettings orientationSettings;
    WindowManager windowManager;
    Toolbar toolbar;

    Button continueBtn;
    Button cancelBtn;

    Map<String, String> txtRecords;
    protected RxDnssd mRxDnssd;
    protected Subscription mSubscription;

    Intent newdevice;
    String newdeviceString;

    LocationManager locationManager;

    /**
     * Matched in onRequestPermissionsResult, so only this activity's coarse-location request
     * resumes the device-list flow.
     */
    final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistant);

        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(AssistantActivity.this,windowManager);
        orientationSettings.setOrientation();

        toolbar = (Toolbar) findViewById(R.id.assistanttoolbar);
        setSupportActionBar(toolbar);
        // The launching intent is kept so its NewDevice extra can be read below;
        // ConnectionUnsuccessful sets that extra to "Clicked" when the user tries again.
        newdevice = getIntent();

        locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

        continueBtn = (Button)findViewById(R.id.continueBtn);
        cancelBtn = (Button)findViewById(R.id.cancelBtn);

        continueBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        if(newdevice != null){
            // Stays null when the extra is absent, and onClick treats that the same as any value
            // other than "Clicked".
            newdeviceString = newdevice.getStringExtra("NewDevice");
        }

    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.cancelBtn){
            Intent cancel = new Intent(getApplicationContext(),MainActivity.class);
            startActivity(cancel);
        }
        if(view.getId() == R.id.continueBtn){
            // Only the exact string "Clicked" selects the device-list path; null or any other
            // value falls to the name screen in the else branch.
            if(newdeviceString!=null && newdeviceString.equals("Clicked")){

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // When permission is missing, the flow stops here and continues in
                    // onRequestPermissionsResult after the user's answer.
                    if (ContextCompat.checkSelfPermission(AssistantActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AssistantActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
                    } else {

                        //IF Location Enabled then show list of devices else open the location settings
                        if(locationEnabled()){
                            Log.e("Location","Enabled");
                            Intent addnew = new Intent(getApplicationContext(), AddNewDeviceList.class);
                            startActivity(addnew);
                        }else{
                            Log.e("Location","asked again");
                            // With location off the user goes to the system settings screen
                            // instead of the list; pressing Continue again after turning it on
                            // reaches AddNewDeviceList.
                            Intent locationSourceSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(locationSourceSetting);
                            Toast toast = Toast.makeText(AssistantActivity.this,getResources().getString(R.string.locationdialog),Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            Toast toastlonger = Toast.makeText(AssistantActivity.this, getResources().getString(R.string.locationdialog),Toast.LENGTH_LONG);
                            toastlonger.setGravity(Gravity.CENTER,0,0);
                            toastlonger.show();
                        }
                    }
                }else {
                    // Below M no runtime permission exists, so the list opens at once, without the
                    // location-enabled test used on the newer path.
                    Intent addnew = new Intent(getApplicationContext(),AddNewDeviceList.class);
                    startActivity(addnew);
                }
            }else{
                // Without the new-device marker, Continue moves on to choosing the device name.
                Intent continueInt =new Intent(getApplicationContext(), GarvezaNameActivity.class);

                startActivity(continueInt);
            }
        }
    }

    //Result of the location permission request

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // shows the not-performed message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (locationEnabled()) {
                    Intent addnewlisting = new Intent(getApplicationContext(), AddNewDeviceList.class);
                    startActivity(addnewlisting);
                } else {
                    Log.d("Location", "ASKED");
                    Intent locationSourceSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                    startActivity(locationSourceSetting);
                    Toast.makeText(AssistantActivity.this, getResources().getString(R.string.locationdialog), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(AssistantActivity.this, getResources().getString(R.string.actionnotperformed),Toast.LENGTH_LONG).show();
            }
        }
    }

    //location enable check

    public boolean locationEnabled(){

        // Both providers are queried and either one being on is enough, so network-only location
        // still returns true.
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsEnabled || networkEnabled;
    }


    //ON BACK PRESS launch Main Activity

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts MainActivity and still hands the key to the default handling through super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent mainintent = new Intent(AssistantActivity.this,MainActivity.class);
            startActivity(mainintent);
        }

        return super.onKeyDown(keyCode, event);
    }
}
