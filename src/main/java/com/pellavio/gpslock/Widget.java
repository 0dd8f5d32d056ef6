/*
 * Draws each instance of this widget provider from the service's started flag and points its
 * button at a broadcast that asks GpsUnlockReceiver to toggle the lock. A WUPDATE broadcast
 * becomes a full onUpdate over every widget id of the concrete class. Subclasses change only the
 * layout and the clickable view, through getButton and getViews, and keep the rest of the flow.
 */
package com.pellavio.gpslock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pellavio.gpslock.model.MyPrefs;
import com.pellavio.gpslock.receiver.GpsUnlockReceiver;
import com.pellavio.gpslock.service.LockGpsService;

/**
 * Home-screen widget: shows whether the lock is on, and a tap toggles it through
 * GpsUnlockReceiver. Redrawn when the service sends WUPDATE.
 */
public class Widget extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super.onReceive already routes the standard widget broadcasts to onUpdate, so only the
        // custom WUPDATE action is handled here.
        if (MyPrefs.WUPDATE.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // getClass() rather than Widget.class, so a Widget2 receiver looks up and redraws only
            // Widget2 instances, and each class applies its own layout.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, getClass())));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent change = new Intent(context, GpsUnlockReceiver.class);
        change.setAction(GpsUnlockReceiver.CHANGE);
        // The intent carries no per-widget data, so one shared immutable broadcast with request
        // code 0 serves every id in the batch.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, change, PendingIntent.FLAG_IMMUTABLE);
        // The started flag is read once, and that state is drawn on all ids passed in.
        RemoteViews views = getViews(context, LockGpsService.isStarted(context));
        views.setOnClickPendingIntent(getButton(), pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Hook for subclasses: the id that gets the click intent must exist in the layout that
     * getViews inflates.
     */
    protected int getButton() {
        return R.id.btn;
    }

    protected RemoteViews getViews(Context context, boolean locked) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setImageViewResource(R.id.btn, locked ? R.drawable.lock : R.drawable.unlock);
        return views;
    }
}
