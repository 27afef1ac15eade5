package com.brisalio.common.driverdiary;

/**
 * Theme attribute ids. actionDropDownStyle is ActionBarSherlock's attribute, merged into this
 * app's R by aapt; the action-bar spinners pass it as their default style.
 */
public final class AttrIds {
	public static final int actionDropDownStyle = R.attr.actionDropDownStyle;
}
