/*
 * Handles two custom actions for the GPS lock service. "unlock" stops it. "change" toggles it: a
 * running service is stopped, and otherwise it is started only when the GPS provider is enabled.
 * If GPS is off, a short no-GPS message is shown through the app's Toast wrapper instead.
 */
package com.pellavio.gpslock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.pellavio.gpslock.R;
import com.pellavio.gpslock.service.LockGpsService;
import com.pellavio.gpslock.util.Toast;

public class GpsUnlockReceiver extends BroadcastReceiver {

    public static String UNLOCK = "unlock";
    public static String CHANGE = "change";
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction() == null || intent.getAction() == "")
            return;
        if(intent.getAction()
                .equals(UNLOCK)) {
            LockGpsService.stopService(context);
        } else if (intent.getAction()
                .equals(CHANGE)) {
            if (LockGpsService.isStarted(context)) {
                LockGpsService.stopService(context);
            } else {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // This start passes no flag, unlike the receivers, which call
                    // startService(context, true) when they start the service on their own.
                    LockGpsService.startService(context);
                } else {
                    Toast.makeText(context, context.getString(R.string.nogps), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
