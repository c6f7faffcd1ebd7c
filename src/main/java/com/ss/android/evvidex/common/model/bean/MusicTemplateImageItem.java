package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;

/**
 * A picture of a music film's template: its URL, and where it is kept once downloaded.
 */
public class MusicTemplateImageItem implements Serializable {
    private String url;
    private String localPath;

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
