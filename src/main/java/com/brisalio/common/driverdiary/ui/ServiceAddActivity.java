/*
 * Collects one service record (vehicle, one or more service types, a service location, an action,
 * distance, cost, a free flag, notes and a date) on a preference screen. It writes the record
 * through content providers, as a new row or as an update of the row whose provider _id arrives in
 * the intent extra "id". onCreate fills the choice lists from the location, service-type and
 * vehicle providers, sets defaults, loads the stored row when editing, and attaches listeners that
 * keep each summary showing its value. The summaries also serve as the saved instance state. Plus
 * buttons in two dialogs open add screens whose results select the new entry. The save item writes
 * the service row, then its linked service-item rows.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.R;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.preference.CustomTitleListPreference;
import com.brisalio.common.driverdiary.preference.DatePreference;
import com.brisalio.common.driverdiary.preference.MultiSelectPreference;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.ServiceItemsColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.NumberFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.acra.ACRA;

public class ServiceAddActivity extends ThemedPreferenceActivity {

	/**
	 * These fields are looked up once in onCreate by key; onResume, onSaveInstanceState,
	 * onActivityResult and saveService all use them without null checks, so those lookups must
	 * have run first.
	 */
	CustomTitleListPreference stationsPreference;
	EditTextPreference costPreference;
	MultiSelectPreference typesPreference;
	private CheckBoxPreference freePreference;
	private ListPreference vehiclePreference;
	/**
	 * Extras of the launching intent; its long "id" is -1 for a new service, otherwise the
	 * provider _id of the row to edit, read again in saveService to choose insert or update.
	 */
	private Bundle intentExtras;
	private EditTextPreference milesPreference;
	private EditTextPreference notesPreference;
	private ListPreference actionPreference;
	private DatePreference datePreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference tree must be inflated before any findPreference call below.
		addPreferencesFromResource(R.xml.service_prefs);
		// Any exception during setup is reported silently, and the screen stays up with whatever
		// was set before it.
		try {

			intentExtras = getIntent().getExtras();
			
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			// The vehicle id goes back into Global before the lists load, because loadServiceTypes
			// filters by it and loadVehicles selects it; onSaveInstanceState stores "-1" when none
			// was set.
			if (savedInstanceState != null)
				Global.setProperty("currentVehicleId", savedInstanceState.getString("currentVehicleId"));
			// A cold start from the widget or a shortcut has no current vehicle yet.
			if (TextUtils.isEmpty(Global.getProperty("odometer")))
				Global.reloadSettings();
			
			milesPreference = (EditTextPreference) findPreference("serviceMiles");
			costPreference = (EditTextPreference) findPreference("serviceCost");
			notesPreference = (EditTextPreference) findPreference("serviceNotes");

			typesPreference = (MultiSelectPreference) findPreference("serviceTypes");
			// The stored "serviceTypes" value is a comma-separated id list, so "a,b" gives two
			// name lookups joined as "NameA, NameB"; an empty stored value still gives one lookup,
			// for the empty id.
			List<String> typeNames = new ArrayList<String>();
			for (String id : prefs.getString("serviceTypes", "").split(","))
				typeNames.add(Global.getNameById(ServiceTypeColumns.CONTENT_URI, id));
			typesPreference.setSummary(TextUtils.join(", ", typeNames));

			stationsPreference = (CustomTitleListPreference) findPreference("serviceStations");
			stationsPreference.setSummary(Global.getNameById(LocationsColumns.CONTENT_URI,prefs.getString("serviceStations", "")));

			freePreference = (CheckBoxPreference) findPreference("serviceFree");

			datePreference = (DatePreference) findPreference("serviceDt");

			vehiclePreference = (ListPreference) findPreference("vehicle");

			actionPreference = (ListPreference) findPreference("serviceAction");

			// The three lists are filled before the defaults and before loadService, so the values
			// set later belong to entries the dialogs can show.
			loadLocations();
			loadServiceTypes();
			loadVehicles();

			// Defaults
			datePreference.setDate(DateUtils.getCurrentDate());
			datePreference.setSummary(DateUtils.getDateSummary(0));

			// Any id other than -1 loads the stored row, which overwrites the date default just
			// set.
			if (intentExtras.getLong("id") != -1)
				loadService();

			// Change summary after editing
			milesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object value) {
					try {
						// Empty input leaves the previous summary in place, yet the change is
						// still accepted.
						if (value != null	&& !TextUtils.isEmpty((String) value))
							preference.setSummary(value.toString());
					} catch (NumberFormatException ex) {
						ACRA.getErrorReporter().handleSilentException(ex);
					}
					return true;
				}
			});

			costPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object value) {
					try {
						// The entry is parsed as a localized number and shown as currency, for
						// example "12.5" becomes 12.5 and then formatCurrency("12.5", 1); on a
						// NumberFormatException the summary is unchanged, but true still keeps the
						// text.
						Double cost = NumberFormatter.parseNumber(value.toString()).doubleValue();
						preference.setSummary(CurrencyFormatter.formatCurrency(cost.toString(), 1));
					} catch (NumberFormatException ex) {
						ACRA.getErrorReporter().handleSilentException(ex);
					}
					return true;
				}
			});

			notesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object value) {
					preference.setSummary((String) value);
					return true;
				}
			});

			// Load location plus button
			stationsPreference.setOnDialogOpenListener(new CustomTitleListPreference.OnDialogOpenListener() {
				@Override
				public void onDialogOpen(Boolean isOpen) {
					// The click listener is set each time the dialog opens, on the image the
					// dialog has at that moment. Request code 101 sends the result to the location
					// case of onActivityResult, and an id of -1 asks the add screen for a new
					// location.
					stationsPreference.getDialogImage().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ServiceAddActivity.this, LocationAddActivity.class);
							intent.putExtra("id", -1l);
							startActivityForResult(intent, 101);
						}
					});
				}
			});

			stationsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object value) {
					// The value is the chosen location id; the summary shows that location's name.
					preference.setSummary(Global.getNameById(LocationsColumns.CONTENT_URI, value.toString()));
					return true;
				}
			});

			// Load service type plus button
			typesPreference.setOnDialogOpenListener(new MultiSelectPreference.OnDialogOpenListener() {
				@Override
				public void onDialogOpen(Boolean isOpen) {
					// Same pattern as the location button, but request code 102 routes the result
					// to the service-type case.
					typesPreference.getDialogImage().setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ServiceAddActivity.this, ServiceTypeAddActivity.class);
							intent.putExtra("id", -1l);
							startActivityForResult(intent, 102);
						}
					});
				}
			});

			typesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object value) {
					// The new value is a list of selected type ids, each turned into its name; two
					// ids give "Name1, Name2".
					List<String> stringList = new ArrayList<String>();
					for (String id : (ArrayList<String>) value)
						stringList.add(Global.getNameById(ServiceTypeColumns.CONTENT_URI, id));

					preference.setSummary(TextUtils.join(", ", stringList));
					return true;
				}
			});

			vehiclePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object value) {
					// Only the summary changes; the service-type list stays filtered by the
					// vehicle id held in Global.
					preference.setSummary(Global.getNameById(VehiclesColumns.CONTENT_URI, value.toString()));
					return true;
				}
			});

			actionPreference	.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,Object value) {
					preference.setSummary(value.toString());
					return true;
				}
			});

			// Free service so remove the cost
			freePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue) {
					// Checking the box forces the cost text to "0" and sets its summary.
					// Unchecking leaves the cost at 0 until it is edited.
					Boolean checked = Boolean.parseBoolean(newValue.toString());
					if (checked == true) {
						costPreference.setText("0");
						costPreference.setSummary(CurrencyFormatter.formatCurrencyRange("0", 1, 2));
					}
					return true;
				}
			});

			// This runs after the defaults and loadService, so the saved summaries win. The date
			// is restored from its summary text, so setDate gets the same string that was shown.
			if (savedInstanceState != null) {

				vehiclePreference.setSummary(savedInstanceState.getString("vehicle"));
				typesPreference.setSummary(savedInstanceState.getString("service"));
				stationsPreference.setSummary(savedInstanceState.getString("location"));
				actionPreference.setSummary(savedInstanceState.getString("action"));
				milesPreference.setSummary(savedInstanceState.getString("miles"));
				costPreference.setSummary(savedInstanceState.getString("cost"));
				notesPreference.setSummary(savedInstanceState.getString("notes"));
				datePreference.setSummary(savedInstanceState.getString("dt"));
				datePreference.setDate(savedInstanceState.getString("dt"));
				freePreference.setChecked(savedInstanceState.getBoolean("free"));
			}
		} catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// menu_save supplies both the save and the cancel items handled below.
		getSupportMenuInflater().inflate(R.menu.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int itemID = item.getItemId();

		if (itemID == R.id.menu_save) {
			saveService();
			handled = true;
		} else if (itemID == R.id.menu_cancel) {
			// Cancel finishes without writing anything and reports RESULT_CANCELED to the caller.
			setResult(Activity.RESULT_CANCELED);
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onResume() {
		// Dialog titles and plus images are set again on every resume; the distance title is
		// re-read from Global each time.
		milesPreference.setDialogTitle(Global.formatDistanceUnit("", ""));	
		stationsPreference.setDialogTitle(R.string.locations);
		stationsPreference.setDialogImage(R.drawable.ic_ab_add);

		typesPreference.setDialogTitle(R.string.service_type);
		typesPreference.setDialogImage(R.drawable.ic_ab_add);
		super.onResume();
	}

	// Handle what happens when creating a new location or service type
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// Only RESULT_OK results act; any other result leaves the open dialog as it is.
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 101: // Location added
					// The open list dialog is dismissed and the list reloaded so the new row is
					// among the entries, then selected by the "id" extra, with the "name" extra as
					// summary.
					stationsPreference.getDialog().dismiss();
					loadLocations();
					stationsPreference.setValue(data.getStringExtra("id"));
					stationsPreference.setSummary(data.getStringExtra("name"));
					break;
				case 102: // Service type added
					typesPreference.getDialog().dismiss();
					loadServiceTypes();
					// setValue gets the new type id alone, so the selection becomes just that one
					// type.
					typesPreference.setValue(data.getStringExtra("id"));
					typesPreference.setSummary(data.getStringExtra("name"));
					break;
				}
			}
		} catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		try {

			// "-1" is written when Global has no current vehicle; onCreate puts this value back
			// into Global.
			outState.putString("currentVehicleId", Global.getProperty("currentVehicleId") == null ? "-1" : Global.getProperty("currentVehicleId"));
			// Each summary is saved as text, or "" when unset, under the keys onCreate reads when
			// restoring.
			outState.putString("vehicle", vehiclePreference.getSummary() == null ? "" : vehiclePreference.getSummary().toString());
			outState.putString("service", typesPreference.getSummary() == null ? "" : typesPreference.getSummary().toString());
			outState.putString("location", stationsPreference.getSummary() == null ? "" : stationsPreference.getSummary().toString());
			outState.putString("action", actionPreference.getSummary() == null ? "" : actionPreference.getSummary().toString());
			outState.putString("miles", milesPreference.getSummary() == null ? "" : milesPreference.getSummary().toString());
			outState.putString("cost", costPreference.getSummary() == null ? "" : costPreference.getSummary().toString());
			outState.putString("notes", notesPreference.getSummary() == null ? "" : notesPreference.getSummary().toString());
			outState.putString("dt", datePreference.getSummary() == null ? "" : datePreference.getSummary().toString());
			outState.putBoolean("free", freePreference.isChecked());
		} catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		}

		super.onSaveInstanceState(outState);
	}

	// Load all service locations
	private void loadLocations() {
		// Only locations not deleted and of type "Service" are listed, sorted by name.
		final Cursor cursor = getContentResolver().query(LocationsColumns.CONTENT_URI, new String[] {
						"id", "name" },
						"deleted=? AND locationType=?",
						new String[] { "0", "Service" }, "name");

		// Empty arrays are used if the query returns null, so the preference always gets non-null
		// entries and values.
		CharSequence[] entries = new CharSequence[0];
		CharSequence[] entryValues = new CharSequence[0];
		int locationCount = 0;
		if (cursor != null) { 
			locationCount = cursor.getCount();
			entries = new CharSequence[locationCount];
			entryValues = new CharSequence[locationCount];

			// The loop runs by count and advances after each row, so entries[i] and entryValues[i]
			// stay paired as name and id.
			if (cursor.moveToFirst())
				for (int i = 0; i < locationCount; i++) {
					entries[i] = cursor.getString(cursor.getColumnIndex("name"));
					entryValues[i] = cursor.getString(cursor.getColumnIndex("id"));
					cursor.moveToNext();
				}

			cursor.close();
		}

		// With no rows, the summary prompts to add a location, replacing the name set in onCreate.
		if (locationCount == 0)
			stationsPreference.setSummary(R.string.add_location);

		stationsPreference.setEntries(entries);
		stationsPreference.setEntryValues(entryValues);
	}

	// Load all service types for current vehicle and those without a vehicle
	private void loadServiceTypes() {
		// Types not deleted, tied to the current vehicle or to none (NULL or ''). In SQLite, NULL
		// and '' sort lowest, so "vehicleId DESC" lists vehicle-specific types first, each group
		// by name.
		final Cursor cursor = getContentResolver().query(ServiceTypeColumns.CONTENT_URI, 
						new String[] { "id", "name", "mfg" },
						"deleted=? AND (vehicleId = ? OR vehicleId IS NULL OR vehicleId = '')",
						new String[] { "0", Global.getProperty("currentVehicleId") },
						"vehicleId DESC, name");

		CharSequence[] entries = new CharSequence[0];
		CharSequence[] entryValues = new CharSequence[0];
		int typeCount = 0;
		if (cursor != null) {
			typeCount = cursor.getCount();
			entries = new CharSequence[typeCount];
			entryValues = new CharSequence[typeCount];

			if (cursor.moveToFirst())
				for (int i = 0; i < typeCount; i++) {
					// Columns are read by position in the projection: 0 id, 1 name, 2 mfg. A type
					// with mfg set to 1 shows as, for example, "Oil change (" plus the
					// manufacturer abbreviation plus ")".
					entries[i] = cursor.getString(1) + (Global.intToBoolean(cursor.getInt(2)) ? " (" + getString(R.string.manufacturer_abbrev) + ")" : "");
					entryValues[i] = cursor.getString(0);
					cursor.moveToNext();
				}

			cursor.close();
		}

		// With no types, the summary prompts to add one.
		if (typeCount == 0)
			typesPreference.setSummary(R.string.add_service);

		typesPreference.setEntries(entries);
		typesPreference.setEntryValues(entryValues);
	}

	// Load all vehicles shown in data
	private void loadVehicles() {
		// Only vehicles not deleted and flagged showInData, by name; column 0 is the name, column
		// 1 the id.
		final Cursor cursor = getContentResolver().query(VehiclesColumns.CONTENT_URI,
						new String[] { "name", "id" },
						"deleted = ? AND showInData=?", new String[] { "0", "1" },
						"name");

		CharSequence[] entries = new CharSequence[0];
		CharSequence[] entryValues = new CharSequence[0];

		if (cursor != null) {
			int vehicleCount = cursor.getCount();
			entries = new CharSequence[vehicleCount];
			entryValues = new CharSequence[vehicleCount];

			if (cursor.moveToFirst()) {
				for (int i = 0; i < vehicleCount; i++) {
					entries[i] = cursor.getString(0);
					entryValues[i] = cursor.getString(1);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		vehiclePreference.setEntries(entries);
		vehiclePreference.setEntryValues(entryValues);
		// The current vehicle from Global is preselected, and its name becomes the summary.
		vehiclePreference.setValue(Global.getProperty("currentVehicleId"));
		vehiclePreference.setSummary(Global.getNameById(VehiclesColumns.CONTENT_URI,Global.getProperty("currentVehicleId")));
	}

	// Loads a service to edit
	private void loadService() {

		try {
			// The row is found by provider _id; its separate text "id" column is the key that
			// service-item rows reference.
			Cursor serviceCursor = getContentResolver().query(ServiceColumns.CONTENT_URI, null, "_id=?", new String[] { String.valueOf(intentExtras.getLong("id")) }, null);
	
			// With no matching row, every field keeps the defaults from onCreate.
			if (serviceCursor.moveToFirst()) {
				final Double miles = serviceCursor.getDouble(serviceCursor.getColumnIndex("miles"));
				final Double cost = serviceCursor.getDouble(serviceCursor.getColumnIndex("cost"));
				final String notes = serviceCursor.getString(serviceCursor.getColumnIndex("notes"));
				final String locationId = serviceCursor.getString(serviceCursor.getColumnIndex("locationId"));
				final String action = serviceCursor.getString(serviceCursor.getColumnIndex("action"));
				final String date = serviceCursor.getString(serviceCursor.getColumnIndex("dt"));
				final Boolean free = Global.intToBoolean(serviceCursor.getInt(serviceCursor.getColumnIndex("free")));
	
				// Vehicle
				vehiclePreference.setValue(Global.getProperty("currentVehicleId"));
	
				// Miles
				milesPreference.setText(NumberFormatter.formatDouble(miles, 1, 1));
	
				// Cost
				costPreference.setText(NumberFormatter.getFormatter().format(cost));
				
				// Notes
				notesPreference.setText(TextUtils.isEmpty(notes) ? "" : notes);
	
				// Location
				stationsPreference.setValue(locationId);
	
				// Action
				actionPreference.setValue(action);
	
				// Date
				datePreference.setDate(date);
	
				// Free?
				freePreference.setChecked(free);
	
				
				vehiclePreference.setSummary(Global.getNameById(VehiclesColumns.CONTENT_URI,Global.getProperty("currentVehicleId")));
	
				// Miles
				milesPreference.setSummary(NumberFormatter.formatDouble(miles, 1, 1));
	
				// Cost
				costPreference.setSummary(CurrencyFormatter.formatCurrency(
						cost.toString(), 1));
				
				// Notes
				notesPreference.setSummary(TextUtils.isEmpty(notes) ? "" : notes);
	
				// Location
				stationsPreference.setSummary(TextUtils.isEmpty(locationId) ? getString(R.string.none_selected) : Global.getNameById(LocationsColumns.CONTENT_URI, locationId));
	
				// Action
				actionPreference.setSummary(action);
	
				// Date
				datePreference.setSummary(DateUtils.formatDateString(date, 0, "yyyy-MM-dd HH:mm:ss"));
	
				// Service Types
				List<String> selectedTypes = Global.getServiceTypeNames(serviceCursor.getString(serviceCursor.getColumnIndex("id")));
				// The type ids linked to this service, joined by ",", become the multi-select
				// value; the names, joined by ", ", form the summary, or none_selected when there
				// are none.
				typesPreference.setValue(TextUtils.join(",",Global.getServiceTypeIds(serviceCursor.getString(serviceCursor.getColumnIndex("id")))));
				typesPreference.setSummary(selectedTypes == null || selectedTypes.isEmpty() ? getString(R.string.none_selected) : TextUtils.join(", ", selectedTypes));
			}
	
			serviceCursor.close();
		} catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}

	// Save service to the database
	private void saveService() {

		try {

			// An id of -1 inserts a new service; any other id updates that row.
			final long id = intentExtras.getLong("id");
			final String locationId = stationsPreference.getValue();
			final String serviceTypeIds = typesPreference.getValue();
			final String miles = milesPreference.getText() == null ? "" : milesPreference.getText();
			String cost = costPreference.getText() == null ? "" : costPreference.getText();
			// A blank cost is saved as 0: "" becomes "0", then parses to 0.0.
			cost = TextUtils.isEmpty(cost) ? "0" : cost;
			

			// Both the service type and miles values must be filled in
			if (TextUtils.isEmpty(serviceTypeIds) || TextUtils.isEmpty(miles)) {
				Toast.makeText(ServiceAddActivity.this, R.string.validate_add_service, Toast.LENGTH_LONG).show();
			} else {

				if (id == -1) {

					// Add
					ContentValues values = new ContentValues();
					// A random UUID is the service's "id" key, which is separate from the provider
					// _id returned in the insert Uri.
					values.put("id", UUID.randomUUID().toString());
					values.put("vehicleId",	vehiclePreference.getValue());
					values.put("cost", NumberFormatter.parseNumber(cost).doubleValue());
					values.put("miles", NumberFormatter.parseNumber(miles).doubleValue());
					values.put("free", freePreference.isChecked());
					values.put("notes", notesPreference.getText());
					values.put("action", actionPreference.getValue());
					values.put("locationId", TextUtils.isEmpty(locationId) ? null : locationId);
					values.put("dt", DateUtils.toDatabaseDate(datePreference.getDateString()));
					values.put("updateDt", DateUtils.getCurrentTimestamp());
					Uri newService = this.getContentResolver().insert(ServiceColumns.CONTENT_URI, values);

					// The last path segment of the insert Uri is the new _id, which is queried
					// back to read the UUID that item rows store as serviceId.
					long newId = Long.parseLong(newService.getLastPathSegment());
					Cursor cursor = getContentResolver().query(ServiceColumns.CONTENT_URI, new String[] { "id" }, "_id=?",	new String[] { String.valueOf(newId) }, null);
					if (cursor.moveToFirst()) {
						// Each comma-separated selected type becomes one item row with its own
						// UUID and the service date; "t1,t2" gives two rows.
						for (String sid : typesPreference.getValue().split(",")) {
							ContentValues typeValues = new ContentValues();
							typeValues.put("id", UUID	.randomUUID().toString());
							typeValues.put("serviceId", cursor.getString(0));
							typeValues.put("serviceTypeId", sid);
							typeValues.put("dt", DateUtils.toDatabaseDate(datePreference.getDateString()));
							typeValues.put("updateDt",	DateUtils.getCurrentTimestamp());
							this.getContentResolver().insert(ServiceItemsColumns.CONTENT_URI, typeValues);
						}
						cursor.close();
					}
				} else {

					// Edit
					String statement = "_id=?";

					ContentValues values = new ContentValues();
					values.put("vehicleId", vehiclePreference.getValue());
					values.put("cost", NumberFormatter.parseNumber(cost).doubleValue());
					values.put("miles", NumberFormatter.parseNumber(miles).doubleValue());
					values.put("free", freePreference.isChecked());
					values.put("notes", notesPreference.getText());
					values.put("action", actionPreference.getValue());
					values.put("locationId", TextUtils.isEmpty(locationId) ? null : locationId);
					values.put("dt", DateUtils.toDatabaseDate(datePreference.getDateString()));
					values.put("updateDt", DateUtils.getCurrentTimestamp());

					Uri serviceUri = ServiceColumns.CONTENT_URI;

					// The update matches on _id and leaves the UUID "id" unchanged, so existing
					// item rows stay linked.
					getContentResolver().update(serviceUri, values, statement, new String[] { String.valueOf(id) });

					// Update service types
					Cursor cursor = getContentResolver().query(serviceUri, new String[] { "id" }, "_id=?",	new String[] { String.valueOf(id) }, null);
					if (cursor.moveToFirst()) {

						// Add new types to table
						String selected = typesPreference.getValue();
						String service = cursor.getString(0);
						// The type ids Global reports for this service decide, after the loop,
						// which selected types still need a new item row.
						List<String> currentTypes = Global.getAllServiceTypeIds(service);

						// Mark deleted service types as deleted
						Cursor typeCursor = getContentResolver().query(
										ServiceItemsColumns.CONTENT_URI,
										new String[] { "id", 
													   "serviceTypeId", 
													   "deleted" },
										"serviceId=?",
										new String[] { service }, null);

						if (typeCursor != null) {
							// Each existing item row is checked against the comma-joined selection
							// with contains. A row whose type is absent is soft-deleted (deleted
							// "1"); a selected but deleted row is revived (deleted "0"); a
							// selected active row is left alone.
							while (typeCursor.moveToNext()) {
								String typeId = typeCursor.getString(1);

								if (!selected.contains(typeId)) {
									ContentValues valuesTypes = new ContentValues();
									valuesTypes.put("deleted", "1");
									valuesTypes.put("updateDt", DateUtils.getCurrentTimestamp());
									getContentResolver().update(ServiceItemsColumns.CONTENT_URI,
											                    valuesTypes,
											                    "id=?",new String[] { typeCursor.getString(0) });
								} else if (selected.contains(typeId)&& typeCursor.getInt(2) == 1) {
									// Revive a type already in the table
									ContentValues valuesTypes = new ContentValues();
									valuesTypes.put("deleted", "0");
									valuesTypes.put("updateDt", DateUtils.getCurrentTimestamp());
									getContentResolver().update(ServiceItemsColumns.CONTENT_URI,
											                    valuesTypes,
											                    "id=?",
											                    new String[] { typeCursor.getString(0)	});
								}
							}

							// Selected ids not in currentTypes get new item rows. With items t1
							// active and t2 deleted, and selection "t2,t3", t1 is marked deleted,
							// t2 revived and t3 inserted.
							for (String sid : typesPreference.getValue().split(",")) {
								// Add any new types
								if (!currentTypes.contains(sid)) {
									ContentValues typeValues = new ContentValues();
									typeValues.put("id",	UUID.randomUUID().toString());
									typeValues.put("serviceId", service);
									typeValues.put("serviceTypeId",	sid);
									typeValues.put("dt", DateUtils.toDatabaseDate(datePreference.getDateString()));
									typeValues.put("updateDt", DateUtils.getCurrentTimestamp());
									this.getContentResolver().insert(ServiceItemsColumns.CONTENT_URI,	typeValues);
								}
							}

							typeCursor.close();
						}

						cursor.close();
					}
				}

				// Reached only when the save code completes; an exception is reported, shown to the
				// user and leaves the screen open.
				ServiceAddActivity.this.finish();
			}
		} catch (Exception ex) {
			// The failure is reported silently, then the same validation toast is shown.
			ACRA.getErrorReporter().handleSilentException(ex);
			Toast.makeText(ServiceAddActivity.this, R.string.validate_add_service, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
    public void onStart() {
      super.onStart();
      // Passes this activity to a(...) on the object that o.a returns for this context; onStop
      // passes it to b(...), so the two calls pair up around the visible period.
      com.google.a.a.a.o.a((Context) this).a(this);
    }

    @Override
    public void onStop() {
      super.onStop();
      // This is the counterpart of the call in onStart, made with the same activity.
      com.google.a.a.a.o.a((Context) this).b(this);
    }
    
}
