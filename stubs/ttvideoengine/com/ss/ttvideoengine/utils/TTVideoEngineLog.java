// Stand-in for the TTVideoEngine video player SDK (com.ss.ttvideoengine), not served: a plain player that keeps its
// settings and playback state and renders nothing.
package com.ss.ttvideoengine.utils;

public class TTVideoEngineLog {
    private static boolean on;

    public static void turnOn(int flag, int level) {
        on = flag != 0;
    }
}
