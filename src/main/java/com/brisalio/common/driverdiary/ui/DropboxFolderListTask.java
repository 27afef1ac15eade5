package com.brisalio.common.driverdiary.ui;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

/**
 * Async task to fetch the names of the entries in the dropbox root folder.
 */
class DropboxFolderListTask extends AsyncTask<Void, Void, List<String>>
{
	final RestoreDialog owner;

	DropboxFolderListTask(RestoreDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	protected List<String> doInBackground(Void... params)
	{
		return loadFolderNames(params);
	}

	@Override
	protected void onPostExecute(List<String> result)
	{
		showFolderNames(result);
	}

	/**
	 * Background step. On any failure this returns null rather than a partial list, so the caller
	 * gets either every entry or nothing.
	 */
	protected List<String> loadFolderNames(Void... params)
	{
		List<String> folderNames;
		try{
			List<com.dropbox.client2.DropboxAPI.Entry> contents = new ArrayList<com.dropbox.client2.DropboxAPI.Entry>();
			com.dropbox.client2.DropboxAPI.Entry md = owner.dropboxSession.metadata("/", 1000, null, true, null);
			folderNames = new ArrayList<String>();
			int i = 0;
			// i is the index of the entry just appended to contents, so contents.get(i++) always
			// reads the current entry.
			for (com.dropbox.client2.DropboxAPI.Entry entry : md.contents) {
				contents.add(entry);
			    folderNames.add(new String(contents.get(i++).fileName()));
			}
 
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			folderNames = null;
		}
 
		return folderNames;
	}

	/**
	 * Takes the list from loadFolderNames, which may be null. The progress dialog is closed
	 * first; if anything after that throws, it is reported silently.
	 */
	protected void showFolderNames(List<String> folderNames)
	{
		try {
			if(owner.progressDialog != null && owner.progressDialog.isShowing()){
				owner.progressDialog.dismiss();
			}
			// Set the array adapter for displaying the names to the user
			ArrayAdapter<String> adapter =
					new ArrayAdapter<String>(owner.getActivity(),
							android.R.layout.simple_spinner_item,
							folderNames != null ? folderNames : new ArrayList<String>());
	
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			owner.dropboxSpinner.setAdapter(adapter);
		} catch(Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
}
