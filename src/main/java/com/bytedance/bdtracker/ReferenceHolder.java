/*
 * Wraps one ReferenceEntity in a final field that is set once by the constructor and never
 * reassigned.
 */
package com.bytedance.bdtracker;

import com.ss.android.evvidex.common.entity.ReferenceEntity;

public class ReferenceHolder {
    public final ReferenceEntity referenceEntity;

    public ReferenceHolder(ReferenceEntity referenceEntity) {
        this.referenceEntity = referenceEntity;
    }
}
