/*
 * Edits one part record on a preference screen and writes it to the parts content provider.
 * onCreate builds the form and fills the store list from non-deleted locations of type Store. When
 * the extras carry an id other than -1, it loads that row. Listeners copy each entered value into
 * its preference summary. These summaries are the screen's visible state: onSaveInstanceState
 * stores them and onCreate puts them back after loading. The store dialog's image opens
 * LocationAddActivity, whose result reloads the list and selects the new store, and the save item
 * inserts or updates the row.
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
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.preference.CustomTitleListPreference;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.PartsColumns;

import java.text.NumberFormat;
import java.util.UUID;

import org.acra.ACRA;

public class PartAddActivity extends ThemedPreferenceActivity {
	private EditTextPreference namePref;
	private EditTextPreference qtyPref;
	private EditTextPreference pricePref;
	private EditTextPreference brandPref;
	private EditTextPreference notesPref;
	private EditTextPreference numberPref;
	CustomTitleListPreference storePref;
	/**
	 * Launch extras; the long "id" is -1 for a new part, otherwise the _ID of the row to edit, and
	 * savePart reads it again to choose insert or update.
	 */
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(Xml.part_prefs);

		// Any exception during setup is reported silently through ACRA and the remaining setup
		// steps are skipped.
		try {
			extras = getIntent().getExtras();

			// Restore the current vehicle
			if (savedInstanceState != null) {
				// Puts back the vehicle id written by onSaveInstanceState, so a recreated screen
				// saves the part against the same vehicle; the saved value is "-1" when none was
				// set.
				Global.setProperty("currentVehicleId",
						savedInstanceState.getString("currentVehicleId"));
			}

			brandPref = (EditTextPreference) findPreference("partBrand");
			namePref = (EditTextPreference) findPreference("partName");
			numberPref = (EditTextPreference) findPreference("partNumber");
			qtyPref = (EditTextPreference) findPreference("partQty");
			pricePref = (EditTextPreference) findPreference("partPrice");
			notesPref = (EditTextPreference) findPreference("partNotes");
			storePref = (CustomTitleListPreference) findPreference("partStore");

			// Stores are loaded before loadPart so the part's locationId can match one of the
			// entry values set here.
			loadStores();

			// Bundle.getLong returns 0 for a missing key, which is not -1 and so takes the edit
			// path.
			if (extras.getLong("id") != -1)
				loadPart();

			// Set the summary text for the brand field
			brandPref
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// Only edits made in the dialog reach this listener; setText in
							// loadPart does not, which is why loadPart sets the summaries itself.
							preference.setSummary((String) newValue);

							return true;
						}
					});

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

			// Set the summary text for the number field
			numberPref
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							preference.setSummary((String) newValue);

							return true;
						}
					});

			// Set the summary text for the quantity field
			qtyPref
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							preference.setSummary((String) newValue);

							return true;
						}
					});

			// Set the formatted summary text for the price field
			pricePref
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// An empty price leaves the previous summary in place, but the new
							// text is still accepted because true is returned.
							if (newValue != null
									&& !TextUtils.isEmpty((String) newValue))
								preference.setSummary(CurrencyFormatter
										.formatCurrencyRange(
												(String) newValue,
												Integer.valueOf(7),
												Integer.valueOf(2)));

							return true;
						}
					});

			// Set the summary text for the notes field
			notesPref
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							preference.setSummary((String) newValue);

							return true;
						}
					});

			// The same title and image are set again in onResume.
			storePref.setDialogTitle(StringResources.store);
			storePref.setDialogImage(DrawableIds.ic_ab_add);
			storePref
					.setOnDialogOpenListener(new CustomTitleListPreference.OnDialogOpenListener() {
						@Override
						public void onDialogOpen(Boolean opened) {
							// The click handler is attached each time the dialog opens, onto
							// whatever image view the preference returns at that moment.
							storePref.getDialogImage().setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent myIntent = new Intent();
											myIntent.setClass(
													PartAddActivity.this,
													LocationAddActivity.class);
											// The id extra -1 follows the same new-record
											// convention this screen uses, and request code 101 is
											// the one onActivityResult handles.
											myIntent.putExtra("id", -1L);
											startActivityForResult(myIntent,
													101);
										}
									});
						}
					});
			storePref
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// newValue is the chosen entry value, a location id, which is looked
							// up to its name for display.
							preference.setSummary(Global.getNameById(
									LocationsColumns.CONTENT_URI,
									newValue.toString()));
							return true;
						}
					});
			// Restore
			if (savedInstanceState != null) {
				// This runs after loadStores and loadPart, so on recreation the saved summaries
				// replace both the loaded ones and the add-location prompt.
				storePref.setSummary(savedInstanceState.getString("store"));
				brandPref.setSummary(savedInstanceState.getString("brand"));
				namePref.setSummary(savedInstanceState.getString("name"));
				numberPref.setSummary(savedInstanceState.getString("number"));
				notesPref.setSummary(savedInstanceState.getString("notes"));
				qtyPref.setSummary(savedInstanceState.getString("qty"));
				pricePref.setSummary(savedInstanceState.getString("price"));
			}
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

		// Save may leave the screen open if validation or saving fails; cancel reports
		// RESULT_CANCELED to the caller.
		if (id == DriverDiaryViewIds.menu_save) {
			savePart();
		} else if (id == DriverDiaryViewIds.menu_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onResume() {
		// Repeats the onCreate dialog settings every time the activity resumes, before the
		// superclass runs.
		storePref.setDialogTitle(StringResources.store);
		storePref.setDialogImage(DrawableIds.ic_ab_add);

		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A new store was added
		case 101:
			if (resultCode == RESULT_OK) {
				try {
					// The open list dialog is closed first, then the entries are rebuilt so the
					// new store's id is among the entry values before it is selected.
					storePref.getDialog().dismiss();
					loadStores();

					storePref.setValue(data.getStringExtra("id"));
					// setValue does not call the change listener, so the summary takes the name
					// returned by LocationAddActivity directly.
					storePref.setSummary(data.getStringExtra("name"));
				} catch (Exception e) {
					ACRA.getErrorReporter().handleSilentException(e);
				}
			}
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			// A null vehicle id is saved as "-1" and each null summary as an empty string, so
			// onCreate reads a string for every key written here.
			outState.putString(
					"currentVehicleId",
					(Global.getProperty("currentVehicleId") == null ? "-1"
							: Global.getProperty("currentVehicleId")));
			outState.putString("store",
					(storePref.getSummary() == null ? "" : storePref
							.getSummary().toString()));
			outState.putString("brand",
					(brandPref.getSummary() == null ? "" : brandPref
							.getSummary().toString()));
			outState.putString("name",
					(namePref.getSummary() == null ? "" : namePref.getSummary()
							.toString()));
			outState.putString("notes",
					(notesPref.getSummary() == null ? "" : notesPref
							.getSummary().toString()));
			outState.putString("number",
					(numberPref.getSummary() == null ? "" : numberPref
							.getSummary().toString()));
			outState.putString("qty",
					(qtyPref.getSummary() == null ? "" : qtyPref.getSummary()
							.toString()));
			outState.putString("price",
					(pricePref.getSummary() == null ? "" : pricePref
							.getSummary().toString()));
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}

		// The superclass call runs even when saving a field threw.
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reads locations whose deleted column is 0 and locationType is Store, ordered by name, into
	 * two parallel arrays: rows (A, x) and (B, y) give entries [A, B] and entry values [x, y].
	 */
	private void loadStores() {
		Cursor c = null;

		c = getContentResolver().query(LocationsColumns.CONTENT_URI,
				new String[] {
						"id",
						"name"
				},
				"deleted=? AND locationType=?",
				new String[] {
						"0",
						"Store"
				}, "name");

		int numLocations = c.getCount();

		CharSequence[] names = new CharSequence[numLocations];
		CharSequence[] ids = new CharSequence[numLocations];

		// Collect the name and id of each store
		if (c.moveToFirst()) {
			for (int i = 0; i < numLocations; i++) {
				names[i] = c.getString(c
						.getColumnIndex("name"));
				ids[i] = c.getString(c.getColumnIndex("id"));

				c.moveToNext();
			}
		}

		c.close();

		// Prompt them to add a location
		if (numLocations == 0) {
			storePref.setSummary(StringResources.add_location);
		}

		// Set the items
		storePref.setEntries(names);
		storePref.setEntryValues(ids);
	}

	/**
	 * Copies the row whose _ID equals the id extra into both the text and the summary of each
	 * field; null or empty columns become empty strings, except name, which is used as read.
	 */
	private void loadPart() {
		Cursor c = null;

		try {
			c = getContentResolver().query(PartsColumns.CONTENT_URI, null,
					BaseColumns._ID + "=?",
					new String[] {
						String.valueOf(extras.getLong("id"))
					}, null);

			if (c.moveToFirst()) {
				String brandValue = c.getString(c
						.getColumnIndex("brand"));
				String nameValue = c.getString(c
						.getColumnIndex("name"));
				String numberValue = c.getString(c
						.getColumnIndex("number"));
				String qtyValue = c.getString(c.getColumnIndex("qty"));
				String priceValue = c.getString(c
						.getColumnIndex("price"));
				String notesValue = c.getString(c
						.getColumnIndex("notes"));
				String locationId = c.getString(c
						.getColumnIndex("locationId"));

				brandPref.setText(TextUtils.isEmpty(brandValue) ? "" : brandValue);
				namePref.setText(nameValue);
				numberPref.setText(TextUtils.isEmpty(numberValue) ? ""
						: numberValue);
				qtyPref.setText(TextUtils.isEmpty(qtyValue) ? "" : qtyValue);
				pricePref.setText(TextUtils.isEmpty(priceValue) ? "" : priceValue);
				notesPref.setText(TextUtils.isEmpty(notesValue) ? "" : notesValue);
				storePref.setValue(locationId);

				brandPref.setSummary(TextUtils.isEmpty(brandValue) ? "" : brandValue);
				namePref.setSummary(nameValue);
				numberPref.setSummary(TextUtils.isEmpty(numberValue) ? ""
						: numberValue);
				qtyPref.setSummary(TextUtils.isEmpty(qtyValue) ? "" : qtyValue);
				// Unlike the change listener, this path formats with formatCurrency; an empty
				// stored price shows an empty summary.
				pricePref.setSummary(TextUtils.isEmpty(priceValue) ? ""
						: CurrencyFormatter.formatCurrency(priceValue,
								Integer.valueOf(7)));
				notesPref.setSummary(TextUtils.isEmpty(notesValue) ? "" : notesValue);
				// A part without a store shows the none-selected text; otherwise the location id
				// is looked up to its name.
				storePref
						.setSummary(TextUtils.isEmpty(locationId) ? getString(StringResources.none_selected)
								: Global.getNameById(LocationsColumns.CONTENT_URI,
										locationId));
			}
			c.close();
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	/**
	 * A part name is required; without one a toast is shown and the screen stays open. A failure
	 * anywhere, including an unparsable price, is reported, shown in a toast, and nothing is saved.
	 */
	private void savePart() {
		try {
			String nullableString = null;
			long id = extras.getLong("id");
			String location = storePref.getValue();

			if (TextUtils.isEmpty(namePref.getText())) {
				Toast.makeText(this, StringResources.validate_part_name,
						Toast.LENGTH_LONG).show();
				return;
			}

			String priceValue = pricePref.getText();

			if (extras.getLong("id") == -1) {
				// Create
				ContentValues values = new ContentValues();

				// Generate a new guid for the part
				values.put("id", UUID.randomUUID().toString());

				values.put("vehicleId",
						Global.getProperty("currentVehicleId"));
				values.put("brand", brandPref.getText());
				values.put("name", namePref.getText());
				values.put("number", numberPref.getText());
				values.put("qty", qtyPref.getText());
				// NumberFormat uses the default locale and parses only the leading number, so
				// "12.50" gives 12.5 where the decimal mark is a dot and "12abc" gives 12. Text
				// with no leading number throws and is caught below. An empty price is stored as
				// null.
				values.put(
						"price",
						TextUtils.isEmpty(priceValue) ? null
								: Float.valueOf(NumberFormat.getInstance().parse(priceValue)
										.floatValue()));
				// An empty store selection is stored as null rather than an empty string.
				values.put("locationId",
						(!TextUtils.isEmpty(location) ? location
								: nullableString));
				values.put("notes", notesPref.getText());
				// dt and updateDt both get the current time on create; the update branch changes
				// only updateDt.
				values.put("dt", DateUtils.getCurrentDateTime());
				values.put("updateDt", DateUtils.getCurrentDateTime());

				// Insert it
				Uri uri = getContentResolver().insert(PartsColumns.CONTENT_URI,
						values);

				// Parse the new row id
				id = Long.parseLong(uri.getLastPathSegment());
			} else {
				// Update
				ContentValues values = new ContentValues();

				// vehicleId is rewritten from the current global value, so saving an edit assigns
				// the part to whichever vehicle is current.
				values.put("vehicleId",
						Global.getProperty("currentVehicleId"));
				values.put("brand", brandPref.getText());
				values.put("name", namePref.getText());
				values.put("number", numberPref.getText());
				values.put("notes", notesPref.getText());
				values.put("qty", qtyPref.getText());
				values.put(
						"price",
						TextUtils.isEmpty(priceValue) ? null
								: Float.valueOf(NumberFormat.getInstance().parse(priceValue)
										.floatValue()));
				values.put("locationId",
						(!TextUtils.isEmpty(location) ? location
								: nullableString));
				values.put("updateDt", DateUtils.getCurrentDateTime());

				// Matches on the provider's _ID column, not the generated id string.
				getContentResolver().update(PartsColumns.CONTENT_URI, values,
						BaseColumns._ID + "=?", new String[] {
							String.valueOf(id)
						});
			}

			finish();
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			// The exception text itself is shown, and the screen stays open because finish is not
			// reached.
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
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
