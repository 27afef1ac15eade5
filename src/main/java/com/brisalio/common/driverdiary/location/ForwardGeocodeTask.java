/*
 * Forward geocodes a typed address to a latitude/longitude pair in the background, showing a
 * progress dialog while it runs, then dismisses the dialog and reports through LocationHelper's
 * callback.
 */
package com.brisalio.common.driverdiary.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;

import java.io.IOException;
import java.util.Locale;

class ForwardGeocodeTask extends AsyncTask<String, Void, double[]> {
    Context context;
    private ProgressDialog progressDialog;    
    
	public ForwardGeocodeTask(Context context) {    
        this.context = context;
        progressDialog = new ProgressDialog(this.context);
    }
	
	@Override
	protected void onPreExecute() {
		 // Not cancellable, so the dialog stays up until deliverResult dismisses it.
		 progressDialog.setCancelable(false);
		 progressDialog.setIndeterminate(true);        
  	     progressDialog.setMessage( context.getString(StringResources.location_get_coords) );
  	     progressDialog.show();          
	    super.onPreExecute();
	}
	
    @Override
    protected double[] doInBackground(String... address) {
    	double[] coords = null;
    	String place = address[0];
    	try {
			// An empty or null address and a missing network both skip the geocoder; only the
			// first match is used.
			if ( (Global.isNetworkAvailable()) && (!TextUtils.isEmpty(place)) ) {
				LocationHelper.addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(place, 1);
				if (LocationHelper.addresses != null && LocationHelper.addresses.size() > 0) {
					// A match at 48.85, 2.35 gives {48.85, 2.35}, latitude first as the callback
					// expects.
					coords =  new double[] {LocationHelper.addresses.get(0).getLatitude(), LocationHelper.addresses.get(0).getLongitude()};
				} else {
					coords = null;
				}
			} else {
				coords = null;
			}
		} catch (IOException e) {
		}
		return coords;   	
    }
	
    @Override
    protected void onPostExecute(double[] coords) {
    	deliverResult(coords);
    }
    
    protected void deliverResult(double[] coords) {
    	// Dismissal comes first so the dialog is gone whatever the outcome; a null result, from no
    	// match, no network or an IOException, is reported as a failure.
    	if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    	if (coords != null) {
    		LocationHelper.callback.onLocation(true, context, coords, null, null, null, null);			
		} else {
			LocationHelper.callback.onLocation(false, context, null, null, null, null, null);
		}    	
    	super.onPostExecute(coords);
    }
}
