/*
 * Drives the place search screen through Robolectric. MainActivity's search button starts
 * PlacePickerActivity for a result. Typed text fills the match list from the forecast server.
 * Picking a match returns the place, which main uses to retitle and reload the forecast. Other
 * tests cover clearing the box, the back button, a tap outside, a failed query and a place that
 * cannot be fetched. Robolectric does not pass results between activities, so the tests hand the
 * picker's result to main themselves. The helpers startMain and typeInto run the main looper until
 * the screen they need is ready.
 */
package fred.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.UnknownHostException;

@RunWith(RobolectricTestRunner.class)
public class PlacePickerTest {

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
    public void pickingASearchedPlaceShowsItsForecastUnderItsName() {
        // Waits for the first forecast, so the search button exists and the later forecast check
        // has a "before" to differ from.
        MainActivity main = startMain();
        TestHost.click(main.findViewById(R.id.search_button));
        // The intent is kept so that the result can later be replayed against this same request.
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlacePickerActivity.class.getName(), search.intent.getComponent().getClassName());

        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, search.intent).setup().get();
        ListView list = typeInto(picker, "berl");
        CharSequence row = (CharSequence) list.getAdapter().getItem(0);
        assertEquals("Berlin, Germany", row.toString());
        // The bold span marks the typed text within the match: "berl" has 4 letters, so the span
        // runs from 0 to 4 and covers "Berl" of "Berlin, Germany".
        StyleSpan bold = ((Spanned) row).getSpans(0, row.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(0, ((Spanned) row).getSpanStart(bold));
        assertEquals(4, ((Spanned) row).getSpanEnd(bold));

        // performItemClick needs a row view, so the adapter builds a fresh one for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are delivered to main by hand, as a real system
        // would after the picker finishes.
        shadowOf(main).receiveResult(search.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The title changes as soon as the result arrives, before the new forecast loads.
        assertEquals("Berlin", title(main));

        // The starting longitude is -0.1278, so only a forecast for the picked place, east of 13
        // degrees, ends the wait. The title must still read Berlin afterwards.
        TestHost.runUntil(() -> forecast(main) != null && forecast(main).getLocation().getLongitude() > 13);
        assertEquals("Berlin", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.favourite_button).getVisibility());
    }

    @Test
    public void clearingHidesTheMatchesAndBackOrATapOutsideCloses() {
        // Built with no intent, the picker works without a caller.
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class).setup().get();
        ListView list = typeInto(picker, "lon");

        TestHost.click(picker.findViewById(R.id.button_clear));
        assertEquals("", ((TextView) picker.findViewById(R.id.search_box)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        // Clearing hides the attribution together with the matches.
        assertEquals(View.GONE, picker.findViewById(R.id.attribution).getVisibility());

        // cleared before the matches come back: they are not shown
        ((AutoCompleteTextView) picker.findViewById(R.id.search_box)).setText("par");
        // The click idles the looper, so matches for "par" that arrive then must still not bring
        // the list back.
        TestHost.click(picker.findViewById(R.id.button_clear));
        assertEquals(View.GONE, list.getVisibility());

        TestHost.click(picker.findViewById(R.id.button_back));
        assertTrue(picker.isFinishing());
        // Leaving by back sets no result other than RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        PlacePickerActivity other = Robolectric.buildActivity(PlacePickerActivity.class).setup().get();
        // The root layout surrounds the search panel, and a click on it finishes the picker.
        TestHost.click(other.findViewById(R.id.root_layout));
        assertTrue(other.isFinishing());
    }

    /** The stand-in never fails a query, so the failure reaches the handler its listener calls. */
    @Test
    public void aFailedSearchShowsItsMessageInsteadOfTheMatches() {
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class).setup().get();
        ListView list = typeInto(picker, "par");

        // The offline message is expected for UnknownHostException, and the matches already shown
        // are emptied.
        picker.handleError(new UnknownHostException());
        TextView error = picker.findViewById(R.id.error_message);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(picker.getString(R.string.offline), error.getText().toString());
        assertEquals(0, list.getAdapter().getCount());

        // New typing must hide the error once new matches arrive, which typeInto waits for.
        typeInto(picker, "pari");
        assertEquals(View.GONE, error.getVisibility());
    }

    /** A place the Places service can't fetch ends on the error screen, not on a stale forecast. */
    @Test
    public void aPlaceThatCannotBeFetchedShowsAnError() {
        MainActivity main = startMain();
        TestHost.click(main.findViewById(R.id.search_button));
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();

        // These extras form the result the picker would send, with a place id that the forecast
        // server cannot resolve.
        Intent result = new Intent()
                .putExtra(PlacePickerActivity.PARAM_PLACE_ID, "atlantis")
                .putExtra(PlacePickerActivity.PARAM_PLACE_SHORT_ADDRESS, "Atlantis")
                .putExtra(PlacePickerActivity.PARAM_PLACE_ADDRESS, "Atlantis, Ocean");
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, result);
        // Passes only when main replaces the forecast with its error fragment, and fails after
        // runUntil's ten seconds otherwise.
        TestHost.runUntil(() -> main.getFragmentManager().findFragmentById(R.id.fragment_frame) instanceof ErrorFragment);
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.runUntil(() -> forecast(main) != null);
        return main;
    }

    private static ListView typeInto(PlacePickerActivity picker, String text) {
        ((AutoCompleteTextView) picker.findViewById(R.id.search_box)).setText(text);
        ListView list = picker.findViewById(R.id.autocomplete_places);
        // Waits until the list is visible and holds at least one match. With no matches, runUntil
        // fails after ten seconds.
        TestHost.runUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
        return list;
    }

    private static ForecastFragment forecast(MainActivity main) {
        // While another fragment, such as the error screen, fills the frame, this returns null.
        Object fragment = main.getFragmentManager().findFragmentById(R.id.fragment_frame);
        return fragment instanceof ForecastFragment ? (ForecastFragment) fragment : null;
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.action_bar_title)).getText().toString();
    }
}
