/*
 * A WorkManager worker that refreshes one widget per run, together with static helpers that
 * schedule those runs. The helpers find this app's widget ids that have a non-empty preference
 * file and enqueue either one-time work (updateNow) or unique periodic work every 30 minutes
 * aligned to the half hour (enable), passing the id as input data; cancel removes a widget's
 * periodic work. The constructor loads the widget's stored location and picks an updater from the
 * widget's initial layout. startWork wraps doWork in a future; doWork resolves the device location
 * when the widget uses the current location, then updateForecast fetches the forecast and
 * completes the future with success, failure or retry.
 */
package fred.weather3.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import fred.weather3.R;
import fred.weather3.apis.ForecastObservables;
import fred.weather3.apis.forecast.ForecastApi;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.appwidgets.util.AppWidgetPreferences;
import fred.weather3.services.widgetUpdaters.CurrentlyWidgetUpdater;
import fred.weather3.services.widgetUpdaters.DayWidgetCompactUpdater;
import fred.weather3.services.widgetUpdaters.DayWidgetUpdater;
import fred.weather3.services.widgetUpdaters.ForecastWidgetUpdater;
import fred.weather3.services.widgetUpdaters.TemperatureWidgetUpdater;
import fred.weather3.tools.Logg;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class BackgroundUpdateJobService extends ListenableWorker {
     /**
      * Tags periodic requests, and together with a widget id forms the unique periodic work name,
      * for example widget_updater12.
      */
     public static String WIDGET_UPDATE_TAG = "widget_updater";
    public static String WIDGET_ID = "widget_id";
    public static int MAX_MOVEMENT_SPEED = 3;
    /**
     * startWork replaces this with a new source for each run, and onStopped cancels it.
     */
    private CancellationTokenSource cancellationSource = new CancellationTokenSource();

    /**
     * When null, getWorkContext falls back to the application context.
     */
    Context context;
    /**
     * Loaded from the widget's preferences in the constructor, then replaced by the device fix in
     * onLocationResult when the widget uses the current location.
     */
    NamedLocation location;

    public static void updateNow(Context context) {
        // Run a job just one time
        getInstalledWidgetIds(context).forEach(appWidgetId->logWidgetId(appWidgetId));
        // The stream is built again because the one above was consumed by its forEach.
        getInstalledWidgetIds(context).forEach(appWidgetId-> enqueueOneTimeUpdate(context, appWidgetId));
    }
    private static void logWidgetId(Integer appWidgetId)
    {
        Logg.breadcrumb("locationWidgetdFix getwidgets: " + appWidgetId);
    }




    private static Stream<Integer> toStream(int[] ids) {
        // Boxing turns the int array into a Stream of Integer, so flatMap can merge the id lists
        // of several providers.
        return Arrays.stream(ids).boxed();
    }

    private static boolean hasPreferences(Context context, Integer appWidgetId) {
        return AppWidgetPreferences.checkPreferences(context, appWidgetId);
    }
    @Override
    public void onStopped() {
        cancellationSource.cancel();
        super.onStopped();
    }

    int widgetLayout;
    private static void enqueueOneTimeUpdate(Context context, Integer appWidgetId) {
        // Run a job just one time
        OneTimeWorkRequest oneTimeRequest = new OneTimeWorkRequest.Builder(BackgroundUpdateJobService.class)
                .setInputData(new Data.Builder().putInt(WIDGET_ID, appWidgetId).build()).build();
        // There is no unique name or tag, so repeated calls queue several runs for the same widget
        // and cancel does not remove them.
        WorkManager.getInstance(context).enqueue(oneTimeRequest);
    }

    private static void enqueuePeriodicUpdate(Context context, Integer appWidgetId) {
        // Run a job every 30 minutes, starting at the next full or half hour
        long delay = millisUntilNextHalfHour();
        PeriodicWorkRequest periodicRequest = new PeriodicWorkRequest.Builder(BackgroundUpdateJobService.class,30, TimeUnit.MINUTES).setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .addTag(WIDGET_UPDATE_TAG)
                .setInputData(new Data.Builder().putInt(WIDGET_ID, appWidgetId).build()).build();

        // KEEP leaves an existing schedule for the same widget untouched, so calling enable again
        // does not reset its timing.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WIDGET_UPDATE_TAG + appWidgetId,
                ExistingPeriodicWorkPolicy.KEEP,
                periodicRequest);
    }

    private static boolean isOwnPackageProvider(Context context, AppWidgetProviderInfo info) {
        return info.provider.getPackageName().equals(context.getPackageName());
    }
    private static int[] getWidgetIds(AppWidgetManager appWidgetManager, AppWidgetProviderInfo info) {
        return appWidgetManager.getAppWidgetIds(info.provider);
    }


    private static Stream<Integer> getInstalledWidgetIds(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Takes only this app's providers, gathers the ids of all their widgets, and drops widgets
        // whose preference file is empty.
        return appWidgetManager.getInstalledProviders().stream()
                .filter(info -> isOwnPackageProvider(context, info))
                .map(info -> getWidgetIds(appWidgetManager, info))
                .flatMap(ids -> toStream(ids))
                .filter(appWidgetId -> hasPreferences(context, appWidgetId));
    }

    /**
     * Starts periodic work requests for updating all installed widgets.
     */
    public static void enable(Context context) {
        getInstalledWidgetIds(context).forEach(appWidgetId -> enqueuePeriodicUpdate(context, appWidgetId));
    }

    ForecastWidgetUpdater updater;
    private int widgetId;


    private static long millisUntilNextHalfHour() {
        return 30*60*1000 - System.currentTimeMillis()%(30*60*1000);
    }
    private Context getWorkContext() {
        return context != null ? context : getApplicationContext();
    }

    public BackgroundUpdateJobService(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        // Without WIDGET_ID input the id is -1, and location and updater stay null, so doWork ends
        // with success at once.
        widgetId = workerParams.getInputData().getInt(WIDGET_ID, -1);
        if (widgetId >= 0) {
            location = AppWidgetPreferences.getLocationFromWidget(appContext, widgetId);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
            // The initial layout decides below which updater class renders this widget.
            widgetLayout = info.initialLayout;
            updater = createUpdater(widgetLayout, widgetId);
        }
    }

    private ForecastWidgetUpdater createUpdater(int layout, int widgetId) {
        ForecastWidgetUpdater returnValue;

        // A layout matching none of the four branches leaves the updater null, which doWork treats
        // as nothing to do.
        if (layout == R.layout.widget_day_view_sky_compact) {
            returnValue = new DayWidgetCompactUpdater(getWorkContext(), widgetId);
        } else
        if (layout == R.layout.widget_day_view_sky) {
            returnValue = new DayWidgetUpdater(getWorkContext(), widgetId);

        } else
        if (layout == R.layout.widget_currently) {
            returnValue = new CurrentlyWidgetUpdater(getWorkContext(), widgetId);

        } else
        if (layout == R.layout.widget_day_view_temperature) {
            returnValue = new TemperatureWidgetUpdater(getWorkContext(), widgetId);
        } else {
            returnValue = null;
        }
        return returnValue;
    }

    /**
     * Cancels the periodic update work of the widget identified by appWidgetId.
     */
    public static void cancel(Context context, int appWidgetId) {
        WorkManager workManager = WorkManager.getInstance(context);
        // Removes only the periodic work enqueued by enable under this name; one-time work from
        // updateNow is not affected.
        workManager.cancelUniqueWork(WIDGET_UPDATE_TAG + appWidgetId);
    }


    @SuppressLint("MissingPermission")
    private Object doWork(CallbackToFutureAdapter.Completer<Result> completer) throws Exception {
        if (updater == null) {
            return completer.set(Result.success());
        }
        if (location.isCurrentLocation()) {
            Logg.breadcrumb("locationWidgetdFix (" + widgetId + "): currentlocation");
            if (ContextCompat.checkSelfPermission(getWorkContext(),
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getWorkContext());
                Logg.breadcrumb("locationWidgetdFix (" + widgetId + "): hasperm");

                // The last known location can be null; onLocationResult treats that as a failure.
                fusedLocationClient.getLastLocation()
                            .addOnCompleteListener(task -> onLocationResult(completer, task));

            } else {
                showLoadError(new SecurityException());
                // Failure rather than retry, because a rerun would meet the same missing
                // permission.
                completer.set(Result.failure());
            }

        } else {
            updateForecast(completer);
        }
        // The returned object only labels the future for debugging; the run ends when
        // completer.set is called, which may happen later in a callback.
        return completer;
    }

    private void onLocationResult(CallbackToFutureAdapter.Completer<Result> completer, Task<Location> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            Logg.breadcrumb("locationWidgetdFix (" + widgetId + "): currentlocationsuccess");
            // The forecast and the widget then use the device's position instead of the stored
            // placeholder.
            location = NamedLocation.createCurrentLocation(task.getResult());
            updateForecast(completer);
        } else {
            Logg.breadcrumb("locationWidgetdFix (" + widgetId + "): currentlocationfailed");
            Logg.logHandledException(task.getException());
            // A missing fix ends with failure, not retry, so WorkManager does not rerun this
            // request.
            completer.set(Result.failure());
        }
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // A new source per run, so cancelling a stopped run does not affect the next one.
        cancellationSource = new CancellationTokenSource();
        Logg.breadcrumb("locationWidgetdFix (" + widgetId + "): startwork");
        return CallbackToFutureAdapter.getFuture(completer -> doWork(completer));

    }

    public void updateForecast(CallbackToFutureAdapter.Completer<Result> completer) {
        ListenableFuture<WeatherForecast> future = ForecastApi.getInstance(getWorkContext()).getWeather(location);
        Futures.addCallback(future, new FutureCallback<WeatherForecast>() {
            @Override
            public void onSuccess(@NullableDecl WeatherForecast result) {
                // The widget content is written first and then pushed to the widget by
                // publishUpdate.
                updater.updateWidget(location, result);
                updater.publishUpdate();
                completer.set(Result.success());
            }

            @Override
            public void onFailure(Throwable t) {
                showLoadError(t);
                // Retry lets WorkManager run the request again later, after the error text has
                // been shown on the widget.
                completer.set(Result.retry());
            }
        }, ContextCompat.getMainExecutor(getWorkContext()));
    }

    private void showLoadError(Throwable t) {
        // Maps the throwable to a string resource id and shows that text on the widget before
        // publishing it.
        updater.showError(getWorkContext().getString(ForecastObservables.getErrorStringId(t)));
        updater.publishUpdate();
        Logg.logHandledException(t);
    }
}
