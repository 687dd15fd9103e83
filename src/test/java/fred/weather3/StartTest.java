/*
 * Checks which screen a launch opens. Without the stored flag that skipIntro sets, MainActivity
 * starts IntroActivity, whose three pages end with Done starting MainActivity. Once the flag is
 * stored, MainActivity starts no intro.
 */
package fred.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTheIntroWhoseDoneOpensMain() {
        // No skipIntro here, so this launch counts as the first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = startedActivity(main, IntroActivity.class);

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, started).setup().get();
        ViewPager pager = intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        // The intro library's pager must hold exactly three pages.
        assertEquals(3, pager.getAdapter().getCount());

        intro.onDonePressed();
        assertNotNull(startedActivity(intro, MainActivity.class));
    }

    @Test
    public void laterLaunchShowsMainOnly() {
        TestHost.skipIntro();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(startedActivity(main, IntroActivity.class));
    }

    private static Intent startedActivity(Activity activity, Class<?> type) {
        // Drains the started intents in order and skips those with no component. Each call
        // consumes what it reads, so a later call sees only later starts.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }
}
