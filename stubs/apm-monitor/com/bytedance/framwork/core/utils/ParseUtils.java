// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.framwork.core.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class ParseUtils {
    private ParseUtils() {
    }

    /** The plain strings of the array under key (those that aren't patterns). */
    public static List<String> parseList(JSONObject json, String key) {
        List<String> out = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) return out;
        for (int i = 0; i < array.length(); i++) {
            String s = array.optString(i);
            if (!s.isEmpty() && !isPattern(s)) out.add(s);
        }
        return out;
    }

    /** The entries of the array under key that are regular expressions ("^...", "...$" or with "*"). */
    public static List<Pattern> parsePatterns(JSONObject json, String key) {
        List<Pattern> out = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) return out;
        for (int i = 0; i < array.length(); i++) {
            String s = array.optString(i);
            if (!s.isEmpty() && isPattern(s)) {
                try {
                    out.add(Pattern.compile(s));
                } catch (Exception ignored) {
                }
            }
        }
        return out;
    }

    private static boolean isPattern(String s) {
        return s.startsWith("^") || s.endsWith("$") || s.contains("*");
    }

    /** True when the URL contains one of the strings or matches one of the patterns. */
    public static boolean isMatch(String url, List<String> list, List<Pattern> patterns) {
        if (url == null) return false;
        if (list != null) {
            for (String s : list) if (url.contains(s)) return true;
        }
        if (patterns != null) {
            for (Pattern p : patterns) if (p.matcher(url).find()) return true;
        }
        return false;
    }
}
