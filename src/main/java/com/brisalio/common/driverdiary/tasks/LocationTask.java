/*
 * Polls a location source once a second on a background thread and sends one message to the
 * handler: a fix with latitude and longitude, a failure after about twenty seconds without one, or
 * a cancellation. The static state flag is shared by every instance. The constructor sets it to 1,
 * and setState(2) from another thread ends the loop after the current sleep. In every outcome,
 * updates for the source are removed from the location manager at the end.
 */
package com.brisalio.common.driverdiary.tasks;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brisalio.common.driverdiary.location.LocationSource;

public class LocationTask extends Thread {
	/**
	 * The loop keeps polling only while this is 1; only 2 also sends the cancelled message.
	 */
	static volatile int state;
	int elapsedMillis;
	Handler handler;
	LocationManager locationManager;
	LocationSource locationSource;
	boolean timedOut = false;

	public LocationTask(Handler handler, LocationManager locationManager, LocationSource locationSource) {
		this.handler = handler;
		this.locationManager = locationManager;
		this.locationSource = locationSource;
		state = 1;
	}

	public @Override void run() {
		elapsedMillis = 0;

		while (state == 1) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e("ERROR", "Thread Interrupted");
			}
			
			Location location = locationSource.getLocation();
			double latitude;
			double longitude;
			
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			} else {
				latitude = 0.0;
				longitude = 0.0;
			}

			if (location == null) {
				// check for timeout
				timedOut = (elapsedMillis >= 20000);
				if (!timedOut) {
					elapsedMillis += 1000;
				} else {
					if (handler != null) {
						Message msg = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putBoolean("acquired", false);
						msg.what = 0;
						msg.setData(b);
						handler.sendMessage(msg);
					}

					break;
				}

			} else {
				if (handler != null) {
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putBoolean("acquired", location != null ? true : false);
					b.putDouble("latitude", latitude);
					b.putDouble("longitude", longitude);
					msg.what = 0;
					msg.setData(b);
					handler.sendMessage(msg);
				}

				break;
			}
		}

		// A fix or a timeout leaves state at 1, so this message goes out only after setState(2).
		if (state == 2) {
			// user has cancelled thread
			if (handler != null) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putBoolean("cancelled", true);
				msg.what = 2;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}

		locationManager.removeUpdates(locationSource);
	}

	public static void setState(int s) {
		state = s;
	}
}
