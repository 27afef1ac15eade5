/*
 * Declares the files content URI and an identity map of its column names; the static initializer
 * fills that map once, on first use of the class.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class FilesColumns implements BaseColumns
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/files");

	public static HashMap<String, String> PROJECTION_MAP;

	static
	{
		PROJECTION_MAP = new HashMap<>();
		// _ID is the BaseColumns "_id" name; the plain "id" entry below is a separate key.
		PROJECTION_MAP.put(_ID, _ID);
		PROJECTION_MAP.put("id", "id");
		PROJECTION_MAP.put("name", "name");
		PROJECTION_MAP.put("itemId", "itemId");
		PROJECTION_MAP.put("fileName", "fileName");
		PROJECTION_MAP.put("isImage", "isImage");
		PROJECTION_MAP.put("sortOrder", "sortOrder");
		PROJECTION_MAP.put("isPrimary", "isPrimary");
		PROJECTION_MAP.put("isDirty", "isDirty");
		PROJECTION_MAP.put("deleted", "deleted");
		PROJECTION_MAP.put("dt", "dt");
		PROJECTION_MAP.put("updateDt", "updateDt");
	}
}
