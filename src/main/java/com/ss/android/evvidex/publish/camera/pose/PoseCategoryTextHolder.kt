/*
 * Holds a PoseCategoryAdapter category row: the title text, the underline shown when the category
 * is selected, and the root view that takes the row's click.
 */
package com.ss.android.evvidex.publish.camera.pose

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ss.android.evvidex.R

class PoseCategoryTextHolder(val contentView: View) : RecyclerView.ViewHolder(contentView) {
    val titleView = contentView.findViewById<TextView>(R.id.camera_pose_cell_tv_category_text)
    val underlineView = contentView.findViewById<View>(R.id.camera_pose_cell_v_category_underline)
}
