/*
 * Wraps one private SharedPreferences file named by PREFS_STRING and holds the key names used with
 * it. Reads go straight to the stored file. Every set and clear only stages a change on one shared
 * editor. Nothing is stored, and get does not see the new value, until commit() is called, and
 * commit writes synchronously.
 */
package com.pellavio.gpslock.model;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPrefs {
    private SharedPreferences pr;
    private SharedPreferences.Editor ed;

    public final static String APPNAME = "GPS_Locker";
    private final static String PREFS_STRING = "gpslocker";

    /**
     * Stored key strings; renaming one leaves values saved under the old key unread.
     */
    public static final String ALOCK="alock";
    public static final String THX="thanks";
    public static final String FIRSTHELP="fisrthlp";
    public static final String FIRSTINIT="fisrtinit";
    public static final String MILES="infm";
    public static final String DCWATCH="dcwath2";
    public static final String APPSTART="appstart";
    public static final String APPSTARTCLASS="appclass";
    public static final String APPSTARTNAME="appname";
    public static final String APPSTARTICON="appicon";
    public static final String PP="pp1";
    public static final String FAB="fab";
    public static final String SOUND="sound";
    public static final String VIBRATE="vibro";

    public static final String NPA = "npa";

    public static final String FORCECLOSE = "forceclose";
    public static final String DISP_OFF = "disp_off";
    public static final String DISP_LOCK = "disp_lock";
    public static final String RESTART = "restart";

    public static final String WUPDATE = "WUPDATE";

    public static final String WU_TAG = PREFS_STRING + ":wakeuptag";

    /**
     * Defaults returned by getBool, getString and getInt when a key is absent: false, null and 0.
     */
    private static final boolean BOOL = false;
    private static final String STRING = null;
    private static final int INT = 0;

    public static final int VER = 1;

    public static final int VER_HLP = 1;

    public MyPrefs(Context ctx) {
        pr = ctx.getSharedPreferences(PREFS_STRING, 0);
        ed = pr.edit();
    }

    public boolean get(String name, boolean b) {
        return pr.getBoolean(name, b);
    }
    public boolean getBool(String name) {
        return pr.getBoolean(name, BOOL);
    }
    public void set(String name, boolean b) {
        ed.putBoolean(name, b);
    }

    public String get(String name, String s){
        return pr.getString(name, s);
    }
    public String getString(String name) {
        return pr.getString(name, STRING);
    }
    public void set(String name, String s) {
        ed.putString(name, s);
    }

    public int get(String name, int i){
        return pr.getInt(name, i);
    }
    public int getInt(String name) {
        return pr.getInt(name, INT);
    }
    public void set(String name, int i) {
        ed.putInt(name, i);
    }


    /**
     * Tells an absent key apart from one stored with the default value, which the getters cannot
     * do.
     */
    public boolean check(String name) {
        return pr.contains(name);
    }

    /**
     * Staged like the setters; on commit, Android applies the clear before any puts staged in the
     * same editor.
     */
    public void clear() {
        ed.clear();
    }
    public void commit() {
        ed.commit();
    }
}
