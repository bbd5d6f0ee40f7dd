package com.alvolor.sharedlibs.android.lib.soundmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alvolor.solitaireandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundManagerTest {

    @Test
    public void aLoadedSoundReportsItselfLoaded() {
        SoundManager manager = new SoundManager(RuntimeEnvironment.getApplication(), 4);
        Sound popup = manager.loadSound(R.raw.solitaire_popup, 1);
        Sound shuffle = manager.loadSound(R.raw.solitaire_shuffle, 1);
        assertFalse(popup.isLoaded());

        shadowOf(manager.getSoundPool()).notifyResourceLoaded(R.raw.solitaire_popup, true);

        assertTrue(popup.isLoaded());
        assertFalse(shuffle.isLoaded());
    }
}
