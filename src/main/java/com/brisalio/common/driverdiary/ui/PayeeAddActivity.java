/*
 * Creates or renames a payee on a one-field preference screen backed by the payees content
 * provider. onCreate reads the launch extras and loads the stored name when the id extra is not
 * -1. It also mirrors dialog edits into the field's summary. Saving requires a non-empty name,
 * inserts or updates the row, and returns RESULT_OK with a name extra and an id extra to the
 * caller.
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
import android.provider.BaseColumns;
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
import com.brisalio.common.driverdiary.providers.PayeesColumns;

import java.util.UUID;

import org.acra.ACRA;

public class PayeeAddActivity extends ThemedPreferenceActivity {
	private EditTextPreference namePref;
	/**
	 * Launch extras; the long "id" is -1 for a new payee, otherwise the _ID of the row to edit.
	 */
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(Xml.payee_prefs);

		// Any exception during setup is reported silently and the remaining steps are skipped.
		try {
			// Get the extras
			extras = getIntent().getExtras();

			namePref = (EditTextPreference) findPreference("payeeName");

			// Load the payee when editing an existing one
			if (extras.getLong("id") != -1)
				loadPayee();

			// Set the summary text for the name field
			namePref
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							preference.setSummary((String) newValue);

							return true;
						}
					});
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(MenuIds.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		boolean result = true;

		int id = item.getItemId();

		if (id == DriverDiaryViewIds.menu_save) {
			savePayee();
		} else if (id == DriverDiaryViewIds.menu_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	private void loadPayee() {
		Cursor c = null;

		try {
			c = getContentResolver().query(PayeesColumns.CONTENT_URI, null,
					BaseColumns._ID + "=?",
					new String[] { String.valueOf(extras.getLong("id")) }, null);

			if (c.moveToFirst()) {
				String nameValue = c.getString(c
						.getColumnIndex("name"));

				// setText does not fire the change listener, so the summary is set here as well.
				namePref.setText(nameValue);

				namePref.setSummary(nameValue);
			}
			c.close();
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	private void savePayee() {
		try {
			// Stays null on the update path, so the result's id extra is the generated UUID for a
			// new payee and null for an edit, never the numeric row id.
			String id = null;
			long payeeId = extras.getLong("id");

			// An empty name shows a toast and returns without setting a result, leaving the screen
			// open.
			if (TextUtils.isEmpty(namePref.getText())) {
				Toast.makeText(this, StringResources.validate_name,
						Toast.LENGTH_LONG).show();
				return;
			}

			if (extras.getLong("id") == -1) {
				// Create
				id = UUID.randomUUID().toString();

				ContentValues values = new ContentValues();

				// Generate a new guid for the entry
				values.put("id", id);
				values.put("name", namePref.getText());
				values.put("dt", DateUtils.getCurrentDateTime());
				values.put("updateDt", DateUtils.getCurrentDateTime());

				// Insert it
				Uri uri = getContentResolver().insert(PayeesColumns.CONTENT_URI,
						values);

				// Parse the new row id
				payeeId = Long.parseLong(uri.getLastPathSegment());
			} else {
				// Update
				ContentValues values = new ContentValues();

				values.put("name", namePref.getText());
				values.put("updateDt", DateUtils.getCurrentDateTime());

				// Only name and updateDt change; the id string and dt keep their create values.
				getContentResolver().update(PayeesColumns.CONTENT_URI, values,
						BaseColumns._ID + "=?",
						new String[] { String.valueOf(payeeId) });
			}

			// The caller receives the UUID string in id (null for edits) and the saved name.
			Intent myIntent = new Intent();
			myIntent.putExtra("id", id);
			myIntent.putExtra("name", namePref.getText());

			setResult(RESULT_OK, myIntent);
			finish();
		} catch (Exception e) {
			// Failures are only reported through ACRA; no toast is shown and the screen stays
			// open.
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// Paired with activityStop in onStop so analytics sees the screen's visible span.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}
}
