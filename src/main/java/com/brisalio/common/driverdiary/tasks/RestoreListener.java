/*
 * Callback with restore outcome, caller's dialog, mode and error resource id.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.Dialog;

public interface RestoreListener {
	void onRestoreResult(Boolean success, Dialog dlg, int restoreMode, int errorCode);
}
