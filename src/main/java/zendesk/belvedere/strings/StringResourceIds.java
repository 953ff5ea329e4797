/*
 * Holds a fixed table of public int constants, one per named string resource, so other code can
 * refer to each id by name instead of by raw number; the class has no methods and no state beyond
 * these constants.
 */
package zendesk.belvedere.strings;

/**
 * Ids of the string resources used by the library.
 */
public final class StringResourceIds {

    /**
     * Each field is a compile-time constant, so the compiler copies its value into every class
     * that reads it; changing a number here does not reach callers that were compiled earlier
     * until they are rebuilt.
     */
    public static final int abc_action_bar_home_description = 2131820544;

    public static final int abc_action_bar_up_description = 2131820545;

    public static final int abc_action_menu_overflow_description = 2131820546;

    public static final int abc_action_mode_done = 2131820547;

    public static final int abc_activity_chooser_view_see_all = 2131820548;

    public static final int abc_activitychooserview_choose_application = 2131820549;

    public static final int abc_capital_off = 2131820550;

    public static final int abc_capital_on = 2131820551;

    /**
     * The values rise in declaration order but are not contiguous: for example,
     * abc_font_family_title_material is 2131820563 while the next field, abc_search_hint, is
     * 2131820574. Code must therefore never derive one id from another by adding an offset.
     */
    public static final int abc_font_family_body_1_material = 2131820552;

    public static final int abc_font_family_body_2_material = 2131820553;

    public static final int abc_font_family_button_material = 2131820554;

    public static final int abc_font_family_caption_material = 2131820555;

    public static final int abc_font_family_display_1_material = 2131820556;

    public static final int abc_font_family_display_2_material = 2131820557;

    public static final int abc_font_family_display_3_material = 2131820558;

    public static final int abc_font_family_display_4_material = 2131820559;

    public static final int abc_font_family_headline_material = 2131820560;

    public static final int abc_font_family_menu_material = 2131820561;

    public static final int abc_font_family_subhead_material = 2131820562;

    public static final int abc_font_family_title_material = 2131820563;

    public static final int abc_search_hint = 2131820574;

    public static final int abc_searchview_description_clear = 2131820575;

    public static final int abc_searchview_description_query = 2131820576;

    public static final int abc_searchview_description_search = 2131820577;

    public static final int abc_searchview_description_submit = 2131820578;

    public static final int abc_searchview_description_voice = 2131820579;

    public static final int abc_shareactionprovider_share_with = 2131820580;

    public static final int abc_shareactionprovider_share_with_application = 2131820581;

    public static final int abc_toolbar_collapse_description = 2131820582;

    public static final int appbar_scrolling_view_behavior = 2131820631;

    /**
     * Every value in the table is distinct, so any two names here can be told apart by their id
     * alone, including the belvedere_ entries that start at this line.
     */
    public static final int belvedere_dialog_camera = 2131820650;

    public static final int belvedere_dialog_gallery = 2131820651;

    public static final int belvedere_fam_desc_collapse_fam = 2131820653;

    public static final int belvedere_fam_desc_expand_fam = 2131820654;

    public static final int belvedere_fam_desc_open_gallery = 2131820655;

    public static final int belvedere_fam_desc_open_google_photos = 2131820656;

    public static final int belvedere_image_stream_file_too_large = 2131820657;

    public static final int belvedere_image_stream_title = 2131820658;

    public static final int belvedere_image_stream_unknown_app = 2131820659;

    public static final int belvedere_permissions_denied = 2131820660;

    /**
     * Gaps also occur within a single prefix: belvedere_permissions_denied is 2131820660, yet this
     * entry jumps to 2131820664.
     */
    public static final int belvedere_sdk_fpa_suffix_v2 = 2131820664;

    public static final int belvedere_stream_item_camera_tile_desc = 2131820665;

    public static final int belvedere_stream_item_select_file_desc = 2131820666;

    public static final int belvedere_stream_item_select_image_desc = 2131820667;

    public static final int belvedere_stream_item_unselect_file_desc = 2131820668;

    public static final int belvedere_stream_item_unselect_image_desc = 2131820669;

    public static final int belvedere_toolbar_desc_collapse = 2131820670;

    public static final int bottom_sheet_behavior = 2131820674;

    /**
     * From 2131820778 here to 2131821220 on the next field is a gap of 442, the widest step
     * between neighbouring fields in the table.
     */
    public static final int character_counter_pattern = 2131820778;

    public static final int password_toggle_content_description = 2131821220;

    public static final int path_password_eye = 2131821221;

    public static final int path_password_eye_mask_strike_through = 2131821222;

    public static final int path_password_eye_mask_visible = 2131821223;

    public static final int path_password_strike_through = 2131821224;

    public static final int search_menu_title = 2131821494;

    /**
     * As the last and largest value, this sets the upper bound of the table: every id lies between
     * 2131820544 and 2131821535, a span of 991.
     */
    public static final int status_bar_notification_info_overflow = 2131821535;
}
