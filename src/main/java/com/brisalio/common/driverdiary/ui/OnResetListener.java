/*
 * Callback that reports whether a data reset finished (true) or was cancelled (false).
 */
package com.brisalio.common.driverdiary.ui;

public interface OnResetListener {
	public void onResetComplete(Boolean result);
}
