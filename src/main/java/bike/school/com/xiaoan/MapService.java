package bike.school.com.xiaoan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Started-only service: onBind returns null, so nothing can bind to it.
 */
public class MapService extends Service {

    /**
     * Binding is not supported, so this always returns null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
