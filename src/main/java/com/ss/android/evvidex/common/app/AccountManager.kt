/*
 * Keeps the signed-in account in the "account" SharedPreferences file, reading every value from it
 * again on each access rather than caching it in memory. Plain fields are strings. Structured
 * parts are stored as Gson JSON, and a missing or malformed entry reads back as a fresh default
 * object. Each read hands back a new object, so a change only lasts once it is saved through the
 * matching modify method. The login overloads save the credentials, tell the analytics and crash
 * reporters about the user and then call appLogChange. clear wipes the file and several other
 * stores and switches analytics back to the device id.
 */
package com.ss.android.evvidex.common.app

import com.bytedance.bdtracker.AppUtils
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log

import androidx.collection.ArrayMap

import com.bytedance.bdtracker.CircleDataManager
import com.bytedance.bdtracker.CommentCacheModel
import com.bytedance.bdtracker.CrashReportHelper
import com.bytedance.bdtracker.PublishTagStore
import com.bytedance.bdtracker.UserApi
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.ss.android.tea.common.applog.AppLog
import com.ss.android.tea.common.applog.TeaAgent
import com.ss.android.evvidex.common.db.WelcomeImagesDbManager
import com.ss.android.evvidex.common.entity.LoginEntity
import com.ss.android.evvidex.common.entity.LoginOtherEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.model.bean.SiteBase
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefTipUtils
import com.ss.android.evvidex.setting.model.UserSettingsModel
import com.umeng.analytics.MobclickAgent

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import platform.android.extension.toLongSafely
import platform.nanoinject.NanoInject

object AccountManager {

    const val FILE_NAME = "account"
    const val KEY_USER_TOKEN = "user_token"
    const val KEY_USER_IDENTITY = "user_identity"
    const val KEY_USER_NAME = "user_name"
    const val KEY_USER_ICON = "user_icon"
    const val KEY_USER_TAG_MARKS = "user_tagmarks"
    const val KEY_USER_EXTRA_INFO = "user_extra_info"
    const val KEY_PHOTO_GALLERY_INFO = "photo_gallery_info"
    const val KEY_USER_COMMENT_INPUT_DATA = "user_comment_input_data"
    const val KEY_USER_DBOPEN_AUTH_INFO = "user_dbopen_auth_info"
    const val KEY_FEEDS_SWITCH = "feeds_switch"
    const val KEY_USER_RED_DOT_INFO = "user_red_dot_info"
    const val KEY_OWNER_TAG = "owner_tag"

    /** The running application's file, asked for on each use (the application keeps one per name). */
    val preference: SharedPreferences
        get() = SharedPrefHelper.getInstance().getSp(FILE_NAME)

    /**
     * Hands Java callers the object itself, so AccountManager.instance() and the Kotlin object are
     * the same thing.
     */
    @JvmStatic
    fun instance(): AccountManager {
        return this
    }

    /*
     * Kotlin callers read these both as properties and as getters; the getters are the ones Java
     * sees.
     */
    fun getUserId(): String = userId
    fun getUserName(): String = userName
    fun getToken(): String = token
    fun getIcon(): String = icon
    fun getExtraInfo(): AccountExtraInfo = extraInfo
    fun getGalleryInfo(): AccountGalleryInfo = galleryInfo
    fun getDbOpenInfo(): AccountDbOpenInfo = dbOpenInfo
    fun getSiteBase(): SiteBase = siteBase

    /**
     * On the JVM this property's getter and the isLogin() function would both be named isLogin, so
     * the getter gets another name; the same holds for the other renamed getters below.
     */
    @get:JvmName("isLoginValue")
    val isLogin: Boolean
        get() = isLogin()

    /**
     * An absent key, or a stored null, reads as an empty string, which isLogin treats as logged
     * out.
     */
    @get:JvmName("userIdValue")
    val userId: String
        get() = preference.getString(KEY_USER_IDENTITY, "") ?: ""

    @get:JvmName("userNameValue")
    val userName: String
        get() = preference.getString(KEY_USER_NAME, "") ?: ""

    @get:JvmName("tokenValue")
    val token: String
        get() = preference.getString(KEY_USER_TOKEN, "") ?: ""

    @get:JvmName("iconValue")
    val icon: String
        get() = preference.getString(KEY_USER_ICON, "") ?: ""

    val userTagMark: Boolean
        get() = preference.getBoolean(KEY_USER_TAG_MARKS, false)

    /**
     * Both parts must be present: a stored token with an empty user id still counts as logged out.
     */
    fun isLogin(): Boolean {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)
    }

    @get:JvmName("extraInfoValue")
    val extraInfo: AccountExtraInfo
        get() {
            // A missing key yields "", which Gson parses to null, so the elvis falls back to a new
            // AccountExtraInfo; broken JSON lands in the catch and gives the same result.
            val json: String? = preference.getString(KEY_USER_EXTRA_INFO, "")
            val gson: Gson = NanoInject.instance().get(Gson::class.java)
            return try {
                gson.fromJson(json, AccountExtraInfo::class.java) ?: AccountExtraInfo()
            } catch (e: JsonSyntaxException) {
                AccountExtraInfo()
            }
        }

    @get:JvmName("galleryInfoValue")
    val galleryInfo: AccountGalleryInfo
        get() {
            val json: String? = preference.getString(KEY_PHOTO_GALLERY_INFO, "")
            val gson: Gson = NanoInject.instance().get(Gson::class.java)
            return try {
                gson.fromJson(json, AccountGalleryInfo::class.java) ?: AccountGalleryInfo()
            } catch (e: JsonSyntaxException) {
                AccountGalleryInfo()
            }
        }

    /**
     * Same pattern as extraInfo: a missing or unparsable entry gives an empty CommentCacheModel
     * rather than null.
     */
    val commentCacheModel: CommentCacheModel
        get() {
            val json: String? = preference.getString(KEY_USER_COMMENT_INPUT_DATA, "")
            val gson: Gson = NanoInject.instance().get(Gson::class.java)
            return try {
                gson.fromJson(json, CommentCacheModel::class.java) ?: CommentCacheModel()
            } catch (e: JsonSyntaxException) {
                CommentCacheModel()
            }
        }

    @get:JvmName("dbOpenInfoValue")
    val dbOpenInfo: AccountDbOpenInfo
        get() {
            val json: String? = preference.getString(KEY_USER_DBOPEN_AUTH_INFO, "")
            val gson: Gson = NanoInject.instance().get(Gson::class.java)
            return try {
                gson.fromJson(json, AccountDbOpenInfo::class.java) ?: AccountDbOpenInfo()
            } catch (e: JsonSyntaxException) {
                AccountDbOpenInfo()
            }
        }

    @get:JvmName("siteBaseValue")
    val siteBase: SiteBase
        get() {
            // Built fresh from the stored icon and user id on each call, so a logged-out state
            // yields empty fields.
            val base = SiteBase()
            base.icon = icon
            base.site_id = userId
            return base
        }

    /**
     * A missing key makes Gson return null. Assigning that to the non-null list fails Kotlin's
     * null check, and the catch-all turns this into an empty list, as it does for malformed JSON.
     */
    val ownerTags: List<TagEntity>
        get() {
            return try {
                val gson: Gson = NanoInject.instance().get(Gson::class.java)
                val tags: List<TagEntity> = gson.fromJson(preference.getString(KEY_OWNER_TAG, ""),
                    object : TypeToken<List<TagEntity>>() {}.type)
                tags
            } catch (e: Throwable) {
                ArrayList()
            }
        }

    /**
     * Only String, Boolean, Int, Long and Float are written. For any other type the method returns
     * before apply, so the editor is dropped and nothing is saved, though the pair is still
     * logged.
     */
    fun modify(key: String, value: Any) {
        Log.i(javaClass.name, "$key : $value")
        val editor = preference.edit()
        when (value) {
            is String -> {
                editor.putString(key, value)
            }
            is Boolean -> {
                editor.putBoolean(key, value)
            }
            is Int -> {
                editor.putInt(key, value)
            }
            is Long -> {
                editor.putLong(key, value)
            }
            is Float -> {
                editor.putFloat(key, value)
            }
            else -> {
                return
            }
        }
        editor.apply()
    }

    /**
     * Name and icon are saved first. Address and description then go through a read, change and
     * save of the whole extra-info blob, because extraInfo returns a copy.
     */
    fun modifyAccount(model: UserSettingsModel) {
        val editor = preference.edit()
        editor.putString(KEY_USER_NAME, model.name)
        editor.putString(KEY_USER_ICON, model.icon)
        editor.apply()

        val accountInfo = extraInfo
        accountInfo.address = model.userLocation
        accountInfo.desc = model.description
        modifyExtraInfo(accountInfo)
    }

    /**
     * The converted id goes to AppLog and, as a string, to appLogChange; if the conversion gives
     * 0, appLogChange treats the user as logged out and falls back to the device id.
     */
    fun modifyAccount(entity: LoginEntity) {
        val longUserId = entity.identity.toLongSafely()
        AppLog.setUserId(longUserId)
        MobclickAgent.onProfileSignIn(entity.identity)
        val editor = preference.edit()
        editor.putString(KEY_USER_TOKEN, entity.token)
        editor.putString(KEY_USER_IDENTITY, entity.identity)
        editor.putString(KEY_USER_NAME, entity.name)
        editor.putString(KEY_USER_ICON, entity.icon)
        editor.apply()
        CrashReportHelper.setUserId(entity.identity)
        CrashReportHelper.setUserToken(entity.token)
        UserApi.checkNewUser(null)

        appLogChange(longUserId.toString())
    }

    /**
     * Does the same as the LoginEntity overload, and the two must stay in step so that either
     * login route leaves the same stored state.
     */
    fun modifyAccount(entity: LoginOtherEntity) {
        val longUserId = entity.identity.toLongSafely()
        AppLog.setUserId(longUserId)
        MobclickAgent.onProfileSignIn(entity.identity)
        val editor = preference.edit()
        editor.putString(KEY_USER_TOKEN, entity.token)
        editor.putString(KEY_USER_IDENTITY, entity.identity)
        editor.putString(KEY_USER_NAME, entity.name)
        editor.putString(KEY_USER_ICON, entity.icon)
        editor.apply()
        CrashReportHelper.setUserId(entity.identity)
        CrashReportHelper.setUserToken(entity.token)
        UserApi.checkNewUser(null)

        appLogChange(longUserId.toString())
    }

    /**
     * Replaces the whole stored JSON, so fields left out of info are lost.
     */
    fun modifyExtraInfo(info: AccountExtraInfo) {
        val editor = preference.edit()
        val gson: Gson = NanoInject.instance().get(Gson::class.java)
        editor.putString(KEY_USER_EXTRA_INFO, gson.toJson(info))
        editor.apply()
    }

    fun modifyPhotoGalleryInfo(info: AccountGalleryInfo) {
        val editor = preference.edit()
        val gson: Gson = NanoInject.instance().get(Gson::class.java)
        editor.putString(KEY_PHOTO_GALLERY_INFO, gson.toJson(info))
        editor.apply()
    }

    fun modifyPostCommentInputData(info: CommentCacheModel) {
        val editor = preference.edit()
        val gson: Gson = NanoInject.instance().get(Gson::class.java)
        editor.putString(KEY_USER_COMMENT_INPUT_DATA, gson.toJson(info))
        editor.apply()
    }

    /**
     * localSyncOpened is turned on only for the first save of a bound account, while the key is
     * still absent; later saves keep whatever the caller set.
     */
    fun modifyAccountDbOpenInfo(info: AccountDbOpenInfo) {
        if (!preference.contains(KEY_USER_DBOPEN_AUTH_INFO) && info.isBind) {
            info.localSyncOpened = true
        }
        val editor = preference.edit()
        val gson: Gson = NanoInject.instance().get(Gson::class.java)
        editor.putString(KEY_USER_DBOPEN_AUTH_INFO, gson.toJson(info))
        editor.apply()
    }

    fun modifyOwnerTags(tags: List<TagEntity>) {
        val gson: Gson = NanoInject.instance().get(Gson::class.java)
        preference.edit().putString(KEY_OWNER_TAG, gson.toJson(tags)).apply()
    }

    /**
     * Removing every key in the account file is what makes isLogin false. The remaining calls
     * reset other caches and tip flags, and appLogChange() with no uid switches analytics to the
     * device id with user_is_login "0".
     */
    fun clear() {
        val editor = preference.edit()
        editor.clear()
        editor.apply()
        CircleDataManager.obtain().privateCircles.clear()
        PublishTagStore.saveUnselectedTags(ArrayList())
        SharedPrefHelper.getInstance().editor.putString("last_show_music_gather_tip_date", "").apply()
        SharedPrefTipUtils.setKadianTipHasShow(false)
        AppUtils.setLoggingEnabled(false)
        AppUtils.setDebugEnabled(false)
        WelcomeImagesDbManager.instance().deleteWelcomeImagesAllData()
        appLogChange()
    }

    /**
     * app log 统计头
     * uid为空/0 ， 登录状态==0  ； uid 不为空/0， 登录状态==1
     */
    fun appLogChange(uid: String = "") {
        // For example, uid "12345" sets the unique id to 12345 with flag "1", while "" or "0" sets
        // it to the device id with flag "0".
        val isUidNotEmpty = !TextUtils.isEmpty(uid) && uid != "0"
        val tmpUId = if (isUidNotEmpty) uid else AppSettingManager.instance().deviceId
        TeaAgent.setUserUniqueID(tmpUId)

        val map = ArrayMap<String, Any>()
        map["user_is_login"] = if (isUidNotEmpty) "1" else "0"
        TeaAgent.setHeaderInfo(map)
    }
}
