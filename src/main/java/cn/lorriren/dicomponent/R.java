package cn.lorriren.dicomponent;

public final class R {
    private R() {

    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130968865, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968863, 2130968871, 2130968872, 2130968873, 2130969452};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886440;
        public static final int TextAppearance_Compat_Notification_Info = 2131886441;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886443;
        public static final int TextAppearance_Compat_Notification_Time = 2131886446;
        public static final int TextAppearance_Compat_Notification_Title = 2131886448;
        public static final int Widget_Compat_NotificationActionContainer = 2131886649;
        public static final int Widget_Compat_NotificationActionText = 2131886650;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820609;
        public static final int ep_error_unknown_http_method = 2131820794;
        public static final int status_bar_notification_info_overflow = 2131821299;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493395;
        public static final int notification_action_tombstone = 2131493396;
        public static final int notification_template_custom_big = 2131493403;
        public static final int notification_template_icon_group = 2131493404;
        public static final int notification_template_part_chronometer = 2131493408;
        public static final int notification_template_part_time = 2131493409;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361809;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296300;
        public static final int action_divider = 2131296302;
        public static final int action_image = 2131296303;
        public static final int action_text = 2131296310;
        public static final int actions = 2131296311;
        public static final int async = 2131296352;
        public static final int blocking = 2131296458;
        public static final int chronometer = 2131296627;
        public static final int forever = 2131297118;
        public static final int icon = 2131297231;
        public static final int icon_group = 2131297232;
        public static final int info = 2131297262;
        public static final int italic = 2131297273;
        public static final int line1 = 2131297463;
        public static final int line3 = 2131297464;
        public static final int normal = 2131297659;
        public static final int notification_background = 2131297661;
        public static final int notification_main_column = 2131297665;
        public static final int notification_main_column_container = 2131297666;
        public static final int right_icon = 2131297931;
        public static final int right_side = 2131297933;
        public static final int text = 2131298263;
        public static final int text2 = 2131298265;
        public static final int time = 2131298307;
        public static final int title = 2131298314;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231742;
        public static final int notification_bg = 2131231743;
        public static final int notification_bg_low = 2131231744;
        public static final int notification_bg_low_normal = 2131231745;
        public static final int notification_bg_low_pressed = 2131231746;
        public static final int notification_bg_normal = 2131231747;
        public static final int notification_bg_normal_pressed = 2131231748;
        public static final int notification_icon_background = 2131231749;
        public static final int notification_template_icon_bg = 2131231750;
        public static final int notification_template_icon_low_bg = 2131231751;
        public static final int notification_tile_bg = 2131231752;
        public static final int notify_panel_notification_icon_bg = 2131231753;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165329;
        public static final int compat_button_inset_vertical_material = 2131165330;
        public static final int compat_button_padding_horizontal_material = 2131165331;
        public static final int compat_button_padding_vertical_material = 2131165332;
        public static final int compat_control_corner_material = 2131165333;
        public static final int notification_action_icon_size = 2131165555;
        public static final int notification_action_text_size = 2131165556;
        public static final int notification_big_circle_margin = 2131165557;
        public static final int notification_content_margin_start = 2131165558;
        public static final int notification_large_icon_height = 2131165559;
        public static final int notification_large_icon_width = 2131165560;
        public static final int notification_main_column_padding_top = 2131165561;
        public static final int notification_media_narrow_margin = 2131165562;
        public static final int notification_right_icon_size = 2131165563;
        public static final int notification_right_side_padding_top = 2131165564;
        public static final int notification_small_icon_background_padding = 2131165565;
        public static final int notification_small_icon_size_as_large = 2131165566;
        public static final int notification_subtext_size = 2131165567;
        public static final int notification_top_pad = 2131165568;
        public static final int notification_top_pad_large_text = 2131165569;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099911;
        public static final int notification_icon_bg_color = 2131099912;
        public static final int ripple_material_light = 2131099936;
        public static final int secondary_text_default_material_light = 2131099939;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130968863;
        public static final int fontProviderAuthority = 2130968865;
        public static final int fontProviderCerts = 2130968866;
        public static final int fontProviderFetchStrategy = 2130968867;
        public static final int fontProviderFetchTimeout = 2130968868;
        public static final int fontProviderPackage = 2130968869;
        public static final int fontProviderQuery = 2130968870;
        public static final int fontStyle = 2130968871;
        public static final int fontWeight = 2130968873;

        private attr() {
        }
    }

}
