/*
 * Sends the user from one activity to outside apps: social pages, a WhatsApp chat, a site, or a
 * share chooser. Each link becomes an ACTION_VIEW intent that is tied to a package only when
 * installed finds that package on the device; otherwise any app that handles the address, usually
 * the browser, opens it. start and release are lifecycle hooks that do no work.
 */
package androidx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import radio.transameria.ipatinga.app.R;

/**
 * The station's links and the app's share, opened for one activity through plain intents.
 */
public final class ShareHelper {

    private final Activity activity;

    private ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public static ShareHelper create(Activity activity) {
        return new ShareHelper(activity);
    }

    /** Start: plain intents hold no connection, so there is nothing to open. */
    public void start() {
    }

    /** Release: nothing was opened by start(), so there is nothing to close. */
    public void release() {
    }

    /**
     * Opens a social app when it is installed, else its page in the browser. With a url, id is the
     * app's page id (Facebook) and url the page; without one, id is the page itself.
     */
    public void openSocial(String packageName, String id, String url) {
        if (!installed(packageName)) {
            // Not installed: the url when one is given, else id, opens in whatever app handles it.
            open(url != null ? url : id, null);
        } else {
            // Installed: with a url, the app opens through its fb page scheme built from id;
            // without one, id itself goes straight to that package.
            open(url != null ? "fb://page/" + id : id, packageName);
        }
    }

    /** Opens a WhatsApp chat with the number, in WhatsApp Business when business is set. */
    public void openWhatsApp(String number, boolean business) {
        String packageName = business ? "com.whatsapp.w4b" : "com.whatsapp";
        // The web chat address is the same either way; the package only decides whether the
        // matching WhatsApp app handles it directly.
        open("https://api.whatsapp.com/send?phone=" + number, installed(packageName) ? packageName : null);
    }

    /** Opens the site. */
    public void openSite(String url) {
        open(url, null);
    }

    /** Shares the app: a text with its store link, through the system chooser. */
    public void shareApp() {
        // The store link is built from this app's own package name, so it always points at the
        // build that shares it.
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text)
                        + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.bt_share)));
    }

    private boolean installed(String packageName) {
        try {
            // Flags 0 asks for no extra package details, because only whether the lookup succeeds
            // matters; NameNotFoundException means the package is absent.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void open(String address, String packageName) {
        // A null package leaves the intent open to any app that matches it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)).setPackage(packageName));
    }
}
