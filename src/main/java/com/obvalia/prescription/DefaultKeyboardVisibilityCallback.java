/*
 * Callback with one method for the soft keyboard being hidden and one for it being shown.
 */
package com.obvalia.prescription;

public interface DefaultKeyboardVisibilityCallback {
	public void onKeyboardHide();
	public void onKeyboardVisible();
}
