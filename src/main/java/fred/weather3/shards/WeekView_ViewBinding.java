/*
 * Assigns WeekView's tabLayout and viewPager fields from views with IDs tab_layout and view_pager
 * under a source view, and nulls both on unbind. Construction fails if either view is absent or of
 * the wrong type.
 */
package fred.weather3.shards;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import fred.weather3.R;

public class WeekView_ViewBinding implements Unbinder {
  private WeekView target;

  @UiThread
  public WeekView_ViewBinding(WeekView target) {
    this(target, target);
  }

  @UiThread
  public WeekView_ViewBinding(WeekView target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeekView target = this.target;
    // A second unbind throws because the first one already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
