// Stand-in for the VideoShop player UI SDK (com.ss.android.videoshop), not served: a plain media view that keeps its
// layers and media and plays nothing.
package com.ss.android.videoshop.layer;

import com.ss.android.videoshop.mediaview.SimpleMediaView;

public final class VideoShopLayerInitHelper {
    private VideoShopLayerInitHelper() {
    }

    /** Collects the media view's settings and applies them on commit. */
    public static class Editor {
        private final SimpleMediaView mediaView;
        private String coverUrl;
        private boolean portraitFullScreenAnim;
        private int id;
        private int duration;
        private boolean defaultUI;

        public Editor(SimpleMediaView mediaView) {
            this.mediaView = mediaView;
        }

        public Editor coverUrl(String url) {
            this.coverUrl = url;
            return this;
        }

        public Editor portraitFullScreenAnim(boolean anim) {
            this.portraitFullScreenAnim = anim;
            return this;
        }

        public Editor setId(int id) {
            this.id = id;
            return this;
        }

        public Editor duration(int seconds) {
            this.duration = seconds;
            return this;
        }

        public Editor defaultUI() {
            this.defaultUI = true;
            return this;
        }

        public void commit() {
            mediaView.getPlayEntity().setId(id);
        }
    }
}
