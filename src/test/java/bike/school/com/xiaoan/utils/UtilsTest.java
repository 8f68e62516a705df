/*
 * Checks the Utils marker helpers on an AMap taken from a MapView. One test adds a return point,
 * two bikes and a locked bike, checks each marker's title, snippet, position and icons, and then
 * clears them. The other checks that addEmulateData places twenty markers near a centre and, when
 * called again, moves them rather than adding more.
 */
package bike.school.com.xiaoan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.entity.LocationInfo;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The marker helpers on the map stand-in. */
public class UtilsTest extends AppTest {

    @Test
    public void markersForReturnPointsAndBikesThenRemoved() {
        AMap map = new MapView(app).getMap();
        Utils.removeMarkers();
        Utils.addstopcarlocation(map, Arrays.asList(new LocationInfo("36.071", "120.381", "东门", "")));
        Utils.addcarlocation(map, Arrays.asList(new LocationInfo("36.072", "120.382", "1000001", "80"),
                new LocationInfo("36.073", "120.383", "1000002", "60")));
        Utils.addlockedcarlocation(map, Arrays.asList(new LocationInfo("36.074", "120.384", "1000003", "10")));

        // The expected order follows the add calls: index 0 is the return point, 1 and 2 are the
        // bikes and 3 is the locked bike.
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals(4, markers.size());
        assertEquals("东门", markers.get(0).getTitle());
        assertEquals(36.071, markers.get(0).getPosition().latitude, 0);
        assertEquals("车牌号:1000002", markers.get(2).getTitle());
        assertEquals("剩余电量:60", markers.get(2).getSnippet());
        assertEquals(120.383, markers.get(2).getPosition().longitude, 0);
        assertEquals("车牌号:1000003", markers.get(3).getTitle());
        // A free bike and a locked bike are expected to get different icons.
        assertNotEquals(markers.get(1).getIcons(), markers.get(3).getIcons());

        Utils.removeMarkers();
        assertEquals(0, map.getMapScreenMarkers().size());
    }

    @Test
    public void emulatedMarkersAreAddedOnceThenMoved() {
        AMap map = new MapView(app).getMap();
        Utils.removeMarkers();
        LatLng centre = new LatLng(36.07, 120.38);
        Utils.addEmulateData(map, centre);
        for (Marker marker : map.getMapScreenMarkers()) {
            // Emulated markers are only expected to lie within 0.05 degrees of the centre, not
            // exactly at it.
            assertEquals(36.07, marker.getPosition().latitude, 0.05);
        }
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals(20, markers.size());
        Utils.addEmulateData(map, new LatLng(30.0, 110.0));
        assertEquals(20, map.getMapScreenMarkers().size());
        // The list taken before the second call is the one checked, so the same marker objects
        // must have moved to the new centre.
        for (Marker marker : markers) {
            assertEquals(30.0, marker.getPosition().latitude, 0.05);
        }
        Utils.removeMarkers();
    }
}
