package com.brisalio.common.driverdiary.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around the attachment thumbnail pager of the detail views. Its one child is the ViewPager;
 * children are not clipped, so the pages beside the current one show within the frame.
 */
public class PagerContainer extends FrameLayout {

	private ViewPager pager;

	public PagerContainer(Context context) {
		this(context, null);
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pager = (ViewPager) getChildAt(0);
	}

	public ViewPager getViewPager() {
		return pager;
	}
}
