/*
 * Handles a tap on the none entry. It clears the pose selection along with the cached bitmaps and
 * cover region left by pose loads, so later saves receive no pose data. It then refreshes views,
 * logs type 0 and scrolls the list to its start.
 */
package com.ss.android.evvidex.publish.camera

import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.publish.camera.pose.PoseCategoryEntry
import platform.util.action.Action1

internal class PoseNoneClickAction(private val recyclerView: RecyclerView, private val fragment: CameraFragment) : Action1<Any?>{

    override fun action(entry: Any?) = handleNoneClick(entry as PoseCategoryEntry)

    fun handleNoneClick(poseCategoryEntry: PoseCategoryEntry) {
        fragment.poseSelected = false
        fragment.cachedBitmap = null
        fragment.latestBitmap = null
        fragment.stateCallback = null
        fragment.updateViewVisibility()
        LogFacade.cameraPoseClickAction(fragment.userId, "type", "0")
        recyclerView.smoothScrollToPosition(0)
    }
}
