/*
 * Runs a backup on a worker thread. It exports app data to a local file and, depending on action,
 * uploads that file to Google Drive, Box or Dropbox. It then posts a status code to a handler on
 * the main looper. The handler dismisses the progress dialog, records the backup, notifies the
 * optional BackupCallback and shows a toast for manual backups. Each upload branch deletes the
 * local file in a finally block once it has built the file's path.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.box.boxjavalibv2.requests.requestobjects.BoxFileUploadRequestObject;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BackupHelper;
import com.brisalio.common.driverdiary.helpers.BoxAccount;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.DriveHelper;
import com.brisalio.common.driverdiary.helpers.DropboxAccount;
import com.brisalio.common.driverdiary.importer.BackupExporter;
import com.brisalio.common.driverdiary.storage.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import org.acra.ACRA;

/**
 * Every field belongs to its task, so the handler reads the values that this task stored.
 */
public class BackupTask extends Thread {
	ProgressDialog progressDialog;
	protected BackupCallback callback;
	Context context;
	String fileName;
	/**
	 * Overwritten by the constructor; it selects the auto or manual backup record, the generated
	 * name prefix, and whether toasts are shown.
	 */
	Boolean autoBackup = false;
	int action;
	/**
	 * Set by the upload branch in use and checked in its finally block, so deletion is attempted
	 * only once a path was built.
	 */
	private File localFile;
	private DropboxAPI<?> dropboxApi;
    /**
     * Passed straight to BackupExporter.
     */
    private Boolean excludeFiles;

    /**
     * Call before start(); the handler reads the field only when a result arrives, so a later call
     * may come too late.
     */
    public void setCallback(BackupCallback callback) {
        this.callback = callback;
    }

    /**
     * dialog is not used. The handler delivers results on the main thread.
     */
    public BackupTask(Context context, ProgressDialog progressDialog, Dialog dialog,
                      String theFileName, Boolean isAutoBackup, int action,
                      DropboxAPI<?> dropboxApi, Boolean excludeFiles) {
        this.context = context;
        this.autoBackup = isAutoBackup;
        this.progressDialog = progressDialog;
        this.fileName = theFileName;
        this.dropboxApi = dropboxApi;
        this.action = action;
        this.excludeFiles = excludeFiles;
        // A task started without setCallback reports to none
        this.callback = null;
    }

    // 0 = success, 1 = general failure, 621 = upload error, 622 = Dropbox account unlinked
    final Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread for each status code; the dialog is dismissed first for every
        // code, even unknown ones that otherwise do nothing.
        public void handleMessage(Message msg) {
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();

                switch (msg.what) {
                    case 0:
                        // Success is recorded separately for auto and manual backups before the
                        // callback is told.
                        if (autoBackup)
                            BackupHelper.recordAutoBackup(context);
                        else
                            BackupHelper.recordBackup(context);

                        // fileName here may be the name run() generated, since run() writes the
                        // field before posting 0.
                        if (callback != null)
                            callback.onBackupResult(true, context, fileName, action, 0);

                        if (!autoBackup)
                            Toast.makeText(context, StringResources.backup_success, Toast.LENGTH_LONG).show();
                        break;
                    // 621 and 622 pass the message id of the matching error string, and failures
                    // always carry a null file name; 621 is also posted for Box upload failures.
                    case 621:
                        if (callback != null)
                            callback.onBackupResult(false, context, null, action, StringResources.dropbox_upload_error);
                        if (!autoBackup)
                            Toast.makeText(context, StringResources.backup_failed, Toast.LENGTH_LONG).show();
                        break;
                    case 622:
                        if (callback != null)
                            callback.onBackupResult(false, context, null, action, StringResources.dropbox_unlinked_error);
                        if (!autoBackup)
                            Toast.makeText(context, StringResources.backup_failed, Toast.LENGTH_LONG).show();
                        break;
                    // General failure passes 0 as the message id, so no specific error text is
                    // given.
                    case 1:
                        if (callback != null)
                            callback.onBackupResult(false, context, null, action, 0);
                        if (!autoBackup)
                            Toast.makeText(context, StringResources.backup_failed, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Exceptions thrown while notifying are reported silently so the main thread keeps
                // running.
                ACRA.getErrorReporter().handleSilentException(e);
            }
        }
    };

	public void run() {
		try {
			FileInputStream inputStream = null;
			// Without readable external storage nothing is exported and general failure 1 is
			// posted.
			if (Global.isExternalStorageReadable()) {

				// A null or empty name gets a generated one: auto backups use the dd_auto_bu_
				// prefix, manual ones dd_bu_, both ending in .ddb2.
				if (TextUtils.isEmpty(fileName)) {
					if (autoBackup)
						fileName = "dd_auto_bu_" + DateUtils.getDateString(4) + ".ddb2";
					else
						fileName = "dd_bu_" + DateUtils.getDateString(4) + ".ddb2";
				}

				// The upload branches below expect the exported file under fileName inside
				// FileUtils.getBackupDir().
				new BackupExporter(context, null, true, null, false, fileName, excludeFiles, null).exportData();

				// An action other than 121, 122 or 123 skips uploading, leaves the local file in
				// place and still reports success 0.
				switch (action) {
					case 122: // Google Drive
						try {
							// Looks for a non-trashed folder titled DriverDiary; if several match,
							// the first one returned is used.
							FileList filesList = DriveHelper.getDrive().files().list()
									.setQ("mimeType = 'application/vnd.google-apps.folder' and title = 'DriverDiary' and trashed=false").execute();
							Boolean folderExists = !filesList.getItems().isEmpty();

							localFile = new File(FileUtils.getBackupDir(), fileName);
							String folderId = "";
							// With no match a new DriverDiary folder is created and its id becomes
							// the upload's parent.
							if (!folderExists) {
								com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
								body.setTitle("DriverDiary");
								body.setMimeType("application/vnd.google-apps.folder");
								com.google.api.services.drive.model.File file = DriveHelper.getDrive().files().insert(body).execute();
								folderId = file.getId();
							} else {
								folderId = filesList.getItems().get(0).getId();
							}

							com.google.api.services.drive.model.File backupFile = new com.google.api.services.drive.model.File();
							backupFile.setTitle(fileName);
							backupFile.setParents(Arrays.asList(new ParentReference().setId(folderId)));

							// An empty MIME type string is passed for the uploaded content.
							FileContent content = new FileContent("", localFile);
							DriveHelper.getDrive().files().insert(backupFile, content).execute();
						} catch (Exception e) {
							ACRA.getErrorReporter().handleSilentException(e);
							handler.sendEmptyMessage(1);
							return;
						} finally {
							if (localFile != null && localFile.exists())
								localFile.delete();
						}
						break;
					case 123: // Box
						try {
							localFile = new File(FileUtils.getBackupDir(), fileName);
							String folderId = BoxAccount.getDriverDiaryFolderId();
							// A returned id of "0" is treated as no DriverDiary folder: one is
							// created with parent id "0" and the id is fetched again.
							if (folderId.equals("0")) {
								BoxAccount.getClient().getFoldersManager().createFolder(BoxFolderRequestObject.createFolderRequestObject("DriverDiary", "0"));
								folderId = BoxAccount.getDriverDiaryFolderId();
							}
							BoxFileUploadRequestObject object = BoxFileUploadRequestObject.uploadFileRequestObject(folderId, fileName, localFile, BoxAccount.getClient().getJSONParser());
							BoxAccount.getClient().getFilesManager().uploadFile(object);
						} catch (Exception e) {
							ACRA.getErrorReporter().handleSilentException(e);
							handler.sendEmptyMessage(621);
							return;
						} finally {
							if (localFile != null && localFile.exists())
								localFile.delete();
						}
						break;
					case 121: // Dropbox
						try {
							localFile = new File(FileUtils.getBackupDir(), fileName);
							inputStream = new FileInputStream(localFile);
							// Callers without a session get one built from the stored tokens.
							if (dropboxApi == null)
								dropboxApi = new DropboxAPI<AndroidAuthSession>(DropboxAccount.buildSession());
							// Uploads under the path fileName with the local file's length; both
							// trailing arguments are null.
							dropboxApi.putFile(fileName, inputStream, localFile.length(), null, null);
						} catch (DropboxUnlinkedException e) {
							handler.sendEmptyMessage(622);
							return;
						} catch (DropboxException e) {
							ACRA.getErrorReporter().handleSilentException(e);
							handler.sendEmptyMessage(621);
							return;
						} catch (FileNotFoundException e) {
							ACRA.getErrorReporter().handleSilentException(e);
							handler.sendEmptyMessage(621);
							return;
						} finally {
							if (inputStream != null)
								try {
									inputStream.close();
								} catch (IOException ignored) {
								}
							if (localFile != null && localFile.exists())
								localFile.delete();
						}
						break;
				}
			} else {
				handler.sendEmptyMessage(1);
				return;
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			handler.sendEmptyMessage(1);
			return;
		}
		// Reached only when no branch returned early.
		handler.sendEmptyMessage(0);
	}
}
