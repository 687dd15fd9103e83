/*
 * Configuration screen for the "currently" widget. The base activity hosts the fragment returned
 * here, which loads the widget's preference XML, fills the location choices and shows the chosen
 * location as its summary.
 */
package fred.weather3.appwidgets.configurators;

import android.os.Bundle;

import fred.weather3.R;
import fred.weather3.appwidgets.util.AppWidgetConfigurationActivity;
import fred.weather3.appwidgets.util.AppWidgetPreferenceFragment;
import fred.weather3.tools.PrefUtil;

public class CurrentlyConfigureActivity extends AppWidgetConfigurationActivity {
    
    public static class CurrentlyPreferenceFragment extends AppWidgetPreferenceFragment {
        
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            super.onCreatePreferences(savedInstanceState, rootKey);
            // The XML must be added before findPreference; otherwise there is no "location" entry
            // to find.
            addPreferencesFromResource(R.xml.pref_widget_currently);
            loadLocationOptions(findPreference("location"));
            
            PrefUtil.bindPreferenceSummaryToValue(findPreference("location"));
        }
    }
    
    @Override
    public AppWidgetPreferenceFragment getPreferenceFragment() {
        return new CurrentlyPreferenceFragment();
    }
}
