/*
 * Builds the RemoteViews for one home-screen forecast widget and sends them through
 * AppWidgetManager. The constructor first reads the widget's width. It then loads that widget's
 * own preferences to pick dark or light colors, a tinted or transparent background and the saved
 * location. Only after that does it attach the click intent, because addOnClick reads
 * savedLocation. Callers fill the views through updateWidget, updateLocation, showError and
 * hideUxMessage. They finish with publishUpdate, which replaces the whole widget, or with
 * publishAddressUpdate, which applies only addressViews.
 */
package fred.weather3.appwidgets.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import fred.weather3.MainActivity;
import fred.weather3.R;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.locations.LocationManager;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.appwidgets.ForecastWidgetProvider;
import fred.weather3.tools.Logg;
import fred.weather3.tools.Utils;
import fred.weather3.tools.W;

import java.lang.reflect.Method;

public class AppWidgetUpdater implements ForecastWidgetProvider.ForecastWidgetUpdater {

    protected Context context;
    protected NamedLocation savedLocation;

    /**
     * Pixel width from getWidgetWidth, used as the exact measure width and the bitmap width in
     * drawViewToBitmap.
     */
    protected int widgetWidth;
    protected int appWidgetId;

    protected int primaryColor;
    protected int secondaryColor;
    protected int tertiaryColor;
    protected int backgroundTint;

    /**
     * Both view sets are inflated from the same layout. widgetViews is sent as a full update,
     * while addressViews is sent only as a partial update.
     */
    protected RemoteViews widgetViews;
    protected RemoteViews addressViews;

    public AppWidgetUpdater(Context context, @LayoutRes int layoutResourceId, int appWidgetId) {
        this.context = context;
        this.appWidgetId = appWidgetId;
        this.widgetViews = new RemoteViews(context.getPackageName(), layoutResourceId);
        this.addressViews = new RemoteViews(context.getPackageName(), layoutResourceId);
        this.widgetWidth = getWidgetWidth(context, appWidgetId);
        loadPrefData();
        addOnClick();
    }

    public Context getContext() {
        return context;
    }

    protected void loadPrefData() {

        SharedPreferences sharedPreferences = AppWidgetPreferences.getPreferences(context, appWidgetId);
        // When this widget has no stored preferences, nothing is loaded: the color fields stay 0
        // and savedLocation is not set.
        if (sharedPreferences.getAll().size() != 0) {

            W.init(context.getApplicationContext());
            W.setSharedPreferences(sharedPreferences);

            if (W.darkMode.get()) {
                primaryColor = context.getResources().getColor(R.color.widget_textColorPrimary_dark);
                secondaryColor = context.getResources().getColor(R.color.widget_textColorSecondary_dark);
                tertiaryColor = context.getResources().getColor(R.color.widget_textColorTertiary_dark);
                backgroundTint = context.getResources().getColor(R.color.widget_card_color_dark);
            } else {
                primaryColor = context.getResources().getColor(R.color.widget_textColorPrimary);
                secondaryColor = context.getResources().getColor(R.color.widget_textColorSecondary);
                tertiaryColor = context.getResources().getColor(R.color.widget_textColorTertiary);
                backgroundTint = context.getResources().getColor(R.color.widget_card_color);
            }

            if (W.transparentBackground.get()) {
                // An alpha of 0x00 makes the frame background fully transparent instead of tinting
                // it with the card color.
                setViewBackgroundAlpha(R.id.widget_frame_layout, 0x00);
            } else {
                setViewTint(R.id.widget_frame_layout, true, backgroundTint);
            }

            // The stored location is JSON that Gson decodes into a NamedLocation.
            savedLocation = new Gson().fromJson(W.location.get(), NamedLocation.class);
        }

    }

    @Override
    public void updateWidget(NamedLocation namedLocation, WeatherForecast weatherForecast) {
        // Only a current-location NamedLocation replaces the saved one, so a fixed place stays as
        // it was stored.
        if (namedLocation.isCurrentLocation()) {
            savedLocation = namedLocation;
        }
    }

    public void updateWidget(WeatherForecast weatherForecast) {
        // For a current location, the saved coordinates are updated to the forecast's latitude and
        // longitude.
        if (savedLocation.isCurrentLocation()) {
            savedLocation.setLatitude(weatherForecast.getLatitude());
            savedLocation.setLongitude(weatherForecast.getLongitude());
        }
    }

    public void updateLocation() {
        if (savedLocation.isCurrentLocation()) {
            widgetViews.setImageViewResource(R.id.location_icon, R.drawable.ic_my_location_black_24dp);
        } else {
            widgetViews.setImageViewResource(R.id.location_icon, R.drawable.ic_place_black_24dp);
        }

        // A location with an address shows its shortened form. A current location without an
        // address gets the current_location string, which is written into addressViews.
        if (savedLocation.hasAddress()) {
            widgetViews.setTextViewText(R.id.location, savedLocation.getShortenedAddress());
        } else if (savedLocation.isCurrentLocation()) {
            addressViews.setTextViewText(R.id.location, context.getString(R.string.current_location));
        }

        // The location text and its icon both use the secondary color, and the icon is made
        // visible.
        widgetViews.setTextColor(R.id.location, secondaryColor);
        setViewTint(R.id.location_icon, false, secondaryColor);
        widgetViews.setViewVisibility(R.id.location_icon, View.VISIBLE);
    }

    @Override
    public void showError(String errorMessage) {
        // RemoteViews.setInt calls the named setter on the message view, giving the message the
        // card's background tint.
        widgetViews.setInt(R.id.message, "setBackgroundColor", backgroundTint);
        widgetViews.setTextColor(R.id.message, secondaryColor);
        widgetViews.setViewVisibility(R.id.message, View.VISIBLE);
        widgetViews.setTextViewText(R.id.message, errorMessage);
    }

    public void hideUxMessage() {
        widgetViews.setViewVisibility(R.id.message, View.GONE);
    }

    protected void addOnClick() {
        // Create an Intent to launch MainActivity
        Intent intent = new Intent(context, MainActivity.class);
        LocationManager.addLocationToIntent(intent, savedLocation);
        // Using appWidgetId as the request code keeps a separate PendingIntent for each widget.
        // FLAG_UPDATE_CURRENT replaces its extras with the location added above.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Attach an on-click listener to the widget frame
        widgetViews.setOnClickPendingIntent(R.id.widget_frame_layout, pendingIntent);
    }

    // Tints a drawable through the hidden RemoteViews.setDrawableParameters method
    public void setViewTint(int id, boolean isBackground, int color) {
        try {
            // The method is looked up by reflection on every call. If the lookup or the call
            // throws, the exception is logged and the view is left untinted.
            Class<?> clazz = Class.forName("android.widget.RemoteViews");
            Method method = clazz.getMethod("setDrawableParameters", Integer.TYPE, boolean.class, Integer.TYPE, Integer.TYPE, PorterDuff.Mode.class, Integer.TYPE);
            method.invoke(widgetViews, id, isBackground, -1, color, PorterDuff.Mode.SRC_ATOP, -1);
        } catch (Exception e) {
            Logg.logHandledException(e);
        }
    }

    public void setViewBackgroundAlpha(int id, int alpha) {
        try {
            Class<?> clazz = Class.forName("android.widget.RemoteViews");
            Method method = clazz.getMethod("setDrawableParameters", Integer.TYPE, boolean.class, Integer.TYPE, Integer.TYPE, PorterDuff.Mode.class, Integer.TYPE);
            // Passes the alpha with no color filter. As in setViewTint, any failure is only
            // logged.
            method.invoke(widgetViews, id, true, alpha, -1, null, -1);
        } catch (Exception e) {
            Logg.logHandledException(e);
        }
    }

    @Override
    public void publishUpdate() {
        // updateAppWidget replaces all of the widget's views with widgetViews.
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, widgetViews);
    }

    public void publishAddressUpdate() {
        // partiallyUpdateAppWidget applies only the actions recorded in addressViews on top of the
        // views already shown.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, addressViews);
    }

    public Bitmap drawViewToBitmap(View view) {
        // The width is forced to exactly widgetWidth. A height spec of 0 is UNSPECIFIED, so the
        // view takes its natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(widgetWidth, View.MeasureSpec.EXACTLY), 0);
        // Laid out at the measured size, so it and its children have bounds to draw in.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // The bitmap matches the measured size, and ARGB_8888 keeps transparent pixels.
        Bitmap b = Bitmap.createBitmap(widgetWidth, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    public int getWidgetWidth(Context context, int appWidgetId) {

        Bundle newOptions = null;
        // getAppWidgetOptions needs API 16. On older systems the options stay null and the
        // dimension resource is used instead.
        if (Build.VERSION.SDK_INT >= 16) {
            newOptions = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
        }

        // When the options are missing or the minimum width is 0 or less, the code falls back to
        // R.dimen.widget_minWidth, which getDimensionPixelSize already returns in pixels.
        if (newOptions == null || newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) <= 0) {
            return context.getResources().getDimensionPixelSize(R.dimen.widget_minWidth);
        } else {
            int rawWidth;
            // Landscape uses the maximum width and portrait uses the minimum width, both in dp.
            // The width is reduced by 32 and then converted to pixels. For example, a portrait
            // minimum of 250 gives 218, which is passed to Utils.dpToPx.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rawWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) - 32;
            } else {
                rawWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) - 32;
            }

            return Utils.dpToPx(rawWidth);
        }
    }
}
