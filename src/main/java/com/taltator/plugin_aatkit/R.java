package com.taltator.plugin_aatkit;

public final class R {
    private R() {}

    public static final class attr {
        public static final int buttonSize = 2130968672;

        public static final int circleCrop = 2130968708;

        public static final int colorScheme = 2130968731;

        public static final int imageAspectRatio = 2130968876;

        public static final int imageAspectRatioAdjust = 2130968877;

        public static final int scopeUris = 2130968983;

        private attr() {}
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099722;

        public static final int common_google_signin_btn_text_dark_default = 2131099723;

        public static final int common_google_signin_btn_text_dark_disabled = 2131099724;

        public static final int common_google_signin_btn_text_dark_focused = 2131099725;

        public static final int common_google_signin_btn_text_dark_pressed = 2131099726;

        public static final int common_google_signin_btn_text_light = 2131099727;

        public static final int common_google_signin_btn_text_light_default = 2131099728;

        public static final int common_google_signin_btn_text_light_disabled = 2131099729;

        public static final int common_google_signin_btn_text_light_focused = 2131099730;

        public static final int common_google_signin_btn_text_light_pressed = 2131099731;

        private color() {}
    }

    public static final class drawable {
        public static final int aatkit_blue_background_button = 2131230736;

        public static final int aatkit_gray_background_button = 2131230737;

        public static final int aatkit_switch_thumb = 2131230738;

        public static final int aatkit_switch_thumb_selector = 2131230739;

        public static final int aatkit_switch_track_off = 2131230740;

        public static final int aatkit_switch_track_on = 2131230741;

        public static final int aatkit_switch_track_selector = 2131230742;

        public static final int app_banner = 2131230830;

        public static final int app_icon = 2131230831;

        public static final int common_full_open_on_phone = 2131230896;

        public static final int common_google_signin_btn_icon_dark = 2131230897;

        public static final int common_google_signin_btn_icon_dark_focused = 2131230898;

        public static final int common_google_signin_btn_icon_dark_normal = 2131230899;

        public static final int common_google_signin_btn_icon_light = 2131230902;

        public static final int common_google_signin_btn_icon_light_focused = 2131230903;

        public static final int common_google_signin_btn_icon_light_normal = 2131230904;

        public static final int common_google_signin_btn_text_dark = 2131230906;

        public static final int common_google_signin_btn_text_dark_focused = 2131230907;

        public static final int common_google_signin_btn_text_dark_normal = 2131230908;

        public static final int common_google_signin_btn_text_light = 2131230911;

        public static final int common_google_signin_btn_text_light_focused = 2131230912;

        public static final int common_google_signin_btn_text_light_normal = 2131230913;

        private drawable() {}
    }

    public static final class id {
        public static final int adjust_height = 2131296322;

        public static final int adjust_width = 2131296323;

        public static final int appNameView = 2131296328;

        public static final int auto = 2131296331;

        public static final int buttonAccept = 2131296350;

        public static final int buttonDetails = 2131296351;

        public static final int buttonVendorList = 2131296353;

        public static final int cmp_list_view = 2131296370;

        public static final int dark = 2131296390;

        public static final int debugDialogMessage = 2131296391;

        public static final int descriptionView = 2131296394;

        public static final int detailsButton = 2131296401;

        public static final int doNotShowAgainCheckbox = 2131296417;

        public static final int explanationText = 2131296451;

        public static final int features = 2131296454;

        public static final int icon_only = 2131296479;

        public static final int light = 2131296523;

        public static final int listView = 2131296527;

        public static final int name = 2131296552;

        public static final int nameView = 2131296553;

        public static final int none = 2131296561;

        public static final int partnersView = 2131296578;

        public static final int privacyPolicyButton = 2131296582;

        public static final int progressBar = 2131296584;

        public static final int purposeSwitch = 2131296589;

        public static final int purposes = 2131296590;

        public static final int saveConsentSettingsButton = 2131296613;

        public static final int standard = 2131296734;

        public static final int textsScrollView = 2131296762;

        public static final int title = 2131296769;

        public static final int titleView = 2131296771;

        public static final int vendors_view = 2131296793;

        public static final int wide = 2131296802;

        private id() {}
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361800;

        private integer() {}
    }

    public static final class layout {
        public static final int aatkit_activity_consent = 2131492864;

        public static final int aatkit_cmp_details_dialog = 2131492865;

        public static final int aatkit_consent_activity_list_element = 2131492866;

        public static final int aatkit_debug_dialog = 2131492867;

        public static final int aatkit_non_iab_vendors_view = 2131492868;

        public static final int aatkit_simple_cmp_dialog = 2131492869;

        public static final int aatkit_vendors_view = 2131492870;

        private layout() {}
    }

    public static final class string {
        public static final int aatkit_cmp_accept = 2131755023;

        public static final int aatkit_cmp_consent = 2131755024;

        public static final int aatkit_cmp_details = 2131755025;

        public static final int aatkit_cmp_explanation_1 = 2131755026;

        public static final int aatkit_cmp_explanation_2 = 2131755027;

        public static final int aatkit_cmp_more_partners = 2131755028;

        public static final int aatkit_cmp_partners = 2131755029;

        public static final int aatkit_cmp_privacy_policy = 2131755030;

        public static final int aatkit_cmp_view_list_of_partners = 2131755031;

        public static final int aatkit_do_not_show_again = 2131755032;

        public static final int app_name = 2131755069;

        public static final int common_google_play_services_enable_button = 2131755109;

        public static final int common_google_play_services_enable_text = 2131755110;

        public static final int common_google_play_services_enable_title = 2131755111;

        public static final int common_google_play_services_install_button = 2131755112;

        public static final int common_google_play_services_install_text = 2131755113;

        public static final int common_google_play_services_install_title = 2131755114;

        public static final int common_google_play_services_notification_ticker = 2131755116;

        public static final int common_google_play_services_unknown_issue = 2131755117;

        public static final int common_google_play_services_unsupported_text = 2131755118;

        public static final int common_google_play_services_update_button = 2131755119;

        public static final int common_google_play_services_update_text = 2131755120;

        public static final int common_google_play_services_update_title = 2131755121;

        public static final int common_google_play_services_updating_text = 2131755122;

        public static final int common_google_play_services_wear_update_text = 2131755123;

        public static final int common_open_on_phone = 2131755124;

        public static final int common_signin_button_text = 2131755125;

        public static final int common_signin_button_text_long = 2131755126;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131820550;

        public static final int AppTheme = 2131820551;

        private style() {}
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        public static final int[] LoadingImageView = new int[] {
            2130968708,
            2130968876,
            2130968877
        };

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;

        public static final int[] SignInButton = new int[] {
            2130968672,
            2130968731,
            2130968983
        };

        private styleable() {}
    }
}
