/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.alvolor.solitaireandroid.store;

public abstract class AbstractStoreComponent {

}
