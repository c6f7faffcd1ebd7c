/*
 * Adds a recommendation type, read from the recom_type key, to everything Banner already maps.
 */
package com.ss.android.evvidex.common.model.bean;

import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

@KeepClassAndMembers
public class BannerCard extends Banner implements Serializable {
    private RecomType recom_type;

    public RecomType getRecom_type() {
        return recom_type;
    }

    public void setRecom_type(RecomType recom_type) {
        this.recom_type = recom_type;
    }
}
