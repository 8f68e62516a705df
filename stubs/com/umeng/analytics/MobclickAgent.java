// Plain stand-in for Umeng analytics' MobclickAgent: the served SDK fails Java 17's bytecode
// verifier and reports to its maker's server. This one only logs how long each page was shown.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Page-time logging.
 */
public class MobclickAgent {
    private static final Map<String, Long> resumedAt = new HashMap<>();

    public static void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static void onPause(Context context) {
        String page = context.getClass().getName();
        Long start = resumedAt.remove(page);
        if (start != null) {
            Log.i("MobclickAgent", page + " shown for " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
