/*
 * Works out service-reminder status for a vehicle from recorded services and the reminder and
 * settings rows, and schedules the daily alarm that checks reminders. The last-service lookups
 * return the localized "never" string when no service exists, and the next-service and counting
 * methods compare against that string before parsing. countDueSoon and countOverdue share the same
 * reminder query and branch on useTime: time reminders add a month interval to the last date, and
 * the others add a distance interval to the last mileage. Their windows do not overlap, so
 * countDueReminders can simply add them.
 */
package com.brisalio.common.driverdiary.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.SettingsColumns;
import com.brisalio.common.driverdiary.receiver.ReminderReceiver;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;
import org.acra.ACRA;

public class ServiceReminders extends Global {

	/**
	 * Returns the date of the newest non-deleted service that has a non-deleted item of this type
	 * for the vehicle, as stored in the table.
	 */
	public static String lastServiceDate(Context context, String serviceType, String vehicleId) {
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		String serviceDate = context.getString(StringResources.never);

		Cursor c = db.rawQuery("SELECT service.dt FROM service INNER JOIN serviceitems on service.id = serviceitems.serviceid" +
				" WHERE service.vehicleId = ?" +
				" AND serviceitems.serviceTypeId = ?" + 
				" AND service.deleted = 0" +
				" AND serviceitems.deleted = 0" + 
				" ORDER BY service.dt DESC LIMIT 1", new String[] { String.valueOf(vehicleId), String.valueOf(serviceType) });
		if (c != null) {
			if (c.moveToFirst()) {
				serviceDate = c.getString(0);
			}

			c.close();
		}
		return serviceDate;
	}
	
	public static String nextServiceDate(Context context, String serviceType, String vehicleId, String reminderId) {
		Integer timeInterval = 0;
		// intervalTime is read as a number of months. It stays 0 when the reminder row is missing,
		// which makes the next date equal the last one.
		Cursor interval = context.getContentResolver().query(RemindersColumns.CONTENT_URI, new String[] { "intervalTime" }, "id=?", new String[] { reminderId }, null);
		if (interval != null){
			if (interval.moveToFirst())
				timeInterval = interval.getInt(0);
			interval.close();
		}
		
		String lastService = lastServiceDate(context, serviceType, vehicleId);
		// With no service recorded, the reminder is due today rather than never.
		if (lastService.equals(context.getString(StringResources.never))) {
			return DateUtils.currentDateString();
		} else {
			return DateUtils.parseDateTime(lastService).plusMonths(timeInterval).toString(DateUtils.STORED_PATTERN);
		}
	}

	public static String lastServiceMiles(Context context, String serviceType, String vehicleId) {
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		String serviceMiles = context.getString(StringResources.never);

		// Sorting by date rather than mileage means the miles come from the most recent service,
		// even if an older one shows higher miles.
		Cursor c = db.rawQuery("SELECT service.miles FROM service INNER JOIN serviceitems on service.id = serviceitems.serviceid" +
				" WHERE service.vehicleId = ?" +
				" AND serviceitems.serviceTypeId = ?" + 
				" AND service.deleted = 0" +
				" AND serviceitems.deleted = 0" + 
				" ORDER BY service.dt DESC LIMIT 1", new String[] { String.valueOf(vehicleId), String.valueOf(serviceType) });
		if (c != null) {
			if (c.moveToFirst()) {
				serviceMiles = c.getString(0);
			}

			c.close();
		}
		return serviceMiles;
	}

	public static String nextServiceMiles(Context context, String serviceType, String vehicleId, String reminderId) {
		Double distanceInterval = distanceInterval(context, reminderId);

		String lastMiles = lastServiceMiles(context, serviceType, vehicleId);
		if (lastMiles.equals(context.getString(StringResources.never))) {
			//no service yet: use the total mileage, or the interval if it is greater than the mileage
			Double total = getTotalMiles(vehicleId, null);
			if (total < distanceInterval) {
				return NumberFormatter.formatString(distanceInterval.toString(), 1, BigDecimal.ROUND_HALF_EVEN);
			} else {
				return NumberFormatter.formatString(total.toString(), 1, BigDecimal.ROUND_HALF_EVEN);
			}
		} else {
			// lastMiles is known to be numeric here. For example, a last service at 12000 with a
			// 5000 interval gives 17000, rounded half-even to one place.
			Double lastdist = Double.parseDouble(lastMiles);

			return NumberFormatter.formatString(String.valueOf(lastdist + distanceInterval), 1, BigDecimal.ROUND_HALF_EVEN);
		}
	}

	/**
	 * Returns the next-service mileage as a number for comparisons. lastMiles must not be the
	 * "never" text, or parseDouble throws.
	 */
	public static double nextServiceMilesValue(Context context, String lastMiles, String reminderId) {
		return BigDecimal.valueOf(Double.parseDouble(lastMiles) + distanceInterval(context, reminderId)).setScale(1, BigDecimal.ROUND_HALF_EVEN).doubleValue();
	}

	/** The reminder's distance interval, 0 when it has none. */
	private static double distanceInterval(Context context, String reminderId) {
		double distanceInterval = 0.0;
		Cursor c_dist = context.getContentResolver().query(RemindersColumns.CONTENT_URI, new String[] { "intervalDistance" }, "id=?", new String[] { reminderId }, null);
		if (c_dist != null) {
			if (c_dist.moveToFirst()) {
				distanceInterval = c_dist.getDouble(0);
			}
			c_dist.close();
		}
		return distanceInterval;
	}

	public static Boolean remindersEnabled(Context context) {
		Boolean reminders = false;
		Cursor c = context.getContentResolver().query(SettingsColumns.CONTENT_URI, new String[] { "enableReminders" }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				// Only the first settings row counts. A NULL or empty value means reminders are
				// on, while a missing row or cursor means off.
				reminders = (!c.isNull(0) && !TextUtils.isEmpty(c.getString(0))) ? intToBoolean(c.getInt(0)) : true;
			}
			c.close();
		}
		return reminders;
	}
	
	public static void scheduleReminders(Context context) {
		Intent intent;
		PendingIntent pendingIntent;
		try {
			// Cancelling first keeps a single repeating alarm, since this one uses the same
			// receiver and request code 0.
			cancelReminders(context);
			
			// The first trigger is 10:00 today. If that time has passed, the AlarmManager delivers
			// it late and then repeats roughly once a day.
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.set(Calendar.HOUR_OF_DAY, 10);
			calendar.set(Calendar.MINUTE, 0);
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			intent = new Intent(context, ReminderReceiver.class);
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// 24*60*60*1000 = 86,400,000 ms, one day; RTC does not wake the device.
			alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
	
	public static void cancelReminders(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ReminderReceiver.class);
		// Matches the scheduled alarm because the intent targets the same receiver with request
		// code 0.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * countDueSoon counts reminders near their due point and countOverdue counts those
	 * past it. Each one handles both time and mileage reminders.
	 */
	public static Integer countDueReminders(Context context, String vehicleId) {
		// Each reminder lands in at most one of the two counts, so the sum does not double count.
		return countDueSoon(context, vehicleId) + countOverdue(context, vehicleId);
	}
	
	public static Integer countDueSoon(Context context, String vehicleId) {
		Cursor c = null;
		Integer dueSoonCount = 0;
		
		try {
			if (remindersEnabled(context)) {
				// With no vehicle id, only global reminders, whose vehicleId is NULL or empty, are
				// selected. With an id, that vehicle's own reminders are added.
				String vehicleSelect = "";
				String[] selectionArgs = { "0", "1" };
				if (!TextUtils.isEmpty(vehicleId)) {
					vehicleSelect = " OR vehicleId=?";
					selectionArgs = new String[]{ "0", "1", vehicleId };
				}
				c = context.getContentResolver().query(RemindersColumns.CONTENT_URI, new String[] {
					"_id",
					"serviceTypeId",
					"useTime",
					"useDistance",
					"notifyInspect",
					"notifyReplace",
					"id",
				}, "deleted=? AND enabled=? AND (vehicleId IS NULL OR vehicleId = ''" + vehicleSelect + ")",
				selectionArgs, null);
				if (c != null) {
					while (c.moveToNext()) {
						String stid = c.getString(c.getColumnIndex("serviceTypeId"));
						
						// A reminder whose useTime is false goes to the mileage branch.
						if (intToBoolean(c.getInt(c.getColumnIndex("useTime")))) {
							DateTime current = DateUtils.now();
							String lastDate = lastServiceDate(context, stid, vehicleId);
							// Reminders with no recorded service are never counted as due soon.
							if (!lastDate.equals(context.getString(StringResources.never))) {
								String nextDate = nextServiceDate(context, stid, vehicleId, c.getString(c.getColumnIndex("id")));
								DateTime Due = DateUtils.parseDateTime(nextDate);
								// Both bounds are exclusive, so with a due day D this counts days
								// D-6 through D+3.
								if ((current.toLocalDate().isAfter(Due.toLocalDate().minusDays(7))) && (current.toLocalDate().isBefore(Due.toLocalDate().plusDays(4)))) {
									//within the due period
									dueSoonCount++;
								}
							} 
						} else {
							Double total = getTotalMiles(vehicleId, null);
							String lastMiles = lastServiceMiles(context, stid, vehicleId);
							if (!lastMiles.equals(context.getString(StringResources.never))) {
								double nextMiles = nextServiceMilesValue(context, lastMiles, c.getString(c.getColumnIndex("id")));
								// Inclusive on both ends, so with the next service at 15000 it
								// counts totals from 14700 to 15300.
								if ((total >= nextMiles - 300) && (total <= nextMiles + 300)) {
									//within the due mileage
									dueSoonCount++;
								}
							} 
						}
					}
					c.close();
				}
			}
		} catch (Exception e) {
			// On any exception, counting stops and the count reached so far is returned.
			if (c != null)
				c.close();
		}

		return dueSoonCount;
	}
	
	/**
	 * Uses the same query and branches as countDueSoon but counts only reminders past the end of
	 * its window.
	 */
	public static Integer countOverdue(Context context, String vehicleId) {
		Cursor c = null;
		Integer overdueCount = 0;

		try {
			if (remindersEnabled(context)) {
				String vehicleSelect = "";
				String[] selectionArgs = { "0", "1" };
				if (!TextUtils.isEmpty(vehicleId)) {
					vehicleSelect = " OR vehicleId=?";
					selectionArgs = new String[]{ "0", "1", vehicleId };
				}
				c = context.getContentResolver().query(RemindersColumns.CONTENT_URI, new String[] {
						"_id",
						"serviceTypeId",
						"useTime",
						"useDistance",
						"notifyInspect",
						"notifyReplace",
						"id",
				}, "deleted=? AND enabled=? AND (vehicleId IS NULL OR vehicleId = ''" + vehicleSelect + ")",
						selectionArgs, null);
				if (c != null) {
					while (c.moveToNext()) {
						String stid = c.getString(c.getColumnIndex("serviceTypeId"));

						if (intToBoolean(c.getInt(c.getColumnIndex("useTime")))) {
							DateTime current = DateUtils.now();
							String lastDate = ServiceReminders.lastServiceDate(context, stid, vehicleId);
							if (!lastDate.equals(context.getString(StringResources.never))) {
								String nextDate = ServiceReminders.nextServiceDate(context, stid, vehicleId, c.getString(c.getColumnIndex("id")));
								DateTime Due = DateUtils.parseDateTime(nextDate);
								// Strictly after D+3, so counting starts on day D+4, the day after
								// countDueSoon's window ends.
								if (current.toLocalDate().isAfter(Due.toLocalDate().plusDays(3))) {
									//due value has been passed but still include them as due
									overdueCount++;
								}
							} 
						} else {
							Double total = getTotalMiles(vehicleId, null);
							String lastMiles = lastServiceMiles(context, stid, vehicleId);
							if (!lastMiles.equals(context.getString(StringResources.never))) {
								double nextMiles = nextServiceMilesValue(context, lastMiles, c.getString(c.getColumnIndex("id")));
								// With the next service due at 15000, only totals above 15300
								// count here, so this never overlaps the window in countDueSoon.
								if (total > nextMiles + 300) {
									//due value has been passed but still include them as due
									overdueCount++;
								}
							} 
						}
					}

					c.close();
				}
			}
		} catch (Exception e) {
			if (c != null)
				c.close();
		}

		return overdueCount;
	}
}
