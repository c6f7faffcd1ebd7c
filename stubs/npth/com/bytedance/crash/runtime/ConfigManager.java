// Stand-in for the Npth crash-reporting SDK (com.bytedance.crash), not served: builds crash records from the app's
// context and hands them to a local upload queue; there is no crash server here.
package com.bytedance.crash.runtime;

public class ConfigManager {
    private int logcatDumpCount = 500;
    private int logcatLevel = LogcatDump.LEVEL_INFO;

    public int getLogcatDumpCount() {
        return logcatDumpCount;
    }

    public int getLogcatLevel() {
        return logcatLevel;
    }
}
