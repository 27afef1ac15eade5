/*
 * Shows a trip's stops on a Google map. onCreate puts a map-type spinner in the action bar and
 * then calls setUpMap, which onResume also calls; it obtains the map only while the field is still
 * null and then configures it. Configuring draws a green marker for each stop with an info text of
 * address, date, distance and duration. When more than one stop is found, it also joins the first
 * and last stop with a polyline. After the map view's first layout, it fits the camera to the
 * stops. The optional tripId extra limits the query to one trip.
 */
package com.brisalio.common.driverdiary.chart;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.annotation.SuppressLint;
import android.graphics.Color;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.f;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.j;
import com.brisalio.common.driverdiary.AttrIds;
import com.brisalio.common.driverdiary.DriverDiaryDbHelper;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.adapters.MarkerInfoWindowAdapter;
import com.brisalio.common.driverdiary.activities.ThemedFragmentActivity;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.ui.MessageDialog;

import java.util.ArrayList;

import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.acra.ACRA;

public class MapViewTripActivity extends ThemedFragmentActivity implements e, f {

	/**
	 * Null until the map fragment returns a map; while it stays null, each onResume tries again.
	 */
	GoogleMap map;
    private IcsSpinner mapTypeSpinner;
    private ActionBar actionBar;
    private LinearLayout topBar;
	/**
	 * Shared helper from DriverDiaryDbHelper.getInstance; both the route drawing and the bounds
	 * listener open the database through it.
	 */
	DriverDiaryDbHelper dbHelper;
	/**
	 * Start and end of a date filter for drawTripRoute. When it is null or empty, no date
	 * condition is added; when it is non-empty, index 1 must also exist.
	 */
	private String[] dateRange;
	/**
	 * Intent extras, possibly null; only the tripId string is read from them.
	 */
	private Bundle extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(Layout.map_view);
        extras = getIntent().getExtras();
        
        dbHelper = DriverDiaryDbHelper.getInstance(this);
        
		setTitle(StringResources.trip);
        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
		//custom action bar view holding the map type spinner
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, then handed to the action bar as its custom view.
        topBar = (LinearLayout)inflater.inflate(Layout.top_bar, null);
        
        // The entries below must keep the exact strings that the spinner listener compares
        // against.
        mapTypeSpinner = new IcsSpinner(this, null, AttrIds.actionDropDownStyle);
    	topBar.addView(mapTypeSpinner);
    	
    	actionBar.setCustomView(topBar);
    	actionBar.setDisplayShowCustomEnabled(true);
        
		ArrayList<String> mapTypes = new ArrayList<String>();
	    mapTypes.add("Normal");
	    mapTypes.add("Hybrid");
	    mapTypes.add("Satellite");
	    
		ArrayAdapter<String> dropDownAdapter = new ArrayAdapter<String>(actionBar.getThemedContext(), Layout.sherlock_spinner_item, mapTypes);
		dropDownAdapter.setDropDownViewResource(Layout.sherlock_spinner_dropdown_item);
		mapTypeSpinner.setAdapter(dropDownAdapter);
		// Turns the spinner text into GoogleMap type constants: 1 normal, 4 hybrid, 2 satellite.
		mapTypeSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View selectedItemView, int position, long id) {
				try {
					String currentMapType = (String)parent.getItemAtPosition(position);
					if(currentMapType.equals("Normal"))
						map.setMapType(1);
					else if(currentMapType.equals("Hybrid"))
						map.setMapType(4);
					else if(currentMapType.equals("Satellite"))
						map.setMapType(2);
				} catch(Exception ex) {
					// Also reached when the map was never obtained and map is null.
					ACRA.getErrorReporter().handleSilentException(ex);
				}
			}
			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {
			}
		});
    
	    // If the map is not available yet, it stays null here and onResume tries again.
	    setUpMap();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
	    } catch (Exception ex) {
	        return false;
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Does nothing once map is set, so configureMap runs only when the map is first obtained.
		setUpMap();
	}
	
	private void setUpMap() {
		if (map == null) {
			// getMap can return null while the map is not ready, in which case map stays null and
			// configuration is skipped.
			map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(DriverDiaryViewIds.map)).getMap();
            if (map != null) {
                configureMap();
            }
		}
	}

	/**
	 * Draws the route, installs the info window adapter and this activity as listener for both
	 * interfaces, then schedules the one-time camera fit. An exception at any step skips the
	 * remaining steps and is reported to ACRA silently.
	 */
	private void configureMap() {
		try {
			map.b();
            drawTripRoute();
			map.a(new MarkerInfoWindowAdapter(MapViewTripActivity.this));
			// The casts select the a() overload for each of the two interfaces this activity
			// implements.
			map.a((f) MapViewTripActivity.this);
			map.a((e) MapViewTripActivity.this);
		    
			//zoom to the bounds of the locations once the map view has been laid out
			final View parentView = getSupportFragmentManager().findFragmentById(DriverDiaryViewIds.map).getView();
			// Adding a listener to a dead ViewTreeObserver throws, so when it is not alive no
			// camera fit is scheduled.
			if (parentView.getViewTreeObserver().isAlive()) {
				parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						Boolean hasLocation = false;
						LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
						// The same trip filter as drawTripRoute, so the bounds cover the stops shown.
						String tripId = extras != null ? extras.getString("tripId") : null;
						// The "?" placeholder is added only when a tripId exists, matching the
						// argument array passed to rawQuery below.
						String query = "SELECT locations.name, locations.latitude, locations.longitude, locations.address, trip.name AS tripName, " + "trip.startDt, trip.endDt, trip.startMiles, trip.endMiles " + "FROM trip " + "INNER JOIN tripstop ON trip.id = tripstop.tripId " + "INNER JOIN locations ON tripstop.locationId = locations.id " + "WHERE trip.endDt IS NOT NULL AND trip.endDt <> '' AND locations.latitude IS NOT NULL AND locations.latitude <> '' " + "AND trip.deleted = 0 AND tripstop.deleted = 0 " + (tripId != null ? "AND trip.id = ? " : "") + "ORDER BY trip.startDt DESC, tripstop.dt";
						Cursor cursor = db.rawQuery(query, tripId != null ? new String[] { tripId } : null);
						if (cursor != null) {
							while (cursor.moveToNext()) {
								boundsBuilder.include(new LatLng(cursor.getDouble(1), cursor.getDouble(2)));
								hasLocation = true;
							}
							cursor.close();
						}
						// Removing the listener limits the zoom to this first layout.
						if (Build.VERSION.SDK_INT < 16) {
							parentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						// LatLngBounds.Builder.build throws when no point was included, so the camera
						// is left alone then. 100 pixels of padding around the bounds.
						if (hasLocation) {
							map.a(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
						}
					}
				});
			}
		} catch (Exception ex) {
	        ACRA.getErrorReporter().handleSilentException(ex);
		}
	}
	
	/**
	 * Adds one marker for each stop row and a polyline from the first row's point to the last
	 * row's point. A null cursor, or fewer than two rows, shows the no-locations dialog instead
	 * and draws nothing.
	 */
	private void drawTripRoute() {
		try {
			String query;
			
			SQLiteDatabase db = dbHelper.getWritableDatabase();

            map.b();
			
			// Stays empty unless dateRange holds values; the two range strings are inserted into
			// datetime() calls as given.
			String additionalDateWhere = "";
			if (dateRange != null) { 
				if (dateRange.length > 0) {
					//build the date filter to get the data we want
					additionalDateWhere = " AND datetime(trip.startDt) >= datetime(" + dateRange[0] + ") AND datetime(trip.endDt) <= datetime(" + dateRange[1] + ")";
				}
			}
			
			// Same optional tripId filter as the bounds listener in configureMap, bound as a
			// selection argument.
			String tripId = extras != null ? extras.getString("tripId") : null;
			query = 
					"SELECT locations.name, locations.latitude, locations.longitude, locations.address, trip.name AS tripName, " + 
					"trip.startDt, trip.endDt, trip.startMiles, trip.endMiles " +
					"FROM trip " + 
					"INNER JOIN tripstop ON trip.id = tripstop.tripId " +
					"INNER JOIN locations ON tripstop.locationId = locations.id " + 
					"WHERE trip.endDt IS NOT NULL AND trip.endDt <> '' AND locations.latitude IS NOT NULL AND locations.latitude <> ''" + 
					" AND trip.deleted = 0 AND tripstop.deleted = 0" + 
					additionalDateWhere +
					(tripId != null ? " AND trip.id = ?" : "") + 
					" ORDER BY trip.startDt DESC, tripstop.dt";
			Cursor cursor = db.rawQuery(query, tripId != null ? new String[] { tripId } : null); 
			if (cursor != null) {
				// A single row cannot give both a start and an end point, so one stop gets the
				// same dialog as none.
				if (cursor.getCount() > 1) {
					// pointPos 0 labels the first row as the start; every later row is labelled as
					// the end.
					int pointPos = 0;
					double startlatitude = 0, startlongitude = 0;
					double endlatitude = 0, endlongitude = 0;
					
					while (cursor.moveToNext()) {
						// Duration from the trip's start to its end, split into days, hours,
						// minutes and seconds. PeriodType.dayTime keeps long spans in days rather
						// than months. Zero parts are dropped: for example, 1 day 0 h 5 min 0 s
						// gives "1d 5m ".
						Period currentDuration = new Period(DateUtils.toDateTime(cursor.getString(cursor.getColumnIndex("startDt"))), DateUtils.toDateTime(cursor.getString(cursor.getColumnIndex("endDt"))), PeriodType.dayTime());
						String durationDetailStr = "" + (currentDuration.getDays() > 0 ? currentDuration.getDays() + "d " : "") + 
									(currentDuration.getHours() > 0 ? currentDuration.getHours() + "h " : "") + 
									(currentDuration.getMinutes() > 0 ? currentDuration.getMinutes() + "m " : "") + 
									(currentDuration.getSeconds() > 0 ? currentDuration.getSeconds() + "s " : "");

						// Decimal difference, e.g. startMiles 100.0 and endMiles 120.5 give "20.5",
						// followed by whatever Global.formatDistanceShort returns.
						String distanceDetailStr =  new java.math.BigDecimal(Float.toString(cursor.getFloat(cursor.getColumnIndex("endMiles")))).subtract(new java.math.BigDecimal(Float.toString(cursor.getFloat(cursor.getColumnIndex("startMiles"))))).toPlainString() + Global.formatDistanceShort(" ", "");

                        // Columns 1 and 2 are latitude and longitude by their place in the SELECT
                        // list, so reordering the columns moves the markers. A null address is
                        // shown as empty text.
                        final MarkerOptions markerOptions = new MarkerOptions()
                                .position(new LatLng(cursor.getDouble(1), cursor.getDouble(2)))
                                .a((cursor.getString(cursor.getColumnIndex("name")) + " (" + 
                                        (pointPos == 0 ? getString(StringResources.start) : getString(StringResources.end)) +
                                        ")"))
                                .b(((cursor.isNull(cursor.getColumnIndex("address")) ? "" : cursor.getString(cursor.getColumnIndex("address")).replace("\n", "<br />")) + "<br /><br />" +
                                        (pointPos == 0 ? getString(StringResources.date_start_view) : getString(StringResources.date_end_view)) + " " + 
                                        DateUtils.formatDate(cursor.getString(cursor.getColumnIndex(pointPos == 0 ? "startDt" : "endDt")), 0, "yyyy-MM-dd HH:mm:ss") + "<br />" + 
                                        getString(StringResources.distance_total_view) + " " + distanceDetailStr + "<br />" + 
                                        getString(StringResources.time_total_view) + " " + durationDetailStr));
                        // Hue 120 on the default marker gives a green pin.
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120.0F));

                        map.addMarker(markerOptions);
				        
				        // Incremented after the marker is added, so the first row sets the start
				        // coordinates when pointPos becomes 1. Each later row overwrites the end
				        // coordinates, which leaves the last row's point.
				        pointPos++;
				        if (pointPos == 1) {
							startlatitude = cursor.getDouble(1);
			        		startlongitude = cursor.getDouble(2);
				        } else {
							endlatitude = cursor.getDouble(1);
			        		endlongitude = cursor.getDouble(2);
				        }
					}
					
                    // Only two points are added, the first row's and the last row's, so
                    // intermediate stops are not on the line.
                    map.addPolyline(new PolylineOptions()
                            .add(new LatLng(startlatitude, startlongitude), 
                                    new LatLng(endlatitude, endlongitude))
                            .color(Color.GREEN)
                            .a(5.0F));
				} else {
					// Shown under the fragment tag "msg".
					MessageDialog.newInstance(StringResources.map_locations_none, StringResources.map_trip_none_text).show(getSupportFragmentManager(), "msg");
				}

				cursor.close();
			} else {
				MessageDialog.newInstance(StringResources.map_locations_none, StringResources.map_trip_none_text).show(getSupportFragmentManager(), "msg");
			}
		} catch (Exception ex) {
	        ACRA.getErrorReporter().handleSilentException(ex);
		}
	}

	/**
	 * Returns false for every marker and ignores the argument.
	 */
	@Override
	public boolean b(j marker) {
		return false;
	}
	/**
	 * Does nothing for any marker passed in.
	 */
	@Override
	public void a(j marker) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// Matched by the b(this) call in onStop on the object returned for this context.
		com.google.a.a.a.o.a((Context) this).a(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		com.google.a.a.a.o.a((Context) this).b(this);
	}
}
