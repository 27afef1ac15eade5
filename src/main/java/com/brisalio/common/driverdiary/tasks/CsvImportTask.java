/*
 * Runs a CSV import on a background thread and reports the result through a static Handler. run()
 * checks external storage, resolves the file label and Uri for fileKey, and then calls
 * CsvImporter.importData() synchronously. It sends exactly one message: 2 if storage is unusable,
 * 1 if anything throws, and 0 only after the import returns normally. The handler closes the
 * progress dialog, notifies the static listener and shows a matching toast.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brisalio.common.driverdiary.ChartRangeResources;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.importer.CsvImporter;

import java.util.LinkedHashMap;

import org.acra.ACRA;

public class CsvImportTask extends Thread {
	/**
	 * Static, so each new task replaces the context, dialog and listener used for messages still
	 * queued from earlier tasks.
	 */
	static Context context;
	static ProgressDialog progressDialog;
	protected static ImportListener listener;

	Bundle bundle = new Bundle();
	private String fileKey;
	private String accountId;
	private LinkedHashMap<String, String> columnMap;
	private Boolean replaceExisting;
	private String tableKey;

	public CsvImportTask (Context ctx, ProgressDialog progress, String accountId, String fileKey, String tableKey, LinkedHashMap<String, String> columnMap, Boolean replaceExisting) {
		context = ctx;
		progressDialog = progress;
		this.accountId = accountId;
		this.fileKey = fileKey;
		this.tableKey = tableKey;
		this.columnMap = columnMap;
		this.replaceExisting = replaceExisting;
	}

	public void setListener(ImportListener l) {
		listener = l;
	}	

    /**
     * Bound to the Looper of the thread that initializes this class.
     */
    private static Handler handler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
			// Dismissal is guarded by isShowing and wrapped in try. A failure while dismissing is
			// reported silently and does not stop the listener call below.
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				}
				catch (Exception e) {
					ACRA.getErrorReporter().handleSilentException(e);
				}
			}
			
	        switch (msg.what) {
		        case 0:
		        	listener.onImportResult(true, context);
		        	Toast.makeText(context, context.getString(StringResources.import_success), Toast.LENGTH_LONG).show();
		        	break;
		        case 1:
		        	listener.onImportResult(false, context);
		        	Toast.makeText(context, context.getString(StringResources.import_fail), Toast.LENGTH_LONG).show();
		        	break;
		        case 2:
		        	listener.onImportResult(false, context);
		        	Toast.makeText(context, context.getString(StringResources.storage_mounted_text), Toast.LENGTH_LONG).show();
		        	break;
	        }
    	}
    };
       
	@Override
	public void run() { 
		try {
			if (Global.isExternalStorageUsable()) {
				// Both lookups use the same fileKey against parallel resource arrays: one gives
				// the label, the other the Uri text.
				String fileLabel = Global.lookupArrayValue(ChartRangeResources.csvImport, ChartRangeResources.csvImportTables, fileKey);
				Uri fileUri = Uri.parse(Global.lookupArrayValue(ChartRangeResources.csvImport, ChartRangeResources.csvImportUris, fileKey));
		    	new CsvImporter(context, accountId, fileLabel, fileUri, columnMap, tableKey, replaceExisting).importData();
			}
			else {
				handler.sendEmptyMessage(2);
				// This return keeps the success message at the end from also being sent.
				return;
			}
		}
		catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			handler.sendEmptyMessage(1);	
			return;
		}
		
		// Reached only when the import did not throw.
		handler.sendEmptyMessage(0);
	}
}
