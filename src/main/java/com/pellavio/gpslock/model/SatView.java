/*
 * Groups six views (a container, two text views, two progress bars and a linear layout) into one
 * object with public fields.
 */
package com.pellavio.gpslock.model;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SatView {
    public View sat;
    public TextView txt;
    public ProgressBar bar;
    public ProgressBar fbar;
    public TextView pr;
    public LinearLayout txtbg;

    public SatView(View sat, TextView txt, ProgressBar bar, TextView pr,ProgressBar fbar, LinearLayout txtbg){
        // Construction fails if any view is null, so a new holder starts with every field set;
        // note pr comes before fbar in the arguments.
        if (sat==null || txt==null || bar==null || pr==null || fbar==null || txtbg==null){
            throw new NullPointerException();
        }
        this.sat=sat;
        this.txt=txt;
        this.bar=bar;
        this.fbar=fbar;
        this.pr=pr;
        this.txtbg=txtbg;
    }
}
