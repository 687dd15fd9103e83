/*
 * Declares a view contract: init receives a whole forecast, update a single day.
 */
package fred.weather3.shards.interfaces;

import fred.weather3.apis.forecast.model2.Day;
import fred.weather3.apis.forecast.model2.WeatherForecast;

public interface DayView {
    void init(WeatherForecast weatherForecast);

    void update(Day day);
}
