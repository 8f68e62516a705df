/*
 * Tests RidingActivity and LockingActivity through the RideScreens helpers and the server's
 * orders. The tests cover the ticking time and cost, the help pages, pausing into LockingActivity
 * and starting again, and the lifecycle on leaving and closing. They also cover the time and cost
 * shown for given seconds, the retries while the bike's status stays "0", and the refusals to end
 * a ride. The clock moves only through seconds(), so every change on screen is counted in looper
 * seconds.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import bike.school.com.xiaoan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Riding, pausing and back, and the rules the ride screens rest on. */
public class RidingActivityTest extends RideScreens {
    @Test
    public void rideTicksOpensPagesAndPausesIntoLocking() {
        RidingActivity a = open(RidingActivity.class, "13800000005", "1003");
        // Opening shows the ride reminder dialog first; the end-refusal test relies on it still
        // being the latest dialog.
        assertEquals("用车提示", text(ShadowDialog.getLatestDialog(), R.id.dcu_tv_title));
        waitFor(() -> text(a, R.id.tv_sydy).equals("1400") && text(a, R.id.tv_lccoast).equals("0.0元"));
        seconds(1);
        // The time is read after one tick; ten more seconds must add 10 to it, within 1, since a
        // tick can fall on either side of the reads.
        int t = secs(text(a, R.id.tv_hh));
        seconds(10);
        assertEquals(10, secs(text(a, R.id.tv_hh)) - t, 1);
        // Over that span the cost moves from 0.0元 to 1.0元.
        assertEquals("1.0元", text(a, R.id.tv_lccoast));

        click(a.findViewById(R.id.jifei_sad));
        // Each help link starts a page whose "urls" extra is its code; getNextStartedActivity
        // takes each start off the queue, so the next check sees only its own.
        assertEquals("1003", shadowOf(a).getNextStartedActivity().getStringExtra("urls"));
        click(a.findViewById(R.id.textView19));
        assertEquals("1002", shadowOf(a).getNextStartedActivity().getStringExtra("urls"));

        click(a.findViewById(R.id.btn_lockriding));
        // Pausing starts LockingActivity with a toast. That intent then builds the locking screen,
        // whose start button must lead back to RidingActivity with the same orderid.
        Intent locking = next(a);
        assertEquals(LockingActivity.class.getName(), locking.getComponent().getClassName());
        assertEquals("已经成功暂停", ShadowToast.getTextOfLatestToast());
        LockingActivity l = Robolectric.buildActivity(LockingActivity.class, locking).setup().get();
        click(l.findViewById(R.id.btn_startup));
        Intent riding = next(l);
        assertEquals(RidingActivity.class.getName(), riding.getComponent().getClassName());
        assertEquals("1003", riding.getStringExtra("orderid"));
    }

    @Test
    public void locatesAgainOnReturnAndStopsWhenClosed() {
        leaveComeBackAndClose(RidingActivity.class, "13800000005", "1003", "1400");
    }

    @Test
    public void timeAndCostFollowTheTiers() {
        RidingActivity a = open(RidingActivity.class, "13800000005", "1003");
        // jishi computes from runTime and the price list, so both must have arrived from the
        // server before the fields are overwritten.
        waitFor(() -> a.runTime != null && !a.runPriceList.isEmpty());
        // seconds ridden, seconds paused, time shown, cost: riding tier by whole minutes, plus the
        // pause tier once paused at all
        String[][] cases = {{"59", "0", "00:00:59", "0.0元"}, {"125", "0", "00:02:05", "1.0元"},
                {"3725", "400", "01:02:05", "4.5元"}, {"1860", "1900", "00:31:00", "3.0元"},
                {"360000", "0", "100:00:00", "0.0元"}};
        for (String[] c : cases) {
            a.runTime = c[0];
            a.suspendTime = c[1];
            // Each row sets the fields and calls jishi directly. The time shown counts ridden
            // seconds only: row four rides 1860 s and shows 00:31:00 despite 1900 s paused. Hours
            // are not capped at two digits, so 360000 s shows 100:00:00.
            a.jishi();
            assertEquals(c[2], text(a, R.id.tv_hh));
            assertEquals(c[3], text(a, R.id.tv_lccoast));
        }
        LockingActivity l = open(LockingActivity.class, "13800000005", "1003");
        waitFor(() -> l.runTime != null);
        for (String[] c : new String[][]{{"5", "00:00:05"}, {"3725", "01:02:05"}, {"360000", "100:00:00"}}) {
            l.suspendTime = c[0];
            // refreshTimer formats suspendTime the same way, e.g. 3725 as 01:02:05.
            l.refreshTimer();
            assertEquals(c[1], text(l, R.id.tv_hh));
        }
    }

    @Test
    public void pollingGivesUpWhenTheLockDoesNotAnswer() {
        // The bike's status is held at "0" on the server, so the screen's polling never sees the
        // answer it waits for, and pausing and ending both retry until they give up.
        server.setBike("1000003", "status", "0");
        RidingActivity a = open(RidingActivity.class, "13800000005", "1003");
        click(a.findViewById(R.id.btn_lockriding));
        retriesThenGivesUp(() -> a.signalRetryCount, 1, 21);
        // A fix is given before ending; without one, as the last test shows, ending is refused
        // before any retry.
        fix(36.07050, 120.38050);
        seconds(3);
        endAndConfirm(a);
        retriesThenGivesUp(() -> a.endRetryCount, 1, 21);
        // Giving up starts no other screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        server.setBike("1000004", "status", "0");
        LockingActivity l = open(LockingActivity.class, "13800000006", "1004");
        click(l.findViewById(R.id.btn_startup));
        retriesThenGivesUp(() -> l.startupRetries, 1, 21);
        endAndConfirm(l);
        // Here the end retries are expected to be counted from 2.
        retriesThenGivesUp(() -> l.endRetries, 2, 21);
        assertNull(shadowOf(l).getNextStartedActivity());
    }

    @Test
    public void endIsRefusedAfterAFailedFixOrAwayFromAReturnPoint() {
        RidingActivity a = open(RidingActivity.class, "13800000005", "1003");
        Dialog reminder = ShadowDialog.getLatestDialog();
        // With no fix yet, end is refused with a toast and no confirmation dialog opens, so the
        // latest dialog is still the reminder.
        click(a.findViewById(R.id.btn_endride));
        waitForToast("定位失败,请重启APP再试");
        assertEquals(reminder, ShadowDialog.getLatestDialog());

        fix(36.07300, 120.38150);
        seconds(3);
        endAndConfirm(a);
        // The refusal arrives asynchronously and other toasts may come first, so the test waits on
        // its prefix before checking the full text with the nearest point and its distance.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请在还车点还车"));
        assertEquals("请在还车点还车，最近的还车点：图书馆还车点（292米）", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
