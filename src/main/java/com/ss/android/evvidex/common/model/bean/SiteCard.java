package com.ss.android.evvidex.common.model.bean;

import com.ss.android.evvidex.common.entity.ImageEntity;
import com.ss.android.evvidex.common.entity.SiteEntity;

import java.util.List;

/**
 * A recommended user in the feed, with some of their images (laid out in rows in mItemList) and
 * the reason for the recommendation.
 */
public class SiteCard extends SiteEntity {
    public List<ImageEntity> images;
    public transient List<List<ImageEntity>> mItemList;
    public String recommendReason;
    public RecomType recom_type;
}
