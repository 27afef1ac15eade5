/*
 * Restores the app database from a backup file on a background thread and reports through a static
 * Handler. With a null backupPath nothing is restored and success is reported. A .ddb2 path is
 * passed to CsvImporter; any other path has its contents copied over the live driverdiary database
 * file. Unusable external storage or any exception gives message 1; otherwise message 0 is sent
 * for every restoreMode. The handler closes the progress dialog and passes the caller's dialog and
 * mode back to the static listener.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brisalio.common.driverdiary.DriverDiaryDbHelper;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.importer.CsvImporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import org.acra.ACRA;

public class DatabaseRestoreTask extends Thread {
	/**
	 * All of these are static, including the backup path and mode. Creating a second task before
	 * the first finishes changes what the first one restores and reports.
	 */
	static Context context;
	static ProgressDialog progressDialog;
	protected static RestoreListener listener;
	static Dialog dialog;
	
	private static String backupPath;
	static int restoreMode;

	/**
	 * Passed to CsvImporter for .ddb2 backups; the constructor overwrites the false default.
	 */
	private static Boolean replaceExisting = false;
	private DriverDiaryDbHelper dbHelper;


	public void setListener(RestoreListener l) {
		listener = l;
	}

	public DatabaseRestoreTask (Context ctx, ProgressDialog progress, Dialog dlg, String backupFileName, int mode, Boolean replaceMatchingDates) {
		context = ctx;
		progressDialog = progress;
		dialog = dlg;
		backupPath = backupFileName;		
		restoreMode = mode;
		replaceExisting = replaceMatchingDates;
		dbHelper = DriverDiaryDbHelper.getInstance(context);
	}

    private static Handler handler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		try {
		        switch (msg.what) {
			        // Success is reported with errorCode 0.
			        case 0:	        	
			        	
			        	if (progressDialog != null)
			        		progressDialog.dismiss();

			        	listener.onRestoreResult(true, dialog, restoreMode, 0);
			        	Toast.makeText(context, StringResources.restore_success, Toast.LENGTH_LONG).show();
			        	break;
			        case 1:
			        	if (progressDialog != null)
			        		progressDialog.dismiss();
			        	
			        	listener.onRestoreResult(false, dialog, restoreMode, 0);
			        	Toast.makeText(context, StringResources.restore_fail, Toast.LENGTH_LONG).show();
			        	break;
			        // Code 621 passes a download-error string resource id as errorCode. Unlike the
			        // other cases, it checks the listener for null and leaves the progress dialog
			        // open.
			        case 621:
			        	if (listener != null)
							listener.onRestoreResult(false, dialog, restoreMode, StringResources.dropbox_download_error);

			        	Toast.makeText(context, context.getString(StringResources.restore_fail), Toast.LENGTH_LONG).show();
			        	break;
			        // Any other code only closes the progress dialog.
			        default:
			        	if (progressDialog != null)
			        		progressDialog.dismiss();
			        	break;
		        }
    		}
    		catch (Exception e) {
    			ACRA.getErrorReporter().handleSilentException(e);
    		}
    	}
    };
       
	@Override
	public void run() {
		try {
			// A null path skips straight to the success message.
			if (backupPath != null) {
				if (!Global.isExternalStorageUsable()) {
					handler.sendEmptyMessage(1);
					return;
				}
				if (backupPath.endsWith(".ddb2")) {
					//import .ddb2 backup through the importer
			        if (Global.isExternalStorageUsable())
			        	new CsvImporter(context, backupPath, null, true, replaceExisting).importData();
				}
				else {
					// The helper's connection is opened and then closed before the file is deleted
					// and recreated empty, so no open connection holds the file while it is
					// replaced.
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					
			        if (Global.isExternalStorageUsable()) {
				        db.close();
						// Destination directory
				        File data = Environment.getDataDirectory();
				        String currentDBPath = "/data/" + context.getPackageName() + "/databases/driverdiary";
	
				        File currentDB = context.getDatabasePath("driverdiary");
				                                        
				        boolean result = currentDB.delete();
				         
				        result = currentDB.createNewFile();

				    	// Source file       
				        File backupDB = new File(backupPath);
	
				        FileChannel src = new FileInputStream(backupDB).getChannel();
				        FileChannel dst = new FileOutputStream(currentDB).getChannel();
				        // Copies from offset 0 for the full backup size into the new, empty file.
				        src.transferTo(0, src.size(), dst);
				        src.close();
				        dst.close();
			        }
		        }
			}
			
	        // Case 0 and default both send message 0, so every mode reports success here.
	        switch (restoreMode) {
	        case 0:
	        default:	        	
	            handler.sendEmptyMessage(0);
	        	break;
	        }
			return;

		}
		catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			handler.sendEmptyMessage(1);	
			return;
		}
	}
}
