/*
 * Declares a single method that returns a scene as a string.
 */
package com.alvolor.solitaireandroid.general;

public interface ContainableScene {

    String getSceneString();
}
