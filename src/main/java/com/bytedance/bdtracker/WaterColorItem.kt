/*
 * Wraps a WaterColorItemModel as a list entry that reports the single view type TYPE_ITEM, 0,
 * whatever the model holds.
 */
package com.bytedance.bdtracker

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ss.android.evvidex.smash.model.WaterColorItemModel

class WaterColorItem: MultiItemEntity {
    val model: WaterColorItemModel

    constructor(model: WaterColorItemModel) {
        this.model = model
    }
    override fun getItemType(): Int {
        return TYPE_ITEM
    }

    companion object {
        @JvmField
        public val TYPE_ITEM: Int = 0
    }

}
