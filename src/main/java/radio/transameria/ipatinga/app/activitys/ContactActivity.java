/*
 * Collects a name, an email and a message, checks them in that order, and posts them together with
 * device details to a contact service from a background task. While the request runs, the progress
 * bar shows and the send button is disabled, so one press sends one message. On success the
 * message field is cleared and a confirmation dialog appears; on failure an error toast appears.
 */
package radio.transameria.ipatinga.app.activitys;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.nb2;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import radio.transameria.ipatinga.app.R;

/**
 * A message to the station, sent to the contact service that ParticipateActivity posts to.
 */
public class ContactActivity extends AppCompatActivity {

    public EditText nameField, emailField, messageField;
    public ProgressBar progressBar;
    public Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        nameField = findViewById(R.id.edtNome);
        emailField = findViewById(R.id.edtEmail);
        messageField = findViewById(R.id.edtMensagem);
        progressBar = findViewById(R.id.progressBar);
        sendButton = findViewById(R.id.bt_enviar);

        sendButton.setOnClickListener(view -> {
            // Only the first bad field gets the error and the focus.
            if (accept(nameField, nameField.length() > 0)
                    && accept(emailField, Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches())
                    && accept(messageField, messageField.length() > 0)) {
                // The field texts are read here, on the main thread, and passed to the task as
                // parameters, so the background work never touches views.
                new SendTask().execute(nameField.getText().toString(), emailField.getText().toString(),
                        messageField.getText().toString());
            }
        });
    }

    /**
     * Marks a failing field with the shared required-fields error and focuses it; returning valid
     * lets the && chain above stop at the first failure.
     */
    private boolean accept(EditText field, boolean valid) {
        if (!valid) {
            field.setError(getString(R.string.campos));
            field.requestFocus();
        }
        return valid;
    }

    /**
     * Parameters: 0 name, 1 email, 2 message.
     */
    public class SendTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Stays disabled until onPostExecute, so repeated taps cannot start a second send
            // while one is running.
            sendButton.setEnabled(false);
        }

        @Override
        public Boolean doInBackground(String... fields) {
            // sistema and dispositivo describe the sending phone from Build: the Android release,
            // then manufacturer and model joined by " - ".
            FormBody form = new FormBody.Builder()
                    .add("nome", fields[0])
                    .add("email", fields[1])
                    .add("mensagem", fields[2])
                    .add("cliente", getString(R.string.idApp))
                    .add("radio", getString(R.string.radApp))
                    .add("sistema", "Android " + Build.VERSION.RELEASE)
                    .add("dispositivo", Build.MANUFACTURER + " - " + Build.MODEL)
                    .build();
            Request request = new Request.Builder()
                    .url("https://www.contact-service.example/contato_radio_salvar.php")
                    .post(form)
                    .build();
            try {
                // Only an HTTP 2xx answer counts as sent and the body is ignored; any network or
                // call error becomes false.
                return new OkHttpClient().newCall(request).execute().isSuccessful();
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean sent) {
            // A screen closed or rotated meanwhile can show no dialog.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Restored before either outcome, so the user can send again or retry.
            progressBar.setVisibility(View.GONE);
            sendButton.setEnabled(true);
            if (sent) {
                // Only the message is cleared on success, so name and email stay filled in for a
                // further message.
                messageField.setText("");
                nb2 alert = new nb2(ContactActivity.this);
                // Type 1 gives the dialog the notice icon.
                alert.e(1);
                alert.c(R.string.confirm_msg);
                alert.d();
            } else {
                // Every kind of failure, whether a refused answer or no connection, shows the same
                // toast.
                Toast.makeText(ContactActivity.this, getString(R.string.erro_msg4), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
