package com.google.android.gms.appindexing;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int circleCrop = 2130837585;
        public static final int imageAspectRatio = 2130837668;
        public static final int imageAspectRatioAdjust = 2130837669;

        private attr() {
        }
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2130968644;
        public static final int common_signin_btn_dark_text_default = 2130968645;
        public static final int common_signin_btn_dark_text_disabled = 2130968646;
        public static final int common_signin_btn_dark_text_focused = 2130968647;
        public static final int common_signin_btn_dark_text_pressed = 2130968648;
        public static final int common_signin_btn_default_background = 2130968649;
        public static final int common_signin_btn_light_text_default = 2130968650;
        public static final int common_signin_btn_light_text_disabled = 2130968651;
        public static final int common_signin_btn_light_text_focused = 2130968652;
        public static final int common_signin_btn_light_text_pressed = 2130968653;
        public static final int common_signin_btn_text_dark = 2130968654;
        public static final int common_signin_btn_text_light = 2130968655;

        private color() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131099735;
        public static final int common_ic_googleplayservices = 2131099736;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131165215;
        public static final int adjust_width = 2131165216;
        public static final int none = 2131165344;
        public static final int normal = 2131165345;
        public static final int wrap_content = 2131165518;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230724;

        private integer() {
        }
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131558459;
        public static final int auth_google_play_services_client_google_display_name = 2131558460;
        public static final int common_android_wear_notification_needs_update_text = 2131558464;
        public static final int common_android_wear_update_text = 2131558465;
        public static final int common_android_wear_update_title = 2131558466;
        public static final int common_google_play_services_api_unavailable_text = 2131558467;
        public static final int common_google_play_services_enable_button = 2131558468;
        public static final int common_google_play_services_enable_text = 2131558469;
        public static final int common_google_play_services_enable_title = 2131558470;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131558471;
        public static final int common_google_play_services_install_button = 2131558472;
        public static final int common_google_play_services_install_text_phone = 2131558473;
        public static final int common_google_play_services_install_text_tablet = 2131558474;
        public static final int common_google_play_services_install_title = 2131558475;
        public static final int common_google_play_services_invalid_account_text = 2131558476;
        public static final int common_google_play_services_invalid_account_title = 2131558477;
        public static final int common_google_play_services_needs_enabling_title = 2131558478;
        public static final int common_google_play_services_network_error_text = 2131558479;
        public static final int common_google_play_services_network_error_title = 2131558480;
        public static final int common_google_play_services_notification_needs_update_title = 2131558481;
        public static final int common_google_play_services_notification_ticker = 2131558482;
        public static final int common_google_play_services_sign_in_failed_text = 2131558483;
        public static final int common_google_play_services_sign_in_failed_title = 2131558484;
        public static final int common_google_play_services_unknown_issue = 2131558485;
        public static final int common_google_play_services_unsupported_text = 2131558486;
        public static final int common_google_play_services_unsupported_title = 2131558487;
        public static final int common_google_play_services_update_button = 2131558488;
        public static final int common_google_play_services_update_text = 2131558489;
        public static final int common_google_play_services_update_title = 2131558490;
        public static final int common_google_play_services_updating_text = 2131558491;
        public static final int common_google_play_services_updating_title = 2131558492;
        public static final int common_open_on_phone = 2131558493;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130837585, 2130837668, 2130837669};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        private styleable() {
        }
    }
}
