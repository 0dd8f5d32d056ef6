/*
 * Builds lists of AppInfo entries for an app picker, either from every launcher activity on the
 * device or from a fixed array of favourite package names in resources. Both scans clear and
 * refill the one list field and return that same instance, so a list returned earlier changes on
 * the next scan. Labels pass through Utils.truncate, and sentinel entries marked NONE_APP (placed
 * first) and MORE_APP (placed last) can be added around the real apps. Static helpers look up
 * single packages without touching the list.
 */
package com.pellavio.gpslock.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.pellavio.gpslock.R;
import com.pellavio.gpslock.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Apps {
    private Context ctx;
    private ArrayList<AppInfo> list;

    /**
     * Sentinel values put in AppInfo.Class in place of a package name, for the "more apps" and "no
     * app chosen" rows.
     */
    public static final String MORE_APP = "more_app";
    public static final String NONE_APP = "none_app";

    /**
     * Label length limits passed to Utils.truncate: MAX_CHAR for single lookups in getApp,
     * MAX_CHAR_LS for list entries.
     */
    private static final int MAX_CHAR = 16;
    private static final int MAX_CHAR_LS = 32;

    public Apps(Context activity){
        ctx = activity;
        list = new ArrayList<>();
    }

    /**
     * Orders by name in String natural order by sorting the two names and returning -1 if x came
     * first. E.g. x "Maps", y "Camera" sorts to [Camera, Maps], so the result is 1; equal names
     * give 0.
     */
    private class AppCompare implements Comparator<AppInfo> {
        @Override
        public int compare(AppInfo x, AppInfo y) {
            if (x.Name.equals(y.Name)) {
                return 0;
            }
            ArrayList<String> lst = new ArrayList<>();
            lst.add(x.Name);
            lst.add(y.Name);
            Collections.sort(lst);
            if (lst.get(0).equals(x.Name)) {
                return -1;
            }
            return 1;
        }
    }

    private ArrayList<AppInfo> ScanAll() {
        list.clear();
        PackageManager pm = ctx.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo x : pkgAppsList) {
            String nm = x.loadLabel(pm).toString();
            String cl = x.activityInfo.packageName;
            // Skips entries whose label is just the package name, and any package of this app
            // itself.
            if (nm.equals(cl)) continue;
            if (cl.contains("com.pellavio.gpslock")) continue;
            Drawable icon = x.loadIcon(pm);
            add(nm, cl, icon);
        }
        Collections.sort(list, new AppCompare());
        // Added after sorting so the NONE_APP row stays at index 0.
        addDef();
        return list;
    }

    private void add(String name, String cl, Drawable icon){
        AppInfo app = new AppInfo();
        app.Name = Utils.truncate(name, MAX_CHAR_LS);
        app.Class = cl;
        app.Icon = icon;
        list.add(app);
    }

    private void addDef() {
        AppInfo x = new AppInfo();
        x.Class = Apps.NONE_APP;
        x.Name = ctx.getString(R.string.notchoosen);
        x.Icon = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.delete, null);
        list.add(0, x);
    }

    private void addMore() {
        AppInfo x = new AppInfo();
        x.Class = Apps.MORE_APP;
        x.Name = ctx.getString(R.string.moreapp);
        x.Icon = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.more, null);
        list.add(x);
    }

    public static AppInfo getApp(Context ctx, String className) {
        PackageInfo pkg = null;
        try {
            pkg = ctx.getPackageManager().getPackageInfo(className, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pkg != null) {
            String nm = pkg.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
            // A label equal to the package name is treated like a missing app and yields null, as
            // in the scans.
            if (nm.equals(className)) return null;
            Drawable icon = pkg.applicationInfo.loadIcon(ctx.getPackageManager());
            AppInfo app = new AppInfo();
            app.Name = Utils.truncate(nm, MAX_CHAR);
            app.Class = className;
            app.Icon = icon;
            return app;
        }
        return null;
    }

    /**
     * Returns the first package, in fav_apps array order, that is installed and has a real label,
     * or null if there is none; unlike the other paths, the name here is not truncated.
     */
    public static AppInfo getFrstApp(Context ctx){
        String[] ar = ctx.getResources().getStringArray(R.array.fav_apps);
        for (String s : ar) {
            PackageInfo pkg = null;
            try {
                pkg = ctx.getPackageManager().getPackageInfo(s, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pkg != null) {
                String nm = pkg.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
                if (nm.equals(s)) continue;
                AppInfo app1 = new AppInfo();
                app1.Class = s;
                app1.Name = nm;
                app1.Icon = pkg.applicationInfo.loadIcon(ctx.getPackageManager());
                return app1;
            }
        }
        return null;
    }

    public ArrayList<AppInfo> Scan(boolean all) {
        if(all) return ScanAll();
        else return ScanFav(true);
    }

    /**
     * Keeps fav_apps order with no sorting; e.g. withdef true gives [NONE_APP row, installed
     * favourites..., MORE_APP row].
     */
    public ArrayList<AppInfo> ScanFav(boolean withdef){
        list.clear();
        if (withdef) addDef();
        String[] ar = ctx.getResources().getStringArray(R.array.fav_apps);
        for (String s : ar) {
            PackageInfo pkg = null;
            try {
                pkg = ctx.getPackageManager().getPackageInfo(s, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pkg != null) {
                String nm = pkg.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
                if (nm.equals(s)) continue;
                Drawable icon = pkg.applicationInfo.loadIcon(ctx.getPackageManager());
                add(nm, s, icon);
            }
        }
        if (withdef) addMore();
        return list;
    }
}
