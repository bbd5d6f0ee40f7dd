/*
 * Builds a staggered flight for thirteen card views toward one end position, each moving along a
 * quadratic path that swings past a straight line before landing exactly on the target. The
 * constructor stores the cards, foundation index, turn-over pile and reset pile index for callers
 * to read back, and records once whether animation is enabled. init must then be called with the
 * views and target to fill the AnimatorSet returned by getCollectAnimation, which is left
 * unstarted.
 */
package com.alvolor.solitaireandroid.effect;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.util.DisplayMetrics;
import android.view.View;

import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;

import java.util.List;

public class CollectPileAnimation {

    private AnimatorSet collectAnimation;
    private long cardDelay;
    /**
     * Path time in ms; it is also the ValueAnimator's value range, so each update's animated value
     * is read as elapsed path time.
     */
    private float animationDuration;
    //The offset insets offscreen to add to the movement
    private float verticalOffsetFactor;
    private float horizontalOffsetFactor;
    /**
     * Multiplies the longer screen side, which sets the size of the swing on that axis.
     */
    private float screenScale;
    private List collectingCards;
    private CardPile turnOverPile;
    private int foundationIndex;
    private int resetPileIndex;
    /**
     * Fixed at construction; when true, every update snaps the card to the end position.
     */
    private boolean skipAnimation;


    public CollectPileAnimation(List<Card> collectingCards, int foundationIndex, CardPile turnOverPile, int resetPileIndex)
    {
        this.cardDelay = 50;
        this.animationDuration = 500;
        this.verticalOffsetFactor = -1.5f;
        this.horizontalOffsetFactor = -1;
        this.screenScale = 2;
        this.skipAnimation = false;
        this.collectingCards = collectingCards;
        this.foundationIndex = foundationIndex;
        this.turnOverPile = turnOverPile;
        this.resetPileIndex = resetPileIndex;

        skipAnimation = !FeatureAvailabilityHelper.shouldAnimate();
    }

    //y = ax^2 + bx + c
    private float evaluateQuadratic(float timeInSeconds, float a, float b, float c){
        float resultY = a*timeInSeconds*timeInSeconds + b*timeInSeconds + c;
        return resultY;
    }

    /**
     * Solves c + bT + aT² = end for b with T the path time in seconds, so the curve lands on the
     * target at T. Example: T 0.5, start 0, end 100, a -1500 gives b 950, and -1500·0.25 + 950·0.5
     * = 100.
     */
    private float initialVelocity(float startValue, float endValue, float a)
    {
        float timeInSeconds = animationDuration / 1000;
        return (endValue - startValue) / timeInSeconds - a * timeInSeconds;
    }

    public AnimatorSet getCollectAnimation() {
        return collectAnimation;
    }

    public List<Card> getCollectingCards() {
        return collectingCards;
    }

    public int getFoundationIndex() {
        return foundationIndex;
    }

    public int getResetPileIndex() {
        return resetPileIndex;
    }

    public CardPile getTurnOverPile() {
        return turnOverPile;
    }

    public void init(List<View> cardViews, float[] endPos)
    {
        collectAnimation = new AnimatorSet();
        int deviceHeight = 0;
        int deviceWidth = 0;
        DisplayMetrics metrics = Application.getInstance().getResources().getDisplayMetrics();
        // In portrait the height is doubled, in landscape the width is, so the swing is larger
        // along the longer side.
        if (metrics.heightPixels >= metrics.widthPixels) {
            deviceHeight = metrics.heightPixels;
            deviceWidth = metrics.widthPixels;
            deviceHeight *= screenScale;
        } else {
            deviceWidth = metrics.widthPixels;
            deviceHeight = metrics.heightPixels;
            deviceWidth *= screenScale;
        }

        // Exactly thirteen views are read; a shorter list throws from cardViews.get.
        final int numCards = 13;
        for (int i = 0; i < numCards; ++i)
        {
            ValueAnimator cardAnimation = ValueAnimator.ofFloat(0, animationDuration);
            final float[] startPos = new float[2];
            final float verticalOffset;
            final float horizontalOffset;

            final int idx = i;

            startPos[0] = cardViews.get(i).getTranslationX();
            startPos[1] = cardViews.get(i).getTranslationY();
            // The negative vertical coefficient makes y first grow past the target and then come
            // back; with the example numbers above y peaks near 150 at about 0.32 s and ends at
            // 100.
            verticalOffset = verticalOffsetFactor * deviceHeight;
            // The horizontal coefficient has the same sign as the travel direction, which lowers
            // the start velocity b and can reverse it, so the card first swings away from the
            // target and then curves back.
            if (endPos[0] - startPos[0] > 0)
                horizontalOffset = horizontalOffsetFactor * -1 * deviceWidth;
            else
                horizontalOffset = deviceWidth * horizontalOffsetFactor;
            final float initYVelocity = initialVelocity(startPos[1], endPos[1], verticalOffset);
            final float initXVelocity = initialVelocity(startPos[0], endPos[0], horizontalOffset);

            // Each frame writes the position for the current path time, or the end position when
            // animation is skipped.
            cardAnimation.addUpdateListener(animation -> {
                //Update card
                final float timeInSeconds = (Float) animation.getAnimatedValue() / 1000;
                View cardView = cardViews.get(idx);
                float y;
                float x;

                if (skipAnimation) {
                    y = endPos[1];
                    x = endPos[0];
                } else {
                    y = evaluateQuadratic(timeInSeconds, verticalOffset, initYVelocity,
                            startPos[1]);
                            x = evaluateQuadratic(timeInSeconds, horizontalOffset, initXVelocity,
                                    startPos[0]);
                }
                cardView.setTranslationY(y);
                cardView.setTranslationX(x);
            });

            // Cards leave 50 ms apart, so the thirteenth starts 600 ms after the first.
            cardAnimation.setStartDelay(cardDelay * i);
            collectAnimation.play(cardAnimation);
        }
    }


}
