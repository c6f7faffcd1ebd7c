/*
 * Gives one shared access point to the app's SharedPreferences files, each opened in private mode
 * from the application instance. Every getter and contains call first resolves a file name,
 * falling back to main_app_settings when it is null or empty. It then delegates to the platform
 * SharedPreferences with the caller's default. Writes go through getEditor, and the caller must
 * commit or apply that editor before changes are stored. The public constants name three more
 * files and a set of keys for callers to pass in.
 */
package com.ss.android.evvidex.common.util.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.android.evvidex.application.EvviDexApplication;

public class SharedPrefHelper {

    /**
     * File names for the methods that take a name; a null or empty name selects MAIN_APP_SETTINGS.
     */
    public static final String MAIN_APP_SETTINGS = "main_app_settings";
    public static final String TIP_SETTINGS = "tip_settings";
    public static final String DIALOG_SETTINGS = "dialog_setting";
    public static final String RED_PACKET_SETTINGS = "red_packet_settings";

    /**
     * A key is found only in the file it was written to, so reads must pass the same file name
     * that was used when writing.
     */
    public static final String KEY_PERSONAL_INFO_PROTECT_GUIDE = "personal_info_protect_guide";
    public static final String KEY_SELECT_PHOTO_DYNAMIC_CLOUD = "dynamic_cloud_select_photo";
    public static final String KEY_GUIDE_DYNAMIC_CLOUD = "dynamic_cloud_guide";
    public static final String KEY_DEFAULT_CIRCLE_DIALOG_VISIBLE = "circle_dialog_visible";

    public static final String KEY_FEED_DOUBLE_CLICK_TIP = "feed_double_click_tip";
    public static final String KEY_POST_TO_TOPIC_TIP = "post_to_topic_tip_and_share_tip";
    public static final String KEY_SET_TO_WEAR_TIP = "set_to_wear";
    public static final String KEY_GROUP_UPDATED_TIP = "group_updated_tip";
    public static final String KEY_USER_AGREE_PROTOCOL_CHECKABLE = "user_agree_protocol_checkable";

    public static final String KEY_POPUP_NEW_USER_AB = "type_popups_new";
    public static final String KEY_LICENSE = "license";
    public static final String KEY_LAST_SHOW_MUSIC_GATHER_TIP_DATE = "last_show_music_gather_tip_date";
    public static final String KEY_KADIAN_MUSIC_TIP = "kadian_music_tip";

    /**
     * Lazily creates the single instance. The method is synchronized so that two threads making
     * the first call cannot build two instances. The instance has no fields and only groups the
     * methods.
     */
    public static synchronized SharedPrefHelper getInstance() {
        if (sHelper == null) {
            sHelper = new SharedPrefHelper();
        }
        return sHelper;
    }

    private SharedPrefHelper() {
    }

    private static SharedPrefHelper sHelper;

    public SharedPreferences getSp() {
        return getSp(null);
    }

    public SharedPreferences getSp(String name) {
        if (TextUtils.isEmpty(name)) {
            name = MAIN_APP_SETTINGS;
        }
        // Requires EvviDexApplication.instance() to be available. MODE_PRIVATE keeps the file
        // readable only by this app.
        return EvviDexApplication.instance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor(String name) {
        return getSp(name).edit();
    }

    public SharedPreferences.Editor getEditor() {
        return getSp().edit();
    }

    /**
     * Each getter, like SharedPreferences, returns def when the key is absent and throws
     * ClassCastException when the stored value has a different type.
     */
    public boolean getBoolean(String key, boolean def) {
        return getBoolean(null, key, def);
    }

    public boolean getBoolean(String name, String key, boolean def) {
        return getSp(name).getBoolean(key, def);
    }

    public float getFloat(String key, float def) {
        return getFloat(null, key, def);
    }

    public float getFloat(String name, String key, float def) {
        return getSp(name).getFloat(key, def);
    }

    public long getLong(String key, long def) {
        return getLong(null, key, def);
    }

    public long getLong(String name, String key, long def) {
        return getSp(name).getLong(key, def);
    }

    public int getInt(String key, int def) {
        return getInt(null, key, def);
    }

    public int getInt(String name, String key, int def) {
        return getSp(name).getInt(key, def);
    }

    public String getString(String key, String def) {
        return getString(null, key, def);
    }

    public String getString(String name, String key, String def) {
        return getSp(name).getString(key, def);
    }

    public boolean contains(String key) {
        return contains(null, key);
    }

    /**
     * A null or empty name checks the main settings file. The result says only whether the key
     * exists, whatever the type of its value.
     */
    public boolean contains(String name, String key) {
        if (TextUtils.isEmpty(name)) {
            name = MAIN_APP_SETTINGS;
        }
        if (!TextUtils.isEmpty(name)) {
            return getSp(name).contains(key);
        }
        return false;
    }

}
