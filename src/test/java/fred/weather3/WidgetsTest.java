/*
 * Drives the app's home-screen widgets end to end, with Robolectric standing in for the launcher
 * and the device. setUp starts the test forecast server, clears saved places, resets WorkManager
 * and androidx.startup, and saves London. Each test then binds a widget through addWidget and
 * opens the configure screen named in the provider info. It sets preferences by tapping rows in
 * the preference list, taps create, and polls the view the launcher holds (waitForForecast or
 * waitForMessage) until the app's posted RemoteViews show the expected state. tearDown then waits
 * for background updates to go idle so none spills into the next test.
 */
package fred.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;

import com.google.common.util.concurrent.Futures;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import fred.weather3.apis.locations.LocationManager;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.appwidgets.providers.CurrentlyWidget;
import fred.weather3.appwidgets.providers.DayWidget;
import fred.weather3.appwidgets.providers.DayWidgetCompact;
import fred.weather3.appwidgets.providers.TemperatureWidget;
import fred.weather3.appwidgets.util.AppWidgetConfigurationActivity;
import fred.weather3.appwidgets.util.AppWidgetPreferences;
import fred.weather3.services.BackgroundUpdateJobService;

/**
 * Home-screen widgets with Robolectric's AppWidgetManager as the launcher: it binds a widget to
 * its provider (the provider info read from the manifest's meta-data, as Android does), opens the
 * configure screen the info names, and shows the RemoteViews the app publishes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class WidgetsTest {
    /**
     * XML namespace of the android: attributes, needed to read initialLayout and configure from
     * the provider's appwidget XML in addWidget.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Whole-string pattern for two whole-degree values, either may be negative, joined by the
     * box-drawing bar; "-3°│12°" matches, while "12°" alone or "3.5°│4°" does not.
     */
    private static final String TEMPERATURES = "-?\\d+°│-?\\d+°";

    private Application app;
    private ShadowAppWidgetManager launcher;
    /**
     * Widget ids handed out by addWidget, from 1 upward; JUnit builds a new instance for each
     * test, so ids restart at 1 in every test.
     */
    private int nextId = 1;

    @Before
    public void setUp() throws Exception {
        // The server is started before anything can fetch, and forgetLocations drops places saved
        // by earlier tests so the place lists start the same each time.
        TestHost.startServer();
        TestHost.forgetLocations();
        app = RuntimeEnvironment.getApplication();
        launcher = shadowOf(AppWidgetManager.getInstance(app));
        // WorkManager must be rebuilt for this test's application before any widget broadcast
        // enqueues work.
        startInitializationProvider();
        // London is the saved place that configureAtLondon and the pick helper later choose by the
        // prefix "London".
        savePlace("London, United Kingdom", 51.5074, -0.1278);
    }

    /**
     * Runs until no update is running or about to start; periodic updates and retries wait on
     * their delay. An update still running would post its result into the next test.
     */
    @After
    public void tearDown() {
        // Only work that is running or waiting is looked at; finished, failed and cancelled work
        // never holds the loop.
        WorkQuery updates = WorkQuery.Builder.fromStates(Arrays.asList(WorkInfo.State.RUNNING, WorkInfo.State.ENQUEUED)).build();
        // Stops once every such item is enqueued and either has already run (a retry waiting on
        // its backoff) or carries the widget-update tag (periodic work waiting on its interval);
        // running work, or one-off work not yet tried, keeps it going. With no work at all,
        // allMatch is true and the loop ends at once.
        TestHost.runUntil(() -> Futures.getUnchecked(WorkManager.getInstance(app).getWorkInfos(updates)).stream()
                .allMatch(info -> info.getState() == WorkInfo.State.ENQUEUED
                        && (info.getRunAttemptCount() > 0 || info.getTags().contains(BackgroundUpdateJobService.WIDGET_UPDATE_TAG))));
        TestHost.settle();
    }

    @Test
    public void compactDayWidgetShowsTodayAtSavedPlace() throws Exception {
        int id = addWidget(DayWidgetCompact.class);
        AppWidgetConfigurationActivity configure = configureAtLondon(id);
        TestHost.click(configure.findViewById(R.id.create_button));

        View widget = waitForForecast(id);
        assertEquals("London", text(widget, R.id.location));
        assertEquals("Today", text(widget, R.id.day_of_week));
        // With the min/max switch off by default, the temperatures text is empty;
        // minMaxSwitchShowsTheDaysTemperatures covers the switched-on case.
        assertEquals("", text(widget, R.id.temperatures));
        assertNotNull(((ImageView) widget.findViewById(R.id.appwidget)).getDrawable());
    }

    /** Recreated, as on rotating the device, the screen shows once and keeps the chosen place. */
    @Test
    public void recreatedConfigureScreenKeepsItsSettings() throws Exception {
        int id = addWidget(DayWidgetCompact.class);
        ActivityController<? extends AppWidgetConfigurationActivity> controller = configureScreen(id);
        pick(controller.get(), R.string.widget_location, "London");

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange destroys and recreates the activity with the new configuration and
        // returns the controller, so get() is the new instance.
        AppWidgetConfigurationActivity configure = controller.configurationChange(landscape).get();
        // A second fragment here would mean the preference fragment was added again on recreation
        // on top of the restored one.
        assertEquals(1, configure.getSupportFragmentManager().getFragments().size());
        TestHost.click(configure.findViewById(R.id.create_button));
        // The London choice made before rotating must still reach the widget after create is
        // tapped on the new instance.
        assertEquals("London", text(waitForForecast(id), R.id.location));
    }

    @Test
    public void dayWidgetShowsChosenDayWithTimeline() throws Exception {
        int id = addWidget(DayWidget.class);
        AppWidgetConfigurationActivity configure = configureAtLondon(id);
        // Matched by prefix, so any entry whose text starts with "Tomorrow" is chosen.
        pick(configure, R.string.widget_day, "Tomorrow");
        TestHost.click(configure.findViewById(R.id.create_button));

        View widget = waitForForecast(id);
        assertEquals("London", text(widget, R.id.location));
        assertEquals("Tomorrow", text(widget, R.id.day_of_week));
        assertNotNull(((ImageView) widget.findViewById(R.id.timeline)).getDrawable());
    }

    @Test
    public void temperatureWidgetDrawsTheDaysTemperatures() throws Exception {
        int id = addWidget(TemperatureWidget.class);
        AppWidgetConfigurationActivity configure = configureAtLondon(id);
        TestHost.click(configure.findViewById(R.id.create_button));

        View widget = waitForForecast(id);
        assertEquals("London", text(widget, R.id.location));
        assertEquals("Today", text(widget, R.id.day_of_week));
        assertNotNull(((ImageView) widget.findViewById(R.id.appwidget)).getDrawable());
        assertNotNull(((ImageView) widget.findViewById(R.id.timeline)).getDrawable());
    }

    @Test
    public void currentlyWidgetShowsCurrentConditions() throws Exception {
        int id = addWidget(CurrentlyWidget.class);
        AppWidgetConfigurationActivity configure = configureAtLondon(id);
        TestHost.click(configure.findViewById(R.id.create_button));

        View widget = waitForForecast(id);
        assertEquals("London", text(widget, R.id.location));
        // Unlike TEMPERATURES, this single-value pattern expects one whole degree, e.g. "7°" or
        // "-2°".
        assertTrue(text(widget, R.id.current_temperature).matches("-?\\d+°"));
        assertTrue(text(widget, R.id.summary).length() > 0);
    }

    @Test
    public void minMaxSwitchShowsTheDaysTemperatures() throws Exception {
        int id = addWidget(DayWidgetCompact.class);
        AppWidgetConfigurationActivity configure = configureAtLondon(id);
        // Toggles the switch row; the compact test shows it starts off, leaving the temperatures
        // text empty.
        clickRow(configure, R.string.widget_show_minMax);
        TestHost.click(configure.findViewById(R.id.create_button));

        assertTrue(text(waitForForecast(id), R.id.temperatures).matches(TEMPERATURES));
    }

    @Test
    public void darkModeDrawsNightCardAndLightText() throws Exception {
        int id = addWidget(DayWidgetCompact.class);
        AppWidgetConfigurationActivity configure = configureAtLondon(id);
        clickRow(configure, R.string.widget_dark_mode);
        TestHost.click(configure.findViewById(R.id.create_button));

        View widget = waitForForecast(id);
        // The frame's background is cast to GradientDrawable; getColor returns a ColorStateList,
        // so its default color is what gets compared with the dark card color.
        GradientDrawable card = (GradientDrawable) widget.findViewById(R.id.widget_frame_layout).getBackground();
        assertEquals(app.getColor(R.color.widget_card_color_dark), card.getColor().getDefaultColor());
        assertEquals(app.getColor(R.color.widget_textColorPrimary_dark), ((TextView) widget.findViewById(R.id.day_of_week)).getCurrentTextColor());
    }

    @Test
    public void transparentBackgroundDrawsNoCard() throws Exception {
        int id = addWidget(DayWidgetCompact.class);
        AppWidgetConfigurationActivity configure = configureAtLondon(id);
        clickRow(configure, R.string.widget_transparent_background);
        TestHost.click(configure.findViewById(R.id.create_button));

        // A transparent background means the frame has no drawable at all, not a drawable with a
        // clear color.
        assertNull(waitForForecast(id).findViewById(R.id.widget_frame_layout).getBackground());
    }

    @Test
    public void failedForecastShowsErrorMessage() throws Exception {
        // A place no other test fetches, so no cached forecast stands in for the server
        savePlace("Madrid, Spain", 40.4168, -3.7038);
        int id = addWidget(DayWidgetCompact.class);
        AppWidgetConfigurationActivity configure = openConfigureScreen(id);
        pick(configure, R.string.widget_location, "Madrid");
        // With the server stopped, Madrid's fetch can only fail, since no cached forecast exists
        // for it.
        TestHost.stopServer();
        try {
            TestHost.click(configure.findViewById(R.id.create_button));
            assertEquals(app.getString(R.string.offline), waitForMessage(id));
        } finally {
            // Restarted in finally so that tearDown and later tests have a server even when the
            // assertion fails.
            TestHost.startServer();
        }
    }

    @Test
    public void currentLocationWidgetAsksForBackgroundLocationFirst() throws Exception {
        // Berlin's coordinates; no place is picked below, so the widget follows the device
        // position, which needs background location access.
        TestHost.setPosition(52.52, 13.405);
        int id = addWidget(DayWidgetCompact.class);
        AppWidgetConfigurationActivity configure = openConfigureScreen(id);
        TestHost.click(configure.findViewById(R.id.create_button));

        // The explanation dialog the configure screen shows before asking the system for the
        // permission.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_required), text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        TestHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(configure).getLastRequestedPermission().requestedPermissions[0]);
        // The user allows it in the system's dialog
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Robolectric records the permission request but never answers it, so the result is handed
        // back by hand after the grant, letting the activity's own check see it as allowed.
        configure.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals("Berlin", text(waitForForecast(id), R.id.location));
    }

    @Test
    public void mainActivityPausingUpdatesWidgetsAndRevokedLocationShowsError() throws Exception {
        TestHost.setPosition(52.52, 13.405);
        // Granted up front, so create goes straight to the forecast without the explanation
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        int id = addWidget(DayWidgetCompact.class);
        TestHost.click(openConfigureScreen(id).findViewById(R.id.create_button));
        waitForForecast(id);

        // Revoked only after a forecast has shown, so the next update must fail on the location
        // lookup rather than at configuration.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        TestHost.skipIntro();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Android's widget service is one for all contexts; Robolectric's is one per context
        shadowOf(AppWidgetManager.getInstance(main.get())).addBoundWidget(id, AppWidgetManager.getInstance(app).getAppWidgetInfo(id));
        // Pausing the main activity is what starts the widget update here; the message shown must
        // be the permission-denied text, not the offline one.
        main.pause();

        assertEquals(app.getString(R.string.location_permission_denied), waitForMessage(id));
    }

    @Test
    public void tapOpensMainActivityAtWidgetsPlace() throws Exception {
        TestHost.setPosition(48.8566, 2.3522);
        TestHost.skipIntro();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the main screen titles itself with the place found at the Paris position, so
        // the later check can tell a switch to London apart from the default.
        TestHost.runUntil(() -> "Paris".equals(text(main.get().getWindow().getDecorView(), R.id.action_bar_title)));
        // Paused and stopped so the tap's intent reaches an existing activity in the background,
        // as when the app is still running.
        main.pause().stop();

        int id = addWidget(DayWidgetCompact.class);
        AppWidgetConfigurationActivity configure = configureAtLondon(id);
        TestHost.click(configure.findViewById(R.id.create_button));
        // Clicking the widget's root view fires its pending intent, and Robolectric records the
        // activity start instead of launching it.
        TestHost.click(waitForForecast(id));

        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The recorded intent is delivered as a new intent, and the activity then comes back to
        // the foreground and must switch from Paris to London.
        main.newIntent(tap).restart().resume();
        assertEquals("London", text(main.get().getWindow().getDecorView(), R.id.action_bar_title));

        // with the app not running, the tap starts a new MainActivity
        MainActivity started = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals("London", text(started.getWindow().getDecorView(), R.id.action_bar_title));
    }

    @Test
    public void updateSchedulesPeriodicWorkAndDeletingClearsTheWidget() throws Exception {
        int id = addWidget(DayWidgetCompact.class);
        AppWidgetConfigurationActivity configure = configureAtLondon(id);
        TestHost.click(configure.findViewById(R.id.create_button));
        waitForForecast(id);

        // The unique work name is the tag followed by the widget id, e.g. the tag plus "1" for the
        // first widget of a test.
        String work = BackgroundUpdateJobService.WIDGET_UPDATE_TAG + id;
        // A repeat update for the same id must leave the periodic work enqueued.
        broadcast(DayWidgetCompact.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        assertEquals(WorkInfo.State.ENQUEUED, workState(work));

        // Deleting the widget must clear its preferences and cancel its work.
        broadcast(DayWidgetCompact.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertTrue(AppWidgetPreferences.getPreferences(app, id).getAll().isEmpty());
        assertEquals(WorkInfo.State.CANCELLED, workState(work));
    }

    private void savePlace(String address, double latitude, double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager.getInstance(app).addLocation(new NamedLocation(address, location));
    }

    /**
     * Android creates the manifest's providers when the process starts, and androidx.startup's
     * InitializationProvider initializes WorkManager from its meta-data. Robolectric creates none
     * and keeps the static instances of earlier tests, so they are dropped and the provider
     * created here.
     */
    private void startInitializationProvider() throws ReflectiveOperationException {
        // WorkManager.getInstance otherwise returns the instance a previous test built for an
        // older application; both static fields are cleared by name through reflection.
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // AppInitializer caches itself the same way and would skip initializing again, so its
        // static instance is cleared too.
        Field initializer = AppInitializer.class.getDeclaredField("sInstance");
        initializer.setAccessible(true);
        initializer.set(null, null);
        // The authority is the package name plus ".androidx-startup", the one under which
        // InitializationProvider's manifest entry is registered.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    /**
     * The launcher's part: reads the provider's info from its manifest meta-data, binds a new
     * widget to it and sends the provider its first update.
     */
    private int addWidget(Class<? extends AppWidgetProvider> provider) throws Exception {
        ComponentName component = new ComponentName(app, provider);
        PackageManager pm = app.getPackageManager();
        // GET_META_DATA is needed, or the receiver info carries no meta-data and loadXmlMetaData
        // finds nothing.
        ActivityInfo receiver = pm.getReceiverInfo(component, PackageManager.GET_META_DATA);
        XmlResourceParser parser = receiver.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips the document start and any other events up to the first start tag, the root
        // element that holds the provider attributes.
        while (parser.next() != XmlResourceParser.START_TAG) {
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        // 0 stands for no layout when the attribute is absent.
        info.initialLayout = parser.getAttributeResourceValue(ANDROID, "initialLayout", 0);
        // The configure attribute is read as a class name and turned into a component in this
        // package.
        info.configure = new ComponentName(app, parser.getAttributeValue(ANDROID, "configure"));
        // The provider must be installed before its id can be bound to it.
        launcher.addInstalledProvider(info);
        int id = nextId++;
        launcher.bindAppWidgetId(id, component);
        // A launcher sends the first update right after binding; the provider then publishes its
        // first RemoteViews.
        broadcast(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        return id;
    }

    /** Delivers a widget broadcast to the provider, as Android does for the launcher. */
    private void broadcast(Class<? extends AppWidgetProvider> provider, Intent intent) throws Exception {
        // A fresh provider instance for each broadcast, as Android creates receivers; setClass
        // makes the intent explicit for the provider.
        provider.getDeclaredConstructor().newInstance().onReceive(app, intent.setClass(app, provider));
        // Runs the work the provider posted to the main looper before the caller checks any
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the widget's configure screen with London, a saved place, chosen. */
    private AppWidgetConfigurationActivity configureAtLondon(int id) throws Exception {
        AppWidgetConfigurationActivity configure = openConfigureScreen(id);
        pick(configure, R.string.widget_location, "London");
        return configure;
    }

    private AppWidgetConfigurationActivity openConfigureScreen(int id) throws Exception {
        return configureScreen(id).get();
    }

    private ActivityController<? extends AppWidgetConfigurationActivity> configureScreen(int id) throws Exception {
        // Reads the configure component from the info that addWidget stored for this id.
        ComponentName configure = AppWidgetManager.getInstance(app).getAppWidgetInfo(id).configure;
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // asSubclass fails with ClassCastException if the configure class is not an
        // AppWidgetConfigurationActivity; setup takes the activity through create, start and
        // resume.
        return Robolectric.buildActivity(Class.forName(configure.getClassName()).asSubclass(AppWidgetConfigurationActivity.class), intent).setup();
    }

    /** Taps the list preference with the title, then the entry starting with the text. */
    private void pick(AppWidgetConfigurationActivity configure, int title, String entry) {
        clickRow(configure, title);
        // The dialog the list preference opened when its row was tapped.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Prefix match, so "London" finds "London, United Kingdom"; the first matching entry
            // wins.
            if (list.getItemAtPosition(i).toString().startsWith(entry)) {
                list.performItemClick(list.getChildAt(i), i, i);
                // Lets the dialog close and the preference save before the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test at once rather than leaving the widget on its default choice.
        throw new AssertionError(entry + " not in the list");
    }

    /** Taps the preference row with the title. */
    private void clickRow(AppWidgetConfigurationActivity configure, int title) {
        // Rows are the children of the preference list, so only rows laid out on screen are
        // searched.
        ViewGroup list = ((PreferenceFragmentCompat) configure.getSupportFragmentManager().findFragmentById(R.id.preference_fragment)).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches views whose text contains the title, ignoring case, so the
            // first row holding it is the one tapped.
            list.getChildAt(i).findViewsWithText(found, app.getString(title), View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                TestHost.click(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError(app.getString(title) + " not shown");
    }

    /** Runs until the widget shows a forecast: its message (loading, at first) hidden. */
    private View waitForForecast(int id) {
        // getViewFor stays null until the provider publishes views; the message view starts as the
        // loading text and is hidden once a forecast is drawn.
        TestHost.runUntil(() -> launcher.getViewFor(id) != null
                && launcher.getViewFor(id).findViewById(R.id.message).getVisibility() == View.GONE);
        return launcher.getViewFor(id);
    }

    /** Runs until the widget shows a message other than loading, and returns it. */
    private String waitForMessage(int id) {
        // Both checks are needed: the loading text is itself a visible message, and a hidden view
        // may still hold old text.
        TestHost.runUntil(() -> launcher.getViewFor(id) != null
                && !text(launcher.getViewFor(id), R.id.message).equals(app.getString(R.string.widget_loading))
                && launcher.getViewFor(id).findViewById(R.id.message).getVisibility() == View.VISIBLE);
        return text(launcher.getViewFor(id), R.id.message);
    }

    private WorkInfo.State workState(String uniqueName) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
        // Unique work has a single entry; with none, get(0) throws and the test fails.
        return infos.get(0).getState();
    }

    private static String text(View root, int id) {
        // Throws if the view is missing or not a TextView, which fails the calling test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
