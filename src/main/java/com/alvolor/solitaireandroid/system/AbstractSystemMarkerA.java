/*
 * Declares an empty abstract class with no members, which cannot be instantiated directly.
 */
package com.alvolor.solitaireandroid.system;

public abstract class AbstractSystemMarkerA {
}
