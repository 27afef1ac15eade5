/*
 * Renders each vehicle row of a cursor-backed list: title, year, make, model, a checkbox marking
 * the current vehicle, and a half-size "sold" image as the row background when the row is flagged
 * sold. newView inflates a row and caches its child views in a RowViewHolder stored as the view's
 * tag. bindView fills that holder from the cursor's id, name, year, make, model and sold columns.
 * Ticking a checkbox stores the vehicle id tagged on it as the currentVehicleId property. On each
 * bind the box's state is set by comparing the row id with the host fragment's currentVehicleId
 * field.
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

public class VehicleRowAdapter extends CursorAdapter {
    private LayoutInflater inflater;

    /**
     * The host supplies the currentVehicleId compared during binding and the Resources used to
     * load the sold image.
     */
    final RecordListFragment host;

    public VehicleRowAdapter(RecordListFragment host, Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.host = host;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = this.inflater.inflate(Layout.vehicle_row, null);
        RowViewHolder holder = new RowViewHolder();
        holder.vehicleCheck = (CheckBox)view.findViewById(DriverDiaryViewIds.cbVehicles);
        holder.makeText = (TextView)view.findViewById(DriverDiaryViewIds.txtvehiclemake);
        holder.modelText = (TextView)view.findViewById(DriverDiaryViewIds.txtvehiclemodel);
        holder.yearText = (TextView)view.findViewById(DriverDiaryViewIds.txtvehicleyear);
        holder.titleText = (TextView)view.findViewById(DriverDiaryViewIds.txtvehicletitle);
        holder.rowLayout = (RelativeLayout)view.findViewById(DriverDiaryViewIds.rlVehicleRow);
        view.setTag(holder);

        // The listener is attached once per inflated row and reads the checkbox tag at click time,
        // so a recycled row reports the id it was bound to last.
        holder.vehicleCheck.setOnClickListener  (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.setProperty("currentVehicleId", ((CheckBox)v).getTag().toString());
            }
        });

        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        try
        {
            // Every value is read as a string, including id, so the comparison below is a string
            // equality.
            String vehicleId = cursor.getString(cursor.getColumnIndex("id"));
            String title = cursor.getString(cursor.getColumnIndex("name"));
            String year = cursor.getString(cursor.getColumnIndex("year"));
            String make = cursor.getString(cursor.getColumnIndex("make"));
            String model = cursor.getString(cursor.getColumnIndex("model"));
            // Only a stored value of 1 counts as sold; any other integer means not sold.
            Boolean sold = cursor.getInt(cursor.getColumnIndex("sold")) == 1 ? true : false;

            RowViewHolder holder = (RowViewHolder)view.getTag();

            // A null id makes equals throw; the catch below then leaves this row only partly
            // bound.
            holder.vehicleCheck.setChecked(vehicleId.equals(this.host.currentVehicleId));
            // The id is stored on the checkbox for the click listener set up in newView.
            holder.vehicleCheck.setTag(vehicleId);

            // Null or empty values become "", so a recycled row never keeps the previous vehicle's
            // text.
            holder.titleText.setText(TextUtils.isEmpty(title) ? "" : title);
            holder.yearText.setText(TextUtils.isEmpty(year) ? "" : year);
            holder.makeText.setText(TextUtils.isEmpty(make) ? "" : make);
            holder.modelText.setText(TextUtils.isEmpty(model) ? "" : model);

            if (sold) {
                Bitmap original = BitmapFactory.decodeResource(this.host.getResources(), DrawableIds.sold);
                // Halves both dimensions with filtering; a 200×100 image becomes 100×50. It is
                // decoded afresh on every bind of a sold row.
                Bitmap resized = Bitmap.createScaledBitmap(original, original.getWidth()/2, original.getHeight()/2, true);
           	    BitmapDrawable bd = new BitmapDrawable(this.host.getResources(), resized);
                bd.setGravity(Gravity.CENTER_HORIZONTAL);
            	// setBackground exists only from Jelly Bean on, so older devices fall back to
            	// setBackgroundDrawable.
            	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            		holder.rowLayout.setBackgroundDrawable(bd);
            	}
            	else {
                    holder.rowLayout.setBackground(bd);            		
            	}
            }
            else {
            	// The background is cleared explicitly because rows are recycled; otherwise an
            	// unsold vehicle could keep the sold image from an earlier binding.
            	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    holder.rowLayout.setBackgroundDrawable(null);
            	}
            	else {
                    holder.rowLayout.setBackground(null);           		
            	}
            }
                        
        }
        catch (Exception e)
        {
            // The error is reported without a crash, and the row keeps whatever was bound before
            // the failure.
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }
}
