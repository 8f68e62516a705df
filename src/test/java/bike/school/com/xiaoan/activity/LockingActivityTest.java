/*
 * Opens the paused-ride screen for an existing order and checks that the pause clock and the
 * running cost advance in step with the server's pricing tiers. It then ends the ride at the
 * return point and expects BalanceActivity for the same order id. The second test reuses a shared
 * check that the screen locates the phone again on return and stops once closed.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import bike.school.com.xiaoan.R;

import org.junit.Test;

/** A paused ride ticks its pause time and price, and ends into settling. */
public class LockingActivityTest extends RideScreens {
    @Test
    public void pausedRideTicksAndEndsIntoBalance() {
        LockingActivity a = open(LockingActivity.class, "13800000006", "1004");
        // Waits for the order's values to load before the first tick.
        waitFor(() -> text(a, R.id.tv_sydy).equals("2300") && text(a, R.id.tv_lccoast).equals("0.0元"));
        seconds(1);
        int t = secs(text(a, R.id.tv_hh));
        assertEquals(5, t / 60);
        // 25 minutes ridden (1.00, the second riding tier) and 5 paused (free, the first pause tier)
        assertEquals("1.0元", text(a, R.id.tv_lccoast));
        seconds(60);
        // After 60 s the clock shows 60 s more, give or take 1 for tick timing.
        assertEquals(60, secs(text(a, R.id.tv_hh)) - t, 1);
        // 25 minutes ridden (1.00) and 6 paused (0.50), as the server charges
        assertEquals("1.5元", text(a, R.id.tv_lccoast));

        fix(36.07050, 120.38050);
        seconds(3);
        endAndConfirm(a);
        Intent balance = next(a);
        assertEquals(BalanceActivity.class.getName(), balance.getComponent().getClassName());
        // The order id is passed on, so the settle screen works on the same order.
        assertEquals("1004", balance.getStringExtra("orderid"));
    }

    @Test
    public void locatesAgainOnReturnAndStopsWhenClosed() {
        leaveComeBackAndClose(LockingActivity.class, "13800000006", "1004", "2300");
    }
}
