/*
 * Binds the wind day view's weekday title and wind column container by id from the source view
 * into the view's fields, and nulls them on unbind. Either lookup fails if its id is missing or
 * its type does not match.
 */
package fred.weather3.views.dayViews;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fred.weather3.R;

public class DayViewWind_ViewBinding implements Unbinder {
  private DayViewWind target;

  @UiThread
  public DayViewWind_ViewBinding(DayViewWind target) {
    // The view is its own source, so lookups search its own subtree.
    this(target, target);
  }

  @UiThread
  public DayViewWind_ViewBinding(DayViewWind target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.day_of_week, "field 'title'", TextView.class);
    target.windContainer = Utils.findRequiredViewAsType(source, R.id.wind_container, "field 'windContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DayViewWind target = this.target;
    // Once target is null, a further unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.windContainer = null;
  }
}
