// Stand-in for the TTVideoEngine video player SDK (com.ss.ttvideoengine), not served: a plain player that keeps its
// settings and playback state and renders nothing.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.model.VideoModel;

public interface VideoInfoListener {
    boolean onFetchedVideoInfo(VideoModel model);
}
