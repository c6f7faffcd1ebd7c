// Stand-in for the VE video editor SDK (com.ss.android.vesdk, com.ss.android.medialib, com.ss.android.ttve,
// com.bef.effectsdk), not served: no editor engine runs here; it keeps settings, and compiling a movie writes a
// placeholder file at its output and reports done.
package com.ss.android.vesdk;

public class VEVideoEncodeSettings {
    public final int usage;
    public final boolean supportHwEnc;
    public final int width;
    public final int height;
    public final int fps;

    private VEVideoEncodeSettings(Builder b) {
        usage = b.usage;
        supportHwEnc = b.supportHwEnc;
        width = b.width;
        height = b.height;
        fps = b.fps;
    }

    public static class Builder {
        private final int usage;
        private boolean supportHwEnc;
        private int width = 720;
        private int height = 1280;
        private int fps = 30;

        public Builder(int usage) {
            this.usage = usage;
        }

        public Builder setSupportHwEnc(boolean support) {
            this.supportHwEnc = support;
            return this;
        }

        public Builder setVideoRes(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public VEVideoEncodeSettings build() {
            return new VEVideoEncodeSettings(this);
        }
    }
}
