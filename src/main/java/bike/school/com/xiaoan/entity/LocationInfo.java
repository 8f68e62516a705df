/*
 * Plain holder of map point data. All values are kept as the strings received, so the coordinates
 * must be parsed before any numeric use.
 */
package bike.school.com.xiaoan.entity;

/**
 * A point on the map: a bike (number and battery) or a return point (name, no battery).
 */
public class LocationInfo {
    private String lat;
    private String lon;
    private String number;
    /**
     * Battery value; it has no meaning for return points.
     */
    private String voltage;

    public LocationInfo(String lat, String lon, String number, String voltage) {
        this.lat = lat;
        this.lon = lon;
        this.number = number;
        this.voltage = voltage;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getNumber() {
        return number;
    }

    public String getVoltage() {
        return voltage;
    }
}
