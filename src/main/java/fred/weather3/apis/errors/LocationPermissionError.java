/*
 * A SecurityException subclass that only hands its message to the superclass.
 */
package fred.weather3.apis.errors;

public class LocationPermissionError extends SecurityException {

    public LocationPermissionError(String s) {
        super(s);
    }
}
