/*
 * Shows one forecast day as a collapsible row. Collapsed, it shows a range bar; expanded, it shows
 * a line chart with a timeline. init binds the views, stores the time zone, creates details and
 * scans every daily entry for the forecast-wide min and max. update then feeds those extremes and
 * the day's own values to the range bar, and stores the day for Details.refresh. Expanding and
 * contracting also slide the title vertically with a separate animator that runs alongside the
 * panel's animation, toward or away from getOpenTitleTranslation.
 */
package fred.weather3.views.dayViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;

import fred.weather3.R;
import fred.weather3.adapters.TemperatureChartAdapter;
import fred.weather3.apis.forecast.model2.Day;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.shards.interfaces.DayView;
import fred.weather3.tools.AnimUtils;
import fred.weather3.tools.UnitLocale;
import fred.weather3.views.CollapsibleLinearLayout;
import fred.weather3.views.RangeView;
import fred.weather3.views.Timeline;
import fred.weather3.views.charts.BaseChart;
import fred.weather3.views.charts.LineChart;

import java.util.ArrayList;
import java.util.TimeZone;

public class DayViewTemperature extends RelativeLayout implements CollapsibleLinearLayout.CollapsibleView, DayView {

    @BindView(R.id.day_of_week)
    TextView title;
    @BindView(R.id.temperature_range)
    RangeView temperatureView;
    /**
     * Starting at the extremes lets the first day always replace them; with no daily entries they
     * keep these values.
     */
    float weekMinTemperature = Float.MAX_VALUE;
    float weekMaxTemperature = -Float.MAX_VALUE;
    Details details;
    private TimeZone timeZone;
    Day day;

    public DayViewTemperature(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the title from its starting offset back to zero as the fraction goes from 0 to 1.
     * Example: a start of -70 at fraction 0.25 gives -52.5.
     */
    private void applyContractFrame(float openTitleTranslation, ValueAnimator valueAnimator) {
        float value = openTitleTranslation * (1.0f - valueAnimator.getAnimatedFraction());
        title.setTranslationY(value);
    }

    /**
     * Mirror of the contract frame, moving from zero to the open offset. Example: an open offset
     * of -70 at fraction 0.5 gives -35.
     */
    private void applyExpandFrame(int openTitleTranslation, ValueAnimator animation) {
        float value = openTitleTranslation * animation.getAnimatedFraction();
        title.setTranslationY(value);
    }

    @Override
    public void contract() {
        details.contract2();

        // Starts from the title's current offset, so contracting during an unfinished expand
        // continues from wherever the title is now.
        float openTitleTranslation = title.getTranslationY();
        ValueAnimator additionalAnimator = ValueAnimator.ofFloat(0, 1);
        additionalAnimator.addUpdateListener(va -> applyContractFrame(openTitleTranslation, va));
        additionalAnimator.setDuration(AnimUtils.animationTime);
        additionalAnimator.setInterpolator(new FastOutSlowInInterpolator());
        additionalAnimator.setTarget(title);
        additionalAnimator.start();
    }

    @Override
    public void expand() {
        details.expand2();

        // The target offset is computed once, from the panel's content height at this moment.
        int openTitleTranslation = getOpenTitleTranslation();
        ValueAnimator additionalAnimator = ValueAnimator.ofFloat(0, 1);
        additionalAnimator.addUpdateListener(va -> applyExpandFrame(openTitleTranslation, va));
        additionalAnimator.setDuration(AnimUtils.animationTime);
        additionalAnimator.setInterpolator(new FastOutSlowInInterpolator());
        additionalAnimator.setTarget(title);
        additionalAnimator.start();
    }

    /**
     * Uses integer arithmetic. Example: a content height of 200 and a title height of 30 give
     * -(100 - 30) = -70, which moves the title up; an odd content height loses half a pixel in the
     * division. If the title is taller than half the content, the result is positive and moves the
     * title down.
     */
    public int getOpenTitleTranslation() {
        return -(details.getContentHeight() / 2 - title.getMeasuredHeight());
    }

    @Override
    public void init(WeatherForecast weather) {
        ButterKnife.bind(this);
        timeZone = weather.getTimezone();
        details = new Details(this);

        // calculate min/max temperature for week, based on daily min/max
        for (Day day : weather.getDaily()) {
            // The comparisons are strict, so equal values change nothing. The fields are never
            // reset, so a second init can only widen the range.
            if (weekMinTemperature > day.getTemperatureMin()) weekMinTemperature = day.getTemperatureMin();
            if (weekMaxTemperature < day.getTemperatureMax()) weekMaxTemperature = day.getTemperatureMax();
        }
    }

    @Override
    public boolean isOpened() {
        return details.opened;
    }

    @Override
    public void open() {
        details.openInstantly();
        // Places the title at its open offset directly, matching the panel's instant open.
        title.setTranslationY(getOpenTitleTranslation());
    }

    @Override
    public void update(Day day) {
        this.day = day;

        title.setText(UnitLocale.formatDayOfWeek(day.getStartTime(), timeZone, getContext()));
        // Passes the forecast-wide min and max, then the day's min and max, all converted by
        // localTemperature. The formatted day min and max follow as text.
        temperatureView.setRange(
                UnitLocale.localTemperature(weekMinTemperature),
                UnitLocale.localTemperature(weekMaxTemperature),
                UnitLocale.localTemperature(day.temperatureMin),
                UnitLocale.localTemperature(day.temperatureMax),
                UnitLocale.formatTemperature(getContext(), day.temperatureMin, true),
                UnitLocale.formatTemperature(getContext(), day.temperatureMax, true)
        );

        // Only an expanded panel rebuilds its chart and timeline here.
        if (details.expanded) {
            details.refresh();
        }
    }

    /**
     * Panel built with the day_view_temperature_detail layout. It swaps with the outer range bar,
     * and refresh reads the outer day and time zone, so update must have run first.
     */
    class Details extends CollapsibleDetails {
        @BindView(R.id.temperature_chart2)
        LineChart temperatureChart2;
        @BindView(R.id.timeline)
        Timeline timeline;

        Details(ViewGroup parent) {
            super(parent, R.layout.day_view_temperature_detail);
        }

        /**
         * The range bar is made visible before the base contraction starts, so it is already
         * showing while the panel closes.
         */
        @Override
        public void contract2() {
            temperatureView.setVisibility(VISIBLE);
            super.contract2();
        }

        @Override
        public void hideContent() {
            // hideContent and showContent swap the range bar with the chart and timeline, and each
            // one sets all three views.
            temperatureView.setVisibility(VISIBLE);
            temperatureChart2.setVisibility(GONE);
            timeline.setVisibility(GONE);
        }

        @Override
        public void measureHeader() {
            super.measureHeader();

            // the title may not be measured yet; the chart is placed below it
            if (title.getMeasuredHeight() == 0) {
                // A measure spec of UNSPECIFIED with size 0 lets the title take its natural size,
                // so its height is known before layout.
                int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                title.measure(widthSpec, heightSpec);
            }

            RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams) temperatureChart2.getLayoutParams();
            // The chart's top margin equals the title height, so the chart begins below the title.
            // The cast requires the chart's layout params to be RelativeLayout.LayoutParams.
            chartParams.setMargins(0, title.getMeasuredHeight(), 0, 0);
            temperatureChart2.setLayoutParams(chartParams);
        }

        @Override
        public void showContent() {
            temperatureView.setVisibility(GONE);
            temperatureChart2.setVisibility(VISIBLE);
            timeline.setVisibility(VISIBLE);
        }

        @Override
        public void refresh() {
            // Builds chart points for the current day and anchors the chart's x minimum at the
            // day's start time.
            ArrayList<BaseChart.ChartPoint> values = TemperatureChartAdapter.fromDay(view.getContext(), day);
            temperatureChart2.setMinX(day.getStartTime());

            temperatureChart2.setData(values);

            // align the timeline with the chart's borders
            timeline.setPadding(temperatureChart2.getBorderLeft(), 0,
                    temperatureChart2.getBorderRight(), 0);

            // Gives the timeline the same day span and time zone that the header uses.
            timeline.setStartTime(day.getStartTime());
            timeline.setEndTime(day.getEndTime());
            timeline.setTimeZone(timeZone);
            timeline.invalidate();
        }
    }
}
