/*
 * Shows one promotion passed in the intent and starts ParticipateActivity for it, waiting for a
 * result. When that form reports SENT, this screen closes as well, so the user lands back past
 * both screens.
 */
package radio.transameria.ipatinga.app.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.IntentExtra;

import radio.transameria.ipatinga.app.Promotion;
import radio.transameria.ipatinga.app.R;

/**
 * A promotion's details, and the way to take part in it.
 */
public class DetailsActivity extends AppCompatActivity {

    public static final int PARTICIPATE = 1;
    // ParticipateActivity's result once the form is sent.
    public static final int SENT = 99;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // The launching intent must carry a Promotion under the key of IntentExtra.ID.
        Promotion promotion = (Promotion) getIntent().getSerializableExtra(IntentExtra.ID.key());

        ((TextView) findViewById(R.id.title)).setText(promotion.title);
        ((TextView) findViewById(R.id.date)).setText(promotion.date);
        ((TextView) findViewById(R.id.description)).setText(promotion.description);

        // The title travels on its own, and the whole promotion travels again under the same key
        // this screen reads it from.
        findViewById(R.id.bt_participar).setOnClickListener(view -> startActivityForResult(
                new Intent(this, ParticipateActivity.class)
                        .putExtra("title", promotion.title)
                        .putExtra(IntentExtra.ID.key(), promotion), PARTICIPATE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the cancel that a back press returns, leaves the details open.
        if (requestCode == PARTICIPATE && resultCode == SENT) {
            finish();
        }
    }
}
