package com.google.android.gms.appindexing;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130772051;
        public static final int circleCrop = 2130772013;
        public static final int colorScheme = 2130772052;
        public static final int imageAspectRatio = 2130772012;
        public static final int imageAspectRatioAdjust = 2130772011;
        public static final int scopeUris = 2130772053;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131492898;
        public static final int common_google_signin_btn_text_dark = 2131492999;
        public static final int common_google_signin_btn_text_dark_default = 2131492899;
        public static final int common_google_signin_btn_text_dark_disabled = 2131492900;
        public static final int common_google_signin_btn_text_dark_focused = 2131492901;
        public static final int common_google_signin_btn_text_dark_pressed = 2131492902;
        public static final int common_google_signin_btn_text_light = 2131493000;
        public static final int common_google_signin_btn_text_light_default = 2131492903;
        public static final int common_google_signin_btn_text_light_disabled = 2131492904;
        public static final int common_google_signin_btn_text_light_focused = 2131492905;
        public static final int common_google_signin_btn_text_light_pressed = 2131492906;
        public static final int common_plus_signin_btn_text_dark = 2131493001;
        public static final int common_plus_signin_btn_text_dark_default = 2131492907;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131492908;
        public static final int common_plus_signin_btn_text_dark_focused = 2131492909;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131492910;
        public static final int common_plus_signin_btn_text_light = 2131493002;
        public static final int common_plus_signin_btn_text_light_default = 2131492911;
        public static final int common_plus_signin_btn_text_light_disabled = 2131492912;
        public static final int common_plus_signin_btn_text_light_focused = 2131492913;
        public static final int common_plus_signin_btn_text_light_pressed = 2131492914;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837669;
        public static final int common_google_signin_btn_icon_dark = 2130837670;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837671;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837672;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837673;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837674;
        public static final int common_google_signin_btn_icon_light = 2130837675;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837676;
        public static final int common_google_signin_btn_icon_light_focused = 2130837677;
        public static final int common_google_signin_btn_icon_light_normal = 2130837678;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837679;
        public static final int common_google_signin_btn_text_dark = 2130837680;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837681;
        public static final int common_google_signin_btn_text_dark_focused = 2130837682;
        public static final int common_google_signin_btn_text_dark_normal = 2130837683;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837684;
        public static final int common_google_signin_btn_text_light = 2130837685;
        public static final int common_google_signin_btn_text_light_disabled = 2130837686;
        public static final int common_google_signin_btn_text_light_focused = 2130837687;
        public static final int common_google_signin_btn_text_light_normal = 2130837688;
        public static final int common_google_signin_btn_text_light_pressed = 2130837689;
        public static final int common_ic_googleplayservices = 2130837690;
        public static final int common_plus_signin_btn_icon_dark = 2130837691;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837692;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837693;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837694;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837695;
        public static final int common_plus_signin_btn_icon_light = 2130837696;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837697;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837698;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837699;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837700;
        public static final int common_plus_signin_btn_text_dark = 2130837701;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837702;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837703;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837704;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837705;
        public static final int common_plus_signin_btn_text_light = 2130837706;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837707;
        public static final int common_plus_signin_btn_text_light_focused = 2130837708;
        public static final int common_plus_signin_btn_text_light_normal = 2130837709;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837710;
    }

    public static final class id {
        public static final int adjust_height = 2131558432;
        public static final int adjust_width = 2131558433;
        public static final int auto = 2131558451;
        public static final int dark = 2131558452;
        public static final int icon_only = 2131558448;
        public static final int light = 2131558453;
        public static final int none = 2131558424;
        public static final int normal = 2131558420;
        public static final int standard = 2131558449;
        public static final int wide = 2131558450;
        public static final int wrap_content = 2131558456;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361795;
    }

    public static final class layout {
    }

    public static final class raw {
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131099708;
        public static final int auth_google_play_services_client_google_display_name = 2131099709;
        public static final int common_google_play_services_api_unavailable_text = 2131099664;
        public static final int common_google_play_services_enable_button = 2131099665;
        public static final int common_google_play_services_enable_text = 2131099666;
        public static final int common_google_play_services_enable_title = 2131099667;
        public static final int common_google_play_services_install_button = 2131099668;
        public static final int common_google_play_services_install_text_phone = 2131099669;
        public static final int common_google_play_services_install_text_tablet = 2131099670;
        public static final int common_google_play_services_install_title = 2131099671;
        public static final int common_google_play_services_invalid_account_text = 2131099672;
        public static final int common_google_play_services_invalid_account_title = 2131099673;
        public static final int common_google_play_services_network_error_text = 2131099674;
        public static final int common_google_play_services_network_error_title = 2131099675;
        public static final int common_google_play_services_notification_ticker = 2131099676;
        public static final int common_google_play_services_restricted_profile_text = 2131099677;
        public static final int common_google_play_services_restricted_profile_title = 2131099678;
        public static final int common_google_play_services_sign_in_failed_text = 2131099679;
        public static final int common_google_play_services_sign_in_failed_title = 2131099680;
        public static final int common_google_play_services_unknown_issue = 2131099681;
        public static final int common_google_play_services_unsupported_text = 2131099682;
        public static final int common_google_play_services_unsupported_title = 2131099683;
        public static final int common_google_play_services_update_button = 2131099684;
        public static final int common_google_play_services_update_text = 2131099685;
        public static final int common_google_play_services_update_title = 2131099686;
        public static final int common_google_play_services_updating_text = 2131099687;
        public static final int common_google_play_services_updating_title = 2131099688;
        public static final int common_google_play_services_wear_update_text = 2131099689;
        public static final int common_open_on_phone = 2131099690;
        public static final int common_signin_button_text = 2131099691;
        public static final int common_signin_button_text_long = 2131099692;
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{2130772011, 2130772012, 2130772013};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = new int[]{2130772051, 2130772052, 2130772053};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
