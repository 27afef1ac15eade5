/*
 * Reverse geocodes one coordinate pair to a multi-line address in the background and reports it
 * through LocationHelper's callback with only coordinates and address filled.
 */
package com.brisalio.common.driverdiary.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.brisalio.common.driverdiary.Global;

import java.io.IOException;
import java.util.Locale;

class AddressLookupTask extends AsyncTask {

	Context context;
	
    public AddressLookupTask(Context context) {    
        this.context = context;
    }
	
	
    double[] location = null;
    
    /**
	 * Reverse geocode coordinates to an address
	 * @param locationArg Latitude and longitude in an array
	 * @return Address
	 */
	protected String reverseGeocode(double[]... locationArg) {
		String addr = null;
		
		location = locationArg[0];
		
    	try {
			// No network, no coordinates or an IOException all end with a null address.
			if ( (Global.isNetworkAvailable()) && (location != null) && (location.length > 0)) {				
				LocationHelper.addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location[0], location[1], 1);
				if (LocationHelper.addresses != null && LocationHelper.addresses.size() > 0) {		
	        		
					Address address = LocationHelper.addresses.get(0);
					StringBuilder strAddress = new StringBuilder();
		    	   	
		    	   	// Each address line gets a trailing newline; a maximum index of 2 yields three
		    	   	// lines.
		    	   	for ( int i = 0; i < address.getMaxAddressLineIndex() + 1; i++ ) {
			    	   	strAddress.append(address.getAddressLine(i) + "\n");
			    	}
		    	   	addr = strAddress.toString();
	        	}
			} else {
				addr = null;
			}
		} catch (IOException e) {
		}	        	
    	return addr;
	}
	
	@Override
    protected Object doInBackground(Object[] params) {
        // Callers pass new double[][]{coords}, so the raw Object[] casts to double[][] and element
        // 0 is the pair.
        return reverseGeocode((double[][]) params);  
    }
    
    @Override
    protected void onPostExecute(Object addr) {
    	deliverResult((String) addr);   	                    
    }
    
    protected void deliverResult(String addr) {
    	// The success flag is true even when addr is null, so receivers must test the address
    	// itself.
    	LocationHelper.callback.onLocation(true, context, location, null, null, addr, null);
        super.onPostExecute(addr);
    }
}
