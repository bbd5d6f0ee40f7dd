/*
 * Shakes a view horizontally with shrinking swings and records each running shake so all of them
 * can be cancelled at once. shakeX chains an 18 ms lead-in, back-and-forth segments built by
 * createShakeSegment, and an 18 ms return. Its end listener resets the translation and drops the
 * set from activeShakes. Nothing happens when FeatureAvailabilityHelper says not to animate.
 */
package com.alvolor.solitaireandroid.effect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.tools.AnimatorTool;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;

import java.util.Iterator;
import java.util.Vector;

public final class ShakeEffect {

    /**
     * Raw static list of the sets started by shakeX. Each set is removed when it ends or is
     * cancelled.
     */
    private static Vector activeShakes = new Vector();

    static Vector getActiveShakes() {
        return activeShakes;
    }

    /**
     * One full swing, from x - amp to x + amp and back, 37 ms each way.
     */
    private static AnimatorSet createShakeSegment(final View v, final float x, final float amp) {
        AnimatorSet set = new AnimatorSet();
        final float l = x - amp;
        final float r = x + amp;
        AnimatorSet pullLeft = AnimatorTool.createTranslationXAnimation(v, l, r, 37);
        AnimatorSet pullRight = AnimatorTool.createTranslationXAnimation(v, r, l, 37);
        set.play(pullLeft);
        set.play(pullRight).after(pullLeft);
        return set;
    }

    public static void cancelAllShake() {
        // Iterates over a copy because cancelling runs onAnimationEnd, which removes the set from
        // activeShakes.
        Vector vecAllShakes = new Vector(activeShakes);

        Iterator<AnimatorSet> it = vecAllShakes.iterator();
        while( it.hasNext() ){
            AnimatorSet animatorSet = it.next();
            animatorSet.cancel();
        }
    }

    public static void shakeX(final View v) {
        if (!FeatureAvailabilityHelper.shouldAnimate()) {
            return;
        }

        long duration = 300;
        long passTime = 37;
        float amp = 8;
        float lastAmp = amp;

        AnimatorSet set = new AnimatorSet();
        final float x = v.getTranslationX();
        AnimatorSet firstSet = AnimatorTool.createTranslationXAnimation(v, x, x - amp, 18);
        AnimatorSet lastSet = firstSet;
        set.play(firstSet);
        // passTime takes the values 37, 112, 187 and 262, so four segments run with amplitudes 8,
        // 5.6, 3.92 and 2.744.
        while (passTime < duration) {
            Log.d("shakeX","passTime: "+ passTime + " | amp:" + amp);
            AnimatorSet unit = createShakeSegment(v, x, amp);
            if (lastSet != null) {
                set.play(unit).after(lastSet);
            } else {
                set.play(unit);
            }
            lastSet = unit;
            lastAmp = amp;
            amp *= 0.7f;
            passTime += 75;
        }
        // Starts from x - lastAmp, where the last segment ended, and returns to the original
        // offset.
        AnimatorSet restoreSet = AnimatorTool.createTranslationXAnimation(v, x - lastAmp, x, 18);
        set.play(restoreSet).after(lastSet);
        final AnimatorSet set1 = set;
        set.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            public void onAnimationEnd(Animator animation) {
                // Runs on cancel as well, so the view always ends at its starting translation.
                v.setTranslationX(x);
                activeShakes.remove(set1);
            }

            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.start();
        activeShakes.add(set1);
    }

}
