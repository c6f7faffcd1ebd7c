// Stand-in for the TTVideoEngine video player SDK (com.ss.ttvideoengine), not served: a plain player that keeps its
// settings and playback state and renders nothing.
package com.ss.ttvideoengine;

import java.util.Map;

public interface DataSource {
    String apiForFetcher(Map<String, String> params, int apiVersion);
}
