/*
 * Runs each command of the GpsLockerApi helper and checks its effect on the lock service. A helper
 * call only starts an activity, so runApi takes that intent, requires it to resolve to an exported
 * activity, runs Api on it and pumps the service. It returns whatever activity Api started in
 * turn. The same path is then checked for the second GpsLockerApi class, in the app's own package,
 * which is reached by reflection.
 */
package com.pellavio.gpslock.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pellavio.gpslock.AndroidHost;
import com.pellavio.gpslock.Api;
import com.pellavio.gpslock.MainActivity;
import com.pellavio.gpslock.R;
import com.pellavio.gpslock.service.LockGpsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import static com.pellavio.gpslock.AndroidHost.app;
import static com.pellavio.gpslock.AndroidHost.pumpService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GpsLockerApi (both copies) drives the lock through the exported Api activity. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Before
    public void setUp() {
        AndroidHost.readyToLock();
    }

    /** Android starts the activity the call asked for: it must resolve to the exported Api, which acts and finishes. */
    private static Intent runApi() {
        // Consumes the oldest intent in the shadow's queue of started activities, so each runApi
        // call must come right after the helper command it is meant to handle.
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertTrue(app().getPackageManager().resolveActivity(call, 0).activityInfo.exported);
        assertTrue(Robolectric.buildActivity(Api.class, call).create().get().isFinishing());
        pumpService();
        // Null unless Api itself started another activity; for startWithApp this is the shortcut
        // intent for MainActivity.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void readmeExampleRunsEachCommand() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The README's example, line by line:
        GpsLockerApi api = new GpsLockerApi(activity);
        api.startService();
        runApi();
        assertTrue(LockGpsService.isStarted(activity));
        api.updateAgps();
        runApi();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.agpsr)));
        api.stopService();
        runApi();
        assertNull(pumpService());
        api.startWithApp("com.waze");
        Intent shortcut = runApi();
        assertEquals(MainActivity.class.getName(), shortcut.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, shortcut).setup();
        // Advancing the main looper by one second lets any work MainActivity posted for that time
        // run before the service is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(pumpService());
        assertEquals("com.waze", LockGpsService.getApp());

        // The constructor is called by reflection, and its stopService must take the same Api path
        // as the helper above.
        Object oldApi = ReflectionHelpers.callConstructor(com.pellavio.gpslock.GpsLockerApi.class,
                ClassParameter.from(Context.class, activity));
        ReflectionHelpers.callInstanceMethod(oldApi, "stopService");
        runApi();
        assertNull(pumpService());
    }
}
