/*
 * Turns a fired alarm broadcast into a status-bar notification. The extras give the title, text,
 * icons and index, and a tap launches the activity named in classname. The index is both the
 * PendingIntent request code and the notification id. Alarms sharing an index therefore replace
 * each other's notification and tap intent, while different indexes stay separate.
 */
package com.dorrolin.fantasy.game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Posts the notification of a fired alarm from the extras LocalNotificationManager put: app name,
 * content, icons and index; a tap opens the activity named by classname.
 */
public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "localnotification";

    @Override
    public void onReceive(Context context, Intent intent) {
        int index = intent.getIntExtra("index", 0);
        int iconId = intent.getIntExtra("iconid", 0);
        int largeIconId = intent.getIntExtra("largeiconid", 0);
        int smallIconId = intent.getIntExtra("smalliconid", 0);
        // The small icon falls back to iconid, then the large icon, then the launcher icon; e.g.
        // extras with only largeiconid use that id for both icons.
        if (smallIconId == 0) {
            smallIconId = iconId != 0 ? iconId : largeIconId != 0 ? largeIconId : R.drawable.ic_launcher_fantasy;
        }

        Intent launch = new Intent();
        launch.setComponent(new ComponentName(context, intent.getStringExtra("classname")));
        // NEW_TASK is needed to start an activity from a receiver's context, and SINGLE_TOP reuses
        // the activity when it is already on top.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same index
        // instead of keeping the old ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, index, launch, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(intent.getStringExtra("appname"))
                .setContentText(intent.getStringExtra("content"))
                .setSmallIcon(smallIconId)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (largeIconId != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
        }
        // From API 26 a notification needs a channel; creating the same channel id again only
        // updates its name.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, intent.getStringExtra("appname"), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        manager.notify(index, builder.build());
    }
}
