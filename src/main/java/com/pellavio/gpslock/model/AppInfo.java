/*
 * Plain holder for one app entry: label, package name and icon.
 */
package com.pellavio.gpslock.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public String Name;
    public String Class;
    public Drawable Icon;
}
