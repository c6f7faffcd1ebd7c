/*
 * Holds the clear row's root view, which PoseCategoryAdapter makes clickable.
 */
package com.ss.android.evvidex.publish.camera.pose

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class PoseCategoryClearHolder(val contentView: View) : RecyclerView.ViewHolder(contentView)
