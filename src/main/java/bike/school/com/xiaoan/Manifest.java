/*
 * Holds the app's two custom permission names as string constants for other code to reference.
 */
package bike.school.com.xiaoan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "bike.school.com.xiaoan.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "bike.school.com.xiaoan.permission.JPUSH_MESSAGE";
    }
}
