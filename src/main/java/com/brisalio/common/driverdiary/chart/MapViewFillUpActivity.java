/*
 * Shows fill-up locations on a map, with one marker per location built from a join of the fuel and
 * locations tables. The markers can be filtered by a vehicle and a date range chosen in action bar
 * spinners. onCreate builds a top bar of three spinners and their listeners, then calls initMap;
 * onResume calls initMap again, and setupMap runs the first time the map object is available. The
 * vehicleId and dateRange fields are shared state: each listener updates one of them and calls
 * loadFuelMarkers, which reads both. Errors are reported silently through ACRA rather than shown.
 */
package com.brisalio.common.driverdiary.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.f;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.j;
import com.brisalio.common.driverdiary.AttrIds;
import com.brisalio.common.driverdiary.DriverDiaryDbHelper;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.adapters.MarkerInfoWindowAdapter;
import com.brisalio.common.driverdiary.activities.ThemedFragmentActivity;
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.ui.MessageDialog;
import com.brisalio.common.driverdiary.view.DateRangeSpinner;
import com.brisalio.common.driverdiary.view.DateRangeSpinner.OnDateRangeChangeCompleteListener;

import java.util.ArrayList;

import org.acra.ACRA;

public class MapViewFillUpActivity extends ThemedFragmentActivity  implements e, f {
   
    com.google.android.gms.maps.c map;
    DriverDiaryDbHelper dbHelper;
    IcsSpinner vehicleSpinner;
	/**
	 * Set to false after the first vehicle callback, so the spinner's automatic initial selection
	 * does not reload markers that setupMap already loaded unfiltered.
	 */
	Boolean skipFirstVehicle = true;
	Boolean skipFirstDateRange = true;
	private IcsSpinner mapTypeSpinner;
	private DateRangeSpinner dateRangeSpinner;
	private LinearLayout topBar;	
	private ActionBar actionBar;
	/**
	 * Holds the [from, to] pair fed to SQLite datetime(). It stays null until the user picks a
	 * range, which means no date filter.
	 */
	String[] dateRange;
	/**
	 * The selected vehicle's id as a string, or null for all vehicles. It is kept so that a
	 * date-range change reuses the current vehicle filter.
	 */
	String vehicleId;
	         
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(Layout.map_view);
        
        dbHelper = DriverDiaryDbHelper.getInstance(MapViewFillUpActivity.this);
        
        // action bar
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true); 
	
		// action bar custom view
		topBar = (LinearLayout) LayoutInflater.from(MapViewFillUpActivity.this).inflate(Layout.top_bar, null);
		
		// vehicle
		vehicleSpinner = new IcsSpinner(this, null, AttrIds.actionDropDownStyle);
		topBar.addView(vehicleSpinner);
		
		// date range
		dateRangeSpinner = new DateRangeSpinner(this, null, AttrIds.actionDropDownStyle);
		topBar.addView(dateRangeSpinner);
		
		// map type
		mapTypeSpinner = new IcsSpinner(this, null, AttrIds.actionDropDownStyle);
		topBar.addView(mapTypeSpinner);
		
		// custom view
		actionBar.setCustomView(topBar);
		actionBar.setDisplayShowCustomEnabled(true);
		
        // load vehicles list
        Cursor vehiclesCursor = getContentResolver().query(VehiclesColumns.CONTENT_URI, new String[] {"name"},  
	    		 "deleted=? AND showInData=?", new String[] {"0", "1"}, "name");
        
        ArrayList<String> vehiclesList = new ArrayList<String>();
        while (vehiclesCursor.moveToNext()) {
        	vehiclesList.add(vehiclesCursor.getString(vehiclesCursor.getColumnIndex("name")));
        }
        vehiclesCursor.close();
        // Inserted at index 0 after the loop, so spinner position 0 always means all vehicles and
        // position n is the nth vehicle name in sorted order.
        vehiclesList.add(0, getString(StringResources.vehicle_all));
		
        // vehicle action bar spinner
	    ArrayAdapter<String> vehicleSpinnerArrayAdapter = new ArrayAdapter<String>(actionBar.getThemedContext(),  
	    			Layout.sherlock_spinner_item, vehiclesList);
	    vehicleSpinnerArrayAdapter.setDropDownViewResource(Layout.sherlock_spinner_dropdown_item);
	    vehicleSpinner.setAdapter(vehicleSpinnerArrayAdapter);
	    vehicleSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(com.actionbarsherlock.internal.widget.IcsAdapterView<?> parent, View view, int position, long id) {
		        try {
			        // the first call comes from the initial selection, not from the user
			        if (skipFirstVehicle == false) {
			        	
			        	// Position 0 clears the vehicle filter; any other position is resolved to
			        	// an id through its displayed name.
			        	if (position > 0) {
			        		vehicleId = Global.getIdByName(VehiclesColumns.CONTENT_URI, vehicleSpinner.getSelectedItem().toString());  
			        	} else {	
			        		vehicleId = null;
			    		}
			        	loadFuelMarkers(vehicleId); 	
			        }
			        // Cleared after the check, so only the first call is skipped and every later
			        // selection reloads the markers.
			        skipFirstVehicle = false;
	            } catch (Exception e) {
	            	ACRA.getErrorReporter().handleSilentException(e);
	            }
			}
			@Override
			public void onNothingSelected(com.actionbarsherlock.internal.widget.IcsAdapterView<?> parent) {}
    	});
        
	    // map type action bar spinner
	    ArrayList<String> mapTypeList = new ArrayList<String>();
	    mapTypeList.add("Normal");
	    mapTypeList.add("Hybrid");
	    mapTypeList.add("Satellite");
	    
	    ArrayAdapter<String> mapTypeSpinnerArrayAdapter = new ArrayAdapter<String>(actionBar.getThemedContext(),  
    			Layout.sherlock_spinner_item, mapTypeList);
	    mapTypeSpinnerArrayAdapter.setDropDownViewResource(Layout.sherlock_spinner_dropdown_item);
	    mapTypeSpinner.setAdapter(mapTypeSpinnerArrayAdapter);
	    mapTypeSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(com.actionbarsherlock.internal.widget.IcsAdapterView<?> parent, View view, int position, long id) {
		        try {
		        	// The selected label picks the integer passed to map.a. The labels compared
		        	// here must match the strings added above; any other label changes nothing.
		        	String newText = (String) parent.getItemAtPosition(position);
		        	
		        	 if (newText.equals("Normal")) {
		        		 map.a(1);
		        	 } else if (newText.equals("Hybrid")) {
		        		 map.a(4);
		        	 } else if (newText.equals("Satellite")) {
		        		 map.a(2);
	             	}
		        	
	            } catch (Exception e) {
	            	ACRA.getErrorReporter().handleSilentException(e);
	            }
			}
			@Override
			public void onNothingSelected(com.actionbarsherlock.internal.widget.IcsAdapterView<?> parent) {}
    	});
	    
	    // date range action bar spinner
	    DateRangeSpinner.setOnDateRangeChangeCompleteListener(new OnDateRangeChangeCompleteListener() {
			@Override
			public void onDateRangeChangeComplete(Boolean changed, String selectedItem, String[] customRange) {
						
				// As with the vehicle spinner, the first completion callback is ignored and the
				// flag is cleared afterwards.
				if (skipFirstDateRange == false) {
					// A null customRange means a preset was chosen, so the range is computed from
					// its label; otherwise the custom from/to pair is used as given.
					if (customRange == null) {
						dateRange = DateUtils.getDateRange(selectedItem);
				    } else {
				    	dateRange = customRange;
				    }
					// Passes the current vehicleId so the vehicle and date filters combine.
					loadFuelMarkers(vehicleId);
				}
				skipFirstDateRange = false;			
			}	
		});
	    
	    // The map may not be available yet; onResume calls initMap again until it is.
	    initMap();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			}
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			return false;
		}		
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        initMap();
    }

    private void initMap() {
        // Once map is non-null, later calls do nothing, so setupMap runs at most once per activity
        // instance.
        if (map == null) {
        	// The fragment's b() result can be null, which is checked next; in that case setup
        	// waits for the next onResume.
        	map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(DriverDiaryViewIds.map)).b();
        	
            if (map != null) {
                setupMap();
            }
        }
    }
    
    private void setupMap() {
    	try {
    		map.b();
    		// The first load passes no vehicle. dateRange is still null at this point, so every
    		// non-deleted fill-up with coordinates is included.
    		loadFuelMarkers((String)null);    
    		
	        // set info window adapter    
	        map.a(new MarkerInfoWindowAdapter(this));  
	        
	        // set listeners
	        map.a((f) this);
	    	map.a((e) this);  
	    	
    		// The camera move is deferred to a global layout listener so that it runs after the
    		// map view has been laid out.
    		final android.view.View view = getSupportFragmentManager().findFragmentById(DriverDiaryViewIds.map).getView();
    		
			if (view.getViewTreeObserver().isAlive()) {
				view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		            @SuppressWarnings("deprecation")
					@SuppressLint("NewApi")
					@Override
		            public void onGlobalLayout() {
		            	SQLiteDatabase db = dbHelper.getWritableDatabase();
		            	
		            	// removeOnGlobalLayoutListener is only available from API 16
		            	if (Build.VERSION.SDK_INT < 16) {
		            		// The listener removes itself first, so the camera is positioned once
		            		// and not on every later layout pass.
		            		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            	} else {
		            		view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            	}
		            	
		            	StringBuilder sqlBuilder = new StringBuilder();
		    	 	
			    		// This query has no vehicle filter, date filter or ordering. The camera
			    		// goes to the coordinates of whichever row SQLite returns first, at 11f;
			    		// with no rows the camera is left untouched.
			    		sqlBuilder.append("SELECT locations.name, locations.latitude, locations.longitude, fuel.id, fuel.dt " +
			    				"FROM fuel INNER JOIN locations ON fuel.locationId = locations.id ");
			    		sqlBuilder.append("WHERE locations.latitude IS NOT NULL " +
			    				"AND locations.latitude <> '' AND fuel.deleted = 0");
					    		 		    			 		
			    		Cursor markersCursor = db.rawQuery(sqlBuilder.toString(), null);
			    		
			    		if (markersCursor != null) {
							if (markersCursor.moveToFirst()) {
								map.a(com.google.android.gms.maps.b.a(new LatLng(markersCursor.getDouble(1), markersCursor.getDouble(2)), 11f));
							}
			    			markersCursor.close();
			    		}
		            }
		        });  
			}  			
        } catch (Exception e) {
        	ACRA.getErrorReporter().handleSilentException(e);
        }
	}	

	private void loadFuelMarkers(String vehicleId) {
    	try {
	    	SQLiteDatabase db = dbHelper.getWritableDatabase();
	    	
	    	// remove previous markers
	    	map.b();
	           
	    	StringBuilder sqlBuilder = new StringBuilder();
	    	ArrayList<String> selectionArgs = new ArrayList<String>();
	    	
	    	// One row per location, in this column order: name, latitude, longitude, latest
	    	// fill-up time, number of fill-ups, price of the latest fill-up (with a single MAX()
	    	// aggregate SQLite takes the bare fuel.price from that row). The getters below read
	    	// these by index 0 to 5.
	    	sqlBuilder.append("SELECT locations.name, locations.latitude, locations.longitude, MAX(datetime(fuel.dt)) AS fuelDt, COUNT(fuel.dt) AS fuelCnt, fuel.price AS fuelPrice ");
    		sqlBuilder.append("FROM fuel INNER JOIN locations ON fuel.locationId = locations.id ");
	    	sqlBuilder.append("WHERE locations.latitude IS NOT NULL ");
	    	// Locations with a null or empty latitude never get a marker; deleted fill-ups are left out.
	    	sqlBuilder.append("AND locations.latitude <> '' AND fuel.deleted = 0");
	    	
	    	// Each condition appends its placeholder and its argument together, so the order of
	    	// selectionArgs always matches the order of the ? marks: vehicle first, then from,
	    	// then to.
	    	if (vehicleId != null) {
	    		sqlBuilder.append(" AND fuel.vehicleId = ?");
	    		selectionArgs.add(vehicleId);
	    	}
	    	if (dateRange != null && dateRange.length > 0) {
	    		// Both bounds are inclusive and are compared as SQLite datetime values, not as raw
	    		// strings.
	    		sqlBuilder.append(" AND datetime(fuel.dt) >= datetime(?) AND datetime(fuel.dt) <= datetime(?)");
	    		selectionArgs.add(String.valueOf(dateRange[0]));
	    		selectionArgs.add(String.valueOf(dateRange[1]));
	    	}
	    	
	    	// Grouping by name and both coordinates gives one marker per distinct location. Two
	    	// locations that share coordinates but have different names get two markers at the
	    	// same point.
	    	sqlBuilder.append(" GROUP BY locations.name, locations.latitude, locations.longitude");    		    			 		
    		
    		Cursor markersCursor = db.rawQuery(sqlBuilder.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
    		
    		if (markersCursor != null) {
					
				// With zero rows, for example a vehicle with no fill-ups in the range, a message
				// dialog is shown instead. The earlier map.b() call has already run, so no markers
				// from the previous filter remain drawn.
				if (markersCursor.getCount() > 0) {
		    		while (markersCursor.moveToNext()) {
		    			// The marker's second text is three lines joined by "<br />": the latest
		    			// fill-up time reformatted from the "yyyy-MM-dd HH:mm:ss" pattern, the
		    			// fill-up count, and the latest price passed through CurrencyFormatter
		    			// with 7.
		    			map.a(new MarkerOptions().a(new LatLng(markersCursor.getDouble(1), markersCursor.getDouble(2)))
		    					.a(markersCursor.getString(0))             								
								.b(getString(StringResources.fuel_map_last) + " " + DateUtils.formatDate(markersCursor.getString(3), 0, "yyyy-MM-dd HH:mm:ss") + "<br />" +
									getString(StringResources.fuel_map_total) + " " + markersCursor.getString(4) + "<br />" +
									getString(StringResources.fuel_map_price_last) + " " + CurrencyFormatter.formatCurrency(markersCursor.getString(5), 7))
								.a(com.google.android.gms.maps.model.b.a(120.0f)));
					} 
				}
	    		else {
	    			MessageDialog.newInstance(StringResources.map_locations_none, StringResources.map_fuel_none_text).show(getSupportFragmentManager(), "msg");
	    		}
	    		// The cursor is closed on both the empty and the non-empty path; if an exception
	    		// is thrown while building markers, the catch below is reached without closing it.
	    		markersCursor.close();
    		} else {
    			MessageDialog.newInstance(StringResources.map_locations_none, StringResources.map_fuel_none_text).show(getSupportFragmentManager(), "msg");
    		}   		
    	} catch (Exception e) {
    		ACRA.getErrorReporter().handleSilentException(e);
    	}
    }
	
	@Override
	public boolean b(j marker) {
		// Returns false for every marker and does nothing else.
		return false;
	}
	
	@Override
	public void a(j marker) {
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the b(this) call in onStop, each made after the superclass call.
		com.google.a.a.a.o.a((Context) this).a(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		com.google.a.a.a.o.a((Context) this).b(this);
	}
}
