/*
 * Shows fuel-up rows for a DiaryListFragment. newView caches seven child views in a RowHolder, and
 * bindView fills them from the current cursor row plus values looked up through Global by the
 * row's id. The economy field takes the first matching case in this order: excluded, partial,
 * missed (only when odometer is 0), last row with zero economy, zero economy on any earlier row,
 * and otherwise the value, colored against owner.fuelAverage. Every exception while binding is
 * reported silently through ACRA.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;
import com.brisalio.common.driverdiary.helpers.DateUtils;

import java.text.NumberFormat;
import java.text.ParseException;

import org.acra.ACRA;

public class FuelCursorAdapter extends android.support.v4.widget.CursorAdapter {
	final DiaryListFragment owner;
	private LayoutInflater inflater;
	
	public FuelCursorAdapter(DiaryListFragment owner, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.owner = owner;
		inflater = LayoutInflater.from(context);
	}
	  
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View rowView = inflater.inflate(Layout.fuel_row, null);
		RowHolder holder = new RowHolder();
		
		holder.miles = (TextView) rowView.findViewById(DriverDiaryViewIds.txtFuelMiles);
		holder.milesText = (TextView) rowView.findViewById(DriverDiaryViewIds.txtFuelMilesText);
    	holder.price = (TextView) rowView.findViewById(DriverDiaryViewIds.txtFuelPrice);
    	holder.date = (TextView) rowView.findViewById(DriverDiaryViewIds.txtfueldt);
    	holder.mpg = (TextView) rowView.findViewById(DriverDiaryViewIds.txtFuelMPG);
    	holder.mpgText = (TextView) rowView.findViewById(DriverDiaryViewIds.txtFuelMPGText);
    	holder.attachIcon = (ImageView) rowView.findViewById(DriverDiaryViewIds.imgAttach);
    	
    	rowView.setTag(holder);

    	return rowView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		try {
			// The economy string is parsed with the default locale's NumberFormat, so "12,5" under
			// a comma-decimal locale gives 12.5; text that does not start with a number raises
			// ParseException.
			Number result = NumberFormat.getInstance().parse(Global.getEconomyById(cursor.getString(cursor.getColumnIndex("id"))));
			// The parsed Number's toString gives dot-decimal text, which Float.parseFloat accepts;
			// for example 12.5 becomes "12.5".
			Float economy = Float.parseFloat(result.toString());
			Boolean partial = Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("partial")));
			Boolean missed = Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("missed")));	
			Boolean exclude = Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("exclude")));
			// A non-numeric odometer property makes parseInt throw, and the general catch reports
			// it.
			int odometer = Integer.parseInt(Global.getProperty("odometer"));
			// The preference defaults to true, so the price gets 3 rather than 2 as its last
			// formatter argument unless turned off.
			Boolean appendTenths = owner.preferences.getBoolean("appendTenths", true);
			
	    	RowHolder holder = (RowHolder)view.getTag();
	    	
	    	// With odometer 1 the row shows its stored miles value; any other setting shows the
	    	// distance delta Global computes for this id.
	    	holder.miles.setText(odometer == 1 ? cursor.getString(cursor.getColumnIndex("miles")) : Global.getDistanceDeltaById(cursor.getString(cursor.getColumnIndex("id"))));
	    	holder.milesText.setText(Global.formatDistanceUnitByIndex("", ":", cursor.getInt(cursor.getColumnIndex("distanceId"))));
	    	holder.price.setText(CurrencyFormatter.formatCurrencyRange(cursor.getString(cursor.getColumnIndex("price")), 1, appendTenths ? 3 : 2));
	    	holder.date.setText(DateUtils.formatDate(cursor.getString(cursor.getColumnIndex("dt")), 0, "yyyy-MM-dd HH:mm:ss"));
	    	
	    	int color;
	    	
	    	// Excluded wins over every other flag: the economy value is shown struck through in
	    	// white.
	    	if (exclude) {
	    		holder.mpg.setText(economy.toString());
	    		// Only this branch sets strike-through; every other branch clears it, because a
	    		// recycled view may still carry it.
	    		holder.mpg.setPaintFlags(holder.mpg.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    		holder.mpgText.setVisibility(View.VISIBLE);
	    		holder.mpgText.setText(Global.formatMpgUnit("", ""));
	    		color = Color.WHITE;
	    	}
	    	else if (partial) {
	    		holder.mpg.setText(StringResources.fuel_error_partial);
	    		holder.mpg.setPaintFlags(holder.mpg.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    		holder.mpgText.setVisibility(View.GONE);
	    		color = Color.parseColor("#FF33b5e5");
	    	}
	    	else if(missed && odometer == 0) {
	    		holder.mpg.setText(StringResources.fuel_error_missed);
	    		holder.mpg.setPaintFlags(holder.mpg.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    		holder.mpgText.setVisibility(View.GONE);
	    		color = Color.parseColor("#FF33b5e5");
	    	}
	    	else if ((cursor.isLast()) && (economy == 0.0F) && (odometer == 0)) {
	    		holder.mpg.setText(StringResources.fuel_error_initial);
	    		holder.mpg.setPaintFlags(holder.mpg.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    		holder.mpgText.setVisibility(View.GONE);
	    		color = Color.parseColor("#FF33b5e5");
	    	}
	    	else if ((cursor.isLast()) && (economy == 0.0F) && (odometer == 1)) {
	    		holder.mpg.setText(StringResources.fuel_error_data);
	    		holder.mpg.setPaintFlags(holder.mpg.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    		holder.mpgText.setVisibility(View.GONE);
	    		color = Color.parseColor("#FF33b5e5");
	    	}
	    	else if ((economy == 0.0F) && (!cursor.isLast())) {
	    		holder.mpg.setText(StringResources.fuel_error_previous_partial);
	    		holder.mpg.setPaintFlags(holder.mpg.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    		holder.mpgText.setVisibility(View.GONE);
	    		color = Color.parseColor("#FF33b5e5");
	    	}
	    	else {
	    		holder.mpg.setText(economy.toString());
	    		holder.mpg.setPaintFlags(holder.mpg.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    		holder.mpgText.setVisibility(View.VISIBLE);
	    		holder.mpgText.setText(Global.formatMpgUnit("", ""));
	    		// Global.getComparisonColor chooses the color from this row's economy and the
	    		// owner's fuelAverage.
	    		color = Global.getComparisonColor(economy, owner.fuelAverage);
	    	}
	    	
	    	// The chosen color goes to both the value and its unit text, whichever branch set it.
	    	holder.mpg.setTextColor(color);
	    	holder.mpgText.setTextColor(color);
	    	
	    	
			if (Global.isItemUsed(cursor.getString(cursor.getColumnIndex("id"))))
				holder.attachIcon.setVisibility(View.VISIBLE);
			else
				holder.attachIcon.setVisibility(View.GONE);
		}
    	catch(ParseException ex) {
    		ACRA.getErrorReporter().handleSilentException(ex);
    	}
    	catch(Exception ex) {
    		ACRA.getErrorReporter().handleSilentException(ex);
    	}
	}
}
