/*
 * Initialises xUtils once when the process starts, before any activity runs, so its http, view and
 * cookie helpers are ready for every screen.
 */
package bike.school.com.xiaoan;

import android.app.Application;

import org.xutils.x;

/**
 * The app's Application: starts xUtils, whose http, view injection and cookie store the screens use.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
