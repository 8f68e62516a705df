/*
 * Helpers shared by the RidingActivity and LockingActivity tests: opening a screen with an orderid
 * extra after a login, reading texts, confirming the end dialog and counting lock retries. seconds
 * advances Robolectric's main looper, so timers posted by a screen run only when a test calls it.
 * Both the elapsed-time display and the 2 s retries are therefore counted in looper seconds, not
 * wall time. leaveComeBackAndClose keeps the ActivityController so that it can drive the lifecycle
 * itself.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.utils.DataUtils;

import java.time.Duration;
import java.util.function.IntSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the ride screens' tests share: opening a screen for an order, the clock, taps on its dialogs. */
abstract class RideScreens extends AppTest {
    /**
     * The toast a screen shows once its lock retries run out; retriesThenGivesUp waits for exactly
     * this text.
     */
    static final String SIGNAL = "当前位置信号不好,请到室外开阔位置重试";

    /**
     * Opens a ride screen as the app does, with the order id, after logging the rider in; the
     * return points are those the main map saved under "001s".
     */
    <T extends Activity> T open(Class<T> screen, String phone, String order) {
        login(phone);
        // The saved return point ends with a space, and the text endAndConfirm expects ends with
        // the same string, so the dialog must show the value as stored.
        DataUtils.saveString(app, "001s", "图书馆还车点 ");
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("orderid", order)).setup().get();
    }

    /**
     * Opens a ride screen, leaves it for another screen and comes back: it locates again. Then
     * closes it: its clock stops and it no longer takes events.
     */
    <T extends Activity> void leaveComeBackAndClose(Class<T> screen, String phone, String order, String mileage) {
        login(phone);
        ActivityController<T> c = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("orderid", order)).setup();
        T a = c.get();
        // Waits until the screen has loaded the order, which shows as the given mileage, before
        // the lifecycle is driven.
        waitFor(() -> text(a, R.id.tv_sydy).equals(mileage));
        // A full leave-and-return cycle. A location fix plus three seconds must then leave
        // phone_lat saved, which shows the screen asked for location again on resuming.
        c.pause().stop().restart().resume();
        fix(36.07050, 120.38050);
        seconds(3);
        assertFalse(DataUtils.getString(app, "phone_lat").isEmpty());

        c.pause().stop().destroy();
        // After destroy, three more seconds must leave tv_hh unchanged, and the screen must be off
        // the default EventBus.
        String shown = text(a, R.id.tv_hh);
        seconds(3);
        assertEquals(shown, text(a, R.id.tv_hh));
        assertFalse(EventBus.getDefault().isRegistered(a));
    }

    /** Moves the main looper's clock on, running the screen's timers. */
    static void seconds(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps "end", checks the confirmation lists the saved return points and confirms it. */
    static void endAndConfirm(Activity a) {
        click(a.findViewById(R.id.btn_endride));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("需要在换车点归还车辆，您周围换车点：图书馆还车点 ", text(d, R.id.dcu_tv_content));
        click(d.findViewById(R.id.dcu_tv_cancel));
    }

    static int secs(String hms) {
        // Parses "H:M:S", where hours may run past two digits; "01:02:05" gives 3600 + 120 + 5 =
        // 3725.
        String[] p = hms.split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    /** Runs the 2 s retries a screen schedules while the lock does not answer; it gives up after the last. */
    static void retriesThenGivesUp(IntSupplier count, int first, int last) {
        // Toasts are reset so that the assertNull in the loop catches any toast shown before the
        // screen gives up.
        ShadowToast.reset();
        // For each retry number from first to last, it waits until the counter reaches it, checks
        // that no toast has appeared, then advances 2 s to fire the next retry. For 1 to 21 that
        // is 21 counted retries, after which the screen shows SIGNAL and its counter is back at 0.
        for (int i = first; i <= last; i++) {
            int n = i;
            waitFor(() -> count.getAsInt() == n);
            assertNull(ShadowToast.getTextOfLatestToast());
            seconds(2);
        }
        waitForToast(SIGNAL);
        assertEquals(0, count.getAsInt());
    }

    static Intent next(Activity a) {
        // The next screen may be started from a background callback, so this waits until one is
        // queued and then takes it off the queue.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }
}
