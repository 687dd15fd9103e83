/*
 * Keeps weather responses in a Reservoir disk cache limited to 250000 bytes, keyed by coordinates
 * rounded to three decimals plus the language. Writing and reading use the same key builder, so a
 * response stored with put is found by get with nearby coordinates and the same language. init
 * sets up the store, so it has to run before put or get.
 */
package fred.weather3.tools;

import android.content.Context;

import com.anupcowkur.reservoir.Reservoir;

import fred.weather3.apis.forecast.model.WeatherResponse;

import java.util.Locale;

import rx.Observable;

public class ForecastCache {

    public static void init(Context context) {
        try {
            // Setup failures are logged rather than thrown, so the app keeps running without a
            // working cache.
            Reservoir.init(context, 250000L); //in bytes (quarter MB)
        } catch (Exception e) {
            Logg.logHandledException(e);
        }
    }

    public static String getIdentifier(WeatherResponse weatherResponse) {
        return getIdentifier(
                weatherResponse.getLatitude(),
                weatherResponse.getLongitude(),
                weatherResponse.getLang());
    }

    public static String getIdentifier(double latitude, double longitude, String language) {
        // Locale.ENGLISH keeps a dot as the decimal mark, so keys match across device locales; for
        // example 51.5074, -0.1278 and "en" give "51.507.-0.128.en".
        return String.format(Locale.ENGLISH, "%.3f", latitude) +
                "." +
                String.format(Locale.ENGLISH, "%.3f", longitude) +
                "." +
                language;
    }

    public static void put(WeatherResponse weatherResponse) {
        // The write runs through the Observable; its boolean result is dropped and any error is
        // logged.
        Reservoir.putUsingObservable(getIdentifier(weatherResponse), weatherResponse)
                .subscribe(ForecastCache::ignoreResult, Logg::logHandledException);
    }

    static void ignoreResult(Boolean result) {
        //result of storing is not used
    }

    public static Observable<WeatherResponse> get(double latitude, double longitude, String language) {
        return Reservoir.getUsingObservable(getIdentifier(latitude, longitude, language), WeatherResponse.class);
    }
}
