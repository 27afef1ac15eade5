package com.brisalio.common.driverdiary.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.providers.SettingsColumns;
import com.brisalio.common.driverdiary.receiver.BackupReceiver;
import com.brisalio.common.driverdiary.storage.FileUtils;
import com.brisalio.common.driverdiary.tasks.AlarmScheduler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.acra.ACRA;

/**
 * Backup bookkeeping kept in the settings provider (last backup dates, auto-backup switch and
 * frequency), the list of backup files in the backup directory, and the auto-backup alarm.
 */
public class BackupHelper {

	public static void recordBackup(Context context) {
		setDate(context, "lastBackupDt");
	}

	public static void recordAutoBackup(Context context) {
		setDate(context, "lastAutoBackupDt");
	}

	/**
	 * The stored lastBackupDt, the backup_none text when there is none, or the baddate text when
	 * it cannot be read.
	 */
	public static String getLastBackupDate(Context context) {
		return getDate(context, "lastBackupDt");
	}

	public static String getLastAutoBackupDate(Context context) {
		return getDate(context, "lastAutoBackupDt");
	}

	public static Boolean isAutoBackupEnabled(Context context) {
		Boolean enabled = false;
		Cursor c = context.getContentResolver().query(SettingsColumns.CONTENT_URI, new String[] { "enableAutoBackup" }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				enabled = Global.intToBoolean(c.getInt(0));
			}
			c.close();
		}
		return enabled;
	}

	/**
	 * 0 daily, 1 weekly, 2 fortnightly, 3 monthly.
	 */
	public static Integer getBackupFrequency(Context context) {
		Integer frequency = 1;
		Cursor c = context.getContentResolver().query(SettingsColumns.CONTENT_URI, new String[] { "backupFrequency" }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				frequency = c.getInt(0);
			}
			c.close();
		}
		return frequency;
	}

	/**
	 * Names of the .ddb and .ddb2 files in the backup directory, newest first.
	 */
	public static List<String> listBackupFiles(Context context) {
		List<String> names = new ArrayList<String>();
		File[] files = FileUtils.getBackupDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".ddb") || filename.endsWith(".ddb2");
			}
		});
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
				}
			});
			for (File file : files) {
				names.add(file.getName());
			}
		}
		return names;
	}

	/**
	 * Sets the repeating alarm from the stored switch and frequency (AlarmScheduler).
	 */
	public static void scheduleAutoBackup(Context context) {
		new AlarmScheduler(context).start();
	}

	public static void cancelAutoBackup(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The same request code and receiver intent as AlarmScheduler, so this is its alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, BackupReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.cancel(pendingIntent);
	}

	private static void setDate(Context context, String column) {
		try {
			ContentValues values = new ContentValues();
			values.put(column, DateUtils.getCurrentDateTime());
			values.put("updateDt", DateUtils.getCurrentDateTime());
			context.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	private static String getDate(Context context, String column) {
		Cursor c = null;
		String date = context.getString(StringResources.backup_none);
		try {
			c = context.getContentResolver().query(SettingsColumns.CONTENT_URI, new String[] { column }, null, null, null);
			if (c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
				date = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			if (c != null) {
				c.close();
			}
			date = context.getString(StringResources.baddate);
		}
		return date;
	}
}
