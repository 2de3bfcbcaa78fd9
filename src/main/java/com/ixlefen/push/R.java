package com.ixlefen.push;

public final class R {

    private R() {
    }

    public static final class color {

        public static final int emui_color_gray_1 = 2131100178;
        public static final int emui_color_gray_10 = 2131100179;
        public static final int emui_color_gray_7 = 2131100180;

        private color() {
        }
    }

    public static final class drawable {

        public static final int jpush_btn_bg_green_playable = 2131232511;
        public static final int jpush_btn_blue_bg = 2131232512;
        public static final int jpush_btn_grey_bg = 2131232513;
        public static final int jpush_cancel_btn_bg = 2131232514;
        public static final int jpush_close = 2131232515;
        public static final int jpush_ic_action_cancle = 2131232516;
        public static final int jpush_ic_action_close = 2131232517;
        public static final int jpush_ic_action_close2 = 2131232518;
        public static final int jpush_ic_richpush_actionbar_back = 2131232519;
        public static final int jpush_ic_richpush_actionbar_divider = 2131232520;
        public static final int jpush_interstitial_bg = 2131232521;
        public static final int jpush_richpush_btn_selector = 2131232522;
        public static final int jpush_richpush_progressbar = 2131232523;

        private drawable() {
        }
    }

    public static final class id {

        public static final int actionbarLayoutId = 2131361896;
        public static final int banner = 2131362301;
        public static final int banner_body = 2131362302;
        public static final int banner_content = 2131362304;
        public static final int banner_content_root = 2131362305;
        public static final int banner_image = 2131362306;
        public static final int banner_image_only = 2131362307;
        public static final int banner_root = 2131362308;
        public static final int banner_text_container = 2131362310;
        public static final int banner_title = 2131362311;
        public static final int bg_view = 2131362350;
        public static final int btn_countdown = 2131363004;
        public static final int btn_one = 2131363031;
        public static final int btn_parent_view = 2131363036;
        public static final int btn_two = 2131363070;
        public static final int content_view = 2131363765;
        public static final int countdown_container = 2131363793;
        public static final int download_success_size = 2131364062;
        public static final int enable_service_text = 2131364133;
        public static final int frame = 2131364636;
        public static final int image = 2131365128;
        public static final int image_close = 2131365143;
        public static final int image_only = 2131365153;
        public static final int image_small = 2131365159;
        public static final int imgRichpushBtnBack = 2131365176;
        public static final int imgView = 2131365179;
        public static final int img_bottom_close = 2131365203;
        public static final int img_top_close = 2131365269;
        public static final int jad_action = 2131365839;
        public static final int jad_desc = 2131365840;
        public static final int jad_download_size = 2131365841;
        public static final int jad_download_status = 2131365842;
        public static final int jad_download_success = 2131365843;
        public static final int jad_download_success_status = 2131365844;
        public static final int jad_download_text = 2131365845;
        public static final int jad_icon = 2131365846;
        public static final int jad_root_view = 2131365847;
        public static final int layout_version_2 = 2131365964;
        public static final int margeview = 2131366582;
        public static final int popLayoutId = 2131367322;
        public static final int pushPrograssBar = 2131367545;
        public static final int push_notification_banner_icon = 2131367560;
        public static final int push_notification_banner_img = 2131367561;
        public static final int push_notification_banner_layout = 2131367562;
        public static final int push_notification_big_icon = 2131367563;
        public static final int push_notification_content = 2131367564;
        public static final int push_notification_content_one_line = 2131367565;
        public static final int push_notification_date = 2131367566;
        public static final int push_notification_dot = 2131367567;
        public static final int push_notification_fb_content = 2131367568;
        public static final int push_notification_fb_content_no_like1 = 2131367569;
        public static final int push_notification_fb_content_no_like2 = 2131367570;
        public static final int push_notification_fb_content_no_like3 = 2131367571;
        public static final int push_notification_fb_content_no_like4 = 2131367572;
        public static final int push_notification_for_bottom_margin = 2131367573;
        public static final int push_notification_header_expand = 2131367574;
        public static final int push_notification_header_neg_fb = 2131367575;
        public static final int push_notification_layout_lefttop = 2131367576;
        public static final int push_notification_layout_time = 2131367577;
        public static final int push_notification_main_layout = 2131367578;
        public static final int push_notification_null = 2131367579;
        public static final int push_notification_small_icon = 2131367580;
        public static final int push_notification_style_1 = 2131367581;
        public static final int push_notification_style_1_banner_icon = 2131367582;
        public static final int push_notification_style_1_big_icon = 2131367583;
        public static final int push_notification_style_1_content = 2131367584;
        public static final int push_notification_style_1_date = 2131367585;
        public static final int push_notification_style_1_main_layout = 2131367586;
        public static final int push_notification_style_1_title = 2131367587;
        public static final int push_notification_style_default = 2131367588;
        public static final int push_notification_sub_title = 2131367589;
        public static final int push_notification_title = 2131367590;
        public static final int push_root_view = 2131367592;
        public static final int rlRichpushTitleBar = 2131368187;
        public static final int text_content = 2131369113;
        public static final int text_title = 2131369141;
        public static final int tvRichpushTitle = 2131369469;
        public static final int v21 = 2131370780;
        public static final int wvPopwin = 2131371253;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_push_proxy = 2131558470;
        public static final int activity_endisable_service = 2131558443;
        public static final int hwpush_trans_activity = 2131559353;
        public static final int jpush_banner = 2131559411;
        public static final int jpush_full = 2131559412;
        public static final int jpush_inapp_banner = 2131559413;
        public static final int jpush_interstitial = 2131559414;
        public static final int jpush_popwin_layout = 2131559415;
        public static final int jpush_webview_layout = 2131559416;
        public static final int push_download_notification_layout = 2131559956;
        public static final int push_notification = 2131559957;
        public static final int push_notification_large = 2131559958;
        public static final int push_notification_middle = 2131559959;

        private layout() {
        }
    }

    public static final class string {

        public static final int app_name = 2131820971;
        public static final int hms_apk_not_installed_hints = 2131821973;
        public static final int hms_bindfaildlg_message = 2131821974;
        public static final int hms_bindfaildlg_title = 2131821975;
        public static final int hms_confirm = 2131821976;
        public static final int hms_is_spoof = 2131821977;
        public static final int hms_push_channel = 2131821978;
        public static final int hms_spoof_hints = 2131821979;
        public static final int jg_channel_name_p_default = 2131822032;
        public static final int jg_channel_name_p_high = 2131822033;
        public static final int jg_channel_name_p_low = 2131822034;
        public static final int jg_channel_name_p_min = 2131822035;
        public static final int push_cat_body = 2131822441;
        public static final int push_cat_head = 2131822442;

        private string() {
        }
    }
    public static final class style {
        public static final int Base_Translucent = 2131886333;
        public static final int JPushTheme = 2131886380;
        public static final int MyDialogStyle = 2131886394;

        private style() {
        }
    }

    public static final class xml {

        public static final int jpush_file_paths = 2132017154;

        private xml() {
        }
    }
}
