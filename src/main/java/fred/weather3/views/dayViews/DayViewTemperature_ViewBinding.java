/*
 * Binds the temperature day view's weekday title and range bar by id from the source view into the
 * view's fields, and nulls them on unbind. findRequiredViewAsType fails if either id is missing or
 * the view has another type.
 */
package fred.weather3.views.dayViews;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fred.weather3.R;
import fred.weather3.views.RangeView;

public class DayViewTemperature_ViewBinding implements Unbinder {
  private DayViewTemperature target;

  @UiThread
  public DayViewTemperature_ViewBinding(DayViewTemperature target) {
    // The single-argument form makes the view its own source, so lookups search its own children.
    this(target, target);
  }

  @UiThread
  public DayViewTemperature_ViewBinding(DayViewTemperature target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.day_of_week, "field 'title'", TextView.class);
    target.temperatureView = Utils.findRequiredViewAsType(source, R.id.temperature_range, "field 'temperatureView'", RangeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DayViewTemperature target = this.target;
    // Clearing target first makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.temperatureView = null;
  }
}
