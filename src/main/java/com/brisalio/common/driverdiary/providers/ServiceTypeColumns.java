/*
 * Provides the servicetype content URI and an identity map of its column names; the static
 * initializer builds the map once, on first use of the class.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class ServiceTypeColumns implements BaseColumns
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/servicetype");

	/**
	 * Not final, so any code can replace this map or change its entries, and readers of the field
	 * get the changed map.
	 */
	public static HashMap<String, String> PROJECTION_MAP;

	static
	{
		// Each put below uses a distinct key, so no entry overwrites another.
		PROJECTION_MAP = new HashMap<>();
		PROJECTION_MAP.put(_ID, _ID);
		PROJECTION_MAP.put("id", "id");
		PROJECTION_MAP.put("name", "name");
		PROJECTION_MAP.put("vehicleId", "vehicleId");
		PROJECTION_MAP.put("defaultServiceType", "defaultServiceType");
		PROJECTION_MAP.put("replaceIntervalTime", "replaceIntervalTime");
		PROJECTION_MAP.put("replaceIntervalDistance", "replaceIntervalDistance");
		PROJECTION_MAP.put("inspectIntervalTime", "inspectIntervalTime");
		PROJECTION_MAP.put("inspectIntervalDistance", "inspectIntervalDistance");
		PROJECTION_MAP.put("notes", "notes");
		PROJECTION_MAP.put("system", "system");
		PROJECTION_MAP.put("mfg", "mfg");
		PROJECTION_MAP.put("isDirty", "isDirty");
		PROJECTION_MAP.put("deleted", "deleted");
		PROJECTION_MAP.put("dt", "dt");
		PROJECTION_MAP.put("updateDt", "updateDt");
	}
}
