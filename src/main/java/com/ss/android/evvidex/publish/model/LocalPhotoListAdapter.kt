/*
 * Shows local photos and videos in a grid with thumbnails, a duration strip on videos, and a
 * selection number or grey cover taken from a shared SelectionState. A full bind goes through
 * convert. A "payload_count" payload refreshes only the selection state. Recycling a row clears
 * the load into its image view. The selection check also writes each item's disabled flag onto the
 * model.
 */
package com.ss.android.evvidex.publish.model

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bytedance.bdtracker.MediaValidator
import com.bytedance.bdtracker.SelectionState
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.entity.MediaItem
import com.ss.android.evvidex.common.entity.VideoUpItem
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import java.io.File

import platform.http.PageLifecycle

class LocalPhotoListAdapter constructor(
    private val pageLifecycle: PageLifecycle,
    context: Context,
    private val selectMediaListHolder: SelectionState) : BaseMultiItemQuickAdapter<MediaItem, BaseViewHolder>(null) {

    companion object {}

    init {
        // mContext is set here because onViewRecycled passes it to ImageLoaderUtils.clearView.
        mContext = context
        // Types 0 and 1 share one layout; updateSelectState treats type 0 as a photo for its
        // checkbox style and number label.
        addItemType(0, R.layout.item_local_photo_list)
        addItemType(1, R.layout.item_local_photo_list)
    }

    /**
     * One drawable instance serves as the video placeholder for every row.
     */
    private val placeholderDrawable = ColorDrawable(context.resources.getColor(R.color.sezhi_3))

    override fun convert(helper: BaseViewHolder?, item: MediaItem?) {
        helper ?: return
        item ?: return
        val isVideo = (item is VideoUpItem)
        if(isVideo) {
            //创建时长浮层
            val itemView = helper.itemView
            if(itemView is ViewGroup) {
                // Rows are reused, so the duration strip is inflated and added only once per item
                // view and is found again by its id on later binds.
                val bottomView = helper.getView<View?>(R.id.rl_video_item_bottom)
                if(bottomView == null) {
                    val bottomInflateView = LayoutInflater.from(itemView.context).inflate(R.layout.layout_video_item_bottom_view, itemView, false)
                    val lp = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    bottomInflateView.id = R.id.rl_video_item_bottom
                    itemView.addView(bottomInflateView, lp)
                }
                helper.setText(R.id.tv_video_duration,
                    DateTimeUtils.parseTimeDuration((item as VideoUpItem).duration))
            }
        }

        val imageView = helper.getView<ImageView>(R.id.photo_imagview)
        if(isVideo) {
            ImageLoaderUtils.genGlideRequests(pageLifecycle, imageView.context)
                ?.load(Uri.fromFile(File(item.filePath)))
                ?.centerCrop()
                ?.placeholder(placeholderDrawable)
                ?.into(imageView)
        } else {
            ImageLoaderUtils.displayImage(pageLifecycle, "file://${item.filePath}", imageView)
        }

        updateSelectState(helper, item)
        // Taps on the select frame reach the adapter's child-click listener rather than the row
        // click.
        helper.addOnClickListener(R.id.framelayout_select_pic)
    }

    override fun onBindViewHolder(
        helper: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // If any payload is "payload_count", only the selection state is updated and the full bind
        // is skipped; otherwise the base bind runs.
        var needUpdateDefaultImage = false
        payloads.forEach {
            if (it is String && it == "payload_count") {
                val item = this.getItem(position)
                item?.apply {
                    needUpdateDefaultImage = true
                    updateSelectState(helper, this)
                }
            }
        }
        if (false == needUpdateDefaultImage) {
            super.onBindViewHolder(helper, position, payloads)
        }
    }

    private fun updateSelectState(helper: BaseViewHolder, item: MediaItem) {
        //更新选中序号与置灰状态
        val selectItems = selectMediaListHolder.selectedMediaItems
        // The index found by fileId is shifted by one, so 0 means not selected and the first
        // selected item shows "1"; an item at index 2 shows "3".
        var selectPos = -1
        for((index, value) in selectItems.withIndex()) {
            if(item.fileId == value.fileId) {
                selectPos = index
                break
            }
        }

        selectPos++
        val selectedCheckbox = helper.getView<CheckBox>(R.id.photo_checkbox)
        if(item.itemType == 0) {
            selectedCheckbox.setBackgroundResource(R.drawable.sl_photo_select_item)
        } else {
            selectedCheckbox.setBackgroundResource(R.drawable.sl_video_select_item)
        }
        // Selected items are always enabled; photos show their number, while videos are checked
        // but show no text.
        if (selectPos > 0) {
            selectedCheckbox.isChecked = true
            if(item.itemType == 0) {
                selectedCheckbox.text = selectPos.toString() + ""
            } else {
                selectedCheckbox.text = ""
            }
            item.disabled = false
        } else {
            selectedCheckbox.isChecked = false
            selectedCheckbox.text = ""
            // The grey-out rules apply in order: a chosen video greys photos, a chosen photo greys
            // videos, an invalid video is greyed, and otherwise items are greyed once no more can
            // be selected.
            if(selectMediaListHolder.isVideoSelected && item.isPhoto()) {
                //平台规则：已经选视频了 照片置灰
                item.disabled = true
            } else if(selectMediaListHolder.isPhotoSelected && item.isVideo()) {
                //平台规则：已经选图片了 视频置灰
                item.disabled = true
            } else if (item is VideoUpItem && false == MediaValidator.isValidVideo(item.duration, item.filePath)) {
                //平台规则：视频不符合要求时置灰
                item.disabled = true
            } else {
                // 不能再选时置灰
                item.disabled = !selectMediaListHolder!!.canSelectMore
            }
        }

        // The cover follows the disabled flag just written onto the item, so the model and the
        // view agree.
        helper.setVisible(R.id.disable_cover_view, item.disabled)
    }


    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        val imageView = holder.getView<ImageView>(R.id.photo_imagview)
        // Clearing the image view when the row is recycled stops a pending load from landing in a
        // row that now shows another item.
        imageView?.apply { ImageLoaderUtils.clearView(pageLifecycle, mContext,this) }
    }
}
