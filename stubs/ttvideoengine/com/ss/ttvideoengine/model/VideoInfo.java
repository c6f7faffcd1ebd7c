// Stand-in for the TTVideoEngine video player SDK (com.ss.ttvideoengine), not served: a plain player that keeps its
// settings and playback state and renders nothing.
package com.ss.ttvideoengine.model;

import com.ss.ttvideoengine.Resolution;

public class VideoInfo {
    public long mSize;
    public int mVWidth;
    public int mVHeight;
    private Resolution resolution = Resolution.Standard;

    public Resolution getResolution() {
        return resolution;
    }
}
