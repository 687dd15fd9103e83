/*
 * Configuration screen for the temperature widget, whose fragment sets up the same location and
 * day-of-week preferences as the day widget but from the temperature widget's own XML.
 */
package fred.weather3.appwidgets.configurators;

import android.os.Bundle;

import fred.weather3.R;
import fred.weather3.appwidgets.util.AppWidgetConfigurationActivity;
import fred.weather3.appwidgets.util.AppWidgetPreferenceFragment;
import fred.weather3.tools.PrefUtil;

public class TemperatureConfigureActivity extends AppWidgetConfigurationActivity {
    
    @Override
    public AppWidgetPreferenceFragment getPreferenceFragment() {
        return new TemperaturePreferenceFragment();
    }
    
    public static class TemperaturePreferenceFragment extends AppWidgetPreferenceFragment {
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Here the preferences are added in onCreate, after the base setup, rather than in
            // onCreatePreferences as in the other configurators.
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_widget_temperature);
            loadLocationOptions(findPreference("location"));
            // The summaries follow the chosen location and day of week.
            PrefUtil.bindPreferenceSummaryToValue(findPreference("location"));
            PrefUtil.bindPreferenceSummaryToValue(findPreference("day_of_week"));
        }
    }
}
