// Stand-in for the VideoShop player UI SDK (com.ss.android.videoshop), not served: a plain media view that keeps its
// layers and media and plays nothing.
package com.ss.android.videoshop.layer.stub;

import android.view.View;

/** A layer over the media view, ordered by its z index; its view, when it has one, is shown over the media. */
public abstract class BaseVideoLayer {
    public abstract int getZIndex();

    public View getLayerView() {
        return null;
    }
}
