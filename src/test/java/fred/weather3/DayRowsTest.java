/*
 * Robolectric tests that run MainActivity against the test server set up by TestHost and tap the
 * day rows of each week tab. Every test first starts the server, skips the intro, forgets saved
 * locations and fixes the position, then waits for a forecast before touching rows. A row counts
 * as open through CollapsibleView.isOpened() and as showing details when every view listed for its
 * kind in DETAILS is visible. drawFrame reads the chart's clip path to check the bar's height
 * while a row animates.
 */
package fred.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.shards.CollapsibleWeekView;
import fred.weather3.tools.P;
import fred.weather3.views.StackedBarChart;
import fred.weather3.views.CollapsibleLinearLayout.CollapsibleView;
import fred.weather3.views.dayViews.DayViewSky;
import fred.weather3.views.dayViews.DayViewTemperature;
import fred.weather3.views.dayViews.DayViewWind;

@RunWith(RobolectricTestRunner.class)
public class DayRowsTest {
    /**
     * Index i is the kind of row on tab i, the same order as WeekView's tabs; page() uses it to
     * tell the pages apart.
     */
    private static final Class<?>[] ROWS = { DayViewSky.class, DayViewTemperature.class, DayViewWind.class };
    /** The details each kind of row shows when open, in the order of ROWS. */
    private static final int[][] DETAILS = {
            { R.id.timeline },
            { R.id.temperature_chart2, R.id.timeline },
            { R.id.wind_speed_container, R.id.wind_hour_container } };

    @Before
    public void setUp() {
        TestHost.startServer();
        TestHost.skipIntro();
        TestHost.forgetLocations();
        TestHost.setPosition(48.8566, 2.3522);
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void tapExpandsARowAndASecondTapCollapsesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.awaitForecast(main);

        for (int tab = 0; tab < ROWS.length; tab++) {
            // Child 1 is the second day, which autoExpandToday never opens, so it starts closed
            // whatever the preference.
            tapTwice(page(main, tab).getChildAt(1), tab);
        }
        // the wind details list a speed and an hour for each of the row's five columns
        assertEquals(5, ((ViewGroup) page(main, 2).getChildAt(1).findViewById(R.id.wind_speed_container)).getChildCount());
    }

    @Test
    public void autoExpandTodayOpensTheFirstDayOnTheFirstUpdateOnly() {
        // Committed before the activity is built, so the first forecast update already reads it.
        P.autoExpandToday.put(true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ForecastFragment forecast = TestHost.awaitForecast(main);

        for (int tab = 0; tab < ROWS.length; tab++) {
            CollapsibleWeekView page = page(main, tab);
            assertTrue(((CollapsibleView) page.getChildAt(0)).isOpened());
            assertTrue(detailsShown(page.getChildAt(0), tab));
            assertFalse(((CollapsibleView) page.getChildAt(1)).isOpened());
        }

        // today closed by hand stays closed when the forecast is updated on returning to the app
        View today = page(main, 0).getChildAt(0);
        today.performClick();
        // The details hide only when the closing animation ends, so the test waits for that.
        TestHost.runUntil(() -> !detailsShown(today, 0));
        // Kept to compare by identity: a new forecast is a new object.
        WeatherForecast first = forecast.weatherForecast;
        controller.pause().stop().restart().start().resume();
        TestHost.runUntil(() -> forecast.weatherForecast != first);
        // autoExpandToday acts only on the first update, so the later one leaves today closed.
        assertFalse(((CollapsibleView) today).isOpened());
    }

    /** The bar of a tapped row grows to the row's full height as its animation runs. */
    @Test
    public void aTappedSkyRowsBarGrowsToItsFullHeight() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.awaitForecast(main);
        View row = page(main, 0).getChildAt(1);
        StackedBarChart chart = row.findViewById(R.id.chart);
        // While the row is closed the clip starts below the chart's top, so the bar is shorter
        // than the chart.
        assertTrue(drawFrame(chart).top > 0);

        row.performClick();
        // This frame starts the animation at the clock's time; the frame drawn after the sleep is
        // expected to show it finished.
        drawFrame(chart);
        SystemClock.sleep(500);
        RectF open = drawFrame(chart);
        assertEquals(0, open.top, 0);
        assertEquals(chart.getHeight(), open.bottom, 0);
    }

    /**
     * Draws the chart's row as a frame at the clock's time does (Robolectric draws no frames), and
     * returns the outline the chart clips its bar to.
     */
    private static RectF drawFrame(StackedBarChart chart) {
        View row = (View) chart.getParent();
        // Robolectric never sets the drawing time, so draw-time animations are driven by setting
        // it to the clock.
        ReflectionHelpers.setField(ReflectionHelpers.getField(row, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF bounds = new RectF();
        ((Path) ReflectionHelpers.getField(chart, "clipPath")).computeBounds(bounds, true);
        return bounds;
    }

    private static void tapTwice(View row, int tab) {
        // The height before the first tap is the target the second tap must return to.
        int closedHeight = row.getHeight();
        assertFalse(detailsShown(row, tab));

        row.performClick();
        TestHost.runUntil(() -> row.getHeight() > closedHeight);
        assertTrue(((CollapsibleView) row).isOpened());
        assertTrue(detailsShown(row, tab));

        row.performClick();
        TestHost.runUntil(() -> row.getHeight() == closedHeight);
        assertFalse(((CollapsibleView) row).isOpened());
        // isOpened() turns false when closing starts, but the details hide only at its end, hence
        // the separate wait.
        TestHost.runUntil(() -> !detailsShown(row, tab));
    }

    /** Selects the tab and returns its page. */
    private static CollapsibleWeekView page(MainActivity main, int tab) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(tab).select();
        ViewPager pager = main.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            CollapsibleWeekView page = (CollapsibleWeekView) pager.getChildAt(i);
            // Pages are told apart by the class of their first row, not by child order, so each
            // page needs at least one row.
            if (ROWS[tab].isInstance(page.getChildAt(0))) {
                return page;
            }
        }
        throw new AssertionError("no page of " + ROWS[tab].getSimpleName());
    }

    private static boolean detailsShown(View row, int tab) {
        for (int id : DETAILS[tab]) {
            // Each id listed for the tab must exist in the row; one of them not visible means the
            // details aren't shown.
            if (row.findViewById(id).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }
}
