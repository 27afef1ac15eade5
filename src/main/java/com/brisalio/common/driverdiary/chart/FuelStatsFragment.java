/*
 * Shows cost and fuel statistics for the vehicle whose id is in Global's "currentVehicleId"
 * property, over a chosen date range. onCreateView inflates the stats layout, sets the range to
 * "All Dates", loads once, and registers a date range callback that updates dateRange and
 * dateRangeLabel before reloading. While the fragment is resumed, a fuel listener set on Global
 * reloads with the current range when data changes; onPause clears it. In dual-pane mode onCreate
 * also puts a date range spinner into the action bar. loadStats reads the shared dateRange and
 * dateRangeLabel fields and dismisses the dialog that onCreate creates.
 */
package com.brisalio.common.driverdiary.chart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.brisalio.common.driverdiary.AttrIds;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.FuelListener;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.NumberFormatter;
import com.brisalio.common.driverdiary.view.DateRangeSpinner;
import com.brisalio.common.driverdiary.view.DateRangeSpinner.OnDateRangeChangeCompleteListener;

import java.math.BigDecimal;

import org.acra.ACRA;

public class FuelStatsFragment extends SherlockFragment {
	/**
	 * Start and end bounds passed to loadStats; stays null until onCreateView sets it, which is
	 * why the fuel listener checks for null.
	 */
	String[] dateRange = null;
	/**
	 * Text shown in the range view on each load; always changed together with dateRange, so the
	 * label matches the loaded period.
	 */
	String dateRangeLabel;
	private ViewGroup contentView;
	/**
	 * Created in onCreate and dismissed again at the end of every loadStats call, so onCreate must
	 * run before any load.
	 */
	private ProgressDialog loadingDialog;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // The dialog cannot be cancelled by the user; it only closes through the dismiss calls
            // in this class.
            loadingDialog = ProgressDialog.show(getSherlockActivity(), "", "Loading...", false, false);

            // Single-pane layouts get no date range spinner from this fragment.
            if (Global.isDualPane()) {
                ActionBar bar = getSherlockActivity().getSupportActionBar();
                LinearLayout layout = (LinearLayout) bar.getCustomView();
                // Reuses the bar's existing custom view so spinners from other fragments stay;
                // inflates top_bar only when the bar has none.
                if (layout == null) layout = (LinearLayout) LayoutInflater.from(getSherlockActivity()).inflate(Layout.top_bar, null);

                // A spinner is built on every create, but the id check below decides whether it is
                // actually added.
                DateRangeSpinner dateRangeSpinner = new DateRangeSpinner(getSherlockActivity(), null, AttrIds.actionDropDownStyle);
                // fixed id marks the spinner so it is added to the bar only once
                //noinspection ResourceType
                dateRangeSpinner.setId(12345);
                if (layout.findViewById(12345) == null) {
                    layout.addView(dateRangeSpinner);
                    bar.setCustomView(layout);
                }
            }
        }
        catch (Exception ex){
            // Failures are reported to ACRA without crashing, and the dialog is still dismissed
            // below.
            ACRA.getErrorReporter().handleSilentException(ex);
        }
        loadingDialog.dismiss();
	}
	
	@Override
	public void onResume() {
		// The listener is set on each resume because onPause clears it, so data changes reload the
		// stats only while the fragment is visible.
		Global.setFuelListener(new FuelListener() {
			@Override
			public void onFuelUpdated(String source) {
				// Falls back to all dates if an update arrives before onCreateView has set a
				// range.
				if (dateRange == null) {
					dateRange = DateUtils.getDateRange("All Dates");
				}
				loadStats(dateRange);
			}
		});
		super.onResume();
	}

	@Override
	public void onPause() {
		// Registered again in onResume.
		Global.setFuelListener(null);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {	
		try{
			// Inflated without a parent; the view is returned as is for the host to attach.
			contentView = (ViewGroup) inflater.inflate(Layout.fragment_stats, null);

			// Every new view starts again from "All Dates", dropping any range chosen earlier.
			dateRange = DateUtils.getDateRange("All Dates");
			dateRangeLabel = "All Dates";

			loadStats(dateRange);
			
			// The listener is set through a static method on the class, not on the spinner added
			// in onCreate.
			DateRangeSpinner.setOnDateRangeChangeCompleteListener(new OnDateRangeChangeCompleteListener(){
                @Override
                public void onDateRangeChangeComplete(Boolean changed, String rangeName, String[] customRange) {
                    try{
                        // A null customRange means rangeName names a preset range. Otherwise customRange
                        // holds a start and an end in "yyyy-MM-dd HH:mm:ss" form, and the label
                        // becomes "start-end".
                        if (customRange == null) {
                            dateRange = DateUtils.getDateRange(rangeName);
                            dateRangeLabel = rangeName;
                        } else {
                            dateRangeLabel = DateUtils.formatDate(customRange[0], 0, "yyyy-MM-dd HH:mm:ss") + "-" + DateUtils.formatDate(customRange[1], 0, "yyyy-MM-dd HH:mm:ss");
                            // The custom pair is loaded as given, with no further conversion.
                            dateRange = customRange;
                        }

                        loadStats(dateRange);
                    }
                    catch (Exception ex){
                        ACRA.getErrorReporter().handleSilentException(ex);
                    }
                }
            });
		}
		catch (Exception ex){
			ACRA.getErrorReporter().handleSilentException(ex);
			// On failure the fragment ends up with no view at all.
			return null;
		}
		return contentView;
	}

	protected void loadStats(String[] range) {
		try {
			// Every cost and fuel query below is limited to this vehicle id.
			String vehicleId = Global.getProperty("currentVehicleId");
			SharedPreferences settings = getSherlockActivity().getSharedPreferences(getString(StringResources.menu_settings), Context.MODE_PRIVATE);
			// Only the price rows use this scale: 3 decimals when "appendTenths" is on (its
			// default is true), otherwise 2.
			Integer priceScale = settings.getBoolean("appendTenths", true) ? 3 : 2;

			// A null range becomes a pair of null bounds so that range[0] and range[1] can be read
			// safely below.
			if ( range == null ) range = new String[]{ null, null };
			// Runs first on each load; the getOverallAverageEconomy, getOverallMinEconomy and
			// getOverallMaxEconomy calls below take no vehicle or range arguments.
			Global.populateEconomyLists (vehicleId, range[0], range[1]);
			// Unlike the cost getters, these two take the whole range array rather than its two
			// bounds.
			Double miles = Global.getMileageSpan (vehicleId, range);
			Integer days = Global.getDaysOwned(vehicleId, range);

			BigDecimal totalFuelCost = Global.getTotalFuelCost (vehicleId, range[0], range[1]);
			BigDecimal totalServiceCost = Global.getTotalServiceCost (vehicleId, range[0], range[1]);
			BigDecimal totalExpenseCost = Global.getTotalExpenseCost (vehicleId, range[0], range[1]);
			// Total is expense plus fuel plus service. Each per-day and per-mile row below divides
			// a total to 2 decimals with half-up rounding, or shows 0 when the divisor is not
			// positive: for example 100.00 over 3 days gives 33.33, and 100.00 over 300.0 miles
			// gives 0.33. Miles is turned into a BigDecimal from the double's exact binary value.
			BigDecimal totalCost = totalExpenseCost.add(totalFuelCost.add(totalServiceCost));

			// A total of exactly zero hides the stats and shows the none message, even if the
			// range has entries with no cost. Otherwise the unit captions are set again on every
			// load so they follow the current unit settings.
			if ( totalCost.compareTo(BigDecimal.ZERO) == 0 ) {
				((ScrollView)contentView.findViewById(DriverDiaryViewIds.svStats)).setVisibility(ScrollView.GONE);
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsNone)).setVisibility(TextView.VISIBLE);
			} else {
				((ScrollView)contentView.findViewById(DriverDiaryViewIds.svStats)).setVisibility(ScrollView.VISIBLE);
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsNone)).setVisibility(TextView.GONE);
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsRange)).setText(dateRangeLabel);
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalCostMileText)).setText(getString(StringResources.stats_costs_total_mile) + Global.formatDistanceShort("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalFuelCostMileText)).setText(getString(StringResources.stats_costs_fuel_mile) + Global.formatDistanceShort("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalServiceCostMileText)).setText(getString(StringResources.stats_costs_service_mile) + Global.formatDistanceShort("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalExpenseCostMileText)).setText(getString(StringResources.stats_costs_expense_mile) + Global.formatDistanceShort("", ":"));	
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelAverageMpgText)).setText(Global.formatMpgUnit("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelAverageGallonsText)).setText(Global.formatVolumeUnit("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelAverageMilesText)).setText(Global.formatDistanceUnit("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMinMpgText)).setText(Global.formatMpgUnit("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMinGallonsText)).setText(Global.formatVolumeUnit("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMinMilesText)).setText(Global.formatDistanceUnit("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMaxMpgText)).setText(Global.formatMpgUnit("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMaxGallonsText)).setText(Global.formatVolumeUnit("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMaxMilesText)).setText(Global.formatDistanceUnit("", ":"));	
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelTotalGallonsText)).setText(Global.formatVolumeUnit("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelTotalMilesText)).setText(Global.formatDistanceUnit("", ":"));
				
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalCost)).setText(CurrencyFormatter.formatCurrency(totalCost.toString(),1));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalCostDay)).setText(CurrencyFormatter.formatCurrency((days > 0 ? totalCost.divide(new BigDecimal(days), 2, BigDecimal.ROUND_HALF_UP) : 0).toString(), 1));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalCostMile)).setText(CurrencyFormatter.formatCurrency((miles > 0 ? totalCost.divide(new BigDecimal(miles), 2, BigDecimal.ROUND_HALF_UP) : 0).toString(), 1));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalFuelCost)).setText(CurrencyFormatter.formatCurrency(totalFuelCost.toString(),1));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalFuelCostDay)).setText(CurrencyFormatter.formatCurrency((days > 0 ? totalFuelCost.divide(new BigDecimal(days), 2, BigDecimal.ROUND_HALF_UP) : 0).toString(), 1));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalFuelCostMile)).setText(CurrencyFormatter.formatCurrency((miles > 0 ? totalFuelCost.divide(new BigDecimal(miles), 2, BigDecimal.ROUND_HALF_UP) : 0).toString(), 1));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalServiceCost)).setText(CurrencyFormatter.formatCurrency(totalServiceCost.toString(),1));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalServiceCostDay)).setText(CurrencyFormatter.formatCurrency((days > 0 ? totalServiceCost.divide(new BigDecimal(days), 2, BigDecimal.ROUND_HALF_UP) : 0).toString(), 1));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalServiceCostMile)).setText(CurrencyFormatter.formatCurrency((miles > 0 ? totalServiceCost.divide(new BigDecimal(miles), 2, BigDecimal.ROUND_HALF_UP) : 0).toString(), 1));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalExpenseCost)).setText(CurrencyFormatter.formatCurrency(totalExpenseCost.toString(),1));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalExpenseCostDay)).setText(CurrencyFormatter.formatCurrency((days > 0 ? totalExpenseCost.divide(new BigDecimal(days), 2, BigDecimal.ROUND_HALF_UP) : 0).toString(), 1));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTotalExpenseCostMile)).setText(CurrencyFormatter.formatCurrency((miles > 0 ? totalExpenseCost.divide(new BigDecimal(miles), 2, BigDecimal.ROUND_HALF_UP) : 0).toString(), 1));
				
				// Fuel detail rows are filled only when fuel cost is strictly positive; if it is
				// not, those views keep their layout text or the values from an earlier load.
				// Total miles is shown through NumberFormatter.formatString with arguments 1 and
				// 6.
				if (totalFuelCost.compareTo(BigDecimal.ZERO) == 1){
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelAverageMpg)).setText(Global.getOverallAverageEconomy());
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelAverageGallons)).setText(Global.getAverageGallons (vehicleId, range[0], range[1]));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelAverageMiles)).setText(Global.getAverageEconomy(vehicleId, range[0], range[1]));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelAveragePrice)).setText(Global.getAveragePrice(vehicleId, range[0], range[1], priceScale));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelAverageCost)).setText(Global.getAverageCost(vehicleId, range[0], range[1]));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMinMpg)).setText(Global.getOverallMinEconomy());
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMinGallons)).setText(Global.getMinGallons (vehicleId, range[0], range[1]));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMinMiles)).setText(Global.getMinEconomy (vehicleId, range[0], range[1]));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMinPrice)).setText(Global.getMinPrice (vehicleId, range[0], range[1], priceScale));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMinCost)).setText(Global.getMinCost (vehicleId, range[0], range[1]));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMaxMpg)).setText(Global.getOverallMaxEconomy());
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMaxGallons)).setText(Global.getMaxGallons (vehicleId, range[0], range[1]));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMaxMiles)).setText(Global.getMaxEconomy (vehicleId, range[0], range[1]));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMaxPrice)).setText(Global.getMaxPrice (vehicleId, range[0], range[1], priceScale));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelMaxCost)).setText(Global.getMaxCost (vehicleId, range[0], range[1]));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelTotalFillUps)).setText(Global.getFillUpCount(vehicleId, range[0], range[1]));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelTotalGallons)).setText(Global.getTotalGallons(vehicleId, range[0], range[1]));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelTotalMiles)).setText(NumberFormatter.formatString(miles.toString(), 1, 6));
					((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsFuelTotalCost)).setText(CurrencyFormatter.formatCurrency(totalFuelCost.toString(),1));
				}
			}
		} catch(Exception ex) {
			// Views set before the failure keep their new values, so a failed load can leave the
			// screen partly updated.
			ACRA.getErrorReporter().handleSilentException(ex);
		}
		
		// Runs after every load, including failed ones and loads started by listeners, on the
		// dialog that onCreate created.
		loadingDialog.dismiss();
	}
	
}
