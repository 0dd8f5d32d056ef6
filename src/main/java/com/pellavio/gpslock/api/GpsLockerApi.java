/*
 * Sends commands to a target package by starting its activity named as the package plus ".Api",
 * with the command string as the intent action. Each public method makes one such call. Any
 * exception while building or starting the intent is logged and not rethrown, so callers get no
 * signal that a command failed.
 */
package com.pellavio.gpslock.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GpsLockerApi {
    private Context mContext;
    private String mPackage;
    private static final String DEF_PACKAGE = "com.pellavio.gpslock";

    private static final String STOP = "STOP";
    private static final String START = "START";
    private static final String UPDATE = "UPDATE";
    private static final String APP = "APP";

    GpsLockerApi(Context context) {
        mContext = context;
        mPackage = DEF_PACKAGE;
    }

    GpsLockerApi(Context context, String packageName) {
        mContext = context;
        mPackage = packageName;
    }

    private void apiCall(String action){
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(mPackage, mPackage + ".Api"));
            intent.setAction(action);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("GpsLockerAPI", e.toString(), e);
        }
    }

    public void stopService(){
        apiCall(STOP);
    }

    public void startService(){
        apiCall(START);
    }

    public void updateAgps(){
        apiCall(UPDATE);
    }

    /**
     * Same call as apiCall but with action APP and the chosen package name in an extra keyed
     * "APP"; e.g. startWithApp("a.b") sends action APP with extra APP=a.b.
     */
    public void startWithApp(String packageName){
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(mPackage, mPackage + ".Api"));
            intent.setAction(APP);
            intent.putExtra(APP, packageName);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("GpsLockerAPI", e.toString(), e);
        }
    }
}
