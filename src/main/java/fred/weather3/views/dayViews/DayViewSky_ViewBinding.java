/*
 * Binds the sky day view's header. It looks up the temperature text, the weekday title and the
 * chart by id in the source view and stores them in the view's fields; unbind nulls them again.
 * findRequiredViewAsType fails on a missing id or a wrong view type.
 */
package fred.weather3.views.dayViews;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fred.weather3.R;
import fred.weather3.views.StackedBarChart;

public class DayViewSky_ViewBinding implements Unbinder {
  private DayViewSky target;

  @UiThread
  public DayViewSky_ViewBinding(DayViewSky target) {
    // With one argument the view is its own source, so lookups search its own subtree, as
    // ButterKnife.bind(this) does.
    this(target, target);
  }

  @UiThread
  public DayViewSky_ViewBinding(DayViewSky target, View source) {
    this.target = target;

    target.temperatures = Utils.findRequiredViewAsType(source, R.id.temperatures, "field 'temperatures'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.day_of_week, "field 'title'", TextView.class);
    target.skyChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'skyChart'", StackedBarChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DayViewSky target = this.target;
    // target is nulled on the first unbind, so calling unbind again throws instead of quietly
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.temperatures = null;
    target.title = null;
    target.skyChart = null;
  }
}
