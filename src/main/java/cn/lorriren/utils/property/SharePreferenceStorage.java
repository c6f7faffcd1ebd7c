/*
 * Adapter that implements SharedStorage by forwarding each call unchanged to one private-mode
 * Android SharedPreferences file chosen by name.
 */
package cn.lorriren.utils.property;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Set;

public class SharePreferenceStorage implements SharedStorage {
    private SharedPreferences pref;

    public SharePreferenceStorage(Context context, String name) {
        // MODE_PRIVATE limits the file to the calling app; the same name yields the same
        // underlying preferences, so two instances built with one name share data.
        pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    @Override
    public boolean contains(String key) {
        return pref.contains(key);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return pref.getFloat(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return pref.getLong(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return pref.getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return pref.getStringSet(key, defValues);
    }

    @Override
    public Map<String, ?> getAll() {
        return pref.getAll();
    }

    @Override
    public SharedPreferences.Editor edit() {
        // Returns a new Editor on each call; its changes take effect only once the caller calls
        // apply or commit, as PropertyStore does with apply.
        return pref.edit();
    }
}
