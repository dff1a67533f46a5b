/*
 * Schedules and cancels a daily repeating wake-up broadcast to AlarmReceiver. It also records in
 * preferences the day an alarm was last allowed, so callers can act at most once per day. set and
 * cancel build the same PendingIntent, with the same receiver class, request code 1 and no flags.
 * That match is what lets cancel remove the alarm that set registered. timeFormat builds the
 * Calendar passed into set.
 */
package com.example.triiip_pc.bibleprototype.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.triiip_pc.bibleprototype.service.receiver.AlarmReceiver;

import java.util.Calendar;

public class MyAlarmManager {

    static public void set(Context mContext, Calendar calendar) {
        // Set the alarm to start at approximately set time.
        AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        int REQUEST_ALARM = 1;
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        // The request code and intent here must stay identical to those in cancel, or cancel will
        // not find this alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, REQUEST_ALARM, intent, 0);
        // RTC_WAKEUP fires at wall-clock time even if the device is asleep, then repeats every
        // INTERVAL_DAY from the given start.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    public static void cancel(Context mContext) {
        // Cancel Alarm
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        int REQUEST_ALARM = 1;
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_ALARM, intent, 0);
        alarmManager.cancel(pendingIntent);
    }

    public static Calendar timeFormat(int hourOfDay, int minute, int second) {
        // The date stays today and milliseconds keep their current value. Example: timeFormat(7,
        // 30, 0) gives today at 07:30:00 plus the current millisecond part.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return calendar;
    }

    public static boolean canAlarm(Context mContext) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userData", Context.MODE_PRIVATE);
        // The default of -1 never equals a real day of the year, so the very first call returns
        // true.
        int lastDayOfYear = sharedPreferences.getInt("lastDayAlarm", -1);
        Calendar calendar = Calendar.getInstance();
        int todayDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        // Returns true at most once per day. The first call stores today's DAY_OF_YEAR, and later
        // calls on the same day match it and return false.
        if(todayDayOfYear == lastDayOfYear) return false;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("lastDayAlarm", calendar.get(Calendar.DAY_OF_YEAR));
        editor.commit();
        return true;
    }
}
