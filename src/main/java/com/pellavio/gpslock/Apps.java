/*
 * Builds lists of installed apps for a picker and looks up single apps by package name. ScanAll
 * and ScanFav both clear and refill one shared list field and return that same object, so a list
 * returned earlier changes on the next scan. Special rows are marked by the MORE_APP or NONE_APP
 * value in AppInfo.Class instead of a package name. The static getApp and getFrstApp do not touch
 * the shared list and build one entry directly.
 */
package com.pellavio.gpslock;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pellavio.gpslock.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Apps {
    /**
     * Label length limits: 16 for single lookups through getApp, 32 for rows in scanned lists.
     */
    private static final int MAX_CHAR = 16;
    private static final int MAX_CHAR_LS = 32;
    /**
     * Reused by every scan; callers receive this same instance, not a copy.
     */
    private ArrayList<AppInfo> list;
    private Context ctx;

    /**
     * Sentinel values stored in AppInfo.Class so consumers can tell the "more apps" and "not
     * chosen" rows from real package names.
     */
    public final static String MORE_APP = "more_app";
    public final static String NONE_APP = "none_app";

    Apps(Context context) {
        ctx = context;
        list = new ArrayList<>();
    }

    private void add(String name, String cls, Drawable icon) {
        AppInfo item = new AppInfo();
        item.Name = Utils.truncate(name, MAX_CHAR_LS);
        item.Class = cls;
        item.Icon = icon;
        list.add(item);
    }

    /**
     * Inserts the "not chosen" row at index 0, so in ScanAll it must run after sorting for that
     * row to stay first.
     */
    private void addDef() {
        AppInfo item = new AppInfo();
        item.Class = NONE_APP;
        item.Name = ctx.getString(R.string.notchoosen);
        item.Icon = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.delete, null);
        list.add(0, item);
    }

    /**
     * Appends the "more apps" row after all favourites.
     */
    private void addMore() {
        AppInfo item = new AppInfo();
        item.Class = MORE_APP;
        item.Name = ctx.getString(R.string.moreapp);
        item.Icon = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.more, null);
        list.add(item);
    }

    /**
     * true gives every labelled installed app, sorted; false gives the favourites framed by the
     * none and more rows.
     */
    public ArrayList<AppInfo> Scan(boolean more) {
        if (more) return ScanAll();
        else return ScanFav(true);
    }

    public ArrayList<AppInfo> ScanAll() {
        list.clear();
        List<android.content.pm.PackageInfo> packages = ctx.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packages.size(); i++) {
            android.content.pm.PackageInfo packageInfo = packages.get(i);
            // Packages without a version name are skipped.
            if (packageInfo.versionName == null) continue;
            String name = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
            String cls = packageInfo.packageName;
            // Keeps only apps whose label differs from the package name, and leaves this app
            // itself out.
            if (name != null && !name.equals(cls) && !cls.equals("com.pellavio.gpslock")) {
                add(name, cls, packageInfo.applicationInfo.loadIcon(ctx.getPackageManager()));
            }
        }

        // Sorting runs before addDef, so the none row is placed at index 0 rather than ordered by
        // its label.
        Collections.sort(list, new appCompare());
        addDef();

        return list;
    }

    /**
     * Walks the fav_apps resource array in its own order, without sorting, keeping entries that
     * are installed and whose label differs from the package name; with usedef the result starts
     * with the none row and ends with the more row.
     */
    public ArrayList<AppInfo> ScanFav(boolean usedef) {
        list.clear();

        if (usedef) addDef();

        String[] pkgs = ctx.getResources().getStringArray(R.array.fav_apps);

        for(int i=0; i < pkgs.length; i++) {

            String packageName = pkgs[i];
            android.content.pm.PackageInfo packageInfo = null;

            // A package that is not installed throws NameNotFoundException; it is swallowed and
            // the null check below skips the entry.
            try {
                packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            if(packageInfo != null) {

                String name = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();

                if (name != null && !name.equals(packageName)) {
                    add(name, packageName, packageInfo.applicationInfo.loadIcon(ctx.getPackageManager()));
                }
            }

        }
        if (usedef) addMore();

        return list;
    }


    /**
     * Orders apps by Name in String natural order, which compares UTF-16 code units, so upper-case
     * letters sort before lower-case ones.
     */
    private class appCompare implements Comparator<AppInfo> {

        @Override
        public int compare(AppInfo app1, AppInfo app2) {
            int res = 0;

            // Equal names give 0; otherwise the two names are sorted and app1 gets -1 if it lands
            // first. Example: app1 "Maps", app2 "Camera" sorts to [Camera, Maps], so the result is
            // 1.
            if (!app1.Name.equals(app2.Name)) {
                ArrayList<String> list = new ArrayList<>();
                list.add(app1.Name);
                list.add(app2.Name);
                Collections.sort(list);

                if (list.get(0).equals(app1.Name)) res = -1;
                else res = 1;
            }

            return res;
        }
    }

    /**
     * Returns an entry for one package with its label cut to MAX_CHAR, or null when the package is
     * not installed or its label equals its package name.
     */
    @Nullable
    public static AppInfo getApp(Context ctx, String package_name){
        android.content.pm.PackageInfo packageInfo = null;

        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(package_name, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if(packageInfo != null) {

            String name = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();

            if (name != null && !name.equals(package_name)) {
                Drawable icon = packageInfo.applicationInfo.loadIcon(ctx.getPackageManager());
                AppInfo item = new AppInfo();
                item.Name = Utils.truncate(name, MAX_CHAR);
                item.Class = package_name;
                item.Icon = icon;
                return item;
            }
        }
        return null;
    }


    /**
     * Returns the first fav_apps entry that is installed and has a label of its own, or null if
     * none qualifies; unlike getApp, the label is not truncated.
     */
    @Nullable
    public static AppInfo getFrstApp(Context ctx){

        String[] pkgs = ctx.getResources().getStringArray(R.array.fav_apps);
        for(int i=0; i < pkgs.length; i++) {
            String packageName = pkgs[i];
            android.content.pm.PackageInfo packageInfo = null;

            try {
                packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            if(packageInfo != null) {

                String name = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();

                if (name != null && !name.equals(packageName)) {
                    AppInfo info = new AppInfo();
                    info.Class = packageName;
                    info.Name = name;
                    info.Icon = packageInfo.applicationInfo.loadIcon(ctx.getPackageManager());
                    return info;
                }
            }
        }
        return null;

    }


}
