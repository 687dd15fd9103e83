/*
 * Draws the upcoming precipitation as a line built by a chart factory from the minutely data, with
 * three reference levels, above a timeline set to relative time labels. Views are bound when
 * inflation finishes. show reads both colors before building the reference values, because those
 * values read the graph line color field.
 */
package fred.weather3.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import fred.weather3.R;
import fred.weather3.mappers.PrecipChartFactory;
import fred.weather3.apis.forecast.model.WeatherResponse;
import fred.weather3.charts.ValueLineChart;
import fred.weather3.charts.data.ChartValue;
import fred.weather3.charts.data.PrecipLineData;
import fred.weather3.controllers.common.WeatherSection;
import fred.weather3.views.Timeline;

import java.util.ArrayList;
import java.util.List;

public class MinutelyView extends FrameLayout implements WeatherSection {
    @Bind(R.id.probabilityChart) ValueLineChart probabilityChart;
    @Bind(R.id.timeline) Timeline timeline;

    int graphLinesColor;
    int rainColor;

    public MinutelyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinutelyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void show(WeatherResponse weather) {
        PrecipChartFactory chartFactory = new PrecipChartFactory(getContext());
        rainColor = getResources().getColor(R.color.rain);
        graphLinesColor = getResources().getColor(R.color.graph_lines);

        PrecipLineData chartData = chartFactory.create(weather.getMinutely().getPrecipData());
        chartData.setColor(getResources().getColor(R.color.rain));
        // Clearing first keeps repeated show calls from stacking one line per call.
        probabilityChart.clear();
        probabilityChart.addLine(chartData);
        probabilityChart.setStandardValues(getStandardValues());

        timeline.setUseRelativeTimeStrings(true);
        // 60*60 and 5*60 give an end time of 3600 and a minimum step of 300, in the unit Timeline
        // uses.
        timeline.setEndTime(60*60);
        timeline.setMinTimeStep(5*60);
    }

    private List<ChartValue> getStandardValues() {
        List<ChartValue> values = new ArrayList<>();

        // Fully transparent white
        values.add(new ChartValue(0x00FFFFFF, 1, 0));
        // Both lower levels use the graph line color, so graphLinesColor must be loaded before
        // this method runs, as show does.
        values.add(new ChartValue(graphLinesColor, .66f, 0));
        values.add(new ChartValue(graphLinesColor, .33f, 0));

        return values;
    }
}
