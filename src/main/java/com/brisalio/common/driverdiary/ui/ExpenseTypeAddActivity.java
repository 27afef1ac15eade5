/*
 * Provides a preference-screen form that creates or edits one expense type row through a content
 * provider. onCreate inflates the preferences and reads the "id" extra; when it is not -1,
 * loadExpenseType fills the name, recurring flag and interval fields from the matching row. Change
 * listeners keep each text field's summary in step with its value. The save menu item runs
 * saveExpenseType, which checks the name, then inserts or updates depending on the same "id" extra
 * and hands the UUID and name back to the caller, while cancel returns RESULT_CANCELED.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Xml;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;

import java.util.UUID;

import org.acra.ACRA;

public class ExpenseTypeAddActivity extends ThemedPreferenceActivity {
	
	/**
	 * Bound in onCreate by the keys in the inflated preference XML; loadExpenseType and
	 * saveExpenseType read and write them, so both rely on onCreate having bound them first.
	 */
	private EditTextPreference expenseTypePreference;
    private CheckBoxPreference recurringPreference;
    private EditTextPreference recurringMonthsPreference;
   

	// Stores the activity's parameters
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findPreference calls below, which find nothing until the XML has
        // been added.
        addPreferencesFromResource(Xml.expense_type_prefs);

        try {

            // Retrieve the activity parameters from the intent
            extras = getIntent().getExtras();

            // These keys must match those in the preference XML, or the fields stay null and the
            // later calls throw into the catch below.
            expenseTypePreference = (EditTextPreference)findPreference("expenseType");
            recurringMonthsPreference = (EditTextPreference)findPreference("expenseRecurringMonths");
            recurringPreference = (CheckBoxPreference)findPreference("expenseRecurring");
           
            // Load the existing record when one is being edited
            if (extras.getLong("id") != -1) {
                // Callers pass -1 for a new record; Bundle.getLong returns 0 for a missing key,
                // which this check treats as editing row 0.
                loadExpenseType();
            }
				


            // Returning true lets the new text be stored as well as shown as the summary. The
            // listeners are attached after loading, so values set by loadExpenseType do not pass
            // through them.
            expenseTypePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
							@Override
							public boolean onPreferenceChange(Preference preference, Object newValue) {
								preference.setSummary((String) newValue);

								return true;
							}
						});
            
            // The title and dialog title join the two localized strings as "time (months)" rather
            // than using a single resource.
            recurringMonthsPreference.setTitle(getString(StringResources.time) + " (" + getString(StringResources.months) + ")");
            recurringMonthsPreference.setDialogTitle(getString(StringResources.time) + " (" + getString(StringResources.months) + ")");

            recurringMonthsPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
							@Override
							public boolean onPreferenceChange(Preference preference, Object newValue) {
								// Shows the entered count with the months word after it, so
								// entering 6 displays "6" followed by the localized months string.
								preference.setSummary((String) newValue + " " + getString(StringResources.months));

								return true;
							}
						});

        } catch (Exception ex) {
            // Any failure during setup is reported without crashing, leaving the screen with
            // whatever was bound before the exception.
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated items are told apart by their ids in onOptionsItemSelected.
        getSupportMenuInflater().inflate(MenuIds.menu_save, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Save and cancel consume the event by returning true; any other item goes to the
        // superclass.
        if (itemId == DriverDiaryViewIds.menu_save) {
            // saveExpenseType finishes the activity only when the save succeeds, so a failed check
            // keeps the form open.
            saveExpenseType();
        } else if (itemId == DriverDiaryViewIds.menu_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Loads the expense type data to be edited
     */
    private void loadExpenseType() {
        // Looks the row up by its integer _id from the extras and reads only the first match.
        try {
            // Query the expense type table for the current expense type
            Cursor cursor = getContentResolver().query(ExpenseTypeColumns.CONTENT_URI,
                                                       null,
                                                       "_id=?",
                                                       new String[] {
					   String.valueOf(extras.getLong("id"))
				   },
                                                       null);

            // When no row matches, the fields keep their current values.
            if (cursor.moveToFirst()) {
                String expenseType = cursor.getString(cursor.getColumnIndex("name"));
                String recurringMonths = cursor.getString(cursor.getColumnIndex("recurInterval"));
                // The recurring flag is stored as an integer and converted to a Boolean through
                // Global.intToBoolean.
                Boolean recurring = Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("recurring")));

                expenseTypePreference.setText(expenseType);
                recurringMonthsPreference.setText(recurringMonths);
                recurringPreference.setChecked(recurring);

                
                // Summaries are set by hand because setText does not call the change listeners,
                // which are not attached yet anyway.
                expenseTypePreference.setSummary(expenseType);
                recurringMonthsPreference.setSummary(recurringMonths);
            }

            cursor.close();
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    /**
     * Saves the expense type data
     */
    private void saveExpenseType() {
        // Any exception in here, including a failed number parse, is shown in a toast and
        // reported, and the activity stays open.
        try {
			
            // The same id decides insert versus update: -1 inserts a new row, any other value
            // updates that _id.
            long id = extras.getLong("id");

            // TextUtils.isEmpty is true for both null and "", so an untouched name field also
            // blocks saving.
            if (TextUtils.isEmpty(expenseTypePreference.getText())) {
                Toast.makeText(this, StringResources.validate_name, Toast.LENGTH_LONG).show();
            } else {
				
				String uuid = null;
				
                // A new record will be inserted into the database
                if (id == -1) {
	
					// The random UUID goes into the "id" column, which is separate from the
					// integer _id used for lookups and updates.
					uuid = UUID.randomUUID().toString();

                    // Insert the new expense type

                    ContentValues values = new ContentValues();

                    values.put("id", uuid);
                    values.put("name", expenseTypePreference.getText());
                    // A blank interval is stored as null; otherwise the text is parsed as a float,
                    // so "6" is stored as 6.0 and "six" throws NumberFormatException.
                    values.put("recurInterval", TextUtils.isEmpty(recurringMonthsPreference.getText()) ? null : Float.parseFloat(recurringMonthsPreference.getText()));
                    values.put("recurring", recurringPreference.isChecked() ? true : false);
                    // A new row gets the same current time for both its created and updated
                    // timestamps.
                    values.put("dt", DateUtils.getCurrentDateTime());
                    values.put("updateDt", DateUtils.getCurrentDateTime());

                    // The provider's returned URI ends in the new row id, so a URI ending "/5"
                    // parses to 5.
                    long newId = Long.parseLong(
						getContentResolver().insert(ExpenseTypeColumns.CONTENT_URI, values).getLastPathSegment());

			// Update the existing expense type
                } else {
                    // An update leaves the "id" and "dt" columns untouched and refreshes only the
                    // edited fields and updateDt.
                    ContentValues values = new ContentValues();

                    values.put("name", expenseTypePreference.getText());
					values.put("recurInterval", TextUtils.isEmpty(recurringMonthsPreference.getText()) ? null : Float.parseFloat(recurringMonthsPreference.getText()));
                    values.put("recurring", recurringPreference.isChecked());
					values.put("updateDt", DateUtils.getCurrentDateTime());

                    getContentResolver().update(ExpenseTypeColumns.CONTENT_URI, values, "_id=?",
												new String[] {
													String.valueOf(id)
												});

                }

                // Set the result
                Intent data = new Intent();
                // uuid is set only on the insert path, so after an update the caller receives a
                // null "id" extra.
                data.putExtra("id", uuid);
                data.putExtra("name", expenseTypePreference.getText());

                setResult(RESULT_OK, data);

                finish();
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }
	
	@Override
    public void onStart() {
        super.onStart();
        // Analytics tracking is started here and stopped in onStop, pairing with the visible
        // lifetime of the screen.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
