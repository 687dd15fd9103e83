/*
 * Static helpers for the preference file of each widget, which is named from the package name and
 * the widget id. checkPreferences treats a non-empty file as a configured widget, and
 * deletePreferences clears the file synchronously. getLocationFromWidget passes the widget's
 * preferences to W, reads W.location and parses it as a NamedLocation, returning null when parsing
 * fails.
 */
package fred.weather3.appwidgets.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.tools.W;

/**
 * Access to the shared preferences stored per app widget.
 */
public class AppWidgetPreferences {
/**
 * An empty file, either never written or cleared by deletePreferences, means the widget is not
 * configured, and the job service skips it.
 */
public static boolean checkPreferences(Context context, int appWidgetId) {
    return !getPreferences(context, appWidgetId).getAll().isEmpty();
}

public static void deletePreferences(Context context, int appWidgetId) {
    SharedPreferences prefs = getPreferences(context, appWidgetId);
    prefs.edit().clear().commit(); // commit forces a blocking write
}


    public static NamedLocation getLocationFromWidget(Context context, int appWidgetId)
    {
        SharedPreferences prefs = getPreferences(context, appWidgetId);
        W.init(context.getApplicationContext());
        // W is given this widget's preferences before W.location is read.
        W.setSharedPreferences(prefs);
        NamedLocation returnValue;
        try {
            returnValue = new Gson().fromJson(W.location.get(), NamedLocation.class);
        } catch (JsonSyntaxException | IllegalStateException e) {
            returnValue = null;
        }
        return returnValue;
    }

    public static SharedPreferences getPreferences(Context context, int appWidgetId) {
        return context.getSharedPreferences(getSharedPreferencesName(context, appWidgetId),
                Context.MODE_PRIVATE);
    }

    public static String getSharedPreferencesName(Context context, int appWidgetId) {
        // The id is appended without a separator, for example the package name followed by 7 for
        // widget 7.
        return context.getPackageName() + appWidgetId;
    }

}
