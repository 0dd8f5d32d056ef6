/*
 * Runs the main screen of a GPS lock app. It starts and stops LockGpsService, shows per-satellite
 * signal bars, a status LED and location text, launches a chosen favorite app once a fix arrives,
 * and stores the settings switches through MyPrefs. onCreate builds either the toolbar layout or
 * the legacy layout, then the buttons, then a two-page ViewPager; the pager's static fragments
 * call back through the static mMain to wire the satellites page and the settings page. The
 * service reports through the LockState callbacks (onUpdate, setLocation, setStatusGps, setFix)
 * once satteliteSetup registers the activity; onPause unregisters it and onResume registers it
 * again. Shortcut intents fill the shortcutapp fields, which decide automatic service start, app
 * launch on fix and a screen-dim wake lock held while waiting. For non-prime users, ads appear
 * only after the consent flow: initPrime, then updateConsent, then checkConsentStatus, then
 * initAds.
 */
package com.pellavio.gpslock;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.pellavio.gpslock.activity.widgets.AppsListAdapter;
import com.pellavio.gpslock.model.AppInfo;
import com.pellavio.gpslock.model.Apps;
import com.pellavio.gpslock.model.GSat;
import com.pellavio.gpslock.model.MyPrefs;
import com.pellavio.gpslock.model.Sat;
import com.pellavio.gpslock.service.Commands;
import com.pellavio.gpslock.service.LockGpsService;
import com.pellavio.gpslock.service.LockState;
import com.pellavio.gpslock.util.Alarm;
import com.pellavio.gpslock.util.TextUtils;
import com.pellavio.gpslock.util.Toast;
import com.pellavio.gpslock.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements LockState {


    private static final boolean SHOW_CLOSE_DIALOG = true;

    /**
     * When true, ButtonSetup applies the stored "fab" preference to pick which of the two button
     * rows is visible.
     */
    private static final boolean BOTH_BTN = true;
    public static final boolean DEBUG = false;

    private static final boolean LEGACY_DEVICE = false;

    /**
     * Shared scale for every signal bar. It is static and non-final: setStatusBars raises it to
     * the strongest power seen plus MAX_SIGNAL_UP, capped at 100, and never lowers it, so the
     * scale carries over to later instances in the same process.
     */
    private static float MAX_SIGNAL = 50;
    private static final float MAX_SIGNAL_UP = 5;

    //Saving btn's
    private FloatingActionButton fabServ;
    /**
     * Floating and plain variants of the same actions. setNewBtns shows one row or the other, and
     * the update methods null-check each button because some belong to the settings page, which
     * may not exist yet.
     */
    private FloatingActionButton fabAppBtn;
    private FloatingActionButton fabLauncher;
    private AppCompatButton lock;
    private AppCompatButton unlock;
    private AppCompatImageButton appbtn;
    private AppCompatImageButton appchoose;
    private AppCompatImageButton applauncher;
    private AppCompatButton buy;
    private AppCompatButton policy;
    private LinearLayout oldBtn;
    private LinearLayout newBtn;

    //saving mnews
    private MenuItem buyMenu = null;

    //Saving state
    private TextView inf_sat; //Satelite statistic string
    /**
     * inf_sat and inf_loc are null until the satellites page is built. clearScreen and
     * clearAccuracy test for that; the setLocation overloads write inf_loc directly.
     */
    private TextView inf_loc; //Satelite location string
    private ImageView led; //Satelite status led
    private ImageView ledicon; // Status led icon

    //Vuew pager
    private ViewPager mViewPager;

    //-extra app
    private boolean shortcutappstart = false;
    /**
     * Launch parameters copied from a shortcut intent by updateShortcut: whether to launch an app
     * on fix, whether to stop the service after that launch, the display-lock flag and the
     * assisted-GPS flag. shortcutapp holds a package name or the sentinel "none_app".
     */
    private boolean shortcutappclose = false;
    private boolean shortcutappdisplock = false;
    private boolean shortcutappagps = false;
    private String shortcutapp = "none_app";
    /**
     * Filled on a background thread by chooseApp or showFavApp and then read on the main thread by
     * the dialog that follows. Both pickers share this one field.
     */
    private ArrayList<AppInfo> appList; //App list for lucher

    /**
     * One GSat per inflated satellite row, SATS of them, created in satteliteSetup; null before
     * that page exists.
     */
    private List<GSat> gsat = null;	//List of satelite progress bars

    /**
     * Created with the activity on the main thread. Every delayed service restart, app launch and
     * wake-lock release is posted here.
     */
    private Handler h = new Handler();
    /**
     * Progress dialog shown only during the full app scan in chooseApp(true), and cancelled in
     * that scan's onPostExecute.
     */
    private ProgressDialog wait; //Load feavorite app splash screen message

    /**
     * Set in onCreate when first-run defaults are written. It suppresses the automatic service
     * start in onResume; for prime users, initPrime starts the service in that case instead.
     */
    private boolean first_run = false; //Fisrts run for ads & first help

    /**
     * Static, so it survives activity recreation within the process. Once onResume has run, it
     * blocks the automatic service start on later resumes. The quit button and setStopApp clear
     * it, so the next launch starts the service again.
     */
    private static boolean mRunned = false; //Runned flag to prevent destroing of app, if on pause before that app was loaded

    /**
     * Blink animation that updateLed applies to ledicon while the service runs without a fix.
     */
    private Animation blinkIconAnim = null; //Animation for app startup

    private Toolbar toolbar = null;
    private NotificationManager notificationManager = null;

    /**
     * setStatusBars clears the accuracy text whenever fewer than this many satellites are used in
     * the fix.
     */
    private static final int FINESAT = 4; //Minimum satelites for GPS fix
    /**
     * Used only on the non-GNSS colouring path of setStatusBars. A satellite number above 64 and
     * below BAYDU gets bar_2: for example 70 gets bar_2, while 64 itself gets bar_1 because the
     * test is strict.
     */
    private static final int GLONASS = 64; //Offset for Glonass statellites
    /**
     * Number of rows inflated up front. Satellites beyond this count in a status list get no row.
     */
    private static final int SATS = 48; //Maximum statellites to display

    private static final String MOB_ID = "YOUR_ADMOB_AD_UNIT_ID";
    private static final String GAM_ID = "YOUR_GAM_AD_UNIT_ID";

    /**
     * Request code for the notification permission. It differs from LOCATION_REQUEST so
     * onRequestPermissionsResult can tell the two answers apart.
     */
    private static final int POST_NOTIFICATION = 201;

    //ADS
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    /**
     * Gates ad pause, resume and creation in onPause, onResume and initAds.
     */
    private static final boolean ADS = true;

    /**
     * Index of the buy entry in the inflated toolbar menu. onCreate reads getItem at this index,
     * so R.menu.main must keep the buy item at position 4.
     */
    private static final int MENU_BUY_INX = 4;

    /**
     * Binds the main-layout buttons. It must run after setContentView and after prefs is created,
     * because it reads the "fab" preference and calls appButtonAppUpdate. Several controls share
     * handlers: the service FAB and the LED toggle the service, and a long press on the FAB
     * restarts assisted GPS.
     */
    private void ButtonSetup() {

        //Set up buttons
        oldBtn = findViewById(R.id.old_btn);
        newBtn = findViewById(R.id.new_btn);


        fabServ = findViewById(R.id.fab_service);

        fabServ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the live service state, so one button serves as both start and stop.
                if(LockGpsService.isStarted(MainActivity.this)) {
                    stopService();
                } else {
                    startService();
                }
            }
        });

        fabServ.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // aGpsRestart stops a running service, refreshes assisted data and restarts the
                // service after START_DELAY. Returning true consumes the long press so no click
                // follows.
                aGpsRestart();
                return true;
            }
        });


        fabAppBtn = findViewById(R.id.fab_appbtn);
        fabAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startApp(MainActivity.this,false);
            }
        });

        fabLauncher = findViewById(R.id.fab_applauncher);
        fabLauncher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFavApp();
            }
        });


        // stateUpdate keeps exactly one of lock and unlock visible, matching the service state.
        lock = findViewById(R.id.lock);
        unlock = findViewById(R.id.unlock);

        appbtn = findViewById(R.id.appbtn);
        appbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startApp(MainActivity.this,false);
            }
        });

        applauncher = findViewById(R.id.applauncher);
        applauncher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFavApp();
            }
        });

        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationManager manager = (LocationManager) getSystemService(
                        LOCATION_SERVICE );

                // With the GPS provider off, start is refused with a toast and the service is not
                // started.
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    Toast.makeText(MainActivity.this,getString(R.string.nogps),Toast.LENGTH_SHORT).show();
                else {
                    if (!LockGpsService.isStarted(MainActivity.this)) {
                        // From the settings page, the pager returns to the satellites page so the
                        // user can watch the fix being acquired.
                        if(currentTab > 0)
                            openSattelites();

                        // Without location permission, startService shows the explanation dialog
                        // instead of starting.
                        startService();
                    }
                }
            }
        });


        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LockGpsService.isStarted(MainActivity.this)) {
                    stopService();
                }
            }
        });

        // "fab" defaults to true and is passed as the old argument. True shows the old_btn row;
        // false shows the new_btn row.
        if(BOTH_BTN) //get full view of buttons
            setNewBtns(prefs.get("fab", true));

        appButtonAppUpdate();
    }

    /**
     * Confirms a clipboard copy by quoting the copied text, followed by the shared-text string
     * resource.
     */
    private void Message(String mess) {

        Toast.makeText(this,"\"" + mess + "\" -- " + getString(R.string.shared) ,Toast.LENGTH_SHORT).show();

    }

    /**
     * Wires the settings page view; it runs from SectionFragmentSettings.onCreateView each time
     * that view is created. Every switch is set from prefs before its listener is attached, so the
     * initial setChecked does not write back, vibrate or play a sound.
     */
    private void SettingsSetup(View v) {

        policy = v.findViewById(R.id.policy);
        //set up Private Policy button section
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivatePolicy(false);
            }
        });

        //set up Buy button section
        buy = v.findViewById(R.id.buy);
        // Visibility is taken from Prime at creation; initPrime's callback sets it again once the
        // license state is known.
        buy.setVisibility(Prime.isPrime() ? View.GONE : View.VISIBLE);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyLicense();
            }
        });

        //Thx
        thx = v.findViewById(R.id.thx);

        // The thank-you text is shown only to prime users, as the inverse of the buy button.
        thx.setVisibility(Prime.isPrime() ? View.VISIBLE : View.GONE);
        thx.setLinksClickable(true);
        thx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Opens an activity of a separate package by explicit component name. Any
                    // failure, for instance when that package is not installed, is logged and
                    // ignored.
                    if(Utils.isAlive()) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.pellavio.gpslockprime", "com.pellavio.gpslockprime.Launcher"));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e("LaunchPrime", e.toString());
                }

            }
        });

        //set up Add icon to desktop button section
        AppCompatButton addshortcutbtn = v.findViewById(R.id.addshortcutbtn);
        addshortcutbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addShortcutDesktop();
            }
        });

        //Set up Assisted gps update by restart button
        AppCompatButton agpsup = v.findViewById(R.id.agpsup);
        agpsup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aGpsRestart();
            }
        });

        //Set up app selector button section
        appchoose = v.findViewById(R.id.appchoose);
        appchoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseApp(false);
            }
        });

        //Set up clickable text for app selector button section
        View appchoosetxt = v.findViewById(R.id.appchoosetxt);
        appchoosetxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseApp(false);
            }
        });

        //Set up quit button section
        View quit_btn = v.findViewById(R.id.quit_btn);
        quit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Quitting here clears mRunned so a later launch starts the service automatically
                // again.
                if(LockGpsService.isStarted(MainActivity.this)) {
                    stopService();
                }
                mRunned = false;
                finish();
            }
        });

        //Set up rate us button section
        View rate_btn = v.findViewById(R.id.rateus_btn);
        rate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateUs();
            }
        });

        //Set up help button section
        View help_btn = v.findViewById(R.id.help_btn);
        help_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp(false, true, false);
            }
        });


        //Checkbox part

        //Set up Auto-lock
        final SwitchCompat alock = v.findViewById(R.id.alock);
        // Each switch maps one-to-one to a preference key; its listener persists the key and, for
        // some keys, also notifies the service or plays a sample.
        alock.setChecked(prefs.getBool("alock"));
        alock.setOnCheckedChangeListener(onCl);

        //Set up Watch charge process
        final SwitchCompat dcwatch = v.findViewById(R.id.dcwatch);
        // The stored key is "dcwath2", spelled as it stands. The switch is enabled only while
        // auto-lock is on, and onCl keeps that link on later changes.
        dcwatch.setChecked(prefs.getBool("dcwath2"));
        dcwatch.setOnCheckedChangeListener(onDc);
        dcwatch.setEnabled(alock.isChecked());

        // Hidden from API 26 on; the stored value is kept but can no longer be changed here.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            dcwatch.setVisibility(View.GONE);
        }

        //Set up Auto restart service
        final SwitchCompat restart = v.findViewById(R.id.restart);
        restart.setChecked(prefs.getBool("restart"));
        restart.setOnCheckedChangeListener(onRe);

        //Set up Load app
        final SwitchCompat appst = v.findViewById(R.id.appstart);
        appst.setChecked(prefs.getBool("appstart"));
        appst.setOnCheckedChangeListener(onApp);

        //Set up Imperial units
        final SwitchCompat im = v.findViewById(R.id.infm);
        im.setChecked(prefs.getBool("infm"));
        im.setOnCheckedChangeListener(onFm);

        //Set up Floating section
        SwitchCompat fab = v.findViewById(R.id.old_btn_sw);
        // Checked means the old button style, so the switch shows the inverse of "fab", and onOld
        // writes the inverse back.
        fab.setChecked(!prefs.get("fab", true));
        fab.setOnCheckedChangeListener(onOld);

        //All time screen on
        final SwitchCompat ds_lock = v.findViewById(R.id.disp_lock);
        ds_lock.setChecked(prefs.getBool("disp_lock"));
        ds_lock.setOnCheckedChangeListener(onDispLock);

        final SwitchCompat ds_off = v.findViewById(R.id.disp_off);
        ds_off.setChecked(prefs.getBool("disp_off"));
        ds_off.setOnCheckedChangeListener(onDispOff);

        final SwitchCompat ds_forceclose = v.findViewById(R.id.forceclose);
        ds_forceclose.setChecked(prefs.getBool("forceclose"));
        ds_forceclose.setOnCheckedChangeListener(onFc);

        final SwitchCompat vibro = v.findViewById(R.id.vibro);
        vibro.setChecked(prefs.getBool("vibro"));
        vibro.setOnCheckedChangeListener(onVe);

        final SwitchCompat sound = v.findViewById(R.id.sound);
        sound.setChecked(prefs.getBool("sound"));
        sound.setOnCheckedChangeListener(onSe);

        //Set up favorite button
        appButtonSetUpdate(v);

    }

    //Satelite status setup
    private void satteliteSetup(View v) {

        //Satelite lock led
        led = v.findViewById(R.id.led);
        // satteliteSetup runs from SectionFragmentSattelites.onCreateView, so it can run again
        // when that view is recreated; each run rebinds the views, rebuilds the rows and registers
        // this activity with the service again. The LED toggles the service the same way the FAB
        // does.
        led.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LockGpsService.isStarted(MainActivity.this)) {
                    stopService();
                } else {
                    startService();
                }
            }
        });

        //satteliet information
        inf_sat = v.findViewById(R.id.info_sat);
        inf_loc = v.findViewById(R.id.info_loc);

        // Tapping the statistics text triggers the assisted-GPS restart; tapping the location text
        // copies the coordinates.
        inf_sat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aGpsRestart();
            }
        });

        inf_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyGPS();
            }
        });


        //Icon opf running app
        ledicon= v.findViewById(R.id.ledicon);
        // Loaded once per setup and attached to ledicon by updateLed while waiting for a fix.
        blinkIconAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.blink);

        // Tapping the blinking app icon cancels the pending launch on fix. It clears the shortcut
        // start flag and sets autostartcancel, so setLedIcon hides the icon and startApp(…, true)
        // returns early. It also releases the wake lock.
        ledicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shortcutappstart=false;
                autostartcancel=true;
                updateLed();
                mWakeUnlock();
                Toast.makeText(MainActivity.this,getString(R.string.startappcancel),Toast.LENGTH_SHORT).show();
            }
        });


        //Set up status section
        LayoutInflater ltf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // All SATS rows are inflated once and then hidden by clearScreen. setStatusBars later only
        // changes visibility and values, with no inflation per update.
        LinearLayout lg = v.findViewById(R.id.graphs);
        gsat = new ArrayList<>();
        for(int i=0; i < SATS; i++) {
            LinearLayout gr = (LinearLayout) ltf.inflate(R.layout.satellite, null);
            LinearLayout satview = gr.findViewById(R.id.sat);
            TextView td = gr.findViewById(R.id.sattext);
            ProgressBar sb = gr.findViewById(R.id.satpwr);
            TextView pr = gr.findViewById(R.id.pwrtext);
            ProgressBar fsb = gr.findViewById(R.id.fixpwr);
            LinearLayout txtbg = gr.findViewById(R.id.settextbg);
            gsat.add(GSat.getGSat(satview, td, sb, pr, fsb, txtbg));
            lg.addView(gr);
        }
        // clearScreen needs gsat filled. GuiReady is set only after ledicon and the rows exist,
        // since onResume's guiUpdate reaches setLedIcon, which uses ledicon directly.
        clearScreen();
        GuiReady = true;
        LockGpsService.registerStateListener(this);
    }

    /**
     * Runs only while "fisrtinit" is not 1. It stores the first app from Apps.getFrstApp as the
     * favorite only when none is stored and the key is absent, and turns sound and vibration on if
     * they were never set. It then writes "fisrtinit" as 1 so onCreate skips this from then on.
     */
    private void setDefaults() {

        AppInfo fav = Apps.getFrstApp(this);
        String app = prefs.get("appclass","none_app");

        if(fav != null && app.equals("none_app") && !prefs.check("fisrtinit")) {
            prefs.set("appclass", fav.Class);
            prefs.set("appname", fav.Name);
        }

        if(!prefs.check("sound"))
            prefs.set("sound",true);
        if(!prefs.check("vibro"))
            prefs.set("vibro",true);

        prefs.set("fisrtinit", 1);
        prefs.commit();

    }

    /**
     * On the non-GNSS path of setStatusBars, satellite numbers at or above this get bar_3: for
     * example, 120 gets bar_3.
     */
    private static final int BAYDU = 100;

    /**
     * Resets the counters to 0, the fix time to "--" and the accuracy text, and hides every row.
     * Nothing happens while inf_sat is null, that is, before the satellites page exists.
     */
    private void clearScreen() {
        synchronized (this) {
            if (inf_sat != null) {
                inf_sat.setText(getString(R.string.in_use) + " " + "0" + "\n"
                        + getString(R.string.in_view) + " " + "0" + "\n"
                        + getString(R.string.fix) + " " + "--");
                clearAccuracy();
                for(int i = 0; i < gsat.size(); i++) {
                    GSat s = gsat.get(i);
                    s.sat.setVisibility(View.GONE);
                    s.pr.setText("");
                    s.bar.setProgress(0);
                    s.fbar.setProgress(0);
                    s.txt.setTextColor(Color.GRAY);
                    s.bar.setVisibility(View.GONE);
                    s.fbar.setVisibility(View.GONE);
                    s.txt.setText("--");
                }
            }
        }

    }

    /**
     * Page count returned by SectionsPagerAdapter: page 0 is satellites, page 1 is settings.
     */
    public static final int TABS = 2;

    //~~~~~~~~~
    private boolean GuiReady = false;
    /**
     * Time to first fix in milliseconds, from setFix or the SET_FIX broadcast; 0 shows as "--".
     * For example, 12345 ms shows as 12 sec after integer division by 1000.
     */
    private long fixLogMs = 0;

    private static final int LOCATION_REQUEST = 113;
    /**
     * Delay in milliseconds for the service starts and app launches posted on h.
     */
    private static final int START_DELAY = 1000; //For autostart delay

    /**
     * Only fine location is checked; startService and onRequestPermissionsResult both rely on this
     * test.
     */
    private boolean canAccessLocation() {
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private static final boolean BGLOC = false;
    //Location permission dialog
    private void showLocationDialog() {

        // Explains the location request before the system prompt. It cannot be cancelled, so the
        // user must pick a button. Exit only dismisses it; Accept requests fine location, and the
        // answer returns to onRequestPermissionsResult with LOCATION_REQUEST.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.bgloc_title);
        builder.setMessage(R.string.bgloc_text);
        builder.setIcon(R.drawable.location);
        builder.setCancelable(false);

        builder.setNegativeButton(R.string.bgloc_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton(R.string.bgloc_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_REQUEST);
            }
        });
        // The dialog is shown only when Utils.isAlive reports true.
        if(Utils.isAlive())
            builder.show();
    }

    /**
     * Scrolls to page 0 and also calls setTab directly, so the title and icon change even when the
     * pager reports no page change.
     */
    private void openSattelites() {
        //Set start screen
        if(mViewPager != null) {
            mViewPager.setCurrentItem(0,true);
            setTab(0);
        }

    }

    private void openSettings() {

        //Set start screen
        if(mViewPager != null) {
            mViewPager.setCurrentItem(1,true);
            setTab(1);
        }

    }

    /**
     * isLoaded runs before super.onCreate. After that, the order matters: mMain and prefs must
     * exist before ButtonSetup and fragmentsSetup, because both the buttons and the pager's
     * fragments use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        isLoaded();

        super.onCreate(savedInstanceState);

        Utils.Log("onCreate()");

        // Pager fragments reach satteliteSetup and SettingsSetup through this static field, so it
        // must be set before fragmentsSetup.
        mMain = this;

        prefs = new MyPrefs(this);

        // The back dispatcher routes to backPressed, which leaves the settings page first, then
        // asks before quitting a running service.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backPressed();
            }
        });

        // Reads the launching intent now so the shortcut fields are set before onResume decides on
        // an automatic start.
        updateShortcut();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The device check picks the layout. emtbar true means the legacy header (samslogo,
        // stitle) instead of a toolbar, and setTab and initPrime branch on it.
        if(!isLegacyDevice()) {
            emtbar = false;
            setContentView(R.layout.activity_main);

            toolbar = findViewById(R.id.toolbar);

            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.green_dark));
            // Colours the recents entry with the same dark green as the status bar.
            this.setTaskDescription(new ActivityManager.TaskDescription(null,null,getResources().getColor(R.color.green_dark)));

            // On the satellites page the navigation icon is MAIN_ICON, which opens settings;
            // setTab swaps in a back icon on the settings page.
            toolbar.setNavigationIcon(MAIN_ICON);

            //Toolbar onClick
            toolbar.setNavigationOnClickListener(v -> {
                //Back arrow if on app tab
                if (currentTab > 0) openSattelites();
                    //Gear if on status tab
                else openSettings();
            });


            // Toolbar menu handler. It mirrors onOptionsItemSelected for legacy devices and also
            // handles the privacy-policy item, which the legacy handler has no branch for.
            toolbar.setOnMenuItemClickListener(
                    new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            if (item.getItemId() == R.id.addshortcut)
                                addShortcutDesktop();
                            else if (item.getItemId() == R.id.copy_coords)
                                copyGPS();
                            else if (item.getItemId() == R.id.buy)
                                buyLicense();
                            else if (item.getItemId() == R.id.agpsrestm) {
                                aGpsRestart();
                            } else if (item.getItemId() == R.id.settings) {
                                openSettings();
                            } else if (item.getItemId() == R.id.rateus) {
                                rateUs();
                            } else if (item.getItemId() == R.id.pp) {
                                showPrivatePolicy(false);
                            } else if (item.getItemId() == R.id.help) {
                                showHelp(false, true, false);

                            } else if (item.getItemId() == R.id.quit) {

                                if (LockGpsService.isStarted(MainActivity.this)) {
                                    stopService();
                                }
                                // finishAll finishes the activity and resets the static launch
                                // flags, so the next start begins fresh.
                                finishAll();
                            } else if (item.getItemId() == android.R.id.home) {
                                //Back arrow if on app tab
                                if (currentTab > 0) openSattelites();
                                //Simple return
                            }
                            // Returns true for every item, handled or not.
                            return true;
                        }
                    });

            //Move navigation icon to left
            toolbar.setContentInsetStartWithNavigation(0);

            //TOP menu
            toolbar.inflateMenu(R.menu.main);

            toolbar.setLogo(null);
            toolbar.setTitle(R.string.app_name);

            // Kept so initPrime can hide the buy entry for prime users.
            buyMenu = toolbar.getMenu().getItem(MENU_BUY_INX);
        }
        else {

            // The legacy layout has no toolbar, so the header's two views take over its navigation
            // and menu roles.
            emtbar = true;
            setContentView(R.layout.activity_main_sams);


            findViewById(R.id.samslogo).setOnClickListener(v -> {
                //Back arrow if on app tab
                if (currentTab > 0) openSattelites();
                    //Gear if on status tab
                else openSettings();
            });

            findViewById(R.id.ssettings).setOnClickListener(v -> {

                // Shows the menu that onCreateOptionsMenu inflates only on legacy devices.
                openOptionsMenu();

            });

        }

        // Any value other than 1 for "fisrtinit" marks a first run.
        if (prefs.get("fisrtinit",0) != 1) {  //set default parameters, if not set
            first_run = true;
            setDefaults();
        }

        ButtonSetup();
        fragmentsSetup();

        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Only warns when GPS is off; setup continues either way.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            Toast.makeText(MainActivity.this, getString(R.string.nogps), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only legacy devices get a system options menu; toolbar devices use the toolbar's own
        // menu.
        if (isLegacyDevice()) {
            getMenuInflater().inflate(R.menu.main_legacy, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Utils.Log("onNewIntent");
        // setIntent makes updateShortcut read the new intent rather than the original launch
        // intent; onResume follows and acts on the refreshed fields.
        setIntent(intent);
        updateShortcut();
        super.onNewIntent(intent);
    }

    //Main toolbar menu events only for old devices
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On toolbar devices this does nothing and still returns true.
        if (isLegacyDevice()) {
            if (item.getItemId() == R.id.addshortcut)
                addShortcutDesktop();
            else if (item.getItemId() == R.id.copy_coords)
                copyGPS();
            else if (item.getItemId() == R.id.buy)
                buyLicense();
            else if (item.getItemId() == R.id.agpsrestm) {
                aGpsRestart();
            } else if (item.getItemId() == R.id.settings) {
                openSettings();
            } else if (item.getItemId() == R.id.rateus) {
                rateUs();
            } else if (item.getItemId() == R.id.help) {
                showHelp(false, true, false);

            } else if (item.getItemId() == R.id.quit) {

                if (LockGpsService.isStarted(MainActivity.this)) {
                    stopService();
                }
                finishAll();
            } else if (item.getItemId() == android.R.id.home) {
                //Back arrow if on app tab
                if (currentTab > 0) openSattelites();
                    //Simple return
            }
        }
        return true;

    }



    /**
     * Pauses the ad, detaches the Toast helper's view and unregisters from the service so
     * callbacks stop touching views. It also releases the wake lock and clears a leftover
     * notification.
     */
    @Override
    protected void onPause()
    {
        if(ADS) {
            if (adView != null) {
                Log.d("Ads", "On pause");
                adView.pause();
            }
        }

        Toast.setView(null);
        LockGpsService.unregisterStateListener(this);
        mWakeUnlock();
        fixNoty();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Location answers are checked again with canAccessLocation instead of reading
        // grantResults. A denial shows accgpserr and leaves the service stopped.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_REQUEST:
                if (canAccessLocation()) {
                    // On API 33+ the notification permission is asked for first if it is missing.
                    // The service then starts once that request is answered.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            //Android 13+ needs the notification permission
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                    POST_NOTIFICATION);
                        } else {
                            startService();
                        }
                    } else {
                        startService();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.accgpserr), Toast.LENGTH_LONG).show();
                }
                break;
            // The service starts whatever the answer to the notification request was.
            case POST_NOTIFICATION:
                Log.v("NOTY", "on POST_NOTIFICATION");
                startService();
                break;
        }
    }


    //Samsung devices on Android 4.2.2 use the legacy layout
    public static boolean isLegacyDevice() {

        // True only when the manufacturer equals the literal below, ignoring case, and the release
        // starts with "4.2.2". For example, "4.2.2" matches and "4.2" does not.
        boolean r = false;
        String brand = Build.MANUFACTURER;
        String v = Build.VERSION.RELEASE;

        if("samsung".equalsIgnoreCase(brand)) {
            if(v.startsWith("4.2.2")) {
                r = true;
            }
        }

        return r;
    }

    //Init guiUpdate
    @Override
    protected void onResume() {
        // isLoaded runs before super.onResume, as in onCreate.
        isLoaded();
        super.onResume();

        if(ADS) {
            if (adView != null) {
                Log.d("Ads", "On resume");
                adView.resume();
            }
        }

        // The Toast helper gets the content root while the activity is visible; onPause and
        // onDestroy clear it again.
        Toast.setView(findViewById(android.R.id.content));

        // Automatic start after START_DELAY when the service is stopped and either this is the
        // first resume in the process outside first run, or a shortcut asked for an app launch.
        // For example, a cold start with the service off starts it after 1 s; a later resume finds
        // mRunned true and starts nothing.
        if((!mRunned && !LockGpsService.isStarted(this) && !first_run)
            || (!LockGpsService.isStarted(this)&& shortcutappstart)) {
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startService();
                }
            }, START_DELAY);

        }  else if(LockGpsService.isStarted(this) && shortcutappstart ) {
            if(LockGpsService.getDisplayLock() != shortcutappdisplock || LockGpsService.getAgpsRestart() != shortcutappagps) {
                // The service is stopped now and started again after START_DELAY so it picks up
                // the shortcut's flags.
                stopService();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startService();
                    }
                }, START_DELAY);
            }
            else if ((LockGpsService.isFix() && !LockGpsService.getApp().equals(shortcutapp) && shortcutappstart) ||
                    (LockGpsService.isFix() && !autostartcancel && shortcutappstart)
            ) {
                // Cleared so that startApp(…, true) is not blocked when the posted launch runs.
                autostartcancel=false;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startApp(mMain,true);
                    }
                }, START_DELAY);
            }

        }

        // Set only after the start decision above, so that decision sees whether this is the first
        // resume.
        mRunned = true;

        // GuiReady is true only after satteliteSetup; before that, the satellites fragment's
        // onCreateView runs guiUpdate itself.
        if(GuiReady) {
            guiUpdate();
            LockGpsService.registerStateListener(this);
        }

        // mWakeLock itself acquires only when app start on fix is enabled or a shortcut is
        // pending.
        if(!autostartcancel)
            mWakeLock();

        fixNoty();

        // Queried on every resume, so license changes update the ads and the titles.
        initPrime();
    }

    @Override
    public void onDestroy() {

        // Releases the ad, the Toast helper view and the wake lock, and clears a stale
        // notification, mirroring onPause.
        if(adView != null) {
            Log.d("Ads","On destroy");
            adView.destroy();
        }

        Toast.setView(null);
        mWakeUnlock();
        fixNoty();
        super.onDestroy();
    }

    //Service state changed
    @Override
    public void onUpdate() {
        // Service state changes refresh the buttons, the favorite icon and the LED together.
        update();
    }

    //Update location information, if new location update
    @Override
    public void setLocation(Location loc) {
        // Stores the coordinates for copyGPS and formats the text using the imperial-units
        // preference. A null location leaves the previous text and values.
        synchronized (this) {
            if (loc != null) {
                latc = loc.getLatitude();
                longc = loc.getLongitude();
                String rloc = TextUtils.getLocationText(this, loc, prefs.getBool("infm"));
                inf_loc.setText(rloc);
            }
        }
    }

    /**
     * Stores the page in static currentTab, which the back handling and the navigation clicks
     * read. Page 0 shows the app name (with the prime suffix for prime users) and MAIN_ICON; any
     * other page shows the tab2 title and a back icon. The legacy branch does the same on samslogo
     * and stitle and prints any exception.
     */
    public void setTab(int tab) {
        synchronized (this) {
            currentTab = tab;

            if(!emtbar) {

                if (tab == 0 && toolbar != null) {
                    if (Prime.isPrime()) {
                        toolbar.setTitle(getString(R.string.app_name) + " " + getString(R.string.prime));
                    } else {
                        toolbar.setTitle(R.string.app_name);
                    }
                    toolbar.setNavigationIcon(MAIN_ICON);

                } else if (tab != 0 && toolbar != null) {
                    toolbar.setTitle(R.string.tab2);
                    toolbar.setNavigationIcon(R.drawable.back);
                }
            } else {

                try {
                    if (tab == 0) {
                        findViewById(R.id.samslogo).setBackgroundResource(MAIN_ICON);
                        if(Prime.isPrime()) {
                            ((TextView) findViewById(R.id.stitle)).setText(getString(R.string.app_name) + " " + getString(R.string.prime));
                        } else {
                            ((TextView) findViewById(R.id.stitle)).setText(getString(R.string.app_name));
                        }

                    } else {
                        findViewById(R.id.samslogo).setBackgroundResource(R.drawable.back);
                        ((TextView) findViewById(R.id.stitle)).setText(R.string.tab2);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void updateShortcut() {

        // The action and extra names are the ones ShortcutApp builds the shortcut intent with.
        // A non-shortcut intent resets only the start flag and the app; the
        // close, display and AGPS flags keep their previous values.
        if (getIntent().getAction() != null && getIntent().getAction().equals(ShortcutApp.RUN_APP)) {
            shortcutappstart = true;
            // A missing APP extra leaves shortcutapp null; getApp, startApp and setLedIcon all
            // test for null before using it.
            shortcutapp = getIntent().getStringExtra(ShortcutApp.APP);
            shortcutappclose = getIntent().getBooleanExtra(ShortcutApp.APPFQ, false);
            shortcutappdisplock = getIntent().getBooleanExtra(ShortcutApp.APPDISP, false);
            shortcutappagps = getIntent().getBooleanExtra(ShortcutApp.APPAGPS, false);

        } else {
            shortcutappstart = false;
            shortcutapp = "none_app";
        }
    }



    /**
     * The first pass raises MAX_SIGNAL, the second fills the rows. For example, with MAX_SIGNAL at
     * 50, a power of 52 raises it to 57; a later 98 gives 103, capped to 100. Each bar's max is
     * set before its progress, so all bars share one scale.
     */
    private void setStatusBars(List<Sat> sats) {
        synchronized (this) {
            if(sats != null) {

                //Set max signal power
                for(int i =0; i < gsat.size(); i++) {
                    if (i < sats.size()) {
                        Sat sat = sats.get(i);
                        if (MAX_SIGNAL < sat.getPower()) {
                            MAX_SIGNAL = sat.getPower() + MAX_SIGNAL_UP;
                            if (MAX_SIGNAL > 100) {
                                MAX_SIGNAL = 100; //set max signal power to 100
                            }
                        }
                    }
                }



                // Counts the satellites flagged as used in the fix; the count feeds the in-use
                // line and the FINESAT test.
                int fix = 0;

                for(int i = 0; i < gsat.size(); i++) {
                    GSat s = gsat.get(i);

                    if(i < sats.size()) {
                        Sat sat = sats.get(i);
                        // Used satellites draw on fbar, with a yellow name and green power. The
                        // others draw on bar, with a white name, and a yellow power when above 0,
                        // otherwise white.
                        if(sat.isFix()) {
                            s.bar.setVisibility(View.GONE);
                            s.fbar.setVisibility(View.VISIBLE);
                            s.fbar.setMax((int) MAX_SIGNAL);
                            s.fbar.setProgress((int) sat.getPower());
                            s.txt.setTextColor(Color.YELLOW);
                            s.pr.setTextColor(Color.GREEN);
                            fix++;
                        } else {
                            s.fbar.setVisibility(View.GONE);
                            s.bar.setVisibility(View.VISIBLE);
                            s.bar.setMax((int) MAX_SIGNAL);
                            s.bar.setProgress((int) sat.getPower());
                            s.txt.setTextColor(Color.WHITE);
                            if (sat.getPower() > 0)
                                s.pr.setTextColor(Color.YELLOW);
                            else
                                s.pr.setTextColor(Color.WHITE);
                        }

                        s.txt.setText(Utils.intToStr(sat.getName()));

                        // With USE_GNSS, the colour and description come from Sat itself, and
                        // tapping the number shows the legend plus a toast with the description.
                        // Otherwise the colour comes from number ranges: for example, 12 gives
                        // bar_1, 70 gives bar_2 and 120 gives bar_3.
                        if (LockGpsService.USE_GNSS) {
                            s.txtbg.setBackgroundColor(ContextCompat.getColor(this, sat.getColor()));
                            final String desc = sat.getDescription();
                            s.txtbg.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            showLegend();
                                            Toast.makeText(MainActivity.this, desc, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            );
                        } else {
                            if (sat.getName() > GLONASS && sat.getName() < BAYDU) {
                                s.txtbg.setBackgroundColor(ContextCompat.getColor(this, R.color.bar_2));
                            } else if (sat.getName() >= BAYDU) {
                                s.txtbg.setBackgroundColor(ContextCompat.getColor(this, R.color.bar_3));
                            } else {
                                s.txtbg.setBackgroundColor(ContextCompat.getColor(this, R.color.bar_1));
                            }
                        }

                        s.pr.setText(Utils.intToStr(sat.getPower()));

                        // Visibility changes only on a real transition, which avoids layout passes
                        // on every update.
                        if(s.sat.getVisibility()==View.GONE) // Avoid redundant sets
                            s.sat.setVisibility(View.VISIBLE);
                    } else {
                        if(s.sat.getVisibility()==View.VISIBLE) //avoid redundant sets
                            s.sat.setVisibility(View.GONE);
                    }


                }

                // Builds three lines: satellites used in the fix, satellites in view, and the time
                // to first fix in whole seconds, or "--" when fixLogMs is 0.
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.in_use)).append(" ").append(Integer.toString(fix)).append("\n");
                sb.append(getString(R.string.in_view)).append(" ").append(Integer.toString(sats.size())).append("\n");
                if(fixLogMs > 0) {
                    sb.append(getString(R.string.fix)).append(" ").append(Long.toString(fixLogMs /1000)).append(" ").append(getString(R.string.sec));
                } else {
                    sb.append(getString(R.string.fix)).append(" ").append("--");
                }
                inf_sat.setText(sb.toString());


                // With 4 or more satellites used, the accuracy text from the location path stays;
                // with fewer, it resets to placeholders.
                if(fix < FINESAT) {
                    clearAccuracy();
                }
            }
        }
    }


    //Update All ui
    private void update() {
        // stateUpdate runs first so a stopped service clears the screen before the buttons and LED
        // are redrawn.
        stateUpdate();
        appButtonAppUpdate();
        updateLed();
    }

    //UI elements update and information update
    private void guiUpdate() {
        // Unlike update, also refreshes the settings-page favorite icon. It runs from onResume
        // once the GUI is ready and from the satellites fragment's creation.
        Utils.Log("MainActivity", "guiUpdate()");
        appButtonAppUpdate();
        appButtonSetUpdate();
        updateLed();
        stateUpdate();
    }

    // Button update state "On/Off"
    private void stateUpdate() {
        // lock and unlock are used without null checks, so ButtonSetup must already have run. A
        // stopped service also clears the satellite view.
        synchronized (this) {
            if (!LockGpsService.isStarted(this)) {
                if (fabServ != null) {
                    fabServ.setImageResource(R.drawable.ic_lock);
                    fabServ.setBackgroundTintList(ResourcesCompat.getColorStateList(getResources(),R.color.fab_off, null));
                }
                lock.setVisibility(View.VISIBLE);
                unlock.setVisibility(View.GONE);
                clearScreen();
            } else {
                if (fabServ != null) {
                    fabServ.setImageResource(R.drawable.ic_unlock);
                    fabServ.setBackgroundTintList(ResourcesCompat.getColorStateList(getResources(),R.color.fab_on, null));
                }
                unlock.setVisibility(View.VISIBLE);
                lock.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The parameter name matches the "fab" preference: true shows old_btn and hides new_btn; false
     * does the reverse. Nothing happens before both rows are bound.
     */
    private void setNewBtns(boolean old) {
        // hide fab
        if(oldBtn != null && newBtn != null) {
            if (!old) {
                oldBtn.setVisibility(View.GONE);
                newBtn.setVisibility(View.VISIBLE);
            } else {
                newBtn.setVisibility(View.GONE);
                oldBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    //Update visibility and icons of the application buttons
    private void appButtonAppUpdate() {

        // The favorite and launcher buttons appear only while the service runs and has a fix. The
        // favorite button also needs a stored app that Apps.getApp can resolve; otherwise it stays
        // hidden while the launcher shows.
        synchronized (this) {

            String ClassName = prefs.get("appclass", "none_app");

            if (LockGpsService.isFix() && LockGpsService.isStarted(this)) {

                AppInfo info = null;

                if (!ClassName.equals("none_app")) {
                    info = Apps.getApp(this, ClassName);
                }

                if (info != null) {
                    if(appbtn != null) {
                        appbtn.setImageDrawable(info.Icon);
                        appbtn.setVisibility(View.VISIBLE);
                    }

                    if(fabAppBtn != null) {
                        fabAppBtn.setImageDrawable(info.Icon);
                        fabAppBtn.setVisibility(View.VISIBLE);
                    }

                } else {
                    if(appbtn != null)
                        appbtn.setVisibility(View.GONE);
                    if(fabAppBtn != null)
                        fabAppBtn.setVisibility(View.GONE);
                }

                if(applauncher != null)
                    applauncher.setVisibility(View.VISIBLE);

                if(fabLauncher != null)
                    fabLauncher.setVisibility(View.VISIBLE);

            } else {
                if(appbtn != null)
                    appbtn.setVisibility(View.GONE);

                if(fabAppBtn != null)
                    fabAppBtn.setVisibility(View.GONE);

                if(applauncher != null)
                    applauncher.setVisibility(View.GONE);

                if(fabLauncher != null)
                    fabLauncher.setVisibility(View.GONE);
            }

        }
    }

    //Update action for application button.
    private void appButtonSetUpdate() {
        // The no-argument form searches the activity views, so it returns early while the settings
        // page is not attached.
        appButtonSetUpdate((LinearLayout) findViewById(R.id.asview));
    }

    private void appButtonSetUpdate(View v) {
        if(v == null)
            return;
        // Searches inside a fragment root, used by SettingsSetup before that root is attached to
        // the activity.
        appButtonSetUpdate((LinearLayout) v.findViewById(R.id.asview));
    }


    private void appButtonSetUpdate(LinearLayout linearLayout) {

        if(appchoose == null || linearLayout == null)
            return;

        String ClassName = prefs.get("appclass","none_app");

        // With no stored app, the picker shows the default icon and the row is hidden. If the
        // stored app cannot be resolved or has no icon, the previous icon and visibility stay.
        if(ClassName.equals("none_app")) {
            appchoose.setImageResource(R.mipmap.app);
            linearLayout.setVisibility(View.GONE);
        }
        else {
            AppInfo info = Apps.getApp(this, ClassName);
            if (info != null && info.Icon != null) {
                appchoose.setImageDrawable(info.Icon);
                linearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //add shortcut button on main form
    private void addShortcutDesktop() {
        // Hands off to ShortcutApp with the FROM_SETTINGS action.
        if(!Utils.isAlive())
            return;
        Intent shortcutIntent = new Intent(this, ShortcutApp.class);
        shortcutIntent.setAction(ShortcutApp.FROM_SETTINGS);
        startActivity(shortcutIntent);
    }

    /**
     * Last coordinates from either setLocation overload; they stay 0 until a location arrives, and
     * copyGPS uses them only while the service runs with a fix.
     */
    private double latc = 0;
    private double longc = 0;

    /**
     * Copies "lat, lon" built from the doubles' default text, for example "12.5, -3.25", and
     * confirms with Message. Without a running service and a fix, it shows copy_err instead.
     */
    private void copyGPS() {
        if(LockGpsService.isStarted(this) && LockGpsService.isFix()) {
            StringBuilder sb = new StringBuilder();
            sb.append(latc).append(", ").append(longc);
            if(copyText(sb.toString()))
                Message(sb.toString());
            return;
        }
        Toast.makeText(this, getString(R.string.copy_err), Toast.LENGTH_LONG).show();
    }


    //Turn on  assisted gps
    private void aGpsRestart() {

        // Records whether the service was running, so only a running service is restarted
        // afterwards.
        boolean started = LockGpsService.isStarted(this);

        if(started)
            stopService();

        LocationManager manager = (LocationManager) getSystemService(
                LOCATION_SERVICE);

        // The GPS-off toast appears only if the service had been running. A stopped service still
        // gets agpsUpdate even with GPS off.
        if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && started) {
            Toast.makeText(this, getString(R.string.nogps), Toast.LENGTH_SHORT).show();
        } else {
            LockGpsService.agpsUpdate(this);
            if(started) {
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startService();
                    }
                }, START_DELAY);
            }
        }
    }


    /**
     * Uses the older text clipboard API. Any exception returns false, so no confirmation is shown.
     */
    private boolean copyText(String copy) {
        try{
            ClipboardManager ClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipBoard.setText(copy);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Screen-dim lock, held from startService or onResume until mWakeUnlock runs.
     */
    private PowerManager.WakeLock wakeLock = null;

    private void mWakeLock() {

        // Held only when the app is to be launched on fix, keeping the screen on, dimmed, until
        // the launch. It is released in onPause, onDestroy, stopService, and 5 s after an app
        // launch; one held from an earlier call is released first.
        if(prefs.getBool("appstart") || shortcutappstart) {
            mWakeUnlock();
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // Acquired without a timeout, so the lock stays held until mWakeUnlock
                    // releases it; exceptions here are ignored and leave no lock.
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, MyPrefs.WU_TAG);

                    wakeLock.acquire();
                }
            }
            catch (Exception e) {
                //nop
            }
        }
    }

    /**
     * Does nothing unless a lock is held. Release errors are ignored, and the field is cleared
     * after a release so the next mWakeLock creates a new lock.
     */
    private void mWakeUnlock() {

        if(wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                //nop
            }
            wakeLock = null;
        }
    }

    /**
     * Decodes a fixed Base64 literal with the platform decoder and shows the result as a long
     * toast, twice, then returns true. onCreate and onResume call it before their super calls.
     */
    public boolean isLoaded() {
        String encoded = "R2FtZURWQS5jb20=";
        byte[] data = Base64.decode(encoded, Base64.DEFAULT);
        String decoded = new String(data);
        android.widget.Toast.makeText(this, decoded, android.widget.Toast.LENGTH_LONG).show();
        String encoded2 = "R2FtZURWQS5jb20=";
        byte[] data2 = Base64.decode(encoded2, Base64.DEFAULT);
        String decoded2 = new String(data2);
        android.widget.Toast.makeText(this, decoded2, android.widget.Toast.LENGTH_LONG).show();
        return true;
    }

    //When app starts or get fix on satellite
    public void updateLed() {
        // Three states: running with a fix gives a green LED and hides the app icon; running
        // without a fix gives the animated LED and a blinking app icon; stopped gives a red LED
        // and hides the icon.
        synchronized (this) {
            Utils.Log("MainActivity", "updateLed()");

            // Sets the icon image first, and may cancel the launch, before visibility is decided
            // below.
            setLedIcon();

            if (LockGpsService.isStarted(this) && LockGpsService.isFix()) {        //Fix
                if (led != null)
                    led.setBackgroundResource(R.drawable.ledgreen);
                if (ledicon != null) {
                    ledicon.clearAnimation();
                    ledicon.setVisibility(View.GONE);
                }
            } else if (LockGpsService.isStarted(this) && !LockGpsService.isFix()) {   //No fix
                if (ledicon != null) {
                    ledicon.setVisibility(View.VISIBLE);
                    // The icon is made visible here even when setLedIcon found no app and hid it.
                    ledicon.setAnimation(blinkIconAnim);
                }

                if (led != null) {
                    // The background is swapped to an AnimationDrawable resource, so it can be
                    // cast and started right away.
                    led.setBackgroundResource(R.drawable.led_anim);
                    ((AnimationDrawable) led.getBackground()).start();
                }

            } else if (!LockGpsService.isStarted(this)) {     //Stopped
                if (led != null)
                    led.setBackgroundResource(R.drawable.ledred);
                if (ledicon != null) {
                    ledicon.clearAnimation();
                    ledicon.setVisibility(View.GONE);
                }
            }
        }
    }

    //start service bottom button
    public void startService() {
        // Without fine location permission, the explanation dialog opens and the service starts
        // later from onRequestPermissionsResult. Otherwise autostartcancel is cleared, the wake
        // lock is taken, and the shortcut flags and getApp() are passed to the service.
        synchronized (this) {
            if (!canAccessLocation()) {
                showLocationDialog();
            } else {
                autostartcancel = false;
                mWakeLock();
                LockGpsService.startService(this,shortcutappstart,shortcutappdisplock,shortcutappagps, getApp());
            }
        }
    }

    /**
     * Static launch flags. appStarted keeps fix() from launching the app again on later fixes.
     * autostartcancel blocks automatic launches after a launch or a user cancel. setStopApp clears
     * both; startService clears autostartcancel.
     */
    private static boolean appStarted = false;
    private static boolean autostartcancel = false;
    private static final boolean FORCE_EXIT = false;


    /**
     * On the settings page, back returns to the satellites page. With the service running it asks
     * before quitting; otherwise it finishes.
     */
    public void backPressed() {
        //Back arrow if on app tab
        if(currentTab > 0) {
            openSattelites();
            return;
        }
        if(LockGpsService.isStarted(this)) {
            showQuitDialog();
        } else {
            finishAll();
        }
    }

    /**
     * finish first, then reset the static flags so the next start autostarts the service.
     */
    public void finishAll() {
        finish();
        setStopApp();
    }


    private void afterAppStart(final Context ctx) {
        afterAppStart(ctx, false);
    }

    //stop service and release wake lock after the app start
    private void afterAppStart(final Context ctx, boolean isShortApp) {
        // && binds tighter than ||: the stop is scheduled when force-close is on and no shortcut
        // is active, or when the shortcut asked to close and this is the shortcut launch. For
        // example, force-close on and a launcher start stops the service 5 s later; a shortcut
        // with the close flag but a manual button tap (isShortApp false) does not.
        if(prefs.get("forceclose",false) && !shortcutappstart || (shortcutappstart && shortcutappclose && isShortApp)) {
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LockGpsService.stopService(ctx);
                    shortcutappstart = false;
                }
            }, WAIT_BEFORE_UNLOCK);
        }

        // The wake lock is released WAIT_BEFORE_UNLOCK ms after any launch, whether or not the
        // service is stopped.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWakeUnlock();
            }
        }, WAIT_BEFORE_UNLOCK);
    }

    //Start selected application
    public void startApp(final Context ctx, boolean isShortApp) {
        // isShortApp is true for automatic launches (from fix and onResume) and false for button
        // taps; automatic launches are skipped once autostartcancel is set.
        if(!Utils.isAlive())
            return;
        if(autostartcancel && isShortApp)
            return;

        Utils.Log(this, "Start App");
        // This local prefs, built from ctx, shadows the field for the rest of the method.
        MyPrefs prefs = new MyPrefs(ctx);

        String ClassName;

        // Automatic launches under a shortcut use the shortcut's app; everything else uses the
        // stored favorite.
        if (shortcutappstart && isShortApp) {
            ClassName = shortcutapp;
        } else {
            ClassName = prefs.get("appclass", "none_app");
        }

        if (ClassName != null && !ClassName.equals("none_app")) {
            try {
                // getLaunchIntentForPackage returns null for a package with no launch activity;
                // the resulting failure is caught and shows noapp.
                Intent i = ctx.getPackageManager().getLaunchIntentForPackage(ClassName);
                ctx.startActivity(i);
                // Both flags are set only after startActivity succeeds, so a failed launch can be
                // retried on the next fix.
                appStarted = true;
                autostartcancel = true;
                afterAppStart(ctx, isShortApp);

            } catch (Exception e) {
                Toast.makeText(ctx, ctx.getText(R.string.noapp), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Static so it can be called from outside an activity instance; it restores the process-wide
     * state to that of a fresh start.
     */
    public static void setStopApp() {
        Utils.Log("setStopApp()");
        mRunned = false;
        autostartcancel = false;
        appStarted = false;
    }

    //return favorite app, if shortcutapp started
    public String getApp() {
        // A shortcut's app takes priority over the stored favorite; null or "none_app" falls back
        // to the preference.
        if(shortcutapp != null && !shortcutapp.equals("none_app"))
            return shortcutapp;
        else
            return prefs.get("appclass","none_app");
    }

    //Stop service and end notification bottom button
    public void stopService() {
        // Releases the wake lock and clears appStarted, so the next run can launch the app on fix
        // again.
        synchronized (this) {
            LockGpsService.stopService(this);
            mWakeUnlock();
            appStarted = false;
        }
    }


    /**
     * Two-stage picker. A quick scan (ALL false) runs without a progress dialog; if it finds 2 or
     * fewer entries, a full scan (ALL true) runs behind the wait dialog. The list goes to appList,
     * then to showListApp.
     */
    public void chooseApp(final boolean ALL) {

        if(isFinishing())
            return;

        final MainActivity activity = this;
        final Apps apps = new Apps(activity);

        if (ALL) {
            wait = new ProgressDialog(activity);
            wait.setCancelable(false);
            wait.setIndeterminate(true);
            wait.setMessage(getString(R.string.wait));

            if(!isFinishing())
                wait.show();
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                appList = apps.Scan(ALL);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                try {
                    // Cancelling is guarded against IllegalArgumentException, which is printed and
                    // ignored.
                    if (wait != null && wait.isShowing())
                        wait.cancel();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Only a quick scan can trigger the full rescan, so the recursion stops after one
                // extra round.
                if (!ALL && appList.size() <= 2) {
                    chooseApp(true);
                } else {
                    showListApp(ALL);
                }

            }
        }.execute();
    }


    /**
     * Scans favorite apps off the main thread, then shows them in a dialog; no progress dialog is
     * shown.
     */
    public void showFavApp() {

        final Apps apps = new Apps(MainActivity.this);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                appList = apps.ScanFav(false);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                showFavAppDialog();
            }

        }.execute();
    }

    //show fav app in dialog
    private void showFavAppDialog() {
        // Returns silently when the activity is finishing; an empty list shows noapp instead of an
        // empty dialog.
        if(!Utils.isAlive())
            return;

        if(isFinishing())
            return;

        if(appList.size() <= 0) {
            Toast.makeText(this,getString(R.string.noapp),Toast.LENGTH_SHORT).show();
            return;
        }

        AppsListAdapter m_adapter = new AppsListAdapter(this, appList);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final Context context = this;

        // Launches the chosen package directly and schedules the delayed stop and wake-lock
        // release through afterAppStart, without the shortcut flag.
        alert.setAdapter(m_adapter, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String ClassName = appList.get(which).Class;

                try {
                    Intent i = getPackageManager().getLaunchIntentForPackage(ClassName);
                    startActivity(i);
                    afterAppStart(context);
                } catch (Exception e) {
                    Toast.makeText(context, context.getText(R.string.noapp), Toast.LENGTH_SHORT).show();
                }

            }
        });

        AlertDialog d = alert.create();

        if(!isFinishing())
            d.show();
    }

    //set default app
    private void showListApp(final boolean ALL) {
        // A tap stores the chosen app as the favorite, except for the "more_app" entry, which
        // starts the full scan.
        if(isFinishing())
            return;



        AppsListAdapter m_adapter = new AppsListAdapter(this, appList);

        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);

        alert.setTitle(R.string.appstartname);
        alert.setAdapter(m_adapter, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(appList.get(which).Class.equals("more_app")) {
                    chooseApp(true);
                } else {
                    // The name and class are committed together, then both favorite buttons are
                    // refreshed from the stored value.
                    prefs.set("appname", appList.get(which).Name);
                    prefs.set("appclass", appList.get(which).Class);
                    prefs.commit();
                    appButtonAppUpdate();
                    appButtonSetUpdate();
                }

            }
        });

        AlertDialog d = alert.create();

        if(!isFinishing())
            d.show();

    }

    //Quit question
    private void showQuitDialog() {
        // No, or cancelling, only moves the task to the back, so the service keeps running; Yes
        // stops the service and finishes.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(true);
        alert.setMessage(R.string.exitm);

        alert.setNegativeButton(android.R.string.no, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveTaskToBack(true);
            }
        });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                moveTaskToBack(true);
            }
        });

        alert.setPositiveButton(android.R.string.yes, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (LockGpsService.isStarted(MainActivity.this))
                    stopService();
                finishAll();
            }
        });

        if(!isFinishing())
            alert.show();

    }

    //open app page in market
    public void rateUs() {

        // Opens this package's store details page through a market URI.
        if(!Utils.isAlive())
            return;
        String url = "market://details?id=com.pellavio.gpslock";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }


    @Override
    public void setStatusGps(List<Sat> sats) {
        setStatusBars(sats);
    }

    @Override
    public void setFix(long fixMs) {
        // The fix time is stored before fix() so the next status update can show it.
        fixLogMs = fixMs;
        fix();
    }

    private void fix() {

        // Posted to h, so startApp runs on the handler's thread. appStarted prevents repeat
        // launches on later fixes until the service stops.
        if((prefs.getBool("appstart") || shortcutappstart) && !appStarted) {
            final MainActivity o = this;
            h.post(new Runnable() {
                @Override
                public void run() {
                    startApp(o,true);
                }
            });
        }
    }

    private void fixNoty() {

        // Cancels the service's notification when the service is not running, so a leftover
        // notification does not stay after the service stops.
        if(!LockGpsService.isStarted(this))
            notificationManager.cancel(LockGpsService.NOTY_ID);

    }

    /**
     * Broadcast variant: the text arrives already formatted, so it is shown as it is.
     */
    private void setLocation(String loc, double lat, double lon) {
        synchronized (this) {
            latc = lat;
            longc = lon;
            inf_loc.setText(loc);
        }
    }

    /**
     * Replaces the location text with placeholders for accuracy, speed and position.
     */
    private void clearAccuracy() {
        synchronized (this) {
            if (inf_loc != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.acc)).append(" ").append("--").append("\n");
                sb.append(getString(R.string.speed)).append(" ").append("--").append("\n");
                sb.append("--").append(" ").append("--");
                inf_loc.setText(sb.toString());
            }
        }
    }

    /**
     * Static icon used on the satellites page, shared by setTab and onCreate.
     */
    private static int MAIN_ICON = R.drawable.settings;
    /**
     * Static and set in onCreate; true selects the legacy header branches in setTab and initPrime.
     */
    private static boolean emtbar;


    /**
     * Created once by initAds; initPrime sets it to null for prime users.
     */
    private AdView adView = null;

    /**
     * Builds the banner at most once per activity, sized by getAdSize, and requests an ad. The
     * initialization callback does nothing.
     */
    private void initAds() {

        if(ADS) {
            if(Utils.isAlive() && adView == null) {
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                });

                adView = new AdView(this);
                adView.setAdUnitId("");
                adView.setAdSize(getAdSize());

                LinearLayout adLayoutBot = findViewById(R.id.adwrp);

                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);

                Log.d("Ads", "load");
            }
        }
    }

    /**
     * Prime.init reports the license state through the callback. Non-prime users get the ad
     * container and consent flow the first time (later resumes resume the banner) and the help
     * dialog once, through "fisrthlp". Prime users get no ads and the prime title, and on first
     * run the service starts here, since onResume skipped it. The buy, thanks and menu states
     * follow either way.
     */
    private void initPrime() {

        final MainActivity m = this;

        final LinearLayout adLayoutBot = findViewById(R.id.adwrp);

        Prime.init(this, new Prime.Callback() {
            @Override
            public void onCallback() {
                if(!Prime.isPrime()) {

                    if(adView == null) {
                        adLayoutBot.setVisibility(View.VISIBLE);
                        updateConsent();
                    } else {
                        adView.resume();
                    }

                    if(prefs.get("fisrthlp",0) != 1) {
                        showHelp(true,false,true);
                        prefs.set("fisrthlp", 1);
                        prefs.commit();
                    }
                }
                else {
                    adLayoutBot.setVisibility(View.GONE);
                    adView = null;
                    if(!emtbar) {
                        toolbar.setTitle(getString(R.string.app_name) + " " + getString(R.string.prime));
                    } else {
                        ((TextView) findViewById(R.id.stitle)).setText(getString(R.string.app_name) + " " + getString(R.string.prime));
                    }

                    // Covers the first run, when onResume skips the automatic start because
                    // first_run is true.
                    if(first_run)
                        startService();
                }

                if(buy != null) {
                    buy.setVisibility(Prime.isPrime() ? View.GONE : View.VISIBLE);
                }
                if(thx != null) {
                    thx.setVisibility(Prime.isPrime() ? View.VISIBLE : View.GONE);
                }
                if(buyMenu != null) {
                    buyMenu.setVisible(!Prime.isPrime());
                }

                // The thanks toast appears once; the "thanks" flag records that it was shown.
                if(!prefs.get("thanks",false) && Prime.isPrime()) {
                    Toast.makeText(m, getString(R.string.thx), Toast.LENGTH_LONG).show();
                    prefs.set("thanks", true);
                    prefs.commit();
                }
            }
        });
    }

    private void buyLicense() {
        Utils.buyLicense(this);
    }

    /**
     * Requests a consent status update; on success, checkConsentStatus decides between showing ads
     * and loading the form; failures are only logged.
     */
    public void updateConsent() {

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false).build();

        Log.d("GDPR", "updateConsent()");

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        checkConsentStatus();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError e) {
                        Log.e("GDPR", e.getMessage());
                    }
                });
    }

    private void checkConsentStatus() {
        Log.d("GDPR", "checkConsentStatus()");
        // NOT_REQUIRED and OBTAINED create the ad banner. REQUIRED loads the form if one is
        // available. UNKNOWN resets the consent data and requests a fresh update.
        switch (consentInformation.getConsentStatus()) {
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                Log.d("GDPR", "NOT_REQUIRED");
                initAds();
                break;
            case ConsentInformation.ConsentStatus.OBTAINED:
                Log.d("GDPR", "OBTAINED");
                initAds();
                break;
            case ConsentInformation.ConsentStatus.REQUIRED:
                Log.d("GDPR", "REQUIRED");
                if (consentInformation.isConsentFormAvailable())
                    loadForm();
                break;
            case ConsentInformation.ConsentStatus.UNKNOWN:
                Log.d("GDPR", "UNKNOWN");
                consentInformation.reset();
                updateConsent();
                break;
        }
    }

    private void loadForm() {

        // Loads a consent form. Must be called on the main thread.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        MainActivity.this.consentForm = consentForm;
                        // The form is shown only while consent is still required; dismissing it
                        // reruns updateConsent, which creates the ads once consent is obtained.
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Handle dismissal by reloading form.
                                            updateConsent();
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    // Load failures are ignored, so no ads appear until a later consent check
                    // succeeds.
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error
                    }
                }
        );

    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.75 gives 392 dp after truncation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Static so the pager can recreate it; it reaches the activity only through mMain and returns
     * a bare view when mMain is null.
     */
    public static class SectionFragmentSattelites extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_sattelites, container, false);

            if(mMain != null) {
                mMain.satteliteSetup(rootView);
                mMain.guiUpdate();
            }
            return rootView;
        }
    }

    /**
     * Settings page; SettingsSetup binds its switches and buttons through mMain.
     */
    public static class SectionFragmentSettings extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
            if(mMain != null) {
                mMain.SettingsSetup(rootView);
            }
            return rootView;
        }
    }


    /**
     * The page-change listener calls setTab, so swipes keep currentTab and the title in step with
     * the pager.
     */
    private void fragmentsSetup() {

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * The title is the app name, a prime suffix, and the version name when available. Positive
     * closes the dialog and starts the service when startSet is true. Negative is rate-us for
     * prime users when enableRate is true, and buy for non-prime users.
     */
    private void showHelp(boolean closeApp, boolean enableRate, boolean startSet) {

        StringBuilder str = new StringBuilder();
        str.append(getString(R.string.app_name));

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            if(Prime.isPrime()) {
                str.append(" ").append(getString(R.string.prime));
            }

            str.append(" ").append(packageInfo.versionName).append("\n").append("\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String msg = getString(R.string.wot);


        // Non-prime users see the no-ads text above the main help text; prime users see the thanks
        // text there.
        msg = Prime.isPrime() ? getString(R.string.thx)+"\n\n"+msg : getString(R.string.noads)+"\n\n"+msg;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        if (startSet)
                            startService();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        if(enableRate && Prime.isPrime()) {
                            rateUs();
                        }
                        else if (!Prime.isPrime()) {
                            buyLicense();
                        }
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        openSettings();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(str.toString());
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.close), dialogClickListener);
        if(enableRate && Prime.isPrime()) {
            builder.setNegativeButton(getString(R.string.rateus),dialogClickListener);
        }
        else if(!Prime.isPrime()){
            builder.setNegativeButton(getString(R.string.buy2), dialogClickListener);
        }

        if(!isFinishing()) {//show() crashes if the activity is finishing
            TextView tv = builder.show().findViewById(android.R.id.message);
            if (tv != null) {
                // The message is reduced to 14 sp so the long help text fits.
                tv.setTextSize(14);
            }
        }
    }

    /**
     * Inflates the colour legend that explains the satellite number backgrounds on the GNSS path.
     */
    private void showLegend() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        View view = layoutInflater.inflate(R.layout.legend,null);
        builder.setView(view);

        builder.setNegativeButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    //Show the privacy policy from the app assets
    private void showPrivatePolicy(boolean closeApp) {
        // Loads the bundled asset page in a WebView inside a dialog; any failure is only printed.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            WebView webView = new WebView(this);
            webView.loadUrl("file:///android_asset/privacy_policy.html");
            builder.setView(webView);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.close,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page 1 builds the settings fragment; every other position, page 0 included, builds the
     * satellites fragment.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 1)
                return new SectionFragmentSettings();
            else
                return new SectionFragmentSattelites();

        }

        @Override
        public int getCount() {
            return TABS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    // Titles use mMain for string lookup, so they need the activity to be set.
                    return mMain.getString(R.string.tab1).toUpperCase(l);
                case 1:
                    return mMain.getString(R.string.tab2).toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * Delay in milliseconds before the wake-lock release and any forced service stop after an app
     * launch.
     */
    public static final int WAIT_BEFORE_UNLOCK = 5000;
    public static final boolean APP_AUTO_CLOSE=false;
    /**
     * Static page index; back handling and the navigation icon choose their action from it.
     */
    private static int currentTab;

    /**
     * Saves auto-lock and enables the charge-watch switch to match, finding it through the
     * activity views.
     */
    private SwitchCompat.OnCheckedChangeListener onCl = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set("alock",isChecked);
            prefs.commit();
            SwitchCompat d = findViewById(R.id.dcwatch);
            d.setEnabled(isChecked);
        }
    };

    /**
     * Static link that the pager fragments use to reach this activity; onCreate sets it each time.
     */
    private static MainActivity mMain;
    private MyPrefs prefs;


    private SwitchCompat.OnCheckedChangeListener onDc = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set("dcwath2",isChecked);
            prefs.commit();
        }
    };

    /**
     * Tells a running service to apply the new screen-on setting at once.
     */
    private SwitchCompat.OnCheckedChangeListener onDispLock = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set("disp_lock",isChecked);
            prefs.commit();
            LockGpsService.sendCommand(MainActivity.this, Commands.UPDATE_WK);
        }
    };


    /**
     * Sends UPDATE_SCR so the service picks up the display-off change.
     */
    private SwitchCompat.OnCheckedChangeListener onDispOff = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set("disp_off",isChecked);
            prefs.commit();
            LockGpsService.sendCommand(MainActivity.this, Commands.UPDATE_SCR);
        }
    };

    /**
     * The LED refresh shows or hides the pending-app icon to match the new setting.
     */
    private SwitchCompat.OnCheckedChangeListener onApp = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set("appstart",isChecked);
            prefs.commit();
            updateLed();
        }
    };


    private SwitchCompat.OnCheckedChangeListener onRe = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set("restart",isChecked);
            prefs.commit();
        }
    };

    private SwitchCompat.OnCheckedChangeListener onFm = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set("infm",isChecked);
            prefs.commit();
        }
    };

    /**
     * Stores the inverse, since checked means the old style, and switches the visible button row
     * at once.
     */
    private SwitchCompat.OnCheckedChangeListener onOld = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set("fab",!isChecked);
            prefs.commit();
            setNewBtns(!isChecked);
        }
    };

    private SwitchCompat.OnCheckedChangeListener onFc = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set("forceclose",isChecked);
            prefs.commit();
        }
    };

    /**
     * Turning vibration or sound on plays a sample through Alarm; turning it off only saves.
     */
    private SwitchCompat.OnCheckedChangeListener onVe = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set("vibro",isChecked);
            prefs.commit();
            if(isChecked)
                Alarm.Vibro(MainActivity.this);
        }
    };

    private SwitchCompat.OnCheckedChangeListener onSe = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefs.set("sound",isChecked);
            prefs.commit();
            if (isChecked)
                Alarm.Sound(MainActivity.this);
        }
    };

    private TextView thx;

    /**
     * Broadcast path into the same update methods as the LockState callbacks, chosen by the
     * COMMAND extra. Satellites arrive as text and are parsed back with
     * TextUtils.getSatsFromString.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(LOCK_STATE)) {
                if (intent.getExtras() != null) {
                    String act = intent.getExtras().getString(COMMAND);
                    if (act != null) {
                        switch (act) {
                            case ON_UPDATE:
                                update();
                                break;
                            case SET_LOCATION:
                                double lon = intent.getExtras().getDouble(LON);
                                double lat = intent.getExtras().getDouble(LAT);
                                String location = intent.getExtras().getString(LOC_TEXT);
                                setLocation(location, lat, lon);
                                break;
                            case SET_STATUS:
                                List<Sat> sats = TextUtils.getSatsFromString(intent.getExtras().getString(SATS_TEXT));
                                setStatusBars(sats);
                                break;
                            case SET_FIX:
                                // Mirrors setFix: stores the fix time, then tries the app launch.
                                fixLogMs = intent.getExtras().getLong(FIX_MS);
                                fix();
                                break;
                        }
                    }
                }
            }
        }
    };


    /**
     * Chooses the shortcut app, or else the favorite when app start on fix is enabled. If that app
     * cannot be resolved, the pending launch is cancelled (autostartcancel set, shortcut flag
     * cleared), the icon is hidden and noapp is shown.
     */
    private void setLedIcon() {
        synchronized (this) {

            String app = null;

            if (shortcutappstart) {
                app = shortcutapp;
            } else if ((!prefs.get("appclass", "none_app").equals("none_app") && prefs.get("appstart", false))) {
                app = prefs.get("appclass", "none_app");
            }

            ledicon.clearAnimation();

            if (app != null && !autostartcancel) {
                Utils.Log("Set icon for", app);
                AppInfo info = Apps.getApp(this, app);

                if (info != null) {
                    if (info.Icon != null) {
                        ledicon.setImageDrawable(info.Icon);
                    } else {
                        ledicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), android.R.drawable.sym_def_app_icon, null));
                    }
                } else {
                    autostartcancel = true;
                    shortcutappstart = false;
                    ledicon.setImageDrawable(null);
                    ledicon.setVisibility(View.GONE);
                    Toast.makeText(this, getString(R.string.noapp), Toast.LENGTH_SHORT).show();
                }
            } else {
                ledicon.setImageDrawable(null);
                ledicon.setVisibility(View.GONE);
            }
        }
    }


}
