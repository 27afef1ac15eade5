package com.brisalio.common.driverdiary.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Xml;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.NumberFormatter;
import com.brisalio.common.driverdiary.preference.DatePreference;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.tasks.EpaCallback;
import com.brisalio.common.driverdiary.tasks.EpaRequestTask;
import com.brisalio.common.driverdiary.tasks.VinCallback;
import com.brisalio.common.driverdiary.tasks.VinDecoder;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.acra.ACRA;
import org.json.JSONObject;

/**
 * Preference screen that creates or edits a vehicle. An "id" extra of -1 creates a new one; any
 * other value is the _ID to edit. "firstLoad" (first-run dialog) makes the new vehicle the current
 * and default one. The details can be imported from the EPA picker (DialogVehicleActivity, result
 * "epaId") or from a VIN lookup (VinDecoder). On save the result carries "name", plus "id" set to
 * the new UUID only when inserting.
 */
public class VehicleAddActivity extends ThemedPreferenceActivity implements VinCallback {

	/** Request code of the EPA picker. */
	private static final int REQUEST_EPA = 100;

	/** vehicles columns edited as text; the preference key is "vehicle" + the capitalized column. */
	private static final String[] TEXT_COLUMNS = { "name", "year", "make", "model", "trim", "bodyType", "color",
			"engine", "transmission", "driveType", "vin", "plateNumber", "tank", "purchasePrice",
			"startingOdometer", "odometerCorrection", "soldPrice", "insuranceName", "policyNumber",
			"insuranceAgent", "insurancePhone", "notes" };

	/** The numeric ones among TEXT_COLUMNS. */
	private static final List<String> NUMBER_COLUMNS = Arrays.asList("year", "tank", "purchasePrice",
			"startingOdometer", "odometerCorrection", "soldPrice");

	/** vehicles columns chosen from a list (unit ids); unset keeps the settings' unit. */
	private static final String[] LIST_COLUMNS = { "tankVolumeId", "odometer", "unitOfMeasure", "distanceId",
			"volumeId" };

	private static final String[] CHECK_COLUMNS = { "sold", "showInData", "defaultVehicle" };

	private Bundle extras;
	private DatePreference purchaseDtPref;
	private DatePreference soldDtPref;
	private Preference epaPref;

	/**
	 * Columns filled by an EPA or VIN import (epaId, mpg ratings, modelYearId...); written on save.
	 */
	private ContentValues imported = new ContentValues();

	/** EPA data of the loaded row, shown until an import replaces it. */
	private int epaId = 0;
	private String mpgCity, mpgCombined, mpgHighway;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(Xml.vehicle_prefs);

		try {
			extras = getIntent().getExtras();

			purchaseDtPref = (DatePreference) findPreference("vehiclePurchaseDt");
			soldDtPref = (DatePreference) findPreference("vehicleSoldDt");
			epaPref = findPreference("vehicleEpa");

			if (savedInstanceState != null && savedInstanceState.getParcelable("imported") != null) {
				imported = savedInstanceState.getParcelable("imported");
			}

			if (extras.getLong("id") != -1) {
				loadVehicle();
			} else if (extras.getBoolean("firstLoad", false)) {
				// The first vehicle becomes the default one
				((CheckBoxPreference) findPreference("vehicleDefaultVehicle")).setChecked(true);
			}

			// Text fields and lists show their value as the summary
			OnPreferenceChangeListener summaryListener = new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if (preference instanceof ListPreference) {
						ListPreference list = (ListPreference) preference;
						int index = list.findIndexOfValue((String) newValue);
						if (index >= 0) {
							preference.setSummary(list.getEntries()[index]);
						}
					} else {
						preference.setSummary((String) newValue);
					}
					return true;
				}
			};
			for (String column : TEXT_COLUMNS) {
				findPreference(key(column)).setOnPreferenceChangeListener(summaryListener);
			}
			for (String column : LIST_COLUMNS) {
				findPreference(key(column)).setOnPreferenceChangeListener(summaryListener);
			}

			epaPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					importEpa();
					return true;
				}
			});

			showSummaries();
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(MenuIds.menu_save_vehicle, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		int itemId = item.getItemId();
		if (itemId == DriverDiaryViewIds.menu_save) {
			saveVehicle();
		} else if (itemId == DriverDiaryViewIds.menu_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (itemId == DriverDiaryViewIds.menu_import) {
			// Import from the EPA picker or from the VIN
			new AlertDialog.Builder(this)
					.setTitle(StringResources.vehicle_import)
					.setItems(new CharSequence[] { getString(StringResources.vehicle_import_epa),
							getString(StringResources.vehicle_import_vin) }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								importEpa();
							} else {
								decodeVin();
							}
						}
					}).show();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == REQUEST_EPA) {
				// The picker returns RESULT_OK with "epaId", or 99 when no vehicle was chosen
				if (resultCode == RESULT_OK && data != null && data.getIntExtra("epaId", 0) > 0) {
					loadEpaVehicle(data.getIntExtra("epaId", 0));
				} else if (resultCode == 99) {
					Toast.makeText(this, StringResources.vehicle_epa_not_available, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imported", imported);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The fields' values come back with the preferences; their summaries are shown again.
		showSummaries();
	}

	/**
	 * Preference key of a vehicles column: "vehicle" + the column, capitalized.
	 */
	private static String key(String column) {
		return "vehicle" + Character.toUpperCase(column.charAt(0)) + column.substring(1);
	}

	private EditTextPreference text(String column) {
		return (EditTextPreference) findPreference(key(column));
	}

	/**
	 * Sets each summary from the current value, and the EPA row from the EPA data.
	 */
	private void showSummaries() {
		for (String column : TEXT_COLUMNS) {
			text(column).setSummary(TextUtils.isEmpty(text(column).getText()) ? "" : text(column).getText());
		}
		for (String column : LIST_COLUMNS) {
			ListPreference list = (ListPreference) findPreference(key(column));
			if (list.getEntry() != null) {
				list.setSummary(list.getEntry());
			}
		}

		Integer importedEpaId = imported.getAsInteger("epaId");
		if (importedEpaId != null) {
			epaId = importedEpaId;
			mpgCity = imported.getAsString("mpgCity");
			mpgCombined = imported.getAsString("mpgCombined");
			mpgHighway = imported.getAsString("mpgHighway");
		}
		if (epaId > 0) {
			epaPref.setSummary(getString(StringResources.city) + " " + mpgCity + ", "
					+ getString(StringResources.combined) + " " + mpgCombined + ", "
					+ getString(StringResources.highway) + " " + mpgHighway);
		}
	}

	/**
	 * Fills the fields from the row whose _ID matches the "id" extra. An unknown id leaves them
	 * blank.
	 */
	private void loadVehicle() {
		Cursor c = null;

		try {
			c = getContentResolver().query(VehiclesColumns.CONTENT_URI, null, BaseColumns._ID + "=?",
					new String[] { String.valueOf(extras.getLong("id")) }, null);

			if (c.moveToFirst()) {
				for (String column : TEXT_COLUMNS) {
					String value = c.getString(c.getColumnIndex(column));
					text(column).setText(TextUtils.isEmpty(value) ? "" : value);
				}
				for (String column : LIST_COLUMNS) {
					String value = c.getString(c.getColumnIndex(column));
					if (!TextUtils.isEmpty(value)) {
						((ListPreference) findPreference(key(column))).setValue(value);
					}
				}
				for (String column : CHECK_COLUMNS) {
					((CheckBoxPreference) findPreference(key(column))).setChecked(Global.intToBoolean(c.getInt(c
							.getColumnIndex(column))));
				}

				String purchaseDt = c.getString(c.getColumnIndex("purchaseDt"));
				if (!TextUtils.isEmpty(purchaseDt)) {
					purchaseDtPref.setDate(purchaseDt);
					purchaseDtPref.setSummary(DateUtils.formatDate(purchaseDt, 0, DatePreference.STORED_PATTERN));
				}
				String soldDt = c.getString(c.getColumnIndex("soldDt"));
				if (!TextUtils.isEmpty(soldDt)) {
					soldDtPref.setDate(soldDt);
					soldDtPref.setSummary(DateUtils.formatDate(soldDt, 0, DatePreference.STORED_PATTERN));
				}

				epaId = c.getInt(c.getColumnIndex("epaId"));
				mpgCity = c.getString(c.getColumnIndex("mpgCity"));
				mpgCombined = c.getString(c.getColumnIndex("mpgCombined"));
				mpgHighway = c.getString(c.getColumnIndex("mpgHighway"));
			}
			c.close();
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	/**
	 * Opens the EPA picker. A vehicle imported from the EPA before is handed in so that the picker
	 * preselects it.
	 */
	private void importEpa() {
		try {
			Intent intent = new Intent(this, DialogVehicleActivity.class);
			if (epaId > 0 || imported.getAsInteger("epaId") != null) {
				JSONObject vehicle = new JSONObject();
				vehicle.put("year", text("year").getText());
				vehicle.put("make", text("make").getText());
				vehicle.put("model", text("model").getText());
				vehicle.put("driveType", text("driveType").getText());
				vehicle.put("engine", text("engine").getText());
				vehicle.put("transmission", text("transmission").getText());
				intent.putExtra("epaVehicle", vehicle.toString());
			}
			startActivityForResult(intent, REQUEST_EPA);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	/**
	 * Fetches the vehicle chosen in the EPA picker (request type 7) and fills the fields from it.
	 */
	private void loadEpaVehicle(final int newEpaId) {
		ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringResources.loading), true);
		EpaRequestTask task = new EpaRequestTask(this, progressDialog, null, 7, String.valueOf(newEpaId), null, null,
				null, null, null, null);
		task.setCallback(new EpaCallback() {
			@Override
			public void onResult(Boolean success, Context context, String resultText) {
				try {
					if (success) {
						// {"year", "make", "model", "driveType", "engine", "transmission",
						// "mpgCity", "mpgCombined", "mpgHighway"}
						JSONObject vehicle = new JSONObject(resultText);
						setImportedText("year", vehicle.optString("year"));
						setImportedText("make", vehicle.optString("make"));
						setImportedText("model", vehicle.optString("model"));
						setImportedText("driveType", vehicle.optString("driveType"));
						setImportedText("engine", vehicle.optString("engine"));
						setImportedText("transmission", vehicle.optString("transmission"));
						imported.put("epaId", newEpaId);
						imported.put("mpgCity", vehicle.optDouble("mpgCity", 0));
						imported.put("mpgCombined", vehicle.optDouble("mpgCombined", 0));
						imported.put("mpgHighway", vehicle.optDouble("mpgHighway", 0));
						importDone();
					}
				} catch (Exception e) {
					ACRA.getErrorReporter().handleSilentException(e);
				}
			}
		});
		task.start();
	}

	/**
	 * Looks up the VIN entered in the VIN field; the reply comes to onResult.
	 */
	private void decodeVin() {
		String vin = text("vin").getText();
		if (TextUtils.isEmpty(vin)) {
			Toast.makeText(this, StringResources.vehicle_vin_disclaimer, Toast.LENGTH_LONG).show();
			return;
		}
		ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringResources.loading), true);
		VinDecoder decoder = new VinDecoder(this, progressDialog, null, vin.trim());
		decoder.setCallback(this);
		decoder.start();
	}

	/**
	 * VIN reply: {"styleHolder":[{"id" (style id), "modelYearId", "year", "makeName", "modelName",
	 * "trim", "engineSize", "engineCylinder", "engineCode", "transmissionType", "drivenWheels"}]}.
	 */
	@Override
	public void onResult(Boolean success, Context c, String reply) {
		try {
			if (success && !TextUtils.isEmpty(reply)) {
				JSONObject style = new JSONObject(reply).getJSONArray("styleHolder").getJSONObject(0);
				setImportedText("year", style.optString("year"));
				setImportedText("make", style.optString("makeName"));
				setImportedText("model", style.optString("modelName"));
				setImportedText("trim", style.optString("trim"));
				setImportedText("transmission", style.optString("transmissionType"));
				setImportedText("driveType", style.optString("drivenWheels"));
				if (style.optDouble("engineSize", 0) > 0) {
					setImportedText("engine", style.optString("engineSize") + "L");
					imported.put("displacement", style.optDouble("engineSize"));
				}
				if (style.optInt("engineCylinder", 0) > 0) {
					imported.put("cylinders", style.optInt("engineCylinder"));
				}
				if (!TextUtils.isEmpty(style.optString("engineCode"))) {
					imported.put("engineCode", style.optString("engineCode"));
				}
				imported.put("styleId", style.optInt("id", 0));
				imported.put("modelYearId", style.optInt("modelYearId", 0));
				importDone();
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	/**
	 * An imported value replaces the field's text; an empty one leaves it.
	 */
	private void setImportedText(String column, String value) {
		if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
			text(column).setText(value);
		}
	}

	private void importDone() {
		// A vehicle without a name is named after the imported year, make and model
		if (TextUtils.isEmpty(text("name").getText())) {
			text("name").setText(TextUtils.join(" ", new String[] { text("year").getText(), text("make").getText(),
					text("model").getText() }).trim());
		}
		showSummaries();
		Toast.makeText(this, StringResources.vehicle_import_success, Toast.LENGTH_LONG).show();
	}

	/**
	 * A name is required; if it is empty, a toast is shown and nothing is saved.
	 */
	private void saveVehicle() {
		try {
			long rowId = extras.getLong("id");
			String id = null;

			if (TextUtils.isEmpty(text("name").getText())) {
				Toast.makeText(this, StringResources.validate_vehicle_name, Toast.LENGTH_LONG).show();
				return;
			}

			ContentValues values = new ContentValues();
			for (String column : TEXT_COLUMNS) {
				String value = text(column).getText();
				if (TextUtils.isEmpty(value)) {
					values.putNull(column);
				} else if (column.equals("year")) {
					values.put(column, NumberFormatter.parseNumber(value).intValue());
				} else if (NUMBER_COLUMNS.contains(column)) {
					values.put(column, NumberFormatter.parseNumber(value).doubleValue());
				} else {
					values.put(column, value);
				}
			}
			for (String column : LIST_COLUMNS) {
				values.put(column, ((ListPreference) findPreference(key(column))).getValue());
			}
			for (String column : CHECK_COLUMNS) {
				values.put(column, ((CheckBoxPreference) findPreference(key(column))).isChecked());
			}
			// A date is stored once it has been picked or loaded (its summary is set)
			values.put("purchaseDt", TextUtils.isEmpty(purchaseDtPref.getSummary()) ? null : purchaseDtPref
					.getDateString());
			values.put("soldDt", (!values.getAsBoolean("sold") || TextUtils.isEmpty(soldDtPref.getSummary())) ? null
					: soldDtPref.getDateString());
			values.putAll(imported);
			values.put("updateDt", DateUtils.getCurrentDateTime());

			String vehicleId;
			if (rowId == -1) {
				// Create, with a new guid
				id = UUID.randomUUID().toString();
				vehicleId = id;
				values.put("id", id);
				values.put("dt", DateUtils.getCurrentDateTime());

				Uri uri = getContentResolver().insert(VehiclesColumns.CONTENT_URI, values);
				rowId = Long.parseLong(uri.getLastPathSegment());
			} else {
				// Update, matched by _ID
				getContentResolver().update(VehiclesColumns.CONTENT_URI, values, BaseColumns._ID + "=?",
						new String[] { String.valueOf(rowId) });
				vehicleId = Global.getIdByRowId(VehiclesColumns.CONTENT_URI, rowId);
			}

			// Only one vehicle is the default
			if (values.getAsBoolean("defaultVehicle")) {
				ContentValues others = new ContentValues();
				others.put("defaultVehicle", false);
				others.put("updateDt", DateUtils.getCurrentDateTime());
				getContentResolver().update(VehiclesColumns.CONTENT_URI, others, "id<>? AND defaultVehicle=?",
						new String[] { vehicleId, "1" });
			}

			// The first vehicle becomes the current one and the home screen is rebuilt
			String currentVehicleId = Global.getProperty("currentVehicleId");
			if (extras.getBoolean("firstLoad", false) || TextUtils.isEmpty(currentVehicleId)
					|| currentVehicleId.equals("-1")) {
				Global.setProperty("currentVehicleId", vehicleId);
				Global.setProperty("reloadHomeFirstLoad", "true");
			}
			// The current vehicle's units and EPA data are read again
			if (vehicleId != null && vehicleId.equals(Global.getProperty("currentVehicleId"))) {
				Global.loadCurrentVehicle();
			}
			if (Global.vehicleListener != null) {
				Global.vehicleListener.onVehicleChanged(true);
			}

			// The result carries the guid (null after an edit) and the name
			Intent data = new Intent();
			data.putExtra("id", id);
			data.putExtra("name", text("name").getText());

			setResult(RESULT_OK, data);
			finish();
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			Toast.makeText(this, "The vehicle could not be saved.", Toast.LENGTH_LONG).show();
		}
	}
}
