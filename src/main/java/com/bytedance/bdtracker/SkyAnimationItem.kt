/*
 * Wraps a SkyAnimationModel as a list entry whose view type is TYPE_ORIGINAL when the model's
 * isOriginal flag is set and TYPE_DEFAULT otherwise.
 */
package com.bytedance.bdtracker

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ss.android.evvidex.smash.model.SkyAnimationModel

class SkyAnimationItem(model: SkyAnimationModel) : MultiItemEntity {

    val model: SkyAnimationModel = model

    override fun getItemType(): Int {
        return if (model.isOriginal) TYPE_ORIGINAL else TYPE_DEFAULT
    }

    companion object {
        @JvmField
        public var TYPE_ORIGINAL = 0x01

        @JvmField
        public var TYPE_DEFAULT = 0x02
    }

}
