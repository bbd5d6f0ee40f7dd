// Stand-in for HXAudio (com.huhx0015.hxaudio, JitPack only): short sound effects played through Android's SoundPool.
package com.huhx0015.hxaudio.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HXSound {

    private static final String TAG = "HXSound";
    private static final int MAX_STREAMS = 8;

    private static final HXSound instance = new HXSound();

    private static boolean enabled = true;

    private SoundPool soundPool;
    // Raw resource id -> SoundPool sample id.
    private final Map<Integer, Integer> sampleIds = new HashMap<>();
    // Samples that finished loading.
    private final Set<Integer> loadedSamples = new HashSet<>();
    // Samples asked to play before they finished loading.
    private final Set<Integer> playWhenLoaded = new HashSet<>();

    private int pendingResource;

    private HXSound() {
    }

    /**
     * Starts a play request: HXSound.sound().load(resId).play(context).
     */
    public static HXSound sound() {
        return instance;
    }

    /**
     * Loads the sound effects ahead of time.
     */
    public static void load(List<Integer> resourceIds, Context context) {
        if (resourceIds == null || context == null) {
            return;
        }
        synchronized (instance) {
            for (Integer resourceId : resourceIds) {
                instance.loadSample(resourceId, context);
            }
        }
    }

    public static void enable(boolean enable) {
        enabled = enable;
    }

    public HXSound load(int resourceId) {
        synchronized (this) {
            pendingResource = resourceId;
        }
        return this;
    }

    /**
     * Plays the sound given to load(); a sound not loaded yet plays as soon as it is.
     */
    public void play(Context context) {
        if (!enabled || context == null) {
            return;
        }
        synchronized (this) {
            Integer sampleId = loadSample(pendingResource, context);
            if (sampleId == null) {
                return;
            }
            if (loadedSamples.contains(sampleId)) {
                soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
            } else {
                playWhenLoaded.add(sampleId);
            }
        }
    }

    private Integer loadSample(int resourceId, Context context) {
        Integer sampleId = sampleIds.get(resourceId);
        if (sampleId != null) {
            return sampleId;
        }
        try {
            sampleId = getSoundPool().load(context.getApplicationContext(), resourceId, 1);
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot load sound " + resourceId, e);
            return null;
        }
        sampleIds.put(resourceId, sampleId);
        return sampleId;
    }

    private SoundPool getSoundPool() {
        if (soundPool == null) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).setAudioAttributes(attributes).build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    synchronized (HXSound.this) {
                        if (status != 0) {
                            playWhenLoaded.remove(sampleId);
                            return;
                        }
                        loadedSamples.add(sampleId);
                        if (playWhenLoaded.remove(sampleId) && enabled) {
                            pool.play(sampleId, 1f, 1f, 1, 0, 1f);
                        }
                    }
                }
            });
        }
        return soundPool;
    }
}
