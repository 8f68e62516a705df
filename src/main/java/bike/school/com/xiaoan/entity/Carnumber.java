/*
 * Immutable holder for one bike number string, set once in the constructor and read back through
 * its getter.
 */
package bike.school.com.xiaoan.entity;

/**
 * A bike number already seen on the map.
 */
public class Carnumber {
    private String carnumber;

    public Carnumber(String carnumber) {
        this.carnumber = carnumber;
    }

    public String getCarnumber() {
        return carnumber;
    }
}
