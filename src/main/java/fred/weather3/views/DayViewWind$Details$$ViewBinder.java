/*
 * Connects a DayViewWind.Details to the speed and hour row containers, looking each up by id in
 * source, and nulls both fields on unbind. Details.init passes the parent DayViewWind as source,
 * so both ids must be inside it by then.
 */
package fred.weather3.views;

import android.view.View;

import butterknife.ButterKnife;

import fred.weather3.R;

public class DayViewWind$Details$$ViewBinder<T extends DayViewWind.Details> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // This is a required lookup, so a missing id makes bind fail instead of leaving the field
    // null.
    view = finder.findRequiredView(source, R.id.wind_speed_container, "field 'windSpeedContainer'");
    target.windSpeedContainer = finder.castView(view, R.id.wind_speed_container, "field 'windSpeedContainer'");
    view = finder.findRequiredView(source, R.id.wind_hour_container, "field 'windHourContainer'");
    target.windHourContainer = finder.castView(view, R.id.wind_hour_container, "field 'windHourContainer'");
  }

  @Override public void unbind(T target) {
    target.windSpeedContainer = null;
    target.windHourContainer = null;
  }
}
