/*
 * Keeps the GPS lock service in step with the GPS provider whenever a providers-changed broadcast
 * arrives. With the "alock" flag on, the service is started when GPS is enabled and stopped when
 * it is disabled. With the flag off, turning GPS off only stops a running service, and turning GPS
 * on starts nothing.
 */
package com.pellavio.gpslock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.pellavio.gpslock.model.MyPrefs;
import com.pellavio.gpslock.service.LockGpsService;
import com.pellavio.gpslock.util.Utils;

public class GpsReceiver extends BroadcastReceiver {

    public static final String PROVIDERS_CHANGED_ACTION = "android.location.PROVIDERS_CHANGED";
    public static final String GPS_ENABLED_ACTION = "android.location.GPS_ENABLED_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.Log("GpsReciver", intent.getAction());
        MyPrefs prf = new MyPrefs(context);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(lm != null && intent.getAction() != null && intent.getAction().equals(PROVIDERS_CHANGED_ACTION))
        {
            if (prf.getBool("alock")) {
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // There is no isStarted check here, so an enable broadcast while the service
                    // runs calls startService again.
                    LockGpsService.startService(context, true);
                } else {
                    LockGpsService.stopService(context);
                }
            } else {
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (LockGpsService.isStarted(context)) {
                        LockGpsService.stopService(context);
                    }
                }
            }
        }
    }
}
