/*
 * Coordinates device location lookups through static state: startLocating records the caller's
 * context, lookup mode and location type, reports a cached position at once, then asks for a live
 * one from GPS or else the network. Live GPS positions arrive as messages on handler from a
 * LocationTask watcher and network positions through networkListener; both dispatch by mode to a
 * geocoding task or straight to the callback. Every result reaches the single callback from
 * setCallback, so it must be set before locating starts. geocodeAddress and reverseGeocode start
 * one-off tasks, and stopLocating signals LocationTask and removes the network listener.
 */
package com.brisalio.common.driverdiary.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.location.LocationSource;
import com.brisalio.common.driverdiary.tasks.LocationTask;

import java.util.List;

import org.acra.ACRA;

public final class LocationHelper {
	
	static LocationManager locationManager;
	private static Location lastLocation;
	private static LocationTask locationWatcher;
	
	/**
	 * Last geocoder result, overwritten by each lookup task as it runs.
	 */
	static List<Address> addresses;
	
	/**
	 * Set by startLocating and read later by handler, networkListener and the provider checks, so
	 * a second startLocating call redirects the results of one still running.
	 */
	static Context context;	
	static int mode;
	static String locationType;
	
	protected static LocationCallback callback;
	
	/**
	 * Set callback to receive location info
	 * @param listener listener implementing LocationCallback  interface
	 */
	public static void setCallback(LocationCallback listener) {
		// Replaces any earlier listener; every task and listener reads this one field when it
		// delivers.
		callback = listener;
	}
	
	/**
	 * Start locating device
	 * @param context Context of caller
	 * @param mode Lookup mode: 0=address, 1=town, 2=premises, 3=town, address and known place (fresh fixes only), other=coordinates only
	 * @param locationType Type for known location lookup
	 */
	public static void startLocating(final Context context, int mode, String locationType) {		
		
		LocationHelper.context = context;			
		LocationHelper.mode = mode;
		LocationHelper.locationType = locationType;
		
		// Get location settings

		SharedPreferences prefs = context.getSharedPreferences(context.getString(StringResources.menu_settings), 0);
		// With enableLocation off or unset, nothing happens and no callback is made.
		boolean locationEnabled = prefs.getBoolean("enableLocation", false);

		if (locationEnabled) {

			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			
			// Try to get cached coordinates
			lastLocation = null;
			
			// The cached position comes from GPS when present and enabled, else from the network
			// provider; both may be null, leaving only the live request below to answer.
			if ( (hasLocationFeature()) && (isGpsEnabled()) ) {
				lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			
			if ( (lastLocation == null) && (isNetworkEnabled()) ) {
				lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			
			if (lastLocation != null) {
				double[] locationCoords = new double[] {lastLocation.getLatitude(), lastLocation.getLongitude()};
				
				// A cached position can produce a callback here and another when the live one
				// arrives, so receivers may be called twice; in mode 1 LocalityLookupTask runs and
				// the callback gets the town.
				switch (mode) {
					case 0:
						new AddressLookupTask(context).execute(new double[][] {locationCoords});
						break;
					case 1:
						new LocalityLookupTask(context).execute(new double[][] {locationCoords});
						break;
					case 2:
						new PremisesLookupTask(context).execute(new double[][] {locationCoords});
						break;
					default:
						callback.onLocation(true, context, locationCoords, null, null, null, null);
						break;
				}			
			}		
			
			// Update coordinates using GPS, or the network when GPS is off
			
			if ( (hasLocationFeature()) && (isGpsEnabled()) ) {					
				Toast.makeText(context, StringResources.location_get_gps, Toast.LENGTH_LONG).show();				
				gpsListener = new LocationSource();
				// Zero minimum time and distance request every GPS update; LocationTask watches
				// gpsListener and reports through handler.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);				
				locationWatcher = new LocationTask(handler, locationManager, gpsListener);
				locationWatcher.start();
			} else if (isNetworkEnabled()) {
				Toast.makeText(context, StringResources.location_gps_disabled, Toast.LENGTH_LONG).show();				
				// The network listener removes itself after its first position, so this is a
				// one-shot request.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
			}
		}
	}
	
	/**
	 * Created when the class is initialised, so it is bound to that thread's Looper and
	 * handleMessage runs there.
	 */
	static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Bundle bundle = msg.getData();
        	// Bundle keys from LocationTask: acquired with latitude and longitude means a
        	// position, cancelled ends with a failure callback, and neither falls back to network
        	// updates.
        	boolean gotLocation = bundle.getBoolean("acquired");
        	boolean terminated = bundle.getBoolean("cancelled");
        	
        	if (gotLocation) {
        		double[] locationCoords = new double[] {bundle.getDouble("latitude"), bundle.getDouble("longitude")};
        		switch (mode) {
					case 0:
						new AddressLookupTask(context).execute(new double[][] {locationCoords});
						break;
					case 1:
						new LocalityLookupTask(context).execute(new double[][] {locationCoords});
						break;
					case 2:
						new PremisesLookupTask(context).execute(new double[][] {locationCoords});
						break;
					case 3:
						new AddressAndPlaceLookupTask(context).execute(new double[][] {locationCoords});
						break;
					default:
						callback.onLocation(true, context, locationCoords, null, null, null, null);
						break;
				}        		
        	} else if (terminated) {
        		callback.onLocation(false, context, null, null, null, null, null);
        	} else {
        		// Try network lookup
        		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
        	}
        }
    };
    
	/**
	 * Dispatches the first network position by the current mode and then unregisters itself.
	 */
	static LocationListener networkListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			double[] locationCoords = new double[] {location.getLatitude(), location.getLongitude()};
            	switch (mode) {
        		case 0:
					new AddressLookupTask(context).execute(new double[][] {locationCoords});
					break;
				case 1:
					new LocalityLookupTask(context).execute(new double[][] {locationCoords});
					break;
				case 2:
					new PremisesLookupTask(context).execute(new double[][] {locationCoords});
					break;
				case 3:
					new AddressAndPlaceLookupTask(context).execute(new double[][] {locationCoords});
					break;
				default:
					callback.onLocation(true, context, locationCoords, null, null, null, null);
					break;
			} 
			locationManager.removeUpdates(networkListener);          			
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}    	
    };
	    
	private static LocationSource gpsListener;
	
    /*
     * Geocoding and reverse geocoding methods
     */
    
    /**
     * Get coordinates for a given address using forward geocoding	
     * @param context Context of caller
     * @param address Address to be geocoded
     */
    public static void geocodeAddress(final Context context, String address) {    	
    	try {
    		// Exceptions raised while creating or starting the task go to ACRA silently; results
    		// still arrive through callback.
    		new ForwardGeocodeTask(context).execute(address);
    	} catch (Exception e) {
    		ACRA.getErrorReporter().handleSilentException(e);
    	}
    }
    
    /**
     * Get address for a given set of coordinates using reverse geocoding
     * @param context Context of caller
     * @param locationCoords Array of coordinates (latitude/pos 0, longitude/pos 1)
     */
    public static void reverseGeocode(final Context context, double[] locationCoords) {
    	try {
    		// Without coordinates the device is located first in address mode with no location
    		// type, which also needs enableLocation to be on.
    		if (locationCoords != null) {
        		new AddressLookupTask(context).execute(new double[][] {locationCoords});
        	} else {
        		startLocating(context, 0, null);
        	}
    	} catch (Exception e) {
    		ACRA.getErrorReporter().handleSilentException(e);
    	}    	
    }
	
	/**
	 * Check for the presence of a GPS unit
	 * @return true or false
	 */
	@SuppressLint("InlinedApi")
	public static Boolean hasLocationFeature() {
		// Reads the static context, so startLocating must have run first; from Froyo on the GPS
		// system feature decides, before it any LocationManager service counts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
		} else {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Check if GPS is enabled
	 * @return true or false
	 */
	public static Boolean isGpsEnabled() {	
		try {				
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			// Any exception, such as from a missing context or service, reads as disabled.
			return false;
		}		
	}
	
	/**
	 * Check if network location is enabled
	 * @return true or false
	 */
	public static Boolean isNetworkEnabled() {	
		try {				
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			return false;
		}		
	}
	
	/*
     * Stop GPS and network locating
     */
     public static void stopLocating() {     	
    	  // Sets LocationTask's shared state to 2 and unregisters the network listener; a null
    	  // locationManager means locating was never set up.
    	  LocationTask.setState(2);
    	  
    	  if (locationManager != null) {
    		  locationManager.removeUpdates(networkListener);
    	  }
     }
	
}
