/*
 * Empty class with no members and no behavior.
 */
package com.alvolor.solitaireandroid.helpers;

public class PlayAdsHelper {
}
