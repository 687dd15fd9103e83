/*
 * Fills the three CurrentlyView fields with views found by ID under a source view, and clears them
 * again on unbind. A view that is missing or of the wrong type makes construction fail in
 * findRequiredViewAsType, and the description string names the field in that error.
 */
package fred.weather3.shards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fred.weather3.R;

public class CurrentlyView_ViewBinding implements Unbinder {
  private CurrentlyView target;

  @UiThread
  public CurrentlyView_ViewBinding(CurrentlyView target) {
    // With one argument, the target itself is searched for its child views.
    this(target, target);
  }

  @UiThread
  public CurrentlyView_ViewBinding(CurrentlyView target, View source) {
    this.target = target;

    target.temperatureTrend = Utils.findRequiredViewAsType(source, R.id.temperature_trend, "field 'temperatureTrend'", ImageView.class);
    target.temperature = Utils.findRequiredViewAsType(source, R.id.current_temperature, "field 'temperature'", TextView.class);
    target.summary = Utils.findRequiredViewAsType(source, R.id.summary, "field 'summary'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CurrentlyView target = this.target;
    // A second unbind is rejected rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.temperatureTrend = null;
    target.temperature = null;
    target.summary = null;
  }
}
