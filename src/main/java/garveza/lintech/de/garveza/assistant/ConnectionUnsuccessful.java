/*
 * Shows a failure screen whose try-again button restarts the assistant in new-device mode. It does
 * this by starting AssistantActivity with the NewDevice extra set to "Clicked", so Continue there
 * takes the device-list path. The back key starts MainActivity instead.
 */
package garveza.lintech.de.garveza.assistant;

import garveza.lintech.de.garveza.MainActivity;
import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ConnectionUnsuccessful extends AppCompatActivity {

    OrientationSettings orientationSettings;
    WindowManager windowManager;
    Toolbar toolbar;

    ProgressDialog progressDialog;

    Button tryagainbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_unsuccessful);

        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        orientationSettings = new OrientationSettings(ConnectionUnsuccessful.this,windowManager);
        orientationSettings.setOrientation();

        toolbar = (Toolbar) findViewById(R.id.unsuccessfulltoolbar);
        setSupportActionBar(toolbar);

        progressDialog = new ProgressDialog(ConnectionUnsuccessful.this,R.style.ProgressDialog);
        tryagainbtn = (Button)findViewById(R.id.tryagainbtn);

        tryagainbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newdevice = new Intent(ConnectionUnsuccessful.this,AssistantActivity.class);
                // Key and value must match what AssistantActivity reads and compares, otherwise
                // its Continue button opens the name screen instead of the device list.
                newdevice.putExtra("NewDevice","Clicked");
                startActivity(newdevice);
            }
        });
    }

    //ON BACK PRESS launch Main Activity

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts MainActivity, then super still applies the default back handling to this
        // screen.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent mainintent = new Intent(ConnectionUnsuccessful.this,MainActivity.class);
            startActivity(mainintent);
        }

        return super.onKeyDown(keyCode, event);
    }
}
