package com.alvolor.sharedlibs.sound;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huhx0015.hxaudio.audio.HXMusic;
import com.huhx0015.hxaudio.audio.HXSound;
import com.huhx0015.hxaudio.model.HXMusicItem;
import com.alvolor.sharedlibs.utils.KaHandlerThread;

import java.util.concurrent.ConcurrentHashMap;

import java.util.List;

// Provides all sound playback functionality.
public final class SoundPlayer {

    // INIT ________________________________________________________________________________________

    // Current context.
    private static Context context = null;

    // Flags if sounds are currently enabled.
    private static boolean enabled = false;

    // The thread to run sounds from.
    private static KaHandlerThread thread = new KaHandlerThread("SoundPlayerThread");

    // Preloaded music.
    private static ConcurrentHashMap preloadedMusic = new ConcurrentHashMap();

    // Current music.
    private static HXMusicItem currentMusic = null;

    // PUBLIC ______________________________________________________________________________________

    // Initializes the SoundPlayer with the given context.
    public static void init(@NonNull final Context context) {
        // Must run before any preload or playback, since those read this context.
        SoundPlayer.context = context;
    }

    // Preloads the list of sound effect IDs.
    public static void preloadSounds(final List<Integer> ids) {
        HXSound.load(ids, context);
    }

    // Preloads the list of music IDs.
    public static void preloadMusic(final List<Integer> ids) {
        // Music is keyed by resource id. A repeated id replaces the earlier item.
        for (int id : ids) {
            HXMusicItem musicItem = new HXMusicItem();
            musicItem.setMusicResource(id);
            preloadedMusic.put(id, musicItem);
        }
    }

    // Routes a sound effect to the sound pool.
    public static void playEffect(final int id) {
        // LOCK: Prevent sound effects from playing when not permitted.
        if (!enabled) {
            return;
        }

        // Only the enabled check happens on the caller's thread; loading and playing run on the
        // sound thread.
        thread.doRunnable(new Runnable() {
            public void run() {
                HXSound.sound().load(id).play(SoundPlayer.getContext());
            }
        });
    }

    // Sets the background music to the specified music ID.
    public static void playMusic(final int id, final boolean playNew) {
        // Nothing is playing yet, so any song starts.
        if (currentMusic != null) {
            boolean sameSong = id == currentMusic.getMusicResource();
            // LOCK: When playNew is false, block playing the same song.
            if (!playNew && sameSong) {
                return;
            }
        }

        // The old song is stopped even if the new id was never preloaded.
        stopMusic();
        startMusic(id);
    }

    // Enables/disables the ability for the SoundPlayer to play sound effects and music.
    public static void enable(boolean enable) {
        // The library flags are updated before pause or resume, so resume runs with the new state.
        enabled = enable;
        HXMusic.enable(enabled);
        HXSound.enable(enabled);
        if (!enabled) {
            pauseMusic();
        }
        else {
            resumeMusic();
        }
    }

    // Pauses the current music.
    public static void pause() {
        pauseMusic();
    }

    // Resumes the current music.
    public static void resume() {
        resumeMusic();
    }

    // PRIVATE _____________________________________________________________________________________

    // Pauses the music.
    private static void pauseMusic() {
        if (currentMusic != null) {
            HXMusic.pause();
        }
    }

    // Plays a new music item.
    private static void startMusic(int musicId) {
        // Assigned before the enabled check, so a song requested while disabled is remembered and
        // starts on enable(true). An id that was not preloaded leaves currentMusic null.
        currentMusic = (HXMusicItem)preloadedMusic.get(musicId);

        // LOCK: Prevent playing music if sound isn't enabled or if currentMusic is null.
        if (!enabled || currentMusic == null) {
            return;
        }

        HXMusic.instance().initMusic(currentMusic, 0, true, true, context);
        HXMusic.resume(context);
    }

    // Resumes playing music if sound is enabled.
    private static void resumeMusic () {
        // LOCK: Prevent playing music if sound isn't enabled or if currentMusic is null.
        if ((currentMusic == null) || !enabled) {
            return;
        }

        HXMusic.instance().initMusic(currentMusic, 0, true, true, context);
        HXMusic.resume(context);
    }

    // Stops the current music.
    private static void stopMusic() {
        if (currentMusic != null) {
            HXMusic.stop();
        }
    }

    static Context getContext() {
        return context;
    }
}
