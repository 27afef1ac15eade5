/*
 * Edits a single driver record on a preference screen, either creating a new row or updating an
 * existing one through the drivers content provider. onCreate fills the vehicle list from vehicles
 * that are not deleted and are shown in data, and loads the driver when the launching intent's
 * "id" extra is not -1. It then wires listeners that copy each new value into its summary. The
 * save menu item runs saveDriver, which checks the label, inserts or updates, and returns the id
 * and label to the caller, while cancel returns RESULT_CANCELED. Exceptions in these steps go
 * silently to ACRA instead of crashing the screen.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Xml;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.providers.DriversColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;

import java.util.UUID;

import org.acra.ACRA;

public class DriverAddActivity extends ThemedPreferenceActivity
{
	private EditTextPreference labelPreference;
	private EditTextPreference firstNamePreference;
	private EditTextPreference lastNamePreference;
	private ListPreference vehiclePreference;
	/**
	 * Extras of the launching intent, kept so loadDriver and saveDriver can read the "id" key,
	 * where -1 marks a new driver.
	 */
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The preferences must be inflated before the findPreference lookups below, or those
		// lookups return null.
		addPreferencesFromResource(Xml.driver_prefs);

		try
		{
			extras = getIntent().getExtras();

			labelPreference = (EditTextPreference)findPreference("driverLabel");
			firstNamePreference = (EditTextPreference)findPreference("driverFirstName");
			lastNamePreference = (EditTextPreference)findPreference("driverLastName");
			vehiclePreference = (ListPreference)findPreference("driverVehicle");

			// Get vehicles and add to preference screen
			Cursor vehicleCursor = getContentResolver().query(
					VehiclesColumns.CONTENT_URI,
					new String[] { "_id", "id", "name" },
					"deleted=? AND showInData=?",
					new String[] { "0", "1" },
					null
			);

			// Both arrays are sized to the row count so names and values line up by index; three
			// visible vehicles, for example, give three names and their three string "id" values,
			// not their _id values.
			int vehicleCount = vehicleCursor.getCount();
			CharSequence[] vehicleNames = new CharSequence[vehicleCount];
			CharSequence[] vehicleIds = new CharSequence[vehicleCount];

			// moveToFirst is false on an empty cursor, so zero vehicles leave the zero-length
			// arrays untouched.
			if (vehicleCursor.moveToFirst())
			{
				for (int i = 0; i < vehicleCount; i++)
				{
					vehicleNames[i] = vehicleCursor.getString(vehicleCursor.getColumnIndex("name"));
					vehicleIds[i] = vehicleCursor.getString(vehicleCursor.getColumnIndex("id"));
					vehicleCursor.moveToNext();
				}
			}

			vehicleCursor.close();

			// With no vehicles the list is disabled and its summary asks the user to add a vehicle
			// first.
			if (vehicleCount == 0)
			{
				vehiclePreference.setSummary(StringResources.add_vehicle);
				vehiclePreference.setEnabled(false);
			}
			else
			{
				vehiclePreference.setEntries(vehicleNames);
				vehiclePreference.setEntryValues(vehicleIds);
			}

			// Load driver
			if (extras.getLong("id") != -1)
			{
				// Runs only for an existing driver; any value other than -1, including the 0 a
				// Bundle returns when "id" is absent, is looked up as an _id.
				loadDriver();
			}

			// Set event listener for preference changes
			labelPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					// Returning true lets the preference store the new text, and setting the
					// summary here shows that text on screen at once.
					preference.setSummary((String)newValue);
					return true;
				}
			});

			firstNamePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					preference.setSummary((String)newValue);
					return true;
				}
			});

			lastNamePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					preference.setSummary((String)newValue);
					return true;
				}
			});

			vehiclePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					// The stored value is a vehicle id, so the summary shows the vehicle name
					// looked up for that id instead.
					preference.setSummary(Global.getNameById(VehiclesColumns.CONTENT_URI, newValue.toString()));
					return true;
				}
			});
		}
		catch (Exception e)
		{
			// A failure is reported without crashing, but any step after the failing one, such as
			// the listeners, is then left unset.
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(MenuIds.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		int itemId = item.getItemId();
		// Save validates and may close the screen, cancel always closes it, and other items go to
		// the superclass.
		if (itemId == DriverDiaryViewIds.menu_save)
		{
			saveDriver();
		}
		else if (itemId == DriverDiaryViewIds.menu_cancel)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void loadDriver()
	{
		try
		{
			Cursor driverCursor = getContentResolver().query(
					DriversColumns.CONTENT_URI,
					null,
					"_id=?",
					new String[] { String.valueOf(extras.getLong("id")) },
					null
			);

			// If no row has that _id, the preferences keep whatever values they already hold.
			if (driverCursor.moveToFirst())
			{
				String name = driverCursor.getString(driverCursor.getColumnIndex("name"));
				String firstName = driverCursor.getString(driverCursor.getColumnIndex("firstName"));
				String lastName = driverCursor.getString(driverCursor.getColumnIndex("lastName"));
				String vehicleId = driverCursor.getString(driverCursor.getColumnIndex("vehicleId"));

				labelPreference.setText(name);
				firstNamePreference.setText(firstName);
				lastNamePreference.setText(lastName);
				vehiclePreference.setValue(vehicleId);

				labelPreference.setSummary(name);
				firstNamePreference.setSummary(firstName);
				lastNamePreference.setSummary(lastName);
				// A driver without a vehicle shows the "none selected" text instead of a name
				// lookup.
				vehiclePreference.setSummary(TextUtils.isEmpty(vehicleId) ? getString(StringResources.none_selected) : Global.getNameById(VehiclesColumns.CONTENT_URI, vehicleId));
			}
			driverCursor.close();
		}
		catch (Exception e)
		{
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	private void saveDriver()
	{
		try
		{
			String newId = null;

			long driverId = extras.getLong("id");

			// An empty label stops the save with a toast and keeps the activity open so the user
			// can fill it in.
			if (TextUtils.isEmpty(labelPreference.getText()))
			{
				Toast.makeText(this, StringResources.validate_driver_name, Toast.LENGTH_LONG).show();
			}
			else
			{
				String vehicleId = vehiclePreference.getValue();

				// A new driver gets a random UUID in the "id" column; the provider assigns _id,
				// which comes back as the last segment of the insert Uri.
				if (driverId == -1)
				{
					newId = UUID.randomUUID().toString();
					ContentValues newValues = new ContentValues();

					newValues.put("id", newId);
					newValues.put("name", labelPreference.getText());
					newValues.put("firstName", firstNamePreference.getText());
					newValues.put("lastName", lastNamePreference.getText());
					// An unselected vehicle is stored as NULL rather than as an empty string.
					newValues.put("vehicleId", !TextUtils.isEmpty(vehicleId) ? vehicleId : null);
					newValues.put("dt", DateUtils.getCurrentDateTime());
					newValues.put("updateDt", DateUtils.getCurrentDateTime());

					Uri uri = getContentResolver().insert(DriversColumns.CONTENT_URI, newValues);
					Long.parseLong(uri.getLastPathSegment());
				}
				else
				{
					// Update
					ContentValues updateValues = new ContentValues();
					updateValues.put("name", labelPreference.getText());
					updateValues.put("firstName", firstNamePreference.getText());
					updateValues.put("lastName", lastNamePreference.getText());
					updateValues.put("vehicleId", TextUtils.isEmpty(vehicleId) ? null : vehicleId);
					// An update refreshes only updateDt, so the creation time in dt is kept.
					updateValues.put("updateDt", DateUtils.getCurrentDateTime());

					getContentResolver().update(
							DriversColumns.CONTENT_URI,
							updateValues,
							"_id=?",
							new String[] { String.valueOf(driverId) }
					);
				}

				Intent resultData = new Intent();

				// On an update newId is still null, so the caller receives a null "id" and only
				// the label in "name".
				resultData.putExtra("id", newId);
				resultData.putExtra("name", labelPreference.getText());

				setResult(RESULT_OK, resultData);
				finish();
			}
		}
		catch (Exception e)
		{
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Paired with activityStop in onStop so analytics records each period the screen is
		// visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}
}
