/*
 * A foreground service keeps the GPS provider running, watches satellite status and location
 * updates, and reports them through an ongoing notification and to registered LockState listeners.
 * The static startService helpers send a SERVICE_START intent. onCreate registers the command
 * receiver, builds the notification and, on Android O and later, enters the foreground;
 * onStartCommand then reads the extras and preferences, takes a wake lock, optionally resets
 * assisted GPS and calls startGps. Location and satellite callbacks go through sendInfo and
 * getInfo, which count the visible and used satellites, refresh the notification and feed isFixed.
 * Static flags such as isStarted, isFix and lockStates are shared with other components through
 * static getters, and onDestroy undoes every registration.
 */
package com.pellavio.gpslock.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import com.pellavio.gpslock.MainActivity;
import com.pellavio.gpslock.R;
import com.pellavio.gpslock.Widget;
import com.pellavio.gpslock.Widget2;
import com.pellavio.gpslock.model.MyPrefs;
import com.pellavio.gpslock.model.Sat;
import com.pellavio.gpslock.receiver.GpsUnlockReceiver;
import com.pellavio.gpslock.util.Alarm;
import com.pellavio.gpslock.util.Toast;
import com.pellavio.gpslock.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LockGpsService extends Service implements Commands {
    /**
     * Intent extra keys and the start/stop actions used between the static
     * startService/stopService helpers and onStartCommand.
     */
    private static final String DIPLAY_LOCK = "display_lock", AGPS_RESTART = "agps_restart", APP_WATCH = "app_watch",
            SERVICE_START = "service_start", SERVICE_STOP = "service_stop", SHORTCUT_APP = "shortcut_app",
            ISAUTOSTART = "isautostart";
    public static final String NOTY_CHANNEL_ID = "gps_locker_01";
    public static final boolean USE_BROADCASTING = false, USE_MULTIPROCESS = false, USE_BIG_ICON = false;
    /**
     * From API 24 satellites arrive through a GnssStatus.Callback that fills sats; below that a
     * legacy GpsStatus.Listener is used and getInfo polls GpsStatus itself.
     */
    public static final boolean USE_GNSS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final int NOTY_ID = 1;
    private static final int ICON = R.drawable.note_anim, ICON_A = R.drawable.note, ICON_F = R.drawable.note_f;
    private static final String[] LOCATION_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Milliseconds a status event may come after the last location before the fix is treated as
     * lost in onGpsStatusChanged.
     */
    private static final long LAST_FIX_DELAY = 3000;
    /**
     * A location whose accuracy, in metres, is at or above this value is never counted as a fix by
     * isFixed.
     */
    private static final int ACCURACY_MIN = 999;
    /**
     * Static so the static helpers and other components can read the running state without a
     * service reference; set in onStartCommand, cleared in onDestroy.
     */
    private static boolean isStarted = false;
    private static boolean isFix = false;
    /**
     * Per-start guard so fixed() announces the first fix only once; onStartCommand resets it.
     */
    private boolean fFix = false;
    private long startms;
    private long fixms, last_loc_time = 0;
    private LocationManager locationManager;
    private GpsStatus.Listener gpsStatusListener;
    private GnssStatus.Callback gnssStatusCallback;
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notyBuilder;
    private BroadcastReceiver screenReceiver = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * The -1 sentinels make the first setNoty call after a start always rebuild the notification,
     * because real counts are never negative.
     */
    private int visibleSats = -1, usedSats = -1, iconRes = -1;
    /**
     * Static list shared by every caller of registerStateListener; each callback iterates it to
     * push location, satellite and fix changes.
     */
    private static final ArrayList<LockState> lockStates = new ArrayList<>();
    private boolean appWatch = false;
    /**
     * Options of the last start intent, kept static so the static getters below can return them.
     */
    private static boolean displayLock = false, shortcutappdisplock = false, agpsrestart = false, shortcutapp = false;
    private boolean checkLock = false;
    private static String app = "none_app";
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LockGpsService.this.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Last fix state announced to listeners; onLocationChanged compares it with isFix so onUpdate
     * fires only on a change.
     */
    private boolean tmpFix = false;
    /**
     * Static so it can run without the service. It clears the aiding data, forces XTRA and time
     * injection on the GPS provider, then shows a confirmation toast; without location permission
     * the SecurityException is caught and an error toast is shown instead.
     */
    public static void agpsUpdate(Context context) {
        try {
            LocationManager locmanager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locmanager == null) {
                return;
            }
            locmanager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", null);
            Bundle bundle = new Bundle();
            locmanager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", bundle);
            locmanager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", bundle);
            Toast.makeText(context, context.getString(R.string.agpsr), Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Log.e("UPDATEGPS", e.toString(), e);
            Toast.makeText(context, context.getString(R.string.accgpserr), Toast.LENGTH_LONG).show();
        }
    }
    private MyPrefs prefs;
    private int speed = -1;
    private int acc = -1;
    private double lat = 0.0;
    private double lon = 0.0;
    private List<Sat> sats = new ArrayList<>();
    /**
     * Receives broadcasts sent by sendCommand; intents without the SERVICE action, without extras
     * or without a command string are ignored, and unknown commands fall through the switch.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null || !intent.getAction().equals(SERVICE)) {
                return;
            }
            if (intent.getExtras() == null) {
                return;
            }
            String command = intent.getExtras().getString(COMMAND);
            if (command == null) return;
            Log.d("COMMAND", command);
            switch (command) {
                case UPDATE_SCR:
                    screenStateUpdate();
                    break;
                case UPDATE_WK:
                    wakeLockUpdate();
                    break;
                case UPDATE_CFG:
                    configurationUpdate();
                    break;
            }
        }
    };
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which is ignored here, so GPS starts only from
        // an explicit SERVICE_START request.
        if (intent == null || intent.getAction() == null || !intent.getAction().equals(SERVICE_START)) {
            return START_STICKY;
        }
        Utils.Log("LockGpsService","start_command");

        isStarted = true;
        fFix = false;
        fixms = 0L;
        // Without fine location permission, or with the GPS provider switched off, the service
        // stops itself at once.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // stop
            stopService(this);
            return super.onStartCommand(intent, flags, startId);
        } else {
            // start
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // stop
                stopService(this);
                return super.onStartCommand(intent, flags, startId);
            }
            // Shortcut launches carry their own display-lock and AGPS choices, while other
            // launches use the preferences.
            shortcutapp = intent.getBooleanExtra(SHORTCUT_APP, false);
            shortcutappdisplock = intent.getBooleanExtra(DIPLAY_LOCK, false);
            // For example, shortcutapp true with DIPLAY_LOCK true gives a screen-dim lock whatever
            // disp_lock says; shortcutapp false uses disp_lock alone.
            displayLock = (prefs.getBool("disp_lock") && !shortcutapp)  || (shortcutappdisplock && shortcutapp);
            agpsrestart = intent.getBooleanExtra(AGPS_RESTART, false);
            // app watching is enabled only when the APP_WATCH extra names something other than the
            // "none_app" placeholder.
            app = intent.getStringExtra(APP_WATCH);
            if (app != null && !app.equals("none_app")) {
                appWatch = true;
            }
            // A screen-dim wake lock is taken when display lock is on, a partial one otherwise.
            setWakeLock(this, displayLock);
            if (prefs.getBool("disp_off")) {
                registerScreenReceiver();
            }
            if ((prefs.getBool("restart") && !shortcutapp) || (agpsrestart && shortcutapp)) {
                agpsUpdate(this);
            }
            // Resetting the cached notification values forces setNoty to rebuild on the first
            // update after this start.
            visibleSats = -1;
            usedSats = -1;
            iconRes = -1;
            isFix = false;
            fixms = 0L;
            startGps();
        }
        return START_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * prefs is created at the end, but Android always runs onCreate before onStartCommand, so
     * prefs is set by the time onStartCommand reads it.
     */
    @Override
    public void onCreate() {
        Utils.Log("LockGpsService","create");
        registerReceiver(commandReceiver, new IntentFilter(SERVICE));
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        prepareNoty();
        // On API 26 and later a service started with startForegroundService must call
        // startForeground soon, which matches the version test in startService.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            Notification notification = notyBuilder.build();
            if (notification != null) {
                startForeground(NOTY_ID, notification);
            } else {
                stopService(this);
            }
        }
        prefs = new MyPrefs(this);
    }
    /**
     * Clears the static state first so isStarted and the getters report the stop before
     * updateButtonState refreshes listeners and widgets.
     */
    @Override
    public void onDestroy() {
        isStarted = false;
        fixms = 0L;
        startms = 0L;
        // Removes the ongoing notification and, on Android O and later, the channel that
        // prepareNoty created.
        notificationManager.cancel(NOTY_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(NOTY_CHANNEL_ID);
        }
        shortcutappdisplock = false;
        appWatch = false;
        checkLock = false;
        stopGps();
        unregiserScreenReceiver();
        setWakeUnlock();
        updateButtonState();
        // Matches the registration in onCreate.
        unregisterReceiver(commandReceiver);
        Utils.Log("LockGpsService","destroy");
    }
    /**
     * Swiping the app away from recents stops the service and with it GPS tracking.
     */
    @Override
    public void onTaskRemoved(Intent intent) {
        stopService(this);
    }
    /**
     * Runs on each fixed location, but fFix makes only the first call after a start do anything.
     * For example, a fix 8500 ms after startms sets fixms to 8500, listeners receive it, and the
     * toast shows 8 sec because of integer division.
     */
    private void fixed() {
        if (fFix) return;
            fixms = (System.currentTimeMillis() - startms);
            for (LockState listener : lockStates) {
                listener.setFix(fixms);
            }
            Toast.makeText(this, getString(R.string.fixed) + ": " + getString(R.string.fix) + " " + Long.toString(fixms / 1000) + " " + getString(R.string.sec), Toast.LENGTH_LONG).show();
            if (prefs.getBool("vibro")) {
                Alarm.Vibro(this);
            }
            if (prefs.getBool("sound")) {
                Alarm.Sound(this);
            }
            // Set last, so the vibration and sound run at most once per start.
            fFix = true;
    }
    private void showAccessErr() {
        Toast.makeText(this, getString(R.string.accgpserr), Toast.LENGTH_LONG).show();
    }
    /**
     * Does nothing unless isStarted is set, so the screen-on event cannot start GPS after the
     * service has stopped. Either fine or coarse permission is enough here.
     */
    private void startGps() {
        if (isStarted) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showAccessErr();
                return;
            }
            // Callbacks from an earlier start are removed first, so only one set is registered.
            stopGps();
            // A minimum time and distance of zero ask for every update the provider produces.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            if (USE_GNSS) {
                gnssStatusCallback = new GnssStatus.Callback() {
                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        super.onSatelliteStatusChanged(status);
                        LockGpsService.this.onSatelliteStatusChanged(status);
                    }
                    @Override
                    public void onStarted() {
                        super.onStarted();
                        Log.d("GNSS", "onStarted");
                    }
                    @Override
                    public void onStopped() {
                        super.onStopped();
                        Log.d("GNSS", "onStopped");
                    }
                    @Override
                    public void onFirstFix(int ttffMillis) {
                        super.onFirstFix(ttffMillis);
                    }
                };
                locationManager.registerGnssStatusCallback(gnssStatusCallback, null);
            } else {
                gpsStatusListener = new GpsStatus.Listener() {
                    @Override
                    public void onGpsStatusChanged(int event) {
                        LockGpsService.this.onGpsStatusChanged();
                    }
                };
                locationManager.addGpsStatusListener(gpsStatusListener);
            }
            // startms is reset on every call, including screen-on restarts, so the time to first
            // fix is measured from the latest restart.
            startms = System.currentTimeMillis();
            // The zeroed notification shows 0/0 satellites with the searching icon until the first
            // status arrives.
            setNoty(0, 0, -1, -1, ICON, 0.0, 0.0, false);
            updateButtonState();
        }
    }
    /**
     * Runs for every satellite status event. If no location has come in during the last
     * LAST_FIX_DELAY ms, the fix flag is cleared, then the satellite info is refreshed without a
     * location.
     */
    public void onGpsStatusChanged() {
        if ((System.currentTimeMillis() - last_loc_time) > LAST_FIX_DELAY) {
            isFix = false;
            if (lockStates.size() > 0) {
                tmpFix = false;
            }
        }
        sendInfo(null);
    }
    /**
     * last_loc_time is read by onGpsStatusChanged to decide whether the fix is stale.
     */
    public void onLocationChanged(Location location) {
       last_loc_time = System.currentTimeMillis();
        for (LockState listener : lockStates) {
            listener.setLocation(location);
        }
        // sendInfo refreshes the notification and returns the satellite list that isFixed counts.
        if (isFixed(location, sendInfo(location))) {
            isFix = true;
            fixed();
        } else {
            isFix = false;
        }
        // Listeners get onUpdate only when the fix state flips, not on every location.
        if (tmpFix != isFix) {
            for (LockState listener : lockStates) {
                listener.onUpdate();
            }
            tmpFix = isFix;
        }
    }
    /**
     * Fixed means more than two satellites used in the fix, accuracy under ACCURACY_MIN, and both
     * coordinates non-zero. For example, accuracy 12 m with three used satellites passes, while
     * the same location with two used satellites fails because f <= 2.
     */
    private boolean isFixed(Location location, List<Sat> sats) {
        if (location == null || sats == null) return false;
        int f = 0;
        for (int x = 0, sz = sats.size(); x < sz; x++) {
            if (sats.get(x).isFix()) {
                f++;
            }
        }
        return !(location.getAccuracy() >= ACCURACY_MIN || location.getLongitude() == 0.0 || location.getLatitude() == 0.0 || f <= 2);
    }
    /**
     * Status callbacks are removed first; location updates are removed only while a location
     * permission is still granted, otherwise an error toast is shown.
     */
    private void stopGps() {
        if (locationManager != null) {
            if (USE_GNSS) {
                if (gnssStatusCallback != null) {
                    locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                }
            } else {
                if (gpsStatusListener != null) {
                    locationManager.removeGpsStatusListener(gpsStatusListener);
                }
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showAccessErr();
                return;
            }
            locationManager.removeUpdates(locationListener);
        }
    }
    /**
     * Listeners stay in the static list until unregistered; registering the same one twice adds it
     * twice.
     */
    public static void registerStateListener(LockState listener) {
        lockStates.add(listener);
    }
    public static void unregisterStateListener(LockState listener) {
        lockStates.remove(listener);
    }
    /**
     * The shorter overloads start without shortcut options and with "none_app", so onStartCommand
     * takes display lock and AGPS reset from the preferences.
     */
    public static void startService(Context context) {
        startService(context, false, false, false, "none_app", false);
    }
    public static void startService(Context context, boolean isa) {
        startService(context, false, false, false, "none_app", isa);
    }
    public static void startService(Context context, boolean shortcutapp, boolean dis_lock, boolean agpsr, String app) {
        startService(context, shortcutapp, dis_lock, agpsr, app, false);
    }
    public static void startService(Context context, boolean shortcutapp, boolean dis_lock, boolean agpsr, String app, boolean isa) {
        Utils.Log("LockGpsService","start");
        // A second start while running is ignored, so a new start with different options has no
        // effect until the service stops.
        if (isStarted) return;
        Intent serv = new Intent(context, LockGpsService.class);
        serv.setAction(SERVICE_START);
        serv.putExtra(SHORTCUT_APP, shortcutapp);
        serv.putExtra(DIPLAY_LOCK, dis_lock);
        serv.putExtra(APP_WATCH, app);
        serv.putExtra(AGPS_RESTART, agpsr);
        serv.putExtra(ISAUTOSTART, isa);
        // Above N_MR1, that is API 26 and later, the service must be started as a foreground
        // service.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            context.startForegroundService(serv);
        } else {
            context.startService(serv);
        }
    }
    /**
     * context.stopService stops the service by its component, so onDestroy runs; nothing happens
     * if the static flag says it is not running.
     */
    public static void stopService(Context context) {
        Utils.Log("LockGpsService","stop");
        if (!isStarted) return;
        Intent serv = new Intent(context, LockGpsService.class);
        serv.setAction(SERVICE_STOP);
        context.stopService(serv);
    }
    /**
     * True only while the latest location passed isFixed and has not gone stale.
     */
    public static boolean isFix() {
        return isFix;
    }
    public static boolean isStarted(Context context) {
        return isStarted;
    }
    /**
     * Returns the display-lock option passed by the last start intent, not the combined value used
     * for the wake lock.
     */
    public static boolean getDisplayLock() {
        return shortcutappdisplock;
    }
    public static boolean getAgpsRestart() {
        return agpsrestart;
    }
    public static String getApp() { return app; }
    private synchronized void setNoty(int numsats, int fixnum, float acc, float sp, int icon, double lat, double lon, boolean isfix) {
        // The rebuild is skipped only when the satellite counts are unchanged, the last icon
        // stored was ICON and there is no fix, so accuracy, speed and coordinates stay current.
        if (visibleSats != numsats || usedSats != fixnum || iconRes != ICON || isfix) {
            // Falls back to the static icon when the animated searching drawable cannot be loaded.
            if (icon == ICON && ResourcesCompat.getDrawable(getResources(), ICON, null) == null) {
                icon = ICON_A;
            }
            // The "infm" preference switches the units shown to feet and miles per hour instead of
            // metres and kilometres per hour.
            MyPrefs ps = new MyPrefs(this);
            boolean imp = ps.getBool("infm");
            visibleSats = numsats;
            usedSats = fixnum;
            iconRes = icon;
            // text1b is the expanded big-text body and also holds the coordinates; text1 is the
            // collapsed one-line text with the shorter acc2 and speed2 labels.
            StringBuilder text1b = new StringBuilder();
            text1b.append(getString(R.string.in_use)).append(" ").append(Integer.toString(fixnum)).append("/").append(Integer.toString(numsats));
            StringBuilder text1 = new StringBuilder();
            text1.append(getString(R.string.in_use)).append(" ").append(Integer.toString(fixnum)).append("/").append(Integer.toString(numsats));
            // getInfo passes -1 for accuracy and speed when there is no fix, so those lines are
            // left out.
            if (acc > -1) {
                text1b.append("\n").append(getString(R.string.acc)).append(" ");
                text1b.append(Float.toString(acc));
                if (imp) {
                    text1b.append(getString(R.string.feet));
                } else {
                    text1b.append(getString(R.string.metr));
                }
                text1.append("\n").append(getString(R.string.acc2)).append(" ");
                text1.append(Float.toString(acc));
                if (imp) {
                    text1.append(getString(R.string.feet));
                } else {
                    text1.append(getString(R.string.metr));
                }
            }
            if (sp > -1) {
                text1b.append("\n").append(getString(R.string.speed)).append(" ");
                text1b.append(Float.toString(sp));
                if (imp) {
                    text1b.append(getString(R.string.milesh));
                } else {
                    text1b.append(getString(R.string.kmch));
                }
                text1.append("\n").append(getString(R.string.speed2)).append(" ");
                text1.append(Float.toString(sp));
                if (imp) {
                    text1.append(getString(R.string.milesh));
                } else {
                    text1.append(getString(R.string.kmch));
                }
            }
            // Coordinates appear only with a fix and when both values are non-zero.
            if ((lat != 0) && (lon != 0) && isfix) {
                text1b.append("\n").append(lat).append("  ").append(lon);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text1b.toString()));
            }
            notyBuilder.setContentText(text1.toString());
            // If setting the chosen icon throws, the static icon is used instead.
            try {
                notyBuilder.setSmallIcon(icon);
            } catch (Exception e) {
                notyBuilder.setSmallIcon(ICON_A);
            }
            Notification notification = notyBuilder.build();
            if (notification != null) {
                notificationManager.notify(NOTY_ID, notification);
            }
        }
    }
    /**
     * Builds the builder that setNoty reuses for every update. Tapping the notification opens
     * MainActivity, and the unlock action sends the UNLOCK broadcast to GpsUnlockReceiver; both
     * pending intents are immutable.
     */
    private void prepareNoty() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setPackage("com.pellavio.gpslock");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Intent intent1 = new Intent(this, GpsUnlockReceiver.class);
        intent1.setPackage("com.pellavio.gpslock");
        intent1.setAction(GpsUnlockReceiver.UNLOCK);
        PendingIntent pendingIntentStop = PendingIntent.getBroadcast(this, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
        BitmapDrawable bigicon_d = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_t, null);
        // Notification channels exist only from Android O; low importance with lights and
        // vibration off keeps the frequent updates quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(NOTY_CHANNEL_ID, getString(R.string.app_name), importance);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notyBuilder = new NotificationCompat.Builder(this, NOTY_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(false)
                .setColor(ResourcesCompat.getColor(getResources(), R.color.green, null))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                  .setNumber(0)

                .addAction(R.drawable.ic_unlock, getString(R.string.unlock), pendingIntentStop);
    }
    /**
     * The null check stops a second registration; unregiserScreenReceiver clears the field so a
     * later call can register again.
     */
    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenReceiver = new ScreenReceiver();
            registerReceiver(screenReceiver, intentFilter);
        }
    }
    private void configurationUpdate() {
        Log.d("CFG", "update");
        prefs = new MyPrefs(this);
    }
    /**
     * Stops GPS when the screen turns off and restarts it when the screen turns on; startGps
     * resets startms, so time to first fix is measured from the screen-on event.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    stopGps();
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    startGps();
                }
            }
        }
    }
    private void unregiserScreenReceiver() {
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            screenReceiver = null;
        }
    }
    /**
     * Any held lock is released before a new one is acquired, so at most one lock is kept. Any
     * exception is swallowed and leaves the service running with no lock.
     */
    private void setWakeLock(Context context, boolean fullwake) {
        try {


            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            int flag = PowerManager.PARTIAL_WAKE_LOCK;
            if (fullwake) {
                flag = PowerManager.SCREEN_DIM_WAKE_LOCK;
            }
            if (pm != null) {
                setWakeUnlock();
                wakeLock = pm.newWakeLock(flag, MyPrefs.WU_TAG);
                wakeLock.acquire();
            }

        } catch (Exception exc) {
        }
    }
    /**
     * wakeLock is cleared only when a lock was held.
     */
    private void setWakeUnlock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Exception exc) {
            }
            wakeLock = null;
        }
    }
    /**
     * Broadcasts a command to commandReceiver of a running service; with no service running
     * nothing receives it.
     */
    public static void sendCommand(Context context, String command) {
        Intent intent = new Intent(SERVICE);
        intent.putExtra(COMMAND, command);
        context.sendBroadcast(intent);
    }
    /**
     * Reloads the preferences, then adds or removes the screen on/off receiver to follow the
     * "disp_off" setting.
     */
    private void screenStateUpdate() {
        configurationUpdate();
        if (prefs.getBool("disp_off")) {
            registerScreenReceiver();
        } else {
            unregiserScreenReceiver();
        }
    }
    /**
     * Skipped when the service is stopped or when a shortcut chose its own display lock, so the
     * preference cannot override the shortcut's choice.
     */
    private void wakeLockUpdate() {
        if (!isStarted || shortcutappdisplock) return;
        configurationUpdate();
        if (prefs.get("disp_lock",false)) {
            setWakeUnlock();
            setWakeLock(this, true);
        } else {
            setWakeUnlock();
            setWakeLock(this, false);
        }
    }

    /**
     * Rebuilds sats from the GNSS status, then hands over to the shared status path in
     * onGpsStatusChanged.
     */
    private void onSatelliteStatusChanged(GnssStatus status) {
        sats.clear();
        int svCount = status.getSatelliteCount();
        for (int i = 0; i < svCount; i++) {
            Sat sat = new Sat(status.getSvid(i), status.usedInFix(i), status.getCn0DbHz(i), status.getConstellationType(i));
            sats.add(sat);
        }
        // Collections.sort is stable, so sorting by name and then by type leaves satellites
        // grouped by type and ordered by name within each group.
        Collections.sort(sats, new Comparator<Sat>() {
            @Override
            public int compare(Sat o1, Sat o2) {
                return o1.getName() - o2.getName();
            }
        });
        Collections.sort(sats, new Comparator<Sat>() {
            @Override
            public int compare(Sat o1, Sat o2) {
                return o1.getType() - o2.getType();
            }
        });
        onGpsStatusChanged();
    }

    /**
     * Pushes the same list to every listener and returns it to onLocationChanged for isFixed.
     */
    private List<Sat> sendInfo(@Nullable Location location) {
        List<Sat> info = getInfo(location);
        for (LockState listener : lockStates) {
            listener.setStatusGps(info);
        }
        return info;
    }
    /**
     * Counts visible and used satellites, sets the speed, accuracy, coordinates and icon,
     * refreshes the notification and returns the shared sats list.
     */
    private List<Sat> getInfo(@Nullable Location location) {


        MyPrefs myPrefs = new MyPrefs(this);
        boolean imperial = myPrefs.getBool("infm");
        int visible = 0;
        int fixed = 0;
        int icon_i;

        if (locationManager != null) {

            // On the legacy path sats is rebuilt from a polled GpsStatus on every call; on the
            // GNSS path it was already filled by onSatelliteStatusChanged.
            if (!USE_GNSS) {
                sats.clear();
                GpsStatus status = null;
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        status = locationManager.getGpsStatus(null);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                if (status != null) {
                    for (GpsSatellite satellite : status.getSatellites()) {
                        Sat sat = new Sat(satellite.getPrn(), satellite.usedInFix(), satellite.getSnr());
                        sats.add(sat);
                        visible++;
                        if (satellite.usedInFix()) {
                            fixed++;
                        }
                    }
                }
            } else {
                visible = sats.size();
                for (Sat sat : sats) {
                    if (sat.isFix()) fixed++;
                }
            }
        }

        // Speed and accuracy are set only when satellites are used and the last location was a
        // fix; a call without a location keeps the previous values.
        if (fixed > 0 && (isFix)) {

            if (location != null) {

                double sp = Utils.convertSpeed(location.getSpeed());
                if (imperial) {


                    // The int cast drops any fraction left after rounding, so a rounded 12.78 is
                    // stored as 12.
                    speed = (int) Utils.roundDecimal(Utils.kmhToMph(sp), 2);
                    acc = (int) Utils.meterToFeet(location.getAccuracy());
                } else {
                    speed = (int) Utils.roundDecimal(sp, 2);
                    acc = (int) location.getAccuracy();
                }
                lat = location.getLatitude();
                lon = location.getLongitude();

            }
            icon_i = ICON_F;
        } else {
            // -1 marks the values as missing, so setNoty leaves the accuracy and speed lines out.
            speed = -1;
            acc = -1;

            icon_i = ICON;
        }

        setNoty(visible, fixed, acc, speed, icon_i, lat, lon, isFix);

        return sats;
    }
    /**
     * Called after startGps and in onDestroy, so listeners and both home-screen widget providers
     * redraw with the new running state.
     */
    private void updateButtonState() {
        for (LockState listener : lockStates) {
            listener.onUpdate();
        }

        Intent intent = new Intent(this, Widget.class);
        intent.setAction(MyPrefs.WUPDATE);
        sendBroadcast(intent);

        Intent intent2 = new Intent(this, Widget2.class);
        intent2.setAction(MyPrefs.WUPDATE);
        sendBroadcast(intent2);
    }
}
