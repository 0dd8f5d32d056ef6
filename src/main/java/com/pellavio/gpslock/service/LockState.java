/*
 * Defines callbacks for reporting lock progress: location, fix time, satellite status and a
 * general update. It also holds string keys for those values and command names that match each
 * callback.
 */
package com.pellavio.gpslock.service;

import android.location.Location;

import com.pellavio.gpslock.model.Sat;

import java.util.List;

public interface LockState {
    String FIX_MS = "fix_ms";
    String LAT = "lat";
    String LON = "lon";
    String LOC_TEXT = "loc_text";
    String SATS_TEXT = "sats_text";
    String LOCK_STATE = "com.pellavio.gpslock.LOCKSTAT";
    String COMMAND = "command";
    String ON_UPDATE = "on_update";
    String SET_LOCATION = "set_location";
    String SET_FIX = "set_fix";
    String SET_STATUS = "set_status";

    void setLocation(Location location);
    void setFix(long ms);
    void onUpdate();
    void setStatusGps(List<Sat> list);
}
