/*
 * Keeps one day row per daily forecast entry inside a collapsible list, reusing existing DayView
 * children before inflating new ones from dayLayoutResId. dayLayoutResId must be set before any
 * update that has to add rows. Children that are not DayViews stay in place and are skipped when
 * days are matched. The first update may also open the first row.
 */
package fred.weather3.shards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;

import fred.weather3.apis.forecast.model2.Day;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.shards.interfaces.DayView;
import fred.weather3.shards.interfaces.UpdatableWeatherView;
import fred.weather3.tools.P;
import fred.weather3.views.CollapsibleLinearLayout;

public class CollapsibleWeekView extends CollapsibleLinearLayout implements UpdatableWeatherView {
  @LayoutRes
  int dayLayoutResId;
  boolean autoExpandPending = true;

  public CollapsibleWeekView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void openDay(int index) {
    ((CollapsibleView) getChildAt(index)).open();
  }

  public void setDayLayoutResId(@LayoutRes int dayLayoutResId) {
    this.dayLayoutResId = dayLayoutResId;
  }

  @Override
  public void update(final WeatherForecast forecast) {
    LayoutInflater inflater = LayoutInflater.from(getContext());

    // update existing views
    int dayCount = forecast.getDaily().size();
    int i = 0;
    for (int childIdx = 0; childIdx < getChildCount(); childIdx++) {
      if (getChildAt(childIdx) instanceof DayView) {
        // Surplus day rows are dropped: with 3 day rows and 2 days, the third row is removed.
        if (i >= dayCount) {
          removeView(getChildAt(childIdx));
          // the next child has shifted into this index
          childIdx--;
          continue;
        }
        Day day = forecast.getDaily().get(i);
        DayView dayView = (DayView) getChildAt(childIdx);
        dayView.update(day);
        i++;
      }
    }
    // add new views
    for (; i < forecast.getDaily().size(); i++) {
      Day day = forecast.getDaily().get(i);
      DayView dayView = (DayView) inflater.inflate(dayLayoutResId, this, false);
      // Only newly inflated rows get init with the whole forecast; reused rows only receive their
      // new day.
      dayView.init(forecast);
      dayView.update(day);
      addView((View) dayView, getChildCount());
    }

    // Runs at most once per view, because the flag is cleared after the first update whether or
    // not P.autoExpandToday allowed opening. openDay(0) opens whatever child sits at index 0.
    if (autoExpandPending && P.autoExpandToday.get()) {
      openDay(0);
    }
    autoExpandPending = false;
  }
}
