/*
 * Response listing a tag's hot authors as SiteEntity entries, on top of BaseEntity.
 */
package com.ss.android.evvidex.common.entity;

import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.List;

@KeepClassAndMembers
public class TagHotAuthorEntity extends BaseEntity implements Serializable {

    public List<SiteEntity> author_list;
}
