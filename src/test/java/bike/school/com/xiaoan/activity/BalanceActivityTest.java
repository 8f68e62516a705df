/*
 * Two paths through settling against users the server already holds. In the first, a ride ended
 * from RidingActivity is paid, confirmed on SussesActivity and sent back to MainActivity. In the
 * second, a coupon is picked from SecondMenu's popup and the server refuses payment for lack of
 * balance. Money is checked on the server's record of the user as well as on screen.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.utils.SecondMenu;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Settling an ended ride, after ending it at a return point. */
public class BalanceActivityTest extends RideScreens {
    @Test
    public void endedRideIsPaidAndLeadsBackToMain() {
        RidingActivity riding = open(RidingActivity.class, "13800000005", "1003");
        // Places the phone at the return point, so that ending the ride is accepted.
        fix(36.07050, 120.38050);
        seconds(3);
        endAndConfirm(riding);
        Intent settle = next(riding);
        assertEquals(BalanceActivity.class.getName(), settle.getComponent().getClassName());

        BalanceActivity a = Robolectric.buildActivity(BalanceActivity.class, settle).setup().get();
        // tv_money stays empty until the server's answer about the order has arrived.
        waitFor(() -> text(a, R.id.tv_money).length() > 0);
        assertEquals("1.00元", text(a, R.id.tv_money));
        assertEquals(12, secs(text(a, R.id.tv_ridetime)) / 60);
        assertEquals("00:00:00", text(a, R.id.tv_pausetime));
        // 16 characters fits a yyyy-MM-dd HH:mm stamp such as 2017-07-14 10:40 without pinning the
        // actual time.
        assertEquals(16, text(a, R.id.tv_endtime).length());
        click(a.findViewById(R.id.btn_pay));
        Intent done = next(a);
        // The server's balance for this user reads 9.00 once the 1.00 shown above has been
        // charged.
        assertEquals("9.00", server.user("13800000005").get("money"));

        SussesActivity s = Robolectric.buildActivity(SussesActivity.class, done).setup().get();
        assertEquals("00:00:00", text(s, R.id.chr_lock));
        // The success screen repeats the ride time the settle screen showed.
        assertEquals(text(a, R.id.tv_ridetime), text(s, R.id.chr_ride));
        click(s.findViewById(R.id.button3));
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void couponIsChosenAndAShortBalanceShowsTheServersMessage() {
        BalanceActivity a = open(BalanceActivity.class, "13800000007", "1005");
        // Waits for both the 2.00 price and exactly one loaded coupon before the coupon row is
        // tapped.
        waitFor(() -> text(a, R.id.tv_money).equals("2.00元") && a.coupons.size() == 1);
        click(a.findViewById(R.id.con_yh));
        idle();
        assertTrue(SecondMenu.popupWindow.isShowing());
        // Picking the first row closes the popup, shows a discount of 1 and stores the coupon's id
        // in the static BalanceActivity.conid.
        click(SecondMenu.leftLV.getChildAt(0));
        assertFalse(SecondMenu.popupWindow.isShowing());
        assertEquals("1", text(a, R.id.tv_youhui));
        assertEquals("5", BalanceActivity.conid);
        click(a.findViewById(R.id.btn_pay));
        waitForToast("余额不足，请先充值");
        // No screen opens and the balance stays 0.50, which is below the 1.00 still due (2.00 less
        // the coupon's 1).
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("0.50", server.user("13800000007").get("money"));
    }
}
