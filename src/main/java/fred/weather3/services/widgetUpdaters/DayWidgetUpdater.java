/*
 * Extends the compact day widget with a larger layout, an expanded bar chart and a timeline bitmap
 * spanning the chosen day in the forecast's time zone.
 */
package fred.weather3.services.widgetUpdaters;

import android.content.Context;

import fred.weather3.R;
import fred.weather3.apis.forecast.model2.Day;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.views.StackedBarChart;
import fred.weather3.views.Timeline;

import java.util.TimeZone;

public class DayWidgetUpdater extends DayWidgetCompactUpdater {


    public DayWidgetUpdater(Context cx, int layout, int appWidgetId) {
        super(cx, layout, appWidgetId);
    }

    public DayWidgetUpdater(Context cx, int appWidgetId) {
        super(cx, R.layout.widget_day_view_sky, appWidgetId);

    }

    public void showTimeline(Day day, TimeZone tz) {
        Timeline timeline = new Timeline(context, null);
        // The timeline spans the day's start to end time, labelled in the given time zone.
        timeline.setStartTime( day.getStartTime() );
        timeline.setEndTime( day.getEndTime() );
        timeline.setTimeZone( tz );

        timeline.setLabelColor( secondaryColor );

        widgetViews.setImageViewBitmap(R.id.timeline, drawViewToBitmap( timeline ));
    }


    @Override
    protected void updateChart(Day day) {

        StackedBarChart chart = new StackedBarChart(context, null);
        chart.setEmptyBarColor( primaryColor );

        // setExpanded is the only difference from the compact chart; colors and data are the same.
        chart.setExpanded();
        chart.setValues( day.getChartData( getContext() ));

        widgetViews.setImageViewBitmap(R.id.appwidget, drawViewToBitmap(chart));
    }

    @Override
    public void updateWidget(NamedLocation namedLocation, WeatherForecast forecast) {
        super.updateWidget(namedLocation, forecast);

        // currentDay is the day the superclass updateWidget picked, so this has to run after that
        // call.
        showTimeline( currentDay, forecast.getTimezone() );
    }
}
