/*
 * Lets the user pick an installed app and turns it into a launcher shortcut that starts
 * MainActivity with a RUN_APP intent carrying the app class and three option flags. onCreate notes
 * whether the activity was started by ACTION_CREATE_SHORTCUT, then chooseApp scans apps on an
 * AsyncTask. Its onPostExecute either retries with a full scan, shows the picker through
 * showListApp, or parks the result in pendingScan until onResume. Picking an entry calls addIcon,
 * which badges the icon with getIcon, then pins, broadcasts or returns the shortcut and finishes.
 * The lifecycle callbacks, the scan task and the dialog listeners share isRunning, isProgress,
 * wait, isCloseup and appList.
 */
package com.pellavio.gpslock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pellavio.gpslock.activity.widgets.AppsListAdapter;
import com.pellavio.gpslock.model.AppInfo;
import com.pellavio.gpslock.model.Apps;
import com.pellavio.gpslock.util.Toast;
import com.pellavio.gpslock.util.Utils;

import java.util.ArrayList;

public class ShortcutApp extends Activity {
    /**
     * Extra keys that addIcon puts on the run intent: APP holds the app class and the other three
     * hold boolean options.
     */
    public static final String APP = "ShortcutAppClass";
    public static final String APPAGPS = "ShortcutAppAGPSRestart";
    public static final String APPDISP = "ShortcutAppDisplayOn";
    public static final String APPFQ = "ShortcutAppForceQuit";
    public static final String FROM_SETTINGS = "CreateShurtcutFromSettingsAction";
    public static final String RUN_APP = "ShurtcutAppRunAction";
    private static final int SCALE = 3;
    /**
     * Written by the scan's background thread and read in onPostExecute and in the click listener,
     * where a row position indexes it directly.
     */
    private ArrayList<AppInfo> appList;
    private AlertDialog alert;
    private ProgressDialog wait;
    /**
     * True only between onResume and onPause; decides whether a finished scan is shown at once or
     * deferred.
     */
    private boolean isRunning = false;
    /**
     * Set while a scan runs so that onResume can show the wait dialog again.
     */
    private boolean isProgress = false;
    private boolean isDnd = false;
    /**
     * While true, dismissing the picker finishes the activity; cleared just before a rescan so the
     * old dialog can close.
     */
    private boolean isCloseup = true;
    // The kind of scan (true for a full one) whose list is due while paused; onResume shows it.
    private Boolean pendingScan = null;

    /**
     * Display name from the record that Apps.getApp returns for the given class.
     */
    public String getName(String app) {
        return Apps.getApp(this, app).Name;
    }

    // App icon with the small inflater badge drawn in the bottom-right corner
    public Bitmap getIcon(String app) {
        Bitmap rez;
        try {
            // Any failure in the lookup or the conversion falls back to the generic app icon.
            rez = Utils.drawableToBitmap(Apps.getApp(this, app).Icon);
        } catch (Exception e) {
            rez = BitmapFactory.decodeResource(getResources(), R.mipmap.app);
        }
        Bitmap inflaterBmp = BitmapFactory.decodeResource(getResources(), R.drawable.appinflater);
        int width = rez.getWidth();
        int height = rez.getHeight();
        int iwidth = inflaterBmp.getWidth();
        int iheight = inflaterBmp.getHeight();
        // The badge is a third of each side; a 192x192 icon gives a 64x64 badge drawn at
        // (128,128), flush with the bottom-right corner.
        int dwidth = width / 3;
        int dheight = height / 3;
        Bitmap inflaterScaled = Bitmap.createScaledBitmap(inflaterBmp, dwidth, dheight, false);
        int marginW = width - dwidth;
        int marginH = height - dheight;
        // A fresh ARGB_8888 bitmap keeps transparency and leaves both source bitmaps untouched.
        Bitmap doubleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(doubleBitmap);
        canvas.drawBitmap(rez, 0.0f, 0.0f, null);
        canvas.drawBitmap(inflaterScaled, marginW, marginH, null);
        return doubleBitmap;
    }

    private void addIcon(String name, String appClass, boolean forceQuit, boolean displayOn, boolean agpsRestart) {
        StringBuilder label = new StringBuilder();
        label.append(name);
        label.append(" (");
        label.append(getString(R.string.app_name));
        label.append(")");
        Bitmap icon = getIcon(appClass);
        // setAction replaces ACTION_MAIN with RUN_APP, and setClassName makes the intent explicit
        // for MainActivity.
        Intent runIntent = new Intent(Intent.ACTION_MAIN);
        runIntent.setAction(RUN_APP);
        runIntent.putExtra(APP, appClass);
        runIntent.putExtra(APPFQ, forceQuit);
        runIntent.putExtra(APPDISP, displayOn);
        runIntent.putExtra(APPAGPS, agpsRestart);
        runIntent.setClassName(getPackageName(), MainActivity.class.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Pinned shortcuts on Android O and later
            ShortcutManager manager = getSystemService(ShortcutManager.class);
            // The ID is derived from the app class, so repeated requests for the same app reuse
            // one shortcut ID.
            ShortcutInfo info = new ShortcutInfo.Builder(this, "gpslock_" + appClass)
                    .setIcon(Icon.createWithBitmap(icon))
                    .setShortLabel(label.toString())
                    .setIntent(runIntent)
                    .build();
            // When launched through CREATE_SHORTCUT, the shortcut is returned to the caller as the
            // result instead of being pinned here.
            if (this.isDnd) {
                setResult(RESULT_OK, manager.createShortcutResultIntent(info));
            } else {
                manager.requestPinShortcut(info, null);
            }
        } else {
            // Before Android O, shortcuts go through the legacy launcher broadcast, which carries
            // the intent, the label and the bitmap as extras.
            Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, runIntent);
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label.toString());
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            if (this.isDnd) {
                setResult(RESULT_OK, installIntent);
            } else {
                String added = getString(R.string.shortcutadded);
                sendBroadcast(installIntent);
                Toast.makeText(this, name + " - " + added, Toast.LENGTH_LONG).show();
            }
        }
        // Every branch finishes; in the isDnd case, the result set above is what the caller
        // receives.
        finish();
    }

    private void showListApp(boolean showAll) {
        Utils.Log("showListApp()");
        // The adapter and the click listener share appList, so row positions match list indexes.
        AppsListAdapter adapter = new AppsListAdapter(this, this.appList);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.addshortcut, null);
        builder.setTitle(R.string.appstartname);
        builder.setView(view);
        ListView listView = view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                AppInfo info = ShortcutApp.this.appList.get(position);
                if (info.Class.equals(Apps.MORE_APP)) {
                    // Rescan with all apps; keep the activity alive while this dialog closes
                    ShortcutApp.this.isCloseup = false;
                    ShortcutApp.this.chooseApp(true);
                } else if (!info.Class.equals(Apps.NONE_APP)) {
                    // The three option boxes come from the addshortcut layout inside the dialog;
                    // each read is guarded, so a missing box leaves that option false.
                    CheckBox dispLockBox = ShortcutApp.this.alert.findViewById(R.id.shortcutdisplock);
                    CheckBox forceQuitBox = ShortcutApp.this.alert.findViewById(R.id.shortcutfq);
                    CheckBox agpsBox = ShortcutApp.this.alert.findViewById(R.id.shortcutagps);
                    boolean forceQuit = false;
                    try {
                        forceQuit = forceQuitBox.isChecked();
                    } catch (Exception e) {
                    }
                    boolean displayOn = false;
                    try {
                        displayOn = dispLockBox.isChecked();
                    } catch (Exception e) {
                    }
                    boolean agpsRestart = false;
                    try {
                        agpsRestart = agpsBox.isChecked();
                    } catch (Exception e) {
                    }
                    ShortcutApp.this.addIcon(info.Name, info.Class, forceQuit, displayOn, agpsRestart);
                } else {
                    // The "none" entry just closes without creating a shortcut.
                    ShortcutApp.this.finish();
                }
                // Dismissing after every click triggers onDismiss, which finishes the activity
                // unless a rescan cleared isCloseup.
                ShortcutApp.this.alert.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ShortcutApp.this.isCloseup) {
                    ShortcutApp.this.finish();
                }
            }
        });
        this.alert = builder.create();
        // isCloseup is reset only once a dialog is actually shown, so the new picker again ends
        // the activity when dismissed.
        if (!isFinishing()) {
            this.alert.show();
            this.isCloseup = true;
        }
    }

    public void chooseApp(boolean showAll) {
        final Apps apps = new Apps(this);
        // Only full scans show the wait dialog; wait is null while paused, so no dialog appears
        // then.
        if (showAll && this.wait != null && !this.wait.isShowing() && !isFinishing()) {
            this.wait.show();
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Set on the worker thread and cleared in onPostExecute on the UI thread.
                ShortcutApp.this.isProgress = true;
                ShortcutApp.this.appList = apps.Scan(showAll);
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                ShortcutApp.this.isProgress = false;
                if (ShortcutApp.this.wait != null && ShortcutApp.this.wait.isShowing()) {
                    ShortcutApp.this.wait.cancel();
                }
                // A partial scan with two entries or fewer escalates to a full scan: size 2 calls
                // chooseApp(true), while size 3 is shown as is.
                if (!showAll && ShortcutApp.this.appList.size() <= 2) {
                    ShortcutApp.this.chooseApp(true);
                } else if (ShortcutApp.this.isRunning) {
                    ShortcutApp.this.showListApp(showAll);
                } else {
                    // The list is shown only while the activity is resumed; a scan finishing
                    // after onPause leaves its result in appList for onResume.
                    ShortcutApp.this.pendingScan = showAll;
                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher's shortcut picker starts the activity with ACTION_CREATE_SHORTCUT, which
        // makes addIcon return the shortcut as a result instead of installing it.
        if (getIntent().getAction() != null && Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            this.isDnd = true;
        }
        // Starts with the partial list; the full list follows only on request or when the partial
        // one is too short.
        chooseApp(false);
    }

    @Override
    protected void onDestroy() {
        Utils.Log("ShortCut onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Utils.Log("ShortCut onPause()");
        this.isRunning = false;
        // The wait dialog belongs to this window, so it is cancelled and dropped here; onResume
        // builds a new one.
        if (this.wait != null && this.wait.isShowing()) {
            this.wait.cancel();
        }
        this.wait = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        Utils.Log("ShortCut onResume()");
        // Not cancelable, so the user cannot dismiss it while a scan is still running.
        this.wait = new ProgressDialog(this);
        this.wait.setCancelable(false);
        this.wait.setIndeterminate(true);
        this.wait.setMessage(getString(R.string.wait));
        this.isRunning = true;
        // A scan still running across a pause gets its wait dialog back.
        if (this.isProgress && !isFinishing()) {
            this.wait.show();
        }
        super.onResume();
        // Runs after super.onResume so the deferred list is shown once, with its scan kind, and is
        // then cleared.
        if (this.pendingScan != null && !isFinishing()) {
            showListApp(this.pendingScan);
            this.pendingScan = null;
        }
    }
}
