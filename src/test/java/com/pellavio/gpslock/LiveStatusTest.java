/*
 * Robolectric tests that feed GNSS status and locations through the shadow LocationManager into a
 * running LockGpsService. They check the satellite panel, the location panel, the LED, the
 * vibration and sound on fix, and the posted notification. open() writes the units, vibration and
 * sound preferences, starts the activity and pumps the service; sats() and loc() each post one
 * update and then idle the looper. The second test checks which locations count as a fix, in
 * imperial units, and that the fix lapses once the last location is old enough.
 */
package com.pellavio.gpslock;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellavio.gpslock.service.LockGpsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Satellites, location, LED and notification while locked. */
@RunWith(RobolectricTestRunner.class)
public class LiveStatusTest {
    private MainActivity a;
    private LockGpsService service;

    @Before
    public void setUp() {
        AndroidHost.readyToLock();
        // MAX_SIGNAL is set to 50, below the GLONASS signal of 60 that sats() posts; the bar for
        // that satellite is expected to have a max of 65, not 50.
        ReflectionHelpers.setStaticField(MainActivity.class, "MAX_SIGNAL", 50f);
    }

    @Test
    public void satellitesFixLedAndNotificationFollowTheGps() {
        // ShadowMediaPlayer needs media info for a data source to be accepted. The create listener
        // keeps the shadow of the player the app makes, so its source and state can be checked
        // after the fix.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer[] player = {null};
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        open(false);
        assertLed(R.drawable.led_anim);
        // No status has arrived yet, so the notification reads 0/0.
        assertNoty("In use: 0/0", R.drawable.note_anim);
        Notification.Action unlock = noty().actions[0];
        assertEquals("Unlock", unlock.title);
        assertEquals(R.drawable.ic_unlock, unlock.getIcon().getResId());

        sats(4);
        // Four GPS satellites are used and five are in view, counting the GLONASS one; there is no
        // time to fix before the first fix.
        assertEquals("In use: 4\nIn view: 5\nTime to fix: --", text(R.id.info_sat));
        assertNoty("In use: 4/5", R.drawable.note_anim);
        ViewGroup rows = a.findViewById(R.id.graphs);
        // Row 0 is a used satellite, so it shows the fixpwr bar and hides satpwr.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.fixpwr).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.satpwr).getVisibility());
        View glonass = rows.getChildAt(4);
        ProgressBar bar = glonass.findViewById(R.id.satpwr);
        assertEquals(65, bar.getMax());
        assertEquals(60, bar.getProgress());
        // Row 4 holds the fifth satellite, GLONASS; row 5 is a spare row and stays hidden.
        assertEquals(View.GONE, rows.getChildAt(5).getVisibility());
        View number = glonass.findViewById(R.id.settextbg);
        assertEquals(a.getColor(R.color.bar_2), ((ColorDrawable) number.getBackground()).getColor());
        number.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("GLONASS", ShadowToast.getTextOfLatestToast());

        loc(55.75, 37.61, 12);
        // The first accepted location makes the fix, so the toast, the 300 ms vibration, the sound
        // and the green LED all follow it.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Fixed: Time to fix: \\d+ s"));
        assertEquals(300, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(R.raw.sound, player[0].getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertLed(R.drawable.ledgreen);
        // Speed 10 m/s is shown as 36.0 km/h (10 × 3.6), and the accuracy of 12 m as a whole
        // number.
        assertEquals("Accuracy: 12 m\nSpeed: 36.0 km/h\n55.75 37.61", text(R.id.info_loc));
        sats(4);
        assertTrue(text(R.id.info_sat).matches("In use: 4\nIn view: 5\nTime to fix: \\d+ s"));
        loc(55.75, 37.61, 12);
        // The notification text shortens the labels and shows the accuracy with one decimal; the
        // big text spells them out and puts two spaces between the coordinates.
        assertNoty("In use: 4/5\nAcc.: 12.0 m\nSp.: 36.0 km/h", R.drawable.note_f);
        assertEquals("In use: 4/5\nAccuracy: 12.0 m\nSpeed: 36.0 km/h\n55.75  37.61",
                noty().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void fixNeedsAccuracyCoordinatesAndThreeUsedAndLapsesAfterThreeSeconds() {
        open(true);
        sats(4);
        // Accuracy 999 m is not accepted as a fix.
        loc(55.75, 37.61, 999);
        assertFalse(LockGpsService.isFix());
        // A latitude of 0 is not accepted either.
        loc(0, 37.61, 12);
        assertFalse(LockGpsService.isFix());
        // With two satellites used, the location is refused; with three it is accepted.
        sats(2);
        loc(55.75, 37.61, 12);
        assertFalse(LockGpsService.isFix());
        sats(3);
        loc(55.75, 37.61, 12);
        assertTrue(LockGpsService.isFix());
        // The fix is set, yet the location panel still shows dashes at this point.
        assertEquals("Accuracy: --\nSpeed: --\n-- --", text(R.id.info_loc));

        sats(4);
        loc(55.75, 37.61, 12);
        // Imperial units: 12 m shows as 39 ft (12 / 0.3048 ≈ 39.37) and 10 m/s as 22.37 mph; the
        // notification reads 39.0 ft and 22.0 mph.
        assertEquals("Accuracy: 39 ft\nSpeed: 22.37 mph\n55.75 37.61", text(R.id.info_loc));
        assertNoty("In use: 4/5\nAcc.: 39.0 ft\nSp.: 22.0 mph", R.drawable.note_f);
        // A location 2.5 s old keeps the fix on the next status; at 3.5 s the fix lapses and the
        // notification goes back to the animated icon with no location lines.
        ReflectionHelpers.setField(service, "last_loc_time", System.currentTimeMillis() - 2500);
        sats(4);
        assertTrue(LockGpsService.isFix());
        ReflectionHelpers.setField(service, "last_loc_time", System.currentTimeMillis() - 3500);
        sats(4);
        assertFalse(LockGpsService.isFix());
        assertNoty("In use: 4/5", R.drawable.note_anim);
    }

    private void open(boolean imperial) {
        AndroidHost.afterFirstRun().putBoolean("infm", imperial).putBoolean("vibro", true).putBoolean("sound", true).commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits 1100 ms for the activity's delayed start to request the service, then keeps the
        // pumped instance for the last_loc_time edits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        service = AndroidHost.pumpService();
    }

    /** Four GPS satellites, the first {@code used} of them in the fix, and one GLONASS satellite in view. */
    private void sats(int used) {
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int i = 0; i < 4; i++) {
            // The arguments are constellation, svid, signal (20, 25, 30, 35 dB-Hz), elevation,
            // azimuth, ephemeris, almanac, and used-in-fix, which is true only for the first used
            // satellites.
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 20 + 5 * i, 30, 90, true, true, i < used, false, 0, false, 0);
        }
        // The GLONASS satellite has signal 60, is not used and has no ephemeris or almanac.
        status.addSatellite(GnssStatus.CONSTELLATION_GLONASS, 70, 60, 30, 90, false, false, false, false, 0, false, 0);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateGnssStatus(status.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loc(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setSpeed(10);
        // Wall-clock and elapsed-realtime stamps are set to now, so the location is current when
        // the service checks its age.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification noty() {
        // The service posts under NOTY_ID, so this reads its current notification.
        return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(LockGpsService.NOTY_ID);
    }

    private void assertNoty(String text, int icon) {
        assertEquals("GPS Locker", noty().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, noty().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(icon, noty().getSmallIcon().getResId());
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void assertLed(int res) {
        assertEquals(res, shadowOf(a.findViewById(R.id.led).getBackground()).getCreatedFromResId());
    }
}
