// Stand-in for the VideoShop player UI SDK (com.ss.android.videoshop), not served: a plain media view that keeps its
// layers and media and plays nothing.
package com.ss.android.videoshop.layer.stub;

/** A layer over the media view, ordered by its z index. */
public abstract class BaseVideoLayer {
    public abstract int getZIndex();
}
