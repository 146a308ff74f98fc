/*
 * Started service that streams audio from the "urlpassed" intent extra. Every start command
 * releases the previous player and creates a new one, so a new start replaces current playback.
 * Preparation runs asynchronously, and onPrepared starts playback. Because the return value is
 * START_STICKY, a restart with a null intent creates a player with no source, which plays nothing.
 * onDestroy resets and releases the player.
 */
package garveza.lintech.de.garveza.settings.userguide;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.io.IOException;

public class PlayMusic extends Service implements MediaPlayer.OnPreparedListener {
    MediaPlayer player;
    String mUrl;

    public PlayMusic(){
        super();
    }

    public PlayMusic(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String urlpassed = null;
        if (intent!=null&&(intent.getStringExtra("urlpassed") != null)) {
            urlpassed = intent.getStringExtra("urlpassed");

        }
        // Releasing the old player first avoids leaving a second stream running when the service
        // is started again.
        if (player != null) {
            player.release();
        }
        player =new MediaPlayer();

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        if(urlpassed != null){
            try {
                player.setDataSource(urlpassed);
                player.setOnPreparedListener(this);
                // prepareAsync returns at once, keeping network buffering off the main thread,
                // which runs these service callbacks; onPrepared starts playback later.
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if(player != null) {
            player.reset();
            player.release();
            player = null;
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
