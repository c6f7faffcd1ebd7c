/*
 * Collects compile-time constants in one object: three request codes, ARG_ and PRE_ string keys,
 * and two post type strings. As const vals, their values are inlined at each use site.
 */
package com.ss.android.evvidex.common.util

object TCConstants {
    /**
     * The three request codes are 1, 2 and 3; they are distinct, so a result handler comparing
     * against them can tell which request returned.
     */
    const val REQUEST_CODE_LOGIN = 1
    const val REQUEST_CODE_LOGIN_FEED_COMMENT = 2
    const val REQUEST_CODE_LOGIN_BEAT_FLOW = 3

    /**
     * Every ARG_ and PRE_ value in this object is a different string, so no two constants name the
     * same key; keep new values distinct too.
     */
    const val ARG_DIALOG = "tc_dialog"
    const val ARG_EVENT_ID = "event_id"
    const val ARG_EVENT_NAME = "event_name"
    const val ARG_EVENT_TYPE = "event_type"
    const val ARG_EFFECT = "effectl"
    const val ARG_EDITABLE = "editable"
    const val ARG_POST_ID = "post_id"
    const val ARG_NAME = "name"
    const val ARG_ID = "id"
    const val ARG_TAG_NAME = "tag_name"
    const val ARG_TAG_ID = "tag_id"
    const val ARG_URL = "url"
    const val ARG_VIDEO_ID = "video_id"
    const val ARG_FAKE_BAR = "fake_bar"
    const val ARG_AVATAR = "avatar"
    const val ARG_USER = "user"
    const val ARG_MODEL = "model"
    const val ARG_NEXT = "next"
    const val ARG_MUSIC = "music"
    const val ARG_SHOW_COMMENT = "show_comment"
    const val ARG_POSITION = "position"
    const val ARG_RN_FEEDBACK_KEY = "TT_feedback"
    const val ARG_TARGET_ID = "target_id"
    const val ARG_SITE_ID = "siteid"
    const val ARG_DISMISS = "dismiss"
    const val ARG_INDEX = "index"
    const val ARG_LIST = "list"
    const val ARG_REFER = "referer"

    const val ARG_MAX = "max"
    const val ARG_CUSTOM_BGM = "custom_bgm"
    const val ARG_ORDER_TYPE = "order_type"
    /**
     * The key string here is "token", shorter than the constant's name; code matching on keys sees
     * only the string.
     */
    const val ARG_SHARE_TOKEN = "token"
    const val ARG_PATH = "path"
    const val ARG_FROM_PUSH = "from_push"
    const val ARG_IN_MAIN = "in_main"

    const val ARG_REGISTERED = "registered"
    const val ARG_PHONE_NUMBER = "phone_number"
    const val ARG_PAGES = "pages"
    const val ARG_TEMPLATE = "template"
    const val ARG_FROM_TYPE = "from_type"
    const val ARG_TYPE = "type"
    const val ARG_PARAM = "param"
    const val ARG_FEEDBACK_MAX_ID = "feedback_max_id"
    const val ARG_PAGE_TYPE = "page_type"

    const val PRE_APP_LAST_UPDATE_TIME = "app_last_update_time"
    const val PRE_PIC_DETAIL_NEXT_GROUP = "pic_detail_next_group"
    const val PRE_PIC_DETAIL_TOP_BUBBLE = "pic_detail_top_bubble"
    const val PRE_SHOW_CLOUD_EFFECT_GUIDE = "show_cloud_effect_guide"

    const val POST_TYPE_PHOTO = "photo"
    const val POST_TYPE_TEXT = "text"
}
