/*
 * Covers ShortcutApp, which builds a launcher shortcut for a chosen app, and MainActivity's
 * handling of the RUN_APP intent such a shortcut carries. setUp installs one app and makes
 * AsyncTask work run inline, so the app scan is done before the list dialog is read. The tests
 * follow four routes. The settings route ends in a pinned shortcut. The launcher's
 * ACTION_CREATE_SHORTCUT route returns the shortcut as a result instead. A scan can end while
 * ShortcutApp is not started. A shortcut launch restarts the lock, opens the app and later stops
 * the lock.
 */
package com.pellavio.gpslock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static com.pellavio.gpslock.AndroidHost.app;
import static com.pellavio.gpslock.AndroidHost.pumpService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Making a desktop shortcut, and starting the app through it. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    static final String WAZE = "com.waze";

    @Before
    public void setUp() {
        AndroidHost.readyToLock();
        AndroidHost.afterFirstRun().commit();
        // Runs AsyncTask work on the calling thread, so the scan result is ready once the main
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AndroidHost.installApp(WAZE, "Waze");
    }

    @Test
    public void settingsButtonMakesAPinnedShortcutToMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.addshortcut, 0);
        // The addshortcut menu item opens ShortcutApp rather than making the shortcut itself.
        assertEquals(ShortcutApp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.addshortcutbtn).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The intent the button starts is fed into a new ShortcutApp, as the system would deliver
        // it.
        Robolectric.buildActivity(ShortcutApp.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.shortcutdisplock)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.shortcutfq)).setChecked(true);
        ListView list = dialog.findViewById(R.id.listview);
        // The list holds 3 entries; position 1 is the one that yields the installed app's
        // shortcut, as the label check below shows.
        assertEquals(3, list.getCount());
        list.performItemClick(null, 1, 1);

        // The two checked boxes come back as the APPDISP and APPFQ extras of the pinned shortcut's
        // intent.
        ShortcutInfo shortcut = app().getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        // The label is the app's name followed by a suffix in parentheses.
        assertEquals("Waze (GPS Locker)", shortcut.getShortLabel().toString());
        assertEquals(Icon.TYPE_BITMAP, shortcut.getIcon().getType());
        Intent run = shortcut.getIntent();
        assertEquals(MainActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(ShortcutApp.RUN_APP, run.getAction());
        assertEquals(WAZE, run.getStringExtra(ShortcutApp.APP));
        assertTrue(run.getBooleanExtra(ShortcutApp.APPDISP, false));
        assertTrue(run.getBooleanExtra(ShortcutApp.APPFQ, false));
        // The default of true makes this check prove that the extra is present and false, not
        // merely absent.
        assertFalse(run.getBooleanExtra(ShortcutApp.APPAGPS, true));
    }

    @Test
    public void launcherCreateShortcutGetsTheShortcutBack() {
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        // Resolving through the package manager checks the manifest: the create-shortcut action
        // must reach ShortcutApp with the translucent theme.
        ResolveInfo found = app().getPackageManager().resolveActivity(create, 0);
        assertEquals(ShortcutApp.class.getName(), found.activityInfo.name);
        assertEquals(R.style.Theme_AppCompat_Translucent, found.activityInfo.theme);
        ShortcutApp activity = Robolectric.buildActivity(ShortcutApp.class, create).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
        // On this route nothing is pinned; the shortcut travels back only in the result intent.
        assertTrue(app().getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }

    @Test
    public void aScanThatEndsWhileAwayIsListedOnReturn() {
        // Only created, not started: the scan completes, but no dialog may appear until start and
        // resume.
        ActivityController<ShortcutApp> shortcut = Robolectric.buildActivity(ShortcutApp.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        shortcut.start().resume();
        assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getCount());
    }

    @Test
    public void shortcutLaunchRestartsTheLockWithItsFlagsLaunchesTheAppAndQuits() {
        LockGpsService.startService(app());
        assertNotNull(pumpService());
        Intent shortcut = new Intent(ShortcutApp.RUN_APP).setClass(app(), MainActivity.class)
                .putExtra(ShortcutApp.APP, WAZE).putExtra(ShortcutApp.APPFQ, true)
                .putExtra(ShortcutApp.APPDISP, true).putExtra(ShortcutApp.APPAGPS, true);
        // The running lock stops at once and comes back only after the 1 s delay, now with the
        // shortcut's display-lock and AGPS-restart flags.
        Robolectric.buildActivity(MainActivity.class, shortcut).setup();
        assertNull(pumpService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(pumpService());
        assertTrue(LockGpsService.getDisplayLock());
        assertTrue(LockGpsService.getAgpsRestart());

        // After AndroidHost.fix() the shortcut's app is launched; five seconds later the lock has
        // stopped.
        AndroidHost.fix();
        assertEquals(WAZE, shadowOf(app()).getNextStartedActivity().getPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(pumpService());
    }
}
