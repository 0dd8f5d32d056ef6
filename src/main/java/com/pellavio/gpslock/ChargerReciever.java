/*
 * Starts the lock GPS service when external power is connected and stops it when power is
 * disconnected, but only while the "alock" and "dcwath" preferences are both true. Each broadcast
 * reads the preferences anew.
 */
package com.pellavio.gpslock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellavio.gpslock.service.LockGpsService;

public class ChargerReciever extends BroadcastReceiver {
    public ChargerReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        MyPrefs prefs = new MyPrefs(context);
        // React to charger changes only when auto lock and charger watching are enabled
        if (prefs.get("alock", false)) {
            if (prefs.get("dcwath", false)) {
                final String action = intent.getAction();

                // Any other broadcast action matches neither branch and is ignored.
                if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                    // The running-state check keeps a repeated connect event from starting the
                    // service twice.
                    if (!LockGpsService.isStarted(context)) {
                        LockGpsService.startService(context, true);
                    }
                } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                    // Stops only a running service, so a disconnect without a prior start does
                    // nothing.
                    if (LockGpsService.isStarted(context)) {
                        LockGpsService.stopService(context);
                    }
                }
            }
        }
    }
}
