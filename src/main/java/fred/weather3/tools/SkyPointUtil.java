package fred.weather3.tools;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

import fred.weather3.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Labels and colours for the sky condition names a forecast uses, read from the sky_conditions
 * resource arrays. The three arrays line up by index.
 */
public class SkyPointUtil {
    private static SkyPointUtil instance;

    private final Locale locale;
    private final Map<String, String> labels = new HashMap<>();
    private final Map<String, Integer> colors = new HashMap<>();

    private SkyPointUtil(Context context) {
        Resources resources = context.getResources();
        locale = resources.getConfiguration().locale;

        String[] conditions = resources.getStringArray(R.array.sky_conditions);
        String[] conditionLabels = resources.getStringArray(R.array.sky_condition_labels);
        TypedArray conditionColors = resources.obtainTypedArray(R.array.sky_condition_colors);
        try {
            for (int i = 0; i < conditions.length; i++) {
                labels.put(conditions[i], conditionLabels[i]);
                colors.put(conditions[i], conditionColors.getColor(i, Color.WHITE));
            }
        } finally {
            conditionColors.recycle();
        }
    }

    /**
     * The instance is built again when the language of the context's resources changed, so labels
     * follow the language shown.
     */
    public static SkyPointUtil getInstance(Context context) {
        if (instance == null || !instance.locale.equals(context.getResources().getConfiguration().locale)) {
            instance = new SkyPointUtil(context);
        }

        return instance;
    }

    /**
     * Unknown conditions get white, which the bar chart draws as an empty bar.
     */
    public int mapSummaryToColor(String summary) {
        Integer color = colors.get(summary);
        return color != null ? color : Color.WHITE;
    }

    /**
     * Unknown conditions are shown by their own name.
     */
    public String mapSummaryToLabel(String summary) {
        String label = labels.get(summary);
        return label != null ? label : summary;
    }
}
