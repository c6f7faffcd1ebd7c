// Stand-in for the VideoShop player UI SDK (com.ss.android.videoshop), not served: a plain media view that keeps its
// layers and media and plays nothing.
package com.ss.android.videoshop.mediaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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

    /** Layer views are stacked by z index: a higher one is drawn over a lower one. */
    public void addLayers(BaseVideoLayer... newLayers) {
        for (BaseVideoLayer layer : newLayers) {
            if (layer == null) continue;
            int index = 0;
            while (index < layers.size() && layers.get(index).getZIndex() <= layer.getZIndex()) index++;
            layers.add(index, layer);
            View view = layer.getLayerView();
            if (view != null) {
                int position = 0;
                for (int i = 0; i < index; i++) {
                    if (layers.get(i).getLayerView() != null) position++;
                }
                addView(view, position, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void removeLayer(int zIndex) {
        Iterator<BaseVideoLayer> it = layers.iterator();
        while (it.hasNext()) {
            BaseVideoLayer layer = it.next();
            if (layer.getZIndex() == zIndex) {
                it.remove();
                if (layer.getLayerView() != null) removeView(layer.getLayerView());
            }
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
