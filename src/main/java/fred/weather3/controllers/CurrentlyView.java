/*
 * Displays the current conditions: the summary text and the temperature formatted by
 * TemperatureFormat. The two text views are bound only when inflation finishes, so show must be
 * called on an inflated instance.
 */
package fred.weather3.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fred.weather3.R;
import fred.weather3.apis.forecast.model.WeatherResponse;
import fred.weather3.controllers.common.WeatherSection;
import fred.weather3.tools.TemperatureFormat;

public class CurrentlyView extends LinearLayout implements WeatherSection {

    @Bind(R.id.current_temperature) TextView temperature;
    @Bind(R.id.summary) TextView summary;

    public CurrentlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentlyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding needs the children to exist. Until this runs, both fields are null and show
        // would fail.
        ButterKnife.bind(this);
    }

    @Override
    public void show(WeatherResponse weather) {
        summary.setText(weather.getCurrently().getSummary());

        temperature.setText(
                TemperatureFormat.format(getContext(), weather.getCurrently().getTemperature()));
    }
}
