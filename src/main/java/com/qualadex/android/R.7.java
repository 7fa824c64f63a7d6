package com.qualadex.android;

public final class R {

  public static final class string {
    public static int step_3_of_3 = 2131953166;

    public static int streak = 2131953167;

    public static int streak_dialog_text = 2131953168;

    public static int streak_dialog_title = 2131953169;

    public static int streak_x_day_plural = 2131953170;

    public static int streak_x_day_singular = 2131953171;

    public static int study_goal_default_option_10 = 2131953172;

    public static int study_goal_default_option_20 = 2131953173;

    public static int study_goal_default_option_30 = 2131953174;

    public static int study_goal_notification_body = 2131953175;

    public static int study_goal_notification_title = 2131953176;

    public static int study_goal_reminder = 2131953177;

    public static int study_goal_reminder_time = 2131953178;

    public static int study_goal_x_x = 2131953179;

    public static int subjects = 2131953180;

    public static int submit = 2131953181;

    public static int subscribe_banner_text = 2131953182;

    public static int subscribe_now = 2131953183;

    public static int subscribe_now_to_access_content = 2131953184;

    public static int subscribe_now_to_access_topics = 2131953185;

    public static int subscribe_to_view = 2131953186;

    public static int subscription = 2131953187;

    public static int subscription_terms = 2131953188;

    public static int subscription_terms_after_intro_price = 2131953189;

    public static int subscription_terms_intro_price = 2131953190;

    public static int subscription_terms_intro_price_combined = 2131953191;

    public static int subscription_terms_intro_price_combined_multiline = 2131953192;

    public static int subscription_terms_trial = 2131953193;

    public static int subscription_will_auto_renew = 2131953194;

    public static int suggest_a_topic = 2131953195;

    public static int suggest_url = 2131953196;

    public static int swipe_on_any_answer_choice_to_use_the_strikethrough_function = 2131953198;

    public static int swipe_to_strikethrough = 2131953199;

    public static int switch_to_x = 2131953200;

    public static int sync_adapter_content_authority = 2131953201;

    public static int sync_content_account = 2131953202;

    public static int sync_images = 2131953203;

    public static int tags_can_be_used_to_sort_and_review_questions_later = 2131953204;

    public static int talk_to_an_expert = 2131953205;

    public static int terminology = 2131953206;

    public static int terms_and_conditions = 2131953207;

    public static int test = 2131953208;

    public static int test_type = 2131953209;

    public static int this_will_be_displayed_in_discussions = 2131953210;

    public static int tiered_subscription_classification_id = 2131953211;

    public static int tiered_subscription_upgrade_screen_subtitle = 2131953212;

    public static int tiered_subscription_upgrade_screen_title = 2131953213;

    public static int tiered_subscription_upgrade_screen_title_simple = 2131953214;

    public static int time = 2131953215;

    public static int time_format = 2131953216;

    public static int time_remaining_on_trial = 2131953217;

    public static int tips_long_press_to_select = 2131953218;

    public static int tips_select_a_tag_to_continue = 2131953219;

    public static int tips_tap_to_see_the_other_side = 2131953220;

    public static int title_bookmarks = 2131953221;

    public static int title_discussions = 2131953222;

    public static int today = 2131953223;

    public static int too_few_questions = 2131953224;

    public static int topics = 2131953225;

    public static int tour_category_onboarding_0_text = 2131953226;

    public static int tour_category_onboarding_0_title = 2131953227;

    public static int tour_category_onboarding_1_text = 2131953228;

    public static int tour_category_onboarding_1_title = 2131953229;

    public static int tour_category_onboarding_2_text = 2131953230;

    public static int tour_category_onboarding_2_title = 2131953231;

    public static int tour_category_onboarding_3_text = 2131953232;

    public static int tour_category_onboarding_3_title = 2131953233;

    public static int tour_category_onboarding_4_action = 2131953234;

    public static int tour_category_onboarding_4_text = 2131953235;

    public static int tour_category_onboarding_4_title = 2131953236;

    public static int tour_question_bank_0_text = 2131953237;

    public static int tour_question_bank_0_title = 2131953238;

    public static int tour_question_bank_1_text = 2131953239;

    public static int tour_question_bank_1_title = 2131953240;

    public static int tour_topic_bookmarks_0_text = 2131953241;

    public static int tour_topic_bookmarks_0_title = 2131953242;

    public static int tour_topic_bookmarks_1_action = 2131953243;

    public static int tour_topic_bookmarks_1_text = 2131953244;

    public static int tour_topic_bookmarks_1_title = 2131953245;

    public static int tour_topic_bookmarks_2_text = 2131953246;

    public static int tour_topic_bookmarks_2_title = 2131953247;

    public static int tour_topic_bookmarks_3_action = 2131953248;

    public static int tour_topic_bookmarks_3_text = 2131953249;

    public static int tour_topic_bookmarks_3_title = 2131953250;

    public static int trial = 2131953251;

    public static int turn_on_notifications = 2131953252;

    public static int tutor = 2131953253;

    public static int type_a_note = 2131953254;

    public static int ua_account_already_exists = 2131953255;

    public static int ua_account_deleted_failed = 2131953256;

    public static int ua_account_deleted_success = 2131953257;

    public static int ua_email_invalid = 2131953280;

    public static int ua_failed_login_reset_password = 2131953288;

    public static int ua_incorrect_password = 2131953293;

    public static int ua_invalid_characters_found = 2131953294;

    public static int ua_message_email_has_been_sent = 2131953312;

    public static int ua_message_email_or_password_is_not_valid = 2131953313;

    public static int ua_message_link_sent = 2131953314;

    public static int ua_message_password_updated = 2131953316;

    public static int ua_message_session_expired_please_sign_back_in = 2131953317;

    public static int ua_message_unable_to_log_in_with_facebook_account = 2131953318;

    public static int ua_message_unable_to_log_in_with_google_account = 2131953319;

    public static int ua_message_user_registered_successfully_signin_failed = 2131953320;

    public static int ua_message_user_unable_to_register = 2131953321;

    public static int ua_message_user_unable_to_reset_password = 2131953322;

    public static int ua_message_user_unable_to_signin = 2131953323;

    public static int ua_must_be_at_least_8_characters = 2131953327;

    public static int ua_required = 2131953370;

    public static int ua_share_email_rationale = 2131953378;

    public static int ua_sign_out_message_app_name_x = 2131953379;

    public static int ua_signout = 2131953380;

    public static int ua_why_share_email = 2131953386;

    public static int unable_to_open_file = 2131953387;

    public static int unanswered = 2131953388;

    public static int unanswered_description = 2131953389;

    public static int unfollow = 2131953390;

    public static int unique_questions_answered = 2131953391;

    public static int unlock = 2131953392;

    public static int unlock_more = 2131953393;

    public static int update = 2131953394;

    public static int update_now = 2131953395;

    public static int update_password_action_button_text = 2131953396;

    public static int update_password_screen_main_header_text = 2131953397;

    public static int update_required = 2131953398;

    public static int updating_content = 2131953399;

    public static int upgrade_x_version = 2131953400;

    public static int upgrades = 2131953401;

    public static int user_datum_android_version = 2131953402;

    public static int user_datum_app_version = 2131953403;

    public static int user_datum_apptimize_variants = 2131953404;

    public static int user_datum_device = 2131953405;

    public static int user_datum_last_synced_at = 2131953406;

    public static int user_datum_mobile_info = 2131953407;

    public static int user_datum_number_of_sessions = 2131953408;

    public static int user_id = 2131953409;

    public static int user_profile = 2131953410;

    public static int user_profile_ab_testing = 2131953411;

    public static int user_profile_account = 2131953412;

    public static int user_profile_account_email_dialog_message_email = 2131953413;

    public static int user_profile_account_email_dialog_message_text_x = 2131953414;

    public static int user_profile_account_email_dialog_title = 2131953415;

    public static int user_profile_account_phone_dialog_message = 2131953416;

    public static int user_profile_account_phone_dialog_title = 2131953417;

    public static int user_profile_add_on_add_ons = 2131953418;

    public static int user_profile_add_on_customer_support = 2131953419;

    public static int user_profile_add_on_expiration_date = 2131953420;

    public static int user_profile_become_a_member = 2131953421;

    public static int user_profile_change_plan = 2131953422;

    public static int user_profile_customer_success = 2131953423;

    public static int user_profile_delete_account = 2131953424;

    public static int user_profile_delete_account_dialog_description = 2131953425;

    public static int user_profile_haptic_feedback = 2131953426;

    public static int user_profile_journey = 2131953427;

    public static int user_profile_journey_dialog_message = 2131953428;

    public static int user_profile_journey_dialog_title = 2131953429;

    public static int user_profile_legal = 2131953430;

    public static int user_profile_manage_subscription = 2131953431;

    public static int user_profile_member_since_x = 2131953432;

    public static int user_profile_password = 2131953433;

    public static int user_profile_phone = 2131953434;

    public static int user_profile_purchase_receipts = 2131953435;

    public static int user_profile_reset_progress = 2131953436;

    public static int user_profile_settings = 2131953437;

    public static int user_profile_sign_out = 2131953438;

    public static int user_profile_status_add = 2131953439;

    public static int user_profile_status_na = 2131953440;

    public static int user_profile_status_passed = 2131953441;

    public static int user_profile_status_unsuccessful = 2131953442;

    public static int user_profile_sync_progress = 2131953443;

    public static int user_profile_unlock = 2131953444;

    public static int user_profile_your_photo = 2131953445;

    public static int uses_answer_choice_letters = 2131953446;

    public static int value_add_on = 2131953449;

    public static int value_add_on_upgrade_screen = 2131953450;

    public static int value_after_question = 2131953451;

    public static int value_after_test = 2131953452;

    public static int value_android = 2131953453;

    public static int value_answered = 2131953454;

    public static int value_asc = 2131953455;

    public static int value_asset_association = 2131953456;

    public static int value_audio = 2131953457;

    public static int value_cancel = 2131953458;

    public static int value_card = 2131953459;

    public static int value_catalog_home_page = 2131953460;

    public static int value_catalog_page = 2131953461;

    public static int value_catalog_profile_screen = 2131953462;

    public static int value_category = 2131953463;

    public static int value_category_type = 2131953464;

    public static int value_contextual_upgrade_screen = 2131953465;

    public static int value_continue = 2131953466;

    public static int value_dashboard = 2131953467;

    public static int value_desc = 2131953468;

    public static int value_downvote = 2131953469;

    public static int value_email = 2131953470;

    public static int value_error = 2131953471;

    public static int value_extension = 2131953472;

    public static int value_facebook = 2131953473;

    public static int value_failure = 2131953474;

    public static int value_false = 2131953475;

    public static int value_first_question_answered = 2131953476;

    public static int value_ftux = 2131953477;

    public static int value_google = 2131953478;

    public static int value_google_play = 2131953479;

    public static int value_home = 2131953480;

    public static int value_home_library = 2131953481;

    public static int value_image = 2131953482;

    public static int value_message = 2131953483;

    public static int value_month = 2131953484;

    public static int value_more_options = 2131953485;

    public static int value_na = 2131953486;

    public static int value_native = 2131953487;

    public static int value_negative = 2131953488;

    public static int value_onboarding = 2131953489;

    public static int value_percent = 2131953490;

    public static int value_positive = 2131953491;

    public static int value_practice_question = 2131953492;

    public static int value_preferred = 2131953493;

    public static int value_profile = 2131953494;

    public static int value_purchase = 2131953495;

    public static int value_qotd_modal = 2131953496;

    public static int value_question = 2131953497;

    public static int value_rate_limit_counter = 2131953498;

    public static int value_refer_message = 2131953499;

    public static int value_resume = 2131953500;

    public static int value_search = 2131953501;

    public static int value_search_results = 2131953502;

    public static int value_share = 2131953503;

    public static int value_social_proof = 2131953504;

    public static int value_success = 2131953505;

    public static int value_topic = 2131953506;

    public static int value_trial = 2131953507;

    public static int value_true = 2131953508;

    public static int value_unanswered = 2131953509;

    public static int value_upgrade = 2131953510;

    public static int value_upvote = 2131953511;

    public static int value_user_account = 2131953512;

    public static int value_video = 2131953513;

    public static int value_view_all = 2131953514;

    public static int value_web_view = 2131953515;

    public static int value_week = 2131953516;

    public static int value_year = 2131953517;

    public static int verifying_purchase = 2131953518;

    public static int version = 2131953519;

    public static int video = 2131953520;

    public static int view = 2131953521;

    public static int view_all = 2131953522;

    public static int view_all_x_comments = 2131953523;

    public static int view_answer_legend = 2131953524;

    public static int view_created_sessions = 2131953525;

    public static int view_exhibits = 2131953526;

    public static int view_membership_options = 2131953527;

    public static int view_note_for_x = 2131953528;

    public static int view_performance = 2131953529;

    public static int view_question = 2131953530;

    public static int was_this_helpful = 2131953531;

    public static int watch_video_clip = 2131953532;

    public static int week = 2131953533;

    public static int weekly = 2131953534;

    public static int weekly_free_questions = 2131953535;

    public static int welcome_screen_background_attachment_id = 2131953536;

    public static int welcome_screen_hide_social_proof = 2131953537;

    public static int welcome_screen_logo_attachment_id = 2131953538;

    public static int welcome_screen_main_header_text = 2131953539;

    public static int welcome_screen_main_subheader_text = 2131953540;

    public static int welcome_screen_social_proof_text = 2131953541;

    public static int well_save_your_progress_so_you_can_continue_later = 2131953542;

    public static int widget_rate_limit_text_plural_x = 2131953543;

    public static int widget_rate_limit_text_singular_x = 2131953544;

    public static int x_billed_for_y = 2131953545;

    public static int x_billed_y = 2131953546;

    public static int x_comment = 2131953547;

    public static int x_comments = 2131953548;

    public static int x_day_streak = 2131953549;

    public static int x_days = 2131953550;

    public static int x_days_free_then_x_x = 2131953551;

    public static int x_days_free_then_x_x_alt = 2131953552;

    public static int x_hr_y_min_z_sec = 2131953553;

    public static int x_questions_date = 2131953554;

    public static int x_remain_of_full_free_access = 2131953555;

    public static int x_remaining = 2131953556;

    public static int x_story = 2131953557;

    public static int x_subjects = 2131953558;

    public static int x_trial = 2131953559;

    public static int x_value = 2131953560;

    public static int year = 2131953561;

    public static int yearly = 2131953562;

    public static int yes = 2131953563;

    public static int you_did_it = 2131953564;

    public static int you_pick_length_subject_format = 2131953565;

    public static int you_ve_completed_the_x_category = 2131953566;

    public static int your_answer = 2131953567;

    public static int your_first_x_days_are_free = 2131953568;

    public static int your_full_access_has_expired = 2131953569;

    public static int your_progress_has_been_reset = 2131953570;

    public static int your_todo_list = 2131953571;

    public static int youre_up_to_date = 2131953572;

    private string() {}
  }

  public static final class style {
    public static int AppTheme_AppBarOverlay = 2132017163;

    public static int AppTheme_AppBarOverlay_Light = 2132017164;

    public static int AppTheme_PopupOverlay = 2132017165;

    public static int AppWidgetResumeButtonStyle = 2132017166;

    public static int ButtonMasteryAction = 2132017444;

    public static int ButtonMasteryNoOutline = 2132017445;

    public static int ButtonMasteryRounded = 2132017446;

    public static int ButtonMasterySmallToggle = 2132017447;

    public static int ButtonMasterySquared = 2132017448;

    public static int ButtonMasterySquared_Blue = 2132017449;

    public static int ButtonMasterySquared_Red = 2132017450;

    public static int ButtonMasterySquared_SemiTransparent = 2132017451;

    public static int ButtonMasterySquared_White = 2132017452;

    public static int ButtonProfileStyle = 2132017453;

    public static int ButtonRateLimit = 2132017454;

    public static int ButtonStyle = 2132017455;

    public static int CatalogActionButtonStyle = 2132017459;

    public static int Chip_TimePicker = 2132017460;

    public static int CustomDatePickerTheme = 2132017461;

    public static int CustomSliderStyle = 2132017462;

    public static int CustomSwitchStyle = 2132017463;

    public static int DatePicker = 2132017464;

    public static int DatePicker_EditText = 2132017465;

    public static int DiscussionInputFilledBox = 2132017466;

    public static int DiscussionReply = 2132017467;

    public static int HLT = 2132017500;

    public static int HLT_Fullscreen = 2132017501;

    public static int HLT_Fullscreen_Transparent = 2132017502;

    public static int HLT_NoActionBar = 2132017503;

    public static int HLT_NoActionBar_SemiTransparent = 2132017504;

    public static int HLT_Transparent = 2132017505;

    public static int ImageViewRounded = 2132017506;

    public static int ImageViewRounded_Small = 2132017507;

    public static int MaterialButton_TimePicker = 2132017528;

    public static int MaterialClock_TimePicker = 2132017529;

    public static int MaterialSwitch = 2132017530;

    public static int PopupWindowItem = 2132017545;

    public static int ProgressMetricsRadioButton = 2132017577;

    public static int SearchViewStyle = 2132017595;

    public static int Slider_Tooltip = 2132017658;

    public static int SpinnerDropDown = 2132017659;

    public static int TabLayoutTabTextAppearance = 2132017660;

    public static int TabbedInnerFragmentTextAppearance = 2132017661;

    public static int TextInputEditTextStyle = 2132017787;

    public static int TextInputLayoutSecondaryTextAppearance = 2132017788;

    public static int TextInputLayoutThemeOverlay = 2132017789;

    public static int ThemeOverlay_MaterialSwitch = 2132018011;

    public static int TimePicker = 2132018012;

    public static int ToggleGroup_Button = 2132018013;

    public static int ToolbarTextAppearance = 2132018014;

    public static int Tooltip_TextAppearance = 2132018015;

    public static int UserAccountEditText = 2132018149;

    public static int UserAccountInputOutlinedBox = 2132018150;

    private style() {}
  }

  public static final class styleable {
    public static int[] ProgressRing = new int[]{
      2130968676,
      2130968677,
      2130969007,
      2130969167,
      2130969782
    };

    public static int ProgressRing_background_fill_color = 0;

    public static int ProgressRing_background_ring_color = 1;

    public static int ProgressRing_disabled_background_ring_color = 2;

    public static int ProgressRing_foreground_ring_color = 3;

    public static int ProgressRing_stroke = 4;

    public static int[] TextResize = new int[]{
      2130969163
    };

    public static int TextResize_font_size_interpolator = 0;

    public static int[] AnswerState = new int[]{
      2130969772
    };

    public static int AnswerState_state_correct = 0;

    public static int[] ContentSmartView = new int[]{
      16842903,
      16842927,
      16843288,
      16843692,
      16844165,
      2130969202,
      2130969892,
      2130969910
    };

    public static int ContentSmartView_android_fontFamily = 3;

    public static int ContentSmartView_android_gravity = 1;

    public static int ContentSmartView_android_lineSpacingMultiplier = 2;

    public static int ContentSmartView_android_textFontWeight = 4;

    public static int ContentSmartView_android_textStyle = 0;

    public static int ContentSmartView_highlightAttributeId = 5;

    public static int ContentSmartView_textColor = 6;

    public static int ContentSmartView_textSize = 7;

    public static int[] ProgressMeter = new int[]{
      2130969719
    };

    public static int ProgressMeter_show_progress_numbers = 0;

    public static int[] TooltipCard = new int[]{
      2130969212,
      2130969848,
      2130969946
    };

    public static int TooltipCard_icon = 0;

    public static int TooltipCard_text = 1;

    public static int TooltipCard_title = 2;

    private styleable() {}
  }

  public static final class transition {
    public static int auto_transition = 2132148224;

    public static int slide_bottom = 2132148226;

    public static int slide_left = 2132148227;

    public static int slide_right = 2132148228;

    public static int slide_top = 2132148229;

    public static int window_transition = 2132148230;

    private transition() {}
  }

  public static final class xml {
    public static int appwidget_info_resume = 2132213763;

    public static int provider_paths = 2132213766;

    public static int sync_content_adapter = 2132213767;

    public static int sync_content_authenticator = 2132213768;

    private xml() {}
  }

}
