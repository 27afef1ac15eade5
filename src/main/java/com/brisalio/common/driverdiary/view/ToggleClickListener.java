package com.brisalio.common.driverdiary.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

class ToggleClickListener implements View.OnClickListener {
	final ExpandablePanel panel;

	ToggleClickListener(final ExpandablePanel p) {
		panel = p;
	}

	@Override
	public void onClick(final View v) {
		Animation animation;
		if (panel.mExpanded) {
			animation = new HeightAnimation(panel, panel.mContentHeight,
					panel.mCollapsedHeight);
			// Called when the click happens, before the animation runs.
			panel.mListener.onCollapse(panel.mHandle, panel.mContent);
		} else {
			animation = new HeightAnimation(panel, panel.mCollapsedHeight,
					panel.mContentHeight);
			panel.mListener.onExpand(panel.mHandle, panel.mContent);
		}

		animation.setDuration(panel.mAnimationDuration);

		// If the content height is currently 0 (i.e. the heights haven't yet
		// been calculated)
		// then set it to 1 and request a layout so that the heights
		// can be calculated.
		if (panel.mContent.getLayoutParams().height == 0) {
			ViewGroup.LayoutParams lp = panel.mContent.getLayoutParams();
			lp.height = 1;
			panel.mContent.setLayoutParams(lp);
			panel.mContent.requestLayout();
		}
		panel.mContent.startAnimation(animation);
		// Flipped after starting, so mExpanded above always describes the state before the click.
		panel.mExpanded = !panel.mExpanded;		
		
	}
}
