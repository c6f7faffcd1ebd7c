/*
 * A plain Serializable holder with no Gson names: callers set the circle and its share token and
 * read them back, and both stay null until set. It can travel as an Intent or Bundle extra only if
 * both field types are serializable as well.
 */
package com.ss.android.evvidex.publish.model;

import com.ss.android.evvidex.topic.model.ShareTagToken;
import com.ss.android.evvidex.topic.model.TagInfoModel;

import java.io.Serializable;

/**
 * What the share dialog shares of a circle: the circle and its share token.
 */
public class ShareCircleData implements Serializable {
    private TagInfoModel circleInfo;
    private ShareTagToken shareCircleToken;

    public TagInfoModel getCircleInfo() {
        return circleInfo;
    }

    public void setCircleInfo(TagInfoModel circleInfo) {
        this.circleInfo = circleInfo;
    }

    public ShareTagToken getShareCircleToken() {
        return shareCircleToken;
    }

    public void setShareCircleToken(ShareTagToken shareCircleToken) {
        this.shareCircleToken = shareCircleToken;
    }
}
