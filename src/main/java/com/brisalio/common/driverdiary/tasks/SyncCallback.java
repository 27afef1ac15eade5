/*
 * Defines the callback told whether the sync check worked and found data.
 */
package com.brisalio.common.driverdiary.tasks;

import android.content.Context;

public interface SyncCallback {
	public void onSyncChecked(Context ctx, Boolean success, Boolean syncAvailable);
}
