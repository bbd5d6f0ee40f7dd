/*
 * Static wrapper around SoundPlayer for the game's sound effects. init preloads six effects, then
 * enables playback to match SettingManager's sound setting. If preloading throws, loadFailed is
 * set, and enable keeps sound off for the rest of the process. Every play method goes through
 * playSound, which plays only while the setting is on and the app pause mute is off.
 */
package com.alvolor.solitaireandroid.system;

import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.sound.SoundPlayer;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    private static boolean loadFailed;
    private static boolean enabled;
    private static boolean mutedByAppPause;

    private static void playSound(int resourceId) {
        if (SoundManager.isEnabled()) {
            SoundPlayer.playEffect(resourceId);
        }
    }

    /**
     * Once loadFailed is set, every call forces both SoundPlayer and the flag off, whatever it is
     * passed.
     */
    public static void enable(boolean isEnable) {
        if (loadFailed) {
            SoundPlayer.enable(false);
            enabled = false;
        } else {
            SoundPlayer.enable(isEnable);
            enabled = isEnable;
        }
    }

    /**
     * Calling SettingManager.getInstance here may be what first constructs the settings. When
     * preloading fails, that call is skipped.
     */
    public static final void init() {
        List<Integer> sounds = new ArrayList<>();
        sounds.add(R.raw.solitaire_card_moving);
        sounds.add(R.raw.solitaire_card_to_foundation);
        sounds.add(R.raw.solitaire_game_complete_popup);
        sounds.add(R.raw.solitaire_popup);
        sounds.add(R.raw.solitaire_shuffle);
        sounds.add(R.raw.solitaire_tutorial);

        try {
            SoundPlayer.preloadSounds(sounds);
        } catch (Exception e) {
            loadFailed = true;
            KaErrorLog.getSharedInstance().logExceptionStack("SoundPlayer", "Loading error", e);

            enable(false);
            return;
        }

        enable(SettingManager.getInstance().getSound());
    }

    /**
     * The two flags are kept apart, so a pause mute never changes the user's sound setting.
     */
    public static boolean isEnabled() {
        return enabled && !mutedByAppPause;
    }

    public static void playCardMoving() {
        playSound(R.raw.solitaire_card_moving);
    }

    public static void playCardToFoundation() {
        playSound(R.raw.solitaire_card_to_foundation);
    }

    public static void playGameCompletePopup() {
        playSound(R.raw.solitaire_game_complete_popup);
    }

    public static void playPopup() {
        // The first config flag decides whether any popup sound plays. The second picks which of
        // the two variants plays.
        if (ConfigManager.getInstance().getBooleanConfig("enableFeatures", "popupSoundEffect", "value")) {
            if (ConfigManager.getInstance().getBooleanConfig("enableFeatures", "newPopupSoundEffect", "value")) {
                playSound(R.raw.solitaire_popup_smoke);
            } else {
                playSound(R.raw.solitaire_popup);
            }
        }
    }

    public static void playRewardPopup() {
        playSound(R.raw.solitaire_reward_popup_bell);
    }

    public static void playShuffle() {
        playSound(R.raw.solitaire_shuffle);
    }

    public static void playTutorial() {
        playSound(R.raw.solitaire_tutorial);
    }

    /**
     * Only the pause mute flag changes, so unmuting restores the state set through enable.
     */
    public static void setMuteByAppPause(boolean mute) {
        mutedByAppPause = mute;
    }
}
