// Stand-in for com.google.android.gms.location.FusedLocationProviderClient of
// play-services-location, whose fused provider needs the Play services app. Only the members the
// app calls, answered from android.location.LocationManager: the newest last known location of
// the enabled providers, i.e. the position the device reports.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Tasks complete on the main thread, as the real client's do. With no fix the task succeeds with
 * a null result; without the location permission it fails with the SecurityException.
 */
public class FusedLocationProviderClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The priority is not used: the stand-in has only the device's reported position. A cancelled
     * token cancels the task.
     */
    public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        TaskCompletionSource<Location> source = cancellationToken != null
                ? new TaskCompletionSource<>(cancellationToken) : new TaskCompletionSource<>();
        answer(source, cancellationToken);
        return source.getTask();
    }

    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        answer(source, null);
        return source.getTask();
    }

    /**
     * A token cancelled before the answer cancels the task (the token tells the task through the
     * main looper), so no result goes out.
     */
    private void answer(TaskCompletionSource<Location> source, CancellationToken cancellationToken) {
        mainHandler.post(() -> {
            if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                return;
            }
            try {
                source.trySetResult(newestLastKnownLocation());
            } catch (SecurityException e) {
                source.trySetException(e);
            }
        });
    }

    private Location newestLastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
