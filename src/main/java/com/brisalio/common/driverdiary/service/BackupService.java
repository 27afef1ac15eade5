/*
 * Runs one automatic backup for each intent it handles, on the IntentService worker thread. When
 * external storage is readable, it builds a Dropbox session and API client and picks a new backup
 * file name. It passes these, with the backupLocation preference, to a BackupTask and starts that
 * task. Any exception is sent to ACRA as a silent report, so a failed run ends without notice.
 */
package com.brisalio.common.driverdiary.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.DropboxAccount;
import com.brisalio.common.driverdiary.tasks.BackupCallback;
import com.brisalio.common.driverdiary.tasks.BackupTask;

import org.acra.ACRA;

public class BackupService extends IntentService {
	
	public BackupService() {
		super("BackupService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(android.content.Intent intent) {
		try {
			// When external storage is not readable, the intent is dropped and no backup is
			// attempted.
			if (Global.isExternalStorageReadable()) {
				SharedPreferences prefs = getSharedPreferences(getString(StringResources.menu_settings),0);
				
				//Dropbox API for the backup
				AndroidAuthSession session = DropboxAccount.buildSession();
		        DropboxAPI<AndroidAuthSession> api = new DropboxAPI<AndroidAuthSession>(session);
		        
				//Backup filename
				String backupFilename = "dd_auto_bu_" + DateUtils.generateRandomString(4) + ".ddb2";
				
				// The backupLocation preference falls back to 120 when unset. The file name above
				// has four random characters, so successive automatic backups normally get
				// different names.
				BackupTask backupTask = new BackupTask(this,null,null,backupFilename,true,prefs.getInt("backupLocation",120),api,true);
				backupTask.setCallback(new BackupCallback(){
					@Override
					public void onBackupResult(Boolean result, Context context, String filepath,
							int action, int errorMsgId) {
						if (result) {
							//Do nothing.
						}
					}
					
				});
				backupTask.start();		
			}
		}
		catch (Exception ex) {
			 ACRA.getErrorReporter().handleSilentException(ex);
		}
	}
}
