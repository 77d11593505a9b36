/*
 * Runs the player screen for a radio stream. It starts and binds MediaPlayerService, publishes the
 * bound instance in the static Applications.mediaPlayerService field, and registers itself as its
 * PlayerCallback, so the callback methods swap the play button image and the loading spinner. Taps
 * on btPlay toggle playback through that shared service, while the seek bar and the volume keys
 * drive the music stream volume. The other buttons open social links, the contact and promotion
 * screens, or sharing through ShareHelper. On creation it also checks for a flexible in-app update
 * through Play Core's AppUpdateManager, and stopPlayerService tears down the service, the binding
 * and ShareHelper together.
 */
package radio.transameria.ipatinga.app.activitys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.PlayerCallback;
import androidx.ShareHelper;
import androidx.UpdateCheck;
import androidx.fb2;
import androidx.nb2;
import androidx.sb2;

import com.bumptech.glide.Glide;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import radio.transameria.ipatinga.app.Applications;
import radio.transameria.ipatinga.app.R;
import radio.transameria.ipatinga.app.services.MediaPlayerService;

public class MainActivity extends AppCompatActivity implements PlayerCallback, sb2, View.OnClickListener {
    /**
     * Passed to startUpdateFlowForResult as the request code that tags the update flow's result.
     */
    public int REQUEST_CODE = 101;
    public ProgressBar progressBar;
    public ImageButton playButton;
    public ShareHelper shareHelper;
    /**
     * Assigned in initViews; onStart, the seek bar listener and onKeyDown all read it, so
     * initViews must have run before any of them.
     */
    public AudioManager audioManager = null;
    public SeekBar volumeBar;
    /**
     * Row of extra buttons whose visibility btMenu toggles.
     */
    public LinearLayout menuBar;


    /**
     * Once the binding completes, the binder is cast to MediaPlayerService.LocalBinder and the
     * service instance is stored in the static Applications field, which the click handler,
     * onBackPressed, f() and stopPlayerService read.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Applications.mediaPlayerService = ((MediaPlayerService.LocalBinder) service).getService();
            // Registers this activity as the service's callback; stopPlayerService sets it back to
            // null.
            Applications.mediaPlayerService.setPlayerCallback(MainActivity.this);
            fb2.a(MainActivity.this);
        }

        // Nothing is cleared here, so Applications.mediaPlayerService keeps the last instance
        // after an unexpected disconnect.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }

    };


    public AppUpdateManager appUpdateManager;
    /**
     * Receives install progress for the flexible update started in checkForUpdates: a finished
     * download is installed at once with completeUpdate, and the listener removes itself once the
     * status reaches INSTALLED.
     */
    private InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState installState) {
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate();
            } else if (installState.installStatus() == InstallStatus.INSTALLED) {
                if (appUpdateManager != null) {
                    // Inside this anonymous class `this` is the listener itself, the same object
                    // passed to registerListener in checkForUpdates, not the activity.
                    appUpdateManager.unregisterListener(this);
                }
            }

            // Every state, including the two handled above, is logged at error level with the
            // anonymous listener's class name as the tag.
            Log.e(getClass().getName(), "InstallStateUpdatedListener: state: " + installState.installStatus());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        shareHelper = ShareHelper.create(this);
        // Started here and released in stopPlayerService.
        shareHelper.start();

        initViews();

        // Creates appUpdateManager, which onDestroy later uses, so it must run during onCreate.
        checkForUpdates();


        try {

            // startService first makes this a started service, so it keeps running after
            // unbindService until stopSelf or stopService is called. bindService with
            // BIND_AUTO_CREATE then delivers the binder to serviceConnection asynchronously. An
            // exception from either call is only printed.
            Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener in case the update never reached INSTALLED.
        appUpdateManager.unregisterListener(installStateUpdatedListener);
        // Destroying the screen also ends playback, because the service is stopped and unbound
        // here.
        stopPlayerService();
    }

    @Override
    public void onBackPressed() {
        // While the stream plays, back only sends the task to the background, so the activity and
        // the service stay alive. Otherwise the service is stopped first, and the default back
        // behaviour finishes the activity.
        if (Applications.mediaPlayerService != null && Applications.mediaPlayerService.isPlaying()) {
            moveTaskToBack(true);
        } else {
            stopPlayerService();
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads the stream volume on every start so the bar matches changes made while the
        // activity was stopped. If the value differs, setProgress fires the listener, which writes
        // that same value back to the stream.
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

//////////////////////////////////
// Player Interface Implementation
//////////////////////////////////

    @Override
    public void start() {
        if (playButton != null) {
            // The animated bt_pause GIF replaces the button image during playback, with bt_pause2
            // shown until Glide has loaded it. Hiding the spinner lets onClick act on play taps
            // again.
            Glide.with(this).asGif()
                    .load(R.drawable.bt_pause)
                    .placeholder(R.drawable.bt_pause2)
                    .into(playButton);
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void loading() {
        if (playButton != null) {
            // Shows the static pause image and the spinner; the visible spinner makes onClick
            // ignore play taps until start or stopped hides it.
            playButton.setImageResource(R.drawable.bt_pause2);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stopped() {
        if (playButton != null) {
            // Back to the play image with the spinner hidden, so the next tap calls startPlayback.
            playButton.setImageResource(R.drawable.bt_play);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void f() {

        // When fb2.a() returns anything other than 1, playback is stopped, the service is torn
        // down and an nb2 dialog is built with the suspenso_txt message. When it returns 1,
        // nothing happens.
        if (fb2.a() != 1) {
            Applications.mediaPlayerService.stopPlayback();
            stopPlayerService();
            nb2 dialog = new nb2(this);
            dialog.e(1);
            dialog.c(R.string.suspenso_txt);
            dialog.d();

        }
    }

    @Override
    public void close() {
        // Finishing leads to onDestroy, which stops and unbinds the service.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btFacebook:
                // Each social button passes an app package name and link strings from resources to
                // shareHelper.openSocial; only Facebook supplies a third argument.
                shareHelper.openSocial("com.facebook.katana", getString(R.string.facebook_id), getString(R.string.facebook));
                break;
            case R.id.btTwitter:
                shareHelper.openSocial("com.twitter.android", getString(R.string.twitter), null);
                break;
            case R.id.btInstagram:
                shareHelper.openSocial("com.instagram.android", getString(R.string.instagram), null);
                break;
            case R.id.btWhatsapp:
                shareHelper.openWhatsApp(getString(R.string.whatsapp), false);
                break;
            case R.id.btEmail:
                // The contact and promotion buttons open in-app screens; the other buttons go
                // through shareHelper.
                startActivity(new Intent(view.getContext(), ContactActivity.class));
                break;
            case R.id.btSite:
                shareHelper.openSite(getString(R.string.site));
                break;
            case R.id.btShare:
                shareHelper.shareApp();
                break;
            case R.id.btPromo:
                startActivity(new Intent(view.getContext(), PromotionActivity.class));
                break;
            case R.id.btMenu:
                // GONE shows the bar and swaps the icon to bt_close; any other visibility hides
                // the bar and restores bt_menu.
                if (menuBar.getVisibility() == View.GONE) {
                    menuBar.setVisibility(View.VISIBLE);
                    ((ImageButton) view).setImageResource(R.drawable.bt_close);
                } else {
                    menuBar.setVisibility(View.GONE);
                    ((ImageButton) view).setImageResource(R.drawable.bt_menu);
                }
                break;

            case R.id.btPlay:
                try {
                    // The visible progress bar is the loading flag set by loading(). While it shows,
                    // taps only show the load message and never toggle playback.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        Toast.makeText(view.getContext(), getString(R.string.load), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // If the service has not connected yet, Applications.mediaPlayerService is
                    // null. The resulting exception is caught below and shows the same load
                    // message.
                    if (!Applications.mediaPlayerService.isPlaying()) {
                        Applications.mediaPlayerService.startPlayback();
                    } else {
                        Applications.mediaPlayerService.stopPlayback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), getString(R.string.load), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Assigns the fields that onStart, the player callbacks and the key handler read, so it runs
     * from onCreate before any of them.
     */
    public final void initViews() {

        menuBar = (LinearLayout) findViewById(R.id.bar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        playButton = (ImageButton) findViewById(R.id.btPlay);

        ImageButton promoButton = (ImageButton) findViewById(R.id.btPromo);

        // The promo button shows the animated bt_promo GIF, with bt_promo2 shown until it loads.
        Glide.with(this).asGif()
                .load(R.drawable.bt_promo)
                .placeholder(R.drawable.bt_promo2)
                .into(promoButton);

        volumeBar = (SeekBar) findViewById(R.id.seekbar);

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // The bar's range equals the stream's index range, so one step of progress is one volume
        // step. For a stream whose maximum is 15, progress runs from 0 to 15.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));


        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, whether from the user or from setProgress in onStart and
                // onKeyDown, is written with no flags, so no system volume panel appears.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

// Volume Extensions

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Raises the stream one step with the system volume UI shown. It then reads
                    // the level back instead of using the computed value, so the bar shows what
                    // the stream holds: at 7 the stream goes to 8 and the bar to 8.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, AudioManager.FLAG_SHOW_UI);
                    volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Same for volume down: from 3, both the stream and the bar go to 2.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, AudioManager.FLAG_SHOW_UI);
                    volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    return true;
                default:
                    break;
            }
        } catch (Exception e) {
            // A failure here falls through to the super call below, so the key then gets the
            // default handling.
            e.printStackTrace();
        }
        // The volume keys handled above are consumed; super gets the other keys.
        return super.onKeyDown(keyCode, event);
    }


    public final void checkForUpdates() {

        // Kept in the field because the install listener and onDestroy both use it.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Registered before the update info request, so the listener is already in place when a
        // flow started below reports its states.
        appUpdateManager.registerListener(installStateUpdatedListener);

        // This callback runs only when the info request succeeds; a failed request starts neither
        // branch.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Otherwise the UpdateCheck runs instead of the in-app update flow.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    // Starts the flexible flow, in which the download runs in the background and
                    // the listener above installs it once it reaches DOWNLOADED.
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE,
                            MainActivity.this,
                            REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    Log.e(MainActivity.class.getName(), e.getMessage() + ".");
                }
            } else {

                UpdateCheck check = new UpdateCheck(MainActivity.this);
                check.execute();
            }
        });

    }


    /**
     * Called from onBackPressed, onDestroy and f(), so it can run more than once for one activity,
     * for example on back when nothing plays, followed by onDestroy.
     */
    public final void stopPlayerService() {
        try {
            shareHelper.release();

            if (Applications.mediaPlayerService != null) {
                // stopSelf and the later stopService both stop the started service, and the
                // callback is set to null.
                Applications.mediaPlayerService.stopSelf();
                Applications.mediaPlayerService.setPlayerCallback(null);
            }
            // All steps share one try. An exception here, for example from unbinding a connection
            // that is no longer bound, skips stopService and is only printed.
            unbindService(serviceConnection);

            Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
            stopService(playerIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
