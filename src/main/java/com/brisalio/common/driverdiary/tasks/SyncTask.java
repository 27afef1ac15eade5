/*
 * Synchronizes local content-provider tables with a web service on a background thread, in two
 * passes over one fixed list of tables. First, each table's changed records are exported to a file
 * and posted. Then each table's server records since the last sync are fetched and applied.
 * Progress and the outcome reach the UI through a static Handler: what 0 and 1 carry a table name,
 * 2 and 4 report failure, and 3 reports success. Context, dialogs, callback, flags and the sync
 * clock are all static, so each new instance replaces them for the handler, and the constructor
 * and setCallback must both run before start().
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.R;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.SyncHelper;
import com.brisalio.common.driverdiary.providers.DrivingTypeColumns;
import com.brisalio.common.driverdiary.providers.DriversColumns;
import com.brisalio.common.driverdiary.providers.ExpenseColumns;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;
import com.brisalio.common.driverdiary.providers.FilesColumns;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.FuelTypeColumns;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.PartsColumns;
import com.brisalio.common.driverdiary.providers.PayeesColumns;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.ServiceItemsColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.common.driverdiary.providers.SettingsColumns;
import com.brisalio.common.driverdiary.providers.TripColumns;
import com.brisalio.common.driverdiary.providers.TripStopColumns;
import com.brisalio.common.driverdiary.providers.TripTypeColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.storage.FileUtils;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.net.ssl.SSLProtocolException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class SyncTask extends Thread {
	
	/**
	 * Passed unchanged to onSyncComplete in every completion case of the handler.
	 */
	static Dialog dialog = null;
	/**
	 * Forces a full export even when an earlier sync exists; it is the first test in the
	 * isFullSync choice in run.
	 */
	static boolean fullSyncRequested = false;
	/**
	 * Suppresses only the success and error toasts; status text, progress dialog updates and the
	 * callback still happen.
	 */
	static boolean silentSync = false;
	
	/**
	 * Static and invoked by handler cases 2, 3 and 4, so setCallback must run before start, and
	 * setting it through one instance sets it for all.
	 */
	protected static SyncCompleteCallback callback;
	
	public void setCallback(SyncCompleteCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * A null Boolean counts as false through Boolean.TRUE.equals. Each argument lands in a static
	 * field, so a second task built before the first finishes redirects the first one's progress
	 * and completion to the new views and dialogs.
	 */
	public SyncTask(Context context, ProgressDialog progressDialog, Dialog dialog, Boolean fullSync, Boolean silent, TextView statusText) {
		this.context = context;
		this.progressDialog = progressDialog;
		this.statusText = statusText;
		this.dialog = dialog;
		this.fullSyncRequested = Boolean.TRUE.equals(fullSync);
		this.silentSync = Boolean.TRUE.equals(silent);
	}
	
	/*
	 * Handler used to provide feedback to the main ui thread
	 */
	static Context context;
	/**
	 * Either this or statusText may be null; cases 0 and 1 update whichever is present with the
	 * pushing or syncing string plus the table name.
	 */
	static ProgressDialog progressDialog;
    static TextView statusText;
    
	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, so
	 * that must be the UI thread for these cases to touch views. Any exception here is reported
	 * silently through ACRA, and the rest of that case is skipped.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 0:
						if (statusText != null) {
							statusText.setText(context.getString(R.string.pushing) + " " + msg.getData().getString("table"));
						}
						if (progressDialog != null) {
							progressDialog.setMessage(context.getString(R.string.pushing) + " " + msg.getData().getString("table"));
						}
						break;
					case 1:
						if (statusText != null) {
							statusText.setText(context.getString(R.string.syncing) + " " + msg.getData().getString("table"));
						}
						if (progressDialog != null) {
							progressDialog.setMessage(context.getString(R.string.syncing) + " " + msg.getData().getString("table"));
						}
						break;
					case 2:
						// Failure: the bundle's error value is a string resource id, and getInt
						// yields 0 when none was put.
						callback.onSyncComplete(context, false, errorDetail, dialog, msg.getData().getInt("error"));
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (!silentSync) {
							Toast.makeText(context, context.getString(R.string.sync_error), Toast.LENGTH_LONG).show();
						}
						break;
					case 3:						
						// Both stored times are syncClock, taken when run started, not when the
						// last table finished.
						SyncHelper.setLastAutoSyncDt(syncClock);
						
						/*
						 * Set the last sync time to now
						 */
						SyncHelper.setLastSyncDt(syncClock);
						
						/*
						 * Set hasSyncData setting 
						 */
						SharedPreferences.Editor edt = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit();
						edt.putBoolean("hasSyncData", true);
						edt.commit();
						
						
						
						// Stays -1 when no undeleted row has defaultVehicle = 1; with several such
						// rows the first one returned wins.
						String itemId = "-1";
						Cursor cursor = context.getContentResolver().query(VehiclesColumns.CONTENT_URI, new String[] {"id"}, "deleted = 0 AND defaultVehicle=?", new String[] {"1"}, null);
						if(cursor.moveToFirst()) {
							itemId = cursor.getString(cursor.getColumnIndex("id"));
						}
						cursor.close();
						
						Global.setProperty("currentVehicleId", itemId);
						// Clearing the flag makes the next run incremental unless a full sync is
						// requested or no valid last date exists.
						Global.setProperty("FullSync", "0");
						
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						
						// Success reports the run's start time formatted yyyy-MM-dd HH:mm:ss and
						// error 0.
						callback.onSyncComplete(context, true, syncClock.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")), dialog, 0);
						if (!silentSync) {
							Toast.makeText(context, context.getString(R.string.sync_success), Toast.LENGTH_LONG).show();
						}
						break;
					// Sent only by the SSLProtocolException branch with sync_error_server;
					// otherwise it is handled like case 2.
					case 4:
						callback.onSyncComplete(context, false, errorDetail, dialog, msg.getData().getInt("error"));
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (!silentSync) {
							Toast.makeText(context, context.getString(R.string.sync_error), Toast.LENGTH_LONG).show();
						}
						break;
				}
			} catch (Exception e) {
				ACRA.getErrorReporter().handleSilentException(e);
			}
		}
	};
	
    /**
     * Start time in epoch milliseconds, sent as syncDate on every push and pull, so all tables of
     * one run carry the same value.
     */
    private static long syncDate;
	static String errorDetail = "";
	/**
	 * Set at the start of each run and read later on the UI thread by handler case 3.
	 */
	static DateTime syncClock;
	
	public @Override void run() {
		
		String[] item;
		List<String[]> tables = new ArrayList<String[]>();
		ArrayList<String> syncSuccess = new ArrayList<String>();
		ArrayList<String> syncFail = new ArrayList<String>();
		ArrayList<String> pushSuccess = new ArrayList<String>();
		ArrayList<String> pushFail = new ArrayList<String>();
		Boolean hasRecords = false;
		Boolean isSuccess = false;
		
		Message msg;
		Bundle b = new Bundle();
		File syncDir = new File(FileUtils.getBackupTempDir(), "sync");
		DefaultHttpClient client = null;
		
		try {
			syncClock = DateUtils.getNow();
			
			/* 
			 * Get the current date and time to post to the server
			 * Pass this along to the client and store 
			 */
			String sSyncDate = syncClock.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
			// The same instant in two forms: the readable string goes to applyServerRecords, and
			// the millisecond count goes to the server.
			syncDate = syncClock.getMillis();
			
			/*
			 * Get the last sync date for which to pull records from server
			 */
			String lastDt;
			// With no recorded sync, the pull starts from a fixed early date at midnight;
			// GregorianCalendar months start at 0. URLEncoder turns the space into + and each
			// colon into %3A, so a time of 10:05:00 becomes 10%3A05%3A00.
			if(SyncHelper.getLastSyncDt().equals(context.getString(R.string.sync_none))) {
				DateTime dtInitDate = new DateTime(new GregorianCalendar(2010, 0, 1));
				lastDt = URLEncoder.encode(dtInitDate.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")), "UTF-8");
			} else {
				lastDt = URLEncoder.encode(SyncHelper.getLastSyncDt(), "UTF-8");
			}
			
			/*
			 * If the legacy database has a blank date just set it to an early date
			 */
			if(lastDt.equals(URLEncoder.encode(context.getString(R.string.baddate), "UTF-8"))) {
				DateTime dtInitDate = new DateTime(new GregorianCalendar(2010, 0, 1));
				lastDt = URLEncoder.encode(dtInitDate.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")), "UTF-8");
			}
			
			/*
			 * If the last sync date is a bad date or the last sync date is supposed to be none
			 *  then this is a full sync
			 */
			Boolean isFullSync = false;
			// Full sync when requested, when no sync is recorded, or when the date was bad.
			// Otherwise the FullSync global property decides: only the exact value 1 turns it on,
			// and a missing property means incremental.
			if (fullSyncRequested || SyncHelper.getLastSyncDt().equals(context.getString(R.string.sync_none)) || lastDt.equals(URLEncoder.encode(context.getString(R.string.baddate), "UTF-8"))) {
				isFullSync = true;
			} else {
				if (Global.getProperty("FullSync") == null) {
					isFullSync = false;
				} else {
					isFullSync = Global.getProperty("FullSync").equals("1");
				}
			}
			
			/*
			 * Retrieve the saved account settings
			 */
			SharedPreferences _applicationPrefs = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
			
			String csv = "";
			String encodedUrl = "";
			
			// One client serves every request of the run and is shut down in finally, whatever the
			// outcome.
			client = new DefaultHttpClient();
			HttpPost httpPost;
			
			/*
			 * Build the array containing all of the tables which need to be synchronized
			 */
			item = new String[] {VehiclesColumns.CONTENT_URI.toString(), "Vehicles", "vehicles", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushVehicles/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetVehicles/"};
			tables.add(item);
			item = new String[] {DriversColumns.CONTENT_URI.toString(), "Drivers", "drivers", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushDrivers/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetDrivers/"};
			tables.add(item);
			item = new String[] {LocationsColumns.CONTENT_URI.toString(), "Locations", "locations", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushLocations/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetLocations/"};
			tables.add(item);
			item = new String[] {DrivingTypeColumns.CONTENT_URI.toString(), "Driving Types", "drivingtype", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushDrivingTypes/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetDrivingTypes/"};
			tables.add(item);
			item = new String[] {FuelTypeColumns.CONTENT_URI.toString(), "Fuel Types", "fueltype", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushFuelTypes/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetFuelTypes/"};
			tables.add(item);
			item = new String[] {ServiceTypeColumns.CONTENT_URI.toString(), "Service Types", "servicetype", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushServiceTypes/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetServiceTypes/"};
			tables.add(item);
			item = new String[] {ExpenseTypeColumns.CONTENT_URI.toString(), "Expense Types", "expensetype", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushExpenseTypes/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetExpenseTypes/"};		
			tables.add(item);
			item = new String[] {TripTypeColumns.CONTENT_URI.toString(), "Trip Types", "triptype", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushTripTypes/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetTripTypes/"};
			tables.add(item);
			item = new String[] {PayeesColumns.CONTENT_URI.toString(), "Payees", "payees", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushPayees/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetPayees/"};
			tables.add(item);
			item = new String[] {PartsColumns.CONTENT_URI.toString(), "Parts", "parts", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushParts/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetParts/"};
			tables.add(item);
			item = new String[] {ServiceColumns.CONTENT_URI.toString(), "Services", "service", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushServices/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetServices/"};
			tables.add(item);
			item = new String[] {ExpenseColumns.CONTENT_URI.toString(), "Expenses", "expense", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushExpenses/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetExpenses/"};		
			tables.add(item);
			item = new String[] {FuelColumns.CONTENT_URI.toString(), "Fuel", "fuel", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushFuel/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetFuel/"};
			tables.add(item);
			item = new String[] {TripColumns.CONTENT_URI.toString(), "Trips", "trip", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushTrips/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetTrips/"};
			tables.add(item);
			item = new String[] {TripStopColumns.CONTENT_URI.toString(), "Trip Stops", "tripstop", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushTripStops/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetTripStops/"};
			tables.add(item);
			item = new String[] {RemindersColumns.CONTENT_URI.toString(), "Reminders", "reminders", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushReminders/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetReminders/"};
			tables.add(item);
			item = new String[] {ServiceItemsColumns.CONTENT_URI.toString(), "Service Items", "serviceitems", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushServiceItems/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetServiceItems/"};
			tables.add(item);
			item = new String[] {FilesColumns.CONTENT_URI.toString(), "Files", "files", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushFiles/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetFiles/"};
			tables.add(item);
			item = new String[] {SettingsColumns.CONTENT_URI.toString(), "Settings", "settings", "https://www.sync-host.example/Services/SyncServiceV2.svc/PushSettings/", "https://www.sync-host.example/Services/SyncServiceV2.svc/GetSettings/"};		
			tables.add(item);
			
	       	/*
			 * Create the directory if it doesn't exist	
	       	 */
			if (!syncDir.exists()) {syncDir.mkdirs();}
			
			/*
			 * Loop through the list of tables for export
			 */
			for(String[] tbl : tables) {
				/*
				 * Pass the table name to the UI thread
				 */
				b.clear();
				b.putString("table", tbl[1]);
				msg = new Message();
				msg.what = 0;
				// A copy is sent because b is cleared and refilled for the next table, possibly
				// before the handler reads this message.
				msg.setData(new Bundle(b));
				handler.sendMessage(msg);
				
				File f = new File(syncDir, tbl[2] + ".txt");
				
		    	// The export is expected in syncDir as the table key plus .txt. A false result, a
		    	// missing file or an empty file leaves the table in neither pushSuccess nor
		    	// pushFail. userId falls back to 0 when no account id is stored.
		    	if (SyncHelper.exportDirtyRecords(Uri.parse(tbl[0]), tbl[2], _applicationPrefs.getString("userId", "0"), isFullSync)) {
					/*
					 * If the export produced a file then push it to the server
					 */
		    		if (f.exists()) {
						/*
						 * Read the file from the device 
						 */
						csv = FileUtils.readFile(context, f).toString();
						
						/*
						 * Check to see if we have any rows then post to the server
						 */
						if(!TextUtils.isEmpty(csv)) {
							StringEntity body = new StringEntity(csv);
							// The exported text goes in the body; the query carries only the run's
							// syncDate in epoch milliseconds.
							encodedUrl = tbl[3] + "?syncDate=" + String.valueOf(syncDate);
							
							System.setProperty("http.keepAlive", "false");
							
							httpPost = new HttpPost(new URI(encodedUrl));
							httpPost.setHeader("Accept", "application/json");
							httpPost.setHeader("Content-type", "application/json");
							httpPost.setEntity(body);
							
							/*
							 * Get the response code from the server
							 */
							HttpResponse pushed = client.execute(httpPost);
							// The reply is read to its end: that frees the client's one connection for the next request
							EntityUtils.toString(pushed.getEntity());
							// Only status 200 counts as pushed. On any other status the file stays
							// in syncDir and the table is recorded in pushFail.
							if (pushed.getStatusLine().getStatusCode() == 200) {
								/*
								 * Get the list of tables that were successfully pushed to the server
								 */
								pushSuccess.add(tbl[1]);
								
								/*
								 * Remove the pushed file from the device
								 */
								f.delete();
							} else {
								/*
								 * Get the list of tables that were not successfully pushed to the server
								 */
								pushFail.add(tbl[1]);
							}
						}
					}
		    	}
			}			
			
			/*
			 * Loop through the list of tables for import
			 */
			for(String[] tbl : tables) {
				
				/*
				 * Pass the table name to the UI thread
				 */
				b.clear();
				b.putString("table", tbl[1]);
				msg = new Message();
				msg.what = 1;
				msg.setData(new Bundle(b));
				handler.sendMessage(msg);
				
				/*
				 * Encode the url variables being passed
				 */
				encodedUrl = tbl[4] + "?userId=" + _applicationPrefs.getString("userId", "0") + "&lastDate=" + lastDt + "&syncDate=" + String.valueOf(syncDate);
				
				System.setProperty("http.keepAlive", "false");
				
				/*
				 * Fetch the records of this table from the server
				 */
				HttpGet httpGet = new HttpGet(new URI(encodedUrl));
		        HttpResponse response = client.execute(httpGet);
		        HttpEntity entity = response.getEntity();
		        
		        // The reply is decoded as UTF-8. Any body that is not a JSON array makes the
		        // JSONArray constructor below throw, ending the run in the JSONException branch
		        // with the remaining tables unpulled.
		        String json = EntityUtils.toString(entity, "UTF-8");
		        
				/*
				 * If the import was successful 
				 */
				if (SyncHelper.applyServerRecords(new JSONArray(json), Uri.parse(tbl[0]), sSyncDate)) {
					syncSuccess.add(tbl[1]);
				} else {
					syncFail.add(tbl[1]);
				}
			}
			
			/*
			 * Call back onto the UI thread at the end for the sync
			 */
			b.clear();
			b.putStringArrayList("syncSuccess", syncSuccess);
			b.putStringArrayList("syncFail", syncFail);
			b.putStringArrayList("pushSuccess", pushSuccess);
			b.putStringArrayList("pushFail", pushFail);
			// An error id is put only when a list has failures, and exactly then what 2 is chosen,
			// so case 2 always finds one here.
			if (!syncFail.isEmpty() || !pushFail.isEmpty()) {
				b.putInt("error", R.string.sync_error_general);
			}
			msg = new Message();
			msg.what = syncFail.isEmpty() && pushFail.isEmpty() ? 3 : 2;
			msg.setData(b);
			handler.sendMessage(msg);
			
		} catch (JSONException e) {
			ACRA.getErrorReporter().handleSilentException(e);
			
			/*
			 * Call back onto the UI thread at the end for the sync with error
			 */
			b.clear();
			b.putStringArrayList("syncSuccess", syncSuccess);
			b.putStringArrayList("syncFail", syncFail);
			b.putStringArrayList("pushSuccess", pushSuccess);
			b.putStringArrayList("pushFail", pushFail);
			b.putInt("error", R.string.sync_error_json);
			msg = new Message();
			msg.what = 2;
			msg.setData(b);
			handler.sendMessage(msg);
		} catch (SSLProtocolException s) {
			ACRA.getErrorReporter().handleSilentException(s);
			
			/*
			 * Call back onto the UI thread at the end for the sync with error
			 */
			b.clear();
			b.putStringArrayList("syncSuccess", syncSuccess);
			b.putStringArrayList("syncFail", syncFail);
			b.putStringArrayList("pushSuccess", pushSuccess);
			b.putStringArrayList("pushFail", pushFail);
			b.putInt("error", R.string.sync_error_server);
			msg = new Message();
			msg.what = 4;
			msg.setData(b);
			handler.sendMessage(msg);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			
			/*
			 * Call back onto the UI thread at the end for the sync with error
			 */
			b.clear();
			b.putStringArrayList("syncSuccess", syncSuccess);
			b.putStringArrayList("syncFail", syncFail);
			b.putStringArrayList("pushSuccess", pushSuccess);
			b.putStringArrayList("pushFail", pushFail);
			b.putInt("error", R.string.sync_error_general);
			msg = new Message();
			msg.what = 2;
			msg.setData(b);
			handler.sendMessage(msg);
		} finally {
			// client is still null if the failure came before it was created, such as while
			// encoding the last date.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
