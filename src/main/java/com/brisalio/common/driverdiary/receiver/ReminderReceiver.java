/*
 * Starts ReminderService on every broadcast it receives and ignores the intent's contents; if
 * starting the service throws, the exception is sent to ACRA as a silent report rather than
 * propagating.
 */
package com.brisalio.common.driverdiary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brisalio.common.driverdiary.service.ReminderService;

import org.acra.ACRA;

public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Intent startServiceIntent = new Intent(context,ReminderService.class);
			context.startService(startServiceIntent);
		}
		catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}

}
