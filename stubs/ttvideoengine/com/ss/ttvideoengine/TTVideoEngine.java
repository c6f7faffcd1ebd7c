// Stand-in for the TTVideoEngine video player SDK (com.ss.ttvideoengine), not served: a plain player that keeps its
// settings and playback state and renders nothing.
package com.ss.ttvideoengine;

import android.content.Context;
import android.view.Surface;

public class TTVideoEngine {
    public static final int PLAYBACK_STATE_STOPPED = 0;
    public static final int PLAYBACK_STATE_PLAYING = 1;
    public static final int PLAYBACK_STATE_PAUSED = 2;
    public static final int PLAYBACK_STATE_ERROR = 3;

    private static boolean httpDnsFirst;

    private final Context context;
    private VideoEngineListener listener;
    private VideoInfoListener videoInfoListener;
    private DataSource dataSource;
    private String videoId;
    private String localUrl;
    private Surface surface;
    private Resolution resolution = Resolution.Standard;
    private int playbackState = PLAYBACK_STATE_STOPPED;
    private boolean started;
    private boolean mute;
    private boolean looping;
    private boolean cacheControl;
    private float volume = 1f;
    private int startTime;
    private int position;

    public TTVideoEngine(Context context, int type) {
        this.context = context;
    }

    public static void setHTTPDNSFirst(boolean first) {
        httpDnsFirst = first;
    }

    public void setPlayAPIVersion(int version, String auth) {
    }

    public void setIntOption(int key, int value) {
    }

    public void setListener(VideoEngineListener listener) {
        this.listener = listener;
    }

    public void setVideoInfoListener(VideoInfoListener listener) {
        this.videoInfoListener = listener;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setVideoID(String videoId) {
        this.videoId = videoId;
    }

    public void setLocalURL(String url) {
        this.localUrl = url;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setIsMute(boolean mute) {
        this.mute = mute;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setCacheControlEnabled(boolean enabled) {
        this.cacheControl = enabled;
    }

    public void setStartTime(int msec) {
        this.startTime = msec;
        this.position = msec;
    }

    public void setVolume(float left, float right) {
        this.volume = Math.max(left, right);
    }

    public float getVolume() {
        return volume;
    }

    public void configResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    /** The engine fetched no video info, so it offers no resolution. */
    public Resolution[] supportedResolutionTypes() {
        return null;
    }

    /**
     * Playing starts at once here, with no fetch, load or prepare step, so among the listener's
     * callbacks only onPlaybackStateChanged is ever called; the real engine loads the video before
     * it plays.
     */
    public void play() {
        started = true;
        setState(PLAYBACK_STATE_PLAYING);
    }

    public void pause() {
        if (playbackState == PLAYBACK_STATE_PLAYING) setState(PLAYBACK_STATE_PAUSED);
    }

    public void stop() {
        setState(PLAYBACK_STATE_STOPPED);
        position = 0;
    }

    public void release() {
        playbackState = PLAYBACK_STATE_STOPPED;
        started = false;
        listener = null;
        videoInfoListener = null;
    }

    public void releaseAsync() {
        release();
    }

    public void seekTo(int msec, SeekCompletionListener seekListener) {
        position = Math.max(0, msec);
        if (seekListener != null) seekListener.onCompletion(true);
    }

    private void setState(int state) {
        if (playbackState == state) return;
        playbackState = state;
        if (listener != null) listener.onPlaybackStateChanged(this, state);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean isStarted() {
        return started;
    }

    public int getCurrentPlaybackTime() {
        return position;
    }

    /**
     * Always 0 in this stub, since no video is ever loaded; the real engine reports the length of
     * the loaded video.
     */
    public int getDuration() {
        return 0;
    }

    public int getWatchedDuration() {
        return 0;
    }
}
