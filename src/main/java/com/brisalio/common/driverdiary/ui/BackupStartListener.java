/*
 * Starts a backup when the backup button is clicked. It shows a progress dialog that is
 * indeterminate and can't be cancelled, builds a BackupTask from BackupDialog's current
 * backupLocation and dropboxSession, and routes the result to BackupProgressCallback.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.tasks.BackupTask;

class BackupStartListener implements View.OnClickListener {
	BackupDialog owner;
	String backupFileName;
	CheckBox excludeFilesBox;
	
	BackupStartListener(BackupDialog owner, String backupFileName, CheckBox excludeFilesBox) {
		this.owner = owner;
		this.backupFileName = backupFileName;
		this.excludeFilesBox = excludeFilesBox;
	}
	
	@Override
	public void onClick(View v) {
		ProgressDialog pd = ProgressDialog.show(owner.getSherlockActivity(), "", owner.getString(StringResources.backup_progress), true, false);
		// Non-pro accounts always pass true for the exclude-files flag, whatever the hidden box
		// holds.
		BackupTask backupTask = new BackupTask(owner.getSherlockActivity(), pd, null, backupFileName, false, owner.backupLocation, owner.dropboxSession, Global.isProAccount() ? excludeFilesBox.isChecked() : true);
		backupTask.setCallback(new BackupProgressCallback(this));
		backupTask.start();
	}
}
