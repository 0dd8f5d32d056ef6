/*
 * Boot receiver that starts the lock service, passing true, only when the "alock" preference is
 * set; with no stored value it defaults to false and nothing starts.
 */
package com.pellavio.gpslock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellavio.gpslock.model.MyPrefs;
import com.pellavio.gpslock.service.LockGpsService;
import com.pellavio.gpslock.util.Utils;

public class Boot extends BroadcastReceiver{
    public void onReceive(Context context, Intent intent) {

        MyPrefs prefs = new MyPrefs(context);
        if(prefs.get("alock", false)) {
            Utils.Log("Boot", "Try to start service");
            LockGpsService.startService(context, true);
        }
    }
}
