package fred.weather3.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import fred.weather3.R;

/**
 * Object used to get preferences throughout the Application.
 */

public final class P {

    /**
     * Process-wide store that every nested get() and put() reads; it stays null until init or
     * setSharedPreferences runs, so any accessor called earlier throws NullPointerException.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Captured by init and used only by the defaults and entry lists that come from resources;
     * setSharedPreferences alone never assigns it, so those resource-backed accessors need init to
     * have run.
     */
    private static Resources resources;

    /**
     * Throwing here means even a reflective call to the constructor fails, keeping the class a
     * pure namespace of static accessors.
     */
    private P() {
        throw new AssertionError("No instances.");
    }

    /**
     * Checks run in order: null is rejected first with IllegalStateException, then any Context
     * that is not the Application itself with IllegalArgumentException, so an Activity passed here
     * is refused. On success both static fields are filled, resources first, from the app's
     * default preferences file.
     */
    public static final void init(Context context) {
        if (context == null) {
            throw new IllegalStateException("applicationContext cannot be null!");
        } else if (!(context instanceof Application)) {
            throw new IllegalArgumentException("You may only use an Application instance as context!");
        } else {
            resources = context.getResources();
            setSharedPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        }
    }

    /**
     * Can be called on its own to swap the backing store without touching resources. Rejects null
     * so the static field is never cleared back to null once set.
     */
    public static final void setSharedPreferences(SharedPreferences sharedPreferences) {
        if (sharedPreferences == null) {
            throw new IllegalStateException("sharedPreferences cannot be null!");
        }
        P.sharedPreferences = sharedPreferences;
    }

    /**
     * Every boolean holder below follows this shape: get reads key with defaultValue as fallback,
     * and put only stages a change on a new Editor. The caller must call apply() or commit() on
     * the returned Editor, otherwise nothing is written. Because SharedPreferences throws
     * ClassCastException on a type mismatch, a non-boolean value stored under key makes get fail.
     */
    public static final class darkMode {
        public static final String key = "dark_mode";
        public static final boolean defaultValue() {
            return false;
        }
        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }
        public static final Editor put(final boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }
    }

    /**
     * String-valued holder whose fallback is a fixed literal rather than a resource, so it works
     * without resources being set.
     */
    public static final class rainAlertLocation {
        public static final String key = "rain_alert_location";
        /**
         * Returned by get whenever nothing is stored under the key.
         */
        public static final String defaultValue() {
            return "disabled";
        }
        public static final String get() {
            return sharedPreferences.getString(key, defaultValue());
        }
        public static final Editor put(final String value) {
            return sharedPreferences.edit().putString(key, value);
        }
    }

    /**
     * Until something is written, get returns the literal "Placeholder", so callers cannot tell an
     * unset location from one explicitly saved with that same text.
     */
    public static final class location {
        public static final String key = "location";
        public static final String defaultValue() {
            return "Placeholder";
        }
        public static final String get() {
            return sharedPreferences.getString(key, defaultValue());
        }
        public static final Editor put(final String value) {
            return sharedPreferences.edit().putString(key, value);
        }
    }

    /**
     * String holder whose default and choice lists come from resources. get returns whatever
     * string was stored and does not check it against entryValues.
     */
    public static final class dayOfWeek {
        public static final String key = "day_of_week";
        /**
         * A compile-time resource id; defaultValue resolves it on each call through the Resources
         * captured at init.
         */
        public static final int defaultResId = R.string.days_of_week_default;
        public static final String defaultValue() {
            return resources.getString(defaultResId);
        }
        /**
         * Labels and values come from two separate arrays, and callers pair them by position, so
         * both arrays need to have the same length.
         */
        public static final CharSequence[] entries() {
            return resources.getTextArray(R.array.days_of_week);
        }
        public static final CharSequence[] entryValues() {
            return resources.getTextArray(R.array.days_of_week_values);
        }
        public static final String get() {
            return sharedPreferences.getString(key, defaultValue());
        }
        public static final Editor put(final String value) {
            return sharedPreferences.edit().putString(key, value);
        }
    }

    /**
     * Same resource-backed pattern as dayOfWeek. put takes a single string despite its parameter
     * name, and it is stored as is.
     */
    public static final class precipitationUnits {
        public static final String key = "precipitation_units";
        public static final int defaultResId = R.string.precipitation_units_default;
        public static final String defaultValue() {
            return resources.getString(defaultResId);
        }
        public static final CharSequence[] entries() {
            return resources.getTextArray(R.array.precipitation_unit_selection);
        }
        public static final CharSequence[] entryValues() {
            return resources.getTextArray(R.array.precipitation_unit_selection_values);
        }
        public static final String get() {
            return sharedPreferences.getString(key, defaultValue());
        }
        public static final Editor put(final String options) {
            return sharedPreferences.edit().putString(key, options);
        }
    }

    /**
     * Defaults to false, so get stays false until a put is applied.
     */
    public static final class rainAlerts {
        public static final String key = "rain_alerts";
        public static final boolean defaultValue() {
            return false;
        }
        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }
        public static final Editor put(final boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }
    }

    /**
     * One of the boolean holders whose default is true, so get returns true on a fresh install
     * until false is explicitly stored.
     */
    public static final class showAlerts {
        public static final String key = "show_alerts";
        public static final boolean defaultValue() {
            return true;
        }
        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }
        public static final Editor put(final boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }
    }

    /**
     * Defaults to true when nothing is stored.
     */
    public static final class showCurrently {
        public static final String key = "show_currently";
        public static final boolean defaultValue() {
            return true;
        }
        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }
        public static final Editor put(final boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }
    }

    /**
     * Defaults to false when nothing is stored.
     */
    public static final class showFullDay {
        public static final String key = "show_full_day";
        public static final boolean defaultValue() {
            return false;
        }
        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }
        public static final Editor put(final boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }
    }

    public static final class showMinmax {
        /**
         * Lookup is by this exact case-sensitive string, so its mixed case must match whatever
         * wrote the value, even though it differs from the class name.
         */
        public static final String key = "show_minMax";
        public static final boolean defaultValue() {
            return false;
        }
        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }
        public static final Editor put(final boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }
    }

    /**
     * Defaults to true when nothing is stored.
     */
    public static final class showMinutely {
        public static final String key = "show_minutely";
        public static final boolean defaultValue() {
            return true;
        }
        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }
        public static final Editor put(final boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }
    }

    /**
     * Resource-backed string holder; each put calls edit() again, so staging this together with
     * another holder's put gives two Editors that each need their own apply() or commit().
     */
    public static final class temperatureUnits {
        public static final String key = "temperature_units";
        public static final int defaultResId = R.string.temperature_units_default;
        public static final String defaultValue() {
            return resources.getString(defaultResId);
        }
        public static final CharSequence[] entries() {
            return resources.getTextArray(R.array.unit_selection);
        }
        public static final CharSequence[] entryValues() {
            return resources.getTextArray(R.array.unit_selection_values);
        }
        public static final String get() {
            return sharedPreferences.getString(key, defaultValue());
        }
        public static final Editor put(final String options) {
            return sharedPreferences.edit().putString(key, options);
        }
    }

    /**
     * Default and option lists come from the night-mode string and arrays, so the stored value is
     * one of the strings from night_mode_options_values when written from those options.
     */
    public static final class theme {
        public static final String key = "theme";
        public static final int defaultResId = R.string.night_mode_default;
        public static final String defaultValue() {
            return resources.getString(defaultResId);
        }
        public static final CharSequence[] entries() {
            return resources.getTextArray(R.array.night_mode_options);
        }
        public static final CharSequence[] entryValues() {
            return resources.getTextArray(R.array.night_mode_options_values);
        }
        public static final String get() {
            return sharedPreferences.getString(key, defaultValue());
        }
        public static final Editor put(final String options) {
            return sharedPreferences.edit().putString(key, options);
        }
    }

    /**
     * Defaults to false; put returns an uncommitted Editor like every other holder.
     */
    public static final class transparentBackground {
        public static final String key = "transparent_background";
        public static final boolean defaultValue() {
            return false;
        }
        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }
        public static final Editor put(final boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }
    }

    /**
     * Defaults to true when nothing is stored.
     */
    public static final class useDeviceLanguage {
        public static final String key = "use_device_language";
        public static final boolean defaultValue() {
            return true;
        }
        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }
        public static final Editor put(final boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }
    }

    /**
     * Defaults to true when nothing is stored.
     */
    public static final class usePreciseLocation {
        public static final String key = "use_precise_location";
        public static final boolean defaultValue() {
            return true;
        }
        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }
        public static final Editor put(final boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }
    }

    /**
     * Holds only the key, with no default, getter or setter, so the stored type and its handling
     * are decided wherever this key is read or written.
     */
    public static final class weatherCards {
        public static final String key = "weather_cards";
    }

    /**
     * Resource-backed string holder following the same key, default and entries pattern as
     * temperatureUnits.
     */
    public static final class windSpeedUnits {
        public static final String key = "wind_speed_units";
        public static final int defaultResId = R.string.wind_speed_units_default;
        public static final String defaultValue() {
            return resources.getString(defaultResId);
        }
        public static final CharSequence[] entries() {
            return resources.getTextArray(R.array.wind_speed_unit_selection);
        }
        public static final CharSequence[] entryValues() {
            return resources.getTextArray(R.array.wind_speed_unit_selection_values);
        }
        public static final String get() {
            return sharedPreferences.getString(key, defaultValue());
        }
        public static final Editor put(final String options) {
            return sharedPreferences.edit().putString(key, options);
        }
    }

    /**
     * Defaults to false. As with every boolean holder here, the default needs no resources, so it
     * works after setSharedPreferences alone.
     */
    public static final class autoExpandToday {
        public static final String key = "auto_expand_today";
        public static final boolean defaultValue() {
            return false;
        }
        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }
        public static final Editor put(final boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }
    }

}
