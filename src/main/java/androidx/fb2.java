/*
 * Keeps the app's status from a devapi check in one static field. a(listener) resets it, runs
 * StatusTask in the background, stores the number the answer holds and then calls the listener;
 * a() reads whatever was stored. askDevapi is the shared request, also used by UpdateCheck: it
 * posts the client ids and reads one integer from the answer.
 */
package androidx;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import radio.transameria.ipatinga.app.R;

/**
 * The app's status for this client, as the devapi answers it. Only 1 means active: until an answer
 * says 1, and whenever a check fails, the status kept is 0.
 */
public final class fb2 {

    /**
     * Shared by every caller; it is written only in a(listener) and in StatusTask.onPostExecute.
     */
    private static int status = 0;

    private fb2() {
    }

    /** The status kept from the last check. */
    public static int a() {
        return status;
    }

    /**
     * Asks the devapi in the background, keeps its answer and then, answer or failure, calls f()
     * on the main thread. The listener is the screen that asks, and its resources name the client.
     */
    public static void a(sb2 listener) {
        // Reset first, so that a() reports 0 while the check is in flight rather than an older
        // answer.
        status = 0;
        new StatusTask(listener).execute();
    }

    /**
     * Posts the client's ids, from the app's resources, to a devapi page and reads one number from
     * its JSON answer; 0 when there is no answer or no such number.
     */
    static int askDevapi(Context context, String page, String key) {
        FormBody form = new FormBody.Builder().add("cliente", context.getString(R.string.radApp))
                .add("APPID", context.getString(R.string.idApp)).build();
        Request request = new Request.Builder().url(context.getString(R.string.devapi) + page).post(form).build();
        try {
            // execute blocks until the answer arrives, so askDevapi must run off the main thread,
            // as both callers do from doInBackground. A missing body, non-JSON text or a missing
            // key all end in the catch and give 0.
            String body = new OkHttpClient().newCall(request).execute().body().string();
            return new JSONObject(body).getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static final class StatusTask extends AsyncTask<Void, Void, Integer> {
        private final sb2 listener;

        StatusTask(sb2 listener) {
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The cast requires the listener to be a Context too, since its string resources
            // supply the form fields and the address.
            return askDevapi((Context) listener, "status.php", "status");
        }

        @Override
        protected void onPostExecute(Integer answer) {
            // Stored before f() is called, so the listener reads the new status through a().
            status = answer;
            listener.f();
        }
    }
}
