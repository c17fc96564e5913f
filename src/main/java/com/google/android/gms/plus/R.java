package com.google.android.gms.plus;

public final class R
{
    public static final class styleable
    {
        public static final int[] LoadingImageView;
        public static final int[] MapAttrs;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        
        static {
            LoadingImageView = new int[] { 2130772156, 2130772157, 2130772158 };
            MapAttrs = new int[] { 2130772159, 2130772160, 2130772161, 2130772162, 2130772163, 2130772164, 2130772165, 2130772166, 2130772167, 2130772168, 2130772169, 2130772170, 2130772171, 2130772172, 2130772173, 2130772174 };
        }
    }
    
    public static final class style
    {
    }
    
    public static final class string
    {
        public static final int auth_google_play_services_client_facebook_display_name = 2131231416;
        public static final int auth_google_play_services_client_google_display_name = 2131231417;
        public static final int common_android_wear_notification_needs_update_text = 2131230733;
        public static final int common_android_wear_update_text = 2131230734;
        public static final int common_android_wear_update_title = 2131230735;
        public static final int common_google_play_services_api_unavailable_text = 2131230736;
        public static final int common_google_play_services_enable_button = 2131230737;
        public static final int common_google_play_services_enable_text = 2131230738;
        public static final int common_google_play_services_enable_title = 2131230739;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131230740;
        public static final int common_google_play_services_install_button = 2131230741;
        public static final int common_google_play_services_install_text_phone = 2131230742;
        public static final int common_google_play_services_install_text_tablet = 2131230743;
        public static final int common_google_play_services_install_title = 2131230744;
        public static final int common_google_play_services_invalid_account_text = 2131230745;
        public static final int common_google_play_services_invalid_account_title = 2131230746;
        public static final int common_google_play_services_needs_enabling_title = 2131230747;
        public static final int common_google_play_services_network_error_text = 2131230748;
        public static final int common_google_play_services_network_error_title = 2131230749;
        public static final int common_google_play_services_notification_needs_update_title = 2131230750;
        public static final int common_google_play_services_notification_ticker = 2131230751;
        public static final int common_google_play_services_sign_in_failed_text = 2131230752;
        public static final int common_google_play_services_sign_in_failed_title = 2131230753;
        public static final int common_google_play_services_unknown_issue = 2131230754;
        public static final int common_google_play_services_unsupported_text = 2131230755;
        public static final int common_google_play_services_unsupported_title = 2131230756;
        public static final int common_google_play_services_update_button = 2131230757;
        public static final int common_google_play_services_update_text = 2131230758;
        public static final int common_google_play_services_update_title = 2131230759;
        public static final int common_google_play_services_updating_text = 2131230760;
        public static final int common_google_play_services_updating_title = 2131230761;
        public static final int common_open_on_phone = 2131230762;
        public static final int common_signin_button_text = 2131230763;
        public static final int common_signin_button_text_long = 2131230764;
    }
    
    public static final class raw
    {
    }
    
    public static final class integer
    {
        public static final int google_play_services_version = 2131361816;
    }
    
    public static final class id
    {
        public static final int adjust_height = 2131755090;
        public static final int adjust_width = 2131755091;
        public static final int hybrid = 2131755092;
        public static final int none = 2131755058;
        public static final int normal = 2131755054;
        public static final int satellite = 2131755093;
        public static final int terrain = 2131755094;
        public static final int wrap_content = 2131755133;
    }
    
    public static final class drawable
    {
        public static final int common_full_open_on_phone = 2130837647;
        public static final int common_ic_googleplayservices = 2130837648;
        public static final int common_signin_btn_icon_dark = 2130837649;
        public static final int common_signin_btn_icon_disabled_dark = 2130837650;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837651;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837652;
        public static final int common_signin_btn_icon_disabled_light = 2130837653;
        public static final int common_signin_btn_icon_focus_dark = 2130837654;
        public static final int common_signin_btn_icon_focus_light = 2130837655;
        public static final int common_signin_btn_icon_light = 2130837656;
        public static final int common_signin_btn_icon_normal_dark = 2130837657;
        public static final int common_signin_btn_icon_normal_light = 2130837658;
        public static final int common_signin_btn_icon_pressed_dark = 2130837659;
        public static final int common_signin_btn_icon_pressed_light = 2130837660;
        public static final int common_signin_btn_text_dark = 2130837661;
        public static final int common_signin_btn_text_disabled_dark = 2130837662;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837663;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837664;
        public static final int common_signin_btn_text_disabled_light = 2130837665;
        public static final int common_signin_btn_text_focus_dark = 2130837666;
        public static final int common_signin_btn_text_focus_light = 2130837667;
        public static final int common_signin_btn_text_light = 2130837668;
        public static final int common_signin_btn_text_normal_dark = 2130837669;
        public static final int common_signin_btn_text_normal_light = 2130837670;
        public static final int common_signin_btn_text_pressed_dark = 2130837671;
        public static final int common_signin_btn_text_pressed_light = 2130837672;
        public static final int ic_plusone_medium_off_client = 2130837788;
        public static final int ic_plusone_small_off_client = 2130837789;
        public static final int ic_plusone_standard_off_client = 2130837790;
        public static final int ic_plusone_tall_off_client = 2130837791;
    }
    
    public static final class color
    {
        public static final int common_action_bar_splitter = 2131689510;
        public static final int common_signin_btn_dark_text_default = 2131689511;
        public static final int common_signin_btn_dark_text_disabled = 2131689512;
        public static final int common_signin_btn_dark_text_focused = 2131689513;
        public static final int common_signin_btn_dark_text_pressed = 2131689514;
        public static final int common_signin_btn_default_background = 2131689515;
        public static final int common_signin_btn_light_text_default = 2131689516;
        public static final int common_signin_btn_light_text_disabled = 2131689517;
        public static final int common_signin_btn_light_text_focused = 2131689518;
        public static final int common_signin_btn_light_text_pressed = 2131689519;
        public static final int common_signin_btn_text_dark = 2131689693;
        public static final int common_signin_btn_text_light = 2131689694;
    }
    
    public static final class attr
    {
        public static final int cameraBearing = 2130772160;
        public static final int cameraTargetLat = 2130772161;
        public static final int cameraTargetLng = 2130772162;
        public static final int cameraTilt = 2130772163;
        public static final int cameraZoom = 2130772164;
        public static final int circleCrop = 2130772158;
        public static final int imageAspectRatio = 2130772157;
        public static final int imageAspectRatioAdjust = 2130772156;
        public static final int liteMode = 2130772165;
        public static final int mapType = 2130772159;
        public static final int uiCompass = 2130772166;
        public static final int uiMapToolbar = 2130772174;
        public static final int uiRotateGestures = 2130772167;
        public static final int uiScrollGestures = 2130772168;
        public static final int uiTiltGestures = 2130772169;
        public static final int uiZoomControls = 2130772170;
        public static final int uiZoomGestures = 2130772171;
        public static final int useViewLifecycle = 2130772172;
        public static final int zOrderOnTop = 2130772173;
    }
}
