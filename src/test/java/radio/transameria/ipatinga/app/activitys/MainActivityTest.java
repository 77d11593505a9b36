/*
 * Robolectric tests of the main screen, each starting from a fresh launch with background work
 * held back, so the status check answers only where a test calls Host.run. They drive the play
 * button through loading, playing and stopping, a stream failure and the service ending, the link
 * and share buttons, the volume bar and keys, the menu toggle, back handling while playing and
 * stopped, a refused status, and the intro video.
 */
package radio.transameria.ipatinga.app.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import radio.transameria.ipatinga.app.Applications;
import radio.transameria.ipatinga.app.Host;
import radio.transameria.ipatinga.app.R;
import radio.transameria.ipatinga.app.services.MediaPlayerService;
import radio.transameria.ipatinga.app.utils.IntroVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void launch() {
        // Must come before the launch, so any task the screen starts while launching waits in the
        // held executor.
        Host.pauseBackground();
        activity = Host.launchMain().get();
    }

    private void play() {
        activity.findViewById(R.id.btPlay).performClick();
        // One second covers the half-second preparation Host gives every stream, so the player is
        // playing afterwards.
        Host.idle(Duration.ofSeconds(1));
    }

    @Test
    public void playLoadsThenPlaysAndStops() {
        View play = activity.findViewById(R.id.btPlay);
        play.performClick();
        // Right after the press the stream is still preparing, so the progress bar shows.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

        // A second press while loading must not restart the stream; the test expects the loading
        // toast instead.
        play.performClick();
        assertEquals(activity.getString(R.string.load), ShadowToast.getTextOfLatestToast());

        // Once preparation is over the service reports playing and the progress bar is gone.
        Host.idle(Duration.ofSeconds(1));
        assertTrue(Applications.mediaPlayerService.isPlaying());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // A press while playing stops the stream, and the button goes back to the play image.
        play.performClick();
        assertFalse(Applications.mediaPlayerService.isPlaying());
        assertEquals(R.drawable.bt_play, shadowOf(activity.playButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void streamFailureStopsAndServiceEndCloses() {
        // With no media info for any source the shadow player cannot load the stream, and the
        // assertions expect the stopped state right after the press, with no idling.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        activity.findViewById(R.id.btPlay).performClick();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(R.drawable.bt_play, shadowOf(activity.playButton.getDrawable()).getCreatedFromResId());

        // Called directly, as the system would end the service; its close() callback must finish
        // the screen.
        Applications.mediaPlayerService.onDestroy();
        assertTrue(activity.isFinishing());
    }

    private Intent click(int button) {
        activity.findViewById(button).performClick();
        // Returns the intent the button asked to start, which Robolectric records instead of
        // launching.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linkButtonsOpenTheirAddresses() {
        // No social app is installed yet, so each link opens its web address.
        assertEquals(activity.getString(R.string.facebook), click(R.id.btFacebook).getDataString());
        assertEquals(activity.getString(R.string.twitter), click(R.id.btTwitter).getDataString());
        assertEquals(activity.getString(R.string.instagram), click(R.id.btInstagram).getDataString());
        // The WhatsApp button opens the web chat address that ShareHelper.openWhatsApp builds.
        assertEquals("https://api.whatsapp.com/send?phone=5531900000000", click(R.id.btWhatsapp).getDataString());
        assertEquals(activity.getString(R.string.site), click(R.id.btSite).getDataString());
        // Share goes through a chooser, so the actual send intent sits inside it as EXTRA_INTENT,
        // and its text must end with this app's store id.
        Intent shared = click(R.id.btShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));
        assertEquals(ContactActivity.class.getName(), click(R.id.btEmail).getComponent().getClassName());
        assertEquals(PromotionActivity.class.getName(), click(R.id.btPromo).getComponent().getClassName());

        // Once the Facebook package is registered as installed, the same button opens the app's
        // page by its id and is tied to that package.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        Intent app = click(R.id.btFacebook);
        assertEquals("fb://page/" + activity.getString(R.string.facebook_id), app.getDataString());
        assertEquals("com.facebook.katana", app.getPackage());
    }

    @Test
    public void volumeBarAndKeysSetTheMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Moving the bar sets the music stream volume to the same number.
        activity.volumeBar.setProgress(7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Consumed, so that the system does not move the volume a second step.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Volume up raises the music stream by one step, from 7 to 8.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Two steps down from 8 leave 6, and the bar follows the keys.
        assertEquals(6, activity.volumeBar.getProgress());
    }

    @Test
    public void menuButtonTogglesTheBarAndItsIcon() {
        View menu = activity.findViewById(R.id.btMenu);
        // Each press flips the bar between shown and gone and swaps the button icon between close
        // and menu.
        menu.performClick();
        assertEquals(View.VISIBLE, activity.menuBar.getVisibility());
        assertEquals(R.drawable.bt_close, shadowOf(((android.widget.ImageButton) menu).getDrawable()).getCreatedFromResId());
        menu.performClick();
        assertEquals(View.GONE, activity.menuBar.getVisibility());
        assertEquals(R.drawable.bt_menu, shadowOf(((android.widget.ImageButton) menu).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backWhilePlayingGoesToBackgroundElseStopsAndCloses() {
        play();
        // While playing, back only moves the task to the back; the screen stays and the stream
        // keeps playing.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        assertTrue(Applications.mediaPlayerService.isPlaying());

        // This press stops playback, so the next back finishes the screen and the service stops
        // itself.
        activity.findViewById(R.id.btPlay).performClick();
        // The service is kept in a local before back, so that its shadow can still be checked
        // after the screen finishes.
        MediaPlayerService service = Applications.mediaPlayerService;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void refusedStatusStopsThePlayerAndShowsSuspended() {
        play();
        MediaPlayerService service = Applications.mediaPlayerService;
        // Runs the held status check; any answer other than 1 counts as refused, and the screen
        // must then stop playback, stop the service and show the suspended text.
        Host.run();
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(activity.getString(R.string.suspenso_txt), Host.message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void introVideoLoopsMutedOnTheMainScreen() {
        IntroVideoView video = activity.findViewById(R.id.video);
        // The intro video's player loops with a left volume of 0, so it plays silently on the main
        // screen.
        assertTrue(video.player.isLooping());
        assertEquals(0f, shadowOf(video.player).getLeftVolume(), 0f);

        // The test calls surfaceCreated itself and expects playback to begin once the surface
        // exists.
        video.surfaceCreated(video.getHolder());
        assertTrue(video.player.isPlaying());
    }
}
