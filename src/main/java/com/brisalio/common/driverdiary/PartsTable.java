package com.brisalio.common.driverdiary;

/**
 * Colour resource ids (res/values/colors_lists.xml). blue_ics is the link colour of the detail
 * view's "add address" text.
 */
public final class PartsTable {
	public static final int blue_ics = R.color.blue_ics;
}
