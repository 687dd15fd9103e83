package fred.weather3.tools;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

/**
 * Helpers for preference screens.
 */
public class PrefUtil {

    /**
     * Shows the chosen entry of a list as its summary, or the value itself for other preferences.
     */
    private static final Preference.OnPreferenceChangeListener summaryListener = (preference, value) -> {
        String stringValue = value == null ? "" : value.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else {
            preference.setSummary(stringValue);
        }
        return true;
    };

    /**
     * Sets the summary from the stored value now and again on every change.
     */
    public static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryListener);
        summaryListener.onPreferenceChange(preference,
                preference.getSharedPreferences().getString(preference.getKey(), ""));
    }
}
