// Stand-in for the VE video editor SDK (com.ss.android.vesdk, com.ss.android.medialib, com.ss.android.ttve,
// com.bef.effectsdk), not served: no editor engine runs here; it keeps settings, and compiling a movie writes a
// placeholder file at its output and reports done.
package com.ss.android.vesdk;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VEEditor {
    public enum SEEK_MODE {
        EDITOR_SEEK_FLAG_OnGoing, EDITOR_SEEK_FLAG_LastSeek
    }

    public static final int ERROR_OUTPUT = -1;

    private final String workspace;
    private final List<String> audioTracks = new ArrayList<>();
    private boolean loopPlay;
    private boolean destroyVersion;
    private boolean valid = true;

    public VEEditor(String workspace) {
        this(workspace, null);
    }

    public VEEditor(String workspace, SurfaceView surfaceView) {
        this.workspace = workspace;
    }

    public void setDestroyVersion(boolean destroyVersion) {
        this.destroyVersion = destroyVersion;
    }

    public void setLoopPlay(boolean loop) {
        this.loopPlay = loop;
    }

    public int initMV(String mvPath, String[] resources, String[] types) {
        return 0;
    }

    public int updateMVResources(String mvPath, String[] resources, String[] types) {
        return 0;
    }

    /** No media is decoded, so the movie has no length. */
    public int getDuration() {
        return 0;
    }

    public int getMVBackgroundAudioTrackIndex() {
        return -1;
    }

    public int addAudioTrack(String path, int trimIn, int trimOut, boolean loop) {
        audioTracks.add(path);
        return audioTracks.size() - 1;
    }

    public int deleteAudioTrack(int index) {
        if (index < 0 || index >= audioTracks.size()) return -1;
        audioTracks.set(index, null);
        return 0;
    }

    public int prepare() {
        return 0;
    }

    public int seek(int timeMs, SEEK_MODE mode) {
        return 0;
    }

    public int play() {
        return 0;
    }

    public int pause() {
        return 0;
    }

    public int stop() {
        return 0;
    }

    public void destroy() {
        valid = false;
    }

    public boolean isValid() {
        return valid;
    }

    public Bitmap getCurrDisplayImage() {
        return null;
    }

    /** No frames are encoded: the file at outputPath holds one line of text in place of the movie. */
    public boolean compile(String outputPath, String wavPath, VEVideoEncodeSettings settings,
                           VEListener.VEEditorCompileListener listener) {
        try (FileWriter out = new FileWriter(outputPath)) {
            out.write("VEEditor stand-in: no video engine on this host\n");
        } catch (IOException e) {
            if (listener != null) listener.onCompileError(ERROR_OUTPUT, 0, 0f, e.toString());
            return false;
        }
        if (listener != null) listener.onCompileDone();
        return true;
    }
}
