/*
 * Converts a day's temperature samples into chart points with time on x, temperature on y and a
 * formatted label, then adds an unlabeled point at the day's end time when the last sample stops
 * short of it.
 */
package fred.weather3.adapters;

import android.content.Context;

import fred.weather3.apis.forecast.model2.Day;
import fred.weather3.apis.forecast.model2.TemperaturePoint;
import fred.weather3.tools.UnitLocale;
import fred.weather3.views.charts.BaseChart;

import java.util.ArrayList;
import java.util.List;

public class TemperatureChartAdapter {

    public static ArrayList<BaseChart.ChartPoint> fromDay(Context context, Day day) {
        ArrayList<BaseChart.ChartPoint> points = new ArrayList<>();
        List<TemperaturePoint> temperatures = day.getTempData();

        for (int i = 0; i < temperatures.size(); i++) {
            TemperaturePoint data = temperatures.get(i);
            BaseChart.ChartPoint point = new BaseChart.ChartPoint();
            point.x = data.getTime();
            point.y = data.getTemperature();
            point.label = UnitLocale.formatTemperature(context, data.getTemperature(), true);
            points.add(point);
        }

        // With no samples, the list stays empty and no end point is added.
        int lastPointIndex = temperatures.size() - 1;
        if (temperatures.size() > 0 && temperatures.get(lastPointIndex).getTime() != day.getEndTime()) {
            BaseChart.ChartPoint point = new BaseChart.ChartPoint();
            point.x = day.getEndTime();

            float lastTemp = temperatures.get(lastPointIndex).getTemperature();
            // The end point carries the last change on by half: with samples 10 then 12 it gets 12
            // - (10 - 12) / 2 = 13, and a single sample is held flat.
            if (temperatures.size() > 1) {
                float beforeTemp = temperatures.get(lastPointIndex - 1).getTemperature();
                point.y = lastTemp - ((beforeTemp - lastTemp) / 2f);
            } else {
                point.y = lastTemp;
            }

            points.add(point);
        }

        return points;
    }
}
