/*
 * Shows a preference screen that creates or edits one service type row through the
 * ServiceTypeColumns content provider. The intent extra "id" chooses the mode: -1 means a new row,
 * and any other value is the provider _id of the row whose name and notes are loaded. Saving
 * validates the name, then inserts a row or updates the existing one. It returns RESULT_OK with
 * the new UUID and the name, while the cancel action returns RESULT_CANCELED.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Xml;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;

import java.util.UUID;

import org.acra.ACRA;

public class ServiceTypeAddActivity extends ThemedPreferenceActivity {
	
	/**
	 * Extras from the launching intent; "id" is read on create and again on save. A missing key
	 * reads as 0 from getLong and so takes the edit path.
	 */
	private Bundle extras;
	private EditTextPreference nameField;
	private EditTextPreference notesField;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The preferences must be added before the findPreference calls below, which return null
		// for keys that are not on the screen.
		this.addPreferencesFromResource(Xml.service_type_prefs);
		try {
			this.extras = getIntent().getExtras();
			// These keys must match the keys in the service type preference XML.
			this.nameField = (EditTextPreference) findPreference("serviceTypeName");
			this.notesField = (EditTextPreference) findPreference("serviceTypeNotes");
			// Only existing rows are loaded; for a new row the fields keep their XML defaults.
			if (this.extras.getLong("id") != -1) {
				this.loadServiceType();
			}
			// Mirrors the typed text into the summary. Returning true lets the preference store
			// the new value, which saveServiceType later reads with getText.
			this.nameField.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
		        @Override
		        public boolean onPreferenceChange(Preference preference, Object value)
		        {
		            preference.setSummary((String)value);
		            return true;
		        }
		    });
			this.notesField.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
		        @Override
		        public boolean onPreferenceChange(Preference preference, Object value)
		        {
		            preference.setSummary((String)value);
		            return true;
		        }
		    });
		} catch(Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save and cancel actions handled in onOptionsItemSelected.
        getSupportMenuInflater().inflate(MenuIds.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Returning true below marks save and cancel as handled; other items fall through to the
        // superclass.
        if (itemId == DriverDiaryViewIds.menu_save) {
            this.saveServiceType();
        } else if (itemId == DriverDiaryViewIds.menu_cancel) {
        	setResult(RESULT_CANCELED);
        	finish();
		} else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    private void loadServiceType() {
    	try {
	    	// Matches on the provider's _id column, which differs from the UUID stored in the "id"
	    	// column on insert.
	    	Cursor cc = getContentResolver().query(ServiceTypeColumns.CONTENT_URI, null, "_id=?", new String[] {String.valueOf(this.extras.getLong("id"))}, null);
			// If no row matches, the fields stay empty and the screen behaves like a new entry,
			// though saving still updates by _id.
			if (cc.moveToFirst()) {
				String name = cc.getString(cc.getColumnIndex("name"));
				String notes = cc.getString(cc.getColumnIndex("notes"));
				this.nameField.setText(name);
				// Null notes are shown as an empty string in both the text and the summary.
				this.notesField.setText(TextUtils.isEmpty(notes) ? "" : notes);
				this.nameField.setSummary(name);
				this.notesField.setSummary(TextUtils.isEmpty(notes) ? "" : notes);
			}
			cc.close();
    	} catch(Exception e) {
    		ACRA.getErrorReporter().handleSilentException(e);
    	}
	}

	@SuppressWarnings("deprecation")
	private void saveServiceType() {
    	try {
	    	long id = this.extras.getLong("id");
	    	// An empty or null name only shows a toast; the activity stays open and nothing is
	    	// written.
	    	if(TextUtils.isEmpty(this.nameField.getText()))
	    	{
	    		Toast.makeText(this, StringResources.validate_name, Toast.LENGTH_LONG).show();
	    	} else {
	    		String newRecordId = null;
				if (this.extras.getLong("id") == -1) {
					// A random UUID becomes the record's "id" column value and is also returned to
					// the caller.
					newRecordId = UUID.randomUUID().toString();
					ContentValues initialValues = new ContentValues();
					initialValues.put("id", newRecordId);
					initialValues.put("name", this.nameField.getText());
					initialValues.put("notes", this.notesField.getText());
					// dt and updateDt both get the current time on insert, while an update changes
					// only updateDt.
					initialValues.put("dt", DateUtils.getCurrentDateTime());
					initialValues.put("updateDt", DateUtils.getCurrentDateTime());
					// The provider's returned URI must end in a numeric segment; otherwise
					// parseLong throws and the catch below reports it, with the activity left
					// open.
					@SuppressWarnings("unused")
					long serviceTypeId = Long.parseLong(getContentResolver().insert(ServiceTypeColumns.CONTENT_URI, initialValues).getLastPathSegment());
				} else {
					ContentValues editValues = new ContentValues();
					editValues.put("name", this.nameField.getText());
					editValues.put("notes", this.notesField.getText());
					editValues.put("updateDt", DateUtils.getCurrentDateTime());
					// Only name, notes and updateDt change; the row's UUID and creation time are
					// kept.
					getContentResolver().update(ServiceTypeColumns.CONTENT_URI, editValues, "_id=?", new String[] {String.valueOf(id)});
				}
	
				Intent mIntent = new Intent();
				// newRecordId is null when editing, so callers get a null "id" extra in that case.
				mIntent.putExtra("id", newRecordId);
				mIntent.putExtra("name", this.nameField.getText());
				setResult(RESULT_OK, mIntent);
				finish();
	    	}
    	} catch(Exception e) {
    		// Any failure while saving leaves the activity open with no result set.
    		ACRA.getErrorReporter().handleSilentException(e);
    	}
	}
    
    @Override
    public void onStart() {
            super.onStart();
            // Passes this activity to the object returned for this context; onStop makes the
            // matching call with b.
            com.google.a.a.a.o.a((Context) this).a(this);
    }

    @Override
    public void onStop() {
            super.onStop();
            // Counterpart of the call in onStart, made on the object returned for the same
            // context.
            com.google.a.a.a.o.a((Context) this).b(this);
    }

}
