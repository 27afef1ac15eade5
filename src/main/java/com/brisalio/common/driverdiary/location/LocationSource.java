package com.brisalio.common.driverdiary.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Location listener that keeps the last fix it received, for LocationTask to poll.
 */
public class LocationSource implements LocationListener {
	private volatile Location location;

	public Location getLocation() {
		return location;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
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
}
