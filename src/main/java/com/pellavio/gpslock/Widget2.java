/*
 * Reuses Widget's update and click wiring with a wider layout that shows a lock icon and a label,
 * with clicks taken by its own btn2 view.
 */
package com.pellavio.gpslock;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * The wider widget: the lock state as art and words.
 */
public class Widget2 extends Widget {

    @Override
    protected int getButton() {
        // onUpdate sets the click intent on this id in the views built below, so it must be in
        // widget2.
        return R.id.btn2;
    }

    @Override
    protected RemoteViews getViews(Context context, boolean locked) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2);
        views.setImageViewResource(R.id.icon, locked ? R.drawable.lock : R.drawable.unlock);
        views.setTextViewText(R.id.name, context.getString(locked ? R.string.locked : R.string.lock));
        return views;
    }
}
