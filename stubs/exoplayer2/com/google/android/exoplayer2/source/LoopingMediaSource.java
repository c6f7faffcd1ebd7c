// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not served from Maven Central: a plain player that keeps
// its state and decodes nothing.
package com.google.android.exoplayer2.source;

public final class LoopingMediaSource implements MediaSource {
    public final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }
}
