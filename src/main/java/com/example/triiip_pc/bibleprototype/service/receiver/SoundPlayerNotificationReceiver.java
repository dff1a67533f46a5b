/*
 * Relays taps on the sound player notification's buttons to SoundPlayerForegroundService. Four of
 * the five action strings each map to one service action sent through startService, while close
 * stops the service instead.
 */
package com.example.triiip_pc.bibleprototype.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.triiip_pc.bibleprototype.service.SoundPlayerForegroundService;
import com.example.triiip_pc.bibleprototype.ui.main.MainActivity;

public class SoundPlayerNotificationReceiver extends BroadcastReceiver {

    /**
     * These are the intent actions this receiver accepts; an action that matches none of them
     * falls through and nothing happens.
     */
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_CLOSE = "ACTION_CLOSE";
    public static final String ACTION_NEXT_PAGE = "ACTION_NEXT_PAGE";
    public static final String ACTION_PREVIOUS_PAGE = "ACTION_PREVIOUS_PAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d("tawan", "receiver:" + action);
        // The action must be non-null, since equals is called on it.
        if (action.equals(ACTION_PLAY)) {
            Intent soundPlayerService = new Intent(context, SoundPlayerForegroundService.class);
            soundPlayerService.setAction(SoundPlayerForegroundService.ACTION_PLAY_MEDIA);
            // startService hands the media action to the service's onStartCommand, starting the
            // service first if it is not running.
            context.startService(soundPlayerService);
        } else if (action.equals(ACTION_PAUSE)) {
            Intent soundPlayerService = new Intent(context, SoundPlayerForegroundService.class);
            soundPlayerService.setAction(SoundPlayerForegroundService.ACTION_PAUSE_MEDIA);
            context.startService(soundPlayerService);
        } else if (action.equals(ACTION_NEXT_PAGE)) {
            Intent soundPlayerService = new Intent(context, SoundPlayerForegroundService.class);
            soundPlayerService.setAction(SoundPlayerForegroundService.ACTION_NEXT_MEDIA);
            context.startService(soundPlayerService);
        } else if (action.equals(ACTION_PREVIOUS_PAGE)) {
            Intent soundPlayerService = new Intent(context, SoundPlayerForegroundService.class);
            soundPlayerService.setAction(SoundPlayerForegroundService.ACTION_PREVIOUS_MEDIA);
            context.startService(soundPlayerService);
        } else if (action.equals(ACTION_CLOSE)) {
            Intent soundPlayerService = new Intent(context, SoundPlayerForegroundService.class);

            context.stopService(soundPlayerService);

            // MainActivity.active is true only between its onStart and onStop, so the process is
            // ended only when the main screen is not showing.
            if (!MainActivity.active) {
                System.exit(0);
            }
        }
    }
}
