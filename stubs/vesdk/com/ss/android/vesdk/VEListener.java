// Stand-in for the VE video editor SDK (com.ss.android.vesdk, com.ss.android.medialib, com.ss.android.ttve,
// com.bef.effectsdk), not served: no editor engine runs here; it keeps settings, and compiling a movie writes a
// placeholder file at its output and reports done.
package com.ss.android.vesdk;

public final class VEListener {
    private VEListener() {
    }

    public interface VEEditorCompileListener {
        void onCompileProgress(float progress);

        void onCompileDone();

        void onCompileError(int what, int ext, float activeItemIndex, String msg);
    }
}
