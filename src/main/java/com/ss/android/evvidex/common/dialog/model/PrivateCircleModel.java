package com.ss.android.evvidex.common.dialog.model;

import com.ss.android.evvidex.common.entity.TagEntity;
import com.ss.android.evvidex.common.model.bean.TagModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The circle (topic) state of a post that the share dialog needs for its circle entries: the
 * post's circles, whether it is hot or pinned by its owner, the circle it is shown in and the
 * circle that starred it.
 */
public class PrivateCircleModel implements Serializable {
    public ArrayList<TagModel> topics;
    public boolean isHot;
    public boolean isOwnerTop;
    public TagEntity toTopTag;
    public int toStarTopicId = -1;
}
