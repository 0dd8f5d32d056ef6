/*
 * Robolectric tests that drive MainActivity while a LockGpsService instance is running. Each AGPS
 * control must show the agpsr toast, stop the service, and have it start again after a 1000 ms
 * idle. Copying the coordinates must fail until AndroidHost.fix has delivered a location. The
 * setup pumps the service that the activity requests on its own and asserts that it runs before
 * each test.
 */
package com.pellavio.gpslock;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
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

/** AGPS restart and copying the coordinates. */
@RunWith(RobolectricTestRunner.class)
public class AgpsAndCopyTest {
    private MainActivity a;
    private Menu menu;

    @Before
    public void setUp() {
        AndroidHost.readyToLock();
        AndroidHost.afterFirstRun().putBoolean("fab", false).commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // The 1100 ms idle lets the activity's delayed start request the service; pumpService then
        // turns that recorded request into a live instance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotNull(AndroidHost.pumpService());
    }

    @Test
    public void everyAgpsControlRefreshesAndRestartsTheLock() {
        // Four ways to reach the same AGPS action: a long click on the service FAB, the satellite
        // panel, the AGPS button and the toolbar menu item.
        Runnable[] controls = {
                () -> a.findViewById(R.id.fab_service).performLongClick(),
                () -> a.findViewById(R.id.info_sat).performClick(),
                () -> a.findViewById(R.id.agpsup).performClick(),
                () -> menu.performIdentifierAction(R.id.agpsrestm, 0)};
        for (Runnable control : controls) {
            control.run();
            assertEquals(a.getString(R.string.agpsr), ShadowToast.getTextOfLatestToast());
            // The stop takes effect at once, so the pump finds no running service before the
            // restart delay has passed.
            assertNull(AndroidHost.pumpService());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertNotNull(AndroidHost.pumpService());
        }

        // With GPS off the same panel click shows nogps instead, and no restart follows even after
        // the same 1000 ms wait.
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
        // Before any fix the copy shows copy_err and leaves the clipboard empty.
        assertEquals(a.getString(R.string.copy_err), ShadowToast.getTextOfLatestToast());
        assertNull(clipboard.getText());

        AndroidHost.fix();

        a.findViewById(R.id.info_loc).performClick();
        assertEquals("55.75, 37.61", clipboard.getText().toString());
        assertEquals("\"55.75, 37.61\" -- copied to the clipboard", ShadowToast.getTextOfLatestToast());
        // Clearing the clipboard shows that the menu item copies by itself and does not rely on
        // the text left by the earlier click.
        clipboard.setText("");
        menu.performIdentifierAction(R.id.copy_coords, 0);
        assertEquals("55.75, 37.61", clipboard.getText().toString());
    }
}
