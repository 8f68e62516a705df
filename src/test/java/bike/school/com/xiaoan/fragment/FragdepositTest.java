/*
 * Tests verification's deposit step, Fragdeposit, inside VerificationActivity against the test
 * server. PayTask's test switch decides Alipay's result, and wechatAnswers sends WeChat's reply
 * through the SDK. The server's order is marked paid separately with markPaid, so the tests can
 * check that the step succeeds only once the server agrees. open waits until both alipayParams and
 * weixinParams have been fetched, so the pay buttons have something to pay. tearDown resets the
 * PayTask switch and destroys every screen started, so no state carries into the next test.
 */
package bike.school.com.xiaoan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.activity.MainActivity;
import bike.school.com.xiaoan.activity.PersonalCenterActivity;
import bike.school.com.xiaoan.activity.VerificationActivity;
import bike.school.com.xiaoan.utils.DataUtils;
import bike.school.com.xiaoan.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import campusapi.CampusServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Verification's deposit step: Alipay, WeChat and a deposit-free card, and the status after paying. */
public class FragdepositTest extends AppTest {
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The screen of the current test; open sets it, and shown and text read it.
     */
    private VerificationActivity activity;

    @After
    public void tearDown() {
        // The paid switch is reset first so that no later test starts already paid.
        PayTask.setPaidForTests(false);
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    /** Opens verification as MainActivity does for this user and waits for the deposit step's data. */
    private Fragdeposit open(String phone, String isReal) {
        login(phone);
        Intent intent = new Intent(app, VerificationActivity.class)
                .putExtra("is_real", isReal).putExtra("is_deposit", "0");
        ActivityController<VerificationActivity> c = Robolectric.buildActivity(VerificationActivity.class, intent);
        started.add(c);
        activity = c.setup().get();
        waitFor(() -> shown() instanceof Fragdeposit);
        Fragdeposit deposit = (Fragdeposit) shown();
        // The pay buttons use these order params, so the test waits until both have come from the
        // server.
        waitFor(() -> deposit.alipayParams != null && deposit.weixinParams != null);
        return deposit;
    }

    private Object shown() {
        return activity.getFragmentManager().findFragmentById(R.id.frag_ver);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** WeChat's part: its answer reaches WXPayEntryActivity through the SDK's own message channel. */
    private void wechatAnswers(int errCode) {
        // The response is written into a Bundle with the SDK's message token and sent through
        // MMessageActV2 to WXPayEntryActivity. The intent this starts is then built into that
        // screen, which handles the answer as it would from WeChat.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        started.add(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup());
    }

    @Test
    public void alipayDepositCountsOnlyOncePaid() {
        String phone = "13800000003";
        // The user passes the personal centre first, which leaves this step its amount.
        login(phone);
        // The personal centre saves depositmoney, which the deposit step shows as its amount, ¥
        // 5.00元.
        started.add(Robolectric.buildActivity(PersonalCenterActivity.class).setup());
        waitFor(() -> !DataUtils.getString(app, "depositmoney").isEmpty());
        open(phone, "1");
        assertEquals("¥ 5.00元", text(R.id.tv_mnum));
        click(activity.findViewById(R.id.btn_payyj));
        // Paying with no method chosen is refused before any order is used.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(R.id.btn_fg_zfb));
        click(activity.findViewById(R.id.btn_payyj));
        // With Alipay chosen and the switch off, payment fails and no screen is started.
        waitForToast("支付失败");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The Alipay result and the server's order must both say paid; only then does the step
        // report success, start MainActivity and close, and the user's is_deposit become "1".
        PayTask.setPaidForTests(true);
        server.markPaid(server.lastOrder(phone));
        click(activity.findViewById(R.id.btn_payyj));
        waitForToast("您已经验证成功");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("1", server.user(phone).get("is_deposit"));
    }

    @Test
    public void wechatDepositUnderReviewWaitsThenRefreshes() {
        String phone = "13800000004";
        open(phone, "3");
        click(activity.findViewById(R.id.btn_fg_wx));
        click(activity.findViewById(R.id.btn_payyj));
        // A cancelled reply gives the failure toast; a success reply after the order is paid
        // replaces the pay fragment with the wait page.
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        server.markPaid(server.lastOrder(phone));
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        waitFor(() -> activity.findViewById(R.id.wait_page).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.pay_fragment).getVisibility());

        // Tapping imageView3az moves on to Fragwait, which shows the deposit as paid and awaiting
        // review.
        click(activity.findViewById(R.id.imageView3az));
        waitFor(() -> shown() instanceof Fragwait);
        waitFor(() -> text(R.id.textView7).equals("押金已缴纳，请等待信息审核"));
        assertEquals("重新提交", text(R.id.btn_cxtj));
    }

    @Test
    public void depositFreeCardInsteadOfDeposit() {
        String phone = "13800000003";
        Fragdeposit deposit = open(phone, "1");
        String depositOrder = deposit.alipayParams;
        // The card plans arrive after the deposit data, so the test waits for the card layout
        // before checking the two offers.
        waitFor(() -> activity.findViewById(R.id.card_layout).getVisibility() == View.VISIBLE);
        assertEquals("9.90元 30天免押金", text(R.id.card_m_text));
        assertEquals("25.00元 90天免押金", text(R.id.textView51s));
        // A card left unpaid and then dropped: the button is back on the deposit's own order.
        click(activity.findViewById(R.id.con_ycard));
        click(activity.findViewById(R.id.btn_fg_zfb));
        click(activity.findViewById(R.id.btn_payyj));
        waitForToast("支付失败");
        click(activity.findViewById(R.id.con_ycard));
        assertEquals(depositOrder, deposit.alipayParams);
        PayTask.setPaidForTests(true);
        click(activity.findViewById(R.id.con_ycard));
        click(activity.findViewById(R.id.btn_payyj));
        waitForToast("您已经验证成功");
        server.markPaid(server.lastOrder(phone));
        assertEquals("1", server.user(phone).get("is_deposit"));
        // The card replaces the deposit: is_deposit is "1" while deposit_money is "0.00".
        assertEquals("0.00", server.user(phone).get("deposit_money"));
        long left = Long.parseLong(server.user(phone).get("card_end")) - System.currentTimeMillis() / 1000;
        // Adding 43200 s, half a day, before dividing by 86400 rounds to the nearest day, so a
        // card ending a few seconds short of 90 days still counts as 90.
        assertEquals(90, (left + 43200) / 86400);
    }

    /** A server with one card plan (the stand-in's second taken out): the second card is not offered. */
    @Test
    @SuppressWarnings("unchecked")
    public void oneCardPlanOffersOneCard() throws Exception {
        Field products = CampusServer.class.getDeclaredField("products");
        products.setAccessible(true);
        ((List<Map<String, String>>) products.get(server)).removeIf(p -> p.get("p_id").equals("6"));
        open("13800000003", "1");
        waitFor(() -> activity.findViewById(R.id.card_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.con_ycard).getVisibility());
    }
}
