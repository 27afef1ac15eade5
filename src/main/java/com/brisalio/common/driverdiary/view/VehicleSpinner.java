/*
 * Spinner that lists vehicles which are not deleted and are shown in data, sorted by name, and
 * writes the chosen vehicle's id into Global properties. The constructor builds the adapter and
 * the selection listener before it starts the loader. When the loader finishes, onLoadFinished
 * swaps in the cursor and moves the selection to the stored currentVehicleId. The
 * isLoadingVehicleList flag is shared by the listener and onLoadFinished, so a selection made by
 * code is not written back to the stored vehicle or sent to the listeners.
 */
package com.brisalio.common.driverdiary.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.AttributeSet;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;

import org.acra.ACRA;

public class VehicleSpinner extends IcsSpinner implements LoaderManager.LoaderCallbacks<Cursor> {
	private SimpleCursorAdapter mAdapter;
	/**
	 * Starts true so the first selection event after the adapter gets data does not overwrite the
	 * stored vehicle. The listener clears it afterwards.
	 */
	Boolean isLoadingVehicleList = true;
	private Context ctx;
	
	public VehicleSpinner(final Context context) {
		this(context, null);
	}

	public VehicleSpinner(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VehicleSpinner(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// The context must be a SherlockFragmentActivity, otherwise the cast throws
		// ClassCastException.
		SherlockFragmentActivity activity = (SherlockFragmentActivity) this.getContext();
		this.ctx = context;
		
        // The adapter starts with no cursor and shows the "name" column in text1.
        mAdapter = new SimpleCursorAdapter(activity.getSupportActionBar().getThemedContext(), 
            Layout.sherlock_spinner_item, null, new String[]{ "name" }, 
            new int[]{android.R.id.text1}, 0x01);
        
        mAdapter.setDropDownViewResource(Layout.sherlock_spinner_dropdown_item);
        this.setAdapter(mAdapter); 
        this.setOnItemSelectedListener(new OnItemSelectedListener() {
        	
        	@Override
        	public void onItemSelected(IcsAdapterView<?> parent, View view,
        			int position, long id) {
        		try {
        			if (isLoadingVehicleList == false) {
	                    // Column 2 is "id" in the loader's projection (_id, name, id).
	                    Global.setProperty("currentVehicleId", ((Cursor)VehicleSpinner.this.getSelectedItem()).getString(2));
	                    Global.loadCurrentVehicle();
	                    if (Global.statsListener != null){
	                        Global.statsListener.onDataChanged(((Cursor)VehicleSpinner.this.getSelectedItem()).getString(2));
	                    }
	
	                    // Fuel listeners are notified only when the isDualPane property parses as
	                    // true.
	                    if ((Boolean.parseBoolean(Global.getProperty("isDualPane")) && Global.fuelListener != null)) {
	                        Global.fuelListener.onFuelUpdated(((Cursor)VehicleSpinner.this.getSelectedItem()).getString(2));
	                    }
	                    //Mark the menu to be reloaded
	                    Global.setProperty("ReloadMenu", "True");
        			}
        			// Cleared on every call, so only one selection event is skipped after the flag
        			// is set.
        			isLoadingVehicleList = false;
        		} catch(Exception e) {
        			ACRA.getErrorReporter().handleSilentException(e);
        		}
        	}
        	
        	@Override
        	public void onNothingSelected(IcsAdapterView<?> parent) {
        	}
        	});	
        
        // Id 0x01 leads to onCreateLoader below, with this spinner as the callbacks.
        activity.getSupportLoaderManager().restartLoader(0x01, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
		Loader<Cursor> loader;
		try {
			// Projection order matters, because column index 2 is read as the vehicle id in both
			// other methods.
			loader = new CursorLoader(this.ctx, VehiclesColumns.CONTENT_URI, new String[] { "_id", "name", "id" }, "deleted=? AND showInData=?", new String[] { "0", "1" }, "name"); 
		} catch(Exception e) {
			// On failure the loader is null and the error is only reported.
			loader = null;
			ACRA.getErrorReporter().handleSilentException(e);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		try {
			mAdapter.swapCursor(data);
		
			// Uses the same selection and sort order as the loader, so a row position here is
			// taken as the adapter position.
			Cursor vehiclesCursor = this.ctx.getContentResolver().query(VehiclesColumns.CONTENT_URI, new String[] { "_id", "name", "id" }, "deleted=? AND showInData=?", new String[] { "0", "1" }, "name");
			if (vehiclesCursor != null) {
				while(vehiclesCursor.moveToNext()) {
					// If no row matches currentVehicleId, the selection is left unchanged.
					if (vehiclesCursor.getString(2).equals(Global.getProperty("currentVehicleId"))) {
						// The listener fires later, after layout, when the position changes. It
						// sees true, does not write the vehicle back and clears the flag itself.
						if (vehiclesCursor.getPosition() != this.getSelectedItemPosition()) {
							this.isLoadingVehicleList = true;
						}
						this.setSelection(vehiclesCursor.getPosition());
						break;
					}
				}
				// Reached after both a match with break and a full scan, so the cursor is always
				// closed unless an exception is thrown.
				vehiclesCursor.close();
			}
		} catch(Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}


	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		// Drops the adapter's reference to the old cursor once the loader resets.
		this.mAdapter.swapCursor(null);
	}
}
