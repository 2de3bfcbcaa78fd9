package com.xx.reader.xxcaptcha;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int gt3_dialog_shape = 2131231977;
        public static final int gt3_lin_bg_shape = 2131231978;
        public static final int gt3_lin_click_shape = 2131231979;
        public static final int gt3_lin_file_shape = 2131231980;
        public static final int gt3_lin_success_shape = 2131231981;
        public static final int gt3_lin_wait_shape = 2131231982;
        public static final int gt3_new_bind_logo = 2131231983;
        public static final int gt3_new_error = 2131231984;
        public static final int gt3logo = 2131231985;
        public static final int tcaptcha_white_bg = 2131233660;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int gt3logogray = 2131623936;
        public static final int gt3logogreen = 2131623937;
        public static final int gt3logored = 2131623938;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 2131558461;
        public static final int gt3_ll_geetest_view = 2131559326;
        public static final int gt3_overtime_progressdialog = 2131559327;
        public static final int gt3_success_progressdialog = 2131559328;
        public static final int gt3_wait_progressdialog = 2131559329;
        public static final int tcaptcha_popup = 2131560385;
    }

    public static final class id {
        private id() {
        }

        public static final int geetest_view = 2131364725;
        public static final int gt3_ot_iv = 2131364909;
        public static final int gt3_ot_llll = 2131364910;
        public static final int gt3_ot_tv1 = 2131364911;
        public static final int gt3_ot_tvvv = 2131364912;
        public static final int gt3_ot_view3 = 2131364913;
        public static final int gt3_success_iv = 2131364914;
        public static final int gt3_success_lll = 2131364915;
        public static final int gt3_success_tv1 = 2131364916;
        public static final int gt3_success_tvvv = 2131364917;
        public static final int gt3_success_view2 = 2131364918;
        public static final int gt3_wait_iv = 2131364919;
        public static final int gt3_wait_ll = 2131364920;
        public static final int gt3_wait_tv2 = 2131364921;
        public static final int gt3_wait_tvvv = 2131364922;
        public static final int gt3_wait_view1 = 2131364923;
        public static final int iv_geetest_logo = 2131365579;
        public static final int lay_re = 2131365886;
        public static final int tcaptcha_container = 2131369058;
        public static final int tcaptcha_indicator_layout = 2131369059;
        public static final int tv_test_geetest = 2131370378;
        public static final int tv_test_geetest_cof = 2131370379;
        public static final int tv_test_geetest_cord = 2131370380;
    }

    public static final class style {
        private style() {
        }

        public static final int TCaptchaPopupDialogActivity = 2131886459;
        public static final int gt3Widget_GifView = 2131887031;
        public static final int gt3_dialog_style = 2131887032;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131820971;
        public static final int gt3_geetest_analyzing = 2131821914;
        public static final int gt3_geetest_checking = 2131821915;
        public static final int gt3_geetest_click = 2131821916;
        public static final int gt3_geetest_closed = 2131821917;
        public static final int gt3_geetest_http_error = 2131821918;
        public static final int gt3_geetest_http_timeout = 2131821919;
        public static final int gt3_geetest_pass = 2131821920;
        public static final int gt3_geetest_please_verify = 2131821921;
        public static final int gt3_geetest_success = 2131821922;
        public static final int gt3_geetest_support = 2131821923;
        public static final int gt3_geetest_try_again = 2131821924;
        public static final int gt3_request_data_error = 2131821925;
        public static final int gt3_request_net_erroe = 2131821926;
    }
}
