/*
 * Callbacks through which the service pushes satellite lists, first fix, state changes and
 * locations.
 */
package com.pellavio.gpslock;

import android.location.Location;

import com.pellavio.gpslock.model.Sat;

import java.util.List;

public interface LockState {
    void StatusGPS(List<Sat> sats);
    void Fix();
    void onUpdate();
    void setLocation(Location loc);
}
