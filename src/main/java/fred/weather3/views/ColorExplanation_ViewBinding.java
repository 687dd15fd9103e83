/*
 * Fills ColorExplanation's three child-view fields by looking up each id in a source view, and
 * unbind sets them back to null. ButterKnife.bind(this) in ColorExplanation resolves to this
 * class, with the view itself as the source.
 */
package fred.weather3.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fred.weather3.R;

public class ColorExplanation_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private ColorExplanation target;

  @UiThread
  public ColorExplanation_ViewBinding(ColorExplanation target) {
    this(target, target);
  }

  @UiThread
  public ColorExplanation_ViewBinding(ColorExplanation target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted field name appears in
    // that error.
    target.mColorNameView = Utils.findRequiredViewAsType(source, R.id.color_name, "field 'mColorNameView'", TextView.class);
    target.mExplanationView = Utils.findRequiredViewAsType(source, R.id.color_explanation, "field 'mExplanationView'", TextView.class);
    target.mColorView = Utils.findRequiredViewAsType(source, R.id.color_drawable, "field 'mColorView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorExplanation target = this.target;
    // Unbinding is allowed once, and a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mColorNameView = null;
    target.mExplanationView = null;
    target.mColorView = null;
  }
}
