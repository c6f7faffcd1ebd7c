// Stand-in for the AppLog analytics SDK (com.ss.android.tea.common, com.bytedance.tea.common), not served: there is
// no analytics server here, so events are kept from nothing; the device is registered locally (TeaAgent).
package com.ss.android.tea.common.applog;

import java.util.Map;

public final class TeaAgentHelper {
    private TeaAgentHelper() {
    }

    /** Adds no common query parameters: no server here reads them. */
    public static void putNetCommonParams(Map<String, String> params, boolean full) {
    }
}
