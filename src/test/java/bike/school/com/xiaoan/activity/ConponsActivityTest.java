/*
 * Checks the coupon list for two users, one with four coupons and one with none, and pins the
 * conversion from timestamp to date to a fixed time zone. open stores the token before building
 * the activity, then waits for the adapter, which is set only once the server's answer is in.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.utils.CommonUtils;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Coupons with their dates, the empty hint; the date rules they rest on. */
public class ConponsActivityTest extends AppTest {

    private ConponsActivity open(String phone) {
        login(phone);
        ConponsActivity activity = Robolectric.buildActivity(ConponsActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rec_conponlist)).getAdapter() != null);
        // One more looper pass lets the RecyclerView lay out its rows after the adapter arrives,
        // so getChildAt can find them.
        idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsCouponsWithDates() {
        ConponsActivity activity = open("13800000001");
        RecyclerView list = activity.findViewById(R.id.rec_conponlist);
        assertEquals(4, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("满2元减1.5元", text(row, R.id.tv_con_name));
        assertEquals("¥1", text(row, R.id.tv_con_value));
        assertEquals("满2元可用", text(row, R.id.tv_con_limit));
        // Only the shape of the validity range is pinned, two dates as yyyy.MM.dd joined by " - ".
        assertTrue(text(row, R.id.tv_con_time).matches("\\d{4}\\.\\d\\d\\.\\d\\d - \\d{4}\\.\\d\\d\\.\\d\\d"));
        // With rows present, the empty hint is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.text).getVisibility());
    }

    @Test
    public void showsEmptyHintWithoutCoupons() {
        ConponsActivity activity = open("13800000002");
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rec_conponlist)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text).getVisibility());
    }

    @Test
    public void stampsConvertToDatesInTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        // The fixed zone makes the expected strings hold on any machine; finally restores the old
        // default so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // Built without setup, since stampToDate needs neither the layout nor a request.
            ConponsActivity activity = Robolectric.buildActivity(ConponsActivity.class).get();
            // 1500000000 s is 2017-07-14 02:40 UTC, which is 10:40 in Shanghai at UTC+8.
            // stampToDate keeps only the date, while getDate keeps the time as well.
            assertEquals("2017.07.14", activity.stampToDate("1500000000"));
            // 0 is the epoch, which is 08:00 on 1970.01.01 in this zone, so the date is unchanged.
            assertEquals("1970.01.01", activity.stampToDate("0"));
            assertEquals("2017-07-14 10:40", CommonUtils.getDate("1500000000"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
