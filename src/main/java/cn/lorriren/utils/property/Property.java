/*
 * Each constant names one persisted string setting with its storage key, type and default, all
 * served through PropertyStore.IProperty.
 */
package cn.lorriren.utils.property;

/** The engine's persisted settings: the API token and the device id. */
public enum Property implements PropertyStore.IProperty {
    /**
     * Stored values are read under these key strings, so renaming one loses the value saved under
     * the old key.
     */
    ACCESS_TOKEN("access_token", PropertyStore.PropertyType.String, ""),
    DEVICE_ID("device_id", PropertyStore.PropertyType.String, "");

    private final String key;
    private final PropertyStore.PropertyType type;
    private final Object defValue;

    Property(String key, PropertyStore.PropertyType type, Object defValue) {
        this.key = key;
        this.type = type;
        this.defValue = defValue;
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public boolean supportPersist() {
        // Every constant is persistable.
        return true;
    }

    @Override
    public Object defValue() {
        return defValue;
    }

    @Override
    public PropertyStore.PropertyType type() {
        return type;
    }
}
