/*
 * Tests the settings screen and its effect on the forecast. It opens settings from the drawer,
 * reads row summaries and switches, and picks list entries through their dialogs. It then checks
 * the result code that SettingsActivity returns, which tells main whether to reload. Other tests
 * check the stored defaults, night mode and the unit conversions that UnitLocale applies to
 * forecast text. The row helpers lay out the preference list tall enough to bind every row, then
 * find rows by their title text. choose then idles the looper so the change is applied before any
 * assertion.
 */
package fred.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import fred.weather3.tools.P;
import fred.weather3.tools.UnitLocale;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        TestHost.startServer();
        TestHost.skipIntro();
        TestHost.setPosition(51.5074, -0.1278);
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void fahrenheitChosenInSettingsReloadsTheForecastInFahrenheit() {
        // Stored before launch, so the settings screen must show them as current rather than the
        // defaults.
        P.windSpeedUnits.put("mph").commit();
        P.showMinmax.put(true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.runUntil(() -> forecast(main) != null);
        ForecastFragment before = forecast(main);

        // The drawer's first child is the menu list, and its rows carry their item id as a tag.
        ListView menu = (ListView) ((ViewGroup) main.findViewById(R.id.left_drawer)).getChildAt(0);
        View settingsRow = rowTagged(menu, R.id.menu_item_settings);
        menu.performItemClick(settingsRow, menu.getPositionForView(settingsRow), 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The test pins the request code with which main starts settings.
        assertEquals(143, started.requestCode);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        // Light and Celsius are the unchanged defaults, while mph is shown by its long name.
        assertEquals("Light", summary(settings, "Theme"));
        assertEquals("Celsius (°C)", summary(settings, "Temperature units"));
        assertEquals("Miles per hour", summary(settings, "Wind speed units"));
        assertTrue(switchOf(settings, "Show minimum and maximum temperature").isChecked());
        assertTrue(switchOf(settings, "Use the device language").isChecked());

        // Entry 1 of the temperature list is Fahrenheit, as the next assertion confirms.
        choose(settings, "Temperature units", 1);
        assertEquals("Fahrenheit (°F)", summary(settings, "Temperature units"));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // A units change makes settings finish with REFRESH_NEEDED instead of a cancel.
        assertEquals(SettingsActivity.REFRESH_NEEDED, shadowOf(settings).getResultCode());

        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // Waits for a new ForecastFragment instance, not just any forecast, since the old one is
        // already present.
        TestHost.runUntil(() -> forecast(main) != null && forecast(main) != before);
        float celsius = forecast(main).weatherForecast.getCurrentTemperature();
        TextView temperature = main.findViewById(R.id.current_temperature);
        // The forecast holds Celsius, and the screen shows it converted and rounded: 20°C gives
        // 1.8×20+32=68 and reads "68°".
        assertEquals(Math.round(1.8f * celsius + 32) + "°", temperature.getText().toString());
    }

    @Test
    public void theDarkThemeAppliesAtOnceAndNeedsNoReload() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Entry 1 of the theme list turns night mode on at once. The result stays RESULT_CANCELED,
        // so main does not reload for a theme change.
        choose(settings, "Theme", 1);

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    @Test
    public void openingSettingsStoresPsDefaultsWithoutAskingForAReload() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onBackPressed();

        // Opening and leaving with no change gives RESULT_CANCELED, and every setting below reads
        // as its default.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertEquals(P.theme.defaultValue(), P.theme.get());
        assertEquals(P.temperatureUnits.defaultValue(), P.temperatureUnits.get());
        assertEquals(P.windSpeedUnits.defaultValue(), P.windSpeedUnits.get());
        assertEquals(P.showMinmax.defaultValue(), P.showMinmax.get());
        assertEquals(P.showFullDay.defaultValue(), P.showFullDay.get());
        assertEquals(P.autoExpandToday.defaultValue(), P.autoExpandToday.get());
        assertEquals(P.useDeviceLanguage.defaultValue(), P.useDeviceLanguage.get());
    }

    @Test
    public void everyUnitAndThemeOnTheScreenIsOneTheCodeKnows() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = preferences(settings);

        Set<String> speeds = new HashSet<>();
        for (CharSequence units : ((ListPreference) fragment.findPreference(P.windSpeedUnits.key)).getEntryValues()) {
            // Each stored wind unit formats 10 into its own text. Two units giving the same text
            // would leave the set below 5.
            speeds.add(UnitLocale.formatSpeed(settings, 10, units.toString()));
        }
        assertEquals(5, speeds.size());

        Set<Integer> nightModes = new HashSet<>();
        for (CharSequence theme : ((ListPreference) fragment.findPreference(P.theme.key)).getEntryValues()) {
            // Each theme value maps to its own night mode, so three entries must give three
            // distinct modes.
            nightModes.add(App.getNightModeInt(theme.toString()));
        }
        assertEquals(3, nightModes.size());
    }

    /** The chosen units rewrite each value of a forecast text where it stands, and no other. */
    @Test
    public void unitSettingsRewriteEachValueOfATextInItsPlace() {
        Context context = RuntimeEnvironment.getApplication();
        P.temperatureUnits.put("fahrenheit").commit();
        P.precipitationUnits.put("in").commit();
        // Only the values change, while "then" and "and" stay as they are. 1–10 cm in inches is
        // about 0.39 and 3.9, which round to 0 and 4.
        assertEquals("0–4 in, then " + UnitLocale.formatTemperature(context, 5) + " and " + UnitLocale.formatTemperature(context, 15),
                UnitLocale.formatWeatherString(context, "1–10 cm, then 5°C and 15°C"));

        P.precipitationUnits.put("mm").commit();
        // In millimetres the same range is multiplied by ten: 1 becomes 10 and 10 becomes 100.
        assertEquals("10–100 mm", UnitLocale.formatRainfall("1–10 cm"));
    }

    private static ForecastFragment forecast(MainActivity main) {
        android.app.Fragment fragment = main.getFragmentManager().findFragmentById(R.id.fragment_frame);
        return fragment instanceof ForecastFragment ? (ForecastFragment) fragment : null;
    }

    private static View rowTagged(ListView list, int tag) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Integer.valueOf(tag).equals matches only an Integer tag of equal value, so rows with
            // a null or other tag are passed over.
            if (Integer.valueOf(tag).equals(list.getChildAt(i).getTag())) {
                return list.getChildAt(i);
            }
        }
        // Only rows currently laid out as children are searched, so a menu item scrolled out of
        // view also ends here.
        throw new AssertionError("no row tagged " + tag);
    }

    private static PreferenceFragmentCompat preferences(SettingsActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.preference_fragment);
    }

    /** The row of the settings list whose title reads title; laid out tall so that every row is bound. */
    private static View row(SettingsActivity settings, String title) {
        RecyclerView list = preferences(settings).getListView();
        // A 480 by 4000 pixel layout makes the RecyclerView bind every preference row, since rows
        // off screen are not children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView rowTitle = row.findViewById(android.R.id.title);
            // Rows without a title view are skipped.
            if (rowTitle != null && title.equals(rowTitle.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String summary(SettingsActivity settings, String title) {
        return ((TextView) row(settings, title).findViewById(android.R.id.summary)).getText().toString();
    }

    private static Checkable switchOf(SettingsActivity settings, String title) {
        // switchWidget is the id of the switch within a switch preference's row.
        return (Checkable) row(settings, title).findViewById(R.id.switchWidget);
    }

    /** Taps the list preference's row, then the entry at index in its dialog. */
    private static void choose(SettingsActivity settings, String title, int index) {
        row(settings, title).performClick();
        // The list preference opens its dialog asynchronously, so the test waits until it is
        // showing.
        TestHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The entry is clicked through a freshly built row view, as the dialog's list would click
        // it.
        entries.performItemClick(entries.getAdapter().getView(index, null, entries), index, index);
        // Idling the looper lets the change be stored and the summary rebound before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
