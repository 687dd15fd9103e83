/*
 * Connects a DayViewWind to its views. bind looks up the title and wind container by id in source
 * and stores them in the target's fields, and unbind sets both fields back to null.
 */
package fred.weather3.views;

import android.view.View;

import butterknife.ButterKnife;

import fred.weather3.R;

public class DayViewWind$$ViewBinder<T extends DayViewWind> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted field description appears in the error that findRequiredView reports when the id
    // is missing from source.
    view = finder.findRequiredView(source, R.id.day_of_week, "field 'title'");
    target.title = finder.castView(view, R.id.day_of_week, "field 'title'");
    view = finder.findRequiredView(source, R.id.wind_container, "field 'windContainer'");
    target.windContainer = finder.castView(view, R.id.wind_container, "field 'windContainer'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.windContainer = null;
  }
}
