/*
 * Checks how MainActivity switches between its free and prime forms, decided by whether the
 * package named by PRIME is installed in Robolectric's package manager. The free test builds the
 * activity with nothing installed. It expects the ad wrapper, the ad view and the buy menu item,
 * then follows the buy button to a store intent and the dialog's positive button to a running
 * service. The prime test installs a bare PackageInfo before the activity is built. It then
 * expects the prime title, hidden buy and ads, a thanks toast recorded under the "thanks"
 * preference, and a launch into the companion.
 */
package com.pellavio.gpslock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.pellavio.gpslock.AndroidHost.app;
import static com.pellavio.gpslock.AndroidHost.pumpService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Without the companion app buy, ads and help show; with it the app is prime. */
@RunWith(RobolectricTestRunner.class)
public class PrimeTest {
    private static final String PRIME = "com.pellavio.gpslockprime";

    @Before
    public void setUp() {
        // Runs before each test so both start from the same host state; the pumpService() checks
        // below rely on it.
        AndroidHost.readyToLock();
    }

    @Test
    public void withoutCompanionBuyAdsAndHelpShow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(Prime.isPrime());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adwrp).getVisibility());
        // adView is read by reflection since no accessor is used; non-null means the ad itself was
        // created, not only its wrapper shown.
        assertNotNull(ReflectionHelpers.getField(main, "adView"));
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.buy).isVisible());

        main.findViewById(R.id.buy).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=" + PRIME, store.getDataString());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing the latest dialog's positive button is expected to leave a lock service
        // running.
        assertNotNull(pumpService());
    }

    @Test
    public void withCompanionTheAppIsPrime() {
        PackageInfo companion = new PackageInfo();
        companion.packageName = PRIME;
        // Installed before the activity is built, because the assertions below expect the prime
        // state right after setup.
        shadowOf(app().getPackageManager()).installPackage(companion);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("GPS Locker Prime", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.GONE, main.findViewById(R.id.buy).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adwrp).getVisibility());
        assertFalse(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.buy).isVisible());
        String thanks = main.getString(R.string.thx);
        assertTrue(ShadowToast.showedToast(thanks));
        // The flag is expected to be set once the thanks toast has been shown.
        assertTrue(app().getSharedPreferences("gpslocker", Context.MODE_PRIVATE).getBoolean("thanks", false));
        assertNotNull(pumpService());

        // Clearing the recorded toasts first means a second toast on resume would be seen, not
        // mistaken for the one from setup.
        ShadowToast.reset();
        controller.pause().resume();
        assertFalse(ShadowToast.showedToast(thanks));

        main.findViewById(R.id.thx).performClick();
        // The thanks view starts the companion's Launcher activity, whose class name is the PRIME
        // package plus ".Launcher".
        assertEquals(PRIME + ".Launcher", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
