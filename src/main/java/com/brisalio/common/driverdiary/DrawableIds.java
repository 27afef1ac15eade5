/*
 * Maps 274 names to int constants, each exactly one greater than the field written before it,
 * running from 2130837504 up to 2130837777. Nothing here computes or changes at run time; callers
 * read the fields directly. Because every field is a static final int set from a literal, the Java
 * compiler copies its value into each class that reads it rather than looking it up later. No
 * mutable state is shared and no order of calls matters, since there are no methods.
 */
package com.brisalio.common.driverdiary;

/**
 * Declared final so it cannot be subclassed; every member shown is a static constant, so code
 * reads them as DrawableIds.name without creating an instance.
 */
public final class DrawableIds {
    /**
     * This first value is the base of the run: the field at position n, counting from zero, holds
     * 2130837504 + n. For example, abs__ic_clear is 34 fields below this one and holds 2130837504
     * + 34 = 2130837538. Keep the step of one when editing, because inserting a field in the
     * middle while keeping that step shifts every later value, and classes compiled earlier still
     * hold the old inlined numbers until they are rebuilt.
     */
    public static final int abs__ab_bottom_solid_dark_holo = 2130837504;

    /**
     * The inverse variant sits between dark and light, so the dark and light forms of this name
     * are two apart (2130837504 and 2130837506), not one. Code that needs the light form of a dark
     * constant must name it directly instead of adding a fixed offset.
     */
    public static final int abs__ab_bottom_solid_inverse_holo = 2130837505;

    public static final int abs__ab_bottom_solid_light_holo = 2130837506;

    public static final int abs__ab_bottom_transparent_dark_holo = 2130837507;

    public static final int abs__ab_bottom_transparent_light_holo = 2130837508;

    public static final int abs__ab_share_pack_holo_dark = 2130837509;

    public static final int abs__ab_share_pack_holo_light = 2130837510;

    /**
     * From here most names come in dark and light pairs with adjacent values, such as 2130837511
     * and 2130837512. That adjacency is not a rule the class keeps, so it is no basis for
     * arithmetic.
     */
    public static final int abs__ab_solid_dark_holo = 2130837511;

    public static final int abs__ab_solid_light_holo = 2130837512;

    public static final int abs__ab_solid_shadow_holo = 2130837513;

    public static final int abs__ab_stacked_solid_dark_holo = 2130837514;

    public static final int abs__ab_stacked_solid_light_holo = 2130837515;

    public static final int abs__ab_stacked_transparent_dark_holo = 2130837516;

    public static final int abs__ab_stacked_transparent_light_holo = 2130837517;

    public static final int abs__ab_transparent_dark_holo = 2130837518;

    public static final int abs__ab_transparent_light_holo = 2130837519;

    public static final int abs__activated_background_holo_dark = 2130837520;

    public static final int abs__activated_background_holo_light = 2130837521;

    public static final int abs__btn_cab_done_default_holo_dark = 2130837522;

    public static final int abs__btn_cab_done_default_holo_light = 2130837523;

    public static final int abs__btn_cab_done_focused_holo_dark = 2130837524;

    public static final int abs__btn_cab_done_focused_holo_light = 2130837525;

    public static final int abs__btn_cab_done_holo_dark = 2130837526;

    public static final int abs__btn_cab_done_holo_light = 2130837527;

    public static final int abs__btn_cab_done_pressed_holo_dark = 2130837528;

    public static final int abs__btn_cab_done_pressed_holo_light = 2130837529;

    public static final int abs__cab_background_bottom_holo_dark = 2130837530;

    public static final int abs__cab_background_bottom_holo_light = 2130837531;

    public static final int abs__cab_background_top_holo_dark = 2130837532;

    public static final int abs__cab_background_top_holo_light = 2130837533;

    /**
     * The back icon pair takes 2130837534 and 2130837535, and the done icon pair follows straight
     * after. The step of one still holds across a change of name pattern.
     */
    public static final int abs__ic_ab_back_holo_dark = 2130837534;

    public static final int abs__ic_ab_back_holo_light = 2130837535;

    public static final int abs__ic_cab_done_holo_dark = 2130837536;

    public static final int abs__ic_cab_done_holo_light = 2130837537;

    public static final int abs__ic_clear = 2130837538;

    public static final int abs__ic_clear_disabled = 2130837539;

    public static final int abs__ic_clear_holo_light = 2130837540;

    public static final int abs__ic_clear_normal = 2130837541;

    public static final int abs__ic_clear_search_api_disabled_holo_light = 2130837542;

    public static final int abs__ic_clear_search_api_holo_light = 2130837543;

    public static final int abs__ic_commit_search_api_holo_dark = 2130837544;

    public static final int abs__ic_commit_search_api_holo_light = 2130837545;

    public static final int abs__ic_go = 2130837546;

    public static final int abs__ic_go_search_api_holo_light = 2130837547;

    public static final int abs__ic_menu_moreoverflow_holo_dark = 2130837548;

    public static final int abs__ic_menu_moreoverflow_holo_light = 2130837549;

    public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 2130837550;

    public static final int abs__ic_menu_moreoverflow_normal_holo_light = 2130837551;

    public static final int abs__ic_menu_share_holo_dark = 2130837552;

    public static final int abs__ic_menu_share_holo_light = 2130837553;

    public static final int abs__ic_search = 2130837554;

    public static final int abs__ic_search_api_holo_light = 2130837555;

    public static final int abs__ic_voice_search = 2130837556;

    public static final int abs__ic_voice_search_api_holo_light = 2130837557;

    public static final int abs__item_background_holo_dark = 2130837558;

    public static final int abs__item_background_holo_light = 2130837559;

    /**
     * Entries with no dark or light suffix break the pairing: this one, the focused entry and the
     * long-pressed entry take single values 2130837560, 2130837563 and 2130837564, and the divider
     * pair fills the gap at 2130837561 and 2130837562.
     */
    public static final int abs__list_activated_holo = 2130837560;

    public static final int abs__list_divider_holo_dark = 2130837561;

    public static final int abs__list_divider_holo_light = 2130837562;

    public static final int abs__list_focused_holo = 2130837563;

    public static final int abs__list_longpressed_holo = 2130837564;

    public static final int abs__list_pressed_holo_dark = 2130837565;

    public static final int abs__list_pressed_holo_light = 2130837566;

    public static final int abs__list_selector_background_transition_holo_dark = 2130837567;

    public static final int abs__list_selector_background_transition_holo_light = 2130837568;

    public static final int abs__list_selector_disabled_holo_dark = 2130837569;

    public static final int abs__list_selector_disabled_holo_light = 2130837570;

    public static final int abs__list_selector_holo_dark = 2130837571;

    public static final int abs__list_selector_holo_light = 2130837572;

    public static final int abs__menu_dropdown_panel_holo_dark = 2130837573;

    public static final int abs__menu_dropdown_panel_holo_light = 2130837574;

    public static final int abs__progress_bg_holo_dark = 2130837575;

    public static final int abs__progress_bg_holo_light = 2130837576;

    public static final int abs__progress_horizontal_holo_dark = 2130837577;

    public static final int abs__progress_horizontal_holo_light = 2130837578;

    /**
     * A single unsuffixed entry inside the progress group, so the primary pair that follows starts
     * at 2130837580 rather than at an even offset from the group's start.
     */
    public static final int abs__progress_medium_holo = 2130837579;

    public static final int abs__progress_primary_holo_dark = 2130837580;

    public static final int abs__progress_primary_holo_light = 2130837581;

    public static final int abs__progress_secondary_holo_dark = 2130837582;

    public static final int abs__progress_secondary_holo_light = 2130837583;

    public static final int abs__search_dropdown_dark = 2130837584;

    public static final int abs__search_dropdown_light = 2130837585;

    /**
     * The inner and outer entries are a pair by role, not by theme, and they take 2130837586 and
     * 2130837587.
     */
    public static final int abs__spinner_48_inner_holo = 2130837586;

    public static final int abs__spinner_48_outer_holo = 2130837587;

    public static final int abs__spinner_ab_default_holo_dark = 2130837588;

    public static final int abs__spinner_ab_default_holo_light = 2130837589;

    public static final int abs__spinner_ab_disabled_holo_dark = 2130837590;

    public static final int abs__spinner_ab_disabled_holo_light = 2130837591;

    public static final int abs__spinner_ab_focused_holo_dark = 2130837592;

    public static final int abs__spinner_ab_focused_holo_light = 2130837593;

    public static final int abs__spinner_ab_holo_dark = 2130837594;

    public static final int abs__spinner_ab_holo_light = 2130837595;

    public static final int abs__spinner_ab_pressed_holo_dark = 2130837596;

    public static final int abs__spinner_ab_pressed_holo_light = 2130837597;

    /**
     * The tab entries are single values from 2130837598 to 2130837602, with no dark or light forms
     * between them.
     */
    public static final int abs__tab_indicator_ab_holo = 2130837598;

    public static final int abs__tab_selected_focused_holo = 2130837599;

    public static final int abs__tab_selected_holo = 2130837600;

    public static final int abs__tab_selected_pressed_holo = 2130837601;

    public static final int abs__tab_unselected_pressed_holo = 2130837602;

    public static final int abs__textfield_search_default_holo_dark = 2130837603;

    public static final int abs__textfield_search_default_holo_light = 2130837604;

    public static final int abs__textfield_search_right_default_holo_dark = 2130837605;

    public static final int abs__textfield_search_right_default_holo_light = 2130837606;

    public static final int abs__textfield_search_right_selected_holo_dark = 2130837607;

    public static final int abs__textfield_search_right_selected_holo_light = 2130837608;

    public static final int abs__textfield_search_selected_holo_dark = 2130837609;

    public static final int abs__textfield_search_selected_holo_light = 2130837610;

    public static final int abs__textfield_searchview_holo_dark = 2130837611;

    public static final int abs__textfield_searchview_holo_light = 2130837612;

    public static final int abs__textfield_searchview_right_holo_dark = 2130837613;

    public static final int abs__textfield_searchview_right_holo_light = 2130837614;

    /**
     * Last of the 112 fields with the abs__ prefix, which together span 2130837504 to 2130837615
     * (615 − 504 + 1 = 112).
     */
    public static final int abs__toast_frame = 2130837615;

    /**
     * Names without a shared prefix start here at 2130837616. The class does not keep prefix
     * groups together: more unprefixed names return after each later prefix group, so the position
     * of a name tells nothing about its group.
     */
    public static final int action_item_btn = 2130837616;

    public static final int action_item_selected = 2130837617;

    public static final int arrow_down = 2130837618;

    public static final int arrow_up = 2130837619;

    public static final int bg_menu = 2130837620;

    public static final int bg_menu_repeat = 2130837621;

    public static final int bg_speedo = 2130837622;

    public static final int bg_widget_normal = 2130837623;

    /**
     * Starts a block of 24 fields sharing one prefix, spanning 2130837624 to 2130837647. Its
     * states and shapes are single entries, not dark and light pairs.
     */
    public static final int boxandroidlibv2_box_background_header = 2130837624;

    public static final int boxandroidlibv2_btn_bar_press = 2130837625;

    public static final int boxandroidlibv2_btn_bar_selector = 2130837626;

    public static final int boxandroidlibv2_btn_bar_white = 2130837627;

    public static final int boxandroidlibv2_btn_cta_blue = 2130837628;

    public static final int boxandroidlibv2_btn_cta_blue_press = 2130837629;

    public static final int boxandroidlibv2_btn_cta_states = 2130837630;

    public static final int boxandroidlibv2_btn_round_blue = 2130837631;

    public static final int boxandroidlibv2_btn_round_blue_press = 2130837632;

    public static final int boxandroidlibv2_btn_toggle_round_blue_states = 2130837633;

    public static final int boxandroidlibv2_generic = 2130837634;

    public static final int boxandroidlibv2_ic_breadcrumb_arrow = 2130837635;

    public static final int boxandroidlibv2_ic_newfolder = 2130837636;

    public static final int boxandroidlibv2_ic_progress_spinner = 2130837637;

    public static final int boxandroidlibv2_icon_folder_personal = 2130837638;

    public static final int boxandroidlibv2_line_divider = 2130837639;

    public static final int boxandroidlibv2_list_item_divider = 2130837640;

    public static final int boxandroidlibv2_list_item_selector = 2130837641;

    public static final int boxandroidlibv2_list_selected_state = 2130837642;

    public static final int boxandroidlibv2_modal_divider = 2130837643;

    public static final int boxandroidlibv2_navigation_selector = 2130837644;

    public static final int boxandroidlibv2_progress_spinner = 2130837645;

    public static final int boxandroidlibv2_rectangle_light_blue = 2130837646;

    public static final int boxandroidlibv2_rectangle_light_grey = 2130837647;

    /**
     * Six header button entries span 2130837648 to 2130837653: the plain name, the icon name, and
     * normal and pressed forms of each.
     */
    public static final int button_header = 2130837648;

    public static final int button_header_icon = 2130837649;

    public static final int button_header_icon_normal = 2130837650;

    public static final int button_header_icon_pressed = 2130837651;

    public static final int button_header_normal = 2130837652;

    public static final int button_header_pressed = 2130837653;

    public static final int category_title = 2130837654;

    public static final int circle = 2130837655;

    /**
     * Starts 24 sign-in button entries from 2130837656 to 2130837679. The first 12 carry icon in
     * the name and the last 12 carry text. Each half lists its disabled, focus, normal and pressed
     * states, so the dark and light forms of one state are not always neighbours.
     */
    public static final int common_signin_btn_icon_dark = 2130837656;

    public static final int common_signin_btn_icon_disabled_dark = 2130837657;

    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837658;

    public static final int common_signin_btn_icon_disabled_focus_light = 2130837659;

    public static final int common_signin_btn_icon_disabled_light = 2130837660;

    public static final int common_signin_btn_icon_focus_dark = 2130837661;

    public static final int common_signin_btn_icon_focus_light = 2130837662;

    public static final int common_signin_btn_icon_light = 2130837663;

    public static final int common_signin_btn_icon_normal_dark = 2130837664;

    public static final int common_signin_btn_icon_normal_light = 2130837665;

    public static final int common_signin_btn_icon_pressed_dark = 2130837666;

    public static final int common_signin_btn_icon_pressed_light = 2130837667;

    public static final int common_signin_btn_text_dark = 2130837668;

    public static final int common_signin_btn_text_disabled_dark = 2130837669;

    public static final int common_signin_btn_text_disabled_focus_dark = 2130837670;

    public static final int common_signin_btn_text_disabled_focus_light = 2130837671;

    public static final int common_signin_btn_text_disabled_light = 2130837672;

    public static final int common_signin_btn_text_focus_dark = 2130837673;

    public static final int common_signin_btn_text_focus_light = 2130837674;

    public static final int common_signin_btn_text_light = 2130837675;

    public static final int common_signin_btn_text_normal_dark = 2130837676;

    public static final int common_signin_btn_text_normal_light = 2130837677;

    public static final int common_signin_btn_text_pressed_dark = 2130837678;

    public static final int common_signin_btn_text_pressed_light = 2130837679;

    /**
     * The shadow entry and its right-hand form take adjacent values 2130837680 and 2130837681.
     */
    public static final int defaultshadow = 2130837680;

    public static final int defaultshadowright = 2130837681;

    /**
     * Starts 20 ic_ab_ entries from 2130837682 to 2130837701. Each is a single value with no dark
     * or light variant.
     */
    public static final int ic_ab_add = 2130837682;

    public static final int ic_ab_attachments = 2130837683;

    public static final int ic_ab_cancel = 2130837684;

    public static final int ic_ab_charts = 2130837685;

    public static final int ic_ab_delete = 2130837686;

    public static final int ic_ab_details = 2130837687;

    public static final int ic_ab_done = 2130837688;

    public static final int ic_ab_edit = 2130837689;

    public static final int ic_ab_gps = 2130837690;

    public static final int ic_ab_home = 2130837691;

    public static final int ic_ab_import = 2130837692;

    public static final int ic_ab_options = 2130837693;

    public static final int ic_ab_pause = 2130837694;

    public static final int ic_ab_reminder = 2130837695;

    public static final int ic_ab_resume = 2130837696;

    public static final int ic_ab_save = 2130837697;

    public static final int ic_ab_share = 2130837698;

    public static final int ic_ab_start = 2130837699;

    public static final int ic_ab_stop = 2130837700;

    public static final int ic_ab_sync = 2130837701;

    /**
     * More ic_ names follow from 2130837702. This block also shows that the list is not sorted by
     * spelling, as the next note explains.
     */
    public static final int ic_alerts = 2130837702;

    public static final int ic_attach = 2130837703;

    public static final int ic_box = 2130837704;

    public static final int ic_bug = 2130837705;

    public static final int ic_collapse = 2130837706;

    public static final int ic_device = 2130837707;

    public static final int ic_drive = 2130837708;

    public static final int ic_dropbox = 2130837709;

    public static final int ic_email = 2130837710;

    public static final int ic_expand = 2130837711;

    public static final int ic_expense = 2130837712;

    public static final int ic_facebook = 2130837713;

    public static final int ic_feature = 2130837714;

    public static final int ic_fuel = 2130837715;

    public static final int ic_google = 2130837716;

    public static final int ic_help = 2130837717;

    public static final int ic_map = 2130837718;

    public static final int ic_notify = 2130837719;

    /**
     * The four plusone entries take 2130837720 to 2130837723 and differ only in the size word in
     * their names.
     */
    public static final int ic_plusone_medium_off_client = 2130837720;

    public static final int ic_plusone_small_off_client = 2130837721;

    public static final int ic_plusone_standard_off_client = 2130837722;

    public static final int ic_plusone_tall_off_client = 2130837723;

    public static final int ic_required = 2130837724;

    public static final int ic_service = 2130837725;

    public static final int ic_skydrive = 2130837726;

    public static final int ic_status = 2130837727;

    /**
     * This name sits between ic_status and ic_trip, not where its spelling would place it, so the
     * field order is not alphabetical. Code that searches these names must not assume they are
     * sorted.
     */
    public static final int ic_brisalio = 2130837728;

    public static final int ic_trip = 2130837729;

    public static final int ic_twitter = 2130837730;

    /**
     * Every value here is distinct, because each is one more than the last, and each is a constant
     * expression. A single switch statement can therefore use any mix of these fields as case
     * labels without a duplicate-label compile error.
     */
    public static final int icon = 2130837731;

    public static final int indicator = 2130837732;

    public static final int indicator_home = 2130837733;

    public static final int item_selected_background = 2130837734;

    public static final int main_title = 2130837735;

    public static final int menu_cancel = 2130837736;

    public static final int menu_down_arrow = 2130837737;

    public static final int menu_eraser = 2130837738;

    public static final int menu_info = 2130837739;

    public static final int menu_ok = 2130837740;

    public static final int menu_search = 2130837741;

    public static final int menu_up_arrow = 2130837742;

    public static final int mpg_meter = 2130837743;

    /**
     * Starts 29 number picker entries spanning 2130837744 to 2130837772. There are 14 down
     * entries, one divider, then 14 up entries.
     */
    public static final int np_numberpicker_down_btn_holo_dark = 2130837744;

    public static final int np_numberpicker_down_btn_holo_light = 2130837745;

    public static final int np_numberpicker_down_disabled_focused_holo_dark = 2130837746;

    public static final int np_numberpicker_down_disabled_focused_holo_light = 2130837747;

    public static final int np_numberpicker_down_disabled_holo_dark = 2130837748;

    public static final int np_numberpicker_down_disabled_holo_light = 2130837749;

    public static final int np_numberpicker_down_focused_holo_dark = 2130837750;

    public static final int np_numberpicker_down_focused_holo_light = 2130837751;

    public static final int np_numberpicker_down_longpressed_holo_dark = 2130837752;

    public static final int np_numberpicker_down_longpressed_holo_light = 2130837753;

    public static final int np_numberpicker_down_normal_holo_dark = 2130837754;

    public static final int np_numberpicker_down_normal_holo_light = 2130837755;

    public static final int np_numberpicker_down_pressed_holo_dark = 2130837756;

    public static final int np_numberpicker_down_pressed_holo_light = 2130837757;

    /**
     * The divider splits the two halves, so each up entry is exactly 15 above the matching down
     * entry. For example, the down button for dark is 2130837744 and the up button for dark is
     * 2130837759. That offset lasts only while both halves keep the same members in the same
     * order.
     */
    public static final int np_numberpicker_selection_divider = 2130837758;

    public static final int np_numberpicker_up_btn_holo_dark = 2130837759;

    public static final int np_numberpicker_up_btn_holo_light = 2130837760;

    public static final int np_numberpicker_up_disabled_focused_holo_dark = 2130837761;

    public static final int np_numberpicker_up_disabled_focused_holo_light = 2130837762;

    public static final int np_numberpicker_up_disabled_holo_dark = 2130837763;

    public static final int np_numberpicker_up_disabled_holo_light = 2130837764;

    public static final int np_numberpicker_up_focused_holo_dark = 2130837765;

    public static final int np_numberpicker_up_focused_holo_light = 2130837766;

    public static final int np_numberpicker_up_longpressed_holo_dark = 2130837767;

    public static final int np_numberpicker_up_longpressed_holo_light = 2130837768;

    public static final int np_numberpicker_up_normal_holo_dark = 2130837769;

    public static final int np_numberpicker_up_normal_holo_light = 2130837770;

    public static final int np_numberpicker_up_pressed_holo_dark = 2130837771;

    public static final int np_numberpicker_up_pressed_holo_light = 2130837772;

    /**
     * The last unprefixed names run from 2130837773 here to the end of the class.
     */
    public static final int popup = 2130837773;

    public static final int shadow_sliding_menu = 2130837774;

    public static final int sold = 2130837775;

    public static final int splash = 2130837776;

    /**
     * Highest value in the class, at 2130837777. A field appended after it would continue the run
     * at 2130837778. There is room for 16645870 more values before the int limit of 2147483647
     * (2147483647 − 2130837777 = 16645870).
     */
    public static final int square = 2130837777;
}
