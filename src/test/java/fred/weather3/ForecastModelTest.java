/*
 * Checks the forecast model on hand-built data: how Day.getChartData splits a day into weighted
 * StackableBars, how WeatherForecast drops days that have ended and picks the current conditions,
 * and that a forecast comes back unchanged from a Parcel. All times are epoch seconds, and the day
 * helper builds a 24-hour Day whose sky points start at the given hour offsets.
 */
package fred.weather3;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import fred.weather3.apis.forecast.model2.Day;
import fred.weather3.apis.forecast.model2.SkyPoint;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.views.model.StackableBar;

/** The rules of the forecast model that the day rows and the currently shard are drawn from. */
@RunWith(RobolectricTestRunner.class)
public class ForecastModelTest {
    /**
     * One hour in seconds, the unit of every time in the model.
     */
    private static final long HOUR = 3600;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void todaysSkyBarsLeaveThePastEmptyAndStartNow() {
        long now = System.currentTimeMillis() / 1000;
        // The day began 10 hours ago: clear from its start, cloudy from hour 8 (2 hours ago), rain
        // from hour 12 (2 hours ahead).
        Day today = day(now - 10 * HOUR, "clear", 0, "cloudy", 8, "rain", 12);

        List<StackableBar> bars = today.getChartData(context);
        // from 05:00, the day's shown start, to now is empty; cloudy spans now and starts the bars
        assertEquals(List.of("", "Cloudy", "Rain"), labels(bars));
        // The empty bar's weight runs from the day's shown start to the first point getSkyData
        // returns.
        assertEquals(today.getSkyData().get(0).getTime() - today.getStartTime(), bars.get(0).getWeight());
        // Rain lasts from hour 12 to the end of the 24-hour day, 12 hours.
        assertEquals(12 * HOUR, bars.get(2).getWeight());
        assertEquals(today.getEndTime() - today.getStartTime(), totalWeight(bars));
    }

    @Test
    public void laterDaysAreShownFromFive() {
        // Rounded down to a whole 300-second mark, then moved 48 hours ahead, so the day lies
        // wholly in the future.
        long time = System.currentTimeMillis() / 1000 / 300 * 300 + 48 * HOUR;
        Day later = day(time, "fog", 0, "clear", 6);

        List<StackableBar> bars = later.getChartData(context);
        assertEquals(List.of("Fog", "Clear"), labels(bars));
        // Fog gets 1 hour and clear the 18 hours to the day's end, 19 hours in all, so less than
        // the full 24-hour day is drawn.
        assertEquals(HOUR, bars.get(0).getWeight());
        assertEquals(18 * HOUR, bars.get(1).getWeight());
    }

    @Test
    public void endedDaysAreDroppedAndTheCurrentPointGivesTheConditions() {
        long now = System.currentTimeMillis() / 1000;
        WeatherForecast forecast = new WeatherForecast();
        // This day started 30 hours ago and so ended 6 hours ago; getDaily leaves it out.
        forecast.daily.add(day(now - 30 * HOUR, "snow", 0));
        Day today = day(now - 6 * HOUR, "clear", 0, "cloudy", 5, "rain", 12);
        forecast.daily.add(today);

        assertEquals(List.of(today), forecast.getDaily());
        // Cloudy began an hour ago and rain is 6 hours away, so the cloudy point gives the current
        // conditions.
        assertEquals("cloudy", forecast.getCurrentConditions());
    }

    @Test
    public void forecastSurvivesAParcel() throws IOException {
        TestHost.startServer();
        // The URL of the test server comes from the forecast.url system property; the query is
        // London's position.
        URL url = new URL(System.getProperty("forecast.url") + "/api15/index.php?latitude=51.507&longitude=-0.128&lang=en");
        WeatherForecast forecast;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            forecast = new Gson().fromJson(reader, WeatherForecast.class);
        }
        // The loaded time is set so that it can be checked on the copy by itself below.
        forecast.setLoadedTime(1234);

        Parcel parcel = Parcel.obtain();
        forecast.writeToParcel(parcel, 0);
        // The parcel must be rewound to its start before the copy is read from it.
        parcel.setDataPosition(0);
        WeatherForecast copy = WeatherForecast.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Comparing the two Gson serialisations checks every serialised field in one assertion.
        assertEquals(new Gson().toJson(forecast), new Gson().toJson(copy));
        assertEquals(1234, copy.getLoadedTime());
    }

    /** A day of 24 hours from time, with the given conditions starting at the given hours. */
    private static Day day(long time, Object... conditionsAndHours) {
        Day day = new Day();
        day.time = time;
        day.length = (int) (24 * HOUR);
        // Arguments come in pairs, a condition name then an hour offset as an Integer; an odd
        // count runs past the end of the array.
        for (int i = 0; i < conditionsAndHours.length; i += 2) {
            day.skyData.add(new SkyPoint().setConditions((String) conditionsAndHours[i])
                    .setTime(time + (Integer) conditionsAndHours[i + 1] * HOUR));
        }
        return day;
    }

    private static List<String> labels(List<StackableBar> bars) {
        List<String> labels = new ArrayList<>();
        for (StackableBar bar : bars) {
            // A bar without a label is listed as an empty string, so empty stretches show as "".
            labels.add(bar.hasLabel() ? bar.getLabel() : "");
        }
        return labels;
    }

    private static long totalWeight(List<StackableBar> bars) {
        long total = 0;
        for (StackableBar bar : bars) {
            total += bar.getWeight();
        }
        return total;
    }
}
