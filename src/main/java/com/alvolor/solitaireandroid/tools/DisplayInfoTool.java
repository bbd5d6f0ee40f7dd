package com.alvolor.solitaireandroid.tools;

import android.util.DisplayMetrics;

import com.alvolor.solitaireandroid.core.Application;

/**
 * class that contain information of the screen 
 *
 */
public final class DisplayInfoTool
{
	/**
	 * Static method for get the longer dimension of the screen | 
	 * @return  int : the longer dimension of the screen
	 */
	public static int getScreenLength()
	{
		DisplayMetrics metrics = Application.getInstance().getResources().getDisplayMetrics();
		// Gives the longer side regardless of orientation. For example, a 1080x1920 screen gives
		// 1920 in both portrait and landscape.
		return Math.max(metrics.widthPixels, metrics.heightPixels);
	}
	
	/**
	 * Static method for get the height of the screen |
	 * @return int : height of the screen
	 */
	public static int getScreenHeight()
	{
		// Follows the current orientation, so it swaps with the width on rotation.
		return Application.getInstance().getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Static method for get small width of the screen | 
	 * @return int : small width of the screen
	 */
	public static int getScreenSmallWidth()
	{
		DisplayMetrics metrics = Application.getInstance().getResources().getDisplayMetrics();
		// Gives the shorter side, for example 1080 for a 1080x1920 screen in either orientation.
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}
	
	/**
	 * Static method for get the width of the screen |
	 * @return int : width of the screen
	 */
	public static int getScreenWidth()
	{
		return Application.getInstance().getResources().getDisplayMetrics().widthPixels;
	}
}
