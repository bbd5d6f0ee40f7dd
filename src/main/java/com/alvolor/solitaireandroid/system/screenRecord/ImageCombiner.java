package com.alvolor.solitaireandroid.system.screenRecord;

/**
 * Declares no fields or methods.
 */
public class ImageCombiner {
}
