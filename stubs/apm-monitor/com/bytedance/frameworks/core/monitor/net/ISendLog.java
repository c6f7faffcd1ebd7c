// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.frameworks.core.monitor.net;

public interface ISendLog {
    NetResponse sendLog(long id, String url, byte[] sendLog, int saveCompress, String tags);
}
