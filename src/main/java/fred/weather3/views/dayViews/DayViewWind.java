/*
 * Shows one forecast day's wind as a collapsible row. The collapsed row holds at least five
 * equal-width columns, with placeholder icons placed before the wind views when the day has fewer
 * points. The Details panel lists each point's speed and time in two parallel containers, padded
 * the same way. init binds the views, stores the time zone, creates details and loads the wind
 * colors. update rebuilds the columns from scratch each time and refreshes the panel only when it
 * is expanded. Collapse calls go straight to details, with no animation of their own.
 */
package fred.weather3.views.dayViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fred.weather3.R;
import fred.weather3.apis.forecast.model2.Day;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.forecast.model2.WindPoint;
import fred.weather3.shards.interfaces.DayView;
import fred.weather3.tools.UnitLocale;
import fred.weather3.tools.Utils;
import fred.weather3.views.CollapsibleLinearLayout;
import fred.weather3.views.WindView2;

import java.util.TimeZone;

public class DayViewWind extends LinearLayout implements DayView, CollapsibleLinearLayout.CollapsibleView {

    /**
     * Minimum number of columns and detail rows. With more points than this there is no padding,
     * and each point still gets its own column.
     */
    private static int WIND_COLUMN_COUNT = 5;

    @BindView(R.id.day_of_week)
    TextView title;
    @BindView(R.id.wind_container)
    LinearLayout windContainer;

    int[] windColors;
    Details details;
    private TimeZone timeZone;
    Day day;

    public DayViewWind(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void contract() {
        details.contract2();
    }

    @Override
    public void expand() {
        details.expand2();
    }

    @Override
    public void init(WeatherForecast weather) {
        ButterKnife.bind(this);
        timeZone = weather.getTimezone();
        details = new Details(this);
        windColors = getContext().getResources().getIntArray(R.array.wind_colors);
    }

    @Override
    public boolean isOpened() {
        return details.opened;
    }

    @Override
    public void open() {
        details.openInstantly();
    }

    @Override
    public void update(Day day) {
        this.day = day;

        title.setText(UnitLocale.formatDayOfWeek(day.getStartTime(), timeZone, getContext()));

        LinearLayout.LayoutParams params;
        // Clearing first keeps repeated updates from stacking up columns.
        windContainer.removeAllViews();

        // if fewer than WIND_COLUMN_COUNT data points are available, pad with placeholder icons
        for (int i = 0; i < WIND_COLUMN_COUNT - this.day.getWindData().size(); i++) {
            ImageView placeholderView = new ImageView(getContext());
            placeholderView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_history_black_24dp));
            placeholderView.setColorFilter(getContext().getResources().getColor(R.color.textColorSecondary));
            placeholderView.setScaleType(ImageView.ScaleType.CENTER);

            // A width of 0 with weight 1 gives every column an equal share of the width.
            params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            placeholderView.setLayoutParams(params);
            windContainer.addView(placeholderView);
        }

        for (WindPoint windPoint : this.day.getWindData()) {
            WindView2 windView = new WindView2(getContext(), windPoint.getWindSpeed().doubleValue(),
                    windPoint.getWindBearing().intValue());
            // Wind columns get a fixed 48 dp height, while placeholders match the parent's height.
            params = new LinearLayout.LayoutParams(0, Utils.dpToPx(48), 1);
            windView.setLayoutParams(params);
            windContainer.addView(windView);
        }

        // A collapsed panel keeps its old rows until it is refreshed again.
        if (details.expanded) {
            details.refresh();
        }
    }

    /**
     * Panel built with the day_view_wind_detail layout. refresh reads the outer day and time zone,
     * so it needs update to have run first.
     */
    class Details extends CollapsibleDetails {
        @BindView(R.id.wind_speed_container)
        LinearLayout windSpeedContainer;
        @BindView(R.id.wind_hour_container)
        LinearLayout windHourContainer;

        Details(ViewGroup parent) {
            super(parent, R.layout.day_view_wind_detail);
        }

        @Override
        public void hideContent() {
            windSpeedContainer.setVisibility(GONE);
            windHourContainer.setVisibility(GONE);
        }

        @Override
        public void showContent() {
            windSpeedContainer.setVisibility(VISIBLE);
            windHourContainer.setVisibility(VISIBLE);
        }

        @Override
        public void refresh() {
            // Both containers are cleared and refilled together, so the speed in row i always
            // pairs with the time in row i.
            windSpeedContainer.removeAllViews();
            windHourContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) DayViewWind.this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // if fewer than WIND_COLUMN_COUNT data points are available, pad with empty rows
            for (int i = 0; i < WIND_COLUMN_COUNT - day.getWindData().size(); i++) {
                addRow(inflater, "", "");
            }

            for (WindPoint windPoint : day.getWindData()) {
                String wind = UnitLocale.formatSpeed(DayViewWind.this.getContext(), windPoint.getWindSpeed().doubleValue());
                String hour = UnitLocale.formatTime(DayViewWind.this.getContext(), windPoint.getTime(), timeZone);
                addRow(inflater, wind, hour);
            }
        }

        void addRow(LayoutInflater inflater, String wind, String hour) {
            // Inflating with this view as parent but attachToRoot false gives the rows layout
            // params without attaching them here; they are added to the two containers below.
            TextView speedView = (TextView) inflater.inflate(R.layout.day_view_wind_detail_speed, DayViewWind.this, false);
            TextView timeView = (TextView) inflater.inflate(R.layout.day_view_wind_detail_time, DayViewWind.this, false);

            speedView.setText(wind);
            timeView.setText(hour);

            windSpeedContainer.addView(speedView);
            windHourContainer.addView(timeView);
        }
    }
}
