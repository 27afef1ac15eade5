/*
 * Downloads the backup file named by the owning RestoreDialog's filePath from Google Drive into
 * the local backup directory on a background thread. When it finishes, it hands the absolute path,
 * or null, to RestoreDialog.downloadCompleted on the UI thread. doInBackground looks the file up
 * through DriveHelper and streams its download URL into a ".part" file. It renames that file over
 * the target only after the copy finishes. Every exception is reported silently to ACRA and leaves
 * the result null.
 */
package com.brisalio.common.driverdiary.ui;

import android.os.AsyncTask;

import com.google.api.client.http.GenericUrl;

import com.brisalio.common.driverdiary.helpers.DriveHelper;
import com.brisalio.common.driverdiary.storage.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.acra.ACRA;

class DriveDownloadTask extends AsyncTask<Void, Void, String>{
    /**
     * Supplies the file name read in doInBackground and receives the result in onPostExecute.
     */
    final RestoreDialog owner;
    
    DriveDownloadTask(RestoreDialog owner){super();this.owner = owner;}
	
    @Override
    protected String doInBackground(Void... args) {
        String filePath = null;
        File path = FileUtils.getBackupDir();
        File file;
        File tmp = null;
        InputStream is;
        OutputStream os;
        int length;
        try {
            file = new File(path, owner.filePath);
            final byte[] buffer = new byte[1024];
            com.google.api.services.drive.model.File driveFile = DriveHelper.findFile(owner.filePath);
            // A null or empty download URL skips the fetch entirely, so the task returns null
            // without touching local files.
            if(driveFile.getDownloadUrl() != null && driveFile.getDownloadUrl().length() > 0) {
                is = DriveHelper.getDrive().getRequestFactory()
                        .buildGetRequest(new GenericUrl(driveFile.getDownloadUrl()))
                        .execute().getContent();
                // Fetches into a temporary file; the local file is replaced only once the download completes.
                tmp = new File(path, owner.filePath + ".part");
                try {
                    // If the output file cannot be opened, the input stream is closed before
                    // rethrowing so the HTTP response is not left open.
                    os =  new FileOutputStream(tmp);
                } catch (Exception ex) {
                    is.close();
                    throw ex;
                }
                try {
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((length = is.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                    os.flush();
                } finally {
                    os.close();
                    is.close();
                }
                // filePath is set only if the rename succeeds; a failed rename leaves it null, so
                // the cleanup below deletes the ".part" file.
                if (tmp.renameTo(file)) {
                    filePath = file.getAbsolutePath();
                }
            }
        } catch(FileNotFoundException fnfe){
            ACRA.getErrorReporter().handleSilentException(fnfe);
        } catch(Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
        }
        // tmp is non-null only once a download was started, so this removes partial data after an
        // exception or a failed rename.
        if (filePath == null && tmp != null) {
            tmp.delete();
        }
    
        return filePath;
    }
	
	
	/**
	 * Runs on the UI thread with the value returned by doInBackground.
	 */
	protected void onPostExecute(final String result) {
        RestoreDialog.downloadCompleted(owner, result);
    }
}
