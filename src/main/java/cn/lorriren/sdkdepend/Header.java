package cn.lorriren.sdkdepend;

/** One HTTP header (name and value) that resource fetches must carry. */
public class Header {
    private final String key;
    private final String value;

    public Header(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
