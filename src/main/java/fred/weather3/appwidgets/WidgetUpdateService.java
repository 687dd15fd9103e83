package fred.weather3.appwidgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;

import com.google.a.p;
import com.google.gson.Gson;

import fred.weather3.apis.WeatherApi;
import fred.weather3.apis.forecast.model.WeatherResponse;
import fred.weather3.apis.location.WidgetSettings;
import fred.weather3.appwidgets.util.WakefulUpdateReceiver;
import fred.weather3.appwidgets.util.WidgetPrefs;
import fred.weather3.util.AppInitializer;
import fred.weather3.util.DebugLog;
import fred.weather3.util.JsonUtil;
import fred.weather3.util.Prefs;

import rx.Observable;
import rx.Subscription;
import rx.observables.GroupedObservable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Refreshes all of this app's home-screen widgets. Each start cancels the previous round, and the
 * service stops itself once the last weather request has reported back.
 */
public class WidgetUpdateService extends Service {

  d.a.a.a.a_2 updateScheduler;
  /**
   * Parses each widget's saved settings JSON in loadWidgetSettings.
   */
  Gson gson;
  Intent wakeIntent;
  /**
   * One subscription per widget group. stopIfIdle counts the ones not yet unsubscribed to decide
   * when the service may stop.
   */
  Set<Subscription> subscriptions = new HashSet<>();
  Observable<Location> locationObservable;

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();

    // ensure initialization
    AppInitializer.init(getApplicationContext());

    updateScheduler = new d.a.a.a.a_2(getApplicationContext());
    gson = new Gson();

  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {

    // Each start replaces this, so stopIfIdle completes only the intent of the most recent start.
    // The previous round is cancelled below, so its wake lock is released here.
    if (wakeIntent != null) {
      WakefulUpdateReceiver.completeWakefulIntent(wakeIntent);
    }
    wakeIntent = intent;
    DebugLog.log("rxService: wakelock aquired");

    // cancel pending updates
    unsubscribeAll();

    // Runs after the old subscriptions are dropped, so the set holds only this round's widgets.
    startUpdates();

    return super.onStartCommand(intent, flags, startId);
  }

  /** Starts asynchronous widget-updates for all installed widgets */
  private void startUpdates() {
    // Failures that reach logLocationError are only logged, not broadcast to the widgets. With no
    // widget subscribed when the widgets are listed or the listing fails, the service stops.
    createWidgetObservable().i().a(this::subscribeWidget, e -> {
      logLocationError(e);
      stopIfNoWidgets();
    }, this::stopIfNoWidgets);
  }

  private void stopIfNoWidgets() {
    if (subscriptions.isEmpty()) {
      stopIfIdle();
    }
  }

  private static void logLocationError(Throwable e) {
    DebugLog.log("rxWidgetLocation: " + e.getMessage());
  }

  /**
   * Creates an observable of all installed widgets
   */
  private Observable<GroupedObservable<WidgetSettings,Integer>> createWidgetObservable() {

    final AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);

    // Keeps only this package's providers, expands each one into its widget ids, loads the
    // settings for each id and drops entries without settings.
    return Observable.a(widgetManager.getInstalledProviders())
             .b(this::isOwnProvider)
             .c(providerInfo -> widgetIdsObservable(widgetManager, providerInfo))
             .d(this::loadWidgetSettings)
             .b(WidgetUpdateService::hasLocation);
  }

  private void subscribeWidget(GroupedObservable<WidgetSettings, Integer> widget) {
    // With useCurrentLocation set, weather is requested for a location observed through WeatherApi
    // and turned into WidgetSettings by its constructor. Otherwise the saved settings are used as
    // they are.
    Subscription s = (widget.l().useCurrentLocation
                          ? WeatherApi.observeLocation(updateScheduler).e(WidgetSettings::new)
                          : Observable.a(widget.l()))
                             .c(this::loadWeatherObservable)
                             .a(response -> onWeatherLoaded(widget, response), e -> onWeatherError(widget, e));

    // Both callbacks below still count this subscription as active, which is why stopIfIdle stops
    // at a count of one.
    subscriptions.add(s);
  }

  private Observable<WeatherResponse> loadWeatherObservable(WidgetSettings location) {
    return WeatherApi.loadWeather(getApplicationContext(), location);
  }

  /**
   * Broadcasts a weather-update event.
   */
  private void onWeatherLoaded(GroupedObservable widget, WeatherResponse response) {
    // prepare the broadcast-intent
    List<Integer> widgetIds = (List<Integer>) widget.j().i().b();
    Intent intent = new Intent(WidgetBroadcasts.ACTION_WEATHER_LOADED);
    intent.putExtra(WidgetBroadcasts.EXTRA_WIDGET_IDS, JsonUtil.toIntArray(widgetIds));
    // Put as an extra, so WeatherResponse must be storable in an Intent.
    intent.putExtra(WidgetBroadcasts.EXTRA_RESPONSE, response);
    // send a broadcast
    sendBroadcast(intent);
    // continue processing or terminate the service
    stopIfIdle();
  }

  /**
   * Sends a broadcast, so that all affected widgets will show an error.
   */
  private void onWeatherError(GroupedObservable widget, Throwable e) {
    // prepare the broadcast-intent
    List<Integer> widgetIds = (List<Integer>) widget.j().i().b();
    Intent intent = new Intent(WidgetBroadcasts.ACTION_WEATHER_ERROR);
    intent.putExtra(WidgetBroadcasts.EXTRA_WIDGET_IDS, JsonUtil.toIntArray(widgetIds));
    // Sends a localized message picked by WeatherApi.errorMessageRes, not the exception itself.
    intent.putExtra(WidgetBroadcasts.EXTRA_ERROR, getString(WeatherApi.errorMessageRes(e)));
    // send a broadcast
    sendBroadcast(intent);
    // continue processing or terminate the service
    stopIfIdle();
  }

  /** true if this provider is installed by the Application, false otherwise */
  private Boolean isOwnProvider(AppWidgetProviderInfo providerInfo) {
    // Other apps' providers are also returned by getInstalledProviders; comparing package names
    // skips them.
    return providerInfo.provider.getPackageName().equals(getPackageName());
  }

  /** Maps an AppWidgetProviderInfo to an observable containing all widget ids of that provider */
  static Observable<Integer> widgetIdsObservable(AppWidgetManager widgetManager, AppWidgetProviderInfo providerInfo) {
    return Observable.a(JsonUtil.toList(widgetManager.getAppWidgetIds(providerInfo.provider)));
  }

  /** true if this widget has a saved location, false otherwise */
  static Boolean hasLocation(GroupedObservable entry) {
    return entry.l() != null;
  }

  /**
   * Loads the location associated with widget {@code id} or null, if it couldnt be loaded
   */
  protected WidgetSettings loadWidgetSettings(int id) {
    SharedPreferences preferences = WidgetPrefs.getPreferences(getApplicationContext(), id);
    // Prefs.setPreferences is a static switch, so Prefs.settings reads this widget's preference
    // file until it is set again.
    Prefs.init(getApplicationContext());
    Prefs.setPreferences(preferences);
    try {
      return gson.fromJson(Prefs.settings.get(), WidgetSettings.class);
    } catch (p e) {
      return null;
    }
  }

  /**
   * Evaluates the active subscriptions and stops the service if no more active ones are left
   */
  private void stopIfIdle() {
    DebugLog.log("rxService: checking...");
    // The count includes the subscription of the callback that is calling this method.
    int count = 0;
    for (Subscription s : subscriptions) {
      if (!s.isUnsubscribed()) {
        count++;
      }
    }
    // the current subscription is still active
    // therefore the service will terminate if only one is left
    if (count <= 1) {
      DebugLog.log("rxService: lock released");
      // onStartCommand may receive a null intent on a system restart, leaving nothing to complete.
      if (wakeIntent != null) {
        WakefulUpdateReceiver.completeWakefulIntent(wakeIntent);
      }
      // stopSelf() without a start id stops the service even if newer start requests have arrived.
      stopSelf();
    }
  }

  /**
   * Unsubscribes all pending subscriptions.
   */
  private void unsubscribeAll() {
    for (Subscription s : subscriptions) {
      s.unsubscribe();
    }
    locationObservable = null;
    // A fresh set replaces the old one rather than clearing it.
    subscriptions = new HashSet<>();
  }

  @Override public void onDestroy() {
    // Cancels any requests still running when the service goes away.
    unsubscribeAll();
    super.onDestroy();
  }
}
