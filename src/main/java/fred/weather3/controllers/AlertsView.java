/*
 * Shows the weather's alerts as a vertical list of inflated text rows, one row per alert. Each row
 * shows the alert title and gets a click listener built from this view and that alert. Every show
 * call rebuilds the rows from scratch.
 */
package fred.weather3.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import fred.weather3.R;
import fred.weather3.apis.forecast.model.Alert;
import fred.weather3.apis.forecast.model.WeatherResponse;
import fred.weather3.controllers.common.WeatherSection;

public class AlertsView extends LinearLayout implements WeatherSection {

    public AlertsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void show(WeatherResponse weather) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Rows from the previous response are dropped first, so repeated calls never stack old
        // alerts. An empty alert list leaves the view with no children.
        removeAllViews();

        for (Alert alert : weather.getAlerts()) {
            TextView view = (TextView) inflater.inflate(R.layout.alert, this, false);
            view.setText(alert.getTitle());
            view.setOnClickListener(new AlertClickListener(this, alert));
            addView(view);
        }
    }
}
