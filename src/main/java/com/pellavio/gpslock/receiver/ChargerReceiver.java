/*
 * Starts or stops the GPS lock service on charger plug and unplug broadcasts. It acts only when
 * both stored flags "alock" and "dcwath2" are true; otherwise each broadcast is just logged and
 * ignored.
 */
package com.pellavio.gpslock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellavio.gpslock.model.MyPrefs;
import com.pellavio.gpslock.service.LockGpsService;
import com.pellavio.gpslock.util.Utils;

public class ChargerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.Log("Power", "Receive");
        MyPrefs prefs = new MyPrefs(context);
        if (!prefs.get("alock", false))
            return;
        if(prefs.get("dcwath2", false)) {
            String action = intent.getAction();
            Utils.Log("Power", action);
            if (action != null && action.equals(Intent.ACTION_POWER_CONNECTED)) {
                // The isStarted check keeps a repeated connect broadcast from starting the service
                // again.
                if (!LockGpsService.isStarted(context))
                    LockGpsService.startService(context, true);
            } else if (action != null && action.equals(Intent.ACTION_POWER_DISCONNECTED)){
                if (LockGpsService.isStarted(context))
                    LockGpsService.stopService(context);
            }
        }

    }
}
