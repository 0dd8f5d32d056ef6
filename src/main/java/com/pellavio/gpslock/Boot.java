package com.pellavio.gpslock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Boot extends BroadcastReceiver{
    public void onReceive(Context context, Intent intent) {

        // After boot, the service is started only when the "alock" preference is on.
        MyPrefs prefs = new MyPrefs(context);
        if(prefs.get("alock", false)) {
            Utils.Log("Boot", "Try to start service");
            LockGpsService.StartService(context, true);
        }
    }
}
