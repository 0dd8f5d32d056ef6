/*
 * Handles two custom actions for the lock service. "unlock" stops it outright, while "change"
 * toggles it: a running service is stopped, otherwise it starts only if the GPS provider is
 * enabled, and a short toast is shown instead when GPS is off.
 */
package com.pellavio.gpslock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

import com.pellavio.gpslock.service.LockGpsService;

public class GpsUnlock extends BroadcastReceiver {

    public static String UNLOCK = "unlock";
    public static String CHANGE = "change";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are dropped before any comparison.
        if(intent.getAction() == null || intent.getAction() == "") return;
        if(intent.getAction().equals(UNLOCK)){
            LockGpsService.stopService(context);
        } else if(intent.getAction().equals(CHANGE)){
            if(LockGpsService.isStarted(context)) {
                LockGpsService.stopService(context);
            } else {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    // Uses the single-argument start, unlike the boot and charger paths, which
                    // pass true.
                    LockGpsService.startService(context);
                } else {
                    // The service stays stopped; only the nogps message tells the user why.
                    Toast.makeText(context, context.getString(R.string.nogps), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
