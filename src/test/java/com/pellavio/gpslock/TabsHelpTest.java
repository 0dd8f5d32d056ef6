/*
 * Checks MainActivity's two tabs, back handling, the quit paths, the help dialog, the rate link
 * and the privacy policy. tab() folds the pager position, toolbar title and navigation icon
 * resource into one string, so one assertEquals covers all three. find() returns the first view of
 * a type in depth-first order. press() clicks a dialog button and idles the main looper, and url()
 * reads the data of the next started activity. What back does depends on whether a lock is
 * running, so tests press lock and pump the service before the steps that rely on it.
 */
package com.pellavio.gpslock;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Tabs and leaving, help, rate us and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class TabsHelpTest {

    @Before
    public void setUp() {
        AndroidHost.readyToLock();
        AndroidHost.afterFirstRun().commit();
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void back(MainActivity a) {
        // Goes through the dispatcher, so registered back callbacks handle it as they would a real
        // back press.
        a.getOnBackPressedDispatcher().onBackPressed();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // The root itself is returned when it matches; otherwise children are searched in order
        // and the first hit wins.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        // null when no view of the type is in the tree.
        return null;
    }

    /** Dialog buttons post their click to the main looper. */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String tab(MainActivity a) {
        Toolbar t = a.findViewById(R.id.toolbar);
        // Example: the settings tab reads "1 Settings " followed by the back drawable's resource
        // id.
        return ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem() + " " + t.getTitle() + " "
                + shadowOf(t.getNavigationIcon()).getCreatedFromResId();
    }

    @Test
    public void swipeAndToolbarIconSwitchTabsAndBackAsksWhileLocked() {
        MainActivity a = launch();
        Toolbar t = a.findViewById(R.id.toolbar);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("1 Settings " + R.drawable.back, tab(a));
        // Back from the settings tab returns to the first tab instead of leaving.
        back(a);
        assertEquals("0 GPS Locker " + R.drawable.settings, tab(a));
        // The first ImageButton found in the toolbar is clicked; each click toggles between the
        // two tabs.
        find(t, ImageButton.class).performClick();
        assertEquals("1 Settings " + R.drawable.back, tab(a));
        find(t, ImageButton.class).performClick();
        assertEquals("0 GPS Locker " + R.drawable.settings, tab(a));

        a.findViewById(R.id.lock).performClick();
        AndroidHost.pumpService();
        // With the lock running, back asks first. The negative button only moves the task back,
        // keeping the activity and lock; positive stops the lock and finishes.
        back(a);
        assertEquals(a.getString(R.string.exitm), text(android.R.id.message));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
        back(a);
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(AndroidHost.pumpService());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backWhileUnlockedAndBothQuitsFinish() {
        MainActivity a = launch();
        // With no lock running, back finishes without asking.
        back(a);
        assertTrue(a.isFinishing());
        // Two passes, one per quit control: the menu's quit item and the quit_btn view. reset()
        // starts each pass fresh, and both must stop the lock and finish.
        for (int way = 0; way < 2; way++) {
            AndroidHost.reset();
            a = launch();
            a.findViewById(R.id.lock).performClick();
            AndroidHost.pumpService();
            if (way == 0) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.quit, 0);
            else a.findViewById(R.id.quit_btn).performClick();
            assertNull(AndroidHost.pumpService());
            assertTrue(a.isFinishing());
        }
    }

    private static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private static String url(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getDataString();
    }

    @Test
    public void helpFromTheMenuOffersBuyAndThePolicyShowsTheAsset() throws Exception {
        MainActivity a = launch();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.help, 0);
        // In the free form the title adds the version after the name, and the message joins noads
        // and wot with a blank line.
        assertEquals("GPS Locker 1.0", text(androidx.appcompat.R.id.alertTitle).trim());
        assertEquals(a.getString(R.string.noads) + "\n\n" + a.getString(R.string.wot), text(android.R.id.message));
        assertEquals("Buy Prime", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Positive only closes the dialog; url() is null because no activity was started.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
        assertNull(url(a));

        menu.performIdentifierAction(R.id.rateus, 0);
        // Rate us opens the store page of this app's own package.
        assertEquals("market://details?id=com.pellavio.gpslock", url(a));
        menu.performIdentifierAction(R.id.pp, 0);
        WebView web = find(dialog().getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        // Checks that the asset behind the loaded URL exists and is not empty.
        try (InputStream in = a.getAssets().open("privacy_policy.html")) {
            assertTrue(in.available() > 0);
        }
    }

    @Test
    public void primeHelpFromSettingsOffersRateUs() {
        PackageInfo prime = new PackageInfo();
        prime.packageName = "com.pellavio.gpslockprime";
        prime.applicationInfo = new ApplicationInfo();
        // With the prime package installed, the help dialog opened from help_btn starts with the
        // thanks text, and its negative button leads to rate us rather than buy.
        shadowOf(AndroidHost.app().getPackageManager()).installPackage(prime);
        MainActivity a = launch();
        a.findViewById(R.id.help_btn).performClick();
        assertEquals("GPS Locker Prime 1.0", text(androidx.appcompat.R.id.alertTitle).trim());
        assertTrue(text(android.R.id.message).startsWith(a.getString(R.string.thx)));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.pellavio.gpslock", url(a));
        // The policy view in settings opens the same asset as the menu item.
        a.findViewById(R.id.policy).performClick();
        WebView web = find(dialog().getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
    }
}
