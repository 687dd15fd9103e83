/*
 * Maps precipitation samples to chart points of time against precipitation probability, one point
 * per sample in input order.
 */
package fred.weather3.adapters;

import android.content.Context;

import fred.weather3.R;
import fred.weather3.apis.forecast.model2.PrecipitationPoint;
import fred.weather3.views.charts.BaseChart;

import java.util.ArrayList;
import java.util.List;

public class ValueLineSeriesAdapter {
    float scale = 6f;
    String minuteFormat;

    public ValueLineSeriesAdapter(Context context) {
        minuteFormat = context.getResources().getString(R.string.minute_format);
    }

    public ArrayList<BaseChart.ChartPoint> fromPrecipitationPointList(List<PrecipitationPoint> data) {
        ArrayList<BaseChart.ChartPoint> chartData = new ArrayList<>();
        for (PrecipitationPoint precipitationPoint : data) {
                 // The probability comes back as a boxed number and is turned into a float for the
                 // chart.
                 float chance = precipitationPoint.getPrecipProbability().floatValue();
                 BaseChart.ChartPoint point = new BaseChart.ChartPoint(precipitationPoint.getTime(), chance);
                 chartData.add(point);
        }
        return chartData;
    }
}
