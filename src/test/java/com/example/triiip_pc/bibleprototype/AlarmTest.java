/*
 * Launches the app and checks the alarm it schedules: a trigger at 05:00 that repeats every day.
 * It then fires the alarm twice and checks that this leaves one notification, whose text announces
 * a new verse and whose tap opens the main activity.
 */
package com.example.triiip_pc.bibleprototype;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends AppTestBase {

    @Test
    public void dailyAlarmAtFiveNotifiesANewVerseOnceADay() throws Exception {
        launch();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Only the hour and minute are compared, in the local time zone of Calendar.getInstance.
        assertEquals("05:00", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Sending twice checks that the second firing replaces the first notification rather than
        // adding another.
        alarm.operation.send();
        idle();
        alarm.operation.send();
        idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("A new verse of the day is here", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.example.triiip_pc.bibleprototype.ui.main.MainActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
