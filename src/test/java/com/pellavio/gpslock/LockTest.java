/*
 * Robolectric tests for turning the lock on and off from the lock and unlock buttons, the LED and
 * the service FAB, with pumpService standing in for Android starting and stopping LockGpsService.
 * The second test walks the gates before a lock: GPS must be on, then a background-location
 * rationale dialog, then a fine-location request and a notification request, answered one at a
 * time. The service starts only after the location grant, and a denied notification permission
 * does not block it.
 */
package com.pellavio.gpslock;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lock and unlock from the buttons, the service FAB and the LED. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private MainActivity a;

    @Before
    public void setUp() {
        // Permissions are not granted in the setup; the first test grants them, and the second
        // exercises the request flow.
        AndroidHost.reset();
        AndroidHost.gps(true);
        AndroidHost.afterFirstRun().commit();
    }

    @Test
    public void buttonsFabAndLedToggleTheLock() {
        AndroidHost.grantLocation();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();

        a.findViewById(R.id.lock).performClick();
        assertNotNull(AndroidHost.pumpService());
        // While locked the lock button is hidden and the LED shows the animated drawable;
        // unlocking brings back the button and turns the LED red.
        assertEquals(View.GONE, a.findViewById(R.id.lock).getVisibility());
        assertLed(R.drawable.led_anim);
        a.findViewById(R.id.unlock).performClick();
        assertNull(AndroidHost.pumpService());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lock).getVisibility());
        assertLed(R.drawable.ledred);

        // The LED works as a toggle: one click locks, the next unlocks.
        a.findViewById(R.id.led).performClick();
        assertNotNull(AndroidHost.pumpService());
        a.findViewById(R.id.led).performClick();
        assertNull(AndroidHost.pumpService());

        // old_btn_sw swaps the classic buttons for the new layout, whose service FAB toggles the
        // lock the same way.
        a.findViewById(R.id.old_btn_sw).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.old_btn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_btn).getVisibility());
        a.findViewById(R.id.fab_service).performClick();
        assertNotNull(AndroidHost.pumpService());
        a.findViewById(R.id.fab_service).performClick();
        assertNull(AndroidHost.pumpService());
    }

    @Test
    public void lockNeedsGpsThenAsksForThePermissions() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AndroidHost.gps(false);
        // GPS is checked before permissions: the click shows nogps, with no dialog and no service.
        a.findViewById(R.id.lock).performClick();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.nogps)));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(AndroidHost.pumpService());

        AndroidHost.gps(true);
        a.findViewById(R.id.lock).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.bgloc_text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting the rationale dialog leads to the first permission request, which idle() lets
        // through.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Granting fine location (0 is PERMISSION_GRANTED) leads to the notification request, and
        // the service does not start yet.
        answer(Manifest.permission.ACCESS_FINE_LOCATION, 0);
        assertNull(AndroidHost.pumpService());
        // A denied notification permission (-1 is PERMISSION_DENIED) still lets the lock start.
        answer(Manifest.permission.POST_NOTIFICATIONS, -1);
        assertNotNull(AndroidHost.pumpService());
    }

    /** Answers the last permission request the way the system does. */
    private void answer(String permission, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        // The shadow permission is changed only on a grant, so later permission checks agree with
        // the answer.
        if (result == 0) shadowOf(AndroidHost.app()).grantPermissions(permission);
        // Delivers the answer through the activity-result path that carries permission results,
        // with the names and results in the extras read there.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private void assertLed(int res) {
        assertEquals(res, shadowOf(a.findViewById(R.id.led).getBackground()).getCreatedFromResId());
    }
}
