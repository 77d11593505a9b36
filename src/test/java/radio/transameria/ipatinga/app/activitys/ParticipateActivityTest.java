/*
 * Robolectric tests of the participation form. Setup saves a contact email and state, opens the
 * screen with a title extra and pauses Host's background work. Each test then fills the fields,
 * presses send and answers the terms dialog. After Host.run, the tests check the confirmation
 * dialog or error toast, the result code, which fields are cleared and what the contact service
 * wrote; the rest check the input masks and the validation order.
 */
package radio.transameria.ipatinga.app.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import radio.transameria.ipatinga.app.Host;
import radio.transameria.ipatinga.app.R;

@RunWith(RobolectricTestRunner.class)
public class ParticipateActivityTest {

    private ActivityController<ParticipateActivity> controller;
    private ParticipateActivity activity;

    @Before
    public void open() {
        Host.pauseBackground();
        // These are written before setup so the screen can prefill from them. apply() updates the
        // in-memory preferences at once, so onCreate already sees these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("contato", Context.MODE_PRIVATE).edit()
                .putString("email", "maria@mail.example").putString("estado", "MG").apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParticipateActivity.class).putExtra("title", "Kit da rádio");
        // The controller is kept so one test can destroy the screen while a send is still queued.
        controller = Robolectric.buildActivity(ParticipateActivity.class, intent).setup();
        activity = controller.get();
    }

    private void fill(String name, String phone, String cpf, String city) {
        activity.nameField.setText(name);
        activity.phoneField.setText(phone);
        activity.cpfField.setText(cpf);
        activity.cityField.setText(city);
    }

    /** Sends, then answers the terms dialog with the given button. */
    private void send(int button) {
        // This helper needs the click to open the terms dialog, so it cannot be used with a form
        // that validation rejects.
        activity.sendButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling for zero time runs the main-looper tasks already due, so the button's handler has
        // finished before the caller checks anything.
        Host.idle(Duration.ZERO);
    }

    @Test
    public void takingPartSendsConfirmsClearsAndRemovesSavedData() throws Exception {
        assertEquals("maria@mail.example", activity.emailField.getText().toString());
        // The time suffix gives each run its own name, so the check below matches this run's line
        // in the contacts file rather than a line from an earlier run.
        String name = "Conceição " + System.nanoTime();
        fill(name, "31987654321", "12345678901", "Ipatinga");

        send(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(Host.background.hasQueuedTasks());

        send(DialogInterface.BUTTON_POSITIVE);
        Host.run();
        assertEquals(activity.getString(R.string.confirm_msg), Host.message(ShadowDialog.getLatestDialog()));
        assertEquals(DetailsActivity.SENT, shadowOf(activity).getResultCode());
        // The three texts are joined, so this needs all three to be empty; the CPF field is not
        // checked.
        assertEquals("", activity.nameField.getText().toString() + activity.phoneField.getText() + activity.cityField.getText());
        assertEquals("MG", activity.stateField.getText().toString());
        String sent = Files.readString(Path.of(".stand-in/contatos.tsv"));
        // The service appends each accepted form as key=value pairs in key order, which is why
        // "cpf=" is matched. The name is expected with ç and ã turned into c and a.
        assertTrue(sent.contains("cpf=12345678901") && sent.contains(name.replace("ç", "c").replace("ã", "a")));

        activity.findViewById(R.id.btRemove).performClick();
        assertEquals("", activity.emailField.getText().toString());
        assertTrue(activity.preferences.getAll().isEmpty());
    }

    @Test
    public void refusedSendShowsTheError() {
        // A name of letters that have no plain form reaches the service empty, and is refused.
        fill("山田", "3187654321", "12345678901", "Ipatinga");
        send(DialogInterface.BUTTON_POSITIVE);
        Host.run();
        assertEquals(activity.getString(R.string.erro_msg4), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.sendButton.isEnabled());
    }

    @Test
    public void answerAfterTheScreenClosedShowsNoDialog() {
        fill("Maria", "3187654321", "12345678901", "Ipatinga");
        send(DialogInterface.BUTTON_POSITIVE);
        Dialog terms = ShadowDialog.getLatestDialog();
        // The screen is destroyed while the send is still queued. The latest dialog staying the
        // terms dialog shows that nothing new was shown afterwards.
        controller.pause().stop().destroy();
        Host.run();
        assertSame(terms, ShadowDialog.getLatestDialog());
    }

    @Test
    public void masksFormatTheDigitsAsTyped() {
        activity.phoneField.setText("3187654321");
        assertEquals("(31) 8765-4321", activity.phoneField.getText().toString());
        activity.phoneField.append("9");
        // With an eleventh digit the mask changes form: 31876543219 becomes "(31) 8 7654-3219".
        assertEquals("(31) 8 7654-3219", activity.phoneField.getText().toString());
        activity.phoneField.setText("(31");
        assertEquals("(31", activity.phoneField.getText().toString());
        activity.cpfField.setText("1234567890123");
        // The CPF is cut to eleven digits, so the last two of 1234567890123 are dropped.
        assertEquals("123.456.789-01", activity.cpfField.getText().toString());
    }

    @Test
    public void firstBadFieldGetsTheErrorAndTheFocus() {
        EditText[] fields = {activity.nameField, activity.emailField, activity.phoneField, activity.cpfField,
                activity.stateField, activity.cityField};
        String[] good = {"Maria", "maria@mail.example", "3187654321", "12345678901", "MG", "Ipatinga"};
        String[] bad = {"", "maria@mail", "318765432", "1234567890", "", ""};
        // Each pass makes exactly one field bad, in form order, so the assertions show that this
        // field alone gets the campos error and the focus.
        for (int wrong = 0; wrong < fields.length; wrong++) {
            for (int i = 0; i < fields.length; i++) {
                fields[i].setText(i == wrong ? bad[i] : good[i]);
                // Errors are cleared on every pass, so one left by an earlier pass cannot satisfy
                // the check.
                fields[i].setError(null);
            }
            activity.sendButton.performClick();
            assertEquals(activity.getString(R.string.campos), fields[wrong].getError());
            assertTrue(fields[wrong].hasFocus());
            // No dialog is ever shown in this test, so any terms dialog opened by an invalid send
            // fails here.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }
}
