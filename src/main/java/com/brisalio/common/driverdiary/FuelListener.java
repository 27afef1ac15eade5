package com.brisalio.common.driverdiary;

/**
 * Told when the fill-ups to show changed, with the id of the vehicle picked (Global.fuelListener;
 * the fuel and trip stats panes reload).
 */
public interface FuelListener {
	void onFuelUpdated(String vehicleId);
}
