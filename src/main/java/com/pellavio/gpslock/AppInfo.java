/*
 * Plain holder for one picker entry: display label, package name or sentinel value, and icon.
 */
package com.pellavio.gpslock;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public String Name;
    public String Class;
    public Drawable Icon;
}
