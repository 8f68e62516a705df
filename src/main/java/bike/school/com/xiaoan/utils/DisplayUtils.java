/*
 * Converts sizes in density-independent pixels to device pixels, using the display's density
 * scale.
 */
package bike.school.com.xiaoan.utils;

import android.content.Context;

/**
 * Unit conversion for sizes given in dp.
 */
public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds a non-negative result to the nearest pixel: 10 dp
        // at density 2.75 is 27.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
