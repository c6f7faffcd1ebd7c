/*
 * Reads the preset reward amounts from the response's data.fee_list, one integer per amount.
 */
package com.ss.android.evvidex.common.model.entity;

import com.ss.android.evvidex.common.entity.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The preset reward amounts, in fen.
 */
public class RewardSumListResult extends BaseEntity implements Serializable {
    /**
     * Preset, so a response without a data key still leaves an empty fee_list rather than null.
     */
    public Data data = new Data();

    public static class Data implements Serializable {
        public List<Integer> fee_list = new ArrayList<>();
    }
}
