/*
 * Hosts a widget's preference fragment while the widget is being configured, and returns the
 * widget id with RESULT_OK only after the user confirms. onCreate either restores the fragment or
 * adds the one the subclass supplies, and presets RESULT_CANCELED. The create button checks
 * whether the chosen location is the current location; if background location permission is
 * missing, a dialog asks for it, and a grant arriving in onRequestPermissionsResult under request
 * code 2 continues to saveAndFinish. saveAndFinish marks the fragment as saved, starts an
 * immediate update of the configured widgets and returns the widget id.
 */
package fred.weather3.appwidgets.util;

import android.Manifest.permission;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.OnClick;

import fred.weather3.R;
import fred.weather3.services.BackgroundUpdateJobService;
import fred.weather3.tools.DayNightAppCompatActivity;

public abstract class AppWidgetConfigurationActivity extends DayNightAppCompatActivity {

    AppWidgetPreferenceFragment preferenceFragment;

    /**
     * Called only on first creation; after recreation the fragment manager's copy is used instead.
     */
    public abstract AppWidgetPreferenceFragment getPreferenceFragment();

    /**
     * Does nothing beyond the dialog closing itself, so the user stays on the screen and the
     * result is still RESULT_CANCELED.
     */
    private static void dismissPermissionDialog(DialogInterface dialog, int which) {
    }

    private void showBackgroundLocationDialog() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_required)
                .setMessage(R.string.background_location_ratoinale)
                .setPositiveButton(R.string.allow, (dialog, which) -> requestBackgroundLocation(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dismissPermissionDialog(dialog, which))
                .show();
    }

    private void requestBackgroundLocation(DialogInterface dialog, int which) {
        // Request code 2 must match the check in onRequestPermissionsResult, or a grant would not
        // lead to saveAndFinish.
        ActivityCompat.requestPermissions(this,
                new String[]{permission.ACCESS_BACKGROUND_LOCATION},
                2);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_widget);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // After recreation the fragment manager has restored the fragment, so it is reused, not
        // added a second time.
        if (savedInstanceState != null) {
            preferenceFragment = (AppWidgetPreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.preference_fragment);
        } else {
            preferenceFragment = getPreferenceFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.preference_fragment, preferenceFragment);
            transaction.commit();
        }
        // Back navigation and the cancel button therefore report cancellation, and only
        // saveAndFinish replaces this result.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 2) {
            // A denial or an empty result, as when the request is interrupted, does nothing, and
            // the screen stays open.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveAndFinish();
            }
        }
    }

    @OnClick(R.id.create_button)
    public void createWidget() {
        // Reads the value the fragment has written to this widget's own preference file, so the
        // current selection is what gets checked.
        if (AppWidgetPreferences.getLocationFromWidget(getApplicationContext(), preferenceFragment.getAppWidgetId()).isCurrentLocation() &&
                ContextCompat.checkSelfPermission(this, permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showBackgroundLocationDialog();
        } else {
            saveAndFinish();
        }

    }

    @OnClick(R.id.cancel_button)
    public void cancel() {
        // No result is set here, so the RESULT_CANCELED from onCreate is what is returned.
        finish();
    }

    public void saveAndFinish() {
        // Must run before finish, because the fragment's onDestroy deletes the widget's
        // preferences unless save was called.
        preferenceFragment.save();
        // updateNow enqueues work only for widgets whose preference file is not empty.
        BackgroundUpdateJobService.updateNow(getApplicationContext());
        Intent data = new Intent();
        data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, preferenceFragment.getAppWidgetId());
        setResult(RESULT_OK, data);
        finish();
    }
}
