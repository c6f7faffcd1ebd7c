package com.ss.android.evvidex.publish.camera

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.publish.camera.pose.PoseCategoryEntry
import com.ss.android.evvidex.publish.camera.pose.PoseListAdapter

/**
 * Runs once a category's poses have loaded: closes the loading dialog, builds that category's horizontal pose list in the
 * pose list group (once per category), wires its clicks, and shows it.
 */
internal class SwitchPostListCallback(
    private val fragment: CameraFragment,
    private val category: PoseCategoryEntry,
) : () -> Unit {

    override fun invoke() {
        fragment.dismissProgressDelayed()
        val id = category.id ?: return
        val poses = fragment.poseModel.poseMap[id] ?: return
        val group = fragment.poseListGroup
        val context = fragment.activity
        if (!fragment.poseListViews.containsKey(id) && group != null && context != null) {
            val listView = RecyclerView(context)
            val adapter = PoseListAdapter(fragment, poses)
            listView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            listView.adapter = adapter
            adapter.setItemClickListener(PoseDetailClickAction(fragment, category, listView, adapter, poses))
            group.addView(listView)
            fragment.poseListViews[id] = listView
        }
        // A later category switch may have happened while this one loaded.
        if (fragment.selectedCategoryId == id) {
            fragment.showSelectedPoseList()
        }
    }
}
