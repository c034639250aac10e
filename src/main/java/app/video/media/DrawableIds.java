/*
 * Republishes a set of drawable identifiers as public static final int constants, each copied one
 * for one from the field of the same name in app.video.media.R.drawable. There are no methods and
 * no instance state: each constant is fixed once assigned and can't be reassigned, so callers can
 * write DrawableIds.name wherever they would otherwise reach into the source class. Keeping every
 * constant's name identical to its source field lets a single name search find both ends of each
 * mapping.
 */
package app.video.media;

/**
 * Declared final so it can't be subclassed, and it holds only static constants. To add an entry,
 * declare a field here with the same name as one under app.video.media.R.drawable; if the source
 * field doesn't exist, compilation fails instead of yielding a bad value at run time.
 */
public final class DrawableIds {
	/**
	 * The extra tabs and spaces around the name and the equals sign have no effect; the value is
	 * still taken from the same-named source field.
	 */
	public static final int vignette_map 	 =  app.video.media.R.drawable.vignette_map;
	public static final int overlay_map = app.video.media.R.drawable.overlay_map;
	public static final int pixar_curves = app.video.media.R.drawable.pixar_curves;
	public static final int valenciagradientmap = app.video.media.R.drawable.valenciagradientmap;

	/**
	 * The two masks are listed as a pair with suffixes 1 and 2, but each is a separate constant,
	 * so code that needs both must refer to both by name.
	 */
	public static final int amaro_mask1 = app.video.media.R.drawable.amaro_mask1;
	public static final int amaro_mask2 = app.video.media.R.drawable.amaro_mask2;

	/**
	 * The five records_ entries are grouped only by prefix; their order here has no effect, since
	 * every constant is reached by name rather than by position.
	 */
	public static final int records_contrast = app.video.media.R.drawable.records_contrast;
	public static final int records_process = app.video.media.R.drawable.records_process;
	public static final int records_screen = app.video.media.R.drawable.records_screen;
	public static final int records_blowout = app.video.media.R.drawable.records_blowout;
	public static final int records_luma = app.video.media.R.drawable.records_luma;
	public static final int rise_mask1 = app.video.media.R.drawable.rise_mask1;
	public static final int rise_mask2 = app.video.media.R.drawable.rise_mask2;
	public static final int inkwellmap = app.video.media.R.drawable.inkwellmap;
	public static final int nashvillemap = app.video.media.R.drawable.nashvillemap;
	/**
	 * This is a distinct constant from vignette_map near the top of the class; changing or
	 * removing one leaves the other untouched.
	 */
	public static final int vignette_map_new = app.video.media.R.drawable.vignette_map_new;
	public static final int fragrant_blow_out = app.video.media.R.drawable.fragrant_blow_out;
	public static final int vibrant_map = app.video.media.R.drawable.vibrant_map;
	public static final int warm_layer1 = app.video.media.R.drawable.warm_layer1;
	public static final int fragrant_map = app.video.media.R.drawable.fragrant_map;
	public static final int ideal_map = app.video.media.R.drawable.ideal_map;
	public static final int bluevintage_mask1 = app.video.media.R.drawable.bluevintage_mask1;
	/**
	 * The photograph_ constants (curves, map, overlay_map_new, blow_out) are spread over
	 * non-adjacent lines, so check the whole first block before adding another with that prefix,
	 * or a duplicate field name will fail to compile.
	 */
	public static final int photograph_curves = app.video.media.R.drawable.photograph_curves;
	public static final int toy_mask1 = app.video.media.R.drawable.toy_mask1;
	public static final int photograph_map = app.video.media.R.drawable.photograph_map;
	public static final int fairy_map = app.video.media.R.drawable.fairy_map;
	public static final int calm_mask1 = app.video.media.R.drawable.calm_mask1;
	public static final int calm_mask2 = app.video.media.R.drawable.calm_mask2;
	/**
	 * The _new suffix is part of the copied name, as with vignette_map_new and
	 * photograph_overlay_map_new; no unsuffixed lomomap constant appears in this class.
	 */
	public static final int lomomap_new = app.video.media.R.drawable.lomomap_new;
	public static final int emotion_map = app.video.media.R.drawable.emotion_map;
	public static final int photograph_overlay_map_new = app.video.media.R.drawable.photograph_overlay_map_new;
	public static final int photograph_blow_out = app.video.media.R.drawable.photograph_blow_out;
	public static final int valenciamap = app.video.media.R.drawable.valenciamap;


	/**
	 * A second block starts here, split from the first only by blank lines, which change nothing.
	 * The abc_ prefix is carried over unchanged, so each name still matches its source field
	 * exactly.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = app.video.media.R.drawable.abc_ab_share_pack_mtrl_alpha;
	public static final int abc_action_bar_item_background_material = app.video.media.R.drawable.abc_action_bar_item_background_material;
	public static final int abc_btn_borderless_material = app.video.media.R.drawable.abc_btn_borderless_material;
	public static final int abc_btn_check_material = app.video.media.R.drawable.abc_btn_check_material;
	/**
	 * The numeric suffixes in these names (000 and 015 here, and similar ones below) are copied as
	 * they stand; nothing in this class treats them as numbers or indexes by them.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = app.video.media.R.drawable.abc_btn_check_to_on_mtrl_000;
	public static final int abc_btn_check_to_on_mtrl_015 = app.video.media.R.drawable.abc_btn_check_to_on_mtrl_015;
	public static final int abc_btn_colored_material = app.video.media.R.drawable.abc_btn_colored_material;
	public static final int abc_btn_default_mtrl_shape = app.video.media.R.drawable.abc_btn_default_mtrl_shape;
	public static final int abc_btn_radio_material = app.video.media.R.drawable.abc_btn_radio_material;
	public static final int abc_btn_radio_to_on_mtrl_000 = app.video.media.R.drawable.abc_btn_radio_to_on_mtrl_000;
	public static final int abc_btn_radio_to_on_mtrl_015 = app.video.media.R.drawable.abc_btn_radio_to_on_mtrl_015;
	/**
	 * Like the check and radio pairs above, these two switch entries differ only in their numeric
	 * suffix, and each must be named on its own.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = app.video.media.R.drawable.abc_btn_switch_to_on_mtrl_00001;
	public static final int abc_btn_switch_to_on_mtrl_00012 = app.video.media.R.drawable.abc_btn_switch_to_on_mtrl_00012;
	public static final int abc_cab_background_internal_bg = app.video.media.R.drawable.abc_cab_background_internal_bg;
	public static final int abc_cab_background_top_material = app.video.media.R.drawable.abc_cab_background_top_material;
	public static final int abc_cab_background_top_mtrl_alpha = app.video.media.R.drawable.abc_cab_background_top_mtrl_alpha;
	public static final int abc_control_background_material = app.video.media.R.drawable.abc_control_background_material;
	public static final int abc_dialog_material_background = app.video.media.R.drawable.abc_dialog_material_background;
	public static final int abc_edit_text_material = app.video.media.R.drawable.abc_edit_text_material;
	public static final int abc_ic_ab_back_material = app.video.media.R.drawable.abc_ic_ab_back_material;
	public static final int abc_ic_arrow_drop_right_black_24dp = app.video.media.R.drawable.abc_ic_arrow_drop_right_black_24dp;
	public static final int abc_ic_clear_material = app.video.media.R.drawable.abc_ic_clear_material;
	public static final int abc_ic_commit_search_api_mtrl_alpha = app.video.media.R.drawable.abc_ic_commit_search_api_mtrl_alpha;
	public static final int abc_ic_go_search_api_material = app.video.media.R.drawable.abc_ic_go_search_api_material;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = app.video.media.R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
	public static final int abc_ic_menu_cut_mtrl_alpha = app.video.media.R.drawable.abc_ic_menu_cut_mtrl_alpha;
	public static final int abc_ic_menu_overflow_material = app.video.media.R.drawable.abc_ic_menu_overflow_material;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = app.video.media.R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
	public static final int abc_ic_menu_selectall_mtrl_alpha = app.video.media.R.drawable.abc_ic_menu_selectall_mtrl_alpha;
	public static final int abc_ic_menu_share_mtrl_alpha = app.video.media.R.drawable.abc_ic_menu_share_mtrl_alpha;
	public static final int abc_ic_search_api_material = app.video.media.R.drawable.abc_ic_search_api_material;
	/**
	 * The six star constants cover each size suffix in a full and a half variant; nothing here
	 * selects among them, so the caller picks the exact constant it needs.
	 */
	public static final int abc_ic_star_black_16dp = app.video.media.R.drawable.abc_ic_star_black_16dp;
	public static final int abc_ic_star_black_36dp = app.video.media.R.drawable.abc_ic_star_black_36dp;
	public static final int abc_ic_star_black_48dp = app.video.media.R.drawable.abc_ic_star_black_48dp;
	public static final int abc_ic_star_half_black_16dp = app.video.media.R.drawable.abc_ic_star_half_black_16dp;
	public static final int abc_ic_star_half_black_36dp = app.video.media.R.drawable.abc_ic_star_half_black_36dp;
	public static final int abc_ic_star_half_black_48dp = app.video.media.R.drawable.abc_ic_star_half_black_48dp;
	public static final int abc_ic_voice_search_api_material = app.video.media.R.drawable.abc_ic_voice_search_api_material;
	/**
	 * Dark and light variants appear as separate constants throughout the holo entries that
	 * follow; any choice between them has to be made by the code that uses these fields.
	 */
	public static final int abc_item_background_holo_dark = app.video.media.R.drawable.abc_item_background_holo_dark;
	public static final int abc_item_background_holo_light = app.video.media.R.drawable.abc_item_background_holo_light;
	public static final int abc_list_divider_material = app.video.media.R.drawable.abc_list_divider_material;
	public static final int abc_list_divider_mtrl_alpha = app.video.media.R.drawable.abc_list_divider_mtrl_alpha;
	public static final int abc_list_focused_holo = app.video.media.R.drawable.abc_list_focused_holo;
	public static final int abc_list_longpressed_holo = app.video.media.R.drawable.abc_list_longpressed_holo;
	public static final int abc_list_pressed_holo_dark = app.video.media.R.drawable.abc_list_pressed_holo_dark;
	public static final int abc_list_pressed_holo_light = app.video.media.R.drawable.abc_list_pressed_holo_light;
	public static final int abc_list_selector_background_transition_holo_dark = app.video.media.R.drawable.abc_list_selector_background_transition_holo_dark;
	public static final int abc_list_selector_background_transition_holo_light = app.video.media.R.drawable.abc_list_selector_background_transition_holo_light;
	public static final int abc_list_selector_disabled_holo_dark = app.video.media.R.drawable.abc_list_selector_disabled_holo_dark;
	public static final int abc_list_selector_disabled_holo_light = app.video.media.R.drawable.abc_list_selector_disabled_holo_light;
	public static final int abc_list_selector_holo_dark = app.video.media.R.drawable.abc_list_selector_holo_dark;
	public static final int abc_list_selector_holo_light = app.video.media.R.drawable.abc_list_selector_holo_light;
	public static final int abc_menu_hardkey_panel_mtrl_mult = app.video.media.R.drawable.abc_menu_hardkey_panel_mtrl_mult;
	public static final int abc_popup_background_mtrl_mult = app.video.media.R.drawable.abc_popup_background_mtrl_mult;
	public static final int abc_ratingbar_indicator_material = app.video.media.R.drawable.abc_ratingbar_indicator_material;
	public static final int abc_ratingbar_material = app.video.media.R.drawable.abc_ratingbar_material;
	public static final int abc_ratingbar_small_material = app.video.media.R.drawable.abc_ratingbar_small_material;
	public static final int abc_scrubber_control_off_mtrl_alpha = app.video.media.R.drawable.abc_scrubber_control_off_mtrl_alpha;
	/**
	 * The scrubber entries mix suffixed and unsuffixed names; each is a separate constant with its
	 * own source field.
	 */
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = app.video.media.R.drawable.abc_scrubber_control_to_pressed_mtrl_000;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = app.video.media.R.drawable.abc_scrubber_control_to_pressed_mtrl_005;
	public static final int abc_scrubber_primary_mtrl_alpha = app.video.media.R.drawable.abc_scrubber_primary_mtrl_alpha;
	public static final int abc_scrubber_track_mtrl_alpha = app.video.media.R.drawable.abc_scrubber_track_mtrl_alpha;
	public static final int abc_seekbar_thumb_material = app.video.media.R.drawable.abc_seekbar_thumb_material;
	public static final int abc_seekbar_tick_mark_material = app.video.media.R.drawable.abc_seekbar_tick_mark_material;
	public static final int abc_seekbar_track_material = app.video.media.R.drawable.abc_seekbar_track_material;
	public static final int abc_spinner_mtrl_am_alpha = app.video.media.R.drawable.abc_spinner_mtrl_am_alpha;
	public static final int abc_spinner_textfield_background_material = app.video.media.R.drawable.abc_spinner_textfield_background_material;
	public static final int abc_switch_thumb_material = app.video.media.R.drawable.abc_switch_thumb_material;
	public static final int abc_switch_track_mtrl_alpha = app.video.media.R.drawable.abc_switch_track_mtrl_alpha;
	public static final int abc_tab_indicator_material = app.video.media.R.drawable.abc_tab_indicator_material;
	public static final int abc_tab_indicator_mtrl_alpha = app.video.media.R.drawable.abc_tab_indicator_mtrl_alpha;
	public static final int abc_text_cursor_material = app.video.media.R.drawable.abc_text_cursor_material;
	/**
	 * The six text selection handle constants cover left, middle and right, each in a dark and a
	 * light form, giving three positions times two variants.
	 */
	public static final int abc_text_select_handle_left_mtrl_dark = app.video.media.R.drawable.abc_text_select_handle_left_mtrl_dark;
	public static final int abc_text_select_handle_left_mtrl_light = app.video.media.R.drawable.abc_text_select_handle_left_mtrl_light;
	public static final int abc_text_select_handle_middle_mtrl_dark = app.video.media.R.drawable.abc_text_select_handle_middle_mtrl_dark;
	public static final int abc_text_select_handle_middle_mtrl_light = app.video.media.R.drawable.abc_text_select_handle_middle_mtrl_light;
	public static final int abc_text_select_handle_right_mtrl_dark = app.video.media.R.drawable.abc_text_select_handle_right_mtrl_dark;
	public static final int abc_text_select_handle_right_mtrl_light = app.video.media.R.drawable.abc_text_select_handle_right_mtrl_light;
	public static final int abc_textfield_activated_mtrl_alpha = app.video.media.R.drawable.abc_textfield_activated_mtrl_alpha;
	public static final int abc_textfield_default_mtrl_alpha = app.video.media.R.drawable.abc_textfield_default_mtrl_alpha;
	public static final int abc_textfield_search_activated_mtrl_alpha = app.video.media.R.drawable.abc_textfield_search_activated_mtrl_alpha;
	public static final int abc_textfield_search_default_mtrl_alpha = app.video.media.R.drawable.abc_textfield_search_default_mtrl_alpha;
	public static final int abc_textfield_search_material = app.video.media.R.drawable.abc_textfield_search_material;
	/**
	 * Mirrored like every other entry; its presence here only depends on a field of the same name
	 * existing in the source class.
	 */
	public static final int abc_vector_test = app.video.media.R.drawable.abc_vector_test;
	/**
	 * The notification_ entries from here through notification_tile_bg, plus
	 * notify_panel_notification_icon_bg after them, follow the same one-for-one copy rule as the
	 * rest of the class.
	 */
	public static final int notification_action_background = app.video.media.R.drawable.notification_action_background;
	public static final int notification_bg = app.video.media.R.drawable.notification_bg;
	public static final int notification_bg_low = app.video.media.R.drawable.notification_bg_low;
	public static final int notification_bg_low_normal = app.video.media.R.drawable.notification_bg_low_normal;
	public static final int notification_bg_low_pressed = app.video.media.R.drawable.notification_bg_low_pressed;
	public static final int notification_bg_normal = app.video.media.R.drawable.notification_bg_normal;
	public static final int notification_bg_normal_pressed = app.video.media.R.drawable.notification_bg_normal_pressed;
	public static final int notification_icon_background = app.video.media.R.drawable.notification_icon_background;
	public static final int notification_template_icon_bg = app.video.media.R.drawable.notification_template_icon_bg;
	public static final int notification_template_icon_low_bg = app.video.media.R.drawable.notification_template_icon_low_bg;
	public static final int notification_tile_bg = app.video.media.R.drawable.notification_tile_bg;
	public static final int notify_panel_notification_icon_bg = app.video.media.R.drawable.notify_panel_notification_icon_bg;
	/**
	 * The last pair again splits dark and light into separate constants; keeping the names
	 * identical to the source fields is what lets these two be found by a search of either class.
	 */
	public static final int tooltip_frame_dark = app.video.media.R.drawable.tooltip_frame_dark;
	public static final int tooltip_frame_light = app.video.media.R.drawable.tooltip_frame_light;
}
