/*
 * Fills the compact day widget for one day of the daily forecast, picked by the dayOfWeek setting:
 * optional min/max temperatures, location, weekday name and a stacked bar chart rendered into a
 * bitmap. The chosen day is kept in currentDay so subclasses can draw more for it after this
 * updateWidget returns.
 */
package fred.weather3.services.widgetUpdaters;

import android.content.Context;
import android.text.SpannableStringBuilder;

import fred.weather3.R;
import fred.weather3.apis.forecast.model2.Day;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.tools.UnitLocale;
import fred.weather3.tools.W;
import fred.weather3.views.StackedBarChart;
import fred.weather3.views.dayViews.DayViewSky;

import java.util.TimeZone;

public class DayWidgetCompactUpdater extends AppWidgetUpdater {
    /**
     * Set by updateWidget whenever a valid day is found; left unchanged when the error path
     * returns early.
     */
    Day currentDay;

    public DayWidgetCompactUpdater(Context cx, int layout, int appWidgetId) {
        super(cx, layout, appWidgetId);
    }

    public DayWidgetCompactUpdater(Context cx, int appWidgetId) {
        super(cx, R.layout.widget_day_view_sky_compact, appWidgetId);

    }

    private void showDayOfWeek(long time, TimeZone tz) {
        String dayOfWeek = UnitLocale.formatDayOfWeek(time, tz, context);

        widgetViews.setTextColor(R.id.day_of_week, primaryColor );
        widgetViews.setTextViewText(R.id.day_of_week, dayOfWeek);
    }

    private void showTemperatures(Day day)
    {
        SpannableStringBuilder temperatureString = DayViewSky.createTemperatureString(context, day,
                secondaryColor, tertiaryColor );

        widgetViews.setTextColor(R.id.temperatures, primaryColor );
        widgetViews.setTextViewText(R.id.temperatures, temperatureString);
    }


    protected void updateChart(Day day) {
        // Built off screen with no attributes only to be drawn into a bitmap, since RemoteViews
        // cannot carry a custom view.
        StackedBarChart chart = new StackedBarChart(context, null);
        chart.setEmptyBarColor( primaryColor );

        chart.setValues( day.getChartData( context ));


        widgetViews.setImageViewBitmap(R.id.appwidget, drawViewToBitmap(chart));
    }


    @Override
    public void updateWidget(NamedLocation namedLocation, WeatherForecast forecast) {
        super.updateWidget(namedLocation, forecast);

        // The setting is used as an index into getDaily(); text that is not an integer makes
        // Integer.parseInt throw.
        int dayPosition = Integer.parseInt(W.dayOfWeek.get());
        // An index past the end, e.g. 7 when seven days are loaded, shows the offline message
        // instead.
        if (dayPosition >= forecast.getDaily().size())
        {
            showError( context.getString(R.string.offline) );
            return;
        }

        currentDay = forecast.getDaily().get(dayPosition);

        hideUxMessage();

        if (W.showMinmax.get()) showTemperatures( currentDay );

        updateLocation();

        showDayOfWeek( currentDay.getStartTime(), forecast.getTimezone() );

        updateChart(currentDay);
    }

}
