/*
 * Sends a Drive about request to check access. A UserRecoverableAuthIOException opens its consent
 * intent through BackupDialog with request 624; any other failure is reported silently to ACRA.
 */
package com.brisalio.common.driverdiary.ui;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.brisalio.common.driverdiary.helpers.DriveHelper;

import org.acra.ACRA;

class DriveAboutRunnable implements Runnable {
	BackupDriveClickListener owner;
	
	DriveAboutRunnable(BackupDriveClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try {
			DriveHelper.getDrive().about().get().execute();
		} catch(UserRecoverableAuthIOException recoverException) {
			owner.owner.startActivityForResult(recoverException.getIntent(), 624);
		} catch(Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
}
