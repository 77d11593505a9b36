/*
 * Builds and shows a one-button alert. Set the type with e and the message resource with c, then
 * call d, which reads both at that moment.
 */
package androidx;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A small message dialog with one OK button. Type 1 is a notice; any other type is a warning.
 */
public final class nb2 {

    private final Context context;
    private int type;
    private int message;

    public nb2(Context context) {
        this.context = context;
    }

    public void e(int type) {
        this.type = type;
    }

    public void c(int message) {
        this.message = message;
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    public void d() {
        new AlertDialog.Builder(context)
                .setIcon(type == 1 ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
