/*
 * Wraps one private SharedPreferences file with typed get and set overloads, plus shorthand
 * getters that fall back to 0, null or false. Reads go straight to the stored preferences. The set
 * and clear methods only stage changes in one shared editor, and commit() writes them out, so a
 * value that is set but not yet committed is not returned by get.
 */
package com.pellavio.gpslock;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPrefs {
	
	private static final String PREFS_STRING = "gpslocker";
	public static final String WUPDATE = "WUPDATE";
	private SharedPreferences prefs;
	/**
	 * Created once and reused, so every staged change builds up in it until commit().
	 */
	SharedPreferences.Editor editor;
	
	MyPrefs(Context context) {
		prefs = context.getSharedPreferences(PREFS_STRING, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

    public static final int VER = 1;
    public static final int VER_HLP = 1;

    public static final String THX = "thanks";
    public static final String FIRSTHELP = "fisrthlp";
    public static final String FIRSTINIT = "fisrtinit";
    public static final String FORCECLOSE = "forceclose";
	public static final String RESTART = "restart";
	public static final String DCWATCH = "dcwath2";
	public static final String ALOCK = "alock";

    public static final String APPNAME = "GPS_Locker";
    
    public static final int INT = 0;
    /**
     * The default is null, so getString returns null for a key that was never stored.
     */
    public static final String STRING = null;
    public static final boolean BOOL = false;
    
    public static final String MILES = "infm";
    public static final String DISP_LOCK = "disp_lock";
    public static final String DISP_OFF = "disp_off";    
    public static final String APPSTART = "appstart";
	public static final String SOUND = "sound";
	public static final String VIBRATE = "vibro";

	public static final String APPSTARTCLASS = "appclass";
	public static final String APPSTARTNAME = "appname";
	public static final String APPSTARTICON = "appicon";
	
	public int get(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}
	
	public String get(String key, String defValue) {
		return prefs.getString(key, defValue);
	}
	
	public boolean get(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
	
	public void set(String key, int val) {
		editor.putInt(key, val);
	}
	
	public void set(String key, String val) {
		editor.putString(key, val);
	}
	
	public void set(String key, boolean val) {
		editor.putBoolean(key, val);
	}
	
	public int getInt(String key) {
		return get(key, INT);
	}
	
	public String getString(String key) {
		return get(key, STRING);
	}
	
	public boolean getBool(String key) {
		return get(key, BOOL);
	}	
	
	/**
	 * True when the key exists in the stored file, even if its value equals the default.
	 */
	public boolean ckeck(String key) {
		return prefs.contains(key);
	}
	
	public void clear() {
		// Only staged: the stored values stay in place until commit() runs.
		editor.clear();
	}
	
	public void commit() {
		// Writes every staged change synchronously on the calling thread.
		editor.commit();
	}
	
	public boolean getQuitCfg() {
		return false;
	}
}
