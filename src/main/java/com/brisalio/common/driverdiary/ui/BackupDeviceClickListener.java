/*
 * Selects on-device backup in BackupDialog by clearing the three cloud radio buttons, setting
 * backupLocation to 120 and showing the backup path text.
 */
package com.brisalio.common.driverdiary.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brisalio.common.driverdiary.StringResources;

class BackupDeviceClickListener implements View.OnClickListener {
	BackupDialog owner;
	RadioButton dropboxRadio;
	RadioButton boxRadio;
	RadioButton driveRadio;
	TextView pathText;
	
	BackupDeviceClickListener(BackupDialog owner, RadioButton dropboxRadio, RadioButton boxRadio, RadioButton driveRadio, TextView pathText) {
		this.owner = owner;
		this.dropboxRadio = dropboxRadio;
		this.boxRadio = boxRadio;
		this.driveRadio = driveRadio;
		this.pathText = pathText;
	}
	
	@Override
	public void onClick(View v) {
		dropboxRadio.setChecked(false);
		boxRadio.setChecked(false);
		driveRadio.setChecked(false);
		owner.backupLocation = 120;
		// Device is the only target whose listener makes the path text visible; the cloud
		// listeners hide it and clear it.
		pathText.setVisibility(View.VISIBLE);
		pathText.setText(StringResources.backup_path);
	}
}
