/*
 * Selects Dropbox as the backup target in BackupDialog. It clears the other radio buttons, hides
 * the path text, sets backupLocation to 121, and replaces the dialog's dropboxSession with one
 * built from DropboxAccount.
 */
package com.brisalio.common.driverdiary.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.brisalio.common.driverdiary.helpers.DropboxAccount;

class BackupDropboxClickListener implements View.OnClickListener {
	BackupDialog owner;
	RadioButton boxRadio;
	TextView pathText;
	RadioButton driveRadio;
	RadioButton deviceRadio;
	
	BackupDropboxClickListener(BackupDialog owner, RadioButton boxRadio, RadioButton deviceRadio, RadioButton driveRadio, TextView pathText) {
		this.owner = owner;
		this.boxRadio = boxRadio;
		this.deviceRadio = deviceRadio;
		this.driveRadio = driveRadio;
		this.pathText = pathText;
	}
	
	@Override
	public void onClick(View v) {
		boxRadio.setChecked(false);
		deviceRadio.setChecked(false);
		driveRadio.setChecked(false);
		owner.backupLocation = 121;
		pathText.setVisibility(View.GONE);
		pathText.setText("");
		
		// A new session is built on every click. If it is not linked, sign-in starts here, and
		// BackupDialog.onResume finishes it and saves the tokens while backupLocation is still
		// 121.
		AndroidAuthSession session = DropboxAccount.buildSession();
		owner.dropboxSession = new DropboxAPI<AndroidAuthSession>(session);
		if(!owner.dropboxSession.getSession().isLinked()) {
			owner.dropboxSession.getSession().startAuthentication(owner.getSherlockActivity());
		}
	}
}
