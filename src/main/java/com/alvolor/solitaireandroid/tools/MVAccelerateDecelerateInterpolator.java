package com.alvolor.solitaireandroid.tools;

import android.view.animation.Interpolator;

/**
 * MVAccelerateDecelerateInterpolator is an implementation of the
 * TimeInterpolator interface which accelerates and then decelerates over every
 * time increment.
 */
public final class MVAccelerateDecelerateInterpolator implements Interpolator
{
	/**
	 * Implementation of the {@link Interpolator} function for this practical
	 * interpolator.
	 */
	@Override
	public float getInterpolation(float input)
	{
		// Both halves use exponent 5.
		float pow = (input < 0.5f) ? 5 : 5;

		// Symmetric ease-in and ease-out over an input scaled to 0..2. For example, 0.25 gives
		// 0.5*0.5^5 = 0.015625, and 0.5 gives 0.5.
		if ((input *= 2.0f) < 1)
			return (float) (0.5f * Math.pow(input, pow));

		return (float) (1 + 0.5f * Math.pow(input - 2, pow));
	}
}
