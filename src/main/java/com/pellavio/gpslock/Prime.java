package com.pellavio.gpslock;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Purchase check: the app counts as prime while the paid companion app is installed.
 */
public class Prime {

    public interface Callback {
        void onCallback();
    }

    private static final String PRIME_PACKAGE = "com.pellavio.gpslockprime";

    private static boolean prime = false;

    public static boolean isPrime() {
        return prime;
    }

    /**
     * Looks the companion app up again, then calls back.
     */
    public static void init(Context context, Callback callback) {
        try {
            context.getPackageManager().getPackageInfo(PRIME_PACKAGE, 0);
            prime = true;
        } catch (PackageManager.NameNotFoundException e) {
            prime = false;
        }
        callback.onCallback();
    }
}
