/*
 * Checks how MainActivity reports failures: a denied location permission, a missing position fix
 * and an unreachable forecast server each replace the screen's content with an ErrorFragment,
 * whose message and action button are checked. When a forecast is already shown, a failed reload
 * raises a toast and leaves the forecast in place. The last test calls
 * ForecastObservables.getErrorStringId directly to check which message each kind of exception maps
 * to. Some tests stop the server, so tearDown starts it again before TestHost.settle.
 */
package fred.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.stream.MalformedJsonException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import fred.weather3.apis.ForecastObservables;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ErrorsTest {
    /**
     * The permission list passed back into onRequestPermissionsResult, in the shape Android
     * delivers it.
     */
    private static final String[] LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION };

    @Before
    public void setUp() {
        TestHost.startServer();
        TestHost.skipIntro();
        TestHost.forgetLocations();
    }

    @After
    public void tearDown() {
        TestHost.startServer();
        TestHost.settle();
    }

    @Test
    public void deniedLocationOffersRetryWhileAndroidStillAsks() {
        // With the rationale flag set, Android would still ask for the permission again, so the
        // action offered is Retry; without it, as in the next test, the action opens the app's
        // settings.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        deny(main);

        ErrorFragment error = awaitError(main);
        assertEquals(main.getString(R.string.location_permission_denied), error.errorMessageTextView.getText().toString());
        assertEquals("Retry", error.actionButton.getText().toString());

        Object denied = shadowOf(main).getLastRequestedPermission();
        error.actionButton.performClick();
        // Retry requests the permission again, which shows up as a different last-requested
        // permission object.
        assertNotSame(denied, shadowOf(main).getLastRequestedPermission());
        TestHost.setPosition(51.5074, -0.1278);
        // The grant is delivered with the same request code the denial used, now with a position
        // to find.
        main.onRequestPermissionsResult(2, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        TestHost.awaitForecast(main);
    }

    @Test
    public void deniedLocationForGoodOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        deny(main);

        ErrorFragment error = awaitError(main);
        assertEquals("Open settings", error.actionButton.getText().toString());
        error.actionButton.performClick();

        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    @Test
    public void noLocationFixShowsItsError() {
        // The permission is granted but no position was set, so no fix arrives and the
        // location-unavailable message is shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ErrorFragment error = awaitError(main);
        assertEquals(main.getString(R.string.location_unavailable_error), error.errorMessageTextView.getText().toString());
        assertEquals("Retry", error.actionButton.getText().toString());
    }

    @Test
    public void unreachableServerShowsOfflineAndRetryReloads() {
        // a place no other test fetches, so the app's response cache holds nothing for it
        TestHost.setPosition(41.9031, 12.4961);
        // Stopping the server before the activity starts makes the first fetch fail.
        TestHost.stopServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ErrorFragment error = awaitError(main);
        assertEquals(main.getString(R.string.offline), error.errorMessageTextView.getText().toString());

        TestHost.startServer();
        // With the server back, Retry must reload and show the forecast for Rome.
        error.actionButton.performClick();
        TestHost.awaitForecast(main);
        assertEquals("Rome", ((TextView) main.findViewById(R.id.action_bar_title)).getText().toString());
    }

    @Test
    public void unreachableServerWithAForecastShownToasts() {
        TestHost.setPosition(48.8566, 2.3522);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ForecastFragment forecast = TestHost.awaitForecast(controller.get());

        // the device has moved to a place no other test fetches, while the server is unreachable
        TestHost.setPosition(40.4183, -3.7027);
        TestHost.stopServer();
        // Running the activity back through its lifecycle starts a reload, which fails against the
        // stopped server.
        controller.pause().stop().restart().start().resume();
        TestHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(controller.get().getString(R.string.offline), ShadowToast.getTextOfLatestToast());
        // The toast is the only reaction: the forecast fragment shown before is still the same
        // instance.
        assertSame(forecast, currentFragment(controller.get()));
    }

    @Test
    public void errorsMapToTheirMessages() {
        assertEquals(R.string.location_permission_denied, ForecastObservables.getErrorStringId(new SecurityException()));
        assertEquals(R.string.weather_server_broken_error, ForecastObservables.getErrorStringId(new SocketTimeoutException()));
        assertEquals(R.string.offline, ForecastObservables.getErrorStringId(new UnknownHostException()));
        assertEquals(R.string.offline, ForecastObservables.getErrorStringId(new ConnectException()));
        // An HTTP 504 counts as offline, as do unknown hosts, refused connections and malformed
        // JSON.
        assertEquals(R.string.offline, ForecastObservables.getErrorStringId(new HttpException(
                Response.error(504, ResponseBody.create(MediaType.get("text/plain"), "")))));
        assertEquals(R.string.offline, ForecastObservables.getErrorStringId(new MalformedJsonException("")));
        // A TimeoutException maps to the location message, while a SocketTimeoutException maps to
        // the broken-server message above.
        assertEquals(R.string.location_unavailable_error, ForecastObservables.getErrorStringId(new TimeoutException()));
        // Any exception not matched falls back to the default message.
        assertEquals(R.string.default_retrofit_error, ForecastObservables.getErrorStringId(new IllegalStateException()));
    }

    /** Android answers the app's request for the location permission with a denial. */
    private static void deny(MainActivity main) {
        // The activity must have asked for the permission before a denial can answer it.
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        main.onRequestPermissionsResult(2, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
    }

    private static Fragment currentFragment(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    private static ErrorFragment awaitError(MainActivity main) {
        // Waits until the frame holds an ErrorFragment, then returns that fragment.
        TestHost.runUntil(() -> currentFragment(main) instanceof ErrorFragment);
        return (ErrorFragment) currentFragment(main);
    }
}
