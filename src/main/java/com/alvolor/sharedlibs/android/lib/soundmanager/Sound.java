package com.alvolor.sharedlibs.android.lib.soundmanager;

import android.media.SoundPool;

/**
 *
 * Base class for playable sound(s).
 *
 * @see SoundManager
 *
 */
public class Sound implements SoundPool.OnLoadCompleteListener {

	private int soundID;
	private boolean loaded;
	
	/**
	 * This callback is called when a sound is loaded by the SoundPool.
	 * Marks the sound as loaded when loading succeeded (status 0).
	 * 
	 */
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// SoundPool reports status 0 on success; any other status leaves this sound unloaded.
		if (status == 0) {
			setLoaded(true);
		}
	}
	
	/**
	 * Loaded is only ever set to true here, and nothing resets it.
	 */
	private void setLoaded(boolean isLoaded) {
		this.loaded = isLoaded;
	}
	public void setSoundID(int soundID) {
		this.soundID = soundID;
	}
	public int getSoundID() {
		return this.soundID;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

}
