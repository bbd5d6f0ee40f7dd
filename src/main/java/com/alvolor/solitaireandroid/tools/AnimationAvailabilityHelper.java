/*
 * Decides whether animations should play by combining the user's animation toggle with a
 * per-device segmentation flag for the ANIMATIONS feature.
 */
package com.alvolor.solitaireandroid.tools;

import com.alvolor.solitaireandroid.ads.kaadmob.managers.DeviceSegmentationWrapper;
import com.alvolor.solitaireandroid.system.SettingManager;

public class AnimationAvailabilityHelper {
    public static boolean shouldAnimate(){
        boolean animationToggleEnabled = SettingManager.getInstance().getAnimationToggle();
        boolean hasAnimationDisabledFromParentUnit = DeviceSegmentationWrapper.isFeatureDisabledForDevice("ANIMATIONS");

        // Animations need both conditions, so a disabled toggle or a device-level disable alone
        // turns them off.
        return animationToggleEnabled && (hasAnimationDisabledFromParentUnit == false);
    }
}
