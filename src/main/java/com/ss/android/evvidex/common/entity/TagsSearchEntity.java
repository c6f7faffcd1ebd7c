/*
 * Response wrapping a list of TagSearchEntity results under data.
 */
package com.ss.android.evvidex.common.entity;

import java.io.Serializable;
import java.util.List;

public class TagsSearchEntity extends BaseEntity implements Serializable {
    public List<TagSearchEntity> data;
}
