/*
 * Holds the tuning values for the bounce finish animation and builds its two presets.
 * GameFinishAnimator reads the fields, scales the launch ranges and gravity to the screen, and
 * passes them to its Y and X animators. Launch values are velocities per second, and negative Y
 * moves upward.
 */
package com.alvolor.solitaireandroid.effect.GameFinishAnimator;

class AttributeEdgeBounce {

    float minLaunchY;
    float minLaunchX;
    float maxLaunchY;
    float maxLaunchX;
    float gravity;
    float bounceFactor;
    long fallDurationMs;
    long maxDurationMs;
    long staggerMs;

    static AttributeEdgeBounce createHeavenFall() {
        AttributeEdgeBounce attr = new AttributeEdgeBounce();
        attr.minLaunchY = 0;
        attr.minLaunchX = 0;
        attr.maxLaunchY = -700;
        attr.maxLaunchX = 700;
        attr.gravity = 1400;
        attr.bounceFactor = 0.8f;
        attr.fallDurationMs = 10 * 1000;
        attr.maxDurationMs = 8 * 1000;
        attr.staggerMs = 50;
        return attr;
    }

    static AttributeEdgeBounce createVolcanicEruptions() {
        AttributeEdgeBounce attr = new AttributeEdgeBounce();
        // Every card here is launched upward at 800 to 1400 per second, while HeavenFall's range
        // starts at 0, so some of its cards simply drop.
        attr.minLaunchY= -800;
        attr.minLaunchX= 0;
        attr.maxLaunchY= -1400;
        attr.maxLaunchX= 500;
        attr.gravity= 1400;
        attr.bounceFactor= 0.8f;
        attr.fallDurationMs = 10 * 1000;
        attr.maxDurationMs = 8 * 1000;
        attr.staggerMs= 50;
        return attr;
    }

}
