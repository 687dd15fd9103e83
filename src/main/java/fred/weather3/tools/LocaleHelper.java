package fred.weather3.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen in the preferences: the device language, or English when
 * use_device_language is off.
 */
public class LocaleHelper {

    /**
     * The language the app shows: the device's own, or English when the user turned that off.
     */
    private static Locale getChosenLocale() {
        if (P.useDeviceLanguage.get()) {
            return Resources.getSystem().getConfiguration().locale;
        } else {
            return Locale.ENGLISH;
        }
    }

    /**
     * Language code of the context's resources, e.g. "en" or "de".
     */
    public static String getCurrentLang(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * True when the device language isn't English, so there is a choice between the two.
     */
    public static boolean isNonEnglishDeviceLanguageAvailable() {
        return !Resources.getSystem().getConfiguration().locale.getLanguage().equals("en");
    }

    /**
     * Returns a context whose resources use the chosen language. P must be initialised first.
     */
    public static Context setLocale(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getChosenLocale());
        return context.createConfigurationContext(configuration);
    }
}
