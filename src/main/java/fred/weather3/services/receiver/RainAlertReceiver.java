/*
 * Turns forecast updates into rain notifications. onReceive handles three actions under a partial
 * wake lock, and all of them are skipped while rainAlerts reads false. A forecast update for the
 * chosen rain-alert location goes to scheduleRainAlerts. The alarm-fired action shows a
 * notification, and the disable action turns rainAlerts off. scheduleRainAlerts cancels any
 * pending alarm, may notify at once from minutely probabilities, and for forecasts that are not
 * high-res arms one alarm at the next dry-to-wet sky transition. That alarm later broadcasts
 * SHOW_RAIN_ALERT back to this receiver with the location and a prebuilt message.
 */
package fred.weather3.services.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import fred.weather3.MainActivity;
import fred.weather3.P;
import fred.weather3.R;
import fred.weather3.apis.forecast.model2.PrecipitationPoint;
import fred.weather3.apis.forecast.model2.SkyPoint;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.locations.LocationManager;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.services.BackgroundUpdateService;
import fred.weather3.tools.Logg;
import fred.weather3.tools.UnitLocale;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class RainAlertReceiver extends BroadcastReceiver {

    /**
     * These action strings and extra keys link the alarm intent built in scheduleAlarm to the
     * branches of onReceive, so a value changed here must still match on both sides.
     */
    public static String DISABLE_RAIN_ALERT = "fred.forecaster.disable_rain_alert";
    public static String SHOW_RAIN_ALERT = "fred.forecaster.show_rain_alert";
    public static String RAIN_ALERT_LOCATION = "fred.forecaster.rain_alert_location";
    public static String RAIN_ALERT_MESSAGE = "fred.forecaster.rain_alert_message";

    /**
     * A new wake lock is created for every broadcast and released in the same call, so this field
     * never holds a lock between broadcasts.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {

        Logg.breadcrumb("rxRainServiceUpdate: broadcast recieved");

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ForecastUpdate");

        try {

            // The 120000 ms timeout frees the lock after two minutes even if release is never
            // reached; normally the finally block releases it sooner.
            wakeLock.acquire(120000L); // keep the CPU awake while handling the broadcast

            // The check comes before the action dispatch, so a DISABLE_RAIN_ALERT that arrives
            // while alerts are already off does nothing.
            if (!P.rainAlerts.get())
                return; // alerts aren't enabled

            if (intent.getAction().equals(BackgroundUpdateService.FORECAST_UPDATE)) {

                NamedLocation location = LocationManager.getLocationFromIntent(intent);
                NamedLocation rainAlertLocation = LocationManager.getInstance(context).getRainAlertLocation();

                // Updates for any location other than the one chosen for alerts are ignored, as
                // are all updates when no alert location is set (null).
                if (rainAlertLocation != null && rainAlertLocation.equals(location)) {
                    // Only the presence of the QUIET_UPDATE extra is tested, not its value, to
                    // mark the update as quiet.
                    scheduleRainAlerts(context, rainAlertLocation, (WeatherForecast) intent.getExtras().getParcelable(BackgroundUpdateService.WEATHER_DATA),
                            intent.hasExtra(BackgroundUpdateService.QUIET_UPDATE));
                }

            } else if (intent.getAction().equals(SHOW_RAIN_ALERT)) {

                Bundle bundle = intent.getExtras();
                NamedLocation location = LocationManager.getLocationFromIntent(intent);

                // The message text was built when the alarm was scheduled, so the time it names
                // comes from that earlier forecast.
                showNotification(context, location, bundle.getString(RAIN_ALERT_MESSAGE));

            } else if (intent.getAction().equals(DISABLE_RAIN_ALERT)) {

                P.rainAlerts.put(false);

            }

        } finally {
            wakeLock.release();
        }

    }

    private void scheduleRainAlerts(Context context, NamedLocation location, WeatherForecast weatherForecast, boolean quietUpdate) {

        // Cancelling first means a forecast with no dry-to-wet transition leaves no alarm behind
        // from an older forecast.
        cancelAlarm(context); // cancel any alarm already scheduled

        // determine if rain starts within the minutely data

        if (weatherForecast.hasMinutely() && !quietUpdate) {

            List<PrecipitationPoint> precipitationPoints = weatherForecast.getMinutely().getPrecipData();

            // The bound stops at size minus 2 so that i+1 stays in range; a list with zero or one
            // point skips the loop.
            for (int i=0; i<precipitationPoints.size() - 1; i++) {
                // A dry-to-wet crossing of the 0.5 line triggers the notification. With
                // probabilities 0.2, 0.4, 0.7, it is found at i=1 and notifies once, because the
                // loop then breaks.
                if (precipitationPoints.get(i).getPrecipProbability() < 0.5 && precipitationPoints.get(i+1).getPrecipProbability() >= 0.5) {
                    // precipitation starts in the near future so generate a notification
                    showNotification(context, location, weatherForecast.getCurrently().getSummary());
                    break;
                }
            }

        }

        // schedule an alert for each point where the conditions change to precipitation
        // on a quiet update the first sky point is skipped

        if (!weatherForecast.isHighRes()) {

            // The sky points of day 0 and day 1 are joined into one list, so this step needs at
            // least two daily entries.
            List<SkyPoint> skyPoints = weatherForecast.getDaily().get(0).getSkyData();
            skyPoints.addAll(weatherForecast.getDaily().get(1).getSkyData()); // include next day too

            List<String> precipitationConditions = Arrays.asList(context.getResources().getStringArray(R.array.precipitation_conditions));

            // On a quiet update the search starts at index 1, so a transition between points 0 and
            // 1 is not scheduled.
            int skipTo = 0;
            if (quietUpdate)
                skipTo = 1;

            for (int i=skipTo; i<skyPoints.size() - 1; i++) {
                // With conditions "clear", "rain", where "rain" is in precipitation_conditions and
                // "clear" is not, i=0 matches. The alarm time comes from point 0 and the message
                // from point 1.
                if (!precipitationConditions.contains(skyPoints.get(i).getConditions()) && precipitationConditions.contains(skyPoints.get(i + 1).getConditions())) {
                    String message = buildAlertMessage(context, skyPoints.get(i + 1).getConditions(), skyPoints.get(i + 1).getTime(), weatherForecast.getTimezone());
                    // Times are in seconds, so they are scaled to milliseconds. The alarm goes off
                    // at the last dry point, while the message names the wet point that follows
                    // it. All alarms share one PendingIntent, so only the nearest transition is
                    // scheduled; a later one is found again by the update after it.
                    scheduleAlarm(context, skyPoints.get(i).getTime() * 1000L, location, message);
                    break;
                }
            }

        }

    }

    private void cancelAlarm(Context context) {
        // -1 is the sentinel that makes scheduleAlarm cancel rather than schedule; with it,
        // location and message are never read.
        scheduleAlarm(context, -1, null, ""); // cancels any scheduled alert
    }

    private void scheduleAlarm(Context context, long alertTime, NamedLocation location, String message) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(SHOW_RAIN_ALERT);

        if (alertTime != -1) {
            LocationManager.addLocationToIntent(intent, location);
            intent.putExtra(RAIN_ALERT_MESSAGE, message);
        }

        // Intent matching ignores extras, so every call shares one PendingIntent through the same
        // action and request code 2. FLAG_UPDATE_CURRENT replaces the extras of a pending alarm,
        // and the cancel path finds that same alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (alertTime != -1) {
            // schedule the rain alert event
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setExactAndAllowWhileIdle lets the alarm fire on time during Doze. From KitKat,
                // set is inexact, so setExact is used there. Before KitKat, set is already exact.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
            }
        } else {
            // stop a rain alert event
            alarmManager.cancel(pendingIntent);
        }

    }

    private String buildAlertMessage(Context context, String nextConditions, long forecastTime, TimeZone timeZone) {

        List<String> conditions = Arrays.asList(context.getResources().getStringArray(R.array.conditions));
        String[] conditionsText = context.getResources().getStringArray(R.array.conditions_text);
        // conditions and conditions_text are paired by index. If nextConditions is not in
        // conditions, indexOf gives -1 and the array access throws.
        String message = conditionsText[conditions.indexOf(nextConditions)];

        String time = UnitLocale.formatTime(context, forecastTime, timeZone);

        // The rain_alert_message format receives the readable condition first and the formatted
        // time second.
        return String.format(context.getString(R.string.rain_alert_message), message, time);

    }

    private void showNotification(Context context, NamedLocation location, String message) {

        // The title is formed by inserting the location's shortened address into the
        // rain_alert_title format.
        String title = String.format(context.getString(R.string.rain_alert_title), location.getShortenedAddress());

        // launch main activity

        Intent intent = new Intent(context, MainActivity.class);
        LocationManager.addLocationToIntent(intent, location);

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so an existing
        // notification's tap target switches to the newest location extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent disableIntent = new Intent(); // this will never be used
        PendingIntent disableAlertIntent = PendingIntent.getBroadcast(context, 1, disableIntent, PendingIntent.FLAG_ONE_SHOT);

        // build notification

        NotificationCompat.Builder builder = new  NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_rain_alert)
                .setColor(context.getResources().getColor(R.color.rain))
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is fixed, so each new rain alert replaces the one already shown.
        notificationManager.notify(1, builder.build());

    }

}
