/*
 * Static JSON conversion over two shared Gson instances, one compact and one pretty-printing;
 * toJson without a flag uses the compact one. Gson instances are thread-safe, so every caller can
 * share both.
 */
package cn.lorriren.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The engine's one JSON mapper for requests, responses and stored values. */
public final class GsonAdapter {
    private static final Gson GSON = new Gson();
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();

    private GsonAdapter() {
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static String toJson(Object object) {
        return toJson(object, false);
    }

    public static String toJson(Object object, boolean pretty) {
        return (pretty ? PRETTY_GSON : GSON).toJson(object);
    }
}
