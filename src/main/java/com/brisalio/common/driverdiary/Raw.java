/*
 * Holds a single int constant, 0x7f060000, index zero of its sequence.
 */
package com.brisalio.common.driverdiary;

public final class Raw {
	public static final int changelog = 0x7f060000;
}
