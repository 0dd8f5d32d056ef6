/*
 * Pretends to be a Samsung on Android 4.2.2 by rewriting the static Build fields, and checks that
 * MainActivity then uses a layout without the toolbar. That layout has a header with a title and a
 * logo, an options menu of eight items without pp, and a settings screen whose header goes back to
 * the main title when the logo is clicked.
 */
package com.pellavio.gpslock;

import android.os.Build;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The legacy layout of a Samsung with Android 4.2.2. */
@RunWith(RobolectricTestRunner.class)
public class LegacyLayoutTest {

    @Before
    public void setUp() {
        AndroidHost.reset();
        AndroidHost.afterFirstRun().commit();
    }

    private static String header(MainActivity a) {
        // Joins the title text with the resource the logo background came from, so one string
        // comparison checks both.
        return ((TextView) a.findViewById(R.id.stitle)).getText() + " "
                + shadowOf(a.findViewById(R.id.samslogo).getBackground()).getCreatedFromResId();
    }

    @Test
    public void samsung422ShowsLogoTitleAndTheLegacyMenu() {
        // Build fields are static and outlive this test in the process, so the originals are saved
        // here and put back in finally.
        String maker = Build.MANUFACTURER, release = Build.VERSION.RELEASE;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "4.2.2");
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertNull(a.findViewById(R.id.toolbar));
            assertEquals("GPS Locker " + R.drawable.settings, header(a));

            a.findViewById(R.id.ssettings).performClick();
            // The legacy header's settings view opens the options menu, which
            // shadowOf(a).getOptionsMenu() then reads.
            Menu menu = shadowOf(a).getOptionsMenu();
            assertEquals(8, menu.size());
            assertNull(menu.findItem(R.id.pp));
            shadowOf(a).clickMenuItem(R.id.settings);
            // Opening Settings swaps the title and gives the logo the back drawable.
            assertEquals("Settings " + R.drawable.back, header(a));
            a.findViewById(R.id.samslogo).performClick();
            assertEquals("GPS Locker " + R.drawable.settings, header(a));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", release);
        }
    }
}
