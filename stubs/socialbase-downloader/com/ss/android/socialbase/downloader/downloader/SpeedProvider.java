// Stand-in for the ByteDance downloader SDK (com.ss.android.socialbase.downloader), not served: the provider
// interfaces that the app's remote bridges wrap.
package com.ss.android.socialbase.downloader.downloader;

public interface SpeedProvider {
    long getSpeed(int taskId, int segmentIndex);
}
