/*
 * Lists promotions fetched from a server and lets the user filter and open them.
 * LoadPromotionsTask posts the app's identifiers to promocao.php under the devapi base and parses
 * the reply with PromotionParser into a new PromotionAdapter, stored in the adapter field. It then
 * installs that adapter in the RecyclerView and wires item taps to open DetailsActivity with the
 * promotion under the IntentExtra.ID key. It shows the no_content hint when the list is empty or
 * the load failed. The task runs once on creation and again on each swipe refresh, and the search
 * view filters whichever adapter is current.
 */
package radio.transameria.ipatinga.app.activitys;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.PromotionAdapter;
import androidx.PromotionParser;
import androidx.IntentExtra;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import radio.transameria.ipatinga.app.R;

public class PromotionActivity extends AppCompatActivity {

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    /**
     * Replaced on each successful load and null until the first one succeeds; search queries go to
     * whichever instance is set.
     */
    public PromotionAdapter adapter;
    public TextView hintView;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getIntent().getExtras();

        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Queries entered before the first load finishes are dropped, since adapter is
                // still null.
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }

                // Returning false lets SearchView also run its default action for the submitted
                // query.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }

                return false;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void initViews() {

        recyclerView = (RecyclerView) findViewById(R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        recyclerView.setNestedScrollingEnabled(true);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);

        hintView = (TextView) findViewById(R.id.hint);


        // Pull-to-refresh starts a new task, the same kind run once below for the first load.
        swipeRefresh.setOnRefreshListener(() -> new LoadPromotionsTask().execute());

        new LoadPromotionsTask().execute();
    }


    public class LoadPromotionsTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strings) {

            try {

                FormBody.Builder postData = new FormBody.Builder();
                postData.add("cliente", getString(R.string.radApp));
                postData.add("APPID", getString(R.string.idApp));
                // cliente and APPID come from string resources; the other three entries are fixed
                // values.
                postData.add("bundle_id", "com.example.radioapp");
                postData.add("token", "YOUR_API_TOKEN");
                postData.add("plataforma", "android");

                FormBody form = postData.build();

                Request.Builder builder = new Request.Builder();

                // The endpoint is promocao.php appended to the devapi string resource.
                builder.url(getString(R.string.devapi) + "promocao.php");

                builder.post(form);

                Request request = builder.build();

                OkHttpClient client = new OkHttpClient();

                // A blocking call on the background thread; a null body or a failed parse ends in
                // the catch with adapter unchanged.
                String response = client.newCall(request).execute().body().string();

                // Built off the UI thread and handed over through the field. If the first load
                // fails, adapter stays null, and the catch in onPostExecute shows the hint.
                adapter = new PromotionAdapter(new PromotionParser().parse(response));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The return value is unused; the result travels through the adapter field.
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The spinner shows for the first load and for refreshes alike; onPostExecute hides it
            // first, so it stops even when the rest fails.
            swipeRefresh.setRefreshing(true);
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                swipeRefresh.setRefreshing(false);
                // After a failed refresh that follows a success, the field still holds the
                // previous adapter, so the old list is shown again.
                recyclerView.setAdapter(adapter);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                // The tap listener is set after every load, because each load can bring a new
                // adapter.
                adapter.setListener(promotion -> {
                    startActivity(new Intent(PromotionActivity.this, DetailsActivity.class).putExtra(IntentExtra.ID.key(), promotion));
                });

                updateEmptyState();
            } catch (Exception e) {
                e.printStackTrace();
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(getString(R.string.no_content));
            }
        }


        public final void updateEmptyState() throws Exception {
            // A zero from adapter.getItemCount() shows the no_content hint in place of the list.
            if (adapter.getItemCount() != 0) {
                hintView.setVisibility(View.GONE);
            } else {
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(getString(R.string.no_content));
            }

        }
    }


}
