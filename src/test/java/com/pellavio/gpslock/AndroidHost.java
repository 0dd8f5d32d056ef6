package com.pellavio.gpslock;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.pellavio.gpslock.service.LockGpsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the tests: permissions, the GPS provider, and running the service that
 * the app starts or stops (Robolectric only records those calls).
 */
public final class AndroidHost {
    private static ServiceController<LockGpsService> service;

    private AndroidHost() {
    }

    /** The service's and the activity's static state lives as long as the process: start clean. */
    public static void reset() {
        service = null;
        MainActivity.setStopApp();
        ReflectionHelpers.setStaticField(LockGpsService.class, "isStarted", false);
        ReflectionHelpers.setStaticField(LockGpsService.class, "isFix", false);
        ((List<?>) ReflectionHelpers.getStaticField(LockGpsService.class, "lockStates")).clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static void gps(boolean on) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Runs the main looper, then starts or stops the service as the app asked; returns it while it runs. */
    public static LockGpsService pumpService() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadow = shadowOf(app());
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(LockGpsService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        while (shadow.getNextStoppedService() != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service == null ? null : service.get();
    }
}
