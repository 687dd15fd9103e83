/*
 * An empty subclass of DayWidgetCompact that adds nothing and inherits all of its behavior.
 */
package fred.weather3.appwidgets.providers;

public class DayWidget extends DayWidgetCompact {
}
