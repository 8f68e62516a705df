/*
 * Drives login through real requests: requestCode types a phone number, taps for a code and waits
 * until the server holds a code and a toast has appeared. The tests then log in with that code or
 * with a wrong one, or start main with an expired token. Each checks both the screen that was
 * started and the stored token.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.utils.DataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logging in, and the main screen's expired token, through the stand-in server. */
public class LoginActivityTest extends AppTest {
    private static final String PHONE = "13800000001";

    private LoginActivity requestCode() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(PHONE);
        click(activity.findViewById(R.id.btn_getcode));
        // Both are awaited, since the server may hold the code before the app has shown its
        // answer.
        waitFor(() -> server.smsCode(PHONE) != null && ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void codeLogsInAndOpensMain() {
        LoginActivity activity = requestCode();
        ((EditText) activity.findViewById(R.id.et_code)).setText(server.smsCode(PHONE));
        click(activity.findViewById(R.id.btn_login));
        assertEquals(MainActivity.class.getName(), waitForStart(activity));
        // A successful login leaves a non-empty token in storage.
        assertNotEquals("", DataUtils.getString(app, "token"));
    }

    @Test
    public void wrongCodeShowsServersMessage() {
        LoginActivity activity = requestCode();
        String code = server.smsCode(PHONE);
        ((EditText) activity.findViewById(R.id.et_code)).setText(code.equals("0000") ? "1111" : "0000");
        String before = ShadowToast.getTextOfLatestToast();
        click(activity.findViewById(R.id.btn_login));
        // != compares references, so any new toast String counts as a change, even one with the
        // same text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != before);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // A failed login leaves the stored token empty.
        assertEquals("", DataUtils.getString(app, "token"));
    }

    @Test
    public void expiredTokenSendsMainBackToLogin() {
        DataUtils.saveString(app, "token", "expired");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The location delivery leads main to make a request with the refused token, which sends
        // the user back to login and clears the token.
        fix(36.0700, 120.3800);
        assertEquals(LoginActivity.class.getName(), waitForStart(activity));
        assertEquals("", DataUtils.getString(app, "token"));
    }
}
