/*
 * Background lookup that turns a coordinate pair into a town, a street address and the nearest
 * saved location of the requested type, then hands them to LocationHelper's shared callback on the
 * UI thread. Reverse geocoding only runs when the network is available, while the saved-location
 * match reads the local provider either way, so an offline result can carry a place but no town or
 * address.
 */
package com.brisalio.common.driverdiary.location;

import android.content.Context;
import android.database.Cursor;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.providers.LocationsColumns;

import java.io.IOException;
import java.util.Locale;

import org.acra.ACRA;

class AddressAndPlaceLookupTask extends AsyncTask<double[], Void, String[]> {

	Context context;

	public AddressAndPlaceLookupTask(Context context) {
		this.context = context;
	}

	/**
	 * Written in the background and read in deliverResult; AsyncTask orders the two, so the
	 * coordinates reported are the ones that were looked up.
	 */
	double[] location = null;

	/**
	 * Get town, address and nearby known place for coordinates
	 * 
	 * @param locationArg Latitude and longitude in an array
	 * @return Town, place id, place name and address; null without coordinates or on error
	 */
	protected String[] lookupPlace(double[]... locationArg) {
		// 0 - town, 1 - id, 2 - name, 3 - address 
		String[] details = new String[] {null, null, null, null};
		
		location = locationArg[0];
		
		try {
			if ( (location != null) && (location.length > 0) ) {
				
				// Reverse geocode address
				
				if (Global.isNetworkAvailable()) {
					// The list is kept in the static LocationHelper.addresses, which every lookup
					// task overwrites.
					LocationHelper.addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location[0], location[1], 1);				
					if (LocationHelper.addresses != null && LocationHelper.addresses.size() > 0) {					
						details[0] = LocationHelper.addresses.get(0).getLocality();
						
						StringBuilder strAddress = new StringBuilder();
						for ( int i = 0; i < LocationHelper.addresses.get(0).getMaxAddressLineIndex() + 1; i++ ) {
							strAddress.append(LocationHelper.addresses.get(0).getAddressLine(i) + "\n");
						}
						details[3] = strAddress.toString();
					}
				}
				
				Cursor cursor = context.getContentResolver().query(
		        		LocationsColumns.CONTENT_URI,
		                new String[] { "latitude", "longitude", "id", "name" },
		                "deleted = ? AND locationType = ? AND latitude IS NOT NULL",
		                new String[] { "0", LocationHelper.locationType },
		                "name"
		        );
		        
		        if (cursor != null) {
		            // Rows come in name order and the first within 50 metres wins, so with saved
		            // places 30 m and 10 m away the alphabetically earlier one is taken, not the
		            // nearer.
		            while (cursor.moveToNext()) {
		                float distance[] = new float[1];
		            	Location.distanceBetween (location[0], location[1], cursor.getDouble(0), cursor.getDouble(1), distance);
		                if (distance[0] < 50.0F) {
		                	details[1] = cursor.getString(2);
		                	details[2] = cursor.getString(3);
			            	break;
		                }		            
		            }
		            cursor.close();
		        }
			} else {
				return null;
			}
		} catch (IllegalArgumentException e) {
			ACRA.getErrorReporter().handleSilentException(e);
			return null;
		} catch (IOException e) {
			return null;
		}
		return details;
	}

	@Override
	protected String[] doInBackground(double[]... params) {
		return lookupPlace(params);
	}

	@Override
	protected void onPostExecute(String[] details) {
		deliverResult(details);
	}

	protected void deliverResult(String[] details) {
		if (details != null) {
			// Index 2 (name) is passed as premises and index 1 (id) as locationId.
			LocationHelper.callback.onLocation(true, context, location, details[0], details[2], details[3], details[1]);
		} else {
			LocationHelper.callback.onLocation(false, context, null, null, null, null, null);
		}

		super.onPostExecute(details);
	}
}
