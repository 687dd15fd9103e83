/*
 * Fetches forecasts in the background, for one location named in the start intent or otherwise for
 * every location used by this app's widgets and by the rain alert, and broadcasts each result or
 * error. Each start command cancels the previous round's subscriptions, records the intent and
 * subscribes one forecast request per location. Those subscriptions are kept in a shared set, and
 * every broadcast checks that set to decide when to complete the wakeful intent and stop the
 * service. Static helpers schedule or cancel the hourly wake-up alarm that starts these updates.
 */
package fred.weather3.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.RxPermissions;

import fred.weather3.P;
import fred.weather3.apis.ForecastObservables;
import fred.weather3.apis.errors.LocationPermissionError;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.locations.LocationManager;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.appwidgets.util.AppWidgetPreferences;
import fred.weather3.appwidgets.util.WakefulUpdateReceiver;
import fred.weather3.tools.Logg;
import fred.weather3.tools.Utils;
import fred.weather3.tools.cache.ForecastCache;

import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class BackgroundUpdateService extends Service {

	/**
	 * Created in onCreate and used only to obtain current-location fixes.
	 */
	ReactiveLocationProvider locationProvider;
	Observable<Location> locationObservable;
	/**
	 * The command intent of the current round; its wakeful lock is completed once the service goes
	 * idle or when the next command arrives.
	 */
	Intent intent;

	public static String FORECAST_UPDATE = "fred.forecaster.update";
	public static String FORECAST_ERROR = "fred.forecaster.error";
	public static String ERROR_STRING_EXTRA = "error_message";
	public static String WEATHER_DATA = "weather_data";
	public static String QUIET_UPDATE = "quiet_update";
	public static String WEATHER_LOCATION = "location";
	public static String APPWIDGET_IDS = "widget_ids";

	/**
	 * Requested locations moving faster than this speed skip the forecast fetch and take the error
	 * path.
	 */
	public static int MAX_MOVEMENT_SPEED = 3;

	Gson gson;
	// Current-location requests report back on an io thread, so the set is safe across threads.
	Set<Subscription> subscriptions = new CopyOnWriteArraySet<>();

	public BackgroundUpdateService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Initialised before any request is made, since current-location requests read the last
		// successful current location from this cache.
		ForecastCache.init(getApplicationContext());
		locationProvider = new ReactiveLocationProvider(getApplicationContext());
		gson = new Gson();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The previous round is cancelled below, so its wake lock is released here.
		if (this.intent != null) {
			WakefulUpdateReceiver.completeWakefulIntent(this.intent);
		}
		this.intent = intent;

		// Unsubscribing the previous round first stops its pending requests from broadcasting
		// alongside the new round.
		cancelSubscriptions();

		// A null result means the intent names no location, so every widget and rain-alert
		// location is refreshed instead.
		NamedLocation location = LocationManager.getLocationFromIntent(intent);

		// user provided us with a location
		// pass results to singular location update
		if (location != null) {
			requestForecast(location);
		}

		// do a widget and rainalert update.
		else {
			subscribeToLocations();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void subscribeToLocations() {
		// Each distinct location starts its own forecast request; on error or on completion the
		// lock is released if no request was ever registered.
		allLocations().subscribe(
				this::requestForecast, t -> {
					logError(t);
					releaseLockIfNoRequests();
				}, this::releaseLockIfNoRequests);
	}

	/**
	 * With no forecast requested, no broadcast will release the lock, so it is released here.
	 */
	private void releaseLockIfNoRequests() {
		// An empty set means no request was subscribed, so no broadcast will later call
		// releaseLockIfIdle.
		if (subscriptions.isEmpty()) {
			releaseLockIfIdle();
		}
	}

	private static void logError(Throwable t) {
		Logg.logHandledException(t);
		Logg.breadcrumb("rxWidgetLocation: " + t.getMessage());
	}

	final void requestForecast(NamedLocation location) {
		Subscription subscription;

		// current location update requested
		if (location.isCurrentLocation()) {
			// Asks for the fine-location permission, takes the first fix on an io thread, reverse
			// geocodes it, flags the result as current and fetches its forecast. An observable of
			// the cached forecast for the last successful current location is handed to
			// ForecastObservables.alternate.
			subscription = RxPermissions
					.getInstance(this)
					.request(Manifest.permission.ACCESS_FINE_LOCATION)
					.flatMap(this::currentLocationObservable)
					.first()
					.subscribeOn(Schedulers.io())
					.flatMap(
							location1 -> ForecastObservables
									.getReverseGeocodeObservable(location1))
					.doOnNext(BackgroundUpdateService::markAsCurrentLocation)
					.flatMap(lazyLocation -> transitAwareForecast(location, lazyLocation))
					.compose(
							ForecastObservables
									.alternate(Observable
											.just(ForecastCache.getLastSuccessfulCurrentLocation())
											.flatMap(cachedCurrentLocation -> cachedForecast(cachedCurrentLocation)))
					)
					.first()
					.subscribe(this::broadcastForecast,
							throwable -> broadcastError(location, throwable)
					);
		}

		// non-current location update requested
		else {
			// A named location goes straight to the forecast source and needs no permission or
			// geocoding.
			subscription = ForecastObservables
					.getLazyForecastObservable(getApplicationContext(), location)
					.map(x -> buildUpdate(location, x))
					.first()
					.subscribe(this::broadcastForecast,
							throwable -> broadcastError(location, throwable)
					);
		}

		subscriptions.add(subscription);
	}

	/**
	 * A granted permission yields the location stream; a refusal becomes a
	 * LocationPermissionError, which ends in broadcastError.
	 */
	private Observable currentLocationObservable(Boolean result) {
		return result ?
				ForecastObservables.getLocationObservable(locationProvider) :
				Observable.error(new LocationPermissionError(
						"Location permission missing (Widget)"));
	}

	static void markAsCurrentLocation(NamedLocation location) {
		location.setIsCurrentLocation(true);
	}

	private Observable transitAwareForecast(NamedLocation location,
	                                        NamedLocation lazyLocation) {
		// The speed is read from the requested location, not from the geocoded one. For example, a
		// speed of 5 is above 3, so this returns an error instead of fetching a forecast.
		return location.isCurrentLocation() && location.hasSpeed()
				&& location.getSpeed() > MAX_MOVEMENT_SPEED ?
				Observable.error(new Exception(
						"Current location update delayed due to transiting")) :
				ForecastObservables
						.getLazyForecastObservable(getApplicationContext(), lazyLocation)
						.map(x -> buildUpdateFromLazy(lazyLocation, x));
	}

	private LocationForecast buildUpdateFromLazy(NamedLocation lazyLocation,
	                                             WeatherForecast x) {
		return new LocationForecast(lazyLocation, x);
	}

	/**
	 * Reads the cache rather than the network, pairing the stored forecast with the given
	 * location.
	 */
	final Observable cachedForecast(NamedLocation location) {
		return ForecastObservables
				.getCachedForecastObservable(getApplicationContext(), location)
				.map(x -> buildUpdateFromCache(location, x));
	}

	private LocationForecast buildUpdateFromCache(NamedLocation location,
	                                              WeatherForecast x) {
		return new LocationForecast(location, x);
	}

	private LocationForecast buildUpdate(NamedLocation location,
	                                     WeatherForecast forecast) {
		return new LocationForecast(location, forecast);
	}

	private void broadcastForecast(LocationForecast locationForecast) {
		Intent intent = new Intent(FORECAST_UPDATE);
		LocationManager.addLocationToIntent(intent,
				locationForecast.getLocation());

		// QUIET_UPDATE is copied from the triggering command, so receivers can see that the update
		// was requested quietly.
		intent.putExtra(WEATHER_DATA, locationForecast.getForecast());
		// A sticky restart by the system brings a null intent.
		if (this.intent != null && this.intent.hasExtra(QUIET_UPDATE)) {
			intent.putExtra(QUIET_UPDATE, true);
		}

		sendBroadcast(intent);
		// Every successful broadcast checks whether the round is finished.
		releaseLockIfIdle();
	}

	private void broadcastError(NamedLocation location, Throwable throwable) {
		Intent intent = new Intent(FORECAST_ERROR);
		LocationManager.addLocationToIntent(intent, location);
		// The error text is the resource string chosen for this throwable, so receivers get a
		// readable message rather than the exception.
		intent.putExtra(ERROR_STRING_EXTRA,
				getString(ForecastObservables.getErrorStringId(throwable)));
		sendBroadcast(intent);
		releaseLockIfIdle();
	}

	private NamedLocation widgetLocation(Integer widgetId) {
		return AppWidgetPreferences
				.getLocationFromWidget(getApplicationContext(), widgetId);
	}

	/**
	 * A widget with no saved location, or an unset rain-alert location, yields null and is
	 * filtered out. distinct then drops repeats, so two widgets sharing a location cause one
	 * request.
	 */
	private Observable<NamedLocation> allLocations() {
		return Observable
				.merge(widgetIds().map(this::widgetLocation), rainAlertLocation())
				.filter(BackgroundUpdateService::isNonNull).distinct();
	}

	static Boolean isNonNull(NamedLocation l) {
		return l != null;
	}

	private Observable<NamedLocation> rainAlertLocation() {
		return Observable
				.just(LocationManager.getInstance(this).getRainAlertLocation());
	}

	/**
	 * Only providers from this app's package count, and each of them contributes all of its placed
	 * widget ids.
	 */
	private Observable<Integer> widgetIds() {
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		return Observable.from(manager.getInstalledProviders())
				.filter(this::isOwnWidget)
				.flatMap(widgetInfo -> widgetObservable(manager, widgetInfo));
	}

	private Boolean isOwnWidget(AppWidgetProviderInfo widgetInfo) {
		return widgetInfo.provider.getPackageName().equals(getPackageName());
	}

	static Observable widgetObservable(AppWidgetManager manager,
	                                   AppWidgetProviderInfo widgetInfo) {
		return Observable
				.from(Utils.toIntegerArray(manager.getAppWidgetIds(widgetInfo.provider)));
	}

	/**
	 * Counts the subscriptions not yet unsubscribed and stops once at most one remains. For
	 * example, with three requests of which two have finished, the count is 1, so the lock is
	 * released and stopSelf is called.
	 */
	private void releaseLockIfIdle() {
		int actives = 0;
		Logg.breadcrumb("rxService: checking...");
		for (Subscription subscription : subscriptions) {
			actives = subscription.isUnsubscribed() ? actives : ++actives;
		}
		if (actives <= 1) {
			Logg.breadcrumb("rxService: lock released");
			if (intent != null) {
				WakefulUpdateReceiver.completeWakefulIntent(intent);
			}
			stopSelf();
		}
	}

	private void cancelSubscriptions() {
		for (Subscription subscription : subscriptions) {
			subscription.unsubscribe();
		}
		locationObservable = null;
		// A fresh set replaces the old one, so callbacks from cancelled requests count against the
		// new round only.
		subscriptions = new CopyOnWriteArraySet<>();
	}

	@Override
	public void onDestroy() {
		cancelSubscriptions();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Pairs a location with its forecast so that broadcastForecast can put both into one intent.
	 */
	class LocationForecast {

		NamedLocation location;
		WeatherForecast forecast;

		public LocationForecast(NamedLocation location,
		                        WeatherForecast forecast) {
			this.location = location;
			this.forecast = forecast;
		}

		public NamedLocation getLocation() {
			return location;
		}

		public WeatherForecast getForecast() {
			return forecast;
		}

	}

	private static PendingIntent alarmIntent(Context context) {
		// The request code and target are always the same, so setServiceAlarm and
		// cancelServiceAlarm build matching PendingIntents and the cancel finds the alarm that was
		// set.
		return PendingIntent.getBroadcast(context, 0, new Intent(context,
						WakefulUpdateReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT
		);
	}

	public static void setServiceAlarm(Context context) {

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar calendarNow = Calendar.getInstance();
		// A lenient Calendar rolls minute 60 into the next hour, so a call at 14:25 gives a first
		// alarm at 15:00:00.000.
		calendarNow.set(Calendar.MINUTE, 60);
		calendarNow.set(Calendar.SECOND, 0);
		calendarNow.set(Calendar.MILLISECOND, 0);
		// Wakeup the device so the update occurs no matter what
		final int type = AlarmManager.RTC_WAKEUP;
		final long interval = AlarmManager.INTERVAL_HOUR;
		long startTime = calendarNow.getTime().getTime();
		final PendingIntent pendingIntent = alarmIntent(context);

		// Repeats hourly with RTC_WAKEUP, so the update fires even while the device sleeps.
		alarmManager.setRepeating(type, startTime, interval, pendingIntent);
	}

	public static void cancelServiceAlarm(Context context) {
		PendingIntent pendingIntent = alarmIntent(context);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	public static void verifyServiceStatus(Context context) {
		// The alarm is kept while rain alerts are on or at least one of this app's widgets is
		// placed, and is cancelled otherwise.
		if (!P.rainAlerts.get() && widgetCount(context) <= 0) {
			cancelServiceAlarm(context);
		} else {
			setServiceAlarm(context);
		}
	}

	private static int widgetCount(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// count emits a single total, which toBlocking().last() returns on the calling thread.
		return Observable.from(manager.getInstalledProviders())
				.filter(info -> isOwnWidgetFor(context, info))
				.flatMap(it -> widgetIdObservable(manager, it)).count()
				.toBlocking().last().intValue();
	}

	private static Boolean isOwnWidgetFor(Context context, AppWidgetProviderInfo widgetInfo) {
		return widgetInfo.provider.getPackageName().equals(
				context.getPackageName());
	}

	private static Observable widgetIdObservable(AppWidgetManager m, AppWidgetProviderInfo w) {
		return Observable
				.from(Utils.toIntegerArray(m.getAppWidgetIds(w.provider)));
	}

}
