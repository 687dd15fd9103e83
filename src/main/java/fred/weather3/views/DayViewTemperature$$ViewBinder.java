/*
 * Binds the title and temperatureView fields of a DayViewTemperature to the views with ids
 * day_of_week and temperature_range, and sets both back to null on unbind. Each lookup is
 * required, so a missing id fails bind and names the field.
 */
package fred.weather3.views;

import android.view.View;

import butterknife.ButterKnife;

import fred.weather3.R;

public class DayViewTemperature$$ViewBinder<T extends fred.weather3.views.DayViewTemperature> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.day_of_week, "field 'title'");
    target.title = finder.castView(view, R.id.day_of_week, "field 'title'");
    view = finder.findRequiredView(source, R.id.temperature_range, "field 'temperatureView'");
    target.temperatureView = finder.castView(view, R.id.temperature_range, "field 'temperatureView'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.temperatureView = null;
  }
}
