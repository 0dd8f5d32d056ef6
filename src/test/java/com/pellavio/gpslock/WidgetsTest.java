/*
 * Creates one instance of each home-screen widget through Robolectric's widget manager, then
 * checks that both show the same lock state and that a tap on either flips it. The state they
 * share runs through the service: the first tap must leave a running service for pumpService to
 * return, the second none. Each widget's views are fetched again after every tap, so the
 * assertions see what was redrawn.
 */
package com.pellavio.gpslock;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static com.pellavio.gpslock.AndroidHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Both home-screen widgets show the lock state, follow WUPDATE and toggle on a tap. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Before
    public void setUp() {
        AndroidHost.readyToLock();
    }

    /**
     * Reads back the drawable resource id that an ImageView of the widget was set from, so the
     * test compares resource ids rather than bitmaps.
     */
    private static int art(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetsShowTheLockAndATapTogglesIt() {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app()));
        int w1 = manager.createWidget(Widget.class, R.layout.widget);
        int w2 = manager.createWidget(Widget2.class, R.layout.widget2);
        assertEquals(R.drawable.unlock, art(manager.getViewFor(w1), R.id.btn));
        assertEquals(R.drawable.unlock, art(manager.getViewFor(w2), R.id.icon));
        assertEquals("Lock", ((TextView) manager.getViewFor(w2).findViewById(R.id.name)).getText().toString());

        // A tap on the first widget locks, and the second widget must follow without being tapped
        // itself.
        manager.getViewFor(w1).performClick();
        assertNotNull(AndroidHost.pumpService());
        assertEquals(R.drawable.lock, art(manager.getViewFor(w1), R.id.btn));
        assertEquals(R.drawable.lock, art(manager.getViewFor(w2), R.id.icon));
        assertEquals("Locked", ((TextView) manager.getViewFor(w2).findViewById(R.id.name)).getText().toString());

        // Tapping the other widget unlocks, so either widget can toggle the one shared state.
        manager.getViewFor(w2).performClick();
        assertNull(AndroidHost.pumpService());
        assertEquals(R.drawable.unlock, art(manager.getViewFor(w1), R.id.btn));
        assertEquals("Lock", ((TextView) manager.getViewFor(w2).findViewById(R.id.name)).getText().toString());
    }
}
