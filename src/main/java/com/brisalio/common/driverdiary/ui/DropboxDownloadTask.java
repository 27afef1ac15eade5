/*
 * Downloads the backup named by owner.filePath from Dropbox through the owner's dropboxSession, on
 * a background thread. The file is written to a ".part" file in the backup directory and renamed
 * over the target once the transfer completes. RestoreDialog.downloadCompleted then receives the
 * absolute path, or null after any failure; failures are reported silently to ACRA.
 */
package com.brisalio.common.driverdiary.ui;

import android.os.AsyncTask;

import com.brisalio.common.driverdiary.storage.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.acra.ACRA;

class DropboxDownloadTask extends AsyncTask<Void, Void, String>{
    final RestoreDialog owner;
    
    DropboxDownloadTask(RestoreDialog owner){super();this.owner = owner;}
	
	@Override
	protected String doInBackground(Void... args) {
        String filePath = null;
        File path = FileUtils.getBackupDir();
        FileOutputStream fos = null;
        File file;
        File tmp = null;

        try {
            file = new File(path, owner.filePath);
            // Fetches into a temporary file; the local file is replaced only once the download completes.
            tmp = new File(path, owner.filePath + ".part");
            fos = new FileOutputStream(tmp);
            // The Dropbox path is the file name with a leading slash, so "backup.db" is requested
            // as "/backup.db".
            owner.dropboxSession.getFile("/" + owner.filePath, null, fos, null);
            // Closed before the rename so every written byte is on disk when the file takes its
            // final name.
            fos.close();
            if (tmp.renameTo(file)) {
                filePath = file.getAbsolutePath();
            }
        } catch (com.dropbox.client2.exception.DropboxException e) {
            ACRA.getErrorReporter().handleSilentException(e);
        } catch(FileNotFoundException fnfe){
            ACRA.getErrorReporter().handleSilentException(fnfe);
        } catch(Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
        } finally {
                // Covers the case where an exception skipped the close above; closing a
                // FileOutputStream a second time has no effect.
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        //suppress
                    }
                }
                // Deletes the partial download whenever the task did not end with a renamed file.
                if(filePath == null && tmp != null) {
                    tmp.delete();
                }
        }
        // Null unless every step above succeeded.
        return filePath;
	}

	
	/**
	 * Runs on the UI thread and passes the path or null back to the dialog.
	 */
	protected void onPostExecute(final String result) {
        RestoreDialog.downloadCompleted(owner, result);
    }
}
