package fred.weather3.tools;

import com.google.android.gms.common.ConnectionResult;

import fred.weather3.R;

/**
 * Messages for Play services failures.
 */
public class PlayServicesUtils {

    /**
     * Maps a status code to the string resource of its message. The codes handled here mean the
     * same as ConnectionResult and as the status of an ApiException; any other code reads as an
     * internal error.
     */
    public static int getConnectionResultErrorId(int statusCode) {
        switch (statusCode) {
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return R.string.SERVICE_VERSION_UPDATE_REQUIRED_error;
            case ConnectionResult.SERVICE_DISABLED:
                return R.string.SERVICE_DISABLED_error;
            case ConnectionResult.NETWORK_ERROR:
                return R.string.offline;
            case ConnectionResult.INTERNAL_ERROR:
            default:
                return R.string.INTERNAL_ERROR_error;
        }
    }
}
