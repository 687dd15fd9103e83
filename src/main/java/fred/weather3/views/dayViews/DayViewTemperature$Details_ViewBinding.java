/*
 * Fills the temperature details panel's line chart and timeline fields from views found by id in
 * the source view, and nulls both on unbind. Each lookup fails if its id is missing or the view
 * has another type.
 */
package fred.weather3.views.dayViews;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fred.weather3.R;
import fred.weather3.views.Timeline;
import fred.weather3.views.charts.LineChart;

public class DayViewTemperature$Details_ViewBinding implements Unbinder {
  private DayViewTemperature.Details target;

  @UiThread
  public DayViewTemperature$Details_ViewBinding(DayViewTemperature.Details target, View source) {
    this.target = target;

    target.temperatureChart2 = Utils.findRequiredViewAsType(source, R.id.temperature_chart2, "field 'temperatureChart2'", LineChart.class);
    target.timeline = Utils.findRequiredViewAsType(source, R.id.timeline, "field 'timeline'", Timeline.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DayViewTemperature.Details target = this.target;
    // A repeated unbind throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.temperatureChart2 = null;
    target.timeline = null;
  }
}
