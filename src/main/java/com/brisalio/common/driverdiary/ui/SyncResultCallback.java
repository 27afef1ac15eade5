package com.brisalio.common.driverdiary.ui;

/**
 * Simple callback to return a boolean by result along with an error code integer.
 */
public interface SyncResultCallback
{
	/**
	 * Callers in this package pass 0 on success and the sync task's code on failure.
	 */
	public void onResult(Boolean result, Integer errorCode);
}
