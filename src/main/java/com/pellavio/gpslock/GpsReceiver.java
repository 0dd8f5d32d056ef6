/*
 * Reacts to location provider change broadcasts. With the "alock" preference on, it mirrors GPS
 * state: starting the service when the GPS provider is enabled and stopping it when disabled. With
 * the preference off, it only stops a running service once GPS is switched off and never starts
 * it.
 */
package com.pellavio.gpslock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.pellavio.gpslock.service.LockGpsService;
import com.pellavio.gpslock.util.Utils;

public class GpsReceiver extends BroadcastReceiver {

    public static final String PROVIDERS_CHANGED_ACTION = "android.location.PROVIDERS_CHANGED";
    public static final String GPS_ENABLED_ACTION = "android.location.GPS_ENABLED_CHANGE";

    public void onReceive(Context context, Intent intent) {

        Utils.Log("GpsReciver", intent.getAction());

        MyPrefs pref = new MyPrefs(context);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Only PROVIDERS_CHANGED_ACTION is handled; every other action received here is ignored.
        if (intent.getAction().equals(PROVIDERS_CHANGED_ACTION)) {
            if (pref.getBool("alock")) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // The start call runs on every provider change while GPS is on, including
                    // changes to other providers.
                    LockGpsService.startService(context, true);
                } else {
                    // This branch stops without first checking isStarted, unlike the
                    // preference-off branch below.
                    LockGpsService.stopService(context);
                }
            } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (LockGpsService.isStarted(context)) LockGpsService.stopService(context);
            }
        }
    }
}
