/*
 * Draws one row per vehicle from a cursor, with a check box that selects the current vehicle.
 * newView caches the row's views and attaches a single click listener. That listener reads the
 * vehicle id that bindView stores on the check box tag, saves it as the "currentVehicleId"
 * property and notifies Global.vehicleListener. bindView ticks only the row matching the
 * fragment's vehicleId and fills in the name, year, make and model. It draws a half-size "sold"
 * image behind sold vehicles and clears that background otherwise.
 */
package com.brisalio.common.driverdiary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DrawableIds;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;

import org.acra.ACRA;

/**************
 * VehicleCursorAdapter is used to draw vehicle entries
 **************/
public class VehicleCursorAdapter extends CursorAdapter {
	final DiaryListFragment fragment;
	private LayoutInflater inflater;

	public VehicleCursorAdapter(DiaryListFragment fragment, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.fragment = fragment;

		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {

		// The row's views are cached in the RowHolder tag for bindView.
		View retView = this.inflater.inflate(Layout.vehicle_row, null);
		RowHolder holder = new RowHolder();
		holder.vehicleCheck = (CheckBox) retView.findViewById(DriverDiaryViewIds.cbVehicles);
		holder.vehicleMake = (TextView) retView.findViewById(DriverDiaryViewIds.txtvehiclemake);
		holder.vehicleModel = (TextView) retView.findViewById(DriverDiaryViewIds.txtvehiclemodel);
		holder.vehicleYear = (TextView) retView.findViewById(DriverDiaryViewIds.txtvehicleyear);
		holder.vehicleTitle = (TextView) retView.findViewById(DriverDiaryViewIds.txtvehicletitle);
		holder.vehicleRow = (RelativeLayout)retView.findViewById(DriverDiaryViewIds.rlVehicleRow);
		retView.setTag(holder);

		// The listener is set once per row rather than on each bind. It reads the tag at click
		// time, and bindView rewrites that tag, so a reused row selects the vehicle it shows now.
		holder.vehicleCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Global.setProperty("currentVehicleId", ((CheckBox) v).getTag().toString());
				// The saved property comes first, so the listener is notified only after the new
				// vehicle id is stored.
				Global.vehicleListener.onVehicleChanged(true);
			}
		});
		return retView;
	}

	/**
	 * The lint check is suppressed because setBackground is reached only on Jelly Bean or later,
	 * as the version checks below ensure.
	 */
	@SuppressLint("NewApi")
	@Override
	public void bindView(View row, final Context context, final Cursor cur) {

		try {
			String vehID = cur.getString(cur.getColumnIndex("id"));
			String name = cur.getString(cur.getColumnIndex("name"));
			String year = cur.getString(cur.getColumnIndex("year"));
			String make = cur.getString(cur.getColumnIndex("make"));
			String model = cur.getString(cur.getColumnIndex("model"));
			// Only a stored value of exactly 1 counts as sold.
			Boolean isSold = (cur.getInt(cur.getColumnIndex("sold")) == 1 ? true : false);

			RowHolder holder = (RowHolder) row.getTag();
			// Only the row whose id equals the fragment's vehicleId is ticked, so the check boxes
			// act as a single choice.
			holder.vehicleCheck.setChecked(vehID.equals(fragment.vehicleId));
			holder.vehicleCheck.setTag(vehID);
			// A null or empty column is shown as an empty string.
			holder.vehicleTitle.setText(TextUtils.isEmpty(name) ? "" : name);
			holder.vehicleYear.setText(TextUtils.isEmpty(year) ? "" : year);
			holder.vehicleMake.setText(TextUtils.isEmpty(make) ? "" : make);
			holder.vehicleModel.setText(TextUtils.isEmpty(model) ? "" : model);
			if (isSold) {
				// The sold image is decoded at every bind and scaled to half its width and height,
				// so a 200x80 bitmap becomes 100x40, then centred horizontally as the row
				// background.
				Bitmap bmp = BitmapFactory.decodeResource(fragment.getResources(), DrawableIds.sold);
				bmp=Bitmap.createScaledBitmap(bmp, bmp.getWidth()/2, bmp.getHeight()/2, true);
				BitmapDrawable bmpd = new BitmapDrawable(fragment.getResources(), bmp);
				bmpd.setGravity(Gravity.CENTER_HORIZONTAL);
				// Versions before Jelly Bean set the background through setBackgroundDrawable, and
				// later versions use setBackground.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					holder.vehicleRow.setBackgroundDrawable(bmpd);
				}else {
					holder.vehicleRow.setBackground(bmpd);
				}
			} else {
				// Clearing the background keeps a reused row from still showing the sold image of
				// an earlier vehicle.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					holder.vehicleRow.setBackgroundDrawable(null);
				}else {
					 holder.vehicleRow.setBackground(null);
				}
			}
		} catch (Exception e) {
			// Any failure while binding is reported silently and the row stays partly bound.
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
}
