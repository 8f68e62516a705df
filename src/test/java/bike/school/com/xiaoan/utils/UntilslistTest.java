/*
 * Checks the Untilslist helpers under Robolectric. The routing test feeds each unlock answer code
 * to isstart from a bare activity, then reads back the started screen, the latest toast and the
 * stored order id. The second test covers the endcar toasts, the getdianya percentages,
 * getVersionCode and clearuser.
 */
package bike.school.com.xiaoan.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.activity.BalanceActivity;
import bike.school.com.xiaoan.activity.LockingActivity;
import bike.school.com.xiaoan.activity.RidingActivity;
import bike.school.com.xiaoan.activity.VerificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Untilslist's routing by the unlock answer and its other helpers. */
public class UntilslistTest extends AppTest {

    @Test
    public void isstartRoutesEachCode() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row holds a code, the expected screen (null means no screen opens) and the expected
        // toast (null means no toast shows).
        Object[][] table = {
                {"200", RidingActivity.class, null},
                {"401", RidingActivity.class, null},
                {"302", LockingActivity.class, "车辆锁定中"},
                {"402", BalanceActivity.class, "您有尚未支付的订单"},
                {"406", BalanceActivity.class, "您有尚未支付的订单"},
                {"403", VerificationActivity.class, "您未缴纳押金，请先缴纳押金后再骑车"},
                {"301", null, "车辆已经被使用"},
                {"303", null, "电量不足,请选择其他车辆"},
                {"304", null, "故障车辆"},
                {"404", null, "您未实名认证"},
                {"405", null, "您的账户有异常"},
        };
        for (Object[] row : table) {
            // Without this reset, an earlier row's toast would still be the latest one, and a row
            // expecting null would fail.
            ShadowToast.reset();
            // A distinct id per row, such as o302, ties both the extra and the saved value to this
            // call.
            String orderid = "o" + row[0];
            Untilslist.isstart((String) row[0], orderid, from);
            Intent started = shadowOf(from).getNextStartedActivity();
            // The code string is the failure message, so a failing assertion names its row.
            assertEquals(row[0] + "", row[1] == null ? null : ((Class<?>) row[1]).getName(),
                    started == null ? null : started.getComponent().getClassName());
            if (started != null) {
                assertEquals(orderid, started.getStringExtra("orderid"));
            }
            assertEquals(row[0] + "", row[2], ShadowToast.getTextOfLatestToast());
            // Even the codes that open no screen must store the order id.
            assertEquals(orderid, DataUtils.getString(app, "orderid"));
        }
    }

    @Test
    public void endcarBatteryVersionAndClearuser() {
        String[][] states = {{"0", "已经结束"}, {"1", "骑行中 "}, {"2", "暂停"}};
        for (String[] state : states) {
            Untilslist.endcar(state[0], app);
            assertEquals(state[1], ShadowToast.getTextOfLatestToast());
        }

        // 36 of 48 is 75%, and 16.2 of 48.6 is 33.3%, expected as 33; an empty value on either
        // side expects 0.
        assertEquals(75, Untilslist.getdianya("36", "48", app));
        assertEquals(33, Untilslist.getdianya("16.2", "48.6", app));
        assertEquals(0, Untilslist.getdianya("", "48", app));
        assertEquals(0, Untilslist.getdianya("36", "", app));

        // Sets this package's versionCode in the shadow package manager, and getVersionCode must
        // return it as text.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
        assertEquals("7", Untilslist.getVersionCode(app));

        DataUtils.saveString(app, "token", "t");
        DataUtils.saveString(app, "orderid", "o1");
        Untilslist.clearuser(app);
        assertEquals("", DataUtils.getString(app, "token"));
        assertEquals("", DataUtils.getString(app, "orderid"));
    }
}
