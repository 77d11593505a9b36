/*
 * Plays a bundled raw video on this SurfaceView, muted and looping. Each constructor builds the
 * MediaPlayer and registers the view as its own surface callback. Playback starts only once the
 * surface exists, stops when the surface is destroyed, and the player is released when the view
 * leaves the window. A playback error hides the view.
 */
package radio.transameria.ipatinga.app.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import radio.transameria.ipatinga.app.R;

public class IntroVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public MediaPlayer player;

    /** For Instantiate Use Below Methods */
    public IntroVideoView(Context context) {
        super(context);
        setupPlayer();
    }
    public IntroVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPlayer();
    }
    public IntroVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPlayer();
    }
    @TargetApi(21)
    public IntroVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupPlayer();
    }

    /** Setup The Player */
    public final void setupPlayer() {
        try {
            player = new MediaPlayer();
            AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.video);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength());
            descriptor.close();
            player.setLooping(true);
            player.setVolume(0f, 0f);
            // The callback is registered last, so if any earlier step throws, no surface callbacks
            // run and playback never starts.
            getHolder().addCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("INTRO_VIDEO_CALLBACK", "change");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("INTRO_VIDEO_CALLBACK", "create");

        // Swaps the layout params for the current measured size in pixels, so a MATCH_PARENT width
        // becomes a fixed value such as 1080.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = this.getHeight();
        params.width = this.getWidth();
        this.setLayoutParams(params);

        try {
            player.setDisplay(holder);
            // Returning false tells MediaPlayer the error was not handled, so it also calls its
            // completion listener.
            player.setOnErrorListener((mediaPlayer, what, extra) -> {
                this.setVisibility(GONE);
                return false;
            });
            // prepare is synchronous and blocks this callback until the video can play.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("INTRO_VIDEO_CALLBACK", "destroy");
        // After stop the player must be prepared again, which surfaceCreated does, so a recreated
        // surface restarts the video from the beginning.
        player.stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The surface is gone by now; the player is not used again.
        super.onDetachedFromWindow();
        player.release();
    }
}
