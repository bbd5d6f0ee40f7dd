/*
 * Declares one method that returns an integer id for the implementing object.
 */
package com.alvolor.solitaireandroid.general;

public interface IdObject {
    int getId();
}
