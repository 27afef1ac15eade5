/*
 * Fills list rows from a cursor of fuel records. newView inflates the row layout and stores its
 * child views in a RowViewHolder as the view's tag. bindView, which also runs for recycled views,
 * reads that tag and fills distance, price and date. It then picks one message and colour for the
 * economy field through an ordered chain of cases. It reads the host fragment's prefs and
 * fuelAverage. Any exception while binding is reported silently through ACRA.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;

import java.text.NumberFormat;
import java.text.ParseException;

import org.acra.ACRA;

public class FuelRowAdapter extends CursorAdapter  {
	
	/**
	 * Owning fragment; bindView reads its prefs and its fuelAverage, which sets the colour of a
	 * plain economy value.
	 */
	final RecordListFragment host;	
	private LayoutInflater inflater;
	
	public FuelRowAdapter(final RecordListFragment host, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.host = host;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View newView(Context context, final Cursor cursor, ViewGroup parent){
		// The layout is inflated without a parent, so the list supplies the row's parent when it
		// attaches it.
		final View retval = inflater.inflate(Layout.fuel_row,null);

		RowViewHolder viewHolder = new RowViewHolder();
		viewHolder.milesText = (TextView)retval.findViewById(DriverDiaryViewIds.txtFuelMiles);
		viewHolder.milesLabel = (TextView)retval.findViewById(DriverDiaryViewIds.txtFuelMilesText);
		viewHolder.priceText = (TextView)retval.findViewById(DriverDiaryViewIds.txtFuelPrice);
		viewHolder.dateText = (TextView)retval.findViewById(DriverDiaryViewIds.txtfueldt);
		viewHolder.mpgText = (TextView)retval.findViewById(DriverDiaryViewIds.txtFuelMPG);
		viewHolder.mpgLabel = (TextView)retval.findViewById(DriverDiaryViewIds.txtFuelMPGText);
		viewHolder.attachIcon = (ImageView)retval.findViewById(DriverDiaryViewIds.imgAttach);
		
		// Caching the holder as the tag lets bindView fill a recycled row with a cast instead of
		// repeated findViewById lookups.
		retval.setTag(viewHolder);

		return retval;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor){
    try {
      int color;

      // The economy string is parsed with the default locale's number format, then parsed again as
      // a Float. In a locale with a decimal comma, "25,4" becomes 25.4. A string that doesn't
      // start with a number throws ParseException before any view is set.
      NumberFormat format = NumberFormat.getInstance();
      Number number = format.parse(Global.getEconomyById(cursor.getString(cursor.getColumnIndex("id"))));
      Float mpg = Float.parseFloat(number.toString());
      // partial is read from the "partial" column; a nonzero value selects the partial-fill
      // message below.
      Boolean partial = Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("partial")));
      Boolean missed = Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("missed")));
      Boolean excluded = Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("exclude")));
      // This value picks the distance shown: 1 shows the raw "miles" column, anything else shows
      // the delta for this id. 0 also gates the missed and initial messages, 1 the data error. A non-numeric
      // property throws and is caught at the end.
      int odometer = Integer.parseInt(Global.getProperty("odometer"));
      // Defaults to true, which passes 3 rather than 2 as the last argument when the price is
      // formatted.
      Boolean appendTenths = host.prefs.getBoolean("appendTenths", true);

      RowViewHolder viewHolder = (RowViewHolder) view.getTag();

      // With odometer 1 the stored "miles" text is shown as it is. Otherwise the delta that Global
      // computes for this row's id is shown.
      viewHolder.milesText.setText(
        (odometer == 1) ? cursor.getString(cursor.getColumnIndex("miles"))
          : Global.getDistanceDeltaById(cursor.getString(cursor.getColumnIndex("id")))
      );

      viewHolder.milesLabel.setText(Global.formatDistanceUnitByIndex("", ":", cursor.getInt(cursor.getColumnIndex("distanceId"))));

      viewHolder.priceText.setText(
        CurrencyFormatter.formatCurrencyRange(
          cursor.getString(cursor.getColumnIndex("price")),
          1,
          (appendTenths) ? 3 : 2
        )
      );

      viewHolder.dateText.setText(
        DateUtils.formatDateTime(
          cursor.getString(cursor.getColumnIndex("dt")),
          0,
          "yyyy-MM-dd HH:mm:ss"
        )
      );

      // -------------------------------------------
      // Figure out what kind of phrase we need to display for this record;
      // some are error states, others aren't
      // -------------------------------------------
      if (excluded) {
        // Excluded wins over every other case, so an excluded partial fill still shows its number,
        // struck through and coloured white rather than compared with the average.
        viewHolder.mpgText.setText(mpg.toString());
        viewHolder.mpgText.setPaintFlags(viewHolder.mpgText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.mpgLabel.setVisibility(View.VISIBLE);
        viewHolder.mpgLabel.setText(Global.formatMpgUnit("", ""));
        color = android.graphics.Color.WHITE;
      } else if (partial) {
        viewHolder.mpgText.setText(StringResources.fuel_error_partial);
        // Each branch sets or clears the strike-through flag because rows are recycled. Without
        // this, a struck-out excluded row would leave its strike on the next record bound into
        // that view.
        viewHolder.mpgText.setPaintFlags(viewHolder.mpgText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.mpgLabel.setVisibility(View.GONE);
        color = android.graphics.Color.parseColor("#FF33b5e5");
      } else if (missed && (odometer == 0)) {
        viewHolder.mpgText.setText(StringResources.fuel_error_missed);
        viewHolder.mpgText.setPaintFlags(viewHolder.mpgText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.mpgLabel.setVisibility(View.GONE);
        color = android.graphics.Color.parseColor("#FF33b5e5");
      } else if (cursor.isLast() && mpg == 0 && odometer == 0) {
        // Zero economy on the last cursor row gives the initial message when odometer is 0 and the
        // data message when it is 1. Any other odometer value falls through to the plain display.
        viewHolder.mpgText.setText(StringResources.fuel_error_initial);
        viewHolder.mpgText.setPaintFlags(viewHolder.mpgText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.mpgLabel.setVisibility(View.GONE);
        color = android.graphics.Color.parseColor("#FF33b5e5");
      } else if (cursor.isLast() && mpg == 0 && odometer == 1) {
        viewHolder.mpgText.setText(StringResources.fuel_error_data);
        viewHolder.mpgText.setPaintFlags(viewHolder.mpgText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.mpgLabel.setVisibility(View.GONE);
        color = android.graphics.Color.parseColor("#FF33b5e5");
      } else if ((mpg == 0) && (cursor.isLast() == false)) {
        // A zero economy on any row except the last shows the previous-partial message.
        viewHolder.mpgText.setText(StringResources.fuel_error_previous_partial);
        viewHolder.mpgText.setPaintFlags(viewHolder.mpgText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.mpgLabel.setVisibility(View.GONE);
        color = android.graphics.Color.parseColor("#FF33b5e5");
      } else {
        viewHolder.mpgText.setText(mpg.toString());
        viewHolder.mpgText.setPaintFlags(viewHolder.mpgText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.mpgLabel.setVisibility(View.VISIBLE);
        viewHolder.mpgLabel.setText(Global.formatMpgUnit("", ""));
        // Only this plain case colours the value against the host's average; the message cases use
        // the fixed blue.
        color = Global.getComparisonColor(mpg, host.fuelAverage);
      }

      // The label gets the colour as well, even when it is hidden, so it is already right the next
      // time it is shown.
      viewHolder.mpgText.setTextColor(color);
      viewHolder.mpgLabel.setTextColor(color);

      // -------------------------------------------
      // Show Attachment Icon
      // -------------------------------------------
      if (Global.isItemUsed(cursor.getString(cursor.getColumnIndex("id")))) {
        // Both branches set visibility, so a recycled row never keeps the icon from an earlier
        // record.
        viewHolder.attachIcon.setVisibility(View.VISIBLE);
      } else {
        viewHolder.attachIcon.setVisibility(View.GONE);
      }
    } catch (ParseException e) {
      // A parse failure stops binding at the economy read, so the whole row keeps whatever a
      // recycled view last showed.
      ACRA.getErrorReporter().handleSilentException(e);
    } catch (Exception e) {
      ACRA.getErrorReporter().handleSilentException(e);
    }
	}
}
