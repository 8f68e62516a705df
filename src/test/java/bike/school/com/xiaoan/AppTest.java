/*
 * Shared JUnit and Robolectric base class. Before each test it gets a fresh CampusServer and the
 * application, grants permissions and turns GPS on; after each test it stops the server. Its
 * helpers act as the user and the device would: storing a token to log in, delivering GPS
 * locations, spacing taps for xUtils, and providing the storage and camera reply a photo needs.
 * Server answers are not ready at any fixed point, so tests poll with waitFor instead of running
 * the looper just once.
 */
package bike.school.com.xiaoan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import bike.school.com.xiaoan.utils.DataUtils;

import campusapi.CampusServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that reach the campus API stand-in: starts it as the JVM's HTTP proxy, grants
 * the permissions the app asks for and turns GPS on, as the user and the host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Replaced for each test. A test may stop it and assign a new one, as DetailblanceActivityTest
     * does, and stopServer then stops whichever server is current.
     */
    protected CampusServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = CampusServer.start();
        app = RuntimeEnvironment.getApplication();
        // The permissions are granted on the application, so every activity built afterwards sees
        // them; CAMERA is there for the photo flows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // GPS has to be on, because the launcher opens the location settings instead when it is
        // off (see LauncherActivityTest).
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Logs the seeded user in, as LoginActivity would leave it. */
    protected void login(String phone) {
        // Saved under the same "token" key that PostUtils sends with every request, so later
        // requests act as this phone's user.
        DataUtils.saveString(app, "token", server.tokenFor(phone));
    }

    /** Delivers a GPS fix (WGS-84) to every listener. */
    protected void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        // Running the looper hands the location to main-thread listeners before this method
        // returns.
        idle();
    }

    /**
     * Taps a view the way a person would, a moment after the last tap: xUtils' @Event binding
     * drops a click that comes within 300 ms of the one before, by the wall clock.
     */
    protected static void click(View view) {
        // 310 ms leaves a 10 ms margin over the 300 ms window, so two clicks in a row are both
        // delivered; each click costs that much real time.
        sleep(310);
        view.performClick();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Thread.sleep clears the interrupt flag when it throws; setting it again lets the
            // caller still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The host's part for a photo: storage mounted, and a media store that takes _data as Android
     * does for an app targeting 28 (Robolectric's own refuses it, as for scoped storage).
     */
    protected static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    /** The camera's part: writes the photo to the file the app asked for and answers RESULT_OK. */
    protected static void takePhoto(Activity activity, File file, byte[] photo) throws IOException {
        // Takes and consumes the activity's next start-for-result intent, so that intent has to be
        // the capture request; any other start queued before it fails the assertion.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test's file must be the one the app's capture intent points at, because the intent's
        // extras are never read here.
        Files.write(file.toPath(), photo);
        // The result carries no data intent, so the app has to find the photo in the file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    protected static void idle() {
        // Runs the work queued on the main looper so far; work posted later by other threads needs
        // another call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the server's answers come in. */
    protected static void waitFor(BooleanSupplier condition) {
        // 15 s of wall-clock time. The condition is checked after each pass of the looper, so a
        // condition that already holds returns after one pass.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The 20 ms pause gives work on other threads time to progress between passes instead
            // of spinning.
            sleep(20);
        }
        // fail throws AssertionError with a generic message that does not name which condition was
        // waited on.
        fail("condition not reached");
    }

    /** Waits for the next activity the given one starts and returns its class name. */
    protected static String waitForStart(Activity from) {
        // peek polls without consuming the intent; the get that follows removes it, so a second
        // waitForStart waits for a later start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts: a matching toast followed by any other toast is not seen.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
