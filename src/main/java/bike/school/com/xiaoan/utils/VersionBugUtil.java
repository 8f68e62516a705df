/*
 * Tests whether the camera is usable by opening it and writing its own parameters back, and treats
 * any exception along the way as unusable.
 */
package bike.school.com.xiaoan.utils;

import android.hardware.Camera;

/**
 * Checks devices that report the camera permission granted but still refuse the camera.
 */
public class VersionBugUtil {

    /**
     * True when the camera can be opened now.
     */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            // Camera.open() returns null when the device has no back-facing camera; the next line
            // then throws, and the method answers false.
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Releasing the camera in finally frees it on both paths, so the app's own camera
            // screen can open it afterwards.
            if (camera != null) {
                camera.release();
            }
        }
    }
}
