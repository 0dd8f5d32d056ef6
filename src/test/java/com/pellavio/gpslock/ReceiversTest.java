/*
 * Drives the app's broadcast receivers with the intents the system sends, and reads the outcome
 * through pumpService(): a non-null result counts as a running lock, null as stopped. prefs()
 * writes the two switches the receivers consult, "alock" and "dcwath2", and gps() toggles the
 * provider between sends. Each assertion therefore depends on the state left by the one before it.
 * Broadcasts go either to every matching receiver or, with the class overload, to one explicit
 * receiver.
 */
package com.pellavio.gpslock;

import android.content.Context;
import android.content.Intent;

import com.pellavio.gpslock.receiver.ChargerReceiver;
import com.pellavio.gpslock.receiver.GpsReceiver;
import com.pellavio.gpslock.receiver.GpsUnlockReceiver;
import com.pellavio.gpslock.service.LockGpsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.pellavio.gpslock.AndroidHost.app;
import static com.pellavio.gpslock.AndroidHost.gps;
import static com.pellavio.gpslock.AndroidHost.pumpService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The manifest's receivers, sent the broadcasts Android sends. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Before
    public void setUp() {
        AndroidHost.readyToLock();
    }

    /**
     * commit() rather than apply(), so the values are written synchronously before the next
     * broadcast is handled.
     */
    private static void prefs(boolean alock, boolean dcwatch) {
        app().getSharedPreferences("gpslocker", Context.MODE_PRIVATE).edit()
                .putBoolean("alock", alock).putBoolean("dcwath2", dcwatch).commit();
    }

    /**
     * Implicit broadcast, delivered to whichever registered receivers match the action.
     */
    private static LockGpsService send(String action) {
        app().sendBroadcast(new Intent(action));
        return pumpService();
    }

    /**
     * Explicit broadcast for actions sent to one receiver only, such as the unlock receiver's own
     * actions.
     */
    private static LockGpsService send(Class<?> receiver, String action) {
        app().sendBroadcast(new Intent(action).setClass(app(), receiver));
        return pumpService();
    }

    @Test
    public void receiversStartAndStopTheLock() {
        prefs(true, true);
        assertNotNull(send(Intent.ACTION_BOOT_COMPLETED));
        gps(false);
        // GPS off stops the lock started by boot; turning it back on starts it again.
        assertNull(send(GpsReceiver.PROVIDERS_CHANGED_ACTION));
        gps(true);
        assertNotNull(send(GpsReceiver.PROVIDERS_CHANGED_ACTION));
        // Power disconnected stops the lock and power connected restarts it, since both switches
        // are on.
        assertNull(send(Intent.ACTION_POWER_DISCONNECTED));
        assertNotNull(send(Intent.ACTION_POWER_CONNECTED));
        assertNull(send(GpsUnlockReceiver.class, GpsUnlockReceiver.UNLOCK));
        // CHANGE works as a toggle: the first send starts the stopped lock, the second stops it
        // again.
        assertNotNull(send(GpsUnlockReceiver.class, GpsUnlockReceiver.CHANGE));
        assertNull(send(GpsUnlockReceiver.class, GpsUnlockReceiver.CHANGE));
        gps(false);
        // With GPS off, CHANGE does not start the lock and the nogps toast is expected instead.
        assertNull(send(GpsUnlockReceiver.class, GpsUnlockReceiver.CHANGE));
        assertTrue(ShadowToast.showedToast(app().getString(R.string.nogps)));
    }

    @Test
    public void withoutAlockOrDcwatchNothingStartsAndGpsOffStillStops() {
        prefs(true, false);
        // Power connected alone starts nothing here: alock is on but dcwath2 is off.
        assertNull(send(Intent.ACTION_POWER_CONNECTED));
        prefs(false, true);
        assertNull(send(Intent.ACTION_BOOT_COMPLETED));
        assertNull(send(GpsReceiver.PROVIDERS_CHANGED_ACTION));
        assertNull(send(Intent.ACTION_POWER_CONNECTED));
        // Started directly to show that the stop paths ignore the switches. Power disconnected
        // leaves it running when dcwath2 is on, but GPS off still stops it.
        LockGpsService.startService(app());
        assertNotNull(send(Intent.ACTION_POWER_DISCONNECTED));
        gps(false);
        assertNull(send(GpsReceiver.PROVIDERS_CHANGED_ACTION));
    }

    @Test
    public void unhandledActionsChangeNothing() {
        prefs(true, true);
        // Each receiver gets an action it does not handle; none may start the lock or show a
        // toast.
        assertNull(send(ChargerReceiver.class, Intent.ACTION_BATTERY_LOW));
        assertNull(send(GpsReceiver.class, GpsReceiver.GPS_ENABLED_ACTION));
        assertNull(send(GpsUnlockReceiver.class, "other"));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
