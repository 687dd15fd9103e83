package fred.weather3.tools;

import android.util.Log;

/**
 * Logs handled exceptions and breadcrumbs to the Android log.
 */
public class Logg {
    private static final String TAG = "Weather3";

    public static void breadcrumb(String message) {
        Log.i(TAG, message);
    }

    /**
     * Callers pass what a failed task reports, which may be null.
     */
    public static void logHandledException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "Handled exception without details");
        } else {
            Log.w(TAG, "Handled exception", throwable);
        }
    }
}
