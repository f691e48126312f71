package com.zf.iosdialog;

public final class R {

    public static final class anim {
        public static final int actionsheet_dialog_in = 2130968586;
        public static final int actionsheet_dialog_out = 2130968587;
    }

    public static final class color {
        public static final int actionsheet_gray = 2131230731;
        public static final int actionsheet_green = 2131230729;
        public static final int actionsheet_red = 2131230730;
        public static final int alertdialog_line = 2131230728;
        public static final int black = 2131230723;
        public static final int citybtn_color = 2131230857;
        public static final int textcolor3 = 2131230732;
        public static final int trans = 2131230727;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099658;
        public static final int activity_vertical_margin = 2131099659;
    }

    public static final class drawable {
        public static final int actionsheet_bottom_selector = 2130837564;
        public static final int actionsheet_middle_selector = 2130837565;
        public static final int actionsheet_single_selector = 2130837566;
        public static final int actionsheet_top_selector = 2130837567;
        public static final int alertdialog_left_selector = 2130837573;
        public static final int alertdialog_right_selector = 2130837574;
        public static final int alertdialog_single_selector = 2130837575;
        public static final int app_icon = 2130837576;
        public static final int citytitle_bg = 2130837654;
        public static final int toast_actionsheet_bottom_normal = 2130837837;
        public static final int toast_actionsheet_bottom_pressed = 2130837838;
        public static final int toast_actionsheet_middle_normal = 2130837839;
        public static final int toast_actionsheet_middle_pressed = 2130837840;
        public static final int toast_actionsheet_single_normal = 2130837841;
        public static final int toast_actionsheet_single_pressed = 2130837842;
        public static final int toast_actionsheet_top_normal = 2130837843;
        public static final int toast_actionsheet_top_pressed = 2130837844;
        public static final int toast_alert_bg = 2130837845;
        public static final int toast_alert_btn_left_pressed = 2130837846;
        public static final int toast_alert_btn_right_pressed = 2130837847;
        public static final int toast_alert_btn_single_pressed = 2130837848;
        public static final int toast_trans_bg = 2130837850;
        public static final int wheel_bg = 2130837958;
        public static final int wheel_val = 2130837959;
    }

    public static final class id {
        public static final int btn_neg = 2131034481;
        public static final int btn_pos = 2131034483;
        public static final int day = 2131034471;
        public static final int dialog_Group = 2131034479;
        public static final int dialog_marBottom = 2131034480;
        public static final int hour = 2131034472;
        public static final int img_line = 2131034482;
        public static final int lLayout_bg = 2131034478;
        public static final int lLayout_content = 2131034476;
        public static final int min = 2131034473;
        public static final int month = 2131034470;
        public static final int sLayout_content = 2131034475;
        public static final int timePicker1 = 2131034468;
        public static final int txt_cancel = 2131034477;
        public static final int txt_title = 2131034474;
        public static final int wheelcity_city = 2131034570;
        public static final int wheelcity_country = 2131034569;
        public static final int wheelcity_country_name = 2131034571;
        public static final int year = 2131034469;
    }

    public static final class layout {
        public static final int timepicker = 2130903194;
        public static final int toast_view_actionsheet = 2130903195;
        public static final int toast_view_alertdialog = 2130903196;
        public static final int wheelcity_cities_layout = 2130903220;
        public static final int wheelcity_country_layout = 2130903221;
    }

    public static final class style {
        public static final int ActionSheetDialogAnimation = 2131296272;
        public static final int ActionSheetDialogStyle = 2131296271;
        public static final int AlertDialogStyle = 2131296270;
        public static final int AppBaseTheme = 2131296268;
        public static final int AppTheme = 2131296269;
    }
}
