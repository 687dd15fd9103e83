/*
 * Assigns MinutelyView's chart and timeline fields from the views with IDs nowcastChart and
 * timeline under a source view, and nulls them on unbind. Construction fails if either view is
 * absent or of another type.
 */
package fred.weather3.shards;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fred.weather3.R;
import fred.weather3.views.Timeline;
import fred.weather3.views.charts.NowcastChart;

public class MinutelyView_ViewBinding implements Unbinder {
  private MinutelyView target;

  @UiThread
  public MinutelyView_ViewBinding(MinutelyView target) {
    this(target, target);
  }

  @UiThread
  public MinutelyView_ViewBinding(MinutelyView target, View source) {
    this.target = target;

    target.nowcastChart = Utils.findRequiredViewAsType(source, R.id.nowcastChart, "field 'nowcastChart'", NowcastChart.class);
    target.timeline = Utils.findRequiredViewAsType(source, R.id.timeline, "field 'timeline'", Timeline.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MinutelyView target = this.target;
    // Unbinding twice throws, since the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nowcastChart = null;
    target.timeline = null;
  }
}
