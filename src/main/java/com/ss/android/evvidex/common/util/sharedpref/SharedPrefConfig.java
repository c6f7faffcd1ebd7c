/*
 * Declares only public string constants, grouped by their comments into common, business and event
 * entries; the class holds no state and has no methods. Callers receive each constant's value, not
 * its name, and several names differ from their values. For example,
 * KEY_APP_HAS_SHOW_HOME_VIDEO_LIST_GUIDE holds "app_show_home_video_list_guide".
 */
package com.ss.android.evvidex.common.util.sharedpref;

/**
 * All values are currently distinct. If two constants shared one string, any code comparing or
 * looking up by value could no longer tell them apart.
 */
public class SharedPrefConfig {

    // common
    public static final String KEY_BUBBLE_ALWAYS_WITH_DEBUG = "testing_bubble_always_with_debug"; // 气泡总是生效
    public static final String KEY_TESTING_DOMAIN_WITH_DEBUG = "testing_domain_with_debug"; // 测试环境配置的域名
    public static final String KEY_TESTING_ENV_WITH_DEBUG = "testing_env_with_debug"; // 环境测试保存
    public static final String KEY_APPLOG_MONITOR_ADDRESS = "applog_monitor_address";

    /**
     * Static final String fields set from literals are compile-time constants that javac copies
     * into calling classes, so a changed value reaches a caller only after that caller is
     * recompiled.
     */
    public static final String KEY_DEBUG_RN_UPGRADE = "debug_limit_rn_upgrade";
    public static final String KEY_HOTFIX_WITH_DEBUG = "hotfix_with_debug"; //hotfix开关

    // business
    public static final String KEY_TESTING_VE_TEMPLATES = "testing_ve_templates"; //测试的ve模板
    public static final String KEY_SHOW_EVER_PHOTO_ENTRY = "testing_show_ever_photo_entry";
    public static final String KEY_APP_HAS_NAVIGATE_WALLPAPER_RED_DOT = "app_has_navigate_wallpaper_red_dot";


    public static final String KEY_USER_VID = "user_vid";

    public static final String KEY_NEW_USER_RED_PACKET_SHOW = "new_user_red_packet_show";

    public static final String KEY_APP_HAS_SHOW_HOME_VIDEO_LIST_GUIDE = "app_show_home_video_list_guide";
    public static final String KEY_APP_HAS_SHOW_MUSIC_ALBUM_LIST_GUIDE = "app_show_music_album_list_guide";
    public static final String KEY_APP_HAS_NAVIGATE_MUSIC_ALBUM_RED_DOT = "app_has_navigate_music_album_red_dot";
    public static final String KEY_APP_HAS_SHOW_PLAY_MUSIC_ALBUM_TIPS = "app_show_play_music_album_tips";

    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_APP_HAS_SET_WALLPAPER_TIPS = "app_has_set_wallpaper_tips";
    public static final String KEY_APP_DONT_NOTIFY_WHEN_DOWNLOAD_WALLPAPER = "app_dont_notify_when_download_wallpaper";
    public static final String KEY_APP_HAS_DOWNLOAD_WALLPAPER_TIPS = "app_has_download_wallpaper_tips";
    public static final String KEY_APP_HAS_SHOW_WALLPAPER_TIPS = "app_has_show_wallpaper_tips";
    public static final String KEY_APP_HAS_SHOW_EXIF_TIPS = "app_has_show_exif_tips";
    public static final String KEY_APP_HAS_SHOW_MINE_COLLECT_TIPS = "app_show_mine_collect_tips";
    public static final String KEY_APP_HAS_SHOW_PIC_COLLECT_TIPS = "app_show_pic_collect_tips";
    public static final String KEY_APP_SHOW_NEW_FUNCTION_DIALOG = "app_show_new_function_dialog";
    /**
     * This value has no app_ prefix, unlike its neighbours. The prefix is only a naming habit that
     * nothing in the code enforces or reads.
     */
    public static final String KEY_APP_SHOW_TAGMARK_TIP = "show_tag_mark_tip";
    public static final String KEY_APP_HAS_SHOW_COURSE = "app_has_show_course";
    public static final String KEY_APP_SHOW_HISTORY_BLOG_TIPS = "app_show_history_blog_tips";
    public static final String KEY_APP_HAS_SHOW_AUTH_TIPS = "app_show_auth_tips";

    public static final String KEY_SHARE_TAG_IMAGE_URL = "share_tag_image_url";
    public static final String KEY_SHARE_TAG_URL = "share_tag_url";

    // event
    public static final String KEY_EVENT_IS_LOGIN_SUCCESS_OPERATE = "is_login_success_operate";

    public static final String KEY_OPEN_POST_APP_LOG = "open_post_applog";

    public static final String KEY_LAST_CHECK_PATCH = "last_check_patch";
}
