/*
 * Handles the Drive token result registered by BackupDialog. When the task failed, or succeeded
 * without a saved account name, it opens the Google account chooser with request code 623, limited
 * to the drive.file scope.
 */
package com.brisalio.common.driverdiary.ui;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.brisalio.common.driverdiary.helpers.BooleanCallback;
import com.brisalio.common.driverdiary.helpers.DriveHelper;

import java.util.Arrays;

class BackupDriveAccountCallback implements BooleanCallback {
	BackupDialog owner;
	
	BackupDriveAccountCallback(BackupDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResult(Boolean success) {
		if(success) {
			// A successful task that already has an account name needs no chooser.
			if(DriveHelper.getAccountName() == null) {
				GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(owner.getSherlockActivity(), Arrays.asList("https://www.googleapis.com/auth/drive.file"));
				owner.startActivityForResult(credential.newChooseAccountIntent(), 623);
			}
		} else {
			GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(owner.getSherlockActivity(), Arrays.asList("https://www.googleapis.com/auth/drive.file"));
			owner.startActivityForResult(credential.newChooseAccountIntent(), 623);
		}
	}
}
