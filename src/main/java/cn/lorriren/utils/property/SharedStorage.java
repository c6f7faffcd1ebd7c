/*
 * The read methods mirror SharedPreferences. All writes go through the SharedPreferences.Editor
 * from edit(), whose changes take effect only after apply or commit.
 */
package cn.lorriren.utils.property;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/** Key-value storage behind PropertyStore's persistable properties. */
public interface SharedStorage {
    boolean getBoolean(String key, boolean defaultValue);

    boolean contains(String key);

    float getFloat(String key, float defValue);

    long getLong(String key, long defValue);

    int getInt(String key, int defValue);

    String getString(String key, String defValue);

    Set<String> getStringSet(String key, Set<String> defValues);

    Map<String, ?> getAll();

    SharedPreferences.Editor edit();
}
