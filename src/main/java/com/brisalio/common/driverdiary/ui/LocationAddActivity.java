/*
 * Shows a preference-screen form for creating or editing one saved location, with a name, an
 * address, a type and a pair of coordinates. The intent extra "id" picks the mode: -1 starts a
 * blank form, and any other value loads that row by _id from the locations content provider.
 * Coordinates come back through LocationHelper callbacks, either from a position fix or from
 * geocoding the typed address, and are held in coords and coordsSummary until saveLocation writes
 * them. Saving inserts a new row under a fresh UUID or updates the existing row, then returns the
 * name to the caller with RESULT_OK.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Xml;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.location.LocationCallback;
import com.brisalio.common.driverdiary.location.LocationHelper;
import com.brisalio.common.driverdiary.providers.LocationsColumns;

import java.util.UUID;

import org.acra.ACRA;

public class LocationAddActivity extends ThemedPreferenceActivity {

	private Bundle extras;

	private EditTextPreference namePref;

	EditTextPreference addressPref;

	private ListPreference typePref;

	Preference locationPref;

	private PreferenceCategory locationCategory;

	/**
	 * Text shown under locationPref in two lines, a latitude label and value followed by a
	 * longitude label and value, rebuilt each time coordinates arrive.
	 */
	String coordsSummary = "";

	/**
	 * Holds latitude at index 0 and longitude at index 1. It stays null until a callback succeeds,
	 * and loading an existing row fills only the summary, so editing without a new fix leaves the
	 * stored coordinates out of the update.
	 */
	double[] coords = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(Xml.location_prefs);

		// Any exception during setup is reported silently through ACRA, which can leave the form
		// only partly wired.
		try {
			extras = getIntent().getExtras();

			namePref = (EditTextPreference) findPreference("name");
			addressPref = (EditTextPreference) findPreference("address");
			typePref = (ListPreference) findPreference("type");
			locationPref = findPreference("location");

			// A new location starts with both coordinates shown as not set, and pro accounts try
			// an automatic fix when the network or either location provider is available.
			if (extras.getLong("id")== -1) {				
				coordsSummary = getString(StringResources.latitude_view) + " "
					+ getString(StringResources.not_set) + "\n"
					+ getString(StringResources.longitude_view) + " " + getString(StringResources.not_set) + "\n";					
				locationPref.setSummary(coordsSummary);		

				if (Global.isProAccount()) {
					if (Global.isNetworkAvailable() || LocationHelper.isGpsEnabled() || LocationHelper.isNetworkEnabled()) {
						startGpsFix();
					} else {
						Toast.makeText(this, StringResources.location_gps_wifi_disabled, Toast.LENGTH_LONG).show();
					}
				}				
			} else {
				// Existing location, load it
				loadLocation();
			}	

			// Each change listener copies the new value into the summary and returns true so that
			// the preference keeps the value.
			namePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(final Preference preference,
						Object newValue) {

					final String name = (String) newValue;
					preference.setSummary(name);
					return true;
				}
			});

			addressPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(final Preference preference,
						Object newValue) {

					// The text is set before geocodeAddress runs because geocodeAddress reads
					// addressPref.getText(), and the change listener fires before the preference
					// stores newValue.
					final String address = (String) newValue;
					((EditTextPreference) preference).setText(address);
					geocodeAddress();
					preference.setSummary(address);
					return true;

				}
			});

			typePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(final Preference preference,
						Object newValue) {					
					final String type = (String) newValue;					
					preference.setSummary(type);
					return true;
				}
			});

			if (Global.isProAccount()) {			
				// Tapping the location entry geocodes the typed address again, and an empty
				// address only shows a validation toast.
				locationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {					
					public boolean onPreferenceClick(Preference preference) {
						if (addressPref.getText() == null || TextUtils.isEmpty(addressPref.getText())) {
							Toast.makeText(LocationAddActivity.this, StringResources.validate_address, Toast.LENGTH_LONG).show();
						} else {							
							geocodeAddress();
						}
						return true;
					}
				});
			} else {	
				// Accounts that are not pro lose the location entry entirely, so no coordinates
				// can be picked for them.
				locationCategory = (PreferenceCategory) findPreference("locationCat");				
				locationCategory.removePreference(locationPref);
			}
		} catch (Exception e) {
			// log the error with ACRA
			ACRA.getErrorReporter().handleSilentException(e);
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(MenuIds.menu_save_gps, menu);
		// The GPS item is made visible only for pro accounts.
		if (Global.isProAccount()) {
			menu.findItem(DriverDiaryViewIds.menu_gps).setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle menu item selection
		boolean result = false;

		final int id = item.getItemId();
		if (id == DriverDiaryViewIds.menu_save) {
			saveLocation();
			result = true;

		} else if (id == DriverDiaryViewIds.menu_cancel) {
			setResult(RESULT_CANCELED);
			finish();
			result = true;

		} else if (id == DriverDiaryViewIds.menu_gps) {
			// Uses the same availability check as the automatic fix in onCreate.
			if (Global.isNetworkAvailable() || LocationHelper.isGpsEnabled() || LocationHelper.isNetworkEnabled()) {
				startGpsFix();
			} else {
				Toast.makeText(this, StringResources.location_gps_wifi_disabled, Toast.LENGTH_LONG).show();				
			}	  
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}

	/**
	 * Registers a callback with LocationHelper and then requests a reverse geocode with a null
	 * location. On success the callback may replace the address and always replaces coords and its
	 * summary.
	 */
	private void startGpsFix() {
		final LocationCallback locationCallback = new LocationCallback() {
			public void onLocation(Boolean success,
					Context context, double[] location,
					String town, String premises,
					String address, String locationId) {
				if (success) {

					// The address found replaces the typed one only when one came back, so a typed
					// address survives an empty result.
					if (!TextUtils.isEmpty(address)) {
						addressPref.setText(address);
						addressPref.setSummary(address);												
					}
					coords = location;					
					// For example, location {51.5, -0.12} gives the latitude label followed by
					// 51.5, a newline, and the longitude label followed by -0.12.
					coordsSummary = getString(StringResources.latitude_view) + " " + String.valueOf(coords[0]) + "\n"
						+ getString(StringResources.longitude_view) + " " + String.valueOf(coords[1]) + "\n";										
					locationPref.setSummary(coordsSummary);
				}
			}
		};
		
		double[] location = null;
		LocationHelper.setCallback(locationCallback);
		LocationHelper.reverseGeocode(LocationAddActivity.this, location);
		Toast.makeText(LocationAddActivity.this, StringResources.location_get_coords, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends the typed address to LocationHelper. Unlike startGpsFix, a successful result updates
	 * only coords and the summary and leaves the address alone.
	 */
	final void geocodeAddress() {
		final LocationCallback locationCallback = new LocationCallback() {
			public void onLocation(Boolean success,
					Context context, double[] location,
					String town, String premises,
					String address, String locationId) {
				if (success) {
					coords = location;					
					coordsSummary = getString(StringResources.latitude_view) + " " + String.valueOf(coords[0]) + "\n"
						+ getString(StringResources.longitude_view) + " " + String.valueOf(coords[1]) + "\n";										
					locationPref.setSummary(coordsSummary);
				}
			}
		};

		LocationHelper.setCallback(locationCallback);
		LocationHelper.geocodeAddress(this, addressPref.getText());
	}

	/**
	 * Reads the row whose _id matches the "id" extra. When no row matches, the fields keep their
	 * defaults, and the stored latitude and longitude strings go only into the summary.
	 */
	private void loadLocation() {
		
		try {
			
			// Load item from database
			Cursor cursor =
				getContentResolver().query(LocationsColumns.CONTENT_URI, null, "_id=?",
						new String[] { String.valueOf(extras.getLong("id")) }, null);

			if (cursor.moveToFirst()) {
				
				final String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				final String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
				final String type = cursor.getString(cursor.getColumnIndexOrThrow("locationType"));
	
				// Set the view fields with data from the cursor
				namePref.setText(name);
				addressPref.setText(address);				
				typePref.setValue(type);
				namePref.setSummary(name);
				addressPref.setSummary(address);
				typePref.setSummary(type);
						
				coordsSummary = getString(StringResources.latitude_view) + " "
					+ cursor.getString(cursor.getColumnIndexOrThrow("latitude")) + "\n"
					+ getString(StringResources.longitude_view) + " " + cursor.getString(cursor.getColumnIndexOrThrow("longitude")) + "\n";					
				locationPref.setSummary(coordsSummary);
			}
			
			// Only reached when no exception was thrown while reading.
			cursor.close();
			
		} catch (Exception e) {
			// log the error with ACRA
			ACRA.getErrorReporter().handleSilentException(e);
		}
		
	}

	/**
	 * An empty name shows a toast and keeps the form open. Otherwise the method inserts or updates
	 * depending on whether the "id" extra is -1, and then finishes with RESULT_OK.
	 */
	private void saveLocation() {

		try {
			
			final long id = extras.getLong("id");
			long rowId;
			
			// Validate location
			if (TextUtils.isEmpty(namePref.getText())) {
				Toast.makeText(this, StringResources.validate_location_name, Toast.LENGTH_LONG).show();
			} else {
				
				String locationId = null;
				
				if (extras.getLong("id") == -1) {
	
				 	// Save the new location
	
					// Create a unique id for the new location
					locationId = UUID.randomUUID().toString();
					// The UUID string goes into the "id" column, which is separate from the
					// provider's _id. Both dt and updateDt get the current date.
					ContentValues values = new ContentValues();
					values.put("id", locationId);
					values.put("name", namePref.getText());
					
					// The address is trimmed and left out when null, and the coordinates are left
					// out while coords is unset.
					if (addressPref.getText() != null) {
						values.put("address", addressPref.getText().trim());
					}
					
					if (coords != null && coords.length > 0) {
						values.put("latitude", coords[0]);
						values.put("longitude", coords[1]);
					}
					values.put("locationType",typePref.getValue());
					values.put("dt", DateUtils.getCurrentDate());
					values.put("updateDt", DateUtils.getCurrentDate());
	
					Uri idUri = getContentResolver().insert(LocationsColumns.CONTENT_URI, values);
					// The new row's _id is the last segment of the returned URI, so a URI ending
					// in /42 gives 42.
					rowId = Long.parseLong(idUri.getLastPathSegment());
	
				} else {
	
					// Update the location
					rowId = id;
					// An update rewrites name, type, updateDt and any address or coordinates
					// present, and leaves dt unchanged.
					ContentValues values = new ContentValues();
					values.put("name", namePref.getText());
					if (addressPref.getText() != null) {
						values.put("address", addressPref.getText().trim());
					}
					if (coords != null && coords.length > 0) {
						values.put("latitude", coords[0]);
						values.put("longitude", coords[1]);
					}
					values.put("locationType",typePref.getValue());
					values.put("updateDt", DateUtils.getCurrentDate());
	
					getContentResolver().update(LocationsColumns.CONTENT_URI, values, "_id=?",
							new String[] { String.valueOf(rowId) });
	
				}
	
				Intent intent = new Intent();
				// The caller gets locationId, which was set in the insert branch, together with
				// the current name.
				intent.putExtra("id", locationId);
				intent.putExtra("name", namePref.getText());
				setResult(RESULT_OK, intent);
				finish();
			
			}

		} catch (Exception e) {
			// log the error with ACRA
			ACRA.getErrorReporter().handleSilentException(e);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Passes this activity after super.onStart, and onStop makes the matching call after
		// super.onStop.
		com.google.a.a.a.o.a((Context) this).a(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		com.google.a.a.a.o.a((Context) this).b(this);
	}

}
