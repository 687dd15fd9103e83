/*
 * Fills a collapsible column with one day view per daily forecast entry, each given chart data
 * built for the response's timezone. Existing day views are reused in child order before new ones
 * are inflated, and surplus day views are removed. Children that are not day views are left
 * untouched. The day layout id must be set before the first show that has to inflate.
 */
package fred.weather3.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import fred.weather3.mappers.WeekDataBuilder;
import fred.weather3.apis.forecast.model.WeatherResponse;
import fred.weather3.controllers.common.DayView;
import fred.weather3.controllers.common.WeatherSection;
import fred.weather3.views.CollapsibleLinearLayout;
import fred.weather3.views.model.DayChartData;

public class CollapsibleWeekView extends CollapsibleLinearLayout implements WeatherSection {

    /**
     * Layout resource inflated for each added day. Its root must be a DayView, because show casts
     * the inflated view to one.
     */
    int dayLayoutResId;

    public CollapsibleWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDayLayoutResId(int id) {
        dayLayoutResId = id;
    }

    @Override
    public void show(WeatherResponse weather) {
        WeekDataBuilder dataBuilder = new WeekDataBuilder(getContext(), weather.getTimezone());
        LayoutInflater inflater = LayoutInflater.from(getContext());

        int dayCount = weather.getDaily().size();
        int dayIndex = 0;
        // Reuse existing day views; drop the ones beyond the number of days
        for (int viewIndex = 0; viewIndex < getChildCount(); viewIndex++) {
            if (getChildAt(viewIndex) instanceof DayView) {
                if (dayIndex >= dayCount) {
                    removeView(getChildAt(viewIndex));
                    // Step back after a removal so the child that shifted into this index is not
                    // skipped. For example, with 5 days and 7 day views, the 6th and 7th are
                    // removed.
                    viewIndex--;
                } else {
                    DayChartData data = dataBuilder.build(weather.getDaily().get(dayIndex));

                    ((DayView) getChildAt(viewIndex)).setData(data);
                    dayIndex++;
                }
            }
        }

        // Starts where reuse stopped, so only days without a view get a new one, appended after
        // all existing children.
        for (int i = dayIndex; i < weather.getDaily().size(); i++) {
            DayChartData data = dataBuilder.build(weather.getDaily().get(i));

            View dayView = inflater.inflate(dayLayoutResId, this, false);
            ((DayView) dayView).show(weather);
            ((DayView) dayView).setData(data);

            addView(dayView, getChildCount());
        }
    }
}
