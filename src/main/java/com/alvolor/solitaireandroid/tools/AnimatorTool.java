package com.alvolor.solitaireandroid.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Builds property animators for views. Positions are translations (translationX/Y), alpha runs from
 * 0 to 1 and the returned animators are not started.
 */
public final class AnimatorTool {

    private AnimatorTool() {
    }

    /**
     * Alpha from 0 to 1.
     */
    public static ValueAnimator createFadeInAnimation(View view, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Alpha from 1 to 0.
     */
    public static ValueAnimator createFadeOutAnimation(View view, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Scales the view up from nothing, a little past full size, and back to full size.
     */
    public static AnimatorSet createPopAnimation(View view, long duration) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1.2f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(duration);
        return set;
    }

    /**
     * Lifts the view by risen pixels in risenTime, then drops it fallDistance pixels below its
     * start in fallTime while fading it out.
     */
    public static AnimatorSet createFallOutAnimation(View view, float risen, long risenTime, float fallDistance, long fallTime) {
        float startY = view.getTranslationY();

        ObjectAnimator rise = ObjectAnimator.ofFloat(view, "translationY", startY, startY - risen);
        rise.setDuration(risenTime);
        rise.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator fall = ObjectAnimator.ofFloat(view, "translationY", startY - risen, startY + fallDistance);
        fall.setDuration(fallTime);
        fall.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fade.setDuration(fallTime);

        AnimatorSet set = new AnimatorSet();
        set.play(rise);
        set.play(fall).after(rise);
        set.play(fade).with(fall);
        return set;
    }

    /**
     * Moves the view from where it is when the animation starts to (toX, toY).
     */
    public static AnimatorSet createMoveAnimation(View view, float toX, float toY, long duration) {
        ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", toX);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", toY);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(moveX, moveY);
        set.setDuration(duration);
        return set;
    }

    public static AnimatorSet createMoveAnimation(View view, float fromX, float fromY, float toX, float toY, long duration) {
        ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(moveX, moveY);
        set.setDuration(duration);
        return set;
    }

    /**
     * Does nothing for the given time; used to space other animations.
     */
    public static Animator createEmptyAnimation(long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        return animator;
    }

    public static AnimatorSet createTranslationXAnimation(View view, float fromX, float toX, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, "translationX", fromX, toX));
        set.setDuration(duration);
        return set;
    }

    /**
     * Moves the view by (dx, dy) from its translation at the time this is built.
     */
    public static AnimatorSet createOffsetAnimation(View view, float dx, float dy, long duration) {
        float x = view.getTranslationX();
        float y = view.getTranslationY();
        return createMoveAnimation(view, x, y, x + dx, y + dy, duration);
    }

    /**
     * Alpha goes from maxAlpha down to minAlpha and back (both 0 to 255) once per duration,
     * repeated repeatCount more times.
     */
    public static AnimatorSet createBlinkAnimation(View view, int minAlpha, int maxAlpha, long duration, int repeatCount) {
        float min = minAlpha / 255f;
        float max = maxAlpha / 255f;
        ObjectAnimator blink = ObjectAnimator.ofFloat(view, "alpha", max, min, max);
        blink.setDuration(duration);
        blink.setRepeatCount(repeatCount);
        blink.setInterpolator(new LinearInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.play(blink);
        return set;
    }

    /**
     * Scales the view to scale on both axes.
     */
    public static Animator createZoomAnimation(View view, float scale, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", scale), ObjectAnimator.ofFloat(view, "scaleY", scale));
        set.setDuration(duration);
        return set;
    }

    /**
     * Flips a card: it narrows to nothing, takes the new drawable, and widens back.
     */
    public static AnimatorSet createTurnoverAnimator(final ImageView imageView, final Drawable drawable, long duration) {
        ObjectAnimator close = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0f);
        close.setDuration(duration / 2);
        close.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setImageDrawable(drawable);
            }
        });
        ObjectAnimator open = ObjectAnimator.ofFloat(imageView, "scaleX", 0f, 1f);
        open.setDuration(duration - duration / 2);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(close, open);
        return set;
    }

    /**
     * Slides the view in from (offsetX, offsetY) away from where it is now, while fading it in.
     */
    public static AnimatorSet createFlyInAnimation(View view, float offsetX, float offsetY, long duration) {
        float x = view.getTranslationX();
        float y = view.getTranslationY();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "translationX", x + offsetX, x),
                ObjectAnimator.ofFloat(view, "translationY", y + offsetY, y),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
        set.setDuration(duration);
        return set;
    }

    /**
     * Moves the view once around a circle of the given radius whose top is centre - radius in y
     * (centre = {x, y} translation), starting after delay.
     */
    public static AnimatorSet createDownloadAnimation(final View view, int delay, int duration, final float[] centre, final float radius) {
        ValueAnimator circle = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        circle.setDuration(duration);
        circle.setInterpolator(new AccelerateDecelerateInterpolator());
        circle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = (Float) animation.getAnimatedValue();
                view.setTranslationX(centre[0] + radius * (float) Math.sin(angle));
                view.setTranslationY(centre[1] - radius * (float) Math.cos(angle));
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(circle);
        set.setStartDelay(delay);
        return set;
    }
}
