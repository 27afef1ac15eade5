/*
 * Keeps the sync timestamps in the settings provider and moves table rows between the device
 * content provider and a server JSON format. exportDirtyRecords writes rows (all of them, or only
 * those with isDirty=1) into a JSON file under the backup temp directory's "sync" folder, then
 * marks them clean in one batch. applyServerRecords takes a server JSON array, inserts rows the
 * device lacks and updates rows whose server updateDt is newer, in one batch. Dates travel as
 * "/Date(millis+offset)/" strings, and parseJsonDate and formatJsonDate turn those into
 * millisecond strings. Methods that touch the provider first refresh the shared static appContext
 * from Global, and most failures are reported silently through ACRA and come back as false or a
 * fallback string.
 */
package com.brisalio.common.driverdiary.helpers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.providers.SettingsColumns;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SyncHelper extends Global {
    /**
     * Shared by every method and overwritten at the start of each provider call, so it never has
     * to be set up beforehand.
     */
    private static Context appContext;

	/**
	 * Returns display text rather than null: the stored lastSyncDt of the first settings row, the
	 * sync_none string when there is no row or the value is null or empty, and the baddate string
	 * on any exception.
	 */
	public static String getLastSyncDt() {
        appContext = Global.getAppContext();
		Cursor c = null;
		String lastSyncDt = null;
		
		try {
            c = appContext.getContentResolver().query(SettingsColumns.CONTENT_URI, new String[] { "lastSyncDt" }, null, null, null);
			
			if (c.moveToFirst()) {
				if (c.isNull(0) || TextUtils.isEmpty(c.getString(0)))  {
					lastSyncDt = appContext.getString(StringResources.sync_none);
				} else {
					lastSyncDt = c.getString(0);
				}
			} else {
				lastSyncDt = appContext.getString(StringResources.sync_none);
			}
			
			c.close();
			
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			
			// The cursor may already be open when the exception is thrown, so it is closed here as
			// well as on the normal path.
			if (c != null) { c.close(); }
			
			lastSyncDt = appContext.getString(StringResources.baddate);
		}
		
		return lastSyncDt;
	}

    /**
     * A null argument clears the column, and anything else is stored as 24-hour "yyyy-MM-dd
     * HH:mm:ss" text. The update has no selection, so it touches every settings row. It returns
     * true whenever no exception is thrown, even if no row matched.
     */
    public static Boolean setLastAutoSyncDt(DateTime lastSyncDt) {
        appContext = Global.getAppContext();
        Boolean success = false;

        try {
            ContentValues syncValues = new ContentValues();

            if (lastSyncDt == null) {
                syncValues.putNull("lastAutoSyncDt");
            } else {
                syncValues.put("lastAutoSyncDt", lastSyncDt.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")));
            }

            syncValues.put("updateDt", DateUtils.getCurrentDateTime());

            appContext.getContentResolver().update(SettingsColumns.CONTENT_URI, syncValues, null, null);

            success = true;
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);

            success = false;
        }

        return success;
    }

	/**
	 * Same as setLastAutoSyncDt, but writes lastSyncDt instead.
	 */
	public static Boolean setLastSyncDt(DateTime lastSyncDt) {
        appContext = Global.getAppContext();
		Boolean success = false;
		
		try {
			ContentValues syncValues = new ContentValues();
			
			if (lastSyncDt == null) {
				syncValues.putNull("lastSyncDt");
			} else {
				syncValues.put("lastSyncDt", lastSyncDt.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")));
			}
			
			syncValues.put("updateDt", DateUtils.getCurrentDateTime());
			
			appContext.getContentResolver().update(SettingsColumns.CONTENT_URI, syncValues, null, null);
			
			success = true;
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Reads enableAutoSync from the first settings row and returns false when the table is empty.
	 * Unlike the other readers, it has no catch, so a query failure reaches the caller.
	 */
	public static Boolean isAutoSyncEnabled() {
        appContext = Global.getAppContext();
		Boolean autoSync = false;
		
		Cursor c = appContext.getContentResolver().query(SettingsColumns.CONTENT_URI, new String[] { "enableAutoSync" }, null, null, null);
		
		if (c.moveToFirst()) {
			autoSync = intToBoolean(c.getInt(0));
		}
		
		c.close();
		
		return autoSync;
	}
	
	/**
	 * The Boolean results of both setters are ignored.
	 */
	public static void clearSyncTimes() {
        setLastAutoSyncDt(null);
		setLastSyncDt(null);
	}
	
	public static Boolean exportDirtyRecords(Uri uri, String jsonRootName, String userId, Boolean exportAllRecs) {
		
		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
		appContext = Global.getAppContext();
		Boolean success = false;

		Cursor c = null;
		
		try {
			// The settings table is always exported in full, whatever exportAllRecs says.
			if (exportAllRecs || jsonRootName.equals("settings")) {
				c = appContext.getContentResolver().query(uri, null, null, null, null);
			} else {
				String dirtyWHERE = "isDirty = ?";
				String[] args = new String[] { "1" };
				c = appContext.getContentResolver().query(uri, null, dirtyWHERE, args, null);
			}
			
			if (c != null) {
				if (c.getCount() > 0) {
				
					ContentValues cv = new ContentValues();
					// One ContentValues (isDirty=0) is shared by every update operation built
					// below.
					cv.put("isDirty", 0);
					
					JSONStringer json = new JSONStringer();
					
					json.object();
					json.key(jsonRootName);
					json.array();
					
					// Each row becomes an object that starts with UserId and then holds every
					// column except the local _id.
					while (c.moveToNext()) {
						json.object();
						json.key("UserId").value(userId);
										
						for (int i = 0; i < c.getColumnCount(); i++) {
							String columnName = c.getColumnName(i);
							String columnVal;
							Object json_columnVal;

							if (columnName.equals("_id")) { continue; }
							
							columnVal = c.getString(i);
							json_columnVal = columnVal;
							
							// date columns are sent as "/Date(millis+0000)/"
							if (columnName.toLowerCase(Locale.US).equals("updatedt")){
								
								if (TextUtils.isEmpty(columnVal)) { 
									json_columnVal = JSONObject.NULL; 
								} else {
									// updateDt goes through DateUtils.parseMillis, and other
									// columns ending in "dt" (for example "startDt") go through
									// parseMillisDt. A value of 1500 ms is sent as
									// "/Date(1500+0000)/".
									json_columnVal = "/Date(" + String.valueOf((DateUtils.parseMillis(columnVal)) + "+0000)/");
								}
							} else if (columnName.toLowerCase(Locale.US).endsWith("dt")) { 
								
								if (TextUtils.isEmpty(columnVal)) {
									json_columnVal = JSONObject.NULL;
								} else {
									json_columnVal = "/Date(" + String.valueOf((DateUtils.parseMillisDt(columnVal)) + "+0000)/");
								}
							} else {
								// Empty strings in any column are sent as JSON null, never as "".
								if (TextUtils.isEmpty(columnVal)) { json_columnVal = JSONObject.NULL; }
							}
												
							json.key(columnName).value(json_columnVal);
						}
						
						json.endObject();
						
						// Rows are matched by their "id" column, not _id, so the exported table
						// must have an id column.
						cpos.add(ContentProviderOperation.newUpdate(uri)
								.withSelection("id=?", new String[] { c.getString(c.getColumnIndex("id")) })
								.withValues(cv).build());
					}
					
					c.close();
					
					json.endArray();
					json.endObject();
					
					File jFolder = new File(com.brisalio.common.driverdiary.storage.FileUtils.getBackupTempDir(), "sync");
					File jFile = new File(jFolder, jsonRootName + ".txt");
					
					if (!jFile.exists()) { jFile.createNewFile(); }
					
					FileWriter jWrite = new FileWriter(jFile);
					jWrite.append(json.toString());
					jWrite.flush();
					jWrite.close();
					
					// The batch runs only after the file is written, so if writing throws, the
					// rows stay dirty and are exported again next time.
					if (cpos != null && !cpos.isEmpty()) {
						appContext.getContentResolver().applyBatch("com.brisalio.common.driverdiary.providers.driverdiaryprovider", cpos);
					}

					success = true;
				} else {
					c.close();
					
					// An empty result also returns false, so "nothing to export" looks the same as
					// a failure to callers.
					success = false;
				}
			}
			
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			
			if (c != null) { c.close(); }
			
			success = false;
		}
		
		return success;
	}
	
	public static Boolean applyServerRecords(JSONArray dbRecords, Uri uri, String syncDate) {
		
		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
		appContext = Global.getAppContext();
		Boolean success = false;
		
		Cursor lastSync = null; 
		
		try {
			
			String dbRecordUpdateDt;

			for (int i = 0; i < dbRecords.length(); i++) {
				ContentValues cv = new ContentValues();
				
				JSONObject row = dbRecords.getJSONObject(i);
				Iterator<?> columns = row.keys();
				
				// Rows coming from the server are stored clean so they aren't exported straight
				// back.
				cv.put("isDirty", 0);

				// Settings table: take over the server id for a single differing record, otherwise clear the table
				if (uri.equals(SettingsColumns.CONTENT_URI)) {
					// When the device has exactly one settings row whose id differs from the
					// server's, that row takes the server id, so the lookup below finds it and
					// follows the update path. In any other case (including equal ids), all
					// settings rows are deleted and the server row is inserted. These writes
					// happen immediately, outside the batch.
					lastSync = appContext.getContentResolver().query(SettingsColumns.CONTENT_URI, new String[] { "id" }, null, null, "updateDt DESC");

					if (lastSync.moveToFirst() && lastSync.getCount() == 1 && !lastSync.getString(0).equals(row.get("id").toString())) {
						ContentValues cvSettings = new ContentValues();
						cvSettings.put("id", row.get("id").toString());
						appContext.getContentResolver().update(SettingsColumns.CONTENT_URI, cvSettings, null, null );
					} else {
                        //delete all settings records
                        appContext.getContentResolver().delete(SettingsColumns.CONTENT_URI, null, null);
                    }
					lastSync.close();
				}

				// Looks up the local copy by the server id to decide between insert and update.
				lastSync = appContext.getContentResolver().query(uri, new String[] { "updateDt" }, "id=?", new String[] { row.get("id").toString() }, null);


				//insert server record if it doesn't exist on the device
				if (lastSync.getCount() == 0) {
					while (columns.hasNext()) {
						String key = columns.next().toString();
						
						// These keys are never copied into the stored values.
						if (key.equals("UserId") || key.equals("sp_User") || key.startsWith("dd_") || key.startsWith("station") || key.startsWith("receipt")) { continue; }
					
						if (key.toLowerCase(Locale.US).equals("updatedt")) {
							// The local updateDt is set to syncDate, not to the server's value.
							cv.put(key, syncDate);
						} else if (key.toLowerCase(Locale.US).endsWith("dt")) {
							if (row.isNull(key) || TextUtils.isEmpty(row.getString(key))) { cv.putNull(key); } 
							else {
								// If parseJsonDate returns "", parseLong throws, which abandons
								// the whole batch and returns false.
								DateTime dt = new DateTime(Long.parseLong(parseJsonDate(row.getString(key))));
								cv.put(key, dt.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")));
							}
						} else if (row.getString(key).toLowerCase(Locale.US).equals("true")) {
							cv.put(key, 1);
						} else if (row.getString(key).toLowerCase(Locale.US).equals("false")) {
							cv.put(key, 0);
						} else {
							if (row.isNull(key) || TextUtils.isEmpty(row.getString(key))) { cv.putNull(key); }
							else { cv.put(key, row.getString(key)); }
						}
					}
					
					cpos.add(ContentProviderOperation.newInsert(uri)
							.withValues(cv).build());
				} else if (!row.isNull("updateDt")) {
					lastSync.moveToFirst();
					
					dbRecordUpdateDt = formatJsonDate(row.getString("updateDt"));
					
					// update the device record only when the server copy is newer
					if (Long.parseLong(dbRecordUpdateDt) > DateUtils.parseMillis(lastSync.getString(0))) {
						
						while (columns.hasNext()) {
							String key = columns.next().toString();
							
							if (key.equals("UserId") || key.equals("sp_User") || key.startsWith("dd_") || key.startsWith("station") || key.startsWith("receipt")) { continue; }
						
							if (key.toLowerCase(Locale.US).equals("updatedt")) {
								cv.put(key, syncDate);
							} else if (key.toLowerCase(Locale.US).endsWith("dt")) {
								if (row.isNull(key) || TextUtils.isEmpty(row.getString(key))) { cv.putNull(key); } 
								else {
									DateTime dt = new DateTime(Long.parseLong(parseJsonDate(row.getString(key))));
									cv.put(key, dt.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")));
								}
							} else if (row.getString(key).equals("true")) {
								cv.put(key, 1);
							} else if (row.getString(key).equals("false")) {
								cv.put(key, 0);
							} else {
								if (row.isNull(key) || TextUtils.isEmpty(row.getString(key))) { cv.putNull(key); }
								else { cv.put(key, row.getString(key)); }
							}
						}
						
						cpos.add(ContentProviderOperation.newUpdate(uri)
								.withSelection("id=?", new String[] { row.getString("id") })
								.withValues(cv).build());
					}
				}
				
				// Nulling the cursor after closing it keeps the catch block from closing it a
				// second time.
				if (lastSync != null) { lastSync.close(); lastSync = null; }
			}
			
			// All inserts and updates apply together, so an exception on any row leaves every
			// table except settings unchanged.
			if (cpos != null && !cpos.isEmpty()) {
				appContext.getContentResolver().applyBatch("com.brisalio.common.driverdiary.providers.driverdiaryprovider", cpos);
			}
			
			success = true;
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);

			if (lastSync != null) { lastSync.close(); }
			
			success = false;
		}
		
		return success;
	}
	
	// Converts a "/Date(millis+offset)/" JSON date to epoch milliseconds, or "" on failure.
	public static String parseJsonDate(String jsonDate) {
		
		// Group 2 lazily captures the millis and optional group 3 captures a signed offset. If the
		// pattern doesn't match, group() throws and "" is returned. replaceAll("$2") reduces the
		// whole string to the millis. Setting a time zone doesn't change the instant, so
		// "/Date(1500+0000)/" returns "1500".
		String newJsonDate = "";
		
		try {
			String pat_timezone = "\\/(Date\\((.*?)([\\+\\-].*)?\\))\\/";
			Pattern pattern = Pattern.compile(pat_timezone);
			
			Matcher m = pattern.matcher(jsonDate);
			m.matches();
			String offset = m.group(3);
			
			newJsonDate = m.replaceAll("$2");

			Calendar timezoneAwareDate = new GregorianCalendar();
			timezoneAwareDate.setTimeZone(TimeZone.getTimeZone("GMT" + offset));
			timezoneAwareDate.setTimeInMillis(Long.valueOf(newJsonDate));
			
			newJsonDate = String.valueOf(timezoneAwareDate.getTimeInMillis());
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			newJsonDate = "";
		}

		return newJsonDate;
	}
	
	// Converts a "/Date(millis+offset)/" JSON date to UTC milliseconds, or "" on failure.
	public static String formatJsonDate(String jsonDate) {
		
		// Uses the same pattern as parseJsonDate. Changing the zone with withZone keeps the
		// instant, so getMillis returns the millis from the string, for example
		// "/Date(2000+0000)/" gives "2000". Any parse or zone failure yields "", which makes
		// Long.parseLong in the caller throw.
		String newJsonDate = "";
		
		try {
			String pat_timezone = "\\/(Date\\((.*?)([\\+\\-].*)?\\))\\/";
			Pattern pattern = Pattern.compile(pat_timezone);
			
			Matcher m = pattern.matcher(jsonDate);
			m.matches();
			String offset = m.group(3);
			
			newJsonDate = m.replaceAll("$2");
			
			DateTime dt = new DateTime(Long.valueOf(newJsonDate));
			
			dt = dt.withZone(DateTimeZone.forID(offset));
			
			newJsonDate = String.valueOf(dt.withZone(DateTimeZone.UTC).getMillis());
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			newJsonDate = "";
		}

		return newJsonDate;
	}
}
