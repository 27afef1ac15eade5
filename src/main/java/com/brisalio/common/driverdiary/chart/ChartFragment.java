/*
 * Shows one of four charts of vehicle data, chosen by the "chartId" argument: fuel efficiency (0),
 * expenses (1), fuel cost (2) or fuel price (3). onCreate puts a vehicle spinner, a date range
 * spinner and a show-values checkbox in the action bar, and onCreateView wires their listeners and
 * draws the first chart for all vehicles and all dates. Each rebuild calls buildDataset, which
 * queries the content providers and leaves x and y bounds in startX, endX, minY and maxY, then
 * buildRenderer, which reads those bounds, and finally swaps a new chart view into chartLayout.
 * The save menu item writes the current chart to a PNG file, and failures are reported silently
 * through ACRA.
 */
package com.brisalio.common.driverdiary.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.AttrIds;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.NumberFormatter;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.storage.FileUtils;
import com.brisalio.common.driverdiary.view.DateRangeSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.a.f;
import org.achartengine.b.e;
import org.achartengine.b_2;
import org.achartengine.c.d;
import org.acra.ACRA;

/**
 * Every rebuild overwrites dataset, renderer and chartView, so these fields always describe the
 * chart that is currently shown.
 */
public class ChartFragment extends SherlockFragment {
	private LinearLayout topBar;
	private ActionBar actionBar;
	
	d renderer;
	b_2 chartView;
	e dataset;
	/**
	 * Starts as "All Dates" in onCreateView and is replaced by the date range listener;
	 * buildDataset resolves it through DateUtils.getDateRange only when dateRange is null.
	 */
	String dateRangeLabel;
	/**
	 * Written by the checkbox listener; the rebuild paths read showValuesCheckBox.isChecked()
	 * directly instead of this field.
	 */
	Boolean showValues = true;
	/**
	 * seriesCount and seriesRenderer hold scratch values that the loops in applyShowValues and
	 * buildRenderer overwrite on each pass.
	 */
	int seriesCount;
	org.achartengine.c.c seriesRenderer;
	/** Date range chosen in the date range spinner */
	String[] dateRange; 
	IcsSpinner vehicleSpinner;
	DateRangeSpinner dateRangeSpinner;
	LinearLayout chartLayout;
	ViewGroup rootView;
	SharedPreferences preferences;
	CheckBox showValuesCheckBox;
	/**
	 * The id is stored in the arguments bundle, and every method reads it back with
	 * getArguments().getInt("chartId", -1), so an id outside 0 to 3 matches no switch case.
	 */
	public static ChartFragment newInstance(int chartId) {
		ChartFragment f = new ChartFragment();

        Bundle args = new Bundle();
        args.putInt("chartId", chartId);
        f.setArguments(args);
        
        return f;
    }
	
	/**
	 * Bounds of the last build, with x in milliseconds from DateUtils.parseDate(...).getMillis();
	 * buildDataset resets them to null, and buildRenderer fills any that stay null.
	 */
	private Double startX;
	private Double endX; 
    private Double minY; 
    private Double maxY;
 
 
    /**
     * Builds the top bar once per fragment; the spinners and checkbox created here get their
     * adapters and listeners later in onCreateView.
     */
    @Override public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        try { 
        	// Get the shared preferences
    		SharedPreferences preferences = getSherlockActivity().getSharedPreferences(getString(StringResources.menu_settings), Context.MODE_PRIVATE);
    		this.preferences = preferences;
        	actionBar = getSherlockActivity().getSupportActionBar();
        	LayoutInflater inflater = LayoutInflater.from(getSherlockActivity());
        	topBar = (LinearLayout)inflater.inflate(Layout.top_bar, null);
        	// The action bar dropdown style makes the spinners look like standard action bar
        	// navigation.
        	vehicleSpinner = new IcsSpinner(getSherlockActivity(), null, AttrIds.actionDropDownStyle);
        	topBar.addView(vehicleSpinner);
        	dateRangeSpinner = new DateRangeSpinner(getSherlockActivity(), null, AttrIds.actionDropDownStyle);
        	topBar.addView(dateRangeSpinner);
        	// Built with the action bar's themed context so its text and box match the bar rather
        	// than the activity background.
        	showValuesCheckBox = new CheckBox(getSherlockActivity().getSupportActionBar().getThemedContext());
        	topBar.addView(showValuesCheckBox);
        	// The custom view only appears once setDisplayShowCustomEnabled(true) is also called.
        	actionBar.setCustomView(topBar);
        	actionBar.setDisplayShowCustomEnabled(true);
			// Without this, onCreateOptionsMenu is never called and the save item does not appear.
			setHasOptionsMenu(true);
        } catch(Exception e) { 
        	// The failure is swallowed, so any fields assigned before the exception keep their
        	// values.
        	ACRA.getErrorReporter().handleSilentException(e);
        }
    } 
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		
		try {
			rootView = (ViewGroup)inflater.inflate(Layout.chart, null);
			chartLayout = (LinearLayout)rootView.findViewById(DriverDiaryViewIds.llChart);
			
			dateRangeLabel = "All Dates";
			String sortOrder = "name";
			// Uses the same filter and name ordering as buildDataset and buildRenderer, so spinner
			// entries and chart series come out in the same order.
			Cursor vehiclesCur = getSherlockActivity().getContentResolver().query(VehiclesColumns.CONTENT_URI, new String[] {"name"}, "deleted=? AND showInData=?", new String[] {"0", "1"}, sortOrder);
			List<String> vehiclesList = new ArrayList<String>();
			while(vehiclesCur.moveToNext()) {
				vehiclesList.add(vehiclesCur.getString(vehiclesCur.getColumnIndex("name")));
			}
			vehiclesCur.close();
			// The "all vehicles" entry is inserted at position 0 after the query, which is why
			// every listener treats position 0 as a null vehicle name.
			vehiclesList.add(0, getString(StringResources.vehicle_all));
			ArrayAdapter<String> vehiclesArrayAdapter = new ArrayAdapter<String>(getSherlockActivity().getSupportActionBar().getThemedContext(), Layout.sherlock_spinner_item, vehiclesList);
			vehiclesArrayAdapter.setDropDownViewResource(Layout.sherlock_spinner_dropdown_item);
			vehicleSpinner.setAdapter(vehiclesArrayAdapter);
			vehicleSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(IcsAdapterView<?> parent, View view,
						int position, long id) {
					String vehicleName = null;
					if(position != 0) {
						vehicleName = vehicleSpinner.getSelectedItem().toString();
					}
					// Passes the stored label and range so that changing the vehicle keeps the
					// date range already chosen.
					dataset = buildDataset(vehicleName, dateRangeLabel, dateRange);
					// Must come after buildDataset, because buildRenderer reads the bounds that
					// buildDataset has just set.
					renderer = buildRenderer(vehicleName);
					// Chart 1 passes org.achartengine.a.c.DEFAULT, while the other charts pass the
					// "shortDate" preference string, which defaults to "-1".
					if(getArguments().getInt("chartId", -1) == 1) {
						chartView = org.achartengine.a_2.a(getSherlockActivity(), dataset, renderer, org.achartengine.a.c.DEFAULT);
					}
					else {
						chartView = org.achartengine.a_2.a(getSherlockActivity(), dataset, renderer, preferences.getString("shortDate", "-1"));
					}
					// Clearing first leaves only the new chart view inside chartLayout.
					chartLayout.removeAllViews();
					chartLayout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					// buildRenderer resets the per-series flag to false, so the checkbox state has
					// to be applied again after each rebuild.
					applyShowValues(showValuesCheckBox.isChecked());
				}
				@Override
				public void onNothingSelected(IcsAdapterView<?> parent) {
				}
			});
			
			// The listener is registered through a static method on the DateRangeSpinner class,
			// not on the dateRangeSpinner instance.
			DateRangeSpinner.setOnDateRangeChangeCompleteListener(new DateRangeSpinner.OnDateRangeChangeCompleteListener() {
				@Override
				public void onDateRangeChangeComplete(Boolean changed, String dateRangeType, String[] range) {
					String vehicleName = null;
					if(vehicleSpinner.getSelectedItemPosition() != 0) {
						vehicleName = vehicleSpinner.getSelectedItem().toString();
					}
					// Stored so that a later vehicle change rebuilds with this same range.
					dateRange = range;
					dateRangeLabel = dateRangeType;
					dataset = buildDataset(vehicleName, dateRangeType, range);
					renderer = buildRenderer(vehicleName);
					if(getArguments().getInt("chartId", -1) == 1) {
						chartView = org.achartengine.a_2.a(getSherlockActivity(), dataset, renderer, org.achartengine.a.c.DEFAULT);
					}
					else {
						chartView = org.achartengine.a_2.a(getSherlockActivity(), dataset, renderer, preferences.getString("shortDate", "-1"));
					}
					chartLayout.removeAllViews();
					chartLayout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					applyShowValues(showValuesCheckBox.isChecked());
					// A null range shows the range type name, a custom range its two dates.
					String rangeText = dateRangeType;
					if(range != null) {
						try {
							// Both ends are parsed with the "yyyy-MM-dd HH:mm:ss" pattern; on a
							// ParseException rangeText keeps the range type name.
							rangeText = DateUtils.formatDate(range[0], 0, "yyyy-MM-dd HH:mm:ss") + "-" + DateUtils.formatDate(range[1], 0, "yyyy-MM-dd HH:mm:ss");
						} catch (java.text.ParseException ex) {
							ACRA.getErrorReporter().handleSilentException(ex);
						}
					}
					((TextView)rootView.findViewById(DriverDiaryViewIds.txtDateRange)).setText(rangeText);
				}
			});
			
			showValuesCheckBox.setText(StringResources.charts_show_values);
			showValuesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Changing the checkbox only reapplies the flag to the existing renderer; the
					// dataset is not rebuilt.
					showValues = isChecked;
					applyShowValues(isChecked);
				}
			});
			
			/*
			 * Start with all vehicles; the spinners filter the data later.
			 * */
			String vehicleName = null;
			// The spinner has only just received its adapter, so this normally finds position 0
			// and leaves vehicleName null, which means all vehicles.
			if((vehicleSpinner != null) && (vehicleSpinner.getSelectedItemPosition() != 0)) {
				vehicleName = vehicleSpinner.getSelectedItem().toString();
			}
			
			// Get the type of chart to display
			int chartId;
			chartId = getArguments().getInt("chartId", -1);
			
			// All four cases build the dataset with "All Dates" and no explicit range; only case 1
			// differs, in the argument it passes when creating the chart view.
			switch(chartId) {
			case 0:
				dataset = buildDataset(vehicleName, "All Dates", null);
				renderer = buildRenderer(vehicleName);
				chartView = org.achartengine.a_2.a(getSherlockActivity(), dataset, renderer, preferences.getString("shortDate", "-1"));
				break;
			case 1:
				dataset = buildDataset(vehicleName, "All Dates", null);
				renderer = buildRenderer(vehicleName);
				chartView = org.achartengine.a_2.a(getSherlockActivity(), dataset, renderer, org.achartengine.a.c.DEFAULT);
				break;
			case 2:
				dataset = buildDataset(vehicleName, "All Dates", null);
				renderer = buildRenderer(vehicleName);
				chartView = org.achartengine.a_2.a(getSherlockActivity(), dataset, renderer, preferences.getString("shortDate", "-1"));
				break;
			case 3:
				
				dataset = buildDataset(vehicleName, "All Dates", null);
				renderer = buildRenderer(vehicleName);
				chartView = org.achartengine.a_2.a(getSherlockActivity(), dataset, renderer, preferences.getString("shortDate", "-1"));
				break;
			} 
			TextView txtDateRange = (TextView)rootView.findViewById(DriverDiaryViewIds.txtDateRange);
			// Matches the "All Dates" label used for the first build above.
			txtDateRange.setText("All Dates");
			chartLayout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			return rootView;
			} catch (Exception e) {
		            ACRA.getErrorReporter().handleSilentException(e);
			}	
			// Reached only when the try block throws.
			return null;
    }
    
    
    @Override
	public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		// Reuses the save menu resource and hides its cancel item, so saving is the only action
		// this fragment offers.
		inflater.inflate(MenuIds.menu_save, menu);
		com.actionbarsherlock.view.MenuItem cancel = menu.findItem(DriverDiaryViewIds.menu_cancel);
		cancel.setVisible(false);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
    
    @Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item){
    	boolean handled = false;
		// Example: chart 2 produces "chart_fuelcost_" plus the DateUtils.getTimestamp(4) value
		// plus ".png" inside FileUtils.getImagesDir().
		if(item.getItemId() == DriverDiaryViewIds.menu_save) {
	    	try {
				if(chartView != null) {
					String timeStamp = DateUtils.getTimestamp(4);
					String fileName = null;
					int chartId;
					chartId = getArguments().getInt("chartId", -1);
					switch(chartId) {
					case 0:
						fileName = "chart_fuelefficiency_" + timeStamp + ".png";
						break;
					case 1:
						fileName = "chart_expense_" + timeStamp + ".png";
						break;
					case 2:
						fileName = "chart_fuelcost_" + timeStamp + ".png";
						break;
					case 3:
						fileName = "chart_fuelprice_" + timeStamp + ".png";
						break;
					} 
					File dir = FileUtils.getImagesDir();
					File imageFile = new File(dir, fileName);
					// The images directory is created on demand before the stream is opened,
					// because FileOutputStream cannot create missing parent folders.
					if(!dir.exists()) {
						dir.mkdirs();
					}
					Bitmap bitmap = chartView.e();
					FileOutputStream outputStream = new FileOutputStream(imageFile);
					boolean saved;
					// The finally block closes the stream even when compress throws, and the toast
					// reports the boolean that compress returned.
					try {
						// Save the image
						saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					} finally {
						outputStream.close();
					}
					Toast.makeText(getSherlockActivity(), saved ? StringResources.charts_save_success : StringResources.charts_save_fail, Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(getSherlockActivity(), StringResources.charts_save_fail, Toast.LENGTH_LONG).show();
				}
	    	} 
	    	catch(Exception e) { 
            	ACRA.getErrorReporter().handleSilentException(e);
            	Toast.makeText(getSherlockActivity(), StringResources.charts_save_fail, Toast.LENGTH_LONG).show();
           }
	    	// The save item counts as handled even when saving failed, so the superclass never
	    	// sees it.
	    	handled = true;
	      }
	      else {
	    	handled |= super.onOptionsItemSelected(item);
	      }

	    return handled;
	}
    
    
	 @Override
	    public void onResume() {
	        super.onResume();
	        try {
	        	// A null chartView means no chart was built yet, so one is built here with all
	        	// dates; otherwise the existing view only gets chartView.d().
	        	if(chartView == null) {
	            	String vehicleName = null;
	    			// Uses the same rule as onCreateView: position 0 or no spinner means all
	    			// vehicles.
	    			if((vehicleSpinner != null) && (vehicleSpinner.getSelectedItemPosition() != 0)) {
	    				vehicleName = vehicleSpinner.getSelectedItem().toString();
	    			}
	    			
	    			// Get the type of chart to display
	    			int chartId;
	    			chartId = getArguments().getInt("chartId", -1);
	    			
					switch(chartId) {
					case 0:
						dataset = buildDataset(vehicleName, "All Dates", null);
						renderer = buildRenderer(vehicleName);
						chartView = org.achartengine.a_2.a(getSherlockActivity(), dataset, renderer, preferences.getString("shortDate", "-1"));
						break;
					case 1:
						dataset = buildDataset(vehicleName, "All Dates", null);
						renderer = buildRenderer(vehicleName);
						chartView = org.achartengine.a_2.a(getSherlockActivity(), dataset, renderer, org.achartengine.a.c.DEFAULT);
						break;
					case 2:
						dataset = buildDataset(vehicleName, "All Dates", null);
						renderer = buildRenderer(vehicleName);
						chartView = org.achartengine.a_2.a(getSherlockActivity(), dataset, renderer, preferences.getString("shortDate", "-1"));
						break;	
					case 3:
						
						dataset = buildDataset(vehicleName, "All Dates", null);
						renderer = buildRenderer(vehicleName);
						chartView = org.achartengine.a_2.a(getSherlockActivity(), dataset, renderer, preferences.getString("shortDate", "-1"));
						break;
					} 
					// Unlike the listeners, this does not clear chartLayout first; it runs only
					// when no chart view had been assigned.
					chartLayout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	        	}
	        	else {
	        		chartView.d();
	        	}
		     } catch (Exception e) {
		            ACRA.getErrorReporter().handleSilentException(e);
		    }	
	    }
	 
	 
	/**
	 * Passes the checkbox state to every series renderer and repaints the chart, without
	 * rebuilding the dataset.
	 */
	void applyShowValues(boolean show) {
		try {
			// The loop bound comes from renderer.c(), and each index goes to renderer.a(i);
			// buildRenderer runs the same loop but passes false.
			seriesCount = renderer.c();
			for(int i = 0; i < seriesCount; i++) {
				seriesRenderer = renderer.a(i);
				seriesRenderer.a(show);
			}
			// Guards the case where no chart view exists yet, such as a rebuild that failed before
			// chartView was assigned.
			if(chartView != null) {
				chartView.d();
			}
		} catch(Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
	 
	 /**
		 * Builds the chart dataset for the chosen vehicle or all vehicles. 
		 * @param vehicle the chosen vehicle, to return data for a single vehicle
		 * @param dateRangeLabel the date range label, used when dateRange is null
		 * @param dateRange the date range inputs, to return data for vehicle(s) within a range
		 * @return the dataset for the chosen vehicle or all vehicles
		 */
		final e buildDataset(String vehicle, String dateRangeLabel, String[] dateRange) {
			// Uses the same filter as the vehicle spinner, so only vehicles that are not deleted
			// and are shown in data get series.
			String where = "deleted=? AND showInData=?";
			List<String> args = new ArrayList<String>();
			Boolean deleted = false;
			Boolean showInData = true;
			// With deleted false and showInData true, the arguments start as "0" and "1", in the
			// order of the two placeholders.
			args.add(deleted ? "1" : "0");
			args.add(showInData ? "1" : "0");
			// Use an empty vehicle name to return all vehicles
			if(!TextUtils.isEmpty(vehicle)){
				where += " AND name=?"; 
				// Example: for vehicle "Van" the clause becomes "deleted=? AND showInData=? AND
				// name=?" with arguments "0", "1", "Van"; TextUtils.isEmpty treats null and ""
				// alike.
				args.add(vehicle);
			}
			// Assigned to the field directly, so the field already holds the new, possibly
			// partial, dataset if an exception interrupts the build.
			dataset = new e();

			// If date(s) are not specified, they are taken from the date range label
			String date1 = null, date2 = null;
			// When DateUtils.getDateRange returns null, both dates stay null; cases 2 and 3 then
			// apply no date filter, and cases 0 and 1 pass the nulls on to Global.
			if(dateRange == null) {
				String dateRangeArray[] = DateUtils.getDateRange(dateRangeLabel);
				if(dateRangeArray != null) {
					date1 = dateRangeArray[0];
					date2 = dateRangeArray[1];
				}
			}
			else {
				date1 = dateRange == null ? null : dateRange[0];
				date2 = dateRange == null ? null : dateRange[1];
			}
			// Cleared so that bounds from an earlier build or vehicle cannot widen this chart.
			startX = null;
			endX = null;
			minY = null;
			maxY = null;
			Cursor currentCursor = null;
			Cursor c = null;
			try { 
				int chartId;
				chartId = getArguments().getInt("chartId", -1);
				org.achartengine.b.d currentSeries = null;
				String dateFilter = "";
				List<String> dateArgs = new ArrayList<String>();
				switch(chartId) {
				case 0:
					currentCursor = getSherlockActivity().getContentResolver().query(
							VehiclesColumns.CONTENT_URI,
							new String[] { "id", "name" },
							where,
							args.toArray(new String[] {}), "name");

					// One series per vehicle, titled with the vehicle name; a vehicle with no
					// economy values still gets an empty series, which keeps series indexes in
					// line with the renderer's per-vehicle entries.
					while(currentCursor.moveToNext()) {	
						currentSeries = new org.achartengine.b.d(currentCursor.getString(1));
						// isEmpty is checked only when populateEconomyLists returns true, because
						// the && stops at the first false value.
						if(Global.populateEconomyLists(currentCursor.getString(0), date1, date2) && !Global.fuelEconomies.isEmpty()) {
							// Global.fuelEconomies and Global.economyDates are shared parallel
							// lists filled by populateEconomyLists. Value j belongs to date j. Both
							// are reversed together so that index 0 and the last index give the
							// date ends read below. They are reversed again at the end of this
							// block so the shared lists keep the order they were loaded in.
							Collections.reverse(Global.fuelEconomies);
							Collections.reverse(Global.economyDates);
							// Example: if vehicle A's first date after reversal is at 1000 ms and
							// vehicle B's is at 800 ms, startX ends at 800; endX keeps the largest
							// last date in the same way.
							startX = ((startX == null || startX > DateUtils.parseDate(Global.economyDates.get(0)).getMillis()) ? DateUtils.parseDate(Global.economyDates.get(0)).getMillis() : startX);
							endX = ((endX == null || endX < DateUtils.parseDate(Global.economyDates.get(Global.economyDates.size()-1)).getMillis()) ? DateUtils.parseDate(Global.economyDates.get(Global.economyDates.size()-1)).getMillis() : endX);
							// minY and maxY keep the smallest minimum and the largest maximum
							// across all vehicles processed so far.
							minY = ((minY == null || minY > Collections.min(Global.fuelEconomies)) ? Collections.min(Global.fuelEconomies) : minY);
							maxY = ((maxY == null || maxY < Collections.max(Global.fuelEconomies)) ? Collections.max(Global.fuelEconomies) : maxY);
							// The series is built from copies, so the reversal back below does not
							// change the points already taken.
							ArrayList<Double> currentSeriesFuelEconomy = (ArrayList<Double>)Global.fuelEconomies.clone();
							ArrayList<String> currentSeriesDate = (ArrayList<String>)Global.economyDates.clone();
							for(int j=0; j<currentSeriesFuelEconomy.size(); j++)
							{
								// Each value is turned into a string by
								// NumberFormatter.formatString with arguments 3 and 6, then parsed
								// back with the default-locale NumberFormat, so only what that
								// formatting keeps is plotted.
								currentSeries.a(
										DateUtils.parseDate(currentSeriesDate.get(j)).toDate(), 
										NumberFormat.getInstance().parse(NumberFormatter.formatString(currentSeriesFuelEconomy.get(j).toString(), 3, 6)).doubleValue()
										);
							}
							Collections.reverse(Global.fuelEconomies);
							Collections.reverse(Global.economyDates);
						}
						dataset.a(currentSeries);
					}
					currentCursor.close();
					break;
				case 1:
					currentCursor = getSherlockActivity().getContentResolver().query(
							VehiclesColumns.CONTENT_URI,
							new String[] { "id", "name" },
							where,
							args.toArray(new String[] {}), "name");
					while(currentCursor.moveToNext()) {	
						// The three totals use the same vehicle id and date bounds, and Global
						// computes them as BigDecimal values.
						BigDecimal totalFuelCost = Global.getTotalFuelCost(currentCursor.getString(0), date1, date2);
						BigDecimal totalServiceCost = Global.getTotalServiceCost(currentCursor.getString(0), date1, date2);
						BigDecimal totalExpenseCost = Global.getTotalExpenseCost(currentCursor.getString(0), date1, date2);
						org.achartengine.b.a_2 ex = new org.achartengine.b.a_2(currentCursor.getString(1));
						// Values go in as fuel, service, expense, then total, which is the order
						// of the 1.0 to 4.0 labels set in buildRenderer case 1.
						ex.a(totalFuelCost.doubleValue());
						ex.a(totalServiceCost.doubleValue());
						ex.a(totalExpenseCost.doubleValue());
						// The sum is done in BigDecimal before conversion; for example 120.50 +
						// 80.00 + 19.50 gives exactly 220.00.
						BigDecimal totalCost = totalFuelCost.add(totalServiceCost);
						totalCost = totalCost.add(totalExpenseCost);
						ex.a(totalCost.doubleValue());
						dataset.a(ex.a());
					}
					currentCursor.close();
					break;
				case 2:
					// With no date1 there is no filter, with only date1 rows from date1 onward,
					// and with both a half-open range from date1 up to but not including date2.
					if(!TextUtils.isEmpty(date1)) {
						if(TextUtils.isEmpty(date2)) {
							dateFilter = " AND datetime(fuel.dt) >= datetime(?)";
							dateArgs.add(date1);
						}
						else {
							dateFilter = " AND datetime(fuel.dt) >= datetime(?) AND datetime(fuel.dt) < datetime(?)";
							dateArgs.add(date1);
							dateArgs.add(date2);
						}
					}
					
					currentCursor = getSherlockActivity().getContentResolver().query(
							VehiclesColumns.CONTENT_URI,
							new String[] { "id", "name" },
							where,
							args.toArray(new String[] {}), "name");

					while(currentCursor.moveToNext()) {	
						currentSeries = new org.achartengine.b.d(currentCursor.getString(1));
						// The argument order matches the placeholders: vehicle id, deleted "0",
						// then the date arguments, if any.
						List<String> fuelArgs = new ArrayList<String>();
						fuelArgs.add(currentCursor.getString(0));
						fuelArgs.add("0");
						fuelArgs.addAll(dateArgs);
						// Sorting by "dt" puts each vehicle's earliest fill-up first and its
						// latest last, which the isFirst and isLast checks below rely on.
						c = getSherlockActivity().getContentResolver().query(
								FuelColumns.CONTENT_URI, 
								new String[]{"cost", "dt"}, 
								"vehicleId=? AND deleted=?" + dateFilter, 
								fuelArgs.toArray(new String[] {}),
								"dt");
						while(c.moveToNext()) {
							// The cost is formatted with arguments 2 and 7 and parsed back in the
							// default locale before being plotted against its date.
							currentSeries.a(
									DateUtils.parseDate(c.getString(1)).toDate(), 
									NumberFormat.getInstance().parse(NumberFormatter.formatString(c.getString(0), 2, 7)).doubleValue()
									);
							// Across vehicles, startX keeps the earliest and endX the latest fill-up.
							double fillUpX = (double)DateUtils.parseDate(c.getString(1)).getMillis();
							// Only the first row of each vehicle can lower startX and only the
							// last can raise endX, and neither chart sets minY or maxY.
							if(c.isFirst() && (startX == null || startX > fillUpX)) {
								startX = fillUpX;
							}
							if(c.isLast() && (endX == null || endX < fillUpX)) {
								endX = fillUpX;
							}
						}
						// Each vehicle's fuel cursor is closed inside the loop; c still refers to
						// the last one for the check after the try block.
						c.close();	
						dataset.a(currentSeries);
					}
					currentCursor.close();
					break;
				case 3:
					// Same date filter as the fuel cost chart; only the queried column and the
					// formatting arguments differ.
					if(!TextUtils.isEmpty(date1)) {
						if(TextUtils.isEmpty(date2)) {
							dateFilter = " AND datetime(fuel.dt) >= datetime(?)";
							dateArgs.add(date1);
						}
						else {
							dateFilter = " AND datetime(fuel.dt) >= datetime(?) AND datetime(fuel.dt) < datetime(?)";
							dateArgs.add(date1);
							dateArgs.add(date2);
						}
					}
					
					currentCursor = getSherlockActivity().getContentResolver().query(
							VehiclesColumns.CONTENT_URI,
							new String[] { "id", "name" },
							where,
							args.toArray(new String[] {}), "name");

					while(currentCursor.moveToNext()) {	
						currentSeries = new org.achartengine.b.d(currentCursor.getString(1));
						List<String> fuelArgs = new ArrayList<String>();
						fuelArgs.add(currentCursor.getString(0));
						fuelArgs.add("0");
						fuelArgs.addAll(dateArgs);
						// Queries the price column instead of cost, with the same vehicle, deleted
						// and date arguments.
						c = getSherlockActivity().getContentResolver().query(
								FuelColumns.CONTENT_URI, 
								new String[]{"price", "dt"}, 
								"vehicleId=? AND deleted=?" + dateFilter, 
								fuelArgs.toArray(new String[] {}),
								"dt");
						while(c.moveToNext()) {
							// The price is formatted with arguments 3 and 7 before parsing, unlike
							// cost, which uses 2 and 7.
							currentSeries.a(
									DateUtils.parseDate(c.getString(1)).toDate(), 
									NumberFormat.getInstance().parse(NumberFormatter.formatString(c.getString(0), 3, 7)).doubleValue()
									);
							// Across vehicles, startX keeps the earliest and endX the latest fill-up.
							double fillUpX = (double)DateUtils.parseDate(c.getString(1)).getMillis();
							if(c.isFirst() && (startX == null || startX > fillUpX)) {
								startX = fillUpX;
							}
							if(c.isLast() && (endX == null || endX < fillUpX)) {
								endX = fillUpX;
							}
						}
						c.close();	
						dataset.a(currentSeries);
					}
					currentCursor.close();
					break;
				}
				
			} catch(Exception e) { 
            	// On failure the dataset keeps the series added so far and is still returned.
            	ACRA.getErrorReporter().handleSilentException(e);
           }
			// Closes any cursor that an exception left open before its own close call was reached.
			if(c != null && !c.isClosed()) {
				c.close();
			}
			if(currentCursor != null && !currentCursor.isClosed()) {
				currentCursor.close();
			}
			return dataset;
		}


	// Uses the ranges found by buildDataset, so call it after that
	d buildRenderer(String vehicle) {
		try { 
			// The index wraps at styles.length (10), so the eleventh vehicle starts again at
			// colors[0] and styles[0].
			int[] colors = new int[] {Color.CYAN, Color.GREEN, Color.MAGENTA, Color.WHITE, Color.YELLOW, Color.DKGRAY, Color.RED, Color.BLUE, Color.LTGRAY, Color.CYAN, Color.GREEN};
			f[] styles = new f[] {f.SQUARE, f.CIRCLE, f.DIAMOND, f.TRIANGLE, f.POINT, f.SQUARE, f.CIRCLE, f.DIAMOND, f.TRIANGLE, f.POINT};
			// Uses the same filter and name ordering as buildDataset, so there is one series
			// renderer for each dataset series, in the same order.
			String where = "deleted=? AND showInData=?";
			List<String> args = new ArrayList<String>();
			Boolean deleted = false;
			Boolean showInData = true;
			args.add(deleted ? "1" : "0");
			args.add(showInData ? "1" : "0");
			
			// Get the type of chart to display
			int chartId;
			chartId = getArguments().getInt("chartId", -1);
			
			// Use a null vehicle name to return all vehicles
			if(vehicle != null){
				where += " AND name=?"; 
				args.add(vehicle);
			}
	
			// Assigned to the field immediately; if a later step throws, the partly configured
			// renderer is what gets returned.
			renderer = new d();
			renderer.e(18.0F);
			renderer.a(22.0F);
			renderer.b(18.0F);
			renderer.c(20.0F);
			renderer.f(true);
			// The "#66" alpha prefix makes this white partly transparent.
			renderer.s(Color.parseColor("#66FFFFFF"));
			renderer.e(true);
			renderer.h(true);
			renderer.a(true, false);
			renderer.b(Color.BLACK);
			renderer.a(true);
			renderer.c(Color.WHITE);
			renderer.f(2.0F);
			renderer.g(true);
			renderer.b(false);
			
			// Every case below adds one series renderer per vehicle row; only the axis values,
			// titles and styles differ.
			switch(chartId) {
			case 0: // Fuel efficiency
				// With no data the x bounds fall back to the current time, and the y bounds fall
				// back to 0.
				endX = (endX == null ? Double.valueOf((new GregorianCalendar()).getTimeInMillis()) : endX);
				startX = (startX == null ? Double.valueOf((new GregorianCalendar()).getTimeInMillis()) : startX);	
				maxY = (maxY == null ? 0.0 : maxY);
				minY = (minY != null ? minY : 0.0);
				
				renderer.b(endX);
				renderer.a(startX);
				// The x range is padded by 0.5% of each bound's own value and the y range by 0.1%;
				// for example, minY 20 and maxY 40 give a y range from 19.98 to 40.04.
				renderer.a(new double[]{startX - (startX*.005), endX + (endX*.005), minY - (minY*.001), maxY + (maxY*.001)});
				renderer.b(new double[]{startX - (startX*.005), endX + (endX*.005), minY - (minY*.001), maxY + (maxY*.001)});
				renderer.o(5);
				// Integer.parseInt throws on a missing or non-numeric "measure" property, which
				// lands in the catch below.
				String measurement = Global.getProperty("measure");
				renderer.b(Global.formatEconomyWithUnit("", "", Integer.parseInt(measurement)));
				renderer.q(6);
				String title = getString(StringResources.charts_fuel_efficiency_title);
				renderer.a(title);
				renderer.a(new int[] {30, 30, 10, 10});
				// Iterate over array of vehicles
				Cursor cursor = getSherlockActivity().getContentResolver().query(
						VehiclesColumns.CONTENT_URI,
						new String[] { "id", "name" },
						where,
						args.toArray(new String[] {}), "name");
				int i = 0;
				while (cursor.moveToNext()) 
				{
					org.achartengine.c.f r = new org.achartengine.c.f();
					r.a(colors[i]);
					r.a(styles[i]);
					r.b(false);
					r.b(Color.WHITE);
					r.c(true);
					renderer.a(r);
					i = (i + 1) % styles.length;
				}
				cursor.close();
				break;
			case 1: // Expenses
				// The numbers 1.0 to 4.0 are paired with the gas, service, expense and total
				// labels, in the same order buildDataset case 1 adds its four values.
				renderer.b(getString(StringResources.expense_total));
				renderer.a(getString(StringResources.charts_expense_title));
				renderer.a(new int[] {30, 35, 10, 10});
				renderer.o(1);
				renderer.q(10);
				renderer.c(0.0);
				renderer.a(0.0);
				renderer.b(4.0);
				renderer.a(1.0, getString(StringResources.gas));
				renderer.a(2.0, getString(StringResources.service));
				renderer.a(3.0, getString(StringResources.expense));
				renderer.a(4.0, getString(StringResources.total));
				renderer.d(2.0);
				cursor = getSherlockActivity().getContentResolver().query(
						VehiclesColumns.CONTENT_URI,
						new String[] { "id", "name" },
						where,
						args.toArray(new String[] {}), "name");
				i = 0;
				while (cursor.moveToNext()) 
				{
					org.achartengine.c.f r = new org.achartengine.c.f();
					r.a(colors[i]);
					// Bars get a float setting in place of the point styles the line charts use.
					r.b(0.2F);
					renderer.a(r);
					i = (i + 1) % styles.length;
				}
				cursor.close();
				break;
			case 2: // Fuel cost
				// The fuel cost and fuel price charts fall back to the current time for missing x
				// bounds and set no padded ranges, unlike fuel efficiency.
				renderer.a(startX == null ? new GregorianCalendar().getTimeInMillis() : startX);
				renderer.b(endX == null ? new GregorianCalendar().getTimeInMillis() : endX);
				renderer.o(5);
				renderer.b(getString(StringResources.fuel_cost));
				renderer.q(6);
				title = getString(StringResources.charts_fuel_cost_title);
				renderer.a(title);
				renderer.a(new int[] {30, 30, 10, 10});
				
				// Iterate over array of vehicles
				cursor = getSherlockActivity().getContentResolver().query(
						VehiclesColumns.CONTENT_URI,
						new String[] { "id", "name" },
						where,
						args.toArray(new String[] {}), "name");
				i = 0;
				while (cursor.moveToNext()) 
				{
					org.achartengine.c.f r = new org.achartengine.c.f();
					r.a(colors[i]);
					r.a(styles[i]);
					r.b(false);
					r.b(Color.WHITE);
					r.c(true);
					renderer.a(r);
					i = (i + 1) % styles.length;
				}
				cursor.close();
				break;
			case 3: // Fuel price
				renderer.a(startX == null ? new GregorianCalendar().getTimeInMillis() : startX);
				renderer.b(endX == null ? new GregorianCalendar().getTimeInMillis() : endX);
				renderer.o(5);
				renderer.b(getString(StringResources.fuel_price));
				renderer.q(6);
				// The title variable was declared in case 0 and is reused here, as in case 2; Java
				// switch cases share one scope.
				title = getString(StringResources.charts_fuel_price_title);
				renderer.a(title);
				renderer.a(new int[] {30, 30, 10, 10});

				// Iterate over array of vehicles
				cursor = getSherlockActivity().getContentResolver().query(
						VehiclesColumns.CONTENT_URI,
						new String[] { "id", "name" },
						where,
						args.toArray(new String[] {}), "name");
				i = 0;
				while (cursor.moveToNext()) 
				{
					org.achartengine.c.f r = new org.achartengine.c.f();
					r.a(colors[i]);
					r.a(styles[i]);
					r.b(false);
					r.b(Color.WHITE);
					r.c(true);
					renderer.a(r);
					i = (i + 1) % styles.length;
				}
				cursor.close();
				break;
			}
			// Every series renderer gets false through the same call that applyShowValues uses, so
			// callers must reapply the checkbox state after each build.
			seriesCount = renderer.c();
			for (int j = 0; j < seriesCount; j++) {
				seriesRenderer = renderer.a(j);
				seriesRenderer.a(false);
				seriesRenderer.a(15.0f);
			}
		} catch(Exception e) { 
        	// Errors here are swallowed, so callers always get some renderer value back: the new
        	// partial one, or the previous one if construction never started.
        	ACRA.getErrorReporter().handleSilentException(e);
       }
			return renderer;
	}
}
