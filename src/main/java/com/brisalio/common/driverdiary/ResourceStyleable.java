package com.brisalio.common.driverdiary;

/**
 * Styleable attribute sets declared in res/values/attrs.xml.
 */
public final class ResourceStyleable {
	/** checkAll (index 0) and separator (index 1) of preference/MultiSelectPreference. */
	public static final int[] MultiSelectPreference = R.styleable.MultiSelectPreference;
}
