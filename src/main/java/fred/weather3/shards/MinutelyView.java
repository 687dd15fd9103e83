/*
 * Draws the minute-by-minute precipitation chart with an hour-long timeline under it. update
 * converts the forecast's minutely points through ValueLineSeriesAdapter, anchors the chart at the
 * first point's x and hands it the data. It then sets the timeline to relative labels over one
 * hour in five-minute steps. The chart and timeline fields are bound in onFinishInflate, so update
 * must come after inflation.
 */
package fred.weather3.shards;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import fred.weather3.R;
import fred.weather3.adapters.ValueLineSeriesAdapter;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.shards.interfaces.UpdatableWeatherView;
import fred.weather3.tools.UnitLocale;
import fred.weather3.views.Timeline;
import fred.weather3.views.charts.BaseChart;
import fred.weather3.views.charts.NowcastChart;

import java.util.ArrayList;

public class MinutelyView extends FrameLayout implements UpdatableWeatherView {
  @BindView(R.id.nowcastChart)
  NowcastChart nowcastChart;
  @BindView(R.id.timeline)
  Timeline timeline;

  // colors
  int rainColor;
  int graphLinesColor;

  public MinutelyView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);
  }

  @Override
  public void update(final WeatherForecast forecast) {
    final ValueLineSeriesAdapter adapter = new ValueLineSeriesAdapter(getContext());
    rainColor = getResources().getColor(R.color.rain);
    graphLinesColor = getResources().getColor(R.color.graph_lines);

    ArrayList<BaseChart.ChartPoint> points = adapter.fromPrecipitationPointList(forecast.getMinutely());

    nowcastChart.setMinX(System.currentTimeMillis() / 1000);
    // The chart's left edge comes from the first converted point, so the converted list must hold
    // at least one point or get(0) throws.
    nowcastChart.setMinX(points.get(0).x);

    nowcastChart.setData(points);

    timeline.setUseRelativeTimeStrings(true);
    timeline.setEndTime(UnitLocale.HOUR_IN_SECS);
    timeline.setMinTimeStep(UnitLocale.FIVE_MIN_IN_SECS);
  }

  public MinutelyView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
