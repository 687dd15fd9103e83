/*
 * Wires CurrentlyView's two text fields to the views with matching ids inside the source, casting
 * each to the field's type, and unbind clears both references. The quoted field names are the
 * descriptions the library reports when a required view is absent.
 */
package fred.weather3.controllers;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import fred.weather3.R;

public class CurrentlyView$$ViewBinder<T extends CurrentlyView> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.current_temperature, "field 'temperature'");
    target.temperature = finder.castView(view, R.id.current_temperature, "field 'temperature'");
    view = finder.findRequiredView(source, R.id.summary, "field 'summary'");
    target.summary = finder.castView(view, R.id.summary, "field 'summary'");
  }

  @Override public void unbind(T target) {
    target.temperature = null;
    target.summary = null;
  }
}
