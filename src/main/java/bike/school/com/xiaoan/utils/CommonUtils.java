/*
 * Holds static text formatting shared by the lists and the balance screen.
 */
package bike.school.com.xiaoan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared text helpers.
 */
public class CommonUtils {

    /**
     * A time stamp in seconds, e.g. "1500000000", as "yyyy-MM-dd HH:mm" in the device's time zone.
     */
    public static String getDate(String seconds) {
        // Input that is not a number throws NumberFormatException from Long.valueOf.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.valueOf(seconds) * 1000));
    }
}
