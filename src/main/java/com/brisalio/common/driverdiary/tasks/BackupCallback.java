/*
 * Defines the callback that receives a backup's outcome, file name and error message id.
 */
package com.brisalio.common.driverdiary.tasks;

import android.content.Context;

public interface BackupCallback {
    public void onBackupResult(Boolean success, Context ctx, String fileName, int action, int errorMsgId);
}
