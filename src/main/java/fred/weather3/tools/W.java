/*
 * Gives typed static access to the app's SharedPreferences, with one nested class per preference.
 * init stores the Application's Resources and default SharedPreferences in two static fields that
 * the accessors read, so it must run before any get, put or resource-backed call;
 * setSharedPreferences can later swap the store. Each nested class pairs a key with get, which
 * falls back to defaultValue, and put, which returns an uncommitted Editor. String preferences
 * with choices also expose entries, entryValues and a defaultResId, all read from resources.
 */
package fred.weather3.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import fred.weather3.R;

/**
 * A static-only utility class to access preference values in a strongly typed way.
 * No instances allowed.
 */
public final class W {

    /**
     * Shared by every nested class. It stays null until init or setSharedPreferences runs, so an
     * earlier get or put throws NullPointerException.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Backs the resource-derived defaults and the entry arrays. Only init sets it, so after
     * setSharedPreferences alone those calls throw NullPointerException.
     */
    private static Resources resources;

    private W() {
        // Throwing here, rather than only hiding the constructor, also stops instantiation through
        // reflection.
        throw new AssertionError("No instances.");
    }

    /**
     * Obligatory initialize call with applicationContext.
     */
    public static final void init(Context applicationContext) {
        // Checked first so that null gets its own exception; the instanceof test below would also
        // reject null, but with IllegalArgumentException.
        if (applicationContext == null) {
            throw new IllegalStateException("applicationContext cannot be null!");
        }

        // Only an Application instance is accepted as context.
        if (!(applicationContext instanceof Application)) {
            throw new IllegalArgumentException("You may only use an Application instance as context!");
        }

        // Must be stored before any resource-backed defaultValue, entries or entryValues call.
        resources = applicationContext.getResources();

        // Obtain access to the shared preferences of the app.
        setSharedPreferences(PreferenceManager.getDefaultSharedPreferences(applicationContext));
    }

    /**
     * Allows injecting a different {@link SharedPreferences} instance.
     */
    public static final void setSharedPreferences(SharedPreferences sp) {
        if (sp == null) {
            throw new IllegalStateException("sharedPreferences cannot be null!");
        }
        // All later get and put calls in every nested class use this instance, while resources
        // stays as init set it.
        sharedPreferences = sp;
    }

    /**
     * Unlike the other string preferences, its default is a literal in code, so it needs no
     * resources and works after setSharedPreferences alone.
     */
    public static final class location {
        /**
         * The Preference name inside the SharedPreferences.
         */
        public static final String key = "location";

        /**
         * Strongly typed access to the value of the preference.
         *
         * @return The preference value. If no value explicitly set in Preferences, the {@link #defaultValue()} will be returned.
         * @see #defaultValue()
         */
        public static final String get() {
            return sharedPreferences.getString(key, defaultValue());
        }

        /**
         * Puts a new value into the SharedPreferences underneath this Preference.
         * If you submit `null`, this Preference will be reset and deleted from the underlying SharedPreferences.
         *
         * @param value The value to store. `null` clears this Preference from SharedPreferences.
         * @return The modified {@link SharedPreferences.Editor}. Remember the commit() or apply()!
         */
        public static final SharedPreferences.Editor put(String value) {
            return sharedPreferences.edit().putString(key, value);
        }

        /**
         * Fallback value to return if the value of this preference has never been set.
         */
        public static final String defaultValue() {
            return "Placeholder";
        }
    }

    /**
     * Boolean preferences have no resource-backed default or entry arrays, so they work once
     * sharedPreferences is set, even without init.
     */
    public static final class darkMode {
        public static final String key = "dark_mode";

        public static final boolean get() {
            // A missing key gives false, and a stored value of another type makes getBoolean throw
            // ClassCastException.
            return sharedPreferences.getBoolean(key, defaultValue());
        }

        public static final SharedPreferences.Editor put(boolean value) {
            // The change stays pending in the returned Editor until commit() or apply() is called
            // on it.
            return sharedPreferences.edit().putBoolean(key, value);
        }

        public static final boolean defaultValue() {
            return false;
        }
    }

    /**
     * A string preference whose choices come from the night_mode_options arrays; nothing here
     * checks that a stored value is one of entryValues.
     */
    public static final class theme {
        public static final String key = "theme";

        /**
         * Names the same resource that defaultValue() reads, as an id for callers that need the
         * resource rather than its text.
         */
        public static final int defaultResId = R.string.night_mode_default;

        public static final String get() {
            return sharedPreferences.getString(key, defaultValue());
        }

        public static final CharSequence[] entries() {
            // Read fresh from the cached Resources on every call.
            return resources.getTextArray(R.array.night_mode_options);
        }

        public static final CharSequence[] entryValues() {
            return resources.getTextArray(R.array.night_mode_options_values);
        }

        public static final SharedPreferences.Editor put(String value) {
            return sharedPreferences.edit().putString(key, value);
        }

        public static final String defaultValue() {
            // Needs init to have run, since resources is null otherwise.
            return resources.getString(R.string.night_mode_default);
        }
    }

    /**
     * Has the same shape as theme, with its choices taken from the unit_selection arrays.
     */
    public static final class temperatureUnits {
        public static final String key = "temperature_units";

        public static final int defaultResId = R.string.temperature_units_default;

        public static final String get() {
            // The value is stored as a string, so any comparison is done by text, and the default
            // comes from resources rather than a literal.
            return sharedPreferences.getString(key, defaultValue());
        }

        public static final CharSequence[] entries() {
            return resources.getTextArray(R.array.unit_selection);
        }

        public static final CharSequence[] entryValues() {
            return resources.getTextArray(R.array.unit_selection_values);
        }

        public static final SharedPreferences.Editor put(String value) {
            return sharedPreferences.edit().putString(key, value);
        }

        public static final String defaultValue() {
            return resources.getString(R.string.temperature_units_default);
        }
    }

    public static final class showMinutely {
        public static final String key = "show_minutely";

        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }

        public static final SharedPreferences.Editor put(boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }

        public static final boolean defaultValue() {
            return true;
        }
    }

    public static final class showMinmax {
        /**
         * The key keeps its mixed case; SharedPreferences keys are case-sensitive, so
         * "show_minmax" would be a different entry.
         */
        public static final String key = "show_minMax";

        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }

        public static final SharedPreferences.Editor put(boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }

        public static final boolean defaultValue() {
            return false;
        }
    }

    public static final class showFullDay {
        public static final String key = "show_full_day";

        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }

        public static final SharedPreferences.Editor put(boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }

        public static final boolean defaultValue() {
            return false;
        }
    }

    public static final class showCurrently {
        /**
         * Unlike showMinmax and showFullDay, an unset value reads as true.
         */
        public static final String key = "show_currently";

        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }

        public static final SharedPreferences.Editor put(boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }

        public static final boolean defaultValue() {
            return true;
        }
    }

    public static final class showAlerts {
        public static final String key = "show_alerts";

        public static final boolean get() {
            return sharedPreferences.getBoolean(key, defaultValue());
        }

        public static final SharedPreferences.Editor put(boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }

        public static final boolean defaultValue() {
            return true;
        }
    }

    /**
     * Its choices come from the days_of_week arrays, and get returns the raw stored string.
     */
    public static final class dayOfWeek {
        public static final String key = "day_of_week";

        public static final int defaultResId = R.string.days_of_week_default;

        public static final String get() {
            return sharedPreferences.getString(key, defaultValue());
        }

        public static final CharSequence[] entries() {
            return resources.getTextArray(R.array.days_of_week);
        }

        public static final CharSequence[] entryValues() {
            return resources.getTextArray(R.array.days_of_week_values);
        }

        public static final SharedPreferences.Editor put(String value) {
            return sharedPreferences.edit().putString(key, value);
        }

        public static final String defaultValue() {
            return resources.getString(R.string.days_of_week_default);
        }
    }

    /**
     * Its choices come from the wind_speed_unit_selection arrays.
     */
    public static final class windSpeedUnits {
        public static final String key = "wind_speed_units";

        public static final int defaultResId = R.string.wind_speed_units_default;

        public static final String get() {
            // A preference that was never set yields the resource default, not null.
            return sharedPreferences.getString(key, defaultValue());
        }

        public static final CharSequence[] entries() {
            return resources.getTextArray(R.array.wind_speed_unit_selection);
        }

        public static final CharSequence[] entryValues() {
            return resources.getTextArray(R.array.wind_speed_unit_selection_values);
        }

        public static final SharedPreferences.Editor put(String value) {
            // Passing null removes the key, after which get returns the resource default again.
            return sharedPreferences.edit().putString(key, value);
        }

        public static final String defaultValue() {
            return resources.getString(R.string.wind_speed_units_default);
        }
    }

    public static final class transparentBackground {
        public static final String key = "transparent_background";

        public static final boolean get() {
            // An unset value reads as false, as with darkMode.
            return sharedPreferences.getBoolean(key, defaultValue());
        }

        public static final SharedPreferences.Editor put(boolean value) {
            return sharedPreferences.edit().putBoolean(key, value);
        }

        public static final boolean defaultValue() {
            return false;
        }
    }
}
