/*
 * Wires MinutelyView's chart and timeline fields to the views with matching ids inside the source,
 * casting each to the field's type, and unbind clears both. The quoted names are the descriptions
 * the library reports when a required view is missing.
 */
package fred.weather3.controllers;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import fred.weather3.R;

public class MinutelyView$$ViewBinder<T extends MinutelyView> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.probabilityChart, "field 'probabilityChart'");
    target.probabilityChart = finder.castView(view, R.id.probabilityChart, "field 'probabilityChart'");
    view = finder.findRequiredView(source, R.id.timeline, "field 'timeline'");
    target.timeline = finder.castView(view, R.id.timeline, "field 'timeline'");
  }

  @Override public void unbind(T target) {
    target.probabilityChart = null;
    target.timeline = null;
  }
}
