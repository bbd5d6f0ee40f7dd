/*
 * Builds the end-of-game animation in which card views are thrown, fall under gravity and bounce
 * between the screen edges. createGameFinishAnimatorSet picks one preset at random.
 * createBounceAnimatorSet visits the views in random order and gives each one a Y animator and an
 * X animator with a staggered start. Both animators compute the position in closed form from
 * elapsed seconds on every frame, with no step-by-step simulation. The returned set is not started
 * here.
 */
package com.alvolor.solitaireandroid.effect.GameFinishAnimator;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alvolor.solitaireandroid.tools.AnimatorTool;
import com.alvolor.solitaireandroid.tools.DisplayInfoTool;
import com.alvolor.solitaireandroid.tools.UiScaler;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public final class GameFinishAnimator {

    /**
     * Each constant selects one AttributeEdgeBounce preset in createGameFinishAnimatorSet.
     */
    public enum GameFinishAnimatorType {
        HeavenFall,
        VolcanicEruptions
    }

    /**
     * Turns one preset into a set of two animators per view, played together and offset by each
     * view's position in a random order.
     */
    private static AnimatorSet createBounceAnimatorSet(View[] children, AttributeEdgeBounce attr) {

        float minLaunchY = attr.minLaunchY;
        float minLaunchX = attr.minLaunchX;
        float maxLaunchY = attr.maxLaunchY;
        float maxLaunchX = attr.maxLaunchX;
        float gravity = attr.gravity;
        float bounceFactor = attr.bounceFactor;
        long fallDurationMs = attr.fallDurationMs;
        long maxDurationMs = attr.maxDurationMs;
        long staggerMs = attr.staggerMs;

        // Vertical values are multiplied by the height scale and horizontal values by the width
        // scale; bounceFactor and the durations stay unscaled.
        minLaunchY *= UiScaler.getScaleH();
        minLaunchX *= UiScaler.getScaleW();
        maxLaunchY *= UiScaler.getScaleH();
        maxLaunchX *= UiScaler.getScaleW();
        gravity *= UiScaler.getScaleH();


        AnimatorSet set = new AnimatorSet();
        Random rand = new Random();

        Vector<View> work = new Vector<>();
        Collections.addAll(work, children);

        // n counts the views already scheduled, so the k-th pick starts k * staggerMs late; with
        // 50 ms, the eleventh view starts at 500 ms.
        int n = 0;
        while (work.size() > 0) {
            // The view is picked at random from the views not yet scheduled and removed further
            // down, so the loop runs once per array entry.
            View child = work.get(rand.nextInt(work.size()));
            // Uniform between minLaunchY and maxLaunchY; for VolcanicEruptions at scale 1 this is
            // -800 to -1400.
            float vi = rand.nextFloat() * (maxLaunchY - minLaunchY) + minLaunchY;

            // (r - 0.5) * 2 lies in [-1, 1), so with minLaunchX 0 and maxLaunchX 700 vX is between
            // -700 and 700, in either direction.
            float vX = (rand.nextFloat() - 0.5f) * 2.0f * (maxLaunchX - minLaunchX) + minLaunchX;

            float minX = 0;
            // Translation is treated as a position from the screen's left and top edges, so the
            // right and bottom limits subtract the view's layout size.
            float maxX = DisplayInfoTool.getScreenWidth() - child.getLayoutParams().width;
            float maxY = DisplayInfoTool.getScreenHeight() - child.getLayoutParams().height;


            ValueAnimator translation = createBounceYAnimator(child, vi, gravity, maxY, bounceFactor, fallDurationMs, maxDurationMs);
            translation.setStartDelay(n * staggerMs);
            set.play(translation);

            ValueAnimator translationX = createBounceXAnimator(child, vX, minX, maxX, fallDurationMs);
            translationX.setStartDelay(n * staggerMs);
            set.play(translationX);


            work.remove(child);
            n++;
        }

        return set;
    }

    /**
     * The animated value runs linearly from 0 to duration in seconds, so each frame receives
     * elapsed time; 10000 ms gives 0 to 10.
     */
    private static ValueAnimator createBounceYAnimator(final View v, final float vi, final float gravity, final float maxY,
                                                       final float bounceFactor, long duration, final long maxDurationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, ((float) duration) / 1000f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        final float startY = v.getTranslationY();

        // time at which the fall first reaches the bottom bound: startY + vi * t + gravity * t^2 / 2 = maxY
        float halfGravity = gravity / 2.0f;
        // Positive root of the quadratic. With startY 0, vi -700, gravity 1400 and maxY 1000:
        // sqrt(490000 + 2800000) ≈ 1813.8, so (700 + 1813.8) / 1400 ≈ 1.80 s.
        final float firstHitTime = (float) ((-vi + Math.sqrt(vi * vi - 4.0f * halfGravity * (startY - maxY))) / (halfGravity * 2.0f));

        // velocity right after the first bounce and the length of that bounce
        final float bounceVelocity = -(gravity * firstHitTime + vi);
        // Time up and back down to the floor, 2|v| / g; in the example, about 2.59 s.
        final float bounceTime = -bounceVelocity / gravity * 2.0f;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float time = ((Float) animation.getAnimatedValue()).floatValue();
                // Before the first impact, the view follows the plain projectile path from its
                // start.
                if (time < firstHitTime) {
                    v.setTranslationY(startY + vi * time + gravity * time * time / 2.0f);
                    return;
                }

                float legTime = time - firstHitTime;
                float legDuration = bounceTime;
                float legVelocity = bounceVelocity;
                // Elapsed milliseconds at the end of the first bounce, compared against
                // maxDurationMs.
                long elapsedMs = (long) ((long) (firstHitTime * 1000.0f) + legDuration * 1000.0f);
                // skip the bounces already finished, each one shorter than the last
                while (legTime > legDuration && elapsedMs < maxDurationMs) {
                    legTime -= legDuration;
                    // Each later bounce keeps bounceFactor of the previous duration and speed;
                    // with 0.8, legs last 2.59, 2.07, 1.66 s and so on. The loop stops at
                    // maxDurationMs or below 0.1 s.
                    legDuration *= bounceFactor;
                    legVelocity *= bounceFactor;
                    elapsedMs = (long) (elapsedMs + legDuration * 1000.0f);
                    if (legDuration < 0.1f) {
                        break;
                    }
                }
                // Position within the current leg, measured from the floor. It equals maxY at
                // legTime 0 and again at legDuration.
                v.setTranslationY(maxY + legVelocity * legTime + gravity * legTime * legTime / 2.0f);
            }
        });
        return animator;
    }

    /**
     * Moves at constant speed vX and reflects between minX and maxX for the whole duration. The
     * animated value is elapsed seconds, as in the Y animator.
     */
    private static ValueAnimator createBounceXAnimator(final View v, final float vX, final float minX, final float maxX, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, ((float) duration) / 1000f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        final float startX = v.getTranslationX();

        // time needed to reach the bound in the direction of travel
        final float initialChange;
        if (vX > 0) {
            // Seconds until the first wall hit; with startX 0, maxX 980 and vX 490 this is 2 s.
            initialChange = Math.abs((maxX - startX) / vX);

        } else {
            initialChange = Math.abs((startX - minX) / vX);
        }

        //one leg of the range
        final float boundsChange = (maxX - minX) / vX;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ms = ((Float) animation.getAnimatedValue()).floatValue();
                if (vX > 0) {
                    if (ms < initialChange) {
                        //moving toward the right bound
                        v.setTranslationX(startX + vX * ms);
                    } else {

                        ms -= initialChange;//we're past the first leg.
                        // bounces counts the full crossings since the first wall hit, and even
                        // counts head left. With width 980 and vX 490, 5 s after the hit gives
                        // bounces 2 and currMs 1, so X is maxX - 490.
                        int bounces = (int) (ms / boundsChange);

                        float currMs = ms - bounces * boundsChange;
                        if (bounces % 2 == 0) {
                            v.setTranslationX(maxX - vX * currMs);//moving 'down' to the left
                        } else {
                            v.setTranslationX(minX + vX * currMs);//moving 'up' to the right
                        }
                    }
                } else if (vX < 0) {
                    if (ms < initialChange) {
                        //moving toward the left bound
                        v.setTranslationX(startX + vX * ms);
                    } else {

                        ms -= initialChange;//we're past the first leg.
                        // Here boundsChange is negative, so bounces is 0 or negative and Java's
                        // truncation and remainder keep the parity right. With ms 3 and
                        // boundsChange -2: bounces -1, currMs 1, -1 % 2 is -1, so the view moves
                        // left from maxX.
                        int bounces = (int) (ms / boundsChange);

                        float currMs = ms - bounces * boundsChange;
                        if (bounces % 2 == 0) {
                            v.setTranslationX(minX - vX * currMs);//moving to the right
                        } else {
                            v.setTranslationX(maxX + vX * currMs);//moving to the left
                        }
                    }
                }
            }
        });
        return animator;
    }

    /**
     * Picks one type from the list at random and wraps its set after a 500 ms start delay. With an
     * empty list, only the 1 ms empty animation is in the set.
     */
    public static AnimatorSet createGameFinishAnimatorSet(View[] children, List<GameFinishAnimatorType> types) {
        AnimatorSet set = new AnimatorSet();
        set.play(AnimatorTool.createEmptyAnimation(1L));
        if (types.size() > 0) {
            GameFinishAnimatorType type = types.get(new Random().nextInt(types.size()));
            switch (type) {
                case HeavenFall:
                    set.play(createBounceAnimatorSet(children, AttributeEdgeBounce.createHeavenFall()));
                    break;
                case VolcanicEruptions:
                    set.play(createBounceAnimatorSet(children, AttributeEdgeBounce.createVolcanicEruptions()));
                    break;
            }
        }
        set.setStartDelay(500L);
        return set;
    }
}
