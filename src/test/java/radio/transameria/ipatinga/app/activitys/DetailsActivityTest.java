/*
 * Robolectric test of the details screen. It opens the screen with a Promotion extra, checks the
 * text shown, presses the participate button, and then feeds back two results to confirm that only
 * SENT closes the screen.
 */
package radio.transameria.ipatinga.app.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.IntentExtra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radio.transameria.ipatinga.app.Promotion;
import radio.transameria.ipatinga.app.R;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @Test
    public void showsThePromotionAndClosesOnceTheFormIsSent() {
        Promotion promotion = new Promotion("Kit da rádio", "Camiseta e caneca.", "15/01/2027");
        // The promotion goes under the same key that DetailsActivity reads it from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra(IntentExtra.ID.key(), promotion);
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("Camiseta e caneca.", ((TextView) activity.findViewById(R.id.description)).getText().toString());

        activity.findViewById(R.id.bt_participar).performClick();
        // Nothing is actually started; Robolectric records the intent, which is then checked for
        // its target and title.
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParticipateActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("Kit da rádio", form.getStringExtra("title"));

        // A result of 0, as a back press from the form returns, must leave the screen open.
        shadowOf(activity).receiveResult(form, 0, null);
        assertFalse(activity.isFinishing());
        // receiveResult answers with the request code of the recorded intent, so PARTICIPATE
        // matches and SENT closes the screen.
        shadowOf(activity).receiveResult(form, DetailsActivity.SENT, null);
        assertTrue(activity.isFinishing());
    }
}
