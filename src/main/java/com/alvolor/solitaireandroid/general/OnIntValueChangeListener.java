/*
 * Callback interface with one method that receives a new integer value.
 */
package com.alvolor.solitaireandroid.general;

public interface OnIntValueChangeListener
{
	void OnValueChange(int newValue);
}
