package fred.weather3.tools;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import fred.weather3.R;

public class DayNightAppCompatActivity extends AppCompatActivity {
    int savedNightMode;
    String savedLanguage;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before the base context is attached, so resources resolve in the
        // chosen language.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    /**
     * Alternative to recreate() that adds a transition effect
     */
    public void fakeRecreate() {
        startActivity(getIntent());
        finish();
        // This must follow startActivity and finish to replace the default transition with these
        // animations.
        overridePendingTransition(getNightModeChangedEnterAnim(), getNightModeChangedExitAnim());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These snapshots are what onResume compares against to detect settings changed while this
        // activity was in the background.
        savedNightMode = AppCompatDelegate.getDefaultNightMode();
        savedLanguage = LocaleHelper.getCurrentLang(getBaseContext());
    }

    @Override
    protected void onResume() {
        // A recreated activity runs onCreate again and takes fresh snapshots.
        super.onResume();
        // Recreate activity if the language setting was changed
        if (P.useDeviceLanguage.get() != savedLanguage.equals(Resources.getSystem().getConfiguration().locale.getLanguage()) && LocaleHelper.isNonEnglishDeviceLanguageAvailable())
            recreate();

        // Recreate activity if the AppCompat’s night mode has changed while this activity was in the background
        if (savedNightMode != AppCompatDelegate.getDefaultNightMode())
            recreate();

        // Recreate activity if the night mode is automatic and applying it changed the day/night state
        if (savedNightMode == AppCompatDelegate.MODE_NIGHT_AUTO && getDelegate().applyDayNight())
            recreate();
    }

    // Defaults to the fade in and out animation
    protected int getNightModeChangedEnterAnim() {
        // Subclasses override these to change the fakeRecreate transition.
        return R.anim.fade_in;
    }

    protected int getNightModeChangedExitAnim() {
        return R.anim.fade_out;
    }
}
