/*
 * Holds ten int constants, 0x7f0f0000 to 0x7f0f0009, one per name in listed order. As compile-time
 * constants, their values are copied into each reading class at build time.
 */
package com.brisalio.common.driverdiary;

public final class MenuIds {
	public static final int menu_add = 0x7f0f0000;
	public static final int menu_delete = 0x7f0f0001;
	public static final int menu_done = 0x7f0f0002;
	public static final int menu_edit = 0x7f0f0003;
	public static final int menu_edit_attach = 0x7f0f0004;
	public static final int menu_import = 0x7f0f0005;
	public static final int menu_save = 0x7f0f0006;
	public static final int menu_save_gps = 0x7f0f0007;
	public static final int menu_save_vehicle = 0x7f0f0008;
	public static final int menu_trip = 0x7f0f0009;
}
