/*
 * Presents a preference screen for entering or editing one fuel fill-up and writes it through the
 * fuel content provider. onCreate looks up every preference and fills the pick lists from their
 * providers. It then loads an existing row when the "id" extra is not -1, or presets defaults for
 * a new one, and wires change listeners that keep summaries current and derive price, cost and
 * volume from one another. The add buttons in the pick-list dialogs open add screens whose results
 * return through onActivityResult by request code, and a location lookup can fill the city, the
 * station and the coordinates field. saveFuel checks the four required numbers, inserts or updates
 * the row, recalculates economy stats for the current vehicle and closes the screen.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.ChartRangeResources;
import com.brisalio.common.driverdiary.DrawableIds;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Xml;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.NumberFormatter;
import com.brisalio.common.driverdiary.location.LocationCallback;
import com.brisalio.common.driverdiary.location.LocationHelper;
import com.brisalio.common.driverdiary.preference.CustomTitleListPreference;
import com.brisalio.common.driverdiary.preference.CustomTitleTwoLineListPreference;
import com.brisalio.common.driverdiary.preference.DateTimePreference;
import com.brisalio.common.driverdiary.preference.TimePreference;
import com.brisalio.common.driverdiary.providers.DriversColumns;
import com.brisalio.common.driverdiary.providers.DrivingTypeColumns;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.FuelTypeColumns;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;

import java.text.DecimalFormat;
import java.util.UUID;

import org.acra.ACRA;

/**
 * The record's fields live only in the preference widgets while the screen is open. saveFuel reads
 * them back from those widgets, together with unit settings from Global, when it builds the row.
 */
public class FuelAddActivity extends ThemedPreferenceActivity {
	
	/**
	 * Settings file named by the menu_settings string. Here it is read only for the appendTenths
	 * flag.
	 */
	private SharedPreferences preferences;
	private DecimalFormat decimalFormat;
	/**
	 * Intent extras. The long "id" is read in onCreate, loadFuelRecord and saveFuel, and -1 marks
	 * a new record, so the extras must be present.
	 */
	private Bundle extras;
	/**
	 * Stays null until a successful location callback supplies a non-empty array. saveFuel then
	 * stores index 0 as latitude and index 1 as longitude.
	 */
	double[] coordinates = null;

    private ListPreference vehiclePreference;
	CustomTitleListPreference driverPreference;
	CustomTitleListPreference drivingTypePreference;
	CustomTitleListPreference fuelTypePreference;
    CustomTitleTwoLineListPreference locationPreference;
	EditTextPreference pricePreference;
	EditTextPreference odometerPreference;
	EditTextPreference costPreference;
	EditTextPreference volumePreference;
	private EditTextPreference notesPreference;
	EditTextPreference cityPreference;
    private EditTextPreference averageSpeedPreference;
    private EditTextPreference ecuMpgPreference;
	private DateTimePreference dateTimePreference;
	private TimePreference engineTimePreference;
	private CheckBoxPreference partialPreference;
	private CheckBoxPreference missedPreference;
	private CheckBoxPreference freePreference;
	private CheckBoxPreference excludePreference;
	/**
	 * When checked, saveFuel takes the volume and distance unit ids from the global settings
	 * rather than from the two list preferences below.
	 */
	private CheckBoxPreference useDefaultPreference;
	
	/**
	 * Per-record unit choices. saveFuel reads them only while useDefaultPreference is unchecked,
	 * and their values feed the unit labels in the volume and odometer titles.
	 */
	ListPreference volumeListPreference;
	ListPreference distanceListPreference;
	
	private PreferenceCategory advancedCategory;
	
	/**
	 * Read once in onCreate, default true. When true, prices pass through Global.formatDecimal
	 * before derivations and saving, and the price summary is built with 3 fraction digits instead
	 * of 2.
	 */
	Boolean appendTenths;

    /**
     * Setup runs in a fixed order: look up the widgets, fill the lists, apply record values or
     * new-record defaults, attach the listeners, then restore saved summaries. Everything sits in
     * one try, so a failure at any step skips all later steps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(Xml.fuel_prefs);
        try {
            extras = getIntent().getExtras();
            preferences = getSharedPreferences(getString(StringResources.menu_settings),0);
            decimalFormat = NumberFormatter.getFormatter();
            appendTenths = preferences.getBoolean("appendTenths", true);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FuelAddActivity.this);

            // An empty odometer property is taken as the cue to reload settings before any other
            // Global property is read below.
            if (TextUtils.isEmpty(Global.getProperty("odometer"))){
                Global.reloadSettings();
            }

            driverPreference = (CustomTitleListPreference)findPreference("fuelDrivers");

            drivingTypePreference = (CustomTitleListPreference)findPreference("fuelDrivingTypes");
            // These three summaries start from the ids last stored under the same keys in the
            // default shared preferences, turned into display names. Loading a record or a saved
            // state later replaces them.
            drivingTypePreference.setSummary(Global.getNameById(DrivingTypeColumns.CONTENT_URI, pref.getString("fuelDrivingTypes","")));

            locationPreference = (CustomTitleTwoLineListPreference)findPreference("fuelStations");
            locationPreference.setSummary(Global.getNameById(LocationsColumns.CONTENT_URI, pref.getString("fuelStations","")));

            fuelTypePreference = (CustomTitleListPreference)findPreference("fuelTypes");
            fuelTypePreference.setSummary(Global.getFuelTypeName(pref.getString("fuelTypes","")));

            pricePreference = (EditTextPreference)findPreference("fuelPrice");
            odometerPreference = (EditTextPreference)findPreference("fuelOdometer");
            costPreference = (EditTextPreference)findPreference("fuelCost");
            volumePreference = (EditTextPreference)findPreference("fuelVolume");
            cityPreference = (EditTextPreference)findPreference("fuelCity");
            cityPreference.setSummary(pref.getString("fuelCity", ""));
            notesPreference = (EditTextPreference)findPreference("fuelNotes");
            dateTimePreference = (DateTimePreference)findPreference("fuelDt");
            partialPreference = (CheckBoxPreference)findPreference("fuelPartial");
            missedPreference = (CheckBoxPreference)findPreference("fuelMissed");
            freePreference = (CheckBoxPreference)findPreference("fuelFree");
            excludePreference = (CheckBoxPreference)findPreference("fuelExclude");

            useDefaultPreference = (CheckBoxPreference)findPreference("useDefaultSettings");

            averageSpeedPreference = (EditTextPreference)findPreference("averageSpeed");
            ecuMpgPreference = (EditTextPreference)findPreference("ecuMpg");
            engineTimePreference = (TimePreference)findPreference("engineTime");

            volumeListPreference = (ListPreference)findPreference("volume");
            distanceListPreference = (ListPreference)findPreference("distance");

            vehiclePreference = (ListPreference)findPreference("vehicle");

			//advanced options
			int showAdvanced = Integer.parseInt(Global.getProperty("showAdvanced"));
			// showAdvanced is parsed as an int, so a missing or non-numeric value throws into the
			// outer catch. Every findPreference call above runs before this removal, so any of
			// those preferences inside the category are still referenced and still get listeners
			// below.
			if (!Global.intToBoolean(showAdvanced)) {
				advancedCategory = (PreferenceCategory)findPreference("catAdvanced");
				getPreferenceScreen().removePreference(advancedCategory);
			}	
			
			// The lists are filled before defaults and record values are applied, so later
			// setValue calls refer to ids that are already in the entry arrays. loadVehicles also
			// selects the current vehicle.
			loadLocations();
			loadFuelTypes();
			loadDrivingTypes();
			loadDrivers();
            loadVehicles();
			
			//set defaults
			dateTimePreference.setDate(DateUtils.getCurrentDate());
			dateTimePreference.setSummary(DateUtils.formatCurrentDate(10));
			// The unit label comes from looking up the global volume or distance id in the paired
			// value and label arrays. The same title strings are rebuilt in the useDefault
			// listener and in loadFuelRecord, so those places must stay in step.
			volumePreference.setTitle(getString(StringResources.volume)+" ("+Global.lookupArrayValue(ChartRangeResources.volumeValues, ChartRangeResources.volume,Global.getProperty("volume"))+")");
			odometerPreference.setTitle(getString(StringResources.odometer)+" ("+Global.lookupArrayValue(ChartRangeResources.distanceValues, ChartRangeResources.distance,Global.getProperty("distance"))+")");
			
			// A real id switches to edit mode and overwrites the defaults set above. -1 keeps the
			// defaults and adds the new-record presets below.
			if (extras.getLong("id") != -1) {
				loadFuelRecord();
			} else {
				//get some location data from gps
				if(Global.isProAccount()){
					// The lookup runs only for pro accounts, and only when the network or either
					// location provider is on. Otherwise the user gets a toast and no coordinates
					// are recorded unless the GPS menu item is used later.
					if (Global.isNetworkAvailable() || LocationHelper.isGpsEnabled() || LocationHelper.isNetworkEnabled()){
						requestLocation(); 
					} else {
						Toast.makeText(FuelAddActivity.this, StringResources.location_gps_wifi_disabled, Toast.LENGTH_LONG).show();
					}
				}
				
				// A new record starts on the global units, with both list titles showing the
				// global labels.
				useDefaultPreference.setChecked(true);
				volumeListPreference.setTitle(getString(StringResources.volume)+" ("+Global.lookupArrayValue(ChartRangeResources.volumeValues, ChartRangeResources.volume,Global.getProperty("volume"))+")");
				distanceListPreference.setTitle(getString(StringResources.distance)+" ("+Global.lookupArrayValue(ChartRangeResources.distanceValues, ChartRangeResources.distance,Global.getProperty("distance"))+")");
				
				// The default driver is the first non-deleted driver tied to the current vehicle.
				// No sort order is given, so the provider decides which row comes first. With no
				// rows, the driver preference keeps whatever it had.
				Cursor c = getContentResolver().query(
	        			DriversColumns.CONTENT_URI, 
	        			new String[] {"id"},
	        			"vehicleId = ? AND deleted = ?", 
	        			new String[] {Global.getProperty("currentVehicleId"), "0"}, null);
				if (c != null) {
					if (c.moveToFirst()) {
						String driverId = c.getString(0);
						driverPreference.setValue(driverId);
						driverPreference.setSummary(TextUtils.isEmpty(driverId) ? getString(StringResources.none_selected) : Global.getNameById(DriversColumns.CONTENT_URI, driverId));
					}
					c.close();
				}
			}
			
			// Android calls this listener before the new text is stored, so this preference's
			// getText still holds the old value and the work uses newValue. Returning true even
			// after a parse failure means the raw text is still stored while the summary stays
			// unchanged.
			pricePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        if (newValue != null && !TextUtils.isEmpty((String)newValue)){
			        	try  
			        	{
			        		// parseNumber may throw NumberFormatException. The catch below reports
			        		// it silently and skips the summary update and any derivation.
			        		Double _price = NumberFormatter.parseNumber(newValue.toString()).doubleValue();
				        	if (_price > 0){
				        		Double _unitPrice = _price;
				        		if(appendTenths){
				        			_unitPrice = Global.formatDecimal(_price);
				        		}
				        		
				        		Integer fractions = 2;
				        		if(appendTenths){
				        			fractions = 3;
				        		}

                                Integer currency = 7;
				        		
				        		// The summary uses a currency argument fixed at 7 and the fraction
				        		// count chosen above. Editing an existing record first builds this
				        		// summary in loadFuelRecord with 1 and 3 instead.
				        		preference.setSummary(CurrencyFormatter.formatCurrencyRange(_price.toString(),currency, fractions));
				        		
				        		//If cost or volume is empty, derive the missing value from the price
				        		if (TextUtils.isEmpty(costPreference.getText()) || TextUtils.isEmpty(volumePreference.getText())){   		
				        			
				        			// Both steps can run in turn. Example with appendTenths off,
				        			// price 2.5, cost 30 and volume empty: volume becomes 30 / 2.5
				        			// = 12, and because volume is now non-empty the next step
				        			// resets cost to 2.5 × 12 = 30. When cost and volume are both
				        			// empty, nothing is derived.
				        			if(!TextUtils.isEmpty(costPreference.getText())){
				        				Float _cost = NumberFormatter.parseNumber(costPreference.getText()).floatValue();
				        				// EditTextPreference.setText does not call change
				        				// listeners, so writing volume here does not trigger the
				        				// volume listener and no chain of recalculation follows.
				        				volumePreference.setText(NumberFormatter.formatString(String.valueOf(_cost/_unitPrice), 3, 6));
				        				volumePreference.setSummary(NumberFormatter.formatString(String.valueOf(_cost/_unitPrice), 3, 6));
				        			}
				        			
				        			if(!TextUtils.isEmpty(volumePreference.getText())){
				        				Float _volume = NumberFormatter.parseNumber(volumePreference.getText()).floatValue();
				        				costPreference.setText(NumberFormatter.formatString(String.valueOf(_unitPrice*_volume),2, 6));
				        				costPreference.setSummary(CurrencyFormatter.formatCurrency(String.valueOf(_unitPrice*_volume),6));
				        			}
				        		}
				        	}else{
				        		// A zero or negative price only shows a zero currency summary and
				        		// derives nothing.
				        		preference.setSummary(CurrencyFormatter.formatCurrencyRange("0", 1, 2));
				        	}
			        	} catch (NumberFormatException ex)
                        {
                            ACRA.getErrorReporter().handleSilentException(ex);
			        	}
			        }
	        		return true;
			    }
			});
			
			// The odometer summary shows the text exactly as typed. Only loadFuelRecord formats
			// it, through formatString with 1 and 1.
			odometerPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        if (newValue != null && !TextUtils.isEmpty((String)newValue)){
			        	try  
			        	{
			        		String odometer = newValue.toString();
				        	if (!TextUtils.isEmpty(odometer)){
				        		preference.setSummary(odometer);
                            }
			        	} catch (NumberFormatException ex)
                        {
                            ACRA.getErrorReporter().handleSilentException(ex);
                        }
			        }
	        		return true;
			    }
			});
			
			// The cost summary is refreshed for any parsed value, including zero or negative.
			// Missing values are derived only from a positive cost.
			costPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        if (newValue != null && !TextUtils.isEmpty((String)newValue)){
			        	try  
			        	{
			        		Double _cost = NumberFormatter.parseNumber(newValue.toString()).doubleValue();
			        		preference.setSummary(CurrencyFormatter.formatCurrency(_cost.toString(), 6));
			        		
			        		if (_cost > 0){
				        		//If volume or price is empty, derive the missing value from the cost
				        		if (TextUtils.isEmpty(volumePreference.getText()) || TextUtils.isEmpty(pricePreference.getText())){   		
				        			// Example with cost 40, volume 10 and price empty: price
				        			// becomes 40 / 10 = 4. Since price is now non-empty, the next
				        			// step recomputes volume as 40 / 4 = 10. With appendTenths on,
				        			// it divides by Global.formatDecimal(4) instead.
				        			if(!TextUtils.isEmpty(volumePreference.getText())){
				        				Double _volume = NumberFormatter.parseNumber(volumePreference.getText()).doubleValue();
				        				pricePreference.setText(NumberFormatter.formatString(String.valueOf(_cost/_volume), 3, 1));
				        				pricePreference.setSummary(CurrencyFormatter.formatCurrencyRange(String.valueOf(_cost/_volume), 1, 3));
				        			}
				        			
				        			if(!TextUtils.isEmpty(pricePreference.getText())){
				        				Double _price = NumberFormatter.parseNumber(pricePreference.getText()).doubleValue();
				        				
				        				if(appendTenths){
						        			_price = Global.formatDecimal(_price);
						        		}
				        				
				        				volumePreference.setText(NumberFormatter.formatString(String.valueOf(_cost/_price), 3, 6));
				        				volumePreference.setSummary(NumberFormatter.formatString(String.valueOf(_cost/_price), 3, 6));
				        			}
			        			}
			        		}
			        	} catch (NumberFormatException ex)
                        {
                            ACRA.getErrorReporter().handleSilentException(ex);
                        }
			        }
	        		return true;
			    }
			});
			
			volumePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        if (newValue != null && !TextUtils.isEmpty((String)newValue)){
			        	try  
			        	{
			        		// Unlike the price and cost listeners, this one has no positive check,
			        		// so zero volumes also reach the derivation below.
			        		Double _volume = NumberFormatter.parseNumber(newValue.toString()).doubleValue();
			        		
			        		preference.setSummary(NumberFormatter.formatString(_volume.toString(), 3,1));
			        		
			        		//If cost or price is empty, derive the missing value from the volume
			        		if (TextUtils.isEmpty(costPreference.getText()) || TextUtils.isEmpty(pricePreference.getText())){   		
			        			
			        			if(!TextUtils.isEmpty(costPreference.getText())){
			        				Double _cost = NumberFormatter.parseNumber(costPreference.getText()).doubleValue();
			        				pricePreference.setText(NumberFormatter.formatString(String.valueOf(_cost/_volume), 3, 1));
			        				pricePreference.setSummary(CurrencyFormatter.formatCurrencyRange(String.valueOf(_cost/_volume), 1, 3));
			        			}
			        			
			        			if(!TextUtils.isEmpty(pricePreference.getText())){
			        				Double _price = NumberFormatter.parseNumber(pricePreference.getText()).doubleValue();
			        				
			        				if(appendTenths){
					        			_price = Global.formatDecimal(_price);
					        		}
			        				
			        				costPreference.setText(NumberFormatter.formatString(String.valueOf(_volume*_price), 2, 6));
			        				costPreference.setSummary(CurrencyFormatter.formatCurrency(String.valueOf(_volume*_price), 6));
			        			}
		        			}
			        	} catch (NumberFormatException ex)
                        {
                            ACRA.getErrorReporter().handleSilentException(ex);
                        }
			        }
	        		return true;
			    }
			});

            // Editing the city stops the location lookup, as opening the station dialog does. The
            // city and the station are the widgets the lookup callback in requestLocation writes
            // to.
            cityPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LocationHelper.stopLocating();
                    preference.setSummary((String)newValue);
                    return true;
                }
            });
			
			// The notes, engine time, average speed and ECU economy summaries simply mirror the
			// new value as entered, without parsing or formatting.
			notesPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
		    		preference.setSummary((String)newValue);
	        		return true;
			    }
			});
	
			engineTimePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        preference.setSummary((String)newValue);
	        		return true;
			    }
			});
	
			averageSpeedPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        preference.setSummary((String)newValue);
	        		return true;
			    }
			});
			
			ecuMpgPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
		    		preference.setSummary((String)newValue);
	        		return true;
			    }
			});

            // The click handler goes onto the dialog's image each time the dialog opens, and
            // onResume supplies that image. Request code 101 must match the location branch in
            // onActivityResult, and the -1 id asks the add screen for a new row.
            locationPreference.setOnDialogOpenListener(new CustomTitleTwoLineListPreference.OnDialogOpenListener() {
				@Override
				public void onDialogOpen(Boolean state) {
                    LocationHelper.stopLocating();
					locationPreference.getDialogImage().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(FuelAddActivity.this, LocationAddActivity.class);
							intent.putExtra("id", -1L);
							startActivityForResult(intent, 101);
						}
				    });	
				}
			});

            // Summaries for the id-based lists show the display name looked up from the chosen id,
            // never the id itself.
            locationPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        preference.setSummary(Global.getNameById(LocationsColumns.CONTENT_URI, newValue.toString()));
	        		return true;
			    }
			});

            // Same pattern as the station dialog, with request code 103 for the driving-type add
            // screen.
            drivingTypePreference.setOnDialogOpenListener(new CustomTitleListPreference.OnDialogOpenListener() {
				@Override
				public void onDialogOpen(Boolean state) {
					drivingTypePreference.getDialogImage().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(FuelAddActivity.this, DrivingTypeAddActivity.class);
							intent.putExtra("id", -1L);
							startActivityForResult(intent, 103);
						}
				    });	
				}
			});	
			
			drivingTypePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        preference.setSummary(Global.getNameById(DrivingTypeColumns.CONTENT_URI, newValue.toString()));
	        		return true;
			    }
			});
			
			// Same pattern again, with request code 102 for the fuel-type add screen. Fuel type
			// names come from getFuelTypeName, not getNameById.
			fuelTypePreference.setOnDialogOpenListener(new CustomTitleListPreference.OnDialogOpenListener() {
				@Override
				public void onDialogOpen(Boolean state) {
					fuelTypePreference.getDialogImage().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(FuelAddActivity.this, FuelTypeAddActivity.class);
							intent.putExtra("id", -1L);
							startActivityForResult(intent, 102);
						}
				    });	
				}
			});	
			
			fuelTypePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        preference.setSummary(Global.getFuelTypeName(newValue.toString()));
	        		return true;
			    }
			});

            // Driver add screen, with request code 104, which onActivityResult handles last.
            driverPreference.setOnDialogOpenListener(new CustomTitleListPreference.OnDialogOpenListener() {
				@Override
				public void onDialogOpen(Boolean state) {
					driverPreference.getDialogImage().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(FuelAddActivity.this, DriverAddActivity.class);
							intent.putExtra("id", -1L);
							startActivityForResult(intent, 104);
						}
				    });	
				}
			});	
			
			driverPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        preference.setSummary(Global.getNameById(DriversColumns.CONTENT_URI, newValue.toString()));
	        		return true;
			    }
			});

            vehiclePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    preference.setSummary(Global.getNameById(VehiclesColumns.CONTENT_URI, newValue.toString()));
                    return true;
                }
            });
			
			// Checking Free zeroes the price and cost text and summaries. Unchecking restores
			// nothing. Because setText fires no listeners, the volume is left as it was. saveFuel
			// also stores a cost of 0 on its own while this box is checked.
			freePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        Boolean newBool = Boolean.parseBoolean(newValue.toString());
				    if (newBool) {
				    	pricePreference.setText("0");
				    	pricePreference.setSummary(CurrencyFormatter.formatCurrencyRange("0", 1, 2));
				    	
				    	costPreference.setText("0");
				    	costPreference.setSummary(CurrencyFormatter.formatCurrencyRange("0", 1, 2));
				    }
	        		return true;
			    }
			});
			
			// Checking resets all four unit titles to the global labels but leaves the two list
			// values alone. Unchecking changes nothing visible until a unit list is changed.
			useDefaultPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        Boolean newBool = Boolean.parseBoolean(newValue.toString());
				    if (newBool) {
				    	volumeListPreference.setTitle(getString(StringResources.volume)+" ("+Global.lookupArrayValue(ChartRangeResources.volumeValues, ChartRangeResources.volume,Global.getProperty("volume"))+")");
				    	distanceListPreference.setTitle(getString(StringResources.distance)+" ("+Global.lookupArrayValue(ChartRangeResources.distanceValues, ChartRangeResources.distance,Global.getProperty("distance"))+")");
                        volumePreference.setTitle(getString(StringResources.volume)+" ("+Global.lookupArrayValue(ChartRangeResources.volumeValues, ChartRangeResources.volume,Global.getProperty("volume"))+")");
                        odometerPreference.setTitle(getString(StringResources.odometer)+" ("+Global.lookupArrayValue(ChartRangeResources.distanceValues, ChartRangeResources.distance,Global.getProperty("distance"))+")");
				    }
	        		return true;
			    }
			});

            // The label is built from newValue because the list's stored value has not been
            // updated yet when this runs. The volume field's title changes along with the list's
            // own title.
            volumeListPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        volumePreference.setTitle(getString(StringResources.volume)+" ("+Global.lookupArrayValue(ChartRangeResources.volumeValues, ChartRangeResources.volume,(String)newValue)+")");
			        preference.setTitle(getString(StringResources.volume)+" ("+Global.lookupArrayValue(ChartRangeResources.volumeValues, ChartRangeResources.volume,(String)newValue)+")");
	        		return true;
			    }
			});
			
			// Same as the volume list, but relabels the odometer field with the chosen distance
			// unit.
			distanceListPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        odometerPreference.setTitle(getString(StringResources.odometer)+" ("+Global.lookupArrayValue(ChartRangeResources.distanceValues, ChartRangeResources.distance,(String)newValue)+")");
			        preference.setTitle(getString(StringResources.distance)+" ("+Global.lookupArrayValue(ChartRangeResources.distanceValues, ChartRangeResources.distance,(String)newValue)+")");
	        		return true;
			    }
			});

            // Restores only what onSaveInstanceState wrote: display summaries and the four
            // checkboxes. The "miles" and "gallons" keys hold the odometer and volume summaries.
            // The date is set from its saved summary text. This runs last, so it overrides the
            // summaries set above.
            if(savedInstanceState != null){
                vehiclePreference.setSummary(savedInstanceState.getString("vehicle"));
                driverPreference.setSummary(savedInstanceState.getString("driver"));
                drivingTypePreference.setSummary(savedInstanceState.getString("drivingType"));
                fuelTypePreference.setSummary(savedInstanceState.getString("fuelType"));
                locationPreference.setSummary(savedInstanceState.getString("location"));
                pricePreference.setSummary(savedInstanceState.getString("price"));
                odometerPreference.setSummary(savedInstanceState.getString("miles"));
                costPreference.setSummary(savedInstanceState.getString("cost"));
                volumePreference.setSummary(savedInstanceState.getString("gallons"));
                cityPreference.setSummary(savedInstanceState.getString("city"));
                averageSpeedPreference.setSummary(savedInstanceState.getString("averageSpeed"));
                engineTimePreference.setSummary(savedInstanceState.getString("engineTime"));
                ecuMpgPreference.setSummary(savedInstanceState.getString("ecuMpg"));
                notesPreference.setSummary(savedInstanceState.getString("notes"));
                dateTimePreference.setSummary(savedInstanceState.getString("dt"));
                dateTimePreference.setDate(savedInstanceState.getString("dt"));

                partialPreference.setChecked(savedInstanceState.getBoolean("partial"));
                missedPreference.setChecked(savedInstanceState.getBoolean("missed"));
                freePreference.setChecked(savedInstanceState.getBoolean("free"));
                excludePreference.setChecked(savedInstanceState.getBoolean("exclude"));
            }

        } catch (Exception err){
            ACRA.getErrorReporter().handleSilentException(err);
        }
	}
	
	/**
	 * The GPS item is made visible only for pro accounts, so other users can start a lookup only
	 * through onCreate's check, which also needs a pro account.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(MenuIds.menu_save_gps, menu);
        if(Global.isProAccount()){
        	menu.findItem(DriverDiaryViewIds.menu_gps).setVisible(true);
        }
        return(super.onCreateOptionsMenu(menu));
    }
	
	/**
	 * Save closes the screen only when saveFuel's checks pass. Cancel explicitly returns
	 * RESULT_CANCELED. GPS repeats the provider check from onCreate before calling
	 * requestLocation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=true;
		int itemId = item.getItemId();
		
		if (itemId == DriverDiaryViewIds.menu_save) {
			saveFuel();
		} else if (itemId == DriverDiaryViewIds.menu_cancel) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (itemId == DriverDiaryViewIds.menu_gps) {
			if (Global.isNetworkAvailable() || LocationHelper.isGpsEnabled() || LocationHelper.isNetworkEnabled()){
				requestLocation();
			} else {
                Toast.makeText(FuelAddActivity.this, StringResources.location_gps_wifi_disabled, Toast.LENGTH_LONG).show();
            }
		} else {
			result=super.onOptionsItemSelected(item);
		}
		return(result);
	}
	
	/*
	 * Change the preloaded string representations of MPG to reflect unit of measurement preference in settings
	 * Change dialog icons
	 */
	@Override
	protected void onResume() {
		// This runs on every resume and before super.onResume. It sets the add icons that the
		// dialog-open listeners later attach click handlers to, and it refreshes the economy unit
		// title if the setting changed.
		ecuMpgPreference.setTitle(Global.formatMpgUnit("",""));
		ecuMpgPreference.setDialogTitle(Global.formatMpgUnit("",""));
		locationPreference.setDialogTitle(StringResources.fuel_stations);
		locationPreference.setDialogImage(DrawableIds.ic_ab_add);
		drivingTypePreference.setDialogTitle(StringResources.driving_types_title);
		drivingTypePreference.setDialogImage(DrawableIds.ic_ab_add);
		fuelTypePreference.setDialogTitle(StringResources.fuel_types_title);
		fuelTypePreference.setDialogImage(DrawableIds.ic_ab_add);
		driverPreference.setDialogTitle(StringResources.drivers_title);
		driverPreference.setDialogImage(DrawableIds.ic_ab_add);
		
		super.onResume();
		
	}
	/**
	 * Each request code matches one add screen launched from a dialog-open listener. On RESULT_OK
	 * the still-open list dialog is dismissed and the list is reloaded so the new row is in the
	 * entry arrays. Only then are the returned "id" and "name" applied. Any exception, such as
	 * missing data, is reported silently and the selection stays as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  
	  switch(requestCode) {
	  	case 101 :
	    	try {
		    	if (resultCode == Activity.RESULT_OK) { 
		    		locationPreference.getDialog().dismiss();
		    		loadLocations();
		    		locationPreference.setValue(data.getStringExtra("id"));
                    locationPreference.setSummary(data.getStringExtra("name"));
		    	}
	    	}catch(Exception ex){
                ACRA.getErrorReporter().handleSilentException(ex);
		    }
		    break;
	  	case 103 :
	    	try {
		    	if (resultCode == Activity.RESULT_OK) { 
		    		drivingTypePreference.getDialog().dismiss();
		    		loadDrivingTypes();
		    		drivingTypePreference.setValue(data.getStringExtra("id"));
                    drivingTypePreference.setSummary(data.getStringExtra("name"));
		    	}
	    	}catch(Exception ex){
                ACRA.getErrorReporter().handleSilentException(ex);
		    }
		    break;
	  	case 102 :
	    	try {
		    	if (resultCode == Activity.RESULT_OK) { 
		    		fuelTypePreference.getDialog().dismiss();
		    		loadFuelTypes();
		    		fuelTypePreference.setValue(data.getStringExtra("id"));
                    fuelTypePreference.setSummary(data.getStringExtra("name"));
		    	}
	    	}catch(Exception ex){
                ACRA.getErrorReporter().handleSilentException(ex);
		    }
		    break;
	  	case 104 :
	    	try {
		    	if (resultCode == Activity.RESULT_OK) { 
		    		driverPreference.getDialog().dismiss();
		    		loadDrivers();
		    		driverPreference.setValue(data.getStringExtra("id"));
                    driverPreference.setSummary(data.getStringExtra("name"));
		    	}
	    	}catch(Exception ex){
                ACRA.getErrorReporter().handleSilentException(ex);
		    }
		    break;
  	  }
	}

    /**
     * Only summaries and checkbox states are saved, with a null summary written as "". The key
     * names must match the reads at the end of onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString("currentVehicleId", Global.getProperty("currentVehicleId") == null ? "-1" :  Global.getProperty("currentVehicleId"));
            outState.putString("vehicle", vehiclePreference.getSummary() == null ? "" : vehiclePreference.getSummary().toString());
            outState.putString("driver", driverPreference.getSummary() == null ? "" : driverPreference.getSummary().toString());
            outState.putString("drivingType", drivingTypePreference.getSummary() == null ? "" : drivingTypePreference.getSummary().toString());
            outState.putString("location", locationPreference.getSummary() == null ? "" : locationPreference.getSummary().toString());
            outState.putString("fuelType", fuelTypePreference.getSummary() == null ? "" : fuelTypePreference.getSummary().toString());
            outState.putString("price", pricePreference.getSummary() == null ? "" : pricePreference.getSummary().toString());
            outState.putString("miles", odometerPreference.getSummary() == null ? "" : odometerPreference.getSummary().toString());
            outState.putString("cost", costPreference.getSummary() == null ? "" : costPreference.getSummary().toString());
            outState.putString("gallons", volumePreference.getSummary() == null ? "" : volumePreference.getSummary().toString());
            outState.putString("city", cityPreference.getSummary() == null ? "" : cityPreference.getSummary().toString());
            outState.putString("averageSpeed", averageSpeedPreference.getSummary() == null ? "" : averageSpeedPreference.getSummary().toString());
            outState.putString("engineTime", engineTimePreference.getSummary() == null ? "" : engineTimePreference.getSummary().toString());
            outState.putString("ecuMpg", ecuMpgPreference.getSummary() == null ? "" : ecuMpgPreference.getSummary().toString());
            outState.putBoolean("partial", partialPreference.isChecked());
            outState.putBoolean("missed", missedPreference.isChecked());
            outState.putBoolean("free", freePreference.isChecked());
            outState.putBoolean("exclude", excludePreference.isChecked());
            outState.putString("notes", notesPreference.getSummary() == null ? "" : notesPreference.getSummary().toString());
            outState.putString("dt", dateTimePreference.getSummary() == null ? "" : dateTimePreference.getSummary().toString());
        }catch (Exception err){
            ACRA.getErrorReporter().handleSilentException(err);
        }
    }
	
	/**
	 * Each call installs a fresh callback and then starts locating. Failed lookups change nothing.
	 * A non-empty coordinate array is kept for saveFuel, and a town fills the city text and
	 * summary. The "Gas" argument matches the locationType filter used in loadLocations.
	 */
	private void requestLocation(){
		LocationHelper.setCallback(new LocationCallback() {
            @Override
            public void onLocation(Boolean success, Context c, double[] coords, String town, String placeName, String address, String matchId) {
                if (success){
						if (coords != null && coords.length > 0) {
							coordinates = coords;
						}
						
						if (!TextUtils.isEmpty(town)) {
							cityPreference.setText(town);
	                    	cityPreference.setSummary(town);
						}

						// matchId is the id of a matched station and placeName its stored name,
						// which becomes the summary.
						if (!TextUtils.isEmpty(matchId)) {
							locationPreference.setValue(matchId);
                            locationPreference.setSummary(placeName);
						}
					} 
            }
        });
		LocationHelper.startLocating(FuelAddActivity.this, 3, "Gas");
	}
	
	/**
	 * Only non-deleted locations of type "Gas" are listed, sorted by name. Names are the entries,
	 * ids the values, and the first address line the subtitle.
	 */
	private void loadLocations(){
		Cursor c = getContentResolver().query(
    			LocationsColumns.CONTENT_URI, 
    			new String[] {"name", "id", "address"},
    			"deleted = ? AND locationType = ?", 
    			new String[] {"0", "Gas"}, "name");
		CharSequence[] entries = new CharSequence[0];
		CharSequence[] entryValues = new CharSequence[0];		
        CharSequence[] summaries = new CharSequence[0];
		if (c !=null){
			int count = c.getCount();
			entries = new CharSequence[count];
			entryValues = new CharSequence[count];			
            summaries = new CharSequence[count];
			
			if (c.moveToFirst()) {				
                String address;
				// The three arrays are filled at the same index for each row, so entry, value and
				// subtitle stay aligned. An empty address leaves a null subtitle at that index.
				for (int i=0; i<count; i++){
                    address = c.getString(2);
					entries[i] = c.getString(0);
					entryValues[i] = c.getString(1);
                    if(!TextUtils.isEmpty(address)){
                        summaries[i] = c.getString(2).split("\n")[0];
                    }
					c.moveToNext();
				}
			}	
			c.close();
		}
		
		// With no stations, the summary becomes a prompt to add one. The empty arrays are still
		// installed.
		if (entries.length==0){
			locationPreference.setSummary(StringResources.add_location);
		}
		locationPreference.setEntries(entries);
		locationPreference.setEntryValues(entryValues);
        locationPreference.setEntriesSubtitles(summaries);
	}

	/**
	 * The entry label is built from the fuel type id through getFuelTypeName, and the id is the
	 * value. Rows come ordered by name descending, then octane, then grade.
	 */
	private void loadFuelTypes(){
		Cursor c = getContentResolver().query(
    			FuelTypeColumns.CONTENT_URI, 
    			new String[] {"id"},
    			"deleted = ?", 
    			new String[] {"0"}, "name DESC, octane, grade");
		CharSequence[] entries = new CharSequence[0];
		CharSequence[] entryValues = new CharSequence[0];		
		
		if (c !=null){
			int count = c.getCount();
			entries = new CharSequence[count];
			entryValues = new CharSequence[count];			
			
			if (c.moveToFirst()) {				
				for (int i=0; i<count; i++){
					entries[i] = Global.getFuelTypeName(c.getString(0));
					entryValues[i] = c.getString(0);
					c.moveToNext();
				}
			}	
			c.close();
		}
		
		// No fuel types turns the summary into an add prompt, the same way the other list loaders
		// do.
		if (entries.length==0){
			fuelTypePreference.setSummary(StringResources.add_fuel_type);
		}
		fuelTypePreference.setEntries(entries);
		fuelTypePreference.setEntryValues(entryValues);
	}
	
	/**
	 * Non-deleted driving types sorted by name, with name as entry and id as value. An empty
	 * result shows an add prompt.
	 */
	private void loadDrivingTypes(){		
		Cursor c = getContentResolver().query(
    			DrivingTypeColumns.CONTENT_URI, 
    			new String[] {"name", "id"},
    			"deleted = ?", 
    			new String[] {"0"}, "name");
		CharSequence[] entries = new CharSequence[0];
		CharSequence[] entryValues = new CharSequence[0];		
		
		if (c !=null){
			int count = c.getCount();
			entries = new CharSequence[count];
			entryValues = new CharSequence[count];			
			
			if (c.moveToFirst()) {				
				for (int i=0; i<count; i++){
					entries[i] = c.getString(0);
					entryValues[i] = c.getString(1);
					c.moveToNext();
				}
			}	
			c.close();
		}
		
		if (entries.length == 0){
			drivingTypePreference.setSummary(StringResources.add_driving_type);
		}
		
		drivingTypePreference.setEntries(entries);
		drivingTypePreference.setEntryValues(entryValues);
	}
	
	/**
	 * Lists every non-deleted driver, not only the current vehicle's. The vehicle filter is
	 * applied only when onCreate picks the default driver.
	 */
	private void loadDrivers(){		
		Cursor c = getContentResolver().query(
    			DriversColumns.CONTENT_URI, 
    			new String[] {"name", "id"},
    			"deleted = ?", 
    			new String[] {"0"}, "name");
		CharSequence[] entries = new CharSequence[0];
		CharSequence[] entryValues = new CharSequence[0];		
		
		if (c !=null){
			int count = c.getCount();
			entries = new CharSequence[count];
			entryValues = new CharSequence[count];			
			
			if (c.moveToFirst()) {				
				for (int i=0; i<count; i++){
					entries[i] = c.getString(0);
					entryValues[i] = c.getString(1);
					c.moveToNext();
				}
			}	
			c.close();
		}
		
		if (entries.length == 0){
			driverPreference.setSummary(StringResources.add_driver);
		}
		
		driverPreference.setEntries(entries);
		driverPreference.setEntryValues(entryValues);
	}

    /**
     * Lists only non-deleted vehicles flagged showInData=1. It always selects the currentVehicleId
     * property and its name, with no empty-list prompt.
     */
    private void loadVehicles(){
        Cursor cursor = getContentResolver().query(
                VehiclesColumns.CONTENT_URI,
                new String[] {"name", "id"},
                "deleted = ? AND showInData=?",
                new String[] {"0","1"}, "name");
        CharSequence[] entries = new CharSequence[0];
        CharSequence[] entryValues = new CharSequence[0];

        if (cursor !=null){
            int count = cursor.getCount();
            entries = new CharSequence[count];
            entryValues = new CharSequence[count];

            if (cursor.moveToFirst()) {
                for (int i=0; i<count; i++){
                    entries[i] = cursor.getString(0);
                    entryValues[i] = cursor.getString(1);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        vehiclePreference.setEntries(entries);
        vehiclePreference.setEntryValues(entryValues);

        vehiclePreference.setValue(Global.getProperty("currentVehicleId"));
        vehiclePreference.setSummary(Global.getNameById(VehiclesColumns.CONTENT_URI, Global.getProperty("currentVehicleId")));
    }
	
	/**
	 * Fetches the fuel row whose _id equals the "id" extra. When no row matches, the new-record
	 * defaults from onCreate stay in place. Any failure is reported silently, and the cursor is
	 * closed either way.
	 */
	private void loadFuelRecord(){
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					FuelColumns.CONTENT_URI, 
					null,
					"_id=?",
					new String[]{String.valueOf(extras.getLong("id"))},
					null);
			
			if(cursor.moveToFirst()) {
				Double price = cursor.getDouble(cursor.getColumnIndex("price"));
				Double miles = cursor.getDouble(cursor.getColumnIndex("miles"));
				Double cost = cursor.getDouble(cursor.getColumnIndex("cost"));
				Double gallons = cursor.getDouble(cursor.getColumnIndex("gallons")); 
				String city = cursor.getString(cursor.getColumnIndex("city"));
				String notes = cursor.getString(cursor.getColumnIndex("notes"));
				String locationId = cursor.getString(cursor.getColumnIndex("locationId"));
				String driverId = cursor.getString(cursor.getColumnIndex("driverId"));
				String fuelTypeId = cursor.getString(cursor.getColumnIndex("fuelTypeId")); 
				String drivingTypeId = cursor.getString(cursor.getColumnIndex("drivingTypeId"));
				String engineTime = cursor.getString(cursor.getColumnIndex("engineTime"));
				String averageSpeed = cursor.getString(cursor.getColumnIndex("averageSpeed"));
				String ecuMpg = cursor.getString(cursor.getColumnIndex("ecuMpg"));
				String volumeId = cursor.getString(cursor.getColumnIndex("volumeId"));
				String distanceId = cursor.getString(cursor.getColumnIndex("distanceId"));
				Boolean partial = Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("partial")));
				Boolean missed = Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("missed")));
				Boolean free = Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("free")));
				Boolean exclude = Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("exclude")));
				String dt = cursor.getString(cursor.getColumnIndex("dt"));
				
				//set values
				vehiclePreference.setValue(Global.getProperty("currentVehicleId"));
				driverPreference.setValue(driverId);
				drivingTypePreference.setValue(drivingTypeId);
				fuelTypePreference.setValue(fuelTypeId);
				locationPreference.setValue(locationId);
				// Price, cost and volume text use the shared decimalFormat. The odometer text uses
				// formatDouble with 1 and 1.
				pricePreference.setText(decimalFormat.format(price));
				odometerPreference.setText(NumberFormatter.formatDouble(miles, 1, 1));
				costPreference.setText(decimalFormat.format(cost));
				volumePreference.setText(decimalFormat.format(gallons));
				cityPreference.setText(TextUtils.isEmpty(city) ? "" : city);
				// A stored average speed is parsed and reformatted for the text, but its summary
				// shows the stored string unchanged.
				averageSpeedPreference.setText(TextUtils.isEmpty(averageSpeed) ? "" : decimalFormat.format(NumberFormatter.parseNumber(averageSpeed).doubleValue()));
				ecuMpgPreference.setText(TextUtils.isEmpty(ecuMpg) ? "" : ecuMpg);
				// An empty engine time becomes null rather than "".
				engineTimePreference.setTimeString(TextUtils.isEmpty(engineTime) ? null : engineTime);
				notesPreference.setText(TextUtils.isEmpty(notes) ? "" : notes);
				missedPreference.setChecked(missed);
				partialPreference.setChecked(partial);
				freePreference.setChecked(free);
				excludePreference.setChecked(exclude);
				dateTimePreference.setDate(dt);
				
				//set summaries
				vehiclePreference.setSummary(Global.getNameById(VehiclesColumns.CONTENT_URI, Global.getProperty("currentVehicleId")));
				driverPreference.setSummary(TextUtils.isEmpty(driverId) ? getString(StringResources.none_selected) : Global.getNameById(DriversColumns.CONTENT_URI, driverId));
				drivingTypePreference.setSummary(TextUtils.isEmpty(drivingTypeId) ? getString(StringResources.none_selected) : Global.getNameById(DrivingTypeColumns.CONTENT_URI, drivingTypeId));
				fuelTypePreference.setSummary(TextUtils.isEmpty(fuelTypeId) ? getString(StringResources.none_selected) : Global.getFuelTypeName(fuelTypeId));
				locationPreference.setSummary(TextUtils.isEmpty(locationId) ? getString(StringResources.none_selected) : Global.getNameById(LocationsColumns.CONTENT_URI, locationId));
				pricePreference.setSummary(CurrencyFormatter.formatCurrencyRange(price.toString(), 1, 3));
				odometerPreference.setSummary(NumberFormatter.formatString(miles.toString(), 1, 1));
				costPreference.setSummary(CurrencyFormatter.formatCurrency(cost.toString(), 6));
				volumePreference.setSummary(NumberFormatter.formatString(gallons.toString(), 3, 1));
				cityPreference.setSummary(TextUtils.isEmpty(city) ? "" : city);
				averageSpeedPreference.setSummary(TextUtils.isEmpty(averageSpeed) ? "" : averageSpeed);
				ecuMpgPreference.setSummary(TextUtils.isEmpty(ecuMpg) ? "" : ecuMpg);
				engineTimePreference.setSummary(TextUtils.isEmpty(engineTime) ? "" : engineTime);
				notesPreference.setSummary(TextUtils.isEmpty(notes) ? "" : notes);
				// The stored date is read as "yyyy-MM-dd HH:mm:ss" and shown through
				// formatStoredDate with 10.
				dateTimePreference.setSummary(DateUtils.formatStoredDate(dt, 10, "yyyy-MM-dd HH:mm:ss"));
					
				// An empty volumeId means the record used global units, so the default box is
				// checked and all titles show the global labels.
				if(TextUtils.isEmpty(volumeId)){
					useDefaultPreference.setChecked(true);
					volumeListPreference.setTitle(getString(StringResources.volume)+" ("+Global.lookupArrayValue(ChartRangeResources.volumeValues, ChartRangeResources.volume,Global.getProperty("volume"))+")");
					distanceListPreference.setTitle(getString(StringResources.distance)+" ("+Global.lookupArrayValue(ChartRangeResources.distanceValues, ChartRangeResources.distance,Global.getProperty("distance"))+")");
					volumePreference.setTitle(getString(StringResources.volume)+" ("+Global.lookupArrayValue(ChartRangeResources.volumeValues, ChartRangeResources.volume,Global.getProperty("volume"))+")");
					odometerPreference.setTitle(getString(StringResources.odometer)+" ("+Global.lookupArrayValue(ChartRangeResources.distanceValues, ChartRangeResources.distance,Global.getProperty("distance"))+")");
				} else{
					// The box is unchecked only when either stored unit differs from the global
					// one. When both match, it keeps whatever state it already had. The stored ids
					// are then selected, and all titles show their labels.
					if(!volumeId.equals(Global.getProperty("volume"))||!distanceId.equals(Global.getProperty("distance"))){
						useDefaultPreference.setChecked(false);
					}
					
					volumeListPreference.setValue(volumeId);
					volumeListPreference.setTitle(getString(StringResources.volume)+" ("+Global.lookupArrayValue(ChartRangeResources.volumeValues, ChartRangeResources.volume,volumeId)+")");
					distanceListPreference.setValue(distanceId);
					distanceListPreference.setTitle(getString(StringResources.distance)+" ("+Global.lookupArrayValue(ChartRangeResources.distanceValues, ChartRangeResources.distance,distanceId)+")");
					volumePreference.setTitle(getString(StringResources.volume)+" ("+Global.lookupArrayValue(ChartRangeResources.volumeValues, ChartRangeResources.volume,volumeId)+")");
					odometerPreference.setTitle(getString(StringResources.odometer)+" ("+Global.lookupArrayValue(ChartRangeResources.distanceValues, ChartRangeResources.distance,distanceId)+")");
				}
			}
		} catch(Exception err) {
            ACRA.getErrorReporter().handleSilentException(err);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Odometer, cost, price and volume must all be non-empty. Otherwise a toast appears and the
	 * screen stays open with nothing written.
	 */
	private void saveFuel(){
		try {
			if (TextUtils.isEmpty(odometerPreference.getText()) || 
					TextUtils.isEmpty(costPreference.getText()) || 
					TextUtils.isEmpty(pricePreference.getText()) || 
					TextUtils.isEmpty(volumePreference.getText())){
				Toast.makeText(FuelAddActivity.this, StringResources.validate_add_fuel, Toast.LENGTH_LONG).show();
			} else {		 
				long id = extras.getLong("id");
				String driverId = driverPreference.getValue();
				String locationId = locationPreference.getValue();
				String fuelTypeId = fuelTypePreference.getValue();
				String drivingTypeId = drivingTypePreference.getValue();
				String miles = odometerPreference.getText();
				String cost = costPreference.getText();
				String price = pricePreference.getText();
				String gallons = volumePreference.getText();
				String distanceId;
				String volumeId;
				
				// With defaults checked, the global units are used. Otherwise each list value is
				// used, falling back to the global unit when that list has no value.
				if(useDefaultPreference.isChecked()){
					distanceId = Global.getProperty("distance");
					volumeId = Global.getProperty("volume");
				} else {
					distanceId = distanceListPreference.getValue() == null ? Global.getProperty("distance") : distanceListPreference.getValue();
					volumeId = volumeListPreference.getValue() == null ? Global.getProperty("volume") : volumeListPreference.getValue();
				}
				
				// A new row gets a random UUID in its "id" column. Lookups and updates in this
				// class use the provider's numeric _id instead.
				if (extras.getLong("id") == -1) {	
					ContentValues value = new ContentValues();
					value.put("id", UUID.randomUUID().toString());
					value.put("vehicleId", vehiclePreference.getValue());
					value.put("driverId", TextUtils.isEmpty(driverId) ? null : driverId);
					value.put("locationId", TextUtils.isEmpty(locationId) ? null : locationId);
					value.put("miles", TextUtils.isEmpty(miles) ? null : NumberFormatter.parseNumber(miles).doubleValue());
					// While Free is checked, cost is stored as 0 whatever the text says.
					value.put("cost", TextUtils.isEmpty(cost) ? null : (freePreference.isChecked() ? 0 : NumberFormatter.parseNumber(cost).doubleValue()));
					// The price goes through Global.formatDecimal only with appendTenths on and
					// text other than exactly "0". Example: Free sets the text to "0", so that
					// price is stored by plain parsing. Text such as "0.00" would still go through
					// formatDecimal.
					value.put("price", TextUtils.isEmpty(price) ? null : ((appendTenths && !price.equals("0")) ? Global.formatDecimal(NumberFormatter.parseNumber(price).doubleValue()).doubleValue() :
                            NumberFormatter.parseNumber(price).doubleValue()));
					value.put("gallons", TextUtils.isEmpty(gallons) ? null : NumberFormatter.parseNumber(gallons).doubleValue());
					value.put("fuelTypeId", TextUtils.isEmpty(fuelTypeId) ? null : fuelTypeId);
					value.put("drivingTypeId", TextUtils.isEmpty(drivingTypeId) ? null : drivingTypeId);
					value.put("city", cityPreference.getText());
                    value.put("averageSpeed", averageSpeedPreference.getText());
                    value.put("engineTime", engineTimePreference.getTimeString());
					value.put("ecuMpg", ecuMpgPreference.getText());
					// The measure property is parsed as an int. A non-numeric value throws into
					// the catch, and nothing is saved.
					value.put("unitOfMeasureId", Integer.parseInt(Global.getProperty("measure")));
					value.put("volumeId", volumeId);
					value.put("distanceId", distanceId);
					value.put("partial", partialPreference.isChecked());
					value.put("missed", missedPreference.isChecked());
					value.put("free", freePreference.isChecked());
					value.put("exclude", excludePreference.isChecked());
					
					// Coordinates are written only after a successful lookup in this session, so a
					// record without a lookup gets no latitude or longitude.
					if (coordinates!=null && coordinates.length>0){
						value.put("latitude", coordinates[0]);	
						value.put("longitude", coordinates[1]);	
					}
					
					value.put("notes", notesPreference.getText());
					// The picker's date string is converted to the stored format. updateDt records
					// the time of this save.
					value.put("dt", DateUtils.toStoredFormat(dateTimePreference.getDateString()));
                    value.put("updateDt", DateUtils.getCurrentTimestamp());
					
					// The new row's numeric id is parsed from the last path segment of the URI the
					// provider returns.
					id = Long.parseLong(getContentResolver().insert(FuelColumns.CONTENT_URI, value).getLastPathSegment());
				} else {
					//update
					
					ContentValues value = new ContentValues();
					// The update writes the same columns as the insert except the UUID "id", so
					// that key keeps its original value.
					value.put("vehicleId", vehiclePreference.getValue());
					value.put("driverId", TextUtils.isEmpty(driverId) ? null : driverId);
					value.put("locationId", TextUtils.isEmpty(locationId) ? null : locationId);
					value.put("miles", TextUtils.isEmpty(miles) ? null : NumberFormatter.parseNumber(miles).doubleValue());
					value.put("cost", TextUtils.isEmpty(cost) ? null : (freePreference.isChecked() ? 0 : NumberFormatter.parseNumber(cost).doubleValue()));
					value.put("price", TextUtils.isEmpty(price) ? null : ((appendTenths && !price.equals("0")) ? Global.formatDecimal(NumberFormatter.parseNumber(price).doubleValue()).doubleValue() :
                            NumberFormatter.parseNumber(price).doubleValue()));
					value.put("gallons", TextUtils.isEmpty(gallons) ? null : NumberFormatter.parseNumber(gallons).doubleValue());
					value.put("fuelTypeId", TextUtils.isEmpty(fuelTypeId) ? null : fuelTypeId);
					value.put("drivingTypeId", TextUtils.isEmpty(drivingTypeId) ? null : drivingTypeId);
					value.put("city", cityPreference.getText());
                    value.put("averageSpeed", averageSpeedPreference.getText());
                    value.put("engineTime", engineTimePreference.getTimeString());
					value.put("ecuMpg", ecuMpgPreference.getText());
					value.put("unitOfMeasureId", Integer.parseInt(Global.getProperty("measure")));
					value.put("volumeId", volumeId);
					value.put("distanceId", distanceId);
					value.put("partial", partialPreference.isChecked());
					value.put("missed", missedPreference.isChecked());
					value.put("free", freePreference.isChecked());
					value.put("exclude", excludePreference.isChecked());
					
					if (coordinates!=null && coordinates.length>0){
						value.put("latitude", coordinates[0]);	
						value.put("longitude", coordinates[1]);	
					}
					
					value.put("notes", notesPreference.getText());
					value.put("dt", DateUtils.toStoredFormat(dateTimePreference.getDateString()));
                    value.put("updateDt", DateUtils.getCurrentTimestamp());
					
					// The row is matched by the _id from the "id" extra, the same key
					// loadFuelRecord used.
					getContentResolver().update(FuelColumns.CONTENT_URI, value, "_id=?", new String[] {String.valueOf(id)});
				}
				
				// Economy stats are recalculated for the vehicle in the currentVehicleId property
				// after either write, and then the screen closes.
				Global.calculateEconomyStats(Global.getProperty("currentVehicleId"));
				finish();
			}
        } catch(Exception err) {
            // Any failure while building or writing the row is reported silently, and the screen
            // stays open.
            ACRA.getErrorReporter().handleSilentException(err);
		}
	}

	/**
	 * This call comes after super.onStart. onStop makes the matching call with the same activity
	 * after super.onStop.
	 */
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
