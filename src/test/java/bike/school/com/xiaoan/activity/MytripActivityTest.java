/*
 * Tests MytripActivity's trip list for users whose trip is riding, paused, unpaid or paid, and its
 * refresh. trips() logs in, opens the screen and waits until the list holds the given number of
 * rows with the empty-list text hidden; row() and field() read views by position. login, server
 * and waitFor come from the base class RideScreens.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bike.school.com.xiaoan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The trip list, tapping a trip by its state, pull to refresh. */
public class MytripActivityTest extends RideScreens {
    private MytripActivity trips(String phone, int rows) {
        login(phone);
        MytripActivity a = Robolectric.buildActivity(MytripActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.re_mytrip);
        // The adapter can still be null before the first load; checking it first keeps the wait
        // from throwing.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        assertEquals(View.GONE, a.findViewById(R.id.text).getVisibility());
        return a;
    }

    private static View row(MytripActivity a, int i) {
        return ((RecyclerView) a.findViewById(R.id.re_mytrip)).getChildAt(i);
    }

    private static String field(MytripActivity a, int id) {
        // Always reads from the first row, the only one the money and status checks need.
        return ((TextView) row(a, 0).findViewById(id)).getText().toString();
    }

    @Test
    public void tripsOpenTheirScreenByState() {
        // Each row holds the phone, the expected order id and the screen opened by tapping that
        // user's only trip.
        String[][] cases = {{"13800000005", "1003", RidingActivity.class.getName()},
                {"13800000006", "1004", LockingActivity.class.getName()},
                {"13800000007", "1005", BalanceActivity.class.getName()}};
        for (String[] c : cases) {
            MytripActivity a = trips(c[0], 1);
            click(row(a, 0));
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(c[2], next.getComponent().getClassName());
            assertEquals(c[1], next.getStringExtra("orderid"));
        }
        // A paid trip only shows its status; tapping it starts nothing.
        MytripActivity paid = trips("13800000001", 2);
        assertEquals("已支付", field(paid, R.id.tv_trip_status));
        click(row(paid, 0));
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void pullToRefreshReloadsTheList() {
        MytripActivity a = trips("13800000005", 1);
        assertEquals("1.00元", field(a, R.id.tv_trip_money));
        // Moves the server's clock on by 20 minutes, which takes the ride's fare from 1.00 to 2.00
        // yuan; the reload must update the row rather than add a second one.
        server.advance(20 * 60);
        a.onRefresh();
        waitFor(() -> row(a, 0) != null && field(a, R.id.tv_trip_money).equals("2.00元"));
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.re_mytrip)).getAdapter().getItemCount());
    }

    @Test
    public void aFailedRefreshLeavesNoTripToTap() {
        MytripActivity a = trips("13800000005", 1);
        // The reload fails: no row of the cleared list is left to tap.
        server.stop();
        a.onRefresh();
        // The loading dialog must close even when the reload fails.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(row(a, 0));
    }
}
