package com.brisalio.common.driverdiary.helpers;

import android.os.AsyncTask;

import org.acra.ACRA;

/**
 * Signs out of Box by forgetting the client and its stored tokens, then reports through
 * BoxAccount's logout listener.
 */
public class BoxLogoutTask extends AsyncTask<Void, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			BoxAccount.clearAuth();
			return true;
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (BoxAccount.logoutListener != null) {
			BoxAccount.logoutListener.onResult(result);
		}
	}
}
