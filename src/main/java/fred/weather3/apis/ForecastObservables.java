/*
 * Holds shared timing, accuracy and age thresholds for location and forecast lookups, and maps
 * errors from those lookups to a message string resource.
 */
package fred.weather3.apis;

import com.google.gson.stream.MalformedJsonException;

import fred.weather3.R;
import fred.weather3.tools.Logg;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

public class ForecastObservables {
    public static long WAIT_TIME_FOR_ACCURATE_LOCATION = 3000;  // 3s
    public static long WAIT_TIME_FOR_LOCATION = 20000;  // 20s
    public static long SUBTHROUGHFARE_ADDRESS_ACCURACY = 10;
    public static long THROUGHFARE_ADDRESS_ACCURACY = 30;
    public static long LOCATION_AGE_PREFERENCE = 1000 * 60 * 20;  // 20 min
    public static long LOCATION_ACCURACY_PREFERENCE = 80;

    public static long LAZY_FORECAST_AGE_LIMIT = 1000 * 60 * 60 * 4;  // 4 hrs

    /**
     * Checks run in order and the first matching type wins; unknown hosts, refused connections,
     * HTTP errors and malformed JSON all give the offline message, and only cancellations and
     * unmatched errors are logged before falling back to the default message.
     */
    public static int getErrorStringId(final Throwable error) {
        if (error instanceof SecurityException)
            return R.string.location_permission_denied;
        else if (error instanceof SocketTimeoutException)
            return R.string.weather_server_broken_error;
        else if (error instanceof UnknownHostException || error instanceof ConnectException
                || error instanceof HttpException)
            return R.string.offline;
        else if (error instanceof TimeoutException)
            return R.string.location_unavailable_error;
        else if (error instanceof MalformedJsonException)
            return R.string.offline;
        else if (error instanceof CancellationException) {
            // Logs the wrapped cause rather than the cancellation itself.
            Logg.logHandledException(error.getCause());
            return R.string.default_retrofit_error;
        } else {
            Logg.logHandledException(error);
            return R.string.default_retrofit_error;
        }
    }
}
