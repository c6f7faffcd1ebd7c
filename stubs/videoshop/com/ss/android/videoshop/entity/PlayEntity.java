// Stand-in for the VideoShop player UI SDK (com.ss.android.videoshop), not served: a plain media view that keeps its
// layers and media and plays nothing.
package com.ss.android.videoshop.entity;

public class PlayEntity {
    private int id;
    private String localUrl;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
