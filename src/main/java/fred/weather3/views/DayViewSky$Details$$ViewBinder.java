/*
 * Binds the timeline field of the DayViewSky.Details holder to the view with id timeline found
 * from the given source, and sets it back to null on unbind.
 */
package fred.weather3.views;

import android.view.View;

import butterknife.ButterKnife;

import fred.weather3.R;

public class DayViewSky$Details$$ViewBinder<T extends fred.weather3.views.DayViewSky.Details> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timeline, "field 'timeline'");
    target.timeline = finder.castView(view, R.id.timeline, "field 'timeline'");
  }

  @Override public void unbind(T target) {
    target.timeline = null;
  }
}
