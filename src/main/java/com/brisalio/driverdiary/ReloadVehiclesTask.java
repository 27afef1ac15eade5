package com.brisalio.driverdiary;

import android.os.AsyncTask;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.view.VehicleSpinner;

import org.acra.ACRA;

/**
 * Runs after the vehicles changed (one added, restored, synced or picked). It loads the current
 * vehicle's units in the background, then refills the action-bar spinner; its loader (id 1)
 * selects the current vehicle when the list arrives.
 */
class ReloadVehiclesTask extends AsyncTask<Void, Void, Void> {

	final DriverDiary diary;

	ReloadVehiclesTask(DriverDiary diary) {
		super();
		this.diary = diary;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Global.loadCurrentVehicle();
		} catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			diary.getSupportLoaderManager().restartLoader(0x01, null, (VehicleSpinner) diary.vehicleSpinner);
		} catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}
}
