/*
 * Robolectric tests for the app launched on fix, the app button and the favourites launcher. Apps
 * are added through AndroidHost.installApp, and preferences are written straight to the gpslocker
 * file that MainActivity reads. AsyncTask work runs inline, so a click plus idle() finishes each
 * scan, and list dialogs are read back row by row through their adapters. Launches show up as the
 * package of the next started activity, and the lock goes on and off through clicks followed by
 * pumpService.
 */
package com.pellavio.gpslock;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pellavio.gpslock.model.AppInfo;
import com.pellavio.gpslock.model.Apps;
import com.pellavio.gpslock.service.LockGpsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app to launch on fix, the app button and the favourites launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    /**
     * Same file name as AndroidHost.afterFirstRun; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = AndroidHost.app().getSharedPreferences("gpslocker", 0);

    @Before
    public void setUp() {
        AndroidHost.readyToLock();
        // Runs AsyncTask work on the calling thread, so the scans finish inside the click and only
        // main-looper posts are left for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AndroidHost.afterFirstRun().commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list() {
        // The chooser and the launcher both appear as the latest AlertDialog, so these helpers
        // read whichever list was opened last.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** The names on the rows of the latest list dialog, as its adapter shows them. */
    private static String rows() {
        ListView l = list();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView with no recycled view, so the result does
            // not depend on which rows the ListView has laid out.
            View row = l.getAdapter().getView(i, null, l);
            sb.append(((TextView) row.findViewById(R.id.name)).getText()).append(",");
        }
        return sb.toString();
    }

    private static int icon(int row) {
        ImageView v = list().getAdapter().getView(row, null, list()).findViewById(R.id.icon);
        // getCreatedFromResId gives the drawable resource the image was loaded from, which can be
        // compared with an R.drawable id.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static String started(MainActivity a) {
        // Pops the next started activity; null means nothing was launched since the last call.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getPackage();
    }

    private static MainActivity lock(MainActivity a) {
        a.findViewById(R.id.lock).performClick();
        AndroidHost.pumpService();
        return a;
    }

    @Test
    public void chosenAppBlinksThenStartsOnFixAndForceCloseStopsTheLock() {
        AndroidHost.installApp("com.waze", "Waze");
        AndroidHost.installApp("org.notes", "Notes");
        prefs.edit().putBoolean("appstart", true).putBoolean("forceclose", true).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        a.findViewById(R.id.appchoose).performClick();
        idle();
        // Notes is installed but not yet listed; the first list has only Not chosen, Waze and More
        // apps.
        assertEquals("Not chosen,Waze,More apps,", rows());
        assertEquals(R.drawable.delete, icon(0));
        assertEquals(R.drawable.more, icon(2));
        // Row 2 is More apps, which runs the full scan behind a ProgressDialog that idle()
        // dismisses. Afterwards Notes is listed before Waze.
        list().performItemClick(null, 2, 0);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        idle();
        assertFalse(wait.isShowing());
        assertEquals("Not chosen,Notes,Waze,", rows());
        // Row 2 of the new list is Waze, and choosing it stores both its package and its label.
        list().performItemClick(null, 2, 0);
        assertEquals("com.waze", prefs.getString("appclass", null));
        assertEquals("Waze", prefs.getString("appname", null));
        assertEquals(View.VISIBLE, a.findViewById(R.id.asview).getVisibility());

        // Right after locking, the LED icon shows an animated drawable for the pending app launch.
        ImageView ledicon = lock(a).findViewById(R.id.ledicon);
        assertNotNull(ledicon.getDrawable());
        assertNotNull(ledicon.getAnimation());
        // Clicking the icon cancels the pending launch for this lock: a startappcancel toast
        // appears and the drawable is cleared.
        ledicon.performClick();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.startappcancel)));
        assertNull(ledicon.getDrawable());

        a.findViewById(R.id.unlock).performClick();
        AndroidHost.pumpService();
        // A new lock after the unlock brings back the pending launch that was cancelled on the
        // previous lock.
        lock(a);
        assertNotNull(ledicon.getDrawable());
        AndroidHost.fix();
        assertEquals("com.waze", started(a));
        // With forceclose set, the service stops 5000 ms after the launch: it is still running at
        // 4900 ms and gone after 100 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNotNull(AndroidHost.pumpService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(AndroidHost.pumpService());
    }

    @Test
    public void whileFixedTheAppButtonAndTheFavouritesLaunch() {
        AndroidHost.installApp("com.waze", "Waze");
        AndroidHost.installApp("net.osmand", "OsmAnd");
        prefs.edit().putString("appclass", "com.waze").commit();
        MainActivity a = lock(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The app button stays hidden until there is a fix.
        assertEquals(View.GONE, a.findViewById(R.id.appbtn).getVisibility());
        AndroidHost.fix();
        // appstart is not set here, so the fix shows the launch buttons but starts nothing.
        assertNull(started(a));
        for (int id : new int[]{R.id.appbtn, R.id.applauncher, R.id.fab_appbtn, R.id.fab_applauncher})
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());

        a.findViewById(R.id.appbtn).performClick();
        assertEquals("com.waze", started(a));
        a.findViewById(R.id.fab_applauncher).performClick();
        idle();
        assertEquals("Waze,OsmAnd,", rows());
        // Row 1 of the favourites list is OsmAnd, after Waze in row 0.
        list().performItemClick(null, 1, 0);
        assertEquals("net.osmand", started(a));

        shadowOf(a.getPackageManager()).removePackage("com.waze");
        shadowOf(a.getPackageManager()).removePackage("net.osmand");
        // With both favourites uninstalled, the launcher has nothing to list and shows noapp.
        a.findViewById(R.id.applauncher).performClick();
        idle();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.noapp)));
    }

    @Test
    public void noFavouriteFallsBackToTheFullScanAndFavouritesAreFramedInTheirOrder() {
        AndroidHost.installApp("org.notes", "Notes");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.appchoosetxt).performClick();
        idle();
        // With no favourite installed, the chooser goes straight to the full scan, and its
        // progress dialog is among the shown dialogs.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertEquals("Not chosen,Notes,", rows());

        AndroidHost.installApp("net.osmand", "OsmAnd");
        AndroidHost.installApp("com.waze", "Waze");
        Apps apps = new Apps(a);
        // Scan wraps the favourites in none_app and more_app entries. Waze comes before OsmAnd
        // although OsmAnd was installed first, so the order is not install order.
        assertEquals("[none_app, com.waze, net.osmand, more_app]", classes(apps.Scan(false)));
        assertEquals("[com.waze, net.osmand]", classes(apps.ScanFav(false)));
    }

    private static String classes(List<AppInfo> list) {
        return list.stream().map(x -> x.Class).collect(Collectors.toList()).toString();
    }

    @Test
    public void theShortcutAppStartsOnFixWhileTheButtonKeepsThePreference() {
        AndroidHost.installApp("com.waze", "Waze");
        AndroidHost.installApp("net.osmand", "OsmAnd");
        prefs.edit().putString("appclass", "com.waze").commit();
        // The shortcut names OsmAnd while the saved preference names Waze, so the test can tell
        // which source each launch uses.
        Intent shortcut = new Intent("ShurtcutAppRunAction").putExtra("ShortcutAppClass", "net.osmand");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AndroidHost.pumpService();
        // The service holds the shortcut's app, not the saved preference.
        assertEquals("net.osmand", LockGpsService.getApp());
        AndroidHost.fix();
        assertEquals("net.osmand", started(a));
        a.findViewById(R.id.appbtn).performClick();
        // The app button still launches the saved preference, Waze.
        assertEquals("com.waze", started(a));
    }

    @Test
    public void aChosenAppNoLongerInstalledGivesNoappAndNoLaunch() {
        // appclass names a package that was never installed.
        prefs.edit().putString("appclass", "com.waze").putBoolean("appstart", true).commit();
        MainActivity a = lock(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Locking with that app shows noapp, and the later fix launches nothing.
        assertTrue(ShadowToast.showedToast(a.getString(R.string.noapp)));
        AndroidHost.fix();
        assertNull(started(a));
    }
}
