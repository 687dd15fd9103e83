package fred.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

    @Before
    public void setUp() {
        TestHost.startServer();
        TestHost.skipIntro();
    }

    @Test
    public void currentLocationForecastShowsItsShardsAndPlace() {
        TestHost.setPosition(51.5074, -0.1278);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.runUntil(() -> main.getFragmentManager().findFragmentById(R.id.fragment_frame) instanceof ForecastFragment);

        assertEquals("London", ((TextView) main.findViewById(R.id.action_bar_title)).getText().toString());
        assertNotNull(main.findViewById(R.id.tab_layout));
    }
}
