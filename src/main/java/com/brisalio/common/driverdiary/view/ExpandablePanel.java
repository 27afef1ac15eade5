package com.brisalio.common.driverdiary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical panel of two children: the first is the handle, the second the content. A click on
 * the handle grows the content to its full height or shrinks it to the collapsed height (0), and
 * tells the OnExpandListener. Content declared with a height of 0 starts collapsed; any other
 * height starts expanded.
 */
public class ExpandablePanel extends LinearLayout {

	View mHandle;
	View mContent;
	boolean mExpanded = false;
	int mCollapsedHeight = 0;
	int mContentHeight = 0;
	int mAnimationDuration = 300;
	OnExpandListener mListener;

	/**
	 * Told when the handle is clicked, before the height animation runs.
	 */
	public interface OnExpandListener {
		public void onCollapse(View handle, View content);

		public void onExpand(View handle, View content);
	}

	public ExpandablePanel(final Context context) {
		this(context, null);
	}

	public ExpandablePanel(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mListener = new PanelExpandListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = getChildAt(0);
		mContent = getChildAt(1);
		mExpanded = mContent.getLayoutParams().height != mCollapsedHeight;
		mHandle.setOnClickListener(new ToggleClickListener(this));
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The content's full height is measured without a limit, so the animation knows where an
		// expansion ends.
		if (mContent != null) {
			mContent.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mContentHeight = mContent.getMeasuredHeight();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnExpandListener(final OnExpandListener listener) {
		mListener = listener;
	}
}
