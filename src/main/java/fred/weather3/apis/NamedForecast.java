/*
 * Pairs a weather forecast with the named location it belongs to, both set in the constructor and
 * read through getters.
 */
package fred.weather3.apis;

import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.locations.NamedLocation;

public class NamedForecast {
    WeatherForecast forecast;
    NamedLocation location;

    public NamedForecast(final NamedLocation loc, final WeatherForecast forecast) {
        this.location = loc;
        this.forecast = forecast;
    }

    public WeatherForecast getForecast() {
        return forecast;
    }

    public NamedLocation getLocation() {
        return location;
    }
}
