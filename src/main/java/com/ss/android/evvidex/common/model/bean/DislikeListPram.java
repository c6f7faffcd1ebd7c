package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The reasons offered for not liking one post.
 */
public class DislikeListPram implements Serializable {
    public String id;
    public String postType;
    public List<DislikeInfo> list = new ArrayList<>();
}
