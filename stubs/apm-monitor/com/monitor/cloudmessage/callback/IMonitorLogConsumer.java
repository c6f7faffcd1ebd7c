// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.monitor.cloudmessage.callback;

import org.json.JSONObject;

public interface IMonitorLogConsumer {
    String[] parseLogType(JSONObject extra);

    String handleLogData(long start, long end, String logType);

    void notifyLogDataConsumed(long start, long end, String logType);
}
