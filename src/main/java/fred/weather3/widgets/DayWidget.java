/*
 * Schedules a repeating hourly alarm that starts DayWidgetUpdateService, removes the stored day
 * and location of each deleted widget, and cancels the alarm when the last widget is removed.
 */
package fred.weather3.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class DayWidget extends AppWidgetProvider {
    private PendingIntent pendingIntent = null;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // setup repeating updates
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // start of the current hour
        final Calendar calendar = Calendar.getInstance();
        // Zeroing the minute, second and millisecond gives the start of the current hour. That
        // time is already past, so the first alarm fires at once and then every hour.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent updateIntent = new Intent(context, DayWidgetUpdateService.class);
        // With FLAG_CANCEL_CURRENT, any existing pending intent for the same service intent is
        // replaced.
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getService(context, 0, updateIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // The RTC alarm type does not wake the device; an alarm that comes due while asleep fires
        // once the device is awake.
        alarmManager.setRepeating(AlarmManager.RTC,
            calendar.getTime().getTime(), AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId: appWidgetIds) {
            DayWidgetConfigureActivity.removeDay(context, appWidgetId);
            DayWidgetConfigureActivity.removeLocation(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {}

    @Override
    public void onDisabled(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null when nothing is scheduled, and in that case the cancel is
        // skipped.
        if (pendingIntent == null) {
            // each broadcast gets a new provider instance, so look up the scheduled intent
            pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, DayWidgetUpdateService.class), PendingIntent.FLAG_NO_CREATE);
        }
        if (pendingIntent != null) alarmManager.cancel(pendingIntent);
    }
}
