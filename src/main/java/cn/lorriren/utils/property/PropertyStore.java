/*
 * Typed key-value store that caches values in memory and, for properties that allow it, writes
 * them through to a SharedStorage. A getter returns the cached value if present; otherwise it
 * reads storage or the default and caches the result. A setter updates the cache first and then
 * persists with apply. The public accessors are synchronized, so cache and storage change together
 * per instance.
 */
package cn.lorriren.utils.property;

import cn.lorriren.utils.Preconditions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertyStore {
    private SharedStorage pref;
    /**
     * Keyed by IProperty.key(). Once a key is cached, later gets never read storage until
     * removeProperty or reset drops it.
     */
    private Map<String, Object> cachePropertyMap;

    /**
     * defValue must already be the boxed Java type matching type(), because the getters cast it
     * directly; supportPersist decides whether storage is touched at all.
     */
    public interface IProperty {
        String key();
        boolean supportPersist();
        Object defValue();
        PropertyType type();
    }

    /**
     * Converts object properties to and from the single string that is persisted.
     */
    public interface Stringer<T> {
        String writeToString(T value);
        T readFromString(String value);
    }

    public enum PropertyType {
        Boolean,
        Integer,
        Long,
        String,
        AppUpdateInfo,
        LongMap
    }

    public PropertyStore(SharedStorage storage) {
        // ConcurrentHashMap rejects null values, so caching a null throws NullPointerException,
        // for example a null string default that is read without being persisted.
        this.cachePropertyMap = new ConcurrentHashMap<>();
        this.pref = storage;
    }


    public synchronized boolean getBooleanProperty(IProperty p) {

        Preconditions.checkArgument(p.type() == PropertyType.Boolean);

        // Example: a persisted property with default false and nothing stored yields false from
        // storage, which is cached, so later direct storage edits go unseen.
        Boolean ret = (Boolean) cachePropertyMap.get(p.key());
        if (ret == null) {
            if (p.supportPersist()) {
                ret = pref.getBoolean(p.key(), (Boolean)p.defValue());
            } else {
                ret = (Boolean)p.defValue();
            }
            cachePropertyMap.put(p.key(), ret);
        }
        return ret;
    }

    public synchronized void setBooleanProperty(IProperty p, boolean value) {
        Preconditions.checkArgument(p.type() == PropertyType.Boolean);

        // Because apply commits asynchronously, the cache is what later reads return.
        cachePropertyMap.put(p.key(), value ? Boolean.TRUE : Boolean.FALSE);

        if (p.supportPersist()) {
            pref.edit().putBoolean(p.key(), value).apply();
        }
    }

    public synchronized int getIntProperty(IProperty p) {
        Preconditions.checkArgument(p.type() == PropertyType.Integer);

        Integer ret = (Integer) cachePropertyMap.get(p.key());
        if (ret == null) {
            if (p.supportPersist()) {
                ret = pref.getInt(p.key(), (Integer)p.defValue());
            } else {
                ret = (Integer)p.defValue();
            }
            cachePropertyMap.put(p.key(), ret);
        }
        return ret;
    }

    public synchronized void setIntProperty(IProperty p, int val) {
        Preconditions.checkArgument(p.type() == PropertyType.Integer);

        cachePropertyMap.put(p.key(), val);

        if (p.supportPersist()) {
            pref.edit().putInt(p.key(), val).apply();
        }
    }

    public synchronized long getLongProperty(IProperty p) {
        Preconditions.checkArgument(p.type() == PropertyType.Long);

        Long ret = (Long) cachePropertyMap.get(p.key());
        if (ret == null) {
            if (p.supportPersist()) {
                ret = pref.getLong(p.key(), (Long)p.defValue());
            } else {
                ret = (Long)p.defValue();
            }
            cachePropertyMap.put(p.key(), ret);
        }
        return ret;
    }

    public synchronized void setLongProperty(IProperty p, long val) {
        Preconditions.checkArgument(p.type() == PropertyType.Long);

        cachePropertyMap.put(p.key(), val);

        if (p.supportPersist()) {
            pref.edit().putLong(p.key(), val).apply();
        }
    }

    public synchronized String getStringProperty(IProperty p) {
        Preconditions.checkArgument(p.type() == PropertyType.String);

        String ret = (String) cachePropertyMap.get(p.key());
        if (ret == null) {
            if (p.supportPersist()) {
                ret = pref.getString(p.key(), (String)p.defValue());
            } else {
                ret = (String)p.defValue();
            }
            cachePropertyMap.put(p.key(), ret);
        }
        return ret;
    }

    public synchronized void setStringProperty(IProperty p, String val) {

        Preconditions.checkArgument(p.type() == PropertyType.String);

        cachePropertyMap.put(p.key(), val);

        if (p.supportPersist()) {
            pref.edit().putString(p.key(), val).apply();
        }
    }

    /**
     * Dropping the cache entry makes the next get reread storage or fall back to the default.
     */
    public synchronized void removeProperty(IProperty p) {
        cachePropertyMap.remove(p.key());
        if (p.supportPersist()) {
            pref.edit().remove(p.key()).apply();
        }
    }

    public synchronized <T> T getObjectProperty(IProperty p, Stringer<T> stringer) {

        Object obj = cachePropertyMap.get(p.key());
        if (obj == null) {
            // The default is a string here, parsed by the stringer just like a stored value, and
            // the parsed object rather than the string is cached.
            String sp = p.supportPersist() ?
                    pref.getString(p.key(), (String)p.defValue()) :
                    (String)p.defValue();
            obj = stringer.readFromString(sp);
            cachePropertyMap.put(p.key(), obj);
        }
        return (T)obj;
    }

    public synchronized <T> void setObjectProperty(IProperty p, T obj, Stringer<T> stringer) {
        cachePropertyMap.put(p.key(), obj);
        if (p.supportPersist()) {
            pref.edit().putString(p.key(), stringer.writeToString(obj)).apply();
        }
    }

    // Clears the in-memory cache and the persisted values, so the next get falls back to defValue.
    void reset() {
        cachePropertyMap.clear();
        // Clears every key in the backing storage, including keys no IProperty describes.
        pref.edit().clear().apply();
    }

}
