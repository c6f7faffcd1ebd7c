/*
 * Shows one title and description pair in two text views from its own inflated layout, and setItem
 * replaces both texts at once.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.ss.android.evvidex.R

import platform.android.extension.findViewByIdCompat

/**
 * With no primary constructor, each secondary constructor must inflate the layout and assign both
 * vals itself. The inflate has to come first so that the lookups find the views.
 */
class PicDetailExifItemView : FrameLayout {
    private val tvTitle: TextView
    private val tvDesc: TextView

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.pic_detail_exif_item_view, this, true)
        tvTitle = findViewByIdCompat(R.id.tv_title) as TextView
        tvDesc = findViewByIdCompat(R.id.tv_desc) as TextView
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.pic_detail_exif_item_view, this, true)
        tvTitle = findViewByIdCompat(R.id.tv_title) as TextView
        tvDesc = findViewByIdCompat(R.id.tv_desc) as TextView
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.pic_detail_exif_item_view, this, true)
        tvTitle = findViewByIdCompat(R.id.tv_title) as TextView
        tvDesc = findViewByIdCompat(R.id.tv_desc) as TextView
    }

    /**
     * Both strings are set as given; an empty one leaves its view blank but still visible.
     */
    fun setItem(title: String, content: String) {
        tvTitle.text = title
        tvDesc.text = content
    }
}
