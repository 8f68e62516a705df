/*
 * Drives MainActivity under Robolectric after logging in as a given phone number, and checks the
 * screen against the server's users, bikes and orders. Helpers build the screen, convert GPS
 * coordinates into the map's frame, find markers by title and take started intents off the shadow
 * activity. Each test starts from main(phone), so the user's data picks the path: a ride in
 * progress, a paused ride, an unverified account or an unpaid trip. Several steps read or write
 * the private fields state, qingqiushu and mWeiboDialog by reflection, so renaming those fields
 * breaks these tests at run time, not at compile time.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.fragment.Fragdeposit;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's map, state, unlock, scan screen and buttons, through the stand-in server. */
public class MainActivityTest extends AppTest {
    /**
     * The location handed to fix; the bikes and the return spot checked below lie within 0.0005
     * degrees of it.
     */
    private static final double LAT = 36.0700, LON = 120.3800;

    /**
     * Logs in before building, so setup() (create, start, resume) already runs as that user; tests
     * that need the controller itself call login and buildActivity directly.
     */
    private MainActivity main(String phone) {
        login(phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Markers and the camera hold converted map coordinates rather than raw GPS, so expected
     * points go through the same GPS conversion before they are compared.
     */
    private static LatLng toMap(double lat, double lon) {
        return new CoordinateConverter(null).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lon)).convert();
    }

    /**
     * A tolerance of 1e-9 degrees absorbs floating-point noise from the conversion but no real
     * offset.
     */
    private static void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    /**
     * Linear search of the markers now on screen. It returns null when no title matches, which the
     * waitFor predicates read as not loaded yet; if titles repeat, the first match wins.
     */
    private static Marker marker(MainActivity a, String title) {
        for (Marker m : a.mapView.getMap().getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Polls until a start is recorded, then takes it off the list, so the next
     * getNextStartedActivity call sees only later starts.
     */
    private static Intent waitForIntent(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Taps "scan" once the user's state is in; returns the scanner's intent, taken off the started list. */
    private static Intent tapScan(MainActivity a) {
        waitFor(() -> ReflectionHelpers.getField(a, "state") != null);
        click(a.findViewById(R.id.saomiao));
        // Pops the plain started entry first, then returns the for-result entry, whose intent is
        // what receiveResult matches replies against.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static ScanActivity openScanner(MainActivity a) {
        // Builds the scanner from the exact intent MainActivity started, so the extras it passes
        // reach ScanActivity as they would in the app.
        return Robolectric.buildActivity(ScanActivity.class, tapScan(a)).setup().get();
    }

    @Test
    public void fixCentresMapAndCameraMovesLoadMarkers() {
        // Set before the screen opens, so bike 1000002's first marker already carries this
        // voltage.
        server.setBike("1000002", "voltage", "47.9");
        MainActivity a = main("13800000001");
        AMap map = a.mapView.getMap();
        fix(LAT, LON);
        // The camera must be on the fix at once, before any marker load has finished.
        assertAt(toMap(LAT, LON), map.getCameraPosition().target);
        // Markers load asynchronously, so the test waits for both a bike and the return point
        // before reading any position.
        waitFor(() -> marker(a, "车牌号:000002") != null && marker(a, "图书馆还车点") != null);
        Marker bike = marker(a, "车牌号:000001");
        assertAt(toMap(36.07020, 120.38030), bike.getPosition());
        assertAt(toMap(36.07050, 120.38050), marker(a, "图书馆还车点").getPosition());
        // battery = voltage / total_voltage, cut to a whole percent: 46.8/48 and 47.9/48
        assertEquals("剩余电量:97%", bike.getSnippet());
        assertEquals("剩余电量:99%", marker(a, "车牌号:000002").getSnippet());

        // Calling the listener directly fills the info view with the plate and the battery text
        // from the marker.
        a.markerClickListener.onMarkerClick(bike);
        assertEquals("车牌号:000001", ((TextView) a.mapView.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("剩余电量:97%", ((TextView) a.mapView.findViewById(R.id.tv_distance)).getText().toString());

        // the user drags the map where nothing is (the first empty answer, on start-up, was silent)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.2, 120.38), 17));
        waitForToast("附近没有车辆");
        // After refresh the bike's info window is not shown and the camera is back on the last
        // fix, not where the map was dragged.
        click(a.findViewById(R.id.btn_refresh));
        idle();
        assertFalse(bike.isInfoWindowShown());
        assertAt(toMap(LAT, LON), map.getCameraPosition().target);
    }

    @Test
    public void resumeShowsMessageDotAndReopensRideInProgress() {
        MainActivity a = main("13800000001");
        // The dot is set asynchronously, so its visibility is polled rather than read once.
        waitFor(() -> a.messageDot.getVisibility() == View.VISIBLE);

        // 13800000006 has ride 1004 paused on the server, so simply resuming a new screen opens
        // LockingActivity for it without any tap.
        Intent locking = waitForIntent(main("13800000006"));
        assertEquals(LockingActivity.class.getName(), locking.getComponent().getClassName());
        assertEquals("1004", locking.getStringExtra("orderid"));
    }

    @Test
    public void unlockAndRideCodesRoute() {
        MainActivity a = main("13800000005");
        // 13800000005 has ride 1003 in progress; the start it causes is taken off the list here,
        // so the loop below sees only its own starts.
        Intent riding = waitForIntent(a);
        // Each unlock result code with the screen it opens; the order id passed in, 77, is
        // forwarded unchanged as orderid.
        String[][] opens = {{"401", "RidingActivity"}, {"302", "LockingActivity"}, {"402", "BalanceActivity"},
                {"406", "BalanceActivity"}, {"403", "VerificationActivity"}};
        for (String[] row : opens) {
            a.isstart(row[0], "77");
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(row[0], "bike.school.com.xiaoan.activity." + row[1], next.getComponent().getClassName());
            assertEquals("77", next.getStringExtra("orderid"));
        }
        // a lookup that waited ("200") and then ended otherwise leaves the next one all its retries
        a.isstart("200", "");
        // Refusal codes only show their toast and start nothing.
        String[][] says = {{"301", "车辆已经被使用"}, {"303", "电量不足,请选择其他车辆"}, {"304", "故障车辆"},
                {"404", "您未实名认证"}, {"405", "您的账户有异常"}};
        for (String[] row : says) {
            a.isstart(row[0], "77");
            assertEquals(row[1], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        // "200": the lock is not answering yet; retried every 2 s, 21 times, then the user is told
        for (int i = 0; i <= 21; i++) {
            // i runs from 0 to 21, so isstart("200") is called 22 times. The check before each
            // call shows calls 1 to 21 left the earlier toast in place, and the check after the
            // loop shows call 22 raised the signal message.
            assertEquals("您的账户有异常", ShadowToast.getTextOfLatestToast());
            a.isstart("200", "");
        }
        assertEquals("当前位置信号不好,请到室外开阔位置重试", ShadowToast.getTextOfLatestToast());

        // on resume, cycling/index: 501 riding, 502 paused, 200 none
        assertEquals(RidingActivity.class.getName(), riding.getComponent().getClassName());
        assertEquals("1003", riding.getStringExtra("orderid"));
        a.isstartcys("502", "78");
        assertEquals(LockingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.isstartcys("200", "");
        assertNull(shadowOf(a).getNextStartedActivity());
        // 403: no deposit yet, so verification opens on its deposit step
        a.isstart("403", "77");
        // Built from the intent isstart started, so the extras it carries decide which fragment
        // verification opens on.
        VerificationActivity v = Robolectric.buildActivity(VerificationActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(v.getFragmentManager().findFragmentById(R.id.frag_ver) instanceof Fragdeposit);
    }

    @Test
    public void typedNumberUnlocks() {
        MainActivity a = main("13800000001");
        // lin2 on the scanner leads back to the number panel; idle lets the scanner close and
        // MainActivity show carPanel.
        click(openScanner(a).findViewById(R.id.lin2));
        idle();
        assertEquals(View.VISIBLE, a.carPanel.getVisibility());
        EditText number = a.findViewById(R.id.ed_carnum);
        // An empty entry and 100001 are both refused with the same toast; 1000001 below is
        // accepted.
        for (String wrong : new String[]{"", "100001"}) {
            number.setText(wrong);
            click(a.findViewById(R.id.btn_use));
            assertEquals("请输入正确车牌", ShadowToast.getTextOfLatestToast());
        }
        number.setText("1000001");
        click(a.findViewById(R.id.btn_use));
        // A good number opens RidingActivity with a new, non-empty order id and hides the panel
        // again.
        Intent riding = waitForIntent(a);
        assertEquals(RidingActivity.class.getName(), riding.getComponent().getClassName());
        assertNotEquals("", riding.getStringExtra("orderid"));
        assertEquals(View.GONE, a.carPanel.getVisibility());
    }

    @Test
    public void aClosedScreensWaitingLookupLeavesTheNextItsOwnDialog() {
        // Login is done apart from main() because this test needs the first controller to tear
        // that screen down.
        login("13800000001");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = first.get();
        // bike 1000008's lock does not answer yet ("200"): the lookup waits with its dialog
        a.carNumberInput.setText("1000008");
        click(a.findViewById(R.id.btn_use));
        // qingqiushu reaches 1 once the first "200" answer is in and the lookup is waiting to
        // retry; the dialog is read only then.
        waitFor(() -> (int) ReflectionHelpers.getField(a, "qingqiushu") == 1);
        Dialog waiting = ReflectionHelpers.getField(a, "mWeiboDialog");
        // The first screen is destroyed while its lookup still waits, and the second screen must
        // then work on its own.
        first.pause().stop().destroy();

        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        b.carNumberInput.setText("1000008");
        click(b.findViewById(R.id.btn_use));
        idle();
        Dialog loading = ReflectionHelpers.getField(b, "mWeiboDialog");
        // b has its own showing dialog, not the one left over from the destroyed screen.
        assertNotSame(waiting, loading);
        assertTrue(loading.isShowing());
    }

    @Test
    public void scanResultUnlocksByItsLastSixCharacters() {
        // 13800000007 owns unpaid ride 1005, which is why the scan ends on BalanceActivity.
        MainActivity a = main("13800000007");
        Intent scan = tapScan(a);
        // A five-character result is too short for a six-character number and is refused with a
        // toast.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "12345"));
        assertEquals("请扫描正确的二维码", ShadowToast.getTextOfLatestToast());
        // A cancelled scan with no data must be ignored without a crash or a toast change that
        // breaks the next step.
        shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, null);
        // Only the last six characters are kept: the text ends in 1000005, which gives 000005;
        // this goes into the number field and starts the unlock.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://b.example/?n=1000005"));
        assertEquals("000005", a.carNumberInput.getText().toString());
        Intent balance = waitForIntent(a);
        assertEquals(BalanceActivity.class.getName(), balance.getComponent().getClassName());
        assertEquals("1005", balance.getStringExtra("orderid"));
    }

    @Test
    public void unverifiedUserIsSentToVerification() {
        // 13800000002 is not verified, so a scan tap routes to VerificationActivity with is_real
        // "0".
        MainActivity a = main("13800000002");
        waitFor(() -> ReflectionHelpers.getField(a, "state") != null);
        Object state = ReflectionHelpers.getField(a, "state");
        // a tap before the user's state is in waits for it
        ReflectionHelpers.setField(a, "state", null);
        click(a.findViewById(R.id.saomiao));
        assertEquals("加载中...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        ReflectionHelpers.setField(a, "state", state);
        click(a.findViewById(R.id.saomiao));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("is_real"));
        // One tap starts exactly one screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void scannerTorchTogglesAndBackReopensNumberPanel() {
        // Declared before any screen is built, since the scanner created later is the one that
        // toggles the torch.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity a = main("13800000001");
        ScanActivity scan = openScanner(a);
        List<String> torch = new ArrayList<>();
        ((DecoratedBarcodeView) scan.findViewById(R.id.dbv_custom)).setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                torch.add("on");
            }

            @Override
            public void onTorchOff() {
                torch.add("off");
            }
        });
        click(scan.findViewById(R.id.lin1));
        click(scan.findViewById(R.id.lin1));
        assertEquals("[on, off]", torch.toString());
        // lin2 finishes the scanner and, on MainActivity, shows the number panel.
        click(scan.findViewById(R.id.lin2));
        idle();
        assertTrue(scan.isFinishing());
        assertEquals(View.VISIBLE, a.carPanel.getVisibility());
    }

    @Test
    public void torchInstructionsAndScreenButtons() throws Exception {
        MainActivity a = main("13800000001");
        CameraManager cameras = (CameraManager) a.getSystemService(Context.CAMERA_SERVICE);
        // Registers camera 0 with the shadow CameraManager so the torch calls have a camera to act
        // on.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // lin1main toggles the torch on camera 0: the first tap turns it on, the second off.
        click(a.findViewById(R.id.lin1main));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        click(a.findViewById(R.id.lin1main));
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        // The instructions pop-up is opened only after its three pages have loaded into the
        // adapter.
        waitFor(() -> a.pageAdapter.getCount() == 3);
        click(a.findViewById(R.id.shuoming));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewPager pager = popup.getContentView().findViewById(R.id.poppus_viewp);
        // Page images load asynchronously, so the wait is for the first page to show a drawable.
        waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0).findViewById(R.id.form_img)).getDrawable() != null);
        popup.getContentView().findViewById(R.id.popu_delet).performClick();
        assertFalse(popup.isShowing());

        // The torch is turned on again so the report-fault button can be seen turning it off as it
        // leaves.
        click(a.findViewById(R.id.lin1main));
        click(a.findViewById(R.id.btn_fix));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(ReportfaultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> a.messageDot.getVisibility() == View.VISIBLE);
        click(a.findViewById(R.id.relativeLayout2));
        assertEquals(MsgActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Opening messages hides the dot.
        assertEquals(View.GONE, a.messageDot.getVisibility());
        click(a.findViewById(R.id.im_grzx));
        assertEquals(PersonalCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The first back press only toasts; the second, right after it, finishes the activity. The
        // two presses run back to back, so any time limit between them is met.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void newerVersionOffersDownload() {
        MainActivity a = main("13800000001");
        // The update dialog appears asynchronously, so the test polls for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本更新", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the update writes update.apk into the app's external files directory; the test
        // waits until the file has content.
        File apk = new File(a.getExternalFilesDir(null), "update.apk");
        waitFor(() -> apk.length() > 0);
    }
}
