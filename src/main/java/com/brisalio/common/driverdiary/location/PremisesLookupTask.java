/*
 * Reverse geocodes a coordinate pair to the premises name of the first geocoder match in the
 * background and passes only that name to LocationHelper's callback.
 */
package com.brisalio.common.driverdiary.location;

import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.brisalio.common.driverdiary.Global;

import java.io.IOException;
import java.util.Locale;

class PremisesLookupTask extends AsyncTask {

	Context context;

	public PremisesLookupTask(Context context) {
		this.context = context;
	}

	/**
	 * Get premises for coordinates
	 * 
	 * @param locationArg Latitude and longitude in an array
	 * @return Premises name
	 */
	protected String reverseGeocodePremises(double[]... locationArg) {
		String premises = null;

		// Kept local, so unlike the other lookup tasks no coordinates are reported: the callback
		// gets null coords alongside the premises.
		double[] locationCoords = locationArg[0];

		try {
			// No network, empty coordinates, no match or an IOException give null premises, which
			// deliverResult still flags as success.
			if ((Global.isNetworkAvailable()) && (locationCoords != null) && (locationCoords.length > 0)) {
				LocationHelper.addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(locationCoords[0], locationCoords[1], 1);
				if (LocationHelper.addresses != null && LocationHelper.addresses.size() > 0) {
					premises = LocationHelper.addresses.get(0).getPremises();
				} else {
					premises = null;
				}
			} else {
				premises = null;
			}
		} catch (IOException e) {
		}
		return premises;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Callers wrap the pair as new double[][]{coords}, so the cast to double[][] holds and
		// element 0 is the pair.
		return reverseGeocodePremises((double[][]) params);
	}

	@Override
	protected void onPostExecute(Object premises) {
		deliverResult((String) premises);
	}

	protected void deliverResult(String premises) {
		LocationHelper.callback.onLocation(true, context, null, null, premises, null, null);
		super.onPostExecute(premises);
	}
}
