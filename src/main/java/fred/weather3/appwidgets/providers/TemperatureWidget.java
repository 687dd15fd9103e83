/*
 * An empty subclass of DayWidget, so all of its behavior comes from ForecastWidgetProvider through
 * DayWidgetCompact.
 */
package fred.weather3.appwidgets.providers;

public class TemperatureWidget extends DayWidget {
}
