/*
 * Binds a mixed list of header rows and circle rows, with BaseMultiItemQuickAdapter choosing the
 * layout from each item's type. Header rows show their text and an optional tip. Circle rows show
 * the selection state, the tag name and a cover image loaded against the page lifecycle. Their
 * child views are registered as child clicks for the adapter's listener to handle.
 */
package com.ss.android.evvidex.publish.model

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.bdtracker.CircleItem
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import platform.http.PageLifecycle

class CreateBlogPopupCircleListAdapter(
    private val pageLifecycle: PageLifecycle,
    pageName: String,
    data: MutableList<CircleItem>?
) : BaseMultiItemQuickAdapter<CircleItem, BaseViewHolder>(data) {

    /**
     * Only these two view types have layouts; convertItem treats every type other than typeTitle
     * as a circle row.
     */
    init {
        addItemType(CircleItem.typeTitle, R.layout.publish_circles_title_item)
        addItemType(CircleItem.typeCircle, R.layout.publish_circles_tag_item)
    }

    override fun convert(helper: BaseViewHolder?, item: CircleItem?) {
        convertItem(helper, item)
    }

    /**
     * These fields hold the views of the most recently bound circle row and are overwritten by
     * each bindViews call, so they are valid only within that convertItem call.
     */
    private var circleItemView: View? = null
    private var circleImage: ImageView? = null
    private var circleName: TextView? = null
    private var moreButton: ImageView? = null

    private fun bindViews(helper: BaseViewHolder) {
        circleItemView = helper.getView(R.id.rl_circle_item_view)
        circleImage = helper.getView(R.id.iv_circle_image)
        circleName = helper.getView(R.id.iv_circle_name)
        moreButton = helper.getView(R.id.iv_circle_more)
    }

    @SuppressLint("SetTextI18n")
    protected fun convertItem(helper: BaseViewHolder?, item: CircleItem?) {
        helper ?: return

        if (helper.itemViewType == CircleItem.typeTitle) {
            helper.getView<TextView>(R.id.tv_circle_type_name)?.text = item?.text
            // The tip is shown only when the header text equals labelFirst; it is hidden for every
            // other header.
            helper.setGone(R.id.tv_tip_default_sync_circle, item?.text == CircleItem.labelFirst)
        } else {
            bindViews(helper)

            if (item?.isSelected == true) {
                helper.getView<ImageView>(R.id.cb_circle_item_check)?.setImageResource(R.drawable.icon_round_checked)
                circleItemView?.setBackgroundResource(R.color.sezhi_2)
            } else {
                // Resource 0 clears the check icon, so a recycled holder does not keep a mark from
                // an earlier row.
                helper.getView<ImageView>(R.id.cb_circle_item_check)?.setImageResource(0)
                circleItemView?.setBackgroundResource(R.color.sezhi_1)
            }
            // A missing tag still produces the brackets, with an empty name between them.
            circleName?.text = "「${item?.tagModel?.tagName ?: ""}」"
            ImageLoaderUtils.displayImage(pageLifecycle, item?.tagModel?.coverUrl, circleImage)

            helper.addOnClickListener(R.id.cb_circle_item_check)
            helper.addOnClickListener(R.id.iv_circle_image)
            helper.addOnClickListener(R.id.iv_circle_name)
            helper.addOnClickListener(R.id.iv_circle_more)
        }

    }
}
