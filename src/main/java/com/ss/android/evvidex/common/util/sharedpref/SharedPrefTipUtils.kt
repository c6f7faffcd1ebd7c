/*
 * Stores one-time tip and guide flags as booleans in the "tip_settings" preference file, going
 * through SharedPrefHelper. Each setter gets an editor from the helper and applies one key, and
 * each getter reads the same key back with a default. A setter and its getter are linked only by
 * the key string they share, so both must use the same text. If the helper returns no editor, the
 * safe calls turn a write into a no-op.
 */
package com.ss.android.evvidex.common.util.sharedpref

import android.content.SharedPreferences

object SharedPrefTipUtils {
    private const val prefName = "tip_settings"

    @JvmStatic
    private fun getEditor(): SharedPreferences.Editor? {
        // Returns a nullable editor, so every caller chains with ?. and a null editor skips the
        // whole write.
        return SharedPrefHelper.getInstance().getEditor(prefName)
    }

    @JvmStatic
    fun setKadianTipHasShow(hasShow: Boolean) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        getEditor()?.putBoolean("kadian_music_tip", hasShow)?.apply()
    }


    @JvmStatic
    fun hasKadianTipShow(): Boolean {
        // The default of false means a tip counts as not shown until its setter has run once.
        return SharedPrefHelper.getInstance().getBoolean(prefName, "kadian_music_tip", false)
    }


    @JvmStatic
    fun setDynamicCloudGestureHasShow(hasShow: Boolean) {
        getEditor()?.putBoolean("dynamic_cloud_guide", hasShow)?.apply()
    }


    @JvmStatic
    fun hasDynamicCloudGestureShow(): Boolean {
        return SharedPrefHelper.getInstance().getBoolean(prefName, "dynamic_cloud_guide", false)
    }

    @JvmStatic
    fun setPostTopicTipHasShow(hasShow: Boolean) {
        // This key is shared with hasPostTopicTipShow below.
        getEditor()?.putBoolean("post_to_topic_tip_and_share_tip", hasShow)?.apply()
    }

    @JvmStatic
    fun hasDynamicCloudSelectPhotoShow(): Boolean {
        return SharedPrefHelper.getInstance().getBoolean(prefName, "dynamic_cloud_select_photo", false)
    }

    @JvmStatic
    fun setDynamicCloudSelectPhotoHasShow(hasShow: Boolean) {
        getEditor()?.putBoolean("dynamic_cloud_select_photo", hasShow)?.apply()
    }

    @JvmStatic
    fun hasPostTopicTipShow(): Boolean {
        return SharedPrefHelper.getInstance().getBoolean(prefName, "post_to_topic_tip_and_share_tip", false)
    }

    @JvmStatic
    fun setToWearTipHasShow(hasShow: Boolean) {
        getEditor()?.putBoolean("set_to_wear", hasShow)?.apply()
    }

    @JvmStatic
    fun hasSetToWearTipShow(): Boolean {
        return SharedPrefHelper.getInstance().getBoolean(prefName, "set_to_wear", false)
    }

    @JvmStatic
    fun setGroupUpdatedTipHasShow(hasShow: Boolean) {
        getEditor()?.putBoolean("group_updated_tip", hasShow)?.apply()
    }

    @JvmStatic
    fun hasGroupUpdatedTipShow(): Boolean {
        return SharedPrefHelper.getInstance().getBoolean(prefName, "group_updated_tip", false)
    }

    @JvmStatic
    var userAgreeProtocolCheckable: Boolean = false
        get() = SharedPrefHelper.getInstance().getBoolean(prefName, "user_agree_protocol_checkable", true)
        set(checked) {
            field = checked
            if (checked == true) {
                getEditor()?.putBoolean("user_agree_protocol_checkable", true)?.apply()
            } else {
                getEditor()?.putBoolean("user_agree_protocol_checkable", false)?.apply()
            }
        }


    @JvmStatic
    var personalInfoProtectGuideHasShow: Boolean = false
        get() = SharedPrefHelper.getInstance().getBoolean(prefName, "personal_info_protect_guide", false)
        set(hasShow) {
            field = hasShow
            if (hasShow == true) {
                getEditor()?.putBoolean("personal_info_protect_guide", true)?.apply()
            } else {
                getEditor()?.putBoolean("personal_info_protect_guide", false)?.apply()
            }
        }

    @JvmStatic
    fun clear() {
        // Removes every key in tip_settings, so all tips read as unshown again and
        // userAgreeProtocolCheckable reads true again.
        getEditor()?.clear()?.apply()

    }

}
