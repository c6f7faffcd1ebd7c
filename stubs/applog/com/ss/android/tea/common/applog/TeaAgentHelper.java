// Stand-in for the AppLog analytics SDK (com.ss.android.tea.common, com.bytedance.tea.common), not served: there is
// no analytics server here, so events are kept from nothing and no device is registered.
package com.ss.android.tea.common.applog;

import java.util.Map;

public final class TeaAgentHelper {
    private TeaAgentHelper() {
    }

    /** Adds the device's common query parameters it knows: none without a registered device. */
    public static void putNetCommonParams(Map<String, String> params, boolean full) {
    }
}
