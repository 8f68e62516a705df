/*
 * Immutable price tier, with its bounds as long minutes and the price as a double; nothing here
 * checks that starttime is not after endtime.
 */
package bike.school.com.xiaoan.entity;

/**
 * A price tier: a flat price for a ride (or pause) lasting from starttime to endtime minutes.
 */
public class PriceInfo {
    private long starttime;
    private long endtime;
    private double price;

    public PriceInfo(long starttime, long endtime, double price) {
        this.starttime = starttime;
        this.endtime = endtime;
        this.price = price;
    }

    public long getStarttime() {
        return starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public double getPrice() {
        return price;
    }
}
