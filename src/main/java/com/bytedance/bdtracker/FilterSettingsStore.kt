/*
 * Stores two filter lists as JSON strings in shared preferences: the full remote list and the
 * locally usable subset. Each load parses with a Gson obtained from NanoInject and falls back to
 * an empty model, so callers always get a non-null result.
 */
package com.bytedance.bdtracker

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.filter.FilterTypeRemoteResultModel
import platform.nanoinject.NanoInject

object FilterSettingsStore {

    private const val KEY_FILTER_TYPE_REMOTE_MODEL = "filter_type_remote_model"
    private const val KEY_FILTER_TYPE_LOCAL_ABLE_MODEL = "filter_type_local_able_model"

    /**
     * These are the preferences that both load methods read.
     */
    private val prefs: SharedPreferences = SharedPrefHelper.getInstance().getSp("main_app_settings")

    @JvmStatic
    fun getInstance(): FilterSettingsStore {
        return this
    }

    fun loadRemoteFilters(): FilterTypeRemoteResultModel {
        // When nothing usable is stored, or Gson returns null, an empty model is returned;
        // malformed JSON is caught and handled the same way.
        val filters = prefs.getString(KEY_FILTER_TYPE_REMOTE_MODEL, "")
        val gson = NanoInject.instance().get(Gson::class.java)
        try {
            return gson.fromJson(filters, FilterTypeRemoteResultModel::class.java) ?: FilterTypeRemoteResultModel()
        } catch (e: JsonSyntaxException) {
            return FilterTypeRemoteResultModel()
        }
    }

    fun saveRemoteFilters(info: FilterTypeRemoteResultModel) {
        val editor = AppSettingManager.getPreference().edit()
        val gson = NanoInject.instance().get(Gson::class.java)
        editor.putString(KEY_FILTER_TYPE_REMOTE_MODEL, gson.toJson(info))
        // apply commits in the background without blocking the caller.
        editor.apply()
    }

    fun loadLocalAbleFilters(): FilterTypeRemoteResultModel {
        val filters = prefs.getString(KEY_FILTER_TYPE_LOCAL_ABLE_MODEL, "")
        val gson = NanoInject.instance().get(Gson::class.java)
        try {
            return gson.fromJson(filters, FilterTypeRemoteResultModel::class.java) ?: FilterTypeRemoteResultModel()
        } catch (e: JsonSyntaxException) {
            return FilterTypeRemoteResultModel()
        }
    }

    /**
     * Called by hasUsableFilters with the pruned list, overwriting any earlier value.
     */
    fun saveLocalAbleFilters(info: FilterTypeRemoteResultModel) {
        val editor = AppSettingManager.getPreference().edit()
        val gson = NanoInject.instance().get(Gson::class.java)
        editor.putString(KEY_FILTER_TYPE_LOCAL_ABLE_MODEL, gson.toJson(info))
        editor.apply()
    }
}
