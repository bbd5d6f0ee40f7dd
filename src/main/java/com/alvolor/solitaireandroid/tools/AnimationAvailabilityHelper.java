package com.alvolor.solitaireandroid.tools;

import com.alvolor.androidsharedlibs.DeviceSegmentation.DeviceSegmentationManager;
import com.alvolor.solitaireandroid.system.SettingManager;

public class AnimationAvailabilityHelper {
    /**
     * Animates only when the user toggle is on and device segmentation has not disabled
     * "ANIMATIONS".
     */
    public static boolean shouldAnimate(){
        boolean animationToggleEnabled = SettingManager.getInstance().getAnimationToggle();
        boolean hasAnimationDisabledFromParentUnit = DeviceSegmentationManager.isFeatureDisabledForDevice("ANIMATIONS");

        return animationToggleEnabled && (hasAnimationDisabledFromParentUnit == false);
    }
}
