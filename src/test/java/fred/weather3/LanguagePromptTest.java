/*
 * Checks the language prompt that the forecast screen shows on a device set to Polish (the pl
 * qualifier), whose translation the app marks as incomplete. Each test starts the forecast server,
 * skips the intro, drops remembered places and sets a position. It then waits for the forecast and
 * finds the prompt among the forecast root's children. One test checks that Continue hides the
 * prompt for good. The other checks that English stores the choice and restarts MainActivity in
 * English.
 */
package fred.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fred.weather3.shards.SelectLanguageView;
import fred.weather3.tools.P;

/** A Polish device: the Polish translation is marked incomplete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pl")
public class LanguagePromptTest {

    @Before
    public void setUp() {
        // The server must run first, because it sets forecast.url, which the app's forecast client
        // reads when it is created.
        TestHost.startServer();
        TestHost.skipIntro();
        TestHost.forgetLocations();
        TestHost.setPosition(48.8566, 2.3522);
    }

    @After
    public void tearDown() {
        // Waits out forecast requests still in flight, so that no late callback runs after this
        // test's application is gone.
        TestHost.settle();
    }

    @Test
    public void continueHidesThePromptWhichShowsOnlyOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SelectLanguageView prompt = prompt(TestHost.awaitForecast(main));
        assertEquals(View.VISIBLE, prompt.getVisibility());

        // The click helper also idles the main looper, so the click takes effect before the next
        // assertions read the view.
        TestHost.click(prompt.findViewById(R.id.continue_button));
        assertEquals(View.GONE, prompt.getVisibility());
        assertTrue(P.useDeviceLanguage.get());

        // A second activity built in the same test shares the stored preferences, so Continue's
        // choice must still hold here.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(prompt(TestHost.awaitForecast(next)));
    }

    @Test
    public void englishRestartsInEnglish() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The qualifier alone puts the first launch in Polish, before any choice is made.
        assertEquals("pl", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        SelectLanguageView prompt = prompt(TestHost.awaitForecast(main));

        TestHost.click(prompt.findViewById(R.id.english_button));
        assertFalse(P.useDeviceLanguage.get());
        // The English button starts MainActivity anew, and the shadow hands back that intent.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // Building from the restart intent makes the new activity's resources follow the stored
        // choice, and English is not flagged incomplete.
        MainActivity english = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("en", english.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertFalse(english.getResources().getBoolean(R.bool.translation_incomplete));
    }

    /** The language prompt on the forecast screen, or null. */
    private static SelectLanguageView prompt(ForecastFragment forecast) {
        // Only direct children of rootView are searched, and the first prompt found is returned,
        // so a prompt nested deeper would read as absent.
        for (int i = 0; i < forecast.rootView.getChildCount(); i++) {
            if (forecast.rootView.getChildAt(i) instanceof SelectLanguageView) {
                return (SelectLanguageView) forecast.rootView.getChildAt(i);
            }
        }
        return null;
    }
}
