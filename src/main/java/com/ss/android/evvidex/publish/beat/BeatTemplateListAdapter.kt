/*
 * Binds beat template models to grid cells through BaseQuickAdapter, which calls convert for each
 * visible row. Cover and hot-icon images load only once pageLifecycle has been set, while the
 * text, selection styling and click registration are applied on every bind. selectItem keeps at
 * most one model marked as selected and redraws the whole list, and bindCell turns that flag into
 * the cell's background and the visibility of its name group.
 */
package com.ss.android.evvidex.publish.beat

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.android.extension.setVisible
import platform.http.PageLifecycle

class BeatTemplateListAdapter: BaseQuickAdapter<BeatTemplateModel, BaseViewHolder>(R.layout.layout_beat_template_square_cell) {

    var pageLifecycle: PageLifecycle? = null

    override fun convert(holder: BaseViewHolder, item: BeatTemplateModel) {
        bindCell(holder, item)
    }

    /**
     * Binds nothing when either the holder or the model is null.
     */
    protected fun bindCell(helper: BaseViewHolder?, beatTemplate: BeatTemplateModel?) {
        beatTemplate?.let {
            helper?.let { helper->
                pageLifecycle?.let { pageLifecycle ->
                    val coverView = helper.getView<ImageView?>(R.id.beat_template_cell_iv_cover)
                    ImageLoaderUtils.displayImage(
                        pageLifecycle, beatTemplate.coverUrl, coverView, defaultColorDrawable
                    )
                    val hotIcon = helper.getView<ImageView>(R.id.beat_template_cell_iv_hot_icon)
                    // The hot icon is hidden first so that a recycled cell never keeps an icon
                    // from an earlier item; it is shown again only when a tag URL is found.
                    setVisible(hotIcon, false)
                    beatTemplate.mTemplate?.getEffect()?.let {
                        // The icon URL is the first effect tag that begins with "http"
                        // (case-sensitive); when no tag matches, the icon stays hidden.
                        val iconUrl = it.tags?.firstOrNull {
                            val res = it.startsWith("http", false)
                            res
                        }
                        iconUrl?.let {
                            ImageLoaderUtils.displayImage(pageLifecycle, iconUrl, hotIcon, transparentColorDrawable)
                            setVisible(hotIcon, true)
                        }
                    }
                }
                // A selected cell hides its name group and uses the selected background; the root
                // click is registered as a child click on the adapter.
                helper
                        .setText(R.id.beat_template_cell_tv_pic_count,
                                mContext.getString(R.string.beat_template_pieces_of_pic, beatTemplate.photoMin, beatTemplate.photoMax))
                        .setText(R.id.beat_template_cell_tv_name, beatTemplate.name)
                        .setVisible(R.id.beat_template_cell_ll_name_group, !beatTemplate.selected)
                        .setBackgroundRes(R.id.beat_template_cell_fl_root, if (beatTemplate.selected) R.drawable.beat_template_cell_bkg_selected else R.drawable.beat_template_cell_bkg_default)
                        .addOnClickListener(R.id.beat_template_cell_fl_root)
            }
        }
    }

    private val defaultColorDrawable: ColorDrawable
        get() {
            return defaultColorDrawableLazy.value
        }

    /**
     * The color is read from mContext the first time a cover is loaded, and the same drawable is
     * reused after that.
     */
    private val defaultColorDrawableLazy = lazy {
        val color = mContext.resources.getColor(R.color.sezhi_3)
        ColorDrawable(color)
    }

    private val transparentColorDrawable: ColorDrawable
        get() {
            return transparentColorDrawableLazy.value
        }

    private val transparentColorDrawableLazy = lazy { ColorDrawable(Color.TRANSPARENT) }

    /**
     * An index below 0 or at or past data.size is ignored, so with 5 items selectItem(5) changes
     * nothing; otherwise every item is cleared first, which leaves exactly the chosen one
     * selected.
     */
    fun selectItem(position: Int) {
        if (position<data.size && position>=0) {
            for (i in data) {
                i.selected = false
            }
            val selectedItem = data[position]
            selectedItem.selected = true
            notifyDataSetChanged()
        }
    }

}
