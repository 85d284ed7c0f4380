package biz.fenmelio.app.vbs;

/**
 * Custom permission for receiving cloud-to-device messages.
 */
public final class Manifest {
    /**
     * Nested like android.Manifest.permission, so the constant reads as
     * Manifest.permission.C2D_MESSAGE.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "biz.fenmelio.app.vbs.permission.C2D_MESSAGE";
    }
}
