package com.brisalio.common.driverdiary.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.box.boxandroidlibv2.BoxAndroidClient;

import org.acra.ACRA;

/**
 * Checks whether the stored Box sign-in still reaches the account (a listing of the root folder)
 * and reports through BoxAccount's auth listener: false means the OAuth screen is needed.
 */
public class BoxLoginTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Started from a fragment activity or the settings screen; the stored sign-in is read through
	 * the application context, so the screen is not kept.
	 */
	public BoxLoginTask(Context context) {
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			BoxAndroidClient client = BoxAccount.getClient();
			if (client == null || !client.isAuthenticated()) {
				return false;
			}
			BoxAccount.getDriverDiaryFolderId();
			return true;
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (BoxAccount.authListener != null) {
			BoxAccount.authListener.onResult(result);
		}
	}
}
