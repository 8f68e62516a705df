/*
 * Checks that the manifest registers MapService, that startService resolves to it, and that the
 * recorded start intent can take a service through create and onStartCommand without throwing.
 */
package bike.school.com.xiaoan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** MapService is declared and starts. */
public class MapServiceTest extends AppTest {

    @Test
    public void startsAsDeclared() throws Exception {
        ComponentName name = new ComponentName(app, MapService.class);
        assertNotNull(app.getPackageManager().getServiceInfo(name, 0));
        // Robolectric records the start instead of running the service, so the test builds the
        // service itself from the recorded intent.
        assertEquals(name, app.startService(new Intent(app, MapService.class)));
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) means no flags and start id 1.
        MapService service = Robolectric.buildService(MapService.class, started).create().startCommand(0, 1).get();
        assertNotNull(service.getApplication());
    }
}
