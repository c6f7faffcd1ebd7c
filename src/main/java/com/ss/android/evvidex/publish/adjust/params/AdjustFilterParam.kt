package com.ss.android.evvidex.publish.adjust.params

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * One adjustment of the photo editor: a slider position (progress) between progressMin and
 * progressMax that toFilterParam maps linearly onto paramMin..paramMax, the value the GPUImage
 * filter takes. Item type 0 shows the signed value, 1 and 2 an icon. A plain instance (no
 * subclass) is the empty param that a stored setting without a class name reads back as.
 */
open class AdjustFilterParam : MultiItemEntity, Serializable {

    var progress = 0

    /** Set whenever the value moves; the adjuster clears it once the filter is rebuilt. */
    var changed = false

    var selected = false

    open val desc: String
        get() = ""

    open val drawable: Int
        get() = 0

    open val progressMin: Float
        get() = 0f

    open val progressMax: Float
        get() = 100f

    open val paramMin: Float
        get() = 0f

    open val paramMax: Float
        get() = 1f

    override fun getItemType(): Int = 0

    open fun active(): Boolean = progress != 0

    open fun reset() {
        if (progress != 0) {
            changed = true
        }
        progress = 0
    }

    open fun toFilterParam(): Array<Any> {
        return arrayOf((progress - progressMin) / (progressMax - progressMin) * (paramMax - paramMin) + paramMin)
    }
}
