/*
 * Opens MainActivity from a reset host with GPS on and checks the two start paths. On a first run
 * the toolbar shows the free title and buy as its fifth item, and graphs holds 48 children with
 * the first hidden. The lock button, a red LED and a help dialog also appear, and no service
 * starts even after 1.5 s. On a later run with "appstart" set and location granted, the lock
 * starts between 900 and 1100 ms. Pausing then releases both the wake lock taken on resume and the
 * one taken by the autostart.
 */
package com.pellavio.gpslock;

import android.os.PowerManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.pellavio.gpslock.service.LockGpsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher activity opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Each test starts from reset(); the later-run test adds its own preferences and location
        // grant.
        AndroidHost.reset();
        AndroidHost.gps(true);
    }

    @Test
    public void firstRunOpensSatellitesTabWithHelpAndNoAutostart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("GPS Locker", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        // Index 4 pins buy to the fifth position in the toolbar menu.
        assertEquals(R.id.buy, toolbar.getMenu().getItem(4).getItemId());

        LinearLayout graphs = activity.findViewById(R.id.graphs);
        assertEquals(48, graphs.getChildCount());
        assertEquals(View.GONE, graphs.getChildAt(0).getVisibility());
        // The satellite info starts with zero satellites in use.
        assertTrue(((TextView) activity.findViewById(R.id.info_sat)).getText().toString().startsWith("In use: 0"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.unlock).getVisibility());
        assertEquals(R.drawable.ledred, shadowOf(activity.findViewById(R.id.led).getBackground()).getCreatedFromResId());

        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());

        // Idled past the one-second autostart delay to show that nothing starts on a first run.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(AndroidHost.app()).getNextStartedService());
    }

    @Test
    public void laterRunAutostartsTheLockAfterOneSecond() {
        AndroidHost.afterFirstRun().putBoolean("appstart", true).commit();
        AndroidHost.grantLocation();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        // Kept so the check after pause covers the wake lock taken on resume, not only the newest
        // one.
        PowerManager.WakeLock resumed = ShadowPowerManager.getLatestWakeLock();

        // The two idles bracket the delay: not started at 900 ms, started by 1100 ms.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(LockGpsService.isStarted(activity));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        PowerManager.WakeLock autostarted = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(AndroidHost.pumpService());
        assertTrue(LockGpsService.isStarted(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlock).getVisibility());
        screen.pause();
        // Pause must release both wake locks.
        assertFalse(resumed.isHeld() || autostarted.isHeld());
    }
}
