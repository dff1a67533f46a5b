/*
 * Registers one notification channel at construction on API 26 and later, and builds notifications
 * for that channel. The builder only sets title, text, launcher icon and auto-cancel, and leaves
 * posting to the caller through getManager. Creating the helper before posting matters, because on
 * those versions a notification on an unregistered channel is not shown.
 */
package com.example.triiip_pc.bibleprototype.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.example.triiip_pc.bibleprototype.R;

/**
 * Builds the app's notifications on its own channel.
 */
public class NotificationHelper extends ContextWrapper {

    public static final String CHANNEL_1_ID = "channel1";
    public static final String CHANNEL_1_NAME = "Verse of the day";

    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        // Channels exist only from API 26; on older versions the builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel1 = new NotificationChannel(CHANNEL_1_ID, CHANNEL_1_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            getManager().createNotificationChannel(channel1);
        }
    }

    /**
     * Looks up the system service on first use and caches it for later calls.
     */
    public NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public NotificationCompat.Builder getChannel1Notification(String title, String message) {
        return new NotificationCompat.Builder(getApplicationContext(), CHANNEL_1_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
    }
}
