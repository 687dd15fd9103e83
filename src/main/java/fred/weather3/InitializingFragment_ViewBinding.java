/*
 * Binds InitializingFragment's progress wheel from the inflated view and sets it back to null on
 * unbind.
 */
package fred.weather3;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fred.weather3.views.ProgressWheel;

public class InitializingFragment_ViewBinding implements Unbinder {
  private InitializingFragment target;

  @UiThread
  public InitializingFragment_ViewBinding(InitializingFragment target, View source) {
    this.target = target;

    // Throws if progress_view is missing or is not a ProgressWheel.
    target.initProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'initProgressBar'", ProgressWheel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InitializingFragment target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.initProgressBar = null;
  }
}
