/*
 * Walks MainActivity's settings switches with a lock running. Each switch must show the stored
 * value, write its change to the "gpslocker" preferences and take effect at once. The preferences
 * are seeded before the activity is built. MediaPlayer creation is captured through Robolectric's
 * create listener so the sound check can read the player's state. The last assertion compares the
 * whole preference map, minus three keys, against the values expected after every click.
 */
package com.pellavio.gpslock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AndroidHost.readyToLock();
    }

    @Test
    public void switchesShowTheSavedValueSaveTheChangeAndAct() {
        SharedPreferences p = AndroidHost.app().getSharedPreferences("gpslocker", 0);
        // appclass names the app installed on the next line; the appstart check below expects its
        // icon to appear.
        AndroidHost.afterFirstRun().putBoolean("alock", true)
                .putBoolean("infm", true).putString("appclass", "com.waze").commit();
        AndroidHost.installApp("com.waze", "Waze");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 100 ms length and no preparation delay, so a player can
        // reach the started state under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.lock).performClick();
        AndroidHost.pumpService();

        CompoundButton alock = a.findViewById(R.id.alock), infm = a.findViewById(R.id.infm);
        View dcwatch = a.findViewById(R.id.dcwatch);
        // dcwatch stays enabled while alock is on, even though it is hidden; turning alock off
        // disables it.
        assertTrue(alock.isChecked() && infm.isChecked() && dcwatch.isEnabled());
        assertFalse(((CompoundButton) a.findViewById(R.id.restart)).isChecked());
        assertEquals(View.GONE, dcwatch.getVisibility());
        alock.performClick();
        infm.performClick();
        assertFalse(dcwatch.isEnabled());

        ImageView ledicon = a.findViewById(R.id.ledicon);
        // No icon is shown until appstart is switched on.
        assertNull(ledicon.getDrawable());
        a.findViewById(R.id.appstart).performClick();
        assertNotNull(ledicon.getDrawable());

        CompoundButton fabs = a.findViewById(R.id.old_btn_sw);
        assertEquals("Floating buttons", fabs.getText().toString());
        // Switching this setting swaps the visible button set from old_btn to new_btn.
        fabs.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_btn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.old_btn).getVisibility());

        PowerManager.WakeLock before = ShadowPowerManager.getLatestWakeLock();
        a.findViewById(R.id.disp_lock).performClick();
        AndroidHost.pumpService();
        assertFalse(before.isHeld());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // With disp_lock on, no receiver listens for screen off; switching disp_off on registers
        // one.
        assertFalse(shadowOf(a.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        a.findViewById(R.id.disp_off).performClick();
        AndroidHost.pumpService();
        assertTrue(shadowOf(a.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));

        a.findViewById(R.id.vibro).performClick();
        // The vibro switch vibrates for 300 ms when switched on.
        assertEquals(300, shadowOf(a.getSystemService(Vibrator.class)).getMilliseconds());
        a.findViewById(R.id.sound).performClick();
        // The sound switch plays through the first player created.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        a.findViewById(R.id.restart).performClick();
        a.findViewById(R.id.forceclose).performClick();
        // The TreeMap sorts the keys so the toString comparison is stable; appclass and the two
        // first-run keys are dropped so only the switch values are compared.
        Map<String, ?> saved = new TreeMap<>(p.getAll());
        saved.keySet().removeAll(List.of("appclass", "fisrthlp", "fisrtinit"));
        assertEquals("{alock=false, appstart=true, disp_lock=true, disp_off=true, fab=false, forceclose=true,"
                + " infm=false, restart=true, sound=true, vibro=true}", saved.toString());
    }
}
