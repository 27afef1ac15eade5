/*
 * Fetches a token from DriveHelper's credential on a background thread while a progress dialog
 * blocks the screen. On the UI thread it then assigns the token to DriveHelper.accountName and
 * reports success or failure to DriveHelper.authListener. The two constructors behave the same and
 * differ only in the activity type they accept.
 */
package com.brisalio.common.driverdiary.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.ui.RecordsPreferenceActivity;

import java.io.IOException;

import org.acra.ACRA;

public class GetTokenTask extends AsyncTask<Void, Void, String> {

	Context context;
	ProgressDialog progressDialog;

	/**
	 * The dialog is shown as soon as the task is constructed, not when it is executed. It is
	 * indeterminate and cannot be cancelled by the user.
	 */
	public GetTokenTask(SherlockFragmentActivity context) {
		this.context = context;
		progressDialog = ProgressDialog.show(context, "", context.getString(StringResources.loading), true, false);
	}
	
	public GetTokenTask(RecordsPreferenceActivity context) {
		this.context = context;
		progressDialog = ProgressDialog.show(context, "", context.getString(StringResources.loading), true, false);
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays null on any failure, which onPostExecute reports as false. A Play services
		// availability error is the only failure not sent to ACRA.
		String token = null;
		try { 
			token = DriveHelper.createCredential().getToken();
		} catch (com.google.android.gms.auth.GooglePlayServicesAvailabilityException playEx) {
			// not reported
		} catch (IOException e) {
			ACRA.getErrorReporter().handleSilentException(e);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}

		return token;
	}

	@Override
	protected void onPostExecute(String token) {
		try {
			DriveHelper.accountName = token;

			if (token == null) {
				DriveHelper.authListener.onResult(false);
			} else {
				DriveHelper.authListener.onResult(true);
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		} finally {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
