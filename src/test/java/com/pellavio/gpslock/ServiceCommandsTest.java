/*
 * Exercises LockGpsService's responses to the settings switches, screen broadcasts, task removal
 * and the notification's action, with a lock already running before every test. setUp marks the
 * first run done, builds MainActivity, presses lock and keeps the service returned by
 * AndroidHost.pumpService(), so tests can call its lifecycle methods directly. The wake-lock type
 * is read from the mFlags field by reflection. GPS use is measured by counting the location
 * listeners the shadow LocationManager holds.
 */
package com.pellavio.gpslock;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;

import com.pellavio.gpslock.service.LockGpsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service's commands from the settings switches, screen off/on, task removed, unlock action. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCommandsTest {
    private MainActivity a;
    private LockGpsService service;

    @Before
    public void setUp() {
        AndroidHost.readyToLock();
        // Committed before the activity is built, so it starts as a later run.
        AndroidHost.afterFirstRun().commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.lock).performClick();
        service = AndroidHost.pumpService();
    }

    @Test
    public void displaySwitchesSetTheWakeLockAndPauseGpsWhileTheScreenIsOff() {
        // The lock starts with a partial wake lock; enabling disp_lock replaces it with a
        // screen-dim lock and releases the partial one.
        PowerManager.WakeLock partial = ShadowPowerManager.getLatestWakeLock();
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(partial, "mFlags"));
        a.findViewById(R.id.disp_lock).performClick();
        // Lets pending main-looper work run before the wake locks are read.
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
        assertEquals(PowerManager.SCREEN_DIM_WAKE_LOCK, (int) ReflectionHelpers.getField(screen, "mFlags"));
        assertTrue(screen.isHeld());
        assertFalse(partial.isHeld());

        // With disp_lock on, screen off keeps one listener. After disp_off is switched on, screen
        // off drops it to zero and screen on restores one.
        screen(Intent.ACTION_SCREEN_OFF, 1);
        a.findViewById(R.id.disp_off).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen(Intent.ACTION_SCREEN_OFF, 0);
        screen(Intent.ACTION_SCREEN_ON, 1);
        // Switching disp_off back off makes screen off keep the listener again.
        a.findViewById(R.id.disp_off).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen(Intent.ACTION_SCREEN_OFF, 1);
    }

    @Test
    public void removingTheTaskOrTheNotificationsUnlockStopsTheLock() throws Exception {
        // Called on the service object directly; it must stop the service and release the wake
        // lock.
        service.onTaskRemoved(new Intent(a, MainActivity.class));
        assertNull(AndroidHost.pumpService());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        a.findViewById(R.id.lock).performClick();
        AndroidHost.pumpService();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's first action is sent as if tapped. The lock must then stop, the
        // notification go away and the LED show the red drawable.
        shadowOf(nm).getNotification(LockGpsService.NOTY_ID).actions[0].actionIntent.send();
        assertNull(AndroidHost.pumpService());
        assertFalse(LockGpsService.isStarted(a));
        assertNull(shadowOf(nm).getNotification(LockGpsService.NOTY_ID));
        assertEquals(R.drawable.ledred, shadowOf(a.findViewById(R.id.led).getBackground()).getCreatedFromResId());
    }

    /** Sends a screen broadcast and checks how many location listeners the GPS provider has. */
    private void screen(String action, int listeners) {
        a.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(listeners, shadowOf(lm).getLocationUpdateListeners().size());
    }
}
