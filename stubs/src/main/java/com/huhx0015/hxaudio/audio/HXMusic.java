// Stand-in for HXAudio (com.huhx0015.hxaudio, JitPack only): one background music track played through Android's MediaPlayer.
package com.huhx0015.hxaudio.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.huhx0015.hxaudio.model.HXMusicItem;

public final class HXMusic {

    private static final String TAG = "HXMusic";

    private static final HXMusic instance = new HXMusic();

    private static boolean enabled = true;

    private MediaPlayer player;
    private int playerResource;
    private boolean paused;

    private HXMusic() {
    }

    public static HXMusic instance() {
        return instance;
    }

    public static void enable(boolean enable) {
        enabled = enable;
    }

    /**
     * Prepares the track at the position (ms). When that track is already prepared it is kept as
     * it is, so a paused track goes on from where it stopped.
     */
    public synchronized void initMusic(HXMusicItem music, int position, boolean isGapless, boolean isLooped, Context context) {
        if (music == null || context == null) {
            return;
        }
        int resource = music.getMusicResource();
        if (player != null && playerResource == resource) {
            player.setLooping(isLooped);
            return;
        }
        release();
        try {
            player = MediaPlayer.create(context.getApplicationContext(), resource);
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot load music " + resource, e);
            player = null;
        }
        if (player == null) {
            return;
        }
        playerResource = resource;
        player.setLooping(isLooped);
        if (position > 0) {
            player.seekTo(position);
        }
        paused = true;
    }

    /**
     * Starts or continues the prepared track while music is enabled.
     */
    public static void resume(Context context) {
        synchronized (instance) {
            if (!enabled || instance.player == null || !instance.paused) {
                return;
            }
            try {
                instance.player.start();
                instance.paused = false;
            } catch (IllegalStateException e) {
                Log.w(TAG, "Cannot play music", e);
            }
        }
    }

    public static void pause() {
        synchronized (instance) {
            if (instance.player == null || instance.paused) {
                return;
            }
            try {
                instance.player.pause();
            } catch (IllegalStateException e) {
                Log.w(TAG, "Cannot pause music", e);
            }
            instance.paused = true;
        }
    }

    public static void stop() {
        synchronized (instance) {
            instance.release();
        }
    }

    private void release() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        playerResource = 0;
        paused = false;
    }
}
