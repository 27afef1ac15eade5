/*
 * Holds 121 public static final int constants, 0x7f0e0000 through 0x7f0e0078, each one above the
 * last in listed order with no gaps. As compile-time constants, their values are copied into every
 * class that reads them, so a changed number reaches those classes only when they are rebuilt. The
 * names form underscore-joined families, but the ints carry no link between a name and the shorter
 * names it begins with; any such relation is held outside this class. Nothing here runs or keeps
 * state.
 */
package com.brisalio.common.driverdiary;

/**
 * Its upper half, 0x7f0e, differs from those of the sibling constant classes (0x7f03, 0x7f0f,
 * 0x7f06 and 0x7f05), so a value here never equals a Layout, MenuIds, Raw or Xml value.
 */
public final class Style {
	/**
	 * Animations and its ten longer-named variants take 0x00 to 0x0a.
	 * Animations_PopDownMenu_Center at 0x02 is not derived from Animations at 0x00; the numbers
	 * simply count up through the list.
	 */
	public static final int Animations = 0x7f0e0000;
	public static final int Animations_PopDownMenu = 0x7f0e0001;
	public static final int Animations_PopDownMenu_Center = 0x7f0e0002;
	public static final int Animations_PopDownMenu_Left = 0x7f0e0003;
	public static final int Animations_PopDownMenu_Reflect = 0x7f0e0004;
	public static final int Animations_PopDownMenu_Right = 0x7f0e0005;
	/**
	 * The PopUpMenu entries repeat the PopDownMenu suffixes Center, Left, Reflect and Right, at
	 * 0x07–0x0a against 0x02–0x05. That offset of 5 holds only because both families have five
	 * entries and sit back to back.
	 */
	public static final int Animations_PopUpMenu = 0x7f0e0006;
	public static final int Animations_PopUpMenu_Center = 0x7f0e0007;
	public static final int Animations_PopUpMenu_Left = 0x7f0e0008;
	public static final int Animations_PopUpMenu_Reflect = 0x7f0e0009;
	public static final int Animations_PopUpMenu_Right = 0x7f0e000a;
	/**
	 * The NP-prefixed entries fill 0x0b to 0x1a, 16 values. Holo and Holo_Light forms of the same
	 * NPWidget part are separate constants, so choosing the light form means choosing a different
	 * field.
	 */
	public static final int NPSampleTheme = 0x7f0e000b;
	public static final int NPSampleTheme_Light = 0x7f0e000c;
	public static final int NPWidget = 0x7f0e000d;
	public static final int NPWidget_EditText = 0x7f0e000e;
	public static final int NPWidget_Holo_EditText = 0x7f0e000f;
	public static final int NPWidget_Holo_EditText_NumberPickerInputText = 0x7f0e0010;
	public static final int NPWidget_Holo_ImageButton = 0x7f0e0011;
	public static final int NPWidget_Holo_ImageButton_NumberPickerDownButton = 0x7f0e0012;
	public static final int NPWidget_Holo_ImageButton_NumberPickerUpButton = 0x7f0e0013;
	public static final int NPWidget_Holo_Light_EditText_NumberPickerInputText = 0x7f0e0014;
	public static final int NPWidget_Holo_Light_ImageButton_NumberPickerDownButton = 0x7f0e0015;
	public static final int NPWidget_Holo_Light_ImageButton_NumberPickerUpButton = 0x7f0e0016;
	public static final int NPWidget_Holo_Light_NumberPicker = 0x7f0e0017;
	public static final int NPWidget_Holo_NumberPicker = 0x7f0e0018;
	public static final int NPWidget_ImageButton = 0x7f0e0019;
	public static final int NPWidget_NumberPicker = 0x7f0e001a;
	/**
	 * The triple underscores are part of these identifiers and must be typed as written. These 11
	 * entries take 0x1b to 0x25 and are distinct from the TextAppearance_Sherlock and
	 * Widget_Sherlock names below, even where the wording overlaps.
	 */
	public static final int Sherlock___TextAppearance_Small = 0x7f0e001b;
	public static final int Sherlock___Theme = 0x7f0e001c;
	public static final int Sherlock___Theme_DarkActionBar = 0x7f0e001d;
	public static final int Sherlock___Theme_Light = 0x7f0e001e;
	public static final int Sherlock___Widget_ActionBar = 0x7f0e001f;
	public static final int Sherlock___Widget_ActionMode = 0x7f0e0020;
	public static final int Sherlock___Widget_ActivityChooserView = 0x7f0e0021;
	public static final int Sherlock___Widget_Holo_DropDownItem = 0x7f0e0022;
	public static final int Sherlock___Widget_Holo_ListView = 0x7f0e0023;
	public static final int Sherlock___Widget_Holo_Spinner = 0x7f0e0024;
	public static final int Sherlock___Widget_SearchAutoCompleteTextView = 0x7f0e0025;
	public static final int SplashScreen = 0x7f0e0026;
	/**
	 * The TextAppearance_Sherlock family spans 0x27 (39) to 0x40 (64), 26 entries. Each _Light and
	 * _Inverse form gets its own number: Widget_ActionBar_Title is 0x35 and
	 * Widget_ActionBar_Title_Inverse is 0x36.
	 */
	public static final int TextAppearance_Sherlock = 0x7f0e0027;
	public static final int TextAppearance_Sherlock_Light_SearchResult = 0x7f0e0028;
	public static final int TextAppearance_Sherlock_Light_SearchResult_Subtitle = 0x7f0e0029;
	public static final int TextAppearance_Sherlock_Light_SearchResult_Title = 0x7f0e002a;
	public static final int TextAppearance_Sherlock_Light_Small = 0x7f0e002b;
	public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 0x7f0e002c;
	public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 0x7f0e002d;
	public static final int TextAppearance_Sherlock_SearchResult = 0x7f0e002e;
	public static final int TextAppearance_Sherlock_SearchResult_Subtitle = 0x7f0e002f;
	public static final int TextAppearance_Sherlock_SearchResult_Title = 0x7f0e0030;
	public static final int TextAppearance_Sherlock_Small = 0x7f0e0031;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu = 0x7f0e0032;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 0x7f0e0033;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 0x7f0e0034;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Title = 0x7f0e0035;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 0x7f0e0036;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 0x7f0e0037;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 0x7f0e0038;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Title = 0x7f0e0039;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 0x7f0e003a;
	public static final int TextAppearance_Sherlock_Widget_DropDownHint = 0x7f0e003b;
	public static final int TextAppearance_Sherlock_Widget_DropDownItem = 0x7f0e003c;
	public static final int TextAppearance_Sherlock_Widget_PopupMenu = 0x7f0e003d;
	public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large = 0x7f0e003e;
	public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small = 0x7f0e003f;
	public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 0x7f0e0040;
	public static final int Theme_Boxandroidlibv2_DialogNoTitle = 0x7f0e0041;
	public static final int Theme_Sherlock = 0x7f0e0042;
	public static final int Theme_Sherlock_Light = 0x7f0e0043;
	public static final int Theme_Sherlock_Light_DarkActionBar = 0x7f0e0044;
	public static final int Theme_Sherlock_Light_NoActionBar = 0x7f0e0045;
	public static final int Theme_Sherlock_NoActionBar = 0x7f0e0046;
	/**
	 * Theme_BrisaLio and its two variants follow Theme_Sherlock_NoActionBar (0x46) even though B
	 * sorts before S. The list is therefore not strictly in name order, and a value cannot be
	 * inferred from a name's alphabetical position.
	 */
	public static final int Theme_BrisaLio = 0x7f0e0047;
	public static final int Theme_BrisaLio_Light = 0x7f0e0048;
	public static final int Theme_BrisaLio_Light_DarkActionBar = 0x7f0e0049;
	public static final int Widget = 0x7f0e004a;
	/**
	 * The Widget_Sherlock entries fill the rest, 0x4b (75) to 0x78 (120), 46 values. The Light
	 * forms, 0x57 to 0x6f, sit in the middle because Light sorts between DropDownItem and
	 * ListPopupWindow.
	 */
	public static final int Widget_Sherlock_ActionBar = 0x7f0e004b;
	public static final int Widget_Sherlock_ActionBar_Solid = 0x7f0e004c;
	public static final int Widget_Sherlock_ActionBar_TabBar = 0x7f0e004d;
	public static final int Widget_Sherlock_ActionBar_TabText = 0x7f0e004e;
	public static final int Widget_Sherlock_ActionBar_TabView = 0x7f0e004f;
	public static final int Widget_Sherlock_ActionButton = 0x7f0e0050;
	public static final int Widget_Sherlock_ActionButton_CloseMode = 0x7f0e0051;
	public static final int Widget_Sherlock_ActionButton_Overflow = 0x7f0e0052;
	public static final int Widget_Sherlock_ActionMode = 0x7f0e0053;
	public static final int Widget_Sherlock_ActivityChooserView = 0x7f0e0054;
	public static final int Widget_Sherlock_Button_Small = 0x7f0e0055;
	public static final int Widget_Sherlock_DropDownItem_Spinner = 0x7f0e0056;
	public static final int Widget_Sherlock_Light_ActionBar = 0x7f0e0057;
	public static final int Widget_Sherlock_Light_ActionBar_Solid = 0x7f0e0058;
	public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 0x7f0e0059;
	public static final int Widget_Sherlock_Light_ActionBar_TabBar = 0x7f0e005a;
	public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 0x7f0e005b;
	public static final int Widget_Sherlock_Light_ActionBar_TabText = 0x7f0e005c;
	public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 0x7f0e005d;
	public static final int Widget_Sherlock_Light_ActionBar_TabView = 0x7f0e005e;
	public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 0x7f0e005f;
	public static final int Widget_Sherlock_Light_ActionButton = 0x7f0e0060;
	public static final int Widget_Sherlock_Light_ActionButton_CloseMode = 0x7f0e0061;
	public static final int Widget_Sherlock_Light_ActionButton_Overflow = 0x7f0e0062;
	public static final int Widget_Sherlock_Light_ActionMode = 0x7f0e0063;
	public static final int Widget_Sherlock_Light_ActionMode_Inverse = 0x7f0e0064;
	public static final int Widget_Sherlock_Light_ActivityChooserView = 0x7f0e0065;
	public static final int Widget_Sherlock_Light_Button_Small = 0x7f0e0066;
	public static final int Widget_Sherlock_Light_DropDownItem_Spinner = 0x7f0e0067;
	public static final int Widget_Sherlock_Light_ListPopupWindow = 0x7f0e0068;
	public static final int Widget_Sherlock_Light_ListView_DropDown = 0x7f0e0069;
	public static final int Widget_Sherlock_Light_PopupMenu = 0x7f0e006a;
	public static final int Widget_Sherlock_Light_PopupWindow_ActionMode = 0x7f0e006b;
	public static final int Widget_Sherlock_Light_ProgressBar = 0x7f0e006c;
	public static final int Widget_Sherlock_Light_ProgressBar_Horizontal = 0x7f0e006d;
	public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView = 0x7f0e006e;
	public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 0x7f0e006f;
	public static final int Widget_Sherlock_ListPopupWindow = 0x7f0e0070;
	public static final int Widget_Sherlock_ListView_DropDown = 0x7f0e0071;
	public static final int Widget_Sherlock_PopupMenu = 0x7f0e0072;
	public static final int Widget_Sherlock_PopupWindow_ActionMode = 0x7f0e0073;
	public static final int Widget_Sherlock_ProgressBar = 0x7f0e0074;
	public static final int Widget_Sherlock_ProgressBar_Horizontal = 0x7f0e0075;
	public static final int Widget_Sherlock_SearchAutoCompleteTextView = 0x7f0e0076;
	public static final int Widget_Sherlock_Spinner_DropDown_ActionBar = 0x7f0e0077;
	/**
	 * Final entry at index 0x78, so the class holds 0x78 + 1 = 121 constants, and 0x7f0e0079 is
	 * the next unused value in the sequence.
	 */
	public static final int Widget_Sherlock_TextView_SpinnerItem = 0x7f0e0078;
}
