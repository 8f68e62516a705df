/*
 * Tests PersonalCenterActivity for a verified user and a new one. open() logs in, builds the
 * screen and waits until the balance text is filled in; text() and image() read a view's text and
 * the resource id its drawable came from, and tap() clicks and pops the started intent. During
 * logout the test itself subscribes to EventBus to capture the String events posted.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The personal centre, its links, share and logout; avatar and badge rules. */
public class PersonalCenterActivityTest extends AppTest {
    /**
     * Collects String events only while this test is registered with EventBus.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * EventBus calls this for each String posted while the test is registered.
     */
    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    private PersonalCenterActivity open(String phone) {
        login(phone);
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // tv_pcmnm holds the balance and stays empty until the profile has loaded, so it marks the
        // end of loading.
        waitFor(() -> !text(activity, R.id.tv_pcmnm).isEmpty());
        return activity;
    }

    private static String text(PersonalCenterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(PersonalCenterActivity activity, int id) {
        // Returns the resource id the drawable was made from, so icons are compared by resource
        // and not by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent tap(PersonalCenterActivity activity, int id) {
        click(activity.findViewById(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsProfileOpensLinksSharesAndLogsOut() {
        PersonalCenterActivity activity = open("13800000001");
        // shareTitle arrives with its own request; waiting for it gives the share dialog below a
        // title.
        waitFor(() -> activity.shareTitle != null);
        assertEquals("张三", text(activity, R.id.textView10));
        assertEquals("已认证", text(activity, R.id.tv_state));
        assertEquals("20.00元", text(activity, R.id.tv_pcmnm));
        assertEquals(R.mipmap.img_nanstudent, image(activity, R.id.im_headpic));
        assertEquals(R.mipmap.img_yrzh, image(activity, R.id.im_state));

        assertEquals(MytripActivity.class.getName(), tap(activity, R.id.con_1).getComponent().getClassName());
        assertEquals(PersonalPurseActivity.class.getName(), tap(activity, R.id.con_2).getComponent().getClassName());
        assertEquals(ConponsActivity.class.getName(), tap(activity, R.id.con_3).getComponent().getClassName());
        // The urls extra carries the server's value for each link, 1004 and 1005 here.
        assertEquals("1004", tap(activity, R.id.con_5).getStringExtra("urls"));
        assertEquals("1005", tap(activity, R.id.con_6).getStringExtra("urls"));
        // For a verified user the badge text opens nothing.
        assertEquals(null, tap(activity, R.id.tv_state));

        click(activity.findViewById(R.id.con_4));
        assertEquals("校园单车 邀请有礼", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Registered only around logout so only the events it posts are collected; the list must
        // then hold exactly one "finish".
        EventBus.getDefault().register(this);
        click(activity.findViewById(R.id.btn_tcdl));
        // dcu_tv_cancel is the button this dialog is answered with here, and that answer logs out.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dcu_tv_cancel));
        EventBus.getDefault().unregister(this);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logout leaves an empty token in DataUtils.
        assertEquals("", DataUtils.getString(app, "token"));
        assertTrue(activity.isFinishing());
        assertEquals(List.of("finish"), events);
    }

    @Test
    public void avatarAndBadgeFollowIdentityGenderAndState() {
        // A new user: no name (the phone shows), not verified, and the badge opens verification.
        PersonalCenterActivity activity = open("13800000002");
        assertEquals("13800000002", text(activity, R.id.textView10));
        assertEquals("未认证", text(activity, R.id.tv_state));
        assertEquals(R.mipmap.img_nanstudent, image(activity, R.id.im_headpic));
        Intent verify = tap(activity, R.id.im_state);
        assertEquals(VerificationActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("0", verify.getStringExtra("is_real"));

        // identity type, gender, is_real -> avatar, badge icon, badge text
        Object[][] rules = {
                {"1", "1", "2", R.mipmap.img_nvstudent, R.mipmap.img_unyz, "认证失败"},
                {"2", "0", "1", R.mipmap.img_nan2b, R.mipmap.img_yrzh, "已认证"},
                {"2", "1", "3", R.mipmap.img_nv2bb, R.mipmap.img_unyz, "认证审核中"},
                {"", "1", "0", R.mipmap.img_nanstudent, R.mipmap.img_unyz, "未认证"},
        };
        for (Object[] rule : rules) {
            // Arguments go in as name, is_real, "0", gender, identity type, the reverse of the
            // table's column order. The last row shows an empty identity type falling back to the
            // male student avatar even with gender "1".
            activity.intview("李四", (String) rule[2], "0", (String) rule[1], (String) rule[0]);
            assertEquals(rule[3], image(activity, R.id.im_headpic));
            assertEquals(rule[4], image(activity, R.id.im_state));
            assertEquals(rule[5], text(activity, R.id.tv_state));
        }
        // The name shown comes from intview's first argument, replacing the phone shown for a user
        // with no name.
        assertEquals("李四", text(activity, R.id.textView10));
    }
}
