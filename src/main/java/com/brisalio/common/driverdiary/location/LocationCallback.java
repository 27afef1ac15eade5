/*
 * Receives every location result; on failure gotLocation is false and all values other than
 * context are null.
 */
package com.brisalio.common.driverdiary.location;

import android.content.Context;

public interface LocationCallback {
	
	void onLocation(Boolean gotLocation, Context context, double[] coords, String town,
			String premises, String address, String locationId);

}
