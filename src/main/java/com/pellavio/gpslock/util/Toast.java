/*
 * Wraps the platform Toast. makeText stores the context, text and length, and show builds and
 * displays a platform toast from them. The resource-id overload resolves its string at creation
 * time.
 */
package com.pellavio.gpslock.util;

import android.content.Context;
import android.view.View;

public class Toast {
    /**
     * These match the platform's short and long values, so show passes the length through
     * unchanged.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    private Context context;
    private String string;
    private int length;
    private static View view;

    private Toast(Context context, String text, int length) {
        this.context = context;
        this.string = text;
        this.length = length;
    }

    public static Toast makeText(Context act, int textId, int length) {
        return new Toast(act, act.getString(textId), length);
    }

    public static Toast makeText(Context act, CharSequence text, int length) {
        // A null text throws here, because toString is called on it.
        return new Toast(act, text.toString(), length);
    }

    public static Toast makeText(Context act, String text, int length) {
        return new Toast(act, text, length);
    }

    public static void setView(View v) {
        view = v;
    }

    public void show() {
        android.widget.Toast.makeText(context, string, length).show();
    }
}
