// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.frameworks.core.monitor.model;

public class LocalVersionInfo {
    public final String versionCode;
    public final String versionName;
    public final String manifestVersionCode;
    public final String updateVersionCode;

    public LocalVersionInfo(String versionCode, String versionName, String manifestVersionCode,
                            String updateVersionCode) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.manifestVersionCode = manifestVersionCode;
        this.updateVersionCode = updateVersionCode;
    }
}
