package fred.weather3;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import fred.weather3.tools.DayNightAppCompatActivity;
import fred.weather3.tools.P;
import fred.weather3.tools.PrefUtil;

/**
 * Edits the preferences read through P. A change that alters the forecast returns REFRESH_NEEDED,
 * so MainActivity loads the forecast again; the theme applies at once.
 */
public class SettingsActivity extends DayNightAppCompatActivity {
    public static final int REFRESH_NEEDED = RESULT_FIRST_USER;

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.pref_general);

            PrefUtil.bindPreferenceSummaryToValue(findPreference(P.theme.key));
            PrefUtil.bindPreferenceSummaryToValue(findPreference(P.temperatureUnits.key));
            PrefUtil.bindPreferenceSummaryToValue(findPreference(P.windSpeedUnits.key));
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered only while shown, so the defaults the preferences store on creation
            // don't count as changes.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (P.theme.key.equals(key)) {
                ((App) getActivity().getApplication()).setNightMode(P.theme.get());
            } else {
                getActivity().setResult(REFRESH_NEEDED);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A theme change recreates this activity, which restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.preference_fragment, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
