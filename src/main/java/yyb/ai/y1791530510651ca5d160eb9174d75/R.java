package yyb.ai.y1791530510651ca5d160eb9174d75;

public final class R {
    private R() {}
    public static final class bool {
        public static int yyb_hot_start_enabled = 2130968578;
        private bool() {}
    }

    public static final class string {
        public static int title_activity_main = 2131558448;
        public static int package_name = 2131558438;
        public static int custom_url_scheme = 2131558436;
        public static int app_name = 2131558428;
        public static int yyb_splash_app_id = 2131558451;
        public static int yyb_splash_position_id = 2131558453;
        public static int yyb_splash_media_id = 2131558452;
        public static int yyb_gen_app_id = 2131558449;
        public static int yyb_gen_app_version = 2131558450;
        public static int privacy_agree_title = 2131558444;
        public static int privacy_agree_headnote = 2131558443;
        public static int privacy_agree_footnote = 2131558442;
        public static int privacy_agree_content = 2131558441;
        public static int privacy_third_party_sdk_content = 2131558445;
        public static int privacy_agree_button_negative_title = 2131558439;
        public static int privacy_agree_button_positive_title = 2131558440;
        public static int yyb_splash_skip_format = 2131558457;
        public static int yyb_splash_skip_initial = 2131558458;
        public static int yyb_splash_wallpaper_rule = 2131558460;
        public static int yyb_splash_privacy_pref_name = 2131558456;
        public static int yyb_splash_privacy_pref_key = 2131558455;
        public static int yyb_splash_privacy_mode = 2131558454;
        public static int yyb_splash_video_cached_notice = 2131558459;
        private string() {}
    }

    public static final class integer {
        public static int yyb_splash_fetch_timeout_ms = 2131296262;
        public static int yyb_splash_hard_timeout_ms = 2131296263;
        public static int yyb_splash_hot_start_min_background_ms = 2131296267;
        public static int yyb_splash_hot_start_min_interval_ms = 2131296268;
        public static int yyb_splash_hot_start_daily_limit = 2131296264;
        public static int yyb_splash_hot_start_fetch_timeout_ms = 2131296265;
        public static int yyb_splash_hot_start_hard_timeout_ms = 2131296266;
        public static int yyb_splash_hot_start_plugin_wait_ms = 2131296269;
        private integer() {}
    }

    public static final class color {
        public static int color_black = 2131034158;
        public static int colorPrimaryDark = 2131034157;
        public static int colorPrimary = 2131034156;
        public static int colorAccent = 2131034155;
        public static int ic_launcher_background = 2131034175;
        public static int color_btn_pressed = 2131034160;
        public static int color_white = 2131034164;
        public static int color_divider = 2131034161;
        public static int color_btn_normal = 2131034159;
        public static int color_scroll_bg = 2131034163;
        public static int color_light_gray = 2131034162;
        private color() {}
    }

    public static final class drawable {
        public static int yyb_splash_skip_background = 2131165303;
        public static int ic_launcher_foreground_inset = 2131165282;
        public static int ic_launcher_background = 2131165280;
        public static int privacy_dialog_scroll_bg = 2131165299;
        public static int privacy_agree_btn_selector = 2131165297;
        public static int privacy_dialog_bg = 2131165298;
        public static int ic_launcher_foreground = 2131165281;

        private drawable() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int capacitor_bridge_layout_main = 2131427358;
        public static int yyb_activity_splash_ad = 2131427375;
        public static int privacy_dialog_layout = 2131427369;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher_round = 2131492866;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher = 2131492864;

        private mipmap() {}
    }

    public static final class xml {
        public static int config = 2131755008;
        public static int file_paths = 2131755009;

        private xml() {}
    }

    public static final class id {
        public static int pop_content_view = 2131230851;
        public static int root_view = 2131230861;
        public static int webview = 2131230931;
        public static int yyb_splash_ad_container = 2131230934;
        public static int yyb_splash_skip = 2131230935;
        public static int yyb_splash_video_traffic_notice = 2131230936;

        public static int tv_dialog_headnote = 2131230919;
        public static int tv_dialog_footnote = 2131230918;
        public static int tv_dialog_title = 2131230920;
        public static int scroll_content = 2131230866;
        public static int tv_scroll_content = 2131230921;
        public static int btn_negative = 2131230787;
        public static int btn_positive = 2131230788;

        private id() {}
    }

    public static final class style {
        public static int YybSplashLaunchTheme = 2131624302;
        public static int YybSplashAdTheme = 2131624301;
        public static int AppTheme = 2131623941;
        public static int AppTheme_NoActionBar = 2131623942;
        public static int AppTheme_NoActionBarLaunch = 2131623943;

        private style() {}
    }
}
