package com.music.player.freemusic.mp3musicdownload.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

/**
 * NotificationChannel exists only from API 26, so this must only be built there. Every
 * construction creates the channel again.
 */
public class NotificationChannelHelper extends ContextWrapper {

    private NotificationManager notificationManager;

    public NotificationChannelHelper(Context context) {
        super(context);
        createNotificationChannel();
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        return notificationManager;
    }

    public void createNotificationChannel() {

        // create android channel
        NotificationChannel androidChannel = new NotificationChannel("com.music.player.download.mp3.player.ANDROID",
                "MusicPlayer_Channel", NotificationManager.IMPORTANCE_LOW);

        // Sets whether notifications posted to this channel should display notification lights
        androidChannel.enableLights(true);
        // Sets whether notification posted to this channel should vibrate.
        androidChannel.enableVibration(false);
        // Sets the notification light color for notifications posted to this channel
        androidChannel.setLightColor(Color.GREEN);
        // Sets whether notifications posted to this channel appear on the lockscreen or not
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        androidChannel.setShowBadge(false);
        // A null sound keeps the channel silent.
        androidChannel.setSound(null, null);
        androidChannel.setBypassDnd(true);
        androidChannel.setImportance(NotificationManager.IMPORTANCE_LOW);

        getNotificationManager().createNotificationChannel(androidChannel);
    }


}
