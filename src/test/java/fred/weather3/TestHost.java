package fred.weather3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import fred.weather3.apis.forecast.ForecastApi;

import forecastserver.ForecastServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The host's part in tests: the stand-in forecast server on this machine (ForecastApi points at it
 * through forecast.url), the device's position and permission, and running the main looper until
 * a condition holds.
 */
public final class TestHost {
    private static ForecastServer server;
    private static int port;

    private TestHost() {
    }

    /**
     * Starts the server once per test JVM, or again on its old port after stopServer;
     * ForecastApi reads forecast.url when first created.
     */
    public static synchronized void startServer() {
        if (server == null) {
            try {
                server = ForecastServer.start(port);
                port = server.getPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("forecast.url", server.getUrl());
    }

    /** Stops the server, so the app finds it unreachable until startServer. */
    public static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /**
     * Drops the app's LocationManager instance, which lives as long as the test JVM and would
     * carry the saved and last viewed places of earlier tests into this one.
     */
    public static void forgetLocations() {
        try {
            Field instance = fred.weather3.apis.locations.LocationManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Marks the intro as seen, so MainActivity opens straight onto the forecast. */
    public static void skipIntro() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("first_forecast", false).commit();
    }

    /** Grants the location permission and reports the position as the device's last fix. */
    public static void setPosition(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Clicks and lets the main looper run: ButterKnife's click listeners ignore clicks until it
     * has, and its queue is dropped between tests.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until MainActivity shows a forecast, and returns it. */
    public static ForecastFragment awaitForecast(MainActivity main) {
        runUntil(() -> main.getFragmentManager().findFragmentById(R.id.fragment_frame) instanceof ForecastFragment);
        return (ForecastFragment) main.getFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /**
     * Runs the main looper until no forecast request is in flight and nothing on it is due.
     * Robolectric runs the main looper once more before the next test's application exists, and a
     * late response's callback would run there without one.
     */
    public static void settle() {
        Dispatcher requests = ((OkHttpClient) ForecastApi.getInstance(RuntimeEnvironment.getApplication()).getRetrofit().callFactory()).dispatcher();
        runUntil(() -> requests.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
