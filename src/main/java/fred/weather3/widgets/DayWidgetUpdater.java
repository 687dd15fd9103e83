/*
 * Builds the RemoteViews for one day widget and pushes them to the AppWidgetManager. The
 * constructor loads the location and day index stored for this widget id, and callers can use
 * isInitialized to check that both are present. showWeather hides the message and sets the tap
 * action, which opens MainActivity with the location. It also fills in the location label, icon
 * and weekday, renders a StackedBarChart off-screen into a bitmap and publishes the result.
 * showError clears those views and shows only the message text. Every step only edits the shared
 * views object, and nothing reaches the screen until publishUpdate runs.
 */
package fred.weather3.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RemoteViews;

import fred.weather3.MainActivity;
import fred.weather3.R;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.tools.UnitLocale;
import fred.weather3.tools.Utils;
import fred.weather3.views.StackedBarChart;
import fred.weather3.views.model.Day;

import java.util.TimeZone;

public class DayWidgetUpdater {
    int widgetId;
    RemoteViews views;
    Context context;
    NamedLocation location;
    int dayIndex;

    public DayWidgetUpdater(Context context, int widgetId) {
        this.widgetId = widgetId;
        views = new RemoteViews(context.getPackageName(), R.layout.day_widget);
        this.context = context;

        loadConfig();
    }

    public boolean isInitialized() {
        // Both settings must have been stored; -1 counts as no stored day.
        return (location != null) && (dayIndex != -1);
    }

    public NamedLocation getLocation() {
        return location;
    }

    /**
     * Load the location and day configured for this widget.
     */
    private void loadConfig() {
        location = DayWidgetConfigureActivity.loadLocation(context, widgetId);
        dayIndex = DayWidgetConfigureActivity.loadDay(context, widgetId);
    }

    /**
     * Uses the day's startTime in seconds and its timezone for the weekday label, and its
     * chartData for the bar chart.
     */
    public void showWeather(Day currentlyShownDay) {
        hideMessage();
        setClickIntent();
        updateLocation();
        setDayOfWeek(currentlyShownDay.startTime, currentlyShownDay.timezone);
        drawChart(currentlyShownDay);
        publishUpdate();
    }

    public void showError(String message) {
        views.setTextViewText(R.id.location, "");
        views.setTextViewText(R.id.day_of_week, "");
        // Clearing the bitmap removes any chart left over from an earlier weather update.
        views.setImageViewBitmap(R.id.appwidget, null);
        views.setViewVisibility(R.id.location_icon, View.GONE);

        views.setViewVisibility(R.id.message, View.VISIBLE);
        views.setTextViewText(R.id.message, message);

        publishUpdate();
    }

    private void hideMessage() {
        views.setViewVisibility(R.id.message, View.GONE);
    }

    private void setClickIntent() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("named_location", location);
        // Using the widget id as the request code gives each widget its own PendingIntent.
        // Otherwise, widgets with equal intents would share one PendingIntent. FLAG_UPDATE_CURRENT
        // makes that PendingIntent carry the current location extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_frame_layout, pendingIntent);
    }

    public void updateLocation() {
        // Requires a loaded location; with none stored, this dereference throws.
        views.setTextViewText(R.id.location, this.location.getShortenedAddress());

        if (location.isCurrentLocation()) {
            views.setImageViewResource(R.id.location_icon, R.drawable.ic_my_location_black_24dp);
        } else {
            views.setImageViewResource(R.id.location_icon, R.drawable.ic_place_black_24dp);
        }
        views.setViewVisibility(R.id.location_icon, View.VISIBLE);
    }

    private void setDayOfWeek(long dayStart, TimeZone timezone) {
        String dayOfWeek = UnitLocale.formatDayOfWeek(
                dayStart * 1000, //convert seconds to milliseconds
                timezone,
                context);

        views.setTextViewText(R.id.day_of_week, dayOfWeek);
    }

    private void drawChart(Day currentlyShownDay) {
        // The bitmap width comes from the widget's minimum-width dimension, and the height is 32
        // dp converted to pixels.
        int width = context.getResources().getDimensionPixelSize(R.dimen.widget_minWidth);
        int height = Utils.dpToPx(32.0F);

        StackedBarChart stackedBarChart = new StackedBarChart(context, null); //TODO: reuse?
        stackedBarChart.setValues(currentlyShownDay.chartData);

        // Measuring with EXACTLY specs sizes the detached chart to match the bitmap it is drawn
        // into.
        stackedBarChart.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        );
        Bitmap graphBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(graphBitmap);
        stackedBarChart.draw(canvas);
        views.setImageViewBitmap(R.id.appwidget, graphBitmap);
    }

    public void publishUpdate() {
        // Instruct the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Sends the whole accumulated views object, so every field set earlier in this update is
        // applied together.
        appWidgetManager.updateAppWidget(widgetId, views);
    }
}
