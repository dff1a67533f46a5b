// Stand-in for the device's media player: Robolectric's MediaPlayer, completed with the
// playback speed it leaves out (getPlaybackParams answers null there).
package com.example.triiip_pc.bibleprototype.device;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class MediaPlayerWithSpeed extends ShadowMediaPlayer {

    private PlaybackParams playbackParams = new PlaybackParams().setSpeed(1f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return playbackParams;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        // Only stores the params, and getPlaybackParams hands back this same object. On Android,
        // once the player is prepared, a nonzero speed also starts playback and a zero speed
        // pauses it.
        playbackParams = params;
    }
}
