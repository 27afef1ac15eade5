/*
 * Callback that receives a yes/no dialog choice as a Boolean.
 */
package com.brisalio.common.driverdiary.ui;

public interface ConfirmResultListener {
	public void onResult(Boolean confirmed);
}
