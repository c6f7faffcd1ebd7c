/*
 * Handles a tap on the other entry: it marks the pose category list hidden, refreshes view
 * visibility, logs the action and scrolls the list back to its first item.
 */
package com.ss.android.evvidex.publish.camera

import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.publish.camera.pose.PoseCategoryEntry
import platform.util.action.Action1

internal class PoseOtherClickAction(private val recyclerView: RecyclerView, private val fragment: CameraFragment) : Action1<Any?>{

    override fun action(entry: Any?) = handleOtherClick(entry as PoseCategoryEntry)

    fun handleOtherClick(poseCategoryEntry: PoseCategoryEntry) {
        fragment.poseCategoryHidden = true
        fragment.updateViewVisibility()
        LogFacade.cameraPoseClickAction(fragment.userId, "other", "down")
        recyclerView.smoothScrollToPosition(0)
    }
}
