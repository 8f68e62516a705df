/*
 * Wraps one private SharedPreferences file for string values; each write uses commit, which is
 * synchronous, so the value is saved when the call returns.
 */
package bike.school.com.xiaoan.utils;

import android.content.Context;

/**
 * Strings kept in the SharedPreferences file "User" (the one Untilslist.clearuser clears).
 */
public class DataUtils {
    private static final String FILE = "User";

    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * A key never saved reads "".
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Removes every stored value (token included); the second argument is not used.
     */
    public static void deltall(Context context, String key) {
        // Clears the whole file, so a later getString of any key returns "".
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
