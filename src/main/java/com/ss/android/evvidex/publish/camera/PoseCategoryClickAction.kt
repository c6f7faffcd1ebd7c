/*
 * Handles a tap on a pose category. It makes that entry the only selected category, redraws the
 * list, scrolls the tapped item into view, has the fragment switch to that category and logs the
 * choice.
 */
package com.ss.android.evvidex.publish.camera

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.publish.camera.pose.PoseCategoryAdapter
import com.ss.android.evvidex.publish.camera.pose.PoseCategoryEntry
import platform.util.action.Action3

internal class PoseCategoryClickAction(
        private val adapter: PoseCategoryAdapter,
        private val recyclerView: RecyclerView,
        private val fragment: CameraFragment) : Action3<Any?, Any?, Any?> {

    /**
     * Callers must pass a PoseCategoryEntry, an Int position and a View, or the casts throw.
     */
    override fun action(entry: Any?, position: Any?, view: Any?) = handleCategoryClick(entry as PoseCategoryEntry, position as Int, view as View)

    fun handleCategoryClick(poseCategoryEntry: PoseCategoryEntry, adapterPosition: Int, view: View) {
        fragment.poseModel.categories!!.forEach { item -> item.selected = false }
        poseCategoryEntry.selected = true
        adapter.notifyDataSetChanged()
        fragment.scrollToVisible(recyclerView, adapterPosition, view, 2)
        fragment.switchPoseCategory(poseCategoryEntry, true)

        // Logged as a 1-based index, so the first category logs 1; PoseNoneClickAction logs 0 for
        // the same event.
        val index = fragment.poseModel.categories!!.indexOf(poseCategoryEntry)
        LogFacade.cameraPoseClickAction(fragment.userId, "type", (index + 1).toString())
    }
}
