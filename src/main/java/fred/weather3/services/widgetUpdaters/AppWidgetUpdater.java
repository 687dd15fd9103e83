/*
 * Builds the RemoteViews for one home-screen weather widget and sends them to AppWidgetManager,
 * with subclasses filling in the forecast-specific parts. The constructor works out the widget's
 * pixel width, its preferences, a dark or light color set and its saved location. updateWidget or
 * showError then record background, tap action, location and message changes into widgetViews, and
 * nothing reaches the screen until publishUpdate. Custom views such as charts are rendered to
 * bitmaps at widgetWidth by drawViewToBitmap.
 */
package fred.weather3.services.widgetUpdaters;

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
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.LayoutRes;

import java.lang.reflect.Method;

import fred.weather3.MainActivity;
import fred.weather3.R;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.locations.LocationManager;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.appwidgets.util.AppWidgetPreferences;
import fred.weather3.tools.Logg;
import fred.weather3.tools.Utils;
import fred.weather3.tools.W;

public class AppWidgetUpdater implements ForecastWidgetUpdater {

    protected Context context;
    /**
     * Setter calls only record actions here; the widget changes when publishUpdate sends them.
     */
    protected RemoteViews widgetViews, addressViews;
    /**
     * widgetWidth is in pixels, worked out once in the constructor, and is the width of every
     * bitmap drawn.
     */
    protected int appWidgetId, widgetWidth;
    /**
     * Set from dark or light color resources in the constructor; subclasses may overwrite
     * backgroundTint, primaryColor and secondaryColor before drawing.
     */
    protected int primaryColor, secondaryColor, tertiaryColor, backgroundDrawable, backgroundTint;
    protected NamedLocation location;
    protected SharedPreferences prefs;


    public AppWidgetUpdater(Context cx, @LayoutRes int layoutResourceId, int appWidgetId)
    {
        this.context = cx;
        this.appWidgetId = appWidgetId;

        widgetViews = new RemoteViews( context.getPackageName(), layoutResourceId );


        widgetWidth = getWidgetWidth(context, appWidgetId);

        // The prefs are handed to W before W.darkMode is read below, so the colors follow this
        // widget's own settings.
        prefs = AppWidgetPreferences.getPreferences(context, appWidgetId);
        W.init(getContext());
        W.setSharedPreferences(prefs);

        if (W.darkMode.get())
        {
            primaryColor = context.getResources().getColor(R.color.widget_textColorPrimary_dark);
            secondaryColor = context.getResources().getColor(R.color.widget_textColorSecondary_dark);
            tertiaryColor = context.getResources().getColor(R.color.widget_textColorTertiary_dark);
            backgroundTint = context.getResources().getColor(R.color.widget_card_color_dark);
        }
        else
        {
            primaryColor = context.getResources().getColor(R.color.widget_textColorPrimary);
            secondaryColor = context.getResources().getColor(R.color.widget_textColorSecondary);
            tertiaryColor = context.getResources().getColor(R.color.widget_textColorTertiary);
            backgroundTint = context.getResources().getColor(R.color.widget_card_color);
        }

        location = AppWidgetPreferences.getLocationFromWidget(context, appWidgetId);

    }

    protected void addOnClick() {
        Intent intent = new Intent(context, MainActivity.class);

        LocationManager.addLocationToIntent(intent, location);

        // Using appWidgetId as the request code keeps one PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT replaces an existing one's extras, so a tap opens MainActivity with
        // this widget's latest location.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        widgetViews.setOnClickPendingIntent(R.id.widget_frame_layout, pendingIntent);
    }

    public Bitmap drawViewToBitmap(View v)
    {

        // Width is forced to widgetWidth and height left unspecified, so the bitmap is as tall as
        // the view wants at that width.
        v.measure(View.MeasureSpec.makeMeasureSpec(widgetWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
        // Laid out at the measured size, so it and its children have bounds to draw in.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(widgetWidth, v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);

        return bitmap;
    }

    public Context getContext() {
        return context;
    }


    public int getWidgetWidth(Context context, int appWidgetId) {
        int width = 0;
        Bundle appWidgetOptions = null;
        // Size options exist only from Jelly Bean on; earlier versions keep a null bundle and use
        // the fixed dimension below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            appWidgetOptions = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
        }

        // A missing or zero minimum width falls back to the widget_minWidth dimension.
        if (appWidgetOptions != null && appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0) {

            int widthDp = 0;
            int orientation = context.getResources().getConfiguration().orientation;

            // Landscape uses the reported maximum width and portrait the minimum; e.g. min 180 and
            // max 250 in landscape gives Utils.dpToPx(250).
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                widthDp = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            else
                widthDp = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

            width = Utils.dpToPx( widthDp );
        } else {
            width = context.getResources().getDimensionPixelSize(R.dimen.widget_minWidth);
        }
        return width;
    }

    public void hideUxMessage() {
        widgetViews.setViewVisibility(R.id.message, View.GONE);
    }

    @Override
    public void publishUpdate() {
        Logg.breadcrumb("widget updated. id " + appWidgetId) ;
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, widgetViews);
    }

    public void setViewBackgroundAlpha(int id, int alpha) {
        try {
            // setDrawableParameters is looked up and called by reflection; any exception is logged
            // and the alpha is then not applied.
            Class clazz = Class.forName("android.widget.RemoteViews");
            Method method = clazz.getMethod("setDrawableParameters", int.class, boolean.class, int.class, int.class, PorterDuff.Mode.class, int.class);
            method.invoke(widgetViews, id, true, alpha, -1, null, -1);
        }
        catch( Exception e )
        {
            Logg.logHandledException(e);
        }
    }

    public void setViewTint(int id, boolean forceHW, int color, PorterDuff.Mode mode)
    {
        // Intentionally does nothing.
    }

    @Override
    public void showError(String errorMsg) {

        Logg.breadcrumb(errorMsg);

        widgetViews.setInt(R.id.message, "setBackgroundColor", backgroundTint);

        widgetViews.setTextColor(R.id.message, secondaryColor);
        widgetViews.setViewVisibility(R.id.message, View.VISIBLE);
        widgetViews.setTextViewText(R.id.message, errorMsg);

        // W is set up again with this widget's prefs just before updateBackground reads it, since
        // any other updater can make the same static calls.
        W.init(getContext());
        W.setSharedPreferences(prefs);

        updateBackground();

        // The tap action is attached here too, so a widget showing an error still opens the app.
        addOnClick();
    }


    public void updateBackground() {

        // A transparent background wins over dark mode; resource 0 clears the frame's background.
        if (W.transparentBackground.get())
        {
            widgetViews.setInt(R.id.widget_frame_layout, "setBackgroundResource", 0 );
        }
        else if (W.darkMode.get())
        {
            widgetViews.setInt(R.id.widget_frame_layout, "setBackgroundResource", R.drawable.widget_bg_night );
        }
        else
            widgetViews.setInt(R.id.widget_frame_layout, "setBackgroundResource", R.drawable.widget_bg );
    }

    public void updateLocation() {
        if (location.isCurrentLocation())
            widgetViews.setImageViewResource(R.id.location_icon, R.drawable.ic_my_location_black_24dp);
        else
            widgetViews.setImageViewResource(R.id.location_icon, R.drawable.ic_place_black_24dp);


        // With no address and no current-location flag, the text view keeps what it already shows.
        if (location.hasAddress())
        {
            widgetViews.setTextViewText(R.id.location, location.getShortenedAddress());
        }
        else if (location.isCurrentLocation())
        {
            widgetViews.setTextViewText(R.id.location, context.getString(R.string.current_location));
        }

        widgetViews.setTextColor(R.id.location, secondaryColor);

        widgetViews.setInt(R.id.location_icon, "setColorFilter", secondaryColor);

        widgetViews.setViewVisibility(R.id.location_icon, View.VISIBLE);
    }

    public void updateWidget(WeatherForecast forecast) {
        updateWidget(null, forecast);
    }

    @Override
    public void updateWidget(NamedLocation namedLocation, WeatherForecast forecast) {
        // Only a current-location argument replaces the stored location, and its address is
        // overwritten with the forecast's geoname; any other argument is ignored.
        if (namedLocation != null && namedLocation.isCurrentLocation()) {
            this.location = namedLocation;
            location.address = forecast.geoname;
        }

        W.init(getContext());
        W.setSharedPreferences(prefs);

        // Subclasses override updateBackground, so this runs their version; CurrentlyWidgetUpdater
        // sets backgroundTint before calling here for that reason.
        updateBackground();

        addOnClick();
    }
}
