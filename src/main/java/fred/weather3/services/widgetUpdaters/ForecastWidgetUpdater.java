/*
 * Widget updater contract: fill views from a forecast or show an error, then send them with
 * publishUpdate.
 */
package fred.weather3.services.widgetUpdaters;

import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.locations.NamedLocation;

public interface ForecastWidgetUpdater {

     void updateWidget(NamedLocation namedLocation, WeatherForecast forecast);
     void publishUpdate();
     void showError(String errorMsg);
}
