package jp.co.velralio.advop.remotesupport;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class xml {
        public static final int preferences_service = 0x7f080000;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }

    public static final class string {
        public static final int app_name = 0x7f060000;

        public static final int camelr_bt_confirm = 0x7f060001;

        public static final int camelr_ce_set_availability_summary = 0x7f060002;

        public static final int camelr_ce_set_availability_title = 0x7f060003;

        public static final int camelr_ce_set_method_strings_val_banner = 0x7f060004;

        public static final int camelr_ce_set_method_strings_val_eco = 0x7f060005;

        public static final int camelr_ce_set_method_summary = 0x7f060006;

        public static final int camelr_ce_set_method_title = 0x7f060007;

        public static final int camelr_ce_title = 0x7f060008;

        public static final int camelr_dlg_rebootneeded_line1 = 0x7f060009;

        public static final int camelr_dlg_rebootneeded_line2 = 0x7f06000a;

        public static final int camelr_dlg_rebootneeded_line3 = 0x7f06000b;

        public static final int camelr_dlg_rebootneeded_line4 = 0x7f06000c;

        public static final int camelr_dlg_serviceunavailable_line1 = 0x7f06000d;

        public static final int camelr_dlg_serviceunavailable_line2 = 0x7f06000e;

        public static final int camelr_dlg_serviceunavailable_line3 = 0x7f06000f;

        public static final int camelr_dlg_serviceunavailable_line4 = 0x7f060010;
    }

    public static final class layout {
        public static final int dialog = 0x7f050000;

        public static final int layout_masking = 0x7f050001;

        public static final int layout_spmode_root = 0x7f050002;

        public static final int simple_list_item1 = 0x7f050003;
    }

    public static final class id {
        public static final int bt_confirm = 0x7f040000;
        public static final int bt_text = 0x7f040001;
        public static final int confirm_dialog_screen = 0x7f040002;
        public static final int text_exp1 = 0x7f040003;
        public static final int text_exp2 = 0x7f040004;
        public static final int text_exp3 = 0x7f040005;
        public static final int text_exp4 = 0x7f040006;
    }

    public static final class drawable {
        public static final int backlight = 0x7f030000;
        public static final int com_back_black01 = 0x7f030001;
        public static final int com_back_dialog_bluemiddle = 0x7f030002;
        public static final int com_bt_dialogdone_n = 0x7f030003;
        public static final int com_bt_dialogdone_w = 0x7f030004;
        public static final int com_icon_blueexclamation = 0x7f030005;
        public static final int ic_launcher = 0x7f030006;
        public static final int icon_optim = 0x7f030007;
        public static final int selector_bt_dialog_done = 0x7f030008;
    }

    public static final class color {
        public static final int dialog_button_text = 0x7f020000;
        public static final int dialog_text = 0x7f020001;
    }

    public static final class array {
        public static final int camelr_ce_set_method_strings = 0x7f010000;
        public static final int camelr_ce_set_method_values = 0x7f010001;
    }
}
