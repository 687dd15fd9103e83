/*
 * Drives MainActivity under Robolectric through its navigation drawer: the star button saves the
 * shown place, the drawer list shows saved places alongside the current location, and tapping a
 * row loads a forecast or starts another activity. Before each test TestHost starts the test
 * server, skips the intro, forgets stored places and puts the device at London's coordinates;
 * after each it calls TestHost.settle. Forecasts and list rows arrive asynchronously, so tests
 * wait with TestHost.runUntil on a condition rather than checking at once. The private helpers
 * find the drawer list, find a row by its text, tap it as the list would, and read the title, the
 * star drawable and the shown forecast's longitude.
 */
package fred.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import fred.weather3.apis.locations.LocationManager;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.views.ColorExplanation;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() {
        TestHost.startServer();
        TestHost.skipIntro();
        TestHost.forgetLocations();
        TestHost.setPosition(51.5074, -0.1278);
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void aStarredPlaceIsListedLoadedFromTheDrawerAndRemoved() {
        // The title shows only the part of the address before the comma; the rest becomes the
        // drawer row's subtitle.
        MainActivity main = startAt("Berlin, Germany", 52.52, 13.405);
        assertEquals("Berlin", title(main));
        TestHost.click(main.findViewById(R.id.favourite_button));
        // After the click the star's drawable is the filled one, meaning the shown place is now
        // saved.
        assertEquals(R.drawable.ic_star_24dp, star(main));

        TestHost.click(main.findViewById(R.id.drawer_icon));
        ListView list = menu(main);
        TestHost.runUntil(() -> row(list, "Berlin") != null);
        assertEquals("Germany", ((TextView) row(list, "Berlin").findViewById(R.id.subtitle)).getText().toString());
        // The row of the place being shown is the list's checked item.
        assertEquals(list.getPositionForView(row(list, "Berlin")), list.getCheckedItemPosition());
        View currentLocation = row(list, main.getString(R.string.current_location));
        // The current-location row cannot be removed, so its remove button is hidden.
        assertEquals(View.GONE, currentLocation.findViewById(R.id.remove_button).getVisibility());

        tap(list, currentLocation);
        // The device is at longitude -0.1278, so a negative longitude shows the device's forecast
        // has replaced Berlin's.
        TestHost.runUntil(() -> "London".equals(title(main)) && forecastLongitude(main) < 0);

        tap(list, row(list, "Berlin"));
        // Berlin's longitude is 13.405, so a value above 13 tells its forecast apart from
        // London's.
        TestHost.runUntil(() -> "Berlin".equals(title(main)) && forecastLongitude(main) > 13);

        View remove = row(list, "Berlin").findViewById(R.id.remove_button);
        assertEquals(View.VISIBLE, remove.getVisibility());
        TestHost.click(remove);
        // The row goes away asynchronously, and afterwards the stored list must be empty too.
        TestHost.runUntil(() -> row(list, "Berlin") == null);
        assertTrue(new LocationManager(main).getLocationsFromPrefs().isEmpty());
    }

    @Test
    public void starringTwiceUnsaves() {
        MainActivity main = startAt("Paris, France", 48.8566, 2.3522);
        TestHost.click(main.findViewById(R.id.favourite_button));
        TestHost.click(main.findViewById(R.id.favourite_button));

        // A second click removes the place again, so the star is back to its outline drawable.
        assertEquals(R.drawable.ic_star_border_black_24dp, star(main));
        assertTrue(new LocationManager(main).getLocationsFromPrefs().isEmpty());
        ListView list = menu(main);
        // With nothing saved, the list shows a row carrying the saved_location_description text.
        TestHost.runUntil(() -> row(list, main.getString(R.string.saved_location_description)) != null);
    }

    @Test
    public void theOtherDrawerItemsOpenWhatTheyName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = menu(main);
        TestHost.runUntil(() -> row(list, main.getString(R.string.settings)) != null);
        // On the default English configuration the translate row is not offered.
        assertNull(row(list, main.getString(R.string.translate)));

        tap(list, row(list, main.getString(R.string.settings)));
        // Settings is started for a result, so it is read from the shadow's for-result queue.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        tap(list, row(list, main.getString(R.string.feedback)));
        assertEmailChooser(shadowOf(main).getNextStartedActivity());

        tap(list, row(list, main.getString(R.string.color_guide)));
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(ColorGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The started intent is used to build the colour guide, whose first ColorExplanation must
        // be the entry for clear skies.
        ColorGuideActivity colors = Robolectric.buildActivity(ColorGuideActivity.class, guide).setup().get();
        ColorExplanation clear = firstColorExplanation(colors.getWindow().getDecorView());
        assertEquals(colors.getString(R.string.guide_clear), ((TextView) clear.findViewById(R.id.color_name)).getText().toString());
        assertEquals(colors.getString(R.string.guide_clear_explanation), ((TextView) clear.findViewById(R.id.color_explanation)).getText().toString());
    }

    @Test
    @Config(qualifiers = "de")
    public void translateIsOfferedOnANonEnglishSystemAndItsButtonOpensEmail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = menu(main);
        TestHost.runUntil(() -> row(list, main.getString(R.string.translate)) != null);

        tap(list, row(list, main.getString(R.string.translate)));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpTranslateActivity.class.getName(), started.getComponent().getClassName());
        HelpTranslateActivity translate = Robolectric.buildActivity(HelpTranslateActivity.class, started).setup().get();
        TestHost.click(translate.findViewById(R.id.get_in_touch));
        Intent chooser = shadowOf(translate).getNextStartedActivity();
        assertEmailChooser(chooser);
        // The chooser wraps the email intent; its mailto URI carries the recipient and subject
        // checked below.
        Uri mailto = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("contact@weatherapp.example", MailTo.parse(mailto.toString()).getTo());
        assertEquals("Translating forecaster", MailTo.parse(mailto.toString()).getSubject());
    }

    /** Choosing a saved place while the device is being located loads that place, not an error. */
    @Test
    public void aPlaceChosenWhileLocatingTheDeviceIsLoaded() {
        MainActivity main = startAt("Paris, France", 48.8566, 2.3522);
        // The coordinates are set on the NamedLocation itself after it wraps an empty Location.
        NamedLocation berlin = new NamedLocation("Berlin, Germany", new Location("test"));
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.405);

        // The device lookup started here is still pending when Berlin is chosen, and Berlin's
        // forecast must be the one that ends up shown.
        main.onCurrentLocationSelected();
        main.onLocationSelected(berlin);
        TestHost.runUntil(() -> forecastLongitude(main) > 13);
        assertEquals("Berlin", title(main));
    }

    /** Starts MainActivity at a place, as when it was the last one viewed. */
    private static MainActivity startAt(String address, double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Caching the place through the shared instance makes MainActivity open there, as when it
        // was the last place viewed.
        LocationManager.getInstance(RuntimeEnvironment.getApplication()).cacheLocation(new NamedLocation(address, location));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While no ForecastFragment is shown forecastLongitude is NaN, and any comparison with NaN
        // is false, so this keeps waiting; 0.01° allows for the rounding seen in the shown
        // location.
        TestHost.runUntil(() -> Math.abs(forecastLongitude(main) - longitude) < 0.01);
        return main;
    }

    /**
     * Checks the shape of an email chooser: an ACTION_CHOOSER whose EXTRA_INTENT is an
     * ACTION_SENDTO with a mailto URI and an EXTRA_EMAIL array.
     */
    private static void assertEmailChooser(Intent intent) {
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent email = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertNotNull(email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    private static ListView menu(MainActivity main) {
        // The drawer's list is the first child of the left_drawer view group.
        return (ListView) ((ViewGroup) main.findViewById(R.id.left_drawer)).getChildAt(0);
    }

    /** The shown row whose title (or text) is the given one, or null. */
    private static View row(ListView list, String text) {
        // Only rows currently laid out as children are searched, so a row scrolled out of view, or
        // not yet added, gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View title = row.findViewById(R.id.title);
            // Rows with a title view are matched on it; rows that are themselves a TextView are
            // matched on their own text; any other row is skipped.
            TextView label = (TextView) (title != null ? title : row instanceof TextView ? row : null);
            if (label != null && text.equals(label.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static void tap(ListView list, View row) {
        int position = list.getPositionForView(row);
        // performItemClick goes through the list's item click listener with the row's position and
        // id, as a real tap on the row does.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static double forecastLongitude(MainActivity main) {
        Object fragment = main.getFragmentManager().findFragmentById(R.id.fragment_frame);
        // NaN is returned while the frame holds something other than a ForecastFragment, such as
        // an error or nothing yet.
        return fragment instanceof ForecastFragment ? ((ForecastFragment) fragment).getLocation().getLongitude() : Double.NaN;
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.action_bar_title)).getText().toString();
    }

    private static int star(MainActivity main) {
        // Robolectric's drawable shadow records the resource the drawable was created from, which
        // tells the filled star from the outline.
        return shadowOf(((ImageView) main.findViewById(R.id.favourite_button)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Depth-first search of the view tree; the first ColorExplanation in child order is returned,
     * or null if there is none.
     */
    private static ColorExplanation firstColorExplanation(View view) {
        if (view instanceof ColorExplanation) {
            return (ColorExplanation) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorExplanation found = firstColorExplanation(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
