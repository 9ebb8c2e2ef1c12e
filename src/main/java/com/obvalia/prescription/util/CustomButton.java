package com.obvalia.prescription.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.Button;

/****************************************************************************************************************************
 * CustomButton Class handles drawable state changes and the alpha of 
 * the background drawable changes when the button is pressed or focused
 *****************************************************************************************************************************
 */

@SuppressLint("NewApi")
public class CustomButton extends Button {

	/**
	 * The background is captured once here. Every later state change re-tints this same drawable.
	 */
	private Drawable m_drawable;

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_drawable = this.getBackground();
		// A drawable of its own, so the alpha does not reach other views with the same background.
		if (m_drawable != null) {
			m_drawable = m_drawable.mutate();
		}
	}

	/**
	 * A pressed or focused button dims its background to alpha 150. Otherwise an enabled button
	 * goes back to 255, and a disabled one keeps the alpha it last had.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// nothing to tint without a background
		if (m_drawable == null) {
			return;
		}

		int[] states = getDrawableState();

		if (!StateSet.stateSetMatches(
				new int[] { android.R.attr.state_pressed }, states)
				&& !StateSet.stateSetMatches(
						new int[] { android.R.attr.state_focused }, states)) {
			if (StateSet.stateSetMatches(
					new int[] { android.R.attr.state_enabled }, states)) {
				m_drawable.setAlpha(255);
				setBackgroundDrawable(m_drawable);
			}
		} else {
			m_drawable.setAlpha(150);
			setBackgroundDrawable(m_drawable);
		}

	}
}
