/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package fred.weather3;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "fred.weather3.permission.C2D_MESSAGE";
    }
}
