/*
 * Application class that loads preferences through P when the app starts and applies the saved
 * theme as the app-wide night mode. Both mapping methods turn "dark" and "automatic" into the
 * matching constants and treat any other string as night mode off. setNightMode applies a new
 * value while the app is running.
 */
package fred.weather3;

import android.app.UiModeManager;
import android.content.Context;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import fred.weather3.tools.P;

public class App extends MultiDexApplication {
  public static int getNightModeInt(String val) {
    // A switch on a String throws NullPointerException when val is null.
    switch (val) {
      case "dark":
        return AppCompatDelegate.MODE_NIGHT_YES;
      case "automatic":
        return AppCompatDelegate.MODE_NIGHT_AUTO;
      default:
        return AppCompatDelegate.MODE_NIGHT_NO;
    }
  }

  /**
   * Same mapping as getNightModeInt, but returns UiModeManager constants instead of
   * AppCompatDelegate ones.
   */
  public static int getUiNightModeInt(String val) {
    switch (val) {
      case "dark":
        return UiModeManager.MODE_NIGHT_YES;
      case "automatic":
        return UiModeManager.MODE_NIGHT_AUTO;
      default:
        return UiModeManager.MODE_NIGHT_NO;
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Initialize preferences
    P.init(this);

    // Application.onCreate runs before any activity is created, so the first screen already opens
    // in the chosen mode.
    AppCompatDelegate.setDefaultNightMode(getNightModeInt(P.theme.get()));

    // Reads the Firebase Test Lab flag; the value is not used
    Settings.System.getString(getContentResolver(), "firebase.test.lab");
  }

  public void setNightMode(String val) {
    AppCompatDelegate.setDefaultNightMode(getNightModeInt(val));
  }
}
