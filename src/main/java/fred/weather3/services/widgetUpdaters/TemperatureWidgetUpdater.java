/*
 * Turns the day widget into a temperature widget: updateChart draws a line chart of the day's
 * temperatures into a fixed 80dp-high bitmap, and the overridden timeline is narrowed to the
 * chart's plot area. temperatureChart is created in updateChart and read by showTimeline, which
 * works because DayWidgetUpdater.updateWidget draws the chart before the timeline.
 */
package fred.weather3.services.widgetUpdaters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import fred.weather3.R;
import fred.weather3.adapters.TemperatureChartAdapter;
import fred.weather3.apis.forecast.model2.Day;
import fred.weather3.tools.Utils;
import fred.weather3.views.Timeline;
import fred.weather3.views.charts.BaseChart;
import fred.weather3.views.charts.LineChart;

import java.util.ArrayList;
import java.util.TimeZone;

public class TemperatureWidgetUpdater extends DayWidgetUpdater {

    public TemperatureWidgetUpdater(Context cx, int appWidgetId) {
        super(cx, R.layout.widget_day_view_temperature, appWidgetId);
    }

    LineChart temperatureChart;

    @Override
    public void showTimeline(Day day, TimeZone tz) {

        Timeline timeline = new Timeline(context, null);
        timeline.setStartTime( day.getStartTime() );
        timeline.setEndTime( day.getEndTime() );
        timeline.setTimeZone( tz );

        timeline.setLabelColor( secondaryColor );
        // Subtracting the chart's left and right borders lines the timeline up with the plotted
        // area; e.g. width 400 with borders 30 and 10 gives 360.
        timeline.setValueToValueWidth( widgetWidth - temperatureChart.getBorderLeft() - temperatureChart.getBorderRight() );


        widgetViews.setImageViewBitmap(R.id.timeline, drawViewToBitmap( timeline ));
    }

    @Override
    protected void updateChart(Day day) {

        ArrayList<BaseChart.ChartPoint> data = TemperatureChartAdapter.fromDay(context, day);

        temperatureChart = new LineChart(context, null );
        temperatureChart.setMinRange( context.getResources().getInteger(R.integer.min_line_chart_temperature_range) );
        temperatureChart.setLayoutParams( new ViewGroup.LayoutParams( widgetWidth, Utils.dpToPx(80f) ) );

        temperatureChart.setChartColor( context.getResources().getColor( R.color.temperature ) );
        temperatureChart.setTextColor( primaryColor );
        temperatureChart.setBgColor( Color.TRANSPARENT );

        // Measured exactly at widgetWidth by 80dp rather than through drawViewToBitmap, so the
        // height is fixed instead of taken from the view.
        temperatureChart.measure(View.MeasureSpec.makeMeasureSpec(widgetWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Utils.dpToPx(80f), View.MeasureSpec.EXACTLY));

        // The x axis starts at the day's start time, matching the timeline's start.
        temperatureChart.setMinX( day.getStartTime() );

        temperatureChart.setData( data );

        Bitmap bitmap = Bitmap.createBitmap(widgetWidth, Utils.dpToPx(80f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        temperatureChart.draw(canvas);

        widgetViews.setImageViewBitmap(R.id.appwidget, bitmap);
    }
}
