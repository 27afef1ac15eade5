/*
 * Animates the height of an ExpandablePanel's content view by rewriting its layout params on every
 * frame, from a start height to an end height.
 */
package com.brisalio.common.driverdiary.view;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// ANIMATION FOR RESIZING THE VIEW BETWEEN COLLAPSED AND EXPANDED STATE
class HeightAnimation extends Animation {
	final ExpandablePanel panel;
	private final int heightChange;
	private final int startHeight;

	public HeightAnimation(final ExpandablePanel p, final int start,
			final int end) {
		panel = p;
		startHeight = start;
		// Only the difference is kept: start 0 and end 200 give 200, so at interpolatedTime 0.5
		// the height becomes 100.
		heightChange = end - start;
	}

	@Override
	protected void applyTransformation(final float interpolatedTime,
			final Transformation t) {
		ViewGroup.LayoutParams lp = panel.mContent.getLayoutParams();

		lp.height = (int) (startHeight + heightChange * interpolatedTime);
		panel.mContent.setLayoutParams(lp);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
