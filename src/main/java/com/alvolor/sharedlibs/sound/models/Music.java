/*
 * Wraps a looping MediaPlayer for one music resource; if MediaPlayer.create returns null, every
 * method does nothing.
 */
package com.alvolor.sharedlibs.sound.models;

import android.content.Context;
import android.media.MediaPlayer;

public class Music {

    // PUBLIC FUNCTIONS

    public Music(Context context, int musicId) {
        this.musicId = musicId;
        player = MediaPlayer.create(context, musicId);
        if (player != null) {
            player.setLooping(true);
        }
    }

    public int getMusicId() {
        return musicId;
    }

    public void pause() {
        // playing is set by start and never cleared, so pause and stop act only once start has
        // run.
        if (playing && player != null) {
            player.pause();
        }
    }

    public void start() {
        if (player == null) {
            return;
        }

        player.start();
        playing = true;
    }

    public void stop() {
        if (!playing || player == null) {
            return;
        }

        // Stopping is a pause plus a rewind to the beginning, so a later start plays the track
        // from its start again.
        player.pause();
        player.seekTo(0);
    }

    // PRIVATE FIELDS

    private int musicId;
    private MediaPlayer player;
    private boolean playing = false;
}
