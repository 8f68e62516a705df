/*
 * Tests VerificationActivity, which shows one step fragment at a time in frag_ver: Fragnamenum,
 * Fragperpicture, Fragdeposit or Fragwait. The step is chosen from the is_real and is_deposit
 * extras and then from server answers and calls such as toChange, initstate and initData. open
 * records every controller in started so that destroy ends them after each test. It also resets
 * the static Fragperpicture.path, so that waits on it see a path fetched for this screen. shown
 * idles the looper before reading the fragment, since step changes are applied there. route opens
 * without a login, so the fragments' own status requests are refused and cannot move the step; it
 * reports the step shown, the short name of the screen started, or "closed".
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.fragment.Fragdeposit;
import bike.school.com.xiaoan.fragment.Fragnamenum;
import bike.school.com.xiaoan.fragment.Fragperpicture;
import bike.school.com.xiaoan.fragment.Fragwait;
import bike.school.com.xiaoan.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Verification through VerificationActivity: name step, selfie, routing. */
public class VerificationActivityTest extends AppTest {
    /**
     * Every controller built is kept here so that each is paused, stopped and destroyed after the
     * test, even when an assertion fails midway.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroy() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    /** Opens the page as MainActivity does, for this user (none: not logged in). */
    private VerificationActivity open(String phone, String isReal, String isDeposit) {
        if (phone != null) {
            login(phone);
        }
        // Same reason as in the other tests: a path left by an earlier test would satisfy the
        // waits before this page fetched its own.
        Fragperpicture.path = "";
        Intent intent = new Intent(app, VerificationActivity.class)
                .putExtra("is_real", isReal).putExtra("is_deposit", isDeposit);
        ActivityController<VerificationActivity> c = Robolectric.buildActivity(VerificationActivity.class, intent);
        started.add(c);
        return c.setup().get();
    }

    private static Fragment shown(Activity activity) {
        // Fragment changes are applied on the main looper, so it is idled before the fragment is
        // read.
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.frag_ver);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the name step: school by the popup, role, name and ID, then confirms. */
    private void nameStep(VerificationActivity activity, String name, String id) {
        click(activity.findViewById(R.id.goreharge1));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.item_list_recycler);
        // The school list fills asynchronously and must hold two entries before the second is
        // tapped; the test then expects the popup closed and that school's name shown.
        waitFor(() -> list.getChildCount() == 2);
        click(list.getChildAt(1).findViewById(R.id.item_foodcli));
        assertTrue(!popup.isShowing());
        assertEquals("示例师范学院", ((TextView) activity.findViewById(R.id.goreharge)).getText().toString());
        // con_js picks the role; the first test sees it saved as inden_typeq "2".
        click(activity.findViewById(R.id.con_js));
        type(activity, R.id.edt_turename, name);
        type(activity, R.id.edt_personnum, id);
        click(activity.findViewById(R.id.btn_qrz));
    }

    /** The selfie step: the camera's part is played here, then the photo is submitted. */
    private void selfie(VerificationActivity activity) throws Exception {
        mountStorage();
        assertTrue(shown(activity) instanceof Fragperpicture);
        // The photo is sent only after the fragment has its upload path, so the test waits for it
        // before tapping upload.
        waitFor(() -> !Fragperpicture.path.isEmpty());
        click(activity.findViewById(R.id.ll_pic_upload));
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 7, 8, 9, (byte) 0xFF, (byte) 0xD9};
        // takePhoto writes the bytes to the static Fragperpicture.tempFile in place of the camera.
        takePhoto(activity, Fragperpicture.tempFile, photo);
        click(activity.findViewById(R.id.btn_tjtp));
    }

    @Test
    public void nameSchoolRoleAndSelfieReachTheDepositStep() throws Exception {
        String phone = "13800000002";
        VerificationActivity activity = open(phone, "0", "0");
        assertTrue(shown(activity) instanceof Fragnamenum);
        nameStep(activity, "李雷", "11010519491231002X");
        assertEquals("S002", DataUtils.getString(app, "schoolcode"));
        assertEquals("2", DataUtils.getString(app, "inden_typeq"));
        selfie(activity);
        // Moving on to Fragdeposit follows the server's acceptance, which the user's fields then
        // confirm.
        waitFor(() -> shown(activity) instanceof Fragdeposit);
        assertEquals("1", server.user(phone).get("is_real"));
        assertEquals("S002", server.user(phone).get("school_code"));
        assertEquals("李雷", server.user(phone).get("name"));
        assertEquals("2", server.user(phone).get("identity_type"));
    }

    @Test
    public void nameStepChecksAndTheServersRefusalOfTheId() throws Exception {
        String phone = "13800000002";
        VerificationActivity activity = open(phone, "0", "0");
        // The checks run in turn: a one-character name is refused, then a 17-character ID, and
        // with both valid but no role chosen a different toast follows; the step never changes.
        type(activity, R.id.edt_turename, "李");
        type(activity, R.id.edt_personnum, "440308199901011234");
        click(activity.findViewById(R.id.btn_qrz));
        assertEquals("请输入正确的身份信息", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edt_turename, "韩梅梅");
        type(activity, R.id.edt_personnum, "44030819990101123");
        click(activity.findViewById(R.id.btn_qrz));
        assertEquals("请输入正确的身份信息", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edt_personnum, "440308199901011234");
        click(activity.findViewById(R.id.btn_qrz));
        assertEquals("请选择角色信息", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof Fragnamenum);

        // This ID passes the screen's checks but is refused by the server after the selfie. The
        // toast shows the server's text, the step returns to Fragnamenum and the user's is_real
        // becomes "2".
        nameStep(activity, "韩梅梅", "110105194912310021");
        selfie(activity);
        waitForToast("msg身份证号码有误，认证失败");
        assertTrue(shown(activity) instanceof Fragnamenum);
        assertEquals("2", server.user(phone).get("is_real"));
    }

    @Test
    public void uploadLostWithTheNetworkClosesTheLoading() throws Exception {
        VerificationActivity activity = open("13800000002", "0", "0");
        nameStep(activity, "李雷", "11010519491231002X");
        waitFor(() -> !Fragperpicture.path.isEmpty());
        // The server goes away after the path has arrived, so the failure comes from the upload
        // itself.
        server.stop(); // the network goes away before the photo is sent
        selfie(activity);
        // The loading dialog must close and a toast must appear, and the step stays on
        // Fragperpicture so the photo can be sent again.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(shown(activity) instanceof Fragperpicture);
    }

    /** Before the status or the orders have come (refused here: no login), the buttons neither crash nor pay. */
    @Test
    public void buttonsBeforeTheStatusOrTheOrders() {
        // With no login, no pay data arrives, so choosing WeChat and paying ends in the amount
        // toast rather than a payment.
        assertEquals("Fragdeposit", route("1", "0", a -> {
            click(a.findViewById(R.id.btn_fg_wx));
            click(a.findViewById(R.id.btn_payyj));
        }));
        assertEquals("数据不正确，请选择则其他金额", ShadowToast.getTextOfLatestToast());
        // The resubmit button on the waiting step still leads to Fragnamenum when no status has
        // come.
        assertEquals("Fragnamenum", route("3", "0", a -> click(a.findViewById(R.id.btn_cxtj))));
    }

    @Test
    public void failedStateShowsRefreshesAndResubmits() {
        VerificationActivity activity = open("13800000009", "2", "0");
        // is_real "2" opens Fragwait, which first shows the under-review toast; once the server's
        // status comes, the failure text appears in red with a resubmit button.
        assertEquals("审核中 请等待", ShadowToast.getTextOfLatestToast());
        TextView status = activity.findViewById(R.id.textView7);
        waitFor(() -> status.getText().toString().equals("认证失败，请重新提交"));
        assertEquals(Color.RED, status.getCurrentTextColor());
        assertEquals("重新提交", ((TextView) activity.findViewById(R.id.btn_cxtj)).getText().toString());
        // The text is cleared so the wait below passes only if tapping imageView3 loads the status
        // from the server again.
        status.setText("");
        click(activity.findViewById(R.id.imageView3));
        waitFor(() -> status.getText().toString().equals("认证失败，请重新提交"));
        click(activity.findViewById(R.id.btn_cxtj));
        assertTrue(shown(activity) instanceof Fragnamenum);
    }

    /**
     * Opens the page without a login (the fragments' own status requests are refused and leave the
     * routing alone), runs the step and names what follows: the step shown, the screen started
     * in its place, or "closed".
     */
    private String route(String isReal, String isDeposit, Consumer<VerificationActivity> step) {
        VerificationActivity activity = open(null, isReal, isDeposit);
        step.accept(activity);
        if (!activity.isFinishing()) {
            return shown(activity).getClass().getSimpleName();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getShortClassName gives the name relative to the package, hence
        // ".activity.MainActivity".
        return next == null ? "closed" : next.getComponent().getShortClassName();
    }

    private static Fragwait waiting(VerificationActivity activity) {
        return (Fragwait) shown(activity);
    }

    /** The steps chosen by the start extras, by toChange, and by Fragwait's initstate and initData. */
    @Test
    public void routingRules() {
        // Each row gives is_real, is_deposit and the expected result; "1","1" closes the page
        // without starting another screen.
        String[][] start = {{"0", "0", "Fragnamenum"}, {"1", "0", "Fragdeposit"}, {"1", "1", "closed"},
                {"3", "0", "Fragwait"}, {"2", "0", "Fragwait"}};
        for (String[] row : start) {
            assertEquals(row[0] + row[1], row[2], route(row[0], row[1], a -> { }));
        }
        // A "finish" string posted on the default EventBus closes the page.
        assertEquals("closed", route("0", "0", a -> EventBus.getDefault().post("finish")));
        // toChange codes 1 to 5 each pick one step, and "3" starts MainActivity instead.
        String[][] change = {{"1", "Fragperpicture"}, {"2", "Fragdeposit"}, {"3", ".activity.MainActivity"},
                {"4", "Fragnamenum"}, {"5", "Fragwait"}};
        for (String[] row : change) {
            assertEquals(row[0], row[1], route("1", "0", a -> a.toChange(row[0])));
        }
        String[][] initstate = {{"1", "1", ".activity.MainActivity"}, {"1", "0", "Fragdeposit"},
                {"0", "0", "Fragperpicture"}, {"3", "1", "Fragwait"}, {"3", "0", "Fragdeposit"}, {"2", "0", "Fragwait"}};
        for (String[] row : initstate) {
            assertEquals(row[0] + row[1], row[2], route("3", "0", a -> waiting(a).initstate(row[0], row[1])));
        }
        String[][] initData = {{"1", "1", ".activity.MainActivity"}, {"1", "0", "Fragdeposit"},
                {"0", "0", "Fragnamenum"}, {"3", "1", "Fragnamenum"}, {"2", "0", "Fragnamenum"}};
        for (String[] row : initData) {
            assertEquals(row[0] + row[1], row[2], route("3", "0", a -> waiting(a).initData(row[0], row[1])));
        }
    }
}
