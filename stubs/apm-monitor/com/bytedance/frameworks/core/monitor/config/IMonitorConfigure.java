// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.frameworks.core.monitor.config;

import org.json.JSONObject;

import java.util.List;

public interface IMonitorConfigure {
    boolean isLogSendSwitch();

    int reportInterval();

    int reportCount();

    List<String> reportUrl(String type);

    List<String> getReportTypeList();

    List<String> getUploadTypeByReportType(String reportType);

    String getReportTypeByUploadType(String uploadType);

    long getMonitorLogMaxSaveCount();

    JSONObject reportJsonHeaderInfo();

    int reportFailRepeatCount();

    int reportFailRepeatBaseTime();

    long stopMoreChannelInterval();

    boolean getRemoveSwitch();
}
