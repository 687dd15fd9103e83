/*
 * Binds the temperatures, title and skyChart fields of a DayViewSky to the views with ids
 * temperatures, day_of_week and chart, and sets them back to null on unbind. Each lookup is
 * required, so a missing id fails bind and names the field.
 */
package fred.weather3.views;

import android.view.View;

import butterknife.ButterKnife;

import fred.weather3.R;

public class DayViewSky$$ViewBinder<T extends fred.weather3.views.DayViewSky> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.temperatures, "field 'temperatures'");
    target.temperatures = finder.castView(view, R.id.temperatures, "field 'temperatures'");
    view = finder.findRequiredView(source, R.id.day_of_week, "field 'title'");
    target.title = finder.castView(view, R.id.day_of_week, "field 'title'");
    view = finder.findRequiredView(source, R.id.chart, "field 'skyChart'");
    target.skyChart = finder.castView(view, R.id.chart, "field 'skyChart'");
  }

  @Override public void unbind(T target) {
    target.temperatures = null;
    target.title = null;
    target.skyChart = null;
  }
}
