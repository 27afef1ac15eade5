/*
 * Provides a preference-screen form that creates or edits one fuel type row, holding name, grade,
 * octane and category, through a content provider. onCreate inflates the preferences, binds the
 * four fields and, when the "id" extra is not -1, calls loadFuelType to fill them from the
 * matching row. Change listeners keep each field's summary equal to its value. The save menu item
 * runs saveFuelType, which checks the name, inserts or updates depending on the same "id" extra
 * and returns the UUID with a combined display name, while cancel returns RESULT_CANCELED.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Xml;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.providers.FuelTypeColumns;

import java.util.UUID;

import org.acra.ACRA;

public class FuelTypeAddActivity extends ThemedPreferenceActivity {
	
	/**
	 * Bound in onCreate by key; loadFuelType and saveFuelType both depend on these being set
	 * first.
	 */
	private EditTextPreference namePreference;
    private EditTextPreference gradePreference;
    private EditTextPreference octanePreference;
    private ListPreference categoryPreference;
   

	// Stores the activity's parameters
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the findPreference calls, which find nothing until this XML is added.
        addPreferencesFromResource(Xml.fuel_type_prefs);

        try {

            // Retrieve the activity parameters from the intent
            extras = getIntent().getExtras();

            namePreference = (EditTextPreference)findPreference("fuelTypeName");
            gradePreference = (EditTextPreference)findPreference("fuelTypeGrade");
            octanePreference = (EditTextPreference) findPreference("fuelTypeOctane");
			categoryPreference = (ListPreference) findPreference("fuelTypeCategory");
            
           
            // Load the existing record when one is being edited
            if (extras.getLong("id") != -1) {
                // A missing "id" extra reads as 0 from getLong, which this check treats as editing
                // row 0; only -1 means a new record.
                loadFuelType();
            }
				 
            // Each listener mirrors the new value into the summary and returns true so the value
            // is stored. They are added after loading, so loaded values do not go through them.
            namePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
							@Override
							public boolean onPreferenceChange(Preference preference, Object newValue) {
								preference.setSummary((String) newValue);

								return true;
							}
						});
						
			gradePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
							@Override
							public boolean onPreferenceChange(Preference preference, Object newValue) {
								preference.setSummary((String) newValue);

								return true;
							}
						});
						
			octanePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
							@Override
							public boolean onPreferenceChange(Preference preference, Object newValue) {
								preference.setSummary((String) newValue);

								return true;
							}
						});
						
			// For a list preference the new value is the chosen entry value, not its display
			// label, so the summary shows the stored value.
			categoryPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
							@Override
							public boolean onPreferenceChange(Preference preference, Object newValue) {
								preference.setSummary((String) newValue);

								return true;
							}
						});
          

        } catch (Exception ex) {
            // Setup failures are reported without crashing, leaving any fields bound so far in
            // place.
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(MenuIds.menu_save, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == DriverDiaryViewIds.menu_save) {
            // saveFuelType finishes only when the save succeeds; a missing name keeps the form
            // open.
            saveFuelType();
        } else if (itemId == DriverDiaryViewIds.menu_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Loads the fuel type data to be edited
     */
    private void loadFuelType() {
        // Reads only the first row whose _id equals the "id" extra.
        try {
            // Query the fuel type table for the current fuel type
            Cursor cursor = getContentResolver().query(FuelTypeColumns.CONTENT_URI,
                                                       null,
                                                       "_id=?",
                                                       new String[] {
					   String.valueOf(extras.getLong("id"))
				   },
                                                       null);

            // With no matching row the fields keep their current values.
            if (cursor.moveToFirst()) {
                String fuelTypeName = cursor.getString(cursor.getColumnIndex("name"));
                String fuelTypeGrade = cursor.getString(cursor.getColumnIndex("grade"));
                String fuelTypeOctane  = cursor.getString(cursor.getColumnIndex("octane"));
				String fuelTypeCategory  = cursor.getString(cursor.getColumnIndex("category"));

                // Null columns become "" because TextUtils.isEmpty is true for null, so the fields
                // and summaries are given an empty string instead.
                namePreference.setText(TextUtils.isEmpty(fuelTypeName) ? "" : fuelTypeName);
                gradePreference.setText(TextUtils.isEmpty(fuelTypeGrade) ? "" : fuelTypeGrade);
                octanePreference.setText(TextUtils.isEmpty(fuelTypeOctane) ? "" : fuelTypeOctane);
				categoryPreference.setValue(TextUtils.isEmpty(fuelTypeCategory) ? "" : fuelTypeCategory);
                
                namePreference.setSummary(TextUtils.isEmpty(fuelTypeName) ? "" : fuelTypeName);
                gradePreference.setSummary(TextUtils.isEmpty(fuelTypeGrade) ? "" : fuelTypeGrade);
                octanePreference.setSummary(TextUtils.isEmpty(fuelTypeOctane) ? "" : fuelTypeOctane);
				categoryPreference.setSummary(TextUtils.isEmpty(fuelTypeCategory) ? "" : fuelTypeCategory);
            }

            // The cursor is closed after reading, whether or not a row was found.
            cursor.close();
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    /**
     * Saves the fuel type data
     */
    private void saveFuelType() {
        // Any exception here is only reported; no message is shown and the activity stays open.
        try {
			
            long id = extras.getLong("id");

            // Only the name is required; grade, octane and category may be empty.
            if (TextUtils.isEmpty(namePreference.getText())) {
                Toast.makeText(this, StringResources.validate_name, Toast.LENGTH_LONG).show();
            } else {
				
				String uuid = null;
				
                // A new record will be inserted into the database
                if (extras.getLong("id") == -1) {
	
					// The UUID is stored in the "id" column, apart from the integer _id used for
					// loading and updating.
					uuid = UUID.randomUUID().toString();

                    // Insert the new fuel type

                    ContentValues values = new ContentValues();

                    values.put("id", uuid);
					
                    values.put("name", namePreference.getText());
                    // Grade and octane are stored as the text typed, with no numeric parsing.
                    values.put("grade", gradePreference.getText());
                    values.put("octane", octanePreference.getText());
                    // The category is the selected entry value, or null if none was ever chosen.
                    values.put("category", categoryPreference.getValue());
                    // Created and updated timestamps start equal on insert.
                    values.put("dt", DateUtils.getCurrentDateTime());
					values.put("updateDt", DateUtils.getCurrentDateTime());

                    // The new row id is the last path segment of the URI the provider returns, for
                    // example 12 from a URI ending "/12".
                    long newId = Long.parseLong(
												getContentResolver().insert(FuelTypeColumns.CONTENT_URI, values).getLastPathSegment());

			// Update the existing fuel type
                } else {
                    // An update leaves the "id" and "dt" columns unchanged.
                    ContentValues values = new ContentValues();

                    values.put("name", namePreference.getText());
                    values.put("grade", gradePreference.getText());
                    values.put("octane", octanePreference.getText());
                    values.put("category", categoryPreference.getValue());
					values.put("updateDt", DateUtils.getCurrentDateTime());

                    getContentResolver().update(FuelTypeColumns.CONTENT_URI, values, "_id=?",
												new String[] {
													String.valueOf(id)
												});

                }

                // Set the result
                Intent data = new Intent();
                // uuid is set only when inserting, so the caller gets a null "id" after an update.
                data.putExtra("id", uuid);
                // Builds the display name from name, grade and optional octane: "Petrol",
                // "Regular" and "95" give "Petrol (Regular - 95)", and an empty octane gives
                // "Petrol (Regular)".
                data.putExtra("name", namePreference.getText() + " (" + gradePreference.getText() + 
				(TextUtils.isEmpty(octanePreference.getText()) ? "" : " - " + octanePreference.getText()) + ")");

                setResult(RESULT_OK, data);

                finish();
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }
	
	@Override
    public void onStart() {
        super.onStart();
        // Analytics tracking starts here and stops in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
