/*
 * Turns an alarm broadcast into a notification that opens the main screen, but only when
 * MyAlarmManager.canAlarm allows it; the notification is built from NotificationHelper's channel-1
 * builder and gets its tap target before it is posted.
 */
package com.example.triiip_pc.bibleprototype.service.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.service.NotificationHelper;
import com.example.triiip_pc.bibleprototype.ui.main.MainActivity;
import com.example.triiip_pc.bibleprototype.utils.MyAlarmManager;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A false result drops the broadcast and no notification is posted.
        if (!MyAlarmManager.canAlarm(context)) {
            return;
        }

        NotificationHelper notificationHelper = new NotificationHelper(context);
        NotificationCompat.Builder nb = notificationHelper.getChannel1Notification(context.getString(R.string.notify),
                context.getString(R.string.new_verse_of_the_day));

        Intent i = new Intent(context, MainActivity.class);
        // CLEAR_TASK only works together with NEW_TASK; combined, they replace any existing task
        // so a tap always lands on a fresh MainActivity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        nb.setContentIntent(pendingIntent);

        // Reusing id 1 replaces a notification from an earlier alarm that is still showing.
        notificationHelper.getManager().notify(1, nb.build());
    }
}
