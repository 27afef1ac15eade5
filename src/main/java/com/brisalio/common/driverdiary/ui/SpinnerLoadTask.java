package com.brisalio.common.driverdiary.ui;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.helpers.DriveHelper;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

/**
 * Async task to fetch the names shown in the drive spinner.
 */
class SpinnerLoadTask extends AsyncTask<Void, Void, List<String>>
{
	final RestoreDialog owner;

	SpinnerLoadTask(RestoreDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	protected List<String> doInBackground(Void... params)
	{
		return loadFileNames(params);
	}

	@Override
	protected void onPostExecute(List<String> result)
	{
		showFileNames(result);
	}

	/**
	 * Runs on the background thread. Returns null when listing fails or when the user must
	 * authorize access, so showFileNames can receive null.
	 */
	protected List<String> loadFileNames(Void... params)
	{
		List<String> fileNames = null;
		try{
			fileNames = DriveHelper.listFiles();
		} catch(UserRecoverableAuthIOException e){
			// ask the user to authorize access, request code 624
			owner.startActivityForResult(e.getIntent(), 624);
		} catch(Exception e){
			ACRA.getErrorReporter().handleSilentException(e);
		}

		return fileNames;
	}

	/**
	 * Runs on the UI thread with whatever loadFileNames returned. The progress dialog is closed
	 * first; if anything after that throws, it is reported silently.
	 */
	protected void showFileNames(List<String> fileNames)
	{
		try {
			if(owner.progressDialog != null && owner.progressDialog.isShowing()){
				owner.progressDialog.dismiss();
			}
			// Set the array adapter for displaying the names to the user
			ArrayAdapter<String> adapter =
					new ArrayAdapter<String>(Global.getAppContext(),
							android.R.layout.simple_spinner_item,
							fileNames != null ? fileNames : new ArrayList<String>());
	
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			owner.driveSpinner.setAdapter(adapter);
		} catch(Exception e){
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
}
