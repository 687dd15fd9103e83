/*
 * Declares a single callback through which a view receives a whole forecast.
 */
package fred.weather3.shards.interfaces;

import fred.weather3.apis.forecast.model2.WeatherForecast;

public interface UpdatableWeatherView {
    void update(WeatherForecast weatherForecast);
}
