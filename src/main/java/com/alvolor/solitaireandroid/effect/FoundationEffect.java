/*
 * Spawns a burst of small suit icons around a card view, each drifting outward, growing and fading
 * over a random 200 to 599 ms before its view is recycled, and plays the foundation sound.
 * ImageViews come from a shared pool that init prefills, are added to the root's baseLayout for
 * the burst, and are removed and returned to the pool when their animation ends. suitCounts counts
 * bursts per suit still running and divides the icon count, so overlapping bursts of one suit
 * spawn fewer icons. init must run before foundationEffect so the suit drawables and counters are
 * set.
 */
package com.alvolor.solitaireandroid.effect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Constraints;
import androidx.core.util.Pools;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.tools.AnimatorTool;
import com.alvolor.solitaireandroid.tools.MathTool;
import com.alvolor.solitaireandroid.tools.PerformanceChecker;
import com.alvolor.solitaireandroid.tools.UiScaler;

import java.util.Random;

/*
 * This class is only for the visual effect when a card is moved into
 * the foundation
 */
public final class FoundationEffect {
    /**
     * Ordered club, diamond, heart, spade, as loaded by init and read by foundationEffect's
     * switch.
     */
    private static Drawable[] suitDrawables = new Drawable[4];
    /**
     * Keeps at most 200 spare views; views released once the pool is full are not kept.
     */
    private static Pools.SimplePool<ImageView> imageViewPool = new Pools.SimplePool<ImageView>(200);
    /**
     * Indexed by suit.ordinal()-1, so each suit passed in must have an ordinal from 1 to 4.
     */
    private static int suitCounts[] = new int[4];//running effects per suit, indexed by suit ordinal - 1

    static int[] getSuitCounts () { return suitCounts; }

    static void recycleImageView (ImageView iv) { releaseImageView( iv ); }

    private static void prefillImageViews (int number) {
        for (int i = 0; i < number; i++) {
            ImageView iv = new ImageView( Application.getInstance() );
            imageViewPool.release( iv );
        }
    }

    /**
     * Reuses a pooled view when one is available, otherwise creates one, and makes it visible
     * either way.
     */
    private static ImageView obtainImageView () {
        ImageView iv = imageViewPool.acquire();
        if (iv == null) {
            iv = new ImageView( Application.getInstance() );
        }
        iv.setVisibility( View.VISIBLE );
        return iv;
    }

    /**
     * The view must still have a parent, since the cast result is used directly; removing it first
     * lets a later burst add it to a layout again.
     */
    private static void releaseImageView (ImageView iv) {
        ViewGroup parent = (ViewGroup) iv.getParent();
        parent.removeView( iv );
        iv.setVisibility( View.INVISIBLE );
        imageViewPool.release( iv );
    }

    //x,y offset, x: +offset=right side; -offset=left side
    //y: +offset=bottom; -offset=top side
    private static void placeAlongAngle(View oriFoundationView, float oriX, float oriY, float cardWidth, float cardHeight, float angle) {
        float translationX, translationY;
        float k = (float) Math.tan( angle );
        // When |tan| is below height/width the ray exits a side edge, otherwise the top or bottom
        // edge. Example: width 100, height 140, angle 0 gives k 0, so the icon goes 50 to the
        // right of centre at the same y.
        if (Math.abs(k) < (cardHeight / cardWidth)) {
            if (MathTool.isAngleLeft( angle )) {
                translationX = oriX - cardWidth/2;
                translationY = oriY - k*cardWidth/2;
            } else {
                translationX = oriX + cardWidth/2;
                translationY = oriY + k*cardWidth/2;
            }
        } else {
            if (MathTool.isAngleUp( angle )) {
                float t = cardHeight / 2;
                translationY = oriY - t;
                translationX = oriX - t/k;
            } else {
                float t = cardHeight / 2;
                translationY = oriY + t;
                translationX = oriX + t/k;
            }
        }
        oriFoundationView.setTranslationX(translationX);
        oriFoundationView.setTranslationY(translationY);
    }

    public static void fillImageViewPool () {
        prefillImageViews( 100 );
    }

    public static void foundationEffect(final View oriFoundationView, final Card.Suit suit){
        Drawable cardImageDrawable = null;
        switch( suit){
            case Spades:
                cardImageDrawable = suitDrawables[3];//first element is for Club.
                break;
            case Heart:
                cardImageDrawable = suitDrawables[2];
                break;
            case Diamond:
                cardImageDrawable = suitDrawables[1];
                break;
            case Clubs:
                cardImageDrawable = suitDrawables[0];
                break;
        }

        Random rand = new Random();

        float[] cardPos;
        cardPos = new float[]{oriFoundationView.getTranslationX(), oriFoundationView.getTranslationY()};


        float cardVisualScale = UiScaler.getScaleH();

        // Icons are 40 units square scaled by the height scale; the offsets below centre such an
        // icon on the card.
        int cardVisualSize = (int)(40 * cardVisualScale);
        float foundation1OriX = cardPos[0] + ((oriFoundationView.getWidth() / 2.0f - cardVisualSize/2.0f));
        float foundation1OriY = cardPos[1] + ((oriFoundationView.getHeight() / 2.0f ) - (cardVisualSize/2.0f));

        float foundation1OriWidth = oriFoundationView.getWidth();
        float foundation1OriHeight = oriFoundationView.getHeight();

        Constraints.LayoutParams lp = new Constraints.LayoutParams(cardVisualSize, cardVisualSize);

        PerformanceChecker.DeviceLevel level = PerformanceChecker.getDeviceLevel();
        // Seven icons on low-level devices, fourteen on medium and twenty-one otherwise.
        int totalEffectCard = 0;
        switch (level) {
            case Low:
                totalEffectCard = 7;
                break;
            case Medium:
                totalEffectCard = 7 * 2;
                break;
            default:
                totalEffectCard = 7 * 3;
                break;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Counting this burst before the loop means a lone burst divides by 1; a second running
        // heart burst on a high-level device gets 21/2 = 10 icons, and past 21 running bursts of
        // one suit the division gives 0.
        suitCounts[suit.ordinal()-1]++;
        for(int i=0;i< (totalEffectCard / suitCounts[suit.ordinal()-1]);i++){
            ImageView cardVisualContainer = obtainImageView();
            ViewGroup baseLayout = oriFoundationView.getRootView().findViewById( R.id.baseLayout );
            baseLayout.addView( cardVisualContainer );
            cardVisualContainer.setLayoutParams(lp);
            cardVisualContainer.setImageDrawable(cardImageDrawable);

            //rand angle
            float rand_ratio = (float) (rand.nextFloat() * 2 * Math.PI);
            //rand time
            long rand_duration = Math.abs(rand.nextLong()) % 400 + 200;
            //rand radius
            float rand_radius = Math.abs(rand.nextLong()) % 20.0f + 10.0f;

            // Base scale is 0.5 to 1, and the zoom target adds 0.2 to it.
            float scaleRatio = 0.5f + rand.nextFloat()*0.5f;
            placeAlongAngle(cardVisualContainer, foundation1OriX, foundation1OriY, foundation1OriWidth, foundation1OriHeight, rand_ratio);

            AnimatorSet cardVisualContainerAnimatorSet = new AnimatorSet();
            // The drift follows the same angle the icon was placed on, so icons move outward from
            // the card.
            cardVisualContainerAnimatorSet.play(AnimatorTool.createOffsetAnimation(cardVisualContainer, (float)(rand_radius*Math.cos(rand_ratio)), (float)(rand_radius*Math.sin(rand_ratio)), rand_duration));
            cardVisualContainerAnimatorSet.play(AnimatorTool.createZoomAnimation(cardVisualContainer, scaleRatio+0.2f,rand_duration));
            cardVisualContainerAnimatorSet.play(AnimatorTool.createFadeOutAnimation(cardVisualContainer, rand_duration));
            cardVisualContainerAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each icon is returned to the pool as soon as its own animation finishes.
                    recycleImageView( cardVisualContainer );
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animatorSet.play(cardVisualContainerAnimatorSet);
        }

        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Decrements this suit's running-burst count once the whole burst ends, so later
                // bursts of the suit get more icons again.
                --FoundationEffect.getSuitCounts()[suit.ordinal()-1];
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        SoundManager.playCardToFoundation();
    }

    /**
     * Prefills 100 pooled views, loads the suit drawables in the order foundationEffect's switch
     * expects and resets every per-suit count to zero.
     */
    public static void init() {
        fillImageViewPool();

        suitDrawables[0]=ResourceManager.getInstance().getDrawable( ResourceManager.Category.Others, "suit_club");
        suitDrawables[1]=ResourceManager.getInstance().getDrawable( ResourceManager.Category.Others, "suit_diamond");
        suitDrawables[2]=ResourceManager.getInstance().getDrawable( ResourceManager.Category.Others, "suit_heart");
        suitDrawables[3]=ResourceManager.getInstance().getDrawable( ResourceManager.Category.Others, "suit_spade");
        for (int i = 0; i< suitCounts.length; i++) {
            suitCounts[i] = 0;
        }
    }
}
