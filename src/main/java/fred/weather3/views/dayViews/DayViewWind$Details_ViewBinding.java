/*
 * Fills the wind details panel's speed and hour containers from views found by id in the source
 * view, and nulls both on unbind. Each lookup fails on a missing id or a view that is not a
 * LinearLayout.
 */
package fred.weather3.views.dayViews;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fred.weather3.R;

public class DayViewWind$Details_ViewBinding implements Unbinder {
  private DayViewWind.Details target;

  @UiThread
  public DayViewWind$Details_ViewBinding(DayViewWind.Details target, View source) {
    this.target = target;

    target.windSpeedContainer = Utils.findRequiredViewAsType(source, R.id.wind_speed_container, "field 'windSpeedContainer'", LinearLayout.class);
    target.windHourContainer = Utils.findRequiredViewAsType(source, R.id.wind_hour_container, "field 'windHourContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DayViewWind.Details target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.windSpeedContainer = null;
    target.windHourContainer = null;
  }
}
