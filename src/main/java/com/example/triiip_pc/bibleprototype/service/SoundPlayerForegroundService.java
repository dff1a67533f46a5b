/*
 * Plays the audio for the current page held by BibleBookSingleton, inside a foreground service
 * that shows a media-style notification. Commands arrive as Intent actions in onStartCommand. Each
 * command changes the player and the singleton's page or play flag, then rebuilds the
 * notification. A background thread polls the player every 200 ms, copies its position and
 * duration into the singleton, and moves to the next page when a track ends. The player is built
 * in setUpMediaPlayer, prepared asynchronously and started in onPrepared. The polling thread,
 * onStartCommand, onPrepared and onDestroy all synchronize on the service, so only one of them
 * touches the player at a time.
 */
package com.example.triiip_pc.bibleprototype.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.media.app.NotificationCompat;
import android.util.Log;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;
import com.example.triiip_pc.bibleprototype.service.receiver.SoundPlayerNotificationReceiver;
import com.example.triiip_pc.bibleprototype.ui.main.MainActivity;
import com.example.triiip_pc.bibleprototype.utils.MyAdMob;

import java.io.IOException;

/**
 * Returns null from onBind, so callers drive it only through startService intents carrying the
 * ACTION_ constants below.
 */
public class SoundPlayerForegroundService extends Service implements MediaPlayer.OnPreparedListener {

    /**
     * The same id is passed to every startForeground call, so each rebuild replaces the one
     * notification rather than adding another.
     */
    static final int NOTIFICATION_ID=123;
    private MediaPlayer mediaPlayer;
    public static final String ACTION_PLAY_MEDIA = "ACTION_PLAY_MEDIA";
    public static final String ACTION_PAUSE_MEDIA = "ACTION_PAUSE_MEDIA";

    private static Notification notification;

    /**
     * These action strings are matched with equals in onStartCommand, so a sender must use the
     * constants exactly.
     */
    public static final String ACTION_NEXT_MEDIA = "ACTION_NEXT_MEDIA";
    public static final String ACTION_PREVIOUS_MEDIA = "ACTION_PREVIOUS_MEDIA";
    public static final String ACTION_RESET_MEDIA = "ACTION_RESET_MEDIA";
    public static final String ACTION_SET_SPEED = "ACTION_SET_SPEED";
    public static final String ACTION_CLOSE_SERVICE = "ACTION_CLOSE_SERVICE";

    public static final String ACTION_UPDATE_MEDIA_TIME = "ACTION_UPDATE_MEDIA_TIME";
    public static final String ACTION_SET_MEDIA_TIME = "ACTION_SET_MEDIA_TIME";

    Thread mediaThread;
    /**
     * Volatile because onDestroy writes it on another thread while the polling loop reads it;
     * without it the loop might never see the change.
     */
    volatile boolean threadRunning=true;

    public SoundPlayerForegroundService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * start() runs before the polling thread exists, so the first player setup cannot race with
     * the loop.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        start();
        mediaThread=new Thread(() -> {

            // Defaults of zero are published when there is no player, which also keeps the
            // end-of-track check below false.
            while(threadRunning) {
                long full = 0;
                long curr = 0;

                // the player is only touched while holding the service, as the commands do
                synchronized (this) {
                    if (mediaPlayer != null) {

                        try {
                            curr = mediaPlayer.getCurrentPosition();
                            full = mediaPlayer.getDuration();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    BibleBookSingleton.getInstance().audioCurrTime = curr;
                    BibleBookSingleton.getInstance().audioFullTime = full;

                    // advance to the next page once the track has played to its last second
                    if( full/1000 != 0 && curr/1000 == full/1000){
                        if (mediaPlayer.isPlaying()) {
                            Log.w("Orin", "check: " + full + ", " + curr + BibleBookSingleton.getInstance().soundPlay);
                            clearMPlayer();
                            BibleBookSingleton.getInstance().nextPage();
                            // A new player is built only while playback is wanted; otherwise the
                            // next page is left silent until a play command arrives.
                            if (BibleBookSingleton.getInstance().soundPlay) {
                                setUpMediaPlayer();
                            }
                        }
                    }
                }

                // Sleeps outside the synchronized block so that commands can take the lock between
                // polls.
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        mediaThread.start();
        Log.d("Orin", "onCreate: test");
    }

    /**
     * Synchronized with the polling thread and onPrepared. START_NOT_STICKY means the system does
     * not recreate the service after killing it. A null action falls to the else branch, which
     * rebuilds the player for the current page when playback is on.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        if (intent.getAction() != null) {
            // soundPlay is set after playM returns. This still takes effect before a new player's
            // onPrepared runs, because onPrepared needs the same lock this method holds.
            if (intent.getAction().equals(ACTION_PLAY_MEDIA)) {
                playM();
                BibleBookSingleton.getInstance().soundPlay = true;
            } else if (intent.getAction().equals(ACTION_PAUSE_MEDIA)) {
                pauseM();
                BibleBookSingleton.getInstance().soundPlay = false;
            } else if (intent.getAction().equals(ACTION_NEXT_MEDIA)) {
                clearMPlayer();
                BibleBookSingleton.getInstance().nextPage();
                if (BibleBookSingleton.getInstance().soundPlay)
                    setUpMediaPlayer();
            } else if (intent.getAction().equals(ACTION_PREVIOUS_MEDIA)) {
                clearMPlayer();
                BibleBookSingleton.getInstance().previousPage();
                if (BibleBookSingleton.getInstance().soundPlay)
                    setUpMediaPlayer();
            } else if (intent.getAction().equals(ACTION_RESET_MEDIA)) {
                if (BibleBookSingleton.getInstance().soundPlay)
                    setUpMediaPlayer();
                else
                    clearMPlayer();
            } else if (intent.getAction().equals(ACTION_UPDATE_MEDIA_TIME)) {
                // Gives an immediate position snapshot without waiting for the next poll; both
                // values are zero when no player exists.
                long full = 0;
                long curr = 0;
                if (mediaPlayer != null) {
                    curr = mediaPlayer.getCurrentPosition();
                    full = mediaPlayer.getDuration();
                }
                BibleBookSingleton.getInstance().audioCurrTime = curr;
                BibleBookSingleton.getInstance().audioFullTime = full;
            } else if (intent.getAction().equals(ACTION_SET_MEDIA_TIME)) {
                if (mediaPlayer != null) {
                    // A missing extra yields -1, and a negative value is ignored. The long is cast
                    // to int milliseconds for seekTo.
                    long newTime = intent.getLongExtra("newCurrTime",-1);
                    if(newTime>=0){
                        mediaPlayer.seekTo((int)(newTime));
                        BibleBookSingleton.getInstance().audioCurrTime = mediaPlayer.getCurrentPosition();
                    }
                }
            } else if (intent.getAction().equals(ACTION_SET_SPEED)) {
                setSpeed(BibleBookSingleton.getInstance().audioSpeed);
            }

        } else
        {
            if (BibleBookSingleton.getInstance().soundPlay)
                setUpMediaPlayer();
        }
        // Runs after every command, so the notification's play or pause button and title follow
        // the new state.
        setupNotify();
        return START_NOT_STICKY;
    }

    /**
     * Builds four broadcast actions and the notification, then calls startForeground. Nothing
     * happens when the book list is empty.
     */
    private void setupNotify() {
        if (BibleBookSingleton.getInstance().getBibleBooks().size() == 0 ) return;
        boolean playing=false;
        if(mediaPlayer!=null) playing=mediaPlayer.isPlaying();

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra(MainActivity.EXTRA_FRAGMENT, "reader");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);


        // MediaPlay Action
        Intent actionPlayMedia = new Intent(this, SoundPlayerNotificationReceiver.class);
        // The middle button sends pause while audio is playing and play otherwise; its icon and
        // label follow the same flag.
        if(playing) actionPlayMedia.setAction(SoundPlayerNotificationReceiver.ACTION_PAUSE);
        else actionPlayMedia.setAction(SoundPlayerNotificationReceiver.ACTION_PLAY);
        // All four broadcasts use request code 0. They stay distinct PendingIntents because their
        // actions differ, and FLAG_UPDATE_CURRENT refreshes each one on rebuild.
        PendingIntent actionPlayMediaPendingIntent = PendingIntent.getBroadcast(this, 0, actionPlayMedia, PendingIntent.FLAG_UPDATE_CURRENT);


        // MediaNext Action
        Intent actionNextMedia = new Intent(this, SoundPlayerNotificationReceiver.class);
        actionNextMedia.setAction(SoundPlayerNotificationReceiver.ACTION_NEXT_PAGE);
        PendingIntent actionNextMediaPendingIntent = PendingIntent.getBroadcast(this, 0, actionNextMedia, PendingIntent.FLAG_UPDATE_CURRENT);


        // MediaPrev Action
        Intent actionPrevMedia = new Intent(this, SoundPlayerNotificationReceiver.class);
        actionPrevMedia.setAction(SoundPlayerNotificationReceiver.ACTION_PREVIOUS_PAGE);
        PendingIntent actionPrevMediaPendingIntent = PendingIntent.getBroadcast(this, 0, actionPrevMedia, PendingIntent.FLAG_UPDATE_CURRENT);


        // Close Action
        Intent actionClose = new Intent(this, SoundPlayerNotificationReceiver.class);
        actionClose.setAction(SoundPlayerNotificationReceiver.ACTION_CLOSE);
        PendingIntent actionCloseMediaPendingIntent = PendingIntent.getBroadcast(this, 0, actionClose, PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist only from API 26, so older versions pass the id without creating a
        // channel.
        String channelId = "test";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel("test", "My Background Service");
        }

        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this, channelId);
        // The compact view indexes 0 to 3 refer to previous, play/pause, next and close, in the
        // order they are added.
        notification = notificationBuilder.setContentTitle(BibleBookSingleton.getInstance().getBookName())
                .setContentText(BibleBookSingleton.getInstance().currBook+":"+BibleBookSingleton.getInstance().currChapter)
                .setSmallIcon(R.mipmap.ic_launcher)
                .addAction(R.drawable.ic_mini_previous, "Previous", actionPrevMediaPendingIntent)
                .addAction(playing ? R.drawable.ic_mini_pause: R.drawable.ic_mini_play, playing?"Pause" : "Play", actionPlayMediaPendingIntent)
                .addAction(R.drawable.ic_mini_next, "Next", actionNextMediaPendingIntent)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "close", actionCloseMediaPendingIntent)
                .setStyle(new NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0, 1, 2, 3))
                .setAutoCancel(true)
                .setContentIntent(null)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * IMPORTANCE_LOW shows the notification without sound; the id passed in is returned unchanged.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName) {
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    /**
     * Shows the notification first and builds a player only when the singleton says playback is
     * on.
     */
    void start() {


        setupNotify();
        if(BibleBookSingleton.getInstance().soundPlay) {
            setUpMediaPlayer();
        }
    }

    /**
     * Clearing threadRunning ends the polling loop after its current sleep. The singleton flags
     * are reset so the rest of the app no longer sees playback or preparation in progress.
     */
    @Override
    public synchronized void onDestroy() {
        threadRunning=false;
        BibleBookSingleton.getInstance().soundPlay = false;
        BibleBookSingleton.getInstance().isPreparing = false;
        clearMPlayer();
        super.onDestroy();
    }

    /**
     * Clears isPreparing before setSpeed, because setSpeed skips players that are still preparing.
     * Playback starts only when it is wanted and the ad flag is false; otherwise the player stays
     * prepared and silent.
     */
    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        BibleBookSingleton.getInstance().isPreparing = false;

        setSpeed(BibleBookSingleton.getInstance().audioSpeed);
        if (BibleBookSingleton.getInstance().soundPlay) {
            if(!MyAdMob.getInstance().ad_showed) {
                mp.start();
                setupNotify();
            }
        }
    }

    /**
     * Any earlier player is released first, so only one instance exists at a time.
     */
    private void setUpMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // This service is the prepared listener, so onPrepared decides whether to start once
            // loading completes.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);

            try {
                Log.d("orin", "media url: " + BibleBookSingleton.getInstance().getAudioUrl());
                mediaPlayer.setDataSource(BibleBookSingleton.getInstance().getAudioUrl());
                mediaPlayer.prepareAsync();


            } catch (IOException e) {
                e.printStackTrace();
                clearMPlayer();
            } catch (Exception e) {
                e.printStackTrace();
                clearMPlayer();
            }
            // On a failure clearMPlayer has already nulled the player, so isPreparing becomes true
            // only when prepareAsync was actually issued.
            if (mediaPlayer != null)
                BibleBookSingleton.getInstance().isPreparing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With no player, a new one is built; it starts only after preparation, through onPrepared.
     * Start errors on an existing player are swallowed.
     */
    public void playM() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
            } catch (IllegalArgumentException |SecurityException | IllegalStateException e) {
            }
        } else {
            setUpMediaPlayer();
        }
    }

    /**
     * Releasing first makes playM take its rebuild branch, so the current page is reloaded from
     * the start.
     */
    public void replayM(){
        clearMPlayer();
        playM();
    }

    /**
     * Speed control needs API 24; on older versions the call does nothing.
     */
    public void setSpeed(float speed) {
        Log.d("orin", "setSpeed: +++, "+ Build.VERSION.SDK_INT+" >= " +Build.VERSION_CODES.M);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // while preparing, onPrepared sets the speed
            if ( mediaPlayer != null && !BibleBookSingleton.getInstance().isPreparing) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                } else {
                    // Setting playback params on a paused or prepared player starts playback, so
                    // pause restores the stopped state while keeping the new speed.
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                    mediaPlayer.pause();
                }
                Log.d("orin", "setSpeed: +++, "+mediaPlayer.getDuration());
            }
        }
    }

    /**
     * Does nothing when no player exists.
     */
    public void pauseM(){
        if (mediaPlayer!=null){mediaPlayer.pause();}
    }


    /**
     * Nulling after release lets every other method use a null check to tell whether a usable
     * player exists.
     */
    public void clearMPlayer(){
        if (mediaPlayer!=null){mediaPlayer.release();
        mediaPlayer=null;}
    }
}
