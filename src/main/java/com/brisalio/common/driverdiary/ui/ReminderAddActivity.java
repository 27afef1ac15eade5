/*
 * Lets the user create a new reminder or edit a saved one on a preference screen, then writes it
 * through the reminders content provider. onCreate looks up the preferences, fills the
 * service-type and vehicle lists from their providers, then either loads the stored reminder or
 * sets defaults, and attaches listeners that keep each summary in step with its value. The plus
 * image in each list dialog opens an add screen, and onActivityResult reloads that list and
 * selects the new item. The save menu item validates the fields and inserts or updates the row;
 * cancel closes the screen. Every other method relies on the fields that onCreate sets.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.brisalio.common.driverdiary.DrawableIds;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Xml;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.preference.CustomTitleListPreference;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.helpers.DateUtils;

import java.util.UUID;

import org.acra.ACRA;

public class ReminderAddActivity extends ThemedPreferenceActivity {
	/**
	 * Launch extras; the long "id" decides between insert and update in saveReminder, and tells
	 * loadReminder which _id row to read.
	 */
	private Bundle extras;
	private EditTextPreference namePreference;
	private EditTextPreference timePreference;
	private EditTextPreference distancePreference;
	private CheckBoxPreference enabledPreference;
	/**
	 * A value of "0" means all vehicles; saveReminder stores it as a null vehicleId.
	 */
	CustomTitleListPreference vehiclePreference;
	CustomTitleListPreference servicePreference;
	private ListPreference unitPreference;
	private ListPreference actionPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findPreference calls below, because the preferences only exist after
		// the XML is inflated.
		addPreferencesFromResource(Xml.reminder_prefs);

		try 
		{
			extras = getIntent().getExtras();

			// Each key must match one in the preference XML, and each cast must match the type
			// declared there, or the catch below ends setup early.
			namePreference = (EditTextPreference) this.findPreference("reminderName");
			timePreference = (EditTextPreference) this.findPreference("reminderTime");
			distancePreference = (EditTextPreference) this.findPreference("reminderDistance");
			enabledPreference = (CheckBoxPreference) this.findPreference("reminderEnabled");
			servicePreference = (CustomTitleListPreference) this.findPreference("reminderService");
			vehiclePreference = (CustomTitleListPreference) this.findPreference("reminderVehicle");
			unitPreference = (ListPreference) this.findPreference("reminderUnit");
			actionPreference = (ListPreference) this.findPreference("reminderAction");

			// Both lists are filled before the stored reminder's values are applied, so those
			// values refer to entries that are already present.
			loadServiceTypes();
			loadVehicles();

			// An id of -1 means a new reminder is being created
			if (extras.getLong("id")!= -1)
			{
				loadReminder();
			}
			else
			{
				// A new reminder defaults to all vehicles and the time unit; the other fields keep
				// their XML defaults.
				vehiclePreference.setValue("0");
				unitPreference.setValue(getString(StringResources.time));
				vehiclePreference.setSummary(getString(StringResources.vehicle_all));
				unitPreference.setSummary(getString(StringResources.time));
			}

			namePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary((String) newValue);
					return true;
				}
			});

			// The title and dialog title show the unit in parentheses, in the form "<time>
			// (<months>)".
			timePreference.setTitle(getString(StringResources.time) + " (" + getString(StringResources.months) + ")");
			timePreference.setDialogTitle(getString(StringResources.time) + " (" + getString(StringResources.months) + ")");
			timePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary((String) newValue + " " + getString(StringResources.months));
					return true;
				}
			});

			// The distance unit label comes from Global.formatDistanceUnit, the same helper the
			// summary below and loadReminder use.
			distancePreference.setTitle(getString(StringResources.distance) + " (" + Global.formatDistanceUnit("","") + ")");
			distancePreference.setDialogTitle(getString(StringResources.distance) + " (" + Global.formatDistanceUnit("","") + ")");
			distancePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary((String) newValue + " " + Global.formatDistanceUnit("",""));
					return true;
				}
			});

			// The dialog's header image is used as an add button for creating a service type
			// without leaving this screen.
			servicePreference.setDialogTitle(StringResources.service);
			servicePreference.setDialogImage(DrawableIds.ic_ab_add);
			// The click handler is attached each time the dialog opens. A click starts the
			// service-type add screen with id -1 (create) and request code 102, which
			// onActivityResult handles.
			servicePreference.setOnDialogOpenListener(new CustomTitleListPreference.OnDialogOpenListener() {

				@Override
				public void onDialogOpen(Boolean dialogOpen) {
					servicePreference.getDialogImage().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent();
							intent.setClass(ReminderAddActivity.this, ServiceTypeAddActivity.class);
							intent.putExtra("id", -1L);
							startActivityForResult(intent, 102);
						}
					});
				}
			});

			servicePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The stored value is an id, so the summary shows the name that
					// Global.getNameById looks up in the service types.
					preference.setSummary(Global.getNameById(ServiceTypeColumns.CONTENT_URI, newValue.toString()));
					return true;
				}
			});

			vehiclePreference.setDialogTitle(StringResources.vehicle);
			vehiclePreference.setDialogImage(DrawableIds.ic_ab_add);
			// Same pattern as the service dialog, but opening the vehicle add screen with request
			// code 101.
			vehiclePreference.setOnDialogOpenListener(new CustomTitleListPreference.OnDialogOpenListener() {

				@Override
				public void onDialogOpen(Boolean dialogOpen) {
					vehiclePreference.getDialogImage().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent();
							intent.setClass(ReminderAddActivity.this, VehicleAddActivity.class);
							intent.putExtra("id", -1L);
							startActivityForResult(intent, 101);
						}
					});
				}
			});

			vehiclePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// "0" is the synthetic all-vehicles entry that loadVehicles adds, so it has no
					// row to look up and shows the fixed label instead.
					preference.setSummary(newValue.toString().equals("0") ? getString(StringResources.vehicle_all) : Global.getNameById(VehiclesColumns.CONTENT_URI, newValue.toString()));
					return true;
				}
			});

			unitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The unit value is the localized time or distance string, which saveReminder
					// later compares to decide useTime and useDistance.
					preference.setSummary(newValue.toString());
					return true;
				}
			});

			actionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(newValue.toString());
					return true;
				}
			});

		} catch (Exception e) {
			// Any setup failure is reported silently, and the screen stays open with whatever was
			// configured before the exception.
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(MenuIds.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		int itemId = item.getItemId();
		if (itemId == DriverDiaryViewIds.menu_save)
		{
			// saveReminder only finishes the activity when the input is valid and the write
			// succeeds; otherwise the screen stays open.
			saveReminder();
			handled = true;
		}
		else if (itemId == DriverDiaryViewIds.menu_cancel)
		{
			// Cancel writes nothing.
			setResult(RESULT_CANCELED);
			finish();
			handled = true;
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try 
		{
			// These request codes match the ones used by the dialog add buttons in onCreate.
			switch (requestCode)
			{
			// A new service type was added from the service dialog
			case 102 :
				if(resultCode == RESULT_OK) 
				{
					// The open dialog still shows the old entries, so it is dismissed before the
					// list is reloaded. The add screen's result must carry "id" and "name" as
					// string extras.
					servicePreference.getDialog().dismiss();
					loadServiceTypes();
					servicePreference.setValue(data.getStringExtra("id"));
					servicePreference.setSummary(data.getStringExtra("name"));
				}
				break;
			// A new vehicle was added from the vehicle dialog
			case 101:
				if(resultCode == RESULT_OK) 
				{
					// Same as above for vehicles: the new vehicle's id becomes the value and its
					// name the summary.
					vehiclePreference.getDialog().dismiss();
					loadVehicles();
					vehiclePreference.setValue(data.getStringExtra("id"));
					vehiclePreference.setSummary(data.getStringExtra("name"));
				}
				break;
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}  
	}

	private void loadServiceTypes()
	{
		// Only rows with deleted=0 are listed, sorted by name.
		Cursor servicesCursor = getContentResolver().query(ServiceTypeColumns.CONTENT_URI, new String[]{"id", "name"}, "deleted=?", new String[]{"0"}, "name");
		int count = servicesCursor.getCount();

		// Parallel arrays: entries[i] is the display name and entryVals[i] is the matching id that
		// the preference stores.
		CharSequence[] entries  = new CharSequence[count];
		CharSequence[] entryVals  = new CharSequence[count];

		if (servicesCursor.moveToFirst()) 
		{
			for (int i = 0; i < count; i++) 
			{
				entries[i] = servicesCursor.getString(servicesCursor.getColumnIndex("name"));
				entryVals[i] = servicesCursor.getString(servicesCursor.getColumnIndex("id"));
				servicesCursor.moveToNext();
			}
		}

		servicesCursor.close();

		// With no service types, the picker shows a prompt to add one and is disabled; any earlier
		// entries are left unchanged.
		if (count == 0)
		{
			servicePreference.setSummary(StringResources.add_service_type);
			servicePreference.setEnabled(false);
		}
		else
		{
			servicePreference.setEntries(entries);
			servicePreference.setEntryValues(entryVals);
		}
	}

	private void loadVehicles()
	{
		// Only vehicles that are not deleted and have showInData=1 are offered.
		Cursor vehiclesCursor = getContentResolver().query(VehiclesColumns.CONTENT_URI, 
				new String[]{"id", "name"}, 
				"deleted=? AND showInData=?", 
				new String[]{"0", "1"}, 
				"name");

		int count = vehiclesCursor.getCount();

		// The first entry, with value "0", stands for all vehicles
		CharSequence[] entries  = new CharSequence[count + 1];
		CharSequence[] entryVals  = new CharSequence[count + 1];
		entries[0] = getString(StringResources.vehicle_all);
		entryVals[0] = "0";

		if (vehiclesCursor.moveToFirst()) 
		{
			for (int i = 0; i < count; i++) 
			{
				entries[i + 1] = vehiclesCursor.getString(vehiclesCursor.getColumnIndex("name"));
				entryVals[i + 1] = vehiclesCursor.getString(vehiclesCursor.getColumnIndex("id"));
				vehiclesCursor.moveToNext();
			}
		}

		vehiclesCursor.close();

		vehiclePreference.setEntries(entries);
		vehiclePreference.setEntryValues(entryVals);
	}

	private void loadReminder()
	{
		try 
		{
			// The row is matched on _id, not on the UUID "id" column that saveReminder writes on
			// insert.
			Cursor reminderCursor = getContentResolver().query(RemindersColumns.CONTENT_URI, 
					null, 
					"_id=?", 
					new String[]{String.valueOf(extras.getLong("id"))}, 
					null);

			// If no row matches, every field keeps its XML default.
			if (reminderCursor.moveToFirst()) 
			{
				String name = reminderCursor.getString(reminderCursor.getColumnIndex("name"));
				String time = reminderCursor.getString(reminderCursor.getColumnIndex("intervalTime"));
				String distance = reminderCursor.getString(reminderCursor.getColumnIndex("intervalDistance"));
				String service = reminderCursor.getString(reminderCursor.getColumnIndex("serviceTypeId"));
				String vehicle = reminderCursor.getString(reminderCursor.getColumnIndex("vehicleId"));
				String action = reminderCursor.getString(reminderCursor.getColumnIndex("action"));
				Boolean useTime =  Global.intToBoolean(reminderCursor.getInt(reminderCursor.getColumnIndex("useTime")));
				Boolean useDistance =  Global.intToBoolean(reminderCursor.getInt(reminderCursor.getColumnIndex("useDistance")));
				Boolean enabled =  Global.intToBoolean(reminderCursor.getInt(reminderCursor.getColumnIndex("enabled")));

				namePreference.setText(name);
				timePreference.setText(TextUtils.isEmpty(time) ? "" : time);
				distancePreference.setText(TextUtils.isEmpty(distance) ? "" : distance);
				servicePreference.setValue(service);
				// A null or empty vehicleId is shown as "0", the all-vehicles entry, which mirrors
				// how saveReminder stores it.
				vehiclePreference.setValue(TextUtils.isEmpty(vehicle) ? "0" : vehicle);
				// useTime takes priority. With useTime=0 and useDistance=1 the unit is distance;
				// with both 0 it falls back to time.
				unitPreference.setValue(useTime ? getString(StringResources.time) : useDistance ? getString(StringResources.distance) : getString(StringResources.time));
				actionPreference.setValue(action);
				enabledPreference.setChecked(enabled);

				namePreference.setSummary(name);
				// The summary reads as "<value> <months>", or the n/a text when no interval is
				// stored.
				timePreference.setSummary(TextUtils.isEmpty(time) ? getString(StringResources.n_a) : time + " " + getString(StringResources.months));
				distancePreference.setSummary(TextUtils.isEmpty(distance) ? getString(StringResources.n_a) : distance + " " + Global.formatDistanceUnit("",""));
				servicePreference.setSummary(TextUtils.isEmpty(service) ? getString(StringResources.none_selected) : Global.getNameById(ServiceTypeColumns.CONTENT_URI, service));
				vehiclePreference.setSummary(TextUtils.isEmpty(vehicle) ? getString(StringResources.vehicle_all) : Global.getNameById(VehiclesColumns.CONTENT_URI, vehicle));
				unitPreference.setSummary(useTime ? getString(StringResources.time) : useDistance ? getString(StringResources.distance) : getString(StringResources.time));
				actionPreference.setSummary(action);
			}

			reminderCursor.close();
		} 
		catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	private void saveReminder()
	{
		try 
		{
			// -1 inserts a new row; any other value updates the row with that _id.
			long id =  extras.getLong("id");

			// Requires a name, a service type, and at least one interval. For example, name set,
			// service chosen, time empty and distance "10000" passes; empty time and distance
			// shows the validation toast instead.
			if (!TextUtils.isEmpty(namePreference.getText()) && 
					(!TextUtils.isEmpty(servicePreference.getValue()) && (!TextUtils.isEmpty(timePreference.getText()) || !TextUtils.isEmpty(distancePreference.getText()))))
			{
				String service = servicePreference.getValue();
				String timeInterval = timePreference.getText();
				String distanceInterval = distancePreference.getText();

				if (id == -1)
				{
					ContentValues values = new ContentValues();
					// A new row gets a random UUID in its "id" column.
					values.put("id", UUID.randomUUID().toString());
					values.put("name", namePreference.getText());
					// The all-vehicles choice "0" is stored as null, and loadReminder turns null
					// back into "0".
					values.put("vehicleId", vehiclePreference.getValue().equals("0") ? null : vehiclePreference.getValue());
					values.put("serviceTypeId", service);
					values.put("action", actionPreference.getValue());
					// A non-numeric interval makes parseFloat throw, and the outer catch reports
					// it and shows it in a toast, so nothing is written and the screen stays open.
					values.put("intervalTime", TextUtils.isEmpty(timeInterval) ? null : Float.parseFloat(timeInterval));
					values.put("intervalDistance", TextUtils.isEmpty(distanceInterval) ? null : Float.parseFloat(distanceInterval));
					// Both flags come from the one unit value, so at most one of them is true.
					values.put("useTime", unitPreference.getValue().equals(getString(StringResources.time)));
					values.put("useDistance", unitPreference.getValue().equals(getString(StringResources.distance)));
					values.put("enabled", enabledPreference.isChecked());
                    // An insert sets both the creation and update stamps; an update below
                    // refreshes only updateDt.
                    values.put("dt", DateUtils.getCurrentDateTime());
                    values.put("updateDt", DateUtils.getCurrentDateTime());
					getContentResolver().insert(RemindersColumns.CONTENT_URI, values);
				}
				else
				{
					ContentValues values = new ContentValues();
					values.put("name", namePreference.getText());
					values.put("vehicleId", vehiclePreference.getValue().equals("0") ? null : vehiclePreference.getValue());
					values.put("serviceTypeId", service);
					values.put("action", actionPreference.getValue());
					values.put("intervalTime", TextUtils.isEmpty(timeInterval) ? null : Float.parseFloat(timeInterval));
					values.put("intervalDistance", TextUtils.isEmpty(distanceInterval) ? null : Float.parseFloat(distanceInterval));
					values.put("useTime", unitPreference.getValue().equals(getString(StringResources.time)));
					values.put("useDistance", unitPreference.getValue().equals(getString(StringResources.distance)));
					values.put("enabled", enabledPreference.isChecked());
                    values.put("updateDt", DateUtils.getCurrentDateTime());
					// The update keys on _id, the same column that loadReminder reads by.
					getContentResolver().update(RemindersColumns.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(id)});
				}

				finish();
			}
			else
			{
				Toast.makeText(this, StringResources.validate_reminder, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			// Unlike validation failures, exceptions such as a bad number are shown to the user as
			// the raw exception text.
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  // The analytics tracker's start and stop calls are paired with the activity's onStart and
	  // onStop.
	  EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
}
