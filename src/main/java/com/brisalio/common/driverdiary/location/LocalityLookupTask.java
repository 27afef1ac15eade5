/*
 * Reverse geocodes a coordinate pair to its town (locality) in the background and passes it, with
 * the coordinates, to LocationHelper's callback.
 */
package com.brisalio.common.driverdiary.location;

import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.brisalio.common.driverdiary.Global;

import java.io.IOException;
import java.util.Locale;

class LocalityLookupTask extends AsyncTask {

	Context context;

	public LocalityLookupTask(Context context) {
		this.context = context;
	}

	double[] location = null;

	/**
	 * Get locality for coordinates
	 * 
	 * @param locationArg Latitude and longitude in an array
	 * @return Town name
	 */
	protected String reverseGeocodeLocality(double[]... locationArg) {
		String town = null;

		location = locationArg[0];

		try {
			// An unavailable network, empty coordinates, no match or an IOException all give a
			// null town.
			if ((Global.isNetworkAvailable()) && (location != null) && (location.length > 0)) {
				LocationHelper.addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location[0], location[1], 1);
				if (LocationHelper.addresses != null && LocationHelper.addresses.size() > 0) {
					town = LocationHelper.addresses.get(0).getLocality();
				} else {
					town = null;
				}
			} else {
				town = null;
			}
		} catch (IOException e) {
		}
		return town;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The raw params array is cast to double[][]; callers wrap the pair as new
		// double[][]{coords}.
		return reverseGeocodeLocality((double[][]) params);
	}

	@Override
	protected void onPostExecute(Object town) {
		deliverResult((String) town);
	}

	protected void deliverResult(String town) {
		// Reported as success even for a null town, so receivers must check the town.
		LocationHelper.callback.onLocation(true, context, location, town, null, null, null);
		super.onPostExecute(town);
	}
}
