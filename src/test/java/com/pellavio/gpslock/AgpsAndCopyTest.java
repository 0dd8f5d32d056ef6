package com.pellavio.gpslock;

import android.content.ClipboardManager;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: AGPS restart and copying the coordinates. */
@RunWith(RobolectricTestRunner.class)
public class AgpsAndCopyTest {
    private MainActivity a;
    private Menu menu;

    @Before
    public void setUp() {
        AndroidHost.reset();
        AndroidHost.gps(true);
        AndroidHost.grantLocation();
        AndroidHost.app().getSharedPreferences("gpslocker", Context.MODE_PRIVATE).edit()
                .putInt("fisrtinit", 1).putInt("fisrthlp", 1).putBoolean("fab", false).commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotNull(AndroidHost.pumpService());
    }

    @Test
    public void everyAgpsControlRefreshesAndRestartsTheLock() {
        Runnable[] controls = {
                () -> a.findViewById(R.id.fab_service).performLongClick(),
                () -> a.findViewById(R.id.info_sat).performClick(),
                () -> a.findViewById(R.id.agpsup).performClick(),
                () -> menu.performIdentifierAction(R.id.agpsrestm, 0)};
        for (Runnable control : controls) {
            control.run();
            assertEquals(a.getString(R.string.agpsr), ShadowToast.getTextOfLatestToast());
            assertNull(AndroidHost.pumpService());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertNotNull(AndroidHost.pumpService());
        }

        AndroidHost.gps(false);
        a.findViewById(R.id.info_sat).performClick();
        assertEquals(a.getString(R.string.nogps), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(AndroidHost.pumpService());
    }

    @Test
    public void copiesTheCoordinatesOnlyOnAFix() {
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        a.findViewById(R.id.info_loc).performClick();
        assertEquals(a.getString(R.string.copy_err), ShadowToast.getTextOfLatestToast());
        assertNull(clipboard.getText());

        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int i = 1; i <= 4; i++) {
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 30, 90, true, true, true, false, 0, false, 0);
        }
        shadowOf(lm).simulateGnssStatus(status.build());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(55.75);
        location.setLongitude(37.61);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();

        a.findViewById(R.id.info_loc).performClick();
        assertEquals("55.75, 37.61", clipboard.getText().toString());
        assertEquals("\"55.75, 37.61\" -- copied to the clipboard", ShadowToast.getTextOfLatestToast());
        clipboard.setText("");
        menu.performIdentifierAction(R.id.copy_coords, 0);
        assertEquals("55.75, 37.61", clipboard.getText().toString());
    }
}
