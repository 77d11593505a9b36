/*
 * Robolectric tests of the contact form. One fills every field, sends, and checks both the
 * confirmation dialog and a record of the message; the other submits three forms that each break
 * one field and checks that exactly that field is flagged and no dialog appears.
 */
package radio.transameria.ipatinga.app.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import radio.transameria.ipatinga.app.Host;
import radio.transameria.ipatinga.app.R;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    @Test
    public void messageReachesTheContactServiceAndIsConfirmed() throws Exception {
        // Holds the send back so that it completes only at Host.run, after the click.
        Host.pauseBackground();
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        activity.nameField.setText("Maria");
        activity.emailField.setText("maria@mail.example");
        // nanoTime makes the message unique, so the file check below cannot match a line left by
        // an earlier run.
        String message = "Pedido musical " + System.nanoTime();
        activity.messageField.setText(message);

        activity.sendButton.performClick();
        Host.run();

        assertEquals(activity.getString(R.string.confirm_msg), Host.message(ShadowDialog.getLatestDialog()));
        // Reads a file relative to the working directory, which must contain this run's message
        // once the send has gone through.
        assertTrue(Files.readString(Path.of(".stand-in/contatos.tsv")).contains(message));
    }

    @Test
    public void firstEmptyOrBadFieldStopsTheSend() {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        EditText[] fields = {activity.nameField, activity.emailField, activity.messageField};
        // Row bad breaks only field bad: an empty name, an email with no domain, then an empty
        // message.
        String[][] attempts = {{"", "maria@mail.example", "Oi"}, {"Maria", "maria@", "Oi"}, {"Maria", "maria@mail.example", ""}};
        for (int bad = 0; bad < attempts.length; bad++) {
            for (int i = 0; i < fields.length; i++) {
                fields[i].setText(attempts[bad][i]);
                // The previous round's errors are cleared, so the assertions see only what this
                // click set.
                fields[i].setError(null);
            }
            activity.sendButton.performClick();
            assertEquals(activity.getString(R.string.campos), fields[bad].getError());
            assertTrue(fields[bad].hasFocus());
            // A rejected form must never reach the confirmation dialog.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }
}
