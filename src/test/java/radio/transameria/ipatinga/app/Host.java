/*
 * Test helpers around Robolectric's paused main looper. pauseBackground routes AsyncTask work into
 * a held executor that run releases, launchMain binds MediaPlayerService and starts MainActivity,
 * and idle and message let tests advance time and read dialogs. Call pauseBackground before
 * launching when a test needs to decide when answers arrive.
 */
package radio.transameria.ipatinga.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import radio.transameria.ipatinga.app.activitys.MainActivity;
import radio.transameria.ipatinga.app.services.MediaPlayerService;

/**
 * The host's part that Robolectric does not do by itself, for the start command and the tests.
 */
public final class Host {

    /** Background work waits here until run(), so that each answer arrives when a test says. */
    public static PausedExecutorService background;

    private Host() {
    }

    /** Holds AsyncTask work back until run(). */
    public static void pauseBackground() {
        background = new PausedExecutorService();
        // Affects only tasks executed after this call, so it must come before the activity starts
        // its tasks.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs the background work held back, then what it posts to the main thread. */
    public static void run() {
        // Background work runs first, then the looper, because each onPostExecute is posted to the
        // main thread only once its work completes.
        background.runAll();
        idle(Duration.ZERO);
    }

    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Launches MainActivity as Android does: from the launcher intent, with MediaPlayerService bound
     * to it, and with MediaPlayer told that every source holds a minute of media that takes half a
     * second to prepare.
     */
    public static ActivityController<MainActivity> launchMain() {
        // Every source gets 60 000 ms of media and a 500 ms preparation delay, so after a play
        // press the stream is playing once half a second has been idled; the tests idle a full
        // second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 500));
        Application application = RuntimeEnvironment.getApplication();
        Intent service = new Intent(application, MediaPlayerService.class);
        // The service instance is created here and its binder handed to the shadow application, so
        // MainActivity's bindService connects to this instance.
        IBinder binder = Robolectric.buildService(MediaPlayerService.class, service).create().get().onBind(service);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MediaPlayerService.class), binder);
        // Gives the activity the same intent the launcher would send.
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // setup takes the activity through create, start, post-create, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Runs what the lifecycle posted to the main looper, such as the service connection
        // callback, before the test looks at the screen.
        idle(Duration.ZERO);
        return controller;
    }

    /** The message of a dialog, or null for none. */
    public static String message(Dialog dialog) {
        // android.R.id.message is the text view AlertDialog uses for its message; a dialog without
        // one also gives null.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
