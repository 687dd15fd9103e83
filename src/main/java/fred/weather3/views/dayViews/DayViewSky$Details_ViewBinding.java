/*
 * Copies the view with id timeline from the source view into the sky details panel's timeline
 * field, and nulls that field again on unbind. findRequiredViewAsType fails if the id is missing
 * or the view is not a Timeline.
 */
package fred.weather3.views.dayViews;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fred.weather3.R;
import fred.weather3.views.Timeline;

public class DayViewSky$Details_ViewBinding implements Unbinder {
  private DayViewSky.Details target;

  @UiThread
  public DayViewSky$Details_ViewBinding(DayViewSky.Details target, View source) {
    this.target = target;

    target.timeline = Utils.findRequiredViewAsType(source, R.id.timeline, "field 'timeline'", Timeline.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DayViewSky.Details target = this.target;
    // The target is cleared on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeline = null;
  }
}
