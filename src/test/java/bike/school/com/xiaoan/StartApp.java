/*
 * Runs the first-launch path end to end, printing where each step lands instead of asserting, and
 * stops early when the launcher goes anywhere but login. The login code is read from the server
 * after it is requested, so no real SMS is involved.
 */
package bike.school.com.xiaoan;

import android.widget.EditText;

import bike.school.com.xiaoan.activity.LauncherActivity;
import bike.school.com.xiaoan.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: runs the app under Robolectric against the campus API stand-in. The user
 * grants the launcher's permissions (AppTest), the launcher opens, and then the user logs in with
 * the SMS code the stand-in sent. Prints each screen reached.
 * Run: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        String screen = waitForStart(launcher);
        System.out.println("Launcher reached: " + screen);
        // A stored token or GPS turned off routes elsewhere; there is then nothing to log in, and
        // the run ends after the first print.
        if (!screen.equals(LoginActivity.class.getName())) {
            return;
        }
        // The login screen is built fresh, because Robolectric only records the intent the
        // launcher started and does not open it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        click(login.findViewById(R.id.btn_getcode));
        // The code exists only once the server has handled the request, so it is polled for rather
        // than read at once.
        waitFor(() -> server.smsCode("13800000001") != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(server.smsCode("13800000001"));
        click(login.findViewById(R.id.btn_login));
        System.out.println("Login reached: " + waitForStart(login));
    }
}
