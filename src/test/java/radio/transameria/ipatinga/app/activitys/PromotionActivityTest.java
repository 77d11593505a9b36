/*
 * Robolectric tests of the promotions list. Setup pauses background work, opens the screen and
 * runs the first load, so every test starts with the three promotions listed. The tests cover
 * pull-to-refresh, the empty hint, the search filter, and a tap that opens DetailsActivity with
 * the tapped Promotion.
 */
package radio.transameria.ipatinga.app.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.PromotionAdapter;
import androidx.IntentExtra;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import radio.transameria.ipatinga.app.Host;
import radio.transameria.ipatinga.app.Promotion;
import radio.transameria.ipatinga.app.R;

@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {

    private PromotionActivity activity;

    @Before
    public void loadTheList() {
        Host.pauseBackground();
        activity = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        // The spinner is on while the load is still queued, so this check must come before
        // Host.run.
        assertTrue(activity.swipeRefresh.isRefreshing());
        Host.run();
    }

    @Test
    public void listLoadsFromTheDevapiRefreshesAndHintsWhenEmpty() throws Exception {
        assertFalse(activity.swipeRefresh.isRefreshing());
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.hintView.getVisibility());

        PromotionAdapter first = activity.adapter;
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it
        // directly stands in for a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefresh)).onRefresh();
        Host.run();
        // A refresh installs a new adapter rather than updating the old one.
        assertNotSame(first, activity.recyclerView.getAdapter());
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());

        activity.adapter = new PromotionAdapter(new ArrayList<>());
        // LoadPromotionsTask is an inner class and needs the activity to construct it. Here only
        // its empty-state step runs, against an empty adapter, with no load.
        activity.new LoadPromotionsTask().updateEmptyState();
        assertEquals(View.VISIBLE, activity.hintView.getVisibility());
        assertEquals(activity.getString(R.string.no_content), activity.hintView.getText().toString());
    }

    @Test
    public void searchFiltersTheListByTitle() throws Exception {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();

        search.setQuery("KIT", false);
        // The filtered list arrives after setQuery returns. The loop polls up to 500 × 10 ms,
        // about 5 s, and runs due main-looper tasks on each pass. The match of "KIT" with "Kit da
        // rádio" shows the match ignores case.
        for (int wait = 0; wait < 500 && activity.adapter.getItemCount() != 1; wait++) {
            Thread.sleep(10);
            Host.idle(Duration.ZERO);
        }
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void tapOpensThePromotionsDetails() {
        // RecyclerView creates its child views only after measure and layout; child 1 is the
        // second row.
        activity.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        activity.recyclerView.layout(0, 0, 480, 800);
        activity.recyclerView.getChildAt(1).performClick();

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Kit da rádio", ((Promotion) details.getSerializableExtra(IntentExtra.ID.key())).title);
    }
}
