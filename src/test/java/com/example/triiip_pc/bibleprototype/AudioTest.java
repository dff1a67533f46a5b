/*
 * Drives audio playback from the reader's buttons and from the player notification, checking the
 * service's MediaPlayer after each step. A step clicks a view, hands the started intents to the
 * service and runs the looper. The scenarios cover play, pause, seeking, speed, the next track, a
 * chapter picked while paused, a speed change while a track prepares, a track end that turns the
 * page, auto-scroll and the stop action.
 */
package com.example.triiip_pc.bibleprototype;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;
import com.example.triiip_pc.bibleprototype.fragment.view.ReaderFragment;
import com.example.triiip_pc.bibleprototype.service.SoundPlayerForegroundService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import static com.example.triiip_pc.bibleprototype.host.StartApp.text;
import static com.example.triiip_pc.bibleprototype.host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AudioTest extends AppTestBase {

    private BibleBookSingleton bible;
    private ReaderFragment reader;

    @Before
    public void openReaderWithAudio() {
        launch();
        reader = showReader();
        bible = BibleBookSingleton.getInstance();
    }

    private MediaPlayer player() throws ReflectiveOperationException {
        // The reflection ties these tests to the field name mediaPlayer; renaming that field makes
        // the lookup throw NoSuchFieldException.
        Field field = SoundPlayerForegroundService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service());
    }

    /**
     * Order matters: the click sends the intent, runServices delivers it, and idle runs the
     * callbacks posted afterwards.
     */
    private void press(int id) {
        view(reader, id).performClick();
        runServices();
        idle();
    }

    @Test
    public void readerPlaysPausesSeeksAndChangesSpeedThroughTheService() throws Exception {
        press(R.id.btn_switch_audio);
        assertTrue(player().isPlaying());

        // Waits until the shared book state holds the track length of 60500 ms, so that the seek
        // below has a known total.
        waitFor(() -> bible.audioFullTime == 60500, "the track's length");
        SeekBar seek = view(reader, R.id.seekBar_audio_popup);
        // The seek bar's progress is taken as a share of the length: 50 of 100 times 60500 gives
        // 30250 ms, the position asserted below. The listener is called by hand because
        // setProgress does not end a touch.
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        runServices();
        // A plain idle advances no time, so playback cannot move past 30250 before the position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30250, player().getCurrentPosition());

        press(R.id.imageButton_upAudioSpeed);
        // One press raises the speed from 1.0 to 1.25; the later press raises it to 1.5.
        assertEquals(1.25f, player().getPlaybackParams().getSpeed(), 0);
        assertEquals("Speed x1.25", text(main, R.id.textView_speedScroll));

        press(R.id.btn_next_audio);
        waitForPage("Genesis", 2);
        assertTrue(player().isPlaying());

        press(R.id.btn_switch_audio);
        assertFalse(player().isPlaying());
        assertFalse(bible.soundPlay);

        // a chapter picked while paused is the one that plays next
        view(reader, R.id.btn_show_chapter_selector).performClick();
        // Position 2 picks chapter 3, so pressing play must load that chapter's track rather than
        // resume chapter 2.
        clickRow(view(reader, R.id.recyclerView_chapter_selector), 2);
        runServices();
        press(R.id.btn_switch_audio);
        assertEquals(DataSource.toDataSource("https://verse-host.example/BibleAndroidS/Audio/01_ge_003.mp3"), shadowOf(player()).getDataSource());

        // a speed change while the next track prepares waits for it, as the device refuses a pause then
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://verse-host.example/BibleAndroidS/Audio/01_ge_004.mp3"),
                new ShadowMediaPlayer.MediaInfo(60500, 500));
        // The next track was given a 500 ms preparation delay, so the speed press lands while that
        // track is still preparing.
        view(reader, R.id.btn_next_audio).performClick();
        runServices();
        // ASSERT makes any call that is invalid in the player's current state fail, which shows
        // the speed is not applied mid-preparation. SILENT is restored before idle lets
        // preparation finish.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        view(reader, R.id.imageButton_upAudioSpeed).performClick();
        runServices();
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
        idle();
        assertTrue(player().isPlaying());
        assertEquals(1.5f, player().getPlaybackParams().getSpeed(), 0);
    }

    @Test
    public void notificationButtonsDriveThePlayerAndATrackEndTurnsThePage() throws Exception {
        press(R.id.btn_switch_audio);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, notifications.getNotificationChannel("test").getImportance());
        Notification notification = shadowOf(service()).getLastForegroundNotification();
        assertEquals("Genesis", notification.extras.getString(Notification.EXTRA_TITLE));
        // Action 1 is play/pause and its title flips; action 2 moves to the next chapter and
        // action 3 stops the service, as the steps below check.
        assertEquals("Pause", notification.actions[1].title);
        notification.actions[1].actionIntent.send();
        idle();
        runServices();
        assertFalse(player().isPlaying());
        assertEquals("Play", shadowOf(service()).getLastForegroundNotification().actions[1].title);

        shadowOf(service()).getLastForegroundNotification().actions[2].actionIntent.send();
        idle();
        runServices();
        assertEquals(2, bible.currChapter);

        // the track holds in its last second until the service's thread looks
        ShadowMediaPlayer.MediaInfo track = new ShadowMediaPlayer.MediaInfo(60500, 0);
        // Starting from 60000, the track plays 100 ms and then stalls 400 ms before its end, so it
        // never ends on its own.
        track.scheduleBufferUnderrunAtOffset(60100, 60000);
        // Registered under the URL that the book state gives for chapter 2, the track the next
        // press plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bible.getAudioUrl()), track);
        press(R.id.btn_switch_audio);
        player().seekTo(60000);
        waitFor(() -> bible.currChapter == 3, "the next chapter at the track's end");
        waitForPage("Genesis", 3);

        shadowOf(service()).getLastForegroundNotification().actions[3].actionIntent.send();
        idle();
        // The stop shows up in the app's queue of stopped services.
        assertEquals(SoundPlayerForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void autoScrollFollowsThePlayingTrack() throws Exception {
        ((Switch) view(reader, R.id.switch_autoScroll)).setChecked(true);
        // Auto-scroll is switched on before play, and seeking to 30000 must then move the verse
        // list off its top.
        press(R.id.btn_switch_audio);
        player().seekTo(30000);
        RecyclerView verses = view(reader, R.id.recycleView_word);
        waitFor(() -> verses.computeVerticalScrollOffset() > 0, "the verses to scroll");
    }
}
