/*
 * On each broadcast it receives, builds an AlarmScheduler for the given context and starts it; any
 * exception is sent to ACRA as a silent report, so the receiver itself does not fail.
 */
package com.brisalio.common.driverdiary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brisalio.common.driverdiary.tasks.AlarmScheduler;

import org.acra.ACRA;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			AlarmScheduler alarmScheduler = new AlarmScheduler(context);
			alarmScheduler.start();
		}
		catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}

}
