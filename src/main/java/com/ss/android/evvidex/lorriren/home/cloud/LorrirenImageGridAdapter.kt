package com.ss.android.evvidex.lorriren.home.cloud

import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bytedance.bdtracker.TimelineItem
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R

/**
 * The cloud album grid: date headers (type 0) span the row, photos (type 1) load their thumbnail
 * URL and local entries (type 2) load the file path the data source keeps in the tag's name.
 */
class LorrirenImageGridAdapter : BaseMultiItemQuickAdapter<TimelineItem, BaseViewHolder>(ArrayList()) {

    init {
        addItemType(0, R.layout.lorriren_grid_item_header)
        addItemType(1, R.layout.lorriren_grid_item_image)
        addItemType(2, R.layout.lorriren_grid_item_image)
    }

    override fun convert(helper: BaseViewHolder, item: TimelineItem) {
        when (item.type) {
            0 -> helper.setText(R.id.lorriren_grid_item_tv_header, item.displayText)
            1 -> loadImage(helper.getView(R.id.lorriren_grid_item_iv_image), item.photo?.thumbUrl)
            2 -> loadImage(helper.getView(R.id.lorriren_grid_item_iv_image), item.tag?.name)
        }
    }

    private fun loadImage(imageView: ImageView, source: String?) {
        Glide.with(imageView.context).load(source).into(imageView)
    }

    /** Shows this adapter in recyclerView as a grid: a header fills the row, images take one column. */
    fun showIn(recyclerView: RecyclerView, spanCount: Int) {
        val layoutManager = GridLayoutManager(recyclerView.context, spanCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = if (position in data.indices) data[position] else null
                return if (item?.type == 0) spanCount else 1
            }
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = this
    }
}
