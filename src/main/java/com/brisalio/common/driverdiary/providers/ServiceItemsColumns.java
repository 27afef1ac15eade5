/*
 * Holds the serviceitems content URI and a map from each of its column names to the same name. The
 * static initializer fills the map once, on first use of the class.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class ServiceItemsColumns implements BaseColumns
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/serviceitems");

	public static HashMap<String, String> PROJECTION_MAP;

	static
	{
		PROJECTION_MAP = new HashMap<>();
		// _ID is the BaseColumns "_id" name; "id" below is a separate key.
		PROJECTION_MAP.put(_ID, _ID);
		PROJECTION_MAP.put("id", "id");
		PROJECTION_MAP.put("serviceId", "serviceId");
		PROJECTION_MAP.put("serviceTypeId", "serviceTypeId");
		PROJECTION_MAP.put("inspected", "inspected");
		PROJECTION_MAP.put("replaced", "replaced");
		PROJECTION_MAP.put("repaired", "repaired");
		PROJECTION_MAP.put("isDirty", "isDirty");
		PROJECTION_MAP.put("deleted", "deleted");
		PROJECTION_MAP.put("dt", "dt");
		PROJECTION_MAP.put("updateDt", "updateDt");
	}
}
