package com.ixrenix.manager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int progressBackground = 2130772855;
        public static final int progressColor = 2130772858;
        public static final int resTitle = 2130772873;
        public static final int textTitle = 2130773061;

        private attr() {
        }
    }

    public static final class color {
        public static final int ts_bg_main = 2131100394;
        public static final int ts_bg_tab = 2131100395;
        public static final int ts_black = 2131100396;
        public static final int ts_font_check = 2131100397;
        public static final int ts_milky_white = 2131100398;
        public static final int ts_white = 2131100399;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_black_radius_4 = 2131230984;
        public static final int bg_black_radius_7 = 2131230985;
        public static final int bg_btn_modify = 2131230986;
        public static final int bg_btn_receive = 2131230987;
        public static final int bg_btn_star = 2131230988;
        public static final int bg_btn_star_enable = 2131230989;
        public static final int bg_btn_task_complete = 2131230990;
        public static final int bg_btn_task_finish = 2131230991;
        public static final int bg_btn_task_received = 2131230992;
        public static final int bg_core_guide = 2131230993;
        public static final int bg_daily_sign_item = 2131230994;
        public static final int bg_daily_signed_item = 2131230995;
        public static final int bg_et_account = 2131230996;
        public static final int bg_green_radius_74 = 2131230997;
        public static final int bg_grey_radius_59 = 2131230998;
        public static final int bg_guide_border = 2131230999;
        public static final int bg_guide_border_internal = 2131231000;
        public static final int bg_item_record = 2131231001;
        public static final int bg_level_tip = 2131231002;
        public static final int bg_task_grey_item = 2131231003;
        public static final int bg_task_item = 2131231004;
        public static final int bg_task_list = 2131231005;
        public static final int bg_user_account_modify = 2131231006;
        public static final int bg_view_indice = 2131231007;
        public static final int bg_yellow_radius_20 = 2131231008;
        public static final int bg_yellow_radius_3 = 2131231009;
        public static final int bg_yellow_secondary_radius_3 = 2131231010;
        public static final int ratingbar_drawable = 2131231269;
        public static final int ts_bg_btn_star = 2131231273;
        public static final int ts_bg_loading = 2131231274;

        private drawable() {
        }
    }

    public static final class id {
        public static final int app_bar = 2131361920;
        public static final int btn_close = 2131361966;
        public static final int btn_receive = 2131361967;
        public static final int btn_start = 2131361968;
        public static final int btn_submit = 2131361969;
        public static final int iv_bg = 2131362106;
        public static final int iv_check = 2131362107;
        public static final int iv_tab0 = 2131362108;
        public static final int iv_tab1 = 2131362109;
        public static final int iv_task_type = 2131362110;
        public static final int iv_type = 2131362111;
        public static final int rv_account = 2131362416;
        public static final int rv_levels = 2131362417;
        public static final int rv_sign = 2131362418;
        public static final int rv_task = 2131362419;
        public static final int stars = 2131362484;
        public static final int ts_bnt_back = 2131362547;
        public static final int ts_btn_cash_out = 2131362548;
        public static final int ts_btn_close = 2131362549;
        public static final int ts_btn_complete = 2131362550;
        public static final int ts_btn_confirm = 2131362551;
        public static final int ts_btn_email = 2131362552;
        public static final int ts_btn_feedback = 2131362553;
        public static final int ts_btn_modify = 2131362554;
        public static final int ts_btn_record = 2131362555;
        public static final int ts_btn_to_finish = 2131362556;
        public static final int ts_btn_to_received = 2131362557;
        public static final int ts_et_account = 2131362558;
        public static final int ts_et_full_name = 2131362559;
        public static final int ts_iv_alert = 2131362560;
        public static final int ts_iv_bg = 2131362561;
        public static final int ts_iv_check = 2131362562;
        public static final int ts_iv_coins = 2131362563;
        public static final int ts_iv_platform = 2131362564;
        public static final int ts_iv_platform_icon = 2131362565;
        public static final int ts_iv_sign = 2131362566;
        public static final int ts_progress = 2131362567;
        public static final int ts_rv_list = 2131362568;
        public static final int ts_tv_account = 2131362569;
        public static final int ts_tv_coin = 2131362570;
        public static final int ts_tv_content = 2131362571;
        public static final int ts_tv_full_name = 2131362572;
        public static final int ts_tv_level = 2131362573;
        public static final int ts_tv_nav_title = 2131362574;
        public static final int ts_tv_need_coin = 2131362575;
        public static final int ts_tv_platform = 2131362576;
        public static final int ts_tv_platfrom = 2131362577;
        public static final int ts_tv_progress = 2131362578;
        public static final int ts_tv_reason = 2131362579;
        public static final int ts_tv_sign_day = 2131362580;
        public static final int ts_tv_singed_content = 2131362581;
        public static final int ts_tv_state = 2131362582;
        public static final int ts_tv_task_name = 2131362583;
        public static final int ts_tv_time = 2131362584;
        public static final int ts_tv_title = 2131362585;
        public static final int ts_view_level_tip = 2131362586;
        public static final int tv_balance = 2131362632;
        public static final int tv_balance_title = 2131362633;
        public static final int tv_content = 2131362634;
        public static final int tv_content1 = 2131362635;
        public static final int tv_currency = 2131362636;
        public static final int tv_tab0 = 2131362637;
        public static final int tv_tab1 = 2131362638;
        public static final int tv_tip = 2131362639;
        public static final int tv_title = 2131362640;
        public static final int view_balance = 2131362653;
        public static final int view_border = 2131362654;
        public static final int view_content = 2131362655;
        public static final int view_currency_num = 2131362656;
        public static final int view_empty = 2131362657;
        public static final int view_guide = 2131362658;
        public static final int view_head = 2131362659;
        public static final int view_item = 2131362660;
        public static final int view_page = 2131362662;
        public static final int view_svg = 2131362663;
        public static final int view_tab0 = 2131362664;
        public static final int view_tab1 = 2131362665;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_cash_out = 2131558428;
        public static final int activity_record = 2131558429;
        public static final int dialog_bind_tip = 2131558467;
        public static final int dialog_cash_out_alert = 2131558468;
        public static final int dialog_score_guide = 2131558469;
        public static final int dialog_user_account = 2131558470;
        public static final int ts_activity_feedback = 2131558590;
        public static final int ts_dialog_alert = 2131558591;
        public static final int ts_dialog_currency_rewards = 2131558592;
        public static final int ts_dialog_guide = 2131558593;
        public static final int ts_dialog_loading = 2131558594;
        public static final int ts_dialog_tip = 2131558595;
        public static final int ts_fragmeng_coin = 2131558596;
        public static final int ts_fragmeng_currency = 2131558597;
        public static final int ts_guide_currency = 2131558598;
        public static final int ts_item_account = 2131558599;
        public static final int ts_item_level = 2131558600;
        public static final int ts_item_record = 2131558601;
        public static final int ts_item_sign = 2131558602;
        public static final int ts_item_task = 2131558603;
        public static final int ts_nav_bar = 2131558604;
        public static final int ts_view_core = 2131558605;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int bg_btn_un_withdraw = 2131755010;
        public static final int bg_btn_withdraw = 2131755011;
        public static final int bg_cash_out = 2131755012;
        public static final int bg_level_check = 2131755013;
        public static final int bg_level_uncheck = 2131755014;
        public static final int bg_tab_check = 2131755015;
        public static final int bg_tab_uncheck = 2131755016;
        public static final int bg_top_sign = 2131755017;
        public static final int bg_top_task = 2131755018;
        public static final int btn_pop_orange = 2131755019;
        public static final int ic_big_coins = 2131755020;
        public static final int ic_core_guide_head = 2131755021;
        public static final int ic_diamond = 2131755022;
        public static final int ic_email = 2131755023;
        public static final int ic_feedback = 2131755024;
        public static final int ic_pay_check = 2131755025;
        public static final int ic_pay_uncheck = 2131755026;
        public static final int ic_shadow_currency = 2131755027;
        public static final int ic_sign_arrow = 2131755028;
        public static final int ic_signed = 2131755029;
        public static final int ic_star_grey = 2131755030;
        public static final int ic_star_orange = 2131755031;
        public static final int ic_task_currency = 2131755032;
        public static final int ic_task_gift = 2131755033;
        public static final int ic_tip = 2131755034;
        public static final int tc_ic_pay_ex = 2131755035;
        public static final int ts_btn_close_pop = 2131755036;
        public static final int ts_ic_alert = 2131755037;
        public static final int ts_ic_arrow_right = 2131755038;
        public static final int ts_ic_box_check = 2131755039;
        public static final int ts_ic_box_un_check = 2131755040;
        public static final int ts_ic_close = 2131755041;
        public static final int ts_ic_coin = 2131755042;
        public static final int ts_ic_currency = 2131755043;
        public static final int ts_ic_nav_back = 2131755044;
        public static final int ts_ic_platform_cash = 2131755045;
        public static final int ts_ic_platform_dana = 2131755046;
        public static final int ts_ic_platform_maya = 2131755047;
        public static final int ts_ic_platform_ovo = 2131755048;
        public static final int ts_ic_platform_pagbank = 2131755049;
        public static final int ts_ic_platform_pix = 2131755050;
        public static final int ts_ic_platform_true = 2131755051;
        public static final int ts_ic_record = 2131755052;
        public static final int ts_ic_sign30 = 2131755053;
        public static final int ts_ic_sign_check = 2131755054;
        public static final int ts_ic_sign_in = 2131755055;
        public static final int ts_ic_sign_out = 2131755056;
        public static final int ts_ic_task_coin = 2131755057;
        public static final int ts_ic_task_finish = 2131755058;
        public static final int ts_ic_task_gift = 2131755059;
        public static final int ts_ic_task_video = 2131755060;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int btn_modify_account = 2131951745;
        public static final int ts_account = 2131951972;
        public static final int ts_account_not_null = 2131951973;
        public static final int ts_alert_title = 2131951974;
        public static final int ts_balance_content = 2131951975;
        public static final int ts_balance_title = 2131951976;
        public static final int ts_btn_bind = 2131951977;
        public static final int ts_btn_cash_out = 2131951978;
        public static final int ts_btn_modify = 2131951979;
        public static final int ts_btn_receive = 2131951980;
        public static final int ts_btn_submit = 2131951981;
        public static final int ts_btn_withdraw = 2131951982;
        public static final int ts_cash_out_page = 2131951983;
        public static final int ts_check_in_task = 2131951984;
        public static final int ts_coin_tip = 2131951985;
        public static final int ts_coins = 2131951986;
        public static final int ts_coins_payment = 2131951987;
        public static final int ts_completed = 2131951988;
        public static final int ts_confirm = 2131951989;
        public static final int ts_congratulations = 2131951990;
        public static final int ts_core_guide_content = 2131951991;
        public static final int ts_currency = 2131951992;
        public static final int ts_currency_payment = 2131951993;
        public static final int ts_fail_withdraw = 2131951994;
        public static final int ts_feedback = 2131951995;
        public static final int ts_feedback_complaint = 2131951996;
        public static final int ts_feedback_contact_email = 2131951997;
        public static final int ts_feedback_submit = 2131951998;
        public static final int ts_feedback_tip_content1 = 2131951999;
        public static final int ts_feedback_tip_content2 = 2131952000;
        public static final int ts_feedback_tip_title1 = 2131952001;
        public static final int ts_feedback_tip_title2 = 2131952002;
        public static final int ts_full_name = 2131952003;
        public static final int ts_full_name_not_null = 2131952004;
        public static final int ts_guide_click_currency = 2131952005;
        public static final int ts_hint_account = 2131952006;
        public static final int ts_hint_full_name = 2131952007;
        public static final int ts_loading = 2131952008;
        public static final int ts_my_balance = 2131952009;
        public static final int ts_need_bind = 2131952010;
        public static final int ts_need_coin = 2131952011;
        public static final int ts_no_record = 2131952012;
        public static final int ts_not_bind = 2131952013;
        public static final int ts_rate_us = 2131952014;
        public static final int ts_read_payment = 2131952015;
        public static final int ts_record = 2131952016;
        public static final int ts_sign_30 = 2131952017;
        public static final int ts_sign_cash_out = 2131952018;
        public static final int ts_sign_day = 2131952019;
        public static final int ts_sign_in = 2131952020;
        public static final int ts_signed_30_tip = 2131952021;
        public static final int ts_star_making_money = 2131952022;
        public static final int ts_state_1 = 2131952023;
        public static final int ts_state_2 = 2131952024;
        public static final int ts_state_3 = 2131952025;
        public static final int ts_state_f1 = 2131952026;
        public static final int ts_state_f2 = 2131952027;
        public static final int ts_state_finish = 2131952028;
        public static final int ts_success = 2131952029;
        public static final int ts_task_gift_box = 2131952030;
        public static final int ts_task_level = 2131952031;
        public static final int ts_task_state_received = 2131952032;
        public static final int ts_task_tip = 2131952033;
        public static final int ts_task_video = 2131952034;
        public static final int ts_tip_bind_account = 2131952035;
        public static final int ts_welcome = 2131952036;
        public static final int ts_withdraw_account = 2131952037;
        public static final int ts_withdrawal_instruction = 2131952038;
        public static final int ts_withdrawal_instructions = 2131952039;

        private string() {
        }
    }

    public static final class style {
        public static final int roomRatingBar = 2132018323;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] TsNavBarView = new int[]{2130772873, 2130773061};
        public static final int TsNavBarView_resTitle = 0;
        public static final int TsNavBarView_textTitle = 1;
        public static final int[] TsProgressView = new int[]{2130772855, 2130772858};
        public static final int TsProgressView_progressBackground = 0;
        public static final int TsProgressView_progressColor = 1;

        private styleable() {
        }
    }
}
