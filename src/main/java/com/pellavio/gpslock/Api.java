package com.pellavio.gpslock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pellavio.gpslock.service.LockGpsService;

/**
 * Entry point of GpsLockerApi: does the action it is started with, then finishes. APP starts the
 * lock with the app to launch on fix, the way a desktop shortcut does.
 */
public class Api extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        if ("START".equals(action)) {
            LockGpsService.startService(this);
        } else if ("STOP".equals(action)) {
            LockGpsService.stopService(this);
        } else if ("UPDATE".equals(action)) {
            LockGpsService.agpsUpdate(this);
        } else if ("APP".equals(action)) {
            Intent run = new Intent(this, MainActivity.class);
            run.setAction(ShortcutApp.RUN_APP);
            run.putExtra(ShortcutApp.APP, getIntent().getStringExtra("APP"));
            run.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(run);
        }
        finish();
    }
}
