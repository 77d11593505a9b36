/*
 * Robolectric tests of MainActivity's update check. The shadow PlayAnswers makes
 * AppUpdateManagerFactory.create hand out a FakeAppUpdateManager that is built anew before each
 * test. When Play reports an update, the flexible flow must run to the install screen; when it
 * does not, the version service's offer must appear only while the installed version is older.
 */
package radio.transameria.ipatinga.app.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import radio.transameria.ipatinga.app.Host;
import radio.transameria.ipatinga.app.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateCheckTest.PlayAnswers.class)
public class UpdateCheckTest {

    /** Play, as far as this test needs it: the app update manager it hands out is a fake one. */
    @Implements(AppUpdateManagerFactory.class)
    public static class PlayAnswers {
        /**
         * This is static because the shadow's create is static; the context argument is ignored.
         */
        static FakeAppUpdateManager play;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            return play;
        }
    }

    @Before
    public void fakePlay() {
        Host.pauseBackground();
        PlayAnswers.play = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
    }

    private long updateDialogs(String message) {
        // getShownDialogs keeps every dialog shown during the test, across launches, so a count
        // that stays at 1 means no second offer appeared.
        return ShadowDialog.getShownDialogs().stream().map(Host::message).filter(message::equals).count();
    }

    @Test
    public void playsFlexibleUpdateStartsAndCompletesOnceDownloaded() {
        PlayAnswers.play.setUpdateAvailable(2);
        Host.launchMain();
        assertTrue(PlayAnswers.play.isConfirmationDialogVisible());

        PlayAnswers.play.userAcceptsUpdate();
        PlayAnswers.play.downloadStarts();
        PlayAnswers.play.downloadCompletes();
        // The install splash appears only after the app completes the update, once the download
        // has finished.
        assertTrue(PlayAnswers.play.isInstallSplashScreenVisible());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void withoutPlaysUpdateTheDevapiVersionIsOfferedOnlyWhenNewer() throws Exception {
        PlayAnswers.play.setUpdateNotAvailable();
        MainActivity activity = Host.launchMain().get();
        Host.run();
        String offer = activity.getString(R.string.update_msg);
        assertEquals(1, updateDialogs(offer));

        // The stand-in's newest version for this client is 2.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        Host.launchMain();
        Host.run();
        assertEquals(1, updateDialogs(offer));
    }
}
