/*
 * Refreshes every configured day widget. For each one it chains a forecast request from either the
 * widget's saved location or locationObservable, the latter when the widget follows the current
 * location, and it also resolves the address for the title in that case. All chains are kept in
 * subscriptions. Each start command first disposes the earlier ones, and stopIfIdle stops the
 * service when at most one entry is still active.
 */
package fred.weather3.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import e.k;

import fred.weather3.apis.WeatherApi;
import fred.weather3.apis.forecast.model.WeatherResponse;
import fred.weather3.data.DailyConverter;
import fred.weather3.util.AppInitializer;
import fred.weather3.util.DebugLog;

import java.util.HashSet;
import java.util.Set;

public class DayWidgetUpdateService extends Service {
    d.a.a.a.a_2 geocoder;
    Set<k> subscriptions = new HashSet<>();
    e.d_2<Location> locationObservable;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs AppInitializer before any WeatherApi call that this service makes.
        AppInitializer.init(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Disposing the earlier chains first stops a previous refresh from still writing to the
        // same widgets.
        unsubscribeAll();
        refreshWidgets();
        return super.onStartCommand(intent, flags, startId);
    }

    private void refreshWidgets() {
        int[] ids = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, DayWidget.class));

        for (int appWidgetId : ids) {
            DayWidgetUpdater widget = new DayWidgetUpdater(getApplicationContext(), appWidgetId);
            // Widgets that report they are not initialized get no chains at all.
            if (!widget.isInitialized()) continue;

            e.d_2 location;
            if (widget.getLocation().isCurrentLocation()) {
                // Built once per refresh and shared by every current-location widget;
                // unsubscribeAll sets it back to null, so the next start command builds a new one.
                if (locationObservable == null) {
                    geocoder = new d.a.a.a.a_2(getApplicationContext());
                    locationObservable = WeatherApi.locationUpdates(geocoder);
                }

                // resolve the address of the current location for the widget title
                subscriptions.add(locationObservable
                    .c(current -> WeatherApi.reverseGeocode(current))
                    .b(e.h.a_2.a())
                    .a(e.a.b.a_2.a())
                    .a(address -> applyLocation(widget, (String) address),
                        throwable -> logAddressError((Throwable) throwable),
                        () -> stopIfIdle())
                );
                location = locationObservable;
            } else {
                // Widgets with a fixed location start from their stored location instead of
                // locationObservable.
                location = e.d_2.a(widget.getLocation());
            }

            // Both branches pass each location to forecastFor and hand the response to
            // applyForecast for the captured widget.
            subscriptions.add(location
                    .c(current -> forecastFor((Location) current))
                    .b(e.h.a_2.a())
                    .a(e.a.b.a_2.a())
                    .a(response -> applyForecast(widget, (WeatherResponse) response),
                            throwable -> logLocationError((Throwable) throwable),
                            () -> stopIfIdle())
            );
        }
    }

    static void applyLocation(DayWidgetUpdater widget, String address) {
        widget.getLocation().address = address;
        widget.updateLocation();
        widget.publishUpdate();
    }

    static void logAddressError(Throwable throwable) {
        DebugLog.log("rxWidgetAddress: " + throwable.getMessage());
    }

    final e.d_2 forecastFor(Location location) {
        return WeatherApi.forecast(getApplicationContext(), location);
    }

    final void applyForecast(DayWidgetUpdater widget, WeatherResponse response) {
        // dayIndex picks which daily entry from the response is converted and shown.
        widget.showWeather(new DailyConverter(getApplicationContext(), response.getTimezone())
                .convert(response.getDaily().get(widget.dayIndex)));
    }

    static void logLocationError(Throwable throwable) {
        DebugLog.log("rxWidgetLocation: " + throwable.getMessage());
    }

    /**
     * Counts the entries whose isUnsubscribed is false. For example, with three entries of which
     * one reports unsubscribed, the count is 2 and the service keeps running; a count of 1 or 0
     * stops it.
     */
    final void stopIfIdle() {
        int inflight = 0;

        for (k subscription: subscriptions)
            if (!subscription.isUnsubscribed()) inflight++;

        if (inflight <= 1) stopSelf();
    }

    private void unsubscribeAll() {
        // Replacing the set means stopIfIdle counts only the chains created after this call.
        for (k subscription: subscriptions) subscription.unsubscribe();
        locationObservable = null;
        subscriptions = new HashSet<>();
    }

    @Override
    public void onDestroy() {
        unsubscribeAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return null;}
}
