/*
 * Declares the app's own cloud-to-device messaging permission name as a constant.
 */
package app.tellero;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "app.tellero.permission.C2D_MESSAGE";
    }
}
