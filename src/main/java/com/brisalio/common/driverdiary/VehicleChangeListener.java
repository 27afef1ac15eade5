package com.brisalio.common.driverdiary;

/**
 * Told when the current vehicle or the vehicle list changed (Global.vehicleListener; the main
 * screen reloads its vehicle spinner).
 */
public interface VehicleChangeListener {
	void onVehicleChanged(Boolean result);
}
