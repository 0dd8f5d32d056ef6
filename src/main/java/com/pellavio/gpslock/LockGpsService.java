/*
 * Keeps the device's GPS receiver running as a foreground service. A start intent carries options,
 * and onStartCommand checks permission and the GPS provider, takes a wake lock, may register a
 * screen on/off receiver and reset assisted GPS, then requests GPS updates. Each location or
 * satellite-status callback rebuilds the satellite list in getInfo, which refreshes the ongoing
 * notification and the optional LockState listener, and the first qualifying fix triggers a
 * one-time alert. Nearly all state is static and is reached through Ctx, which onCreate sets, so
 * the static GPS, notification and wake-lock helpers act only while a service instance exists.
 */
package com.pellavio.gpslock;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LockGpsService extends Service implements LocationListener, GpsStatus.Listener {

    /**
     * One ID serves startForeground, every later notify and the cancel in onDestroy, so each
     * update replaces the foreground notification.
     */
    public static final int NOTY_ID = 1;
    /**
     * Created in prepareNoty and deleted in onDestroy, on Android O and later only.
     */
    public static final String NOTY_CHANNEL_ID = "gps_locker_01";

    /**
     * Small icon shown while no satellite is used or there is no fix; icon_f replaces it once both
     * hold.
     */
    private static final int icon = R.drawable.note_anim;
    private static final int icon_f = R.drawable.note_f;
    /**
     * Extra keys and actions for the start intent built in StartService and read in
     * onStartCommand.
     */
    private static final String AGPS_RESTART = "agps_restart";
    private static final String DIPLAY_LOCK = "display_lock";
    private static final String APP_WATCH = "app_watch";
    private static final String SERVICE_START = "service_start";
    private static final String SERVICE_STOP = "service_stop";
    private static final String ISAUTOSTART = "isautostart";
    private static final String SHORTCUT_APP = "shortcut_app";
    /**
     * If a status event arrives more than 3000 ms after the last location, the fix is treated as
     * lost.
     */
    private static final long LAST_FIX_DELAY = 3000;
    private static final String[] LOCATION_PERMS = {
            "android.permission.ACCESS_FINE_LOCATION"
    };
    /**
     * Accuracy limit in metres; a location counts as fixed only when its accuracy is below it.
     */
    private static final int ACCURACY_MIN = 999;
    /**
     * Time GPS updates were last requested; fixms is measured from it.
     */
    private static long startms;
    private static LocationManager mLocationManager;
    private static boolean isStarted = false;
    private static boolean isFix = false;
    /**
     * Milliseconds from start to first fix, or 0 before a fix and after destroy.
     */
    private static long fixms = 0;
    private static long last_loc_time = 0;
    private static NotificationManager notificationManager = null;
    private static BroadcastReceiver screenReceiver = null;
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Options taken from the start intent, or from preferences for non-shortcut starts.
     */
    private static boolean displayLock = false;
    private static boolean shortcutappdisplock = false;
    private static boolean agpsrestart = false;
    private static boolean shortcutapp = false;
    private static String app = "none_app";

    /**
     * One shared list that getInfo clears and refills, so every caller receives the same list
     * object.
     */
    private static List<Sat> sats = new ArrayList<>();

    /**
     * Total, used and icon last shown in the notification; -1 forces setNoty to rebuild on its
     * next call.
     */
    private static int vs = -1;
    private static int us = -1;
    private static int ic = -1;
    /**
     * Speed and accuracy are -1 when there is no fix; lat and lon keep the last fixed position.
     */
    private static int speed = -1;
    private static int acc = -1;
    private static double lat = 0;
    private static double lon = 0;

    private static NotificationCompat.Builder mNoty;

    /**
     * Running service instance, set in onCreate; static helpers check it for null before use.
     */
    private static LockGpsService Ctx = null;

    private static LockState lState = null;
    private MyPrefs prefs;
    /**
     * True once the first-fix alert has run since the last start command.
     */
    private boolean fFix = false;
    private Handler h = new Handler();
    private boolean appWatch = false;
    /**
     * Set once the watched app has been seen running; only then can its absence stop the service.
     */
    private boolean checklock = false;
    /**
     * Fix state last reported to the listener, so onUpdate fires only on a change.
     */
    private boolean tmpFix = false;

    /**
     * Example: 100 km/h becomes 62.1371 mph.
     */
    public static double KmhToMph(double kmh) {
        return kmh * 0.621371;
    }

    /**
     * Example: 10 m becomes 32.8084 ft.
     */
    public static double MetrToFeet(double m) {
        return m * 3.28084;
    }

    /**
     * Registered only when the disp_off preference is set. It pauses GPS updates while the screen
     * is off and resumes them on screen-on; startGps does nothing once isStarted is false.
     */
    static class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                LockGpsService.stopGps();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                LockGpsService.startGps();
            }
        }
    }

    public static void StartService(Context ctx) {
        StartService(ctx, false, false, false, "none_app", false);
    }

    public static void StartService(Context ctx, boolean shortcut_app) {
        StartService(ctx, false, false, false, "none_app", shortcut_app);
    }

    /**
     * The argument order is shortcut flag, display lock, AGPS restart, watched app; autostart
     * defaults to false.
     */
    public static void StartService(Context ctx, boolean isappshortcut, boolean display_lock, boolean agps_restart, String app_watch) {
        StartService(ctx, isappshortcut, display_lock, agps_restart, app_watch, false);
    }

    /**
     * Ignored while isStarted is true. Above Android N_MR1 it uses startForegroundService, which
     * is why onCreate calls startForeground on those versions.
     */
    public static void StartService(Context context, boolean isappshortcut, boolean display_lock, boolean agps_restart, String app_watch, boolean autostart) {
        Utils.Log("LockGpsService", "start");
        if (!isStarted) {
            Intent i = new Intent(context, LockGpsService.class);
            i.setAction(SERVICE_START);
            i.putExtra(SHORTCUT_APP, isappshortcut);
            i.putExtra(DIPLAY_LOCK, display_lock);
            i.putExtra(APP_WATCH, app_watch);
            i.putExtra(AGPS_RESTART, agps_restart);
            i.putExtra(ISAUTOSTART, autostart);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
                context.startForegroundService(i);
            else context.startService(i);
        }
    }

    /**
     * Sends a stop only while isStarted, so repeated calls after destroy do nothing; stopping
     * leads to onDestroy.
     */
    public static void StopService(Context context) {
        Utils.Log("LockGpsService", "stop");
        if (isStarted) {
            Intent i = new Intent(context, LockGpsService.class);
            i.setAction(SERVICE_STOP);
            context.stopService(i);
        }
    }

    /**
     * Notifies the listener and broadcasts WUPDATE to both widget classes so they redraw the lock
     * state.
     */
    private static void UpdateButtonState(Context context) {
        if (lState != null) {
            lState.onUpdate();
        }

        Intent updateIntent = new Intent(context, Widget.class);
        updateIntent.setAction("WUPDATE");
        context.sendBroadcast(updateIntent);

        Intent updateIntent2 = new Intent(context, Widget2.class);
        updateIntent2.setAction("WUPDATE");
        context.sendBroadcast(updateIntent2);
    }

    /**
     * Deletes the stored aiding data, then forces XTRA and time injection for the GPS provider. A
     * SecurityException is logged and shown as an error toast instead of being thrown.
     */
    public static void agpsUpdate(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            lm.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", null);
            Bundle bundle = new Bundle();
            lm.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", bundle);
            lm.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", bundle);
            Toast.makeText(context, context.getString(R.string.agpsr), Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Log.e("UPDATEGPS", e.toString(), e);
            Toast.makeText(context, context.getString(R.string.accgpserr), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works in two phases: the first check that finds the watched app sets checklock, and a later
     * check that no longer finds it stops the service. If the app never appears, the service is
     * not stopped by this check.
     */
    private void checkApp() {
        if (appWatch) {

            Utils.Log("Check Running Apps");
            boolean isworkapp = isAppRunning(app);

            if (!isworkapp && checklock) StopService(Ctx);
            else if (isworkapp && !checklock) checklock = true;

        }
    }

    /**
     * Converts metres per second to km/h; for example, 10 m/s becomes 36.
     */
    public static double convertSpeed( double speed){
        return ((speed * 3600) / 1000);
    }

    public static boolean getAgpsRestart() {
        return agpsrestart;
    }

    public static String getApp() {
        return app;
    }

    /**
     * Returns only the display-lock extra from the last shortcut start, not the combined
     * displayLock value.
     */
    public static boolean getDisplayLock() {
        boolean res = shortcutappdisplock;
        return res;
    }

    public static long getFixLog() {
        return fixms;
    }

    /**
     * Rebuilds the satellite list from the current GpsStatus and counts total and used satellites.
     * When at least one is used and isFix holds, it takes speed and accuracy from the location in
     * metric or imperial units according to infm, otherwise it sets both to -1, then updates the
     * notification. Example: 5 m/s gives 18 km/h, or 11.18 mph, stored as 11.
     */
    public static List<Sat> getInfo(Location location) {
        sats.clear();
        int total = 0;
        int used = 0;
        boolean feet = new MyPrefs(Ctx).getBool("infm");


        if (mLocationManager != null) {
            GpsStatus status = null;
            if (ActivityCompat.checkSelfPermission(Ctx, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                try {
                    // A NullPointerException leaves status null, so the counts stay at 0 and the
                    // list stays empty.
                    status = mLocationManager.getGpsStatus(null);
                } catch (NullPointerException npe) {
                }
            }
            if (status != null) {
                Sat item;
                Iterable<GpsSatellite> satellites = status.getSatellites();
                Iterator<GpsSatellite> iterator = satellites.iterator();
                while (iterator.hasNext()) {
                    GpsSatellite gsats = iterator.next();

                    item = new Sat();
                    item.fix = gsats.usedInFix();
                    item.name = gsats.getPrn();
                    item.power = gsats.getSnr();
                    sats.add(item);
                    total++;
                    if (gsats.usedInFix())
                        used++;
                }
            }
        }

        int ruseicon = icon;

        // Status events pass a null location, so a fixed state then keeps the previous speed,
        // accuracy and position.
        if (used > 0 && isFix) {
            ruseicon = icon_f;
            if (location != null) {
                double speed1 = convertSpeed(location.getSpeed());
                if(feet) {
                    speed = (int) MainActivity.roundDecimal(KmhToMph(speed1), 2);
                    acc = (int) MetrToFeet(location.getAccuracy());
                } else {
                    speed = (int) MainActivity.roundDecimal(speed1, 2);
                    acc = (int) location.getAccuracy();
                }
                lat = location.getLatitude();
                lon = location.getLongitude();
            }
        } else {
            speed = -1;
            acc = -1;
            ruseicon = icon;
        }
        setNoty(total, used, acc, speed, ruseicon, lat, lon, isFix);
        return sats;
    }

    /**
     * Compares each task's top activity class name with app, so app must hold a full class name.
     */
    private boolean isAppRunning(String app) {

        ActivityManager am = (ActivityManager) Ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
        boolean res;

        res = false;
        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            Utils.Log("Apps ", info.topActivity.getClassName());
            if (info.topActivity.getClassName().equals(app)) {
                res = true;
                Utils.Log("Found worked app", app);
                break;
            }
        }

        return res;
    }

    public static boolean isFix() {
        return isFix;
    }

    /**
     * Needs accuracy below 999 m, nonzero latitude and longitude, and at least three satellites
     * used. Example: accuracy 12 with only 2 used satellites gives false.
     */
    private boolean isFixed(Location location, List<Sat> sats) {
        int fixed = 0;

        int size = sats.size();
        for (int i = 0; i < size; i++) {
            if (sats.get(i).fix) {
                fixed++;
            }
        }

        return location.getAccuracy() < ACCURACY_MIN &&
                location.getLongitude() != 0 &&
                location.getLatitude() != 0 &&
                fixed > 2;
    }

    /**
     * True only in high-accuracy mode; a missing setting leaves the mode off and gives false.
     */
    public static boolean isGpsOn(Context ctx) {

        int locationMode = Settings.Secure.LOCATION_MODE_OFF;

        try {
            locationMode = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
    }

    public static boolean isStarted() {
        return isStarted;
    }

    /**
     * Dim-screen lock when lock is true, otherwise a CPU-only partial lock. An earlier lock is
     * released first, so only one is held.
     */
    private static void mWakeLock(Context context, boolean lock) {
        int level;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (lock)
            level = PowerManager.SCREEN_DIM_WAKE_LOCK;
        else
            level = PowerManager.PARTIAL_WAKE_LOCK;

        // Releasing first means repeated calls never leave an earlier lock held.
        mWakeUnlock();
        wakeLock = pm.newWakeLock(level, "GPS_Locker");
        wakeLock.acquire();
    }

    private static void mWakeUnlock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Needs Ctx and notificationManager set first, as onCreate does. Tapping opens MainActivity,
     * and the unlock action opens Api with the STOP action.
     */
    private static void prepareNoty() {
        Intent i = new Intent(Ctx, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(Ctx, 0, i, 0);

        i = new Intent(Ctx, Api.class);
        i.setAction("STOP");
        PendingIntent pendingIntentStop = PendingIntent.getActivity(Ctx, 0, i, 0);

        Bitmap icon = ((BitmapDrawable) ResourcesCompat.getDrawable(Ctx.getResources(), R.mipmap.icon_t, null)).getBitmap();

        // The channel has low importance with lights and vibration off, so updates stay quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = Ctx.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(NOTY_CHANNEL_ID, channelName, importance);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Resources res = Ctx.getResources();

        // The builder is kept in mNoty and reused by setNoty; setOnlyAlertOnce stops each update
        // from alerting again.
        mNoty = new NotificationCompat.Builder(Ctx, NOTY_CHANNEL_ID)
                .setContentTitle(Ctx.getString(R.string.app_name))
                .setLargeIcon(icon)
                .setAutoCancel(false)
                .setColor(ResourcesCompat.getColor(res, R.color.green, null))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setNumber(0)
                .addAction(R.drawable.ic_unlock, Ctx.getString(R.string.unlock), pendingIntentStop);

    }

    /**
     * The null check prevents registering a second receiver.
     */
    private static void regScr() {
        if (screenReceiver == null && Ctx != null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            screenReceiver = new ScreenReceiver();
            Ctx.registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * Applies the disp_off preference to the running service by registering or removing the screen
     * receiver.
     */
    public static void scrUpd() {
        if (Ctx != null) {
            boolean diplockoff = new MyPrefs(Ctx).getBool("disp_off");
            if (diplockoff)
                regScr();
            else
                uregScr();
        }
    }

    private List<Sat> sendInfo(Location location) {

        List<Sat> result = getInfo(location);

        if (lState != null) {
            lState.StatusGPS(result);
        }

        return result;
    }

    /**
     * Rebuilds only when the total, used count or icon changes, so a change in speed or accuracy
     * alone does not refresh the text. Example: 8 total and 5 used with the same icon as last time
     * posts nothing.
     */
    private static void setNoty(int total, int used, float acc, float speed, int iconRes, double lat, double lon, boolean isFix) {

        if (Ctx != null) {
            if (vs != total || us != used || ic != iconRes) {

                boolean feet = new MyPrefs(Ctx).getBool("infm");

                vs = total;
                us = used;
                ic = iconRes;

                // The expanded text holds counts, accuracy, speed and coordinates; the collapsed
                // text below omits coordinates.
                StringBuilder top = new StringBuilder();
                top = top.append(Ctx.getString(R.string.in_use)).append(" ")
                        .append(Integer.toString(used)).append("/")
                        .append(Integer.toString(total));

                if(acc > -1) {
                    top.append("\n").append(Ctx.getString(R.string.acc)).append(" ");
                    top.append(Float.toString(acc));
                    if(feet) top.append(Ctx.getString(R.string.feet));
                    else top.append(Ctx.getString(R.string.metr));
                }

                if(speed > -1) {
                    top.append("\n").append(Ctx.getString(R.string.speed)).append(" ");
                    top.append(Float.toString(speed));
                    if(feet) top.append(Ctx.getString(R.string.milesh));
                    else top.append(Ctx.getString(R.string.kmch));
                }

                // Coordinates are shown only with a fix and both values nonzero.
                if(lat != 0 && lon != 0 && isFix) top.append("\n").append(Double.toString(lat)).append("  ").append(Double.toString(lon));

                StringBuilder sub = new StringBuilder();
                sub = sub.append(Ctx.getString(R.string.in_use)).append(" ")
                        .append(Integer.toString(used)).append("/")
                        .append(Integer.toString(total));

                if(acc > -1) {
                    sub.append("\n").append(Ctx.getString(R.string.acc2)).append(" ");
                    sub.append(Float.toString(acc));
                    if(feet) sub.append(Ctx.getString(R.string.feet));
                    else sub.append(Ctx.getString(R.string.metr));
                }

                if(speed > -1) {
                    sub.append("\n").append(Ctx.getString(R.string.speed2)).append(" ");
                    sub.append(Float.toString(speed));
                    if(feet) sub.append(Ctx.getString(R.string.milesh));
                    else sub.append(Ctx.getString(R.string.kmch));
                }

                String content = top.toString();
                String subtext = sub.toString();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(content);
                    mNoty.setStyle(bigTextStyle);
                }
                mNoty.setContentText(subtext);
                mNoty.setSmallIcon(iconRes);
                notificationManager.notify(NOTY_ID, mNoty.build());

            }
        }
    }

    public static void setStateListener(LockState ls) {
        lState = ls;
    }

    private static void showAccessErr(Context context) {
        Toast.makeText(context, context.getString(R.string.accgpserr), Toast.LENGTH_LONG).show();
    }

    /**
     * Fine or coarse permission is enough. A minimum time and distance of 0 request every update,
     * and the forced notification relies on the reset cached values to post.
     */
    private static void startGps() {
        if (Ctx != null && isStarted) {

            if (ActivityCompat.checkSelfPermission(Ctx, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(Ctx, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                showAccessErr(Ctx);
            } else {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Ctx);
                mLocationManager.addGpsStatusListener(Ctx);
                startms = System.currentTimeMillis();
                setNoty(0, 0, -1, -1, R.drawable.note_anim, 0, 0, false);
                UpdateButtonState(Ctx);
            }
        }
    }

    /**
     * Removes only the listeners; isStarted, the notification and the wake lock stay, so a later
     * startGps can resume.
     */
    private static void stopGps() {
        if (Ctx != null && mLocationManager != null) {
            mLocationManager.removeGpsStatusListener(Ctx);
            if (ActivityCompat.checkSelfPermission(Ctx, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(Ctx, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                showAccessErr(Ctx);
            } else {
                mLocationManager.removeUpdates(Ctx);
            }
        }
    }

    /**
     * Unregister errors are ignored, and the field is always cleared so regScr can register again.
     */
    private static void uregScr() {
        if (screenReceiver != null && Ctx != null) {
            try {
                Ctx.unregisterReceiver(screenReceiver);
            } catch (Exception err) {
            }
            screenReceiver = null;
        }
    }

    /**
     * Re-reads disp_lock and replaces the wake lock, unless a shortcut start set its own display
     * lock.
     */
    public static void wakeUpd() {
        if (Ctx != null && isStarted()) {
            if (!shortcutappdisplock) {
                boolean disp_lock = new MyPrefs(Ctx).get("disp_lock", false);
                if (disp_lock) {
                    mWakeUnlock();
                    mWakeLock(Ctx, true);
                } else {
                    mWakeUnlock();
                    mWakeLock(Ctx, false);
                }
            }
        }
    }

    /**
     * Started-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Ctx and notificationManager must be set before prepareNoty builds mNoty. startForeground
     * runs here for versions started with startForegroundService.
     */
    @Override
    public void onCreate() {
        Utils.Log("LockGpsService", "create");
        Ctx = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        prepareNoty();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            startForeground(NOTY_ID, mNoty.build());

        prefs = new MyPrefs(this);
    }

    /**
     * isStarted is cleared before UpdateButtonState, so listeners and widgets see the stopped
     * state.
     */
    @Override
    public void onDestroy() {
        isStarted = false;
        fixms = 0;
        startms = 0;
        notificationManager.cancel(NOTY_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(NOTY_CHANNEL_ID);
        }
        shortcutappdisplock = false;
        appWatch = false;
        checklock = false;
        stopGps();
        uregScr();
        mWakeUnlock();
        UpdateButtonState(Ctx);
        Utils.Log("LockGpsService", "destroy");
    }

    /**
     * Example: the last location at time t and an event at t+3500 gives 3500 > 3000, which clears
     * isFix. tmpFix follows only when a listener is set.
     */
    @Override
    public void onGpsStatusChanged(int event) {

        long ct = System.currentTimeMillis() - last_loc_time;
        if (ct > LAST_FIX_DELAY) {
            isFix = false;
            if (lState != null) {
                tmpFix = isFix;
            }
        }

        // Status events keep coming while the GPS is locked, so the watched app is checked here.
        checkApp();
        sendInfo(null);
    }

    /**
     * Runs once per start. Example: startms 1000 and now 13500 gives fixms 12500, shown as 12 sec
     * by integer division. The vibration and sound preferences choose the alerts.
     */
    private void Fixed() {
        if (!fFix) {
            fixms = System.currentTimeMillis() - startms;
            if (lState != null) {
                lState.Fix();
            } else {
                Toast.makeText(this, getString(R.string.app_name) + " - " +
                                getString(R.string.fix) + " " + Long.toString(fixms / 1000) + " " + getString(R.string.sec),
                        Toast.LENGTH_SHORT).show();
            }

            if (prefs.getBool("vibro")) {
                Alarm.Vibro(this);
            }

            if (prefs.getBool("sound")) {
                Alarm.Sound(this);
            }

            fFix = true;
        }
    }

    /**
     * getInfo runs before isFix is recomputed, so this update's notification uses the fix state
     * from the previous callback. isFixed then counts the satellites just rebuilt.
     */
    @Override
    public void onLocationChanged(Location location) {
        last_loc_time = System.currentTimeMillis();

        if (lState != null) {
            lState.setLocation(location);
        }

        List<Sat> lstSat = sendInfo(location);
        if (isFixed(location, lstSat)) {
            isFix = true;
            Fixed();
        } else {
            isFix = false;
        }

        if (lState != null) {
            if (tmpFix != isFix) {
                lState.onUpdate();
                tmpFix = isFix;
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Only the start action is handled; a null intent, as on a sticky restart, just returns
     * START_STICKY. isStarted is set first, so the StopService calls below do send a stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int res = START_STICKY;

        if (intent != null && intent.getAction().equals(SERVICE_START)) {
            Utils.Log("LockGpsService", "start_command");
            isStarted = true;
            fFix = false;
            fixms = 0;

            if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent1);
                StopService(this);
                res = super.onStartCommand(intent, flags, startId);
            } else {

                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    StopService(this);
                    res = super.onStartCommand(intent, flags, startId);
                } else {
                    shortcutapp = intent.getBooleanExtra(SHORTCUT_APP, false);
                    shortcutappdisplock = intent.getBooleanExtra(DIPLAY_LOCK, false);


                    boolean tmpdl = prefs.getBool("disp_lock");
                    // Shortcut starts use the intent extra, other starts use the preference.
                    // Example: not a shortcut with disp_lock true gives displayLock true.
                    displayLock = (tmpdl && !shortcutapp) || (shortcutappdisplock && shortcutapp);

                    agpsrestart = intent.getBooleanExtra(AGPS_RESTART, false);
                    // May be null when the extra is missing; watching starts only for a real class
                    // name.
                    app = intent.getStringExtra(APP_WATCH);

                    if (app != null && !app.equals("none_app"))
                        appWatch = true; //Check Worked app


                    mWakeLock(this, displayLock);

                    if (prefs.getBool("disp_off")) {
                        regScr();
                    }

                    boolean restartgps = prefs.getBool("restart");
                    // As with the display lock, shortcut starts use the extra and other starts use
                    // the restart preference.
                    if ((restartgps && !shortcutapp) || (agpsrestart && shortcutapp)) {
                        agpsUpdate(this);
                    }

                    // Resetting the cached values makes startGps's first notification always post.
                    vs = -1;
                    us = -1;
                    ic = -1;
                    isFix = false;
                    fixms = 0;
                    startGps();
                }
            }
        }

        return res;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Swiping the task away stops the service and closes the activities.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        StopService(Ctx);
        MainActivity.finishAll();
    }
}
