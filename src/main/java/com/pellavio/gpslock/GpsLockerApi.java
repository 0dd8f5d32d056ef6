/*
 * Client helper that drives the app through explicit intents to the activity named
 * "<package>.Api", with the requested operation carried in the intent action. Each public method
 * maps to one action string; startWithApp also sends an app name as an extra. Failures are logged
 * and swallowed, so callers get no result or error back.
 */
package com.pellavio.gpslock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GpsLockerApi {
    private static final String DEF_PACKAGE = "com.pellavio.gpslock";
    private static final String APP = "APP";
    private static final String START = "START";
    private static final String STOP = "STOP";
    private static final String UPDATE = "UPDATE";
    private String mPackage;
    private Context mContext;

    GpsLockerApi(Context context) {
        mContext = context;
        mPackage = DEF_PACKAGE;
    }

    /**
     * Lets callers target a different package; the component class then becomes pck plus ".Api".
     */
    GpsLockerApi(Context context, String pck){
        mContext = context;
        mPackage = pck;
    }

    private void apiCall(String extra){
        try {
            Intent intent = new Intent();
            // With the default package this targets the class "com.pellavio.gpslock.Api".
            intent.setComponent(new ComponentName(mPackage, mPackage + ".Api"));
            intent.setAction(extra);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("GpsLockerAPI", e.toString(), e);
        }

    }

    public void startService() {
        apiCall(START);
    }

    public void stopService() {
        apiCall(STOP);
    }

    public void updateAgps() {
        apiCall(UPDATE);
    }

    public void startWithApp(String app) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(mPackage, mPackage + ".Api"));
            intent.setAction(APP);
            // The app value rides in an extra whose key is the same "APP" string used as the
            // action.
            intent.putExtra(APP, app);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("GpsLockerAPI", e.toString(), e);

        }
    }

}
