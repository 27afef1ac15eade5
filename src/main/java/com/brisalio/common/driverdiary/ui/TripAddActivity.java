/*
 * Shows a preference-screen form for creating a new trip or editing an existing one, and writes
 * the result through the content resolver. onCreate binds the preferences, fills the location,
 * trip type and vehicle lists from their providers, and then either loads the trip named by the
 * "id" extra or, for a new trip on a pro account, starts a location lookup that can prefill the
 * start location. Add buttons inside the list dialogs open sub-activities with request codes 101
 * to 103, and their results reload the lists and select the new row. Saving validates the form,
 * may first store a GPS-only start address as a new location, inserts or updates the trip row, and
 * then reconciles its trip stops: by dt order, the first stop is the start and the last stop is
 * the end.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.DrawableIds;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Xml;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.location.LocationCallback;
import com.brisalio.common.driverdiary.location.LocationHelper;
import com.brisalio.common.driverdiary.preference.CustomTitleListPreference;
import com.brisalio.common.driverdiary.preference.CustomTitleTwoLineListPreference;
import com.brisalio.common.driverdiary.preference.DateTimePreference;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.TripColumns;
import com.brisalio.common.driverdiary.providers.TripStopColumns;
import com.brisalio.common.driverdiary.providers.TripTypeColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;

import java.util.UUID;

import org.acra.ACRA;

/**
 * Expects a long "id" extra: -1 means a new trip, and any other value is the provider _ID of the
 * trip to edit.
 */
public class TripAddActivity extends ThemedPreferenceActivity {

	/**
	 * Intent extras, read in onCreate and again by loadTripDetails and saveTrip for the trip "id".
	 */
	private Bundle extras;
	private EditTextPreference startMilesPref;
	private EditTextPreference endMilesPref;
	private EditTextPreference notesPref;
	private EditTextPreference namePref;
	private CheckBoxPreference endTripPref;
	private DateTimePreference startDtPref;
	private DateTimePreference endDtPref;
	private ListPreference vehiclePref;
	CustomTitleTwoLineListPreference startLocationPref;
	CustomTitleTwoLineListPreference endLocationPref;
	CustomTitleListPreference tripTypePref;
	/**
	 * Coordinates from the last successful location callback that reported a non-empty array;
	 * saveTrip writes element 0 as latitude and element 1 as longitude when it stores a new start
	 * location. The field stays null until such a fix arrives.
	 */
	double[] coordinates = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(Xml.trip_prefs);
    	
    	// The whole setup runs in one try block, so a failure at any step is reported silently and
    	// the screen stays open with only the steps before it applied.
    	try {
	        extras = getIntent().getExtras();
	        
	        // A cold start from the widget or a shortcut has no current vehicle yet.
	        if (TextUtils.isEmpty(Global.getProperty("odometer"))) {
	        	Global.reloadSettings();
	        }
	        startMilesPref = (EditTextPreference) findPreference("startMiles");
	        endMilesPref = (EditTextPreference) findPreference("endMiles");
	        notesPref = (EditTextPreference) findPreference("notes");
	        namePref = (EditTextPreference) findPreference("name");
	        startDtPref = (DateTimePreference) findPreference("startDt");
	        endDtPref = (DateTimePreference) findPreference("endDt");
	        startLocationPref = (CustomTitleTwoLineListPreference) findPreference("startLocation");
	        endLocationPref = (CustomTitleTwoLineListPreference) findPreference("endLocation");
	        tripTypePref = (CustomTitleListPreference) findPreference("tripTypes");
	        endTripPref = (CheckBoxPreference) findPreference("endTrip");
	        vehiclePref = (ListPreference) findPreference("vehicle");

	        //set defaults	        
	        startDtPref.setDate(DateUtils.currentDate());
	        startDtPref.setSummary(DateUtils.formatCurrentDate(10));
	        
	        // The lists are filled before any trip is loaded. loadVehicleChoices also selects the
	        // current vehicle, and loadTripDetails selects it again for an existing trip.
	        loadLocationChoices();
	        loadTripTypeChoices();
	        loadVehicleChoices();

	        // Bundle.getLong returns 0 for a missing key, so only an explicit -1 is treated as a
	        // new trip; any other value is looked up as a row _ID.
	        if (extras.getLong("id") != -1L) {
	        	loadTripDetails();
	        } else {
	        	//Attempt to grab some location details for the first stop on this NEW trip.
	        	if (Global.isProAccount()) {
	        		// The lookup starts automatically only for pro accounts; the GPS menu item
	        		// calls requestGpsFix without this check.
	        		requestGpsFix();
	        	}
	        }
	        
	        // Each text preference copies the entered text into its summary and returns true so
	        // the value is kept. onSaveInstanceState stores these summaries as the field state.
	        startMilesPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary((String) newValue);
					return true;
				}
	        });

	        endMilesPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary((String) newValue);
					return true;
				}
	        });
	        
	        notesPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary((String) newValue);
					return true;
				}
	        });

	        namePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary((String) newValue);
					return true;
				}
	        });

	        // The add image is wired each time the dialog opens, and the click starts
	        // TripTypeAddActivity for a new row with request code 103. onResume sets that image on
	        // the dialog.
	        tripTypePref.setOnDialogOpenListener(new CustomTitleListPreference.OnDialogOpenListener() {
				
				@Override
				public void onDialogOpen(Boolean isOpen) {
					tripTypePref.getDialogImage().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(TripAddActivity.this, TripTypeAddActivity.class);
							i.putExtra("id", -1L);
							startActivityForResult(i, 103);
						}
						
					});
				}
			});

	        tripTypePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// List values are ids; the summary shows the matching name from the trip type
					// provider.
					preference.setSummary(Global.getNameById(TripTypeColumns.CONTENT_URI, newValue.toString()));
					return true;
				}
	        });

	        startLocationPref.setOnDialogOpenListener(new CustomTitleTwoLineListPreference.OnDialogOpenListener() {
				
				@Override
				public void onDialogOpen(Boolean isOpen) {
					// Opening the start location list first stops any lookup started by
					// requestGpsFix. The end location list does not do this.
					LocationHelper.stopLocating();
					startLocationPref.getDialogImage().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(TripAddActivity.this, LocationAddActivity.class);
							i.putExtra("id", -1L);
							startActivityForResult(i, 101);
						}
						
					});
				}
			});

	        startLocationPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(Global.getNameById(LocationsColumns.CONTENT_URI, newValue.toString()));
					return true;
				}
	        });

	        endLocationPref.setOnDialogOpenListener(new CustomTitleTwoLineListPreference.OnDialogOpenListener() {
				
				@Override
				public void onDialogOpen(Boolean isOpen) {
					endLocationPref.getDialogImage().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(TripAddActivity.this, LocationAddActivity.class);
							i.putExtra("id", -1L);
							// Request code 102 tells onActivityResult that the new location
							// belongs to the end of the trip.
							startActivityForResult(i, 102);
						}
						
					});
				}
			});

	        endLocationPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(Global.getNameById(LocationsColumns.CONTENT_URI, newValue.toString()));
					return true;
				}
	        });

	        vehiclePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(Global.getNameById(VehiclesColumns.CONTENT_URI, newValue.toString()));
					return true;
				}
	        });

	        // After recreation, only summaries and dates come back from the bundle, and they
	        // override both the defaults and any loaded trip details set above. dtStart and dtEnd
	        // hold the displayed summary text, which is passed to both setSummary and setDate.
	        if (savedInstanceState != null) {
				vehiclePref.setSummary(savedInstanceState.getString("vehicle"));
				tripTypePref.setSummary(savedInstanceState.getString("type"));
				startLocationPref.setSummary(savedInstanceState.getString("startLocation"));
				endLocationPref.setSummary(savedInstanceState.getString("endLocation"));
				startMilesPref.setSummary(savedInstanceState.getString("startMiles"));
				endMilesPref.setSummary(savedInstanceState.getString("endMiles"));
				notesPref.setSummary(savedInstanceState.getString("notes"));
				namePref.setSummary(savedInstanceState.getString("name"));
				startDtPref.setSummary(savedInstanceState.getString("dtStart"));
				startDtPref.setDate(savedInstanceState.getString("dtStart"));
				endDtPref.setSummary(savedInstanceState.getString("dtEnd"));
				endDtPref.setDate(savedInstanceState.getString("dtEnd"));
	        }

    	} catch (Exception ex) {
    		// Setup errors go to ACRA as silent reports instead of crashing the activity.
    		ACRA.getErrorReporter().handleSilentException(ex);
    	}
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The inflated menu provides save, cancel and GPS items; the GPS item is forced visible
    	// here.
    	getSupportMenuInflater().inflate(MenuIds.menu_save_gps, menu);
    	menu.findItem(DriverDiaryViewIds.menu_gps).setVisible(true);
    	return super.onCreateOptionsMenu(menu);
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	// Save stays on this screen unless saveTrip finishes it, cancel closes with
    	// RESULT_CANCELED, and GPS restarts the start-location lookup. Every handled item returns
    	// true, and any other item goes to the superclass.
    	if (item.getItemId() == DriverDiaryViewIds.menu_save) {
    		saveTrip();
    	} else if (item.getItemId() == DriverDiaryViewIds.menu_cancel) {
        	setResult(RESULT_CANCELED);
        	finish();
        } else if (item.getItemId() == DriverDiaryViewIds.menu_gps) {
        	requestGpsFix();
        } else {
    		return super.onOptionsItemSelected(item);
    	}
		return true;
	}

    @Override
    protected void onResume() {
    	// The titles and add images are set again on every resume, before super.onResume. The add
    	// image is the view the dialog-open listeners from onCreate attach their click handlers
    	// to.
    	startLocationPref.setDialogTitle(StringResources.location_start);
    	startLocationPref.setDialogImage(DrawableIds.ic_ab_add);

    	endLocationPref.setDialogTitle(StringResources.location_end);
    	endLocationPref.setDialogImage(DrawableIds.ic_ab_add);

    	tripTypePref.setDialogTitle(StringResources.trip_types);
    	tripTypePref.setDialogImage(DrawableIds.ic_ab_add);
    	
    	super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        try {
        	// 101: new start location, 102: new end location, 103: new trip type
            switch (requestCode) {
                case 101:
                	if (resultCode == RESULT_OK) {
                		// A successful add returns the new row's "id" and "name". The open list is
                		// dismissed, the choices are reloaded so they include the new row, and the
                		// new id is selected with its name as summary.
                		startLocationPref.getDialog().dismiss();
	                	// This reload refreshes both the start and end lists, because they share
	                	// the same entry arrays.
	                	loadLocationChoices();
	                	startLocationPref.setValue(intent.getStringExtra("id"));
	                	startLocationPref.setSummary(intent.getStringExtra("name"));
                	}
                	break;
                case 102:
                	if (resultCode == RESULT_OK) {
                		endLocationPref.getDialog().dismiss();
	                	loadLocationChoices();
	                	endLocationPref.setValue(intent.getStringExtra("id"));
	                	endLocationPref.setSummary(intent.getStringExtra("name"));
                	}
                	break;
                case 103:
                	if (resultCode == RESULT_OK) {
                		tripTypePref.getDialog().dismiss();
                		loadTripTypeChoices();
                		tripTypePref.setValue(intent.getStringExtra("id"));
                		tripTypePref.setSummary(intent.getStringExtra("name"));
                	}
                	break;
            }
        } catch (Exception ex) {
        	ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		try {
			// The current vehicle id is stored as "-1" when the property is unset.
			outState.putString("currentVehicleId", Global.getProperty("currentVehicleId") == null ? "-1" : Global.getProperty("currentVehicleId"));
			
			// Each field is saved as its summary text, with "" for a null summary, under the keys
			// that onCreate reads back.
			outState.putString("vehicle", vehiclePref.getSummary() == null ? "" : vehiclePref.getSummary().toString());
			outState.putString("type", tripTypePref.getSummary() == null ? "" : tripTypePref.getSummary().toString());
			outState.putString("startLocation", startLocationPref.getSummary() == null ? "" : startLocationPref.getSummary().toString());
			outState.putString("endLocation", endLocationPref.getSummary() == null ? "" : endLocationPref.getSummary().toString());
			outState.putString("startMiles", startMilesPref.getSummary() == null ? "" : startMilesPref.getSummary().toString());
			outState.putString("endMiles", endMilesPref.getSummary() == null ? "" : endMilesPref.getSummary().toString());
			outState.putString("notes", notesPref.getSummary() == null ? "" : notesPref.getSummary().toString());
			outState.putString("name", namePref.getSummary() == null ? "" : namePref.getSummary().toString());
			outState.putString("dtStart", startDtPref.getSummary() == null ? "" : startDtPref.getSummary().toString());
			outState.putString("dtEnd", endDtPref.getSummary() == null ? "" : endDtPref.getSummary().toString());
		} catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}

	/**
	 * Registers a callback and then starts the lookup. On success, a matched location id selects
	 * that location with its name as summary. When only an address is found, the start value is
	 * cleared and the address becomes the summary; saveTrip turns that address into a new
	 * location.
	 */
	private void requestGpsFix() {
		
		LocationHelper.setCallback(new LocationCallback() {
			
			@Override
			public void onLocation(Boolean success, Context context, double[] coords, String town, String name, String address, String id) {
				if (success) {
					if (coords != null && coords.length > 0) {
						// Coordinates are replaced only by a non-empty array, so a later fix
						// without coordinates keeps the earlier ones.
						coordinates = coords;
					}
					if (!TextUtils.isEmpty(id)) {
						startLocationPref.setValue(id);
						startLocationPref.setSummary(name);
					} else if (!TextUtils.isEmpty(address)) {
						// A null value with a non-empty summary is the state saveTrip checks for
						// before creating a location from the address.
						startLocationPref.setValue(null);
						startLocationPref.setSummary(address);						
					}
				}
			}
		});
		LocationHelper.startLocating(this, 3, "Trip");
	}
	
	/**
	 * Non-deleted locations of type "Trip", ordered by name, fill three parallel arrays that both
	 * the start and end lists share. A location with an empty address keeps a null subtitle.
	 */
	private void loadLocationChoices() {

		Cursor c = getContentResolver().query(LocationsColumns.CONTENT_URI,
				 new String[] {"name", "id", "address"},
				 "deleted = ? AND locationType = ?",
				 new String[] {"0", "Trip"},
				 "name");
		
		// The arrays are sized from the row count. On an empty cursor moveToFirst is false, and
		// the arrays stay zero-length.
		int size = c.getCount();
		CharSequence[] entries = new CharSequence[size];
		CharSequence[] entryValues = new CharSequence[size];
		CharSequence[] entriesSubTitles = new CharSequence[size];
		
	    if (c.moveToFirst()) {
	        for (int i = 0; i < size; i++) {
	            String address = c.getString(2);
	            entries[i] = c.getString(0);
	            entryValues[i] = c.getString(1);
                if (!TextUtils.isEmpty(address)) {
                	// only the first line of the address is shown as subtitle
                	String[] lines = c.getString(2).split("\n");
                	entriesSubTitles[i] = lines[0];
                }
	            c.moveToNext();
	        }
	    }
		c.close();
		
		// With no locations, both summaries prompt the user to add one. saveTrip compares the
		// start summary against this prompt text so that the prompt is never stored as an address.
		if (size == 0) {
			startLocationPref.setSummary(StringResources.add_location);
			endLocationPref.setSummary(StringResources.add_location);
		}
		
		startLocationPref.setEntries(entries);
		startLocationPref.setEntryValues(entryValues);
		startLocationPref.setEntriesSubtitles(entriesSubTitles);

		endLocationPref.setEntries(entries);
		endLocationPref.setEntryValues(entryValues);
		endLocationPref.setEntriesSubtitles(entriesSubTitles);
	}
	
	/**
	 * Only the id column is read; each display name comes from a separate Global.getNameById
	 * lookup per row. Deleted trip types are excluded, and rows are ordered by name.
	 */
	private void loadTripTypeChoices() {

		Cursor c = getContentResolver().query(TripTypeColumns.CONTENT_URI, 
				 new String[] {"id"},
				 "deleted = ?",
				 new String[] {"0"},
				 "name");
		
		int size = c.getCount();
		CharSequence[] entries = new CharSequence[size];
		CharSequence[] entryValues = new CharSequence[size];
		
	    if (c.moveToFirst()) {
	        for (int i = 0; i < size; i++) {
	            entries[i] = Global.getNameById(TripTypeColumns.CONTENT_URI, c.getString(0));
	            entryValues[i] = c.getString(0);
	            c.moveToNext();
	        }
	    }
		c.close();
		
		if (size == 0) {
			// With no trip types, the summary asks the user to add one instead of showing a
			// selection.
			tripTypePref.setSummary(StringResources.trip_add_type);
		}
		
		tripTypePref.setEntries(entries);
		tripTypePref.setEntryValues(entryValues);
	}
	
	/**
	 * Lists non-deleted vehicles flagged showInData, ordered by name, and always preselects the
	 * currentVehicleId setting. That setting depends on the settings reload in onCreate.
	 */
	private void loadVehicleChoices() {
		
		Cursor c = getContentResolver().query(VehiclesColumns.CONTENT_URI,
				 new String[] {"name", "id"},
				 "deleted = ? AND showInData=?",
				 new String[] {"0", "1"},
				 "name");
		
        int size = c.getCount();
		CharSequence[] entries = new CharSequence[size];
		CharSequence[] entryValues = new CharSequence[size];
		
	    if (c.moveToFirst()) {
	        for (int i = 0; i < size; i++) {
	            entries[i] = c.getString(0);
	            entryValues[i] = c.getString(1);
	            c.moveToNext();
	        }
	    }
		c.close();
		
		vehiclePref.setEntries(entries);
		vehiclePref.setEntryValues(entryValues);
		vehiclePref.setValue(Global.getProperty("currentVehicleId"));
		vehiclePref.setSummary(Global.getNameById(VehiclesColumns.CONTENT_URI, Global.getProperty("currentVehicleId")));
	}
		
	/**
	 * Reads the trip by provider _ID from the extras and copies its columns into the form. Its
	 * stops are read ordered by dt: the first stop sets the start location, and the last stop sets
	 * the end location only when the trip has end miles and at least two stops.
	 */
	private void loadTripDetails() {
		
		Cursor cTrip = null;
		Cursor cLocations = null;
		try {
	        cTrip = getContentResolver().query(TripColumns.CONTENT_URI, 
					null, 
					BaseColumns._ID + "=?", 
					new String[] {String.valueOf(extras.getLong("id"))}, 
					null);
	        
	        // If no trip matches, the form keeps its defaults. Both cursors are closed in the
	        // finally block.
	        if (cTrip.moveToFirst()) {
	        	String startMilesValue = cTrip.getString(cTrip.getColumnIndex("startMiles"));
	        	String endMilesValue = cTrip.getString(cTrip.getColumnIndex("endMiles"));
	        	String notesValue = cTrip.getString(cTrip.getColumnIndex("notes"));
	        	String nameValue = cTrip.getString(cTrip.getColumnIndex("name"));
	        	String tripTypeIdValue = cTrip.getString(cTrip.getColumnIndex("tripTypeId"));
	        	String startDtValue = cTrip.getString(cTrip.getColumnIndex("startDt"));
	        	String endDtValue = cTrip.getString(cTrip.getColumnIndex("endDt"));
	        	
	        	// The vehicle shown is the current vehicle from settings; the trip row's vehicleId
	        	// is not read here.
	        	vehiclePref.setValue(Global.getProperty("currentVehicleId"));
	        	vehiclePref.setSummary(Global.getNameById(VehiclesColumns.CONTENT_URI, Global.getProperty("currentVehicleId")));
	        	
	        	startMilesPref.setText(startMilesValue);
	        	startMilesPref.setSummary(startMilesValue);
	        	
	        	notesPref.setText(notesValue);
	        	notesPref.setSummary(notesValue);
	        	
	        	namePref.setText(nameValue);
	        	namePref.setSummary(nameValue);
	        	
	        	tripTypePref.setValue(tripTypeIdValue);
	        	// An empty trip type id shows the none-selected text instead of looking up a name.
	        	tripTypePref.setSummary((TextUtils.isEmpty(tripTypeIdValue) ? getString(StringResources.none_selected) : Global.getNameById(TripTypeColumns.CONTENT_URI, tripTypeIdValue))); 
	        	
	        	startDtPref.setDate(startDtValue);
	        	// Stored dates are parsed with the pattern yyyy-MM-dd HH:mm:ss and formatted with
	        	// the same style argument 10 that onCreate uses for the current date.
	        	startDtPref.setSummary(DateUtils.format(startDtValue, 10, "yyyy-MM-dd HH:mm:ss"));
	        	
	        	//Load trip location info
		        cLocations = getContentResolver().query(TripStopColumns.CONTENT_URI,
		        		new String[] {"locationId"},
		        		"tripId=? AND deleted=?",
		        		new String[] {cTrip.getString(cTrip.getColumnIndex("id")), "0"}, "dt");
		        
		        if (cLocations.moveToFirst()) {
		        	String locString = cLocations.getString(cLocations.getColumnIndex("locationId"));
		        	startLocationPref.setValue(locString);
		        	startLocationPref.setSummary(TextUtils.isEmpty(locString) ? getString(StringResources.none_selected) : Global.getNameById(LocationsColumns.CONTENT_URI, locString));
		        }
		        
		        // Non-empty end miles mark the trip as ended: the end checkbox is ticked and the
		        // end date, end miles and end location are filled.
		        if (!TextUtils.isEmpty(endMilesValue)) {
		        	
		        	endTripPref.setChecked(true);
		        	endDtPref.setDate(endDtValue);
		        	endDtPref.setSummary(DateUtils.format(endDtValue, 10, "yyyy-MM-dd HH:mm:ss"));
		        	endMilesPref.setText(endMilesValue);
		        	endMilesPref.setSummary(endMilesValue);
		        	
		        	// A single stop is the start, so the end location stays unset in that case.
		        	if (cLocations.getCount() > 1) {
		        		if (cLocations.moveToLast()) {
				        	String locString = cLocations.getString(cLocations.getColumnIndex("locationId"));
				        	endLocationPref.setValue(locString);
				        	endLocationPref.setSummary(TextUtils.isEmpty(locString) ? getString(StringResources.none_selected) : Global.getNameById(LocationsColumns.CONTENT_URI, locString));
		        		}
		        	}
		        }
		        
	        }
		} catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		} finally {
			if (cLocations != null) {
				cLocations.close();
			}
			if (cTrip != null) {
				cTrip.close();
			}
		}
	}
		
	/**
	 * Validates the form, optionally creates a start location, writes the trip, maps its _ID to
	 * the "id" text, and reconciles the start and end stops. The activity finishes only after all
	 * writes succeed.
	 */
	private void saveTrip() {

		try {
			
			long tripId = extras.getLong("id");
			// When the end checkbox is ticked, seven checks apply: name, start miles, start date
			// and summary, end miles, and end date and summary. Otherwise only the four start
			// checks apply. For example, a ticked trip with empty end miles shows
			// trip_validate_end, saves nothing and leaves the form open.
			if (endTripPref.isChecked() && (TextUtils.isEmpty(namePref.getText()) || TextUtils.isEmpty(startMilesPref.getText()) || startDtPref.getDate() == null || TextUtils.isEmpty(startDtPref.getSummary()) || TextUtils.isEmpty(endMilesPref.getText()) || endDtPref.getDate() == null || TextUtils.isEmpty(endDtPref.getSummary()))) {
				Toast.makeText(this, StringResources.trip_validate_end, Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(namePref.getText()) || TextUtils.isEmpty(startMilesPref.getText()) || startDtPref.getDate() == null || TextUtils.isEmpty(startDtPref.getSummary())) {
				Toast.makeText(this, StringResources.trip_validate, Toast.LENGTH_LONG).show();
			} else {
				//save this trip
				String tripTypeId = tripTypePref.getValue();
				String startLocationString = startLocationPref.getValue();
				// End values are taken only while the checkbox is ticked. Unticking it on an
				// existing trip therefore writes null end miles and end date.
				String endLocation = endTripPref.isChecked() ? endLocationPref.getValue() : null;
				String endDateString = (endTripPref.isChecked() ? endDtPref.getDateString() : null);
				String endMilesVal = endTripPref.isChecked() ? endMilesPref.getText() : null;
				
				//Start location only has a GPS address: store it as a new location
				if (TextUtils.isEmpty(startLocationString) && !TextUtils.isEmpty(startLocationPref.getSummary())
						&& !getString(StringResources.add_location).equals(startLocationPref.getSummary().toString())) {
			   		String locationIdVal = UUID.randomUUID().toString();
					ContentValues locationValues = new ContentValues();
		   			locationValues.put("id", locationIdVal);
		   			
		   			// The name is the location_new text, an underscore, and a 4-character random
		   			// string from DateUtils.
		   			String locationName = getString(StringResources.location_new) + "_" + DateUtils.randomString(4);
		   			
		   			locationValues.put("name", locationName);
		   			locationValues.put("address", startLocationPref.getSummary().toString());
		   			// Latitude and longitude are stored only when a fix recorded coordinates.
		   			if (coordinates != null && coordinates.length > 0) {
		   				locationValues.put("latitude", coordinates[0]);
		   				locationValues.put("longitude", coordinates[1]);
		   			}
		   			locationValues.put("locationType", getString(StringResources.trip));
		   			locationValues.put("dt", DateUtils.nowStored());
		   			locationValues.put("updateDt", DateUtils.nowStored());
		   			
		   			Uri uri = getContentResolver().insert(LocationsColumns.CONTENT_URI, locationValues);
		   			
		   			// The insert URI ends with the new row's _ID. The row is queried back to get
		   			// its "id" text, which is what trip stops reference.
		   			long rowId = Long.parseLong(uri.getLastPathSegment());
		   			
		   			Cursor cTmpLoc = getContentResolver().query(LocationsColumns.CONTENT_URI,
		   			        new String[] {"id"},
		   			        BaseColumns._ID + " = ?",
		   					new String[] {String.valueOf(rowId)}, null);
		   			
		   			if (cTmpLoc.moveToFirst()) {
		   				startLocationString = cTmpLoc.getString(0);
		   			}
		   			
		   			cTmpLoc.close();
				}

				// New trips get a random UUID as "id". tripId then becomes the _ID from the insert
				// URI, so both branches continue with a provider _ID.
				if (tripId == -1L) {
					String uuid = UUID.randomUUID().toString();
					ContentValues cv = new ContentValues();
					cv.put("id", uuid);
					cv.put("name", namePref.getText());
					cv.put("vehicleId", vehiclePref.getValue());
					cv.put("startMiles", startMilesPref.getText());
					// endMiles and endDt are null when the end checkbox is unticked or the field
					// is empty.
					cv.put("endMiles", (TextUtils.isEmpty(endMilesVal) ? null : endMilesPref.getText()));
					cv.put("tripTypeId", (TextUtils.isEmpty(tripTypeId) ? null : tripTypeId));
					cv.put("notes", notesPref.getText());
					cv.put("startDt", DateUtils.toStoredDate(startDtPref.getDateString()));
					cv.put("endDt", (TextUtils.isEmpty(endDateString) ? null : DateUtils.toStoredDate(endDateString)));
			        cv.put("dt", DateUtils.nowStored());
					cv.put("updateDt", DateUtils.nowStored());
					Uri uri = getContentResolver().insert(TripColumns.CONTENT_URI, cv);
					
		   			tripId = Long.parseLong(uri.getLastPathSegment());
				} else {
					ContentValues cv = new ContentValues();
					cv.put("name", namePref.getText());
					cv.put("vehicleId", vehiclePref.getValue());
					cv.put("startMiles", startMilesPref.getText());
					cv.put("endMiles", (TextUtils.isEmpty(endMilesVal) ? null : endMilesPref.getText()));
					cv.put("tripTypeId", (TextUtils.isEmpty(tripTypeId) ? null : tripTypeId));
					cv.put("notes", notesPref.getText());
					cv.put("startDt", DateUtils.toStoredDate(startDtPref.getDateString()));
					cv.put("endDt", (TextUtils.isEmpty(endDateString) ? null : DateUtils.toStoredDate(endDateString)));
					cv.put("updateDt", DateUtils.nowStored());
					// Updates leave "id" and dt unchanged and only refresh updateDt.
					getContentResolver().update(TripColumns.CONTENT_URI, cv, BaseColumns._ID + "=?", new String[] {String.valueOf(tripId)});
				}

	   			// Converts the provider _ID back to the "id" text that the stop rows use as
	   			// tripId.
	   			Cursor cTripIdOnly = getContentResolver().query(TripColumns.CONTENT_URI,
	   			        new String[] {"id"},
	   			        BaseColumns._ID + " = ?",
	   					new String[] {String.valueOf(tripId)}, null);
	   			cTripIdOnly.moveToFirst();
	   			
	   			String uuidTripId = cTripIdOnly.getString(0);
	   			
	   			cTripIdOnly.close();
				
				//Save trip start and end locations
				Cursor c = getContentResolver().query(TripStopColumns.CONTENT_URI, 
						new String[] {"id", "locationId"}, 
						"tripId = ? AND deleted = ?", 
						new String[] {uuidTripId, "0"},
						"dt");
				
				// Stops come back ordered by dt, so the first row is the start and the last is the
				// end, the same rule loadTripDetails uses to read them.
				if (c != null) {
					//Was this update, or new insert
					if (c.getCount() > 0) {
						//update
						if (c.moveToFirst()) {
							// TextUtils.equals treats two nulls as equal, so a stop is written
							// only when its location actually changed.
							if (!TextUtils.equals(c.getString(1), startLocationString)) {
								//update the trip stop
								ContentValues cv = new ContentValues();
								cv.put("locationId", startLocationString);
								cv.put("updateDt", DateUtils.nowStored());
								getContentResolver().update(TripStopColumns.CONTENT_URI, cv, "id = ?", new String[] {c.getString(0)});
							}
						}

						if (!TextUtils.isEmpty(endLocation)) {
							// With stops [A, B, C], C is updated to the new end location. With
							// only [A], a new stop is inserted instead, so the start stop is never
							// overwritten by the end location.
							if (c.getCount() > 1 && c.moveToLast()) {
								//there are multiple stops for this trip, update the last one
								if (!TextUtils.equals(c.getString(1), endLocation)) {
									ContentValues cv = new ContentValues();
									cv.put("locationId", endLocation);
									cv.put("updateDt", DateUtils.nowStored());
									getContentResolver().update(TripStopColumns.CONTENT_URI, cv, "id = ?", new String[] {c.getString(0)});
								}
							} else {
								//there are no stops for this trip other than the start location.
								//add this as the destination for the trip
								String uuid = UUID.randomUUID().toString();
								ContentValues cv = new ContentValues();
								cv.put("id", uuid);
								cv.put("tripId", uuidTripId);
								cv.put("locationId", endLocation);
								// A dt of now normally sorts the new stop after the existing start
								// stop, so loadTripDetails reads it as the end.
								cv.put("dt", DateUtils.nowStored());
								cv.put("updateDt", DateUtils.nowStored());
								getContentResolver().insert(TripStopColumns.CONTENT_URI, cv);
							}
						}
					} else {
						//insert
						String uuid = UUID.randomUUID().toString();
						// A trip with no stops gets its start stop, and its end stop when it is saved
						// already ended with an end location.
						ContentValues cv = new ContentValues();
						cv.put("id", uuid);
						cv.put("tripId", uuidTripId);
						cv.put("locationId", startLocationString);
						cv.put("dt", DateUtils.nowStored());
						cv.put("updateDt", DateUtils.nowStored());
						getContentResolver().insert(TripStopColumns.CONTENT_URI, cv);
						if (!TextUtils.isEmpty(endLocation)) {
							// The same ContentValues object is reused, so only id and locationId
							// change; the end stop keeps the start stop's tripId, dt and updateDt.
							cv.put("id", UUID.randomUUID().toString());
							cv.put("locationId", endLocation);
							getContentResolver().insert(TripStopColumns.CONTENT_URI, cv);
						}
					}
					c.close();
				} else {
					//insert
					String uuid = UUID.randomUUID().toString();
					ContentValues cv = new ContentValues();
					cv.put("id", uuid);
					cv.put("tripId", uuidTripId);
					cv.put("locationId", startLocationString);
					cv.put("dt", DateUtils.nowStored());
					cv.put("updateDt", DateUtils.nowStored());
					getContentResolver().insert(TripStopColumns.CONTENT_URI, cv);
				}
				// The activity finishes only after a successful save. A failed validation or an
				// exception leaves the form open.
				finish();
			}
		} catch (Exception ex) {
			// An exception stops the save partway through, and rows already inserted or updated
			// before the failure remain in the provider.
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		com.google.a.a.a.o.a((Context) this).a(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		com.google.a.a.a.o.a((Context) this).b(this);
	}
	
}
