/*
 * Selects Box as the backup target in BackupDialog. It clears the other three radio buttons, hides
 * and empties the path text, sets backupLocation to 123, and starts a Box login when there is no
 * authenticated client.
 */
package com.brisalio.common.driverdiary.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brisalio.common.driverdiary.helpers.BoxAccount;
import com.brisalio.common.driverdiary.helpers.BoxLoginTask;

import org.acra.ACRA;

class BackupBoxClickListener implements View.OnClickListener {
	BackupDialog owner;
	RadioButton dropboxRadio;
	RadioButton deviceRadio;
	RadioButton driveRadio;
	TextView pathText;
	
	BackupBoxClickListener(BackupDialog owner, RadioButton dropboxRadio, RadioButton deviceRadio, RadioButton driveRadio, TextView pathText) {
		this.owner = owner;
		this.dropboxRadio = dropboxRadio;
		this.deviceRadio = deviceRadio;
		this.driveRadio = driveRadio;
		this.pathText = pathText;
	}
	
	@Override
	public void onClick(View v) {
		// Failures from the views or from starting the login task are reported silently to ACRA
		// instead of escaping the click handler.
		try {
			dropboxRadio.setChecked(false);
			deviceRadio.setChecked(false);
			driveRadio.setChecked(false);
			pathText.setVisibility(View.GONE);
			pathText.setText("");
			
			owner.backupLocation = 123;
			if(BoxAccount.getClient() == null || !BoxAccount.getClient().isAuthenticated()) {
				new BoxLoginTask(owner.getSherlockActivity()).execute();
			}
		} catch(Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
}
