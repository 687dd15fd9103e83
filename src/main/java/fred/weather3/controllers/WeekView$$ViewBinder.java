/*
 * Wires WeekView's tab layout and view pager fields to the views with matching ids inside the
 * source, casting each to its field type, and unbind clears both. The quoted names are used in the
 * library's report when a view is absent.
 */
package fred.weather3.controllers;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import fred.weather3.R;

public class WeekView$$ViewBinder<T extends WeekView> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.week_view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.week_view_pager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.viewPager = null;
  }
}
