/*
 * Holds a pose cover cell: the thumbnail image view and its parent group, whose margins, padding
 * and background PoseListAdapter changes to show selection.
 */
package com.ss.android.evvidex.publish.camera.pose

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ss.android.evvidex.R

class PoseListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageView = view.findViewById<ImageView>(R.id.camera_pose_cell_iv_pose_detail)
    val imageRoot = view.findViewById<ViewGroup>(R.id.camera_pose_cell_ll_image_root)
}
