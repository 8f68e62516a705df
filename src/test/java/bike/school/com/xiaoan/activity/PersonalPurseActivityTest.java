/*
 * Tests PersonalPurseActivity: balance and deposit display, its three links, and the deposit
 * refund through its question dialog, for a user who may refund and one with an unpaid ride.
 * open() waits until my_cash is filled, which marks the wallet data as loaded. Refund outcomes are
 * checked both on screen and in the user record the server keeps.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The wallet, its links and the deposit refund. */
public class PersonalPurseActivityTest extends AppTest {

    private PersonalPurseActivity open(String phone) {
        login(phone);
        PersonalPurseActivity activity = Robolectric.buildActivity(PersonalPurseActivity.class).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.my_cash)).length() > 0);
        return activity;
    }

    /** Taps the deposit line and answers its dialog: "确定" or "取消". */
    private static void refund(PersonalPurseActivity activity, boolean sure) {
        // con_p2 raises the question dialog; true taps dcu_tv_cancel and false taps
        // dcu_tv_confirm, the pairing both refund tests rely on.
        click(activity.findViewById(R.id.con_p2));
        click(ShadowDialog.getLatestDialog().findViewById(sure ? R.id.dcu_tv_cancel : R.id.dcu_tv_confirm));
    }

    @Test
    public void showsMoneyOpensLinksAndRefundsDeposit() {
        PersonalPurseActivity activity = open("13800000001");
        assertEquals("20.00", ((TextView) activity.findViewById(R.id.my_wallet)).getText().toString());
        // The deposit line puts the tap hint after three spaces.
        assertEquals("199.00   点击退押金", ((TextView) activity.findViewById(R.id.my_cash)).getText().toString());

        click(activity.findViewById(R.id.tv_mingxi));
        assertEquals(DetailblanceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity.findViewById(R.id.btn_yeshuoming));
        assertEquals("1006", shadowOf(activity).getNextStartedActivity().getStringExtra("urls"));
        click(activity.findViewById(R.id.btn_chongzhi));
        Intent recharge = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeDoneActivity.class.getName(), recharge.getComponent().getClassName());
        // The current balance is handed to the recharge screen as yue.
        assertEquals("20.00", recharge.getStringExtra("yue"));

        refund(activity, true);
        waitForToast("押金将会在24小时之内到账");
        // A refund returns to MainActivity and closes the wallet, and the server then holds a 0.00
        // deposit with is_deposit "0".
        assertEquals(MainActivity.class.getName(), waitForStart(activity));
        assertTrue(activity.isFinishing());
        assertEquals("0.00", server.user("13800000001").get("deposit_money"));
        assertEquals("0", server.user("13800000001").get("is_deposit"));
    }

    @Test
    public void refundWaitsForConfirmAndShowsRefusal() {
        // 13800000007 has an unpaid ride, so the server refuses the refund.
        PersonalPurseActivity activity = open("13800000007");
        refund(activity, false);
        // No request went out: the last dialog is the closed question, not a loading one.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dcu_tv_title));

        refund(activity, true);
        waitForToast("您有未完成的行程，暂不能退押金");
        // A refusal keeps the user on the wallet and leaves the 199.00 deposit untouched.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("199.00", server.user("13800000007").get("deposit_money"));
    }
}
