/*
 * Search result page that groups matched users as SiteEntity entries and matched events and tags
 * as TagEntity entries, on top of BaseEntity's common response fields.
 */
package com.ss.android.evvidex.common.entity;

import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.List;

@KeepClassAndMembers
public class SearchPageResult extends BaseEntity implements Serializable {
    //查询到的用户
    public List<SiteEntity> author;
    //查询到的事件
    public List<TagEntity> events;
    //查询到的标签
    public List<TagEntity> tags;
}
