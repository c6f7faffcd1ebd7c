// Stand-in for the TTVideoEngine video player SDK (com.ss.ttvideoengine), not served: a plain player that keeps its
// settings and playback state and renders nothing.
package com.ss.ttvideoengine.model;

import java.util.ArrayList;
import java.util.List;

public class VideoRef {
    public String mVideoId;
    public List<VideoInfo> mVideoList = new ArrayList<>();
}
