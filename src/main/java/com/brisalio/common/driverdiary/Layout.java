/*
 * Holds 120 named int constants so that other code can pass one of these values by name rather
 * than as a bare number. Each field is public, static, final and set from an int literal, so each
 * is a compile-time constant: the compiler copies its value into every class that reads it, and a
 * changed number reaches those classes only after they are rebuilt. All 120 values share the upper
 * half 0x7f03, and the lower half counts up by one in listed order from 0x0000 to 0x0077, with no
 * gaps or repeats.
 */
package com.brisalio.common.driverdiary;

/**
 * Final and holding nothing but constants, so it keeps no state and needs no setup call; callers
 * read fields straight off the class name, so Layout.chart yields 0x7f030023.
 */
public final class Layout {
	/**
	 * The abs__ entries run from here through abs__simple_dropdown_hint and take the first 21
	 * indices, 0x00 to 0x14. The top byte 0x7f stays below 0x80, which keeps every literal
	 * positive as a Java int.
	 */
	public static final int abs__action_bar_home = 0x7f030000;
	public static final int abs__action_bar_tab = 0x7f030001;
	public static final int abs__action_bar_tab_bar_view = 0x7f030002;
	public static final int abs__action_bar_title_item = 0x7f030003;
	public static final int abs__action_menu_item_layout = 0x7f030004;
	public static final int abs__action_menu_layout = 0x7f030005;
	public static final int abs__action_mode_bar = 0x7f030006;
	public static final int abs__action_mode_close_item = 0x7f030007;
	public static final int abs__activity_chooser_view = 0x7f030008;
	public static final int abs__activity_chooser_view_list_item = 0x7f030009;
	public static final int abs__list_menu_item_checkbox = 0x7f03000a;
	public static final int abs__list_menu_item_icon = 0x7f03000b;
	public static final int abs__list_menu_item_radio = 0x7f03000c;
	public static final int abs__popup_menu_item_layout = 0x7f03000d;
	public static final int abs__screen_action_bar = 0x7f03000e;
	public static final int abs__screen_action_bar_overlay = 0x7f03000f;
	public static final int abs__screen_simple = 0x7f030010;
	public static final int abs__screen_simple_overlay_action_mode = 0x7f030011;
	public static final int abs__search_dropdown_item_icons_2line = 0x7f030012;
	public static final int abs__search_view = 0x7f030013;
	public static final int abs__simple_dropdown_hint = 0x7f030014;
	/**
	 * The lower half doubles as a running count. 0x15 is 21, so this is the 22nd constant, and the
	 * last one, widget_controls at 0x77 (119), makes 120 in all.
	 */
	public static final int action_item_horizontal = 0x7f030015;
	public static final int action_item_vertical = 0x7f030016;
	public static final int attach_file_row = 0x7f030017;
	public static final int bottom_bar = 0x7f030018;
	/**
	 * The ten boxandroidlibv2 entries sit at 0x19 through 0x22, between bottom_bar (0x18) and
	 * chart (0x23). The prefix groups them by name only: their values differ from their
	 * neighbours' only in the lower half.
	 */
	public static final int boxandroidlibv2_activity_oauth = 0x7f030019;
	public static final int boxandroidlibv2_alert_dialog_text_entry = 0x7f03001a;
	public static final int boxandroidlibv2_box_folder_list_item = 0x7f03001b;
	public static final int boxandroidlibv2_box_list_item = 0x7f03001c;
	public static final int boxandroidlibv2_custom_title = 0x7f03001d;
	public static final int boxandroidlibv2_layout_file_picker = 0x7f03001e;
	public static final int boxandroidlibv2_layout_folder_picker = 0x7f03001f;
	public static final int boxandroidlibv2_layout_picker = 0x7f030020;
	public static final int boxandroidlibv2_navigation_dropdown_item_folder = 0x7f030021;
	public static final int boxandroidlibv2_navigation_item_folder = 0x7f030022;
	public static final int chart = 0x7f030023;
	public static final int data_export = 0x7f030024;
	public static final int data_import = 0x7f030025;
	public static final int data_import_map = 0x7f030026;
	public static final int data_reset = 0x7f030027;
	public static final int daterangepicker = 0x7f030028;
	public static final int datetimepicker = 0x7f030029;
	public static final int dialog_about = 0x7f03002a;
	public static final int dialog_accounts = 0x7f03002b;
	public static final int dialog_attachments = 0x7f03002c;
	public static final int dialog_backup = 0x7f03002d;
	public static final int dialog_changelog = 0x7f03002e;
	public static final int dialog_date_range = 0x7f03002f;
	public static final int dialog_first = 0x7f030030;
	public static final int dialog_login = 0x7f030031;
	public static final int dialog_multiple_choice = 0x7f030032;
	public static final int dialog_multiple_choice_row = 0x7f030033;
	public static final int dialog_restore = 0x7f030034;
	public static final int dialog_sync = 0x7f030035;
	public static final int dialog_vehicle = 0x7f030036;
	/**
	 * Several names come in _row and _view pairs with adjacent values, such as driver_row 0x37 and
	 * driver_view 0x38. Both are plain int, so passing one where the other is meant still compiles
	 * and only shows up at run time.
	 */
	public static final int driver_row = 0x7f030037;
	public static final int driver_view = 0x7f030038;
	public static final int elapsedtimepicker = 0x7f030039;
	public static final int expandable_list_child_row = 0x7f03003a;
	public static final int expandale_list_group_row = 0x7f03003b;
	public static final int expense_row = 0x7f03003c;
	public static final int expense_type_row = 0x7f03003d;
	public static final int expense_type_view = 0x7f03003e;
	public static final int expense_view = 0x7f03003f;
	public static final int fragment_list = 0x7f030040;
	public static final int fragment_pager = 0x7f030041;
	public static final int fragment_stats = 0x7f030042;
	public static final int fragment_summary = 0x7f030043;
	public static final int fragment_text = 0x7f030044;
	public static final int fuel_list_header = 0x7f030045;
	public static final int fuel_row = 0x7f030046;
	public static final int fuel_type_row = 0x7f030047;
	public static final int fuel_type_view = 0x7f030048;
	public static final int fuel_view = 0x7f030049;
	public static final int help_options = 0x7f03004a;
	public static final int horiz_separator = 0x7f03004b;
	public static final int import_map_row = 0x7f03004c;
	public static final int list = 0x7f03004d;
	public static final int list_preference_two_line_row = 0x7f03004e;
	public static final int location_row = 0x7f03004f;
	public static final int location_view = 0x7f030050;
	public static final int main = 0x7f030051;
	public static final int map_marker_window = 0x7f030052;
	public static final int map_view = 0x7f030053;
	public static final int menu_frame = 0x7f030054;
	public static final int menu_main = 0x7f030055;
	public static final int number_picker = 0x7f030056;
	public static final int part_row = 0x7f030057;
	public static final int part_view = 0x7f030058;
	public static final int popup_horizontal = 0x7f030059;
	public static final int popup_vertical = 0x7f03005a;
	public static final int preference_category = 0x7f03005b;
	public static final int preference_category_required = 0x7f03005c;
	public static final int preference_centered_row = 0x7f03005d;
	public static final int preference_no_icon_required_row = 0x7f03005e;
	public static final int preference_no_icon_row = 0x7f03005f;
	public static final int preference_title = 0x7f030060;
	public static final int recall_row = 0x7f030061;
	public static final int reminder_row = 0x7f030062;
	public static final int reminder_view = 0x7f030063;
	public static final int service_row = 0x7f030064;
	public static final int service_type_row = 0x7f030065;
	public static final int service_type_view = 0x7f030066;
	public static final int service_view = 0x7f030067;
	public static final int shadow = 0x7f030068;
	/**
	 * The two sherlock_ names sit mid-list at 0x69 and 0x6a rather than beside the abs__ group,
	 * because entries in this class follow name order, not prefix.
	 */
	public static final int sherlock_spinner_dropdown_item = 0x7f030069;
	public static final int sherlock_spinner_item = 0x7f03006a;
	public static final int slidingmenumain = 0x7f03006b;
	public static final int slidingmenumainlist = 0x7f03006c;
	public static final int slidingmenurow = 0x7f03006d;
	public static final int splash = 0x7f03006e;
	public static final int sync_rotate = 0x7f03006f;
	public static final int top_bar = 0x7f030070;
	public static final int trip_row = 0x7f030071;
	public static final int trip_stats = 0x7f030072;
	public static final int trip_view = 0x7f030073;
	public static final int tsb_row = 0x7f030074;
	public static final int vehicle_row = 0x7f030075;
	public static final int vehicle_view = 0x7f030076;
	/**
	 * Last entry, at index 0x77, so the next free value in this sequence is 0x7f030078. Reusing
	 * any value already listed would give two names the same number.
	 */
	public static final int widget_controls = 0x7f030077;
}
