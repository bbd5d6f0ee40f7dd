package com.alvolor.sharedlibs.android.lib.soundmanager;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * 
 * Class for playing multiple sounds at the same time.
 * 
 */
public class SoundManager implements SoundPool.OnLoadCompleteListener {

	private float leftVolume;
	private float rightVolume;
	private int priority;
	private float rate;
	private SoundPool soundPool;
	private Context context;
	
	private HashMap sounds;
	
	private int loadedCount;
	private int maxStreams;
	/**
	 * One flag for the whole manager. Every play call is ignored until it is true, no matter which
	 * sound finished loading.
	 */
	private boolean loaded;

	public SoundManager(Context aContext) {
		super();
		this.loadedCount = 0;
		this.maxStreams = 0;
		this.loaded = false;
		init(aContext, 0);
	}
	
	/**
	 * Instantiate a new instance, specifying our desired number of sound streams
	 * @param maxStreamCount int: the number of streams (i.e.: sounds) to keep in memory
	 */
	public SoundManager(Context aContext, int maxStreamCount) {
		super();
		this.loadedCount = 0;
		this.maxStreams = 0;
		this.loaded = false;
		init(aContext, maxStreamCount);
	}

	private void init(Context aContext, final int maxStreamCount) {

		// Save values
		context = aContext;
		// maxStreams is both the SoundPool stream limit and the most load callbacks needed
		// before playback is enabled.
		maxStreams = maxStreamCount;

		// Initialize instance variables
		leftVolume = 1.0f;
		rightVolume = 1.0f;
		priority = 1;
		rate = 1.0f;

		// Create sound pool for sound effects
		AudioAttributes aa = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();

		SoundPool.Builder builder = new SoundPool.Builder()
				.setAudioAttributes(aa);
		if (maxStreams > 0) {
			builder.setMaxStreams(maxStreams);
		}
		soundPool = builder.build();
		// Load completions for every sound loaded through this pool arrive at this manager's
		// onLoadComplete.
		soundPool.setOnLoadCompleteListener(this);

		sounds = new HashMap();
	}

	/**
	 * Both channels get the same volume; leftVolume and rightVolume are not used here. A loop
	 * value of -1 repeats forever and 0 plays once.
	 */
	private void playAtVolume(final Sound sound, final float volume, final boolean loop) {

		if (soundPool != null && sound != null && this.loaded) {

			// Play sound
			soundPool.play(sound.getSoundID(), volume, volume, priority, loop ? -1 : 0, rate);

		}
	}

	private void registerSound(final Sound sound, final int resourceID) {

		// Keys are the resource ID as a decimal string, e.g. 2131230720 becomes "2131230720".
		// Loading the same resource again replaces the earlier entry.
		sounds.put(Integer.toString(resourceID), sound);

	}

	private void startPlayback(final Sound sound, final boolean loop) {

		if (soundPool != null && sound != null && this.loaded) {

			// Play sound
			soundPool.play(sound.getSoundID(), leftVolume, rightVolume, priority,
					loop ? -1 : 0, rate);

		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Get the current internal reference to the SoundPool manager
	 *
	 * @return SoundPool
	 */
	public SoundPool getSoundPool() {
		return soundPool;
	}

	/**
	 * Get the currently loaded sounds as a HashMap of Sound objects (keyed by their resource ID)
	 *
	 * @return HashMap <String, Sound>
	 */
	public HashMap<String, Sound> getSounds() {
		// Returns the live map, so changes made by callers affect playSoundWithId lookups.
		return sounds;
	}

	public Sound loadSound(final int resourceID, final int aPriority) {

		final Sound sound = new Sound();
		// load returns the sample ID at once, but loading finishes later through onLoadComplete.
		sound.setSoundID(soundPool.load(getContext(), resourceID, aPriority));

		registerSound(sound, resourceID);

		return sound;
	}

	/**
	 * This callback is called when a sound is loaded by the SoundPool.
	 * Counts loaded sounds; playback is enabled once the count reaches the stream count or the
	 * number of registered sounds. The pool has this one listener, so the loaded sound hears of
	 * its load from here.
	 *
	 */
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		for (Sound sound : getSounds().values()) {
			if (sound.getSoundID() == sampleId) {
				sound.onLoadComplete(soundPool, sampleId, status);
			}
		}
		// Every callback counts, whatever its status. With maxStreams 4, the fourth completion
		// enables playback even if some loads failed.
		this.loadedCount++;

		if (this.loadedCount >= this.maxStreams || this.loadedCount >= sounds.size()) {
			// We are loaded.  Set the boolean to true.
			this.loaded = true;
		}
	}

	public void play(final Sound sound) {

		startPlayback(sound, false);

	}

	public void playForever(final Sound sound) {

		startPlayback(sound, true);

	}

	/**
	 * sound_id is the resource ID given to loadSound, not the SoundPool sample ID. Unknown IDs do
	 * nothing.
	 */
	public void playSoundWithId(final int sound_id) {

		final Sound sound = (Sound) sounds.get(Integer.toString(sound_id));

		if (sound != null) {

			play(sound);

		}
	}

	public void unloadSound(final Sound sound) {

		if (sound != null) {

			// The entry stays in sounds and loadedCount is not lowered.
			soundPool.unload(sound.getSoundID());

		}
	}

	/**
	 * @param sound
	 * @param volume 0.0 <= volume <= 1.0
	 */
	public void play(final Sound sound, final float volume) {

		playAtVolume(sound, volume, false);

	}

}
