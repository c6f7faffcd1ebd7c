// Stand-in for the VideoShop player UI SDK (com.ss.android.videoshop), not served: a plain media view that keeps its
// layers and media and plays nothing.
package com.ss.android.videoshop.context;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import java.util.WeakHashMap;

/** One per activity: its lifecycle handlers. */
public class VideoContext {
    private static final WeakHashMap<Context, VideoContext> CONTEXTS = new WeakHashMap<>();

    private VideoContext() {
    }

    public static synchronized VideoContext getVideoContext(Context context) {
        VideoContext vc = CONTEXTS.get(context);
        if (vc == null) {
            vc = new VideoContext();
            CONTEXTS.put(context, vc);
        }
        return vc;
    }

    public void registerLifeCycleVideoHandler(Lifecycle lifecycle, LifecycleObserver handler) {
        lifecycle.addObserver(handler);
    }
}
