/*
 * Rebuilds each request's parameters, adding the app's common headers and common network query
 * parameters to copies of the original maps.
 */
package com.ss.android.evvidex.common.app;

import androidx.collection.ArrayMap;

import com.ss.android.tea.common.applog.TeaAgentHelper;

import java.util.Map;

import platform.http.RequestModifier;
import platform.http.RequestParams;

public class EvviDexRequestModifier extends RequestModifier {

    @Override
    public RequestParams modify(RequestParams origin) {
        Map<String, String> headers = new ArrayMap<>();
        Map<String, String> queries = new ArrayMap<>();

        if (origin.headers != null) {
            headers.putAll(origin.headers);
        }

        if (origin.urlQuery != null) {
            queries.putAll(origin.urlQuery);
        }

        // Added after the originals, so a common header replaces a request header with the same
        // name.
        headers.putAll(EvviDexHeaderHelper.instance().headers());
        TeaAgentHelper.putNetCommonParams(queries, true);
        return origin.newBuilder().headers(headers).urlQuery(queries).build();
    }
}
