// Stand-in for the TTVideoEngine video player SDK (com.ss.ttvideoengine), not served: a plain player that keeps its
// settings and playback state and renders nothing.
package com.ss.ttvideoengine.model;

public class VideoModel {
    public VideoRef videoRef = new VideoRef();

    public VideoRef getVideoRef() {
        return videoRef;
    }
}
