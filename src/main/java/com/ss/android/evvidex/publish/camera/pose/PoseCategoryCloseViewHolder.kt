/*
 * Holds PoseCategoryAdapter's close row, looking up the text view that receives the close click
 * listener.
 */
package com.ss.android.evvidex.publish.camera.pose

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ss.android.evvidex.R

class PoseCategoryCloseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val closeTextView = view.findViewById<TextView>(R.id.camera_cell_tv_close_view)
}
