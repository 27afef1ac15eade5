/*
 * Starts BackupService whenever this receiver gets a broadcast, whatever the intent holds; if
 * starting it throws, the exception goes to ACRA as a silent report instead of escaping onReceive.
 */
package com.brisalio.common.driverdiary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brisalio.common.driverdiary.service.BackupService;

import org.acra.ACRA;

public class BackupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Intent startServiceIntent = new Intent(context,BackupService.class);
			context.startService(startServiceIntent);
		}
		catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}

}
