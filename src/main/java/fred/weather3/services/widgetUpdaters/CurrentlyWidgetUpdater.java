/*
 * Fills the current-conditions widget: the background is tinted by a color mapped from the current
 * sky summary, and the temperature, trend arrow, summary text and location are drawn in a
 * high-contrast color chosen for that tint. The error path is taken when the forecast has no data
 * for the current hour.
 */
package fred.weather3.services.widgetUpdaters;

import android.content.Context;
import android.view.View;

import fred.weather3.R;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.tools.SkyPointUtil;
import fred.weather3.tools.UnitLocale;
import fred.weather3.tools.Utils;

public class CurrentlyWidgetUpdater extends AppWidgetUpdater {

    public CurrentlyWidgetUpdater(Context cx, int appWidgetId) {
        super(cx, R.layout.widget_currently, appWidgetId);

    }

    @Override
    public void updateBackground() {
        // Replaces the base drawable choice: only the tint over widget_frame_background changes,
        // so the transparent and dark-mode settings have no effect here.
        widgetViews.setInt(R.id.widget_frame_background, "setColorFilter", backgroundTint);
    }


    @Override
    public void updateWidget(NamedLocation namedLocation, WeatherForecast forecast) {

        String summary = forecast.getCurrentConditions();
        String text = forecast.createCurrentlySummary( getContext() );
        float temperature = forecast.getCurrentTemperature();
        float trend = forecast.getCurrentTemperatureTrend();

        // Set before super.updateWidget because that call runs the overridden updateBackground,
        // which reads backgroundTint.
        backgroundTint = SkyPointUtil.getInstance( getContext()).mapSummaryToColor( summary );


        super.updateWidget(namedLocation, forecast);

        if (!forecast.hasCurrentHourData())
        {
            showError( getContext().getString(R.string.data_unavailable_morning_error) );

            return;
        }

        // Both colors become the contrast color so updateLocation, which uses secondaryColor,
        // matches the temperature text.
        secondaryColor = primaryColor = Utils.getHighContrastColor( backgroundTint );

        widgetViews.setTextColor(R.id.summary, primaryColor );
        widgetViews.setTextColor(R.id.current_temperature, primaryColor );
        widgetViews.setTextViewText(R.id.current_temperature, UnitLocale.formatTemperature( context, temperature, true ) );

        widgetViews.setViewVisibility(R.id.temperature_trend, View.VISIBLE);

        // Changes within half a degree hide the arrow while keeping its space; e.g. trend 0.3
        // hides it, -0.8 points down and 0.5 points up.
        if (trend < -0.5)
            widgetViews.setImageViewResource(R.id.temperature_trend, R.drawable.ic_trending_down_black_24px);
        else if (trend < 0.5)
            widgetViews.setViewVisibility(R.id.temperature_trend, View.INVISIBLE);
        else
            widgetViews.setImageViewResource(R.id.temperature_trend, R.drawable.ic_trending_up_black_24px);

        widgetViews.setInt(R.id.temperature_trend, "setColorFilter", primaryColor);

        widgetViews.setTextViewText(R.id.summary, text);

        hideUxMessage();

        updateLocation();
    }
}
