package com.brisalio.common.driverdiary;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.brisalio.common.driverdiary.helpers.NumberFormatter;
import com.brisalio.common.driverdiary.providers.DriversColumns;
import com.brisalio.common.driverdiary.providers.DrivingTypeColumns;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;
import com.brisalio.common.driverdiary.providers.FuelTypeColumns;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.PayeesColumns;
import com.brisalio.common.driverdiary.providers.ServiceItemsColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.acra.ACRA;

/**
 * Writes imported rows into the diary tables: a whole table from a backup zip (importBackupTable),
 * or the mapped rows of a CSV file for one vehicle (importCsv).
 */
public class DiaryImporter {
	private static final String STORED = "yyyy-MM-dd HH:mm:ss";
	private static final String[] DATE_PATTERNS = { STORED, "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"MM/dd/yy HH:mm:ss", "MM/dd/yy HH:mm", "MM/dd/yy" };

	/**
	 * Inserts the rows of one backup CSV (header row already skipped) into the table of the same
	 * name. Columns the current schema lacks are left out; empty values are stored as null.
	 */
	public static void importBackupTable(Context context, String table, List<String[]> rows, String[] header) {
		SQLiteDatabase db = DriverDiaryDbHelper.getInstance(context).getWritableDatabase();
		Cursor c = db.query(table, null, null, null, null, null, null, "0");
		List<String> columns = Arrays.asList(c.getColumnNames());
		c.close();

		db.beginTransaction();
		try {
			for (String[] row : rows) {
				if (isBlank(row)) {
					continue;
				}
				ContentValues cv = new ContentValues();
				for (int i = 0; i < header.length && i < row.length; i++) {
					if (!columns.contains(header[i])) {
						continue;
					}
					if (TextUtils.isEmpty(row[i])) {
						cv.putNull(header[i]);
					} else {
						cv.put(header[i], row[i]);
					}
				}
				db.insertOrThrow(table, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Imports the CSV rows (row 0 is the header) as records of table name ("fuel", "service",
	 * "expense" or "parts") at uri for the vehicle. columnMap maps each import column id (the
	 * names of the sample files) to the CSV column index, -1 for none. With overwrite the
	 * vehicle's existing records of that table are marked deleted first. Names of locations,
	 * types, drivers and payees are looked up and created when missing. A bad date or number
	 * throws ParseException with the CSV line number as offset; false means a row was not stored.
	 */
	public static boolean importCsv(String vehicleId, String name, Uri uri, List<String[]> rows,
			LinkedHashMap<String, String> columnMap, Boolean overwrite, Context context) throws ParseException {
		ContentResolver cr = context.getContentResolver();
		String now = new SimpleDateFormat(STORED, Locale.US).format(new Date());

		if (overwrite) {
			ContentValues gone = new ContentValues();
			gone.put("deleted", 1);
			gone.put("updateDt", now);
			if (name.equals("service")) {
				cr.update(ServiceItemsColumns.CONTENT_URI, gone,
						"serviceId IN (SELECT id FROM service WHERE vehicleId=?)", new String[] { vehicleId });
			}
			cr.update(uri, gone, "vehicleId=? AND deleted=0", new String[] { vehicleId });
		}

		for (int line = 1; line < rows.size(); line++) {
			String[] row = rows.get(line);
			if (isBlank(row)) {
				continue;
			}
			String id = UUID.randomUUID().toString();
			String date = value(row, columnMap, "date");
			String dt = TextUtils.isEmpty(date) ? now : toStoredDate(date, line);

			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("vehicleId", vehicleId);
			cv.put("dt", dt);
			cv.put("updateDt", now);

			if (name.equals("fuel")) {
				cv.put("locationId", lookupId(cr, LocationsColumns.CONTENT_URI, value(row, columnMap, "location"), "locationType", "Gas", now));
				cv.put("free", bool(value(row, columnMap, "free")));
				Double price = number(value(row, columnMap, "price"), line);
				Double cost = number(value(row, columnMap, "cost"), line);
				Double volume = number(value(row, columnMap, "volume"), line);
				// The missing one of price, cost and volume follows from the other two.
				if (price == null && cost != null && volume != null && volume != 0) {
					price = cost / volume;
				} else if (cost == null && price != null && volume != null) {
					cost = price * volume;
				} else if (volume == null && cost != null && price != null && price != 0) {
					volume = cost / price;
				}
				cv.put("price", price);
				cv.put("cost", cost);
				cv.put("gallons", volume);
				cv.put("fuelTypeId", fuelTypeId(cr, value(row, columnMap, "fueltype"), value(row, columnMap, "fuelgrade"),
						value(row, columnMap, "fueloctane"), line, now));
				cv.put("volumeId", unitId(context, ChartRangeResources.volume, ChartRangeResources.volumeValues, value(row, columnMap, "volumeunit")));
				cv.put("miles", number(value(row, columnMap, "odometer"), line));
				cv.put("distanceId", unitId(context, ChartRangeResources.distance, ChartRangeResources.distanceValues, value(row, columnMap, "distanceunit")));
				cv.put("partial", bool(value(row, columnMap, "partial")));
				cv.put("missed", bool(value(row, columnMap, "missed")));
				cv.put("exclude", bool(value(row, columnMap, "exclude")));
				cv.put("drivingTypeId", lookupId(cr, DrivingTypeColumns.CONTENT_URI, value(row, columnMap, "drivingtype"), null, null, now));
				cv.put("driverId", lookupId(cr, DriversColumns.CONTENT_URI, value(row, columnMap, "driver"), null, null, now));
				cv.put("city", value(row, columnMap, "city"));
				cv.put("notes", value(row, columnMap, "notes"));
			} else if (name.equals("service")) {
				cv.put("miles", number(value(row, columnMap, "odometer"), line));
				cv.put("distanceId", unitId(context, ChartRangeResources.distance, ChartRangeResources.distanceValues, value(row, columnMap, "distanceunit")));
				cv.put("free", bool(value(row, columnMap, "free")));
				cv.put("cost", number(value(row, columnMap, "cost"), line));
				cv.put("locationId", lookupId(cr, LocationsColumns.CONTENT_URI, value(row, columnMap, "location"), "locationType", "Service", now));
				cv.put("action", value(row, columnMap, "action"));
				cv.put("notes", value(row, columnMap, "notes"));
			} else if (name.equals("expense")) {
				cv.put("expenseTypeId", lookupId(cr, ExpenseTypeColumns.CONTENT_URI, value(row, columnMap, "expensetype"), null, null, now));
				cv.put("miles", number(value(row, columnMap, "odometer"), line));
				cv.put("distanceId", unitId(context, ChartRangeResources.distance, ChartRangeResources.distanceValues, value(row, columnMap, "distanceunit")));
				cv.put("free", bool(value(row, columnMap, "free")));
				cv.put("cost", number(value(row, columnMap, "cost"), line));
				cv.put("payeeId", lookupId(cr, PayeesColumns.CONTENT_URI, value(row, columnMap, "payee"), null, null, now));
				cv.put("notes", value(row, columnMap, "notes"));
			} else if (name.equals("parts")) {
				cv.put("name", value(row, columnMap, "name"));
				cv.put("brand", value(row, columnMap, "brand"));
				cv.put("number", value(row, columnMap, "number"));
				cv.put("qty", value(row, columnMap, "qty"));
				cv.put("price", number(value(row, columnMap, "price"), line));
				cv.put("notes", value(row, columnMap, "notes"));
			}

			if (cr.insert(uri, cv) == null) {
				return false;
			}

			// A service record lists its type through a service item, as the service editor does.
			if (name.equals("service")) {
				String typeId = lookupId(cr, ServiceTypeColumns.CONTENT_URI, value(row, columnMap, "servicetype"), null, null, now);
				if (typeId != null) {
					ContentValues item = new ContentValues();
					item.put("id", UUID.randomUUID().toString());
					item.put("serviceId", id);
					item.put("serviceTypeId", typeId);
					item.put("dt", dt);
					item.put("updateDt", now);
					if (cr.insert(ServiceItemsColumns.CONTENT_URI, item) == null) {
						return false;
					}
				}
			}
		}

		if (name.equals("fuel")) {
			try {
				Global.calculateEconomyStats(vehicleId);
			} catch (Exception e) {
				ACRA.getErrorReporter().handleSilentException(e);
			}
		}
		return true;
	}

	/**
	 * The trimmed CSV value mapped to the column id, or null when unmapped or empty. A sample
	 * file's hint such as "false (vals: true; false)" keeps only the part before the hint.
	 */
	private static String value(String[] row, LinkedHashMap<String, String> columnMap, String columnId) {
		String index = columnMap.get(columnId);
		if (TextUtils.isEmpty(index)) {
			return null;
		}
		int i = Integer.parseInt(index.trim());
		if (i < 0 || i >= row.length || TextUtils.isEmpty(row[i].trim())) {
			return null;
		}
		String v = row[i].trim();
		int hint = v.indexOf(" (vals:");
		return hint > 0 ? v.substring(0, hint) : v;
	}

	private static boolean isBlank(String[] row) {
		for (String v : row) {
			if (!TextUtils.isEmpty(v)) {
				return false;
			}
		}
		return true;
	}

	private static int bool(String v) {
		if (v == null) {
			return 0;
		}
		String s = v.toLowerCase(Locale.US);
		return s.startsWith("t") || s.startsWith("1") || s.startsWith("y") ? 1 : 0;
	}

	private static Double number(String v, int line) throws ParseException {
		if (v == null) {
			return null;
		}
		String digits = v.replaceAll("[^0-9.,\\-]", "");
		if (digits.length() == 0) {
			throw new ParseException("Bad number " + v, line);
		}
		try {
			return Double.parseDouble(digits);
		} catch (NumberFormatException e) {
			return NumberFormatter.parseNumber(digits).doubleValue();
		}
	}

	private static String toStoredDate(String v, int line) throws ParseException {
		for (String pattern : DATE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			try {
				Date date = format.parse(v);
				return new SimpleDateFormat(STORED, Locale.US).format(date);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		throw new ParseException("Bad date " + v, line);
	}

	/**
	 * The unit id for a label or id of the parallel label and value arrays, e.g. "gallons" or
	 * "Miles"; null when empty or unknown.
	 */
	private static Integer unitId(Context context, int labelsRes, int valuesRes, String v) {
		if (v == null) {
			return null;
		}
		String[] labels = context.getResources().getStringArray(labelsRes);
		String[] values = context.getResources().getStringArray(valuesRes);
		String s = v.toLowerCase(Locale.US);
		for (int i = 0; i < labels.length && i < values.length; i++) {
			String label = labels[i].toLowerCase(Locale.US);
			if (s.equals(values[i]) || label.contains(s) || s.contains(label)) {
				return Integer.valueOf(values[i]);
			}
		}
		return null;
	}

	/**
	 * The id of the undeleted row with this name (and type, when typeColumn is given), inserting
	 * one when there is none. Null for an empty name.
	 */
	private static String lookupId(ContentResolver cr, Uri uri, String name, String typeColumn, String type, String now) {
		if (name == null) {
			return null;
		}
		String where = "name=? AND deleted=0" + (typeColumn == null ? "" : " AND " + typeColumn + "=?");
		String[] args = typeColumn == null ? new String[] { name } : new String[] { name, type };
		Cursor c = cr.query(uri, new String[] { "id" }, where, args, null);
		try {
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		ContentValues cv = new ContentValues();
		String id = UUID.randomUUID().toString();
		cv.put("id", id);
		cv.put("name", name);
		if (typeColumn != null) {
			cv.put(typeColumn, type);
		}
		cv.put("dt", now);
		cv.put("updateDt", now);
		cr.insert(uri, cv);
		return id;
	}

	private static String fuelTypeId(ContentResolver cr, String name, String grade, String octane, int line, String now) throws ParseException {
		if (name == null) {
			return null;
		}
		Double octaneValue = number(octane, line);
		Cursor c = cr.query(FuelTypeColumns.CONTENT_URI, new String[] { "id", "grade", "octane" }, "name=? AND deleted=0",
				new String[] { name }, null);
		try {
			while (c != null && c.moveToNext()) {
				boolean sameGrade = grade == null || grade.equalsIgnoreCase(c.getString(1));
				boolean sameOctane = octaneValue == null || (!c.isNull(2) && c.getDouble(2) == octaneValue);
				if (sameGrade && sameOctane) {
					return c.getString(0);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		ContentValues cv = new ContentValues();
		String id = UUID.randomUUID().toString();
		cv.put("id", id);
		cv.put("name", name);
		cv.put("grade", grade);
		cv.put("octane", octaneValue);
		cv.put("dt", now);
		cv.put("updateDt", now);
		cr.insert(FuelTypeColumns.CONTENT_URI, cv);
		return id;
	}
}
