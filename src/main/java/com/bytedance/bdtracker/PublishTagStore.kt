/*
 * Stores one list of TagModel as JSON under a fixed key in the publish_circle_pref shared
 * preferences. Loading yields an empty list when nothing parses, including on a
 * JsonSyntaxException. Saving ignores null and logs a JsonIOException instead of throwing.
 */
package com.bytedance.bdtracker

import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import java.lang.reflect.Type

/**
 * 发布页未选中的标签持久化。
 */
object PublishTagStore {
    private const val PREFS_NAME = "publish_circle_pref"

    @JvmStatic
    fun loadUnselectedTags(): ArrayList<TagModel> {
        val result = ArrayList<TagModel>()
        try {
            val json = SharedPrefHelper.getInstance().getSp(PREFS_NAME)
                .getString("unselected_default_list", "") ?: return result
            val type: Type = object : TypeToken<List<TagModel>>() {}.getType() ?: return result
            val tags = JsonUtil.fromJson<List<TagModel>>(json, type) ?: return result
            result.addAll(tags)

        } catch (ignored: JsonSyntaxException) {
        }

        return result
    }

    @JvmStatic
    fun saveUnselectedTags(tags: List<TagModel>?) {
        // Null leaves the stored list unchanged; an empty list is written and replaces it.
        if (tags != null) {
            try {
                val json = JsonUtil.toJson(tags) ?: return

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a later load sees the new list.
                SharedPrefHelper.getInstance().getSp(PREFS_NAME).edit()
                    .putString("unselected_default_list", json).apply()
            } catch (e: JsonIOException) {
                LogcatUtils.logException(e)
            }

        }
    }
}
