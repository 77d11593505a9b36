/*
 * Runs one version check off the main thread, then on the main thread compares the devapi's number
 * with the installed versionCode. Only when the remote number is higher does it show a dialog
 * whose positive button opens the store listing. Create one per check and execute it from the
 * activity it belongs to, since an AsyncTask runs only once.
 */
package androidx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import radio.transameria.ipatinga.app.R;

/**
 * The app's own update check, for when Play's update flow is not offered: asks the devapi for the
 * newest version code and, when it is newer than the installed one, offers the app's store page.
 */
public class UpdateCheck extends AsyncTask<Void, Void, Integer> {

    private final Activity activity;

    public UpdateCheck(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // Any failure returns 0, which never exceeds a positive installed version code, so a
        // failed check shows no dialog.
        return fb2.askDevapi(activity, "versao.php", "versao");
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onPostExecute(Integer newest) {
        // A screen closed or rotated meanwhile can show no dialog.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            // versionCode is the deprecated int form, hence the suppression above; if the package
            // lookup fails, no dialog is shown.
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // Equal counts as up to date: remote 12 against installed 12 returns here, while 13
            // against 12 goes on to offer the update.
            if (newest <= installed) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Uri store = Uri.parse("market://details?id=" + activity.getPackageName());
        new AlertDialog.Builder(activity)
                .setMessage(R.string.update_msg)
                .setPositiveButton(R.string.update, (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, store)))
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
