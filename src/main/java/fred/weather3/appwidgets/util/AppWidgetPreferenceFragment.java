/*
 * A base preference screen that stores its settings in a SharedPreferences file of its own for one
 * widget id. The id comes from the launching intent on first creation and from the saved instance
 * state after recreation, and onCreatePreferences points the preference manager at that widget's
 * file. loadLocationOptions fills a list with the saved locations, showing short addresses and
 * storing each location as JSON, which AppWidgetPreferences.getLocationFromWidget later parses. If
 * the fragment is destroyed before save() is called and not because of a configuration change, the
 * widget's file is cleared.
 */
package fred.weather3.appwidgets.util;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.gson.Gson;

import fred.weather3.apis.locations.LocationManager;
import fred.weather3.apis.locations.NamedLocation;

import java.util.Collection;

public class AppWidgetPreferenceFragment extends PreferenceFragmentCompat {
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no extras.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private boolean saved = false;

    public int getAppWidgetId() {
        return appWidgetId;
    }


    protected void loadLocationOptions(ListPreference location) {
        Collection<NamedLocation> locations = LocationManager.getInstance(getActivity()).getLocationsFromPrefs(true);
        Gson gson = new Gson();
        // Both arrays are mapped from the same collection in the same order, so entry i shows the
        // address of the location stored as value i.
        CharSequence[] addressNames = locations.stream().map(NamedLocation::getShortenedAddress).toArray(CharSequence[]::new);
        CharSequence[] addressValues = locations.stream().map(gson::toJson).toArray(CharSequence[]::new);
        location.setEntries(addressNames);
        location.setEntryValues(addressValues);
        // Preselects the first location, so a value is stored even if the list is never opened. A
        // value already chosen, as on recreation, is kept.
        if (location.getValue() == null) {
            location.setValueIndex(0);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        if (savedInstanceState != null) {
            appWidgetId = savedInstanceState.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        } else {
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                // INVALID_APPWIDGET_ID is the fallback when the extras lack an id.
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            }
        }

        // Every preference shown by this screen is read from and written to this widget's file,
        // for example the package name followed by 42 for widget 42.
        getPreferenceManager().setSharedPreferencesName(AppWidgetPreferences.getSharedPreferencesName(getActivity(), appWidgetId));
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreatePreferences, since the intent extras are read only on first
        // creation.
        outState.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }

    @Override
    public void onDestroy() {
        // Unsaved widget configurations are discarded, but not when the screen is only recreated
        if (!saved && !getActivity().isChangingConfigurations()) {
            // Clears the file with a blocking commit, so the job service's check then treats the
            // widget as unconfigured.
            AppWidgetPreferences.deletePreferences(getActivity(), appWidgetId);
        }
        super.onDestroy();
    }

    public void save() {
        // Only sets the flag; the preference values themselves are written by the preference
        // framework as they change.
        saved = true;
    }
}
