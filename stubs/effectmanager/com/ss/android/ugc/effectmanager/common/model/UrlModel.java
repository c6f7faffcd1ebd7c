// Stand-in for the effect resource manager SDK (com.ss.android.ugc.effectmanager), not served: a resource address
// given as a list of mirror URLs, as the app's template list reads it.
package com.ss.android.ugc.effectmanager.common.model;

import java.util.ArrayList;
import java.util.List;

public class UrlModel {
    private List<String> url_list = new ArrayList<>();

    public UrlModel() {
    }

    public UrlModel(List<String> urlList) {
        this.url_list = urlList;
    }

    public List<String> getUrlList() {
        return url_list;
    }
}
