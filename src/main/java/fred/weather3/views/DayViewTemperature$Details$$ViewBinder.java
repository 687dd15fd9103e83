/*
 * Binds the temperatureChart2 and timeline fields of the DayViewTemperature.Details holder to the
 * views with ids temperature_chart2 and timeline, and sets both back to null on unbind. These
 * views are looked up with findRequiredView, so both ids must be present in the source passed to
 * bind.
 */
package fred.weather3.views;

import android.view.View;

import butterknife.ButterKnife;

import fred.weather3.R;

public class DayViewTemperature$Details$$ViewBinder<T extends fred.weather3.views.DayViewTemperature.Details> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.temperature_chart2, "field 'temperatureChart2'");
    target.temperatureChart2 = finder.castView(view, R.id.temperature_chart2, "field 'temperatureChart2'");
    view = finder.findRequiredView(source, R.id.timeline, "field 'timeline'");
    target.timeline = finder.castView(view, R.id.timeline, "field 'timeline'");
  }

  @Override public void unbind(T target) {
    target.temperatureChart2 = null;
    target.timeline = null;
  }
}
