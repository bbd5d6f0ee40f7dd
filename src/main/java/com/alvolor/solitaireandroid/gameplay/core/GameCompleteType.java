/*
 * The two ways a game can be completed: automatically or manually.
 */
package com.alvolor.solitaireandroid.gameplay.core;

public enum GameCompleteType {
    Auto, Manual
}
