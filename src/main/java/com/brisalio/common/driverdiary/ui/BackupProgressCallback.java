/*
 * Receives BackupTask's outcome for BackupStartListener and acts on that listener's BackupDialog
 * (owner.owner). Success closes the dialog or, when there is none, reports the result onward;
 * failure may show an error message.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.Activity;
import android.content.Context;

import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.tasks.BackupCallback;

class BackupProgressCallback implements BackupCallback {
	BackupStartListener owner;
	
	BackupProgressCallback(BackupStartListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onBackupResult(Boolean result, Context context, String fileName, int backupLocation, int errorMsgId) {
		if(result) {
			// getDialog is null when the fragment is not shown as a dialog, so success is then
			// passed as request 0 to the target fragment and as the activity's result before the
			// activity finishes.
			if(owner.owner.getDialog() != null) {
				owner.owner.getDialog().dismiss();
			} else {
				if(owner.owner.getTargetFragment() != null) {
					owner.owner.getTargetFragment().onActivityResult(0, Activity.RESULT_OK, null);	
				}
				if(owner.owner.getSherlockActivity() != null) {
					owner.owner.getSherlockActivity().setResult(Activity.RESULT_OK);
					owner.owner.getSherlockActivity().finish();	
				}
			}
		} else {
			// Only errorMsgId drives the error dialog. A value of zero or less shows nothing.
			if(errorMsgId > 0) {
				MessageDialog errorFrag = MessageDialog.newInstance(StringResources.error, errorMsgId);
				errorFrag.show(owner.owner.getSherlockActivity().getSupportFragmentManager(), null);
			}
		}
	}
}
