/*
 * Binds one filter choice in a filter picker: its name, a preview background, a selection overlay
 * and an optional hot icon. If the model holds a live compressed bitmap, the holder submits it
 * with the filter id and type to the shared AdjustFilterManager and passes mSuccessAction, which
 * puts any bitmap it receives on the background view. Otherwise the stored image file is loaded
 * directly. init must run before updateWithItem because it builds that callback. setItemSelect
 * recomputes overlay visibility and the adjust click handler from the model on every bind.
 */
package com.ss.android.evvidex.publish.view

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bytedance.bdtracker.AdjustFilterManager
import com.bytedance.bdtracker.BaseAdjustFilterManager
import com.bytedance.bdtracker.GpuImageAdjuster
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.bind
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.publish.model.FilterKindModel

import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2

import widget.RoundedImageView

@LayoutResource(R.layout.layout_filter_repo_cell)
public class FilterKindViewHolder(
        public val pageLifecycle: PageLifecycle,
        itemView: View,
        private val genGpuImageManager: AdjustFilterManager) : BaseViewHolder<FilterKindModel>(itemView) {
    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle, parent: ViewGroup, genGpuImageManager: AdjustFilterManager): FilterKindViewHolder {
            val view = makeView(FilterKindViewHolder::class.java, parent)
            return FilterKindViewHolder(pageLifecycle, view, genGpuImageManager)
        }
    }

    private val mAdjustMaskView: View by bind(itemView, R.id.filter_cell_rl_adjust_group)
    private val mBkgImageView: RoundedImageView by bind(itemView, R.id.filter_cell_iv_background)
    private val mFilterNameView: TextView by bind(itemView, R.id.filter_cell_tv_filter_name)

    /**
     * Called with the bound model when the adjust overlay is tapped. That overlay is visible only
     * for a checked item.
     */
    var filterAdjustClickAction: Action1<FilterKindModel>? = null

    private val mShadowView: View by bind(itemView, R.id.filter_cell_v_shadow_mask)
    private val mHotIconView: RoundedImageView by bind(itemView, R.id.filter_cell_iv_hot_icon)
    private var mAnimSpace: Float = 0.toFloat()

    /**
     * One adjuster per holder, created with the application context and handed to the manager on
     * every submission.
     */
    private val mGpuImageUtils = GpuImageAdjuster(EvviDexApplication.instance())

    private lateinit var mSuccessAction: Action2<BaseAdjustFilterManager.FilterTask, Bitmap>

    override fun init() {
        mAnimSpace = UIUtils.dip2Px(itemView.context, 5f).toInt().toFloat()
        // Built once in init and reused for every filter request from this holder.
        mSuccessAction = object: Action2<BaseAdjustFilterManager.FilterTask, Bitmap> {
            override fun action(task: BaseAdjustFilterManager.FilterTask, bitmap: Bitmap) {
                showBitmap(task, bitmap)
            }

            private fun showBitmap(task: BaseAdjustFilterManager.FilterTask, bitmap: Bitmap) {
                mBkgImageView.setImageBitmap(bitmap)
            }
        }
    }

    override fun updateWithItem(item: FilterKindModel) {
        // Middle-dot separators become line breaks, so a name like "A·B" shows on two lines.
        mFilterNameView.text = item.filterName.replace("·", "\n")
        setItemSelect(item)

        //  set image background
        val bitmap = item.originCompressBitmap
        // A null or recycled bitmap cannot be filtered, so the fallback loads the original file
        // from imagePath as a file URI.
        if (bitmap != null && !bitmap.isRecycled) {
            // Records the filter id requested for this background view under the filter_image tag
            // key.
            mBkgImageView.setTag(R.id.filter_image, item.filterId)
            // Besides the bitmap, filter id and type, the request carries the background view's
            // hash code and mSuccessAction. The remaining callback arguments are null.
            genGpuImageManager.submit(mGpuImageUtils, bitmap, item.filterId,
                    item.filterType, 100, mBkgImageView.hashCode(), mSuccessAction, null, null)
        } else {
            ImageLoaderUtils.displayImage(pageLifecycle, "file://" + item.imagePath , mBkgImageView)
        }

        // hot icon
        if (item.hotIconUrl?.isNotEmpty() == true) {
            mHotIconView.setVisible(true)
            ImageLoaderUtils.displayImage(pageLifecycle, item.hotIconUrl!!, mHotIconView)
        } else {
            mHotIconView.setVisible(false)
        }
    }

    fun setItemSelect(model: FilterKindModel) {
        val itemSelect = model.checked

        // For any filter type other than the literal "原图", exactly one of the two views shows:
        // checked shows the adjust mask and unchecked shows the shadow. For that literal type,
        // both are hidden.
        mShadowView.setVisible(!itemSelect && model.filterType != "原图")
        mAdjustMaskView.setVisible(itemSelect && model.filterType != "原图")

        // The listener is replaced on every bind so a tap always reports the current model, not
        // one from an earlier binding.
        mAdjustMaskView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (filterAdjustClickAction != null) {
                    filterAdjustClickAction!!.action(model)
                }
            }
        })

    }
}
