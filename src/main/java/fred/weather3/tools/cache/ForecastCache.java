/*
 * Keeps forecasts and the last good current location in one static ParcelDiskCache keyed by
 * strings. init must run before any other method, because every method uses the static diskCache.
 * If opening fails, the exception is only logged. Forecast keys are built from coordinates rounded
 * to two decimals plus the language, so put and get for nearby points share one entry.
 */
package fred.weather3.tools.cache;

import android.content.Context;
import android.location.Location;

import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.tools.Logg;

import java.util.Locale;

public class ForecastCache {

    private static ParcelDiskCache diskCache;

    public static void init(Context context) {

        try {
            diskCache = ParcelDiskCache.open(context, "ForecastCache", 250000L);
        } catch (Exception e) {
            Logg.logHandledException(e);
        }

    }

    public static void clear(Context context) {
        diskCache.clear();
        // The cache is opened again after clearing, so later put and get calls still have a
        // diskCache to use.
        init(context);
    }

    public static String getIdentifier(WeatherForecast weatherForecast) {
        return getIdentifier(weatherForecast.getLocation(), weatherForecast.getLang());
    }

    public static String getIdentifier(Location location, String language) {
        // Locale.ENGLISH fixes the decimal point that replace turns into "d". For example,
        // 51.5074, -0.1278 and "en" give "51d51_-0d13_en".
        String lat = String.format(Locale.ENGLISH, "%.2f", location.getLatitude());
        String lng = String.format(Locale.ENGLISH, "%.2f", location.getLongitude());
        return lat.replace(".", "d") + "_" + lng.replace(".", "d") + "_" + language;
    }

    public static void put(WeatherForecast weatherForecast) {
        diskCache.set(getIdentifier(weatherForecast), weatherForecast);
    }

    public static WeatherForecast get(Location location, String language) {

        return (WeatherForecast) diskCache.get(getIdentifier(location, language), WeatherForecast.class.getClassLoader());

    }

    public static void putLastSuccessfulCurrentLocation(NamedLocation location) {
        diskCache.set("last_current_location", location);
    }

    public static NamedLocation getLastSuccessfulCurrentLocation() {
        return (NamedLocation) diskCache.get("last_current_location", NamedLocation.class.getClassLoader());
    }

}
