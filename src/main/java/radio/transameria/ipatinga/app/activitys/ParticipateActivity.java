/*
 * Collects a user's details for a promotion and sends them to a contact service. The form is
 * prefilled from the "contato" preferences, and the phone and CPF fields are masked as they are
 * typed. A send tap runs a chain of validators, then asks the user to accept the terms in a
 * dialog. Acceptance starts SubmitTask, which posts the fields with app and device data through
 * OkHttp and saves them back to the preferences. Back on the UI thread it either reports success
 * with the result DetailsActivity.SENT or shows an error toast. btRemove wipes both the saved
 * preferences and the fields.
 */
package radio.transameria.ipatinga.app.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.Mask;
import androidx.nb2;
import androidx.IntentExtra;

import java.text.Normalizer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import radio.transameria.ipatinga.app.R;

public class ParticipateActivity extends AppCompatActivity {

    public EditText nameField, phoneField, cityField, cpfField, emailField, stateField;
    public ProgressBar progressBar;
    public Button sendButton;
    public Bundle extras;
    /**
     * The "contato" store; SubmitTask writes the keys nome, telefone, email, cidade, estado and
     * cpf, and initViews reads them back.
     */
    public SharedPreferences preferences;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participate);

        // The activity needs extras: without them, getExtras returns null and the lookups that
        // follow throw.
        extras  = getIntent().getExtras();

        preferences = getSharedPreferences("contato",Context.MODE_PRIVATE);

        // The bar title falls back to nav_promo when the ID key is absent, while the on-screen
        // title reads the separate "title" extra.
        getSupportActionBar().setTitle(extras.getString(IntentExtra.ID.key(), getString(R.string.nav_promo)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true; only the home arrow acts, running the same back behaviour as
        // the system button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    public final void initViews() {

        nameField = (EditText) findViewById(R.id.edtNome);
        cityField = (EditText) findViewById(R.id.edtCidade);
        emailField = (EditText) findViewById(R.id.edtEmail);
        stateField = (EditText) findViewById(R.id.edtEstado);
        phoneField = (EditText) findViewById(R.id.edtTelefone);
        // The two phone masks are 14 and 16 characters long, and the send check asks for at least
        // 14, so a number filled to the end of the shorter form, such as (11) 3333-4444, passes.
        phoneField.addTextChangedListener(Mask.watcher("(##) ####-####", "(##) # ####-####", phoneField));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        cpfField = (EditText) findViewById(R.id.edtCPF);
        // Both CPF masks are the same 14-character pattern, so only a CPF typed in full, with all
        // 11 digits, reaches the required length of 14.
        cpfField.addTextChangedListener(Mask.watcher("###.###.###-##", "###.###.###-##", cpfField));

        ((TextView) findViewById(R.id.title)).setText(extras.getString("title"));

        sendButton = (Button) findViewById(R.id.bt_enviar);

        sendButton.setOnClickListener(view -> {

            // && stops at the first failing check, so only that field gets the error and the
            // focus. The order is name, email, phone, CPF, state, city, all with the campos
            // message.
            if (validateFilled(nameField, getString(R.string.campos))
                    && validateEmail(emailField, getString(R.string.campos))
                    && validateMinLength(phoneField, getString(R.string.campos), 14)
                    && validateMinLength(cpfField, getString(R.string.campos), 14)
                    && validateFilled(stateField, getString(R.string.campos))
                    && validateFilled(cityField, getString(R.string.campos))) {

                AlertDialog.Builder alert = new AlertDialog.Builder(ParticipateActivity.this);
                // Not cancelable: only accept or refuse closes the dialog, and only accept sends.
                alert.setCancelable(false);
                alert.setTitle(R.string.nav_promo);
                alert.setMessage(R.string.terms2);
                alert.setPositiveButton(R.string.accept, (dialog, which) -> {

                    // The argument order is a contract with doInBackground, which reads call[0] as
                    // name, [1] phone, [2] city, [3] CPF, [4] state and [5] email. The state is
                    // upper-cased before it is sent or saved.
                    new SubmitTask().execute(
                            nameField.getText().toString(),
                            phoneField.getText().toString(),
                            cityField.getText().toString(),
                            cpfField.getText().toString(),
                            stateField.getText().toString().toUpperCase(),
                            emailField.getText().toString());
                    dialog.dismiss();
                });
                alert.setNegativeButton(R.string.recuse, (dialog, which) -> dialog.dismiss());

                alert.show();
            }
        });


              // Prefill runs after the mask watchers are attached, so saved phone and CPF values
              // pass through them too. A missing key gives an empty field.
              nameField.setText(preferences.getString("nome",""));
              phoneField.setText(preferences.getString("telefone",""));
              emailField.setText(preferences.getString("email",""));
              cityField.setText(preferences.getString("cidade",""));
              stateField.setText(preferences.getString("estado",""));
              cpfField.setText(preferences.getString("cpf",""));


              findViewById(R.id.btRemove).setOnClickListener(view -> {
                  // Clears every key in the store, then empties the six inputs; the next send
                  // saves the values again.
                  preferences.edit().clear().apply();
                  nameField.setText("");
                  phoneField.setText("");
                  emailField.setText("");
                  cityField.setText("");
                  stateField.setText("");
                  cpfField.setText("");
              });

    }

    /**
     * Empties only name, phone and city after a successful send; email, CPF and state keep their
     * text.
     */
    public final void clearFields() {
        nameField.setText("");
        phoneField.setText("");
        cityField.setText("");
    }


    /**
     * Runs the send off the UI thread. As an inner class, it reads the activity's views,
     * preferences and extras directly.
     */
    public class SubmitTask extends AsyncTask<String, String, Boolean> {

        @Override
        public void onPostExecute(Boolean sent) {
            super.onPostExecute(sent);
            // A screen closed or rotated meanwhile can show no dialog.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Re-enabled on both outcomes, so the user can send again or retry.
            sendButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            if (sent) {
                clearFields();
                // Reported to the activity that started this one for a result.
                ParticipateActivity.this.setResult(DetailsActivity.SENT);
                nb2 alert = new nb2(ParticipateActivity.this);
                alert.e(1);
                alert.c(R.string.confirm_msg);
                alert.d();
            } else {
                Toast.makeText(ParticipateActivity.this, getString(R.string.erro_msg4), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Disabling the button blocks a second send while this one runs.
            progressBar.setVisibility(View.VISIBLE);
            sendButton.setEnabled(false);
        }

        @Override
        public Boolean doInBackground(String... call) {

            Request.Builder builder = new Request.Builder();

            builder.url("https://www.contact-service.example/contato_radio_salvar.php");
            // Text fields go through stripAccents, the phone keeps its mask, the CPF is unmasked
            // and the promotion title is HTML-escaped; the rest identify the app, the radio, the
            // OS version and the device.
            FormBody.Builder form = new FormBody.Builder()
                    .add("nome", stripAccents(call[0]))
                    .add("email", stripAccents(call[5]))
                    .add("telefone", call[1])
                    .add("cpf", Mask.unmask(call[3]))
                    .add("cidade", stripAccents(call[2]))
                    .add("estado", stripAccents(call[4]))
                    .add("promocao", TextUtils.htmlEncode(extras.getString("title")))
                    .add("mensagem", "participar")
                    .add("cliente", getResources().getString(R.string.idApp))
                    .add("radio", getResources().getString(R.string.radApp))
                    .add("sistema", "Android " + Build.VERSION.RELEASE)
                    .add("dispositivo", Build.MANUFACTURER + " - " + Build.MODEL);

            builder.post(form.build());

            Request request = builder.build();

            // Saved before the request and whatever its outcome: the values the send took from the
            // fields, with accents and masks, and the state in capitals.
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("nome", call[0]);
            edit.putString("telefone", call[1]);
            edit.putString("email", call[5]);
            edit.putString("cidade", call[2]);
            edit.putString("estado", call[4]);
            edit.putString("cpf", call[3]);
            edit.apply();


            try {
                OkHttpClient client = new OkHttpClient();
                // isSuccessful is true only for 2xx codes. Any exception, whether from the network
                // or from reading the body, gives false and the error toast.
                Response response = client.newCall(request).execute();
                Log.e("TESTE", response.body().string() +"...");
                return response.isSuccessful();
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Matches the whole text against Android's email pattern; on failure, the field gets the error
     * text and the focus.
     */
    public final boolean validateEmail(View field, String error) {
        EditText editField = (EditText) field;
        if (Patterns.EMAIL_ADDRESS.matcher(editField.getText()).matches()) {
            return true;
        }
        editField.setError(error);
        editField.setFocusable(true);
        editField.requestFocus();
        return false;
    }

    /**
     * A view that is not an EditText fails without any error shown.
     */
    public final boolean validateFilled(View field, String error) {
        if (field instanceof EditText) {
            EditText editField = (EditText) field;
            if (!TextUtils.isEmpty(editField.getText())) {
                return true;
            }
            editField.setError(error);
            editField.setFocusable(true);
            editField.requestFocus();
        }
        return false;
    }

    public final boolean validateMinLength(View field, String error, int length) {
        if (field instanceof EditText) {
            EditText editField = (EditText) field;
            // Counts the characters of the masked text, so the mask's punctuation counts toward
            // the length.
            if (!TextUtils.isEmpty(editField.getText()) && editField.getText().length() >= length) {
                return true;
            }
            editField.setError(error);
            editField.setFocusable(true);
            editField.requestFocus();
        }
        return false;
    }

    /**
     * NFD splits accented letters into a base letter and combining marks, and then every non-ASCII
     * character is removed, so "São João" becomes "Sao Joao". A character with no ASCII base is
     * dropped entirely.
     */
    public final String stripAccents(String s) {
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[^\\p{ASCII}]", "");
        return s;
    }

}
