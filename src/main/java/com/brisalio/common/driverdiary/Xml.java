/*
 * Holds 21 int constants from 0x7f050000 to 0x7f050014, one higher per listed name. The twenty
 * _prefs names take 0x00 to 0x13, and widget_controls_provider_info ends the list at 0x14.
 */
package com.brisalio.common.driverdiary;

public final class Xml {
	public static final int account_prefs = 0x7f050000;
	public static final int chart_prefs = 0x7f050001;
	public static final int data_tools_prefs = 0x7f050002;
	public static final int driver_prefs = 0x7f050003;
	public static final int driving_type_prefs = 0x7f050004;
	public static final int expense_prefs = 0x7f050005;
	public static final int expense_type_prefs = 0x7f050006;
	public static final int fuel_gph_prefs = 0x7f050007;
	public static final int fuel_prefs = 0x7f050008;
	public static final int fuel_type_prefs = 0x7f050009;
	public static final int location_prefs = 0x7f05000a;
	public static final int part_prefs = 0x7f05000b;
	public static final int payee_prefs = 0x7f05000c;
	public static final int reminder_prefs = 0x7f05000d;
	public static final int service_prefs = 0x7f05000e;
	public static final int service_type_prefs = 0x7f05000f;
	public static final int settings_prefs = 0x7f050010;
	public static final int trip_prefs = 0x7f050011;
	public static final int trip_type_prefs = 0x7f050012;
	public static final int vehicle_prefs = 0x7f050013;
	/**
	 * Its upper half differs from that of Layout.widget_controls (0x7f030077), so the two similar
	 * names never share a value and are not interchangeable.
	 */
	public static final int widget_controls_provider_info = 0x7f050014;
}
