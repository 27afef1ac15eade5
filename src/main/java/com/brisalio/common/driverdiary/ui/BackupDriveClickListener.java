/*
 * Selects Google Drive as the backup target in BackupDialog. It clears the other radio buttons,
 * hides the path text and sets backupLocation to 122. It starts a token task when no account is
 * saved, then checks Drive access on a background thread through DriveAboutRunnable.
 */
package com.brisalio.common.driverdiary.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brisalio.common.driverdiary.helpers.DriveHelper;
import com.brisalio.common.driverdiary.helpers.GetTokenTask;

import org.acra.ACRA;

class BackupDriveClickListener implements View.OnClickListener {
	BackupDialog owner;
	RadioButton boxRadio;
	TextView pathText;
	RadioButton dropboxRadio;
	RadioButton deviceRadio;
	
	BackupDriveClickListener(BackupDialog owner, RadioButton boxRadio, RadioButton dropboxRadio, RadioButton deviceRadio, TextView pathText) {
		this.owner = owner;
		this.boxRadio = boxRadio;
		this.dropboxRadio = dropboxRadio;
		this.deviceRadio = deviceRadio;
		this.pathText = pathText;
	}
	
	@Override
	public void onClick(View v) {
		boxRadio.setChecked(false);
		dropboxRadio.setChecked(false);
		deviceRadio.setChecked(false);
		owner.backupLocation = 122;
		pathText.setVisibility(View.GONE);
		pathText.setText("");
		
		if(DriveHelper.getAccount() == null || DriveHelper.getAccountName() == null) {
			new GetTokenTask(owner.getSherlockActivity()).execute();
		}
		
		try {
			// The about request is a network call, so it runs on a new thread rather than the UI
			// thread that delivers the click.
			Thread driveThread = new Thread(new DriveAboutRunnable(BackupDriveClickListener.this));
			driveThread.start();
		} catch(Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
}
