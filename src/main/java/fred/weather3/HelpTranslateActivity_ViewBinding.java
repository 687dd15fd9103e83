/*
 * Butter Knife binding that sends clicks on the get_in_touch view to getInTouch. It sets no fields
 * on the activity and keeps only the clicked view, so unbind can detach the listener.
 */
package fred.weather3;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HelpTranslateActivity_ViewBinding implements Unbinder {
  private HelpTranslateActivity target;

  private View getInTouchView;

  @UiThread
  public HelpTranslateActivity_ViewBinding(HelpTranslateActivity target) {
    // Uses the window's decor view as the search root. The layout must therefore already be set,
    // or the required view lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpTranslateActivity_ViewBinding(final HelpTranslateActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if get_in_touch is not in the layout. The message names the bound
    // method.
    view = Utils.findRequiredView(source, R.id.get_in_touch, "method 'getInTouch'");
    getInTouchView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getInTouch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpTranslateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the listener drops the anonymous class's reference to the activity.
    getInTouchView.setOnClickListener(null);
    getInTouchView = null;
  }
}
