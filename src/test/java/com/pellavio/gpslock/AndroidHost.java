package com.pellavio.gpslock;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pellavio.gpslock.service.LockGpsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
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

    /** A clean start on a device where the app may use the location and GPS is on. */
    public static void readyToLock() {
        reset();
        grantLocation();
        gps(true);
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

    /** The app's preferences as after its first run (defaults set, help shown), to add to and commit. */
    public static SharedPreferences.Editor afterFirstRun() {
        return app().getSharedPreferences("gpslocker", Context.MODE_PRIVATE).edit().putInt("fisrtinit", 1).putInt("fisrthlp", 1);
    }

    /** Installs an app of another package with a launcher activity. */
    public static void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The GPS's part of a fix: four satellites in use, then a location at 55.75, 37.61. */
    public static void fix() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        GnssStatus.Builder sats = new GnssStatus.Builder();
        for (int i = 1; i <= 4; i++) {
            sats.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, true, false, 0, false, 0);
        }
        shadowOf(lm).simulateGnssStatus(sats.build());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(55.75);
        location.setLongitude(37.61);
        location.setAccuracy(5);
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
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
