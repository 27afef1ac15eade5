package com.brisalio.common.driverdiary;

/**
 * Told when the records shown for a vehicle changed, with the id of the vehicle picked
 * (Global.statsListener; lists and stats screens reload).
 */
public interface OnDataChangedListener {
	void onDataChanged(String vehicleId);
}
