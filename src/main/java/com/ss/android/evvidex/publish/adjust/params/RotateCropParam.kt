/*
 * Tracks an image edit made of a quarter-turn direction, a tilt progress and a crop rectangle.
 * Confirm saves clean copies of these and cancel restores them. nextDirection turns showRectF in
 * place, so confirm and cancel duplicate showRectF rather than share it. reset clears both sets
 * and flags a change only if the state was active.
 */
package com.ss.android.evvidex.publish.adjust.params

import com.bytedance.bdtracker.ConfirmCallback
import com.ss.android.evvidex.R

class RotateCropParam : AdjustFilterParam(), ConfirmCallback {
    var cropAreaInit = false
    var rectF: SerializableRectF? = null
    var cleanRectF: SerializableRectF? = null
    var showRectF: SerializableRectF? = null
    var cleanShowRectF: SerializableRectF? = null
    var cleanProgress = 0
    private val directions = intArrayOf(0, 90, 180, 270)
    var direction = directions[0]
    private var mDirectionIndex = 0
    private var cleanDirection = direction
    var ratio = -1F
    var ratioChanged = false

    fun nextDirection() {
        // Steps from the current direction, which cancel and reset set without the index.
        mDirectionIndex = directions.indexOf(direction) + 1
        // The direction wraps after 270: indexOf gives 3, plus 1 is 4, so the index goes back to
        // 0. A direction not in the list gives -1 + 1 = 0 as well.
        if (mDirectionIndex >= directions.size) {
            mDirectionIndex = 0
        }
        showRectF?.rotate90()
        // Clearing this flag means the crop area counts as not set up after the turn.
        cropAreaInit = false
        direction = directions[mDirectionIndex]
    }

    fun normalDirection(): Boolean {
        return direction == 0
    }

    override fun confirm() {
        this.cropAreaInit = false

        this.cleanDirection = direction
        this.cleanProgress = progress
        // rectF is not copied here, so cleanRectF refers to the same object until rectF is
        // reassigned.
        this.cleanRectF = this.rectF
        // A copy, as nextDirection turns showRectF in place.
        this.cleanShowRectF = this.showRectF?.let { SerializableRectF(it.left, it.top, it.right, it.bottom) }
    }

    override fun cancel() {
        changed = true
        this.cropAreaInit = false

        this.rectF = this.cleanRectF
        this.progress = this.cleanProgress
        this.direction = cleanDirection
        this.showRectF = cleanShowRectF?.let { SerializableRectF(it.left, it.top, it.right, it.bottom) }
    }

    override fun reset() {
        super.reset()
        // This check runs before the fields are cleared below, so changed is set only if there was
        // a rotation, tilt or crop to undo.
        if (this.active()) {
            changed = true
        }
        cropAreaInit = false
        rectF = null
        cleanRectF = null

        this.progress = 0
        cleanProgress = 0
        this.direction = 0
        cleanDirection = 0

        showRectF = null
        cleanShowRectF = null
    }

    // Active when rotated, tilted, or a non-empty crop area is set
    override fun active(): Boolean {
        // A null rectF counts as zero size, so in that case only the direction or the progress can
        // make the edit active.
        return !normalDirection() || progress != 0 || this.rectF?.width() ?: 0f > 0 && this.rectF?.height() ?: 0f > 0
    }

    override fun getItemType(): Int = 1
    override val desc: String
        get() = "调节"
    override val drawable: Int
        get() = R.drawable.rotate_crop_filter_icon
    override val progressMin: Float
        get() = -100F

    override val paramMin: Float
        get() = -45F

    override val paramMax: Float
        get() = 45F

}
