/*
 * Gives the service content URI and an identity map of its column names, built once by the static
 * initializer when the class loads.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class ServiceColumns implements BaseColumns
{
	/**
	 * Uses the same authority as the other column classes; the service path segment tells it
	 * apart, and serviceitems and servicetype are distinct segments.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/service");

	public static HashMap<String, String> PROJECTION_MAP;

	static
	{
		// A lookup of a name that is not put below returns null from get.
		PROJECTION_MAP = new HashMap<>();
		PROJECTION_MAP.put(_ID, _ID);
		PROJECTION_MAP.put("id", "id");
		PROJECTION_MAP.put("cost", "cost");
		PROJECTION_MAP.put("miles", "miles");
		PROJECTION_MAP.put("distanceId", "distanceId");
		PROJECTION_MAP.put("inspected", "inspected");
		PROJECTION_MAP.put("replaced", "replaced");
		PROJECTION_MAP.put("repaired", "repaired");
		PROJECTION_MAP.put("notes", "notes");
		PROJECTION_MAP.put("free", "free");
		PROJECTION_MAP.put("vehicleId", "vehicleId");
		PROJECTION_MAP.put("action", "action");
		PROJECTION_MAP.put("serviceTypeId", "serviceTypeId");
		PROJECTION_MAP.put("locationId", "locationId");
		PROJECTION_MAP.put("paymentTypeId", "paymentTypeId");
		PROJECTION_MAP.put("isDirty", "isDirty");
		PROJECTION_MAP.put("deleted", "deleted");
		PROJECTION_MAP.put("dt", "dt");
		PROJECTION_MAP.put("updateDt", "updateDt");
	}
}
