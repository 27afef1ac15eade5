/*
 * Acts as the Android Application object and as a static toolbox for a vehicle fuel and service
 * log. onCreate sets up ACRA crash reporting and the settings preferences, and the static methods
 * query the content providers and database to build per-vehicle statistics and unit-labelled
 * strings. A static Properties map holds current settings such as "odometer", "measure",
 * "distance", "volume" and "currentVehicleId". loadSettingsFromDb fills that map and then calls
 * loadCurrentVehicle, and helpers that parse these values need this done first.
 * calculateEconomyStats and populateEconomyLists rebuild static economy and distance lists, which
 * getAverageEconomy, getMinEconomy, getCostPerDistance, getEconomyById and the getOverall methods
 * only read.
 */
package com.brisalio.common.driverdiary;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.google.a.a.a.ae;
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.NumberFormatter;
import com.brisalio.common.driverdiary.providers.FilesColumns;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.FuelTypeColumns;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.ServiceItemsColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.common.driverdiary.providers.SettingsColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.storage.AcraReportSender;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports carry the listed fields plus the contents of the shared preferences file named
 * "Settings". onCreate installs AcraReportSender as the sender, so report content is chosen here
 * and delivery there.
 */
@ReportsCrashes(additionalSharedPreferences = "Settings", customReportContent = {ReportField.REPORT_ID, ReportField.APP_VERSION_CODE,
		ReportField.APP_VERSION_NAME, ReportField.PACKAGE_NAME, ReportField.FILE_PATH, ReportField.PHONE_MODEL,
		ReportField.BRAND, ReportField.PRODUCT, ReportField.ANDROID_VERSION, ReportField.BUILD,
		ReportField.TOTAL_MEM_SIZE, ReportField.AVAILABLE_MEM_SIZE, ReportField.CUSTOM_DATA, ReportField.IS_SILENT,
		ReportField.STACK_TRACE, ReportField.INITIAL_CONFIGURATION, ReportField.CRASH_CONFIGURATION,
		ReportField.DISPLAY, ReportField.USER_COMMENT, ReportField.USER_EMAIL, ReportField.USER_APP_START_DATE,
		ReportField.USER_CRASH_DATE, ReportField.LOGCAT, ReportField.DEVICE_FEATURES, ReportField.ENVIRONMENT,
		ReportField.SHARED_PREFERENCES}, formKey = "")
public class Global extends Application {

	// Application context captured in onCreate and null before it runs. Every static helper
	// reaches resources, preferences and content providers through it, so they all need onCreate
	// to have run.
	private static Context appContext;
	// Process-wide string settings keyed by name. Numeric values such as "odometer" (0 calculated,
	// 1 manual) and "measure" are stored as text and parsed on each read, so a key that was never
	// set reads as null.
	private static Properties properties;
	// Economy values from the last populateEconomyLists call, newest first in both odometer modes
	// and nonzero only. economyDates holds the matching fill-up date at the same index.
	public static ArrayList<Double> fuelEconomies = new ArrayList<Double>();
	// Parallel to fuelEconomies: index i holds the dt string of the fill up whose economy is at
	// fuelEconomies[i]. Both lists are cleared and reversed together.
	public static ArrayList<String> economyDates = new ArrayList<String>();
	// Economy per fill up from the last calculateEconomyStats call, oldest first, with economyIds
	// holding the matching fuel row id at each index. In calculated mode every row gets an entry,
	// zero where no span closed. In manual mode, included partial rows get no entry.
	public static ArrayList<Double> economyValues = new ArrayList<Double>();
	public static FuelListener fuelListener;
	// Preferences file named by R.string.menu_settings. It is opened in onCreate, reopened by
	// several methods, and used as the fallback source for unit settings when a vehicle has none
	// of its own.
	private static SharedPreferences settingsPrefs;
	// Distance per fill up from whichever economy pass last ran in calculated odometer mode, with
	// distanceIds holding the fuel row id at each index. Zero entries are placeholders for first
	// and missed rows, which getAverageEconomy and getMinEconomy skip.
	public static ArrayList<Double> distanceDeltas = new ArrayList<Double>();
	public static ArrayList<String> economyIds = new ArrayList<String>();
	public static ArrayList<String> distanceIds = new ArrayList<String>();
	public static VehicleChangeListener vehicleListener;
	public static OnDataChangedListener statsListener;

	// Interfaces
	public static void setStatsListener(OnDataChangedListener listener) {
		// Each setter just replaces the static reference, so only the last registered listener is
		// held, and passing null clears it.
		statsListener = listener;
	}

	public static void setFuelListener(FuelListener listener) {
		fuelListener = listener;
	}

	public static void setVehicleListener(VehicleChangeListener listener) {
		vehicleListener = listener;
	}

	// Public methods
	public Global() {
		// Because the map is static, each process starts with an empty one. Every key reads as
		// null until loadSettingsFromDb, loadCurrentVehicle or setProperty stores a value.
		properties = new Properties();
	}

	@Override
	public void onCreate() {
		// ACRA is initialised before anything else, so a failure in the rest of onCreate can still
		// be reported.
		ACRA.init(this);

		// Replaces ACRA's default report sender with the app's own AcraReportSender for every
		// later report.
		AcraReportSender reportSender = new AcraReportSender(null);
		ACRA.getErrorReporter().setReportSender(reportSender);
		// Captured before the preferences lookup and before any static helper can be called, since
		// they all go through appContext.
		appContext = getApplicationContext();

		// The same file name is used wherever settingsPrefs is reopened, so every method reads one
		// preferences file.
		settingsPrefs = getSharedPreferences(getString(R.string.menu_settings), Context.MODE_PRIVATE);

		ae.a(this).a(false);

		super.onCreate();
	}

	public static Context getAppContext() {
		return appContext;
	}

	// The raw SQL statistics below open their database through this shared helper, while the other
	// lookups go through the content providers.
	public static DriverDiaryDbHelper getDatabase() {
		return DriverDiaryDbHelper.getInstance(getAppContext());
	}

	// Returns null for a key that was never set. Many callers pass the result straight to
	// Integer.parseInt, which throws on null.
	public static String getProperty(String name) {
		return properties.getProperty(name);
	}

	public static void setProperty(String propertyName, String propertyValue) {
		properties.setProperty(propertyName, propertyValue);
	}

	// After clearing, the parsing helpers need loadSettingsFromDb or loadCurrentVehicle to run
	// again. The format methods reload on their own when "measure" is empty.
	public static void clearProperties() {
		properties.clear();
	}

	// Removes every key from the settings file and commits synchronously. Properties already
	// loaded keep their values until something reloads them.
	public static void clearSettings() {
		settingsPrefs.edit().clear().commit();
	}

	// Removes only the userId and hasSyncData keys; isPro and any other AccountPrefs entries stay.
	public static void clearAccountPrefs() {
		SharedPreferences prefs = appContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
		Editor prefsEditor = prefs.edit();
		prefsEditor.remove("userId").remove("hasSyncData");
		prefsEditor.commit();
	}

	// Returns false rather than throwing when there is no active network. getActiveNetworkInfo can
	// return null, and the resulting NullPointerException is caught below.
	public static Boolean isNetworkAvailable() {
		try {
			ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if ((netInfo.isAvailable()) && (netInfo.isConnected())) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	// Wi-Fi and other network types give false here; isWifiConnected covers Wi-Fi. Any exception,
	// including a null active network, also gives false.
	public static Boolean isFastMobileNetwork() {
		try {
			ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// Mobile or WiMAX connections count as fast unless they are GPRS or EDGE
			if ((netInfo.getType() == ConnectivityManager.TYPE_MOBILE
					|| netInfo.getType() == ConnectivityManager.TYPE_WIMAX)
					&& netInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_EDGE
					&& netInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_GPRS) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	// Checks only the type of the active network, not whether it is connected. With no active
	// network, the null info throws and false is returned.
	public static Boolean isWifiConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	// Only the writable mounted state counts. Read-only media gives false, unlike
	// isExternalStorageReadable.
	public static Boolean isExternalStorageMounted() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		return true;
	}

	// Mounted and mounted read-only both count as readable; every other storage state gives false.
	public static Boolean isExternalStorageReadable() {
		try {
			boolean mExternalStorageAvailable = false;

			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mExternalStorageAvailable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				mExternalStorageAvailable = true;
			} else {
				mExternalStorageAvailable = false;
			}

			if (mExternalStorageAvailable == true) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	// Applies exactly the same test as isExternalStorageReadable, so read-only media also counts
	// as usable here.
	public static Boolean isExternalStorageUsable() {
		try {
			boolean mExternalStorageAvailable = false;

			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mExternalStorageAvailable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				mExternalStorageAvailable = true;
			} else {
				mExternalStorageAvailable = false;
			}

			if (mExternalStorageAvailable == true) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	// Reads "isPro" from the AccountPrefs file, the same file clearAccountPrefs edits. A missing
	// flag means false.
	public static Boolean isProAccount() {
		SharedPreferences accountPrefs = appContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
		if (accountPrefs.getBoolean("isPro", false)) {
			return true;
		} else {
			return false;
		}
	}

	// A missing or empty property means false. Otherwise Boolean.parseBoolean gives true only for
	// "true" in any letter case, so "1" or "yes" read as false.
	public static Boolean isDualPane() {
		Boolean isDualPane = false;
		if (!TextUtils.isEmpty(Global.getProperty("isDualPane"))) {
			isDualPane = Boolean.parseBoolean(Global.getProperty("isDualPane"));
		}
		return isDualPane;
	}

	// Only exactly 1 maps to true, so 0, 2 and -1 are all false. A null argument throws
	// NullPointerException when it is unboxed.
	public static Boolean intToBoolean(Integer number) {
		if (number == 1) {
			return true;
		} else {
			return false;
		}
	}

	// Treats two string-array resources as parallel key and value lists: it finds aKey's index in
	// the first and returns the value at that index in the second. For keys {"a","b"} and values
	// {"X","Y"}, key "b" gives "Y". An empty or null key, or no match, returns "". The values
	// array must reach the matched index.
	public static String lookupArrayValue(int aKeysArrayRes, int aValuesArrayRes, String aKey) {
		String returnItem = "";
		String[] keys;
		String[] values;

		if (!TextUtils.isEmpty(aKey)) {
			keys = Global.getAppContext().getResources().getStringArray(aKeysArrayRes);
			values = Global.getAppContext().getResources().getStringArray(aValuesArrayRes);

			for (int i = 0, length = keys.length; i < length; i++) {
				if (keys[i].equals(aKey)) {
					returnItem = values[i];
					break;
				}
			}
		}

		return returnItem;
	}

	// position must be a valid index into the resource array, or ArrayIndexOutOfBoundsException is
	// thrown.
	public static String getStringArrayItem(int aValuesArrayRes, int position) {
		return appContext.getResources().getStringArray(aValuesArrayRes)[position];
	}

	// Estimates a vehicle's current odometer figure. In calculated mode it is the highest fuel
	// reading in range plus odometerCorrection. In manual mode it is the sum of trip distances
	// plus startingOdometer and odometerCorrection. Either way, the highest service reading wins
	// if it is larger. For example, a top fuel reading of 12,000 with correction 50 gives 12,050,
	// but a service at 12,100 makes it 12,100. Other odometer values return 0.0.
	public static Double getTotalMiles(String vehicleId, String[] dateRange) {
		String dateQuery = "";
		List<String> queryArgs = new ArrayList<String>();
		String[] projection;
		Cursor cursor;
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		Double totalMiles = 0.0;
		Double maxMiles = 0.0;
		Double startingOdometer = 0.0;
		Double odometerCorrection = 0.0;
		String startDate;
		String endDate;

		settingsPrefs = getAppContext().getSharedPreferences(Global.getAppContext().getString(R.string.menu_settings),
				Context.MODE_PRIVATE);

		// The "odometer" property must already be set; a null value makes Integer.parseInt throw.
		Integer currentOdometer = Integer.parseInt(Global.getProperty("odometer"));

		// Arguments are added in the order their placeholders appear: vehicle id first, then the
		// start date, then the end date if one is present.
		queryArgs.add(vehicleId);
		// A null range means no date filter. An empty start date also drops the filter even when
		// an end date is given, and an empty end date leaves the range open-ended.
		if (dateRange != null) {
			startDate = dateRange[0];
			endDate = dateRange[1];

			if (!TextUtils.isEmpty(startDate)) {
				if (TextUtils.isEmpty(endDate)) {
					dateQuery = " AND datetime(dt) >= datetime(?)";
					queryArgs.add(startDate);
				} else {
					// The start is inclusive and the end exclusive. Both sides go through SQLite
					// datetime(), so stored and passed dates compare as normalised timestamps.
					dateQuery = " AND datetime(dt) >= datetime(?) AND datetime(dt) < datetime(?)";
					queryArgs.add(startDate);
					queryArgs.add(endDate);
				}
			}
		}

		// The starting odometer and correction come from the vehicle row. Null or empty columns,
		// or a missing row, leave them at 0.0.
		projection = new String[] { "startingOdometer", "odometerCorrection" };
		cursor = Global
				.getAppContext()
				.getContentResolver()
				.query(VehiclesColumns.CONTENT_URI, projection, "id=?", new String[] { vehicleId }, null);
		if (cursor != null && cursor.moveToFirst()) { // check for data
			startingOdometer = !cursor.isNull(0) && !TextUtils.isEmpty(cursor.getString(0)) ? cursor.getDouble(0)
					: startingOdometer;
			odometerCorrection = !cursor.isNull(1) && !TextUtils.isEmpty(cursor.getString(1)) ? cursor.getDouble(1)
					: odometerCorrection;
		}
		if (cursor != null)
			cursor.close();

		switch (currentOdometer) {
		// Calculated Odometer
		case 0:
			// IFNULL turns the no-rows case into 0, so the aggregate row holds a number even when
			// no fill ups match the range.
			cursor = db.rawQuery("SELECT IFNULL(MAX(fuel.miles), 0) AS totalMiles FROM fuel WHERE fuel.vehicleId=?"
					+ " AND fuel.deleted = 0" + dateQuery, queryArgs.toArray(new String[queryArgs.size()]));
			if (cursor != null) {
				if (cursor.moveToFirst()) { // check for data
					totalMiles = cursor.getDouble(0) + odometerCorrection;
				}
				cursor.close();
			}

			// The service query has no date filter, so a service reading from outside the range
			// can still raise the total.
			projection = new String[] { "miles" };
			cursor = Global
					.getAppContext()
					.getContentResolver()
					.query(ServiceColumns.CONTENT_URI, projection, "vehicleId=? AND deleted=?",
							new String[] { vehicleId, "0" }, "miles desc");
			if (cursor != null) {
				if (cursor.moveToFirst()) { // check for data
					maxMiles = cursor.getDouble(0);
				}
				cursor.close();
			}
			// Keeps whichever is larger, so a service logged after the last fill up still moves
			// the total forward.
			totalMiles = totalMiles > maxMiles ? totalMiles : maxMiles;
			break;
		// Manual Odometer
		case 1:
			// In manual mode fuel.miles holds the distance of each trip, so summing gives the
			// distance driven. The starting odometer then turns that distance into a reading.
			cursor = db.rawQuery("SELECT IFNULL(SUM(fuel.miles), 0) AS totalMiles FROM fuel WHERE fuel.vehicleId=?"
					+ " AND fuel.deleted = 0" + dateQuery, queryArgs.toArray(new String[queryArgs.size()]));
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// For example, trips of 300 and 250 with a starting odometer of 10,000 and no
					// correction give 10,550.
					totalMiles = cursor.getDouble(0) + startingOdometer + odometerCorrection;
				}
				cursor.close();
			}

			projection = new String[] { "miles" };
			cursor = Global
					.getAppContext()
					.getContentResolver()
					.query(ServiceColumns.CONTENT_URI, projection, "vehicleId=? AND deleted=?",
							new String[] { vehicleId, "0" }, "miles desc");
			if (cursor != null) {
				if (cursor.moveToFirst()) { // check for data
					maxMiles = cursor.getDouble(0);
				}
				cursor.close();
			}
			totalMiles = totalMiles > maxMiles ? totalMiles : maxMiles;
			break;
		}

		return totalMiles;
	}

	// Gives the distance driven within the range rather than an odometer reading. In calculated
	// mode it is the highest minus the lowest fuel reading; in manual mode it is the sum of trip
	// distances. Starting odometer, correction and service rows play no part, and other odometer
	// values return 0.0.
	public static Double getMileageSpan(String vehicleId, String[] dateRange) {
		String dateQuery = "";
		List<String> queryArgs = new ArrayList<String>();
		Cursor cursor;
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		Double totalMiles = 0.0;
		String startDate;
		String endDate;

		settingsPrefs = getAppContext().getSharedPreferences(Global.getAppContext().getString(R.string.menu_settings),
				Context.MODE_PRIVATE);

		Integer currentOdometer = Integer.parseInt(Global.getProperty("odometer"));

		queryArgs.add(vehicleId);
		if (dateRange != null) {
			startDate = dateRange[0];
			endDate = dateRange[1];

			if (!TextUtils.isEmpty(startDate)) {
				if (TextUtils.isEmpty(endDate)) {
					dateQuery = " AND datetime(dt) >= datetime(?)";
					queryArgs.add(startDate);
				} else {
					dateQuery = " AND datetime(dt) >= datetime(?) AND datetime(dt) < datetime(?)";
					queryArgs.add(startDate);
					queryArgs.add(endDate);
				}
			}
		}

		switch (currentOdometer) {
		// Calculated Odometer
		case 0:
			// For readings running from 12,000 to 12,500 the span is 500. A single fill up makes
			// max equal min and gives 0, and no fill ups give 0 - 0.
			cursor = db.rawQuery("SELECT IFNULL(MAX(fuel.miles), 0) AS maxMiles, IFNULL(MIN(fuel.miles), 0) AS minMiles"
					+ " FROM fuel WHERE fuel.vehicleId=? AND fuel.deleted = 0" + dateQuery,
					queryArgs.toArray(new String[queryArgs.size()]));
			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) { // check for data
					totalMiles = cursor.getDouble(0) - cursor.getDouble(1);
				}
				cursor.close();
			}
			break;
		// Manual Odometer
		case 1:
			// Manual mode sums trip distances within the range, so trips of 300 and 250 give a
			// span of 550.
			cursor = db.rawQuery("SELECT IFNULL(SUM(fuel.miles), 0) AS totalMiles FROM fuel WHERE fuel.vehicleId=?"
					+ " AND fuel.deleted = 0" + dateQuery, queryArgs.toArray(new String[queryArgs.size()]));
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					totalMiles = cursor.getDouble(0);
				}
				cursor.close();
			}
			break;
		}

		return totalMiles;
	}

	// Counts days from a start date to an end date, both defaulting to now. With a range, a
	// non-empty start is parsed, and the end is parsed only when the start was, so an empty start
	// gives zero days and thus 1. Without a range, the start is the vehicle's purchase date,
	// failing that its earliest non-deleted fill up, or now if neither exists.
	public static Integer getDaysOwned(String vehicleId, String[] dateRange) {
		Integer daysOwned = 0;
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		Cursor cursor;
		String[] projection;

		// The range branch is taken when either bound is non-null, even if the non-null one is
		// empty.
		if (dateRange != null && (dateRange[0] != null || dateRange[1] != null)) {
			if (!TextUtils.isEmpty(dateRange[0])) {
				startCal.setTime(DateUtils.parseDate(dateRange[0]).toDate());
				if (!TextUtils.isEmpty(dateRange[1])) {
					endCal.setTime(DateUtils.parseDate(dateRange[1]).toDate());
				}
			}
		} else {
			projection = new String[] { "purchaseDt" };
			cursor = Global
					.getAppContext()
					.getContentResolver()
					.query(VehiclesColumns.CONTENT_URI, projection, "id=?", new String[] { vehicleId }, null);
			if (cursor != null) {
				// The return value is ignored; the getCount check on the next line is what guards
				// the empty case.
				cursor.moveToFirst(); // check for data
				if (cursor.getCount() != 0 && !cursor.isNull(0) && !TextUtils.isEmpty(cursor.getString(0))) {
					startCal.setTime(DateUtils.parseDate(cursor.getString(0)).toDate());
				} else {
					// Fall back to the first fill up date
					cursor.close();
					// Sorted by dt, so the first row is the earliest fill up; deleted rows are
					// left out.
					cursor = Global
							.getAppContext()
							.getContentResolver()
							.query(FuelColumns.CONTENT_URI, new String[] { "dt" }, "vehicleId=? AND deleted = ?",
									new String[] { vehicleId, "0" }, "dt");
					if (cursor.moveToFirst()) { // check for data
						startCal.setTime(DateUtils.parseDate(cursor.getString(0)).toDate());
					}
				}
				cursor.close();
			}
		}

		// Joda-Time counts whole days between the two instants, so a span of 36 hours is 1 day. If
		// the start falls after the end, the count is negative.
		org.joda.time.Days period = org.joda.time.Days.daysBetween(new org.joda.time.DateTime(startCal), new org.joda.time.DateTime(endCal));
		daysOwned = period.getDays();
		// Zero becomes 1, so a vehicle bought today counts as owned for one day and a same-day
		// range never yields 0.
		daysOwned = daysOwned == 0 ? 1 : daysOwned;

		return daysOwned;
	}

	// Sums fuel.cost for the vehicle's non-deleted fill ups, optionally from start (inclusive) to
	// end (exclusive). Because of the inner join, a vehicle id with no vehicles row matches
	// nothing, and IFNULL then yields 0.
	public static BigDecimal getTotalFuelCost(String vehicleId, String startDate, String endDate) {
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		BigDecimal totalCost = new BigDecimal(0);
		List<String> queryArgs = new ArrayList<String>();
		Cursor cursor;

		queryArgs.add(vehicleId);
		String query = "SELECT IFNULL(SUM(fuel.cost), 0) as totalCost FROM vehicles INNER JOIN fuel on vehicles.id = "
				+ "fuel.vehicleId WHERE vehicles.id = ? AND fuel.deleted = 0";
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				query += " AND datetime(fuel.dt) >= datetime(?)";
				queryArgs.add(startDate);
			} else {
				query += " AND datetime(fuel.dt) >= datetime(?) AND datetime(fuel.dt) < datetime(?)";
				queryArgs.add(startDate);
				queryArgs.add(endDate);
			}
		}
		cursor = db.rawQuery(query, queryArgs.toArray(new String[queryArgs.size()]));
		if (cursor != null) {
			// The total is read as text and handed to BigDecimal, which keeps the decimal digits
			// SQLite printed; for example, "45.5" becomes 45.5.
			totalCost = cursor.moveToFirst() ? new BigDecimal(cursor.getString(cursor.getColumnIndex("totalCost")))
					: new BigDecimal(0);
			cursor.close();
		}

		return totalCost;
	}

	// Same query shape and date rules as getTotalFuelCost, applied to service.cost and service.dt.
	public static BigDecimal getTotalServiceCost(String vehicleId, String startDate, String endDate) {
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		BigDecimal totalCost = new BigDecimal(0);
		List<String> queryArgs = new ArrayList<String>();
		Cursor cursor;

		queryArgs.add(vehicleId);
		String query = "SELECT IFNULL(SUM(service.cost), 0) as totalCost FROM vehicles INNER JOIN service on "
				+ "vehicles.id = service.vehicleId WHERE vehicles.id = ? AND service.deleted = 0";
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				query += " AND datetime(service.dt) >= datetime(?)";
				queryArgs.add(startDate);
			} else {
				query += " AND datetime(service.dt) >= datetime(?) AND datetime(service.dt) < datetime(?)";
				queryArgs.add(startDate);
				queryArgs.add(endDate);
			}
		}
		cursor = db.rawQuery(query, queryArgs.toArray(new String[queryArgs.size()]));
		if (cursor != null) {
			totalCost = cursor.moveToFirst() ? new BigDecimal(cursor.getString(cursor.getColumnIndex("totalCost")))
					: new BigDecimal(0);
			cursor.close();
		}

		return totalCost;
	}

	// Same query shape and date rules as getTotalFuelCost, applied to expense.cost and expense.dt.
	public static BigDecimal getTotalExpenseCost(String vehicleId, String startDate, String endDate) {
		SQLiteDatabase db = getDatabase().getWritableDatabase();
		BigDecimal totalCost = new BigDecimal(0);
		List<String> queryArgs = new ArrayList<String>();
		Cursor cursor;

		queryArgs.add(vehicleId);
		String query = "SELECT IFNULL(SUM(expense.cost), 0) as totalCost FROM vehicles INNER JOIN expense on "
				+ "vehicles.id = expense.vehicleId WHERE vehicles.id = ? AND expense.deleted = 0";
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				query += " AND datetime(expense.dt) >= datetime(?)";
				queryArgs.add(startDate);
			} else {
				query += " AND datetime(expense.dt) >= datetime(?) AND datetime(expense.dt) < datetime(?)";
				queryArgs.add(startDate);
				queryArgs.add(endDate);
			}
		}
		cursor = db.rawQuery(query, queryArgs.toArray(new String[queryArgs.size()]));
		if (cursor != null) {
			totalCost = cursor.moveToFirst() ? new BigDecimal(cursor.getString(cursor.getColumnIndex("totalCost")))
					: new BigDecimal(0);
			cursor.close();
		}

		return totalCost;
	}

	// Wraps the rate unit label for the current measure between the two strings. Measures 0 and 1
	// give R.string.gph, 2 and 3 give R.string.lph, and anything else gives gph. For example,
	// measure 2 with "3.2 " and "" gives "3.2 " followed by the lph text.
	public static String formatFuelRate(String initialString, String endString) {
		String formattedString;

		// A missing measure first triggers loadCurrentVehicle, which fills it from the vehicle or
		// the settings file.
		if (TextUtils.isEmpty(Global.getProperty("measure"))) {
			loadCurrentVehicle();
		}
		// If it is still empty, "0" is stored so parseInt below cannot fail on an empty value, and
		// later calls skip the reload.
		if (TextUtils.isEmpty(Global.getProperty("measure")))
			Global.setProperty("measure", "0");

		switch (Integer.parseInt(Global.getProperty("measure"))) {
		// IMPERIAL
		case 0:
		case 1:
			formattedString = initialString + getAppContext().getString(R.string.gph) + endString;
			break;
		// METRIC
		case 2:
		case 3:
			formattedString = initialString + getAppContext().getString(R.string.lph) + endString;
			break;
		default:
			formattedString = initialString + getAppContext().getString(R.string.gph) + endString;
			break;
		}

		return formattedString;
	}

	// Economy label for the current measure: 0 and 1 give mpg, 2 gives lkm, 3 gives kml, and
	// anything else gives mpg. Measure 2 is also where the economy code computes volume per 100
	// distance units, which matches lkm.
	public static String formatMpgUnit(String initialString, String endString) {
		String formattedString;

		if (TextUtils.isEmpty(Global.getProperty("measure"))) {
			loadCurrentVehicle();
		}
		if (TextUtils.isEmpty(Global.getProperty("measure")))
			Global.setProperty("measure", "0");

		switch (Integer.parseInt(Global.getProperty("measure"))) {
		// IMPERIAL
		case 0:
		case 1:
			formattedString = initialString + getAppContext().getString(R.string.mpg) + endString;
			break;
		// METRIC
		case 2:
			formattedString = initialString + getAppContext().getString(R.string.lkm) + endString;
			break;
		case 3:
			formattedString = initialString + getAppContext().getString(R.string.kml) + endString;
			break;
		default:
			formattedString = initialString + getAppContext().getString(R.string.mpg) + endString;
			break;
		}

		return formattedString;
	}

	// Same mapping as formatMpgUnit, but driven by unitId instead of the "measure" property, so it
	// needs no loaded settings.
	public static String formatEconomyWithUnit(String initialString, String endString, int unitId) {
		String formattedString;
		switch (unitId) {
		// IMPERIAL
		case 0:
		case 1:
			formattedString = initialString + getAppContext().getString(R.string.mpg) + endString;
			break;
		// METRIC
		case 2:
			formattedString = initialString + getAppContext().getString(R.string.lkm) + endString;
			break;
		case 3:
			formattedString = initialString + getAppContext().getString(R.string.kml) + endString;
			break;
		default:
			formattedString = initialString + getAppContext().getString(R.string.mpg) + endString;
			break;
		}

		return formattedString;
	}

	// Volume label for the current measure: 0 and 1 give gallons, 2, 3 and 4 give liters, and
	// anything else gives gallons.
	public static String formatVolumeUnit(String initialString, String endString) {
		String formattedString;

		settingsPrefs = getAppContext().getSharedPreferences(Global.getAppContext().getString(R.string.menu_settings),
				Context.MODE_PRIVATE);

		if (TextUtils.isEmpty(Global.getProperty("measure"))) {
			loadCurrentVehicle();
		}

		if (TextUtils.isEmpty(Global.getProperty("measure")))
			Global.setProperty("measure", "0");

		switch (Integer.parseInt(Global.getProperty("measure"))) {
		// IMPERIAL
		case 0:
		case 1:
			formattedString = initialString + getAppContext().getString(R.string.gallons) + endString;
			break;
		// METRIC
		case 2:
		case 3:
		case 4:
			formattedString = initialString + getAppContext().getString(R.string.liters) + endString;
			break;
		default:
			formattedString = initialString + getAppContext().getString(R.string.gallons) + endString;
			break;
		}

		return formattedString;
	}

	// Takes a volume unit id rather than a measure: 0 and 2 give gallons and every other id gives
	// liters. The conversion code elsewhere treats 0 as US gallons, 1 as liters and 2 as imperial
	// gallons, so both gallon ids share one label.
	public static String formatVolumeUnitByIndex(String initialString, String endString, int unitIndex) {
		String formattedString;

		switch (unitIndex) {
		// GALLONS
		case 0:
		case 2:
			formattedString = initialString + getAppContext().getString(R.string.gallons) + endString;
			break;
		default:
			formattedString = initialString + getAppContext().getString(R.string.liters) + endString;
			break;
		}

		return formattedString;
	}

	// Distance label for the current measure: 0 and 1 give miles, 2 and 3 give kilometers, and
	// anything else gives miles. A missing measure is loaded or defaulted to "0" as in
	// formatFuelRate.
	public static String formatDistanceUnit(String initialString, String endString) {
		String formattedString;

		if (TextUtils.isEmpty(Global.getProperty("measure"))) {
			loadCurrentVehicle();
		}

		if (TextUtils.isEmpty(Global.getProperty("measure")))
			Global.setProperty("measure", "0");

		switch (Integer.parseInt(Global.getProperty("measure"))) {
		// IMPERIAL
		case 0:
		case 1:
			formattedString = initialString + getAppContext().getString(R.string.miles) + endString;
			break;
		// METRIC
		case 2:
		case 3:
			formattedString = initialString + getAppContext().getString(R.string.kilometers) + endString;
			break;
		default:
			formattedString = initialString + getAppContext().getString(R.string.miles) + endString;
			break;
		}

		return formattedString;
	}

	// Takes a distance unit id, where 0 is miles and 1 is kilometers as in the conversion code;
	// other ids fall back to miles.
	public static String formatDistanceUnitByIndex(String initialString, String endString, int unitIndex) {
		String formattedString;

		switch (unitIndex) {
		// IMPERIAL
		case 0:
			formattedString = initialString + getAppContext().getString(R.string.miles) + endString;
			break;
		// METRIC
		case 1:
			formattedString = initialString + getAppContext().getString(R.string.kilometers) + endString;
			break;
		default:
			formattedString = initialString + getAppContext().getString(R.string.miles) + endString;
			break;
		}

		return formattedString;
	}

	// Short-form distance label for the current measure, using the same split as
	// formatDistanceUnit: 0 and 1 give miles, 2 and 3 give kilometers.
	public static String formatDistanceShort(String initialString, String endString) {
		String formattedString;

		if (TextUtils.isEmpty(Global.getProperty("measure"))) {
			loadCurrentVehicle();
		}
		if (TextUtils.isEmpty(Global.getProperty("measure")))
			Global.setProperty("measure", "0");

		switch (Integer.parseInt(Global.getProperty("measure"))) {
		// IMPERIAL
		case 0:
		case 1:
			formattedString = initialString + getAppContext().getString(R.string.miles_short) + endString;
			break;
		// METRIC
		case 2:
		case 3:
			formattedString = initialString + getAppContext().getString(R.string.kilometers_short) + endString;
			break;
		default:
			formattedString = initialString + getAppContext().getString(R.string.miles_short) + endString;
			break;
		}

		return formattedString;
	}

	// Uses the measure grouping: 0 and 1 give miles_short, 2 and 3 give kilometers_short, and
	// anything else gives miles_short. In formatDistanceUnitByIndex, by contrast, 1 stands for
	// kilometers.
	public static String formatDistanceShortByIndex(String initialString, String endString, int unitIndex) {
		String formattedString;

		switch (unitIndex) {
		// IMPERIAL
		case 0:
		case 1:
			formattedString = initialString + getAppContext().getString(R.string.miles_short) + endString;
			break;
		// METRIC
		case 2:
		case 3:
			formattedString = initialString + getAppContext().getString(R.string.kilometers_short) + endString;
			break;
		default:
			formattedString = initialString + getAppContext().getString(R.string.miles_short) + endString;
			break;
		}

		return formattedString;
	}

	// returns volume and distance unit array for given vehicle
	public static Integer[] getVehicleUnitIds(String vehicleId) {
		Cursor cursor;
		String[] projection = new String[] { "volumeId", "distanceId" };
		// Starts from the global "volume" and "distance" properties, which must be set or parseInt
		// throws. Each is replaced by the vehicle's own column when that column is non-null and
		// non-empty, and the result is {volumeId, distanceId}.
		Integer[] unitIds = new Integer[] { Integer.parseInt(getProperty("volume")),
				Integer.parseInt(getProperty("distance")) };

		cursor = Global.getAppContext().getContentResolver()
				.query(VehiclesColumns.CONTENT_URI, projection, "id=?", new String[] { vehicleId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				if (!cursor.isNull(0) && !TextUtils.isEmpty(cursor.getString(0)))
					unitIds[0] = cursor.getInt(0);
				if (!cursor.isNull(1) && !TextUtils.isEmpty(cursor.getString(1)))
					unitIds[1] = cursor.getInt(1);
			}
			cursor.close();
		}

		return unitIds;
	}

	// Mean volume of the vehicle's full fill ups (Partial = 0) in the range; SUM divided by COUNT
	// averages only non-null values. The dates are quoted directly into the selection text, so
	// only three placeholders are bound.
	public static String getAverageGallons(String vehicleId, String startDate, String endDate) {
		String dateFilterQuery = "";
		String avgGallons = "0";
		String[] projection;
		Cursor cursor;

		// Add date filters
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
			} else {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
						+ "') AND datetime(dt) < datetime('" + endDate + "')";
			}
		}

		projection = new String[] { "(SUM(gallons) / COUNT(gallons)) AS avgGallons" };
		cursor = getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, projection,
						"vehicleId=? AND deleted = ? AND Partial = ?" + dateFilterQuery,
						new String[] { vehicleId, "0", "0" }, null);
		if (cursor.moveToFirst()) { // check for data
			avgGallons = cursor.getString(0);
		}
		cursor.close();

		return NumberFormatter.formatString(avgGallons, 3, 6);
	}

	// Both modes average distances. Manual mode averages the miles column of full fill ups in the
	// range, and other odometer values return "0".
	public static String getAverageEconomy(String vehicleId, String startDate, String endDate) {
		String dateFilterQuery = "";
		String avgValue = "0";
		Double value = 0.0;
		String[] projection;
		Cursor cursor;

		// Requires the "odometer" property to be set: 0 selects the in-memory list and 1 selects
		// the database query.
		Integer currentOdometer = Integer.parseInt(Global.getProperty("odometer"));

		switch (currentOdometer) {
		case 0:
			int distanceCount = 0;
			for (Double item : distanceDeltas) {
				if (item != 0) {
					value += item;
					distanceCount++;
				}
			}
			// With a calculated odometer, this reads distanceDeltas from the last economy pass, so
			// vehicleId and the dates are not used. Zero placeholder entries (first and missed
			// rows) are left out, as in getMinEconomy; for example, [0, 300, 240] gives 270.
			avgValue = String.valueOf(value / distanceCount);
			break;
		case 1:
			// Add date filters
			if (!TextUtils.isEmpty(startDate)) {
				if (TextUtils.isEmpty(endDate)) {
					dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
				} else {
					dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
							+ "') AND datetime(dt) < datetime('" + endDate + "')";
				}
			}

			// In manual mode each row's miles is one trip's distance, so this is the mean distance
			// per full fill up.
			projection = new String[] { "(SUM(miles) / COUNT(miles)) AS avgMiles" };
			cursor = getAppContext()
					.getContentResolver()
					.query(FuelColumns.CONTENT_URI, projection,
							"vehicleId=? AND deleted = ? AND Partial = ?" + dateFilterQuery,
							new String[] { vehicleId, "0", "0" }, null);
			if (cursor.moveToFirst()) { // check for data
				avgValue = cursor.getString(0);
			}
			cursor.close();
			break;
		}

		return NumberFormatter.formatString(avgValue, 1, 6);
	}

	// Mean price of full fill ups in the range. Rows with a price of 0 or less are left out, so
	// unpriced entries do not pull the mean down. priceScale is passed through to the currency
	// formatter.
	public static String getAveragePrice(String vehicleId, String startDate, String endDate, Integer priceScale) {
		String dateFilterQuery = "";
		String avgPrice = "0";
		String[] projection;
		Cursor cursor;

		// Add date filters
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
			} else {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
						+ "') AND datetime(dt) < datetime('" + endDate + "')";
			}
		}

		projection = new String[] { "(SUM(price) / COUNT(price)) AS avgPrice" };
		cursor = getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, projection,
						"price > 0 AND vehicleId=? AND deleted = ? AND Partial = ?" + dateFilterQuery,
						new String[] { vehicleId, "0", "0" }, null);
		if (cursor.moveToFirst()) { // check for data
			avgPrice = cursor.getString(0);
		}
		cursor.close();

		return CurrencyFormatter.formatCurrencyRange(avgPrice, 6, priceScale);
	}

	// Mean cost of full fill ups in the range, leaving out rows whose cost is 0 or less.
	public static String getAverageCost(String vehicleId, String startDate, String endDate) {
		String dateFilterQuery = "";
		String avgCost = "0";
		String[] projection;
		Cursor cursor;

		// Add date filters
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
			} else {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
						+ "') AND datetime(dt) < datetime('" + endDate + "')";
			}
		}

		projection = new String[] { "(SUM(cost) / COUNT(cost)) AS avgCost" };
		cursor = getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, projection,
						"cost > 0 AND vehicleId=? AND deleted = ? AND Partial = ?" + dateFilterQuery,
						new String[] { vehicleId, "0", "0" }, null);
		if (cursor.moveToFirst()) { // check for data
			avgCost = cursor.getString(0);
		}
		cursor.close();

		return CurrencyFormatter.formatCurrency(avgCost, 6);
	}

	// Mean of every value in fuelEconomies as left by the last populateEconomyLists call; for [25,
	// 30, 35] it gives 30. An empty list returns "0" formatted. Because that pass stores only
	// nonzero values, no placeholders dilute the mean.
	public static String getOverallAverageEconomy() {
		String avgValue = "0";
		Double value = 0.0;
		Integer i = 0;

		if (!Global.fuelEconomies.isEmpty()) {
			// Sum the objects in the array
			for (Double item : Global.fuelEconomies) {
				value += item;
				++i;
			}
			// Calculate average economy
			avgValue = String.valueOf(value / i);
		}

		return NumberFormatter.formatString(avgValue, 3, 6);
	}

	// ---------------------- Single Vehicle Minimums ----------------------
	public static String getMinGallons(String vehicleId, String startDate, String endDate) {
		// Smallest volume among the full fill ups in the range; Partial = 0 leaves out partial
		// ones.
		String dateFilterQuery = "";
		String minGallons = "0";
		String[] projection;
		Cursor cursor;

		// Add date filters
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
			} else {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
						+ "') AND datetime(dt) < datetime('" + endDate + "')";
			}
		}

		projection = new String[] { "MIN(gallons) AS minGallons" };
		cursor = getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, projection,
						"vehicleId=? AND deleted = ? AND Partial = ?" + dateFilterQuery,
						new String[] { vehicleId, "0", "0" }, null);
		if (cursor.moveToFirst()) { // check for data
			minGallons = cursor.getString(0);
		}
		cursor.close();

		return NumberFormatter.formatString(minGallons, 3, 6);
	}

	// Like getAverageEconomy, both modes work on distances. Calculated mode takes the smallest
	// nonzero entry of distanceDeltas from the last economy pass and ignores vehicleId and dates;
	// if every entry is zero, the result stays "0". Manual mode queries the smallest positive trip
	// distance among full fill ups in the range.
	public static String getMinEconomy(String vehicleId, String startDate, String endDate) {
		String dateFilterQuery = "";
		String minEconomy = "0";
		String[] projection;
		Cursor cursor;

		settingsPrefs = getAppContext().getSharedPreferences(Global.getAppContext().getString(R.string.menu_settings),
				Context.MODE_PRIVATE);

		Integer currentOdometer = Integer.parseInt(Global.getProperty("odometer"));

		switch (currentOdometer) {
		case 0:
			if (!distanceDeltas.isEmpty()) {
				ArrayList<Double> nonzeroList = new ArrayList<Double>();
				for (Double dist : distanceDeltas) {
					if (dist != 0) {
						nonzeroList.add(dist);
					}
				}

				if (!nonzeroList.isEmpty()) {
					minEconomy = Collections.min(nonzeroList).toString();
				}
			}
			break;
		case 1:
			// Add date filters
			if (!TextUtils.isEmpty(startDate)) {
				if (TextUtils.isEmpty(endDate)) {
					dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
				} else {
					dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
							+ "') AND datetime(dt) < datetime('" + endDate + "')";
				}
			}

			projection = new String[] { "MIN(miles) AS minMiles" };
			cursor = getAppContext()
					.getContentResolver()
					.query(FuelColumns.CONTENT_URI, projection,
							"vehicleId=? AND deleted = ? AND Partial = ? AND miles > ?" + dateFilterQuery,
							new String[] { vehicleId, "0", "0", "0" }, null);
			if (cursor.moveToFirst()) { // check for data
				minEconomy = cursor.getString(0);
			}
			cursor.close();
			break;
		}

		return NumberFormatter.formatString(minEconomy, 1, 6);
	}

	// Smallest positive price among full fill ups in the range; zero-price rows are excluded so
	// they cannot become the minimum.
	public static String getMinPrice(String vehicleId, String startDate, String endDate, Integer priceScale) {
		String dateFilterQuery = "";
		String minPrice = "0";
		String[] projection;
		Cursor cursor;

		// Add date filters
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
			} else {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
						+ "') AND datetime(dt) < datetime('" + endDate + "')";
			}
		}

		projection = new String[] { "MIN(price) AS minPrice" };
		cursor = getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, projection,
						"price > 0 AND vehicleId=? AND deleted = ? AND Partial = ?" + dateFilterQuery,
						new String[] { vehicleId, "0", "0" }, null);
		if (cursor.moveToFirst()) { // check for data
			minPrice = cursor.getString(0);
		}
		cursor.close();

		return CurrencyFormatter.formatCurrencyRange(minPrice, 6, priceScale);
	}

	// Smallest positive cost among full fill ups in the range; zero-cost rows are excluded for the
	// same reason as in getMinPrice.
	public static String getMinCost(String vehicleId, String startDate, String endDate) {
		String dateFilterQuery = "";
		String minCost = "0";
		String[] projection;
		Cursor cursor;

		// Add date filters
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
			} else {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
						+ "') AND datetime(dt) < datetime('" + endDate + "')";
			}
		}

		projection = new String[] { "MIN(cost) AS minCost" };
		cursor = getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, projection,
						"cost > 0 AND vehicleId=? AND deleted = ? AND Partial = ?" + dateFilterQuery,
						new String[] { vehicleId, "0", "0" }, null);
		if (cursor.moveToFirst()) { // check for data
			minCost = cursor.getString(0);
		}
		cursor.close();

		return CurrencyFormatter.formatCurrency(minCost, 6);
	}

	// Smallest value in fuelEconomies from the last populateEconomyLists call. That pass stores
	// only nonzero values, so no zero filter is needed here as it is in getMinEconomy.
	public static String getOverallMinEconomy() {
		String minValue = "0";

		if (!Global.fuelEconomies.isEmpty()) {
			minValue = Collections.min(Global.fuelEconomies).toString();
		}

		return NumberFormatter.formatString(minValue, 3, 6);
	}

	// ---------------------- Single Vehicle Maximums ----------------------
	public static String getMaxGallons(String vehicleId, String startDate, String endDate) {
		// Largest volume among full fill ups in the range.
		String dateFilterQuery = "";
		String maxGallons = "0";
		String[] projection;
		Cursor cursor;

		// Add date filters
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
			} else {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
						+ "') AND datetime(dt) < datetime('" + endDate + "')";
			}
		}

		projection = new String[] { "MAX(gallons) AS maxGallons" };
		cursor = getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, projection,
						"vehicleId=? AND deleted = ? AND Partial = ?" + dateFilterQuery,
						new String[] { vehicleId, "0", "0" }, null);
		if (cursor.moveToFirst()) { // check for data
			maxGallons = cursor.getString(0);
		}
		cursor.close();

		return NumberFormatter.formatString(maxGallons, 3, 6);
	}

	// Largest distance. Calculated mode takes the maximum of distanceDeltas from the last economy
	// pass; zeros are included, but they cannot win unless nothing is positive. Manual mode
	// queries the largest trip distance among full fill ups in the range.
	public static String getMaxEconomy(String vehicleId, String startDate, String endDate) {
		String dateFilterQuery = "";
		String maxEconomy = "0";
		String[] projection;
		Cursor cursor;

		settingsPrefs = getAppContext().getSharedPreferences(Global.getAppContext().getString(R.string.menu_settings),
				Context.MODE_PRIVATE);

		Integer currentOdometer = Integer.parseInt(Global.getProperty("odometer"));

		switch (currentOdometer) {
		case 0:
			if (!distanceDeltas.isEmpty()) {
				maxEconomy = Collections.max(distanceDeltas).toString();
			}
			break;
		case 1:
			// Add date filters
			if (!TextUtils.isEmpty(startDate)) {
				if (TextUtils.isEmpty(endDate)) {
					dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
				} else {
					dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
							+ "') AND datetime(dt) < datetime('" + endDate + "')";
				}
			}

			projection = new String[] { "MAX(miles) AS maxMiles" };
			cursor = getAppContext()
					.getContentResolver()
					.query(FuelColumns.CONTENT_URI, projection,
							"vehicleId=? AND deleted = ? AND Partial = ?" + dateFilterQuery,
							new String[] { vehicleId, "0", "0" }, null);
			if (cursor.moveToFirst()) { // check for data
				maxEconomy = cursor.getString(0);
			}
			cursor.close();
			break;
		}

		return NumberFormatter.formatString(maxEconomy, 1, 6);
	}

	// Largest price among full fill ups in the range. No price filter is needed, because zero rows
	// cannot be the maximum unless every price is zero.
	public static String getMaxPrice(String vehicleId, String startDate, String endDate, Integer priceScale) {
		String dateFilterQuery = "";
		String maxPrice = "0";
		String[] projection;
		Cursor cursor;

		// Add date filters
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
			} else {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
						+ "') AND datetime(dt) < datetime('" + endDate + "')";
			}
		}

		projection = new String[] { "MAX(price) AS maxPrice" };
		cursor = getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, projection,
						"vehicleId=? AND deleted = ? AND Partial = ?" + dateFilterQuery,
						new String[] { vehicleId, "0", "0" }, null);
		if (cursor.moveToFirst()) { // check for data
			maxPrice = cursor.getString(0);
		}
		cursor.close();

		return CurrencyFormatter.formatCurrencyRange(maxPrice, 6, priceScale);
	}

	// Largest cost among full fill ups in the range, with no filter for the same reason as
	// getMaxPrice.
	public static String getMaxCost(String vehicleId, String startDate, String endDate) {
		String dateFilterQuery = "";
		String maxCost = "0";
		String[] projection;
		Cursor cursor;

		// Add date filters
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
			} else {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
						+ "') AND datetime(dt) < datetime('" + endDate + "')";
			}
		}

		projection = new String[] { "MAX(cost) AS maxCost" };
		cursor = getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, projection,
						"vehicleId=? AND deleted = ? AND Partial = ?" + dateFilterQuery,
						new String[] { vehicleId, "0", "0" }, null);
		if (cursor.moveToFirst()) { // check for data
			maxCost = cursor.getString(0);
		}
		cursor.close();

		return CurrencyFormatter.formatCurrency(maxCost, 6);
	}

	// Largest value in fuelEconomies from the last populateEconomyLists call, or "0" formatted
	// when the list is empty.
	public static String getOverallMaxEconomy() {
		String maxValue = "0";

		if (!Global.fuelEconomies.isEmpty()) {
			maxValue = Collections.max(Global.fuelEconomies).toString();
		}

		return NumberFormatter.formatString(maxValue, 3, 6);
	}

	// Counts full fill ups only, so partial entries in the range are not included. COUNT returns 0
	// rather than NULL when nothing matches.
	public static String getFillUpCount(String vehicleId, String startDate, String endDate) {
		String dateFilterQuery = "";
		String totalCount = "0";
		String[] projection;
		Cursor cursor;

		// Add date filters
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
			} else {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
						+ "') AND datetime(dt) < datetime('" + endDate + "')";
			}
		}

		projection = new String[] { "COUNT(_id) AS totalFillUps" };
		cursor = getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, projection,
						"vehicleId=? AND deleted = ? AND Partial = ?" + dateFilterQuery,
						new String[] { vehicleId, "0", "0" }, null);
		if (cursor.moveToFirst()) { // check for data
			totalCount = cursor.getString(0);
		}
		cursor.close();

		return totalCount.toString();
	}

	// Sums the volume of full fill ups only, so volume bought in partial fill ups is not part of
	// this total.
	public static String getTotalGallons(String vehicleId, String startDate, String endDate) {
		String dateFilterQuery = "";
		String totalGallons = "0";
		String[] projection;
		Cursor cursor;

		// Add date filters
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate + "')";
			} else {
				dateFilterQuery += " AND datetime(dt) >= datetime('" + startDate
						+ "') AND datetime(dt) < datetime('" + endDate + "')";
			}
		}

		projection = new String[] { "SUM(gallons) AS totalGallons" };
		cursor = getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, projection,
						"vehicleId=? AND deleted = ? AND Partial = ?" + dateFilterQuery,
						new String[] { vehicleId, "0", "0" }, null);
		if (cursor.moveToFirst()) { // check for data
			totalGallons = cursor.getString(0);
		}
		cursor.close();

		return NumberFormatter.formatString(totalGallons, 3, 6);
	}

	// Predicts the next fill-up date from the newest sampleSize fill ups, partial ones included.
	// The days between the oldest and newest of them, divided by the number of gaps, are added to
	// the newest date. Five rows spanning 40 days give 40 / 4 = 10, so the result is the newest
	// date plus 10 days. Fewer than two rows return the fuel_error_data text.
	public static String getAverageDaysBetweenFillUps(String vehicleId, Integer sampleSize) {
		int averageDays;
		String resultString;
		String newestDate = null;
		String oldestDate;
		String[] projection;
		Cursor cursor;

		projection = new String[] { "dt" };
		// sampleSize is appended to the sort clause as a LIMIT. DESC order makes the first row the
		// newest of the sample and the last row the oldest.
		cursor = getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, projection, "vehicleId=? AND deleted = ?",
						new String[] { vehicleId, "0" }, "dt DESC LIMIT " + sampleSize.toString());
		if (cursor != null) {
			if (cursor.getCount() > 1) {
				if (cursor.moveToFirst()) { // check for data
					newestDate = cursor.getString(0);
					cursor.moveToLast();
					oldestDate = cursor.getString(0);
				} else {
					oldestDate = null;
				}

				org.joda.time.DateTime start = DateUtils.parseDate(newestDate);
				// Integer division drops the remainder, so a 43-day span over 4 gaps gives 10, not
				// 10.75.
				averageDays = org.joda.time.Days.daysBetween(DateUtils.parseDate(oldestDate), start).getDays() / (cursor.getCount() - 1);
				cursor.close();
				resultString = DateUtils.formatDate(start.plusDays(averageDays).toDate(), 0);
			} else {
				cursor.close();
				resultString = Global.getAppContext().getString(R.string.fuel_error_data);
			}
		} else {
			resultString = Global.getAppContext().getString(R.string.fuel_error_data);
		}

		return resultString;
	}

	// Averages distance per fill up over the newest sampleSize rows, partial ones included. Each
	// reading is converted into the global "distance" unit when its own distanceId differs.
	// Calculated mode spreads the span between the newest and oldest reading over the gaps; manual
	// mode averages the trip distances.
	public static String getLifetimeEconomy(String vehicleId, Integer sampleSize) {
		Double averageEconomy = 0.0;
		String resultString;
		Cursor cursor;
		Integer currentOdometer = Integer.parseInt(Global.getProperty("odometer"));
		Integer comparisonUnit = Integer.parseInt(Global.getProperty("distance"));

		// In the check below, && binds tighter than ||. So manual mode (1) goes on with any number
		// of rows, calculated mode (0) needs at least two, and any other mode returns the
		// fuel_error_data text.
		cursor = getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, new String[] { "miles", "distanceId" }, "vehicleId=? AND deleted = ?",
						new String[] { vehicleId, "0" }, "dt DESC LIMIT " + sampleSize.toString());
		// check for data
		if (cursor.getCount() > 1 && currentOdometer == 0 || currentOdometer == 1) {
			// With no rows in manual mode this fails, averageEconomy stays 0.0, and that value is
			// formatted as the result.
			if (cursor.moveToFirst()) {
				switch (currentOdometer) {
				case 0: {
					// A reading already in comparisonUnit is used as is. Otherwise, a comparison
					// unit of 0 means the reading is kilometers to convert to miles (× 0.621371),
					// and any other unit means miles to convert to kilometers (× 1.60934).
					Double newestMileage = cursor.getInt(1) == comparisonUnit ? cursor.getDouble(0)
							: comparisonUnit == 0 ? cursor.getDouble(0) * 0.621371 : cursor.getDouble(0) * 1.60934;
					cursor.moveToLast();
					Double oldestMileage = cursor.getInt(1) == comparisonUnit ? cursor.getDouble(0)
							: comparisonUnit == 0 ? cursor.getDouble(0) * 0.621371 : cursor.getDouble(0) * 1.60934;
					// With a calculated odometer, the span between the newest and oldest reading
					// is divided by the intervals between the rows. For example, 12,500 − 12,000
					// over 5 rows gives 125.
					averageEconomy = (newestMileage - oldestMileage) / (cursor.getCount() - 1);
					break;
				}
				case 1: {
					// Manual mode sums the converted trip distances and divides by the row count,
					// so trips of 300 and 250 give 275.
					Double distanceSum = cursor.getInt(1) == comparisonUnit ? cursor.getDouble(0)
							: comparisonUnit == 0 ? cursor.getDouble(0) * 0.621371 : cursor.getDouble(0) * 1.60934;
					while (cursor.moveToNext()) {
						distanceSum += cursor.getInt(1) == comparisonUnit ? cursor.getDouble(0)
								: comparisonUnit == 0 ? cursor.getDouble(0) * 0.621371 : cursor.getDouble(0) * 1.60934;
					}
					averageEconomy = distanceSum / cursor.getCount();
					break;
				}
				default:
					break;
				}
			}
			cursor.close();
			resultString = NumberFormatter.formatString(averageEconomy.toString(), 1, 6);
		} else {
			cursor.close();
			resultString = getAppContext().getString(R.string.fuel_error_data);
		}

		return resultString;
	}

	// Handles a value with a single character before the decimal point and one or two digits after
	// it: it appends digits to the string form and parses it back. One decimal gets "09" and two
	// decimals get "9", so 3.5 becomes 3.509 and 3.25 becomes 3.259. Values such as 12.5, 3.125
	// and -3.5 come back unchanged.
	public static Double formatDecimal(Double number) {
		String numString = number.toString();
		Integer decimalCount = numString.substring(numString.lastIndexOf(".") + 1).length();
		Integer preciseCount = numString.substring(0, numString.lastIndexOf(".")).length();

		if (preciseCount == 1 && decimalCount < 3) {
			switch (decimalCount) {
			case 1:
				numString += "09";
				break;
			case 2:
				numString += "9";
				break;
			}

			return Double.parseDouble(numString);
		} else {
			return Double.parseDouble(numString);
		}
	}

	// Multiplies the tank volume, converted into the global "volume" unit, by the average of the
	// newest sampleSize economy values, which gives a distance per tank in current units. For a
	// 50-liter tank at 8 L/100 km, 100 / 8 = 12.5 and the result is 625. A missing tank returns
	// the fuel_add_tank text, and a tank volume that stays 0 returns fuel_error_data.
	public static String getCostPerDistance(String vehicleId, Integer sampleSize) {
		String resultString = getAppContext().getString(R.string.fuel_error_data);
		Double tankVolume = 0.0;
		Double fuelEconomy = 0.0;
		// Both properties must already be set, since they are parsed directly.
		Integer volumeUnit = Integer.parseInt(getProperty("volume"));
		Integer measure = Integer.parseInt(getProperty("measure"));
		Cursor cursor;

		cursor = Global
				.getAppContext()
				.getContentResolver()
				.query(VehiclesColumns.CONTENT_URI, new String[] { "tank", "tankVolumeId" }, "id=?",
						new String[] { vehicleId }, null);
		// A missing vehicle row or a null cursor leaves tankVolume at 0.0, which ends in the
		// fuel_error_data result.
		if (cursor != null && cursor.moveToFirst()) { // check for data
			if (cursor.isNull(0) || TextUtils.isEmpty(cursor.getString(0))) {
				cursor.close();
				resultString = getAppContext().getString(R.string.fuel_add_tank);
				return resultString;
			} else {
				// An empty tank unit is taken to already be in the global volume unit.
				if (TextUtils.isEmpty(cursor.getString(1)) || cursor.getInt(1) == volumeUnit) {
					tankVolume = cursor.getDouble(0);
				} else {
					// Unit ids follow the conversion comments: 0 is US gallons, 1 liters and 2
					// imperial gallons. A pair involving any other id leaves tankVolume at 0.0.
					Integer tankVolumeIn = cursor.getInt(1);
					// To US gallons
					if (volumeUnit == 0 && tankVolumeIn == 1) {
						tankVolume = cursor.getDouble(0) * 0.264172;
					} else if (volumeUnit == 0 && tankVolumeIn == 2) {
						tankVolume = cursor.getDouble(0) * 1.20095;
					}
					// To liters
					else if (volumeUnit == 1 && tankVolumeIn == 0) {
						tankVolume = cursor.getDouble(0) * 3.78541;
					} else if (volumeUnit == 1 && tankVolumeIn == 2) {
						tankVolume = cursor.getDouble(0) * 4.54609;
					}
					// To imperial gallons
					else if (volumeUnit == 2 && tankVolumeIn == 1) {
						tankVolume = cursor.getDouble(0) * 0.219969;
					} else if (volumeUnit == 2 && tankVolumeIn == 0) {
						tankVolume = cursor.getDouble(0) * 0.832674;
					}
				}
			}
		}
		if (cursor != null)
			cursor.close();

		// Get average fuel economy
		if (!economyValues.isEmpty()) {
			// Sum the newest values in the array
			Collections.reverse(economyValues);
			Collections.reverse(economyIds);
			Integer index = 0;
			for (Double item : economyValues) {
				// Only the newest sampleSize real values are summed (zero placeholders are left
				// out), and the sum is divided by how many were summed.
				if (index >= sampleSize) {
					break;
				} else if (item != 0) {
					fuelEconomy += item;
					++index;
				}
			}
			// Calculate average economy
			fuelEconomy = fuelEconomy / index;
			// Reversing both lists back restores their original order. Since they always move
			// together, the id-to-value pairing that getEconomyById uses holds throughout.
			Collections.reverse(economyValues);
			Collections.reverse(economyIds);
		}

		// Measure 2 values are volume per 100 distance units, so 100 divided by the value turns
		// them into distance per volume before multiplying by the tank.
		if (measure == 2) {
			fuelEconomy = 100 / fuelEconomy;
		}

		if (tankVolume > 0) {
			resultString = NumberFormatter.formatString(String.valueOf(tankVolume * fuelEconomy), 1, 6);
		}

		return resultString;
	}

	// Finds the fuel id's position in distanceIds and formats the delta at the same index, which
	// relies on the two lists being appended together. Unknown ids, or lists not yet filled by an
	// economy pass, give the n_a text.
	public static String getDistanceDeltaById(String fuelId) {
		String distanceUsed;

		if (!distanceDeltas.isEmpty() && !distanceIds.isEmpty() && distanceIds.indexOf(fuelId) != -1) {
			distanceUsed = NumberFormatter.formatDouble(distanceDeltas.get(distanceIds.indexOf(fuelId)), 1, 6);
		} else {
			distanceUsed = getAppContext().getString(R.string.n_a);
		}

		return distanceUsed;
	}

	// Same positional lookup in economyIds and economyValues, but an unknown id gives "0" rather
	// than a not-available text.
	public static String getEconomyById(String fuelId) {
		String fuelEconomy;

		if (!economyValues.isEmpty() && !economyIds.isEmpty() && economyIds.indexOf(fuelId) != -1) {
			fuelEconomy = NumberFormatter.formatDouble(economyValues.get(economyIds.indexOf(fuelId)), 3, 6);
		} else {
			fuelEconomy = "0";
		}

		return fuelEconomy;
	}

	// Picks green, red or yellow for a value compared with an average. For measure 2, lower is
	// better and the neutral band is ±0.1. For every other measure, higher is better and the band
	// is ±0.5. So an average of 30 gives green for 30.6 and yellow for 30.4, and with measure 2 an
	// average of 8.0 gives green for 7.8. Null inputs count as 0.
	public static int getComparisonColor(Float currentValue, Float avgValue) {
		int color;

		// A null odometer property is treated as unloaded vehicle settings. Loading them also
		// fills "measure" before it is parsed below.
		if (Global.getProperty("odometer") == null)
			Global.loadCurrentVehicle();

		Integer measure = Integer.parseInt(Global.getProperty("measure"));

		if (currentValue == null)
			currentValue = 0f;
		if (avgValue == null)
			avgValue = 0f;

		// Java matches case labels regardless of their order, so the default listed first still
		// applies only to values other than 2.
		switch (measure) {
		// FUEL ECONOMY
		default:
			if (currentValue > avgValue + .5) {
				color = Color.argb(255, 0, 153, 0);
			} else if (currentValue < avgValue - .5) {
				color = Color.argb(255, 255, 0, 0);
			} else {
				color = Color.argb(255, 204, 204, 0);
			}
			break;
		// FUEL CONSUMPTION
		case 2:
			if (currentValue < avgValue - .1) {
				color = Color.argb(255, 0, 153, 0);
			} else if (currentValue > avgValue + .1) {
				color = Color.argb(255, 255, 0, 0);
			} else {
				color = Color.argb(255, 204, 204, 0);
			}
			break;
		}

		return color;
	}

	// Recomputes a vehicle's average economy and rebuilds economyValues and economyIds, plus
	// distanceDeltas and distanceIds in calculated mode. Rows are converted to the current
	// measure: 0 uses miles and US gallons, 1 and 4 miles and imperial gallons, 2 and 3 kilometers
	// and liters. Measure 2 yields volume per 100 distance units and the others distance per
	// volume. Excluded rows get a value but are left out of the average.
	public static String calculateEconomyStats(String vehicleId) {
		settingsPrefs = getAppContext().getSharedPreferences(Global.getAppContext().getString(R.string.menu_settings),
				Context.MODE_PRIVATE);

		// set after a skipped partial fill up so the next entry starts over
		Boolean skippedPartial = false;
		Boolean includePartial;
		Cursor cursor;
		Integer validFillUps = 0;
		Double fuelEconomy = 0.0;
		Double partialMiles = 0.0;
		Double partialGallons = 0.0;
		Double prevMiles = 0.0;
		Double econValue = 0.0;

		if (Global.getProperty("odometer") == null)
			Global.loadCurrentVehicle();

		// Whether partial fill ups join a span. loadSettingsFromDb stores this from the settings
		// row, and true is assumed when it is absent.
		includePartial = settingsPrefs.getBoolean("partial", true);
		Integer measure = Integer.parseInt(Global.getProperty("measure"));

		Integer currentOdometer = Integer.parseInt(Global.getProperty("odometer"));
		try {
			// The lists are cleared before any early return, so a vehicle with one fill up or none
			// leaves them empty rather than holding results from an earlier call.
			economyValues.clear();
			economyIds.clear();
			distanceDeltas.clear();
			distanceIds.clear();

			switch (currentOdometer) {
			// Start Odometer (Calculated)
			case 0:
				// Calculated mode treats miles as odometer readings. Ordering by dt and then miles
				// keeps same-day fill ups in odometer order, which the subtraction of consecutive
				// readings depends on.
				cursor = Global
						.getAppContext()
						.getContentResolver()
						.query(FuelColumns.CONTENT_URI,
								new String[] { "id", "miles", "gallons", "partial", "missed", "unitOfMeasureId",
										"volumeId", "distanceId", "exclude" }, "vehicleId=? AND deleted = ?",
								new String[] { vehicleId, "0" }, "dt, miles");
				if (cursor == null) {
					return "0";
				}
				// At least two readings are needed for one distance, so a single row returns "0"
				// with the lists empty.
				if (cursor.getCount() <= 1) {
					cursor.close();
					return "0";
				}

				while (cursor.moveToNext()) { // check for data
					Integer isPartial = cursor.getInt(cursor.getColumnIndex("partial"));
					Integer isMissed = cursor.getInt(cursor.getColumnIndex("missed"));
					Integer isExcluded = cursor.getInt(cursor.getColumnIndex("exclude"));
					Integer volumeUnit = cursor.getInt(cursor.getColumnIndex("volumeId"));
					Integer distanceUnit = cursor.getInt(cursor.getColumnIndex("distanceId"));

					Double miles;
					Double gallons;

					// Every row is brought into the units of the current measure before any
					// arithmetic, so entries logged in different units can be combined in one
					// span.
					switch (measure) {
					case 0:
						switch (distanceUnit) {
						case 1:
							// Convert kilometers to miles
							miles = cursor.getDouble(cursor.getColumnIndex("miles")) * 0.621371;
							break;
						default:
							miles = cursor.getDouble(cursor.getColumnIndex("miles"));
							break;
						}

						switch (volumeUnit) {
						case 1:
							// Convert liters to US gallons
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 0.264172;
							break;
						case 2:
							// Convert imperial gallons to US gallons
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 1.20095;
							break;
						default:
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
							break;
						}
						break;
					case 1:
					case 4:
						switch (distanceUnit) {
						case 1:
							// Convert kilometers to miles
							miles = cursor.getDouble(cursor.getColumnIndex("miles")) * 0.621371;
							break;
						default:
							miles = cursor.getDouble(cursor.getColumnIndex("miles"));
							break;
						}

						switch (volumeUnit) {
						case 0:
							// Convert US gallons to imperial gallons
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 0.832674;
							break;
						case 1:
							// Convert liters to imperial gallons
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 0.219969;
							break;
						default:
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
							break;
						}
						break;
					case 2:
					case 3:
						switch (distanceUnit) {
						case 0:
							// Convert miles to kilometers
							miles = cursor.getDouble(cursor.getColumnIndex("miles")) * 1.60934;
							break;
						default:
							miles = cursor.getDouble(cursor.getColumnIndex("miles"));
							break;
						}

						switch (volumeUnit) {
						case 0:
							// Convert US gallons to liters
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 3.78541;
							break;
						case 2:
							// Convert imperial gallons to liters
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 4.54609;
							break;
						default:
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
							break;
						}
						break;
					// Other measure values use the stored numbers unconverted.
					default:
						miles = cursor.getDouble(cursor.getColumnIndex("miles"));
						gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
						break;
					}

					// With partials turned off, a partial row ends the current span. The
					// accumulators reset, its reading becomes the new start, and skippedPartial
					// makes the next row reseed the start as well, so neither row produces an
					// economy value.
					if (intToBoolean(isPartial) && !includePartial) {
						// skip partial items when includePartial = false
						partialMiles = 0.0;
						partialGallons = 0.0;
						econValue = 0.0;
						skippedPartial = true;
						prevMiles = miles;
					} else if (skippedPartial) {
						partialMiles = 0.0;
						partialGallons = 0.0;
						econValue = 0.0;
						skippedPartial = false;
						prevMiles = miles;
					} else {
						// A full, non-missed row closes a span when an earlier reading exists, and
						// prevMiles > 0 is that test, so a first reading of exactly 0 leaves the
						// next row without a value. The span covers any partial distance and
						// volume since the last full fill up. For example, a partial at +150 with
						// 5 gallons, then a full at +150 with 6 gallons, gives 300 / 11 ≈ 27.3.
						if (prevMiles > 0 && !intToBoolean(isPartial) && !intToBoolean(isMissed)) {
							Double currentMiles = partialMiles + (miles - prevMiles);
							Double currentGallons = partialGallons + gallons;

							// The stored delta is only the last leg, miles minus the previous
							// reading. In the partial example above it is 150, while the economy
							// covers 300.
							distanceDeltas.add(miles - prevMiles);
							distanceIds.add(cursor.getString(0));

							// With measure 2 the figure is volume per 100 distance units, so 40
							// liters over 500 km gives 8. Otherwise it is distance over volume, so
							// 300 miles on 10 gallons gives 30.
							if (measure == 2) {
								econValue = (currentGallons / currentMiles) * 100;
							} else {
								econValue = currentMiles / currentGallons;
							}

							// Excluded rows still have their value stored below but do not count
							// toward the average.
							if (!intToBoolean(isExcluded)) {
								fuelEconomy += econValue;
								++validFillUps;
							}

							// prevMiles is set again to this row's reading further down, so the
							// next span starts at this fill up.
							partialMiles = 0.0;
							partialGallons = 0.0;
							prevMiles = 0.0;
						}

						// Do not calculate economy for first fill up
						if (cursor.isFirst()) {
							// The first row has no earlier reading, so it yields no distance. If
							// it is partial, its volume still counts toward the span that the next
							// full fill up closes.
							if (intToBoolean(isPartial)) {
								partialGallons += gallons;
							}

							// A zero placeholder keeps the first row represented in distanceDeltas
							// and distanceIds.
							distanceDeltas.add(0.0);
							distanceIds.add(cursor.getString(0));
							econValue = 0.0;
							prevMiles = miles;
						} else {
							// A partial row adds its leg and volume to the running span. It
							// records the running distance so far as its delta and has no economy
							// of its own.
							if (intToBoolean(isPartial)) {
								partialMiles += miles - prevMiles;
								partialGallons += gallons;
								distanceDeltas.add(partialMiles);
								distanceIds.add(cursor.getString(0));
								econValue = 0.0;
							}

							// A missed row drops the accumulated distance and volume, starts a new
							// span from its own reading, and records a zero delta.
							if (intToBoolean(isMissed)) {
								partialMiles = 0.0;
								partialGallons = 0.0;
								econValue = 0.0;
								distanceDeltas.add(0.0);
								distanceIds.add(cursor.getString(0));
								prevMiles = miles;
							} else {
								prevMiles = miles;
							}
						}
					}

					// Every path through the loop reaches this point, so each row adds one entry,
					// zero when no span closed, and economyIds lines up one-to-one with the rows
					// processed.
					economyValues.add(econValue);
					economyIds.add(cursor.getString(0));
				}

				cursor.close();

				// Calculate average fuel economy
				fuelEconomy = fuelEconomy > 0 ? fuelEconomy / validFillUps : 0.0;
				break;
			// Manual Odometer Only
			case 1:
				// Manual mode treats miles as the distance of each trip, so no earlier reading is
				// needed and rows are taken in date order.
				cursor = Global
						.getAppContext()
						.getContentResolver()
						.query(FuelColumns.CONTENT_URI,
								new String[] { "id", "miles", "gallons", "partial", "unitOfMeasureId", "volumeId",
										"distanceId", "dt", "exclude" }, "vehicleId=? AND deleted = ?",
								new String[] { vehicleId, "0" }, "dt");
				if (cursor != null) {
					while (cursor.moveToNext()) { // check for data
						Integer isPartial = cursor.getInt(cursor.getColumnIndex("partial"));
						Integer isExcluded = cursor.getInt(cursor.getColumnIndex("exclude"));
						Integer volumeUnit = cursor.getInt(cursor.getColumnIndex("volumeId"));
						Integer distanceUnit = cursor.getInt(cursor.getColumnIndex("distanceId"));

						// skip partial items when includePartial = false
						if (intToBoolean(isPartial) && !includePartial) {
							// Skipped partial rows drop any partial distance and volume gathered
							// so far and get a zero entry in economyValues.
							partialMiles = 0.0;
							partialGallons = 0.0;
							economyValues.add(0.0);
							economyIds.add(cursor.getString(0));
							continue;
						}

						Double miles;
						Double gallons;

						switch (measure) {
						case 0:
							switch (distanceUnit) {
							case 1:
								// Convert kilometers to miles
								miles = cursor.getDouble(cursor.getColumnIndex("miles")) * 0.621371;
								break;
							default:
								miles = cursor.getDouble(cursor.getColumnIndex("miles"));
								break;
							}

							switch (volumeUnit) {
							case 1:
								// Convert liters to US gallons
								gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 0.264172;
								break;
							case 2:
								// Convert imperial gallons to US gallons
								gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 1.20095;
								break;
							default:
								gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
								break;
							}
							break;
						case 1:
						case 4:
							switch (distanceUnit) {
							case 1:
								// Convert kilometers to miles
								miles = cursor.getDouble(cursor.getColumnIndex("miles")) * 0.621371;
								break;
							default:
								miles = cursor.getDouble(cursor.getColumnIndex("miles"));
								break;
							}

							switch (volumeUnit) {
							case 0:
								// Convert US gallons to imperial gallons
								gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 0.832674;
								break;
							case 1:
								// Convert liters to imperial gallons
								gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 0.219969;
								break;
							default:
								gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
								break;
							}
							break;
						case 2:
						case 3:
							switch (distanceUnit) {
							case 0:
								// Convert miles to kilometers
								miles = cursor.getDouble(cursor.getColumnIndex("miles")) * 1.60934;
								break;
							default:
								miles = cursor.getDouble(cursor.getColumnIndex("miles"));
								break;
							}

							switch (volumeUnit) {
							case 0:
								// Convert US gallons to liters
								gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 3.78541;
								break;
							case 2:
								// Convert imperial gallons to liters
								gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 4.54609;
								break;
							default:
								gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
								break;
							}
							break;
						default:
							miles = cursor.getDouble(cursor.getColumnIndex("miles"));
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
							break;
						}

						// Check for partial fill ups
						if (intToBoolean(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("partial"))))) {
							// An included partial row adds its trip distance and volume to the
							// next full fill up and gets no entry of its own in economyValues.
							partialMiles += miles;
							partialGallons += gallons;
							continue;
						}

						// A full row closes the span: after a partial of 150 miles on 5 gallons, a
						// full 150 miles on 6 gallons gives 300 / 11 ≈ 27.3.
						Double currentMiles = partialMiles + miles;
						Double currentGallons = partialGallons + gallons;

						if (measure == 2) {
							econValue = (currentGallons / currentMiles) * 100;
						} else {
							econValue = currentMiles / currentGallons;
						}

						economyValues.add(econValue);
						economyIds.add(cursor.getString(0));

						if (!intToBoolean(isExcluded)) {
							fuelEconomy += econValue;
							++validFillUps;
						}

						partialMiles = 0.0;
						partialGallons = 0.0;
					}
					cursor.close();
				}

				// Calculate average fuel economy
				if (validFillUps > 0) {
					// The average covers non-excluded full fill ups only; with none, fuelEconomy
					// stays 0.0.
					fuelEconomy = fuelEconomy / validFillUps;
				}
				break;
			}
		} catch (Exception e) {
			// Failures are reported without crashing, and the method still returns whatever
			// fuelEconomy held when the exception happened.
			ACRA.getErrorReporter().handleSilentException(e);
		}

		return NumberFormatter.formatString(fuelEconomy.toString(), 3, 6);
	}

	// Rebuilds fuelEconomies and economyDates, plus distanceDeltas and distanceIds in calculated
	// mode, for a vehicle and an optional date range. It returns true on success and false after a
	// reported exception. It uses the same unit conversion and span logic as
	// calculateEconomyStats, but has no exclude column, stores only nonzero values, and pairs each
	// with its fill-up date. It clears the same distance lists, so the later pass decides what
	// getAverageEconomy, getMinEconomy and getMaxEconomy read.
	public static Boolean populateEconomyLists(String vehicleId, String startDate, String endDate) {
		settingsPrefs = getAppContext().getSharedPreferences(Global.getAppContext().getString(R.string.menu_settings),
				Context.MODE_PRIVATE);
		Boolean includePartial;
		Cursor cursor = null;
		String dateQuery = "";
		Double distanceDelta;
		Double partialMiles = 0.0;
		Double partialGallons = 0.0;
		Double prevMiles = 0.0;
		Double econValue = 0.0;
		Boolean skippedPartial = false;

		try {
			if (!TextUtils.isEmpty(startDate)) {
				if (TextUtils.isEmpty(endDate)) {
					// Dates are quoted straight into the selection and compared on fuel.dt, with
					// the start inclusive and the end exclusive.
					dateQuery = " AND datetime(fuel.dt) >= datetime('" + startDate + "')";
				} else {
					dateQuery = " AND datetime(fuel.dt) >= datetime('" + startDate
							+ "') AND datetime(fuel.dt) < datetime('" + endDate + "')";
				}
			}

			// Loads vehicle settings first if none are loaded, so "measure" and "odometer" can be
			// parsed below.
			if (Global.getProperty("odometer") == null)
				Global.loadCurrentVehicle();

			includePartial = settingsPrefs.getBoolean("partial", true);
			Integer measure = Integer.parseInt(Global.getProperty("measure"));

			Integer currentOdometer = Integer.parseInt(Global.getProperty("odometer"));
			// economyValues and economyIds are left untouched here; only calculateEconomyStats
			// rebuilds them.
			distanceIds.clear();
			distanceDeltas.clear();
			fuelEconomies.clear();
			economyDates.clear();

			switch (currentOdometer) {
			// Start Odometer (Calculated)
			case 0:
				// Same ordering as calculateEconomyStats, dt then miles, with the date filter
				// applied. So a span uses only fill ups inside the range, and the earliest one in
				// range serves as the starting reading.
				cursor = Global
						.getAppContext()
						.getContentResolver()
						.query(FuelColumns.CONTENT_URI,
								new String[] { "id", "miles", "gallons", "partial", "missed", "unitOfMeasureId",
										"volumeId", "distanceId", "dt" }, "vehicleId=? AND deleted = ?" + dateQuery,
								new String[] { vehicleId, "0" }, "dt, miles");
				if (cursor != null) {
					// With one row or none, nothing is added and the lists stay empty, which the
					// getOverall methods turn into "0".
					if (cursor.getCount() > 1) {
						while (cursor.moveToNext()) { // check for data
							Integer isPartial = cursor.getInt(cursor.getColumnIndex("partial"));
							Integer isMissed = cursor.getInt(cursor.getColumnIndex("missed"));
							Integer volumeUnit = cursor.getInt(cursor.getColumnIndex("volumeId"));
							Integer distanceUnit = cursor.getInt(cursor.getColumnIndex("distanceId"));

							Double miles;
							Double gallons;

							switch (measure) {
							case 0:
								switch (distanceUnit) {
								case 1:
									// Convert kilometers to miles
									miles = cursor.getDouble(cursor.getColumnIndex("miles")) * 0.621371;
									break;
								default:
									miles = cursor.getDouble(cursor.getColumnIndex("miles"));
									break;
								}

								switch (volumeUnit) {
								case 1:
									// Convert liters to US gallons
									gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 0.264172;
									break;
								case 2:
									// Convert imperial gallons to US gallons
									gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 1.20095;
									break;
								default:
									gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
									break;
								}
								break;
							case 1:
							case 4:
								switch (distanceUnit) {
								case 1:
									// Convert kilometers to miles
									miles = cursor.getDouble(cursor.getColumnIndex("miles")) * 0.621371;
									break;
								default:
									miles = cursor.getDouble(cursor.getColumnIndex("miles"));
									break;
								}

								switch (volumeUnit) {
								case 0:
									// Convert US gallons to imperial gallons
									gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 0.832674;
									break;
								case 1:
									// Convert liters to imperial gallons
									gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 0.219969;
									break;
								default:
									gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
									break;
								}
								break;
							case 2:
							case 3:
								switch (distanceUnit) {
								case 0:
									// Convert miles to kilometers
									miles = cursor.getDouble(cursor.getColumnIndex("miles")) * 1.60934;
									break;
								default:
									miles = cursor.getDouble(cursor.getColumnIndex("miles"));
									break;
								}

								switch (volumeUnit) {
								case 0:
									// Convert US gallons to liters
									gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 3.78541;
									break;
								case 2:
									// Convert imperial gallons to liters
									gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 4.54609;
									break;
								default:
									gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
									break;
								}
								break;
							default:
								miles = cursor.getDouble(cursor.getColumnIndex("miles"));
								gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
								break;
							}

							// A partial row is dropped when partials are off. Setting prevMiles to
							// 0 means the next row cannot close a span, because closing needs
							// prevMiles > 0, so that row only becomes the new starting reading.
							if (intToBoolean(isPartial) && !includePartial) {
								// skip partial items when includePartial = false
								partialMiles = 0.0;
								partialGallons = 0.0;
								prevMiles = 0.0;
								econValue = 0.0;
							} else if (skippedPartial) {
								partialMiles = 0.0;
								partialGallons = 0.0;
								econValue = 0.0;
								skippedPartial = false;
								prevMiles = miles;
							} else {
								// Same span completion as calculateEconomyStats: the distance list
								// gets only this last leg, while the economy also covers any
								// partial legs.
								if (prevMiles > 0 && !intToBoolean(isPartial) && !intToBoolean(isMissed)) {
									Double currentMiles = partialMiles + (miles - prevMiles);
									Double currentGallons = partialGallons + gallons;

									distanceDelta = miles - prevMiles;
									distanceDeltas.add(distanceDelta);
									distanceIds.add(cursor.getString(0));

									// The switch has only a default label, so this block always
									// runs. Measure 2 yields volume per 100 distance units, and
									// other measures yield distance per volume.
									switch (measure) {
									default:
										if (measure == 2) {
											econValue = (currentGallons / currentMiles) * 100;
										} else {
											econValue = currentMiles / currentGallons;
										}

										gallons = 0.0;
										partialMiles = 0.0;
										partialGallons = 0.0;
										break;
									}
								}

								// Do not calculate economy for first fill up
								if (cursor.isFirst()) {
									// A first row that is partial lends its volume to the span
									// that the next full fill up closes.
									if (intToBoolean(isPartial)) {
										partialGallons += gallons;
									}

									distanceDeltas.add(0.0);
									distanceIds.add(cursor.getString(0));
									econValue = 0.0;
									prevMiles = miles;
								} else {
									// Partial rows add to the running span and record the running
									// distance as their delta.
									if (intToBoolean(isPartial)) {
										partialMiles += miles - prevMiles;
										partialGallons += gallons;
										distanceDelta = partialMiles;
										distanceDeltas.add(distanceDelta);
										distanceIds.add(cursor.getString(0));
										econValue = 0.0;
									}

									// A missed row discards the running span and restarts from its
									// own reading with a zero delta.
									if (intToBoolean(isMissed)) {
										partialMiles = 0.0;
										partialGallons = 0.0;
										econValue = 0.0;
										distanceDeltas.add(0.0);
										distanceIds.add(cursor.getString(0));
										prevMiles = miles;
									} else {
										prevMiles = miles;
									}
								}
							}

							// Update arraylists
							if (econValue != 0) {
								// econValue is set on a row that closed a span and zeroed on
								// first, partial, missed and skipped rows. So zero values are left
								// out, and each recorded value is stored with its row's dt.
								fuelEconomies.add(econValue);
								economyDates.add(cursor.getString(cursor.getColumnIndex("dt")));
							}
						}
					}
					cursor.close();
				}

				// Rows were read oldest first, so reversing both lists together puts the newest
				// economy first and keeps dates paired with values.
				if (!(fuelEconomies == null) && !fuelEconomies.isEmpty()) {
					Collections.reverse(fuelEconomies);
					Collections.reverse(economyDates);
				}
				break;
			// Manual Odometer Only
			case 1:
				// Manual mode sums trip distances and volumes into milesSum and gallonsSum until a
				// full fill up closes them.
				Double milesSum = 0.0;
				Double gallonsSum = 0.0;

				// Rows come newest first, so a partial row's distance and volume are added to the
				// next older full fill up, and the resulting lists are already newest first.
				cursor = Global
						.getAppContext()
						.getContentResolver()
						.query(FuelColumns.CONTENT_URI,
								new String[] { "id", "miles", "gallons", "partial", "unitOfMeasureId", "volumeId",
										"distanceId", "dt" }, "vehicleId=? AND deleted = ?" + dateQuery,
								new String[] { vehicleId, "0" }, "dt desc");

				while (cursor.moveToNext()) { // check for data
					Integer isPartial = cursor.getInt(cursor.getColumnIndex("partial"));
					Integer volumeUnit = cursor.getInt(cursor.getColumnIndex("volumeId"));
					Integer distanceUnit = cursor.getInt(cursor.getColumnIndex("distanceId"));

					Double miles;
					Double gallons;

					switch (measure) {
					case 0:
						switch (distanceUnit) {
						case 1:
							// Convert kilometers to miles
							miles = cursor.getDouble(cursor.getColumnIndex("miles")) * 0.621371;
							break;
						default:
							miles = cursor.getDouble(cursor.getColumnIndex("miles"));
							break;
						}

						switch (volumeUnit) {
						case 1:
							// Convert liters to US gallons
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 0.264172;
							break;
						case 2:
							// Convert imperial gallons to US gallons
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 1.20095;
							break;
						default:
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
							break;
						}
						break;
					case 1:
					case 4:
						switch (distanceUnit) {
						case 1:
							// Convert kilometers to miles
							miles = cursor.getDouble(cursor.getColumnIndex("miles")) * 0.621371;
							break;
						default:
							miles = cursor.getDouble(cursor.getColumnIndex("miles"));
							break;
						}

						switch (volumeUnit) {
						case 0:
							// Convert US gallons to imperial gallons
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 0.832674;
							break;
						case 1:
							// Convert liters to imperial gallons
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 0.219969;
							break;
						default:
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
							break;
						}
						break;
					case 2:
					case 3:
						switch (distanceUnit) {
						case 0:
							// Convert miles to kilometers
							miles = cursor.getDouble(cursor.getColumnIndex("miles")) * 1.60934;
							break;
						default:
							miles = cursor.getDouble(cursor.getColumnIndex("miles"));
							break;
						}

						switch (volumeUnit) {
						case 0:
							// Convert US gallons to liters
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 3.78541;
							break;
						case 2:
							// Convert imperial gallons to liters
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons")) * 4.54609;
							break;
						default:
							gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
							break;
						}
						break;
					default:
						miles = cursor.getDouble(cursor.getColumnIndex("miles"));
						gallons = cursor.getDouble(cursor.getColumnIndex("gallons"));
						break;
					}

					// skip partial items when includePartial = false
					if (intToBoolean(isPartial) && !includePartial) {
						// Turning partials off drops this row and also any newer partial distance
						// and volume already summed, so the next full fill up counts only its own
						// trip.
						milesSum = 0.0;
						gallonsSum = 0.0;
						continue;
					}

					// A full row adds its own trip, computes the economy over the accumulated sums
					// (300 miles on 11 gallons gives about 27.3), records it with this row's dt,
					// and starts new sums.
					if (!intToBoolean(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("partial"))))) {
						milesSum += miles;
						gallonsSum += gallons;

						switch (measure) {
						default:
							if (measure == 2) {
								econValue = (gallonsSum / milesSum) * 100;
							} else {
								econValue = milesSum / gallonsSum;
							}

							// Add to main array
							fuelEconomies.add(econValue);
							economyDates.add(cursor.getString(cursor.getColumnIndex("dt")));

							milesSum = 0.0;
							gallonsSum = 0.0;
							break;

						}
					} else {
						// An included partial row only accumulates; it is recorded later as part
						// of the next older full fill up.
						milesSum += miles;
						gallonsSum += gallons;
					}
				}

				cursor.close();
				break;
			}

			return true;
		} catch (Exception e) {
			// On any failure the cursor is closed, the exception is reported silently and false is
			// returned; the lists may then be partly filled.
			if (cursor != null)
				cursor.close();
			ACRA.getErrorReporter().handleSilentException(e);
			return false;
		}
	}

	// Returns each fill-up cost for the vehicle and range, newest first, partial fill ups
	// included. No matching rows or a null cursor give null rather than an empty list, so callers
	// must check for null.
	public static List<Float> getFuelCosts(String vehicleId, String startDate, String endDate) {
		String dateQuery = "";

		// Add date filters
		if (!TextUtils.isEmpty(startDate)) {
			if (TextUtils.isEmpty(endDate)) {
				dateQuery = " AND datetime(fuel.dt) >= datetime('" + startDate + "')";
			} else {
				dateQuery = " AND datetime(fuel.dt) >= datetime('" + startDate
						+ "') AND datetime(fuel.dt) < datetime('" + endDate + "')";
			}
		}

		Cursor cursor = Global
				.getAppContext()
				.getContentResolver()
				.query(FuelColumns.CONTENT_URI, new String[] { "cost" }, "vehicleId=? AND deleted = ?" + dateQuery,
						new String[] { vehicleId, "0" }, "dt desc");

		List<Float> fuelCosts = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				fuelCosts = new ArrayList<Float>();
				while (cursor.moveToNext()) {
					fuelCosts.add(cursor.getFloat(0));
				}
			}
			cursor.close();
		}

		return fuelCosts;
	}

	// Builds a display label from the fuel type row: the name, then the grade in parentheses, with
	// " - " and the octane added when octane is non-empty. So name "Gas", grade "Mid" and octane
	// "89" give "Gas (Mid - 89)", and an empty octane gives "Gas (Mid)". An unknown id gives the
	// none_selected text, and a null cursor gives "".
	public static String getFuelTypeName(String fuelTypeId) {
		Cursor cursor;
		String resultString = "";

		cursor = Global.getAppContext().getContentResolver()
				.query(FuelTypeColumns.CONTENT_URI, new String[] { "name", "grade", "octane" }, "id=?",
						new String[] { fuelTypeId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { // check for data
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String grade = cursor.getString(cursor.getColumnIndex("grade"));
				String octane = cursor.getString(cursor.getColumnIndex("octane"));

				resultString = name + " (" + grade + (TextUtils.isEmpty(octane) ? "" : " - " + octane) + ")";
			} else {
				// No value found
				resultString = Global.getAppContext().getString(R.string.none_selected);
			}
			cursor.close();
		}

		return resultString;
	}

	// Generic lookup of the name column by the id column, for any provider URI whose table has
	// both. An unknown id gives the none_selected text, and a null cursor gives "".
	public static String getNameById(Uri uri, String id) {
		Cursor cursor;
		String resultString = "";

		cursor = Global.getAppContext().getContentResolver()
				.query(uri, new String[] { "name" }, "id=?", new String[] { id }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { // check for data
				resultString = cursor.getString(0);
			} else {
				// No value found
				resultString = Global.getAppContext().getString(R.string.none_selected);
			}
			cursor.close();
		}

		return resultString;
	}

	// Maps a row's _id to its id column. A missing row gives null while a null cursor gives "", so
	// callers may see either for not found.
	public static String getIdByRowId(Uri uri, long rowId) {
		Cursor cursor;
		String resultString = null;

		cursor = Global.getAppContext().getContentResolver()
				.query(uri, new String[] { "id" }, "_id=?", new String[] { String.valueOf(rowId) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { // check for data
				resultString = cursor.getString(0);
			}
			cursor.close();
		} else {
			resultString = "";
		}

		return resultString;
	}

	// Returns the id of the first row the provider returns with exactly this name. Not found gives
	// null and a null cursor gives "", as in getIdByRowId.
	public static String getIdByName(Uri uri, String name) {
		Cursor cursor;
		String resultString = null;

		cursor = Global.getAppContext().getContentResolver().query(uri, new String[] { "id" }, "name=?",
				new String[] { name }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { // check for data
				resultString = cursor.getString(0);
			}
			cursor.close();
		} else {
			resultString = "";
		}

		return resultString;
	}

	// Inverse of getIdByRowId: returns the _id for an id, or -1 when no row matches or the cursor
	// is null.
	public static long getRowIdById(Uri uri, String id) {
		Cursor cursor;
		long rowId = -1;

		cursor = Global.getAppContext().getContentResolver().query(uri, new String[] { "_id" }, "id=?",
				new String[] { id }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) { // check for data
				rowId = cursor.getLong(0);
			}
			cursor.close();
		}

		return rowId;
	}

	// A missing row or a null address gives the location_address_add text; only a null cursor
	// leaves "".
	public static String getLocationAddress(String locationId) {
		Cursor cursor;
		String resultString = "";

		cursor = Global.getAppContext().getContentResolver()
				.query(LocationsColumns.CONTENT_URI, new String[] { "address" }, "id=?", new String[] { locationId },
						null);
		if (cursor != null) {
			if (cursor.moveToFirst() && !cursor.isNull(0)) { // check for data
				resultString = cursor.getString(0);
			} else {
				resultString = Global.getAppContext().getString(R.string.location_address_add);
			}
			cursor.close();
		}

		return resultString;
	}

	// Resolves each non-deleted service item's type id to its name, with one getNameById query per
	// item, so a type that no longer exists appears as the none_selected text. Order is whatever
	// the provider returns.
	public static List<String> getServiceTypeNames(String serviceId) {
		List<String> names = new ArrayList<String>();

		Cursor cursor = Global
				.getAppContext()
				.getContentResolver()
				.query(ServiceItemsColumns.CONTENT_URI, new String[] { "serviceTypeId" }, "serviceId=? AND deleted=?",
						new String[] { serviceId, "0" }, null);

		while (cursor.moveToNext()) {
			names.add(getNameById(ServiceTypeColumns.CONTENT_URI, cursor.getString(0)));
		}
		cursor.close();

		return names;
	}

	// Type ids of the service's non-deleted items, returned as raw strings.
	public static List<String> getServiceTypeIds(String serviceId) {
		List<String> ids = new ArrayList<String>();

		Cursor cursor = Global
				.getAppContext()
				.getContentResolver()
				.query(ServiceItemsColumns.CONTENT_URI, new String[] { "serviceTypeId" }, "serviceId=? AND deleted=?",
						new String[] { serviceId, "0" }, null);

		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();

		return ids;
	}

	// Unlike getServiceTypeIds, this has no deleted filter, so it also returns the type ids of
	// deleted items.
	public static List<String> getAllServiceTypeIds(String serviceId) {
		List<String> ids = new ArrayList<String>();

		Cursor cursor = Global
				.getAppContext()
				.getContentResolver()
				.query(ServiceItemsColumns.CONTENT_URI, new String[] { "serviceTypeId" }, "serviceId=?",
						new String[] { serviceId }, null);

		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();

		return ids;
	}

	// Converts an "hh:mm:ss" value to hours
	public static Float parseDuration(String value) {
		Float result;
		Float hours = Float.parseFloat(value.split(":")[0]);
		Float mins = Float.parseFloat(value.split(":")[1]);
		Float secs = Float.parseFloat(value.split(":")[2]);

		// For "01:30:36" this gives 1 + 30/60 + 36/3600 = 1.51 hours. A value with fewer than
		// three colon-separated parts throws ArrayIndexOutOfBoundsException, and a non-numeric
		// part throws NumberFormatException.
		result = hours + (mins / 60) + (secs / 60 / 60);

		return result;
	}

	public static Boolean isItemUsed(String itemId) {
		Cursor cursor;
		Boolean itemUsed = false;
		String[] projection = new String[] { "id" };

		cursor = Global.getAppContext().getContentResolver()
				.query(FilesColumns.CONTENT_URI, projection, "itemId = ? AND deleted = ?", new String[] { itemId, "0" }, null);
		if (cursor != null) {
			// Any files row referencing itemId that is not marked deleted counts as used; a null
			// cursor gives false.
			if (cursor.getCount() > 0) {
				itemUsed = true;
			} else {
				itemUsed = false;
			}
			cursor.close();
		}

		return itemUsed;
	}

	// Returns the vehicle's modelYearId as text, or "" when the row is missing, the column is null
	// or the cursor is null.
	public static String getModelYear(String vehicleId) {
		Cursor cursor;
		String modelYearId = "";
		String[] projection = { "modelYearId" };

		cursor = Global
				.getAppContext()
				.getContentResolver()
				.query(VehiclesColumns.CONTENT_URI, projection, "id = ?", new String[] { vehicleId }, null);

		if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0 && !cursor.isNull(0)) {
			modelYearId = cursor.getString(0);
		}
		if (cursor != null)
			cursor.close();

		return modelYearId;
	}

	// True when at least one service type row for this vehicle has mfg = 1; a null cursor or no
	// rows give false.
	public static Boolean isMfgVehicle(String vehicleId) {
		Cursor cursor;
		Boolean isMfg = false;
		String[] projection = new String[] { "id" };

		cursor = Global
				.getAppContext()
				.getContentResolver()
				.query(ServiceTypeColumns.CONTENT_URI, projection, "vehicleId = ? AND mfg = ?",
						new String[] { vehicleId, "1" }, null);
		if (cursor != null && cursor.getCount() > 0) {
			isMfg = true;
		}
		if (cursor != null)
			cursor.close();

		return isMfg;
	}

	// ------------------ Layout Helpers ------------------ //
	public static void applyBadge(View view, String badgeText, float textSize, int textColor, int backgroundColor,
			int position, int horizontalOffset, int verticalOffset) {
		// Adds a tinted badge to the given view
		Drawable shape = getAppContext().getResources().getDrawable(R.drawable.circle);

		// MULTIPLY combines the circle's pixels with backgroundColor, tinting the shape before it
		// becomes the badge background.
		shape.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);

		com.b.a.a_2 badge = new com.b.a.a_2(getAppContext(), view);
		badge.setText(badgeText);
		badge.setBackgroundDrawable(shape);
		badge.setTextColor(textColor);
		badge.setTextSize(textSize);
		badge.setBadgePosition(position);
		badge.a(horizontalOffset, verticalOffset);
		badge.a(true);
	}

	// ------------------ Settings ------------------ //
	public static Boolean hasCamera() {
		// FEATURE_CAMERA reports a camera facing away from the screen, so a device with only a
		// front camera answers false.
		return getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	// ------------------ User Settings ------------------ //
	public static void loadSettingsFromDb() {
		// Copies the first settings row into the settings preferences and the core properties,
		// then resolves the current vehicle. A null query result recreates the settings table and
		// queries again, and an empty one inserts the default settings first. settingsPrefs must
		// already have been set by onCreate.
		Editor appPrefsEditor = settingsPrefs.edit();
		Cursor cursor;
		// The quick-action and advanced flags live in the default preferences rather than the
		// settings table, so they are copied across from there.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Global.getAppContext());

		cursor = appContext.getContentResolver().query(SettingsColumns.CONTENT_URI, null, null, null, null);
		if (cursor == null) {
			DriverDiaryDbHelper.recreateSettingsTable();
			cursor = appContext.getContentResolver().query(SettingsColumns.CONTENT_URI, null, null, null, null);
		}

		if (cursor == null || cursor.getCount() < 1) {
			if (cursor != null)
				cursor.close();
			DriverDiaryDbHelper.insertDefaultSettings();
			cursor = appContext.getContentResolver().query(SettingsColumns.CONTENT_URI, null, null, null, null);
		}

		// If there is still no row, nothing is copied, but the cursor is closed and
		// loadCurrentVehicle still runs.
		if (cursor.moveToFirst()) { // check for data
			// Set shared prefs
			appPrefsEditor.putString("shortDate", cursor.getString(cursor.getColumnIndex("shortDateFormat")));
			appPrefsEditor.putString("longDate", cursor.getString(cursor.getColumnIndex("longDateFormat")));
			appPrefsEditor.putString("currency", cursor.getString(cursor.getColumnIndex("currency")));
			appPrefsEditor.putString("odometer", cursor.getString(cursor.getColumnIndex("odometer")));
			appPrefsEditor.putString("measure", cursor.getString(cursor.getColumnIndex("unitOfMeasure")));
			appPrefsEditor.putString("volume", cursor.getString(cursor.getColumnIndex("volumeId")));
			appPrefsEditor.putString("distance", cursor.getString(cursor.getColumnIndex("distanceId")));
			appPrefsEditor.putString("theme", cursor.getString(cursor.getColumnIndex("themeId")));
			appPrefsEditor.putBoolean("partial",
					intToBoolean(cursor.getInt(cursor.getColumnIndex("includePartial"))));
			appPrefsEditor.putBoolean("reminders",
					intToBoolean(cursor.getInt(cursor.getColumnIndex("enableReminders"))));
			appPrefsEditor.putBoolean("autoBackups",
					intToBoolean(cursor.getInt(cursor.getColumnIndex("enableAutoBackup"))));
			appPrefsEditor.putBoolean("autoSync",
					intToBoolean(cursor.getInt(cursor.getColumnIndex("enableAutoSync"))));
			appPrefsEditor.putBoolean("displayHelp",
					intToBoolean(cursor.getInt(cursor.getColumnIndex("displayHelp"))));
			appPrefsEditor.putBoolean("useAnalytics",
					intToBoolean(cursor.getInt(cursor.getColumnIndex("enableAnalytics"))));
			appPrefsEditor.putBoolean("appendTenths",
					intToBoolean(cursor.getInt(cursor.getColumnIndex("appendTenths"))));
			appPrefsEditor.putBoolean("enableLocation",
					intToBoolean(cursor.getInt(cursor.getColumnIndex("enableLocation"))));
			appPrefsEditor.putBoolean("enableQuickAction", prefs.getBoolean("enableQuickAction", false));
			appPrefsEditor.putBoolean("showAdvanced", prefs.getBoolean("showAdvanced", false));

			// Set global properties
			Global.setProperty("odometer", cursor.getString(cursor.getColumnIndex("odometer")));
			Global.setProperty("measure", cursor.getString(cursor.getColumnIndex("unitOfMeasure")));
			Global.setProperty("distance", cursor.getString(cursor.getColumnIndex("distanceId")));
			Global.setProperty("volume", cursor.getString(cursor.getColumnIndex("volumeId")));
			Global.setProperty("enableQuickAction", prefs.getBoolean("enableQuickAction", false) ? "1" : "0");
			Global.setProperty("showAdvanced", prefs.getBoolean("showAdvanced", false) ? "1" : "0");

			if (intToBoolean(cursor.getInt(cursor.getColumnIndex("enableAnalytics")))) {
				ae.a(Global.getAppContext()).b(true);
			}
		}
		cursor.close();
		// Committing before loadCurrentVehicle matters: its fallbacks read settingsPrefs, and they
		// must see the values just copied from the database.
		appPrefsEditor.commit();
		loadCurrentVehicle();
	}

	// Resolves the current vehicle in three steps: the "currentVehicleId" property if it is set
	// and not "-1"; otherwise the non-deleted vehicle flagged defaultVehicle; otherwise the first
	// non-deleted visible vehicle by name, which is then flagged as default. The chosen row's id
	// and fuel figures go into preferences and properties, and its unit columns override the
	// settings values. With no vehicle, "-1" and zeros are stored.
	public static void loadCurrentVehicle() {
		Editor appPrefsEditor = settingsPrefs.edit();
		Cursor cursor;

		// In this branch currentVehicleId is kept as it is. If its row no longer exists, the
		// properties keep their earlier values, and only empty unit properties are filled at the
		// end.
		if (!TextUtils.isEmpty(getProperty("currentVehicleId")) && !getProperty("currentVehicleId").equals("-1")) {
			cursor = appContext.getContentResolver().query(VehiclesColumns.CONTENT_URI,
					new String[] { "id", "epaId", "mpgCity", "mpgCombined", "mpgHighway", "odometer", "unitOfMeasure",
							"distanceId", "volumeId" }, "id=?", new String[] { getProperty("currentVehicleId") }, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					appPrefsEditor.putString("defaultVehicleId", cursor.getString(0));
					appPrefsEditor.putString("epaId", cursor.getString(1));
					appPrefsEditor.putString("mpgCity", cursor.getString(2));
					appPrefsEditor.putString("mpgCombined", cursor.getString(3));
					appPrefsEditor.putString("mpgHighway", cursor.getString(4));

					// Vehicle columns 5 to 8 (odometer mode, measure, distance and volume units)
					// override the global settings. A null or empty column falls back to the
					// settings file, and to "0" if that has no value.
					Global.setProperty("epaId", cursor.getString(1));
					Global.setProperty("mpgCity", cursor.getString(2));
					Global.setProperty("mpgCombined", cursor.getString(3));
					Global.setProperty("mpgHighway", cursor.getString(4));

					// set odometer property
					if (!cursor.isNull(5) && !TextUtils.isEmpty(cursor.getString(5))) {
						Global.setProperty("odometer", cursor.getString(5));
					} else {
						Global.setProperty("odometer", settingsPrefs.getString("odometer", "0"));
					}

					// set unit of measure property
					if (!cursor.isNull(6) && !TextUtils.isEmpty(cursor.getString(6))) {
						Global.setProperty("measure", cursor.getString(6));
					} else {
						Global.setProperty("measure", settingsPrefs.getString("measure", "0"));
					}

					// set distance unit property
					if (!cursor.isNull(7) && !TextUtils.isEmpty(cursor.getString(7))) {
						Global.setProperty("distance", cursor.getString(7));
					} else {
						Global.setProperty("distance", settingsPrefs.getString("distance", "0"));
					}

					// set volume unit property
					if (!cursor.isNull(8) && !TextUtils.isEmpty(cursor.getString(8))) {
						Global.setProperty("volume", cursor.getString(8));
					} else {
						Global.setProperty("volume", settingsPrefs.getString("volume", "0"));
					}
				}
				cursor.close();
			}
		} else {
			// Use the default vehicle
			cursor = appContext.getContentResolver().query(VehiclesColumns.CONTENT_URI,
					new String[] { "id", "epaId", "mpgCity", "mpgCombined", "mpgHighway", "odometer", "unitOfMeasure",
							"distanceId", "volumeId" }, "deleted=? AND defaultVehicle=?", new String[] { "0", "1" },
					null);

			// Second step: the vehicle flagged as default. Unlike the first branch, it also sets
			// currentVehicleId.
			if (cursor != null && cursor.moveToFirst()) {
				appPrefsEditor.putString("defaultVehicleId", cursor.getString(0));
				appPrefsEditor.putString("epaId", cursor.getString(1));
				appPrefsEditor.putString("mpgCity", cursor.getString(2));
				appPrefsEditor.putString("mpgCombined", cursor.getString(3));
				appPrefsEditor.putString("mpgHighway", cursor.getString(4));

				// set current vehicle property
				Global.setProperty("currentVehicleId", cursor.getString(0));
				Global.setProperty("epaId", cursor.getString(1));
				Global.setProperty("mpgCity", cursor.getString(2));
				Global.setProperty("mpgCombined", cursor.getString(3));
				Global.setProperty("mpgHighway", cursor.getString(4));

				// set odometer property
				if (!cursor.isNull(5) && !TextUtils.isEmpty(cursor.getString(5))) {
					Global.setProperty("odometer", cursor.getString(5));
				} else {
					Global.setProperty("odometer", settingsPrefs.getString("odometer", "0"));
				}

				// set unit of measure property
				if (!cursor.isNull(6) && !TextUtils.isEmpty(cursor.getString(6))) {
					Global.setProperty("measure", cursor.getString(6));
				} else {
					Global.setProperty("measure", settingsPrefs.getString("measure", "0"));
				}

				// set distance unit property
				if (!cursor.isNull(7) && !TextUtils.isEmpty(cursor.getString(7))) {
					Global.setProperty("distance", cursor.getString(7));
				} else {
					Global.setProperty("distance", settingsPrefs.getString("distance", "0"));
				}

				// set volume unit property
				if (!cursor.isNull(8) && !TextUtils.isEmpty(cursor.getString(8))) {
					Global.setProperty("volume", cursor.getString(8));
				} else {
					Global.setProperty("volume", settingsPrefs.getString("volume", "0"));
				}
				cursor.close();
			} else {
				// Neither an id nor a default vehicle matched, so the first visible non-deleted
				// vehicle in name order is used.
				if (cursor != null) cursor.close();
				// Use the first visible vehicle and mark it as default
				cursor = appContext.getContentResolver().query(VehiclesColumns.CONTENT_URI,
						new String[] { "id", "epaId", "mpgCity", "mpgCombined", "mpgHighway", "odometer",
								"unitOfMeasure", "distanceId", "volumeId", "_id" }, "deleted=? AND showInData=?",
						new String[] { "0", "1" }, "name");

				if (cursor != null && cursor.moveToFirst()) {
					appPrefsEditor.putString("defaultVehicleId", cursor.getString(0));
					appPrefsEditor.putString("epaId", cursor.getString(1));
					appPrefsEditor.putString("mpgCity", cursor.getString(2));
					appPrefsEditor.putString("mpgCombined", cursor.getString(3));
					appPrefsEditor.putString("mpgHighway", cursor.getString(4));

					// set current vehicle property
					Global.setProperty("currentVehicleId", cursor.getString(0));
					Global.setProperty("epaId", cursor.getString(1));
					Global.setProperty("mpgCity", cursor.getString(2));
					Global.setProperty("mpgCombined", cursor.getString(3));
					Global.setProperty("mpgHighway", cursor.getString(4));

					// set odometer property
					if (!cursor.isNull(5) && !TextUtils.isEmpty(cursor.getString(5))) {
						Global.setProperty("odometer", cursor.getString(5));
					} else {
						Global.setProperty("odometer", settingsPrefs.getString("odometer", "0"));
					}

					// set unit of measure property
					if (!cursor.isNull(6) && !TextUtils.isEmpty(cursor.getString(6))) {
						Global.setProperty("measure", cursor.getString(6));
					} else {
						Global.setProperty("measure", settingsPrefs.getString("measure", "0"));
					}

					// set distance unit property
					if (!cursor.isNull(7) && !TextUtils.isEmpty(cursor.getString(7))) {
						Global.setProperty("distance", cursor.getString(7));
					} else {
						Global.setProperty("distance", settingsPrefs.getString("distance", "0"));
					}

					// set volume unit property
					if (!cursor.isNull(8) && !TextUtils.isEmpty(cursor.getString(8))) {
						Global.setProperty("volume", cursor.getString(8));
					} else {
						Global.setProperty("volume", settingsPrefs.getString("volume", "0"));
					}

					// Flagging the vehicle as default means the next resolution finds it in the
					// second step instead of choosing again by name.
					ContentValues values = new ContentValues();
					values.put("defaultVehicle", 1);
					// The row is updated by its _id, which is read from index 9 of this
					// projection.
					appContext.getContentResolver().update(VehiclesColumns.CONTENT_URI, values, "_id=?",
							new String[] { String.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))) });
					cursor.close();
				} else if (cursor != null) {
					cursor.close();
				}
			}
		}

		// Set default values for no vehicle
		if (TextUtils.isEmpty(getProperty("currentVehicleId"))) {
			// "-1" is the no-vehicle sentinel. The first branch checks for it, so the next call
			// falls through to the default and first-visible searches again.
			appPrefsEditor.putString("defaultVehicleId", "-1");
			appPrefsEditor.putString("epaId", "0");
			appPrefsEditor.putString("mpgCity", "0");
			appPrefsEditor.putString("mpgCombined", "0");
			appPrefsEditor.putString("mpgHighway", "0");

			// set current vehicle property
			Global.setProperty("currentVehicleId", "-1");
			Global.setProperty("epaId", "0");
			Global.setProperty("mpgCity", "0");
			Global.setProperty("mpgCombined", "0");
			Global.setProperty("mpgHighway", "0");
		}

		// Committed before the fallbacks below, which read settingsPrefs but do not write to it.
		appPrefsEditor.commit();
		// set odometer property
		if (TextUtils.isEmpty(getProperty("odometer"))) {
			// Fills any of the four unit properties that is still empty from the settings file,
			// defaulting to "0", so parseInt in other methods has a value to read.
			Global.setProperty("odometer", settingsPrefs.getString("odometer", "0"));
		}

		// set unit of measure property
		if (TextUtils.isEmpty(getProperty("measure"))) {
			Global.setProperty("measure", settingsPrefs.getString("measure", "0"));
		}

		// set distance unit property
		if (TextUtils.isEmpty(getProperty("distance"))) {
			Global.setProperty("distance", settingsPrefs.getString("distance", "0"));
		}

		// set volume unit property
		if (TextUtils.isEmpty(getProperty("volume"))) {
			Global.setProperty("volume", settingsPrefs.getString("volume", "0"));
		}
	}

	// Repeats the vehicle resolution of loadCurrentVehicle but writes only properties, never
	// preferences. It first refreshes the quick-action and advanced flags from the default
	// preferences. It still flags the first visible vehicle as default in the database when
	// neither an id nor a default matched.
	public static void reloadSettings() {
		Cursor cursor;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Global.getAppContext());
		// Set global properties
		Global.setProperty("enableQuickAction", prefs.getBoolean("enableQuickAction", false) ? "1" : "0");
		Global.setProperty("showAdvanced", prefs.getBoolean("showAdvanced", false) ? "1" : "0");

		// As in loadCurrentVehicle, a set id other than "-1" keeps currentVehicleId unchanged and
		// only refreshes the fuel figures and unit overrides from its row.
		if (!TextUtils.isEmpty(getProperty("currentVehicleId")) && !getProperty("currentVehicleId").equals("-1")) {
			cursor = appContext.getContentResolver().query(VehiclesColumns.CONTENT_URI,
					new String[] { "id", "epaId", "mpgCity", "mpgCombined", "mpgHighway", "odometer", "unitOfMeasure",
							"distanceId", "volumeId" }, "id=?", new String[] { getProperty("currentVehicleId") }, null);

			if (cursor != null && cursor.moveToFirst()) {
				Global.setProperty("epaId", cursor.getString(1));
				Global.setProperty("mpgCity", cursor.getString(2));
				Global.setProperty("mpgCombined", cursor.getString(3));
				Global.setProperty("mpgHighway", cursor.getString(4));

				// set odometer property
				if (!cursor.isNull(5) && !TextUtils.isEmpty(cursor.getString(5))) {
					Global.setProperty("odometer", cursor.getString(5));
				} else {
					Global.setProperty("odometer", settingsPrefs.getString("odometer", "0"));
				}

				// set unit of measure property
				if (!cursor.isNull(6) && !TextUtils.isEmpty(cursor.getString(6))) {
					Global.setProperty("measure", cursor.getString(6));
				} else {
					Global.setProperty("measure", settingsPrefs.getString("measure", "0"));
				}

				// set distance unit property
				if (!cursor.isNull(7) && !TextUtils.isEmpty(cursor.getString(7))) {
					Global.setProperty("distance", cursor.getString(7));
				} else {
					Global.setProperty("distance", settingsPrefs.getString("distance", "0"));
				}

				// set volume unit property
				if (!cursor.isNull(8) && !TextUtils.isEmpty(cursor.getString(8))) {
					Global.setProperty("volume", cursor.getString(8));
				} else {
					Global.setProperty("volume", settingsPrefs.getString("volume", "0"));
				}
				cursor.close();
			}
		} else {
			// Use the default vehicle
			cursor = appContext.getContentResolver().query(VehiclesColumns.CONTENT_URI,
					new String[] { "id", "epaId", "mpgCity", "mpgCombined", "mpgHighway", "odometer", "unitOfMeasure",
							"distanceId", "volumeId" }, "deleted=? AND defaultVehicle=?", new String[] { "0", "1" },
					null);

			// Second step: the flagged default vehicle also becomes currentVehicleId.
			if (cursor != null && cursor.moveToFirst()) {
				// set current vehicle property
				Global.setProperty("currentVehicleId", cursor.getString(0));
				Global.setProperty("epaId", cursor.getString(1));
				Global.setProperty("mpgCity", cursor.getString(2));
				Global.setProperty("mpgCombined", cursor.getString(3));
				Global.setProperty("mpgHighway", cursor.getString(4));

				// set odometer property
				if (!cursor.isNull(5) && !TextUtils.isEmpty(cursor.getString(5))) {
					Global.setProperty("odometer", cursor.getString(5));
				} else {
					Global.setProperty("odometer", settingsPrefs.getString("odometer", "0"));
				}

				// set unit of measure property
				if (!cursor.isNull(6) && !TextUtils.isEmpty(cursor.getString(6))) {
					Global.setProperty("measure", cursor.getString(6));
				} else {
					Global.setProperty("measure", settingsPrefs.getString("measure", "0"));
				}

				// set distance unit property
				if (!cursor.isNull(7) && !TextUtils.isEmpty(cursor.getString(7))) {
					Global.setProperty("distance", cursor.getString(7));
				} else {
					Global.setProperty("distance", settingsPrefs.getString("distance", "0"));
				}

				// set volume unit property
				if (!cursor.isNull(8) && !TextUtils.isEmpty(cursor.getString(8))) {
					Global.setProperty("volume", cursor.getString(8));
				} else {
					Global.setProperty("volume", settingsPrefs.getString("volume", "0"));
				}
				cursor.close();
			} else {
				// Use the first visible vehicle and mark it as default
				cursor = appContext.getContentResolver().query(VehiclesColumns.CONTENT_URI,
						new String[] { "id", "epaId", "mpgCity", "mpgCombined", "mpgHighway", "odometer",
								"unitOfMeasure", "distanceId", "volumeId", "_id" }, "deleted=? AND showInData=?",
						new String[] { "0", "1" }, "name");

				if (cursor != null && cursor.moveToFirst()) {
					// set current vehicle property
					Global.setProperty("currentVehicleId", cursor.getString(0));
					Global.setProperty("epaId", cursor.getString(1));
					Global.setProperty("mpgCity", cursor.getString(2));
					Global.setProperty("mpgCombined", cursor.getString(3));
					Global.setProperty("mpgHighway", cursor.getString(4));

					// set odometer property
					if (!cursor.isNull(5) && !TextUtils.isEmpty(cursor.getString(5))) {
						Global.setProperty("odometer", cursor.getString(5));
					} else {
						Global.setProperty("odometer", settingsPrefs.getString("odometer", "0"));
					}

					// set unit of measure property
					if (!cursor.isNull(6) && !TextUtils.isEmpty(cursor.getString(6))) {
						Global.setProperty("measure", cursor.getString(6));
					} else {
						Global.setProperty("measure", settingsPrefs.getString("measure", "0"));
					}

					// set distance unit property
					if (!cursor.isNull(7) && !TextUtils.isEmpty(cursor.getString(7))) {
						Global.setProperty("distance", cursor.getString(7));
					} else {
						Global.setProperty("distance", settingsPrefs.getString("distance", "0"));
					}

					// set volume unit property
					if (!cursor.isNull(8) && !TextUtils.isEmpty(cursor.getString(8))) {
						Global.setProperty("volume", cursor.getString(8));
					} else {
						Global.setProperty("volume", settingsPrefs.getString("volume", "0"));
					}

					// Marks the chosen vehicle as default so later resolutions stop at the second
					// step.
					ContentValues values = new ContentValues();
					values.put("defaultVehicle", 1);
					appContext.getContentResolver().update(VehiclesColumns.CONTENT_URI, values, "_id=?",
							new String[] { String.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))) });
					cursor.close();
				}
			}
		}

		// Set default values for no vehicle
		if (TextUtils.isEmpty(getProperty("currentVehicleId"))) {
			// set current vehicle property
			Global.setProperty("currentVehicleId", "-1");
			// With no vehicle found, properties get the same "-1" sentinel and zero fuel figures
			// as in loadCurrentVehicle, but nothing is written to preferences.
			Global.setProperty("epaId", "0");
			Global.setProperty("mpgCity", "0");
			Global.setProperty("mpgCombined", "0");
			Global.setProperty("mpgHighway", "0");
		}

		// set odometer property
		if (TextUtils.isEmpty(getProperty("odometer"))) {
			// Unit properties that are still empty fall back to the settings file, defaulting to
			// "0".
			Global.setProperty("odometer", settingsPrefs.getString("odometer", "0"));
		}

		// set unit of measure property
		if (TextUtils.isEmpty(getProperty("measure"))) {
			Global.setProperty("measure", settingsPrefs.getString("measure", "0"));
		}

		// set distance unit property
		if (TextUtils.isEmpty(getProperty("distance"))) {
			Global.setProperty("distance", settingsPrefs.getString("distance", "0"));
		}

		// set volume unit property
		if (TextUtils.isEmpty(getProperty("volume"))) {
			Global.setProperty("volume", settingsPrefs.getString("volume", "0"));
		}
	}
}
