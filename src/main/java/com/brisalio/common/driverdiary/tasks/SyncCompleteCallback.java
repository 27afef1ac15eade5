/*
 * Receives a sync's end: success flag, error text or resource id, and dialog.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.Dialog;
import android.content.Context;

public interface SyncCompleteCallback {
	public void onSyncComplete(Context context, Boolean success, String error, Dialog dialog, Integer errorResId);
}
