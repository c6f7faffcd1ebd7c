/*
 * Converts JSON through one static Gson, from either a string or a JsonElement. Null input returns
 * null without calling Gson, and any RuntimeException during parsing is logged through LogcatUtils
 * and turned into null, so a caller cannot tell bad JSON from missing JSON. The Class overloads
 * cast to Type and delegate.
 */
package com.ss.android.evvidex.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Gson conversions with one shared Gson. A parse error is logged and gives null.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(JsonElement json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            LogcatUtils.logException(e);
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            LogcatUtils.logException(e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static String toJson(Object object) {
        // Returns null rather than letting Gson write the text "null".
        if (object == null) {
            return null;
        }
        return GSON.toJson(object);
    }
}
