/*
 * Shared base for the app's forecast widgets. Removing a widget clears its stored settings and
 * cancels its background job, and any update request switches on the background update service.
 */
package fred.weather3.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import fred.weather3.appwidgets.util.AppWidgetPreferences;
import fred.weather3.services.BackgroundUpdateJobService;
import fred.weather3.tools.Logg;

public abstract class ForecastWidgetProvider extends AppWidgetProvider {
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each removed widget id has both its preference entry and its scheduled job cleaned up.
        for (int appWidgetId : appWidgetIds) {
            AppWidgetPreferences.deletePreferences(context, appWidgetId);
            BackgroundUpdateJobService.cancel(context, appWidgetId);
        }
    }
    
    @Override
    public void onDisabled(Context context) {
    }
    
    @Override
    public void onEnabled(Context context) {
        Logg.breadcrumb("onEnabled called");
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the broadcast to onUpdate, onDeleted and the other callbacks, so those
        // run before the log line.
        super.onReceive(context, intent);
        Logg.breadcrumb("onReceive called" + intent.toString());
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The widget ids are not passed on; only the service is enabled.
        BackgroundUpdateJobService.enable(context);
        Logg.breadcrumb("onUpdate called");
    }
}
