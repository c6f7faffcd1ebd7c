/*
 * Shows watercolor kinds as tiles with a rounded thumbnail and a name. A selected overlay replaces
 * the name when the kind is selected.
 */
package com.ss.android.evvidex.publish.model

import android.widget.ImageView
import com.bytedance.bdtracker.WaterColorItem
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import platform.http.PageLifecycle

class WaterColorKindAdapter(private val pageLifecycle: PageLifecycle?) : BaseMultiItemQuickAdapter<WaterColorItem, BaseViewHolder>(null) {

    /**
     * Resources are read once per adapter. toInt truncates the dimension, so 6.5 px becomes 6.
     */
    private val cornerRadius = EvviDexApplication.instance().getResources().getDimension(R.dimen.dynamic_kind_corner_radius).toInt()
    private val placeholderDrawable = EvviDexApplication.instance().getResources().getDrawable(R.drawable.placeholder_dynamic_cloud_kind)

    init {
        // Only TYPE_ITEM has a registered layout.
        addItemType(WaterColorItem.TYPE_ITEM, R.layout.item_water_color_kind)
    }

    override fun convert(helper: BaseViewHolder, item: WaterColorItem) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder?, item: WaterColorItem?) {

        if (helper == null || item == null) return
        // Every item type, including unknown ones, is bound the same way through bindKindItem.
        when (item.getItemType()) {
            WaterColorItem.TYPE_ITEM -> bindKindItem(helper!!, item)
            else -> bindKindItem(helper!!, item)
        }
    }

    private fun bindKindItem(helper: BaseViewHolder, item: WaterColorItem) {
        val data = item.model
        val kindIv = helper.getView<ImageView>(R.id.iv_water_color_kind)
        // The image load is tied to pageLifecycle, which may be null. The shared placeholder
        // drawable shows until the image loads.
        ImageLoaderUtils.displayRoundedImage(pageLifecycle, data.thumbnail, null, kindIv, cornerRadius, placeholderDrawable, true)
        helper.setText(R.id.tv_water_color_kind_name, data.name)
                .setVisible(R.id.iv_selected_layout, data.isSelected)
                .setVisible(R.id.rl_name_layout, !data.isSelected)
        // Both the image and the overlay are clickable, so a tap reaches the adapter's child click
        // listener whether or not the kind is selected.
        helper.addOnClickListener(R.id.iv_water_color_kind)
        helper.addOnClickListener(R.id.iv_selected_layout)
    }

}
