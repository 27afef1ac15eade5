/*
 * Edits a single driving type, which holds only a name, on a preference screen, creating a row or
 * updating one through the driving-type content provider. onCreate loads the existing row when the
 * launching intent's "id" extra is not -1, then makes the name preference show each new value as
 * its summary. The save menu item runs saveDrivingType, which rejects an empty name, inserts or
 * updates, and returns the id and name to the caller, while cancel returns RESULT_CANCELED.
 * Exceptions are sent silently to ACRA.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Xml;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.providers.DrivingTypeColumns;

import java.util.UUID;

import org.acra.ACRA;

public class DrivingTypeAddActivity extends ThemedPreferenceActivity
{
	private EditTextPreference typePreference;
	/**
	 * Extras of the launching intent, whose "id" long is -1 for a new type and otherwise the row's
	 * _id.
	 */
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(Xml.driving_type_prefs);

		try
		{
			extras = getIntent().getExtras();

			typePreference = (EditTextPreference)findPreference("drivingTypeName");

			// Load driving type
			if (extras.getLong("id") != -1)
			{
				// Any value other than -1 is loaded, including the 0 a Bundle returns when "id" is
				// missing.
				loadDrivingType();
			}

			// Set event listener for preference changes
			typePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					// Returning true lets the preference keep the new text, and the summary
					// mirrors it at once.
					preference.setSummary((String)newValue);
					return true;
				}
			});
		}
		catch (Exception e)
		{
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
		if (itemId == DriverDiaryViewIds.menu_save)
		{
			saveDrivingType();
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

	private void loadDrivingType()
	{
		try
		{
			Cursor drivingTypeCursor = getContentResolver().query(
					DrivingTypeColumns.CONTENT_URI,
					null,
					"_id=?",
					new String[] { String.valueOf(extras.getLong("id")) },
					null
			);

			// With no matching row the preference keeps its current text and summary.
			if (drivingTypeCursor.moveToFirst())
			{
				String name = drivingTypeCursor.getString(drivingTypeCursor.getColumnIndex("name"));

				typePreference.setText(name);
				typePreference.setSummary(name);
			}
			drivingTypeCursor.close();
		}
		catch (Exception e)
		{
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	private void saveDrivingType()
	{
		try
		{
			long typeId = extras.getLong("id");

			// An empty name stops the save with a toast and leaves the screen open for correction.
			if (TextUtils.isEmpty(typePreference.getText()))
			{
				Toast.makeText(this, StringResources.validate_name, Toast.LENGTH_LONG).show();
			}
			else
			{
				String newId = null;

				if (extras.getLong("id") == -1)
				{
					// A new type gets a random UUID in "id" and the same current time in both dt
					// and updateDt, while the provider picks _id.
					newId = UUID.randomUUID().toString();
					ContentValues newValues = new ContentValues();

					newValues.put("id", newId);
					newValues.put("name", typePreference.getText());
					newValues.put("dt", DateUtils.getCurrentDateTime());
					newValues.put("updateDt", DateUtils.getCurrentDateTime());

					Uri uri = getContentResolver().insert(DrivingTypeColumns.CONTENT_URI, newValues);
					Long.parseLong(uri.getLastPathSegment());
				}
				else
				{
					// Update
					ContentValues updateValues = new ContentValues();
					updateValues.put("name", typePreference.getText());
					// Only the name and updateDt change, so the creation time in dt is kept.
					updateValues.put("updateDt", DateUtils.getCurrentDateTime());

					getContentResolver().update(
							DrivingTypeColumns.CONTENT_URI,
							updateValues,
							"_id=?",
							new String[] { String.valueOf(typeId) }
					);
				}

				Intent resultData = new Intent();

				// On an update newId stays null, so the caller gets a null "id" alongside the
				// current name.
				resultData.putExtra("id", newId);
				resultData.putExtra("name", typePreference.getText());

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

		// Paired with activityStop in onStop so analytics records each visible period of this
		// screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}
}
