/*
 * Tests the fault-report screen under Robolectric against the test server. open logs a rider in,
 * clears the static upload path and waits until the new screen fills it. Each test then fills the
 * form through type and click, and reads the outcome from toasts, from the drawables set on the
 * buttons, and from the faults the server recorded. ReportfaultActivity.path and tempFile are
 * static and shared by every test, so open must reset path before building the screen. In the
 * photo test, takePhoto writes to tempFile in place of the camera, and the final report must carry
 * an img_url under path holding the same bytes.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Fault report with and without a photo, its checks, and the service QQ. */
public class ReportfaultActivityTest extends AppTest {

    /**
     * Resets the static path before building, so the waitFor below passes only once this screen
     * has fetched a path of its own; without the reset, a path left by an earlier test would let
     * open return before the screen is ready.
     */
    private ReportfaultActivity open() {
        login("13800000001");
        ReportfaultActivity.path = "";
        ReportfaultActivity activity = Robolectric.buildActivity(ReportfaultActivity.class).setup().get();
        waitFor(() -> !ReportfaultActivity.path.isEmpty());
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static int icon(Activity activity, int id) {
        // Reads, through the drawable's shadow, the resource id the drawable was created from, so
        // a test can tell which mipmap a button shows after a tap.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photoIsUploadedAndReported() throws Exception {
        // Storage is mounted before opening because the photo is written to a file, tempFile; the
        // test without a photo skips this.
        mountStorage();
        ReportfaultActivity activity = open();
        click(activity.findViewById(R.id.btn_dc));
        click(activity.findViewById(R.id.btn_ss));
        // After both taps, the lock button shows bg_report_lock_1 and the battery button
        // bg_report_un_battery_3, and the report sent later carries type "1".
        assertEquals(R.mipmap.bg_report_lock_1, icon(activity, R.id.btn_ss));
        assertEquals(R.mipmap.bg_report_un_battery_3, icon(activity, R.id.btn_dc));
        type(activity, R.id.edt_qcbh, "1000002");
        type(activity, R.id.edt_bz, "锁打不开");

        // The camera's part: it writes the photo to the requested file and answers RESULT_OK.
        click(activity.findViewById(R.id.rev_camera));
        // These bytes are only compared with what the server stores under img_url, so any content
        // that comes back unchanged would do.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        takePhoto(activity, ReportfaultActivity.tempFile, photo);

        // the camera opened again a second later and cancelled: no such file, so the form can be sent again
        Thread.sleep(1000);
        click(activity.findViewById(R.id.rev_camera));
        // The second camera launch is answered RESULT_CANCELED with no data; per the toast, the
        // screen is then left with no file path to send.
        Intent cancelled = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        click(activity.findViewById(R.id.btn_rptj));
        assertEquals("文件路径为空", ShadowToast.getTextOfLatestToast());
        // After that refusal the submit button must still be clickable and the loading dialog
        // closed, or the user could not send the form again.
        assertTrue(activity.findViewById(R.id.btn_rptj).isClickable());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(activity.findViewById(R.id.rev_camera));
        // A third, successful camera round puts a photo back in tempFile before the real submit.
        takePhoto(activity, ReportfaultActivity.tempFile, photo);

        click(activity.findViewById(R.id.btn_rptj));
        // The upload and the report run off the test thread, so the test polls the server until a
        // fault has been recorded.
        waitFor(() -> !server.faults().isEmpty());
        Map<String, String> fault = server.faults().get(0);
        assertEquals("1", fault.get("type"));
        assertEquals("1000002", fault.get("number"));
        assertEquals("锁打不开", fault.get("remarks"));
        // The stored object is looked up by img_url and must equal exactly the bytes that
        // takePhoto wrote.
        assertTrue(fault.get("img_url").startsWith(ReportfaultActivity.path));
        assertArrayEquals(photo, server.object(fault.get("img_url")));
        // The screen closes itself only after the report succeeds.
        waitFor(activity::isFinishing);
    }

    @Test
    public void checksAndRefusalKeepTheFormAndNoPhotoIsSentAlone() {
        ReportfaultActivity activity = open();
        // The bike number is checked before the remark: "10000" is refused as a number, while
        // "999999" passes that check and the empty remark is refused next.
        type(activity, R.id.edt_qcbh, "10000");
        click(activity.findViewById(R.id.btn_rptj));
        assertEquals("输入正确的车辆编号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edt_qcbh, "999999");
        click(activity.findViewById(R.id.btn_rptj));
        assertEquals("请描述故障类型", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edt_bz, "车座松了");
        click(activity.findViewById(R.id.btn_rptj));
        // Once both fields pass, the request is sent and the server refuses the unknown number;
        // the screen stays open and no fault is recorded.
        waitForToast("车辆编号不存在");
        assertTrue(!activity.isFinishing() && server.faults().isEmpty());

        // A known number with no photo and no fault button tapped is sent with an empty type and
        // an empty img_url.
        type(activity, R.id.edt_qcbh, "1000003");
        click(activity.findViewById(R.id.btn_rptj));
        waitFor(activity::isFinishing);
        Map<String, String> fault = server.faults().get(0);
        assertEquals("", fault.get("type"));
        assertEquals("", fault.get("img_url"));
        assertEquals("车座松了", fault.get("remarks"));
    }

    @Test
    public void serviceQqIsCopiedOnConfirm() {
        ReportfaultActivity activity = open();
        // Tapping contentWaite opens a dialog, and nothing reaches the clipboard until the
        // dialog's dcu_tv_cancel view is tapped.
        click(activity.findViewById(R.id.contentWaite));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(!clipboard.hasPrimaryClip());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dcu_tv_cancel));
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制客服QQ到粘贴板", ShadowToast.getTextOfLatestToast());
    }
}
