// Stand-in for the VideoShop player UI SDK (com.ss.android.videoshop), not served: a plain media view that keeps its
// layers and media and plays nothing.
package com.ss.android.videoshop.layer;

public final class LayerZIndexConstant {
    public static final int REPLAY_Z_INDEX = 500;

    private LayerZIndexConstant() {
    }
}
