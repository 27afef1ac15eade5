/*
 * Downloads the backup named by owner.filePath from a Box account directly into the backup
 * directory on a background thread, with no temporary file. The absolute path, or null after any
 * failure, is passed to RestoreDialog.downloadCompleted on the UI thread.
 */
package com.brisalio.common.driverdiary.ui;

import android.os.AsyncTask;

import com.brisalio.common.driverdiary.helpers.BoxAccount;
import com.brisalio.common.driverdiary.storage.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.acra.ACRA;

class FilesManagerDownloadTask extends AsyncTask<Void, Void, String>{
    final RestoreDialog owner;
    
    FilesManagerDownloadTask(RestoreDialog owner){super();this.owner = owner;}
	
	@Override
	protected String doInBackground(Void... args) {
	    String filePath = null;
	    File path = FileUtils.getBackupDir();

        try {
            File file = new File(path, owner.filePath);
            BoxAccount.getClient().getFilesManager()
			.downloadFile(BoxAccount.searchId(owner.filePath), file, null, null);
            // Reached only if the download returned without throwing; any exception leaves the
            // result null.
            filePath = file.getAbsolutePath();
        } catch(FileNotFoundException fnfe){
            ACRA.getErrorReporter().handleSilentException(fnfe);
        } catch(Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
        }
    
        return filePath;
	}

	
	protected void onPostExecute(final String result) {
        RestoreDialog.downloadCompleted(owner, result);
    }
}
