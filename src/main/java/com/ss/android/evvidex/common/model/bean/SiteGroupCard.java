package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of recommended users in the feed.
 */
public class SiteGroupCard implements Serializable {
    public RecomType recom_type;
    public List<SiteCard> sites = new ArrayList<>();
}
