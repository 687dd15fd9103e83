/*
 * Hosts the forecast screen: it resolves a location (restored from the cache, the device's current
 * fix, a place picked in search, a drawer choice or an intent extra), fetches its forecast
 * asynchronously and swaps the fragment in the frame between initializing, forecast and error
 * states. Location fixes go through the fused location client with a shared cancellation token.
 * Forecasts come from a listenable future whose callbacks run on the main executor.
 * killCurrentSubscriptions cancels both before each new load or error screen. A forecast fragment
 * that arrives while the drawer is closing waits in pendingFragment until onDrawerClosed. The
 * current location is parcelled across recreation and cached on stop.
 */
package fred.weather3;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.analytics.FirebaseAnalytics;

import fred.weather3.apis.ForecastObservables;
import fred.weather3.apis.forecast.ForecastApi;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.locations.LocationManager;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.services.BackgroundUpdateJobService;
import fred.weather3.tools.DayNightAppCompatActivity;
import fred.weather3.tools.Logg;
import fred.weather3.tools.P;
import fred.weather3.views.NavigationView;

import java.util.Arrays;
import java.util.concurrent.CancellationException;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class MainActivity extends DayNightAppCompatActivity
        implements NavigationView.OnNavigationListener, DrawerLayout.DrawerListener {
    public static final String NAMED_LOCATION_EXTRA = "named_location";
    @BindView(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;

    @BindView(R.id.left_drawer)
    NavigationView navigationView;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.toolbar)
    AppBarLayout toolbar;

    @BindView(R.id.favourite_button)
    ImageView favouriteButton;

    @BindView(R.id.action_bar_title)
    TextView actionBarTitle;

    /**
     * The location whose forecast is shown or loading; refreshForecast, updateTitle and
     * onForecastLoaded dereference it without a null check, so they rely on onStart or
     * onRestoreInstanceState having set it.
     */
    private NamedLocation currentLocation;
    /**
     * Forecast fragment built while an animated drawer close was pending; onDrawerClosed shows it
     * and clears it.
     */
    private Fragment pendingFragment;
    /**
     * In-flight forecast request; cancelled by killCurrentSubscriptions and checked by isLoading.
     */
    ListenableFuture<WeatherForecast> forecastFuture;
    /**
     * Token source for current-location requests; killCurrentSubscriptions cancels it and replaces
     * it, since a cancelled source's token stays cancelled and would abort every later request.
     */
    private CancellationTokenSource cancellationSource;
    Task<Location> locationTask;
    /**
     * True from closeDrawer(true) until onDrawerClosed; while set, onForecastLoaded defers a new
     * forecast fragment instead of committing it.
     */
    private boolean drawerClosePending;
    private FusedLocationProviderClient locationClient;
    private PlacesClient placesClient;
    private FirebaseAnalytics analytics;

    @OnClick(R.id.drawer_icon)
    public void openDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * The flag is passed as the animate argument and also recorded, so an animated close marks a
     * fragment swap as pending until onDrawerClosed fires; closing an already shut drawer leaves
     * drawerClosePending unchanged.
     */
    private void closeDrawer(boolean pendingTransaction) {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT, pendingTransaction);
            drawerClosePending = pendingTransaction;
        }
    }

    private Fragment currentFragment() {
        return getFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    private boolean isForecastShown() {
        return currentFragment() instanceof ForecastFragment;
    }

    /**
     * True only when a forecast fragment is displayed and its location equals the given one;
     * onForecastLoaded uses this to update that fragment in place rather than replace it.
     */
    private boolean isShowingLocation(Location location) {
        if (isForecastShown()) {
            ForecastFragment forecastFragment = (ForecastFragment)currentFragment();
            Location shownLocation = forecastFragment.getLocation();
            return NamedLocation.equals(shownLocation, location);
        } else {
            return false;
        }
    }

    /**
     * Anything other than a displayed forecast counts as expired, so refreshForecast shows the
     * initializing screen unless a still-valid forecast is on screen.
     */
    private boolean isForecastExpired() {
        if (isForecastShown()) {
            ForecastFragment forecastFragment = (ForecastFragment)currentFragment();
            WeatherForecast forecast = forecastFragment.weatherForecast;
            return forecast.isExpired();
        } else {
            return true;
        }
    }

    /**
     * A load is in progress while either the forecast future or the location task is unfinished; a
     * null field means that request was never started.
     */
    private boolean isLoading() {
        return (forecastFuture != null && !forecastFuture.isDone()) ||
                (locationTask != null && !locationTask.isComplete());
    }

    /**
     * Completion handler for getCurrentLocation: a successful non-null fix becomes the current
     * location and starts the forecast load; a failure or a null result is logged and shown as a
     * location error.
     */
    private void onCurrentLocationComplete(Task<Location> task) {
        // a request cancelled by killCurrentSubscriptions, so ignore
        if (task.isCanceled()) {
            return;
        }
        if (task.isSuccessful() && task.getResult() != null) {
            // Assigned directly rather than through setLocation, so the title and drawer are not
            // refreshed here; onForecastLoaded updates the title once the forecast arrives, and
            // loadForecast cancels older requests itself.
            currentLocation = NamedLocation.createCurrentLocation(task.getResult());
            loadForecast();
        } else {
            Logg.logHandledException(task.getException());
            showError(R.string.location_unavailable_error);
        }
    }

    private void onPlaceFetched(String address, FetchPlaceResponse response) {
        setLocationFromPlace(response.getPlace(), address);
        loadForecast();
    }

    private void onRetryClicked(View view) {
        retry();
    }

    private void onPermissionRetryClicked(View view) {
        retry();
    }

    private void onOpenSettingsClicked(View view) {
        openAppSettings();
    }

    /**
     * An outgoing InitializingFragment is frozen first. The commit allows state loss so swaps
     * triggered by async callbacks after onSaveInstanceState do not throw, and it is skipped on a
     * destroyed activity; isDestroyed exists only from API 17, so older versions always commit.
     */
    private void showFragment(Fragment fragment) {
        if (currentFragment() instanceof InitializingFragment) {
            ((InitializingFragment)currentFragment()).freeze();
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_frame, fragment);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                !isDestroyed()) {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Opens the system app-details settings screen for this package, used when Android will no
     * longer show the permission dialog.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Only latitude and longitude are copied into a new Location; getLatLng returns coordinates
     * because LAT_LNG is among the fields requested in onActivityResult.
     */
    private void setLocationFromPlace(Place place, String address) {
        Location location = new Location("LocationService");
        location.setLatitude(place.getLatLng().latitude);
        location.setLongitude(place.getLatLng().longitude);
        setLocation(new NamedLocation(address, location));
    }

    private void showError(int messageId) {
        if (isForecastShown()) {
            // forecast is already shown, so show a transient error via Toast
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        } else {
            // forecast isn't shown, so show an error fragment instead
            ErrorFragment fragment = ErrorFragment.newInstance(messageId, R.string.retry_action, this::onRetryClicked);
            showErrorFragment(fragment);
        }
    }

    /**
     * Pending work is cancelled first so a late success cannot replace the error screen with a
     * forecast.
     */
    private void showErrorFragment(ErrorFragment fragment) {
        killCurrentSubscriptions();
        showFragment(fragment);
    }

    /**
     * Like showError, except that the error fragment's action depends on whether Android will
     * still show the permission dialog.
     */
    private void showPermissionError(int messageId) {
        if (isForecastShown()) {
            // forecast is already shown, so show a transient error via Toast
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        } else {
            // forecast isn't shown, so show an error fragment instead
            ErrorFragment fragment;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
                // the user hasn't yet clicked "never ask again", so give them another chance
                fragment = ErrorFragment.newInstance(messageId, R.string.retry_action, this::onPermissionRetryClicked);
            } else {
                // the user won't get android's permission dialog anymore, so open settings for instructions
                fragment = ErrorFragment.newInstance(messageId, R.string.open_settings_action, this::onOpenSettingsClicked);
            }

            showErrorFragment(fragment);
        }
    }

    /**
     * Applies a finished forecast. For a current-location entry the forecast's geoname becomes the
     * address and the title is refreshed. A forecast for the location already displayed updates
     * that fragment in place; otherwise a new forecast fragment replaces the screen, deferred
     * while an animated drawer close is pending.
     */
    private void onForecastLoaded(WeatherForecast data) {
        if (currentLocation.isCurrentLocation()) {
            currentLocation.address = data.geoname;
            updateTitle();
        }
        if (isShowingLocation(data.getLocation())) {
            ForecastFragment fragment = (ForecastFragment)currentFragment();
            fragment.setWeatherData(data);
            fragment.update();
        } else {
            ForecastFragment forecast = ForecastFragment.newInstance(data);
            if (drawerClosePending) {
                // need to wait until drawer is closed before switching fragments
                pendingFragment = forecast;
            } else {
                showFragment(forecast);
            }
        }
    }

    /**
     * A location with an address shows its shortened address and a star, filled when saved; an
     * unnamed current location gets the generic title and no star. A location with neither leaves
     * title and star as they were.
     */
    private void updateTitle() {
        if (currentLocation.hasAddress()) {
            setTitle(currentLocation.getShortenedAddress());
            boolean isFavourite = LocationManager.getInstance(this).isLocationSaved(currentLocation);
            favouriteButton.setVisibility(View.VISIBLE);
            favouriteButton.setImageResource(isFavourite ? R.drawable.ic_star_24dp : R.drawable.ic_star_border_black_24dp);
        } else if (currentLocation.isCurrentLocation()) {
            setTitle(getString(R.string.current_location));
            favouriteButton.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void handleError(Throwable error) {
        // the request was cancelled by killCurrentSubscriptions, so ignore
        if (error instanceof CancellationException) {
            return;
        }

        // The other pending request is cancelled as well so it cannot overwrite the error screen.
        killCurrentSubscriptions();
        showError(ForecastObservables.getErrorStringId(error));
    }

    @SuppressWarnings("WeakerAccess")
    protected void killCurrentSubscriptions() {
        if (forecastFuture != null && !forecastFuture.isDone()) {
            forecastFuture.cancel(true);
        }
        cancellationSource.cancel();
        cancellationSource = new CancellationTokenSource();
    }

    @SuppressWarnings("WeakerAccess")
    protected void loadCurrentLocationForecast() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationTask = locationClient.getCurrentLocation(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, cancellationSource.getToken());
            locationTask.addOnCompleteListener(this::onCurrentLocationComplete);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void loadForecast() {
        killCurrentSubscriptions();
        forecastFuture = ForecastApi.getInstance(this).getWeather(currentLocation);
        Futures.addCallback(forecastFuture, new FutureCallback<WeatherForecast>() {
            @Override
            public void onSuccess(@NullableDecl WeatherForecast result) {
                onForecastLoaded(result);
            }

            @Override
            public void onFailure(Throwable t) {
                handleError(t);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * REQUEST_CODE_PLACE matches openSearch and 143 matches onSettingsSelected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PlacePickerActivity.REQUEST_CODE_PLACE) {
            // Closing without animation clears drawerClosePending, so the forecast fragment is not
            // deferred.
            closeDrawer(false);
            if (resultCode == RESULT_OK) {
                setInitializing();
                AutocompleteSessionToken token = data.getParcelableExtra(PlacePickerActivity.PARAM_SESSION_TOKEN);
                String placeId = data.getStringExtra(PlacePickerActivity.PARAM_PLACE_ID);
                setTitle(data.getStringExtra(PlacePickerActivity.PARAM_PLACE_SHORT_ADDRESS));
                String address = data.getStringExtra(PlacePickerActivity.PARAM_PLACE_ADDRESS);
                // The picker's session token is reused so this fetch belongs to the same
                // autocomplete session.
                FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.UTC_OFFSET)).setSessionToken(token).build();
                placesClient.fetchPlace(request)
                        .addOnSuccessListener(response -> onPlaceFetched(address, response))
                        .addOnFailureListener(this::handleError);
            } else if (currentLocation != null) {
                syncNavigationViewCheckedItem();
            }
        } else if (requestCode == 143) {
            // REFRESH_NEEDED forces the initializing screen; otherwise refreshForecast shows it
            // only when the displayed forecast has expired.
            if (resultCode == SettingsActivity.REFRESH_NEEDED) {
                setInitializing();
            }

            syncNavigationViewCheckedItem();
            refreshForecast();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setUserProperty("show_full_day", String.valueOf(P.showFullDay.get()));
        analytics.setUserProperty("show_minMax", String.valueOf(P.showMinmax.get()));

        SharedPreferences mainPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        boolean firstLaunch = mainPrefs.getBoolean("first_forecast", true);
        if (firstLaunch) {
            startActivity(new Intent(this, IntroActivity.class));
            // The flag is cleared right after starting the intro, so the intro opens only on the
            // first launch.
            mainPrefs.edit().putBoolean("first_forecast", false).apply();
        }

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
        drawerLayout.addDrawerListener(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        cancellationSource = new CancellationTokenSource();
        Places.initialize(getApplicationContext(), getResources().getString(R.string.places_api_key));
        placesClient = Places.createClient(this);
        // A widget's tap can also start the activity, so its place is read here as in onNewIntent.
        NamedLocation update = LocationManager.getLocationFromIntent(getIntent());
        if (update != null) {
            setLocation(update);
        }
    }

    @Override
    public void onCurrentLocationSelected() {
        setInitializing();
        setCurrentLocation();
        refreshForecast();
        closeDrawer(true);
    }

    @Override
    protected void onDestroy() {
        // Outstanding requests are cancelled so their results are ignored once the activity is
        // gone.
        killCurrentSubscriptions();
        super.onDestroy();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerClosePending = false;
        Fragment pendingFragment = this.pendingFragment;
        if (pendingFragment != null) {
            showFragment(pendingFragment);
            this.pendingFragment = null;
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onLocationSelected(NamedLocation location) {
        setInitializing();
        setLocation(location);
        refreshForecast();
        closeDrawer(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A location carried by a new intent replaces the current one; setLocation cancels old
        // requests, and onResume, which follows, refreshes if a forecast is on screen.
        NamedLocation update = LocationManager.getLocationFromIntent(intent);
        if (update != null) {
            setLocation(update);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Requests a background update each time the activity leaves the foreground.
        BackgroundUpdateJobService.updateNow(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 2 matches loadCurrentLocationForecast. A grant retries the location lookup;
        // an empty result array, which Android returns when the request is interrupted, counts as
        // a denial.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadCurrentLocationForecast();
            } else {
                showPermissionError(R.string.location_permission_denied);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // otherwise onStart() will restore previous known location
        currentLocation = savedInstanceState.getParcelable("location");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // A displayed forecast is refreshed on return unless a request is already running; an
        // unexpired forecast stays visible meanwhile.
        super.onResume();
        if (!isLoading() && isForecastShown()) {
            refreshForecast();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Parcels the current location so a recreated activity keeps it.
        outState.putParcelable("location", currentLocation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSettingsSelected() {
        startActivityForResult(new Intent(getBaseContext(), SettingsActivity.class), 143);
    }

    @Override
    protected void onStart() {
        // Restores the cached location, or falls back to the device location, only when none is
        // set yet, loads a forecast unless one is displayed, and closes the drawer without
        // animation.
        super.onStart();
        if (currentLocation == null) {
            setLastLocation();
        }
        if (!isForecastShown()) {
            refreshForecast();
        }
        closeDrawer(false);
    }

    @Override
    protected void onStop() {
        // Hands the current location to LocationManager's cache each time the activity stops.
        LocationManager.getInstance(this).cacheLocation(currentLocation);
        super.onStop();
    }

    @OnClick(R.id.search_button)
    public void openSearch(View view) {
        // The picker's result arrives in onActivityResult under REQUEST_CODE_PLACE.
        startActivityForResult(new Intent(this, PlacePickerActivity.class), PlacePickerActivity.REQUEST_CODE_PLACE);
    }

    public void refresh() {
        closeDrawer(false);
        refreshForecast();
    }

    @SuppressWarnings("WeakerAccess")
    protected void refreshForecast() {
        // if the forecast is not expired, don't show initializing
        if (isForecastExpired()) {
            setInitializing();
        }

        if (currentLocation.isCurrentLocation()) {
            loadCurrentLocationForecast();
        } else {
            loadForecast();
        }
    }

    public void retry() {
        // Shows the initializing screen even when an unexpired forecast is displayed, then
        // reloads.
        setInitializing();
        refreshForecast();
    }

    protected void setCurrentLocation() {
        // An existing current-location entry is kept, so its address resolved from an earlier
        // forecast survives.
        if (currentLocation == null || !currentLocation.isCurrentLocation()) {
            setLocation(NamedLocation.createCurrentLocation());
        }
    }

    protected void setInitializing() {
        showFragment(new InitializingFragment());
    }

    @SuppressWarnings("ConstantConditions")
    protected void setLastLocation() {
        // Falls back to the device location when LocationManager returns no restored location.
        NamedLocation location = LocationManager.getInstance(this).restoreLocation();
        if (location != null) {
            setLocation(location);
        } else {
            setCurrentLocation();
        }
    }

    protected void setLocation(NamedLocation location) {
        // Compared by reference: the same instance is a no-op, while an equal but distinct object
        // still cancels requests, which belong to the old location, and resets the drawer
        // selection and the title.
        if (currentLocation != location) {
            currentLocation = location;
            killCurrentSubscriptions();
            syncNavigationViewCheckedItem();
            updateTitle();
        }
    }

    protected void setTitle() {
        setTitle(getString(R.string.app_name));
    }

    protected void syncNavigationViewCheckedItem() {
        // A null or current-location entry selects the drawer's current-location row; any other
        // location selects its own row.
        if (currentLocation == null || currentLocation.isCurrentLocation()) {
            navigationView.setCurrentLocationSelected();
        } else {
            navigationView.setLocationSelected(currentLocation);
        }
    }

    protected void setTitle(String title) {
        actionBarTitle.setText(title);
    }

    @OnClick(R.id.favourite_button)
    public void toggleFavourite() {
        // Before saving, the current-location flag is cleared on the same object, so a saved
        // device location becomes a fixed place and later refreshes load its stored coordinates
        // instead of taking a new fix.
        if (LocationManager.getInstance(this).isLocationSaved(currentLocation)) {
            LocationManager.getInstance(this).removeLocation(currentLocation);
        } else {
            NamedLocation location = currentLocation;
            location.setIsCurrentLocation(false);
            LocationManager.getInstance(this).addLocation(location);
        }

        // The drawer list, its checked row and the star icon are refreshed to reflect the change.
        navigationView.notifyDataSetChanged();
        syncNavigationViewCheckedItem();
        updateTitle();
    }
}
