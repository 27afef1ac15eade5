/*
 * Section heading text view with a fixed background, small 12sp green text, and all text passed
 * through setText(CharSequence, BufferType) turned to upper case.
 */
package com.brisalio.common.driverdiary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DrawableIds;

import java.util.Locale;

public class CategoryTitle extends TextView {

	public CategoryTitle(Context context) {
		this(context, null);
	}

	public CategoryTitle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CategoryTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setBackgroundResource(DrawableIds.category_title);

		// Initial values
		setTextAppearance(context, android.R.style.TextAppearance_Small);
		// Set after the text appearance so this size and the colour below override the ones in the
		// appearance.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setTextColor(Color.parseColor("#FF009900"));

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Locale.US keeps the casing the same on every device locale, for example avoiding Turkish
		// dotted and dotless i rules. Converting through toString drops any spans in the text, and
		// null text throws here.
		text = text.toString().toUpperCase(Locale.US);
		super.setText(text, type);
	}

}
