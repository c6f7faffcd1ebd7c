// Stand-in for the VideoShop player UI SDK (com.ss.android.videoshop), not served: a plain media view that keeps its
// layers and media and plays nothing.
package com.ss.android.videoshop.mediaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ss.android.videoshop.entity.PlayEntity;
import com.ss.android.videoshop.layer.stub.BaseVideoLayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimpleMediaView extends FrameLayout {
    private final List<BaseVideoLayer> layers = new ArrayList<>();
    private final PlayEntity playEntity = new PlayEntity();
    private boolean playing;

    public SimpleMediaView(Context context) {
        this(context, null);
    }

    public SimpleMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLayers(BaseVideoLayer... newLayers) {
        for (BaseVideoLayer layer : newLayers) {
            if (layer != null) layers.add(layer);
        }
    }

    public void removeLayer(int zIndex) {
        Iterator<BaseVideoLayer> it = layers.iterator();
        while (it.hasNext()) {
            if (it.next().getZIndex() == zIndex) it.remove();
        }
    }

    public List<BaseVideoLayer> getLayers() {
        return new ArrayList<>(layers);
    }

    public PlayEntity getPlayEntity() {
        return playEntity;
    }

    /** No player engine is here: the view only records that playing was asked for. */
    public void play() {
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }
}
