/*
 * Ties the lock service to charger state when both "alock" and "dcwath2" preferences are true
 * (each defaults to false): plugging in starts the service if it is not running, and unplugging
 * stops it if it is running.
 */
package com.pellavio.gpslock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellavio.gpslock.service.LockGpsService;
import com.pellavio.gpslock.util.Utils;

public class ChargerReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.Log("Power", "Receive");
        MyPrefs prefs = new MyPrefs(context);
        if(!prefs.get("alock", false)) return;
        if(!prefs.get("dcwath2", false)) return;
        // Any other action falls through both branches and does nothing.
        String action = intent.getAction();
        Utils.Log("Power", action);

        if(action.equals(Intent.ACTION_POWER_CONNECTED)){
            if(!LockGpsService.isStarted(context)) LockGpsService.startService(context, true);
        } else if(action.equals(Intent.ACTION_POWER_DISCONNECTED)){
            if(LockGpsService.isStarted(context)) LockGpsService.stopService(context);
        }
    }
}
