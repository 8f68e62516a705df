/*
 * Exercises the balance history for a user whose 13 entries come 10 to a page, and for a user with
 * none. Scrolling to the bottom asks for the next page. A request counts as finished when its
 * loading dialog closes, because PostUtils.post closes that dialog in onFinished. A refresh is
 * driven by setting the spinner by hand and calling onRefresh directly.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;

import campusapi.CampusServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Balance details, paged as the list reaches its end, and pull to refresh. */
public class DetailblanceActivityTest extends AppTest {

    /** Scrolls the list to its end, as a finger would, and lets the answer come in. */
    private static void scrollToEnd(RecyclerView list) {
        // 100000 px is far past the end of any list, so RecyclerView stops at the bottom and the
        // end-of-list check runs.
        list.scrollBy(0, 100000);
        // If no request started, the latest dialog is already closed and this returns at once.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(RecyclerView list, int id) {
        // Reads from the first row currently attached to the list.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void pagesAtTheEndStopsAfterAnEmptyPageAndRefreshes() {
        login("13800000001");
        DetailblanceActivity activity = Robolectric.buildActivity(DetailblanceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // 10 rows are one full page.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        idle();
        assertEquals("客服补偿", text(list, R.id.tv_price_remark));
        assertEquals("+2.50元", text(list, R.id.tv_price_money));
        assertEquals("余额: 20.00元", text(list, R.id.tv_price_balance));

        scrollToEnd(list);
        // 10 + 3: page 2 holds the last 3 entries.
        waitFor(() -> list.getAdapter().getItemCount() == 13);

        // Page 3 is empty: the list stays, and later scrolls ask for nothing more.
        scrollToEnd(list);
        // Each request opens a loading dialog, so a stable count of shown dialogs proves nothing
        // more was asked for.
        int shown = ShadowDialog.getShownDialogs().size();
        // Scrolling up first lets the next scroll reach the end again; a second scroll while
        // already at the bottom would not move at all.
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(13, list.getAdapter().getItemCount());

        // A pull leaves the spinner turning and calls the listener when its animation ends, which
        // does not run here.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        activity.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // The refresh replaces all 13 rows with page 1's 10, so paging starts over.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedPageIsAskedAgainAndAPullDropsTheRowsAtOnce() throws Exception {
        login("13800000001");
        DetailblanceActivity activity = Robolectric.buildActivity(DetailblanceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        idle();
        // Page 2 is asked for while the server is down, then again once it is back.
        server.stop();
        scrollToEnd(list);
        server = CampusServer.start();
        login("13800000001");
        list.scrollBy(0, -200);
        scrollToEnd(list);
        // 13 rows show that the failed page was asked for again rather than skipped.
        waitFor(() -> list.getAdapter().getItemCount() == 13);

        // A scroll before page 1 comes back finds no row of the dropped list.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        activity.onRefresh();
        list.scrollBy(0, 300);
        // Ends with exactly page 1: neither the old 13 rows nor a page added twice.
        waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void aPullOnNoDetailsEnds() {
        login("13800000002");
        DetailblanceActivity activity = Robolectric.buildActivity(DetailblanceActivity.class).setup().get();
        // Waits out the first load for a user with no entries.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        activity.onRefresh();
        // The spinner has to stop even though the refresh brings no rows.
        waitFor(() -> !swipe.isRefreshing());
    }
}
