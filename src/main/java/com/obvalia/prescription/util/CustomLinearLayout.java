package com.obvalia.prescription.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.LinearLayout;

/**
 * Uses the same alpha rule as CustomButton: 150 while pressed or focused, 255 when idle and
 * enabled, and unchanged when disabled.
 */
public class CustomLinearLayout extends LinearLayout {

	private Drawable m_drawable;

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_drawable = this.getBackground();
		// A drawable of its own, so the alpha does not reach other views with the same background.
		if (m_drawable != null) {
			m_drawable = m_drawable.mutate();
		}
	}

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
