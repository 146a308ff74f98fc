/*
 * Menu screen whose three toolbar rows lead to saved playlists, UPnP music browsing, and the
 * phone's music folder. The phone-storage row opens MusicFolderContent only when write access to
 * external storage is already granted. Otherwise it requests the permission, opens that screen if
 * access is granted, and shows a toast if it is refused. The back key opens RadioMainPage and
 * finishes this screen.
 */
package garveza.lintech.de.garveza.upnp;

import garveza.lintech.de.garveza.R;
import garveza.lintech.de.garveza.airlinolists.RadioMainPage;
import garveza.lintech.de.garveza.orientationsetting.OrientationSettings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MusicOptions extends AppCompatActivity {

    Toolbar toolbar, toUpnpmusic, toPlaylists, tointernalmusic;
    WindowManager windowManager;
    OrientationSettings orientationSettings;
    /**
     * Request code matched in onRequestPermissionsResult. Results for any other code are ignored.
     */
    static final int STORAGE_PERMISSION_ID=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_options);
        toolbar=(Toolbar)findViewById(R.id.musicoptionstoolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can be null, for example if the toolbar was not set, so the title is
        // set only when it exists.
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.music_options));

        windowManager=(WindowManager)getSystemService(WINDOW_SERVICE);
        orientationSettings=new OrientationSettings(MusicOptions.this, windowManager);
        orientationSettings.setOrientation();

        toPlaylists=(Toolbar)findViewById(R.id.toSavedList);
        toPlaylists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(MusicOptions.this, UpnpPlayLists.class);
                startActivity(intent);

            }
        });

        toUpnpmusic=(Toolbar)findViewById(R.id.toUpnpmusic);
        toUpnpmusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // songs picked from here make a new list, not the one "Add songs" last edited
                getSharedPreferences("PREF_UPNP_TYPE", MODE_PRIVATE).edit().remove("UPNP_TYPE").apply();
                // a new picking session starts with nothing collected
                UpnpContent.airlinolistsongnames.clear();
                UpnpContent.airlinolisturl.clear();
                Intent intent=new Intent(MusicOptions.this, UpnpMusic.class);
                startActivity(intent);
            }
        });

        tointernalmusic=(Toolbar)findViewById(R.id.toPhoneStrorage);
        tointernalmusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When access is missing, the screen opens later from onRequestPermissionsResult.
                if(isExternalstoragePermissionGranted()){
                    Intent intent=new Intent(MusicOptions.this, MusicFolderContent.class);
                    startActivity(intent);
                }
                else {
                    askforstoragepermission();
                }
            }
        });

    }

    private boolean isExternalstoragePermissionGranted(){

        // ContextCompat performs the check on every API level.
        if(ContextCompat.checkSelfPermission(MusicOptions.this, Manifest.permission. WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

    private void askforstoragepermission(){

        ActivityCompat.requestPermissions(MusicOptions.this, new String[]{
                Manifest.permission. WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_ID);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case STORAGE_PERMISSION_ID:
                // grantResults is empty when the request is interrupted, and that case is handled
                // like a refusal.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){

                    Intent intent=new Intent(MusicOptions.this, MusicFolderContent.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(MusicOptions.this, getResources().getString(R.string.actionnotperformed), Toast.LENGTH_LONG).show();
                }
                break;

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back always returns to the main radio page instead of the previous screen, and
            // finish removes this screen from the stack. The key event is still passed to super
            // below.
            Intent intent=new Intent(MusicOptions.this, RadioMainPage.class);
            startActivity(intent);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }
}
