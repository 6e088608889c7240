/*
 * Declares 675 public static final int constants with no logic and no state that changes at run
 * time; other code only reads the fields by name. In declaration order the values rise by exactly
 * one, from 2131230726 to 2131231400, while the names run in ASCII order, so both orders match. No
 * two fields share a value. Each field is a constant variable set by a literal, so the Java
 * compiler copies the number into every class that uses it. A changed value reaches those classes
 * only after they are recompiled, and any field can serve as a switch case label. The class is
 * final, so it cannot be subclassed.
 */
package app.resources.drawable;

/**
 *
 * Drawable 资源 ID
 *
 */
public final class DrawableIds {

    /**
     * The lowest value, 2131230726, is the base of the whole sequence: the field at zero-based
     * position k holds 2131230726 + k. For example, abc_btn_check_material is at position 3 and so
     * holds 2131230729. Keeping both the ASCII name order and the step of one means a name added
     * in the middle must take the next number, and every later field must move up by one.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;

    public static final int abc_action_bar_item_background_material = 2131230727;

    public static final int abc_btn_borderless_material = 2131230728;

    public static final int abc_btn_check_material = 2131230729;

    /**
     * The suffixes _000 and _015 are only characters in the names. These two fields sit next to
     * each other at 2131230730 and 2131230731 because "000" sorts before "015". The digits are not
     * used to compute the values.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;

    public static final int abc_btn_colored_material = 2131230732;

    public static final int abc_btn_default_mtrl_shape = 2131230733;

    public static final int abc_btn_radio_material = 2131230734;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;

    /**
     * The same holds here: _00001 and _00012 differ only in text. They take consecutive values,
     * 2131230737 and 2131230738, with no gap that could be read from their digits.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;

    public static final int abc_cab_background_internal_bg = 2131230739;

    public static final int abc_cab_background_top_material = 2131230740;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;

    public static final int abc_control_background_material = 2131230742;

    public static final int abc_dialog_material_background = 2131230743;

    public static final int abc_edit_text_material = 2131230744;

    public static final int abc_ic_ab_back_material = 2131230745;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;

    public static final int abc_ic_clear_material = 2131230747;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;

    public static final int abc_ic_go_search_api_material = 2131230749;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;

    public static final int abc_ic_menu_overflow_material = 2131230752;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;

    public static final int abc_ic_search_api_material = 2131230756;

    /**
     * These six fields run from 2131230757 to 2131230762. The three star_black_ names come before
     * the three star_half_black_ names because 'b' sorts before 'h'. Within each set, 16dp, 36dp
     * and 48dp follow digit order. Code that loops over such a run by adding an offset to the
     * first value depends on this order staying as it is.
     */
    public static final int abc_ic_star_black_16dp = 2131230757;

    public static final int abc_ic_star_black_36dp = 2131230758;

    public static final int abc_ic_star_black_48dp = 2131230759;

    public static final int abc_ic_star_half_black_16dp = 2131230760;

    public static final int abc_ic_star_half_black_36dp = 2131230761;

    public static final int abc_ic_star_half_black_48dp = 2131230762;

    public static final int abc_ic_voice_search_api_material = 2131230763;

    public static final int abc_item_background_holo_dark = 2131230764;

    public static final int abc_item_background_holo_light = 2131230765;

    public static final int abc_list_divider_material = 2131230766;

    public static final int abc_list_divider_mtrl_alpha = 2131230767;

    public static final int abc_list_focused_holo = 2131230768;

    public static final int abc_list_longpressed_holo = 2131230769;

    public static final int abc_list_pressed_holo_dark = 2131230770;

    public static final int abc_list_pressed_holo_light = 2131230771;

    /**
     * abc_list_selector_background_transition_holo_dark, the disabled pair and then the plain holo
     * pair follow one another at 2131230772 through 2131230777. In each pair the dark name takes
     * the lower number, because 'd' sorts before 'l'.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 2131230772;

    public static final int abc_list_selector_background_transition_holo_light = 2131230773;

    public static final int abc_list_selector_disabled_holo_dark = 2131230774;

    public static final int abc_list_selector_disabled_holo_light = 2131230775;

    public static final int abc_list_selector_holo_dark = 2131230776;

    public static final int abc_list_selector_holo_light = 2131230777;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;

    public static final int abc_popup_background_mtrl_mult = 2131230779;

    public static final int abc_ratingbar_indicator_material = 2131230780;

    public static final int abc_ratingbar_material = 2131230781;

    public static final int abc_ratingbar_small_material = 2131230782;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230787;

    public static final int abc_seekbar_thumb_material = 2131230788;

    public static final int abc_seekbar_tick_mark_material = 2131230789;

    public static final int abc_seekbar_track_material = 2131230790;

    public static final int abc_spinner_mtrl_am_alpha = 2131230791;

    public static final int abc_spinner_textfield_background_material = 2131230792;

    public static final int abc_switch_thumb_material = 2131230793;

    public static final int abc_switch_track_mtrl_alpha = 2131230794;

    public static final int abc_tab_indicator_material = 2131230795;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;

    public static final int abc_text_cursor_material = 2131230797;

    /**
     * The six text_select_handle fields, left, middle and right each in a dark and a light form,
     * hold 2131230798 to 2131230803. Each dark value is one below its light partner; for example,
     * left dark is 2131230798 and left light is 2131230799.
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;

    public static final int abc_text_select_handle_left_mtrl_light = 2131230799;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;

    public static final int abc_text_select_handle_right_mtrl_light = 2131230803;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230804;

    public static final int abc_textfield_default_mtrl_alpha = 2131230805;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;

    public static final int abc_textfield_search_material = 2131230808;

    /**
     * This field closes the abc_ run. That run has 84 fields, from position 0 to position 83, so
     * its last value is 2131230726 + 83 = 2131230809. Any test of whether a value falls in the
     * abc_ range would use 2131230726 and 2131230809 as inclusive bounds.
     */
    public static final int abc_vector_test = 2131230809;

    /**
     * The numbering carries on without a gap after the abc_ run. actionbar_bgcolor takes position
     * 84, which is 2131230810, one above abc_vector_test.
     */
    public static final int actionbar_bgcolor = 2131230810;

    public static final int actionbar_tab_text_color = 2131230811;

    public static final int amaro_map = 2131230812;

    /**
     * The name order puts anim_rate_finger far from the rate_finger01 to rate_finger29 fields.
     * This one holds 2131230813, while rate_finger01 holds 2131231263, which is 450 higher.
     * Numeric closeness between fields comes only from spelling and carries no other link.
     */
    public static final int anim_rate_finger = 2131230813;

    public static final int anim_sound_drawable = 2131230814;

    public static final int app_ad_icon_tips = 2131230815;

    public static final int autovalues_selector = 2131230816;

    /**
     * The two avd_ fields differ only by hide/show and take 2131230817 and 2131230818. hide comes
     * first because 'h' sorts before 's'.
     */
    public static final int avd_hide_password = 2131230817;

    public static final int avd_show_password = 2131230818;

    public static final int background_tabs = 2131230819;

    /**
     * The bg_ run starts here, at position 94 (2131230726 + 94 = 2131230820). It has 51 fields and
     * ends with bg_white_top_selector at 2131230870. Pairs such as bg_func_guide_start and
     * bg_func_guide_start_press stay next to each other, because a name that is a prefix of
     * another sorts just before it.
     */
    public static final int bg_ad_action_button = 2131230820;

    public static final int bg_ad_gift = 2131230821;

    public static final int bg_add_emptyicon = 2131230822;

    public static final int bg_back_selector = 2131230823;

    public static final int bg_bt_download_more_music_selector = 2131230824;

    public static final int bg_bt_save_studio_selector = 2131230825;

    public static final int bg_bt_select_music_selector = 2131230826;

    public static final int bg_btn_func_guide_start_selector = 2131230827;

    public static final int bg_btn_setting_material_normal = 2131230828;

    public static final int bg_capture_filter_selector = 2131230829;

    public static final int bg_capture_pinptheme_selector = 2131230830;

    public static final int bg_clip_delete_selector = 2131230831;

    public static final int bg_container_selector = 2131230832;

    public static final int bg_default_camera_pic = 2131230833;

    public static final int bg_dialog_rate_us_red = 2131230834;

    public static final int bg_dialog_rate_us_white = 2131230835;

    public static final int bg_func_guide_start = 2131230836;

    /**
     * This name extends bg_func_guide_start with _press and holds the next value, 2131230837. The
     * same prefix rule puts every _press, _pressed, _black or _normal variant directly after its
     * shorter base name when no other name sorts between them.
     */
    public static final int bg_func_guide_start_press = 2131230837;

    public static final int bg_google_purchase = 2131230838;

    public static final int bg_help_normal = 2131230839;

    public static final int bg_install_ad_action_button = 2131230840;

    public static final int bg_list_item_button_selector = 2131230841;

    public static final int bg_material_corners_font = 2131230842;

    public static final int bg_mp3_none = 2131230843;

    public static final int bg_mulitermusic_bgm = 2131230844;

    public static final int bg_mulitmusic_history = 2131230845;

    public static final int bg_new_version_mark = 2131230846;

    /**
     * bg_ok_normal and bg_ok_pressed take 2131230847 and 2131230848. 'n' sorts before 'p', so the
     * normal form always comes first in this pair.
     */
    public static final int bg_ok_normal = 2131230847;

    public static final int bg_ok_pressed = 2131230848;

    public static final int bg_point_red = 2131230849;

    public static final int bg_progress_horizontal = 2131230850;

    public static final int bg_progress_imageview = 2131230851;

    public static final int bg_radio_button_selector = 2131230852;

    public static final int bg_share_wechat_selector = 2131230853;

    public static final int bg_share_youku_selector = 2131230854;

    public static final int bg_shooting_top = 2131230855;

    public static final int bg_sort_clip_video = 2131230856;

    public static final int bg_splash = 2131230857;

    public static final int bg_store_freetip = 2131230858;

    public static final int bg_store_hottip = 2131230859;

    public static final int bg_store_lock = 2131230860;

    public static final int bg_store_music = 2131230861;

    public static final int bg_store_newtip = 2131230862;

    public static final int bg_store_pro = 2131230863;

    public static final int bg_support_nice = 2131230864;

    public static final int bg_top_selector = 2131230865;

    public static final int bg_transparent = 2131230866;

    public static final int bg_vip_card = 2131230867;

    public static final int bg_white_home_button_selector = 2131230868;

    public static final int bg_white_radio_button_selector = 2131230869;

    public static final int bg_white_top_selector = 2131230870;

    /**
     * The digits in blackboard_1024 are part of the name only. The field holds 2131230871,
     * position 145, one above the last bg_ field, because "bl" sorts after "bg".
     */
    public static final int blackboard_1024 = 2131230871;

    /**
     * Despite its short name, blue is just another entry in the sequence. It holds 2131230872 at
     * position 146, and its value follows from its place in the order, not from anything in its
     * name.
     */
    public static final int blue = 2131230872;

    public static final int bottom_pop_button_selector = 2131230873;

    public static final int bottom_pop_rl_selector = 2131230874;

    public static final int brannan_process_brannan_blowout_contrast_luma_screen = 2131230875;

    /**
     * The bt_ run begins here at position 150 (2131230876) and ends with bt_video_export at
     * 2131230911, 36 fields in all. All bt_ names come before btn_ names because '_' (0x5F) sorts
     * before 'n' (0x6E).
     */
    public static final int bt_action_more = 2131230876;

    public static final int bt_back_arrow_normal = 2131230877;

    public static final int bt_capture_disable_music = 2131230878;

    public static final int bt_capture_filter_normal = 2131230879;

    public static final int bt_capture_filter_selector = 2131230880;

    public static final int bt_capture_flashlight_close = 2131230881;

    public static final int bt_capture_flashlight_close_black = 2131230882;

    public static final int bt_capture_flashlight_open = 2131230883;

    public static final int bt_capture_flashlight_open_black = 2131230884;

    public static final int bt_capture_has_music = 2131230885;

    public static final int bt_capture_more_black = 2131230886;

    public static final int bt_capture_more_normal = 2131230887;

    public static final int bt_capture_more_selector = 2131230888;

    public static final int bt_capture_more_white = 2131230889;

    /**
     * bt_capture_normal holds 2131230890 and its _black form holds 2131230891. The base name is a
     * prefix of the _black form, so the base always sorts first.
     */
    public static final int bt_capture_normal = 2131230890;

    public static final int bt_capture_normal_black = 2131230891;

    public static final int bt_capture_pinp_theme_normal = 2131230892;

    public static final int bt_capture_selected = 2131230893;

    public static final int bt_capture_selected_black = 2131230894;

    public static final int bt_capture_selector = 2131230895;

    public static final int bt_capture_selector_black = 2131230896;

    public static final int bt_capture_switch = 2131230897;

    public static final int bt_clip_close = 2131230898;

    public static final int bt_icon_pip = 2131230899;

    public static final int bt_music_close = 2131230900;

    public static final int bt_mute_normal = 2131230901;

    public static final int bt_mute_pressed = 2131230902;

    public static final int bt_mute_selector = 2131230903;

    public static final int bt_next_arrow_press = 2131230904;

    public static final int bt_take_photo_normal = 2131230905;

    public static final int bt_take_photo_normal_black = 2131230906;

    public static final int bt_take_photo_selected = 2131230907;

    public static final int bt_take_photo_selected_black = 2131230908;

    public static final int bt_take_photo_selector = 2131230909;

    public static final int bt_take_photo_selector_black = 2131230910;

    public static final int bt_video_export = 2131230911;

    /**
     * The btn_ run follows straight after bt_video_export. It occupies positions 186 to 207, with
     * values 2131230912 to 2131230933, 22 fields in total. The btn_conf_music_trim_normal and
     * _press pair sits at 2131230916 and 2131230917.
     */
    public static final int btn_ad_download = 2131230912;

    public static final int btn_ad_open = 2131230913;

    public static final int btn_clip_del_selector = 2131230914;

    public static final int btn_conf_music_axis = 2131230915;

    public static final int btn_conf_music_trim_normal = 2131230916;

    public static final int btn_conf_music_trim_press = 2131230917;

    public static final int btn_download_material = 2131230918;

    public static final int btn_fm_pause_select = 2131230919;

    public static final int btn_fm_play_select = 2131230920;

    public static final int btn_get_video_editor_choose = 2131230921;

    public static final int btn_gray_save_to_my_studio = 2131230922;

    public static final int btn_login_with_facebook = 2131230923;

    public static final int btn_music_pause = 2131230924;

    public static final int btn_music_play = 2131230925;

    public static final int btn_music_resume = 2131230926;

    public static final int btn_my_self_retry_bg = 2131230927;

    public static final int btn_my_studio_create_one = 2131230928;

    public static final int btn_reload_material_list = 2131230929;

    public static final int btn_take_a_picture_editro_choose = 2131230930;

    public static final int btn_take_a_refresh_editro_choose = 2131230931;

    public static final int btn_vip_confirm_n = 2131230932;

    public static final int btn_vip_year_n = 2131230933;

    /**
     * capture_ratio_check_selector holds 2131230934 at position 208. The c names start here, after
     * the last btn_ entry.
     */
    public static final int capture_ratio_check_selector = 2131230934;

    public static final int checkbox_checked = 2131230935;

    public static final int checkbox_nochecked = 2131230936;

    public static final int checkbox_style = 2131230937;

    public static final int clip_arrow_down = 2131230938;

    public static final int clip_arrow_up = 2131230939;

    public static final int clip_delete_select = 2131230940;

    public static final int clip_delete_small = 2131230941;

    public static final int clip_delete_small_press = 2131230942;

    public static final int clip_tab_background = 2131230943;

    public static final int clip_tab_bg_selector = 2131230944;

    /**
     * The com_facebook_ run spans positions 219 to 236 (2131230945 to 2131230962), 18 fields. It
     * sorts before the common_ names because "com_" has '_' where "comm" has 'm', and '_' is
     * lower.
     */
    public static final int com_facebook_button_background = 2131230945;

    public static final int com_facebook_button_icon = 2131230946;

    public static final int com_facebook_button_like_background = 2131230947;

    public static final int com_facebook_button_like_icon_selected = 2131230948;

    public static final int com_facebook_button_login_silver_background = 2131230949;

    public static final int com_facebook_button_send_background = 2131230950;

    public static final int com_facebook_button_send_icon = 2131230951;

    public static final int com_facebook_close = 2131230952;

    public static final int com_facebook_profile_picture_blank_portrait = 2131230953;

    public static final int com_facebook_profile_picture_blank_square = 2131230954;

    public static final int com_facebook_tooltip_black_background = 2131230955;

    public static final int com_facebook_tooltip_black_bottomnub = 2131230956;

    public static final int com_facebook_tooltip_black_topnub = 2131230957;

    public static final int com_facebook_tooltip_black_xout = 2131230958;

    /**
     * Within the tooltip fields, the four black variants (2131230955 to 2131230958) come before
     * the four blue variants (2131230959 to 2131230962). In each set the order is background,
     * bottomnub, topnub, xout.
     */
    public static final int com_facebook_tooltip_blue_background = 2131230959;

    public static final int com_facebook_tooltip_blue_bottomnub = 2131230960;

    public static final int com_facebook_tooltip_blue_topnub = 2131230961;

    public static final int com_facebook_tooltip_blue_xout = 2131230962;

    /**
     * common_full_open_on_phone holds 2131230963 and sorts ahead of the common_google_ run because
     * 'f' sorts before 'g'.
     */
    public static final int common_full_open_on_phone = 2131230963;

    /**
     * These 18 fields hold 2131230964 to 2131230981. The nine btn_icon_ names come first, followed
     * by the nine btn_text_ names. In each nine, the order is dark, its three suffixed forms,
     * disabled, light and its three suffixed forms.
     */
    public static final int common_google_signin_btn_icon_dark = 2131230964;

    public static final int common_google_signin_btn_icon_dark_focused = 2131230965;

    public static final int common_google_signin_btn_icon_dark_normal = 2131230966;

    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230967;

    public static final int common_google_signin_btn_icon_disabled = 2131230968;

    public static final int common_google_signin_btn_icon_light = 2131230969;

    public static final int common_google_signin_btn_icon_light_focused = 2131230970;

    public static final int common_google_signin_btn_icon_light_normal = 2131230971;

    public static final int common_google_signin_btn_icon_light_normal_background = 2131230972;

    public static final int common_google_signin_btn_text_dark = 2131230973;

    public static final int common_google_signin_btn_text_dark_focused = 2131230974;

    public static final int common_google_signin_btn_text_dark_normal = 2131230975;

    public static final int common_google_signin_btn_text_dark_normal_background = 2131230976;

    public static final int common_google_signin_btn_text_disabled = 2131230977;

    public static final int common_google_signin_btn_text_light = 2131230978;

    public static final int common_google_signin_btn_text_light_focused = 2131230979;

    public static final int common_google_signin_btn_text_light_normal = 2131230980;

    public static final int common_google_signin_btn_text_light_normal_background = 2131230981;

    /**
     * The d names start at position 256 (2131230982). def_preview sorts before default_back
     * because 'f' sorts before 'f'+'a' only in the sense that "def_" has '_' where "defa" has 'a',
     * and '_' is lower.
     */
    public static final int def_preview = 2131230982;

    public static final int default_back = 2131230983;

    public static final int delete = 2131230984;

    public static final int design_bottom_navigation_item_background = 2131230985;

    public static final int design_fab_background = 2131230986;

    public static final int design_ic_visibility = 2131230987;

    public static final int design_ic_visibility_off = 2131230988;

    public static final int design_password_eye = 2131230989;

    public static final int design_snackbar_background = 2131230990;

    /**
     * The six dialog_btn_ fields form two triples: cancel at 2131230991 to 2131230993 and ok at
     * 2131230994 to 2131230996. Each triple runs normal, press, selector.
     */
    public static final int dialog_btn_cancel_normal = 2131230991;

    public static final int dialog_btn_cancel_press = 2131230992;

    public static final int dialog_btn_cancel_selector = 2131230993;

    public static final int dialog_btn_ok_normal = 2131230994;

    public static final int dialog_btn_ok_press = 2131230995;

    public static final int dialog_btn_ok_selector = 2131230996;

    public static final int dialog_button_selector = 2131230997;

    public static final int dialog_card_shape_bg = 2131230998;

    public static final int dialog_rate_bg = 2131230999;

    /**
     * The dialog_rate_ entries cross a round number: dialog_rate_bg is 2131230999 and
     * dialog_rate_off is 2131231000. Only the step of one decides these values.
     */
    public static final int dialog_rate_off = 2131231000;

    public static final int dialog_rate_on = 2131231001;

    public static final int dialog_screenshot_stars = 2131231002;

    /**
     * dialoge_listitem_pressed comes after every dialog_ name, at 2131231003, because "dialog_"
     * has '_' where "dialoge" has 'e', and '_' is lower.
     */
    public static final int dialoge_listitem_pressed = 2131231003;

    public static final int dissolve_heart = 2131231004;

    public static final int dissolve_mosaics_pic = 2131231005;

    public static final int dissolve_round_reverse = 2131231006;

    public static final int early_bird_curves_overlay_map_blowout_earlybird_map = 2131231007;

    public static final int edge_burn_hefe_soft_light = 2131231008;

    public static final int edit_clip_select_bg = 2131231009;

    public static final int effect_bg_circle_gray = 2131231010;

    public static final int effect_bg_selector = 2131231011;

    public static final int empty_photo = 2131231012;

    public static final int entrybg = 2131231013;

    public static final int exit_empty_photo = 2131231014;

    public static final int ff_export_speed_seekbar_drawable = 2131231015;

    public static final int ff_export_speed_seekbar_drawable_round_corner = 2131231016;

    public static final int filter_btn_down = 2131231017;

    public static final int first_publish_logo = 2131231018;

    public static final int fm_clip_delete = 2131231019;

    public static final int fm_clip_delete_pressed = 2131231020;

    public static final int func_guide_indictor_normal_new = 2131231021;

    public static final int func_guide_indictor_select_new = 2131231022;

    /**
     * The fx_ run has 32 fields at positions 297 to 328, holding 2131231023 to 2131231054. fx_1977
     * leads because digits sort before letters. A loop from fx_1977 to fx_xproii over consecutive
     * ints would visit exactly these 32 values.
     */
    public static final int fx_1977 = 2131231023;

    public static final int fx_amaro = 2131231024;

    public static final int fx_brannan = 2131231025;

    public static final int fx_earlybird = 2131231026;

    public static final int fx_georgia = 2131231027;

    public static final int fx_hdr = 2131231028;

    public static final int fx_hefe = 2131231029;

    public static final int fx_hudson = 2131231030;

    public static final int fx_japanstyle = 2131231031;

    public static final int fx_lomo = 2131231032;

    public static final int fx_lookup = 2131231033;

    public static final int fx_lordkevin = 2131231034;

    public static final int fx_monochrome = 2131231035;

    public static final int fx_nashville = 2131231036;

    /**
     * fx_none sits in the middle of the fx_ run at 2131231037, position 311. Its place comes from
     * alphabetical order, not from being first or last, so code that needs it must refer to it by
     * name.
     */
    public static final int fx_none = 2131231037;

    public static final int fx_oldphoto = 2131231038;

    public static final int fx_pink = 2131231039;

    public static final int fx_polaroid = 2131231040;

    public static final int fx_recho = 2131231041;

    public static final int fx_rise = 2131231042;

    public static final int fx_sahara = 2131231043;

    public static final int fx_sepia = 2131231044;

    public static final int fx_sierra = 2131231045;

    public static final int fx_sketch1 = 2131231046;

    public static final int fx_standardemboss = 2131231047;

    public static final int fx_sutro = 2131231048;

    public static final int fx_toaster = 2131231049;

    public static final int fx_tonecurve = 2131231050;

    public static final int fx_valencia = 2131231051;

    public static final int fx_vignette = 2131231052;

    public static final int fx_walden = 2131231053;

    public static final int fx_xproii = 2131231054;

    public static final int gallery_btn_favorite = 2131231055;

    public static final int googleg_disabled_color_18 = 2131231056;

    public static final int googleg_standard_color_18 = 2131231057;

    /**
     * green is an ordinary member of the sequence, with 2131231058 at position 332. It is not
     * grouped with blue, red or yellow, which sit far away under their own initial letters.
     */
    public static final int green = 2131231058;

    public static final int gridview_dialog_bg = 2131231059;

    public static final int gridview_dialog_icon_selector = 2131231060;

    public static final int gridview_grid_icon_bg = 2131231061;

    public static final int gridview_grid_icon_bg_p = 2131231062;

    public static final int guide_swipe = 2131231063;

    public static final int hefe_map_hefe_gradient_map = 2131231064;

    public static final int hefe_metal = 2131231065;

    public static final int help_pop_center = 2131231066;

    public static final int help_popbottom_center = 2131231067;

    /**
     * The home_ run covers 13 fields, 2131231068 to 2131231080. homead_img_loading follows it at
     * 2131231081 because "home_" has '_' where "homea" has 'a', and '_' is lower.
     */
    public static final int home_ad_bg = 2131231068;

    public static final int home_ad_btn = 2131231069;

    public static final int home_bg_banner = 2131231070;

    public static final int home_bg_install = 2131231071;

    public static final int home_btn_gift = 2131231072;

    public static final int home_func_new = 2131231073;

    public static final int home_icon_album = 2131231074;

    public static final int home_icon_featured = 2131231075;

    public static final int home_icon_filter = 2131231076;

    public static final int home_icon_musiccam = 2131231077;

    public static final int home_icon_pip = 2131231078;

    public static final int home_icon_set = 2131231079;

    public static final int home_icon_tools = 2131231080;

    public static final int homead_img_loading = 2131231081;

    public static final int hudson_background = 2131231082;

    public static final int hudson_map = 2131231083;

    /**
     * The ic_ run is the largest, with 98 fields from position 358 (2131231084) to ic_vip_pip at
     * 2131231181. The icon_ names come right after it, because "ic_" has '_' where "ico" has 'o',
     * and '_' is lower.
     */
    public static final int ic_alltags_genre = 2131231084;

    public static final int ic_arrow = 2131231085;

    public static final int ic_back = 2131231086;

    public static final int ic_back_black = 2131231087;

    public static final int ic_back_white = 2131231088;

    public static final int ic_bofang = 2131231089;

    public static final int ic_cancel = 2131231090;

    public static final int ic_check = 2131231091;

    public static final int ic_cross_black = 2131231092;

    public static final int ic_cross_white = 2131231093;

    public static final int ic_cut_videoshow = 2131231094;

    public static final int ic_delete = 2131231095;

    public static final int ic_delete_photo = 2131231096;

    public static final int ic_download_ad_des = 2131231097;

    public static final int ic_edit_export = 2131231098;

    public static final int ic_edit_photo = 2131231099;

    public static final int ic_editor_buttom = 2131231100;

    public static final int ic_editor_cancle = 2131231101;

    public static final int ic_editor_ok = 2131231102;

    public static final int ic_editor_setting = 2131231103;

    public static final int ic_export_close = 2131231104;

    public static final int ic_favourite_photo = 2131231105;

    /**
     * ic_favourite_photo and ic_favourite_photo_e hold 2131231105 and 2131231106. The shorter name
     * is a prefix of the longer, so it takes the lower value.
     */
    public static final int ic_favourite_photo_e = 2131231106;

    public static final int ic_film = 2131231107;

    public static final int ic_finish_backhome = 2131231108;

    public static final int ic_finish_newvideo = 2131231109;

    public static final int ic_fm_screen_off = 2131231110;

    public static final int ic_fm_screen_play = 2131231111;

    public static final int ic_folder = 2131231112;

    public static final int ic_home_guide = 2131231113;

    public static final int ic_home_guide_press = 2131231114;

    public static final int ic_home_logo = 2131231115;

    public static final int ic_home_logo_cn = 2131231116;

    public static final int ic_home_point = 2131231117;

    public static final int ic_joiner_arrow_right = 2131231118;

    public static final int ic_launcher = 2131231119;

    public static final int ic_load_bg = 2131231120;

    public static final int ic_main_vip = 2131231121;

    public static final int ic_material_history = 2131231122;

    public static final int ic_material_music_sort = 2131231123;

    public static final int ic_moment_play = 2131231124;

    public static final int ic_moment_setting = 2131231125;

    public static final int ic_moment_share = 2131231126;

    public static final int ic_mtrl_chip_checked_black = 2131231127;

    public static final int ic_mtrl_chip_checked_circle = 2131231128;

    public static final int ic_mtrl_chip_close_circle = 2131231129;

    public static final int ic_mulitermusic_chooseright = 2131231130;

    public static final int ic_mulitermusic_music = 2131231131;

    public static final int ic_mulitermusic_pause = 2131231132;

    public static final int ic_mulitermusic_play = 2131231133;

    public static final int ic_mulitermusic_setting = 2131231134;

    public static final int ic_multi_trim = 2131231135;

    public static final int ic_music_del = 2131231136;

    public static final int ic_music_list = 2131231137;

    public static final int ic_music_selectedcategory = 2131231138;

    public static final int ic_music_taglibrary = 2131231139;

    public static final int ic_proedit_change = 2131231140;

    public static final int ic_proedit_delsmall = 2131231141;

    public static final int ic_proeditor_play = 2131231142;

    public static final int ic_ratio_checked = 2131231143;

    public static final int ic_ratio_nochecked = 2131231144;

    public static final int ic_rec_marker = 2131231145;

    public static final int ic_share = 2131231146;

    public static final int ic_share_photo = 2131231147;

    public static final int ic_share_wechat = 2131231148;

    public static final int ic_share_wechat_press = 2131231149;

    public static final int ic_share_youku = 2131231150;

    public static final int ic_share_youku_press = 2131231151;

    public static final int ic_shots = 2131231152;

    public static final int ic_skip_tc = 2131231153;

    public static final int ic_stip_banner = 2131231154;

    public static final int ic_store_add = 2131231155;

    public static final int ic_store_del = 2131231156;

    public static final int ic_store_download = 2131231157;

    public static final int ic_store_empty = 2131231158;

    public static final int ic_store_finish = 2131231159;

    public static final int ic_store_finish_large = 2131231160;

    public static final int ic_store_fresh = 2131231161;

    public static final int ic_store_go = 2131231162;

    public static final int ic_store_musicpause = 2131231163;

    public static final int ic_store_musicplay = 2131231164;

    public static final int ic_store_pause = 2131231165;

    public static final int ic_theme_download = 2131231166;

    public static final int ic_theme_downloadtips = 2131231167;

    public static final int ic_theme_edit = 2131231168;

    public static final int ic_theme_lock = 2131231169;

    public static final int ic_theme_title = 2131231170;

    public static final int ic_theme_unlock = 2131231171;

    public static final int ic_thumb_music = 2131231172;

    public static final int ic_timer_cancel = 2131231173;

    public static final int ic_timer_cancel_black = 2131231174;

    public static final int ic_unselected = 2131231175;

    public static final int ic_vcamera_home_ad = 2131231176;

    public static final int ic_vip_filter = 2131231177;

    public static final int ic_vip_mark = 2131231178;

    public static final int ic_vip_mark_s = 2131231179;

    public static final int ic_vip_noad = 2131231180;

    public static final int ic_vip_pip = 2131231181;

    public static final int icon_effect_none = 2131231182;

    public static final int icon_network = 2131231183;

    public static final int icon_splash = 2131231184;

    public static final int img_splash = 2131231185;

    public static final int kelvin_map = 2131231186;

    public static final int lift_on_touch = 2131231187;

    public static final int list_item_divider_2 = 2131231188;

    public static final int list_item_divider_3 = 2131231189;

    public static final int listview_select = 2131231190;

    public static final int listview_selector = 2131231191;

    public static final int lomo_map = 2131231192;

    public static final int lookup_amatorka = 2131231193;

    public static final int main_title_save = 2131231194;

    public static final int map_1977 = 2131231195;

    public static final int material_ad_icon = 2131231196;

    /**
     * The md_ fields occupy 2131231197 to 2131231204. The four switch_thumb on/off normal/pressed
     * forms sit between switch_thumb_disable and md_thumb.
     */
    public static final int md_back_off = 2131231197;

    public static final int md_back_on = 2131231198;

    public static final int md_switch_thumb_disable = 2131231199;

    public static final int md_switch_thumb_off_normal = 2131231200;

    public static final int md_switch_thumb_off_pressed = 2131231201;

    public static final int md_switch_thumb_on_normal = 2131231202;

    public static final int md_switch_thumb_on_pressed = 2131231203;

    public static final int md_thumb = 2131231204;

    public static final int menu_focus = 2131231205;

    public static final int menu_white = 2131231206;

    /**
     * The nine messenger_ fields hold 2131231207 to 2131231215. The four bubble_ names come before
     * the five button_ names, because "bu" + 'b' sorts before "bu" + 't'.
     */
    public static final int messenger_bubble_large_blue = 2131231207;

    public static final int messenger_bubble_large_white = 2131231208;

    public static final int messenger_bubble_small_blue = 2131231209;

    public static final int messenger_bubble_small_white = 2131231210;

    public static final int messenger_button_blue_bg_round = 2131231211;

    public static final int messenger_button_blue_bg_selector = 2131231212;

    public static final int messenger_button_send_round_shadow = 2131231213;

    public static final int messenger_button_white_bg_round = 2131231214;

    public static final int messenger_button_white_bg_selector = 2131231215;

    public static final int mosaics_baiyechuang = 2131231216;

    public static final int movie_lines = 2131231217;

    public static final int movie_noise = 2131231218;

    public static final int mtrl_snackbar_background = 2131231219;

    public static final int mtrl_tabs_default_indicator = 2131231220;

    /**
     * music_play_selector2 (2131231221) precedes music_play_selector_3 (2131231222) because '2'
     * (0x32) sorts before '_' (0x5F). The trailing digits themselves play no part in ordering by
     * number.
     */
    public static final int music_play_selector2 = 2131231221;

    public static final int music_play_selector_3 = 2131231222;

    public static final int music_seekbar_thumb_selector = 2131231223;

    public static final int music_setting_loop_close = 2131231224;

    public static final int music_setting_loop_open = 2131231225;

    public static final int music_setting_volume_press = 2131231226;

    public static final int musicdelete_unselect = 2131231227;

    public static final int nashville_map = 2131231228;

    public static final int navigation_empty_icon = 2131231229;

    public static final int no_favourite = 2131231230;

    /**
     * The notification_ run holds 11 fields, 2131231231 to 2131231241.
     * notify_panel_notification_icon_bg follows at 2131231242, since "notification" continues with
     * 'c' where "notify" has 'y'.
     */
    public static final int notification_action_background = 2131231231;

    public static final int notification_bg = 2131231232;

    public static final int notification_bg_low = 2131231233;

    public static final int notification_bg_low_normal = 2131231234;

    public static final int notification_bg_low_pressed = 2131231235;

    public static final int notification_bg_normal = 2131231236;

    public static final int notification_bg_normal_pressed = 2131231237;

    public static final int notification_icon_background = 2131231238;

    public static final int notification_template_icon_bg = 2131231239;

    public static final int notification_template_icon_low_bg = 2131231240;

    public static final int notification_tile_bg = 2131231241;

    public static final int notify_panel_notification_icon_bg = 2131231242;

    public static final int overlay_map = 2131231243;

    public static final int paintpad_seekbar_thumb_normal = 2131231244;

    public static final int paintpad_seekbar_thumb_selector = 2131231245;

    public static final int pb_beauty_progress_thumb = 2131231246;

    public static final int pic_retain = 2131231247;

    public static final int pip_icon_none = 2131231248;

    public static final int play_or_ad_textview_left_blak_oval = 2131231249;

    public static final int pop_bg = 2131231250;

    public static final int pop_bottom_left = 2131231251;

    public static final int pop_bottom_right = 2131231252;

    public static final int pop_up_left = 2131231253;

    public static final int pop_up_right = 2131231254;

    public static final int popup_arrow_selector = 2131231255;

    public static final int progressbar_iner_theme_download = 2131231256;

    public static final int progressbar_style = 2131231257;

    public static final int progressdialog_bg = 2131231258;

    public static final int promaterial_ic_gou = 2131231259;

    public static final int promaterial_ic_unlockforever = 2131231260;

    public static final int radio_disable = 2131231261;

    public static final int radio_enable = 2131231262;

    /**
     * The 29 rate_finger fields are zero-padded, so their text order matches their number. For
     * that reason rate_fingerNN always equals 2131231262 + NN. For example, rate_finger01 is
     * 2131231263, rate_finger15 is 2131231277 and rate_finger29 is 2131231291.
     */
    public static final int rate_finger01 = 2131231263;

    public static final int rate_finger02 = 2131231264;

    public static final int rate_finger03 = 2131231265;

    public static final int rate_finger04 = 2131231266;

    public static final int rate_finger05 = 2131231267;

    public static final int rate_finger06 = 2131231268;

    public static final int rate_finger07 = 2131231269;

    public static final int rate_finger08 = 2131231270;

    public static final int rate_finger09 = 2131231271;

    public static final int rate_finger10 = 2131231272;

    public static final int rate_finger11 = 2131231273;

    public static final int rate_finger12 = 2131231274;

    public static final int rate_finger13 = 2131231275;

    public static final int rate_finger14 = 2131231276;

    public static final int rate_finger15 = 2131231277;

    public static final int rate_finger16 = 2131231278;

    public static final int rate_finger17 = 2131231279;

    public static final int rate_finger18 = 2131231280;

    public static final int rate_finger19 = 2131231281;

    public static final int rate_finger20 = 2131231282;

    public static final int rate_finger21 = 2131231283;

    public static final int rate_finger22 = 2131231284;

    public static final int rate_finger23 = 2131231285;

    public static final int rate_finger24 = 2131231286;

    public static final int rate_finger25 = 2131231287;

    public static final int rate_finger26 = 2131231288;

    public static final int rate_finger27 = 2131231289;

    public static final int rate_finger28 = 2131231290;

    public static final int rate_finger29 = 2131231291;

    public static final int record_drag_bar = 2131231292;

    /**
     * red holds 2131231293 at position 567. Like blue, green and yellow, its value comes only from
     * where its name sorts.
     */
    public static final int red = 2131231293;

    public static final int rise_map = 2131231294;

    public static final int screen_background_black = 2131231295;

    public static final int seek_thumb = 2131231296;

    public static final int seek_thumb_normal = 2131231297;

    public static final int seek_thumb_pressed = 2131231298;

    public static final int seek_thumb_selector = 2131231299;

    public static final int seek_thumb_yellow = 2131231300;

    public static final int seekbar_drawable = 2131231301;

    public static final int seekbar_progress = 2131231302;

    public static final int seekbar_thumb_press_yellow = 2131231303;

    public static final int seekbar_thumb_selector_new = 2131231304;

    public static final int select_back = 2131231305;

    public static final int selector_material_music_all_tag = 2131231306;

    public static final int selector_material_music_tag = 2131231307;

    public static final int selector_row = 2131231308;

    public static final int setting_selector = 2131231309;

    /**
     * The 11 shape_ fields run from 2131231310 to 2131231320 and are followed directly by the
     * shooting_ names.
     */
    public static final int shape_badge_bg = 2131231310;

    public static final int shape_bepro_activate_bg = 2131231311;

    public static final int shape_camera_bottom_bg = 2131231312;

    public static final int shape_camera_indicator_bg = 2131231313;

    public static final int shape_camera_music_bg = 2131231314;

    public static final int shape_capture_filter_cover = 2131231315;

    public static final int shape_home_btn_selector = 2131231316;

    public static final int shape_home_camera_filter_selector = 2131231317;

    public static final int shape_home_camera_pip_selector = 2131231318;

    public static final int shape_vip_keep = 2131231319;

    public static final int shape_vip_keep_buy_bg = 2131231320;

    /**
     * The shooting_ run has 30 fields, 2131231321 to 2131231350. Each _black variant takes the
     * value just above its base name; for example, shooting_btn_11 is 2131231321 and
     * shooting_btn_11_black is 2131231322.
     */
    public static final int shooting_btn_11 = 2131231321;

    public static final int shooting_btn_11_black = 2131231322;

    public static final int shooting_btn_34 = 2131231323;

    public static final int shooting_btn_34_black = 2131231324;

    public static final int shooting_btn_916 = 2131231325;

    public static final int shooting_btn_916_black = 2131231326;

    public static final int shooting_btn_beautyoff = 2131231327;

    public static final int shooting_btn_beautyoff_black = 2131231328;

    public static final int shooting_btn_beautyon = 2131231329;

    public static final int shooting_btn_capture = 2131231330;

    public static final int shooting_btn_capture_black = 2131231331;

    public static final int shooting_btn_close = 2131231332;

    public static final int shooting_btn_close_black = 2131231333;

    public static final int shooting_btn_havesound = 2131231334;

    public static final int shooting_btn_home = 2131231335;

    public static final int shooting_btn_nosound = 2131231336;

    public static final int shooting_btn_shotcut = 2131231337;

    public static final int shooting_btn_shotcut_black = 2131231338;

    /**
     * The timer fields sort as text, not by number. timer10s (2131231339) comes before timer3s
     * (2131231340) and timer5s (2131231341) because '1' sorts before '3' and '5'. timeroff follows
     * at 2131231342.
     */
    public static final int shooting_btn_timer10s = 2131231339;

    public static final int shooting_btn_timer3s = 2131231340;

    public static final int shooting_btn_timer5s = 2131231341;

    public static final int shooting_btn_timeroff = 2131231342;

    public static final int shooting_btn_timeroff_black = 2131231343;

    public static final int shooting_icon_focusing = 2131231344;

    public static final int shooting_icon_photomode = 2131231345;

    public static final int shooting_icon_videomode = 2131231346;

    public static final int shooting_switch_icon_photomode = 2131231347;

    public static final int shooting_switch_icon_photomode_black = 2131231348;

    public static final int shooting_switch_icon_videomode = 2131231349;

    public static final int shooting_switch_icon_videomode_black = 2131231350;

    public static final int sierra_map = 2131231351;

    public static final int sierra_vignette = 2131231352;

    public static final int sina_web_default = 2131231353;

    public static final int soft_light_sutro_edge_burn = 2131231354;

    /**
     * Unlike rate_finger, these suffixes are single digits, and there are only six, so text order
     * still matches number order. sound_gif_N equals 2131231354 + N, which gives sound_gif_1 as
     * 2131231355 and sound_gif_6 as 2131231360.
     */
    public static final int sound_gif_1 = 2131231355;

    public static final int sound_gif_2 = 2131231356;

    public static final int sound_gif_3 = 2131231357;

    public static final int sound_gif_4 = 2131231358;

    public static final int sound_gif_5 = 2131231359;

    public static final int sound_gif_6 = 2131231360;

    public static final int spinner_item_bg = 2131231361;

    public static final int sutro_curves = 2131231362;

    public static final int tag_background = 2131231363;

    public static final int tag_background_blue = 2131231364;

    public static final int tag_background_yellow = 2131231365;

    public static final int toast_bg = 2131231366;

    public static final int toaster_curves_toaster_color_shift = 2131231367;

    public static final int toaster_metal_toaster_soft_light = 2131231368;

    public static final int toaster_overlay_map_warm = 2131231369;

    /**
     * tonecurve256 holds 2131231370. The next two fields show '_' sorting before letters:
     * tool_box_image_selector (2131231371) comes before toolbar_gray_back (2131231372).
     */
    public static final int tonecurve256 = 2131231370;

    public static final int tool_box_image_selector = 2131231371;

    public static final int toolbar_gray_back = 2131231372;

    public static final int toolbox_normal_color = 2131231373;

    public static final int tooltip_frame_dark = 2131231374;

    public static final int tooltip_frame_light = 2131231375;

    public static final int translucent_background = 2131231376;

    public static final int transparent_background = 2131231377;

    public static final int trashcan = 2131231378;

    public static final int trashcan_hover = 2131231379;

    public static final int trim_thumb = 2131231380;

    /**
     * The seven ucrop_ fields hold 2131231381 to 2131231387. The six ucrop_ic_ names come before
     * ucrop_shadow_upside because 'i' sorts before 's'.
     */
    public static final int ucrop_ic_angle = 2131231381;

    public static final int ucrop_ic_crop = 2131231382;

    public static final int ucrop_ic_done = 2131231383;

    public static final int ucrop_ic_reset = 2131231384;

    public static final int ucrop_ic_rotate = 2131231385;

    public static final int ucrop_ic_scale = 2131231386;

    public static final int ucrop_shadow_upside = 2131231387;

    public static final int valencia_gradient_map = 2131231388;

    public static final int valencia_map = 2131231389;

    public static final int vcamera_bg = 2131231390;

    public static final int vcamera_first_entry_guide_banner = 2131231391;

    public static final int video_seekbar_focus_bgcolor = 2131231392;

    public static final int video_text_color_bar_bg = 2131231393;

    public static final int video_transparency = 2131231394;

    public static final int view_btn_gallery = 2131231395;

    public static final int vignette_map = 2131231396;

    public static final int vignette_map_sutro_metal = 2131231397;

    public static final int walden_map = 2131231398;

    public static final int xpro_map = 2131231399;

    /**
     * yellow closes the sequence at position 674, which is 2131230726 + 674 = 2131231400, matching
     * the count of 675 fields. Every value here is positive, so a 0 or -1 cannot equal any field.
     * The largest value is 16252247 below Integer.MAX_VALUE.
     */
    public static final int yellow = 2131231400;

}
