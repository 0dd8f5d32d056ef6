/*
 * Groups the views that draw one satellite in the signal display, so they can be passed around and
 * updated together.
 */
package com.pellavio.gpslock.model;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class GSat {
    public LinearLayout sat;
    public TextView txt;
    public ProgressBar bar;
    public ProgressBar fbar;
    public TextView pr;
    public LinearLayout txtbg;

    /**
     * Builds a GSat from its views; the parameters take pr before fbar, unlike the field order.
     */
    public static GSat getGSat(LinearLayout sat,
                               TextView txt,
                               ProgressBar bar,
                               TextView pr,
                               ProgressBar fbar,
                               LinearLayout txtbg) {
        GSat gSat = new GSat();
        gSat.sat = sat;
        gSat.txt = txt;
        gSat.bar = bar;
        gSat.fbar = fbar;
        gSat.pr = pr;
        gSat.txtbg = txtbg;
        return gSat;
    }
}
