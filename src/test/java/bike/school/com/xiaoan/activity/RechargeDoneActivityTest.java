/*
 * Tests RechargeDoneActivity opened with a 20.00 balance passed in as yue. open() waits for the
 * four recharge packages to load; payAndSee clears earlier toasts, taps pay and waits for the
 * given toast. Orders are followed on the server through lastOrder and markPaid, so the balance
 * changes only once an order is marked paid.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Package tiles, channel choice and paying by Alipay or WeChat. */
public class RechargeDoneActivityTest extends AppTest {
    /**
     * The one user every recharge test acts for.
     */
    private static final String PHONE = "13800000001";

    private RechargeDoneActivity open() {
        login(PHONE);
        Intent intent = new Intent(app, RechargeDoneActivity.class).putExtra("yue", "20.00");
        RechargeDoneActivity activity = Robolectric.buildActivity(RechargeDoneActivity.class, intent).setup().get();
        waitFor(() -> activity.rechargeInfos.size() == 4);
        return activity;
    }

    private static void payAndSee(RechargeDoneActivity activity, String toast) {
        // Reset first so a toast from an earlier tap cannot satisfy the wait.
        ShadowToast.reset();
        click(activity.findViewById(R.id.btn_cz));
        waitForToast(toast);
    }

    @Test
    public void alipayRechargePaysOnlyWhenAlipaySaysPaid() {
        RechargeDoneActivity activity = open();
        // rev_2 is the package of 20 paid plus 2 given, and con_zhidu the Alipay channel.
        click(activity.findViewById(R.id.rev_2));
        click(activity.findViewById(R.id.con_zhidu));
        payAndSee(activity, "支付失败");
        // A failed payment still leaves an order behind, but the balance stays at 20.00.
        String order = server.lastOrder(PHONE);
        assertEquals("20.00", server.user(PHONE).get("money"));

        // PayTask reports paid only inside this block; finally puts it back so later tests see the
        // default.
        PayTask.setPaidForTests(true);
        try {
            payAndSee(activity, "支付成功");
        } finally {
            PayTask.setPaidForTests(false);
        }
        assertEquals(MainActivity.class.getName(), waitForStart(activity));
        // The retry creates a new order rather than reusing the failed one.
        assertNotEquals(order, server.lastOrder(PHONE));
        server.markPaid(server.lastOrder(PHONE));
        // Marking the order paid credits 20 plus 2, so 20.00 becomes 42.00.
        assertEquals("42.00", server.user(PHONE).get("money"));
    }

    @Test
    public void wechatRechargeOrdersThePackage() {
        RechargeDoneActivity activity = open();
        // rev_4 is the package of 100 paid plus 20 given: 20.00 plus 120 gives 140.00 once paid.
        click(activity.findViewById(R.id.rev_4));
        click(activity.findViewById(R.id.con_weiin));
        click(activity.findViewById(R.id.btn_cz));
        // Waits for the loading dialog to close so the order exists before it is marked paid.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        server.markPaid(server.lastOrder(PHONE));
        assertEquals("140.00", server.user(PHONE).get("money"));
    }

    @Test
    public void tilesShowPackagesAndPayNeedsChannelAndTile() {
        RechargeDoneActivity activity = open();
        assertEquals("我的余额：20.00", activity.tvMpyue.getText().toString());
        TextView[] tiles = {activity.tvRv1Up, activity.tvRv1Down, activity.tvRv2Up, activity.tvRv2Down,
                activity.tvRv3Up, activity.tvRv3Down, activity.tvRv4Up, activity.tvRv4Down};
        StringBuilder labels = new StringBuilder();
        for (TextView tile : tiles) {
            labels.append(tile.getText()).append(' ');
        }
        assertEquals("充10.00元 送0.00元 充20.00元 送2.00元 充50.00元 送8.00元 充100.00元 送20.00元 ", labels.toString());

        // Pay with nothing chosen asks for a channel first; with only a channel chosen, it asks
        // for a package.
        payAndSee(activity, "请选择支付方式");
        click(activity.findViewById(R.id.con_weiin));
        payAndSee(activity, "请选择支付金额");
        // Tapping rev_3 then rev_1 leaves only rev_1 drawn in the bai colour.
        click(activity.findViewById(R.id.rev_3));
        click(activity.findViewById(R.id.rev_1));
        int chosen = activity.getResources().getColor(R.color.bai);
        assertEquals(chosen, activity.tvRv1Up.getCurrentTextColor());
        assertNotEquals(chosen, activity.tvRv3Up.getCurrentTextColor());
        // None of the refused taps created an order.
        assertEquals(null, server.lastOrder(PHONE));
    }
}
