package com.brisalio.common.driverdiary.ui;

/**
 * Simple callback to receive a boolean.
 */
public interface BooleanCallback
{
	/**
	 * The value is boxed, so testing a null argument in an if throws.
	 */
	public void onResult(Boolean b);
}
