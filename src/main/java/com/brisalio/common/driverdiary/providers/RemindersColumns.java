/*
 * Declares the reminders content URI and a map of its column names in which each key and value are
 * the same string. The static initializer runs once, on first use of the class, so the map is full
 * before any caller reads it.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class RemindersColumns implements BaseColumns
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/reminders");

	/**
	 * Public and not final, so a reassignment or added entry from any code is seen by readers of
	 * the field.
	 */
	public static HashMap<String, String> PROJECTION_MAP;

	static
	{
		PROJECTION_MAP = new HashMap<>();
		// _ID is the BaseColumns "_id" name, separate from the plain "id" key that follows.
		PROJECTION_MAP.put(_ID, _ID);
		PROJECTION_MAP.put("id", "id");
		PROJECTION_MAP.put("name", "name");
		PROJECTION_MAP.put("useDistance", "useDistance");
		PROJECTION_MAP.put("distanceThreshold", "distanceThreshold");
		PROJECTION_MAP.put("useTime", "useTime");
		PROJECTION_MAP.put("intervalTime", "intervalTime");
		PROJECTION_MAP.put("intervalDistance", "intervalDistance");
		PROJECTION_MAP.put("timeThreshold", "timeThreshold");
		PROJECTION_MAP.put("timeThresholdUnits", "timeThresholdUnits");
		PROJECTION_MAP.put("notifyInspect", "notifyInspect");
		PROJECTION_MAP.put("notifyReplace", "notifyReplace");
		PROJECTION_MAP.put("action", "action");
		PROJECTION_MAP.put("snooze", "snooze");
		PROJECTION_MAP.put("snoozeDuration", "snoozeDuration");
		PROJECTION_MAP.put("snoozeDt", "snoozeDt");
		PROJECTION_MAP.put("vehicleId", "vehicleId");
		PROJECTION_MAP.put("serviceTypeId", "serviceTypeId");
		PROJECTION_MAP.put("dismissed", "dismissed");
		PROJECTION_MAP.put("enabled", "enabled");
		PROJECTION_MAP.put("mfg", "mfg");
		PROJECTION_MAP.put("oneTime", "oneTime");
		PROJECTION_MAP.put("isDirty", "isDirty");
		PROJECTION_MAP.put("deleted", "deleted");
		PROJECTION_MAP.put("dt", "dt");
		PROJECTION_MAP.put("updateDt", "updateDt");
	}
}
