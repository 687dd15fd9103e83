/*
 * An empty subclass of ForecastWidgetProvider that adds nothing and inherits all of its behavior.
 */
package fred.weather3.appwidgets.providers;

import fred.weather3.appwidgets.ForecastWidgetProvider;

public class DayWidgetCompact extends ForecastWidgetProvider {
}
