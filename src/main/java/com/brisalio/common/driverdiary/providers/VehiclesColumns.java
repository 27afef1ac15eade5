/*
 * Supplies the vehicles content URI and a map of the vehicles column names, each mapped to an
 * identical string, so a lookup returns the name it was given and an unlisted name returns null.
 * The static initializer runs once, on first use of the class, and builds the map before any
 * caller reads it.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class VehiclesColumns implements BaseColumns
{
	/**
	 * Shares its authority with every sibling column class; the vehicles path segment alone sets
	 * it apart.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/vehicles");

	/**
	 * Public and not final, so any code may reassign the map or add and replace entries, and
	 * readers of the field get the changed map.
	 */
	public static HashMap<String, String> PROJECTION_MAP;

	static
	{
		PROJECTION_MAP = new HashMap<>();
		// _ID is the BaseColumns "_id" name, a separate key from the plain "id" entry below.
		PROJECTION_MAP.put(_ID, _ID);
		PROJECTION_MAP.put("id", "id");
		PROJECTION_MAP.put("epaId", "epaId");
		PROJECTION_MAP.put("name", "name");
		PROJECTION_MAP.put("year", "year");
		PROJECTION_MAP.put("make", "make");
		PROJECTION_MAP.put("model", "model");
		PROJECTION_MAP.put("transmission", "transmission");
		PROJECTION_MAP.put("engine", "engine");
		PROJECTION_MAP.put("displacement", "displacement");
		PROJECTION_MAP.put("cylinders", "cylinders");
		PROJECTION_MAP.put("driveType", "driveType");
		PROJECTION_MAP.put("trim", "trim");
		PROJECTION_MAP.put("bodyType", "bodyType");
		PROJECTION_MAP.put("color", "color");
		// startingOdometer, odometerCorrection and the later odometer are three distinct keys, so
		// none overwrites another.
		PROJECTION_MAP.put("startingOdometer", "startingOdometer");
		PROJECTION_MAP.put("odometerCorrection", "odometerCorrection");
		PROJECTION_MAP.put("plateNumber", "plateNumber");
		PROJECTION_MAP.put("vin", "vin");
		PROJECTION_MAP.put("insuranceName", "insuranceName");
		PROJECTION_MAP.put("policyNumber", "policyNumber");
		PROJECTION_MAP.put("insuranceAgent", "insuranceAgent");
		PROJECTION_MAP.put("insurancePhone", "insurancePhone");
		PROJECTION_MAP.put("tank", "tank");
		PROJECTION_MAP.put("tankVolumeId", "tankVolumeId");
		PROJECTION_MAP.put("purchasePrice", "purchasePrice");
		PROJECTION_MAP.put("purchaseDt", "purchaseDt");
		PROJECTION_MAP.put("sold", "sold");
		PROJECTION_MAP.put("soldPrice", "soldPrice");
		PROJECTION_MAP.put("soldDt", "soldDt");
		PROJECTION_MAP.put("showInData", "showInData");
		PROJECTION_MAP.put("mpgCity", "mpgCity");
		PROJECTION_MAP.put("mpgCombined", "mpgCombined");
		PROJECTION_MAP.put("mpgHighway", "mpgHighway");
		PROJECTION_MAP.put("unitOfMeasure", "unitOfMeasure");
		PROJECTION_MAP.put("distanceId", "distanceId");
		PROJECTION_MAP.put("volumeId", "volumeId");
		PROJECTION_MAP.put("odometer", "odometer");
		PROJECTION_MAP.put("modelYearId", "modelYearId");
		PROJECTION_MAP.put("styleId", "styleId");
		PROJECTION_MAP.put("engineCode", "engineCode");
		PROJECTION_MAP.put("picture", "picture");
		PROJECTION_MAP.put("notes", "notes");
		PROJECTION_MAP.put("defaultVehicle", "defaultVehicle");
		PROJECTION_MAP.put("isDirty", "isDirty");
		PROJECTION_MAP.put("deleted", "deleted");
		PROJECTION_MAP.put("dt", "dt");
		PROJECTION_MAP.put("updateDt", "updateDt");
	}
}
