package com.ss.android.evvidex.common.entity;

import java.util.List;

/**
 * A page of the hot users.
 */
public class HotUserListEntity extends BaseEntity {
    public List<HotUserEntity> author_list;
}
