/*
 * Robolectric run that starts the app and prints its screen as text instead of asserting anything.
 * It launches MainActivity through Host, keeps advancing the main looper until a dialog appears or
 * the wait runs out, then prints the title, the tree of visible views and the message of every
 * dialog shown.
 */
package radio.transameria.ipatinga.app;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import radio.transameria.ipatinga.app.activitys.MainActivity;

/**
 * The start command (see README): launches MainActivity as Android would, lets its background work
 * answer for up to ten seconds, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Host.launchMain().get();
        // 200 rounds of 50 ms make the ten seconds; the first dialog shown ends the wait early.
        for (int wait = 0; wait < 200 && ShadowDialog.getLatestDialog() == null; wait++) {
            Thread.sleep(50);
            // The sleep gives background threads real time to answer, and idling then runs what
            // they posted to the main looper.
            Host.idle(Duration.ZERO);
        }
        System.out.println("== " + activity.getTitle());
        print(activity.findViewById(android.R.id.content), "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("== dialog: " + Host.message(dialog));
        }
    }

    private static void print(View view, String indent) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        // A TextView prints its text; any other view prints its content description when it has
        // one, and nothing otherwise.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view.getContentDescription() != null ? " [" + view.getContentDescription() + "]" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
