/*
 * Owns one MediaPlayer for the live stream, built anew by each startPlayback and released by
 * stopPlayback, and reports its state to a single PlayerCallback. Bound clients get the service
 * itself through LocalBinder. Every path that ends playback, including a stream error and
 * onDestroy, goes through stopPlayback, which reports stopped only when a player existed.
 */
package radio.transameria.ipatinga.app.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import androidx.PlayerCallback;

import radio.transameria.ipatinga.app.R;

/**
 * Plays the station's live stream. Started so that it outlives the screen, and bound so that the
 * screen can drive it and hear back through PlayerCallback.
 */
public class MediaPlayerService extends Service {

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * The same binder is returned for every bind, so all clients reach this one instance.
     */
    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;
    private PlayerCallback callback;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service if it is killed; being started only keeps it
        // alive beyond its bindings.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Playback ends before close(), so a listening screen hears stopped first and close after
        // it.
        stopPlayback();
        if (callback != null) {
            callback.close();
        }
        super.onDestroy();
    }

    public void setPlayerCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Prepares the stream asynchronously: loading() now, start() once it plays, stopped() if it fails.
     */
    public void startPlayback() {
        // Any current player is released first, so a second start never leaves two streams
        // playing.
        stopPlayback();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Runs once prepareAsync finishes; the listener receives the same player that was
        // prepared.
        player.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.start();
            if (callback != null) {
                callback.start();
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call an
        // OnCompletionListener.
        player.setOnErrorListener((mediaPlayer, what, extra) -> {
            stopPlayback();
            return true;
        });
        try {
            player.setDataSource(getString(R.string.stream_url));
            // prepareAsync returns at once, so loading() is reported before start() arrives
            // through the prepared listener.
            player.prepareAsync();
            if (callback != null) {
                callback.loading();
            }
        } catch (Exception e) {
            // A bad source or player state fails here, and stopPlayback then reports stopped.
            e.printStackTrace();
            stopPlayback();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            // Cleared so that isPlaying and any later stopPlayback see no player and do not report
            // stopped a second time.
            player = null;
            if (callback != null) {
                callback.stopped();
            }
        }
    }
}
