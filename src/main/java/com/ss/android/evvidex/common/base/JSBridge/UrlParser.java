package com.ss.android.evvidex.common.base.JSBridge;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Splits a url such as "evvidex://?type=tag&id=1" or "https://host/page?no_head=1" into scheme,
 * host and query parameters. The query runs from the first '?' to the next '#' (so a page routed
 * by "#/path?a=1" keeps its parameters); names and values are percent-decoded and the first value
 * of a repeated name wins.
 */
public class UrlParser {

    public static UrlParserModel parseUrl(String url) {
        String rest = url == null ? "" : url;
        String scheme = "";
        int schemeEnd = rest.indexOf("://");
        if (schemeEnd >= 0) {
            scheme = rest.substring(0, schemeEnd);
            rest = rest.substring(schemeEnd + 3);
        }

        String query = "";
        int queryStart = rest.indexOf('?');
        if (queryStart >= 0) {
            query = rest.substring(queryStart + 1);
            int fragmentStart = query.indexOf('#');
            if (fragmentStart >= 0) {
                query = query.substring(0, fragmentStart);
            }
        }

        String authority = rest;
        for (char end : new char[]{'/', '?', '#'}) {
            int index = authority.indexOf(end);
            if (index >= 0) {
                authority = authority.substring(0, index);
            }
        }
        int userInfoEnd = authority.lastIndexOf('@');
        if (userInfoEnd >= 0) {
            authority = authority.substring(userInfoEnd + 1);
        }
        int portStart = authority.indexOf(':');
        String host = portStart >= 0 ? authority.substring(0, portStart) : authority;

        HashMap<String, String> parameters = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = decode(equals >= 0 ? pair.substring(0, equals) : pair);
            String value = equals >= 0 ? decode(pair.substring(equals + 1)) : "";
            if (!parameters.containsKey(name)) {
                parameters.put(name, value);
            }
        }
        return new UrlParserModel(scheme, host, parameters);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
