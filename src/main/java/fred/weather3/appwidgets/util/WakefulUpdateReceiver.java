/*
 * Handles every broadcast delivered to it by starting BackgroundUpdateService through
 * startWakefulService, which takes a wake lock while the service starts.
 */
package fred.weather3.appwidgets.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import fred.weather3.services.BackgroundUpdateService;

public class WakefulUpdateReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, BackgroundUpdateService.class);
        startWakefulService(context, service);
    }
}
