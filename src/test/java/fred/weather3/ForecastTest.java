/*
 * Runs MainActivity under Robolectric against the test server at chosen device positions and
 * checks the forecast screen: the title, which shards are shown and in what order, the tabs and
 * their day rows, and what happens across a new start, a recreation and a return to the app. It
 * also checks the attribution footer, the alert rows and their dialog, and the toolbar shadow that
 * follows scrolling. placeNear asks the server directly for a place with or without alerts;
 * watchTitle records each title shown; drag feeds a swipe through the view's touch events. Before
 * each test the server is started, the intro skipped and stored places forgotten.
 */
package fred.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import fred.weather3.apis.forecast.model2.Alert;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.shards.AlertsView;
import fred.weather3.shards.CollapsibleWeekView;
import fred.weather3.shards.CurrentlyView;
import fred.weather3.shards.MinutelyView;
import fred.weather3.shards.WeekView;
import fred.weather3.views.dayViews.DayViewSky;
import fred.weather3.views.dayViews.DayViewTemperature;
import fred.weather3.views.dayViews.DayViewWind;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

    @Before
    public void setUp() {
        TestHost.startServer();
        TestHost.skipIntro();
        TestHost.forgetLocations();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void currentLocationForecastShowsItsShardsAndPlace() {
        TestHost.setPosition(51.5074, -0.1278);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The watcher is attached after create but before start, so the very first title change is
        // recorded.
        List<String> titles = watchTitle(controller.get());
        MainActivity main = controller.start().resume().visible().get();
        ForecastFragment forecast = TestHost.awaitForecast(main);

        // The title reads "Current location" until the position is named, then the place's name.
        assertEquals(List.of("Current location", "London"), titles);
        // rain is due in London, so the minutely shard comes first
        assertEquals(List.of(MinutelyView.class, CurrentlyView.class, WeekView.class), shards(forecast));

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Sky", tabs.getTabAt(0).getText().toString());
        assertEquals("Temperature", tabs.getTabAt(1).getText().toString());
        assertEquals("Wind", tabs.getTabAt(2).getText().toString());
        // each tab's page has a row of its kind for each of the 8 days
        Set<Class<?>> rows = new HashSet<>();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Selecting each tab in turn lets every page of the pager be checked for its own kind of
        // row.
        for (int tab = 0; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            for (int i = 0; i < pager.getChildCount(); i++) {
                CollapsibleWeekView page = (CollapsibleWeekView) pager.getChildAt(i);
                assertEquals(8, page.getChildCount());
                for (int day = 0; day < 8; day++) {
                    // Every one of a page's 8 rows has the same class as its first row.
                    assertEquals(page.getChildAt(0).getClass(), page.getChildAt(day).getClass());
                }
                rows.add(page.getChildAt(0).getClass());
            }
        }
        assertEquals(Set.of(DayViewSky.class, DayViewTemperature.class, DayViewWind.class), rows);
    }

    @Test
    public void dryPlaceShowsNoMinutelyShard() {
        TestHost.setPosition(48.8566, 2.3522);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ForecastFragment forecast = TestHost.awaitForecast(main);

        assertEquals("Paris", title(main));
        assertEquals(List.of(CurrentlyView.class, WeekView.class), shards(forecast));
    }

    @Test
    public void aLocaleWithADecimalCommaStillGetsItsForecast() {
        Locale system = Locale.getDefault();
        // The French locale writes decimals with a comma; the forecast must still arrive for
        // Paris's longitude.
        Locale.setDefault(Locale.FRANCE);
        try {
            TestHost.setPosition(48.8566, 2.3522);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

            assertEquals(2.352, TestHost.awaitForecast(main).getLocation().getLongitude(), 0.001);
        } finally {
            // The default locale is restored even when the assertion fails, so later tests are not
            // affected.
            Locale.setDefault(system);
        }
    }

    @Test
    public void lastLocationIsRestoredOnTheNextStart() {
        TestHost.setPosition(51.5074, -0.1278);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.awaitForecast(first.get());
        // The first activity is fully destroyed before the second is built, as on a real new
        // start.
        first.pause().stop().destroy();

        // the device has moved since: the restored place shows at once, then where the device is
        TestHost.setPosition(48.8566, 2.3522);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
        List<String> titles = watchTitle(second.get());
        second.start().resume().visible();
        // The device is now in Paris, so the test waits until that name has been shown.
        TestHost.runUntil(() -> titles.contains("Paris"));

        // London, the last place viewed, is shown first, and then Paris, where the device is.
        assertEquals(List.of("London", "Paris"), titles);
    }

    @Test
    public void lastSavedPlaceIsRestoredOnTheNextStart() {
        TestHost.setPosition(51.5074, -0.1278);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.awaitForecast(first.get());
        // the star makes the shown place a saved one
        TestHost.click(first.get().findViewById(R.id.favourite_button));
        first.pause().stop().destroy();

        TestHost.setPosition(48.8566, 2.3522);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup the title is already London, the saved place, even though the device
        // is now in Paris.
        assertEquals("London", title(main));
        assertEquals(51.507, TestHost.awaitForecast(main).getLocation().getLatitude(), 0.001);
    }

    @Test
    public void returningToTheAppReloadsTheForecast() {
        TestHost.setPosition(51.5074, -0.1278);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ForecastFragment london = TestHost.awaitForecast(main);

        TestHost.setPosition(48.8566, 2.3522);
        // Running back through pause, stop, restart, start and resume is what returning to the app
        // looks like, and it triggers a reload.
        controller.pause().stop().restart().start().resume();
        // A fragment other than London's means the reload has replaced it.
        TestHost.runUntil(() -> TestHost.awaitForecast(main) != london);

        assertEquals("Paris", title(main));
    }

    @Test
    public void recreatedScreenKeepsItsForecastAndPlace() {
        TestHost.setPosition(51.5074, -0.1278);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ForecastFragment shown = TestHost.awaitForecast(controller.get());

        controller.recreate();
        MainActivity main = controller.get();
        ForecastFragment kept = TestHost.awaitForecast(main);

        // Recreation builds a new fragment, yet the place and the order of shards stay the same.
        assertNotSame(shown, kept);
        assertEquals("London", title(main));
        assertEquals(List.of(MinutelyView.class, CurrentlyView.class, WeekView.class), shards(kept));
    }

    @Test
    public void footerOpensTheAttribution() {
        TestHost.setPosition(48.8566, 2.3522);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.awaitForecast(main);

        TestHost.click(main.findViewById(R.id.forecast_footer));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://weatherkit.apple.com/legal-attribution.html", intent.getDataString());
    }

    @Test
    public void alertsShowAsRowsThatOpenTheirDescription() throws IOException {
        // Searches north of the given point for a place whose forecast has at least one alert.
        double[] place = placeNear(-6.2, 106.8, true);
        TestHost.setPosition(place[0], place[1]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ForecastFragment forecast = TestHost.awaitForecast(main);
        List<Alert> alerts = forecast.weatherForecast.getAlerts();
        AlertsView rows = alertsView(forecast);

        assertFalse(alerts.isEmpty());
        // There is one row per alert, in the same order, each titled with its alert's title.
        assertEquals(alerts.size(), rows.getChildCount());
        for (int i = 0; i < alerts.size(); i++) {
            assertEquals(alerts.get(i).getTitle(), ((TextView) rows.getChildAt(i).findViewById(R.id.alertTitle)).getText().toString());
        }
        Alert last = alerts.get(alerts.size() - 1);
        // Tapping the last row opens a dialog whose message is that alert's description.
        TestHost.click(rows.getChildAt(alerts.size() - 1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(last.getDescription(), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void forecastWithoutAlertsShowsNoAlertRow() throws IOException {
        double[] place = placeNear(48.9, 2.35, false);
        TestHost.setPosition(place[0], place[1]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(0, alertsView(TestHost.awaitForecast(main)).getChildCount());
    }

    @Test
    public void toolbarShadowShowsOnceTheForecastIsScrolled() {
        TestHost.setPosition(48.8566, 2.3522);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View forecast = TestHost.awaitForecast(main).getView();
        View shadow = main.findViewById(R.id.toolbar_shadow);
        // The shadow is fully transparent while the forecast is at its top.
        assertEquals(0, shadow.getAlpha(), 0);

        // Moving the finger up from 300 to 100 scrolls the forecast, and the shadow becomes fully
        // opaque.
        drag(forecast, 300, 100);
        assertEquals(1, shadow.getAlpha(), 0);

        drag(forecast, 100, 400);
        // Dragging back down to the top hides the shadow again; the test waits for it rather than
        // checking at once.
        TestHost.runUntil(() -> shadow.getAlpha() == 0);
    }

    /**
     * Asks the stand-in server, as the app does, for places north of the given one (0.1° apart,
     * each with weather of its own) until one's forecast today has alerts, or has none.
     */
    private static double[] placeNear(double latitude, double longitude, boolean withAlerts) throws IOException {
        // Tries at most 50 places 0.1° apart, so up to 4.9° north, and fails the test if none
        // fits.
        for (int i = 0; i < 50; i++) {
            double[] place = { latitude + i * 0.1, longitude };
            URL url = new URL(System.getProperty("forecast.url") + "/api15/index.php?latitude=" + place[0] + "&longitude=" + place[1] + "&lang=en");
            try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                // A place is returned when it has alerts exactly when withAlerts asks for them.
                if (new Gson().fromJson(in, WeatherForecast.class).getAlerts().isEmpty() != withAlerts) {
                    return place;
                }
            }
        }
        // Reached only when none of the 50 places fits.
        throw new AssertionError("no place found");
    }

    private static AlertsView alertsView(ForecastFragment forecast) {
        // Only direct children of rootView are searched.
        for (int i = 0; i < forecast.rootView.getChildCount(); i++) {
            if (forecast.rootView.getChildAt(i) instanceof AlertsView) {
                return (AlertsView) forecast.rootView.getChildAt(i);
            }
        }
        throw new AssertionError("no alerts view");
    }

    /**
     * Drags a finger up or down the view. Robolectric draws no frames, so the scroll listeners
     * that the next frame would call are called here as it would.
     */
    private static void drag(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        // A down event, then 10 moves 10 ms apart that cover the distance in even steps, then an
        // up event at 110 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 100, toY, 0));
        // The scroll-changed dispatch is not public API, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(view.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Idling the main looper runs whatever the listeners posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.action_bar_title)).getText().toString();
    }

    /** The kinds of shard bodies on the forecast screen, in order (headers, alerts and footer left out). */
    private static List<Class<?>> shards(ForecastFragment forecast) {
        List<Class<?>> shards = new ArrayList<>();
        for (int i = 0; i < forecast.rootView.getChildCount(); i++) {
            View child = forecast.rootView.getChildAt(i);
            // Counts only visible children whose class is in the shards package, leaving out
            // AlertsView, so headers and the footer are not counted.
            if (child.getVisibility() == View.VISIBLE && child.getClass().getPackage().getName().equals("fred.weather3.shards")
                    && !(child instanceof AlertsView)) {
                shards.add(child.getClass());
            }
        }
        return shards;
    }

    /** Records every text the title shows from now on. */
    private static List<String> watchTitle(MainActivity main) {
        List<String> titles = new ArrayList<>();
        ((TextView) main.findViewById(R.id.action_bar_title)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change is recorded, repeated texts included, so the list shows the whole
                // order in which titles appeared.
                titles.add(s.toString());
            }
        });
        return titles;
    }
}
