/*
 * The setup screen for a placed day widget. The user picks a location, including a
 * current-location entry, and a day, and both are stored per widget id in one private preferences
 * file. The update service is then started and the widget id is returned as OK. The static helpers
 * build the key names; DayWidget.onDeleted calls the two remove helpers, and the update service
 * reads the saved values through other classes. The result defaults to cancelled, so leaving the
 * screen early reports cancelled.
 */
package fred.weather3.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import fred.weather3.R;
import fred.weather3.apis.locations.LocationStore;
import fred.weather3.apis.locations.WidgetSettings;
import fred.weather3.util.BaseActivity;

import java.util.List;

public class DayWidgetConfigureActivity extends BaseActivity {
    /**
     * Stays invalid unless the launch intent carries a widget id; in that case onCreate finishes
     * immediately.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    Spinner daySpinner;
    Spinner locationSpinner;

    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Position 0 in the spinner is the current-location entry inserted by
            // setupLocationSpinner.
            saveLocation(DayWidgetConfigureActivity.this,
                widgetId, (WidgetSettings) locationSpinner.getSelectedItem());
            // The day is stored as the spinner position, meaning the index into the days_of_week
            // array.
            int day = daySpinner.getSelectedItemPosition();
            saveDay(DayWidgetConfigureActivity.this, widgetId, day);

            // Starting the service here gives the new widget content now instead of at the next
            // hourly alarm.
            Intent intent = new Intent(getApplicationContext(), DayWidgetUpdateService.class);
            startService(intent);

            // make sure we pass back the original appWidgetId
            Intent returnValueIntent = new Intent();
            returnValueIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, returnValueIntent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting cancelled before anything else means any early finish or back press reports
        // cancelled.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.day_widget_configure);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.add_button).setOnClickListener(addClickListener);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else {
            setupLocationSpinner();
            setupDaySpinner();
        }
    }

    /**
     * Location keys are named "appwidget_location_" plus the widget id, so each widget has its own
     * entry in the shared file.
     */
    static void saveLocation(Context context, int appWidgetId, WidgetSettings settings) {
        // All helpers share this preferences file, with keys suffixed by the widget id.
        SharedPreferences prefs = context.getSharedPreferences("fred.forecaster.widgets.DayWidget", Context.MODE_PRIVATE);
        LocationStore.getInstance(context).save(prefs, settings,
                "appwidget_location_" + appWidgetId);
    }

    static void saveDay(Context context, int appWidgetId, int day) {
        SharedPreferences prefs = context.getSharedPreferences("fred.forecaster.widgets.DayWidget", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("appwidget_dayofWeek_" + appWidgetId, day);
        // apply queues the write in the background rather than blocking until it is on disk.
        prefsEditor.apply();
    }

    static WidgetSettings loadLocation(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("fred.forecaster.widgets.DayWidget", Context.MODE_PRIVATE);
        return LocationStore.getInstance(context).load(prefs,
                "appwidget_location_" + appWidgetId);
    }

    static int loadDay(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("fred.forecaster.widgets.DayWidget", Context.MODE_PRIVATE);
        // Returns -1 when no day has been saved for this widget id.
        return prefs.getInt("appwidget_dayofWeek_" + appWidgetId, -1);
    }

    static void removeLocation(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("fred.forecaster.widgets.DayWidget", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.remove("appwidget_location_" + appWidgetId);
        prefsEditor.apply();
    }

    static void removeDay(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("fred.forecaster.widgets.DayWidget", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.remove("appwidget_dayofWeek_" + appWidgetId);
        prefsEditor.apply();
    }


    private void setupLocationSpinner() {
        locationSpinner = (Spinner) findViewById(R.id.locations);
        List<WidgetSettings> settings = LocationStore.getInstance(this).getAll();
        ArrayAdapter<WidgetSettings> adapter = new ArrayAdapter<>(this,
            android.R.layout.simple_spinner_dropdown_item, settings);

        // Built here rather than loaded from LocationStore, and flagged with currentLocation.
        // Inserting it at position 0 makes it the default selection.
        WidgetSettings current = new WidgetSettings("Current location", new Location(""));
        current.currentLocation = true;
        adapter.insert(current, 0);

        locationSpinner.setAdapter(adapter);
    }

    private void setupDaySpinner() {
        daySpinner = (Spinner) findViewById(R.id.days);

        // Positions follow the order of the days_of_week array, and that position is the value
        // saveDay stores.
        ArrayAdapter<CharSequence> adapter =
            ArrayAdapter.createFromResource(this, R.array.days_of_week,
                android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(adapter);
    }
}
