/*
 * Holds one page of feed cards, a count of entries, and a flag that starts true and tells whether
 * more pages may follow.
 */
package com.ss.android.evvidex.common.model.entity;

import com.ss.android.evvidex.common.entity.BaseEntity;
import com.ss.android.evvidex.common.model.bean.FeedCard;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.List;

@KeepClassAndMembers
public class FeedListResult extends BaseEntity implements Serializable {
    public List<FeedCard> feedList;

    public int counts; //条目总数

    public boolean more = true;
}
