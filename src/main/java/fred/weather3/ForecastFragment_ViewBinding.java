/*
 * Binds ForecastFragment's root layout, last-updated text and footer from the inflated view, and
 * sends footer clicks to acknowledgementClick. The footer view is also kept in footerView so that
 * unbind can remove its listener after clearing the fragment's fields.
 */
package fred.weather3;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ForecastFragment_ViewBinding implements Unbinder {
  private ForecastFragment target;

  private View footerView;

  @UiThread
  public ForecastFragment_ViewBinding(final ForecastFragment target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.lastUpdatedTextView = Utils.findRequiredViewAsType(source, R.id.last_updated, "field 'lastUpdatedTextView'", TextView.class);
    View view;
    // The footer is looked up once and then cast, because the same view supplies both the footer
    // field and the click method. That is why the message names both.
    view = Utils.findRequiredView(source, R.id.forecast_footer, "field 'footer' and method 'acknowledgementClick'");
    target.footer = Utils.castView(view, R.id.forecast_footer, "field 'footer'", LinearLayout.class);
    footerView = view;
    // Butter Knife's DebouncingOnClickListener ignores rapid repeat clicks, so a double tap opens
    // the attribution page only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acknowledgementClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForecastFragment target = this.target;
    // Unbinding twice throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.lastUpdatedTextView = null;
    target.footer = null;

    // Removing the listener drops the anonymous class's reference to the fragment.
    footerView.setOnClickListener(null);
    footerView = null;
  }
}
