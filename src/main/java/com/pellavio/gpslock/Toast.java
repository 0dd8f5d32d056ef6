/*
 * Gives a Toast-shaped API over ToastCompat. makeText only stores the context, text and length,
 * and show builds and shows a ToastCompat toast, printing any exception instead of passing it on.
 * The int overload resolves the string resource when it is called, and the CharSequence overload
 * converts its text to a String.
 */
package com.pellavio.gpslock;

import android.content.Context;

import me.drakeet.support.toast.ToastCompat;

public class Toast {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    private Context context;
    private String string = null;
    private int length = LENGTH_LONG;

    public static Toast makeText(Context context, String msg, int length) {
        return new Toast(context, msg, length);
    }

    public static Toast makeText(Context context, CharSequence msg, int length) {
        return new Toast(context, msg.toString(), length);
    }

    public static Toast makeText(Context context, int res, int length) {
        return new Toast(context, context.getString(res), length);
    }

    private Toast(Context context, String msg, int length) {
        this.context = context;
        this.string = msg;
        this.length = length;
    }


    public void show() {
        try {
            ToastCompat.makeText(context, string, length).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
