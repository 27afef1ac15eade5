/*
 * Resets local and, optionally, server-side data on a background thread, then reports through a
 * static Handler. run() applies three independent flags in a fixed order: empty every user table,
 * delete and reopen the database file, and ask the sync service to purge data for the userId saved
 * in AccountPrefs by AccountLoginTask. Any exception stops the remaining steps, is reported
 * silently and gives message 1, so earlier local steps stay done even when the purge fails.
 * Message 0 is sent only when all requested steps finish.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brisalio.common.driverdiary.DriverDiaryDbHelper;
import com.brisalio.common.driverdiary.StringResources;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;

import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONStringer;

public class DataResetTask extends Thread {
	/**
	 * Static, so constructing another task replaces the context, dialog and listener seen by
	 * messages still queued.
	 */
	static Context context;
	static ProgressDialog progressDialog;
	protected static ResetListener listener;

	Bundle bundle = new Bundle();
	private Boolean deleteDatabaseFile;
	private Boolean clearTables;
	private DriverDiaryDbHelper dbHelper;
	private Boolean purgeServerData;

	public DataResetTask (Context ctx, ProgressDialog progress, Boolean deleteDB, Boolean purgeServer, Boolean resetTables) {
		context = ctx;
		progressDialog = progress;
		deleteDatabaseFile = deleteDB;
		purgeServerData = purgeServer;
		clearTables = resetTables;
		dbHelper = DriverDiaryDbHelper.getInstance(context);
	}

	public void setListener(ResetListener l) {
		listener = l;
	}

    /**
     * Bound to the Looper of the thread that initializes this class. Exceptions from the toast or
     * listener are reported silently.
     */
    private static Handler handler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		try {
		        switch (msg.what) {
			        case 0:	        	
			        	if (progressDialog != null && progressDialog.isShowing()){
			        		progressDialog.dismiss();
			        	}
			        	
			        	// The toast is shown before the listener call; both use the static context
			        	// of the latest task.
			        	Toast.makeText(context, StringResources.reset_success, Toast.LENGTH_SHORT).show();
			        	listener.onResetResult(context, true);
			        	break;
			        case 1:
			        	if (progressDialog != null && progressDialog.isShowing()){
			        		progressDialog.dismiss();
			        	}
			        	Toast.makeText(context, StringResources.reset_error, Toast.LENGTH_SHORT).show();
			        	listener.onResetResult(context, false);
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
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        if (clearTables) {
		        // Lists every table except SQLite's internal ones and those starting with
		        // android_. In LIKE, _ also matches any single character, so a name such as
		        // sqliteX1 would be skipped too.
		        Cursor tableNames = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' and name NOT LIKE 'android_%'", null);
	
		        while (tableNames.moveToNext()) {
		        	// Deletes all rows but keeps each table and its schema.
		        	db.delete(tableNames.getString(0), null, null);
		        }
		        tableNames.close();
	        }
	        
	        if (deleteDatabaseFile) {
		        // The connection is closed before the file is removed, and the helper is asked for
		        // a writable database again afterwards.
		        db.close();
		        File data = Environment.getDataDirectory();
		        String currentDBPath = "/data/" + context.getPackageName() + "/databases/driverdiary";

		        File currentDB = context.getDatabasePath("driverdiary");
		                                        
		        boolean result = currentDB.delete();

		        db = dbHelper.getWritableDatabase();
	        }

	        if (purgeServerData) {
				HttpClient client = new DefaultHttpClient();
				SharedPreferences accountPrefs = context.getSharedPreferences("AccountPrefs", 0);
				
				JSONStringer jsonInput = new JSONStringer()
									.object()
										.key("userId").value(accountPrefs.getString("userId", "0"))
									.endObject();
				StringEntity input = new StringEntity(jsonInput.toString());
				HttpPost post = new HttpPost(new URI("https://sync.example/Services/SyncServiceV2.svc/PurgeData"));
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/json");
				post.setEntity(input);
				HttpResponse response = client.execute(post);
				
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					Boolean hasError = false;
					HttpEntity entity = response.getEntity();
					Reader is = new InputStreamReader(entity.getContent());
					StringBuilder jsonData = new StringBuilder();
					char[] buffer = new char[1024];
					int count;
	
					try {
						while ((count = is.read(buffer)) != -1) {
							jsonData.append(buffer, 0, count);
						}
					} finally {
						is.close();
					}
					
					// Boolean.valueOf is true only for the text true, ignoring case. A body of
					// true or TRUE passes, while a JSON-quoted "true", 1 or an empty body counts
					// as an error.
					hasError = !Boolean.valueOf(jsonData.toString());
		
					if (hasError) {
						throw new Exception(context.getString(StringResources.reset_server_fail));
					}	
			    }
				else {
					// A non-200 status is treated like a failed purge.
					throw new Exception(context.getString(StringResources.reset_server_fail));
			    }
	        }

	        // Sent only when every requested step completed without throwing.
	        handler.sendEmptyMessage(0);
		}
		catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			handler.sendEmptyMessage(1);	
		}
	}
}
