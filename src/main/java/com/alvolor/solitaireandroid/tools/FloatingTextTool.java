/*
 * Shows a short-lived text over an activity's base layout. showFloatingText adds an invisible,
 * styled text view; after layout it positions the view, plays a fly-in and fade-in, then a drift
 * and fade-out, and removes the view when the animation ends. One static AnimatorSet tracks the
 * latest text, so each new call cancels the previous animation, and release cancels whatever is
 * running.
 */
package com.alvolor.solitaireandroid.tools;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.customView.ScalableTextView;

/**
 * class that manipulate the animation of floating text
 *
 */
public final class FloatingTextTool
{
	/**
	 * Latest set created by showFloatingText; each posted runnable compares its own set against
	 * this to learn whether a newer call has replaced it.
	 */
	private static AnimatorSet floatingAnimator;

	static AnimatorSet getFloatingAnimator() {
		return floatingAnimator;
	}

	static void setFloatingAnimator(AnimatorSet floatingAnimator) {
		FloatingTextTool.floatingAnimator = floatingAnimator;
	}

	/**
	 * Static method for cancel current animation | 
	 */
	public static void release()
	{
		if(floatingAnimator != null)
		{
			floatingAnimator.cancel();
			floatingAnimator = null;
		}
	}
	
	/**
	 * static method for show floating text in the game  | text base activity
	 * @param text
	 * @param activity
	 */
	public static void showFloatingText(final String text, final SolitaireBaseActivity activity)
	{
		final ViewGroup baseLayout = activity.getBaseLayout();

		if (getFloatingAnimator() != null)
		{
			// Cancelling an older set that has started fires its end listener, which removes that
			// older text.
			getFloatingAnimator().cancel();
		}
		final AnimatorSet floatingSet = new AnimatorSet();
		setFloatingAnimator(floatingSet);

		final ScalableTextView textView = new ScalableTextView(activity);
		// Starts fully transparent, so it is not seen at the layout's default position before the
		// runnable moves it and the fade-in runs.
		textView.setAlpha(0.0f);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(activity.getResources().getColor(R.color.colorFloatingText));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.large_font_size));
		textView.setShadowLayer(10, 3, 5, activity.getResources().getColor(R.color.colorFloatingTextShadow));
		baseLayout.addView(textView);
		
		// Layout params exist only once the view has a parent, so the size is set after addView.
		ViewGroup.LayoutParams params = textView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(params);
        
        // Posted so it runs after the view is laid out, when its measured size is known.
        textView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Centres horizontally: a 1080-px layout and 400-px text give 540 - 200 = 340.
                textView.setTranslationX(baseLayout.getWidth() * 0.5f - textView.getMeasuredWidth() / 2.0f);
                
                // The text's centre sits 25% down the layout in portrait and 40% otherwise; for
                // example, 1920 px tall with 100-px text in portrait gives 480 - 50 = 430.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    textView.setTranslationY(baseLayout.getHeight() * 0.25f - textView.getMeasuredHeight() / 2.0f);
                else
                    textView.setTranslationY(baseLayout.getHeight() * 0.4f - textView.getMeasuredHeight() / 2.0f);
                
                // A new set is made and stored on each call, so a newer call replaces this one;
                // in that case this text is dropped without animating.
                if (getFloatingAnimator() != floatingSet)
                {
                    baseLayout.removeView(textView);
                    return;
                }

                // Create in animation
                AnimatorSet inSet = new AnimatorSet();
                AnimatorSet flyInAnimation = AnimatorTool.createFlyInAnimation(textView, 0.0f, 50.0f, 200);
                ValueAnimator fadeInAnimator = AnimatorTool.createFadeInAnimation(textView, (long) 200);
                inSet.play(flyInAnimation);
                inSet.play(fadeInAnimator);

                // Create out animation
                AnimatorSet outSet = new AnimatorSet();
                AnimatorSet offsetAnimation = AnimatorTool.createOffsetAnimation(textView, 0.0f, -40.0f, 2300);
                ValueAnimator fadeOutAnimator = AnimatorTool.createFadeOutAnimation(textView, 500);
                // The 1800 delay plus the 500 passed to the fade-out equals the 2300 passed to the
                // offset animation.
                fadeOutAnimator.setStartDelay(1800);
                outSet.play(offsetAnimation);
                outSet.play(fadeOutAnimator);

                // Join set with main animation
                getFloatingAnimator().play(inSet);
                // The out set starts only when the in set has finished.
                getFloatingAnimator().play(outSet).after(inSet);
                getFloatingAnimator().addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                    }
                    
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        try
                        {
                            // The view is removed through the activity's current base layout; any
                            // exception there is only logged.
                            activity.getBaseLayout().removeView(textView);
                        }
                        catch(Exception e)
                        {
                            Log.d("FloatingText", DebugTool.getExceptionString(e));
                        }
                    }
                    
                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                    }
                });
                getFloatingAnimator().start();
            }
        });
	}
}
