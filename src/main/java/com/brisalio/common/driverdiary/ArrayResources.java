package com.brisalio.common.driverdiary;

/**
 * String-array resource ids read by the CSV import screen (res/values/arrays.xml).
 */
public final class ArrayResources {
	public static final int csvImport = R.array.csvImport;
}
