/*
 * Shows one forecast day as a collapsible row. Its header holds a weekday title, an optional
 * min/max temperature line and a stacked bar chart, and a Details panel below holds a timeline.
 * init must run first, because it binds the header views, stores the forecast time zone and
 * creates details; every other method dereferences details and would throw before that. update
 * stores the day that Details.refresh later reads. Contract, expand and open are forwarded both to
 * details and to the chart, so the two stay in step.
 */
package fred.weather3.views.dayViews;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fred.weather3.R;
import fred.weather3.apis.forecast.model2.Day;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.shards.interfaces.DayView;
import fred.weather3.tools.P;
import fred.weather3.tools.UnitLocale;
import fred.weather3.views.CollapsibleLinearLayout;
import fred.weather3.views.StackedBarChart;
import fred.weather3.views.Timeline;

import java.util.TimeZone;

public class DayViewSky extends RelativeLayout implements CollapsibleLinearLayout.CollapsibleView, DayView {

    private static long DAY_SECONDS = 24 * 3600;
    private static long FOUR_HOURS_SECONDS = 3600 * 4;

    @BindView(R.id.chart)
    StackedBarChart skyChart;
    @BindView(R.id.day_of_week)
    TextView title;
    @BindView(R.id.temperatures)
    TextView temperatures;
    Details details;
    TimeZone timeZone;
    Day day;

    public DayViewSky(Context context) {
        super(context);
    }

    public DayViewSky(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayViewSky(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the two text colors from resources and hands them to the static builder. The min value
     * gets the color named textColorSecondary and the separator gets the one named
     * textColorTertiary.
     */
    private SpannableStringBuilder buildTemperatureText(Day day) {

        int primaryColor = getResources().getColor(R.color.textColorSecondary);
        int secondaryColor = getResources().getColor(R.color.textColorTertiary);

        return createTemperatureString(getContext(), day, primaryColor, secondaryColor);
    }

    /**
     * Static, so it needs no DayViewSky instance; the caller supplies the context and both colors.
     */
    public static SpannableStringBuilder createTemperatureString(Context context, Day day, int primaryColor, int secondaryColor) {
        SpannableStringBuilder temperatureText = new SpannableStringBuilder();
        temperatureText.append(UnitLocale.formatTemperature(context, day.temperatureMin, true));
        // Spans every character appended so far, which is just the min value. The max, appended
        // last, gets no span and keeps the TextView's own color. Example: if min formats to "3°"
        // and max to "11°", the result is "3°│11°", with the first two characters in primaryColor
        // and only the bar in secondaryColor.
        temperatureText.setSpan(new ForegroundColorSpan(primaryColor), 0, temperatureText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        temperatureText.append("\u2502");
        // The separator is a single character, so the range from length-1 to length covers exactly
        // it.
        temperatureText.setSpan(new ForegroundColorSpan(secondaryColor), temperatureText.length() - 1, temperatureText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        temperatureText.append(UnitLocale.formatTemperature(context, day.temperatureMax, true));

        return temperatureText;
    }

    @Override
    public void contract() {
        details.contract2();
        skyChart.contract();
    }

    @Override
    public void expand() {
        details.expand2();
        skyChart.expand();
    }

    @Override
    public void init(WeatherForecast weather) {
        // Binding happens here rather than in the constructors, so the header fields stay null
        // until init runs.
        ButterKnife.bind(this);
        timeZone = weather.getTimezone();
        details = new Details(this);
    }

    @Override
    public boolean isOpened() {
        // Reports the details panel's own opened flag instead of keeping separate state here.
        return details.opened;
    }

    @Override
    public void open() {
        // Jumps straight to the open state without animation, and puts the chart in its expanded
        // form to match.
        details.openInstantly();
        skyChart.setExpanded();
    }

    @Override
    public void update(Day day) {

        this.day = day;

        // The preference is read on every update, so a change shows on the next update. GONE also
        // removes the line's space from the layout.
        if (P.showMinmax.get()) {
            temperatures.setVisibility(View.VISIBLE);
            temperatures.setText(buildTemperatureText(day));
        } else {
            temperatures.setVisibility(View.GONE);
        }

        title.setText(UnitLocale.formatDayOfWeek(day.getStartTime(), timeZone, getContext()));
        skyChart.setValues(day.getChartData(getContext()));

        // A collapsed panel is not refreshed here, so its timeline keeps the previous day's span
        // until refresh runs again.
        if (details.expanded) {
            details.refresh();
        }

        // Forces a redraw after the chart's new values are set.
        skyChart.invalidate();
    }

    /**
     * Panel built with the day_view_sky_detail layout. It reads the outer day and timeZone fields,
     * so refresh needs update to have run first.
     */
    class Details extends CollapsibleDetails {
        @BindView(R.id.timeline)
        Timeline timeline;

        Details(ViewGroup parent) {
            super(parent, R.layout.day_view_sky_detail);
        }

        @Override
        public void hideContent() {
            timeline.setVisibility(GONE);
        }

        @Override
        public void showContent() {
            timeline.setVisibility(VISIBLE);
        }

        /**
         * Sets the timeline to the current day's start and end in the forecast time zone, then
         * redraws it.
         */
        @Override
        public void refresh() {
            timeline.setStartTime(day.getStartTime());
            timeline.setEndTime(day.getEndTime());
            timeline.setTimeZone(timeZone);
            timeline.invalidate();
        }
    }
}
