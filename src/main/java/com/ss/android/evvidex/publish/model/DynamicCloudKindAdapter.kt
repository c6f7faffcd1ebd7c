/*
 * Binds cloud animation choices where each SkyAnimationItem is either a regular kind, shown with a
 * rounded thumbnail and a name, or an original-picture entry. init maps each item type to its
 * layout, and convert dispatches on that type. Both bind paths share applyMargins, which sets edge
 * and selection spacing from the item's place in data. Sizes and the placeholder are read once
 * from application resources.
 */
package com.ss.android.evvidex.publish.model

import android.view.ViewGroup
import android.widget.ImageView
import com.bytedance.bdtracker.SkyAnimationItem
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import platform.http.PageLifecycle

class DynamicCloudKindAdapter(private val pageLifecycle: PageLifecycle?) :
    BaseMultiItemQuickAdapter<SkyAnimationItem, BaseViewHolder?>(null) {
    /**
     * Pixel sizes are truncated to Int once per adapter, before init runs, and reused for every
     * bind.
     */
    private val cornerRadius = EvviDexApplication.instance().resources
        .getDimension(R.dimen.dynamic_kind_corner_radius).toInt()
    private val verticalMargin = EvviDexApplication.instance().resources
        .getDimension(R.dimen.dynamic_kind_vertical_margin).toInt()
    private val horizontalMargin = EvviDexApplication.instance().resources
        .getDimension(R.dimen.dynamic_kind_horizontal_margin).toInt()
    private val placeholderDrawable =
        EvviDexApplication.instance().resources.getDrawable(R.drawable.placeholder_dynamic_cloud_kind)

    override fun convert(helper: BaseViewHolder?, item: SkyAnimationItem?) {
        convertItem(helper, item)
    }

    protected fun convertItem(helper: BaseViewHolder?, item: SkyAnimationItem?) {
        if (helper == null || item == null) return
        // Items whose type is neither of the two registered ones are left unbound.
        val itemType = item.getItemType()
        if (itemType == SkyAnimationItem.TYPE_DEFAULT) {
            bindKindItem(helper, item)
        } else if (itemType == SkyAnimationItem.TYPE_ORIGINAL) {
            bindOriginalPicItem(helper, item)
        }
    }

    private fun bindKindItem(helper: BaseViewHolder, item: SkyAnimationItem) {
        val animationModel = item.model
        val thumView = helper.getView<ImageView>(R.id.iv_dynamic_cloud_kind)
        val layoutParam = thumView.layoutParams
        applyMargins(helper, item, layoutParam)
        ImageLoaderUtils.displayRoundedImage(
            pageLifecycle, animationModel.showPath(), null, thumView, cornerRadius,
            placeholderDrawable, true
        )
        helper.setText(R.id.tv_dynamic_cloud_kind_name, animationModel.getName())
            .setVisible(R.id.iv_selected_label, animationModel.isSelected())
        // The tap is reported as a child click on the thumbnail view, not as a whole-item click.
        helper.addOnClickListener(R.id.iv_dynamic_cloud_kind)
    }

    private fun bindOriginalPicItem(helper: BaseViewHolder, item: SkyAnimationItem) {
        val thumView = helper.getView<ImageView>(R.id.iv_bg_original_pic)
        val layoutParam = thumView.layoutParams
        applyMargins(helper, item, layoutParam)
        // Original entries only toggle the selection badge; no image or name is loaded here.
        helper.setVisible(R.id.iv_selected_label, item.model.isSelected())
        helper.addOnClickListener(R.id.iv_bg_original_pic)
    }

    private fun applyMargins(
        helper: BaseViewHolder, item: SkyAnimationItem, layoutParam: ViewGroup.LayoutParams?,
    ) {
        // Every branch writes both side margins, because recycled views keep the margins of their
        // previous item.
        if (layoutParam is ViewGroup.MarginLayoutParams) {
            // indexOf compares by equality, so duplicate items all get the first match's position.
            // With five items, index 0 gets only a left margin, index 4 only a right one, and
            // indices 1 to 3 none; a single item counts as first.
            val index = data.indexOf(item)
            if (index == 0) {
                layoutParam.leftMargin = horizontalMargin
                layoutParam.rightMargin = 0
            } else if (index == itemCount - 1) {
                layoutParam.leftMargin = 0
                layoutParam.rightMargin = horizontalMargin
            } else {
                layoutParam.leftMargin = 0
                layoutParam.rightMargin = 0
            }
            // A selected item loses the top spacing that unselected items get.
            if (item.model.isSelected()) {
                layoutParam.topMargin = 0
            } else {
                layoutParam.topMargin = verticalMargin
            }
        }
    }

    /**
     * Registers which layout inflates for each item type; convertItem binds only these two types.
     */
    init {
        addItemType(SkyAnimationItem.TYPE_ORIGINAL, R.layout.item_dynamic_cloud_original_pic)
        addItemType(SkyAnimationItem.TYPE_DEFAULT, R.layout.item_dynamic_cloud_kind)
    }
}
