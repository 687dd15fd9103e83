/*
 * Turns a forecast DataBlock into a Day view model for one time zone, with a formatted day name,
 * the temperature range and a stacked bar of sky conditions. Each condition string from the data
 * is looked up by its position in a resource array, and that position picks a color and a label
 * from two parallel arrays. A shared instance is kept in a static field that create sets.
 */
package fred.weather3.adapters;

import android.content.Context;

import fred.weather3.R;
import fred.weather3.apis.forecast.model.DataBlock;
import fred.weather3.apis.forecast.model.SkyPoint;
import fred.weather3.tools.Logg;
import fred.weather3.tools.UnitLocale;
import fred.weather3.views.model.Day;
import fred.weather3.views.model.StackableBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class DayAdapter {
    Context context;
    TimeZone timeZone;
    /**
     * Parallel to colors and texts: a condition's index here picks its color and its label, so the
     * three resource arrays must keep the same length and order.
     */
    List<String> conditions;
    int[] colors;
    String[] texts;
    static DayAdapter instance;

    public DayAdapter(Context context, TimeZone timeZone) {
        this.context = context;
        this.timeZone = timeZone;
        this.conditions = Arrays.asList(context.getResources().getStringArray(R.array.conditions));
        this.colors = context.getResources().getIntArray(R.array.conditions_colors);
        this.texts = context.getResources().getStringArray(R.array.conditions_text);
    }

    /**
     * Each sample's bar runs from its own time to the next sample's time, and the last one runs to
     * end; a blank leading bar fills any gap before the first sample. For start 0, samples at 100
     * and 400 and end 1000, the bars weigh 100 (blank), 300 and 600.
     */
    private List<StackableBar> buildBars(long start, long end, List<SkyPoint> skyData) {
        List<StackableBar> bars = new ArrayList<>();

        if (skyData.get(0).getTime() > start) {
            int startGap = (int) (skyData.get(0).getTime() - start);
            bars.add(new StackableBar(startGap));
        }

        for (int i = 0; i < skyData.size(); i++) {
            long sampleStart = skyData.get(i).getTime();
            long sampleEnd;
            if (i + 1 >= skyData.size()) {
                sampleEnd = end;
            } else {
                sampleEnd = skyData.get(i + 1).getTime();
            }
            int sampleWeight = (int) (sampleEnd - sampleStart);
            StackableBar bar = new StackableBar();
            bar.setWeight(sampleWeight);
            bar.setLabel(mapSummaryToLabel(skyData.get(i).getConditions()));
            bar.setColor(mapSummaryToColor(skyData.get(i).getConditions()));
            bars.add(bar);
        }

        return bars;
    }

    public static void create(Context context, TimeZone timeZone) {
        instance = new DayAdapter(context, timeZone);
    }

    /**
     * Returns null until create has run, and each later create replaces the instance.
     */
    public static DayAdapter getInstance() {
        return instance;
    }

    public Day fromDataBlock(DataBlock block) {
        Day day = new Day();
        day.startTime = block.getTime();
        day.endTime = block.getEndTime();
        day.timezone = timeZone;

        day.name = getDayName(block.getTime());
        day.temperatureMin = block.getTemperatureMin();
        day.temperatureMax = block.getTemperatureMax();

        day.chartData = buildBars(block.getTime(), block.getEndTime(), block.getSkyData());

        day.tempData = block.getTempData();
        day.windData = block.getWindData();

        return day;
    }

    public String getDayName(long time) {
        return UnitLocale.formatDayOfWeek(time, timeZone, context);
    }

    public int mapSummaryToColor(String condition) {
        int index = conditions.indexOf(condition);
        if (index == -1)
            return context.getResources().getColor(R.color.not_found);
        return colors[index];
    }

    public String mapSummaryToLabel(String condition) {
        int index = conditions.indexOf(condition);
        if (index == -1) {
            Logg.breadcrumb("No string found for: " + condition);
            return "";
        }
        return texts[index];
    }
}
